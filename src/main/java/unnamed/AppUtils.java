package unnamed;

import android.content.Context;
import android.widget.Toast;

import com.solteno.service.ControlCenterService;

/**
 * Small helpers of the main screen.
 */
public final class AppUtils {

    public static void showMessage(Context context, int resId) {
        Toast.makeText(context, resId, Toast.LENGTH_LONG).show();
    }

    /**
     * True once a screen-capture consent is held by the service.
     */
    public static boolean isProjectPermissionGranted() {
        // projectionData is a static field, so this turns false again once the process restarts.
        return ControlCenterService.projectionData != null;
    }
}
