/*
 * Tests ScreenRecorder against fake AVC and AAC encoders registered in ShadowMediaCodecList and a
 * fake projection consent result. The main test checks that stored preferences become the engine's
 * video and audio settings. It then checks that the notification's stop action ends recording,
 * removes the notification, toasts the file, announces it to the media scanner and opens it for
 * viewing. The other tests cover failure paths: no stored encoder opens the setup screen, an
 * unusable folder stops the projection, a missing microphone permission opens the request screen,
 * and a failed recording shows an error and announces nothing.
 */
package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.media.MediaCodecInfo;
import android.media.MediaFormat;
import android.media.projection.IMediaProjection;
import android.net.Uri;
import android.os.Binder;
import android.os.Bundle;
import android.os.Environment;
import android.os.Looper;

import com.solteno.activity.RecordSetupActivity;
import com.solteno.activity.RequestPermissionActivity;
import com.welrovan.pocolauncher.R;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.MediaCodecInfoBuilder;
import org.robolectric.shadows.ShadowMediaCodecList;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.lang.reflect.Proxy;
import java.nio.file.Files;
import java.util.Arrays;
import java.util.concurrent.TimeUnit;

@RunWith(RobolectricTestRunner.class)
public class ScreenRecorderTest {

    private Application app;

    @Before
    public void setUp() {
        app = RuntimeEnvironment.getApplication();
        // The video encoder accepts up to 1920x1920 and lists no color formats; the audio encoder
        // is mono at 44100 Hz. Their names are the values the tests store as encoder preferences.
        ShadowMediaCodecList.addCodec(encoder("enc.avc", MediaFormat.createVideoFormat("video/avc", 1920, 1920), new int[0]));
        ShadowMediaCodecList.addCodec(encoder("enc.aac", MediaFormat.createAudioFormat("audio/mp4a-latm", 44100, 1), null));
    }

    /**
     * Builds an encoder-only MediaCodecInfo whose capabilities have no profile levels;
     * colorFormats may be empty or null.
     */
    static MediaCodecInfo encoder(String name, MediaFormat format, int[] colorFormats) {
        return MediaCodecInfoBuilder.newBuilder().setName(name).setIsEncoder(true).setCapabilities(
                MediaCodecInfoBuilder.CodecCapabilitiesBuilder.newBuilder().setMediaFormat(format).setIsEncoder(true)
                        .setProfileLevels(new MediaCodecInfo.CodecProfileLevel[0]).setColorFormats(colorFormats).build())
                .build();
    }

    /**
     * Counts stop() calls across every projection made by projectionGrant; it is static, so a test
     * resets it before counting.
     */
    static int projectionStops;

    /** A consent result as the projection screen returns it: the projection's binder in the extras. */
    public static Intent projectionGrant() {
        Binder binder = new Binder();
        // The proxy answers asBinder with its own binder, boolean methods with true, int methods
        // with 0 and all others with null, counting each stop() call.
        IMediaProjection projection = (IMediaProjection) Proxy.newProxyInstance(IMediaProjection.class.getClassLoader(),
                new Class<?>[]{IMediaProjection.class}, (proxy, method, args) -> {
                    projectionStops += method.getName().equals("stop") ? 1 : 0;
                    Class<?> type = method.getReturnType();
                    return method.getName().equals("asBinder") ? binder
                            : type == boolean.class ? Boolean.TRUE : type == int.class ? (Object) 0 : null;
                });
        // Attaching the interface makes queryLocalInterface on this binder return the proxy, so
        // code that unwraps the extra gets this object in-process.
        binder.attachInterface(projection, "android.media.projection.IMediaProjection");
        Bundle extras = new Bundle();
        // MediaProjectionManager reads the projection's binder from the result data under this
        // key.
        extras.putBinder("android.media.projection.extra.EXTRA_MEDIA_PROJECTION", binder);
        return new Intent().putExtras(extras);
    }

    @Test
    public void recordsWithStoredSettingsAndStopActionFinishesAnnouncedFile() throws Exception {
        // Resolution is stored as landscape 1280x720 with orientation "1"; the bit rates 4000 and
        // 160 become 4,000,000 and 160,000 in the engine.
        PrefsHelper.getPreferences(app).edit()
                .putString("preference_video_encode", "enc.avc").putString("preference_resolution", "1280x720")
                .putString("preference_orientation", "1").putString("preference_frame_rate", "30")
                .putString("preference_video_bitrate", "4000").putString("preference_iframe", "5")
                .putBoolean("record_with_audio", true).putString("preference_audio_encoder", "enc.aac")
                .putString("preference_audio_bitrate", "160").putString("preference_audio_sample_rate", "44100")
                .putString("preference_audio_channel", "1").putString("preference_aac_profile", "AACObjectLC")
                .commit();
        ScreenRecorder controller = new ScreenRecorder(app, Activity.RESULT_OK, projectionGrant());
        controller.startRecording();

        // recorder holds the engine that startRecording created, giving access to its settings,
        // output path and finished latch.
        ScreenRecordEngine engine = controller.recorder;
        // Portrait swaps the stored landscape size; bit rates are stored in thousands.
        assertEquals(720, engine.video.width);
        assertEquals(1280, engine.video.height);
        assertEquals(4000000, engine.video.bitrate);
        assertEquals(160000, engine.audio.bitRate);
        assertEquals(MediaCodecInfo.CodecProfileLevel.AACObjectLC, engine.audio.profile);
        File file = new File(engine.outputPath);
        // The file name ends with the swapped size, width 720 by height 1280.
        assertTrue(file.getName().endsWith("-720x1280.mp4"));

        // Robolectric draws no frames into the virtual display, so the video track gets its format
        // but no samples; the microphone's PCM runs through Robolectric's pass-through codec into
        // the muxer, so the file does get samples. The virtual display is made through the main
        // looper, which is idled until the notification shows and a while of recording has run.
        NotificationManager manager = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
        // At most 300 rounds of about 10 ms; the loop exits once a notification exists and at
        // least 30 rounds, roughly 300 ms of recording, have passed.
        for (int i = 0; i < 300 && (shadowOf(manager).size() == 0 || i < 30); i++) {
            Thread.sleep(10);
            shadowOf(Looper.getMainLooper()).idle();
        }
        Notification notification = shadowOf(manager).getAllNotifications().get(0);
        // Sends the notification's first action, which the test treats as stop; idling then runs
        // the stop handling on the main thread.
        notification.actions[0].actionIntent.send();
        shadowOf(Looper.getMainLooper()).idle();

        assertFalse(controller.isRecording());
        // The finished latch at zero shows the engine's run has ended.
        assertEquals(0, engine.finished.getCount());
        assertTrue(file.length() > 0);
        assertEquals(0, shadowOf(manager).size());
        assertEquals(app.getString(R.string.record_stop, file), ShadowToast.getTextOfLatestToast());
        Uri uri = Uri.fromFile(file);
        // The finished file must be announced to the media scanner under its file URI.
        assertTrue(shadowOf(app).getBroadcastIntents().stream().anyMatch(i ->
                Intent.ACTION_MEDIA_SCANNER_SCAN_FILE.equals(i.getAction()) && uri.equals(i.getData())));
        Intent play = shadowOf(app).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, play.getAction());
        assertEquals(uri, play.getData());
    }

    @Test
    public void withoutEncoderTheSetupScreenOpens() {
        // No video encoder is stored in the preferences here, although both fake codecs are
        // registered.
        ScreenRecorder controller = new ScreenRecorder(app, Activity.RESULT_OK, projectionGrant());
        controller.startRecording();

        assertFalse(controller.isRecording());
        assertEquals(app.getString(R.string.create_record_fails), ShadowToast.getTextOfLatestToast());
        assertEquals(RecordSetupActivity.class.getName(),
                shadowOf(app).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void withoutARecordingsFolderTheProjectionIsStopped() throws Exception {
        // ScreenCaptures links to a place inside a plain file, so the folder cannot be made
        File movies = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_MOVIES);
        File plain = new File(movies, "plain");
        assertTrue(plain.createNewFile());
        Files.createSymbolicLink(new File(movies, "ScreenCaptures").toPath(), new File(plain, "ScreenCaptures").toPath());
        PrefsHelper.getPreferences(app).edit().putString("preference_video_encode", "enc.avc").commit();
        ScreenRecorder controller = new ScreenRecorder(app, Activity.RESULT_OK, projectionGrant());
        // Reset after construction so only stops caused by startRecording are counted.
        projectionStops = 0;
        controller.startRecording();

        assertFalse(controller.isRecording());
        assertEquals(app.getString(R.string.record_cancel), ShadowToast.getTextOfLatestToast());
        // Exactly one stop: the projection is released once when the folder cannot be made.
        assertEquals(1, projectionStops);
    }

    @Test
    public void missingMicrophonePermissionOpensRequestScreen() {
        // ScreenRecorder asks the PackageManager, which denies a permission the package lacks.
        PackageInfo info = shadowOf(app.getPackageManager()).getInternalMutablePackageInfo(app.getPackageName());
        // Blanks the RECORD_AUDIO entry so the package no longer requests it; the package must
        // list it, or indexOf gives -1 and the write throws.
        info.requestedPermissions[Arrays.asList(info.requestedPermissions).indexOf(Manifest.permission.RECORD_AUDIO)] = "";
        PrefsHelper.getPreferences(app).edit().putBoolean("record_with_audio", true)
                .putString("preference_video_encode", "enc.avc").commit();
        ScreenRecorder controller = new ScreenRecorder(app, Activity.RESULT_OK, projectionGrant());
        controller.startRecording();

        assertFalse(controller.isRecording());
        Intent request = shadowOf(app).getNextStartedActivity();
        assertEquals(RequestPermissionActivity.class.getName(), request.getComponent().getClassName());
        // Both the action and a true boolean extra carry the same name, EXTRA_RECORD_PERMISSION.
        assertEquals("EXTRA_RECORD_PERMISSION", request.getAction());
        assertTrue(request.getBooleanExtra("EXTRA_RECORD_PERMISSION", false));
    }

    @Test
    public void aRecordingThatFailsSaysSoAndAnnouncesNothing() throws Exception {
        // a file where the recordings folder should be: the output file cannot be created
        File movies = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_MOVIES);
        // Movies must exist before a plain file can be made inside it.
        movies.mkdirs();
        assertTrue(new File(movies, "ScreenCaptures").createNewFile());
        PrefsHelper.getPreferences(app).edit().putString("preference_video_encode", "enc.avc").commit();
        ScreenRecorder controller = new ScreenRecorder(app, Activity.RESULT_OK, projectionGrant());
        controller.startRecording();
        // Waits up to 5 seconds for the failed run to count down the latch, then idles so the
        // main-thread failure handling runs.
        assertTrue(controller.recorder.finished.await(5, TimeUnit.SECONDS));
        shadowOf(Looper.getMainLooper()).idle();

        assertFalse(controller.isRecording());
        assertEquals(app.getString(R.string.record_error), ShadowToast.getTextOfLatestToast());
        // A failed recording opens no viewer.
        assertNull(shadowOf(app).getNextStartedActivity());
        assertTrue(shadowOf(app).getBroadcastIntents().stream().noneMatch(i ->
                Intent.ACTION_MEDIA_SCANNER_SCAN_FILE.equals(i.getAction())));
        // No notification may be left showing after the failure.
        assertEquals(0, shadowOf((NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE)).size());
    }
}
