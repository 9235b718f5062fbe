/*
 * Robolectric tests of MainActivity: the one-time intro pager, the enable switch and
 * ControlCenterService, the dismissible how-to-use card, the buttons and drawer items that start
 * intents, the settings dialogs, the consent dialog for the capture background, language restarts
 * through SplashActivity, and the overlay-permission prompt. Each test builds activities with
 * launch() or Robolectric directly. Preferences from PrefsHelper survive a second launch within
 * the same test, which is how remembered choices are checked. nextStarted reduces each started
 * intent to one comparable string.
 */
package com.welrovan.pocolauncher;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.drawerlayout.widget.DrawerLayout;

import com.solteno.activity.MusicSettingsActivity;
import com.solteno.activity.ProjectionActivity;
import com.solteno.activity.RatingActivity;
import com.solteno.intro.SplashActivity;
import com.solteno.service.ControlCenterService;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowSettings;

import java.util.concurrent.TimeUnit;

import unnamed.PrefsHelper;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {

    Application app;
    SharedPreferences preferences;

    @Before
    public void setUp() {
        // With overlay drawing allowed, a launch does not open the overlay-permission screen, so
        // getNextStartedActivity returns the intents the tests trigger themselves.
        ShadowSettings.setCanDrawOverlays(true);
        // projectionData is a static field, so it is cleared here to keep one test's capture grant
        // out of the next.
        ControlCenterService.projectionData = null;
        app = RuntimeEnvironment.getApplication();
        preferences = PrefsHelper.getPreferences(app);
    }

    MainActivity launch() {
        // setup() drives the activity through create, start, resume and visible, as a normal
        // launch would.
        return Robolectric.buildActivity(MainActivity.class).setup().get();
    }

    /**
     * Unwraps a chooser to its target. It then returns the class name for an explicit intent, or
     * "action data" for an implicit one, e.g. "android.intent.action.SEND null". It throws a
     * NullPointerException if nothing was started.
     */
    String nextStarted(MainActivity activity) {
        Intent intent = shadowOf(activity).getNextStartedActivity();
        if (Intent.ACTION_CHOOSER.equals(intent.getAction())) {
            intent = intent.getParcelableExtra(Intent.EXTRA_INTENT);
        }
        return intent.getComponent() != null ? intent.getComponent().getClassName()
                : intent.getAction() + " " + intent.getData();
    }

    @Test
    public void introShowsOnceAndItsFinishButtonRevealsTheMainLayout() {
        MainActivity activity = launch();
        assertEquals(View.VISIBLE, activity.layoutIntro.getVisibility());
        assertEquals(View.GONE, activity.layoutMain.getVisibility());
        // Page 2 is the last intro page, the one where the finish button shows; false switches to
        // it without a scroll animation.
        activity.introPager.setCurrentItem(2, false);
        assertEquals(View.VISIBLE, activity.finishButton.getVisibility());
        activity.finishButton.performClick();
        assertEquals(View.GONE, activity.layoutIntro.getVisibility());
        assertEquals(View.VISIBLE, activity.layoutMain.getVisibility());

        // A second launch in the same test reads the stored choice, so the intro stays hidden.
        activity = launch();
        assertEquals(View.GONE, activity.layoutIntro.getVisibility());
        assertEquals(View.VISIBLE, activity.layoutMain.getVisibility());
    }

    @Test
    public void aSwipeOnTheLastIntroPageRevealsTheMainLayout() {
        MainActivity activity = launch();
        activity.introPager.setCurrentItem(2, false);
        // Four events 10 ms apart move from x 300 to x 50 at y 200, a 250-pixel leftward swipe on
        // the last page.
        long time = SystemClock.uptimeMillis();
        float[] xs = {300, 250, 150, 50};
        for (int i = 0; i < xs.length; i++) {
            // The first event is DOWN, the last is UP, and the two in between are MOVE.
            int action = i == 0 ? MotionEvent.ACTION_DOWN : i == xs.length - 1 ? MotionEvent.ACTION_UP : MotionEvent.ACTION_MOVE;
            activity.introPager.dispatchTouchEvent(MotionEvent.obtain(time, time + i * 10, action, xs[i], 200, 0));
        }
        assertEquals(View.VISIBLE, activity.layoutMain.getVisibility());
    }

    @Test
    public void theSwitchStoresItsStateAndStartsTheService() {
        MainActivity activity = launch();
        assertTrue(activity.switchEnable.checked);
        // Clearing first means the next started service comes from the clicks below, not from the
        // launch.
        shadowOf(app).clearStartedServices();
        activity.switchEnable.performClick();
        // A default of true means a false result proves the click wrote the new state.
        assertFalse(preferences.getBoolean("switchEnable", true));
        activity.switchEnable.performClick();
        // The opposite default makes the second click's write equally visible.
        assertTrue(preferences.getBoolean("switchEnable", false));
        assertEquals(ControlCenterService.class.getName(),
                shadowOf(app).getNextStartedService().getComponent().getClassName());
    }

    @Test
    public void closingTheHowToUseCardIsRemembered() {
        MainActivity activity = launch();
        assertEquals(View.VISIBLE, activity.howToUseCard.getVisibility());
        activity.closeHowToUseButton.performClick();
        assertEquals(View.GONE, activity.howToUseCard.getVisibility());
        // A fresh launch reads the stored choice and keeps the card hidden.
        assertEquals(View.GONE, launch().howToUseCard.getVisibility());
    }

    @Test
    public void buttonsAndDrawerItemsStartTheirIntents() {
        MainActivity activity = launch();
        activity.findViewById(R.id.action_like).performClick();
        assertEquals(RatingActivity.class.getName(), nextStarted(activity));
        activity.findViewById(R.id.floating_button).performClick();
        assertEquals(RatingActivity.class.getName(), nextStarted(activity));
        activity.findViewById(R.id.action_email).performClick();
        // No component is set, so the check compares the action and the mailto data.
        assertEquals("android.intent.action.SENDTO mailto:support@app.example", nextStarted(activity));
        activity.findViewById(R.id.action_share).performClick();
        assertEquals("android.intent.action.SEND null", nextStarted(activity));

        // A one-element array lets the anonymous listener record the last drawer state.
        final int[] drawerState = {0};
        activity.drawerLayout.addDrawerListener(new DrawerLayout.SimpleDrawerListener() {
            @Override
            public void onDrawerStateChanged(int newState) {
                drawerState[0] = newState;
            }
        });
        activity.findViewById(R.id.action_navigation).performClick();
        // the drawer starts to slide open (frames are not drawn here)
        assertEquals(DrawerLayout.STATE_SETTLING, drawerState[0]);
        // performIdentifierAction returns true only when the menu item was handled.
        assertTrue(activity.navigationView.getMenu().performIdentifierAction(R.id.nav_menu_policy, 0));
        assertEquals("android.intent.action.VIEW https://blog.example/2016/06/assistive-touch-policy.html",
                nextStarted(activity));
        activity.navigationView.getMenu().performIdentifierAction(R.id.nav_how_to_use, 0);
        assertEquals("android.intent.action.VIEW vnd.youtube:DGTF7PZoVTg", nextStarted(activity));
    }

    @Test
    public void settingsRowsStoreTheChoiceAndOpenTheirScreens() {
        MainActivity activity = launch();
        activity.findViewById(R.id.settings_position).performClick();
        ((AlertDialog) ShadowDialog.getLatestDialog()).getListView().performItemClick(null, 1, 1);
        assertEquals(1, preferences.getInt("position", 3));
        activity.findViewById(R.id.settings_background).performClick();
        ((AlertDialog) ShadowDialog.getLatestDialog()).getListView().performItemClick(null, 0, 0);
        assertEquals("1", preferences.getString("preference_background", "2"));
        activity.findViewById(R.id.settings_music).performClick();
        // The music row opens MusicSettingsActivity instead of a dialog.
        assertEquals(MusicSettingsActivity.class.getName(), nextStarted(activity));
    }

    @Test
    public void captureBackgroundWithoutConsentAsksAndCancelGoesBackToDefault() {
        MainActivity activity = launch();
        // Writing "3" while the activity is open makes it show the consent dialog.
        preferences.edit().putString("preference_background", "3").commit();
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing());
        ((AlertDialog) dialog).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        ShadowLooper.idleMainLooper();
        assertEquals(ProjectionActivity.class.getName(), nextStarted(activity));

        // SharedPreferences notifies listeners only when a value actually changes, so the value
        // goes to "1" first and then to "3" again to bring the dialog back.
        preferences.edit().putString("preference_background", "1").commit();
        preferences.edit().putString("preference_background", "3").commit();
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        ShadowLooper.idleMainLooper();
        // Cancelling resets the background to "2".
        assertEquals("2", preferences.getString("preference_background", null));
    }

    @Test
    public void aLanguageChangeRestartsThroughTheSplash() {
        MainActivity activity = launch();
        // Changing the language value finishes the activity at once and restarts it through the
        // splash.
        preferences.edit().putString("changeLanguage", "de").commit();
        assertTrue(activity.isFinishing());
        assertEquals(SplashActivity.class.getName(), nextStarted(activity));
    }

    @Test
    public void germanChosenOnTheMainScreenHoldsAfterTheRestart() {
        SplashActivity splash = Robolectric.buildActivity(SplashActivity.class).setup().get();
        // Five seconds of looper time let the splash's delayed start of MainActivity run.
        ShadowLooper.idleMainLooper(5, TimeUnit.SECONDS);
        MainActivity activity = Robolectric.buildActivity(MainActivity.class, shadowOf(splash).getNextStartedActivity()).setup().get();
        activity.findViewById(R.id.settings_language).performClick();
        ((AlertDialog) ShadowDialog.getLatestDialog()).getListView().performItemClick(null, 2, 2);
        assertEquals(3, app.getResources().getStringArray(R.array.language_values).length);
        // The language change restarts through a new splash and then a new MainActivity, each
        // built from the intent the previous one started.
        splash = Robolectric.buildActivity(SplashActivity.class, shadowOf(activity).getNextStartedActivity()).setup().get();
        ShadowLooper.idleMainLooper(5, TimeUnit.SECONDS);
        activity = Robolectric.buildActivity(MainActivity.class, shadowOf(splash).getNextStartedActivity()).setup().get();
        assertEquals("Sprache", ((TextView) activity.findViewById(R.id.settings_language).findViewById(R.id.settings_text)).getText().toString());
        // The framework's cancel string and the app's own resources are also in German, so the
        // locale applies beyond this activity.
        assertEquals("Abbrechen", activity.getString(android.R.string.cancel));
        assertEquals("Sprache", app.getString(R.string.settings_language));
        activity.findViewById(R.id.settings_language).performClick();
        ((AlertDialog) ShadowDialog.getLatestDialog()).getListView().performItemClick(null, 0, 0);
        splash = Robolectric.buildActivity(SplashActivity.class, shadowOf(activity).getNextStartedActivity()).setup().get();
        ShadowLooper.idleMainLooper(5, TimeUnit.SECONDS);
        activity = Robolectric.buildActivity(MainActivity.class, shadowOf(splash).getNextStartedActivity()).setup().get();
        assertEquals("Language", ((TextView) activity.findViewById(R.id.settings_language).findViewById(R.id.settings_text)).getText().toString());
    }

    @Test
    public void withoutTheOverlayPermissionEachStartOrReturnAsksOnce() {
        ShadowSettings.setCanDrawOverlays(false);
        ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class).setup();
        // Without the overlay grant, a launch opens the overlay-permission settings with this
        // package as its data.
        assertEquals("android.settings.action.MANAGE_OVERLAY_PERMISSION package:" + app.getPackageName(), nextStarted(controller.get()));
        // The prompt is started only once per launch.
        assertNull(shadowOf(controller.get()).getNextStartedActivity());
        // Pausing and resuming counts as a return to the screen, and it asks again.
        controller.pause().resume();
        assertEquals("android.settings.action.MANAGE_OVERLAY_PERMISSION package:" + app.getPackageName(), nextStarted(controller.get()));
    }
}
