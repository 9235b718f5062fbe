/*
 * Starts ControlCenterService whenever a broadcast arrives, unless the "switchEnable" preference
 * is false, and the intent's action is not checked.
 */
package com.solteno.receiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Build;

import com.solteno.service.ControlCenterService;

import unnamed.PrefsHelper;

public class BootReceiver extends BroadcastReceiver {
    public String tag = BootReceiver.class.getSimpleName();
    public Context context;
    @Override
    public void onReceive(Context c, Intent intent) {
        if (c == null || intent == null) {
            return;
        }
        try {
            this.context = c;
            boolean enableService = true;
            try {
                SharedPreferences prefs = PrefsHelper.getPreferences(context);
                // The default is enabled, and a failed read keeps that default.
                enableService = prefs.getBoolean("switchEnable", true);
            } catch (Throwable tr) {
            }
            if (enableService) {
                Intent serviceIntent = new Intent(context, ControlCenterService.class);
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                    // From API 26 a background start must be a foreground service, which then has
                    // to call startForeground promptly or the system stops it.
                    context.startForegroundService(serviceIntent);
                } else {
                    context.startService(serviceIntent);
                }
            }
        } catch (Throwable tr) {
            tr.getMessage();
        }
    }
}
