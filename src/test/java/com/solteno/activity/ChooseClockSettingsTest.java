/*
 * Checks the single-app chooser screens: ChooseClockSettings and the calculator and camera
 * screens, which TestApps.start accepts as its subclasses. Each test installs fake packages in the
 * Robolectric package manager and seeds the default shared preferences. It then starts a screen
 * and compares the visible rows and the stored package.
 */
package com.solteno.activity;

import static com.solteno.activity.TestApps.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.SharedPreferences;
import android.preference.PreferenceManager;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class ChooseClockSettingsTest {

    /**
     * Same default preferences the screens read and write, so the keys used here must match
     * theirs.
     */
    private final SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(context());

    @Test
    public void listsLaunchableAppsSortedMarksSavedOneAndStoresTappedOne() {
        launchable("com.test.a", "Zeta clock");
        launchable("com.test.z", "Alpha clock");
        // No launcher activity, so this package must stay out of the list even though it is
        // installed.
        install("com.test.library", "Library", null, null, null);
        // Pre-selects the package labelled Zeta clock, so its row carries the mark although it
        // sorts last.
        prefs.edit().putString("clock_application", "com.test.a").apply();

        ChooseClockSettings activity = start(ChooseClockSettings.class);
        List<String> rows = rows(activity);
        // Rows must be in case-insensitive label order: Alpha clock (com.test.z) comes before Zeta
        // clock (com.test.a), the reverse of package order.
        List<String> sorted = new ArrayList<>(rows);
        Collections.sort(sorted, String.CASE_INSENSITIVE_ORDER);
        assertEquals(sorted, rows);
        assertTrue(rows.contains("Alpha clock"));
        assertTrue(rows.contains("Zeta clock [\u2713]"));
        assertTrue(!rows.toString().contains("Library"));

        // A tap replaces the saved package, and the marks are redrawn: the mark moves from Zeta to
        // Alpha.
        tap(activity, "Alpha clock");
        assertEquals("com.test.z", prefs.getString("clock_application", ""));
        assertTrue(rows(activity).contains("Alpha clock [\u2713]"));
        assertTrue(rows(activity).contains("Zeta clock"));
    }

    @Test
    public void calculatorAndCameraChoosersStoreUnderTheirOwnKeys() {
        launchable("com.test.calc", "Calc");
        // Saved under the camera key only, so the camera screen must mark Calc while the clock key
        // stays empty.
        prefs.edit().putString("camera_application", "com.test.calc").apply();

        tap(start(ChooseCalculatorSettings.class), "Calc");
        assertEquals("com.test.calc", prefs.getString("calculator_application", ""));
        // Empty means the calculator screen wrote only its own key.
        assertEquals("", prefs.getString("clock_application", ""));
        assertTrue(rows(start(ChooseCameraSettings.class)).contains("Calc [\u2713]"));
    }

    @Test
    public void storedPackageThatIsGoneMarksNoRow() {
        launchable("com.test.alpha", "Alpha clock");
        // A saved package that is not installed matches no row, so no row shows any mark.
        prefs.edit().putString("clock_application", "com.test.removed").apply();

        List<String> rows = rows(start(ChooseClockSettings.class));
        assertTrue(rows.contains("Alpha clock"));
        assertTrue(!rows.toString().contains(" ["));
    }
}
