package unnamed;

import android.content.Context;
import android.view.ViewGroup;

import com.solteno.customui.VerticalSeekBar;
import com.welrovan.pocolauncher.R;

/**
 * Volume sub-panel shown over the panel while the volume slider is dragged: a large slider of the
 * media volume that follows that drag and can be dragged itself.
 */
public class SoundModePanel extends FadeConstraintLayout implements VerticalSeekBar.ChangeListener {

    public VerticalSeekBar seekBar;
    public SoundModeController soundModeController;

    public SoundModePanel(Context context) {
        super(context);
        setId(R.id.layout_sound_mode_expanded);
        setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.MATCH_PARENT));
        seekBar = BrightnessPermissionView.inflateSlider(this, R.drawable.ic_volume);
        // Set before soundModeController exists. Changes that are not from the user never reach
        // the controller.
        seekBar.setOnSeekBarChangeListener(this);
        soundModeController = new SoundModeController(context);
    }

    /**
     * Maps the slider to volume steps as the panel's own slider does.
     */
    @Override
    public void onProgressChanged(VerticalSeekBar verticalSeekBar, int progress, boolean fromUser) {
        // Integer division rounds down. For example, progress 50 of max 100 with 15 steps gives 7.
        if (fromUser)
            soundModeController.setVolumeLevel(progress * soundModeController.getMaxVolume() / seekBar.getMax());
    }

    @Override
    public void onPressed(VerticalSeekBar verticalSeekBar) {}

    @Override
    public void onStartTrackingTouch(VerticalSeekBar verticalSeekBar) {}

    @Override
    public void onStopTrackingTouch(VerticalSeekBar verticalSeekBar) {}
}
