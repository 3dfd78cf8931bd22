package app.core;

import com.telteno.key.internal.pojo.Blob;

import java.security.GeneralSecurityException;

/**
 * Checks a password's derived key against a stored vault: the key must open the vault's info.
 * The callback gets the key on success, or an error when it does not open.
 */
final class VerifyTask extends StringCallback {
    private final Blob data;
    private final ResponseCallback callback;

    VerifyTask(AppSession session, Blob data, ResponseCallback callback) {
        this.data = data;
        this.callback = callback;
    }

    @Override
    public void onKeyReady(String key) {
        try {
            CryptoService.open(key, data.getInfo());
        } catch (GeneralSecurityException | RuntimeException e) {
            callback.onError("Incorrect master password.");
            return;
        }
        callback.onSuccess(key);
    }
}
