/*
 * Keeps a vault's entries and tickets in memory, ranks favorite entries, and encrypts everything
 * into a Blob on save. save derives a key and hands off to SaveCallback; SaveInfoCallback then
 * encrypts the info, fills pendingEntries and encryptedById, and starts either run() on a new
 * thread or encryptAndSend on the main looper. The chain ends with a BlobEvent. pendingEntries and
 * encryptedById stay null until that step, so encryptBatch, encryptAndSend and run need a save
 * under way. Entries whose encrypted text is null are re-encrypted, and the rest reuse their
 * stored text.
 */
package app.core;

import android.text.TextUtils;

import com.telteno.key.internal.BusProvider;
import com.telteno.key.internal.pojo.Blob;
import com.telteno.key.internal.pojo.Entry;
import com.telteno.key.internal.pojo.Info;
import com.telteno.key.internal.pojo.Ticket;
import com.google.gson.Gson;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;

public final class RecordSet implements Comparator<Entry>, Runnable {
    public ArrayList<Ticket> tickets = new ArrayList<>();
    public ArrayList<Entry> entries = new ArrayList<>();
    ArrayList<Entry> pendingEntries;
    /**
     * Maps each entry id to its encrypted text. It starts as the blob's data and is put back on
     * the blob in encryptAndSend.
     */
    HashMap<String, String> encryptedById;
    private Gson gson = new Gson();
    private ResourcesFlusher resourcesFlusher = new ResourcesFlusher(this);
    public Blob blob;
    public String salt;
    public int version;
    String recoveryCreated;
    /**
     * Remembered by save and carried into the BlobEvent at the end of the chain.
     */
    private boolean backupSilently;
    private boolean backupForced;

    // Keeps at most eight favorites, ordered by their favorite value; the rest are unmarked.
    final void rebuildFavorites(ArrayList<Entry> candidates) {
        // With no stored ids, an empty list is used, so only the passed candidates are ranked.
        ArrayList<String> favoriteIds = Favorites.ids != null ? Favorites.ids : new ArrayList<String>();

        for (int i = 0; i < favoriteIds.size(); i++) {
            String favoriteId = favoriteIds.get(i);
            if (!favoriteId.isEmpty()) {
                Entry entry = findEntryById(favoriteId);
                if (entry != null) {
                    candidates.add(entry);
                }
            }
        }

        // compare sorts by favorite value, highest first.
        Collections.sort(candidates, this);

        ArrayList<String> newFavoriteIds = new ArrayList<>();
        int available = candidates.size();

        // With 8 or more candidates, the top eight are kept. They are added from index 7 down to
        // 0, so the list runs from lowest to highest favorite: the eighth-ranked id is stored
        // first and the highest-ranked last.
        if (available >= 8) {
            for (int i = 7; i >= 0; i--) {
                Entry entry = candidates.get(i);
                if (entry != null) {
                    newFavoriteIds.add(entry.getId());
                }
            }
            // Entries ranked below the eighth lose their favorite mark and get a new revision, so
            // the change is saved.
            for (int i = 8; i < candidates.size(); i++) {
                Entry candidate = candidates.get(i);
                if (candidate.getFavorite() != 0) {
                    candidate.setFavorite(0);
                    bumpRevision(candidate);
                }
            }
        } else {
            // With fewer than eight, all candidates are kept, in the same lowest-to-highest order.
            for (int i = available - 1; i >= 0; i--) {
                Entry entry = candidates.get(i);
                if (entry != null) {
                    newFavoriteIds.add(entry.getId());
                }
            }
        }

        Favorites.ids = newFavoriteIds;
        PreferenceStore.putString("favorites", TextUtils.join(",", Favorites.ids));
    }

    /**
     * Raises the revision by one and clears the encrypted text, so the next save re-encrypts the
     * entry. A revision of 0 is treated as 1, so 0 becomes 2 and 3 becomes 4.
     */
    private static void bumpRevision(Entry entry) {
        int revision = entry.getRevision();
        if (revision == 0) {
            revision++;
        }
        entry.setRev(String.valueOf(revision + 1));
        entry.setEncrypted(null);
    }

    /**
     * Gives each pending entry a fresh id, one at a time: the next createId starts only from
     * inside the previous callback. Entries that get an empty id are dropped. Favorites for which
     * Favorites.add returns null are collected. After the last callback, any collected favorites
     * are re-ranked and a SyncCompleteEvent is posted. An empty list at the start posts nothing.
     */
    final void addUnderNewIds(final ArrayList<Entry> pending, final ArrayList<Entry> favorites) {
        if (pending.size() > 0) {
            final Entry entry = pending.get(0);
            pending.remove(0);

            CryptoService.createId(new StringCallback() {
                @Override
                public final void onIdCreated(String id) {
                    if (!id.isEmpty()) {
                        entry.setId(id);
                        entries.add(entry);
                        if (entry.getFavorite() != 0 &&
                                Favorites.add(entry.getId()) == null) {
                            favorites.add(entry);
                        }
                    }
                    if (pending.size() == 0) {
                        if (!favorites.isEmpty()) {
                            rebuildFavorites(favorites);
                        }
                        BusProvider.getInstance().post(new BusEvents.SyncCompleteEvent(true));
                        Analytics.logEvent("blob-merge", null);
                    } else {
                        addUnderNewIds(pending, favorites);
                    }
                }
            });
        }
    }

    /**
     * True only when equals holds and either the deletion status matches, which ends the check
     * early, or every field matches. String fields are compared null-safe and exactly, then the
     * favorite value, the password list, and the color ignoring case. Two nulls count as equal; a
     * null and a non-null do not.
     */
    static boolean entriesEqual(Entry a, Entry b) {
        if (!a.equals(b)) return false;
        if (a.deletionStatusEquals(b)) return true;

        String aVal = a.getPassword();
        String bVal = b.getPassword();
        if (aVal == null ? bVal == null : (bVal != null && aVal.equals(bVal))) {
            aVal = a.getService();
            bVal = b.getService();
            if (aVal == null ? bVal == null : (bVal != null && aVal.equals(bVal))) {
                aVal = a.getUrl();
                bVal = b.getUrl();
                if (aVal == null ? bVal == null : (bVal != null && aVal.equals(bVal))) {
                    aVal = a.getUsername();
                    bVal = b.getUsername();
                    if (aVal == null ? bVal == null : (bVal != null && aVal.equals(bVal))) {
                        aVal = a.getNotes();
                        bVal = b.getNotes();
                        if (aVal == null ? bVal == null : (bVal != null && aVal.equals(bVal))) {
                            aVal = a.getStyle();
                            bVal = b.getStyle();
                            if (aVal == null ? bVal == null : (bVal != null && aVal.equals(bVal))) {
                                aVal = a.getCreditCvv();
                                bVal = b.getCreditCvv();
                                if (aVal == null ? bVal == null : (bVal != null && aVal.equals(bVal))) {
                                    aVal = a.getCreditNumber();
                                    bVal = b.getCreditNumber();
                                    if (aVal == null ? bVal == null : (bVal != null && aVal.equals(bVal))) {
                                        aVal = a.getCreditExpiry();
                                        bVal = b.getCreditExpiry();
                                        if (aVal == null ? bVal == null : (bVal != null && aVal.equals(bVal))) {
                                            long favA = a.getFavorite();
                                            long favB = b.getFavorite();
                                            if (favA == favB &&
                                                    a.getPasswordList().equals(b.getPasswordList())) {
                                                aVal = a.getColor();
                                                bVal = b.getColor();
                                                if (aVal == null ? bVal == null : (bVal != null && aVal.equalsIgnoreCase(bVal))) {
                                                    return true;
                                                }
                                            }
                                        }
                                    }
                                }
                            }
                        }
                    }
                }
            }
        }
        return false;
    }

    /**
     * Starts the save chain and returns at once; the callbacks finish the blob later. The info
     * JSON is built now, so ticket changes made after this call miss this save.
     */
    public final void save(boolean silently, boolean forced) {
        Info info = new Info();
        info.setRecoveryCreated(recoveryCreated);
        info.setTickets(tickets);
        info.setV("0");

        final String infoJson = gson.toJson(info);

        // The first save creates the blob; later saves reuse it and only refresh the salt.
        if (blob == null) {
            blob = new Blob();
            blob.setV("0");
        }
        blob.setSalt(salt);

        backupSilently = silently;
        backupForced = forced;

        AppSession session = AppSession.getInstance();

        CryptoService.deriveVaultKey(session.masterPassword, salt, new SaveCallback(this, infoJson));
    }

    // Encrypts pending entries until the list is empty or 200 entries have been handled, then runs the action.
    final void encryptBatch(int seed, final Action action) {
        // Handles at most 200 entries, counting from seed. Entries with stored text are recorded
        // in the loop, and the first entry that needs encryption continues the count in its
        // callback. For example, seed 0 with 250 already encrypted entries records 200, leaves 50
        // in pendingEntries and runs action. An empty list runs action at once.
        do {
            if (pendingEntries.isEmpty()) {
                action.execute();
                return;
            }

            int index = seed + 1;
            final Entry entry = pendingEntries.get(0);
            pendingEntries.remove(0);

            if (entry.getEncrypted() == null) {
                CryptoService.encrypt(gson.toJson(entry), new StringCallback() {
                    @Override
                    public final void onEncrypted(String encrypted) {
                        encryptedById.put(entry.getId(), encrypted);
                        entry.setEncrypted(encrypted);
                        if (index < 200) {
                            encryptBatch(index, action);
                        } else {
                            action.execute();
                        }
                    }
                });
                return;
            }

            encryptedById.put(entry.getId(), entry.getEncrypted());
            seed = index;
        } while (seed < 200);

        action.execute();
    }

    /**
     * Drains pendingEntries. Stored text is recorded in the loop, and the first entry without it
     * is encrypted asynchronously; its callback then re-enters this method. Only when the list is
     * empty is the data put on the blob and a BlobEvent posted with the saved flags.
     */
    final void encryptAndSend() {
        while (!pendingEntries.isEmpty()) {
            final Entry entry = pendingEntries.get(0);
            pendingEntries.remove(0);

            if (entry.getEncrypted() == null) {
                CryptoService.encrypt(gson.toJson(entry), new StringCallback() {
                    @Override
                    public final void onEncrypted(String encrypted) {
                        encryptedById.put(entry.getId(), encrypted);
                        entry.setEncrypted(encrypted);
                        encryptAndSend();
                    }
                });
                return;
            }

            encryptedById.put(entry.getId(), entry.getEncrypted());
        }

        blob.setData(encryptedById);
        String blobJson = gson.toJson(blob);

        BusProvider.getInstance().post(new BusEvents.BlobEvent(blobJson, backupSilently, backupForced));
    }

    @Override
    public final void run() {
        // Starts the first batch from 0, with EncryptAndSendAction running once the batch ends.
        Action sendAction = new EncryptAndSendAction(this);
        encryptBatch(0, sendAction);
    }

    /**
     * With an id, an entry equal to a stored one replaces it at the end of the list and gets a new
     * revision, while an unknown entry is added unchanged. Without an id, one is created
     * asynchronously and the revision is set to 1. The entry is added, and the event posted, only
     * if that id is not empty.
     */
    public final void saveEntry(final Entry entry, boolean sendEvent, final boolean removed) {
        if (entry.getId() != null) {
            if (entries.contains(entry)) {
                entries.remove(entry);
                bumpRevision(entry);
                entries.add(entry);
            } else {
                entries.add(entry);
            }

            if (sendEvent) {
                BusProvider.getInstance().post(new RecordsChangedEvent(removed));
            }
        } else {
            CryptoService.createId(new StringCallback() {
                @Override
                public final void onIdCreated(String id) {
                    if (!id.isEmpty()) {
                        entry.setId(id);
                        entry.setRevision(1);
                        entries.add(entry);
                        if (sendEvent) {
                            BusProvider.getInstance().post(new RecordsChangedEvent(removed));
                        }
                    }
                }
            });
        }
    }

    public final Entry findEntryById(String id) {
        for (Entry entry : entries) {
            // Matches ignoring case and returns the first hit, or null; id must not be null.
            if (id.equalsIgnoreCase(entry.getId())) {
                return entry;
            }
        }
        return null;
    }

    /**
     * Makes the next save re-encrypt every entry.
     */
    public final void clearEncrypted() {
        for (Entry entry : entries) {
            entry.setEncrypted(null);
        }
    }

    @Override
    public final int compare(Entry left, Entry right) {
        // Sorts higher favorites first: right 5 and left 3 give 2, so left sorts after right.
        return (int) (right.getFavorite() - left.getFavorite());
    }
}
