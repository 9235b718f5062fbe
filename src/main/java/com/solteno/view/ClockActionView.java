/*
 * Control-center tile for a clock app: a tap posts the launch 368 ms later and a long press opens
 * ChooseClockSettings. launchClock opens that picker when "clock_application" is empty and
 * otherwise launches the stored package, then hides the owning ControlCenterView's panels.
 */
package com.solteno.view;

import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.util.AttributeSet;
import android.view.View;
import android.widget.Toast;

import com.welrovan.pocolauncher.R;
import com.solteno.activity.ChooseClockSettings;
import com.solteno.customui.ImageViewClickAnimation;

import unnamed.ControlCenterView;
import unnamed.LaunchClockTask;
import unnamed.PreferenceProvider;
import unnamed.PreferenceStore;

public class ClockActionView extends ImageViewClickAnimation implements View.OnClickListener, View.OnLongClickListener {
    public PackageManager packageManager;
    public Context context;
    public PreferenceStore prefs;

    public ClockActionView(Context context, AttributeSet attrs) {
        super(context, attrs);
        this.context = context;
        this.packageManager = context.getPackageManager();
        this.prefs = PreferenceProvider.getPreferenceStore(this.context);
        this.setOnClickListener(this);
        this.setOnLongClickListener(this);
    }

    @Override
    public void onClick(View view) {
        postOnAnimationDelayed(new LaunchClockTask(this), 368L);
    }

    @Override
    public boolean onLongClick(View view) {
        Intent clockIntent = new Intent(context, ChooseClockSettings.class);
        clockIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        context.startActivity(clockIntent);
        // Consumes the long press so no click, and so no launch, follows it.
        return true;
    }

    public static void launchClock(ClockActionView view) {
        try {
            String application = view.prefs.getString("clock_application", "");
            // Unlike the calculator and camera tiles there is no system fallback, so an unset
            // choice goes to the picker.
            if (application.equals("")) {
                Intent clockIntent = new Intent(view.context, ChooseClockSettings.class);
                clockIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                view.context.startActivity(clockIntent);
            } else {
                Intent launchClockIntent = view.packageManager.getLaunchIntentForPackage(application);
                // A package with no launch intent, such as one since uninstalled, starts nothing
                // but the panels are still hidden.
                if (launchClockIntent != null) view.context.startActivity(launchClockIntent);
            }
            ControlCenterView controlCenter = (ControlCenterView) view.getOnStartActivityListener();
            if (controlCenter != null) controlCenter.hidePanels();
        } catch (Throwable throwable) {
            // If starting fails or the listener is not a ControlCenterView, the panels stay open
            // and a toast is shown.
            Toast.makeText(view.context, R.string.application_not_found, Toast.LENGTH_LONG).show();
        }
    }
}
