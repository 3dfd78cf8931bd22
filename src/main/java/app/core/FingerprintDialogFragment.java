/*
 * Shows a non-cancelable dialog that runs a fingerprint scan. On success it either decrypts the
 * stored master password to unlock or load records for a LockActivity host, or notifies a
 * DetailsActivity host. onAttach records the host, onCreateView builds the views and a
 * FingerprintController, onResume prepares a cipher through PasswordCipher's static getter and
 * setter and starts the scan, and onPause stops it. Because the cipher lives in PasswordCipher
 * rather than in the fragment, a cipher built once is reused by later dialogs.
 * cancelAuthentication is the common exit: success, the cancel button, the back key and setup
 * errors all go through it, stopping any scan and removing the fragment.
 */
package app.core;

import android.app.DialogFragment;
import android.content.Context;
import android.os.Bundle;
import android.os.PowerManager;
import android.security.keystore.KeyGenParameterSpec;
import android.security.keystore.KeyProperties;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import java.security.InvalidAlgorithmParameterException;
import java.security.InvalidKeyException;
import java.security.Key;
import java.security.KeyStore;
import java.security.KeyStoreException;
import java.security.NoSuchAlgorithmException;
import java.security.NoSuchProviderException;
import java.security.UnrecoverableKeyException;
import java.security.spec.AlgorithmParameterSpec;

import javax.crypto.Cipher;
import javax.crypto.NoSuchPaddingException;
import javax.crypto.SecretKey;

import android.os.CancellationSignal;
import app.core.FingerprintHelper;

/**
 * Passed to its own FingerprintController as the Callback, so the Callback methods below are the
 * hooks that controller is given.
 */
public final class FingerprintDialogFragment extends DialogFragment
        implements FingerprintController.Callback {

    /** Key used to decode the encoded strings of this class. */
    private static final long STRING_KEY = -2563021615150821633L;

    /** One of the {@link State} constants. */
    public int state = State.IDLE;

    /**
     * Set in onAttach, which runs before onCreate, so the host type checks in onCreate and
     * onAuthenticated see the attached activity.
     */
    private Context context;
    private View hintView;
    private Button cancelButton;
    /**
     * Built once in onResume and kept, so later resumes reuse it instead of building another
     * cipher.
     */
    private FingerprintHelper.CryptoObject cryptoObject;
    private FingerprintController fingerprintController;
    private FingerprintController.FingerprintSensorHolder fingerprintSensor;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Retaining the instance keeps the controller and crypto object across configuration
        // changes. Turning off cancelable stops the dialog from dismissing on its own, which
        // leaves the back key to the listener in onViewCreated.
        setRetainInstance(true);
        setCancelable(false);
        // A LockActivity host gets the plain dialog theme; every other host gets the NoActionBar
        // variant.
        if (context instanceof LockActivity) {
            setStyle(STYLE_NORMAL, android.R.style.Theme_Material_Light_Dialog);
        } else {
            setStyle(STYLE_NORMAL, android.R.style.Theme_Material_Light_Dialog_NoActionBar);
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        getDialog().setTitle(getString(R.string.fs_fingerprint_title));
        View v = inflater.inflate(R.layout.fs_fingerprint_dialog_container, container, false);

        // Cancel button
        cancelButton = v.findViewById(R.id.fs_cancel_fingerprint_button);
        // Stops any running scan and removes the dialog.
        cancelButton.setOnClickListener(view -> cancelAuthentication());

        // Fingerprint hint
        hintView = v.findViewById(R.id.fs_fingerprint_hint);

        // Sensor holder
        fingerprintSensor = new FingerprintController.FingerprintSensorHolder(
                FingerprintHelper.from(context));

        // Initialize fingerprint controller
        ImageView icon = v.findViewById(R.id.fs_fingerprint_icon);
        TextView errorText = v.findViewById(R.id.fs_fingerprint_error_text);
        this.fingerprintController = new FingerprintController(this.fingerprintSensor.fingerprintManager, icon, errorText, this.context, this);

        // Show the fingerprint content for the current state
        switch (this.state) {
            case State.IDLE:
                cancelButton.setText(R.string.fs_cancel);
                hintView.setVisibility(View.VISIBLE);
                break;
            case State.ACTIVE:
                break;
        }

        return v;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // The back key is consumed on both the down and the up event, but only the non-down event
        // cancels and forwards to the activity, so one press acts once. The fragment is removed
        // before onBackPressed runs.
        getDialog().setOnKeyListener((dialog, keyCode, event) -> {
            boolean handled = false;
            if (keyCode == KeyEvent.KEYCODE_BACK) {
                if (event.getAction() != KeyEvent.ACTION_DOWN) {
                    // Cancel authentication
                    cancelAuthentication();

                    // Pass the back press on to the activity
                    getActivity().onBackPressed();
                }
                handled = true;
            }
            return handled;
        });
    }

    @Override
    public void onResume() {
        super.onResume();

        // Do not attempt reinitializing the cipher when the device screen is off.
        if (!((PowerManager) context.getSystemService(Context.POWER_SERVICE)).isInteractive()) {
            return;
        }

        // Initialize cipher
        if (cryptoObject == null) {
            // A cipher already held by PasswordCipher skips setup. Otherwise a false result from
            // initCipher means it has already shown an error and cancelled. A true result can
            // still leave no cipher, for example when createKey caught a failure and cancelled, so
            // the cipher is checked a second time.
            if (PasswordCipher.getCipher() == null && (!initCipher() || PasswordCipher.getCipher() == null)) {
                // Setup failed and cancelled the dialog, so no scan starts.
                return;
            }
            // Wrapping the cipher ties the scan to the keystore key that requires user
            // authentication.
            cryptoObject = new FingerprintHelper.CryptoObject(PasswordCipher.getCipher());
        }

        // Start fingerprint authentication
        if (state == State.IDLE) {
            FingerprintController controller = fingerprintController;
            FingerprintHelper.CryptoObject crypto = cryptoObject;
            // Without hardware or enrolled fingerprints no scan starts and the dialog just stays
            // open. A fresh CancellationSignal is created for each scan because a signal stays
            // cancelled once cancel is called. selfCancelled is cleared here and set again by
            // every deliberate stop.
            if (controller.fingerprintManager.isHardwareDetected() && controller.fingerprintManager.hasEnrolledFingerprints()) {
                controller.cancellationSignal = new CancellationSignal();
                controller.selfCancelled = false;
                controller.fingerprintManager.authenticate(crypto, 0, controller.cancellationSignal, controller, null);
                controller.icon.setImageResource(R.drawable.ic_fingerprint);
            }
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        FingerprintController controller = fingerprintController;
        // Stops the scan while paused; the next onResume starts a new one with the same crypto
        // object.
        controller.selfCancelled = true;
        if (controller.cancellationSignal != null) {
            controller.cancellationSignal.cancel();
            controller.cancellationSignal = null;
        }
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        this.context = context;
    }

    /**
     * Decrypts the master_password preference. An empty result only re-enables the sign-in button
     * and help text. Otherwise those controls are re-enabled, the session is unlocked if the
     * activity is locked or has its records loaded if not, and any exception is printed and
     * swallowed. The dialog is then dismissed through cancelAuthentication in every case.
     */
    @Override
    public void onAuthenticated() {
        if (context instanceof LockActivity) {
            LockActivity activity = (LockActivity) context;
            String masterPassword = PasswordCipher.decryptString(PreferenceStore.getString("master_password"));
            if (!masterPassword.isEmpty()) {
                activity.signInButton.setEnabled(true);
                activity.helpText.setEnabled(true);
                try {
                    if (activity.locked) {
                        AppSession.getInstance().unlock(masterPassword);
                    } else {
                        AppSession.getInstance().loadRecords(masterPassword);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            } else {
                activity.signInButton.setEnabled(true);
                activity.helpText.setEnabled(true);
            }
        } else if (context instanceof DetailsActivity) {
            ((DetailsActivity) context).onFingerprintAuthenticated();
        }
        // Cancel authentication
        cancelAuthentication();
    }

    @Override
    public void stopListening() {
        // Stops the scan but, unlike cancelAuthentication, leaves the dialog attached.
        FingerprintController controller = fingerprintController;
        controller.selfCancelled = true;
        if (controller.cancellationSignal != null) {
            controller.cancellationSignal.cancel();
            controller.cancellationSignal = null;
        }
    }

    @Override
    public void cancelAuthentication() {
        // The controller may not exist yet if this runs before onCreateView. The fragment manager
        // is null once the fragment is detached, which skips the removal.
        if (fingerprintController != null) {
            FingerprintController controller = fingerprintController;
            controller.selfCancelled = true;
            if (controller.cancellationSignal != null) {
                controller.cancellationSignal.cancel();
                controller.cancellationSignal = null;
            }
        }
        if (getFragmentManager() != null) {
            getFragmentManager().beginTransaction()
                    .remove(this)
                    .commit();
        }
    }

    /**
     * Returns false after showing an error and cancelling. It returns true once a cipher has been
     * stored, or after createKey was called, which either stores a cipher or cancels on its own.
     * The key is read under the alias "fs_fingerprint_key" with no password. The first reflective
     * call is static, takes the transformation string and returns the Cipher; the second is called
     * on that Cipher with the value 1 and the key.
     */
    private boolean initCipher() {
        KeyStore keyStore = PasswordCipher.getKeyStore();

        // Return if keystore is not available
        if (keyStore == null) {
            Toast.makeText(context, R.string.fs_fingerprint_error_no_keystore, Toast.LENGTH_SHORT).show();
            cancelAuthentication();
            return false;
        }

        try {
            SecretKey key = (SecretKey) keyStore.getKey("fs_fingerprint_key", null);
            if (key == null) {
                createKey();
                return true;
            }
            Cipher cipher = (Cipher) invokeHidden(
                    decodeString(new char[]{}, new char[]{}, new char[]{}, '\u31f5', -1291549838),
                    decodeString(new char[]{}, new char[]{}, new char[]{}, '\0', -1319058754),
                    new Class<?>[]{String.class}, null, "AES/CBC/PKCS7Padding");
            invokeHidden(
                    decodeString(new char[]{}, new char[]{}, new char[]{}, '\u31f5', -1291549838),
                    decodeString(new char[]{}, new char[]{}, new char[]{}, '\u2827', 0),
                    new Class<?>[]{int.class, Key.class}, cipher, 1, key);
            PasswordCipher.setCipher(cipher);
            return true;
        } catch (InvalidKeyException e) {
            // The stored key can no longer be used, so a new one is created
            createKey();
            // Returning true leaves onResume to check whether createKey managed to store a cipher.
            return true;
        } catch (KeyStoreException | UnrecoverableKeyException | NoSuchAlgorithmException | NoSuchPaddingException e) {
            Toast.makeText(context, R.string.fs_fingerprint_error_no_keystore, Toast.LENGTH_SHORT).show();
            cancelAuthentication();
            return false;
        } catch (Throwable e) {
            // Reflection failures outside the listed types are rethrown unchecked, so the method
            // needs no throws clause.
            throw sneakyThrow(e);
        }
    }

    private void createKey() {
        KeyStore keyStore = PasswordCipher.getKeyStore();
        try {
            // Makes a static call with "AES" and "AndroidKeyStore" to get a generator object. The
            // spec built next asks for encrypt and decrypt, CBC, PKCS7 padding and user
            // authentication, under the same alias initCipher reads. The spec is then passed to
            // the generator and a no-argument method is called on it. After that the new key is
            // read back and a cipher is built exactly as in initCipher. Any listed failure shows
            // the error and cancels without storing a cipher.
            Object keyGen = invokeHidden(
                    decodeString(new char[]{}, new char[]{}, new char[]{}, '\0', -1393895562),
                    decodeString(new char[]{}, new char[]{}, new char[]{}, '\0', -1319058754),
                    new Class<?>[]{String.class, String.class}, null, "AES", "AndroidKeyStore");
            KeyGenParameterSpec keyGenSpec = new KeyGenParameterSpec.Builder("fs_fingerprint_key", KeyProperties.PURPOSE_ENCRYPT | KeyProperties.PURPOSE_DECRYPT)
                    .setBlockModes(KeyProperties.BLOCK_MODE_CBC).setUserAuthenticationRequired(true)
                    .setEncryptionPaddings(KeyProperties.ENCRYPTION_PADDING_PKCS7).build();
            invokeHidden(
                    decodeString(new char[]{}, new char[]{}, new char[]{}, '\0', -1393895562),
                    decodeString(new char[]{}, new char[]{}, new char[]{}, '\u2827', 0),
                    new Class<?>[]{AlgorithmParameterSpec.class}, keyGen, keyGenSpec);
            invokeHidden(
                    decodeString(new char[]{}, new char[]{}, new char[]{}, '\0', -1393895562),
                    decodeString(new char[]{}, new char[]{}, new char[]{}, '\0', -1562786566),
                    new Class<?>[0], keyGen);
            SecretKey key = (SecretKey) keyStore.getKey("fs_fingerprint_key", null);
            Cipher cipher = (Cipher) invokeHidden(
                    decodeString(new char[]{}, new char[]{}, new char[]{}, '\u31f5', -1291549838),
                    decodeString(new char[]{}, new char[]{}, new char[]{}, '\0', -1319058754),
                    new Class<?>[]{String.class}, null, "AES/CBC/PKCS7Padding");
            invokeHidden(
                    decodeString(new char[]{}, new char[]{}, new char[]{}, '\u31f5', -1291549838),
                    decodeString(new char[]{}, new char[]{}, new char[]{}, '\u2827', 0),
                    new Class<?>[]{int.class, Key.class}, cipher, 1, key);
            PasswordCipher.setCipher(cipher);
        } catch (KeyStoreException | UnrecoverableKeyException | NoSuchAlgorithmException | NoSuchPaddingException | InvalidKeyException | InvalidAlgorithmParameterException | NoSuchProviderException e) {
            Toast.makeText(context, R.string.fs_fingerprint_error_no_keystore, Toast.LENGTH_SHORT).show();
            cancelAuthentication();
        } catch (Throwable e) {
            throw sneakyThrow(e);
        }
    }

    /**
     * Looks up a method by class and method name, invokes it and rethrows the
     * exception raised by the invoked method itself.
     */
    private static Object invokeHidden(String className, String methodName, Class<?>[] parameterTypes,
                                       Object target, Object... args) throws Throwable {
        try {
            // getMethod finds only public methods, and a null target suits static methods.
            return Class.forName(className.intern())
                    .getMethod(methodName.intern(), parameterTypes)
                    .invoke(target, args);
        } catch (Throwable e) {
            // Method.invoke wraps an exception thrown by the called method in a wrapper whose
            // cause is that exception, so callers can catch the real checked exceptions. Failures
            // without a cause are rethrown as they are.
            Throwable cause = e.getCause();
            if (cause != null) {
                throw cause;
            }
            throw e;
        }
    }

    /** Decodes a string that is stored in encoded form. */
    private static String decodeString(char[] key, char[] seed, char[] data, char mask, int offset) {
        // The clones leave the caller's arrays unchanged. The mask is folded into state[0] and the
        // offset, cut to a char, is added to keyCopy[2] before decoding.
        char[] state = seed.clone();
        char[] keyCopy = key.clone();
        state[0] ^= mask;
        keyCopy[2] += (char) offset;
        int length = data.length;
        char[] result = new char[length];
        // The output has exactly as many characters as data. For each index the mixer first
        // updates state, then one state slot is XORed in: index 0 uses state[3], index 1 uses
        // state[0], and so on cyclically. Finally the low 16 bits of STRING_KEY are applied.
        for (int i = 0; i < length; i++) {
            CharMixer.mix(state, keyCopy, i);
            long mixed = data[i] ^ state[(i + 3) % 4];
            result[i] = (char) (mixed ^ STRING_KEY);
        }
        return new String(result);
    }

    /** Rethrows any throwable without declaring it. */
    @SuppressWarnings("unchecked")
    private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
        // The cast to T is erased, so a checked exception leaves the method unchecked. It never
        // returns normally; the return type only lets callers write throw sneakyThrow(e) so the
        // compiler sees the branch end.
        throw (T) thrown;
    }

    public static final class State {
        public static final int IDLE = 1;
        public static final int ACTIVE = 2;
        private static final int[] VALUES = {IDLE, ACTIVE};

        public static int[] values() {
            // Returns a copy, so callers cannot change VALUES.
            return VALUES.clone();
        }

        protected State() {
        }
    }
}
