/*
 * Writes the system screen brightness setting through the context's content resolver, and keeps a
 * flag for whether the slider is being dragged.
 */
package unnamed;

import android.content.Context;
import android.provider.Settings;

/**
 * Writes the system screen brightness (0..255). The caller checks the write-settings grant.
 */
public class BrightnessController {
    public Context context;
    public boolean seekBarTracking;

    public BrightnessController(Context context) {
        this.context = context;
    }

    public void setSeekBarTracking(boolean seekBarTracking) {
        this.seekBarTracking = seekBarTracking;
    }

    /**
     * The value goes in unchanged with no clamping here, so the caller must keep it within 0..255.
     */
    public void setBrightness(int brightness) {
        Settings.System.putInt(context.getContentResolver(), Settings.System.SCREEN_BRIGHTNESS, brightness);
    }
}
