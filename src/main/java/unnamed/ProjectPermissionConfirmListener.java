/*
 * Opens ProjectionActivity from the main activity when the dialog's confirm button is pressed.
 * Neither the dialog nor the button index is read.
 */
package unnamed;

import android.content.DialogInterface;
import android.content.Intent;

import com.solteno.activity.ProjectionActivity;
import com.welrovan.pocolauncher.MainActivity;

/**
 * OK button of the screen-capture dialog: asks for the consent.
 */
public class ProjectPermissionConfirmListener implements DialogInterface.OnClickListener {

    public final MainActivity activity;

    public ProjectPermissionConfirmListener(MainActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        activity.startActivity(new Intent(activity, ProjectionActivity.class));
    }
}
