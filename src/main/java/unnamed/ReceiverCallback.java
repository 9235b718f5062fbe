package unnamed;

/**
 * Closes the panel when ReceiverManager's receiver fires.
 */
public class ReceiverCallback implements Runnable {

    public final ControlCenterView view;

    public ReceiverCallback(ControlCenterView view) {
        this.view = view;
    }

    @Override
    public void run() {
        ControlCenterView.hideFromHandler(view);
    }
}
