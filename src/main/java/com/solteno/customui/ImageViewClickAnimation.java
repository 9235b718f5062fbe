package com.solteno.customui;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.util.AttributeSet;

import androidx.appcompat.widget.AppCompatImageView;

/**
 * Image view that shrinks slightly while pressed. All tiles share one static handler for their
 * delayed setting changes, and each holds the listener that started it (the panel).
 */
public class ImageViewClickAnimation extends AppCompatImageView {

    /**
     * Static and on the main looper, so posts from any thread run on the UI thread and pending
     * ones outlive a tile.
     */
    public static Handler handler = new Handler(Looper.getMainLooper());

    public OnStartActivityListener onStartActivityListener;

    public interface OnStartActivityListener {}

    public ImageViewClickAnimation(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    public void setPressed(boolean pressed) {
        super.setPressed(pressed);
        // The view shrinks to 90% over 150 ms while pressed and grows back on release.
        animate().scaleX(pressed ? 0.9f : 1.0f).scaleY(pressed ? 0.9f : 1.0f).setDuration(150L);
    }

    public void setOnStartActivityListener(OnStartActivityListener listener) {
        this.onStartActivityListener = listener;
    }

    public OnStartActivityListener getOnStartActivityListener() {
        return onStartActivityListener;
    }
}
