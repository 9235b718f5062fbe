package com.solteno.customui;

import android.content.Context;
import android.util.AttributeSet;

import androidx.constraintlayout.widget.ConstraintLayout;

/**
 * Clickable group whose press scale is driven by the panel's touch listener. It holds the
 * listener (the panel) that its actions report to.
 */
public class ConstraintLayoutClickAnimation extends ConstraintLayout {

    public ClickAnimationListener clickAnimationListener;

    /**
     * Has no methods; this view only stores the listener.
     */
    public interface ClickAnimationListener {}

    public ConstraintLayoutClickAnimation(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /**
     * Only stores the listener; nothing in this class calls it.
     */
    public void setOnStartActivityListener(ClickAnimationListener listener) {
        this.clickAnimationListener = listener;
    }

    public ClickAnimationListener getOnStartActivityListener() {
        return clickAnimationListener;
    }
}
