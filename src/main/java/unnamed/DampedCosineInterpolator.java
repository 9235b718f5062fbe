package unnamed;

import android.view.animation.Interpolator;

/**
 * Starts at 0 and swings around 1 with shrinking swings. With decay 1 and frequency 10, t=1 gives
 * about 1.31.
 */
public class DampedCosineInterpolator implements Interpolator {

    public double decay = 1.0;
    public double frequency = 10.0;

    public DampedCosineInterpolator(double d, double f) {
        decay = d;
        frequency = f;
    }

    @Override
    public float getInterpolation(float f) {
        return (float) (-1 * Math.pow(Math.E, -f/ decay) *
                Math.cos(frequency * f) + 1);
    }

}
