/*
 * Reuses JoinActivity's join flow with its own layout, title and snackbar root. Each handler below
 * only delegates to JoinActivity; its @Subscribe annotation is what lets the bus deliver that
 * event to this screen.
 */
package app.core;

import android.view.View;

/**
 * Joins this device to the account of another device with that device's join code.
 */
public class RegisterActivity extends JoinActivity {

    @Override
    protected int getLayoutResId() {
        return R.layout.activity_join;
    }

    @Override
    protected String getTitleText() {
        return getString(R.string.register_title);
    }

    @Override
    protected View createContentView() {
        // The view that snackbars attach to; it must exist in activity_join.
        return findViewById(R.id.join_snack_root);
    }

    // The bus finds only a screen's own handlers, so this screen declares JoinActivity's again.
    @Subscribe
    @Override
    public void onDevicesConnected(DeviceJoinedEvent event) {
        // Removing any one of these overrides stops that event from reaching this screen.
        super.onDevicesConnected(event);
    }

    @Subscribe
    @Override
    public void onDecryptFailed(BusEvents.DecryptFailedEvent event) {
        super.onDecryptFailed(event);
    }

    @Subscribe
    @Override
    public void onMasterPasswordRequired(MasterPasswordRequiredEvent event) {
        super.onMasterPasswordRequired(event);
    }

    @Subscribe
    @Override
    public void onSyncComplete(VaultUpdatedEvent event) {
        super.onSyncComplete(event);
    }

    @Subscribe
    @Override
    public void onSyncResult(SyncStatusEvent event) {
        super.onSyncResult(event);
    }
}
