package com.solteno.activity;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.media.projection.MediaProjectionManager;
import android.os.Build;
import android.os.Bundle;

import com.solteno.service.ControlCenterService;

/**
 * Asks for the screen-capture consent without a screen of its own. Only a granted result is kept,
 * in ControlCenterService, for the recorder and the captured backdrop.
 */
public class ProjectionActivity extends Activity {

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // MediaProjection exists only from API 21; below that the activity finishes without
        // asking.
        if (Build.VERSION.SDK_INT < 21) {
            finish();
            return;
        }
        MediaProjectionManager manager = (MediaProjectionManager) getSystemService(Context.MEDIA_PROJECTION_SERVICE);
        startActivityForResult(manager.createScreenCaptureIntent(), 1);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // A denial or cancel leaves any previously stored consent untouched.
        if (requestCode == 1 && resultCode == RESULT_OK && data != null) {
            ControlCenterService.projectionData = data;
            ControlCenterService.projectionResultCode = resultCode;
        }
        // Finishes in every case, since the activity has no screen of its own.
        finish();
    }
}
