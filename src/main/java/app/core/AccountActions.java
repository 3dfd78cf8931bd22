/*
 * Exposes the main screen's purchase action as a static helper that starts the DeviceSyncer
 * activity from the calling activity.
 */
package app.core;

import android.app.Activity;
import android.content.Intent;

/**
 * Actions of the main screen's account entry and header upgrade button.
 */
final class AccountActions {

    private AccountActions() {
    }

    /**
     * Opens the account screen, where the subscription is bought (the purchase screen).
     */
    static void openPurchaseScreen(Activity activity) {
        activity.startActivity(new Intent(activity, DeviceSyncer.class));
    }
}
