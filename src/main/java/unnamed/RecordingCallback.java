package unnamed;

import android.os.Handler;
import android.os.Looper;

import com.welrovan.pocolauncher.R;

import java.io.File;

/**
 * Keeps the recording notification up to date, and on a failure drops the unfinished file and
 * brings the owner back to idle. The recorder calls it on its worker thread; the work is done on
 * the main thread.
 */
public class RecordingCallback implements ScreenRecordEngine.Callback {

    public ScreenRecorder owner;
    public File output;
    public Handler mainHandler = new Handler(Looper.getMainLooper());
    public long lastSecond = -1;

    public RecordingCallback(ScreenRecorder owner, File output) {
        this.owner = owner;
        this.output = output;
    }

    @Override
    public void onStart() {
        mainHandler.post(() -> show(0));
    }

    /**
     * The notification is updated once per second of recording.
     */
    @Override
    public void onRecording(long presentationTimeUs) {
        NotificationHelper helper = owner.notificationHelper;
        if (helper.startTime <= 0) {
            helper.startTime = presentationTimeUs;
        }
        final long elapsed = presentationTimeUs - helper.startTime;
        if (elapsed / 1000000 != lastSecond) {
            lastSecond = elapsed / 1000000;
            mainHandler.post(() -> show(elapsed));
        }
    }

    /**
     * A normal end is reported from quit() inside ScreenRecorder.stopRecording, so only a failure
     * stops the owner here. The engine has already ended, so the owner drops it before stopping:
     * the file is not announced, and record_error is shown instead.
     */
    @Override
    public void onStop(Throwable error) {
        if (error != null) {
            output.delete();
            mainHandler.post(() -> {
                owner.recorder = null;
                owner.stopRecording();
                owner.showToast(owner.context.getString(R.string.record_error));
            });
        }
    }

    // Updates posted before a stop arrive after it; they must not bring the notification back.
    private void show(long elapsedUs) {
        if (owner.isRecording()) {
            owner.notificationHelper.showRecording(elapsedUs);
        }
    }
}
