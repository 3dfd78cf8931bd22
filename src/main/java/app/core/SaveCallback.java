/*
 * Second step of RecordSet.save: once the vault key is ready, encrypts the info JSON built by save
 * and passes the result to SaveInfoCallback.
 */
package app.core;

final class SaveCallback extends StringCallback {
    private String infoJson;
    final RecordSet recordSet;

    SaveCallback(RecordSet recordSet, String infoJson) {
        this.recordSet = recordSet;
        this.infoJson = infoJson;
    }

    @Override
    public final void onKeyReady(String encryptionKey) {
        // An empty key ends the save here, with no BlobEvent.
        if (encryptionKey.isEmpty()) return;

        CryptoService.encrypt(infoJson, new SaveInfoCallback(this));
    }
}
