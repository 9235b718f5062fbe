/*
 * Checks MusicPlayerSettings, which lists packages with a receiver for ACTION_MEDIA_BUTTON and
 * leaves ordinary launchable apps out. The chosen player is stored in the default shared
 * preferences under music_player as JSON holding its label, package and receiver class. With no
 * player installed, the screen shows the not-found toast.
 */
package com.solteno.activity;

import static com.solteno.activity.TestApps.*;
import static org.junit.Assert.assertEquals;

import android.content.Intent;
import android.preference.PreferenceManager;

import org.json.JSONObject;
import com.welrovan.pocolauncher.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import java.util.Arrays;

@RunWith(RobolectricTestRunner.class)
public class MusicPlayerSettingsTest {

    @Test
    public void listsMediaButtonReceiversAndStoresPlayerJson() throws Exception {
        // A null category makes install register a broadcast receiver rather than an activity.
        install("com.test.tunes", "Tunes", "com.test.tunes.MediaButtonReceiver",
                Intent.ACTION_MEDIA_BUTTON, null);
        install("com.test.beats", "Beats", "com.test.beats.ButtonReceiver",
                Intent.ACTION_MEDIA_BUTTON, null);
        // Has only a launcher activity, so it must not be listed.
        launchable("com.test.notes", "Notes");
        MusicPlayerSettings activity = start(MusicPlayerSettings.class);
        // Beats comes before Tunes: rows follow label order, not install order.
        assertEquals(Arrays.asList("Beats", "Tunes"), rows(activity));

        tap(activity, "Tunes");
        JSONObject player = new JSONObject(PreferenceManager.getDefaultSharedPreferences(context())
                .getString("music_player", ""));
        assertEquals("Tunes", player.getString("app"));
        assertEquals("com.test.tunes", player.getString("pkg"));
        assertEquals("com.test.tunes.MediaButtonReceiver", player.getString("name"));
        // A freshly started screen reads the saved JSON back and marks Tunes.
        assertEquals(Arrays.asList("Beats", "Tunes [\u2713]"), rows(start(MusicPlayerSettings.class)));
    }

    @Test
    public void noPlayerShowsNotFoundToast() {
        start(MusicPlayerSettings.class);
        assertEquals(context().getString(R.string.application_not_found),
                ShadowToast.getTextOfLatestToast());
    }
}
