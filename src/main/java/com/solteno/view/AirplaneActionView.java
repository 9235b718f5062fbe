/*
 * Quick-settings tile for airplane mode whose icon is a two-state TransitionDrawable cross-fading
 * between off and on. A tap flips the shown state and opens the system airplane settings.
 * Attaching to a window resyncs the icon with the real mode.
 */
package com.solteno.view;

import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.TransitionDrawable;
import android.provider.Settings;
import android.util.AttributeSet;
import android.widget.Toast;

import com.welrovan.pocolauncher.R;
import com.solteno.customui.ImageViewClickAnimation;

import unnamed.AirplaneHelper;

public class AirplaneActionView extends ImageViewClickAnimation {
    public String tag = AirplaneActionView.class.getSimpleName();
    public boolean airplaneOn = false;
    public AirplaneHelper airplaneHelper;
    public TransitionDrawable transition;

    public AirplaneActionView(Context context, AttributeSet attrs) {
        super(context, attrs);
        airplaneHelper = new AirplaneHelper(context);
        airplaneOn = airplaneHelper.isAirplaneModeOn();
        // The view's image must be a TransitionDrawable, or this cast throws and the view cannot
        // be built.
        transition = (TransitionDrawable) getDrawable();
        transition.setCrossFadeEnabled(true);
    }

    public void toggleAirplane() {
        // Only the icon flips here; the real mode changes only if the user toggles it in settings,
        // and the next onAttachedToWindow corrects the icon.
        airplaneOn = !airplaneOn;
        if (airplaneOn) {
            transition.startTransition(300);
        } else {
            transition.reverseTransition(300);
        }
        if (airplaneHelper != null) {
            // airplane mode can only be changed by the user in system settings
            try {
                Intent settingsIntent = new Intent(Settings.ACTION_AIRPLANE_MODE_SETTINGS);
                // NEW_TASK lets the settings screen start from a context that is not an activity.
                settingsIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                airplaneHelper.context.startActivity(settingsIntent);
            } catch (Throwable tr) {
                Toast.makeText(airplaneHelper.context, R.string.application_not_found, Toast.LENGTH_SHORT).show();
            }
        }
    }

    @Override
    public void onAttachedToWindow() {
        super.onAttachedToWindow();
        airplaneOn = airplaneHelper != null && airplaneHelper.isAirplaneModeOn();
        if (airplaneOn) {
            // A zero duration jumps straight to the on image with no animation.
            transition.startTransition(0);
        } else {
            transition.resetTransition();
        }
    }
}
