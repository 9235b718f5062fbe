/*
 * A vertical seek bar that passes the base class's progress, press and touch-tracking callbacks on
 * to one optional listener. It hands itself to each callback, so one listener can serve several
 * bars. On each progress refresh it also moves the thumb against the current height and redraws.
 */
package com.solteno.customui;

import android.content.Context;
import android.util.AttributeSet;

import unnamed.AbsVerticalSeekBar;

public class VerticalSeekBar extends AbsVerticalSeekBar {
    /**
     * There is a single slot: a new listener replaces the old one, and while it is null every
     * event is dropped.
     */
    public ChangeListener listener;

    public interface ChangeListener {
        void onPressed(VerticalSeekBar verticalSeekBar);

        void onProgressChanged(VerticalSeekBar verticalSeekBar, int progress, boolean fromUser);

        void onStartTrackingTouch(VerticalSeekBar verticalSeekBar);

        void onStopTrackingTouch(VerticalSeekBar verticalSeekBar);
    }

    public VerticalSeekBar(Context context, AttributeSet attributeSet) {
        super(context, attributeSet, android.R.attr.seekBarStyle);
    }

    @Override
    public void onProgressRefresh(float progress, boolean fromUser) {
        if (thumb != null) {
            // Uses the view's height because the bar's track runs vertically; this step is skipped
            // when no thumb is set.
            setThumbPos(getHeight(), thumb, progress, Integer.MIN_VALUE);
            invalidate();
        }

        if (listener != null) {
            // Reports the integer getProgress() value rather than the float progress passed in.
            listener.onProgressChanged(VerticalSeekBar.this, getProgress(), fromUser);
        }
    }

    @Override
    public void onPressed() {
        if (listener != null) {
            listener.onPressed(VerticalSeekBar.this);
        }
    }

    @Override
    public void onStartTrackingTouch() {
        if (listener != null) {
            listener.onStartTrackingTouch(VerticalSeekBar.this);
        }
    }

    @Override
    public void onStopTrackingTouch() {
        if (listener != null) {
            listener.onStopTrackingTouch(VerticalSeekBar.this);
        }
    }

    public void setOnSeekBarChangeListener(ChangeListener listener) {
        this.listener = listener;
    }
}
