package com.solteno.activity;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.provider.Settings;

/**
 * Asks for the permission named by the intent's action and finishes; it shows nothing itself.
 * Below API 23 permissions are granted at install, so it finishes at once.
 */
public class RequestPermissionActivity extends Activity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        String action = getIntent().getAction();
        // A null action finishes at once, like an unknown one.
        if (Build.VERSION.SDK_INT < 23 || action == null) {
            finish();
            return;
        }
        switch (action) {
            case "EXTRA_CAMERA_PERMISSION":
                // The result arrives in onRequestPermissionsResult, which finishes the activity
                // whether or not it was granted.
                requestPermissions(new String[]{Manifest.permission.CAMERA}, 1);
                break;
            case "EXTRA_STORAGE_PERMISSION":
                requestPermissions(new String[]{Manifest.permission.READ_EXTERNAL_STORAGE}, 1);
                break;
            case "EXTRA_SETTINGS_PERMISSION":
                // Modifying system settings is granted on its own system screen, not by a dialog.
                Intent intent = new Intent(Settings.ACTION_MANAGE_WRITE_SETTINGS,
                        Uri.parse("package:" + getPackageName()));
                startActivity(intent);
                // The activity finishes at once without waiting for the settings screen.
                finish();
                break;
            case "EXTRA_RECORD_PERMISSION":
                // The boolean extra of the same name is true when recording with audio.
                if (getIntent().getBooleanExtra("EXTRA_RECORD_PERMISSION", false)) {
                    requestPermissions(new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE,
                            Manifest.permission.RECORD_AUDIO}, 1);
                } else {
                    requestPermissions(new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE}, 1);
                }
                break;
            default:
                finish();
                break;
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions,
                                           int[] grantResults) {
        // The outcome is not passed back; callers check the permission again on their next
        // attempt, as CaptureScreenActivity does.
        finish();
    }
}
