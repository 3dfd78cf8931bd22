// Stand-in for the support library's fingerprint manager compat: this platform has no
// fingerprint hardware, so none is detected, none is enrolled and authenticate never answers.
package app.core;

import android.content.Context;
import android.os.CancellationSignal;
import android.os.Handler;

import javax.crypto.Cipher;

public final class FingerprintHelper {
    public static final class CryptoObject {
        public final Cipher cipher;

        public CryptoObject(Cipher cipher) {
            this.cipher = cipher;
        }
    }

    public abstract static class AuthenticationCallback {
    }

    public static FingerprintHelper from(Context context) {
        return new FingerprintHelper();
    }

    public boolean isHardwareDetected() {
        return false;
    }

    public boolean hasEnrolledFingerprints() {
        return false;
    }

    public void authenticate(CryptoObject crypto, int flags, CancellationSignal cancel, AuthenticationCallback callback, Handler handler) {
    }
}
