/*
 * Empties the unthemed entries of a platform ThemedResourceCache through reflection. The class and
 * its mUnthemedEntries field are looked up at most once per process, and static fields keep both
 * the result and the fact that a lookup happened. A missing class or field turns every later call
 * into an early return.
 */
package app.core;

import android.util.LongSparseArray;

import java.lang.reflect.Field;

/**
 * Caches reflective lookups of platform-internal resource cache members.
 */
public final class ResourcesFlusher {
    private static boolean classLookupDone;
    /**
     * Null after a failed lookup; read together with classLookupDone.
     */
    private static Class themedResourceCacheClass;

    private static boolean fieldLookupDone;
    /**
     * Made accessible once, when found, so later reads skip the access check.
     */
    private static Field unthemedEntriesField;

    private final boolean initialized = true;
    private final String className;

    static boolean ready;
    static boolean resolved;
    static Field densityField;
    static Field mapField;

    /**
     * The argument must be a ThemedResourceCache instance. Any other type makes Field.get throw an
     * unchecked IllegalArgumentException, and null throws NullPointerException.
     */
    static void clearThemedCache(final Object context) {
        // First, let's get the ThemedResourceCache class
        if (!classLookupDone) {
            try {
                themedResourceCacheClass = Class.forName("android.content.res.ThemedResourceCache");
            } catch (ClassNotFoundException ignored) {
            }
            // A failed lookup is also remembered, so later calls return at once without retrying.
            classLookupDone = true;
        }
        if (themedResourceCacheClass == null) {
            return;
        }

        // Now lets get the mUnthemedEntries field.
        if (!fieldLookupDone) {
            try {
                unthemedEntriesField = themedResourceCacheClass.getDeclaredField("mUnthemedEntries");
                unthemedEntriesField.setAccessible(true);
            } catch (NoSuchFieldException ignored) {
            }
            // Set even when the field is missing, in the same way as the class flag above.
            fieldLookupDone = true;
        }
        if (unthemedEntriesField == null) {
            return;
        }

        LongSparseArray longSparseArray = null;
        try {
            // An inaccessible read leaves the array null, so nothing is cleared.
            longSparseArray = (LongSparseArray) unthemedEntriesField.get(context);
        } catch (IllegalAccessException ignored) {
        }
        if (longSparseArray != null) {
            // Clears the cache's own array in place, so the object passed in holds no unthemed
            // entries afterwards.
            longSparseArray.clear();
        }
    }

    /**
     * Records the runtime class name. A null object throws NullPointerException.
     */
    public ResourcesFlusher(Object object) {
        className = object.getClass().getName();
    }
}
