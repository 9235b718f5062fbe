package unnamed;

import com.solteno.view.WifiActionView;

/**
 * Applies the Wi-Fi tile's flag to the radio once its icon transition has ended.
 */
public class WifiToggleRunnable implements Runnable {

    public final WifiActionView wifi;

    public WifiToggleRunnable(WifiActionView wifi) {
        this.wifi = wifi;
    }

    @Override
    public void run() {
        try {
            // Reads the flag when run, not when posted. The result is ignored and any exception
            // swallowed.
            wifi.wifiController.wifiManager.setWifiEnabled(wifi.wifiEnabled);
        } catch (Throwable e) {
            e.getMessage();
        }
    }
}
