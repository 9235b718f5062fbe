package unnamed;

import android.app.ProgressDialog;
import android.content.Context;

import com.welrovan.pocolauncher.R;

/**
 * Spinner dialog shown while the application list loads.
 */
public class LoadingDialog extends ProgressDialog {

    public LoadingDialog(Context context) {
        super(context);
        setMessage(context.getString(R.string.loading_applications));
    }
}
