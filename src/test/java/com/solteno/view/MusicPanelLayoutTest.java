/*
 * Robolectric tests of how the music panel routes its buttons and what it shows as the title. With
 * no saved player, a button opens the player chooser. With a saved player but no media session,
 * each click is sent as a down/up key pair in media-button broadcasts to the saved receiver. With
 * notification access and a registered session, keys go to that session's controller and its
 * metadata fills the title and artist. A legacy metachanged broadcast also updates the title, and
 * a panel removed from its window stops reacting to new sessions.
 */
package com.solteno.view;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ParceledListSlice;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.media.MediaDescription;
import android.media.MediaMetadata;
import android.media.session.ISessionController;
import android.media.session.MediaController;
import android.media.session.MediaSession;
import android.media.session.MediaSessionManager;
import android.media.session.PlaybackState;
import android.os.Looper;
import android.provider.Settings;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.solteno.activity.MusicPlayerSettings;
import com.solteno.service.NotificationListener;
import com.welrovan.pocolauncher.R;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.List;

import unnamed.PreferenceProvider;
import unnamed.PrefsHelper;

@RunWith(RobolectricTestRunner.class)
public class MusicPanelLayoutTest {

    /**
     * PLAYER and RECEIVER are written together by savePlayer, and the broadcast test expects every
     * media-button intent to target ComponentName(PLAYER, RECEIVER).
     */
    public static final String PLAYER = "com.example.player";
    static final String RECEIVER = "com.example.player.MediaButtonReceiver";

    Application app;

    @Before
    public void setUp() {
        // the shared store must belong to this test's application
        PreferenceProvider.store = null;
        // Robolectric gives each test a fresh Application, so preferences, settings and recorded
        // broadcasts from one test are not seen by the next.
        app = RuntimeEnvironment.getApplication();
    }

    /** Saves a chosen player as the chooser does; its package must be installed. */
    public static void savePlayer(Context context) {
        // Registers PLAYER with an application icon in the shadow package manager before its
        // choice is saved.
        shadowOf(context.getPackageManager()).setApplicationIcon(PLAYER, new ColorDrawable(Color.BLUE));
        // The JSON holds the label ("Player", which the panel shows when no session is active),
        // the package and the receiver class; commit() writes it at once, so the value is stored
        // before any panel is built.
        PrefsHelper.getPreferences(context).edit().putString("music_player",
                "{\"app\":\"Player\",\"pkg\":\"" + PLAYER + "\",\"name\":\"" + RECEIVER + "\"}").commit();
    }

    /**
     * Grants notification access and registers a playing session of "Song" by "Band", with a
     * two-track queue, whose keys are recorded.
     */
    public static MediaController registerSession(Context context, List<KeyEvent> keys) {
        // These are the same two writes that the closed-panel test makes by hand: the expand flag,
        // plus the notification-listener component in the secure setting the access check reads.
        PrefsHelper.getPreferences(context).edit().putBoolean("music_layout_expand", true).commit();
        Settings.Secure.putString(context.getContentResolver(), "enabled_notification_listeners",
                new ComponentName(context, NotificationListener.class).flattenToString());
        // the session's side of the controller, recording the keys it is sent
        MediaController controller = new MediaController(context, new MediaSession.Token(1,
                new ISessionController.Default() {
                    @Override
                    public boolean sendMediaButton(String packageName, KeyEvent event) {
                        // Each click produces a down event and an up event, so one button press
                        // adds two entries here, in that order.
                        keys.add(event);
                        return true;
                    }

                    @Override
                    public ParceledListSlice getQueue() {
                        // Each item's id is the queue size when it is added, so "Intro" gets 0 and
                        // "Song" gets 1.
                        List<MediaSession.QueueItem> queue = new ArrayList<>();
                        for (String title : new String[]{"Intro", "Song"}) {
                            queue.add(new MediaSession.QueueItem(new MediaDescription.Builder()
                                    .setTitle(title).build(), queue.size()));
                        }
                        return new ParceledListSlice<>(queue);
                    }
                }));
        // The session's package differs from the saved PLAYER package.
        shadowOf(controller).setPackageName("com.other.player");
        // Playing at position 0 with speed 1, so the session counts as active and playing.
        shadowOf(controller).setPlaybackState(new PlaybackState.Builder()
                .setState(PlaybackState.STATE_PLAYING, 0, 1f).build());
        shadowOf(controller).setMetadata(new MediaMetadata.Builder()
                .putString(MediaMetadata.METADATA_KEY_TITLE, "Song")
                .putString(MediaMetadata.METADATA_KEY_ARTIST, "Band").build());
        // Adding the controller to the shadow session manager makes it appear among the active
        // sessions the panel can query.
        shadowOf((MediaSessionManager) context.getSystemService(Context.MEDIA_SESSION_SERVICE))
                .addController(controller);
        return controller;
    }

    /**
     * Checks that a click became exactly one down event followed by one up event, both carrying
     * the same key code.
     */
    public static void assertKeyPair(int keyCode, KeyEvent down, KeyEvent up) {
        assertEquals(KeyEvent.ACTION_DOWN, down.getAction());
        assertEquals(KeyEvent.ACTION_UP, up.getAction());
        assertEquals(keyCode, down.getKeyCode());
        assertEquals(keyCode, up.getKeyCode());
    }

    /** The panel as the control centre shows it: inflated from XML and attached to a window. */
    MusicPanelLayout showPanel() {
        // A null AttributeSet builds the panel as XML inflation would when no attributes are
        // given.
        MusicPanelLayout panel = new MusicPanelLayout(app, null);
        // setContentView attaches the panel to a real activity window, so its attach-time setup
        // runs; idling the main looper then runs any work it posted.
        Robolectric.buildActivity(Activity.class).setup().get().setContentView(panel);
        shadowOf(Looper.getMainLooper()).idle();
        return panel;
    }

    /**
     * getBroadcastIntents keeps every broadcast the app has sent, so only ACTION_MEDIA_BUTTON
     * intents are kept, in the order they were sent.
     */
    List<Intent> mediaButtonBroadcasts() {
        List<Intent> sent = new ArrayList<>();
        for (Intent intent : shadowOf(app).getBroadcastIntents()) {
            if (Intent.ACTION_MEDIA_BUTTON.equals(intent.getAction())) {
                sent.add(intent);
            }
        }
        return sent;
    }

    static String text(View root, int id) {
        // The cast fails with a ClassCastException if the id is not a TextView, and findViewById
        // gives null if the id is absent.
        return ((TextView) root.findViewById(id)).getText().toString();
    }

    @Test
    public void withoutSessionButtonsSendKeyPairsToSavedPlayersReceiver() {
        savePlayer(app);
        MusicPanelLayout panel = showPanel();
        assertEquals("Player", text(panel, R.id.player_name));

        panel.findViewById(R.id.next).performClick();
        panel.findViewById(R.id.play_pause).performClick();

        List<Intent> sent = mediaButtonBroadcasts();
        // Two clicks times one down plus one up gives 4 broadcasts: next-down, next-up, play-down,
        // play-up.
        assertEquals(4, sent.size());
        for (Intent intent : sent) {
            assertEquals(new ComponentName(PLAYER, RECEIVER), intent.getComponent());
        }
        assertKeyPair(KeyEvent.KEYCODE_MEDIA_NEXT, (KeyEvent) sent.get(0).getParcelableExtra(Intent.EXTRA_KEY_EVENT),
                (KeyEvent) sent.get(1).getParcelableExtra(Intent.EXTRA_KEY_EVENT));
        // The play/pause button sends KEYCODE_HEADSETHOOK, not a play/pause key code.
        assertKeyPair(KeyEvent.KEYCODE_HEADSETHOOK, (KeyEvent) sent.get(2).getParcelableExtra(Intent.EXTRA_KEY_EVENT),
                (KeyEvent) sent.get(3).getParcelableExtra(Intent.EXTRA_KEY_EVENT));
    }

    @Test
    public void withNotificationAccessKeysGoToTheSessionAndItsTrackShows() {
        savePlayer(app);
        List<KeyEvent> keys = new ArrayList<>();
        registerSession(app, keys);
        MusicPanelLayout panel = showPanel();

        // Title and artist come from the session's metadata, not from the saved player's label.
        assertEquals("Song", text(panel, R.id.player_name));
        assertEquals("Band", text(panel, R.id.player_artist));
        panel.findViewById(R.id.previous).performClick();

        assertEquals(2, keys.size());
        assertKeyPair(KeyEvent.KEYCODE_MEDIA_PREVIOUS, keys.get(0), keys.get(1));
        // While a session takes the keys, no media-button broadcast falls back to the receiver.
        assertTrue(mediaButtonBroadcasts().isEmpty());
    }

    @Test
    public void aClosedPanelNoLongerFollowsSessions() {
        // Saving a player without any session first lets the two next clicks below go through the
        // no-session path.
        savePlayer(app);
        // notification access but no session yet: each key press looks for one again
        PrefsHelper.getPreferences(app).edit().putBoolean("music_layout_expand", true).commit();
        Settings.Secure.putString(app.getContentResolver(), "enabled_notification_listeners",
                new ComponentName(app, NotificationListener.class).flattenToString());
        MusicPanelLayout panel = showPanel();
        panel.findViewById(R.id.next).performClick();
        panel.findViewById(R.id.next).performClick();
        ((ViewGroup) panel.getParent()).removeView(panel);

        // a session without art starts: the closed panel neither shows it nor asks for storage
        registerSession(app, new ArrayList<>());
        // Idling delivers any session-change callbacks that the detached panel might still have
        // registered.
        shadowOf(Looper.getMainLooper()).idle();
        // The title still shows the saved player's label, not the new session's "Song".
        assertEquals("Player", text(panel, R.id.player_name));
        // No activity was started, so no permission screen was opened.
        assertNull(shadowOf(app).getNextStartedActivity());
    }

    @Test
    public void legacyMetachangedBroadcastUpdatesTheTitle() {
        savePlayer(app);
        MusicPanelLayout panel = showPanel();

        // The extras "track" and "artist" go to the title and artist views once the main looper
        // runs the registered receiver.
        app.sendBroadcast(new Intent("com.android.music.metachanged")
                .putExtra("track", "Song").putExtra("artist", "Band"));
        shadowOf(Looper.getMainLooper()).idle();

        assertEquals("Song", text(panel, R.id.player_name));
        assertEquals("Band", text(panel, R.id.player_artist));
    }

    @Test
    public void withoutSavedPlayerAButtonOpensThePlayerChooser() {
        MusicPanelLayout panel = showPanel();
        // With nothing saved, the title view shows the choose-a-player prompt.
        assertEquals(app.getString(R.string.choose_music_player_firstly), text(panel, R.id.player_name));

        panel.findViewById(R.id.play_pause).performClick();

        Intent started = shadowOf(app).getNextStartedActivity();
        // The click starts MusicPlayerSettings instead of sending any key.
        assertEquals(MusicPlayerSettings.class.getName(), started.getComponent().getClassName());
        assertTrue(mediaButtonBroadcasts().isEmpty());
    }
}
