/*
 * Reads the system accelerometer-rotation setting through the stored context's content resolver;
 * only a value of 1 counts as enabled, and a missing setting falls back to 0, which reads as
 * disabled.
 */
package unnamed;

import android.content.Context;
import android.provider.Settings;

public class AutoRotationChecker {
    public Context context;

    public AutoRotationChecker(Context context) {
        this.context = context;
    }

    public boolean isAutoRotateEnabled() {
        if (Settings.System.getInt(this.context.getContentResolver(), Settings.System.ACCELEROMETER_ROTATION, 0) == 1) {
            return true;
        }
        return false;
    }
}
