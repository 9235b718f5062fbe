/*
 * Toggles the phone between silent and normal ringer modes from a tile, and draws a rounded bar
 * over it whose size and colour animate with each change. The constructor reads the ringer mode
 * and hooks the animator to a SoundAnimationUpdateListener. onLayout sizes the shape and builds
 * the property holders once. toggleSoundMode flips soundMuted, animates, and after 300 ms sets the
 * ringer through SoundModeController. onDraw paints the shape from the computed bounds and the
 * paint colour.
 */
package com.solteno.view;

import android.animation.ArgbEvaluator;
import android.animation.PropertyValuesHolder;
import android.animation.ValueAnimator;
import android.content.Context;
import android.content.Intent;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.RectF;
import android.graphics.Region;
import android.graphics.drawable.TransitionDrawable;
import android.media.AudioManager;
import android.os.Build;
import android.provider.Settings;
import android.util.AttributeSet;
import android.view.animation.DecelerateInterpolator;
import android.widget.Toast;

import com.welrovan.pocolauncher.R;
import com.solteno.customui.ImageViewClickAnimation;

import unnamed.GeometryUtils;
import unnamed.SoundModeController;
import unnamed.SoundAnimationUpdateListener;

public class SilentActionView extends ImageViewClickAnimation {
	
	public String tag = "SilentActionView";
	
	public SoundModeController soundModeController;
	public TransitionDrawable transitionDrawable;
	/**
	 * The holders are built in onLayout, so toggleSoundMode relies on a layout having happened
	 * first.
	 */
	public PropertyValuesHolder radiusHolder;
	public PropertyValuesHolder onColorHolder;
	public PropertyValuesHolder offColorHolder;
	public Paint paint;
	public Path clipPath;
	public RectF clipRect;
	public RectF drawRect;
	public ValueAnimator animator;
	/**
	 * The holders are created under these names, so their animated values are read with
	 * getAnimatedValue using the same strings.
	 */
	public String colorPropertyName;
	public String radiusPropertyName;
	public int centerY;
	public int centerX;
	public int strokeInset;
	/**
	 * Bounds of the drawn shape in view pixels, computed once in onLayout.
	 */
	public int top;
	public int left;
	public int right;
	public int bottom;
	public int width;
	public int height;
	/**
	 * True while the ringer is silent or is about to be set silent; getState returns it.
	 */
	public boolean soundMuted = false;


	public SilentActionView(Context context, AttributeSet attrs) {
		super(context, attrs);
		width = 0;
		height = 0;
		paint = new Paint(Paint.ANTI_ALIAS_FLAG);
		clipPath = new Path();
		clipRect = new RectF();
		drawRect = new RectF();
		animator = new ValueAnimator();
		radiusPropertyName = "radius";
		colorPropertyName = "color";
		
		// Below API 18 the view is drawn in software, since canvas path clipping is not
		// hardware-accelerated there.
		if (Build.VERSION.SDK_INT < Build.VERSION_CODES.JELLY_BEAN_MR2) {
			setLayerType(LAYER_TYPE_SOFTWARE, null);
		}
		
		soundModeController = new SoundModeController(context);
		final AudioManager audioManager = soundModeController.audioManager;
		soundMuted = (audioManager != null 
					  && audioManager.getRingerMode() == AudioManager.RINGER_MODE_SILENT);

		// The background must be a TransitionDrawable; its second layer shows the muted state.
		transitionDrawable = (TransitionDrawable) getBackground();
		transitionDrawable.setCrossFadeEnabled(true);

		animator.addUpdateListener(new SoundAnimationUpdateListener(this));
	}
	
	public void toggleSoundMode() {
		soundMuted = !soundMuted;
		if (soundMuted) {
			transitionDrawable.startTransition(200);
			// Muting animates from white to 0xFF5945B4 and unmuting does the reverse, while the
			// same radius holder runs both times.
			animator.setValues(radiusHolder, onColorHolder);
		} else {
			transitionDrawable.reverseTransition(200);
			animator.setValues(radiusHolder, offColorHolder);
		}
		animator.start();

		// Cancelling the shared handler means only the last toggle within 300 ms changes the
		// ringer.
		handler.removeCallbacksAndMessages(null);
        handler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    if (soundModeController != null) {
						// Muting needs notification policy access. Without it the ringer is left
						// unchanged and the settings screen for that access opens, while
						// soundMuted stays true until the next attach re-reads the ringer.
						if (soundMuted) {
							if (soundModeController.hasNotificationPolicyAccess()) {
								final AudioManager am = soundModeController.audioManager;
								if (am != null) {
									am.setRingerMode(AudioManager.RINGER_MODE_SILENT);
								}
							} else {
								// Silent mode needs Do Not Disturb access; open its settings
								try {
									if (!soundModeController.hasNotificationPolicyAccess()
										&& Build.VERSION.SDK_INT >= 23) {
										Intent intent = new Intent(Settings.ACTION_NOTIFICATION_POLICY_ACCESS_SETTINGS);
										intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
										soundModeController.context.startActivity(intent);
									}
								} catch (Throwable e) {
									Toast.makeText(soundModeController.context, R.string.application_not_found,
												   Toast.LENGTH_SHORT).show();
								}
							}
						} else {
							// Returning to normal goes ahead without any access check.
							final AudioManager am = soundModeController.audioManager;
							if (am != null) {
								am.setRingerMode(AudioManager.RINGER_MODE_NORMAL);
							}
						}
                    }
                }
            }, 300);
	}
	
    @Override
    public void onAttachedToWindow() {
        super.onAttachedToWindow();
		// The flag and the icon follow the live ringer mode on attach.
		soundMuted = false;
		if (soundModeController != null) {
			final AudioManager audioManager = soundModeController.audioManager;
			if (audioManager != null 
				&& audioManager.getRingerMode() == AudioManager.RINGER_MODE_SILENT) {
				soundMuted = true;
				transitionDrawable.startTransition(0);
				// This is the same purple the mute animation ends on, so a freshly attached view
				// matches a finished toggle.
				paint.setColor(0xFF5945B4);
			} else {
				transitionDrawable.resetTransition();
				paint.setColor(Color.WHITE);
			}
		} else {
			transitionDrawable.resetTransition();
			paint.setColor(Color.WHITE);
		}
    }
	
	@Override
	public void onLayout(boolean changed, int left, int top, int right, int bottom) {
		super.onLayout(changed, left, top, right, bottom);
		// The geometry is computed only while no size is known. A first layout at zero size is
		// retried, but later size changes keep the first values.
		if (width <= 0 || height <= 0) {
			width = getWidth();
			height = getHeight();
			centerX = width / 2;
			centerY = height / 2;
			// For a 100 by 100 view, centerX and centerY are 50, left = 50 - 100/5 = 30, top is
			// also 30, and strokeInset below is 10.
			this.left = centerX - 2 * centerX / 5;
			this.top = this.left;
			this.right = GeometryUtils.offsetByFraction(centerY, 2, 5, centerY);
			this.bottom = this.right;
			strokeInset = width / 10;

			// With strokeInset 10 the radius runs 10, then -10/6 = -1 by integer division, then
			// back to 10.
			radiusHolder = PropertyValuesHolder.ofInt(radiusPropertyName, strokeInset, -strokeInset / 6, strokeInset);
			onColorHolder = PropertyValuesHolder.ofObject(colorPropertyName,
														  new ArgbEvaluator(),
														  Color.WHITE,
														  0xFF5945B4);
			offColorHolder = PropertyValuesHolder.ofObject(colorPropertyName,
														   new ArgbEvaluator(),
														   0xFF5945B4,
														   Color.WHITE);
			// The animator starts with the mute colours; toggleSoundMode sets the holders again
			// before each run.
			animator.setValues(radiusHolder, onColorHolder);
			animator.setDuration(666);
			animator.setInterpolator(new DecelerateInterpolator(1.2f));
		}
	}
	
	public SoundModeController getSoundModeController() {
		return soundModeController;
	}
	
	public boolean getState() {
		return soundMuted;
	}

    @Override
    public void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        handler.removeCallbacksAndMessages(null);
    }

	@Override
	public void onDraw(Canvas canvas) {
		try {
			// save and restore keep the clip from reaching later drawing. The DIFFERENCE clip cuts
			// the clip rectangle out, so only the part of the rounded shape outside it is painted.
			canvas.save();
			clipPath.rewind();
			clipRect.set(left + strokeInset, top - height / 10f,
						 right + width / 10f, bottom - strokeInset);
			// Corner radii of centerX and centerY round the shape's ends fully.
			clipPath.addRoundRect(clipRect, centerX, centerY, Path.Direction.CW);
			canvas.clipPath(clipPath, Region.Op.DIFFERENCE);
			drawRect.set(left, top, right, bottom);
			canvas.drawRoundRect(drawRect, centerX, centerY, paint);
			canvas.restore();
		} catch (Throwable e) {
			e.getMessage();
			// If drawing the shape fails, the plain image is drawn instead.
			super.onDraw(canvas);
		}
	}
	
}
