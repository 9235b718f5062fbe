/*
 * Shows a long toast with the application-not-found string when run as a Runnable, taking the
 * context from the music player settings passed in at construction.
 */
package unnamed;

import android.widget.Toast;

import com.welrovan.pocolauncher.R;
import com.solteno.activity.MusicPlayerSettings;

public class AppNotFoundToast implements Runnable {
    public final MusicPlayerSettings settings;

    @Override
    public void run() {
        Toast.makeText(this.settings.context, R.string.application_not_found, Toast.LENGTH_LONG).show();
    }

    public AppNotFoundToast(MusicPlayerSettings musicPlayerSettings) {
        this.settings = musicPlayerSettings;
    }
}
