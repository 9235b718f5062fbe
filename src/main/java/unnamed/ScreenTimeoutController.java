/*
 * Writes the chosen screen-off timeout to system settings; the index picks a value in milliseconds
 * from TIMEOUTS.
 */
package unnamed;

import android.content.Context;
import android.provider.Settings;

/**
 * Stores the screen-off timeout picked from the six choices, 15 s to 30 min.
 */
public class ScreenTimeoutController {
    public static final int[] TIMEOUTS = {15000, 30000, 60000, 120000, 600000, 1800000};
    public Context context;

    public ScreenTimeoutController(Context context) {
        this.context = context;
    }

    public void setTimeout(int index) {
        // A refused settings write or an index outside 0..5 is caught and ignored.
        try {
            Settings.System.putInt(context.getContentResolver(), Settings.System.SCREEN_OFF_TIMEOUT, TIMEOUTS[index]);
        } catch (Throwable e) {
            e.getMessage();
        }
    }
}
