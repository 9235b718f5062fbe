/*
 * Looks up the device's default Bluetooth adapter once, at construction, and keeps it for callers
 * to read.
 */
package unnamed;

import android.bluetooth.BluetoothAdapter;
import android.content.Context;

public class BluetoothHelper {
    /**
     * Null on devices without Bluetooth.
     */
    public BluetoothAdapter adapter;

    public BluetoothHelper(Context context) {
        adapter = BluetoothAdapter.getDefaultAdapter();
    }
}
