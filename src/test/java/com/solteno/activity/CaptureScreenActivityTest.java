/*
 * Robolectric tests of CaptureScreenActivity. A refused capture consent finishes the activity with
 * nothing saved. A frame that cannot be read ends in the record_error toast and finishing.
 */
package com.solteno.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.PixelFormat;
import android.hardware.display.DisplayManager;
import android.media.ImageReader;
import android.media.projection.MediaProjectionManager;

import com.welrovan.pocolauncher.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowMediaScannerConnection;
import org.robolectric.shadows.ShadowToast;


import unnamed.ScreenRecorderTest;

@RunWith(RobolectricTestRunner.class)
public class CaptureScreenActivityTest {

    @Test
    public void asksForCaptureConsentAndFinishesWithoutSavingWhenRefused() {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), CaptureScreenActivity.class)
                .addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        CaptureScreenActivity activity =
                Robolectric.buildActivity(CaptureScreenActivity.class, intent).setup().get();
        // After setup the activity must have started the system capture-consent intent; only the
        // components are compared.
        ShadowActivity.IntentForResult consent = shadowOf(activity).getNextStartedActivityForResult();
        Intent expected = ((MediaProjectionManager) activity.getSystemService(
                Activity.MEDIA_PROJECTION_SERVICE)).createScreenCaptureIntent();
        assertEquals(expected.getComponent(), consent.intent.getComponent());
        // The activity waits for the answer instead of finishing.
        assertTrue(!activity.isFinishing());

        // On a refusal the activity finishes and hands no path to the media scanner.
        shadowOf(activity).receiveResult(consent.intent, Activity.RESULT_CANCELED, null);
        assertTrue(activity.isFinishing());
        assertTrue(ShadowMediaScannerConnection.getSavedPaths().isEmpty());
    }

    @Test
    public void aScreenshotThatFailsSaysSo() {
        CaptureScreenActivity activity = Robolectric.buildActivity(CaptureScreenActivity.class).setup().get();
        ShadowActivity.IntentForResult consent = shadowOf(activity).getNextStartedActivityForResult();
        // projectionGrant supplies the result data of an accepted consent.
        shadowOf(activity).receiveResult(consent.intent, Activity.RESULT_OK, ScreenRecorderTest.projectionGrant());
        // the first frame, as the mirrored display hands it on (Robolectric makes no mirror); its
        // image has no pixel planes there, so taking it fails
        ImageReader reader = ImageReader.newInstance(100, 100, PixelFormat.RGBA_8888, 2);
        // The test sets the activity's own display field, so the frame drawn below reaches the
        // activity through this reader.
        activity.virtualDisplay = ((DisplayManager) activity.getSystemService(Activity.DISPLAY_SERVICE))
                .createVirtualDisplay("Screenshot", 100, 100, 160, reader.getSurface(), 0);
        Canvas canvas = reader.getSurface().lockCanvas(null);
        canvas.drawColor(Color.RED);
        reader.getSurface().unlockCanvasAndPost(canvas);
        // Called directly, as the reader's listener would be.
        activity.onImageAvailable(reader);

        // The failed capture shows the record_error string and finishes the activity.
        assertEquals(activity.getString(R.string.record_error), ShadowToast.getTextOfLatestToast());
        assertTrue(activity.isFinishing());
    }
}
