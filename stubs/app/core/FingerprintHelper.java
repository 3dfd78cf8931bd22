// Stand-in for the support library's fingerprint manager compat: this platform has no
// fingerprint hardware, so none is detected or enrolled (unless a run sets sensor) and
// authenticate never answers.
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

    /** A sensor with an enrolled finger; off unless a run's own call sets it. */
    public static boolean sensor;

    public static FingerprintHelper from(Context context) {
        return new FingerprintHelper();
    }

    public boolean isHardwareDetected() {
        return sensor;
    }

    public boolean hasEnrolledFingerprints() {
        return sensor;
    }

    public void authenticate(CryptoObject crypto, int flags, CancellationSignal cancel, AuthenticationCallback callback, Handler handler) {
    }
}
