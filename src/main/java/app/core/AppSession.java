/*
 * Holds the one vault session and moves the vault between three forms: the encrypted Blob JSON in
 * the preference "records", the opened RecordSet in localRecords, and the backend account.
 * loadRecords or createVault opens a session and posts the unlock events. Edits arrive as
 * RecordsChangedEvent and call localRecords.save. The encrypted JSON then arrives as a BlobEvent,
 * which onBlobReady stores and, with a sync ticket, uploads. Fetches and stale uploads pass the
 * remote blob through applyBlob, whose SyncCompleteEvent saves the vault again through onMerged.
 * Key derivation is asynchronous, so most results come back as bus events, not return values.
 */
package app.core;

import android.util.Base64;

import com.google.gson.Gson;
import com.telteno.key.internal.BusProvider;
import com.telteno.key.internal.http.GetRequest;
import com.telteno.key.internal.http.GetResponse;
import com.telteno.key.internal.http.HttpClient;
import com.telteno.key.internal.http.JoinGetResponse;
import com.telteno.key.internal.http.PutRequest;
import com.telteno.key.internal.http.PutResponse;
import com.telteno.key.internal.http.UpdateRequest;
import com.telteno.key.internal.http.UpdateResponse;
import com.telteno.key.internal.http.VerifyPsbLicenseRequest;
import com.telteno.key.internal.http.VerifyPsbLicenseResponse;
import com.telteno.key.internal.pojo.Blob;
import com.telteno.key.internal.pojo.Entry;
import com.telteno.key.internal.pojo.Info;
import com.telteno.key.internal.pojo.Ticket;

import android.os.Handler;
import android.os.Looper;

import java.nio.charset.StandardCharsets;
import java.security.GeneralSecurityException;
import java.util.ArrayList;
import java.util.Map;

/**
 * The vault session: the master password and the open records. The vault is the Blob JSON in the
 * preference "records"; it is stored again each time an entry is saved and, with a sync ticket,
 * sent to the backend account (preference "sync_user"), whose vault is fetched and merged in.
 */
public final class AppSession {
    private static AppSession instance;
    private final Gson gson = new Gson();

    /**
     * Replaced whole by loadRecords and createVault; fetch, upload and applyBlob capture the
     * RecordSet that is current when they start, so a late answer updates that one.
     */
    public RecordSet localRecords = new RecordSet();
    /**
     * Null means no session is open: fetchRecords then reports a password fault, onEntrySaved
     * skips saving, and fetch and applyBlob take a remote vault's password.
     */
    public String masterPassword;
    public String currentUser;
    /** The vault JSON last stored. */
    public String cachedData;
    public LockState syncState = new LockState();
    public boolean hasRecoveryInfo;
    /** The last sync status posted: "syncnoerror", "syncupdateerror", or "" before any. */
    public String syncStatus = "";

    public static synchronized AppSession getInstance() {
        if (instance == null) {
            instance = new AppSession();
            BusProvider.getInstance().register(instance);
        }
        return instance;
    }

    private static void post(Object event) {
        BusProvider.getInstance().post(event);
    }

    /**
     * Returns null for a missing preference, unparsable JSON, or a blob without salt or info; Gson
     * gives null for an empty string, which covers the case where no vault is stored.
     */
    private Blob readBlob() {
        try {
            Blob blob = gson.fromJson(PreferenceStore.getString("records"), Blob.class);
            return blob == null || blob.getSalt() == null || blob.getInfo() == null ? null : blob;
        } catch (RuntimeException e) {
            return null;
        }
    }

    /** True while there is no readable vault: none stored yet, or it can't be parsed. */
    public boolean isRecordsCorrupt() {
        return readBlob() == null;
    }

    /**
     * Opens the stored vault with the password, or creates an empty one under it when none is
     * stored. Success posts LoginSuccessEvent, UnlockEvent and VaultUpdatedEvent; a wrong password
     * posts RecordEvents.WrongPasswordEvent; an unreadable vault posts "FAIL_DECRIPT".
     */
    public void loadRecords(final String password) {
        // This is checked before readBlob, so an empty preference creates a new vault instead of
        // being reported as corrupt, though isRecordsCorrupt is true for both.
        if (PreferenceStore.getString("records").isEmpty()) {
            createVault(password);
            return;
        }
        final Blob blob = readBlob();
        if (blob == null) {
            post(new BusEvents.DecryptFailedEvent("FAIL_DECRIPT"));
            return;
        }
        CryptoService.deriveKey(password, blob.getSalt(), new StringCallback() {
            @Override
            public void onKeyReady(String key) {
                Info info;
                try {
                    // The info is opened first, so a key that fails here counts as a wrong
                    // password; a failure on the entries after this point means damaged data
                    // instead.
                    info = gson.fromJson(CryptoService.open(key, blob.getInfo()), Info.class);
                } catch (GeneralSecurityException | RuntimeException e) {
                    post(new RecordEvents.WrongPasswordEvent());
                    return;
                }
                RecordSet records = new RecordSet();
                try {
                    // With keepCipher true, unchanged entries keep their stored cipher text.
                    records.entries = openEntries(key, blob, true);
                } catch (GeneralSecurityException | RuntimeException e) {
                    post(new BusEvents.DecryptFailedEvent("FAIL_DECRIPT"));
                    return;
                }
                // Session fields are assigned only after everything has opened, so any failure
                // above leaves the previous session as it was.
                records.blob = blob;
                records.salt = blob.getSalt();
                if (info.getTickets() != null) {
                    records.tickets = info.getTickets();
                }
                records.recoveryCreated = info.getRecoveryCreated();
                localRecords = records;
                masterPassword = password;
                // An empty recoveryCreated string counts as no recovery code, the same as null.
                hasRecoveryInfo = records.recoveryCreated != null && !records.recoveryCreated.isEmpty();
                cachedData = PreferenceStore.getString("records");
                opened(password);
            }
        });
    }

    /** Starts an empty vault under the password and stores it. */
    public void createVault(String password) {
        RecordSet records = new RecordSet();
        // A new vault gets a fresh salt; the session is set before save so the save works on this
        // RecordSet.
        records.salt = CryptoService.newSalt();
        localRecords = records;
        masterPassword = password;
        hasRecoveryInfo = false;
        records.save(false, false);
        opened(password);
    }

    private void opened(String password) {
        // Restores the account from earlier runs; an empty "sync_user" makes the next upload a
        // put, which creates the account.
        DeviceInfo.setSessionToken(PreferenceStore.getString("sync_user"));
        post(new BusEvents.LoginSuccessEvent(password));
        post(new UnlockEvent());
        post(new VaultUpdatedEvent());
    }

    /** The blob's entries; keepCipher keeps each one's cipher text so it is not encrypted again. */
    private ArrayList<Entry> openEntries(String key, Blob blob, boolean keepCipher) throws GeneralSecurityException {
        ArrayList<Entry> entries = new ArrayList<>();
        // One entry that fails to open aborts the whole list, and the exception reaches the
        // caller.
        for (Map.Entry<String, String> item : blob.getData().entrySet()) {
            Entry entry = gson.fromJson(CryptoService.open(key, item.getValue()), Entry.class);
            entry.setEncrypted(keepCipher ? item.getValue() : null);
            entries.add(entry);
        }
        return entries;
    }

    public int countActiveEntries() {
        int count = 0;
        if (localRecords != null) {
            for (Entry entry : localRecords.entries) {
                if (!entry.isDeleted()) count++;
            }
        }
        return count;
    }

    /** A recovery code was made: note its date and store the vault. */
    public void markRecoveryCreated() {
        // Seconds since the epoch as a string; for example, 5000 ms is stored as "5".
        localRecords.recoveryCreated = String.valueOf(System.currentTimeMillis() / 1000);
        hasRecoveryInfo = true;
        localRecords.save(true, false);
    }

    /** Checks the password against the open vault, as the lock screen does. */
    public void unlock(String password) {
        CryptoService.decrypt(password, localRecords.salt, new PasswordEvaluator(localRecords.blob, password));
    }

    /**
     * Checks the session still holds its password (without one the user must sign in again); with
     * a sync ticket and an account, fetches the account's vault and merges it in.
     */
    public void fetchRecords() {
        // The password check comes first, so a locked session never fetches; without a ticket or
        // an account, nothing is posted.
        if (masterPassword == null) {
            post(new PasswordCheck.PasswordFaultEvent());
        } else if (!TicketStore.getSyncTickets().isEmpty() && !DeviceInfo.getSessionToken().isEmpty()) {
            fetch();
        }
    }

    /**
     * Gets the account's vault. One this session can't open (no password yet: a device that just
     * joined) asks for its password with MasterPasswordRequiredEvent; one that differs from the vault last
     * stored is merged in.
     */
    private void fetch() {
        GetRequest request = new GetRequest();
        request.setUser(DeviceInfo.getSessionToken());
        request.setDev(DeviceInfo.getDeviceName());
        // Captured here, so a session replaced during the request still gets its version and merge
        // on the RecordSet that asked.
        final RecordSet records = localRecords;
        HttpClient.getBackendApi().get(request, new Callback<GetResponse>() {
            @Override
            public void onResponse(GetResponse response, ResponseInfo info) {
                if (response == null || response.getBlob() == null) {
                    synced("syncupdateerror");
                    return;
                }
                // The version is kept before any decryption, so the next upd sends the version
                // last read even if opening fails.
                records.version = response.getVersion();
                Blob blob = gson.fromJson(response.getBlob(), Blob.class);
                if (masterPassword == null) {
                    post(new MasterPasswordRequiredEvent(blob, records));
                } else if (!response.getBlob().equals(cachedData)) {
                    applyBlob(masterPassword, blob, records, false);
                }
            }

            @Override
            public void onFailure(ErrorInfo error) {
                synced("syncupdateerror");
            }
        });
    }

    /**
     * Sends the stored vault to the backend: put when this device has no account yet (the answer
     * names it), else upd of the version last read; a stale upd fetches and merges first.
     */
    private void upload(String blobJson) {
        final RecordSet records = localRecords;
        // An empty token means this device has no account yet, so put creates one and upd is used
        // on later uploads.
        if (DeviceInfo.getSessionToken().isEmpty()) {
            PutRequest request = new PutRequest();
            request.setDev(DeviceInfo.getDeviceName());
            request.setBlob(blobJson);
            HttpClient.getBackendApi().put(request, new Callback<PutResponse>() {
                @Override
                public void onResponse(PutResponse response, ResponseInfo info) {
                    // The result is compared case-insensitively; anything else, a null body
                    // included, counts as a failed upload.
                    boolean ok = response != null && "ok".equalsIgnoreCase(response.getResult());
                    if (ok) {
                        // The account is stored first, so later uploads, including ones on later
                        // runs, use upd against it.
                        setAccount(response.getUser());
                        records.version = response.getVersion();
                    }
                    uploaded(ok);
                }

                @Override
                public void onFailure(ErrorInfo error) {
                    uploaded(false);
                }
            });
            return;
        }
        UpdateRequest request = new UpdateRequest();
        request.setUser(DeviceInfo.getSessionToken());
        request.setDev(DeviceInfo.getDeviceName());
        request.setBlob(blobJson);
        request.setVersion(records.version);
        HttpClient.getBackendApi().update(request, new Callback<UpdateResponse>() {
            @Override
            public void onResponse(UpdateResponse response, ResponseInfo info) {
                // Stale is checked before the result: the fetch merges the newer vault, and the
                // merge leads back through onMerged to a save with the fresh version.
                if (response != null && "stale".equalsIgnoreCase(response.getReason())) {
                    fetch();
                    return;
                }
                boolean ok = response != null && "ok".equalsIgnoreCase(response.getResult());
                if (ok) {
                    records.version = response.getVersion();
                }
                uploaded(ok);
            }

            @Override
            public void onFailure(ErrorInfo error) {
                uploaded(false);
            }
        });
    }

    /**
     * VaultUpdatedEvent is posted whether or not the upload worked, so screens refresh in both
     * cases.
     */
    private void uploaded(boolean ok) {
        synced(ok ? "syncnoerror" : "syncupdateerror");
        post(new VaultUpdatedEvent());
    }

    private void synced(String status) {
        syncStatus = status;
        post(new SyncStatusEvent(status));
    }

    /** The backend account this device syncs with, kept for later runs. */
    void setAccount(String user) {
        DeviceInfo.setSessionToken(user);
        PreferenceStore.putString("sync_user", user);
    }

    /**
     * Merges a vault from another device, opened with its password, into records: its tickets, the
     * entries records lacks and the later revisions of those it holds; where both changed an entry
     * at the same revision, the other device's one keeps the id and this one's is added anew
     * (RecordSet posts SyncCompleteEvent, which stores and sends the result). A session without a
     * password (a device that just joined), or a password the user typed for the synced vault
     * (notify), takes on that password and salt, so both devices keep one. A wrong password asks
     * again with MasterPasswordRequiredEvent. Every merge ends in SyncCompleteEvent, notify or not.
     */
    public void applyBlob(final String password, final Blob blob, final RecordSet records, final boolean notify) {
        CryptoService.deriveKey(password, blob.getSalt(), new StringCallback() {
            @Override
            public void onKeyReady(String key) {
                // pending gathers the local entries that lost a same-revision conflict; favorites
                // gathers the new remote entries for which Favorites.add returned null.
                ArrayList<Entry> pending = new ArrayList<>();
                ArrayList<Entry> favorites = new ArrayList<>();
                boolean changed = false;
                try {
                    Info info = gson.fromJson(CryptoService.open(key, blob.getInfo()), Info.class);
                    if (info.getTickets() != null) {
                        for (Ticket ticket : info.getTickets()) {
                            // Tickets are added only when not already held, by equality, so
                            // merging the same vault twice adds none.
                            if (!records.tickets.contains(ticket)) records.tickets.add(ticket);
                        }
                    }
                    for (Entry entry : openEntries(key, blob, false)) {
                        Entry local = records.findEntryById(entry.getId());
                        // An entry is skipped when it is older than the local one, or at the same
                        // revision and equal; for example, remote 2 against local 3 is skipped,
                        // while remote 4 against local 3 replaces it.
                        if (local != null && (entry.getRevision() < local.getRevision()
                                || entry.getRevision() == local.getRevision() && RecordSet.entriesEqual(local, entry))) {
                            continue;
                        }
                        if (local != null) {
                            records.entries.remove(local);
                            // Both changed at one revision, for example 3 and 3 with different
                            // content: the remote entry takes the id, and the local one loses its
                            // id and cipher text so it is stored anew.
                            if (local.getRevision() == entry.getRevision()) {
                                local.setId(null);
                                local.setEncrypted(null);
                                pending.add(local);
                            }
                        } else if (entry.getFavorite() != 0 && Favorites.add(entry.getId()) == null) {
                            favorites.add(entry);
                        }
                        records.entries.add(entry);
                        changed = true;
                    }
                } catch (GeneralSecurityException | RuntimeException e) {
                    // Asked once the caller has returned: a prompt that retries shows its progress first.
                    new Handler(Looper.getMainLooper()).post(() -> post(new MasterPasswordRequiredEvent(blob, records)));
                    return;
                }
                // Adopting the remote password and salt invalidates every kept cipher text, so
                // they are cleared and every entry is encrypted again under the new key.
                if (masterPassword == null || notify) {
                    masterPassword = password;
                    records.salt = blob.getSalt();
                    records.clearEncrypted();
                }
                // addUnderNewIds also takes favorites and ends the merge itself, so no
                // SyncCompleteEvent is posted here.
                if (!pending.isEmpty()) {
                    records.addUnderNewIds(pending, favorites);
                    return;
                }
                if (!favorites.isEmpty()) {
                    records.rebuildFavorites(favorites);
                }
                post(new BusEvents.SyncCompleteEvent(changed));
            }
        });
    }

    /**
     * Asks the backend whether the operator licence of ticket is still valid: onSuccess with the
     * answer, onError "1" without a licence ticket, "2" when the server could not be asked, else
     * the server's reason.
     */
    public void verifyPsbLicense(Ticket ticket, final ResponseCallback callback) {
        // Without a ticket the server is never asked and the answer is "1".
        if (ticket == null) {
            callback.onError("1");
            return;
        }
        VerifyPsbLicenseRequest request = new VerifyPsbLicenseRequest();
        request.setLicenseCode(ticket.getPsbLicenseCode());
        request.setLicenseDomain(ticket.getPsbLicenseDomain());
        request.setVerion(DeviceInfo.getDeviceModel());
        HttpClient.getBackendApi().psbLicenseVerify(request, new Callback<VerifyPsbLicenseResponse>() {
            @Override
            public void onResponse(VerifyPsbLicenseResponse response, ResponseInfo info) {
                if (response != null && "ok".equalsIgnoreCase(response.getResult())) {
                    callback.onSuccess(response);
                } else {
                    // A refusal without a reason is reported as "1", the same as a missing ticket.
                    callback.onError(response == null || response.getReason() == null ? "1" : response.getReason());
                }
            }

            @Override
            public void onFailure(ErrorInfo error) {
                callback.onError("2");
            }
        });
    }

    @Subscribe
    public void onEntrySaved(RecordsChangedEvent event) {
        // Changes made while no session is open are not saved.
        if (masterPassword != null) {
            localRecords.save(false, false);
        }
    }

    @Subscribe
    public void onMerged(BusEvents.SyncCompleteEvent event) {
        // The merged vault is saved, and UnlockEvent lets the screens reload the merged records.
        localRecords.save(false, true);
        post(new UnlockEvent());
    }

    /** Stores the encrypted vault and, with a sync ticket, sends it to the backend. */
    @Subscribe
    public void onBlobReady(BusEvents.BlobEvent event) {
        // The vault is stored locally before any upload, so a failed upload still leaves it saved;
        // cachedData is updated so the next fetch skips an identical remote blob.
        PreferenceStore.putString("records", event.blobJson);
        cachedData = event.blobJson;
        if (!TicketStore.getSyncTickets().isEmpty()) {
            upload(event.blobJson);
            return;
        }
        // Without a sync ticket there is nothing to send, so success is reported at once.
        post(new SyncStatusEvent("syncnoerror"));
        post(new VaultUpdatedEvent());
    }

    /** Checks a password against a blob's info: LoginSuccessEvent or WrongPasswordEvent. */
    final class PasswordEvaluator extends StringCallback {
        private final Blob blob;
        private final String password;

        PasswordEvaluator(Blob blob, String password) {
            this.blob = blob;
            this.password = password;
        }

        @Override
        public void onKeyReady(String key) {
            try {
                // The opened text is discarded; only whether the key opens the info decides
                // between the two events.
                CryptoService.open(key, blob.getInfo());
            } catch (GeneralSecurityException | RuntimeException e) {
                post(new RecordEvents.WrongPasswordEvent());
                return;
            }
            post(new BusEvents.LoginSuccessEvent(password));
        }
    }

    /**
     * The answer to a join code: this device joins the account (DeviceJoinedEvent) and fetches its
     * vault; a refusal goes to callback with its reason ("1" unknown code, "2" expired).
     */
    static final class JoinResultCallback implements Callback<JoinGetResponse> {
        private final AppSession session;
        private final ResponseCallback callback;

        JoinResultCallback(AppSession session, ResponseCallback callback) {
            this.session = session;
            this.callback = callback;
        }

        @Override
        public void onResponse(JoinGetResponse response, ResponseInfo info) {
            // A null response or any result other than "ok" is a refusal; one without a reason
            // becomes "1".
            if (response == null || !"ok".equalsIgnoreCase(response.getResult())) {
                callback.onError(response == null || response.getReason() == null ? "1" : response.getReason());
                return;
            }
            // The account is stored before the event and the fetch, so listeners and the fetch see
            // the new token.
            session.setAccount(response.getUser());
            post(new DeviceJoinedEvent());
            callback.onSuccess(response.getUser());
            session.fetch();
        }

        @Override
        public void onFailure(ErrorInfo error) {
            // String.valueOf turns a null message into the text "null" instead of throwing.
            callback.onError(String.valueOf(error.getMessage()));
        }
    }

    /**
     * Makes the recovery code that MasterPasswordActivity reads: URL-safe Base64 of a random
     * secret, ".", and the master password sealed with the key of the secret and the vault's salt.
     */
    final class GetQrCodeTask implements Runnable {
        private final TaskCallback callback;

        GetQrCodeTask(TaskCallback callback) {
            this.callback = callback;
        }

        @Override
        public void run() {
            // A fresh salt value serves as the random secret of the code.
            String secret = CryptoService.newSalt();
            String code;
            try {
                // The key comes from the fixed prefix, the secret and the vault's salt, so the
                // code opens only while this salt is current.
                String sealed = CryptoService.seal(CryptoService.deriveKey("RECOVERY_KEY_PREFIX_PLACEHOLDER" + secret, localRecords.salt), masterPassword);
                // URL_SAFE with NO_WRAP gives one line without '+', '/' or line breaks.
                code = Base64.encodeToString((secret + "." + sealed).getBytes(StandardCharsets.UTF_8), Base64.URL_SAFE | Base64.NO_WRAP);
            } catch (GeneralSecurityException | RuntimeException e) {
                // Any failure is reported through the callback with the exception text instead of
                // a code.
                callback.onQrCodeError(e.toString());
                return;
            }
            callback.onQrCodeLoaded(code);
        }
    }

    /** Opens a recovery code's sealed part with the derived key. */
    static final class KeyDerivedDecryptor extends StringCallback {
        private final String cipherText;
        private final ResponseCallback<String> callback;

        KeyDerivedDecryptor(AppSession session, String cipherText, ResponseCallback<String> callback) {
            this.cipherText = cipherText;
            this.callback = callback;
        }

        @Override
        public void onKeyReady(String key) {
            String text;
            try {
                // Any failure to open, whether a wrong key or a damaged text, is reported as the
                // exception text, and onSuccess is not called.
                text = CryptoService.open(key, cipherText);
            } catch (GeneralSecurityException | RuntimeException e) {
                callback.onError(e.toString());
                return;
            }
            callback.onSuccess(text);
        }
    }
}
