/*
 * Every method has an empty body, so a caller overrides only the result it waits for and the rest
 * do nothing.
 */
package app.core;

/** Results of CryptoService calls; each caller overrides the one it waits for. */
public class StringCallback {
    public void onIdCreated(String id) {
    }

    public void onEncrypted(String encrypted) {
    }

    /** The name this device goes by in the account; "" when there is none. */
    public void onAccountName(String name) {
    }

    /** The key derived from a password and salt, Base64; "" when none could be made. */
    public void onKeyReady(String key) {
    }
}
