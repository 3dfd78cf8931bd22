package app.core;

/** An entry was saved; removed when it was a deletion. */
public final class RecordsChangedEvent {
    public final boolean removed;

    public RecordsChangedEvent(boolean removed) {
        this.removed = removed;
    }
}
