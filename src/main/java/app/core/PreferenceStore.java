/*
 * Static access to one private SharedPreferences file, which is opened once and reused by every
 * getter and setter. Each getter has its own default for a missing key: "" for strings, -1 for
 * ints, false for booleans and true for settings. Writes use apply, so later reads see the new
 * value at once while the disk write happens in the background.
 */
package app.core;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * The app's settings, kept in SharedPreferences. Missing strings read as "".
 */
public final class PreferenceStore {
    private static SharedPreferences prefs;

    /**
     * Synchronized and idempotent: a second call, or one made through the lazy path in prefs(),
     * keeps the file that was opened first.
     */
    public static synchronized void init(Context context) {
        if (prefs == null) {
            prefs = context.getApplicationContext().getSharedPreferences("com.telteno.key", Context.MODE_PRIVATE);
        }
    }

    // InitTask runs in the background, so a screen may read before init: use the application then.
    private static SharedPreferences prefs() {
        if (prefs == null) {
            init(AppContext.getAppContext());
        }
        return prefs;
    }

    public static String getString(String key) {
        return prefs().getString(key, "");
    }

    public static void putString(String key, String value) {
        prefs().edit().putString(key, value).apply();
    }

    /** -1 when unset. */
    public static int getInt(String key) {
        return prefs().getInt(key, -1);
    }

    public static boolean getBoolean(String key) {
        return prefs().getBoolean(key, false);
    }

    public static void putBoolean(String key, boolean value) {
        prefs().edit().putBoolean(key, value).apply();
    }

    /** A switch that is on until the user turns it off. */
    public static boolean getSetting(String key) {
        return prefs().getBoolean(key, true);
    }
}
