/*
 * Static crypto facade. deriveKey runs PBKDF2 on a password and salt and returns a Base64 key;
 * seal and open use AES-GCM with a random 12-byte IV stored in front of the cipher text. The
 * callback-style methods call the given StringCallback directly before returning, except run(),
 * which posts its task to the main thread. deriveVaultKey stores the key in shared static state
 * that encrypt later reads, so it must be called first.
 */
package app.core;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import java.nio.charset.StandardCharsets;
import java.security.GeneralSecurityException;
import java.security.SecureRandom;
import java.util.Base64;
import java.util.UUID;

import javax.crypto.Cipher;
import javax.crypto.SecretKeyFactory;
import javax.crypto.spec.GCMParameterSpec;
import javax.crypto.spec.PBEKeySpec;
import javax.crypto.spec.SecretKeySpec;

/**
 * Vault crypto: keys derived from a password and salt with PBKDF2, texts sealed with AES-GCM
 * (Base64 of IV and cipher text). Results go to the caller's callback before the call returns.
 */
public final class CryptoService {
    /**
     * One SecureRandom serves salts, IVs and generated passwords.
     */
    private static final SecureRandom random = new SecureRandom();
    /** The vault key in use, set by deriveVaultKey. */
    private static String vaultKey = "";

    public static void init(Context context) {
        random.nextInt();
    }

    static String newSalt() {
        // 16 random bytes become a 24-character Base64 string. deriveKey uses that string's UTF-8
        // bytes as the salt, not the decoded bytes.
        byte[] salt = new byte[16];
        random.nextBytes(salt);
        return Base64.getEncoder().encodeToString(salt);
    }

    static String deriveKey(String password, String salt) {
        // A null password or salt gives "" instead of throwing.
        if (password == null || salt == null) return "";
        try {
            // 10000 iterations with a 256-bit output give 32 key bytes, which are 44 Base64
            // characters.
            PBEKeySpec spec = new PBEKeySpec(password.toCharArray(), salt.getBytes(StandardCharsets.UTF_8), 10000, 256);
            byte[] key = SecretKeyFactory.getInstance("PBKDF2WithHmacSHA256").generateSecret(spec).getEncoded();
            return Base64.getEncoder().encodeToString(key);
        } catch (GeneralSecurityException e) {
            return "";
        }
    }

    static String seal(String key, String text) throws GeneralSecurityException {
        // A fresh IV per call makes sealing the same text twice give different outputs.
        byte[] iv = new byte[12];
        random.nextBytes(iv);
        Cipher cipher = Cipher.getInstance("AES/GCM/NoPadding");
        cipher.init(Cipher.ENCRYPT_MODE, new SecretKeySpec(Base64.getDecoder().decode(key), "AES"), new GCMParameterSpec(128, iv));
        byte[] body = cipher.doFinal(text.getBytes(StandardCharsets.UTF_8));
        // Layout is IV, then cipher text with GCM's 16-byte tag. Example: a 5-byte text gives 12 +
        // 5 + 16 = 33 bytes, or 44 Base64 characters.
        byte[] out = new byte[iv.length + body.length];
        System.arraycopy(iv, 0, out, 0, iv.length);
        System.arraycopy(body, 0, out, iv.length, body.length);
        return Base64.getEncoder().encodeToString(out);
    }

    /** Throws when the key is wrong or the text was changed. */
    static String open(String key, String sealed) throws GeneralSecurityException {
        try {
            byte[] in = Base64.getDecoder().decode(sealed);
            Cipher cipher = Cipher.getInstance("AES/GCM/NoPadding");
            // The IV is read back from the first 12 bytes, matching the layout seal writes.
            cipher.init(Cipher.DECRYPT_MODE, new SecretKeySpec(Base64.getDecoder().decode(key), "AES"), new GCMParameterSpec(128, in, 0, 12));
            // Input shorter than 12 bytes gives a negative length, and the resulting
            // RuntimeException is turned into GeneralSecurityException below.
            return new String(cipher.doFinal(in, 12, in.length - 12), StandardCharsets.UTF_8);
        } catch (RuntimeException e) {
            throw new GeneralSecurityException(e);
        }
    }

    /** This device's name: its maker and model. */
    public static void fetchAccountName(StringCallback callback) {
        // trim() removes the separating space when either part is empty.
        callback.onAccountName((android.os.Build.MANUFACTURER + " " + android.os.Build.MODEL).trim());
    }

    public static void createId(StringCallback callback) {
        callback.onIdCreated(UUID.randomUUID().toString());
    }

    /** Derives the vault key, makes it the one encrypt uses, and hands it on. */
    public static void deriveVaultKey(String masterPassword, String salt, StringCallback callback) {
        // Overwrites the shared key even when derivation fails and returns "".
        vaultKey = deriveKey(masterPassword, salt);
        callback.onKeyReady(vaultKey);
    }

    /** Seals with the vault key; "" on failure. */
    public static void encrypt(String text, StringCallback callback) {
        String sealed;
        try {
            sealed = seal(vaultKey, text);
        } catch (GeneralSecurityException | RuntimeException e) {
            sealed = "";
        }
        callback.onEncrypted(sealed);
    }

    /** Derives the key for a password check; the callback tries it. */
    public static void decrypt(String password, String salt, StringCallback callback) {
        // Nothing is decrypted here; only the derived key reaches the callback's onKeyReady, so
        // the callback must do the actual check.
        deriveKey(password, salt, callback);
    }

    /** Runs a vault task (StoreTask, AppSession.GetQrCodeTask) on the main thread after the caller's step. */
    public static void run(Runnable task) {
        // A new main-looper Handler per call; the task runs on a later pass of the main thread,
        // never inside this call.
        new Handler(Looper.getMainLooper()).post(task);
    }

    public static void deriveKey(String password, String salt, StringCallback callback) {
        callback.onKeyReady(deriveKey(password, salt));
    }

    /** A random password of the chosen character kinds; "" when no kind is chosen. */
    public static String generate(int length, boolean lower, boolean upper, boolean digits, boolean symbols) {
        String chars = (lower ? "abcdefghijklmnopqrstuvwxyz" : "") + (upper ? "ABCDEFGHIJKLMNOPQRSTUVWXYZ" : "")
                + (digits ? "0123456789" : "") + (symbols ? "!#$%&()*+,-./:;<=>?@[]^_{|}~" : "");
        // No character kind chosen means no alphabet to draw from.
        if (chars.isEmpty()) return "";
        StringBuilder sb = new StringBuilder();
        for (int i = 0; i < length; i++) {
            // Each character is drawn independently and uniformly, so a chosen kind may be absent
            // from a short result. A length of 0 or less returns "".
            sb.append(chars.charAt(random.nextInt(chars.length())));
        }
        return sb.toString();
    }
}
