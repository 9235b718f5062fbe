/*
 * Shows and toggles the system auto-rotate setting as a tile with a background cross-fade and
 * spring-animated arrow and lock icons. toggleRotation flips rotationEnabled, plays the animation
 * through setAnimationRotate, and writes Settings.System.ACCELEROMETER_ROTATION 300 ms later
 * through the handler. onAttachedToWindow re-reads the setting to restore the icons and
 * background, and onDetachedFromWindow drops any write still pending.
 */
package com.solteno.view;

import android.content.Context;
import android.graphics.drawable.TransitionDrawable;
import android.os.Handler;
import android.provider.Settings;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.widget.ImageView;

import com.welrovan.pocolauncher.R;
import com.solteno.customui.RelativeLayoutClickAnimation;

import androidx.dynamicanimation.animation.DynamicAnimation;
import androidx.dynamicanimation.animation.SpringAnimation;
import androidx.dynamicanimation.animation.SpringForce;

import unnamed.AutoRotationChecker;

public class RotateActionView extends RelativeLayoutClickAnimation {
	
	public String tag = "RotateActionView";
	
	public AutoRotationChecker rotationSettings;
	public TransitionDrawable transitionDrawable;
	public ImageView arrowView;
	public ImageView lockView;
	public SpringAnimation arrowAnimator;
	public SpringAnimation lockAnimator;
	
	public boolean rotationEnabled = false;

	public Handler handler = new Handler();
	
    public SpringForce springOn = new SpringForce();
    public SpringForce springOff = new SpringForce();

	
	public RotateActionView(Context context, AttributeSet attrs) {
		super(context, attrs);
		
		LayoutInflater.from(context).inflate(R.layout.rotate_action_layout, this, true);
		arrowView = (ImageView) findViewById(R.id.rotate_arrow);
		lockView = (ImageView) findViewById(R.id.rotate_lock);
        rotationSettings = new AutoRotationChecker(context);
        rotationEnabled = rotationSettings.isAutoRotateEnabled();

		// Both springs turn their icon's rotation; the final position of 0 given here is replaced
		// by the SpringForce set in setAnimationRotate.
		arrowAnimator = new SpringAnimation(arrowView, DynamicAnimation.ROTATION, 0);
		lockAnimator = new SpringAnimation(lockView, DynamicAnimation.ROTATION, 0);
		

    	// The layout's background must be a TransitionDrawable, or this cast throws.
    	transitionDrawable = (TransitionDrawable) getBackground();
		transitionDrawable.setCrossFadeEnabled(true);
	}

    private void setAnimationRotate(boolean rotate) {
		arrowView.setImageLevel(!rotate ? 1 : 0);
		lockView.setImageLevel(!rotate ? 1 : 0);
		if (rotate) {
			// Turning on: the background fades back to its first layer, and the arrow turns to 360
			// degrees on a slow spring with damping ratio 1.0, so it doesn't overshoot. The lock
			// is kicked at velocity 20 on a bouncy spring (ratio 0.2) that settles back at 0.
			transitionDrawable.reverseTransition(300);
        	
			springOn.setDampingRatio(1.0f);
			springOn.setStiffness(50f);
			springOn.setFinalPosition(360);
			
			arrowAnimator.setSpring(springOn);
			arrowAnimator.setStartVelocity(0);
			arrowAnimator.start();
			
			springOff.setDampingRatio(0.2f);
			springOff.setStiffness(200f);
			springOff.setFinalPosition(0);

			lockAnimator.setSpring(springOff);
			lockAnimator.setStartVelocity(20.0f);
		} else {
			// Turning off: the background fades to its second layer, and both icons share the
			// bouncy spring toward 0 with start velocity 20, so an arrow left at 360 swings all
			// the way back.
			transitionDrawable.startTransition(300);
			
			springOn.setDampingRatio(0.2f);
			springOn.setStiffness(200f);
			springOn.setFinalPosition(0);

			arrowAnimator.setSpring(springOn);
			arrowAnimator.setStartVelocity(20.0f);
			arrowAnimator.start();
	        
			lockAnimator.setSpring(springOn);
			lockAnimator.setStartVelocity(20.0f);
		}
		lockAnimator.start();
	}
	
    public void toggleRotation() {
		rotationEnabled = !rotationEnabled;
        setAnimationRotate(rotationEnabled);
        
		// Apply the setting after the animation has started
		handler.removeCallbacksAndMessages(null);
        // Because the pending write was just cancelled, two taps within 300 ms write only the
        // final value, which equals the starting one.
        handler.postDelayed(new Runnable() {
                @Override
                public void run() {
					if (rotationSettings != null) {
						// Writing this system setting needs WRITE_SETTINGS access; 1 turns
						// auto-rotate on and 0 locks the orientation.
						Settings.System.putInt(rotationSettings.context.getContentResolver(), Settings.System.ACCELEROMETER_ROTATION,
											   rotationEnabled ? 1 : 0);
					}
                }
            }, 300);
	}
	
	/**
	 * Returns true when auto-rotate is off.
	 */
	public boolean getState() {
		return !rotationEnabled;
	}
	
	@Override
	public void onAttachedToWindow() {
		super.onAttachedToWindow();
		// The setting is re-read on every attach, so a change made elsewhere while the panel was
		// hidden shows up here.
		rotationEnabled = rotationSettings.isAutoRotateEnabled();
		arrowView.setImageLevel(!rotationEnabled ? 1 : 0);
		lockView.setImageLevel(!rotationEnabled ? 1 : 0);
		if (rotationSettings != null) {
			if (rotationEnabled == true) {
				// When enabled, the first background layer shows at once; when disabled, a
				// zero-length transition jumps to the second. These match the end states of
				// setAnimationRotate.
				transitionDrawable.resetTransition();
			} else {
				transitionDrawable.startTransition(0);
			}
		} else {
			transitionDrawable.resetTransition();
		}
	}
	
    @Override
    public void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        // Dropping the pending write here means that if the view detaches within 300 ms of a
        // toggle, the system setting is never changed.
        handler.removeCallbacksAndMessages(null);
    }

}
