/*
 * Shows a splash screen that applies the user's chosen language, then after a fixed delay opens
 * MainActivity with a fade and finishes itself. onCreate sets the locale, picks the delay and,
 * when the "notFirstRunning" flag is set and a network is present, starts loading an interstitial
 * ad during the wait. The delay is a post of finishRunnable on the shared static handler, which
 * onDestroy cancels so a destroyed splash does not launch the main screen. splashDone gates that
 * launch inside finishRunnable.
 */
package com.solteno.intro;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.net.ConnectivityManager;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.LocaleList;
import android.preference.PreferenceManager;

import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.InterstitialAd;
import com.welrovan.pocolauncher.MainActivity;
import com.welrovan.pocolauncher.R;

import java.util.Locale;

import unnamed.BaseActivity;
import unnamed.InterstitialAdListener;
import unnamed.PrefsHelper;

public class SplashActivity extends BaseActivity {
    public String tag = SplashActivity.class.getSimpleName();
    public static Handler handler;
    public SharedPreferences prefs;
    public InterstitialAd interstitialAd;
    public boolean splashDone = false;

    static {
        // The handler is static and created when the class loads, so every instance posts to the
        // same handler; onDestroy removes the instance's pending post.
        handler = new Handler();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // These preferences hold the run flag, while the language key is read from the default
        // shared preferences.
        prefs = PrefsHelper.getPreferences(getApplicationContext());

        // check custom language
        String langKey = "";
        // Any failure reading the key leaves it empty, which falls through to the system locale
        // below.
        try {
            langKey = PreferenceManager.getDefaultSharedPreferences(SplashActivity.this)
                    .getString("changeLanguage", "");
        } catch (Throwable tr) {
            tr.getMessage();
        }
        try {
            if (langKey != null) {
                // An empty key means follow the device, so the system configuration's locale is
                // used; otherwise the key is taken as a language code, e.g. "de" gives new
                // Locale("de").
                Locale locale = langKey.isEmpty() ? Resources.getSystem().getConfiguration().locale : new Locale(langKey);
                Resources res = getResources();
                Configuration configuration = res.getConfiguration();
                // From API 24 the locale list replaces the single locale field.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                    configuration.setLocales(new LocaleList(locale));
                } else {
                    configuration.locale = locale;
                }
                // Only this activity's resources are updated, and a failure anywhere in this block
                // keeps the current locale.
                res.updateConfiguration(configuration, getResources().getDisplayMetrics());
            }
        } catch (Throwable tr) {
            tr.getMessage();
        }

        splashDone = false;
        boolean notFirstRunning = false;
        try {
            // A missing key or a failed read counts as a first run, which skips the ad and uses
            // the 5000 ms delay.
            notFirstRunning = prefs.getBoolean("notFirstRunning", false);
        } catch (Throwable tr) {
        }
        if (notFirstRunning) {
            boolean isInternetConnected = false;
            try {
                ConnectivityManager manager = (ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE);
                // Any active network counts as connected, whether or not it is fully up.
                isInternetConnected = manager != null && manager.getActiveNetworkInfo() != null;
            } catch (Throwable tr) {
                tr.getMessage();
            }
            if (isInternetConnected) {
                try {
                    interstitialAd = new InterstitialAd(SplashActivity.this);
                    interstitialAd.setAdUnitId(getString(R.string.ad_unit_id));
                    interstitialAd.setAdListener(new InterstitialAdListener(SplashActivity.this));
                    loadAd();
                } catch (Throwable tr) {
                    tr.getMessage();
                }
                // Online runs wait 6000 ms while the ad loads, one second longer than the offline
                // and first-run cases.
                handler.postDelayed(finishRunnable, 6000);
            } else {
                handler.postDelayed(finishRunnable, 5000);
            }
        } else {
            handler.postDelayed(finishRunnable, 5000);
        }
    }

    public final void loadAd() {
        try {
            // Skips the request while one is in progress or an ad is already loaded, so a repeat
            // call does not start a second request.
            if (interstitialAd != null && !interstitialAd.isLoading() && !interstitialAd.isLoaded()) {
                interstitialAd.loadAd(new AdRequest.Builder().build());
            }
        } catch (Throwable tr) {
            tr.getMessage();
        }
    }

    public Runnable finishRunnable = new Runnable() {
        @Override
        public void run() {
            // When splashDone is true the timer does nothing.
            if (!splashDone) {
                startMain(SplashActivity.this);
            }
        }
    };

    public static void startMain(SplashActivity activity) {
        final Intent mainIntent = new Intent(activity, MainActivity.class);
        activity.startActivity(mainIntent);
        // Replaces the default transition with a fade, and must come right after startActivity to
        // apply to this launch.
        activity.overridePendingTransition(android.R.anim.fade_in, android.R.anim.fade_out);
        activity.finish();
    }

    @Override
    public void onResume() {
        super.onResume();
        // Resetting the flag here keeps a pending finishRunnable able to launch after the activity
        // returns to the foreground.
        splashDone = false;
    }

    @Override
    public void onPause() {
        super.onPause();
    }

    @Override
    public void onDestroy() {
        // Cancels the pending launch before teardown, since the static handler outlives the
        // activity.
        handler.removeCallbacks(finishRunnable);
        super.onDestroy();
    }
}
