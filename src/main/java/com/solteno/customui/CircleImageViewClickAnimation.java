/*
 * Clips every draw of the image to the largest circle centred in the view. The rotation is only
 * prepared here and runs once the owner starts it on the view.
 */
package com.solteno.customui;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Path;
import android.util.AttributeSet;
import android.view.animation.Animation;
import android.view.animation.LinearInterpolator;
import android.view.animation.RotateAnimation;

/**
 * Image view clipped to a circle, with an endless rotation the owner starts while music plays.
 */
public class CircleImageViewClickAnimation extends ImageViewClickAnimation {

    public Animation rotateAnimation;
    public Path clipPath = new Path();

    public CircleImageViewClickAnimation(Context context, AttributeSet attrs) {
        super(context, attrs);
        // The pivot is the view's centre, so the clipped disc spins in place: one turn every 20 s,
        // endlessly and at an even speed.
        rotateAnimation = new RotateAnimation(0f, 360f, Animation.RELATIVE_TO_SELF, 0.5f,
                Animation.RELATIVE_TO_SELF, 0.5f);
        rotateAnimation.setDuration(20000L);
        rotateAnimation.setRepeatCount(Animation.INFINITE);
        rotateAnimation.setInterpolator(new LinearInterpolator());
    }

    @Override
    public void onDraw(Canvas canvas) {
        // The circle is rebuilt on each draw, so it follows size changes; rewind empties the path
        // but keeps its storage.
        clipPath.rewind();
        clipPath.addCircle(getWidth() / 2f, getHeight() / 2f, Math.min(getWidth(), getHeight()) / 2f,
                Path.Direction.CW);
        // save and restore keep the clip from affecting whatever draws after this view.
        canvas.save();
        canvas.clipPath(clipPath);
        super.onDraw(canvas);
        canvas.restore();
    }
}
