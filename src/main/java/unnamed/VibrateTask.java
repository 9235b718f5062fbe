package unnamed;

/**
 * Plays a sub-panel's short haptic tick on a background thread.
 */
public class VibrateTask implements Runnable {

    public final FadeConstraintLayout layout;

    public VibrateTask(FadeConstraintLayout layout) {
        this.layout = layout;
    }

    @Override
    public void run() {
        try {
            // A 20 ms tick. Any failure, such as a null vibrator, is swallowed.
            layout.vibrator.vibrate(20L);
        } catch (Throwable e) {
            e.getMessage();
        }
    }
}
