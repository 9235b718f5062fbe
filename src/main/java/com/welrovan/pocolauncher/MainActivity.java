/*
 * Runs the launcher's main screen. A swipeable intro pager hands off to the main settings layout,
 * a master switch keeps ControlCenterService running, and an interstitial ad is shown when the
 * intro is left. Settings rows open list dialogs or other activities, and choices are written to
 * the SharedPreferences in preferences; onSharedPreferenceChanged then reacts to some keys by
 * restarting the app, asking for permissions or showing a message. onCreate wires the views and
 * reads first-run flags, while onPostCreate registers the preference, navigation and switch
 * listeners and starts a background blur of the preview image. Most steps catch any Throwable and
 * carry on silently.
 */
package com.welrovan.pocolauncher;

import android.Manifest;
import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.ArgbEvaluator;
import android.app.ActivityManager;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.provider.Settings;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewPropertyAnimator;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ImageButton;
import android.widget.RelativeLayout;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.widget.AppCompatImageView;
import androidx.cardview.widget.CardView;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.core.view.GravityCompat;
import androidx.drawerlayout.widget.DrawerLayout;
import androidx.viewpager.widget.ViewPager;

import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.InterstitialAd;
import com.google.android.gms.ads.MobileAds;
import com.google.android.material.navigation.NavigationView;
import com.solteno.activity.ChooseCustomActionSettings;
import com.solteno.activity.MusicSettingsActivity;
import com.solteno.activity.RatingActivity;
import com.solteno.activity.RecordSetupActivity;
import com.solteno.customsettings.SwitchView;
import com.solteno.customui.RelativeLayoutClickAnimation;
import com.solteno.intro.SplashActivity;
import com.solteno.service.ControlCenterService;

import unnamed.AppUtils;
import unnamed.BaseActivity;
import unnamed.BitmapScaler;
import unnamed.DismissDialogListener;
import unnamed.IntroPagerAdapter;
import unnamed.NavigationItemListener;
import unnamed.PrefsHelper;
import unnamed.ProjectPermissionCancelListener;
import unnamed.ProjectPermissionConfirmListener;
import unnamed.SwipeTouchListener;

/**
 * The activity is its own listener for preference changes, view clicks, intro page changes and
 * drawer menu items, so each interface method below runs only because of registrations made in
 * onCreate and onPostCreate.
 */
public class MainActivity extends BaseActivity implements SharedPreferences.OnSharedPreferenceChangeListener,
        View.OnClickListener, ViewPager.OnPageChangeListener, NavigationView.OnNavigationItemSelectedListener {

    /**
     * Holds the application context rather than the activity. onCreate stops early when it is
     * null, and isServiceRunning and onSharedPreferenceChanged also test it before acting.
     */
    public Context context;
    public Resources resources;
    /**
     * Assigned only in onCreate after all views are wired. Until then, reads through
     * getBooleanPref and isSwitchEnabled throw inside their own try blocks and fall back to false
     * and true respectively. It is registered for change callbacks in onPostCreate and
     * unregistered in onDestroy.
     */
    public SharedPreferences preferences;
    public RelativeLayout layoutIntro;
    public ViewPager introPager;
    public ImageButton finishButton;
    public IntroPagerAdapter introAdapter;
    public DrawerLayout drawerLayout;
    public NavigationView navigationView;
    public ConstraintLayout layoutMain;
    public SwitchView switchEnable;
    /**
     * Stays null until initAds succeeds, and requestAd and showAd do nothing while it is null.
     */
    public InterstitialAd interstitialAd;
    public CardView howToUseCard;
    public ImageButton closeHowToUseButton;
    public RelativeLayoutClickAnimation howToUseLayout;
    /**
     * Built once, on the first onResume that needs the pre-Lollipop notice, and reused on later
     * resumes.
     */
    public AlertDialog alertDialog;

    public AppCompatImageView previewImage;

    /**
     * Blends two resolved colors for the intro pager background while the user drags between
     * pages.
     */
    public ArgbEvaluator argbEvaluator = new ArgbEvaluator();
    /**
     * Holds color resource ids, not color values; each one is resolved through getColorCompat
     * before blending.
     */
    public int[] backgroundColors = new int[]{ R.color.color1, R.color.color2, R.color.color3 };

    @Override
    public void onPageScrollStateChanged(int state) {
    }

    @Override
    public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
        // Blends only while both a next page and a next color exist. With these three colors,
        // position 0 at offset 0.25 gives a color a quarter of the way from color1 to color2, and
        // position 1 blends color2 toward color3.
        if (position < this.introAdapter.pages.length - 1 && position < this.backgroundColors.length - 1) {
            this.introPager.setBackgroundColor((Integer) this.argbEvaluator.evaluate(
                    positionOffset, getColorCompat(this.backgroundColors[position]),
                    getColorCompat(this.backgroundColors[position + 1])
            ));
        } else {
            // Position 2 or beyond, or the last page, gets the final color with no blending, so
            // the background never indexes past the array.
            int[] colors = this.backgroundColors;
            this.introPager.setBackgroundColor(getColorCompat(colors[colors.length - 1]));
        }
    }

    @Override
    public void onPageSelected(int position) {
        ViewPropertyAnimator animator;
        // True only on the last page; for example, index 2 when the adapter has three pages.
        if (position + 1 == this.introAdapter.pages.length) {
            // The button is made visible before and again at the start of the animation so a
            // button that was GONE can be seen scaling up from zero over 300 ms.
            this.finishButton.setVisibility(View.VISIBLE);
            AnimatorListenerAdapter showListener = new AnimatorListenerAdapter() {

                @Override
                public void onAnimationStart(Animator animator) {
                    super.onAnimationStart(animator);
                    finishButton.setVisibility(View.VISIBLE);
                }
            };
            animator = finishButton.animate().alpha(1.0f).scaleX(1.0f).scaleY(1.0f).setDuration(300).setListener(showListener);
        } else {
            // When hiding, GONE is applied only when the 300 ms shrink and fade ends, so the
            // button animates out before it leaves the layout.
            AnimatorListenerAdapter hideListener = new AnimatorListenerAdapter() {

                @Override
                public void onAnimationEnd(Animator animator) {
                    super.onAnimationEnd(animator);
                    finishButton.setVisibility(View.GONE);
                }
            };
            animator = finishButton.animate().alpha(0.0f).scaleX(0.0f).scaleY(0.0f).setDuration(300).setListener(hideListener);
        }
        animator.start();
    }

    @Override
    public boolean onNavigationItemSelected(MenuItem item) {
        // A new NavigationItemListener is built for every selection and given null as its first
        // argument; its return value is passed back as whether the item was handled.
        return new NavigationItemListener(this.navigationView).onMenuItemSelected(null, item);
    }

    /**
     * Offers the entries of a setting in a list; the choice is stored as its value, or as its
     * index when there are no values.
     */
    public final void showListPref(final String key, int titleRes, int entriesRes, final String[] values) {
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setTitle(titleRes);
        builder.setItems(entriesRes, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                // With no values array the chosen index is stored as an int. For example, picking
                // the second entry of the position list stores 1, while the background and
                // language lists store the matching string from their parallel values arrays.
                if (values != null) {
                    putStringPref(key, values[which]);
                } else {
                    preferences.edit().putInt(key, which).apply();
                }
            }
        });
        builder.show();
    }

    /**
     * Static bridge so the anonymous switch listener in onPostCreate can update both the switch
     * view and the stored value.
     */
    public static void setSwitchFromActivity(MainActivity mainActivity, boolean checked) {
        mainActivity.setSwitchChecked(checked);
    }

    /**
     * Static bridge used by the ad close listener to request the next ad.
     */
    public static void requestAdFrom(MainActivity mainActivity) {
        mainActivity.requestAd();
    }

    /**
     * Uses the theme-aware getColor on API 23 and newer and the older overload below that. Any
     * failure, such as an unknown id, yields dark gray so the pager still gets a color.
     */
    public final int getColorCompat(int colorRes) {
        try {
            if (Build.VERSION.SDK_INT >= 23) {
                return this.resources.getColor(colorRes, getTheme());
            }
            return this.resources.getColor(colorRes);
        } catch (Throwable e) {
            return Color.DKGRAY;
        }
    }

    /**
     * Called from onCreate before the layout is set. The close listener asks for a fresh ad right
     * away, so one can be ready by the next showAd. A failure at any step is swallowed and can
     * leave interstitialAd null or without a listener.
     */
    public final void initAds() {
        try {
            MobileAds.initialize(this.context, this.context.getString(R.string.ad_app_id));
            this.interstitialAd = new InterstitialAd(this.context);
            this.interstitialAd.setAdUnitId(this.context.getString(R.string.ad_unit_id));
            this.interstitialAd.setAdListener(new AdListener() {
                @Override
                public void onAdClosed() {
                    requestAdFrom(MainActivity.this);
                }
            });
            requestAd();
        } catch (Throwable e) {
            e.getMessage();
        }
    }

    public final void requestAd() {
        try {
            // Skips loading while a request is in flight or an ad is already loaded, so repeated
            // calls from showAd and onAdClosed do not stack requests.
            if (this.interstitialAd != null && !this.interstitialAd.isLoading() &&
                    !this.interstitialAd.isLoaded()) {
                this.interstitialAd.loadAd(new AdRequest.Builder().build());
            }
        } catch (Throwable e) {
            e.getMessage();
        }
    }

    /**
     * Shows the ad only if one is already loaded; otherwise it starts a load, and nothing is shown
     * on this call.
     */
    public void showAd() {
        try {
            if (this.interstitialAd != null) {
                if (this.interstitialAd.isLoaded()) {
                    this.interstitialAd.show();
                } else {
                    requestAd();
                }
            }
        } catch (Throwable e) {
            e.getMessage();
        }
    }

    /**
     * Dispatches by view id. A null view is ignored and every case returns, so at most one action
     * runs per click.
     */
    @Override 
    public void onClick(View v) {
        if (v != null) {
            switch (v.getId()) {
                case R.id.action_email:
                    // ACTION_SENDTO with mailto data limits the chooser to mail handlers. The
                    // subject is the app name in square brackets.
                    Intent intent = new Intent(Intent.ACTION_SENDTO);
                    intent.setType("text/plain");
                    intent.setData(Uri.parse("mailto:support@app.example"));
                    intent.putExtra(Intent.EXTRA_SUBJECT, "[" +
                            getString(R.string.app_name) + "]");
                    try {
                        startActivity(Intent.createChooser(intent, "Send mail..."));
                        return;
                    } catch (ActivityNotFoundException e) {
                        Toast.makeText(this, "There is no email client installed.",
                                Toast.LENGTH_SHORT).show();
                        return;
                    }
                case R.id.action_like:
                // The like action and the floating button open the same rating screen.
                case R.id.floating_button:
                    startActivity(new Intent(this.context, RatingActivity.class));
                    return;
                case R.id.action_navigation:
                    if (this.drawerLayout != null) {
                        // Throws IllegalArgumentException when no drawer has the start gravity
                        this.drawerLayout.openDrawer(GravityCompat.START);
                    }
                    return;
                case R.id.action_share:
                    try {
                        Intent shareIntent = new Intent(Intent.ACTION_SEND);
                        shareIntent.setType("text/plain");
                        // The shared text is a store link built from this app's package name, with
                        // a subject from the download_app string that has the app name filled in.
                        String storeLink = "https://play.google.com/store/apps/details?id=" + getPackageName();
                        shareIntent.putExtra(Intent.EXTRA_SUBJECT, getString(R.string.download_app,
                                getString(R.string.app_name)));
                        shareIntent.putExtra(Intent.EXTRA_TEXT, storeLink);
                        startActivity(Intent.createChooser(shareIntent, getString(R.string.share_via)));
                        return;
                    } catch (Throwable e) {
                        e.getMessage();
                        // Any failure to start the chooser ends in a short toast instead of a
                        // crash.
                        Toast.makeText(this, R.string.application_not_found, Toast.LENGTH_SHORT).show();
                        return;
                    }
                case R.id.btn_finish:
                    // The finish button on the last intro page leaves the intro the same way as a
                    // final swipe.
                    hideIntroAndShowMain();
                    return;
                // Hiding the card also stores hideHowToUse, so onCreate keeps the card hidden on
                // later launches.
                case R.id.close_how_to_use:
                    if (this.howToUseCard != null) {
                        this.howToUseCard.setVisibility(View.GONE);
                        putBooleanPref("hideHowToUse", true);
                        return;
                    }
                    return;
                case R.id.how_to_use_layout:
                    // Tapping the tutorial row opens the video and makes sure the how-to card is
                    // shown.
                    openTutorialVideo();
                    this.howToUseCard.setVisibility(View.VISIBLE);
                    return;
                case R.id.settings_position:
                    // Position is stored as an int index. Background and language store strings,
                    // so their entries and values arrays must line up by index.
                    showListPref("position", R.string.settings_position, R.array.position_entries, null);
                    return;
                case R.id.settings_background:
                    showListPref("preference_background", R.string.settings_background, R.array.background_entries,
                            getResources().getStringArray(R.array.background_values));
                    return;
                case R.id.settings_language:
                    showListPref("changeLanguage", R.string.settings_language, R.array.language_entries,
                            getResources().getStringArray(R.array.language_values));
                    return;
                case R.id.settings_music:
                    startActivity(new Intent(this.context, MusicSettingsActivity.class));
                    return;
                case R.id.settings_record:
                    startActivity(new Intent(this.context, RecordSetupActivity.class));
                    return;
                case R.id.settings_custom_action:
                    startActivity(new Intent(this.context, ChooseCustomActionSettings.class));
                    return;
                default:
                    return;
            }
        }
    }

    @Override 
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        try {
            // initAds runs before the layout is inflated and before preferences exist, so it
            // depends only on the context and string resources.
            this.context = getApplicationContext();
            this.resources = getResources();
            initAds();
            setContentView(R.layout.activity_main);
            // Without a context, nothing below is wired and the screen stays unbound.
            if (this.context == null) {
                return;
            }
            this.layoutIntro = (RelativeLayout) findViewById(R.id.layoutIntro);
            this.introPager = (ViewPager) findViewById(R.id.pager_introduction);
            this.finishButton = (ImageButton) findViewById(R.id.btn_finish);
            this.finishButton.setOnClickListener(this);
            this.introAdapter = new IntroPagerAdapter(this.context);
            this.introPager.setAdapter(this.introAdapter);
            this.introPager.setCurrentItem(0);
            this.introPager.addOnPageChangeListener(this);
            // A swipe on the last intro page leaves the intro just like the finish button; swipes
            // on earlier pages only page normally.
            this.introPager.setOnTouchListener(new SwipeTouchListener(this) {
                @Override
                public void onSwipe() {
                    if (introPager != null && introAdapter != null && introPager.getCurrentItem() == introAdapter.pages.length - 1) {
                        hideIntroAndShowMain();
                    }
                }
            });
            this.drawerLayout = (DrawerLayout) findViewById(R.id.drawer_layout);
            this.navigationView = (NavigationView) findViewById(R.id.nav_view);
            this.layoutMain = (ConstraintLayout) findViewById(R.id.layoutMain);
            this.switchEnable = (SwitchView) findViewById(R.id.switch_enable);
            this.howToUseCard = (CardView) findViewById(R.id.card_how_to_use);
            this.closeHowToUseButton = (ImageButton) findViewById(R.id.close_how_to_use);
            this.howToUseLayout = (RelativeLayoutClickAnimation) findViewById(R.id.how_to_use_layout);
            this.howToUseCard.setOnClickListener(this);
            this.closeHowToUseButton.setOnClickListener(this);
            this.howToUseLayout.setOnClickListener(this);
            findViewById(R.id.action_like).setOnClickListener(this);
            findViewById(R.id.action_email).setOnClickListener(this);
            findViewById(R.id.action_share).setOnClickListener(this);
            findViewById(R.id.action_navigation).setOnClickListener(this);
            findViewById(R.id.floating_button).setOnClickListener(this);
            // The six settings rows all share the same click handler.
            for (int id : new int[]{R.id.settings_position, R.id.settings_background, R.id.settings_language,
                    R.id.settings_music, R.id.settings_record, R.id.settings_custom_action}) {
                findViewById(id).setOnClickListener(this);
            }
            this.preferences = PrefsHelper.getPreferences(this.context);
            try {
                Intent intent = getIntent();
                // Callers can skip the intro for this launch by passing a true hideLayoutIntro
                // extra; the stored flags below are still read and written as usual.
                if (intent != null && intent.hasExtra("hideLayoutIntro") &&
                        intent.getBooleanExtra("hideLayoutIntro", false)) {
                    this.layoutIntro.setVisibility(View.GONE);
                    this.layoutMain.setVisibility(View.VISIBLE);
                }
                // First-run trace: on a fresh install hideLayoutIntro is false, so the intro shows
                // and the flag is stored true; on the next launch the intro is hidden. The
                // hideHowToUse write here only happens when hideLayoutIntro is already stored
                // while notFirstRunning is not.
                if (getBooleanPref("hideLayoutIntro")) {
                    this.layoutIntro.setVisibility(View.GONE);
                    this.layoutMain.setVisibility(View.VISIBLE);
                    if (!getBooleanPref("notFirstRunning")) {
                        putBooleanPref("hideHowToUse", true);
                    }
                } else {
                    putBooleanPref("hideLayoutIntro", true);
                }
                if (getBooleanPref("hideHowToUse")) {
                    this.howToUseCard.setVisibility(View.GONE);
                }
                // Written on every successful pass, so after any completed onCreate the branch
                // above never sets hideHowToUse again.
                putBooleanPref("notFirstRunning", true);
            } catch (Throwable e) {
                e.getMessage();
            }
            // The stored switch defaults to true, so the service is started on a first launch
            // unless one is already found running.
            boolean isSwitchEnabled = isSwitchEnabled();
            this.switchEnable.setChecked(isSwitchEnabled);
            if (isSwitchEnabled && !isServiceRunning()) {
                startControlService();
            }
        } catch (Throwable e) {
            e.getMessage();
        }
    }

    @Override 
    public void onResume() {
        super.onResume();
        // Checked on every resume from API 25 up. The request sends the user to system settings,
        // and the answer arrives in onActivityResult with code 2.
        if (needsOverlayPermission()) {
            requestOverlayPermission();
        }
        // Rewrites the stored switch from the view's current state, or stores false when the view
        // is missing.
        setSwitchChecked(this.switchEnable != null && this.switchEnable.checked);
        if (isSwitchEnabled() && !isServiceRunning()) {
            startControlService();
        }
        // Shown only once per install on API 19 and below, because show_alert_limitation is stored
        // right after the first show. SDK 16 to 18 fill the message with one label, 19 with
        // another, and older levels with the default label.
        if (Build.VERSION.SDK_INT <= 19 && !getBooleanPref("show_alert_limitation")) {
            if (this.alertDialog == null) {
                AlertDialog.Builder builder = new AlertDialog.Builder(this);
                builder.setTitle(R.string.limitation_on_pre_lollipop);
                String versionName = "Pre-LOLLIPOP";
                switch (Build.VERSION.SDK_INT) {
                    case 16:
                    case 17:
                    case 18:
                        versionName = "JELLY BEAN";
                        break;
                    case 19:
                    case 20:
                        versionName = "KITKAT";
                        break;
                }
                builder.setMessage(getString(R.string.limitation_on_pre_lollipop_details, versionName));
                builder.setCancelable(false);
                builder.setPositiveButton(android.R.string.ok, new DismissDialogListener(this));
                this.alertDialog = builder.create();
            }
            this.alertDialog.show();
            putBooleanPref("show_alert_limitation", true);
        }
    }

    @Override 
    public void onDestroy() {
        super.onDestroy();
        if (this.preferences != null) {
            // Pairs with the registration in onPostCreate, so preference callbacks stop once the
            // activity is gone.
            this.preferences.unregisterOnSharedPreferenceChangeListener(this);
        }
        // The service is started again as the activity is destroyed if the switch is stored on and
        // no instance is found.
        if (isSwitchEnabled() && !isServiceRunning()) {
            startControlService();
        }
    }

    @Override 
    public void onPause() {
        super.onPause();
    }

    @Override
    public void onPostCreate(Bundle bundle) {
        super.onPostCreate(bundle);
        this.previewImage = (AppCompatImageView) findViewById(R.id.preview_image);
        if (this.previewImage != null) {
            try {
                // The preview drawable is blurred off the UI thread; the task writes the result
                // back into previewImage when it finishes.
                new BlurWallpaperTask().execute(this.previewImage.getDrawable());
            } catch (Throwable e) {
                e.getMessage();
            }
        }
        if (this.preferences != null) {
            // Registered here rather than in onCreate, so preference writes made during onCreate's
            // first-run handling do not reach onSharedPreferenceChanged.
            this.preferences.registerOnSharedPreferenceChangeListener(this);
        }
        if (this.navigationView != null) {
            this.navigationView.setNavigationItemSelectedListener(this);
        }
        if (this.switchEnable != null) {
            // Turning the switch on stores true and starts the service. Turning it off only stores
            // false; the service is not touched here.
            this.switchEnable.setOnCheckedChangeListener(
                    new SwitchView.SwitchViewListener() {
                        @Override
                        public void onCheckedChanged(boolean checked) {
                            if (checked) {
                                setSwitchFromActivity(MainActivity.this, true);
                                startControlService();
                                return;
                            }
                            setSwitchFromActivity(MainActivity.this, false);
                        }
                    }
            );
        }
    }

    @Override 
    public void onStart() {
        super.onStart();
        if (isSwitchEnabled() && !isServiceRunning()) {
            startControlService();
        }
    }

    @Override
    public void onStop() {
        super.onStop();
    }

    @Override 
    public void onConfigurationChanged(Configuration configuration) {
        super.onConfigurationChanged(configuration);
    }

    @Override
    public void onBackPressed() {
        onBackPressedNoAnim();
    }

    @Override 
    public void onResumeFragments() {
        super.onResumeFragments();
    }

    @Override 
    public void onSaveInstanceState(Bundle bundle) {
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent intent) {
        super.onActivityResult(requestCode, resultCode, intent);
        // Code 2 comes from requestOverlayPermission. Below API 23 there is no runtime overlay
        // permission, so it counts as granted. A refusal turns both the view and the stored value
        // off.
        if (requestCode == 2) {
            if (Build.VERSION.SDK_INT < Build.VERSION_CODES.M ||
                    Settings.canDrawOverlays(this)) {
                setSwitchChecked(true);
                startControlService();
            } else if (this.switchEnable != null) {
                this.switchEnable.setChecked(false);
                setSwitchChecked(false);
            }
        }
    }

    @Override
    public void onSharedPreferenceChanged(SharedPreferences sharedPreferences, String key) {
        // The hash of the key is compared first and then confirmed with equals. Index 0 is the
        // language key, 1 the background key and 2 show_notification; any other key leaves -1 and
        // nothing happens.
        if (key != null && this.context != null) {
            int index = -1;
            int hashCode = key.hashCode();
            if (hashCode != -1899144408) {
                if (hashCode != 493152018) {
                    if (hashCode == 2045156077 && key.equals("show_notification")) {
                        index = 2;
                    }
                } else if (key.equals("preference_background")) {
                    index = 1;
                }
            } else if (key.equals("changeLanguage")) {
                index = 0;
            }
            if (index == 0) {
                // A language change closes this screen and starts SplashActivity, so the whole UI
                // is rebuilt with the new setting.
                finish();
                startActivity(new Intent(this.context, SplashActivity.class));
            } else if (index != 1) {
                if (index == 2) {
                    AppUtils.showMessage(this, R.string.show_notification_content);
                }
            } else {
                try {
                    // A missing value reads as "2". Choosing "3" on API 21 and up without the
                    // projection permission opens a dialog whose confirm and cancel listeners
                    // handle the answer.
                    if (Build.VERSION.SDK_INT >= 21 && !AppUtils.isProjectPermissionGranted() && sharedPreferences != null &&
                            sharedPreferences.getString(key, "2").equals("3")) {
                        try {
                            View layout = getLayoutInflater().inflate(R.layout.request_project_permission, null);
                            AlertDialog.Builder builder = new AlertDialog.Builder(this);
                            builder.setTitle(R.string.request_project_permission_title);
                            builder.setView(layout);
                            builder.setPositiveButton(android.R.string.ok, new ProjectPermissionConfirmListener(this));
                            builder.setNegativeButton(android.R.string.cancel, new ProjectPermissionCancelListener(this));
                            builder.create().show();
                        } catch (Throwable e) {
                            e.getMessage();
                        }
                    }
                    // Choosing "1" on API 23 and up asks for storage read access with request code
                    // 3, which onRequestPermissionsResult handles.
                    if (sharedPreferences != null && sharedPreferences.getString(key, "2").equals("1") &&
                            Build.VERSION.SDK_INT >= 23) {
                        // granted becomes false when the storage permission is missing
                        boolean granted = true;
                        if (Build.VERSION.SDK_INT >= 23 && this.context.checkSelfPermission(
                                Manifest.permission.READ_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED) {
                            granted = false;
                        }
                        if (!granted && Build.VERSION.SDK_INT >= 23 &&
                                checkSelfPermission(Manifest.permission.READ_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED) {
                            requestPermissions(new String[]{Manifest.permission.READ_EXTERNAL_STORAGE}, 3);
                        }
                    }
                } catch (Throwable e) {
                    e.getMessage();
                }
            }
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // Request code 3 matches the storage request made in onSharedPreferenceChanged. A result
        // of PERMISSION_DENIED sets the background back to "2". Writing that preference fires
        // onSharedPreferenceChanged again, but with "2" neither branch acts.
        if (requestCode == 3) {
            // permissions and grantResults are parallel arrays, so the same index pairs each
            // permission with its result.
            for (int i = 0; i < permissions.length; i++) {
                String permission = permissions[i];
                int result = grantResults[i];
                if (permission.equals(Manifest.permission.READ_EXTERNAL_STORAGE) && result == PackageManager.PERMISSION_DENIED) {
                    putStringPref("preference_background", "2");
                    AppUtils.showMessage(this, R.string.default_background);
                }
            }
        }
    }

    /**
     * Returns false both when the key is absent and when preferences is not set yet, because the
     * exception is caught.
     */
    public final boolean getBooleanPref(String key) {
        try {
            return preferences.getBoolean(key, false);
        } catch (Throwable e) {
            return false;
        }
    }

    /**
     * Scans running services and matches by substring: any class name containing
     * ControlCenterService in a package whose name contains this package name counts. Returns
     * false with no context, no match or any failure.
     */
    public final boolean isServiceRunning() {
        try {
            if (this.context != null) {
                ActivityManager activityManager = (ActivityManager) getSystemService(ACTIVITY_SERVICE);
                if (activityManager != null) {
                    for (ActivityManager.RunningServiceInfo runningServiceInfo : activityManager.getRunningServices(Integer.MAX_VALUE)) {
                        if (runningServiceInfo != null &&
                                runningServiceInfo.service.getClassName().contains("ControlCenterService") &&
                                runningServiceInfo.service.getPackageName().contains(getPackageName())) {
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

    /**
     * Defaults to true, so the service is treated as wanted until the user turns the switch off.
     */
    public final boolean isSwitchEnabled() {
        try {
            return preferences.getBoolean("switchEnable", true);
        } catch (Throwable e) {
            return true;
        }
    }

    /**
     * Only API 25 and up are checked; lower levels never trigger the overlay request from
     * onResume.
     */
    public final boolean needsOverlayPermission() {
        return Build.VERSION.SDK_INT >= Build.VERSION_CODES.N_MR1 && !Settings.canDrawOverlays(this);
    }

    public final void openTutorialVideo() {
        String videoId = "DGTF7PZoVTg";
        try {
            // The app-scheme URI is tried first and the web URL only when no handler exists for
            // it; if both fail, a toast appears.
            Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse("vnd.youtube:" + videoId));
            Intent webIntent = new Intent(Intent.ACTION_VIEW, Uri.parse("https://www.youtube.com/watch?v=" + videoId));
            try {
                startActivity(intent);
            } catch (ActivityNotFoundException e) {
                startActivity(webIntent);
            }
        } catch (Throwable e) {
            Toast.makeText(this.context, R.string.application_not_found, Toast.LENGTH_SHORT).show();
        }
    }

    public final void openUrl(String url) {
        try {
            Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
            // The new-task flag lets this start from a non-activity context as well.
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            startActivity(intent);
        } catch (Throwable e) {
            Toast.makeText(this, R.string.application_not_found, Toast.LENGTH_SHORT).show();
        }
    }

    public final void requestOverlayPermission() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            try {
                Intent intent = new Intent(Settings.ACTION_MANAGE_OVERLAY_PERMISSION, Uri.parse("package:" + getPackageName()));
                // Request code 2 ties the result to the overlay branch in onActivityResult.
                startActivityForResult(intent, 2);
            } catch (Throwable e) {
                Toast.makeText(this, R.string.application_not_found, Toast.LENGTH_SHORT).show();
            }
        }
    }

    /**
     * Keeps the switch view and the stored value aligned. If switchEnable is null, the exception
     * also skips the preference write.
     */
    public final void setSwitchChecked(boolean checked) {
        try {
            switchEnable.setChecked(checked);
            SharedPreferences.Editor editor = preferences.edit();
            editor.putBoolean("switchEnable", checked);
            editor.apply();
        } catch (Throwable e) {
            e.getMessage();
        }
    }

    public final void startControlService() {
        try {
            Intent intent = new Intent(this.context, ControlCenterService.class);
            // startService ignores activity flags.
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            // Starts the service each time it is called; the callers decide when by checking
            // isSwitchEnabled and isServiceRunning first.
            startService(intent);
        } catch (Throwable e) {
            e.getMessage();
        }
    }

    public final void hideIntroAndShowMain() {
        // The ad is shown before the intro fades, so a loaded ad appears over the main layout.
        showAd();
        Animation fadeOut = AnimationUtils.loadAnimation(this.context, android.R.anim.fade_out);
        Animation fadeIn = AnimationUtils.loadAnimation(this.context, android.R.anim.fade_in);
        this.layoutIntro.startAnimation(fadeOut);
        this.layoutIntro.setVisibility(View.GONE);
        this.layoutMain.startAnimation(fadeIn);
        this.layoutMain.setVisibility(View.VISIBLE);
    }

    public final void putBooleanPref(String key, boolean value) {
        try {
            // apply writes asynchronously; once onPostCreate has registered the listener, the
            // change also reaches onSharedPreferenceChanged.
            SharedPreferences.Editor editor = preferences.edit();
            editor.putBoolean(key, value);
            editor.apply();
        } catch (Throwable e) {
            e.getMessage();
        }
    }

    public void putStringPref(String key, String value) {
        try {
            // The same asynchronous write for string values, used by showListPref and the
            // permission-denied reset.
            SharedPreferences.Editor editor = preferences.edit();
            editor.putString(key, value);
            editor.apply();
        } catch (Throwable e) {
            e.getMessage();
        }
    }

    /**
     * An inner task, so it can write the outer previewImage directly from onPostExecute.
     */
    public class BlurWallpaperTask extends AsyncTask<Drawable, Void, Drawable> {

        /**
         * Captured when the task is built on the UI thread in onPostCreate and used to wrap the
         * blurred bitmap.
         */
        public Resources resources = MainActivity.this.getResources();
        public int blurRadius = 5;
        /**
         * The scale and radius are passed as they are to BitmapScaler.blur.
         */
        public float blurScale = 0.05f;

        BlurWallpaperTask() {
        }

        @Override 
        public Drawable doInBackground(Drawable[] drawables) {
            Drawable drawable = drawables[0];
            if (drawable != null) {
                try {
                    // A drawable that is not a BitmapDrawable throws here, and the catch below
                    // returns the original drawable unchanged, as it does when the blur returns
                    // null.
                    Bitmap bitmap = ((BitmapDrawable) drawable).getBitmap();
                    if (bitmap != null) {
                        Bitmap blurred = BitmapScaler.blur(bitmap, this.blurScale, this.blurRadius);
                        if (blurred != null) {
                            drawable = new BitmapDrawable(this.resources, blurred);
                        }
                    }
                } catch (Throwable e) {
                    e.getMessage();
                }
            }
            return drawable;
        }

        @Override
        public void onPostExecute(Drawable drawable) {
            // Runs on the UI thread; a null result means the preview had no drawable, and the
            // image is left as it is.
            if (drawable != null) {
                try {
                    if (previewImage != null) {
                        previewImage.setImageDrawable(drawable);
                    }
                } catch (Throwable e) {
                    e.getMessage();
                    if (previewImage != null) {
                        previewImage.setImageDrawable(drawable);
                    }
                }
            }
        }
    }
}
