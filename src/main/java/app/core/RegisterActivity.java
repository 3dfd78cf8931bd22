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
        return findViewById(R.id.join_snack_root);
    }

    // The bus finds only a screen's own handlers, so this screen declares JoinActivity's again.
    @Subscribe
    @Override
    public void onDevicesConnected(DeviceEvent event) {
        super.onDevicesConnected(event);
    }

    @Subscribe
    @Override
    public void onFailtoDecriptLocaldata(DecryptEvent.DecryptEventData event) {
        super.onFailtoDecriptLocaldata(event);
    }

    @Subscribe
    @Override
    public void onMasterPasswordRequired(ConnectEvent2 event) {
        super.onMasterPasswordRequired(event);
    }

    @Subscribe
    @Override
    public void onSyncComplete(ConnectEvent event) {
        super.onSyncComplete(event);
    }

    @Subscribe
    @Override
    public void onSyncResult(LicenseEvent event) {
        super.onSyncResult(event);
    }
}
