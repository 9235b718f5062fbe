/*
 * Checks that MusicLayoutExpanded, given a fake media session from the MusicPanelLayoutTest
 * helpers, shows the session's track title and two-item queue. It also checks that metadata
 * changes move the queue highlight, that the next button sends a media key pair to the session,
 * and that the volume bar converts between the music stream's volume and a 0..100 scale in both
 * directions. The stored player and the session must exist before the layout is built, because the
 * layout reads them when it attaches.
 */
package unnamed;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.media.AudioManager;
import android.media.MediaMetadata;
import android.media.session.MediaController;
import android.os.Looper;
import android.view.KeyEvent;
import android.widget.SeekBar;
import android.widget.TextView;

import com.solteno.view.MusicPanelLayoutTest;
import com.welrovan.pocolauncher.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowPausedAsyncTask;

import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class MusicLayoutExpandedTest {

    @Test
    public void showsSessionTrackAndQueueSendsKeysToItAndSetsMusicVolume() {
        // Clears the static store field so a store cached by an earlier test in the same JVM is
        // not reused.
        PreferenceProvider.store = null;
        Application app = RuntimeEnvironment.getApplication();
        // Runs any AsyncTask work inline on the calling thread, so it has finished before the
        // looper is idled and the asserts run.
        ShadowPausedAsyncTask.overrideExecutor(Runnable::run);
        MusicPanelLayoutTest.savePlayer(app);
        List<KeyEvent> keys = new ArrayList<>();
        // Every media key event sent to the session is appended to keys, which the next-button
        // check reads.
        MediaController controller = MusicPanelLayoutTest.registerSession(app, keys);

        AudioManager audioManager = (AudioManager) app.getSystemService(AudioManager.class);
        // Volume 7 is the known start value for the bar check below; with a maximum of 15, for
        // example, the bar reads (int) (700 / 15f) = 46.
        audioManager.setStreamVolume(AudioManager.STREAM_MUSIC, 7, 0);
        // as the control centre opens it on a long press of the music panel
        MusicLayoutExpanded expanded = new MusicLayoutExpanded(app);
        // Setting the layout as an activity's content attaches it to a window, so its attach-time
        // setup runs; idling then delivers work it posted.
        Robolectric.buildActivity(Activity.class).setup().get().setContentView(expanded);
        shadowOf(Looper.getMainLooper()).idle();

        assertEquals("Song", ((TextView) expanded.findViewById(R.id.music_layout_expanded_track)).getText().toString());
        assertEquals(2, expanded.queueRecycler.getAdapter().getItemCount());

        // a new track is highlighted in the queue
        shadowOf(controller).executeOnMetadataChanged(new MediaMetadata.Builder()
                .putString(MediaMetadata.METADATA_KEY_TITLE, "Intro").build());
        // Idling after each change lets the layout handle "Intro" (queue position 0) before "Song"
        // arrives, so "Song" becomes selected and "Intro" becomes the previous position.
        shadowOf(Looper.getMainLooper()).idle();
        shadowOf(controller).executeOnMetadataChanged(new MediaMetadata.Builder()
                .putString(MediaMetadata.METADATA_KEY_TITLE, "Song").build());
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(1, expanded.queueAdapter.selectedPosition);
        assertEquals(0, expanded.queueAdapter.previousPosition);

        expanded.findViewById(R.id.next_expand).performClick();
        // One click yields two events, a key down and a key up, both for the next-track key.
        assertEquals(2, keys.size());
        MusicPanelLayoutTest.assertKeyPair(KeyEvent.KEYCODE_MEDIA_NEXT, keys.get(0), keys.get(1));

        // the volume bar shows the music volume on its 0..100 scale; dragging it to the end sets
        // the stream to its maximum
        SeekBar seekBar = expanded.findViewById(R.id.music_layout_expanded_seekBar);
        assertEquals((int) (100f * 7 / audioManager.getStreamMaxVolume(AudioManager.STREAM_MUSIC)),
                seekBar.getProgress());
        // Calls the listener directly with fromUser true, as a drag would; 100 is the top of the
        // bar's scale.
        shadowOf(seekBar).getOnSeekBarChangeListener().onProgressChanged(seekBar, 100, true);
        assertEquals(audioManager.getStreamMaxVolume(AudioManager.STREAM_MUSIC),
                audioManager.getStreamVolume(AudioManager.STREAM_MUSIC));
    }
}
