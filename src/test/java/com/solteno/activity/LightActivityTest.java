/*
 * Starts LightActivity from the application context and checks its window: full brightness, screen
 * kept on, full-screen flag and a white background. It then checks that Back finishes the
 * activity.
 */
package com.solteno.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.view.WindowManager;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class LightActivityTest {

    @Test
    public void showsFullBrightWhiteScreenKeptOnUntilBack() {
        // FLAG_ACTIVITY_NEW_TASK is needed because the intent is built from the application, not
        // from an activity.
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), LightActivity.class)
                .addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        LightActivity activity = Robolectric.buildActivity(LightActivity.class, intent).setup().get();
        WindowManager.LayoutParams params = activity.getWindow().getAttributes();

        // 1f is the top of the window brightness range, and a delta of 0 requires exactly that
        // value.
        assertEquals(1f, params.screenBrightness, 0f);
        assertTrue((params.flags & WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON) != 0);
        assertTrue((params.flags & WindowManager.LayoutParams.FLAG_FULLSCREEN) != 0);
        assertEquals(Color.WHITE,
                ((ColorDrawable) activity.getWindow().getDecorView().getBackground()).getColor());
        activity.onBackPressed();
        assertTrue(activity.isFinishing());
    }
}
