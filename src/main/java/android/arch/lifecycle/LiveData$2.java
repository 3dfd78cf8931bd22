package android.arch.lifecycle;

import android.text.TextUtils;

import java.util.ArrayList;

import app.core.PreferenceStore;
import app.core.TicketStore;

/**
 * The app's favourite entry ids (at most eight), kept in the "favorites" preference.
 * Not lifecycle code: the name is the one the app's code uses.
 */
public final class LiveData$2 {
    public static ArrayList<String> ˊ = new ArrayList<>();

    private static void store() {
        PreferenceStore.putString("favorites", TextUtils.join(",", ˊ));
    }

    /** Removes a favourite. */
    public static void ॱ(String id) {
        if (ˊ.remove(id)) {
            store();
        }
    }

    /** Adds a favourite; null when refused: no licence (premium feature) or eight already kept. */
    public static Object ˋ(String id) {
        if (ˊ.contains(id)) {
            return id;
        }
        if (ˊ.size() >= 8 || TicketStore.findBestTicket() == null) {
            return null;
        }
        ˊ.add(id);
        store();
        return id;
    }

    public static boolean ˎ(String id) {
        return ˊ.contains(id);
    }
}
