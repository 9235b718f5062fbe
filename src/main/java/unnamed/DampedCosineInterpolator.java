/*
 * Animation interpolator whose output starts at 0 and oscillates around 1, with a swing that
 * shrinks by the factor e^(-input/decay).
 */
package unnamed;

import android.view.animation.Interpolator;

public class DampedCosineInterpolator implements Interpolator {

    public double decay = 1.0;
    public double frequency = 10.0;

    public DampedCosineInterpolator(double decay, double frequency) {
        this.decay = decay;
        this.frequency = frequency;
    }

    @Override
    public float getInterpolation(float input) {
        // Computes 1 - e^(-input/decay) * cos(frequency * input). At input 0 this is 1 - 1*1 = 0;
        // with decay 1 and frequency 10, input 1 gives about 1 - 0.368*(-0.839) ≈ 1.31.
        return (float) (-1 * Math.pow(Math.E, -input/ decay) *
                Math.cos(frequency * input) + 1);
    }

}
