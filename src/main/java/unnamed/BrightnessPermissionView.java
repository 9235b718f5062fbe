package unnamed;

import android.content.Context;
import android.view.ViewGroup;
import android.widget.ImageView;

import androidx.constraintlayout.widget.ConstraintLayout;

import com.welrovan.pocolauncher.R;

/**
 * Brightness sub-panel shown over the panel while the brightness slider is dragged.
 */
public class BrightnessPermissionView extends FadeConstraintLayout {

    public OnStartPermissionBrightnessListener listener;

    public interface OnStartPermissionBrightnessListener {}

    public BrightnessPermissionView(Context context) {
        super(context);
        setId(R.id.layout_brightness_expanded);
        setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.MATCH_PARENT));
        ImageView icon = new ImageView(context);
        icon.setImageResource(R.drawable.ic_brightness);
        addView(icon, centered());
    }

    public static ConstraintLayout.LayoutParams centered() {
        ConstraintLayout.LayoutParams params = new ConstraintLayout.LayoutParams(
                ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        params.topToTop = ConstraintLayout.LayoutParams.PARENT_ID;
        params.bottomToBottom = ConstraintLayout.LayoutParams.PARENT_ID;
        params.startToStart = ConstraintLayout.LayoutParams.PARENT_ID;
        params.endToEnd = ConstraintLayout.LayoutParams.PARENT_ID;
        return params;
    }

    public void setOnStartPermissionBrightnessListener(OnStartPermissionBrightnessListener listener) {
        this.listener = listener;
    }
}
