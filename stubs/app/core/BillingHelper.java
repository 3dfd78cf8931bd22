// Stand-in for the in-app billing helper (the Play billing IAB v3 sample helper): Play billing is
// not available here, so setup reports billing unavailable and no purchase is ever made.
package app.core;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.RemoteException;
import android.util.Log;

public class BillingHelper {
    /** IAB response code: billing unavailable. */
    static final int BILLING_UNAVAILABLE = 3;

    public interface SetupListener {
        void onSetupFinished(BusEvents.BillingResult result);
    }

    public interface InventoryListener {
        void onInventoryLoaded(BusEvents.BillingResult result, Inventory.InventoryData inventory);
    }

    public interface PurchaseFinishedListener {
        void onPurchaseFinished(BusEvents.BillingResult result, BillingModels.OwnedPurchase purchase);
    }

    /** The billing service interface; never bound here. */
    public interface BillingService {
        Bundle getBuyIntent(int apiVersion, String packageName, String sku, String type, String payload) throws RemoteException;
    }

    /** An asynchronous operation is already in progress. */
    public static class BillingException extends Exception {
        public BillingException(String message) {
            super(message);
        }
    }

    public boolean disposed;
    public boolean setupDone;
    public boolean subscriptionsSupported;
    public boolean asyncInProgress;
    public BillingService service;
    public Context context;
    public int requestCode;
    public PurchaseFinishedListener purchaseListener;
    public String pendingType;

    /**
     * The key is ignored, whereas IabHelper keeps it to verify purchase signatures.
     */
    public BillingHelper(Context context, String base64Key) {
        this.context = context.getApplicationContext();
    }

    /** No billing service here: always reports billing unavailable. */
    public void startSetup(SetupListener listener) {
        if (listener != null) {
            listener.onSetupFinished(new BusEvents.BillingResult(BILLING_UNAVAILABLE, "Billing service unavailable on device."));
        }
    }

    public void dispose() {
        setupDone = false;
        disposed = true;
        service = null;
        purchaseListener = null;
    }

    /** Handles the result of a purchase started with requestCode; false for other requests. */
    public boolean handleActivityResult(int requestCode, int resultCode, Intent data) {
        if (requestCode != this.requestCode) {
            return false;
        }
        // resultCode and data are ignored. Every matching result is reported as -1002 with no
        // purchase, which IabHelper reports only when data is null.
        flagEndAsync();
        if (purchaseListener != null) {
            purchaseListener.onPurchaseFinished(new BusEvents.BillingResult(-1002, "Null data in IAB result"), null);
        }
        return true;
    }

    /** Answers an empty inventory: nothing is owned. */
    public void queryInventoryAsync(java.util.ArrayList<String> skus, InventoryListener listener) throws BillingException {
        // Answers at once on the calling thread, whereas IabHelper queries on a background thread
        // and posts the result through a handler.
        flagStartAsync("refresh inventory");
        flagEndAsync();
        if (listener != null) {
            listener.onInventoryLoaded(new BusEvents.BillingResult(0, "Inventory refresh successful."), new Inventory.InventoryData());
        }
    }

    public void flagStartAsync(String operation) throws BillingException {
        if (asyncInProgress) {
            throw new BillingException("Can't start async operation (" + operation + ") because another async operation is in progress.");
        }
        asyncInProgress = true;
    }

    public void flagEndAsync() {
        asyncInProgress = false;
    }

    /** The response code of a billing service answer (0 when absent). */
    public static int getResponseCode(Bundle bundle) {
        Object code = bundle.get("RESPONSE_CODE");
        if (code == null) {
            return 0;
        }
        if (code instanceof Integer) {
            return (Integer) code;
        }
        if (code instanceof Long) {
            return (int) ((Long) code).longValue();
        }
        throw new RuntimeException("Unexpected type for bundle response code: " + code.getClass().getName());
    }

    public static void logError(int responseCode) {
        Log.e("BillingHelper", "In-app billing error: " + responseCode);
    }

    /** Reads a string from the app's scrambled key table, which is not present here. */
    public static String buildKey(char seed, int offset, int length) {
        throw new UnsupportedOperationException("scrambled key table not present");
    }
}
