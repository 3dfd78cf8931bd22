/*
 * Third step of RecordSet.save: stores the encrypted info on the blob, queues a copy of every
 * entry in pendingEntries, seeds encryptedById from the blob's data, and starts encrypting.
 */
package app.core;

import android.os.Handler;
import android.os.Looper;

import java.util.ArrayList;

final class SaveInfoCallback extends StringCallback {
    private SaveCallback owner;

    SaveInfoCallback(SaveCallback owner) {
        this.owner = owner;
    }

    @Override
    public final void onEncrypted(String encryptedInfo) {
        owner.recordSet.blob.setInfo(encryptedInfo);
        owner.recordSet.pendingEntries = new ArrayList<>();
        owner.recordSet.pendingEntries.addAll(owner.recordSet.entries);
        owner.recordSet.encryptedById = owner.recordSet.blob.getData();

        // Large sets are encrypted on a background thread in batches.
        if (owner.recordSet.pendingEntries.size() > 200) {
            new Thread(owner.recordSet).start();
        } else {
            new Handler(Looper.getMainLooper()).post(new SyncRunnable(owner.recordSet));
        }
    }
}
