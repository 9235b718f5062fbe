package unnamed;

import android.content.Context;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.welrovan.pocolauncher.R;

/**
 * Volume sub-panel shown over the panel while the volume slider is dragged.
 */
public class SoundModePanel extends FadeConstraintLayout {

    public SoundModePanel(Context context) {
        super(context);
        setId(R.id.layout_sound_mode_expanded);
        setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.MATCH_PARENT));
        ImageView icon = new ImageView(context);
        icon.setImageResource(R.drawable.ic_volume);
        addView(icon, BrightnessPermissionView.centered());
    }
}
