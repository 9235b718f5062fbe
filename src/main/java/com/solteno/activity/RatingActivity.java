/*
 * Opens a rating dialog with no screen of its own behind it. "Rate now" opens the store listing,
 * "later" just closes, and every way of dismissing the dialog finishes the activity.
 */
package com.solteno.activity;

import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;

import com.welrovan.pocolauncher.R;

import unnamed.BaseActivity;

/**
 * Asks the user to rate the app and opens its store page on consent.
 */
public class RatingActivity extends BaseActivity {

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setTitle(R.string.rate_title);
        builder.setMessage(R.string.rate_message);
        builder.setPositiveButton(R.string.rate_now, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                openStorePage();
            }
        });
        // A null listener still dismisses the dialog, and the dismiss listener turns that into
        // finish().
        builder.setNegativeButton(R.string.rate_later, null);
        // Dismissal covers both buttons, Back and taps outside, so the activity closes together
        // with its dialog.
        builder.setOnDismissListener(new DialogInterface.OnDismissListener() {
            @Override
            public void onDismiss(DialogInterface dialog) {
                finish();
            }
        });
        builder.show();
    }

    /**
     * The store app is tried first, then the store's web page.
     */
    public void openStorePage() {
        try {
            try {
                // Only an installed store app handles the market: scheme. Without one,
                // startActivity throws ActivityNotFoundException and the https page is opened
                // instead.
                startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=" + getPackageName())));
            } catch (android.content.ActivityNotFoundException e) {
                startActivity(new Intent(Intent.ACTION_VIEW,
                        Uri.parse("https://play.google.com/store/apps/details?id=" + getPackageName())));
            }
        } catch (Throwable e) {
            // If neither intent can be started, or anything else fails, a toast replaces the
            // crash.
            Toast.makeText(this, R.string.application_not_found, Toast.LENGTH_SHORT).show();
        }
    }
}
