package unnamed;

import android.widget.Toast;

import com.welrovan.pocolauncher.R;
import com.solteno.activity.ChooseClockSettings;

/**
 * Shows a long toast saying no application was found, using the settings screen's context.
 */
public class NoApplicationsRunnable implements Runnable {
    public final ChooseClockSettings settings;

    @Override
    public void run() {
        Toast.makeText(settings.context, R.string.application_not_found, Toast.LENGTH_LONG).show();
    }

    public NoApplicationsRunnable(ChooseClockSettings settings) {
        this.settings = settings;
    }
}
