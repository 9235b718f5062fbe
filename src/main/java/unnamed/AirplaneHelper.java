/*
 * Reads the airplane-mode flag from the global settings table on API 17 and later and from the
 * system table before that, treating a missing value as off.
 */
package unnamed;

import android.content.Context;
import android.os.Build;
import android.provider.Settings;

public class AirplaneHelper {
    public Context context;

    public AirplaneHelper(Context context) {
        this.context = context;
    }

    public boolean isAirplaneModeOn() {
        if (Build.VERSION.SDK_INT >= 17)
            return Settings.Global.getInt(context.getContentResolver(), Settings.Global.AIRPLANE_MODE_ON, 0) != 0;
        return Settings.System.getInt(context.getContentResolver(), Settings.System.AIRPLANE_MODE_ON, 0) != 0;
    }
}
