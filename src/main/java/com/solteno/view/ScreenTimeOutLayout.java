/*
 * Lets the user pick the screen-off timeout from six preset buttons inside a panel. onClick passes
 * the tapped button's option index to ScreenTimeoutController. When a listener is set, onClick
 * also swaps this layout back for the control layout of the ControlCenterView that the listener is
 * cast to. onVisibilityChanged marks the current system timeout in red each time the layout
 * becomes visible.
 */
package com.solteno.view;

import android.content.Context;
import android.graphics.Color;
import android.provider.Settings;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;

import com.welrovan.pocolauncher.R;

import unnamed.BaseSettingsLayout;
import unnamed.ControlCenterView;
import unnamed.ScreenTimeoutController;

public class ScreenTimeOutLayout extends BaseSettingsLayout implements View.OnClickListener {

	/**
	 * Must be a ControlCenterView, since onClick casts it to reach that view's layouts.
	 */
	public OnFinishedSetTimeoutListener listener;
	public ScreenTimeoutController timeoutController;
	public Button button15s, button30s, button1m, button2m, button10m, button30m;


	public interface OnFinishedSetTimeoutListener {
		void onFinishedSetTimeout();
	}


	public ScreenTimeOutLayout(Context context, AttributeSet attrs) {
		super(context, attrs);
		
		LayoutInflater.from(context).inflate(R.layout.screen_time_out_layout, this, true);
		timeoutController = new ScreenTimeoutController(context);
		button15s = (Button) findViewById(R.id.time_out_15s);
		button30s = (Button) findViewById(R.id.time_out_30s);
		button1m = (Button) findViewById(R.id.time_out_1m);
		button2m = (Button) findViewById(R.id.time_out_2m);
		button10m = (Button) findViewById(R.id.time_out_10m);
		button30m = (Button) findViewById(R.id.time_out_30m);
		button15s.setOnClickListener(this);
		button30s.setOnClickListener(this);
		button1m.setOnClickListener(this);
		button2m.setOnClickListener(this);
		button10m.setOnClickListener(this);
		button30m.setOnClickListener(this);
	}

	@Override
	public void onClick(View view) {
		if (view != null) {
			// Timeout option index, from 15 seconds (0) to 30 minutes (5)
			switch (view.getId()) {
				case R.id.time_out_15s: timeoutController.setTimeout(0);
					break;
				case R.id.time_out_30s: timeoutController.setTimeout(1);
					break;
				case R.id.time_out_1m: timeoutController.setTimeout(2);
					break;
				case R.id.time_out_2m: timeoutController.setTimeout(3);
					break;
				case R.id.time_out_10m: timeoutController.setTimeout(4);
					break;
				case R.id.time_out_30m: timeoutController.setTimeout(5);
					break;
			}
			// After any click with a listener set, the panel goes back to the control layout, even
			// for an id not matched above.
			if (listener != null) {
				((ControlCenterView) listener).screenTimeOutLayout.setVisibility(GONE);
				((ControlCenterView) listener).controlLayout.setAnimationType(4);
				((ControlCenterView) listener).controlLayout.setVisibility(VISIBLE);
			}
		}
	}

    @Override
    public void onVisibilityChanged(View changedView, int visibility) {
		// Only becoming visible repaints the buttons; hiding leaves their colours as they were.
		if (visibility == View.VISIBLE) {
			button15s.setTextColor(Color.WHITE);
			button30s.setTextColor(Color.WHITE);
			button1m.setTextColor(Color.WHITE);
			button2m.setTextColor(Color.WHITE);
			button10m.setTextColor(Color.WHITE);
			button30m.setTextColor(Color.WHITE);
			int timeout;
			try {
				// SCREEN_OFF_TIMEOUT is in milliseconds, and 30000 is assumed if it can't be read.
				timeout = Settings.System.getInt(timeoutController.context.getContentResolver(),
												 Settings.System.SCREEN_OFF_TIMEOUT);
			} catch (Throwable e) {
				e.getMessage();
				timeout = 30000;
			}
			// The 30 s button is the default, so an unreadable timeout or any value outside the
			// presets is marked there. For example, 120000 marks the 2 m button, while 300000 (5
			// minutes) marks 30 s.
			Button button = button30s;
			if (timeout == 15000) {
				button = button15s;
			} else if (timeout == 60000) {
				button = button1m;
			} else if (timeout == 120000) {
				button = button2m;
			} else if (timeout == 600000) {
				button = button10m;
			} else if (timeout == 1800000) {
				button = button30m;
			}
			button.setTextColor(Color.RED);
		}
        super.onVisibilityChanged(changedView, visibility);
    }


	/**
	 * Replaces any earlier listener; passing null stops clicks from returning to the control
	 * layout.
	 */
	public void setOnFinishedSetTimeoutListener(OnFinishedSetTimeoutListener listener) {
		this.listener = listener;
	}

}
