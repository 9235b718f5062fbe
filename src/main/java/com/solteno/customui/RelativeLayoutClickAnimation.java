/*
 * While pressed, the layout scales to 90% over 150 ms and returns to full size on release.
 */
package com.solteno.customui;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.RelativeLayout;

/**
 * Relative layout that shrinks slightly while pressed.
 */
public class RelativeLayoutClickAnimation extends RelativeLayout {

    public RelativeLayoutClickAnimation(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    public void setPressed(boolean pressed) {
        super.setPressed(pressed);
        // Each change starts from the current scale, so a quick release reverses the shrink
        // mid-way.
        animate().scaleX(pressed ? 0.9f : 1.0f).scaleY(pressed ? 0.9f : 1.0f).setDuration(150L);
    }
}
