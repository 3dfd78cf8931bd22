/*
 * Immutable bus event carrying one status string; RegisterActivity receives it through
 * onSyncResult.
 */
package app.core;

/** Outcome of storing and syncing the vault: "syncnoerror" or "syncupdateerror". */
public final class SyncStatusEvent {
    public final String status;

    public SyncStatusEvent(String status) {
        this.status = status;
    }
}
