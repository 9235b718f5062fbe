package unnamed;

import android.widget.SeekBar;

/**
 * Sets the music volume from the expanded panel's seek bar, mapping its 0..progressScale range to
 * the stream's 0..maxVolume steps.
 */
public class SeekBarChangeHandler implements SeekBar.OnSeekBarChangeListener {

    public final MusicLayoutExpanded expanded;

    public SeekBarChangeHandler(MusicLayoutExpanded expanded) {
        this.expanded = expanded;
    }

    @Override
    public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
        // Only user drags write the volume, so setting the bar from code does not feed back into
        // it.
        if (fromUser) {
            // The float cast keeps the fraction. For example, progress 50 of scale 100 with 15
            // steps gives round(7.5) = 8.
            expanded.volumeController.setVolumeLevel(
                    Math.round((float) progress * expanded.maxVolume / expanded.progressScale));
        }
    }

    @Override
    public void onStartTrackingTouch(SeekBar seekBar) {
    }

    @Override
    public void onStopTrackingTouch(SeekBar seekBar) {
    }
}
