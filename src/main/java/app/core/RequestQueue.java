/*
 * Keeps upload batches in arrival order. add marks the queue dirty and recounts the pending
 * events, and serialize turns the whole list into one Base64 string, clearing dirty only when that
 * succeeds.
 */
package app.core;

import android.util.Base64;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.ObjectOutputStream;
import java.util.LinkedList;

import app.core.Events.EventBatch;

/** Batches waiting for upload. */
final class RequestQueue {
    final LinkedList<EventBatch> batches = new LinkedList<>();
    boolean dirty;
    int pendingCount;

    void add(EventBatch batch) {
        batches.add(batch);
        dirty = true;
        updateCount();
    }

    /** Counts the events in all batches. */
    void updateCount() {
        int count = 0;
        for (EventBatch batch : batches) {
            // A batch's eventCount wins when it is set; otherwise its events list is counted. For
            // example, one batch with eventCount 3 and one with 2 events give 5.
            count += batch.eventCount == null ? batch.events.size() : batch.eventCount;
        }
        pendingCount = count;
    }

    /** The batches as Base64 of a Java-serialized list; "" if that fails. */
    String serialize() {
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        try (ObjectOutputStream out = new ObjectOutputStream(bytes)) {
            out.writeObject(batches);
        } catch (IOException e) {
            // Any IOException, including one for a batch that is not Serializable, returns "" and
            // leaves dirty set.
            return "";
        }
        dirty = false;
        return Base64.encodeToString(bytes.toByteArray(), Base64.DEFAULT);
    }
}
