/*
 * Overrides setVisibility so that a hidden panel becoming visible first starts a 300 ms entry
 * animation chosen by animationType, then takes the new visibility. Calls that hide the panel, or
 * keep it visible, pass straight through. The type must therefore be set before the panel is shown
 * again.
 */
package com.solteno.customui;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.view.animation.TranslateAnimation;

import androidx.constraintlayout.widget.ConstraintLayout;

/**
 * Panel that plays an entry animation when it is shown again. The animation type picks the edge
 * it slides in from: 0 top, 1 left, 2 right, 3 bottom, 4 fade (used when a sub-panel closes).
 */
public class ConstraintLayoutAnimation extends ConstraintLayout {

    /**
     * 3 slides up from the bottom. Any value other than 0, 1, 2 and 4 takes the same default path.
     */
    public int animationType = 3;

    public ConstraintLayoutAnimation(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setAnimationType(int animationType) {
        this.animationType = animationType;
    }

    @Override
    public void setVisibility(int visibility) {
        // Only a change from invisible or gone to visible animates, so repeated VISIBLE calls do
        // not restart it.
        if (visibility == View.VISIBLE && getVisibility() != View.VISIBLE) {
            Animation animation;
            switch (animationType) {
                case 0:
                    // Offsets are fractions of the panel's own size. Here fromY −1 starts one full
                    // height above the panel's place and moves to 0.
                    animation = new TranslateAnimation(Animation.RELATIVE_TO_SELF, 0f, Animation.RELATIVE_TO_SELF, 0f,
                            Animation.RELATIVE_TO_SELF, -1f, Animation.RELATIVE_TO_SELF, 0f);
                    break;
                case 1:
                    animation = new TranslateAnimation(Animation.RELATIVE_TO_SELF, -1f, Animation.RELATIVE_TO_SELF, 0f,
                            Animation.RELATIVE_TO_SELF, 0f, Animation.RELATIVE_TO_SELF, 0f);
                    break;
                case 2:
                    animation = new TranslateAnimation(Animation.RELATIVE_TO_SELF, 1f, Animation.RELATIVE_TO_SELF, 0f,
                            Animation.RELATIVE_TO_SELF, 0f, Animation.RELATIVE_TO_SELF, 0f);
                    break;
                case 4:
                    animation = new AlphaAnimation(0f, 1f);
                    break;
                default:
                    animation = new TranslateAnimation(Animation.RELATIVE_TO_SELF, 0f, Animation.RELATIVE_TO_SELF, 0f,
                            Animation.RELATIVE_TO_SELF, 1f, Animation.RELATIVE_TO_SELF, 0f);
                    break;
            }
            animation.setDuration(300L);
            // Cleared at the end, so an idle panel has no animation attached.
            animation.setAnimationListener(new Animation.AnimationListener() {
                @Override
                public void onAnimationStart(Animation a) {}

                @Override
                public void onAnimationEnd(Animation a) {
                    // clearAnimation is posted to run on a later message instead of inside the
                    // animation's own end callback.
                    post(new Runnable() {
                        @Override
                        public void run() {
                            clearAnimation();
                        }
                    });
                }

                @Override
                public void onAnimationRepeat(Animation a) {}
            });
            // The animation is attached before super.setVisibility makes the view visible, so it
            // plays from the first frame the view draws.
            startAnimation(animation);
        }
        super.setVisibility(visibility);
    }
}
