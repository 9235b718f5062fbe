package unnamed;

import android.os.Handler;
import android.os.Looper;
import android.os.Message;

/**
 * Worker-thread handler of the panel's sliders: message 1 applies the last volume step, message 2
 * the last brightness level.
 */
public class VolumeHandler extends Handler {

    public final ControlCenterView view;

    public VolumeHandler(ControlCenterView view, Looper looper) {
        super(looper);
        this.view = view;
    }

    @Override
    public void handleMessage(Message msg) {
        try {
            switch (msg.what) {
                case 1:
                    // Reads the shared static when handled, so several queued messages all apply
                    // the latest value.
                    view.soundModeController.setVolumeLevel(ControlCenterView.lastVolumeLevel);
                    break;
                case 2:
                    view.brightnessController.setBrightness(ControlCenterView.brightnessLevel);
                    break;
            }
        } catch (Throwable e) {
            // Failures on the worker thread are swallowed. Other message codes do nothing.
            e.getMessage();
        }
    }
}
