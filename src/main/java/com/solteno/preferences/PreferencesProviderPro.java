/*
 * Exposes one preferences store through a content provider. Query reads a single value by the
 * second path segment, insert writes a batch of typed values, and delete clears the store. The
 * provider registers itself as the store's change listener in onCreate, so changes to the store
 * reach observers as notifications whose URI carries the value's type and key. Those URIs are
 * built by buildUri from the package name kept in the static baseUri.
 */
package com.solteno.preferences;

import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Context;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;

import unnamed.PrefsHelper;

/**
 * Serves the app's default SharedPreferences as content URIs of the form base/type/key, and
 * announces every change of that file under such a URI.
 */
public class PreferencesProviderPro extends ContentProvider
        implements SharedPreferences.OnSharedPreferenceChangeListener {

    /**
     * Shared by every caller and null until init or onCreate runs, which is why buildUri checks it
     * first.
     */
    public static Uri baseUri;

    public SharedPreferences preferences;

    public static void init(Context context) {
        baseUri = Uri.parse("content://" + context.getPackageName() + ".preferences");
    }

    /**
     * The path is type then key, so for key "volume" holding an Integer the URI ends in
     * /integer/volume, and query reads the key back from segment 1.
     */
    public static Uri buildUri(Context context, String key, String type) {
        if (baseUri == null) {
            init(context);
        }
        return baseUri.buildUpon().appendPath(type).appendPath(key).build();
    }

    @Override
    public boolean onCreate() {
        init(getContext());
        preferences = PrefsHelper.getPreferences(getContext());
        preferences.registerOnSharedPreferenceChangeListener(this);
        return true;
    }

    @Override
    public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs,
                        String sortOrder) {
        // Segment 0 is the type and segment 1 the key. The type segment is not consulted here,
        // because the stored value decides what is returned. A URI with fewer than two segments
        // throws here.
        String key = uri.getPathSegments().get(1);
        MatrixCursor cursor = new MatrixCursor(new String[]{"value"});
        Object value = preferences.getAll().get(key);
        // Cursor has no boolean getter, so true is returned as 1 and false as 0.
        if (value instanceof Boolean) {
            value = (Boolean) value ? 1 : 0;
        }
        // A missing key yields an empty cursor that still has the single "value" column, never
        // null.
        if (value != null) {
            cursor.addRow(new Object[]{value});
        }
        return cursor;
    }

    @Override
    public Uri insert(Uri uri, ContentValues values) {
        SharedPreferences.Editor editor = preferences.edit();
        // The runtime type of each entry picks the putter; a null value or any other type, such as
        // Double, removes the key instead.
        for (String key : values.keySet()) {
            Object value = values.get(key);
            if (value instanceof Boolean) {
                editor.putBoolean(key, (Boolean) value);
            } else if (value instanceof Integer) {
                editor.putInt(key, (Integer) value);
            } else if (value instanceof Long) {
                editor.putLong(key, (Long) value);
            } else if (value instanceof Float) {
                editor.putFloat(key, (Float) value);
            } else if (value instanceof String) {
                editor.putString(key, (String) value);
            } else {
                editor.remove(key);
            }
        }
        // The listener registered in onCreate announces each changed key, so insert makes no
        // notifyChange call of its own.
        editor.apply();
        return uri;
    }

    @Override
    public int delete(Uri uri, String selection, String[] selectionArgs) {
        preferences.edit().clear().apply();
        // Observers of the base URI learn of the clear directly.
        getContext().getContentResolver().notifyChange(baseUri, null);
        return 0;
    }

    @Override
    public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
        return 0;
    }

    @Override
    public String getType(Uri uri) {
        return null;
    }

    @Override
    public void onSharedPreferenceChanged(SharedPreferences sharedPreferences, String key) {
        // A null key names no single entry, so only the base URI is notified.
        if (key == null) {
            getContext().getContentResolver().notifyChange(baseUri, null);
            return;
        }
        Object value = sharedPreferences.getAll().get(key);
        // The type segment is "removed" once the key is gone, otherwise the lowercased class name,
        // so a Long gives "long" and a String gives "string".
        String type = value == null ? "removed" : value.getClass().getSimpleName().toLowerCase();
        getContext().getContentResolver().notifyChange(buildUri(getContext(), key, type), null);
    }
}
