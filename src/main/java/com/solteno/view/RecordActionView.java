/*
 * Starts and stops screen recording from a panel tile, and blinks the icon while a recording runs.
 * The capture permission data is kept by ControlCenterService. Both the constructor and onClick
 * build the shared static recorder from that data once it exists, and onClick opens
 * ProjectionActivity while it does not. onAttachedToWindow asks the recorder whether it is
 * recording to choose the icon.
 */
package com.solteno.view;

import android.content.Context;
import android.content.Intent;
import android.util.AttributeSet;
import android.view.View;
import android.view.animation.AccelerateDecelerateInterpolator;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.widget.Toast;

import com.welrovan.pocolauncher.R;
import com.solteno.activity.ProjectionActivity;
import com.solteno.customui.ImageViewClickAnimation;
import com.solteno.service.ControlCenterService;

import unnamed.ControlCenterView;
import unnamed.ScreenRecorder;

public class RecordActionView extends ImageViewClickAnimation implements View.OnClickListener {

	public Context context;
	/**
	 * One recorder for the app, so a tile of a newly built panel finds the running recording.
	 */
	public static ScreenRecorder recorder;


	public RecordActionView(Context context, AttributeSet attrs) {
		super(context, attrs);
		this.context = context;
        if (recorder == null
            && ControlCenterService.projectionData != null) {
            // The recorder gets the application context rather than this view's context, since the
            // static field outlives any one panel.
            recorder = new ScreenRecorder(context.getApplicationContext(),
                                          ControlCenterService.projectionResultCode,
                                          ControlCenterService.projectionData);
        }
		setOnClickListener(this);
	}

    @Override
    public void onClick(View view) {
		try {
			if (getOnStartActivityListener() != null) {
				((ControlCenterView) getOnStartActivityListener()).hidePanels();
			}
			// startActivity returns before the permission screen runs, so on this tap
			// projectionData is still null, no recorder is built and nothing toggles. A later tap,
			// after permission is granted, starts recording.
			if (ControlCenterService.projectionData == null) {
				// Ask for screen capture permission first
				Intent intent = new Intent(context, ProjectionActivity.class);
				intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
				context.startActivity(intent);
			}
			if (recorder == null
				&& ControlCenterService.projectionData != null) {
				recorder = new ScreenRecorder(context.getApplicationContext(),
											  ControlCenterService.projectionResultCode,
											  ControlCenterService.projectionData);
			}
			// Each tap with a recorder flips between recording and not recording.
			if (recorder != null) {
				if (recorder.isRecording()) {
					recorder.stopRecording();
				} else {
					recorder.startRecording();
				}
			}
		} catch (Throwable e) {
			// Any failure while launching or toggling only shows a short error message.
			Toast.makeText(context, R.string.record_error, Toast.LENGTH_SHORT).show();
		}
    }

    @Override
    public void onAttachedToWindow() {
        super.onAttachedToWindow();
        if (recorder != null && recorder.isRecording()) {
			setImageResource(R.drawable.action_record_red);
			// Alpha goes from 1.0 to 0.1 and back without end; at 688 ms per pass, one full blink
			// takes 1376 ms.
			Animation animation = new AlphaAnimation(1.0f, 0.1f);
			animation.setDuration(688);
			animation.setRepeatMode(Animation.REVERSE);
			animation.setRepeatCount(Animation.INFINITE);
			animation.setInterpolator(new AccelerateDecelerateInterpolator());
			startAnimation(animation);
		} else {
			setImageResource(R.drawable.action_record);
		}
    }

}
