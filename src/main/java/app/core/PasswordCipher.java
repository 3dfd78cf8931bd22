/*
 * Keeps an RSA key pair under the alias "fs_key_pair" in the Android keystore and uses it to turn
 * strings into Base64 ciphertext and back. All state is static and shared: ensureKeyPair or
 * initKeyStore must load keyStore and set keyStoreReady before encryptString or decryptString can
 * work, and both return "" while it is false. ensureKeyPair also checks the stored pair. If the
 * pair is missing or its keys are rejected, createKeyPair generates a new one and may rewrite the
 * stored master password. Cipher objects are obtained through reflective calls whose names come
 * from unscrambleString, and checked failures escape unchecked through sneakyThrow.
 */
package app.core;

import android.content.Context;
import android.os.Build;
import android.security.KeyPairGeneratorSpec;
import android.util.Base64;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.math.BigInteger;
import java.security.InvalidAlgorithmParameterException;
import java.security.InvalidKeyException;
import java.security.Key;
import java.security.KeyPairGenerator;
import java.security.KeyStore;
import java.security.KeyStoreException;
import java.security.NoSuchAlgorithmException;
import java.security.NoSuchProviderException;
import java.security.PrivateKey;
import java.security.PublicKey;
import java.security.UnrecoverableEntryException;
import java.security.cert.CertificateException;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

import javax.crypto.Cipher;
import javax.crypto.CipherInputStream;
import javax.crypto.CipherOutputStream;
import javax.crypto.NoSuchPaddingException;
import javax.security.auth.x500.X500Principal;

public final class PasswordCipher {
    /**
     * Shared keystore handle. It is null until initKeyStore or ensureKeyPair creates it, and the
     * crypto methods use it only after keyStoreReady is true.
     */
    private static KeyStore keyStore = null;
    /**
     * Gate for every crypto operation. It becomes true after a successful keystore load or key
     * generation and false after any failure in those steps.
     */
    private static boolean keyStoreReady = false;
    /**
     * The character table and key that unscrambleString passes to CharTable; nothing else reads
     * them.
     */
    private static char[] alphabet;
    private static char keyChar;
    /**
     * Reassigned modulo 128 across most methods; several branches test the parity of a sum built
     * from it and phase.
     */
    private static int opCounter;
    private static int phase;
    /**
     * Written only by setCipher and read only by getCipher; encryptString and decryptString build
     * their own cipher instances instead.
     */
    private static Cipher cipher;

    static {
        opCounter = 0;
        phase = 1;
        alphabet = new char[]{};
        keyChar = (char) 5;
        keyStoreReady = false;
        int i = phase + 109;
        opCounter = i % 128;
        if (i % 2 != 0) {
            int length = ((Object[]) null).length;
        }
    }

    /**
     * Does nothing below API 18, where the AndroidKeyStore provider does not exist. It loads only
     * when keyStore is null. If getInstance succeeds but load fails, keyStore stays non-null with
     * keyStoreReady false, so later calls here do not retry; ensureKeyPair does reload in that
     * state.
     */
    public static void initKeyStore() {
        if (Build.VERSION.SDK_INT < 18) {
            return;
        }
        if (keyStore == null) {
            phase = (opCounter + 11) % 128;
            try {
                keyStore = KeyStore.getInstance("AndroidKeyStore");
                // AndroidKeyStore is loaded with a null parameter because it takes no stream or
                // password.
                keyStore.load(null);
                keyStoreReady = true;
            } catch (KeyStoreException | CertificateException | NoSuchAlgorithmException | IOException e) {
                keyStoreReady = false;
                return;
            } catch (RuntimeException e) {
                keyStoreReady = false;
                return;
            }
        }
        phase = (opCounter + 11) % 128;
    }

    /**
     * Returns true only when the SDK check passes, fingerprint hardware is present, at least one
     * fingerprint is enrolled, and the permission is granted. Each failed check returns false at
     * once.
     */
    public static boolean isFingerprintSupported(Context context) {
        int i = phase + 77;
        opCounter = i % 128;
        if (i % 2 != 0) {
            if (Build.VERSION.SDK_INT < 123) {
                return false;
            }
        } else if (Build.VERSION.SDK_INT < 23) {
            return false;
        }
        FingerprintHelper fingerprintManager = FingerprintHelper.from(context);
        if (!fingerprintManager.isHardwareDetected()) {
            return false;
        }
        if (!fingerprintManager.hasEnrolledFingerprints()) {
            opCounter = (phase + 119) % 128;
            return false;
        }
        // 0 is the value of PackageManager.PERMISSION_GRANTED.
        return ColorResolver.checkSelfPermission(context, "android.permission.USE_FINGERPRINT") == 0;
    }

    /**
     * Returns whatever was last passed to setCipher, or null if nothing was.
     */
    public static Cipher getCipher() {
        int i = phase + 7;
        opCounter = i % 128;
        Cipher current = cipher;
        if (i % 2 != 0) {
            int unused = 53 / 0;
        }
        int j = opCounter + 47;
        phase = j % 128;
        if (j % 2 == 0) {
            int unused = 41 / 0;
        }
        return current;
    }

    public static void setCipher(Cipher aCipher) {
        int i = phase + 73;
        opCounter = i % 128;
        if (i % 2 == 0) {
            cipher = aCipher;
        } else {
            cipher = aCipher;
            int length = ((Object[]) null).length;
        }
    }

    /**
     * Returns the shared handle, which is null before any load.
     */
    public static KeyStore getKeyStore() {
        int i = opCounter + 15;
        phase = i % 128;
        if (i % 2 != 0) {
            return keyStore;
        }
        KeyStore keyStore = PasswordCipher.keyStore;
        int unused = 52 / 0;
        return keyStore;
    }

    /**
     * Loads the keystore if it is absent or not ready. It then creates the pair if the alias has
     * no key, or tries both stored keys and regenerates the pair if a key is rejected.
     */
    public static void ensureKeyPair(Context context) {
        try {
            if (Build.VERSION.SDK_INT < 18) {
                return;
            }
            try {
                boolean needsLoad = true;
                if (keyStore != null) {
                    int i = phase + 29;
                    opCounter = i % 128;
                    if (i % 2 != 0) {
                        Object obj = null;
                        obj.hashCode();
                    }
                    // A store whose earlier load failed is loaded again rather than trusted.
                    needsLoad = !keyStoreReady;
                }
                if (needsLoad) {
                    keyStore = KeyStore.getInstance("AndroidKeyStore");
                    keyStore.load(null);
                    keyStoreReady = true;
                }
                // No key under the alias means a first run, so the pair is generated with force
                // set, which also lets createKeyPair rewrite the stored master password.
                if (keyStore.getKey("fs_key_pair", null) == null) {
                    createKeyPair(context, true);
                    return;
                }
                // The cast assumes the alias holds a private-key entry; any other entry type
                // throws ClassCastException, which the generic catch turns into keyStoreReady
                // false.
                KeyStore.PrivateKeyEntry privateKeyEntry = (KeyStore.PrivateKeyEntry) keyStore.getEntry("fs_key_pair", null);
                int i = phase + 19;
                opCounter = i % 128;
                i = opCounter + 109;
                phase = i % 128;
                // Class and method are resolved reflectively from scrambled names.
                Object instance;
                try {
                    instance = Class.forName(unscrambleString(19, (byte) 97, new char[]{}).intern())
                            .getMethod(unscrambleString(11, (byte) 70, new char[]{}).intern(), String.class)
                            .invoke(null, new Object[]{"RSA/ECB/PKCS1Padding"});
                } catch (Throwable t) {
                    // Reflective invoke wraps failures in InvocationTargetException. Rethrowing
                    // the cause lets an InvalidKeyException reach the catch below that regenerates
                    // the pair.
                    Throwable cause = t.getCause();
                    if (cause != null) {
                        throw cause;
                    }
                    throw t;
                }
                PrivateKey privateKey = privateKeyEntry.getPrivateKey();
                i = opCounter + 119;
                phase = i % 128;
                i = opCounter + 11;
                phase = i % 128;
                try {
                    // Invoked with 1, the value of Cipher.ENCRYPT_MODE, and the private key; the
                    // same call follows with the public key. A rejected key in either call leads
                    // to regeneration.
                    Class.forName(unscrambleString(19, (byte) 97, new char[]{}).intern())
                            .getMethod(unscrambleString(4, (byte) 55, new char[]{}).intern(), int.class, Key.class)
                            .invoke(instance, new Object[]{1, privateKey});
                } catch (Throwable t) {
                    Throwable cause = t.getCause();
                    if (cause != null) {
                        throw cause;
                    }
                    throw t;
                }
                PublicKey publicKey = privateKeyEntry.getCertificate().getPublicKey();
                try {
                    Class.forName(unscrambleString(19, (byte) 97, new char[]{}).intern())
                            .getMethod(unscrambleString(4, (byte) 55, new char[]{}).intern(), int.class, Key.class)
                            .invoke(instance, new Object[]{1, publicKey});
                } catch (Throwable t) {
                    Throwable cause = t.getCause();
                    if (cause != null) {
                        throw cause;
                    }
                    throw t;
                }
            } catch (InvalidKeyException e) {
                // The stored key pair is unusable; create a new one.
                createKeyPair(context, false);
            } catch (KeyStoreException | CertificateException | IOException | NoSuchPaddingException | UnrecoverableEntryException | NoSuchAlgorithmException e) {
                // Failures other than a rejected key leave the pair in place and only clear the
                // ready flag, so encryption and decryption return "" until a later load succeeds.
                keyStoreReady = false;
            } catch (Exception e) {
                keyStoreReady = false;
            }
        } catch (Throwable t) {
            // Anything that is not caught above, including Errors and rethrown causes that are not
            // Exceptions, propagates unchanged; the throw keyword only satisfies the compiler.
            throw PasswordCipher.<RuntimeException>sneakyThrow(t);
        }
    }

    /**
     * Generates a pair under the alias and sets keyStoreReady to match the outcome. With force set
     * and generation successful, it rewrites a non-empty stored master password through
     * encryptString.
     */
    private static void createKeyPair(Context context, boolean force) {
        try {
            Calendar start = Calendar.getInstance();
            Calendar end = Calendar.getInstance();
            // Calendar field 1 is YEAR, so the certificate is valid for five years from now.
            end.add(1, 5);
            KeyPairGeneratorSpec builder = new KeyPairGeneratorSpec.Builder(context).setAlias("fs_key_pair").setSubject(new X500Principal("CN=FS, O=Android Authority")).setSerialNumber(BigInteger.ONE).setStartDate(start.getTime()).setEndDate(end.getTime()).build();
            // Asking the AndroidKeyStore provider for the generator makes generateKeyPair store
            // the pair in the keystore itself, which is why its return value is not kept.
            KeyPairGenerator generator = KeyPairGenerator.getInstance("RSA", "AndroidKeyStore");
            generator.initialize(builder);
            generator.generateKeyPair();
            keyStoreReady = true;
            phase = (opCounter + 1) % 128;
        } catch (NoSuchAlgorithmException | InvalidAlgorithmParameterException | NoSuchProviderException e) {
            keyStoreReady = false;
        } catch (Exception e) {
            keyStoreReady = false;
        }
        // force is true only on the missing-key path; the rejected-key path passes false, so it
        // leaves the stored value untouched.
        if (force) {
            phase = (opCounter + 43) % 128;
            if (keyStoreReady) {
                // Re-encrypt the stored master password with the new key pair.
                String item = PreferenceStore.getString("master_password");
                // An empty stored value is left as it is.
                if (!item.isEmpty()) {
                    phase = (opCounter + 63) % 128;
                    PreferenceStore.putString("master_password", encryptString(item));
                }
            }
        }
    }

    /**
     * Encrypts the UTF-8 bytes of input with the stored public key and returns Base64 text. It
     * returns "" below API 18, when the store is not ready, or on any Exception, so callers cannot
     * tell failure apart from an exception-free result by type.
     */
    public static String encryptString(String input) {
        try {
            if (Build.VERSION.SDK_INT < 18) {
                return "";
            }
            int i = opCounter + 17;
            phase = i % 128;
            if (i % 2 == 0) {
                boolean ready = keyStoreReady;
                int length = ((Object[]) null).length;
                if (!ready) {
                    return "";
                }
            } else if (!keyStoreReady) {
                return "";
            }
            try {
                byte[] inputBytes = input.getBytes("UTF-8");
                KeyStore.PrivateKeyEntry privateKeyEntry = (KeyStore.PrivateKeyEntry) keyStore.getEntry("fs_key_pair", null);
                Cipher encryptCipher;
                try {
                    encryptCipher = (Cipher) Class.forName(unscrambleString(19, (byte) 97, new char[]{}).intern())
                            .getMethod(unscrambleString(11, (byte) 70, new char[]{}).intern(), String.class)
                            .invoke(null, new Object[]{"RSA/ECB/PKCS1Padding"});
                } catch (Throwable t) {
                    Throwable cause = t.getCause();
                    if (cause != null) {
                        throw cause;
                    }
                    throw t;
                }
                PublicKey publicKey = privateKeyEntry.getCertificate().getPublicKey();
                int j = phase + 55;
                opCounter = j % 128;
                try {
                    // Invoked with 1, the value of Cipher.ENCRYPT_MODE, and the public key taken
                    // from the stored certificate.
                    Class.forName(unscrambleString(19, (byte) 97, new char[]{}).intern())
                            .getMethod(unscrambleString(4, (byte) 55, new char[]{}).intern(), int.class, Key.class)
                            .invoke(encryptCipher, new Object[]{1, publicKey});
                } catch (Throwable t) {
                    Throwable cause = t.getCause();
                    if (cause != null) {
                        throw cause;
                    }
                    throw t;
                }
                ByteArrayOutputStream outputStream = new ByteArrayOutputStream();
                OutputStream outputStream2 = new CipherOutputStream(outputStream, encryptCipher);
                outputStream2.write(inputBytes);
                // Closing the cipher stream makes the cipher write its final block; reading
                // outputStream before this would give no ciphertext.
                outputStream2.close();
                // Flag 2 is Base64.NO_WRAP, so the text has no line breaks. A 256-byte ciphertext
                // becomes ceil(256/3)*4 = 344 characters.
                return Base64.encodeToString(outputStream.toByteArray(), 2);
            } catch (IOException | NoSuchPaddingException | NoSuchAlgorithmException | UnrecoverableEntryException | KeyStoreException | InvalidKeyException e) {
                return "";
            } catch (Exception e) {
                return "";
            }
        } catch (Throwable t) {
            throw PasswordCipher.<RuntimeException>sneakyThrow(t);
        }
    }

    /**
     * Reverses encryptString with the private key. It returns "" below API 18, when the store is
     * not ready, or when decoding or decryption throws an Exception.
     */
    public static String decryptString(String input) {
        try {
            if (Build.VERSION.SDK_INT >= 18) {
                int i = phase + 97;
                opCounter = i % 128;
                if (keyStoreReady) {
                    try {
                        // Must use the same NO_WRAP flag as encryptString. Malformed Base64 throws
                        // IllegalArgumentException, which the generic catch turns into "".
                        byte[] inputBytes = Base64.decode(input, 2);
                        KeyStore.PrivateKeyEntry privateKeyEntry = (KeyStore.PrivateKeyEntry) keyStore.getEntry("fs_key_pair", null);
                        i = phase + 23;
                        opCounter = i % 128;
                        Cipher decryptCipher;
                        try {
                            decryptCipher = (Cipher) Class.forName(unscrambleString(19, (byte) 97, new char[]{}).intern())
                                    .getMethod(unscrambleString(11, (byte) 70, new char[]{}).intern(), String.class)
                                    .invoke(null, new Object[]{"RSA/ECB/PKCS1Padding"});
                        } catch (Throwable t) {
                            Throwable cause = t.getCause();
                            if (cause != null) {
                                throw cause;
                            }
                            throw t;
                        }
                        PrivateKey privateKey = privateKeyEntry.getPrivateKey();
                        try {
                            // Invoked with 2, the value of Cipher.DECRYPT_MODE, and the private
                            // key.
                            Class.forName(unscrambleString(19, (byte) 97, new char[]{}).intern())
                                    .getMethod(unscrambleString(4, (byte) 55, new char[]{}).intern(), int.class, Key.class)
                                    .invoke(decryptCipher, new Object[]{2, privateKey});
                        } catch (Throwable t) {
                            Throwable cause = t.getCause();
                            if (cause != null) {
                                throw cause;
                            }
                            throw t;
                        }
                        InputStream inputStream = new CipherInputStream(new ByteArrayInputStream(inputBytes), decryptCipher);
                        List<Byte> values = new ArrayList<>();
                        i = phase + 71;
                        opCounter = i % 128;
                        int read;
                        // Reads one byte at a time until -1. The cipher stream yields the
                        // decrypted bytes once its input is finished, so the loop must run to the
                        // end.
                        while ((read = inputStream.read()) != -1) {
                            i = opCounter + 67;
                            phase = i % 128;
                            values.add((byte) read);
                        }
                        // Copies the boxed bytes into a plain array, because the output length is
                        // unknown until the stream ends.
                        byte[] rawBytes = new byte[values.size()];
                        for (int index = 0; index < rawBytes.length; index++) {
                            rawBytes[index] = values.get(index);
                        }
                        return new String(rawBytes, 0, rawBytes.length, "UTF-8");
                    } catch (IOException | NoSuchPaddingException | NoSuchAlgorithmException | UnrecoverableEntryException | KeyStoreException | InvalidKeyException e) {
                        return "";
                    } catch (Exception e) {
                        return "";
                    }
                }
            }
            // Reached only below API 18 or when the store is not ready.
            int i = phase + 83;
            opCounter = i % 128;
            return "";
        } catch (Throwable t) {
            throw PasswordCipher.<RuntimeException>sneakyThrow(t);
        }
    }

    // Decodes a scrambled string by digraph substitution over the character table.
    private static String unscrambleString(int length, byte seed, char[] string) {
        char[] data = alphabet;
        char key = keyChar;
        char[] cArr2 = new char[length];
        // With an odd length, the last character is decoded alone by subtracting seed, and the
        // remaining even count is processed in pairs. For length 5, index 4 is handled here, then
        // pairs (0,1) and (2,3).
        if (length % 2 != 0) {
            length--;
            cArr2[length] = (char) (string[length] - seed);
            opCounter = (phase + 113) % 128;
        }
        if (length > 1) {
            phase = (opCounter + 7) % 128;
            for (int i = 0; i < length; i += 2) {
                char pCurr = string[i];
                char ePrev = string[i + 1];
                // An identical pair skips the table and has seed subtracted from each character.
                if (pCurr == ePrev) {
                    cArr2[i] = (char) (pCurr - seed);
                    cArr2[i + 1] = (char) (ePrev - seed);
                } else {
                    int pRow = CharTable.row(pCurr, key);
                    int pCol = CharTable.column(pCurr, key);
                    int eRow = CharTable.row(ePrev, key);
                    int eCol = CharTable.column(ePrev, key);
                    // Both characters share a column, so each keeps the column and takes a row
                    // passed through CharTable.shift.
                    if (pCol == eCol) {
                        phase = (opCounter + 119) % 128;
                        int shiftedPRow = CharTable.shift(pRow, key);
                        int shiftedERow = CharTable.shift(eRow, key);
                        cArr2[i] = data[CharTable.indexAt(shiftedPRow, pCol, key)];
                        cArr2[i + 1] = data[CharTable.indexAt(shiftedERow, eCol, key)];
                    } else if (pRow == eRow) {
                        opCounter = (phase + 91) % 128;
                        int shiftedPCol = CharTable.shift(pCol, key);
                        int shiftedECol = CharTable.shift(eCol, key);
                        cArr2[i] = data[CharTable.indexAt(pRow, shiftedPCol, key)];
                        cArr2[i + 1] = data[CharTable.indexAt(eRow, shiftedECol, key)];
                    } else {
                        // Otherwise each character stays in its own row and takes its partner's
                        // column.
                        cArr2[i] = data[CharTable.indexAt(pRow, eCol, key)];
                        cArr2[i + 1] = data[CharTable.indexAt(eRow, pCol, key)];
                    }
                }
            }
        }
        return new String(cArr2);
    }

    // Rethrows any throwable without declaring it.
    @SuppressWarnings("unchecked")
    private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
        // T is erased, so the cast is unchecked and the original throwable, checked or not, is
        // thrown as is; the declared return value is never produced.
        throw (T) thrown;
    }
}
