package unnamed;

import com.solteno.view.CameraActionView;

/**
 * Runnable form of CameraActionView.launchCamera for the view given at construction.
 */
public class LaunchCameraTask implements Runnable {

    public final CameraActionView view;

    public LaunchCameraTask(CameraActionView view) {
        this.view = view;
    }

    @Override
    public void run() {
        CameraActionView.launchCamera(view);
    }
}
