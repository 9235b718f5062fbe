/*
 * Checks RequestPermissionActivity, which chooses what to ask for from its intent action. The
 * camera, storage and record actions lead to a runtime permission request. The settings action
 * opens the system screen that grants this package write-settings access. Runtime requests keep
 * the activity open until an answer arrives, while the settings case finishes at once.
 */
package com.solteno.activity;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.provider.Settings;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class RequestPermissionActivityTest {

    /**
     * Sets the given action on the intent; with withAudio it also puts a true extra whose key is
     * the action name itself.
     */
    private static Activity start(String action, boolean withAudio) {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), RequestPermissionActivity.class)
                .addFlags(Intent.FLAG_ACTIVITY_NEW_TASK).setAction(action);
        if (withAudio) intent.putExtra(action, true);
        return Robolectric.buildActivity(RequestPermissionActivity.class, intent).setup().get();
    }

    /**
     * Checks the exact permissions requested and that the activity waits. It then answers with
     * request code 1 and an all-zero result array, which is PERMISSION_GRANTED for each
     * permission, and expects the activity to finish.
     */
    private static void assertAsksThenFinishes(String[] expected, Activity activity) {
        assertArrayEquals(expected, shadowOf(activity).getLastRequestedPermission().requestedPermissions);
        assertTrue(!activity.isFinishing());
        activity.onRequestPermissionsResult(1, expected, new int[expected.length]);
        assertTrue(activity.isFinishing());
    }

    @Test
    public void asksForThePermissionOfEachActionThenFinishes() {
        assertAsksThenFinishes(new String[]{Manifest.permission.CAMERA},
                start("EXTRA_CAMERA_PERMISSION", false));
        assertAsksThenFinishes(new String[]{Manifest.permission.READ_EXTERNAL_STORAGE},
                start("EXTRA_STORAGE_PERMISSION", false));
        assertAsksThenFinishes(new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE},
                start("EXTRA_RECORD_PERMISSION", false));
        // The record action asks only for write storage unless the audio extra is set; with it, it
        // also asks for audio recording.
        assertAsksThenFinishes(new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE,
                Manifest.permission.RECORD_AUDIO}, start("EXTRA_RECORD_PERMISSION", true));
    }

    @Test
    public void settingsPermissionOpensTheSystemScreenForThisPackage() {
        Activity activity = start("EXTRA_SETTINGS_PERMISSION", false);
        Intent next = shadowOf(activity).getNextStartedActivity();
        assertEquals(Settings.ACTION_MANAGE_WRITE_SETTINGS, next.getAction());
        // The data URI names this app's own package, so the system screen opens on it.
        assertEquals("package:" + activity.getPackageName(), next.getDataString());
        assertTrue(activity.isFinishing());
    }
}
