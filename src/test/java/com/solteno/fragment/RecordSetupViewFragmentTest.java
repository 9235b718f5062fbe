/*
 * Checks RecordSetupViewFragment inside RecordSetupActivity against a fixed codec list: two AVC
 * video encoders and two AAC audio encoders, one of which lacks 44100 Hz. The first test moves the
 * preference screen from its simple form through the advanced menu mode and the audio switch. At
 * each step it checks which settings appear and how they are filled from the encoders. The second
 * test feeds values to the change listeners and expects a refusal, with a toast naming the
 * encoder, for anything the chosen video encoder cannot do.
 */
package com.solteno.fragment;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.media.MediaCodecInfo;
import android.media.MediaFormat;
import android.os.Looper;

import androidx.preference.PreferenceScreen;

import com.solteno.activity.RecordSetupActivity;
import com.welrovan.pocolauncher.R;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.MediaCodecInfoBuilder;
import org.robolectric.shadows.ShadowMediaCodecList;
import org.robolectric.shadows.ShadowPausedAsyncTask;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class RecordSetupViewFragmentTest {

    /**
     * Set by open, so a test can click the activity's menu after it has the fragment.
     */
    private RecordSetupActivity activity;

    @Before
    public void setUp() {
        // Each video encoder does up to 1280x1280 (High profile, level 4.1), 30 fps and 6 Mbps.
        MediaCodecInfo.CodecProfileLevel high = new MediaCodecInfo.CodecProfileLevel();
        high.profile = MediaCodecInfo.CodecProfileLevel.AVCProfileHigh;
        high.level = MediaCodecInfo.CodecProfileLevel.AVCLevel41;
        MediaFormat video = MediaFormat.createVideoFormat("video/avc", 1280, 1280);
        // Ranges are low-high strings; 6,000,000 bps is 6000 kbps, the value the bitrate checks
        // below are measured against.
        video.setString("bitrate-range", "1-6000000");
        video.setString("frame-rate-range", "1-30");
        // The two video encoders differ only in name, so the list has two entries and the first
        // becomes the default.
        ShadowMediaCodecList.addCodec(encoder("enc.avc.a", video, new int[0], high));
        ShadowMediaCodecList.addCodec(encoder("enc.avc.b", video, new int[0], high));
        ShadowMediaCodecList.addCodec(encoder("enc.aac", MediaFormat.createAudioFormat("audio/mp4a-latm", 44100, 1), null));
        // Only 8000 and 48000 Hz are listed, so 44100 is missing and the fragment falls back to
        // the first rate, 8000.
        MediaFormat no44100 = MediaFormat.createAudioFormat("audio/mp4a-latm", 48000, 1);
        no44100.setString("sample-rate-ranges", "8000,48000");
        ShadowMediaCodecList.addCodec(encoder("enc.aac.b", no44100, null));
        // The codec lists load in AsyncTasks; run them at once, their results still on the main looper.
        ShadowPausedAsyncTask.overrideExecutor(Runnable::run);
    }

    /**
     * Builds an encoder whose capabilities carry the given format, colour formats and profile
     * levels.
     */
    private static MediaCodecInfo encoder(String name, MediaFormat format, int[] colorFormats,
                                          MediaCodecInfo.CodecProfileLevel... levels) {
        return MediaCodecInfoBuilder.newBuilder().setName(name).setIsEncoder(true).setCapabilities(
                MediaCodecInfoBuilder.CodecCapabilitiesBuilder.newBuilder().setMediaFormat(format).setIsEncoder(true)
                        .setProfileLevels(levels).setColorFormats(colorFormats).build())
                .build();
    }

    private RecordSetupViewFragment open() {
        activity = Robolectric.buildActivity(RecordSetupActivity.class).setup().get();
        // Delivers the results the codec-list tasks posted, which fill the list preferences.
        shadowOf(Looper.getMainLooper()).idle();
        return (RecordSetupViewFragment) activity.getSupportFragmentManager().findFragmentById(android.R.id.content);
    }

    @Test
    public void listsEncodersAndAdvancedModeShowsTheOtherSettings() {
        RecordSetupViewFragment fragment = open();
        PreferenceScreen screen = fragment.getPreferenceScreen();

        // Entry values are encoder names in codec-list order; with nothing saved, the first is
        // selected.
        assertArrayEquals(new CharSequence[]{"enc.avc.a", "enc.avc.b"}, fragment.videoEncoderPref.getEntryValues());
        assertEquals("enc.avc.a", fragment.videoEncoderPref.getValue());
        // A Default entry comes first, then one entry per reported profile and level:
        // AVCProfileHigh with AVCLevel41 gives AVCProfileHigh-AVCLevel41.
        assertArrayEquals(new CharSequence[]{"Default", "AVCProfileHigh-AVCLevel41"},
                fragment.avcProfilePref.getEntryValues());
        assertTrue(fragment.resolutionPref.isEnabled());
        // In simple mode, frame rate and the audio category are absent from the screen, not just
        // disabled.
        assertNull(screen.findPreference("preference_frame_rate"));
        assertNull(screen.findPreference("category_audio_config"));

        // After switching to the advanced mode, frame rate is present and video bitrate is
        // enabled, but audio stays hidden until recording with audio is on.
        shadowOf(activity).clickMenuItem(R.id.action_record_mode);
        assertNotNull(screen.findPreference("preference_frame_rate"));
        assertTrue(fragment.videoBitratePref.isEnabled());
        assertNull(screen.findPreference("category_audio_config"));

        // Turning audio on adds the audio category and fills its encoder list.
        fragment.withAudioPref.performClick();
        assertNotNull(screen.findPreference("category_audio_config"));
        assertArrayEquals(new CharSequence[]{"enc.aac", "enc.aac.b"}, fragment.audioEncoderPref.getEntryValues());
        // 44100 is picked because enc.aac supports it.
        assertEquals("44100", fragment.audioSampleRatePref.getValue());
        assertTrue(fragment.audioBitratePref.isEnabled());

        // an encoder without 44100 Hz gets its first rate
        fragment.audioEncoderPref.setValue("enc.aac.b");
        assertEquals("8000", fragment.audioSampleRatePref.getValue());
    }

    @Test
    public void rejectsWhatTheEncoderCannotDo() {
        RecordSetupViewFragment fragment = open();

        // Portrait is the default, so 1920x1080 is recorded as 1080x1920.
        assertTrue(fragment.resolutionPref.callChangeListener("1280x720"));
        // 1080x1920 is taller than the 1280 limit, so it is refused, while 1280x720 becomes
        // 720x1280 and fits.
        assertFalse(fragment.resolutionPref.callChangeListener("1920x1080"));
        assertEquals("enc.avc.a cannot record 1080x1920", ShadowToast.getTextOfLatestToast());
        // Fixes a resolution the encoder accepts before the frame-rate and bitrate checks.
        fragment.resolutionPref.setValue("1280x720");
        assertTrue(fragment.frameRatePref.callChangeListener("30"));
        // 60 fps is above the encoder's 30 fps limit.
        assertFalse(fragment.frameRatePref.callChangeListener("60"));
        assertTrue(fragment.videoBitratePref.callChangeListener("4000"));
        // Values are in kbps: 8000 kbps is 8,000,000 bps, over the 6,000,000 cap, while 4000 kbps
        // is under it.
        assertFalse(fragment.videoBitratePref.callChangeListener("8000"));
        assertEquals("enc.avc.a cannot record at 8000 kbps", ShadowToast.getTextOfLatestToast());
    }
}
