package unnamed;

import com.solteno.view.ClockActionView;

/**
 * Runnable form of ClockActionView.launchClock for the view given at construction.
 */
public class ClockUpdateRunnable implements Runnable {

    public final ClockActionView view;

    public ClockUpdateRunnable(ClockActionView clockActionView) {
        this.view = clockActionView;
    }

    @Override
    public void run() {
        ClockActionView.launchClock(view);
    }

}
