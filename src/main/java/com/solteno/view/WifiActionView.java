/*
 * Shows whether Wi-Fi is on as a tile whose icon cross-fades between two layers. It reads the
 * state through WifiController's WifiManager when the view is built and again on every attach.
 */
package com.solteno.view;

import android.content.Context;
import android.graphics.drawable.TransitionDrawable;
import android.util.AttributeSet;

import com.solteno.customui.ImageViewClickAnimation;

import unnamed.WifiController;

public class WifiActionView extends ImageViewClickAnimation {
	
	public String tag = "WifiActionView";

	public WifiController wifiController;
	public TransitionDrawable transitionDrawable;
	
	public boolean wifiEnabled = false;

	public WifiActionView(Context context, AttributeSet attrs) {
		super(context, attrs);
        wifiController = new WifiController(context);
        wifiEnabled = wifiController.wifiManager.isWifiEnabled();
		
		// The view's image must be a TransitionDrawable, or this cast throws.
		transitionDrawable = (TransitionDrawable) getDrawable();
		transitionDrawable.setCrossFadeEnabled(true);
	}

    @Override
    public void onAttachedToWindow() {
        super.onAttachedToWindow();
		// The flag and the icon follow the live state on attach.
		wifiEnabled = wifiController != null && wifiController.wifiManager.isWifiEnabled();
		// When Wi-Fi is on, a zero-length transition jumps to the second layer; when off, the icon
		// returns to the first.
		if (wifiEnabled) {
            transitionDrawable.startTransition(0);
        } else {
			transitionDrawable.resetTransition();
		}
    }

	public boolean getState() {
		return wifiEnabled;
	}
	
}
