package unnamed;

import android.animation.Animator;
import android.widget.Checkable;

/**
 * The view whose checked state CheckedAnimationListener applies, that state, and the animator it
 * starts next.
 */
public class CheckableHolder {
    public Checkable checkableView;
    public boolean checked;
    public Animator animator;
}
