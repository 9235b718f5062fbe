/*
 * Resolves a color resource to a ColorStateList. On API 23 and up it uses the platform call; below
 * that it inflates the XML itself with the context's theme. Inflated lists go into a per-Context
 * cache keyed by resource id, and each entry remembers the Configuration it was built under, so a
 * lookup under a different configuration drops the entry and the list is rebuilt. Cache reads and
 * writes share one lock, while the scratch TypedValue is kept per thread so concurrent callers
 * never share it. Drawables are passed straight to the appcompat resource manager.
 */
package unnamed;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.res.ColorStateList;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.content.res.XmlResourceParser;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.util.SparseArray;
import android.util.TypedValue;

import androidx.appcompat.widget.ResourceManagerInternal;
import androidx.core.content.ContextCompat;
import androidx.core.content.res.ColorStateListInflaterCompat;

import java.util.WeakHashMap;

@SuppressLint("RestrictedAPI")
public final class ColorStateListCompat {

    /**
     * Per-thread scratch value reused by getValue, so a lookup needs no new allocation and threads
     * never overwrite each other's result.
     */
    public static final ThreadLocal<TypedValue> TYPED_VALUE = new ThreadLocal<>();
    /**
     * Weak keys let a Context be collected without removing its entries by hand; each SparseArray
     * maps a resource id to its cached entry.
     */
    public static final WeakHashMap<Context, SparseArray<ColorStateListCacheEntry>> COLOR_STATE_LIST_CACHE = new WeakHashMap<>(0);
    /**
     * Guards both the map and the SparseArrays inside it, since neither is synchronized on its
     * own.
     */
    public static final Object CACHE_LOCK = new Object();

    public static ColorStateList getColorStateList(Context context, int resId) {
        // On API 23 and up the platform resolves and themes the list, so the cache is not
        // consulted at all.
        if (Build.VERSION.SDK_INT >= 23) {
            return context.getColorStateList(resId);
        }
        ColorStateList colorStateListFromCache = getCachedColorStateList(context, resId);
        if (colorStateListFromCache != null) {
            return colorStateListFromCache;
        }
        Resources resources = context.getResources();
        TypedValue value = TYPED_VALUE.get();
        if (value == null) {
            value = new TypedValue();
            TYPED_VALUE.set(value);
        }
        // resolveRefs is true, so a reference is followed to its final value before the type check
        // below.
        resources.getValue(resId, value, true);
        ColorStateList colorStateList = null;
        // plain color values (types 28..31) are not inflated from XML
        if (!(value.type >= 28 && value.type <= 31)) {
            Resources xmlResources = context.getResources();
            XmlResourceParser xmlResource = xmlResources.getXml(resId);
            // Any exception while parsing leaves colorStateList null, which sends the call to the
            // ContextCompat fallback; the parser is closed either way.
            try {
                colorStateList = ColorStateListInflaterCompat.createFromXml(xmlResources, xmlResource, context.getTheme());
            } catch (Exception e) {
            } finally {
                xmlResource.close();
            }
        }
        // Only lists inflated here are cached; plain colors go through ContextCompat on every
        // call.
        if (colorStateList != null) {
            addColorStateListToCache(context, resId, colorStateList);
            return colorStateList;
        }
        // Reached for plain colors and for XML that failed to inflate.
        return ContextCompat.getColorStateList(context, resId);
    }

    /**
     * Skips the color cache and delegates to the appcompat resource manager.
     */
    public static Drawable getDrawable(Context context, int resId) {
        return ResourceManagerInternal.get().getDrawable(context, resId);
    }

    /**
     * An entry counts only if its stored Configuration equals the current one. Otherwise the entry
     * is removed and null is returned, so after a rotation, for example, the list is inflated
     * again.
     */
    private static ColorStateList getCachedColorStateList(Context context, int resId) {
        ColorStateList colorStateList = null;
        synchronized (CACHE_LOCK) {
            SparseArray<ColorStateListCacheEntry> entries = COLOR_STATE_LIST_CACHE.get(context);
            if (!(entries == null || entries.size() <= 0)) {
                ColorStateListCacheEntry entry = entries.get(resId);
                if (entry != null) {
                    if (entry.configuration.equals(context.getResources().getConfiguration())) {
                        colorStateList = entry.colorStateList;
                    } else {
                        entries.remove(resId);
                    }
                }
            }
        }
        return colorStateList;
    }

    /**
     * Creates the Context's SparseArray on first use, then stores the list under resId together
     * with the configuration in effect at this moment.
     */
    private static void addColorStateListToCache(Context context, int resId, ColorStateList colorStateList) {
        synchronized (CACHE_LOCK) {
            SparseArray<ColorStateListCacheEntry> entries = COLOR_STATE_LIST_CACHE.get(context);
            if (entries == null) {
                entries = new SparseArray<>();
                COLOR_STATE_LIST_CACHE.put(context, entries);
            }
            entries.append(resId, new ColorStateListCacheEntry(colorStateList, context.getResources().getConfiguration()));
        }
    }

    /**
     * Pairs an inflated list with the Configuration in effect when it was built, for the equality
     * check in getCachedColorStateList.
     */
    public static class ColorStateListCacheEntry {
        public final ColorStateList colorStateList;
        public final Configuration configuration;

        public ColorStateListCacheEntry(ColorStateList colorStateList, Configuration configuration) {
            this.colorStateList = colorStateList;
            this.configuration = configuration;
        }
    }
}
