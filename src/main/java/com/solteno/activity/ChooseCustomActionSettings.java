package com.solteno.activity;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;

import com.welrovan.pocolauncher.R;

import java.util.ArrayList;
import java.util.Arrays;

import unnamed.ApplicationAdapter;
import unnamed.ApplicationModel;
import unnamed.ApplicationNotFoundToast;
import unnamed.PreferenceProvider;
import unnamed.PreferenceStore;

/**
 * This activity edits the control centre's action slots ("favorite_action_choose"): a tap on a
 * built-in action or an application adds it as the next slot, a tap on a chosen one removes it.
 */
public class ChooseCustomActionSettings extends ChooseClockSettings {

    /**
     * Made of characters that cannot occur in a package name, so splitting returns each entry
     * unchanged.
     */
    public static final String SEPARATOR = "\u201a\u2017\u201a";
    /**
     * Once eight slots are taken, a tap on an unchosen entry adds nothing.
     */
    public static final int MAX_ACTIONS = 8;

    /**
     * The control centre's own default slots, used while nothing has been saved.
     */
    public static final ArrayList<String> DEFAULT_ACTIONS = new ArrayList<>(Arrays.asList(
            "com.welrovan.pocolauncher.control_flashlight",
            "com.welrovan.pocolauncher.control_clock",
            "com.welrovan.pocolauncher.control_calculator",
            "com.welrovan.pocolauncher.control_camera"));

    public static final String[] ACTIONS = {
            "com.welrovan.pocolauncher.control_flashlight",
            "com.welrovan.pocolauncher.control_clock",
            "com.welrovan.pocolauncher.control_calculator",
            "com.welrovan.pocolauncher.control_camera",
            "com.welrovan.pocolauncher.control_screenshot",
            "com.welrovan.pocolauncher.control_record"};
    public static final int[] ACTION_LABELS = {
            R.string.choose_action_flashlight, R.string.choose_action_clock,
            R.string.choose_action_calculator, R.string.choose_action_camera,
            R.string.choose_action_screenshot, R.string.choose_action_record};

    public PreferenceStore store;
    public ArrayList<String> choices;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        store = PreferenceProvider.getPreferenceStore(this);
        String saved = store.getString("favorite_action_choose",
                TextUtils.join(SEPARATOR, DEFAULT_ACTIONS));
        // An empty saved string splits to no entries, so clearing every slot is kept and the
        // defaults do not return.
        choices = new ArrayList<>(Arrays.asList(TextUtils.split(saved, SEPARATOR)));
        // choices is ready before super.onCreate, because loadApplications and getMark read it.
        super.onCreate(savedInstanceState);
    }

    /*
     * built-in actions first, then the launchable applications; a saved entry that is no longer
     * among them is dropped
     */
    @Override
    public ArrayList<ApplicationModel.Item> loadApplications() {
        ArrayList<ApplicationModel.Item> apps = super.loadApplications();
        if (apps == null) {
            return null;
        }
        // Going backwards while inserting at index 0 keeps the ACTIONS order at the top of the
        // list.
        for (int i = ACTIONS.length - 1; i >= 0; i--) {
            ApplicationModel.Item item = new ApplicationModel.Item();
            item.label = getString(ACTION_LABELS[i]);
            item.packageName = ACTIONS[i];
            apps.add(0, item);
        }
        ArrayList<String> packages = new ArrayList<>();
        for (ApplicationModel.Item item : apps) {
            packages.add(item.packageName);
        }
        if (packages.containsAll(choices)) {
            return apps;
        }
        // Missing entries are dropped only in memory; the store is rewritten on the next tap.
        choices.retainAll(packages);
        runOnUiThread(new ApplicationNotFoundToast(this));
        return apps;
    }

    @Override
    protected ApplicationAdapter createAdapter(final ArrayList<ApplicationModel.Item> apps) {
        // Each chosen entry is marked with its slot number.
        return new ApplicationAdapter(context, apps, -1) {
            @Override
            public String getMark(int position) {
                // The mark is the 1-based slot, so the third chosen entry shows "3".
                int slot = choices.indexOf(apps.get(position).packageName);
                return slot < 0 ? null : String.valueOf(slot + 1);
            }
        };
    }

    /*
     * execute when item at position clicked
     */
    @Override
    public void onItemClick(int position, View item) {
        String entry = applications.get(position).packageName;
        if (choices.contains(entry)) {
            // Removing an entry moves every later slot up by one.
            choices.remove(entry);
        } else if (choices.size() < MAX_ACTIONS) {
            choices.add(entry);
        }
        // Written through the provider, so an open control centre rebuilds its slots.
        store.edit().putString("favorite_action_choose", TextUtils.join(SEPARATOR, choices))
                .apply();
        // adapter can still be null while the list is loading.
        if (adapter != null) {
            adapter.notifyDataSetChanged();
        }
    }
}
