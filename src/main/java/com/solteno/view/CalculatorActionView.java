/*
 * Control-center tile that opens a calculator app. A tap schedules the launch 368 ms later on an
 * animation frame, and a long press opens the ChooseCalculatorSettings screen. launchCalculator
 * prefers the package stored under "calculator_application", falls back to any app in the
 * calculator category, and as a last resort opens that picker. It then asks the owning
 * ControlCenterView to hide its panels.
 */
package com.solteno.view;

import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.util.AttributeSet;
import android.view.View;
import android.widget.Toast;

import com.welrovan.pocolauncher.R;
import com.solteno.activity.ChooseCalculatorSettings;
import com.solteno.customui.ImageViewClickAnimation;

import unnamed.ControlCenterView;
import unnamed.LaunchCalculatorTask;
import unnamed.PreferenceProvider;
import unnamed.PreferenceStore;

public class CalculatorActionView extends ImageViewClickAnimation implements View.OnClickListener, View.OnLongClickListener {
    public String tag = CalculatorActionView.class.getSimpleName();
    public PackageManager packageManager;
    public Context context;
    public PreferenceStore prefs;

    public CalculatorActionView(Context context, AttributeSet attrs) {
        super(context, attrs);
        this.context = context;
        this.packageManager = context.getPackageManager();
        this.prefs = PreferenceProvider.getPreferenceStore(this.context);
        this.setOnClickListener(this);
        this.setOnLongClickListener(this);
    }

    @Override
    public void onClick(View view) {
        // The task receives this view, and the launch runs about 368 ms after the tap rather than
        // inside the click.
        postOnAnimationDelayed(new LaunchCalculatorTask(this), 368L);
    }

    @Override
    public boolean onLongClick(View view) {
        Intent calculatorIntent = new Intent(context, ChooseCalculatorSettings.class);
        calculatorIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        context.startActivity(calculatorIntent);
        // Returning true consumes the long press, so no click follows it.
        return true;
    }

    public static void launchCalculator(CalculatorActionView view) {
        try {
            String application = view.prefs.getString("calculator_application", "");
            // A stored package with no launch intent, such as one since uninstalled, starts
            // nothing and raises no error.
            if (!application.equals("")) {
                Intent launchCalculatorIntent = view.packageManager.getLaunchIntentForPackage(application);
                if (launchCalculatorIntent != null) view.context.startActivity(launchCalculatorIntent);
            } else {
                Intent launchCalculatorIntent = new Intent();
                launchCalculatorIntent.setAction(Intent.ACTION_MAIN);
                // With no stored choice the system resolves any calculator-category app; if none
                // exists startActivity throws and the catch takes over.
                launchCalculatorIntent.addCategory(Intent.CATEGORY_APP_CALCULATOR);
                launchCalculatorIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                view.context.startActivity(launchCalculatorIntent);
            }
        } catch (Throwable tr) {
            try {
                String application = view.prefs.getString("calculator_application", "");
                // An empty choice here means no calculator app was found, so the picker opens; a
                // stored package is retried instead.
                if (application.equals("")) {
                    Intent calculatorIntent = new Intent(view.context, ChooseCalculatorSettings.class);
                    calculatorIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    view.context.startActivity(calculatorIntent);
                } else {
                    Intent launchCalculatorIntent = view.packageManager.getLaunchIntentForPackage(application);
                    if (launchCalculatorIntent != null) view.context.startActivity(launchCalculatorIntent);
                }
                // A failed cast or start anywhere in this fallback ends in the not-found toast.
                ControlCenterView controlCenter = (ControlCenterView) view.getOnStartActivityListener();
                if (controlCenter != null) controlCenter.hidePanels();
            } catch (Throwable throwable) {
                Toast.makeText(view.context, R.string.application_not_found, Toast.LENGTH_LONG).show();
            }
        }
        // Runs after either branch so the panels close once the calculator or picker has been
        // started.
        ControlCenterView controlCenter = (ControlCenterView) view.getOnStartActivityListener();
        if (controlCenter != null) controlCenter.hidePanels();
    }
}
