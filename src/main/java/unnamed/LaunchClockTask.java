/*
 * Runnable that, when run, calls ClockActionView.launchClock with the view captured at
 * construction.
 */
package unnamed;

import com.solteno.view.ClockActionView;

public class LaunchClockTask implements Runnable {

    public final ClockActionView view;

    public LaunchClockTask(ClockActionView view) {
        this.view = view;
    }

    @Override
    public void run() {
        ClockActionView.launchClock(view);
    }

}
