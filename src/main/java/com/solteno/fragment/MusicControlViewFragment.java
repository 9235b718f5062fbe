/*
 * A preference screen for the music controls, built from the music_settings XML. The screen shows
 * the chosen player's name, read from a JSON string under the "music_player" key, as the summary
 * of the player item; tapping that item opens the player picker. It also guards the
 * "music_layout_expand" switch: turning it on without notification listener access shows a dialog
 * that offers the system settings, and the switch is unchecked. onAttach stores the context and
 * registers the change listener, and onDetach removes it. onViewCreated looks up both preferences,
 * and onResume refreshes them.
 */
package com.solteno.fragment;

import android.app.Activity;
import android.content.ComponentName;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.provider.Settings;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.appcompat.app.AlertDialog;
import androidx.preference.Preference;
import androidx.preference.PreferenceFragmentCompat;
import androidx.preference.PreferenceManager;
import androidx.preference.SwitchPreferenceCompat;
import androidx.recyclerview.widget.RecyclerView;

import com.welrovan.pocolauncher.R;
import com.solteno.activity.MusicPlayerSettings;

import org.json.JSONObject;

public class MusicControlViewFragment extends PreferenceFragmentCompat implements Preference.OnPreferenceClickListener,
        SharedPreferences.OnSharedPreferenceChangeListener {

    /**
     * Set in onActivityCreated; the dialog builder and the transition overrides depend on it.
     */
    public Activity activity;
    /**
     * Set in onAttach; onCreate fills it only if it is still null.
     */
    public Context context;
    public SharedPreferences preferences;

    public Preference musicPlayerPreference;
    public SwitchPreferenceCompat expandLayoutPreference;

    /**
     * Built on first use and kept, so later calls show the same dialog again.
     */
    public AlertDialog notificationListenerDialog;

    @Override
    public void onActivityCreated(Bundle bundle) {
        super.onActivityCreated(bundle);
        activity = getActivity();
        View view = getView();
        if (view != null) {
            RecyclerView recyclerView = (RecyclerView) view.findViewById(android.R.id.list);
            if (recyclerView != null) {
                // Turns off nested scrolling on the preference list; the step is skipped when the
                // view or the list is missing.
                recyclerView.setNestedScrollingEnabled(false);
            }
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        if (musicPlayerPreference != null) {
            // Refreshes the summary on return, because the player may have changed in the picker
            // screen.
            musicPlayerPreference.setSummary(getMusicPlayerName());
        }
        // If access was revoked while the user was away, the expand switch is cleared so it never
        // stays on without access.
        if (!isNotificationListenerEnabled()) {
            if (expandLayoutPreference != null) {
                expandLayoutPreference.setChecked(false);
            }
        }
    }

    @Override
    public boolean onPreferenceClick(Preference preference) {
        switch (preference.getKey()) {
            // This case and default share one branch, so any key opens the player picker. The
            // method returns false in every case.
            case "choose_music_player":
            default: {
                startActivity(new Intent(context, MusicPlayerSettings.class));
                if (activity != null) {
                    activity.overridePendingTransition(R.anim.right_to_left, R.anim.empty_anim);
                }
                return false;
            }
        }
    }

    @Override
    public void onViewCreated(View view, Bundle bundle) {
        super.onViewCreated(view, bundle);

        if (getPreferenceManager() != null) {
            // Both lookups depend on keys from the music_settings XML; only the player item gets a
            // click listener.
            musicPlayerPreference = getPreferenceManager().findPreference("choose_music_player");
            expandLayoutPreference = (SwitchPreferenceCompat) getPreferenceManager().findPreference("music_layout_expand");
            musicPlayerPreference.setOnPreferenceClickListener(this);
            musicPlayerPreference.setSummary(getMusicPlayerName());
        }
    }

    public final boolean isNotificationListenerEnabled() {
        try {
            String pkgName = context.getPackageName();
            // The setting holds colon-separated flattened component names. For example,
            // "a.b/a.b.Svc:c.d/c.d.X" splits into two names, and a match on either package returns
            // true.
            final String flat = Settings.Secure.getString(context.getContentResolver(),
                    "enabled_notification_listeners");
            // A null or empty setting, an unparsable entry, or any thrown error ends in false.
            if (!TextUtils.isEmpty(flat)) {
                final String[] names = flat.split(":");
                for (int i = 0; i < names.length; i++) {
                    final ComponentName cn = ComponentName.unflattenFromString(names[i]);
                    if (cn != null) {
                        if (TextUtils.equals(pkgName, cn.getPackageName())) {
                            return true;
                        }
                    }

                }
            }
        } catch (Throwable e) {
            e.getMessage();
        }
        return false;
    }

    public final void showNotificationListenerDialog() {
        try {
            if (notificationListenerDialog == null) {
                // The builder uses the activity, so this must run after onActivityCreated has set
                // it.
                AlertDialog.Builder builder = new AlertDialog.Builder(activity);
                builder.setTitle(R.string.notification_listener_service);
                builder.setMessage(R.string.notification_listener_service_explanation);
                builder.setPositiveButton(android.R.string.yes, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        try {
                            startActivity(new Intent(Settings.ACTION_NOTIFICATION_LISTENER_SETTINGS));
                            if (activity != null) {
                                activity.overridePendingTransition(R.anim.right_to_left, R.anim.empty_anim);
                            }
                        } catch (Throwable e) {
                            e.getMessage();
                        }
                    }
                });
                builder.setNegativeButton(android.R.string.no, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // Declining clears the switch again, so it stays off until access is
                        // granted.
                        if (expandLayoutPreference != null) {
                            expandLayoutPreference.setChecked(false);
                        }
                    }
                });
                notificationListenerDialog = builder.create();
            }
            notificationListenerDialog.show();
        } catch (Throwable e) {
            e.getMessage();
        }
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);

        // getting context
        this.context = context;
        // getting preferences
        preferences = PreferenceManager.getDefaultSharedPreferences(context);
        // Registered here and unregistered in onDetach, so change callbacks arrive only while the
        // fragment is attached.
        preferences.registerOnSharedPreferenceChangeListener(this);
    }

    @Override
    public void onDetach() {
        preferences.unregisterOnSharedPreferenceChangeListener(this);
        super.onDetach();
    }

    @Override
    public void onCreate(Bundle bundle) {
        super.onCreate(bundle);

        if (context == null) {
            context = getContext();
        }
    }

    @Override
    public View onCreateView(LayoutInflater layoutInflater, ViewGroup viewGroup, Bundle bundle) {
        return super.onCreateView(layoutInflater, viewGroup, bundle);
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
    }

    @Override
    public void onSharedPreferenceChanged(SharedPreferences sharedPreferences, String key) {
        try {
            if (key != null) {
                if (sharedPreferences != null) {
                    switch (key) {
                        case "music_layout_expand": {
                            // Acts only when the new value is true and access is missing. If
                            // unchecking writes false back, the callback that follows reads false
                            // and does nothing.
                            if (sharedPreferences.getBoolean(key, false) && !isNotificationListenerEnabled()) {
                                showNotificationListenerDialog();
                                if (expandLayoutPreference != null) {
                                    expandLayoutPreference.setChecked(false);
                                }
                            }
                            break;
                        }
                    }
                }
            }
        } catch (Throwable e) {
            e.getMessage();
        }
    }

    @Override
    public void onCreatePreferences(Bundle bundle, String rootKey) {
        addPreferencesFromResource(R.xml.music_settings);
    }

    public final String getMusicPlayerName() {
        try {
            String playerJson = preferences.getString("music_player", "");
            // An absent key reads as the empty default, and the method returns "".
            if (!"".equals(playerJson)) {
                JSONObject jsonObject = new JSONObject(playerJson);
                // For example, a stored value of {"app":"Player"} yields "Player". Malformed JSON
                // or a missing "app" field is caught and also gives "".
                return jsonObject.getString("app");
            }
        } catch (Throwable e) {
            e.getMessage();
        }
        return "";
    }
}
