package unnamed;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;

/**
 * Holds the panel's system-broadcast receiver: screen off or the system dialogs closing (the Home
 * key) close the panel through the callback.
 */
public class ReceiverManager {
    public Context context;
    public ReceiverCallback callback;
    public StateReceiver stateReceiver;
    public IntentFilter intentFilter;

    public ReceiverManager(Context context) {
        this.context = context;
        intentFilter = new IntentFilter();
        intentFilter.addAction(Intent.ACTION_SCREEN_OFF);
        intentFilter.addAction(Intent.ACTION_CLOSE_SYSTEM_DIALOGS);
    }

    public class StateReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            if (callback != null)
                callback.run();
        }
    }
}
