/*
 * A StringStore for the analytics queue, backed by a private SharedPreferences file. Reads and
 * writes are synchronized on the instance, and writes reach the disk later through apply.
 */
package app.core;

import android.content.Context;
import android.content.SharedPreferences;



public final class AnalyticsPreferences implements StringStore {

    private final SharedPreferences prefs;

    /**
     * MODE_PRIVATE limits the file to this app's user ID.
     */
    public AnalyticsPreferences(Context context) {
        prefs = context.getSharedPreferences("com.telteno.ups", Context.MODE_PRIVATE);
    }

    @Override
    public final synchronized String getString(String key, String defaultValue) {
        return prefs.getString(key, defaultValue);
    }

    @Override
    public final synchronized void putString(String key, String value) {
        // apply() updates memory at once and writes to disk asynchronously.
        prefs.edit().putString(key, value).apply();
    }

}
