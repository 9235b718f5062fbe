/*
 * Checks the expand-layout switch of MusicControlViewFragment inside MusicSettingsActivity.
 * Without notification-listener access, turning it on is undone: the stored flag stays false, and
 * a dialog offers the system listener settings. Once this app's NotificationListener appears in
 * the secure setting, the switch turns on and its value is stored.
 */
package com.solteno.fragment;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.ComponentName;
import android.os.Looper;
import android.provider.Settings;

import androidx.appcompat.app.AlertDialog;

import com.solteno.activity.MusicSettingsActivity;
import com.solteno.service.NotificationListener;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import unnamed.PrefsHelper;

@RunWith(RobolectricTestRunner.class)
public class MusicControlViewFragmentTest {

    MusicControlViewFragment openSettings(MusicSettingsActivity activity) {
        // The fragment fills the activity's content view, so it is looked up by
        // android.R.id.content.
        return (MusicControlViewFragment) activity.getSupportFragmentManager()
                .findFragmentById(android.R.id.content);
    }

    @Test
    public void expandSwitchTurnsItselfOffWithoutNotificationAccessAndStaysOnWithIt() {
        MusicSettingsActivity activity = Robolectric.buildActivity(MusicSettingsActivity.class).setup().get();
        MusicControlViewFragment fragment = openSettings(activity);

        fragment.expandLayoutPreference.performClick();
        // Runs posted work, such as the switch being turned back off and the dialog being shown.
        shadowOf(Looper.getMainLooper()).idle();

        assertFalse(fragment.expandLayoutPreference.isChecked());
        // The default passed here is true, so reading false proves false was actually stored.
        assertFalse(PrefsHelper.getPreferences(activity).getBoolean("music_layout_expand", true));
        assertTrue(fragment.notificationListenerDialog.isShowing());

        // The positive button must open the system's notification-listener settings.
        fragment.notificationListenerDialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(Settings.ACTION_NOTIFICATION_LISTENER_SETTINGS.equals(
                shadowOf(activity).getNextStartedActivity().getAction()));

        // Grants access the way the system records it: the flattened component name of
        // NotificationListener in enabled_notification_listeners.
        Settings.Secure.putString(activity.getContentResolver(), "enabled_notification_listeners",
                new ComponentName(activity, NotificationListener.class).flattenToString());
        fragment.expandLayoutPreference.performClick();
        shadowOf(Looper.getMainLooper()).idle();
        // The default is false, so reading true proves the switch stored true.
        assertTrue(PrefsHelper.getPreferences(activity).getBoolean("music_layout_expand", false));
    }
}
