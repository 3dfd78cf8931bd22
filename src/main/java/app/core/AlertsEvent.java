/*
 * A bus event for an alert fetch: error is fixed at construction, while tweets is a mutable field
 * set afterwards and may stay null.
 */
package app.core;

import com.telteno.key.internal.http.TwitterTweet;

import java.util.ArrayList;

/** The security alerts were fetched; error is null on success. */
public final class AlertsEvent {
    public final String error;
    public ArrayList<TwitterTweet> tweets;

    public AlertsEvent(String error) {
        this.error = error;
    }
}
