/*
 * Control-center tile bound to one user-chosen app out of eight favorite slots. The view's tag
 * selects the slot: setTag reads the saved slot list, records that slot's package, shows its icon
 * in the tile's drawable and enables tap handling. A tap posts a LaunchSelectedTask, and
 * launchSelected starts the package or, for an empty or "none" slot, calls openChooser, which
 * onLongClick also uses. openChooser opens ChooseCustomActionSettings and hides the control-center
 * panels.
 */
package com.solteno.view;

import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.LayerDrawable;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.View;
import android.widget.Toast;

import com.welrovan.pocolauncher.R;
import com.solteno.activity.ChooseCustomActionSettings;
import com.solteno.customui.ImageViewClickAnimation;

import java.util.ArrayList;
import java.util.Arrays;

import unnamed.ControlCenterView;
import unnamed.LaunchSelectedTask;
import unnamed.PreferenceProvider;
import unnamed.PreferenceStore;

public class CustomActionView extends ImageViewClickAnimation implements View.OnClickListener, View.OnLongClickListener {
    public String tag = CustomActionView.class.getSimpleName();
    public Context context;
    public PackageManager packageManager;
    public PreferenceStore prefs;
    public String selectedPackage;

    /**
     * Default saved list of eight "none" placeholders, one per slot, used when
     * "favorite_action_choose" has not been saved.
     */
    public ArrayList<String> choices = new ArrayList<>(Arrays.asList(
            "none", "none", "none", "none",
            "none", "none", "none", "none"
    ));

    public CustomActionView(Context context, AttributeSet attrs) {
        super(context, attrs);
        this.context = context;
        this.prefs = PreferenceProvider.getPreferenceStore(context);
    }

    @Override
    public void onClick(View view) {
        postOnAnimationDelayed(new LaunchSelectedTask(this), 368L);
    }

    @Override
    public void setTag(Object tagValue) {
        if (tagValue != null) {
            try {
                // The tag must be a slot number; a non-numeric tag throws here, so no package,
                // icon or click listener is set, though the tag is still stored below.
                int position = Integer.parseInt(tagValue.toString().trim());
                String packageNames = prefs.getString("favorite_action_choose",
                        TextUtils.join(ChooseCustomActionSettings.SEPARATOR, choices));
                String[] split = TextUtils.split(packageNames, ChooseCustomActionSettings.SEPARATOR);
                // An index past the saved list keeps the previous selection, e.g. tag "9" with
                // eight entries leaves selectedPackage unchanged, and a negative index throws into
                // the catch.
                if (split != null && split.length > position) {
                    selectedPackage = split[position];
                }
                packageManager = context.getPackageManager();
                Drawable icon = null;
                try {
                    // A "none" or uninstalled package throws here, leaving the tile's default
                    // icon.
                    icon = packageManager.getApplicationIcon(selectedPackage);
                } catch (Throwable tr) {
                }
                if (icon != null) setBackgroundShape(icon);
                // Taps are handled only once a slot number has been parsed.
                this.setOnClickListener(this);
            } catch (Throwable tr) {
                tr.getMessage();
            }
        }
        super.setTag(tagValue);
    }

    private void setBackgroundShape(Drawable backgroundDrawable) {
        try {
            Drawable drawable = getDrawable();
            // mutate() gives this view its own copy of the layered drawable, so swapping the
            // none_action_item layer does not change other tiles built from the same resource.
            if (drawable != null && drawable instanceof LayerDrawable) {
                ((LayerDrawable) drawable.mutate()).setDrawableByLayerId(R.id.none_action_item, backgroundDrawable);
            }
        } catch (Throwable tr) {
        }
    }

    @Override
    public boolean onLongClick(View view) {
        openChooser();
        return true;
    }

    public final void openChooser() {
        Intent chooserIntent = new Intent(context, ChooseCustomActionSettings.class);
        chooserIntent.putExtra("extra_custom_action", 1);
        chooserIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        context.startActivity(chooserIntent);
        ControlCenterView controlCenter = (ControlCenterView) getOnStartActivityListener();
        if (controlCenter != null) controlCenter.hidePanels();
    }

    public static void launchSelected(CustomActionView view) {
        try {
            // An empty slot or the "none" placeholder opens the chooser.
            if (view.selectedPackage != null && !view.selectedPackage.isEmpty() && !"none".equals(view.selectedPackage)) {
                // A package without a launch intent starts nothing, but the panels still close.
                Intent selectedIntent = view.packageManager.getLaunchIntentForPackage(view.selectedPackage);
                if (selectedIntent != null) view.context.startActivity(selectedIntent);
            } else {
                view.openChooser();
            }
            ControlCenterView controlCenter = (ControlCenterView) view.getOnStartActivityListener();
            if (controlCenter != null) controlCenter.hidePanels();
        } catch (Throwable throwable) {
            // A failure skips hiding the panels and shows a long toast.
            Toast.makeText(view.context, R.string.application_not_found, Toast.LENGTH_LONG).show();
        }
    }
}
