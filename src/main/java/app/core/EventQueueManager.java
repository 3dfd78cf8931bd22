/*
 * Collects JSON events, persists them through StringStore and uploads them in batches from a
 * single scheduler thread. enqueue and updateConsent filter events by consent, move sendable ones
 * from pendingEvents into pendingBatch, queue full batches in RequestQueue, save state and call
 * scheduleUpload. scheduleUpload hands this object to a DataUploadTask as its UploadSource, whose
 * peekBatch, removeBatch and notifyResult give out the head batch, drop a sent batch and record
 * the outcome, clearing scheduledRequest and rescheduling with backoff. After construction fields
 * change only under the instance lock; the network listener reads scheduledRequest without it.
 */
package app.core;

import android.net.NetworkInfo;
import android.util.Base64;
import android.util.Log;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.io.ObjectInputStream;
import java.net.URL;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.ScheduledFuture;
import java.util.concurrent.TimeUnit;

import javax.net.ssl.SSLSocketFactory;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import app.core.DataUploadTask.UploadSource;
import app.core.Events.Event;
import app.core.Events.EventBatch;

final class EventQueueManager implements UploadSource {
    /**
     * Unit for retryDelay and for the listener's remaining-delay check, so these delays are all in
     * seconds.
     */
    private static final TimeUnit DELAY_UNIT = TimeUnit.SECONDS;
    private final String apiKey;
    private JSONObject appData = null;
    /**
     * Fired by the flush timer; passes immediate=true so the upload starts even below
     * minPendingCount.
     */
    private Runnable flushRunnable = new Runnable() {
        @Override
        public final void run() {
            EventQueueManager.this.scheduleUpload(true);
        }
    };
    /**
     * Seconds before the flush timer forces an upload; at 0 or below no timer is started.
     */
    private long flushDelaySeconds = 300;
    /**
     * Pending count at which scheduleUpload sends without the immediate flag; at 1 any pending
     * event is enough.
     */
    private int minPendingCount = 1;
    private final NetworkMonitor networkMonitor;
    /**
     * Batch being filled by moveSentEvents; it is queued when full or when peekBatch finds the
     * queue empty.
     */
    private EventBatch pendingBatch = new EventBatch(null);
    /**
     * Events not yet in a batch, because they are not sendable yet or were added since the last
     * move.
     */
    private final LinkedList<Event> pendingEvents = new LinkedList<>();
    /**
     * Attached to each new Event and merged into pending events by updateConsent.
     */
    private JSONObject consentSettings = new JSONObject();
    /**
     * Consecutive failed uploads; sets retryDelay in notifyResult and is reset by removeBatch or a
     * RESET result.
     */
    private int failureCount = 0;
    /**
     * While null, scheduleUpload never starts a task.
     */
    private URL endpoint = null;
    private boolean productImprovementEnabled = true;
    private final RequestQueue queue = new RequestQueue();
    private JSONObject marketingInfo = null;
    /**
     * Seconds to wait before the next upload task runs.
     */
    private long retryDelay = 0;
    private final StringStore settings;
    private final ScheduledExecutorService scheduler = Executors.newSingleThreadScheduledExecutor();
    private SSLSocketFactory socketFactory = null;
    private ScheduledFuture<?> scheduledFlush = null;
    /**
     * Non-null from scheduling until notifyResult, which keeps scheduleUpload from starting a
     * second task.
     */
    private ScheduledFuture<Object> scheduledRequest = null;

    public EventQueueManager(StringStore settings, String apiKey, NetworkMonitor networkMonitor) {
        this.settings = settings;
        this.apiKey = apiKey;
        this.networkMonitor = networkMonitor;
        NetworkMonitor.Listener networkStateObserver = new NetworkMonitor.Listener() {
            @Override
            public final void onNetworkChanged(boolean isConnected, String type, String uri) {
                if (isConnected) {
                    // Send right away instead of waiting out a long retry delay. The field is read
                    // once, as the scheduler thread may null it meanwhile.
                    ScheduledFuture<Object> request = EventQueueManager.this.scheduledRequest;
                    if (request != null && !request.isDone()) {
                        long delay = request.getDelay(EventQueueManager.DELAY_UNIT);
                        // Only a request still more than 10 seconds away is cancelled;
                        // cancel(false) leaves an already running task alone, and RESET clears the
                        // backoff and schedules a new task at once.
                        if (delay > 10) {
                            request.cancel(false);
                            EventQueueManager.this.notifyResult(UploadSource.Result.RESET);
                        }
                    }
                    // After a RESET this finds a task already scheduled and does nothing;
                    // otherwise it starts an upload if anything is pending.
                    EventQueueManager.this.scheduleUpload(true);
                }
            }
        };
        networkMonitor.listeners.add(networkStateObserver);
        // Loads saved events, marketing info and queued batches before any enqueue can persist
        // over them.
        restoreState();
    }

    public final void enqueue(JSONObject data) {
        synchronized (this) {
            try {
                // force_send in the event's own consent object lets it through even when product
                // improvement is off.
                boolean forceSend = data.has("consent") && data.getJSONObject("consent").optBoolean("force_send", false);
                if (this.productImprovementEnabled || forceSend) {
                    if (data.has("marketing")) {
                        // The latest marketing object is remembered, saved for restoreState and
                        // copied into later events that carry none.
                        this.marketingInfo = data.getJSONObject("marketing");
                        this.settings.putString("persistentMarketingInfo", this.marketingInfo.toString());
                    } else if (this.marketingInfo != null) {
                        data.put("marketing", this.marketingInfo);
                    }
                    if (this.appData != null) {
                        data.put("app_data", this.appData);
                    }
                    this.pendingEvents.add(new Event(data, this.consentSettings));
                    // Passing true makes persistState batch sendable events before saving.
                    persistState(true);
                    scheduleFlush();
                }
            } catch (JSONException e) {
                // A consent or marketing value that is present but not an object throws, and the
                // event is not queued.
                Log.getStackTraceString(e);
            }
        }
    }

    public final void updateConsent(JSONObject consentData) {
        synchronized (this) {
            this.consentSettings = consentData;
            if (consentData.has("consent")) {
                try {
                    // product_improvement defaults to true when the consent object omits it.
                    this.productImprovementEnabled = consentData.getJSONObject("consent").optBoolean("product_improvement", true);
                } catch (JSONException e) {
                    Log.getStackTraceString(e);
                }
            }
            Iterator<Event> iter = this.pendingEvents.iterator();
            while (iter.hasNext()) {
                Event pendingEvent = iter.next();
                boolean hasConsentFlag = pendingEvent.getConsentFlag() != null;
                // An event whose own flag is false is dropped, one without a flag is dropped when
                // product improvement is now off, and every other event gets the new consent
                // merged into its JSON.
                if (hasConsentFlag && !pendingEvent.getConsentFlag() || !hasConsentFlag && !this.productImprovementEnabled) {
                    iter.remove();
                } else {
                    try {
                        JsonUtils.merge(consentData, pendingEvent.json, false);
                    } catch (JSONException e2) {
                        Log.getStackTraceString(e2);
                    }
                }
            }
            persistState(true);
            scheduleFlush();
        }
    }

    public final synchronized void setAppData(JSONObject newAppData) {
        this.appData = newAppData;
    }

    public final synchronized void setEndpoint(URL url, SSLSocketFactory factory) {
        this.endpoint = url;
        this.socketFactory = factory;
        // Uploads are skipped while endpoint is null, so setting it may start the first upload.
        scheduleUpload(true);
    }

    /**
     * The list is cleared first; invalid JSON leaves it empty or holding only the objects read
     * before the bad element.
     */
    private synchronized void loadEvents(String json, LinkedList<Event> events) {
        events.clear();
        try {
            JSONArray array = new JSONArray(json);
            for (int i = 0; i < array.length(); i++) {
                events.add(new Event(array.getJSONObject(i)));
            }
        } catch (JSONException e) {
        }
    }

    /**
     * Events in pendingBatch are saved in one array with pendingEvents, so after a restart
     * restoreState reloads them all into pendingEvents and batches them again.
     */
    private synchronized String serializeEvents(LinkedList<Event> list1, LinkedList<Event> list2) {
        JSONArray array;
        array = new JSONArray();
        if (list1 != null) {
            Iterator<Event> iter = list1.iterator();
            while (iter.hasNext()) {
                array.put(iter.next().json);
            }
        }
        if (list2 != null) {
            Iterator<Event> iter2 = list2.iterator();
            while (iter2.hasNext()) {
                array.put(iter2.next().json);
            }
        }
        return array.toString();
    }

    /**
     * Each event whose isSendable is true goes into pendingBatch and leaves pendingEvents; when
     * add refuses it, the full batch is queued and a new batch starts with that event, while other
     * events wait for a later call.
     */
    private synchronized void moveSentEvents() {
        Iterator<Event> iter = this.pendingEvents.iterator();
        while (iter.hasNext()) {
            Event pendingEvent = iter.next();
            if (pendingEvent.isSendable()) {
                boolean batchIsFull = !this.pendingBatch.add(pendingEvent);
                if (batchIsFull) {
                    this.queue.add(this.pendingBatch);
                    this.pendingBatch = new EventBatch(pendingEvent);
                }
                iter.remove();
            }
        }
    }

    private synchronized void restoreState() {
        loadEvents(this.settings.getString("pendingEvents", "[]"), this.pendingEvents);
        try {
            String savedJson = this.settings.getString("persistentMarketingInfo", "");
            if (!savedJson.isEmpty()) {
                this.marketingInfo = new JSONObject(savedJson);
            }
        } catch (JSONException e) {
        }
        // Queued batches are stored as Base64 of a Java-serialized LinkedList of EventBatch; any
        // failure leaves the queue without them, and updateCount recomputes the pending count
        // after they are added.
        String savedRequests = this.settings.getString("pendingRequests", "");
        if (!savedRequests.isEmpty()) {
            ObjectInputStream stream = null;
            try {
                stream = new ObjectInputStream(new ByteArrayInputStream(Base64.decode(savedRequests, Base64.DEFAULT)));
                @SuppressWarnings("unchecked")
                LinkedList<EventBatch> savedBatches = (LinkedList<EventBatch>) stream.readObject();
                this.queue.batches.addAll(savedBatches);
                this.queue.updateCount();
            } catch (Exception e) {
                Log.getStackTraceString(e);
            } finally {
                if (stream != null) {
                    try {
                        stream.close();
                    } catch (IOException e) {
                        Log.getStackTraceString(e);
                    }
                }
            }
            // The queue now matches what is stored, so persistState need not rewrite it until it
            // changes.
            this.queue.dirty = false;
        }
        // Batches any restored events that are sendable.
        moveSentEvents();
    }

    private synchronized void persistState(boolean pendingEventsChanged) {
        // Batching first keeps the saved event list and the saved batches consistent with each
        // other.
        if (pendingEventsChanged) {
            moveSentEvents();
        }
        this.settings.putString("pendingEvents", serializeEvents(this.pendingEvents, this.pendingBatch.events));
        // Batches are rewritten only when the queue is marked dirty, as removeBatch does.
        if (this.queue.dirty) {
            this.settings.putString("pendingRequests", this.queue.serialize());
        }
    }

    private synchronized void scheduleFlush() {
        scheduleUpload(false);
    }

    public final synchronized void scheduleUpload(boolean immediate) {
        // Counts queued events plus pendingBatch's size, using eventCount when set; 3 queued and 2
        // in the batch give 5.
        int totalPending = this.queue.pendingCount + (this.pendingBatch.eventCount == null ? this.pendingBatch.events.size() : this.pendingBatch.eventCount.intValue());
        // Nothing is scheduled without an endpoint, while a task is already scheduled, or with
        // nothing pending.
        if (this.endpoint != null && this.scheduledRequest == null && totalPending != 0) {
            if (immediate || totalPending >= this.minPendingCount) {
                // A direct send replaces any pending flush timer.
                if (this.scheduledFlush != null) {
                    this.scheduledFlush.cancel(false);
                    this.scheduledFlush = null;
                }
                DataUploadTask task = new DataUploadTask(this, this.endpoint, this.apiKey, this.socketFactory);
                // Runs after retryDelay seconds, which is 0 until a failure is reported.
                this.scheduledRequest = this.scheduler.schedule(task, this.retryDelay, DELAY_UNIT);
            } else {
                // At most one flush timer is pending at a time.
                if (this.scheduledFlush == null && this.flushDelaySeconds > 0) {
                    this.scheduledFlush = this.scheduler.schedule(this.flushRunnable, this.flushDelaySeconds, TimeUnit.SECONDS);
                }
            }
        }
    }

    @Override
    public final synchronized EventBatch peekBatch() {
        if (this.queue.batches.size() == 0) {
            if ((this.pendingBatch.eventCount == null ? this.pendingBatch.events.size() : this.pendingBatch.eventCount.intValue()) == 0) {
                return null;
            }
            this.queue.add(this.pendingBatch);
            this.pendingBatch = new EventBatch(null);
        }
        return this.queue.batches.getFirst();
    }

    @Override
    public final boolean isNetworkAvailable() {
        // No active network yields false.
        NetworkInfo netInfo = this.networkMonitor.connectivityManager.getActiveNetworkInfo();
        return netInfo != null && netInfo.isConnected();
    }

    @Override
    public final synchronized void removeBatch(EventBatch batch) {
        Object[] objArr = new Object[2];
        objArr[0] = Integer.valueOf(batch.eventCount == null ? batch.events.size() : batch.eventCount.intValue());
        objArr[1] = Integer.valueOf(batch.getPayload().length);
        // Marks the queue dirty so persistState(false) rewrites the stored batches without
        // rebatching events; resetting failureCount makes the next failure start again at 10
        // seconds.
        this.queue.dirty = true;
        this.queue.batches.remove(batch);
        this.queue.updateCount();
        persistState(false);
        this.failureCount = 0;
    }

    @Override
    public final synchronized void notifyResult(int reason) {
        // Cleared first so the scheduleUpload call below can start a new task.
        this.scheduledRequest = null;
        // FINISHED only releases scheduledRequest; a later enqueue or network change schedules the
        // next upload.
        if (reason != UploadSource.Result.FINISHED) {
            if (reason == UploadSource.Result.RESET) {
                this.failureCount = 0;
                this.retryDelay = 0;
            } else {
                // Quadratic backoff, capped at one hour.
                this.failureCount++;
                // 1 failure waits 10 s, 2 wait 40 s and 3 wait 90 s; from 19 failures on, 3610 s
                // and more are cut to 3600.
                this.retryDelay = Math.min((long) (Math.pow((double) this.failureCount, 2.0d) * 10.0d), 3600);
            }
            scheduleUpload(true);
        }
    }
}
