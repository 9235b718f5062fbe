package unnamed;

import android.widget.Toast;

import com.welrovan.pocolauncher.R;
import com.solteno.activity.ChooseClockSettings;

/**
 * Shows a long toast saying the application list could not be loaded.
 */
public class LoadErrorRunnable implements Runnable {
    public final ChooseClockSettings settings;

    @Override
    public void run() {
        Toast.makeText(settings.context, R.string.load_applications_error, Toast.LENGTH_LONG)
                .show();
    }

    public LoadErrorRunnable(ChooseClockSettings settings) {
        this.settings = settings;
    }
}
