/*
 * Keeps an integer progress between 0 and max and draws it bottom-up. The progress drawable's
 * level is the progress scaled to 0..10000, and the thumb is placed so that full progress sits at
 * the top padding. Touches turn their y coordinate into a progress. Every change, from touch or
 * setProgress, goes through setProgressInternal, which clamps the value, ignores an unchanged one,
 * redraws and calls onProgressRefresh. Drawable bounds are only set in onSizeChanged, so nothing
 * has a size before the first layout.
 */
package unnamed;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewParent;

/**
 * Vertical seek bar: progress grows from the bottom to the top. It reads android:max,
 * android:progress, android:progressDrawable (its level follows the progress) and android:thumb.
 * Subclasses get onProgressRefresh for user and programmatic changes, onStartTrackingTouch and
 * onStopTrackingTouch around a drag, and onPressed when the press ends.
 */
public abstract class AbsVerticalSeekBar extends View {

    /**
     * The positions in this array are the indices read from the TypedArray below, so the order
     * must match.
     */
    private static final int[] ATTRS = {android.R.attr.max, android.R.attr.progress,
            android.R.attr.progressDrawable, android.R.attr.thumb};

    protected Drawable thumb;
    public Drawable progressDrawable;
    public int max = 100;
    public int progress;

    public AbsVerticalSeekBar(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        TypedArray a = context.obtainStyledAttributes(attrs, ATTRS, defStyleAttr, 0);
        // Max is at least 1, which keeps every division by max below away from zero.
        max = Math.max(1, a.getInt(0, max));
        progress = Math.min(max, Math.max(0, a.getInt(1, 0)));
        progressDrawable = a.getDrawable(2);
        thumb = a.getDrawable(3);
        a.recycle();
        if (progressDrawable != null) {
            progressDrawable.setCallback(this);
            // Levels run from 0 to 10000: progress 25 of max 100 gives level 2500.
            progressDrawable.setLevel(progress * 10000 / max);
        }
        if (thumb != null)
            thumb.setCallback(this);
    }

    public int getMax() {
        return max;
    }

    public int getProgress() {
        return progress;
    }

    public void setProgress(int progress) {
        setProgressInternal(progress, false);
    }

    private void setProgressInternal(int value, boolean fromUser) {
        // With max 100, a value of 150 becomes 100 and -5 becomes 0.
        value = Math.min(max, Math.max(0, value));
        // An unchanged value causes no redraw and no callback, so repeated MOVE events at the same
        // spot stay quiet.
        if (value == progress)
            return;
        progress = value;
        if (progressDrawable != null)
            progressDrawable.setLevel(progress * 10000 / max);
        invalidate();
        // Scale runs from 0 to 1, for example 40 of max 200 gives 0.2.
        onProgressRefresh((float) progress / max, fromUser);
    }

    protected void onProgressRefresh(float scale, boolean fromUser) {}

    protected void onPressed() {}

    protected void onStartTrackingTouch() {}

    protected void onStopTrackingTouch() {}

    /**
     * Places the thumb along the track for the given scale. Integer.MIN_VALUE as gap keeps the
     * thumb's horizontal position; any other value is its left edge.
     */
    protected void setThumbPos(int trackLength, Drawable thumb, float scale, int gap) {
        int thumbWidth = thumb.getIntrinsicWidth();
        int thumbHeight = thumb.getIntrinsicHeight();
        // Travel left for the thumb's top edge. With a track of 200, padding 10 at each end and a
        // thumb 20 high, available is 160, and scale 0.25 gives a top of 10 + 120 = 130.
        int available = trackLength - getPaddingTop() - getPaddingBottom() - thumbHeight;
        int top = getPaddingTop() + (int) ((1 - scale) * available);
        int left;
        int right;
        if (gap == Integer.MIN_VALUE) {
            // Before any setBounds call a drawable's bounds are empty, so left and right are then
            // 0.
            Rect oldBounds = thumb.getBounds();
            left = oldBounds.left;
            right = oldBounds.right;
        } else {
            left = gap;
            right = gap + thumbWidth;
        }
        thumb.setBounds(left, top, right, top + thumbHeight);
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        if (progressDrawable != null)
            progressDrawable.setBounds(getPaddingLeft(), getPaddingTop(), w - getPaddingRight(),
                    h - getPaddingBottom());
        if (thumb != null)
            setThumbPos(h, thumb, (float) progress / max, (w - thumb.getIntrinsicWidth()) / 2);
    }

    @Override
    protected boolean verifyDrawable(Drawable who) {
        // Without this, invalidation requests from these two drawables would not redraw the view.
        return who == progressDrawable || who == thumb || super.verifyDrawable(who);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        if (progressDrawable != null)
            progressDrawable.draw(canvas);
        if (thumb != null)
            thumb.draw(canvas);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // Returning false lets a disabled bar's touches pass on to other views.
        if (!isEnabled())
            return false;
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                setPressed(true);
                onStartTrackingTouch();
                trackTouchEvent(event);
                // Keep the drag from being taken over by a parent.
                ViewParent parent = getParent();
                if (parent != null)
                    parent.requestDisallowInterceptTouchEvent(true);
                break;
            case MotionEvent.ACTION_MOVE:
                trackTouchEvent(event);
                break;
            case MotionEvent.ACTION_UP:
                // UP tracks its position first so the release point counts; CANCEL leaves the
                // progress where the last MOVE put it.
                trackTouchEvent(event);
                onStopTrackingTouch();
                setPressed(false);
                onPressed();
                break;
            case MotionEvent.ACTION_CANCEL:
                onStopTrackingTouch();
                setPressed(false);
                onPressed();
                break;
        }
        // Consuming DOWN is what keeps the MOVE and UP events of the gesture coming here.
        return true;
    }

    private void trackTouchEvent(MotionEvent event) {
        int available = getHeight() - getPaddingTop() - getPaddingBottom();
        // Before layout, or with padding filling the height, there is no track and the touch
        // changes nothing.
        if (available <= 0)
            return;
        // With available 100, top padding 10 and y 35, scale is (100 - 25) / 100 = 0.75, giving
        // progress 75 of max 100; touches above or below the track clamp to 1 or 0.
        float scale = (available - (event.getY() - getPaddingTop())) / available;
        scale = Math.max(0f, Math.min(1f, scale));
        setProgressInternal(Math.round(scale * max), true);
    }
}
