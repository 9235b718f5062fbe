package unnamed;

import android.content.Context;

/**
 * Hands out the one shared store of the application, so its provider observer is registered once.
 */
public class PreferenceProvider {

    public static ProviderPreferences store;

    public static synchronized PreferenceStore getPreferenceStore(Context context) {
        if (store == null || store.context != context.getApplicationContext()) {
            store = new ProviderPreferences(context.getApplicationContext());
        }
        return store;
    }
}
