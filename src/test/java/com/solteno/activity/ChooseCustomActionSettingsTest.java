/*
 * Checks ChooseCustomActionSettings, which keeps an ordered list of actions in the PreferenceStore
 * under favorite_action_choose instead of a single package. The stored value joins its entries
 * with SEP: built-in panel actions are stored with the P prefix and apps by their package name.
 * Each chosen row shows its 1-based position. The tests cover appending, removal, a limit of eight
 * entries and the dropping of apps that are no longer installed.
 */
package com.solteno.activity;

import static com.solteno.activity.TestApps.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.welrovan.pocolauncher.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import unnamed.PreferenceProvider;
import unnamed.PreferenceStore;
import unnamed.ProviderPreferences;

@RunWith(RobolectricTestRunner.class)
public class ChooseCustomActionSettingsTest {

    /**
     * Separator between entries of the stored list; it must equal the one the screen joins with.
     */
    private static final String SEP = "\u201a\u2017\u201a";
    /**
     * Prefix of the built-in action entries, followed by a short name such as clock or camera.
     */
    private static final String P = "com.welrovan.pocolauncher.control_";

    private final PreferenceStore store = PreferenceProvider.getPreferenceStore(context());
    /**
     * Keys reported by the listener, in the order the store reports them.
     */
    private final List<String> changed = new ArrayList<>();
    // Held here: the store keeps its listeners weakly.
    private final PreferenceStore.PreferenceChangeListener listener =
            (key, type) -> changed.add(key);

    @Test
    public void startsFromPanelDefaultAndAppendsTappedEntryThroughProvider() {
        // With nothing saved, the screen starts from the panel default: four actions numbered 1 to
        // 4.
        launchable("com.test.notes", "Notes");
        ((ProviderPreferences) store).addObserver(listener);

        ChooseCustomActionSettings activity = start(ChooseCustomActionSettings.class);
        List<String> rows = rows(activity);
        // Screenshot and Screen recording are built-in rows outside the default list, so they
        // carry no number.
        assertEquals(Arrays.asList("Flashlight [1]", "Clock [2]", "Calculator [3]", "Camera [4]",
                "Screenshot", "Screen recording"), rows.subList(0, 6));
        assertTrue(rows.contains("Notes"));

        tap(activity, "Notes");
        // The first tap saves the four defaults plus the new package, so Notes takes position 5.
        assertEquals(String.join(SEP, P + "flashlight", P + "clock", P + "calculator", P + "camera",
                "com.test.notes"), store.getString("favorite_action_choose", null));
        // A single entry shows the write reached the store's listeners once, under this key only.
        assertEquals(Arrays.asList("favorite_action_choose"), changed);
        assertTrue(rows(activity).contains("Notes [5]"));
    }

    @Test
    public void tapOnChosenEntryRemovesItAndNinthIsRefused() {
        // Eight entries with the recording action first; clock is repeated to reach the limit.
        store.edit().putString("favorite_action_choose", String.join(SEP, P + "record", P + "clock",
                P + "clock", P + "clock", P + "clock", P + "clock", P + "clock", P + "camera")).apply();
        ChooseCustomActionSettings activity = start(ChooseCustomActionSettings.class);

        // Screenshot is not chosen and the list already holds eight, so this tap must change
        // nothing.
        tap(activity, "Screenshot");
        // Screen recording is chosen, so the tap removes its entry and seven remain.
        tap(activity, "Screen recording");
        assertEquals(String.join(SEP, P + "clock", P + "clock", P + "clock", P + "clock", P + "clock",
                P + "clock", P + "camera"), store.getString("favorite_action_choose", null));
    }

    @Test
    public void savedAppThatIsGoneIsDroppedWithToast() {
        // An uninstalled package placed ahead of the camera entry.
        store.edit().putString("favorite_action_choose", "com.test.gone" + SEP + P + "camera").apply();
        ChooseCustomActionSettings activity = start(ChooseCustomActionSettings.class);

        assertEquals(context().getString(R.string.application_not_found),
                ShadowToast.getTextOfLatestToast());
        // Once the missing package is dropped, Camera is the only entry and is numbered 1; index 3
        // is its place among the built-in rows.
        assertEquals("Camera [1]", rows(activity).get(3));
    }
}
