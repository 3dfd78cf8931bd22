package app.core;

/**
 * Changes the master password: a new salt, every entry encrypted again and the vault stored
 * (ConnectEvent follows). The old recovery code no longer opens it.
 */
final class StoreTask implements Runnable {
    private final AppSession session;
    private final String newMasterPassword;

    StoreTask(AppSession session, String newMasterPassword) {
        this.session = session;
        this.newMasterPassword = newMasterPassword;
    }

    @Override
    public void run() {
        RecordSet records = session.localRecords;
        session.masterPassword = newMasterPassword;
        records.salt = CryptoService.newSalt();
        records.recoveryCreated = null;
        records.clearEncrypted();
        records.save(false, true);
    }
}
