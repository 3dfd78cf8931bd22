/*
 * Keeps the favourite ids in a static list. After every change it writes the whole list back as
 * one comma-joined preference string, so the stored value mirrors the list.
 */
package app.core;

import android.text.TextUtils;

import java.util.ArrayList;

/**
 * The app's favourite entry ids (at most eight), kept in the "favorites" preference.
 */
public final class Favorites {
    public static ArrayList<String> ids = new ArrayList<>();

    private static void store() {
        // For ids a and b this stores "a,b"; the order is the order in which they were added.
        PreferenceStore.putString("favorites", TextUtils.join(",", ids));
    }

    /** Removes a favourite. */
    public static void remove(String id) {
        // Storage is written only when the id was actually present.
        if (ids.remove(id)) {
            store();
        }
    }

    /** Adds a favourite; null when refused: no licence (premium feature) or eight already kept. */
    public static Object add(String id) {
        // An id already kept is returned as accepted, before either the limit or the licence check
        // runs.
        if (ids.contains(id)) {
            return id;
        }
        if (ids.size() >= 8 || TicketStore.findBestTicket() == null) {
            return null;
        }
        ids.add(id);
        store();
        return id;
    }

    public static boolean contains(String id) {
        return ids.contains(id);
    }
}
