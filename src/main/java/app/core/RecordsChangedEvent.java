/*
 * Immutable bus event; TokenAdoptionResponseHandler posts it with removed false after adding a
 * ticket.
 */
package app.core;

/** The records (entries or tickets) changed; removed is true when an entry was deleted. */
public final class RecordsChangedEvent {
    public final boolean removed;

    public RecordsChangedEvent(boolean removed) {
        this.removed = removed;
    }
}
