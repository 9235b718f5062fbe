/*
 * Runs a screen recording from a granted MediaProjection result. startRecording checks
 * permissions, builds video and optional audio encoder settings from stored preferences, creates a
 * ScreenRecordEngine that writes an MP4 file, and starts it on its own HandlerThread. A receiver
 * registered at start lets the stop broadcast end the session through stopRecording, which cancels
 * notifications, quits the engine, asks the media scanner to index the file, offers the file to a
 * video player and stops the projection. The projection result code and Intent sit in static
 * fields, so each new instance replaces them for all instances. A session counts as active exactly
 * while recorder is non-null.
 */
package unnamed;

import android.Manifest;
import android.annotation.TargetApi;
import android.content.ActivityNotFoundException;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageManager;
import android.media.MediaCodecInfo;
import android.media.projection.MediaProjection;
import android.media.projection.MediaProjectionManager;
import android.net.Uri;
import android.os.Build;
import android.os.Environment;
import android.os.HandlerThread;
import android.os.StrictMode;
import android.widget.Toast;

import com.welrovan.pocolauncher.R;
import com.solteno.activity.RecordSetupActivity;
import com.solteno.activity.RequestPermissionActivity;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

@TargetApi(Build.VERSION_CODES.LOLLIPOP)
public class ScreenRecorder {

    public String TAG = "ScreenRecordController";
    public PreferenceStore settings;

    public Context context;
    public ScreenRecordEngine recorder;
    public static int resultCode;
    public static Intent resultData;
    public MediaProjectionManager projectionManager;
    public NotificationHelper notificationHelper;
    public MediaProjection mediaProjection;

    /**
     * Any Throwable while reading the setting counts as audio on, which makes startRecording also
     * require RECORD_AUDIO.
     */
    public final boolean isRecordingWithAudio() {
        try {
            return settings.getBoolean("record_with_audio", false);
        } catch (Throwable t) {
            return true;
        }
    }

    public void startRecording() {
        final PackageManager pm = context.getPackageManager();
        final String packageName = context.getPackageName();
        // The non-short-circuit | evaluates both checks. A missing audio permission counts only
        // when audio is on, while a missing storage permission blocks in every case.
        boolean noPermission = (isRecordingWithAudio() &&
                pm.checkPermission(Manifest.permission.RECORD_AUDIO, packageName) !=
                        PackageManager.PERMISSION_GRANTED)
                | (pm.checkPermission(Manifest.permission.WRITE_EXTERNAL_STORAGE,
                packageName) != PackageManager.PERMISSION_GRANTED);

        if (noPermission) {
            // FLAG_ACTIVITY_NEW_TASK lets the permission activity start from a non-Activity
            // context, and the extra tells it whether audio permission is needed too.
            boolean withAudio = isRecordingWithAudio();
            Intent intent = new Intent(context, RequestPermissionActivity.class);
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            intent.setAction("EXTRA_RECORD_PERMISSION");
            intent.putExtra("EXTRA_RECORD_PERMISSION", withAudio);
            context.startActivity(intent);
            return;
        }
        // A new engine is built only when none exists; with one already present the code goes
        // straight to the start block below.
        if (recorder == null) {
            if (projectionManager != null) {
                // The projection is rebuilt from the stored result on each build. Without a
                // manager or result data the user sees an error toast and nothing starts, and a
                // null projection returns without a message.
                if (resultData != null) {
                    mediaProjection = projectionManager.getMediaProjection(resultCode, resultData);
                    if (mediaProjection == null) {
                        return;
                    }
                } else {
                    showToast(context.getString(R.string.record_error));
                    return;
                }
            } else {
                showToast(context.getString(R.string.record_error));
                return;
            }
            // A null video config means no video encoder is stored, so the fresh projection is
            // stopped and the setup activity is opened. Audio is null when recording with audio is
            // off or when no audio encoder is stored.
            VideoConfig video = createVideoConfig();
            AudioConfig audio = isRecordingWithAudio() ? createAudioConfig() : null;
            if (video == null) {
                mediaProjection.stop();
                showToast(context.getString(R.string.create_record_fails));
                Intent intent = new Intent(context, RecordSetupActivity.class);
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                context.startActivity(intent);
                return;
            }
            // Output goes to Movies/ScreenCaptures, which is created on demand. If it cannot be
            // created, recorder stays null, nothing starts and the projection is stopped.
            File dir = new File(Environment.getExternalStoragePublicDirectory(
                    Environment.DIRECTORY_MOVIES), "ScreenCaptures");
            if (dir.exists() || dir.mkdirs()) {
                // Locale.US keeps the digits ASCII on any device. A 360x480 session gets a name of
                // the form Screen-<yyyyMMdd>-<HHmmss>-360x480.mp4.
                SimpleDateFormat format = new SimpleDateFormat("yyyyMMdd-HHmmss", Locale.US);
                final File file = new File(dir, "Screen-" + format.format(new Date())
                        + "-" + video.width + "x" + video.height + ".mp4");
                recorder = new ScreenRecordEngine(video, audio, 1,
                        mediaProjection, file.getAbsolutePath());
                // The callback is given this controller and the output file.
                recorder.callback = new RecordingCallback(this, file);
            } else {
                if (mediaProjection != null) {
                    // With recorder still null, stopRecording skips the file steps and only clears
                    // the notifications, the receiver and the projection.
                    Toast.makeText(context, R.string.record_cancel, Toast.LENGTH_SHORT).show();
                    stopRecording();
                }
            }
        }

        if (recorder != null) {
            // A worker that already exists makes this throw, so a second startRecording call
            // without stopRecording in between fails with IllegalStateException.
            if (recorder.worker != null) {
                throw new IllegalStateException();
            }
            // The handler is bound to the worker's looper, so MSG_START and later messages run off
            // the caller's thread.
            recorder.worker = new HandlerThread("ScreenRecorder");
            recorder.worker.start();
            recorder.handler = recorder.new RecordHandler(recorder.worker.getLooper());
            recorder.handler.sendEmptyMessage(ScreenRecordEngine.MSG_START);
            // Registered only once the engine has been started; stopRecording unregisters it and
            // tolerates its absence.
            context.registerReceiver(stopReceiver, new IntentFilter("com.example.action.STOP_RECORD"));
        }
    }

    public boolean isRecording() {
        return recorder != null;
    }

    /**
     * A throw while finishing the file skips the rest of that part; the recorder is still cleared,
     * the receiver dropped and the projection stopped.
     */
    public void stopRecording() {
        try {
            // Notification state is reset before anything else, so a later throw still leaves no
            // stale notification data.
            notificationHelper.startTime = 0L;
            notificationHelper.notification = null;
            notificationHelper.builder = null;
            notificationHelper.getNotificationManager().cancelAll();
            if (recorder != null) {
                // Captured from the engine's output path before quit, and reused by the toast, the
                // scan intent and the play intent.
                File mVideoFile = new File(recorder.outputPath);
                recorder.quit();
                Toast.makeText(context, context.getString(R.string.record_stop, mVideoFile),
                        Toast.LENGTH_LONG).show();

                // Asks the media scanner to index the new file.
                final Intent intent = new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE);
                intent.setData(Uri.fromFile(mVideoFile));
                context.sendBroadcast(intent);

                // The previous VM policy is saved so the finally block can restore it even if
                // starting the player throws.
                final StrictMode.VmPolicy vmPolicy = StrictMode.getVmPolicy();
                try { // disable detecting FileUriExposure on public file
                    StrictMode.setVmPolicy(new StrictMode.VmPolicy.Builder().build());
                    Intent intentPlay = new Intent(Intent.ACTION_VIEW);
                    intentPlay.addCategory(Intent.CATEGORY_DEFAULT);
                    intentPlay.setDataAndType(Uri.fromFile(mVideoFile), "video/avc");
                    intentPlay.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    // With no matching player installed the start fails with
                    // ActivityNotFoundException, which is dropped so stopping still completes.
                    try {
                        context.startActivity(intentPlay);
                    } catch (ActivityNotFoundException e) {
                        // ignore
                    }
                } finally {
                    StrictMode.setVmPolicy(vmPolicy);
                }
            }
        } catch (Throwable ignore) {
        } finally {
            // Cleared inside finally, so isRecording turns false even when an earlier step threw.
            // Unregistering a receiver that was never registered throws IllegalArgumentException,
            // which is ignored.
            recorder = null;
            try {
                context.unregisterReceiver(stopReceiver);
            } catch (IllegalArgumentException notRegistered) {
            }
            mediaProjection.stop();
        }
    }

    /**
     * Stores the projection result statically and obtains the notification helper, the preference
     * store and the MediaProjectionManager; nothing records until startRecording is called.
     */
    public ScreenRecorder(Context context, int code, Intent data) {
        this.context = context;
        notificationHelper = new NotificationHelper(context);
        settings = PreferenceProvider.getPreferenceStore(context);
        projectionManager = (MediaProjectionManager)
                context.getSystemService(Context.MEDIA_PROJECTION_SERVICE);
        resultCode = code;
        resultData = data;
    }

    public BroadcastReceiver stopReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            // Ends the session when the stop broadcast arrives.
            if ("com.example.action.STOP_RECORD".equals(intent.getAction())) {
                stopRecording();
            }
        }
    };

    /**
     * Stored preferences are strings and are parsed here. A missing key parses the default "2",
     * while a non-numeric value or a read failure returns 1.
     */
    public final int getIntPreference(String key) {
        try {
            return Integer.parseInt(settings.getString(key, "2"));
        } catch (Throwable e) {
            return 1;
        }
    }

    /**
     * Same parse as getIntPreference, but a missing key and a failure both fall back to defValue.
     */
    public final int getIntPreferenceWithDefault(String key, int defValue) {
        try {
            return Integer.parseInt(settings.getString(key, String.valueOf(defValue)));
        } catch (Throwable e) {
            return defValue;
        }
    }

    public final String getStringPreference(String key, String defaultValue) {
        try {
            return settings.getString(key, defaultValue);
        } catch (Throwable e) {
            return defaultValue;
        }
    }

    /**
     * Returns null when no video encoder is stored, which startRecording treats as a setup error.
     * The resolution is WxH text split on 'x': anything other than two parts throws
     * IllegalArgumentException, and a non-numeric part throws NumberFormatException.
     */
    private VideoConfig createVideoConfig() {
        final String codec = getStringPreference("preference_video_encode", null);
        if (codec == null) return null; // no selected codec ==> error
        // resolution
        final String[] parts = getStringPreference("preference_resolution", "480x360")
                .split("x");
        if (parts.length != 2) throw new IllegalArgumentException();
        final int[] resolution = new int[]{Integer.parseInt(parts[0]), Integer.parseInt(parts[1])};
        // orientation
        final boolean isLandscape = "2".equals(getStringPreference("preference_orientation", "1"));
        // Orientation "2" is landscape and keeps the order as written; any other value swaps it.
        // The default 480x360 gives 480 wide by 360 high in landscape and 360 by 480 otherwise.
        final int width = resolution[isLandscape ? 0 : 1];
        final int height = resolution[isLandscape ? 1 : 0];
        // frame rate
        final int frameRate = getIntPreference("preference_frame_rate");
        // i frame interval
        final int iFrameInterval = getIntPreferenceWithDefault("preference_iframe", 5);
        // bit rate
        final int bitRate = 1000 * getIntPreference("preference_video_bitrate");
        // profile
        final MediaCodecInfo.CodecProfileLevel profile =
                CodecUtils.toProfileLevel(getStringPreference("preference_avc_profile", "Default"));

        // Bit rates are stored in kilobits and scaled by 1000, so the fallback 2 becomes 2000.
        // Frame rate also falls back to 2 when unset, and the I-frame interval to 5.
        return new VideoConfig(width, height, bitRate, frameRate, iFrameInterval, codec,
                "video/avc", profile);
    }

    /**
     * Returns null when no audio encoder is stored, and startRecording then passes null audio even
     * with audio switched on. Bit rate is scaled by 1000, the sample rate uses the same "2"
     * fallback, and the channel count defaults to 1.
     */
    private AudioConfig createAudioConfig() {
        final String codec = getStringPreference("preference_audio_encoder", null);
        if (codec == null) return null; // no selected codec ==> error
        // bit rate
        final int bitRate = 1000 * getIntPreference("preference_audio_bitrate");
        // sample rate
        final int sampleRate = getIntPreference("preference_audio_sample_rate");
        // channel
        final int channel = getIntPreferenceWithDefault("preference_audio_channel", 1);
        // profile
        final MediaCodecInfo.CodecProfileLevel aacProfile =
                CodecUtils.toProfileLevel(getStringPreference("preference_aac_profile", "Default"));
        // Uses the profile number from CodecUtils when it returns a profile level for the stored
        // name, else 1.
        final int profile = aacProfile != null ? aacProfile.profile : 1;
        return new AudioConfig(codec, "audio/mp4a-latm", bitRate, sampleRate,
                channel, profile);
    }

    public final void showToast(String message, Object... args) {
        // Formats with Locale.US only when arguments are given, so a message containing % with no
        // arguments is shown unchanged.
        if (args.length != 0) message = String.format(Locale.US, message, args);
        Toast.makeText(context, message, Toast.LENGTH_SHORT).show();
    }
}
