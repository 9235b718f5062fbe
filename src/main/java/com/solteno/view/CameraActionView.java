/*
 * Control-center tile that opens a camera app 368 ms after a tap. launchCamera launches the
 * package stored under "camera_application" when set; otherwise it fires the still-image camera
 * action and, if nothing handles it, opens the ChooseCameraSettings picker. It then hides the
 * owning ControlCenterView's panels, and a failure shows a not-found toast.
 */
package com.solteno.view;

import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.provider.MediaStore;
import android.util.AttributeSet;
import android.view.View;
import android.widget.Toast;

import com.welrovan.pocolauncher.R;
import com.solteno.activity.ChooseCameraSettings;
import com.solteno.customui.ImageViewClickAnimation;

import unnamed.ControlCenterView;
import unnamed.LaunchCameraTask;
import unnamed.PreferenceProvider;
import unnamed.PreferenceStore;

public class CameraActionView extends ImageViewClickAnimation implements View.OnClickListener {
    public String tag = CameraActionView.class.getSimpleName();
    public PackageManager packageManager;
    public Context context;
    public PreferenceStore prefs;

    public CameraActionView(Context context, AttributeSet attrs) {
        super(context, attrs);
        this.context = context;
        this.packageManager = context.getPackageManager();
        this.prefs = PreferenceProvider.getPreferenceStore(this.context);
        this.setOnClickListener(this);
    }

    @Override
    public void onClick(View view) {
        postOnAnimationDelayed(new LaunchCameraTask(this), 368L);
    }

    public static void launchCamera(CameraActionView view) {
        try {
            String application = view.prefs.getString("camera_application", "");
            // A stored package without a launch intent starts nothing.
            if (!application.equals("")) {
                Intent launchCameraIntent = view.packageManager.getLaunchIntentForPackage(application);
                if (launchCameraIntent != null) view.context.startActivity(launchCameraIntent);
            } else {
                try {
                    Intent launchCameraIntent = new Intent();
                    // Opens whichever app handles still-image capture, with the system asking if
                    // several do.
                    launchCameraIntent.setAction(MediaStore.INTENT_ACTION_STILL_IMAGE_CAMERA);
                    launchCameraIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    view.context.startActivity(launchCameraIntent);
                } catch (Throwable throwable) {
                    // On this path the stored choice is empty, so the picker screen opens.
                    if (application.equals("")) {
                        Intent cameraIntent = new Intent(view.context, ChooseCameraSettings.class);
                        cameraIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                        view.context.startActivity(cameraIntent);
                    } else {
                        Intent launchCameraIntent = view.packageManager.getLaunchIntentForPackage(application);
                        if (launchCameraIntent != null) view.context.startActivity(launchCameraIntent);
                    }
                }
            }
            // Reached whether or not an app was actually started, so the panels close in both
            // cases.
            ControlCenterView controlCenter = (ControlCenterView) view.getOnStartActivityListener();
            if (controlCenter != null) controlCenter.hidePanels();
        } catch (Throwable throwable) {
            // A failed start ends here with a long toast, and the panels stay open.
            Toast.makeText(view.context, R.string.application_not_found, Toast.LENGTH_LONG).show();
        }
    }
}
