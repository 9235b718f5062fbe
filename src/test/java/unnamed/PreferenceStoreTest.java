/*
 * Checks the PreferenceStore that PreferenceProvider returns against the default SharedPreferences
 * that PrefsHelper exposes, both built in setUp for each test. Values written straight into the
 * defaults must read back through the store with their types, including text parsed as a number
 * and caller defaults for missing keys. A change must reach an observer with its key. Writes made
 * through the store's editor must show up in the defaults.
 */
package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.content.SharedPreferences;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;

import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class PreferenceStoreTest {

    Context context;
    /**
     * The SharedPreferences the settings screens write to; the store must reflect it.
     */
    SharedPreferences defaults;
    PreferenceStore store;

    @Before
    public void setUp() {
        context = RuntimeEnvironment.getApplication();
        defaults = PrefsHelper.getPreferences(context);
        store = PreferenceProvider.getPreferenceStore(context);
        // Android creates the app's providers when its process starts, Robolectric on first use.
        store.getString("none", null);
    }

    @Test
    public void valuesWrittenBySettingsScreensAreReadThroughTheStore() {
        // commit() writes synchronously, so the reads below see every value.
        defaults.edit()
                .putString("music_player", "{\"pkg\":\"a.b\"}")
                .putBoolean("music_layout_expand", true)
                .putBoolean("record_with_audio", false)
                .putInt("position", 1)
                .putString("preference_video_bitrate", "800")
                .putLong("long_key", 7L)
                .putFloat("float_key", 1.5f)
                .commit();

        assertEquals("{\"pkg\":\"a.b\"}", store.getString("music_player", null));
        assertTrue(store.getBoolean("music_layout_expand", false));
        assertFalse(store.getBoolean("record_with_audio", true));
        assertEquals(1, store.getInt("position", 3));
        // A list preference stores its value as text; it still reads as a number.
        assertEquals(800, store.getInt("preference_video_bitrate", 0));
        assertEquals(7L, store.getLong("long_key", 0L));
        assertEquals(1.5f, store.getFloat("float_key", 0f), 0f);
        // A missing key gives the caller's default.
        assertEquals(3, store.getInt("missing", 3));
        assertEquals("none", store.getString("missing", "none"));
    }

    @Test
    public void aChangeReachesAListenerWithItsKey() {
        final List<String> keys = new ArrayList<>();
        PreferenceStore.PreferenceChangeListener listener = new PreferenceStore.PreferenceChangeListener() {
            @Override
            public void onPreferenceChanged(String key, String type) {
                keys.add(key);
            }
        };
        ((ProviderPreferences) store).addObserver(listener);

        defaults.edit().putString("favorite_action_choose", "x").commit();
        // Change notifications arrive through the main looper, so it is idled before the
        // listener's list is checked.
        ShadowLooper.idleMainLooper();

        // Only the last key is checked, so other notifications delivered earlier do not fail the
        // test.
        assertEquals("favorite_action_choose", keys.get(keys.size() - 1));
    }

    @Test
    public void theStoresEditorWritesThroughTheProvider() {
        // The asserts read the defaults right after apply(), so the write has to be visible there
        // at once.
        store.edit().putString("favorite_action_choose", "a").putInt("position", 2).apply();
        assertEquals("a", defaults.getString("favorite_action_choose", null));
        assertEquals(2, defaults.getInt("position", 0));

        store.edit().remove("position").apply();
        assertFalse(defaults.contains("position"));

        // The test expects clear() alone, with no apply() call, to have removed the key from the
        // defaults.
        store.edit().clear();
        assertFalse(defaults.contains("favorite_action_choose"));
    }
}
