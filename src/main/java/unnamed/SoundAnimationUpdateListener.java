/*
 * On each frame it reads two named values from the animator, stores them in the view and redraws
 * it.
 */
package unnamed;

import android.animation.ValueAnimator;

import com.solteno.view.SilentActionView;

/**
 * Applies the silent tile's animated colour and crescent offset on every frame.
 */
public class SoundAnimationUpdateListener implements ValueAnimator.AnimatorUpdateListener {

    public final SilentActionView owner;

    public SoundAnimationUpdateListener(SilentActionView owner) {
        this.owner = owner;
    }

    @Override
    public void onAnimationUpdate(ValueAnimator animation) {
        // Both values are read under the owner's property names and must be Integer; invalidate()
        // makes the new inset and colour take effect.
        owner.strokeInset = (Integer) animation.getAnimatedValue(owner.radiusPropertyName);
        owner.paint.setColor((Integer) animation.getAnimatedValue(owner.colorPropertyName));
        owner.invalidate();
    }
}
