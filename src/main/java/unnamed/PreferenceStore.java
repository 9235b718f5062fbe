package unnamed;

import android.content.SharedPreferences;

/**
 * SharedPreferences read through the preferences provider; changes reach a PreferenceChangeListener.
 */
public interface PreferenceStore extends SharedPreferences {

    interface PreferenceChangeListener {

        void onPreferenceChanged(String key, String type);

        default void onReset() {
        }
    }
}
