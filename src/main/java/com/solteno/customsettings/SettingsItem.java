/*
 * A settings row that inflates the settings_item layout into itself and fills in its icon, title
 * text and divider visibility from XML attributes. It then makes the whole row clickable and
 * focusable, with a press-state background.
 */
package com.solteno.customsettings;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;

import androidx.appcompat.widget.AppCompatImageView;
import androidx.constraintlayout.widget.ConstraintLayout;

import com.welrovan.pocolauncher.R;
import com.solteno.customui.TextViewCustomFont;


public class SettingsItem extends ConstraintLayout {

    public SettingsItem(Context context, AttributeSet attrs) {
        super(context, attrs);

        // attachToRoot is true, so the inflated children become children of this layout and the
        // findViewById calls below can find them.
        LayoutInflater.from(context).inflate(R.layout.settings_item, this, true);
        if (attrs != null) {
            TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.SettingsItem);
            // When settingIcon is not set, the launcher mipmap is used, so the row shows an icon
            // even if the XML does not name one.
            int drawableResourceId = a.getResourceId(R.styleable.SettingsItem_settingIcon, R.mipmap.ic_launcher);
            if (drawableResourceId > 0) {
                AppCompatImageView imageView = findViewById(R.id.settings_icon);
                imageView.setImageResource(drawableResourceId);
            }
            String itemTitleText = a.getString(R.styleable.SettingsItem_settingTitle);
            if (itemTitleText != null) {
                TextViewCustomFont title = findViewById(R.id.settings_text);
                title.setText(itemTitleText);
            }
            if (a.getBoolean(R.styleable.SettingsItem_hideDivider, false)) {
                findViewById(R.id.divider_line).setVisibility(View.GONE);
            }
            // The TypedArray is recycled only after every attribute has been read, since later
            // reads would need it.
            a.recycle();
        }

        setClickable(true);
        setFocusable(true);
        setBackgroundResource(R.drawable.item_press_state);
    }

}
