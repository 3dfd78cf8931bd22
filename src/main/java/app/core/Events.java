/*
 * Analytics event model. An Event wraps a JSON object, optionally merged with the consent settings
 * in force, and counts as sendable only once it carries a product_improvement consent value.
 * EventBatch gathers up to 50 events, builds their JSON array payload on demand and caches it.
 * When serialized, a batch is stored only as that payload and the event count.
 */
package app.core;

import java.io.IOException;
import java.io.ObjectOutputStream;
import java.io.Serializable;
import java.nio.charset.StandardCharsets;
import java.util.LinkedList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/** Analytics events and the batches they are uploaded in. */
final class Events {
    static final class Event {
        final JSONObject json;

        /** The consent settings in force are merged in, the event's own values winning. */
        Event(JSONObject data, JSONObject consentSettings) {
            json = data;
            try {
                JsonUtils.merge(consentSettings, json, false);
            } catch (JSONException e) {
            }
        }

        Event(JSONObject json) {
            this.json = json;
        }

        /** The event's own product-improvement consent; null when it carries none. */
        Boolean getConsentFlag() {
            JSONObject consent = json.optJSONObject("consent");
            // Example: {"consent":{"product_improvement":false}} gives FALSE, which is still
            // sendable. A missing key gives null. A non-boolean value such as "yes" reads as
            // false.
            return consent == null || !consent.has("product_improvement") ? null : consent.optBoolean("product_improvement");
        }

        /** Sendable once the user's consent is known for it. */
        boolean isSendable() {
            return getConsentFlag() != null;
        }
    }

    /** Up to 50 events; once queued it is stored as its payload and count. */
    static final class EventBatch implements Serializable {
        private static final long serialVersionUID = 1L;
        /**
         * Transient and initialised only by the constructor, so a deserialized batch has events
         * null; its payload and eventCount carry the data instead.
         */
        transient LinkedList<Event> events = new LinkedList<>();
        Integer eventCount;
        private byte[] payload;

        EventBatch(Event first) {
            if (first != null) {
                events.add(first);
            }
        }

        boolean add(Event event) {
            // A full batch refuses the event, and the caller needs a new batch for it.
            if (events.size() >= 50) {
                return false;
            }
            events.add(event);
            // Dropping the cached payload makes the next getPayload rebuild it with the new event.
            payload = null;
            return true;
        }

        /** The events as a JSON array in UTF-8. */
        byte[] getPayload() {
            // Built once and then cached until add changes the events.
            if (payload == null) {
                JSONArray array = new JSONArray();
                for (Event event : events) {
                    array.put(event.json);
                }
                payload = array.toString().getBytes(StandardCharsets.UTF_8);
            }
            return payload;
        }

        private void writeObject(ObjectOutputStream out) throws IOException {
            // Forces the payload to be built so defaultWriteObject stores it alongside the count.
            getPayload();
            if (eventCount == null) {
                // The count is fixed the first time the batch is written and kept on later writes.
                eventCount = events.size();
            }
            out.defaultWriteObject();
        }
    }
}
