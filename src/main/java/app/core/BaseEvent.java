package app.core;

/** An entry was saved; removed when it was a deletion. */
public final class BaseEvent {
    public final boolean removed;

    public BaseEvent(boolean removed) {
        this.removed = removed;
    }
}
