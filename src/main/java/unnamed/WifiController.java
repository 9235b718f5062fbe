/*
 * Holds the WifiManager, fetched through the application context, for other code to use.
 */
package unnamed;

import android.content.Context;
import android.net.wifi.WifiManager;

public class WifiController {
    public WifiManager wifiManager;

    public WifiController(Context context) {
        wifiManager = (WifiManager) context.getApplicationContext().getSystemService(Context.WIFI_SERVICE);
    }
}
