/*
 * A settings row with a switch bound to one boolean SharedPreferences entry, whose key and default
 * value come from XML attributes. The constructor fills icon, title and divider as the plain row
 * does, then fetches preferences from PrefsHelper. It registers itself as the click listener of
 * the row and as the change listener of the switch, then sets the switch from the stored value. A
 * tap anywhere on the row is forwarded to the switch. Changes reported back by the switch are
 * written to the preference.
 */
package com.solteno.customsettings;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;

import androidx.appcompat.widget.AppCompatImageView;
import androidx.constraintlayout.widget.ConstraintLayout;

import com.welrovan.pocolauncher.R;
import com.solteno.customui.TextViewCustomFont;

import unnamed.PrefsHelper;

public class SettingsItemSwitchView extends ConstraintLayout implements View.OnClickListener,
        SwitchView.SwitchViewListener {

    public String tag = "SettingsItemSwitchView";
    public String prefKey;
    public boolean defaultValue;
    public SharedPreferences preferences;

    public SwitchView switchView;

    public SettingsItemSwitchView(Context context, AttributeSet attrs) {
        super(context, attrs);

        LayoutInflater.from(context).inflate(R.layout.settings_item_switch_view, this, true);
        if (attrs != null) {
            TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.SettingsItemSwitchView);
            int drawableResourceId = a.getResourceId(R.styleable.SettingsItemSwitchView_settingIcon, R.mipmap.ic_launcher);
            if (drawableResourceId > 0) {
                AppCompatImageView imageView = findViewById(R.id.settings_icon);
                imageView.setImageResource(drawableResourceId);
            }
            String itemTitleText = a.getString(R.styleable.SettingsItemSwitchView_settingTitle);
            if (itemTitleText != null) {
                TextViewCustomFont title = findViewById(R.id.settings_text);
                title.setText(itemTitleText);
            }
            if (a.getBoolean(R.styleable.SettingsItemSwitchView_hideDivider, false)) {
                findViewById(R.id.divider_line).setVisibility(View.GONE);
            }
            // Without attributes, prefKey stays null and defaultValue stays false, so reads fall
            // back and writes are skipped.
            prefKey = a.getString(R.styleable.SettingsItemSwitchView_prefKey);
            defaultValue = a.getBoolean(R.styleable.SettingsItemSwitchView_checkedDefault, false);
            a.recycle();
        }

        setClickable(true);
        setFocusable(true);
        setBackgroundResource(R.drawable.item_press_state);

        // Must be assigned before the setChecked call below, because getBoolPreferences reads
        // through this field.
        preferences = PrefsHelper.getPreferences(context);

        switchView = findViewById(R.id.switch_view);
        this.setOnClickListener(this);
        switchView.setOnCheckedChangeListener(this);
        switchView.setChecked(getBoolPreferences());
    }

    /**
     * Any failure yields false, not defaultValue. For example, if the key holds a non-boolean
     * value, SharedPreferences throws a ClassCastException and the switch shows off.
     */
    private boolean getBoolPreferences() {
        boolean state;
        try {
            state = preferences.getBoolean(prefKey, defaultValue);
        } catch (Throwable ignored) {
            state = false;
        }
        return state;
    }

    /**
     * Writes only when prefKey is set. apply updates the in-memory value at once and persists it
     * asynchronously. Errors are swallowed, so a failed write leaves the switch and the stored
     * value out of step.
     */
    private void setBooleanPreferences(boolean value) {
        try {
            SharedPreferences.Editor editor = preferences.edit();
            if (prefKey != null) {
                editor.putBoolean(prefKey, value);
                editor.apply();
            }
        } catch (Throwable e) {
            e.getMessage();
        }
    }

    @Override
    public void onCheckedChanged(boolean isChecked) {
        // This is the only path that persists state, so every toggle must reach here through the
        // switch's listener.
        setBooleanPreferences(isChecked);
    }

    @Override
    public void onClick(View view) {
        // The row's own click writes nothing. It hands the tap to the switch's click handling, and
        // any change then arrives via onCheckedChanged.
        if (switchView != null) switchView.performClick();
    }

}
