/*
 * Deferred action that, when run, asks its RecordSet to encrypt and send itself; it holds the set
 * it was given, not a copy.
 */
package app.core;

final class EncryptAndSendAction extends Action {
    private RecordSet records;

    EncryptAndSendAction(RecordSet records) {
        this.records = records;
    }

    @Override
    public final void run() {
        records.encryptAndSend();
    }
}
