/*
 * Recurses into nested objects, so a merge never drops keys that target has and source lacks.
 */
package app.core;

import org.json.JSONException;
import org.json.JSONObject;

import java.util.Iterator;

/**
 * JSON helpers.
 */
final class JsonUtils {
    private JsonUtils() {
    }

    /**
     * Copies the keys of source into target. Objects present in both are merged key by key; other
     * values already in target are replaced only when overwrite is set.
     */
    static void merge(JSONObject source, JSONObject target, boolean overwrite) throws JSONException {
        Iterator<String> keys = source.keys();
        while (keys.hasNext()) {
            String key = keys.next();
            Object value = source.get(key);
            Object existing = target.opt(key);
            // Recursion needs objects on both sides; an object in source over a plain value in
            // target is handled like any other value.
            if (value instanceof JSONObject && existing instanceof JSONObject) {
                merge((JSONObject) value, (JSONObject) existing, overwrite);
            } else if (existing == null || overwrite) {
                target.put(key, value);
            }
        }
    }
}
