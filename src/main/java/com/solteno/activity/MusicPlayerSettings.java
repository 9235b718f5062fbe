/*
 * Lists the apps that register a receiver for media-button broadcasts, sorted by
 * ApplicationComparator, and saves the tapped one as JSON. It reuses the parent chooser's list,
 * adapter and prefs, and replaces only the key, the way the selected package is read and the way
 * the list is filled.
 */
package com.solteno.activity;

import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.view.View;

import org.json.JSONObject;

import java.util.ArrayList;
import java.util.Collections;

import unnamed.AppNotFoundToast;
import unnamed.ApplicationComparator;
import unnamed.ApplicationModel;
import unnamed.LoadErrorRunnable;

/**
 * This activity display list music players (apps receiving media buttons); the chosen one is
 * stored in "music_player" as {"app": label, "pkg": package, "name": media-button receiver}.
 */
public class MusicPlayerSettings extends ChooseClockSettings {

    @Override
    protected String getPreferenceKey() {
        return "music_player";
    }

    @Override
    protected String getSelectedPackage() {
        try {
            // The selection is the "pkg" field of the stored JSON. With the empty default, or any
            // value that fails to parse, the call throws, so an empty package is returned.
            return new JSONObject(prefs.getString(getPreferenceKey(), "")).getString("pkg");
        } catch (Throwable ex) {
            return "";
        }
    }

    /*
     * load media button receivers to fill recyclerview
     */
    @Override
    public ArrayList<ApplicationModel.Item> loadApplications() {
        try {
            // The shared list is cleared first, so a reload does not append a second copy of the
            // earlier results.
            applications.clear();
            PackageManager manager = context.getPackageManager();
            // Each resolved receiver becomes one row, so an app with two media-button receivers
            // shows twice. The label comes from the application, and className keeps the receiver,
            // which is saved as "name".
            for (ResolveInfo info : manager.queryBroadcastReceivers(
                    new Intent(Intent.ACTION_MEDIA_BUTTON), 0)) {
                ApplicationModel.Item item = new ApplicationModel.Item();
                item.label = info.activityInfo.applicationInfo.loadLabel(manager).toString();
                item.packageName = info.activityInfo.packageName;
                item.className = info.activityInfo.name;
                applications.add(item);
            }
            Collections.sort(applications, new ApplicationComparator(this));

            // An empty result still returns the empty list after the toast; only an exception
            // makes this method return null.
            if (applications.isEmpty()) {
                runOnUiThread(new AppNotFoundToast(this));
            }
            return applications;
        } catch (Throwable ex) {
            // The toasts go through runOnUiThread, so they can be shown whatever thread runs this
            // load.
            runOnUiThread(new LoadErrorRunnable(this));
        }
        return null;
    }

    /*
     * execute when item at position clicked
     */
    @Override
    public void onItemClick(int position, View item) {
        try {
            if (adapter != null) {
                adapter.notifyDataSetChanged();
            }
            ApplicationModel.Item app = applications.get(position);
            JSONObject player = new JSONObject();
            player.put("app", app.label);
            player.put("pkg", app.packageName);
            player.put("name", app.className);
            // For example
            // {"app":"Player","pkg":"com.example.player","name":"com.example.player.ButtonReceiver"}.
            // apply() writes it asynchronously.
            prefs.edit().putString(getPreferenceKey(), player.toString()).apply();
        } catch (Throwable ex) {
            ex.getMessage();
        }
    }
}
