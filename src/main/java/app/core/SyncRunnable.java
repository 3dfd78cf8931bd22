package app.core;

/**
 * Wraps encryptAndSend so it can be posted to a Handler.
 */
final class SyncRunnable implements Runnable {
    private RecordSet sync;

    SyncRunnable(RecordSet sync) {
        this.sync = sync;
    }

    @Override
    public final void run() {
        sync.encryptAndSend();
    }
}
