/*
 * Runs in-app billing for a subscription purchase screen and for a background ownership check, and
 * both share one static BillingHelper. When the activity starts billing, it confirms that a store
 * package is installed, sets up the helper and queries product details, and SkuButtonBinder turns
 * the returned details into purchase buttons. A button click builds an analytics Purchase, asks
 * the billing service for a buy intent and launches it. The result comes back through
 * onActivityResult to the helper, then to the purchase-finished listener, which checks the SKU and
 * hands the record to TicketStore. initBilling lets OwnedItemChecker verify owned subscriptions
 * off screen and then release the helper, so onDestroy, clearBilling and every new setup act on
 * that same static object.
 */
package app.core;

import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.IntentSender;
import android.os.Build;
import android.os.Bundle;
import android.os.RemoteException;
import android.view.Menu;
import android.view.View;
import android.widget.Button;
import android.widget.Toast;

import java.util.ArrayList;

public class DeviceSyncer extends PurchaseActivityBase {
    /**
     * Shared by every instance, by initBilling and by OwnedItemChecker; null means no helper is
     * set up, and each reader checks for null before use.
     */
    public static BillingHelper billingHelper;
    private static int stateCounterA;
    private static int stateCounterB;
    /**
     * The four key chars are set in the static initializer and passed to CharCipher.decipher in
     * the order D, B, C, A by decodeString.
     */
    private static char keyCharA;
    private static char keyCharB;
    private static char keyCharC;
    private static char keyCharD;
    /**
     * Analytics record of the purchase in flight. It is null until purchaseClicked runs, and the
     * finished listener only tracks results while it is non-null.
     */
    private Purchase currentPurchase = null;
    /**
     * Receives the product-detail query started by queryProducts and binds the results to the
     * purchase buttons.
     */
    private BillingHelper.InventoryListener inventoryListener;
    private BillingHelper.PurchaseFinishedListener purchaseFinishedListener;

    /**
     * Both listeners are built here so they exist before startBilling or a button click can hand
     * them to the helper.
     */
    public DeviceSyncer() {
        inventoryListener = new SkuButtonBinder(this);
        final DeviceSyncer self = this;
        purchaseFinishedListener = new BillingHelper.PurchaseFinishedListener() {
            // The helper calls this once a purchase flow ends, either from its own result handling
            // or directly from purchaseClicked when launching fails.
            @Override
            public final void onPurchaseFinished(BusEvents.BillingResult billingResult, BillingModels.OwnedPurchase purchaseRecord) {
                // The message falls back to a fixed text so that both the error dialog and the
                // AuthError always carry a string.
                String message = billingResult.message;
                if (message == null) {
                    message = "Unknown error";
                }
                // Success needs response code 0 and a purchase record; a zero code with a null
                // record is still treated as a failure below.
                if (billingResult.responseCode == 0 && purchaseRecord != null) {
                    // Only the two continuous SKUs offered on this screen and one extra SKU are
                    // accepted, compared case-insensitively. Any other SKU is reported as failed
                    // even though the store returned code 0.
                    if (!purchaseRecord.sku.equalsIgnoreCase("telteno.key.07_2018.1_month.continuous")
                            && !purchaseRecord.sku.equalsIgnoreCase("telteno.key.07_2018.12_month.continuous")
                            && !purchaseRecord.sku.equalsIgnoreCase("fsecurekeytest2")) {
                        if (self.currentPurchase != null) {
                            AuthError purchaseError = new AuthError("error-purchase", "", AuthError.ErrorType.OTHER, message);
                            Analytics.track(Analytics.EventStatus.FAILED, self.currentPurchase, purchaseError, false);
                        }
                        // Messages are anchored to the same view on every path and stay up for
                        // 4000 ms.
                        self.showErrorMessage(self.findViewById(R.id.jpeg_quality_text), self.getString(R.string.purchase_failed) + ": Unknown SKU", 4000);
                        return;
                    }
                    // The purchase is handed to TicketStore before the success event is tracked,
                    // so a completed analytics event follows the verification call.
                    TicketStore.verifyTicket(purchaseRecord);
                    if (self.currentPurchase != null) {
                        Analytics.track(Analytics.EventStatus.COMPLETED, self.currentPurchase, false);
                    }
                    self.showToast(self.findViewById(R.id.jpeg_quality_text), self.getString(R.string.purchase_success), 4000);
                    return;
                }
                // The store code is folded into the error detail, for example a response code of 1
                // yields the detail INAPP1 beside the message text.
                AuthError purchaseError = new AuthError("error-purchase", "INAPP" + String.valueOf(billingResult.responseCode), AuthError.ErrorType.OTHER, message);
                if (self.currentPurchase != null) {
                    Analytics.track(Analytics.EventStatus.FAILED, self.currentPurchase, purchaseError, false);
                }
                self.showErrorMessage(self.findViewById(R.id.jpeg_quality_text), self.getString(R.string.purchase_failed) + ": " + message, 4000);
            }
        };
    }

    @Override
    protected final int getLayoutResource() {
        try {
            int i = 2 % 2;
            try {
                int i2 = stateCounterB + 21;
                stateCounterA = i2 % 128;
                if ((i2 % 2 != 0 ? 'T' : 0) == 'T') {
                    ((DeviceSyncer) null).superHashCode();
                }
                // Screen layout that holds the two subscription buttons and their containers,
                // which SkuButtonBinder looks up.
                return R.layout.yes;
            } catch (Exception e) {
                throw e;
            }
        } catch (Throwable th) {
            throw rethrow(th);
        }
    }

    @Override
    protected final void startBilling() {
        int i = 2 % 2;
        // Without the required package installed, billing cannot run, so the screen shows a short
        // toast and closes.
        if ((Utility.isPackageInstalled(this, decodeString(new char[]{}).intern()).booleanValue() ? 'R' : '\f') != 'R') {
            int i2 = stateCounterB + 41;
            stateCounterA = i2 % 128;
            if ((i2 % 2 == 0 ? 'U' : '.') != 'U') {
                Toast.makeText(AppContext.getAppContext(), getResources().getString(R.string.noMarketToast), 0).show();
                finish();
            } else {
                Toast.makeText(AppContext.getAppContext(), getResources().getString(R.string.noMarketToast), 0).show();
                finish();
            }
            int i3 = stateCounterA + 71;
            stateCounterB = i3 % 128;
            if ((i3 % 2 == 0 ? '9' : 3) == '9') {
                int i4 = 3 / 0;
                return;
            }
            return;
        }
        // Replaces whatever helper the static field held, including one created by initBilling
        // that clearBilling has not yet released.
        billingHelper = new BillingHelper(this, decodeString(new char[]{}).intern());
        try {
            final DeviceSyncer self = this;
            // Setup runs asynchronously; the product query is only issued from this callback, so
            // it never runs before setup reports success.
            billingHelper.startSetup(new BillingHelper.SetupListener() {
                @Override
                public final void onSetupFinished(BusEvents.BillingResult billingResult) {
                    // A failed setup ends silently here, and the purchase buttons then stay
                    // unbound.
                    if (billingResult.responseCode != 0) {
                        return;
                    }
                    queryProducts(self);
                }
            });
        } catch (Exception e) {
            // An exception thrown synchronously by startSetup closes the screen after a notice,
            // instead of leaving an empty purchase page.
            showToast(findViewById(R.id.jpeg_quality_text), getString(R.string.bil_setup_fail), 4000);
            finish();
        }
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        int i = 2 % 2;
        try {
            int i2 = stateCounterB + 57;
            stateCounterA = i2 % 128;
            int i3 = i2 % 2;
            int i4 = stateCounterA + 15;
            stateCounterB = i4 % 128;
            if ((i4 % 2 == 0 ? '[' : 6) != '[') {
                return true;
            }
            ((DeviceSyncer) null).superHashCode();
            return true;
        } catch (Exception e) {
            throw e;
        }
    }

    @Override
    @Subscribe
    public void onPurchaseCompleted(RecordsChangedEvent event) {
        int i = 2 % 2;
        // The superclass handles the changed records first. Then the screen reports RESULT_OK (-1)
        // to its caller, opens RenewActivity and closes itself.
        super.onPurchaseCompleted(event);
        setResult(-1);
        startActivity(new Intent(this, RenewActivity.class));
        finish();
        int i2 = stateCounterA + 49;
        stateCounterB = i2 % 128;
        int i3 = i2 % 2;
    }

    @Override
    public void onDestroy() {
        int i = 2 % 2;
        int i2 = stateCounterA + 69;
        stateCounterB = i2 % 128;
        boolean hasHelper;
        if (i2 % 2 == 0) {
            BillingHelper helper = billingHelper;
            int length = ((Object[]) null).length;
            hasHelper = helper != null;
        } else {
            hasHelper = billingHelper != null;
        }
        // Disposing and clearing the static field here also ends any helper created by initBilling
        // if it is still the same object. An exception from dispose is ignored so that
        // super.onDestroy still runs.
        if (hasHelper) {
            try {
                billingHelper.dispose();
                billingHelper = null;
                int i3 = stateCounterB + 47;
                stateCounterA = i3 % 128;
                if ((i3 % 2 != 0 ? 'R' : 'X') != 'R') {
                    int i4 = 2 % 2;
                }
            } catch (Exception e) {
            }
        }
        super.onDestroy();
        try {
            int i5 = stateCounterA + 55;
            stateCounterB = i5 % 128;
            if ((i5 % 2 == 0 ? '\\' : '1') == '1') {
                return;
            }
            ((DeviceSyncer) null).superHashCode();
        } catch (Exception e5) {
            throw e5;
        }
    }

    /**
     * Starts a background ownership check from any context without showing UI.
     */
    public static void initBilling(Context context) {
        boolean z;
        try {
            int i = 2 % 2;
            // Billing is skipped on emulators
            if (Build.MODEL.contains("Android SDK built for x86")) {
                z = true;
            } else if ("google_sdk".equals(Build.PRODUCT)) {
                z = true;
            } else if ("sdk".equals(Build.PRODUCT)) {
                z = true;
            } else {
                int i2 = stateCounterA + 31;
                stateCounterB = i2 % 128;
                if ("sdk_x86".equals(Build.PRODUCT)) {
                    z = true;
                } else {
                    int i4 = stateCounterB + 19;
                    stateCounterA = i4 % 128;
                    if ("".equals(Build.PRODUCT)) {
                        z = true;
                    } else {
                        z = "sdk_phone_armv7".equals(Build.PRODUCT);
                    }
                }
            }
            // On emulator builds no helper is created, so OwnedItemChecker never runs there.
            if (z) {
                int i22 = stateCounterB + 113;
                stateCounterA = i22 % 128;
                return;
            }
            billingHelper = new BillingHelper(context, decodeString(new char[]{}).intern());
            // OwnedItemChecker handles both the setup result and the inventory that follows, and
            // it releases the static helper itself.
            billingHelper.startSetup(new OwnedItemChecker());
        } catch (Throwable th) {
            throw rethrow(th);
        }
    }

    @Override
    public void onActivityResult(int i, int i2, Intent intent) {
        int i3 = 2 % 2;
        try {
            int i4 = stateCounterA + 89;
            stateCounterB = i4 % 128;
            int i5 = i4 % 2;
            // With no helper, the result is not passed to the superclass either.
            if (billingHelper == null) {
                return;
            }
            // The helper gets the first chance to consume the result of the buy intent launched
            // with request code 7001; only results it does not handle go to the superclass.
            if (!billingHelper.handleActivityResult(i, i2, intent)) {
                try {
                    int i6 = stateCounterB + 25;
                    stateCounterA = i6 % 128;
                    if ((i6 % 2 != 0 ? '>' : '6') != '>') {
                        super.onActivityResult(i, i2, intent);
                    } else {
                        try {
                            super.onActivityResult(i, i2, intent);
                            ((DeviceSyncer) null).superHashCode();
                        } catch (Exception e) {
                            throw e;
                        }
                    }
                    int i7 = 2 % 2;
                } catch (Exception e2) {
                    throw e2;
                }
            }
        } catch (Exception e3) {
            throw e3;
        }
    }

    /**
     * Receives product details, turns them into tagged purchase buttons and forwards clicks back
     * to the activity.
     */
    private class SkuButtonBinder implements BillingHelper.InventoryListener, View.OnClickListener {
        private DeviceSyncer activity;

        SkuButtonBinder(DeviceSyncer deviceSyncer) {
            this.activity = deviceSyncer;
        }

        /**
         * Looks up the SKU's details; when the inventory has none, the container and button keep
         * their current visibility and no listener is attached.
         */
        private void bindSkuButton(Inventory.InventoryData inventoryData, View view, Button button, String str, int i) {
            BusEvents.SkuTag skuTag = inventoryData.skuDetailsMap.get(str);
            if (skuTag != null) {
                String str2 = skuTag.title;
                view.setVisibility(0);
                // The SkuTag stored on the button is what purchaseClicked later reads to learn
                // which SKU was chosen.
                button.setTag(skuTag);
                // The label joins the store title and a price resource, for example the title
                // followed by a space and the price_1month text.
                button.setText(str2 + " " + this.activity.getResources().getString(i));
                button.setVisibility(0);
                button.setOnClickListener(this);
            }
        }

        @Override
        public final void onInventoryLoaded(BusEvents.BillingResult billingResult, Inventory.InventoryData inventoryData) {
            // A failed inventory query leaves both buttons untouched.
            if (billingResult.responseCode != 0) {
                return;
            }
            DeviceSyncer deviceSyncer = this.activity;
            // The monthly SKU goes to button sub, with its container view, and the yearly SKU goes
            // to button sub1y.
            bindSkuButton(inventoryData, deviceSyncer.findViewById(R.id.jpeg_chorma_sampling_text), (Button) this.activity.findViewById(R.id.sub), "telteno.key.07_2018.1_month.continuous", R.string.price_1month);
            DeviceSyncer deviceSyncer3 = this.activity;
            bindSkuButton(inventoryData, deviceSyncer3.findViewById(R.id.jpeg_chorma_sampling_title), (Button) this.activity.findViewById(R.id.sub1y), "telteno.key.07_2018.12_month.continuous", R.string.price_1year);
        }

        @Override
        public final void onClick(View view) {
            this.activity.purchaseClicked(view);
        }
    }

    /**
     * Launches the store purchase flow for the SKU tagged on the clicked view and reports every
     * early failure to purchaseFinishedListener.
     */
    public void purchaseClicked(View view) {
        try {
            int i = 2 % 2;
            try {
                // The view must carry the SkuTag set by bindSkuButton; the price is kept in micros
                // as the store provided it.
                BusEvents.SkuTag skuTag = (BusEvents.SkuTag) view.getTag();
                this.currentPurchase = new Purchase(skuTag.sku, skuTag.orderId, Long.valueOf(skuTag.priceMicros), skuTag.type, Boolean.FALSE);
                // STARTED is tracked before the helper is checked, so a click made with no helper
                // still records a start event but launches nothing.
                Analytics.track(Analytics.EventStatus.STARTED, this.currentPurchase, false);
                if (DeviceSyncer.billingHelper == null) {
                    int i3 = stateCounterA + 29;
                    stateCounterB = i3 % 128;
                    if (i3 % 2 == 0) {
                        int length = ((Object[]) null).length;
                    }
                    return;
                }
                BillingHelper billingHelper = DeviceSyncer.billingHelper;
                String str = skuTag.sku;
                BillingHelper.PurchaseFinishedListener purchaseFinishedListener2 = this.purchaseFinishedListener;
                String intern = decodeString(new char[]{}).intern();
                String intern2 = BillingHelper.buildKey('\u17c1', 0, 4).intern();
                // These state checks are not caught by the purchase or billing catches below, so
                // they leave the method through rethrow.
                if (billingHelper.disposed) {
                    throw new IllegalStateException("IabHelper was disposed of, so it cannot be used.");
                }
                if (!billingHelper.setupDone) {
                    throw new IllegalStateException("IAB helper is not set up. Can't perform operation: " + "launchPurchaseFlow");
                }
                // Marks an async operation as running. Each failure path below calls flagEndAsync
                // before notifying the listener, so the helper is not left busy.
                billingHelper.flagStartAsync("launchPurchaseFlow");
                if (intern2.equals(BillingHelper.buildKey('\u17c1', 0, 4).intern())) {
                    int i4 = stateCounterB + 1;
                    stateCounterA = i4 % 128;
                    int i5 = i4 % 2;
                    // Where subscriptions are unsupported, the listener gets local code -1009 and
                    // no store request is made.
                    if (!billingHelper.subscriptionsSupported) {
                        BusEvents.BillingResult billingResult = new BusEvents.BillingResult(-1009, "Subscriptions are not available.");
                        billingHelper.flagEndAsync();
                        if (purchaseFinishedListener2 != null) {
                            purchaseFinishedListener2.onPurchaseFinished(billingResult, null);
                        }
                        return;
                    }
                }
                try {
                    // Asks the billing service, API version 3, for a buy intent for this package
                    // and SKU, passing the item type and the decoded payload string.
                    Bundle buyIntent = billingHelper.service.getBuyIntent(3, billingHelper.context.getPackageName(), str, intern2, intern);
                    int responseCode = BillingHelper.getResponseCode(buyIntent);
                    // A non-zero store code is logged, the async flag is released, and the code is
                    // passed on unchanged to the listener.
                    if (responseCode != 0) {
                        BillingHelper.logError(responseCode);
                        billingHelper.flagEndAsync();
                        BusEvents.BillingResult billingResult2 = new BusEvents.BillingResult(responseCode, "Unable to buy item");
                        if (purchaseFinishedListener2 != null) {
                            purchaseFinishedListener2.onPurchaseFinished(billingResult2, null);
                        }
                        return;
                    }
                    PendingIntent pendingIntent = (PendingIntent) buyIntent.getParcelable(BillingHelper.buildKey('\0', 4, 10).intern());
                    // The request code, listener and item type are stored on the helper before
                    // launching, so the result delivered to onActivityResult can be matched to
                    // this purchase.
                    billingHelper.requestCode = 7001;
                    billingHelper.purchaseListener = purchaseFinishedListener2;
                    billingHelper.pendingType = intern2;
                    // Opens the store's purchase UI; the outcome arrives later in onActivityResult
                    // with request code 7001.
                    startIntentSenderForResult(pendingIntent.getIntentSender(), 7001, new Intent(), 0, 0, 0);
                    return;
                } catch (IntentSender.SendIntentException e3) {
                    e3.printStackTrace();
                    billingHelper.flagEndAsync();
                    BusEvents.BillingResult billingResult3 = new BusEvents.BillingResult(-1004, "Failed to send intent.");
                    if (purchaseFinishedListener2 != null) {
                        purchaseFinishedListener2.onPurchaseFinished(billingResult3, null);
                    }
                } catch (RemoteException e4) {
                    e4.printStackTrace();
                    billingHelper.flagEndAsync();
                    BusEvents.BillingResult billingResult4 = new BusEvents.BillingResult(-1001, "Remote exception while starting purchase flow");
                    if (purchaseFinishedListener2 != null) {
                        purchaseFinishedListener2.onPurchaseFinished(billingResult4, null);
                    }
                    return;
                }
                int i2 = stateCounterA + 35;
                stateCounterB = i2 % 128;
                int i6 = i2 % 2;
            } catch (Purchase.PurchaseException e6) {
            } catch (BillingHelper.BillingException e7) {
            }
        } catch (Throwable th) {
            throw rethrow(th);
        }
    }

    /**
     * Background check that, once setup succeeds, queries owned purchases, verifies each known SKU
     * and then releases the shared helper.
     */
    private static class OwnedItemChecker implements BillingHelper.SetupListener, BillingHelper.InventoryListener {
        private OwnedItemChecker() {
        }

        @Override
        public final void onSetupFinished(BusEvents.BillingResult billingResult) {
            // A failed setup disposes the helper right away, so a later initBilling starts from an
            // empty field.
            if (billingResult.responseCode != 0) {
                clearBilling();
                return;
            }
            // Covers two older continuous SKUs as well as the three SKUs the purchase listener
            // accepts, so older subscriptions are also verified.
            ArrayList<String> arrayList = new ArrayList<>();
            arrayList.add("telteno.key.1_month.continuous");
            arrayList.add("telteno.key.12_month.continuous");
            arrayList.add("telteno.key.07_2018.1_month.continuous");
            arrayList.add("telteno.key.07_2018.12_month.continuous");
            arrayList.add("fsecurekeytest2");
            if (DeviceSyncer.billingHelper != null) {
                try {
                    // The query is skipped when the helper is not set up or is busy, and in that
                    // case the helper is not released here.
                    if (DeviceSyncer.billingHelper.setupDone && !DeviceSyncer.billingHelper.asyncInProgress) {
                        DeviceSyncer.billingHelper.queryInventoryAsync(arrayList, this);
                    }
                } catch (BillingHelper.BillingException e) {
                }
            }
        }

        @Override
        public final void onInventoryLoaded(BusEvents.BillingResult billingResult, Inventory.InventoryData inventoryData) {
            // Only SKUs present in the purchase map are verified; a failed inventory query returns
            // without verifying or releasing the helper.
            if (billingResult.responseCode == 0) {
                if (inventoryData.purchaseMap.get("telteno.key.1_month.continuous") != null) {
                    TicketStore.verifyTicket(inventoryData.purchaseMap.get("telteno.key.1_month.continuous"));
                }
                if (inventoryData.purchaseMap.get("telteno.key.12_month.continuous") != null) {
                    TicketStore.verifyTicket(inventoryData.purchaseMap.get("telteno.key.12_month.continuous"));
                }
                if (inventoryData.purchaseMap.get("telteno.key.07_2018.1_month.continuous") != null) {
                    TicketStore.verifyTicket(inventoryData.purchaseMap.get("telteno.key.07_2018.1_month.continuous"));
                }
                if (inventoryData.purchaseMap.get("telteno.key.07_2018.12_month.continuous") != null) {
                    TicketStore.verifyTicket(inventoryData.purchaseMap.get("telteno.key.07_2018.12_month.continuous"));
                }
                if (inventoryData.purchaseMap.get("fsecurekeytest2") != null) {
                    TicketStore.verifyTicket(inventoryData.purchaseMap.get("fsecurekeytest2"));
                }
                // The helper is released only after every owned SKU has been passed to
                // TicketStore.
                clearBilling();
            }
        }
    }

    /**
     * Requests details for the three decoded SKUs and routes them to the activity's
     * inventoryListener. A billing exception or a null helper leaves the buttons unbound.
     */
    private static void queryProducts(DeviceSyncer activity) {
        int i = 2 % 2;
        ArrayList<String> arrayList = new ArrayList<>();
        arrayList.add(decodeString(new char[]{}).intern());
        arrayList.add(decodeString(new char[]{}).intern());
        arrayList.add(decodeString(new char[]{}).intern());
        if (billingHelper != null) {
            int i2 = stateCounterA + 103;
            stateCounterB = i2 % 128;
            int i3 = i2 % 2;
            try {
                if (i3 == 0) {
                    billingHelper.queryInventoryAsync(arrayList, activity.inventoryListener);
                    ((DeviceSyncer) null).superHashCode();
                    return;
                }
                billingHelper.queryInventoryAsync(arrayList, activity.inventoryListener);
                return;
            } catch (BillingHelper.BillingException e) {
            }
        }
        int i4 = stateCounterB + 73;
        stateCounterA = i4 % 128;
        if (i4 % 2 != 0) {
            ((DeviceSyncer) null).superHashCode();
        }
    }

    /**
     * Disposes the shared helper and clears the static field. Exceptions from dispose are ignored,
     * so the field may stay set if disposal throws.
     */
    private static void clearBilling() {
        int i = 2 % 2;
        int i2 = stateCounterB + 25;
        stateCounterA = i2 % 128;
        if (i2 % 2 != 0) {
            BillingHelper helper = billingHelper;
            ((DeviceSyncer) null).superHashCode();
            if (helper == null) {
                return;
            }
        } else if (billingHelper == null) {
            return;
        }
        int i3 = stateCounterB + 77;
        stateCounterA = i3 % 128;
        try {
            billingHelper.dispose();
            billingHelper = null;
        } catch (Exception e) {
        }
    }

    // Decodes a string stored as char pairs; the first decoded char holds the length
    private static String decodeString(char[] cArr) {
        int i = 2 % 2;
        char[] cArr2 = new char[cArr.length];
        int i3 = 0;
        char[] cArr3 = new char[2];
        int i2 = stateCounterB + 71;
        stateCounterA = i2 % 128;
        int i5 = i2 % 2;
        // Input is read two chars at a time, and each pair is deciphered in place in cArr3.
        while (i3 < cArr.length) {
            int i4 = stateCounterA + 67;
            stateCounterB = i4 % 128;
            if ((i4 % 2 == 0 ? ':' : 'S') != 'S') {
                cArr3[0] = cArr[i3];
                cArr3[0] = cArr[i3 >> 0];
                CharCipher.decipher(cArr3, keyCharD, keyCharB, keyCharC, keyCharA);
                cArr2[i3] = cArr3[1];
                cArr2[i3 - 1] = cArr3[1];
                i3 += 85;
            } else {
                cArr3[0] = cArr[i3];
                cArr3[1] = cArr[i3 + 1];
                CharCipher.decipher(cArr3, keyCharD, keyCharB, keyCharC, keyCharA);
                cArr2[i3] = cArr3[0];
                cArr2[i3 + 1] = cArr3[1];
                i3 += 2;
            }
        }
        // The first decoded char is taken as the length, so a decoded first char of 5 returns the
        // five chars that follow it.
        return new String(cArr2, 1, cArr2[0]);
    }

    /**
     * Supplies the superclass with a decoded string from the same decodeString routine.
     */
    @Override
    protected final String getPublicKey() {
        int i = 2 % 2;
        try {
            int i2 = stateCounterA + 33;
            stateCounterB = i2 % 128;
            if ((i2 % 2 == 0 ? 'S' : '%') != 'S') {
                return decodeString(new char[]{}).intern();
            }
            try {
                String intern = decodeString(new char[]{}).intern();
                int length = ((Object[]) null).length;
                return intern;
            } catch (Exception e) {
                throw e;
            }
        } catch (Exception e2) {
            throw e2;
        }
    }

    /**
     * Type erasure lets any Throwable, checked or not, leave without a throws clause. The return
     * type lets callers write throw rethrow(th) so the compiler sees the statement as terminating.
     */
    private static <T extends Throwable> RuntimeException rethrow(Throwable th) throws T {
        throw (T) th;
    }

    /**
     * Returns Object's identity hash, bypassing any override in a superclass.
     */
    private int superHashCode() {
        return super.hashCode();
    }

    static {
        // Runs once when the class loads, so the key chars are set before any decodeString call.
        stateCounterA = 0;
        stateCounterB = 1;
        keyCharA = '\ua48f';
        keyCharB = '\ub607';
        keyCharC = '\uf16b';
        keyCharD = '\u3e2d';
        int i = stateCounterB + 99;
        stateCounterA = i % 128;
        int i2 = i % 2;
    }
}
