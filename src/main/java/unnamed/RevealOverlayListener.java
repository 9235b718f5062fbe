/*
 * Shows an overlay drawable on a circular-reveal view only while an animation runs: the drawable
 * is attached when the animation starts and cleared when it ends, so the overlay never outlives
 * the reveal.
 */
package unnamed;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.graphics.drawable.Drawable;

import com.google.android.material.circularreveal.CircularRevealWidget;
import com.google.android.material.transformation.FabTransformationBehavior;

public class RevealOverlayListener extends AnimatorListenerAdapter {
    public final CircularRevealWidget revealView;
    public final Drawable overlayDrawable;

    public RevealOverlayListener(FabTransformationBehavior fabTransformationBehavior, CircularRevealWidget circularRevealWidget, Drawable drawable) {
        this.revealView = circularRevealWidget;
        this.overlayDrawable = drawable;
    }

    @Override
    public void onAnimationStart(Animator animator) {
        this.revealView.setCircularRevealOverlayDrawable(this.overlayDrawable);
    }

    @Override
    public void onAnimationEnd(Animator animator) {
        // Passing null removes the overlay; onAnimationEnd also runs after a cancel, so a
        // cancelled animation leaves no overlay behind either.
        this.revealView.setCircularRevealOverlayDrawable(null);
    }
}
