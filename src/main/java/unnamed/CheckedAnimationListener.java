/*
 * Animator end callback that pushes the holder's checked flag onto its checkable view and then
 * starts the holder's animator again, chaining the next animation.
 */
package unnamed;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;

public class CheckedAnimationListener extends AnimatorListenerAdapter
{
    public final CheckableHolder owner;

    @Override
    public void onAnimationEnd(Animator animator) {
        owner.checkableView.setChecked(owner.checked);
        owner.animator.start();
    }

    public CheckedAnimationListener(CheckableHolder checkable) {
        super();
        this.owner = checkable;
    }
}
