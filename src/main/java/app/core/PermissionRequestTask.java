/*
 * Runnable that asks for permission to write to external storage with request code 3.
 * DetailsActivity.onRequestPermissionsResult handles that code by saving the QR card or showing an
 * error.
 */
package app.core;

import android.Manifest;

final class PermissionRequestTask implements Runnable {

    private DetailsActivity activity;

    PermissionRequestTask(DetailsActivity activity) {
        this.activity = activity;
    }

    @Override
    public final void run() {
        ActivityNavigator.requestPermissions(activity, new String[]{Manifest.permission
                .WRITE_EXTERNAL_STORAGE}, 3);
    }
}
