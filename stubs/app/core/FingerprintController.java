// Stand-in for the fingerprint sample's UI helper: with no fingerprint hardware it is never
// called back, so it only holds the state the dialog sets.
package app.core;

import android.content.Context;
import android.os.CancellationSignal;
import android.widget.ImageView;
import android.widget.TextView;

public class FingerprintController extends FingerprintHelper.AuthenticationCallback {
    public interface Callback {
        void onAuthenticated();

        void stopListening();

        void cancelAuthentication();
    }

    public static final class FingerprintSensorHolder {
        public final FingerprintHelper fingerprintManager;

        public FingerprintSensorHolder(FingerprintHelper fingerprintManager) {
            this.fingerprintManager = fingerprintManager;
        }
    }

    public final FingerprintHelper fingerprintManager;
    public final ImageView icon;
    public CancellationSignal cancellationSignal;
    public boolean selfCancelled;

    /**
     * This drops errorText, context and callback, whereas the sample helper keeps them to show
     * errors and report results.
     */
    public FingerprintController(FingerprintHelper fingerprintManager, ImageView icon, TextView errorText, Context context, Callback callback) {
        this.fingerprintManager = fingerprintManager;
        this.icon = icon;
    }
}
