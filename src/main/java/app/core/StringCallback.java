package app.core;

/** Results of CryptoService calls; each caller overrides the one it waits for. */
public class StringCallback {
    public void onIdCreated(String id) {
    }

    public void onEncrypted(String encrypted) {
    }

    /** The key derived from a password and salt, Base64; "" when none could be made. */
    public void onKeyReady(String key) {
    }
}
