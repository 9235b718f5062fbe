/*
 * Draws a track and a knob from knobPosition, which runs from 0 to 1. setChecked changes the state
 * at once, animates knobPosition toward 0 or 1 over 200 ms, and notifies the listener;
 * performClick toggles through it. onDraw reads only knobPosition, so the picture lags behind
 * checked while the animation runs.
 */
package com.solteno.customsettings;

import android.animation.ValueAnimator;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.View;

/**
 * iOS-style switch: a rounded track with a round knob that slides to the checked side. The
 * listener hears only real changes of the state.
 */
public class SwitchView extends View {

    public boolean checked;
    public SwitchViewListener listener;
    /**
     * 0 means off with the knob at the left, 1 means on with the knob at the right; values in
     * between occur only while animating.
     */
    public float knobPosition;
    public Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    public RectF rect = new RectF();
    public ValueAnimator animator;

    public SwitchView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setClickable(true);
    }

    public interface SwitchViewListener {
        void onCheckedChanged(boolean checked);
    }

    public void setOnCheckedChangeListener(SwitchViewListener listener) {
        this.listener = listener;
    }

    public void setChecked(boolean checked) {
        if (this.checked == checked) {
            return;
        }
        this.checked = checked;
        // A running animation is cancelled, and the new one starts from the current knobPosition,
        // so a quick re-toggle reverses smoothly instead of jumping.
        if (animator != null) {
            animator.cancel();
        }
        animator = ValueAnimator.ofFloat(knobPosition, checked ? 1f : 0f).setDuration(200);
        animator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                knobPosition = (Float) animation.getAnimatedValue();
                invalidate();
            }
        });
        animator.start();
        // The listener fires at once, before the animation ends, and also for calls made from
        // code.
        if (listener != null) {
            listener.onCheckedChanged(checked);
        }
    }

    @Override
    public boolean performClick() {
        // The state is toggled before super.performClick, so click listeners already see the new
        // value.
        setChecked(!checked);
        return super.performClick();
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        float density = getResources().getDisplayMetrics().density;
        // The default size is 51 × 31 dp, for example 153 × 93 px at density 3. resolveSize keeps
        // an exact size or a smaller limit from the parent.
        setMeasuredDimension(resolveSize((int) (51 * density), widthMeasureSpec),
                resolveSize((int) (31 * density), heightMeasureSpec));
    }

    @Override
    protected void onDraw(Canvas canvas) {
        float height = getHeight();
        float radius = height / 2;
        rect.set(0, 0, getWidth(), height);
        // grey when off, blue when on; the colour flips when the knob passes the middle
        paint.setColor(knobPosition >= 0.5f ? Color.parseColor("#2196F3") : Color.parseColor("#9E9E9E"));
        canvas.drawRoundRect(rect, radius, radius, paint);
        paint.setColor(Color.WHITE);
        // The knob centre travels from radius to width − radius. With width 153 and height 93 that
        // is from 46.5 to 106.5.
        float knobX = radius + knobPosition * (getWidth() - height);
        // The knob is smaller than the track end by a sixteenth of the height, leaving a rim. At
        // height 93 its radius is 46.5 − 5.8 ≈ 40.7.
        canvas.drawCircle(knobX, radius, radius - height / 16, paint);
    }
}
