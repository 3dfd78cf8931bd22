/*
 * Runs the re-key steps on the shared session in a fixed order: drop the sealed data, make a new
 * salt, clear the recovery marker, set the new password, then save.
 */
package app.core;

/**
 * Stores the vault under a new master password: every entry is sealed again with the key of the
 * new password and a new salt, so an earlier recovery code no longer opens it. The stored vault
 * then posts VaultUpdatedEvent.
 */
final class StoreTask implements Runnable {
    private final AppSession session;
    private final String masterPassword;

    StoreTask(AppSession session, String masterPassword) {
        this.session = session;
        this.masterPassword = masterPassword;
    }

    @Override
    public void run() {
        RecordSet records = session.localRecords;
        records.clearEncrypted();
        records.salt = CryptoService.newSalt();
        records.recoveryCreated = null;
        // Set before save runs, so the save sees the new password and the new salt.
        session.masterPassword = masterPassword;
        records.save(false, true);
    }
}
