/*
 * Shows the master auto-sync setting as a tile whose icon cross-fades between two layers. The flag
 * is read from ContentResolver when the view is built and again on every attach. syncRunnable,
 * when run, writes the current flag back as the master setting.
 */
package com.solteno.view;

import android.content.ContentResolver;
import android.content.Context;
import android.graphics.drawable.TransitionDrawable;
import android.util.AttributeSet;

import com.solteno.customui.ImageViewClickAnimation;

public class SyncActionView extends ImageViewClickAnimation {
	
	public String tag = "SyncActionView";
	public boolean syncEnabled = false;
	public TransitionDrawable transitionDrawable;
	public Runnable syncRunnable = new Runnable() {
		@Override
		public void run() {
			ContentResolver.setMasterSyncAutomatically(syncEnabled);
		}
	};

	public SyncActionView(Context context, AttributeSet attrs) {
		super(context, attrs);
		// The view's image must be a TransitionDrawable, or this cast throws.
		transitionDrawable = (TransitionDrawable) getDrawable();
		transitionDrawable.setCrossFadeEnabled(true);
		syncEnabled = ContentResolver.getMasterSyncAutomatically();
	}
	
	public boolean getState() {
		return syncEnabled;
	}

    @Override
    public void onAttachedToWindow() {
        super.onAttachedToWindow();
        syncEnabled = ContentResolver.getMasterSyncAutomatically();
        // When sync is on, a zero-length transition shows the second layer at once; when off, the
        // icon returns to the first.
        if (syncEnabled == true) {
            transitionDrawable.startTransition(0);
        } else {
            transitionDrawable.resetTransition();
        }
    }

    @Override
    public void onDetachedFromWindow() {
        super.onDetachedFromWindow();
    }

}
