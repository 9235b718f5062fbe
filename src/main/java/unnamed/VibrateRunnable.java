package unnamed;

/**
 * Plays the panel's short haptic tick on a background thread.
 */
public class VibrateRunnable implements Runnable {

    public final ControlCenterView view;

    public VibrateRunnable(ControlCenterView view) {
        this.view = view;
    }

    @Override
    public void run() {
        try {
            // A 20 ms tick. Any failure, such as a null vibrator, is swallowed.
            view.vibrator.vibrate(20L);
        } catch (Throwable e) {
            e.getMessage();
        }
    }
}
