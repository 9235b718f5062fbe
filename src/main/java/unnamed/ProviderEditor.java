/*
 * SharedPreferences.Editor that collects edits in a ContentValues and writes them with an insert
 * into a content provider URI instead of a preferences file. The put methods only stage values;
 * apply and commit send the whole staged set in one insert, while clear deletes through the same
 * URI at once. The staged values are never emptied in this class, so each later apply or commit
 * resends everything put so far.
 */
package unnamed;

import android.content.ContentValues;
import android.content.Context;
import android.content.SharedPreferences.Editor;
import android.net.Uri;

import com.solteno.preferences.PreferencesProviderPro;

import java.util.Set;

public class ProviderEditor implements Editor {

    public final Context context;
    public final ContentValues values = new ContentValues();

    public ProviderEditor(Context context) {
        this.context = context;
    }

    @Override
    public void apply() {
        // Any Throwable from building the URI or from the insert is swallowed, so apply gives no
        // sign of failure.
        try {
            final Uri uri = PreferencesProviderPro.buildUri(context, "key", "type");
            context.getContentResolver().insert(uri, values);
        } catch (Throwable ignore) {
        }
    }

    @Override
    public Editor clear() {
        // Deletes right away rather than at apply or commit, and leaves the staged values in
        // place.
        final Uri uri = PreferencesProviderPro.buildUri(context, "key", "type");
        context.getContentResolver().delete(uri, null, null);
        return this;
    }

    @Override
    public boolean commit() {
        try {
            // True only when the resolver returns a non-null URI; any Throwable yields false.
            return context.getContentResolver().insert(PreferencesProviderPro.buildUri(context, "key", "type"), values) != null;
        } catch (Throwable ignore) {
            return false;
        }
    }

    @Override
    public Editor putBoolean(String key, boolean value) {
        values.put(key, value);
        return this;
    }

    @Override
    public Editor putFloat(String key, float value) {
        values.put(key, value);
        return this;
    }

    @Override
    public Editor putInt(String key, int value) {
        values.put(key, value);
        return this;
    }

    @Override
    public Editor putLong(String key, long value) {
        values.put(key, value);
        return this;
    }

    @Override
    public Editor putString(String key, String value) {
        values.put(key, value);
        return this;
    }

    @Override
    public Editor putStringSet(String key, Set<String> values) {
        // The set is not staged, so string sets never reach the provider.
        return this;
    }

    @Override
    public Editor remove(String key) {
        // Removal is staged as a null value for the key, and the next insert carries it to the
        // provider.
        values.putNull(key);
        return this;
    }

}
