/*
 * Calls encryptAndSend on the given RecordSet, for the main-looper path of a save.
 */
package app.core;

final class SyncRunnable implements Runnable {
    private RecordSet records;

    SyncRunnable(RecordSet records) {
        this.records = records;
    }

    @Override
    public final void run() {
        records.encryptAndSend();
    }
}
