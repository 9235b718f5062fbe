package unnamed;

import android.animation.TimeInterpolator;

import androidx.interpolator.view.animation.FastOutSlowInInterpolator;

/**
 * Shared motion curve of the press feedback.
 */
public class Interpolators {
    public static final TimeInterpolator STANDARD = new FastOutSlowInInterpolator();
    public static final TimeInterpolator DEFAULT = STANDARD;
}
