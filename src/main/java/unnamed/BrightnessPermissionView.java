/*
 * Builds a full-size sub-panel that holds the large brightness slider and turns the user's drags
 * on it into system brightness writes. The constructor fills the panel through inflateSlider,
 * registers itself as the slider's listener and creates a BrightnessController. From then on,
 * onProgressChanged passes each user-made value to that controller. When the write-settings grant
 * is missing on API 23 and up, the value is not written and the listener is asked to start the
 * grant request instead.
 */
package unnamed;

import android.content.Context;
import android.os.Build;
import android.provider.Settings;
import android.view.LayoutInflater;
import android.view.ViewGroup;
import android.widget.ImageView;

import androidx.constraintlayout.widget.ConstraintLayout;

import com.solteno.customui.VerticalSeekBar;
import com.welrovan.pocolauncher.R;

/**
 * Brightness sub-panel shown over the panel while the brightness slider is dragged: a large
 * slider of the screen brightness that follows that drag and can be dragged itself.
 */
public class BrightnessPermissionView extends FadeConstraintLayout implements VerticalSeekBar.ChangeListener {

    public OnStartPermissionBrightnessListener listener;
    public VerticalSeekBar seekBar;
    public BrightnessController brightnessController;

    /**
     * Asked for the write-settings grant when a drag on this panel cannot change the brightness.
     */
    public interface OnStartPermissionBrightnessListener {
        void onStartPermissionBrightness();
    }

    public BrightnessPermissionView(Context context) {
        super(context);
        setId(R.id.layout_brightness_expanded);
        setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.MATCH_PARENT));
        seekBar = inflateSlider(this, R.drawable.ic_brightness);
        seekBar.setOnSeekBarChangeListener(this);
        brightnessController = new BrightnessController(context);
    }

    /**
     * Fills a sub-panel with the large slider and its icon, and returns the slider.
     */
    public static VerticalSeekBar inflateSlider(ViewGroup panel, int icon) {
        // With attachToRoot true, the slider layout is added to panel itself, so the two lookups
        // below search inside it.
        LayoutInflater.from(panel.getContext()).inflate(R.layout.expanded_slider, panel, true);
        ((ImageView) panel.findViewById(R.id.icon_expanded)).setImageResource(icon);
        return (VerticalSeekBar) panel.findViewById(R.id.seekbar_expanded);
    }

    /**
     * Wrap-content size with all four edges tied to the parent, which centres the child both
     * horizontally and vertically in a ConstraintLayout.
     */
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

    @Override
    public void onProgressChanged(VerticalSeekBar verticalSeekBar, int progress, boolean fromUser) {
        // Progress set from code is ignored, so only the user's own drags change the system
        // setting.
        if (!fromUser)
            return;
        // Settings.System.canWrite only exists from API 23, so older versions go straight to the
        // write.
        if (Build.VERSION.SDK_INT >= 23 && !Settings.System.canWrite(getContext())) {
            if (listener != null)
                listener.onStartPermissionBrightness();
            return;
        }
        // progress is written as the raw brightness, so the slider's range has to match the 0..255
        // scale.
        brightnessController.setBrightness(progress);
    }

    @Override
    public void onPressed(VerticalSeekBar verticalSeekBar) {}

    @Override
    public void onStartTrackingTouch(VerticalSeekBar verticalSeekBar) {}

    @Override
    public void onStopTrackingTouch(VerticalSeekBar verticalSeekBar) {}
}
