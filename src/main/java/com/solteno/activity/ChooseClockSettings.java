/*
 * Lets the user pick an installed, launchable app and saves its package name in the default shared
 * preferences. onCreate prepares the list and starts ApplicationLoadTask, which shows a blocking
 * loading dialog. The task scans and sorts the installed packages on a background thread, then on
 * the main thread builds the adapter with the saved choice marked. Clicks read the shared
 * applications list by position, so the adapter must be showing that same list. Subclasses can
 * override getPreferenceKey to save the choice under another key.
 */
package com.solteno.activity;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.AsyncTask;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.view.View;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.welrovan.pocolauncher.R;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Iterator;

import unnamed.ApplicationAdapter;
import unnamed.ApplicationComparator;
import unnamed.NoApplicationsRunnable;
import unnamed.BaseActivity;
import unnamed.LoadErrorRunnable;
import unnamed.LoadingDialog;
import unnamed.ApplicationModel;

/**
 * This activity display list application show into statusbar clock.
 */
public class ChooseClockSettings extends BaseActivity implements ApplicationAdapter.OnItemClickListener {

    public String logTag = "ChooseClockSettings";

    public Context context;
    public SharedPreferences prefs;

    public RecyclerView recyclerView;
    public ApplicationAdapter adapter;
    /**
     * Filled on the background thread and returned as-is to the adapter, so a clicked row position
     * indexes this very list.
     */
    public ArrayList<ApplicationModel.Item> applications = new ArrayList<>();

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.choose_application_settings);
        context = getApplicationContext();
        prefs = PreferenceManager.getDefaultSharedPreferences(context);

        // setup list application
        recyclerView = (RecyclerView) findViewById(R.id.list_player);
        recyclerView.setLayoutManager(new LinearLayoutManager(this, LinearLayoutManager.VERTICAL, false));
        // load application info
        new ApplicationLoadTask().execute();
    }

    /*
     * load installed application to fill recyclerview
     */
    public ArrayList<ApplicationModel.Item> loadApplications() {
        try {
            if (applications == null) {
                applications = new ArrayList<>();
            }

            // Clearing first keeps a repeated load from duplicating entries.
            applications.clear();
            PackageManager manager = context.getPackageManager();
            Iterator<PackageInfo> it =
                    manager.getInstalledPackages(0).iterator();
            while (it.hasNext()) {
                PackageInfo pi = it.next();

                // Packages without a launch intent, such as services or libraries, are skipped, so
                // only apps that can be opened are offered.
                if (manager.getLaunchIntentForPackage(pi.packageName) == null
                        || manager.getLaunchIntentForPackage(pi.packageName)
                        .toString().isEmpty()) {
                    continue;
                }

                ApplicationModel.Item item = new ApplicationModel.Item();
                item.label = pi.applicationInfo.loadLabel(manager).toString();
                item.packageName = pi.packageName;
                applications.add(item);
            }

            Collections.sort(applications, new ApplicationComparator(this));

            // An empty list is still returned, not null, so an empty adapter is attached; the
            // notice is posted with runOnUiThread because this method runs off the main thread.
            if (applications == null || applications.isEmpty()) {
                runOnUiThread(new NoApplicationsRunnable(this));
            }
            return applications;
        } catch (Throwable ex) {
            // On any failure the method returns null, so onPostExecute attaches no adapter but
            // still dismisses the dialog.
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

            // A position past the list's end throws, is caught below, and nothing is saved.
            ApplicationModel.Item app = applications.get(position);
            // apply() writes the preference asynchronously, so the value is not yet on disk when
            // this method returns.
            prefs.edit().putString(getPreferenceKey(), app.packageName).apply();
        } catch (Throwable ex) {
            ex.getMessage();
        }
    }

    public class ApplicationLoadTask
            extends AsyncTask<Void, Void, ArrayList<ApplicationModel.Item>> {

        public LoadingDialog progressDialog;

        @Override
        public void onPreExecute() {
            super.onPreExecute();

            progressDialog = new LoadingDialog(ChooseClockSettings.this);
            // Not cancelable, so the user cannot dismiss the dialog and use an empty screen before
            // loading ends.
            progressDialog.setCancelable(false);
            progressDialog.show();
        }

        @Override
        public ArrayList<ApplicationModel.Item> doInBackground(Void... params) {
            return loadApplications();
        }

        @Override
        public void onPostExecute(ArrayList<ApplicationModel.Item> apps) {
            try {
                if (apps != null) {
                    adapter = createAdapter(apps);
                    if (recyclerView != null) {
                        recyclerView.setAdapter(adapter);
                        // Rows only report clicks once this listener is set; before that, clicks
                        // save nothing.
                        adapter.onItemClickListener = ChooseClockSettings.this;
                    }
                }

                if (progressDialog != null) {
                    progressDialog.dismiss();
                }
            } catch (Throwable ex) {
                ex.getMessage();
            }
        }
    }

    /*
     * preference key the chosen package is stored under
     */
    protected String getPreferenceKey() {
        // The default key; a subclass that overrides it changes both where clicks save and which
        // row is pre-selected.
        return "clock_application";
    }

    /*
     * package stored as the current choice
     */
    protected String getSelectedPackage() {
        // Returns an empty string when nothing has been saved yet, which loadSelectPosition treats
        // as no selection.
        return prefs.getString(getPreferenceKey(), "");
    }

    /*
     * adapter for the loaded list, marking the stored choice
     */
    protected ApplicationAdapter createAdapter(ArrayList<ApplicationModel.Item> apps) {
        return new ApplicationAdapter(context, apps, loadSelectPosition(context, apps));
    }

    /*
     * return position item selected
     */
    private int loadSelectPosition(Context context, ArrayList<ApplicationModel.Item> apps) {
        String packageName = getSelectedPackage();
        // -1 means nothing is marked. For example, with a saved value of "b" and apps [a, b, c],
        // the loop stops at index 1; an uninstalled saved package leaves -1.
        int position = -1;

        if (!"".equals(packageName)) {
            try {
                for (int i = 0; i < apps.size(); i++) {
                    if (apps.get(i).packageName.equals(packageName)) {
                        position = i;
                        break;
                    }
                }
            } catch (Throwable ex) {
                ex.printStackTrace();
            }
        }

        return position;
    }
}
