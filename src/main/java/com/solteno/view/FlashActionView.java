/*
 * Toggles the camera torch from a panel tile, or opens another screen when the torch can't be
 * used. The constructor picks one controller by API level, CameraFlashController from 23 and
 * AnimationHandler below, and creates it only when the device reports flash hardware. onClick then
 * checks the camera permission and the hardware again, and flips flashOn, the icon and the chosen
 * controller together. When neither controller exists, the flag and icon still flip but no task
 * runs.
 */
package com.solteno.view;

import android.Manifest;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Build;
import android.util.AttributeSet;
import android.view.View;

import com.welrovan.pocolauncher.R;
import com.solteno.activity.LightActivity;
import com.solteno.activity.RequestPermissionActivity;
import com.solteno.customui.ImageViewClickAnimation;

import unnamed.AnimationHandler;
import unnamed.CameraFlashController;
import unnamed.ControlCenterView;

public class FlashActionView extends ImageViewClickAnimation implements View.OnClickListener {

	public Context context;
	public CameraFlashController cameraFlashController;
	public AnimationHandler legacyFlashController;
	
	public boolean flashOn = false;


	public FlashActionView(Context context, AttributeSet attrs) {
		super(context, attrs);
		this.context = context;
		// Without flash hardware neither controller is created, so both stay null and the tile
		// starts with the off icon.
		if (context.getPackageManager().hasSystemFeature(PackageManager.FEATURE_CAMERA_FLASH)) {
			if (Build.VERSION.SDK_INT >= 23) {
				cameraFlashController = new CameraFlashController(context);
				// The starting state comes from the controller's own flag, so the on icon shows if
				// that controller already reports the torch on.
				flashOn = cameraFlashController.flashOn;
			} else {
				legacyFlashController = new AnimationHandler();
				flashOn = legacyFlashController.flashOn;
			}
		}
		setOnClickListener(this);
		setImageResource(flashOn ? R.drawable.ic_flash_on : R.drawable.ic_flash);
	}
						
	@Override
    public void onClick(View view) {
        // Below API 23 permissions are granted at install time, so the runtime check only applies
        // from 23 on.
        final boolean cameraGranted;
        if (Build.VERSION.SDK_INT >= 23) {
            cameraGranted = (context.checkSelfPermission
                (Manifest.permission.CAMERA) == PackageManager.PERMISSION_GRANTED);
        } else {
            cameraGranted = true;
        }
        // A null view takes the same path as a missing permission, and the panels are hidden first
        // so the permission screen isn't covered by them.
        if (view == null || !cameraGranted) {
            if (getOnStartActivityListener() != null) {
                ((ControlCenterView) getOnStartActivityListener()).hidePanels();
            }
            Intent intent = new Intent(context, RequestPermissionActivity.class);
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            intent.setAction("EXTRA_CAMERA_PERMISSION");
            context.startActivity(intent);
        } else {
            final PackageManager pm = context.getPackageManager();
            final boolean flashSystemFeature = pm.hasSystemFeature(PackageManager.FEATURE_CAMERA_FLASH);
            if (!flashSystemFeature) {
                // No flash hardware: fall back to the on-screen light
                final Intent intent = new Intent(context, LightActivity.class);
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                context.startActivity(intent);
                if (getOnStartActivityListener() != null) {
                    ((ControlCenterView) getOnStartActivityListener()).hidePanels();
                }
			} else {
                // The flag and icon change before any task starts, so they show the requested
                // state at once, whatever the task then does.
                flashOn = !flashOn;
                setImageResource(flashOn ? R.drawable.ic_flash_on : R.drawable.ic_flash);
				if (Build.VERSION.SDK_INT >= 23) {
                    if (cameraFlashController != null) {
                        if (flashOn) {
                            // FlashOnTask and FlashOffTask are inner classes of the controller, so
                            // each is created through that controller instance, and a new one runs
                            // on every tap.
                            cameraFlashController.new FlashOnTask(null).execute();
                        } else {
                            cameraFlashController.new FlashOffTask(null).execute();
                        }
                    }
                } else {
                    if (legacyFlashController != null) {
                        if (flashOn) {
                            // The legacy controller's own flag is set before its task executes,
                            // which keeps it in step with this view's flag.
                            legacyFlashController.flashOn = true;
                            legacyFlashController.new LegacyFlashOnTask(null).execute();
                        } else {
                        	legacyFlashController.flashOn = false;
                            legacyFlashController.new LegacyFlashOffTask(null).execute();
                        }
                    }
                }

			}
		}
    }
}
