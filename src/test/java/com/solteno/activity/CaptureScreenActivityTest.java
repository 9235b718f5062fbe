package com.solteno.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.media.projection.MediaProjectionManager;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowMediaScannerConnection;

@RunWith(RobolectricTestRunner.class)
public class CaptureScreenActivityTest {

    @Test
    public void asksForCaptureConsentAndFinishesWithoutSavingWhenRefused() {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), CaptureScreenActivity.class)
                .addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        CaptureScreenActivity activity =
                Robolectric.buildActivity(CaptureScreenActivity.class, intent).setup().get();
        ShadowActivity.IntentForResult consent = shadowOf(activity).getNextStartedActivityForResult();
        Intent expected = ((MediaProjectionManager) activity.getSystemService(
                Activity.MEDIA_PROJECTION_SERVICE)).createScreenCaptureIntent();
        assertEquals(expected.getComponent(), consent.intent.getComponent());
        assertTrue(!activity.isFinishing());

        shadowOf(activity).receiveResult(consent.intent, Activity.RESULT_CANCELED, null);
        assertTrue(activity.isFinishing());
        assertTrue(ShadowMediaScannerConnection.getSavedPaths().isEmpty());
    }
}
