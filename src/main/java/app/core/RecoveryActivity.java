package app.core;

/**
 * The side drawer's recovery entry when a licence is held: the join screen, joining this device to
 * the account of another device with that device's join code.
 */
public class RecoveryActivity extends RegisterActivity {

    @Override
    protected String getTitleText() {
        return getString(R.string.screen_recovery_title);
    }

    // The bus finds only a screen's own handlers, so each screen declares JoinActivity's again.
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
