/*
 * Fills AutoLockActivity's screen hooks for purchase screens. The layout comes from the subclass,
 * and setupViews starts billing, so the store connection opens only after the views exist.
 * onPurchaseCompleted closes the inherited progress dialog if it is showing, and the two message
 * helpers forward to the inherited snackbar methods.
 */
package app.core;

import android.view.View;

/**
 * Base of the subscription purchase screen: its layout, starting billing once the views are up,
 * and the event that the purchase has been recorded.
 */
public abstract class PurchaseActivityBase extends AutoLockActivity {

    /** The purchase screen's layout. */
    protected abstract int getLayoutResource();

    /** Connects to the store and shows the products on offer. */
    protected abstract void startBilling();

    /** The store's public key for this app. */
    protected abstract String getPublicKey();

    @Override
    protected int getLayoutResId() {
        return getLayoutResource();
    }

    @Override
    protected void setupViews() {
        startBilling();
    }

    @Override
    protected String getTitleText() {
        return "Purchase";
    }

    /** The purchase has been recorded: closes the progress dialog; subclasses leave the screen. */
    public void onPurchaseCompleted(RecordsChangedEvent event) {
        // Checked first, so a call with no dialog, or with one already closed, does nothing.
        if (progressDialog != null && progressDialog.isShowing()) {
            progressDialog.dismiss();
        }
    }

    protected void showErrorMessage(View view, String message, int duration) {
        showErrorSnackbar(view, message, duration);
    }

    /**
     * Shows an info snackbar on the given view.
     */
    protected void showToast(View view, String message, int duration) {
        showInfoSnackbar(view, message, duration);
    }
}
