package unnamed;

import com.solteno.view.CalculatorActionView;

/**
 * Runnable form of CalculatorActionView.launchCalculator for the view given at construction.
 */
public class LaunchCalculatorTask implements Runnable {

    public final CalculatorActionView view;

    public LaunchCalculatorTask(CalculatorActionView view) {
        this.view = view;
    }

    @Override
    public void run() {
        CalculatorActionView.launchCalculator(view);
    }
}
