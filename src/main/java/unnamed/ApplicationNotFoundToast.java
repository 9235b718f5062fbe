/*
 * Shows a long toast with the application-not-found string, using the context held by the given
 * settings object, whenever this runnable is run.
 */
package unnamed;

import android.widget.Toast;

import com.welrovan.pocolauncher.R;
import com.solteno.activity.ChooseCustomActionSettings;

public class ApplicationNotFoundToast implements Runnable
{
    public final ChooseCustomActionSettings settings;

    @Override
    public void run() {
        Toast.makeText(settings.context, R.string.application_not_found, Toast.LENGTH_LONG).show();
    }

    public ApplicationNotFoundToast(ChooseCustomActionSettings settings) {
        this.settings = settings;
    }
}
