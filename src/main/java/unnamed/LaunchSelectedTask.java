package unnamed;

import com.solteno.view.CustomActionView;

/**
 * Runnable form of CustomActionView.launchSelected for the view given at construction.
 */
public class LaunchSelectedTask implements Runnable {

    public final CustomActionView view;

    public LaunchSelectedTask(CustomActionView view) {
        this.view = view;
    }

    @Override
    public void run() {
        CustomActionView.launchSelected(view);
    }
}
