/*
 * Dialog button listener that ignores which button was pressed and dismisses the alert dialog
 * stored on the main activity, not the dialog passed in.
 */
package unnamed;

import android.content.DialogInterface;

import com.welrovan.pocolauncher.MainActivity;

public class DismissDialogListener implements DialogInterface.OnClickListener
{
    public final MainActivity activity;

    @Override
    public void onClick(DialogInterface dialog, int which) {
        activity.alertDialog.dismiss();
    }

    public DismissDialogListener(final MainActivity activity) {
        super();
        this.activity = activity;
    }
}
