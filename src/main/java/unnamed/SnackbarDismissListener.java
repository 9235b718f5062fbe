package unnamed;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;

import com.google.android.material.snackbar.BaseTransientBottomBar;

/**
 * Reports the dismiss event to the bar once its exit animation finishes.
 */
public class SnackbarDismissListener extends AnimatorListenerAdapter
{

    public final BaseTransientBottomBar bar;
    public final int dismissEvent;

    public SnackbarDismissListener(BaseTransientBottomBar bar, int dismissEvent) {
        super();
        this.bar = bar;
        this.dismissEvent = dismissEvent;
    }

    @Override
    public void onAnimationEnd(Animator animator) {
        // Runs on end only; a cancelled animation also reaches onAnimationEnd under the
        // AnimatorListenerAdapter contract.
        this.bar.d(this.dismissEvent);
    }
}
