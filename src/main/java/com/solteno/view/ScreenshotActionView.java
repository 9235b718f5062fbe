/*
 * Takes a screenshot from a panel tile once the panel is out of the way. onClick only sets
 * capturing and hides the panels. When the view is then removed from the window,
 * onDetachedFromWindow posts a 200 ms delayed launch of CaptureScreenActivity, and
 * onAttachedToWindow clears the flag when the view is shown again.
 */
package com.solteno.view;

import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.os.Handler;
import android.util.AttributeSet;
import android.view.View;
import android.widget.Toast;

import com.welrovan.pocolauncher.R;
import com.solteno.activity.CaptureScreenActivity;
import com.solteno.customui.ImageViewClickAnimation;

import unnamed.ControlCenterView;
import unnamed.ScreenshotController;

public class ScreenshotActionView 
    extends ImageViewClickAnimation 
    implements View.OnClickListener {

    public String tag = "ScreenshotActionView";

    public ScreenshotController screenshotController;
    
    public Handler handler = new Handler();

    /**
     * Set by a tap and cleared on attach, so a detach with no tap before it never captures.
     */
    public boolean capturing = false;


    public ScreenshotActionView(Context context, AttributeSet attrs) {
        super(context, attrs);
        screenshotController = new ScreenshotController(context);
        setOnClickListener(this);
    }

    @Override
    public void onClick(final View view) {
        capturing = true;
        // Hiding the panels is what detaches this view and leads to the capture; with no listener,
        // the capture waits for whatever detach comes next.
        if (getOnStartActivityListener() != null) {
            ((ControlCenterView) getOnStartActivityListener()).hidePanels();
        }
    }

    @Override
    public void onAttachedToWindow() {
        super.onAttachedToWindow();
        capturing = false;
    }

    @Override
    public void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        // Capture only once the panel has been hidden
        if (capturing) {
            if (handler != null) {
                // Any earlier pending launch is dropped, so one launch runs per detach.
                handler.removeCallbacksAndMessages(null);
                // The delay lets the panel finish leaving the screen before the capture screen
                // opens.
                handler.postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            if (screenshotController != null
                                && Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                                try {
                                    Intent intent = new Intent(screenshotController.context, CaptureScreenActivity.class);
                                    intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                                    screenshotController.context.startActivity(intent);
                                } catch (Throwable e) {
                                    // A failed launch shows an application-not-found message
                                    // instead.
                                    Toast.makeText(screenshotController.context, R.string.application_not_found,
                                                   Toast.LENGTH_SHORT).show();
                                }
                            }
                        }
                    }, 200);
            }
        }
    }

}
