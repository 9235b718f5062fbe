/*
 * Shared helpers for the chooser-screen tests. install and launchable add fake packages,
 * optionally with a component and intent filter, to Robolectric's package manager. start launches
 * a chooser and runs its list loading at once, and rows and tap read and click the laid-out
 * RecyclerView rows. The helpers share state only through the Robolectric application, so packages
 * must be installed before start for the list to include them.
 */
package com.solteno.activity;

import static org.robolectric.Shadows.shadowOf;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.os.Looper;
import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.welrovan.pocolauncher.R;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowPackageManager;
import org.robolectric.shadows.ShadowPausedAsyncTask;

import java.util.ArrayList;
import java.util.List;

/** Installs apps in Robolectric's package manager and drives the chooser screens. */
final class TestApps {

    /**
     * One application per test; preferences, the package manager and started activities all hang
     * off it.
     */
    static Context context() {
        return RuntimeEnvironment.getApplication();
    }

    /** Installs a package; with a class name it gets that component under the given filter. */
    static void install(String pkg, String label, String cls, String action, String category) {
        // Only the package name and the non-localized label are filled in; that label is the text
        // the screens show.
        PackageInfo info = new PackageInfo();
        info.packageName = pkg;
        info.applicationInfo = new ApplicationInfo();
        info.applicationInfo.packageName = pkg;
        info.applicationInfo.nonLocalizedLabel = label;
        ShadowPackageManager pm = shadowOf(context().getPackageManager());
        pm.installPackage(info);
        // Without a class name the package has no component, so no query for launcher activities
        // or receivers finds it.
        if (cls == null) return;
        IntentFilter filter = new IntentFilter(action);
        ComponentName component = new ComponentName(pkg, cls);
        // A category means an activity, as for launcher entries; without one the component becomes
        // a broadcast receiver, as for media-button receivers.
        if (category != null) {
            filter.addCategory(category);
            pm.addActivityIfNotPresent(component);
            pm.addIntentFilterForActivity(component, filter);
        } else {
            pm.addReceiverIfNotPresent(component);
            pm.addIntentFilterForReceiver(component, filter);
        }
    }

    static void launchable(String pkg, String label) {
        // Registers pkg plus ".Main" under MAIN and LAUNCHER; for example com.test.notes gets
        // com.test.notes.Main.
        install(pkg, label, pkg + ".Main", Intent.ACTION_MAIN, Intent.CATEGORY_LAUNCHER);
    }

    /** Starts the screen as the tiles do and lets its list load. */
    static <T extends ChooseClockSettings> T start(Class<T> cls) {
        // Task bodies run immediately on the calling thread, and their results are posted to the
        // main looper, which the idle below drains.
        ShadowPausedAsyncTask.overrideExecutor(Runnable::run);
        // The new-task flag is needed because the intent comes from the application context.
        Intent intent = new Intent(context(), cls).addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        T activity = Robolectric.buildActivity(cls, intent).setup().get();
        // Runs the posted work, such as the loaded results and the list layout, so the rows exist
        // before returning.
        shadowOf(Looper.getMainLooper()).idle();
        return activity;
    }

    /** The rows as shown: the label, then " [mark]" when the row is marked. */
    static List<String> rows(ChooseClockSettings activity) {
        RecyclerView list = activity.findViewById(R.id.list_player);
        List<String> rows = new ArrayList<>();
        // Reads only the child views the list has laid out; a row without a view is not seen.
        for (int i = 0; i < list.getChildCount(); i++) {
            View row = list.getChildAt(i);
            TextView mark = row.findViewById(R.id.application_mark);
            rows.add(((TextView) row.findViewById(R.id.application_label)).getText()
                    + (mark.getVisibility() == View.VISIBLE ? " [" + mark.getText() + "]" : ""));
        }
        return rows;
    }

    /** Taps the row with this label. */
    static void tap(ChooseClockSettings activity, String label) {
        RecyclerView list = activity.findViewById(R.id.list_player);
        for (int i = 0; i < list.getChildCount(); i++) {
            View row = list.getChildAt(i);
            // Compares the label view alone, so a marked row is still found by its plain label.
            if (label.equals(((TextView) row.findViewById(R.id.application_label)).getText().toString())) {
                row.performClick();
                // Lets the click's effects, such as saving and redrawing the marks, finish before
                // the caller reads rows again.
                shadowOf(Looper.getMainLooper()).idle();
                return;
            }
        }
        // No laid-out row has this label, so the test fails here.
        throw new AssertionError("no row " + label);
    }
}
