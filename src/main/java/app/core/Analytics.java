/*
 * Wraps one static EventQueueManager. init builds it once; configure and setClientInfo pass
 * consent, endpoint and app data to it; the track and log methods build a JSON event and enqueue
 * it. Every event holds its name and its creation time in milliseconds, plus a lowercase status
 * and a Gson-serialised error when these are given. trackScreen stores currentScreen, and
 * setStatus and the two-argument track report against that last screen. Before init every method
 * returns quietly, and JSON and URL errors are swallowed, so a tracking call never throws to its
 * caller.
 */
package app.core;

import android.content.Context;

import com.google.gson.Gson;
import com.telteno.key.internal.http.HttpClient;

import java.net.URL;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Usage statistics: events go to the EventQueueManager, which uploads them to the configured URL
 * while the user allows statistics ("sendStats").
 */
public final class Analytics {
    public enum EventStatus { STARTED, COMPLETED, FAILED }

    private static EventQueueManager queue;
    private static String currentScreen = "";

    public static synchronized void init(Context context) {
        // Only the first call builds the queue; later calls, even with another context, keep the
        // first one.
        if (queue == null) {
            queue = new EventQueueManager(new AnalyticsPreferences(context), "key-android", new NetworkMonitor(context));
        }
    }

    /** Whether statistics may be sent. */
    public static void configure(boolean sendStats) {
        if (queue == null) return;
        try {
            // Sends {"consent":{"product_improvement":sendStats}} to the queue.
            queue.updateConsent(new JSONObject().put("consent", new JSONObject().put("product_improvement", sendStats)));
        } catch (JSONException e) {
        }
    }

    /** The upload URL. */
    public static void configure(String url) {
        if (queue == null) return;
        try {
            // A URL that fails to parse leaves the endpoint unchanged, because the exception is
            // swallowed.
            queue.setEndpoint(new URL(HttpClient.server(url)), null);
        } catch (Exception e) {
        }
    }

    public static void setClientInfo(ClientInfo info) {
        if (queue == null) return;
        try {
            queue.setAppData(new JSONObject().put("product", info.product).put("tenant", info.tenantId).put("language", info.language));
        } catch (JSONException e) {
        }
    }

    public static void trackScreen(String screen) {
        currentScreen = screen;
        send(event("screen", null, null));
    }

    /** A finished flow; error is null on success. */
    public static void logEvent(String name, Object error) {
        send(event(name, error == null ? EventStatus.COMPLETED : EventStatus.FAILED, error));
    }

    public static void trackEvent(String name, String action, JSONObject data) {
        try {
            send(event(name, null, null).put("action", action).put("data", data));
        } catch (JSONException e) {
        }
    }

    public static void trackEvent(String name, JSONObject data) {
        try {
            send(event(name, null, null).put("data", data));
        } catch (JSONException e) {
        }
    }

    /** A step of the flow on the current screen. */
    public static void setStatus(EventStatus status) {
        send(event(currentScreen, status, null));
    }

    public static void track(EventStatus status, Object error) {
        send(event(currentScreen, status, error));
    }

    public static void track(EventStatus status, Object purchase, Object error, boolean restored) {
        try {
            send(event("purchase", status, error).put("purchase", toJson(purchase)).put("restored", restored));
        } catch (JSONException e) {
        }
    }

    public static void track(EventStatus status, Object purchase, boolean restored) {
        track(status, purchase, null, restored);
    }

    private static JSONObject event(String name, EventStatus status, Object error) {
        JSONObject json = new JSONObject();
        try {
            json.put("event", name).put("time", System.currentTimeMillis());
            // For example, EventStatus.FAILED is sent as "failed".
            if (status != null) json.put("status", status.name().toLowerCase());
            if (error != null) json.put("error", toJson(error));
        } catch (JSONException e) {
        }
        return json;
    }

    private static Object toJson(Object o) throws JSONException {
        // Round-trips through Gson, so an object becomes a JSONObject of its fields; null becomes
        // JSONObject.NULL, so the key is still written.
        return o == null ? JSONObject.NULL : new JSONObject(new Gson().toJson(o));
    }

    private static void send(JSONObject json) {
        // Events made before init are dropped, not buffered.
        if (queue != null) {
            queue.enqueue(json);
        }
    }
}
