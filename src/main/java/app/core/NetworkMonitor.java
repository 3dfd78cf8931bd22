/*
 * Registers itself for connectivity broadcasts as soon as it is constructed. On every broadcast it
 * reads the active network and passes the result to each listener. Listeners are added directly to
 * the public copy-on-write list, so the list can change while a broadcast is being delivered.
 */
package app.core;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import java.util.concurrent.CopyOnWriteArrayList;

/** Tells its listeners when the network connection changes. */
final class NetworkMonitor extends BroadcastReceiver {
    interface Listener {
        void onNetworkChanged(boolean isConnected, String type, String uri);
    }

    final CopyOnWriteArrayList<Listener> listeners = new CopyOnWriteArrayList<>();
    final ConnectivityManager connectivityManager;

    NetworkMonitor(Context context) {
        connectivityManager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        // Registering with the application context keeps the registration from being tied to the
        // lifetime of the context passed in.
        context.getApplicationContext().registerReceiver(this, new IntentFilter(ConnectivityManager.CONNECTIVITY_ACTION));
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        NetworkInfo info = connectivityManager.getActiveNetworkInfo();
        boolean connected = info != null && info.isConnected();
        for (Listener listener : listeners) {
            listener.onNetworkChanged(connected, info == null ? "" : info.getTypeName(), intent.getDataString());
        }
    }
}
