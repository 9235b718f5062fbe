package unnamed;

import android.content.DialogInterface;

import com.welrovan.pocolauncher.MainActivity;
import com.welrovan.pocolauncher.R;

/**
 * Cancel button of the screen-capture dialog: the background goes back to the default.
 */
public class ProjectPermissionCancelListener implements DialogInterface.OnClickListener {

    public final MainActivity activity;

    public ProjectPermissionCancelListener(MainActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        activity.putStringPref("preference_background", "2");
        AppUtils.showMessage(activity, R.string.default_background);
    }
}
