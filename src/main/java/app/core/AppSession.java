package app.core;

import android.util.Base64;

import com.google.gson.Gson;
import com.telteno.key.internal.BusProvider;
import com.telteno.key.internal.http.HttpClient;
import com.telteno.key.internal.http.VerifyPsbLicenseRequest;
import com.telteno.key.internal.http.VerifyPsbLicenseResponse;
import com.telteno.key.internal.pojo.Blob;
import com.telteno.key.internal.pojo.Entry;
import com.telteno.key.internal.pojo.Info;
import com.telteno.key.internal.pojo.Ticket;

import java.nio.charset.StandardCharsets;
import java.security.GeneralSecurityException;
import java.util.ArrayList;
import java.util.Map;

/**
 * The vault session: the master password and the open records. The vault is the Blob JSON in the
 * preference "records"; it is stored again each time an entry is saved.
 */
public final class AppSession {
    private static AppSession instance;
    private final Gson gson = new Gson();

    public RecordSet localRecords = new RecordSet();
    public String masterPassword;
    public String currentUser;
    /** The vault JSON last stored. */
    public String cachedData;
    public LockState syncState = new LockState();
    public boolean hasRecoveryInfo;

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
     * stored. Success posts LoginSuccessEvent, UnlockEvent and ConnectEvent; a wrong password
     * posts RecordEvents.SessionEventData; an unreadable vault posts "FAIL_DECRIPT".
     */
    public void loadRecords(final String password) {
        if (PreferenceStore.getString("records").isEmpty()) {
            createVault(password);
            return;
        }
        final Blob blob = readBlob();
        if (blob == null) {
            post(new DecryptEvent.DecryptEventData("FAIL_DECRIPT"));
            return;
        }
        CryptoService.deriveKey(password, blob.getSalt(), new StringCallback() {
            @Override
            public void onKeyReady(String key) {
                Info info;
                try {
                    info = gson.fromJson(CryptoService.open(key, blob.getInfo()), Info.class);
                } catch (GeneralSecurityException | RuntimeException e) {
                    post(new RecordEvents.SessionEventData());
                    return;
                }
                RecordSet records = new RecordSet();
                try {
                    records.entries = openEntries(key, blob, true);
                } catch (GeneralSecurityException | RuntimeException e) {
                    post(new DecryptEvent.DecryptEventData("FAIL_DECRIPT"));
                    return;
                }
                records.blob = blob;
                records.salt = blob.getSalt();
                if (info.getTickets() != null) {
                    records.tickets = info.getTickets();
                }
                records.recoveryCreated = info.getRecoveryCreated();
                CryptoService.useKey(key);
                localRecords = records;
                masterPassword = password;
                hasRecoveryInfo = records.recoveryCreated != null && !records.recoveryCreated.isEmpty();
                cachedData = PreferenceStore.getString("records");
                opened(password);
            }
        });
    }

    /** Starts an empty vault under the password and stores it. */
    public void createVault(String password) {
        RecordSet records = new RecordSet();
        records.salt = CryptoService.newSalt();
        localRecords = records;
        masterPassword = password;
        hasRecoveryInfo = false;
        records.save(false, false);
        opened(password);
    }

    private void opened(String password) {
        post(new DecryptEvent.LoginSuccessEvent(password));
        post(new UnlockEvent());
        post(new ConnectEvent());
    }

    /** The blob's entries; keepCipher keeps each one's cipher text so it is not encrypted again. */
    private ArrayList<Entry> openEntries(String key, Blob blob, boolean keepCipher) throws GeneralSecurityException {
        ArrayList<Entry> entries = new ArrayList<>();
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
    public void markModified() {
        localRecords.recoveryCreated = String.valueOf(System.currentTimeMillis() / 1000);
        hasRecoveryInfo = true;
        localRecords.save(true, false);
    }

    /** Checks the password against the open vault, as the lock screen does. */
    public void unlock(String password) {
        CryptoService.decrypt(password, localRecords.salt, new PasswordEvaluator(localRecords.blob, password));
    }

    /** Checks the session still holds its password; without one the user must sign in again. */
    public void fetchRecords() {
        if (masterPassword == null) {
            post(new PasswordCheck.PasswordFaultEvent());
        }
    }

    /**
     * Merges a vault from another device, opened with its own password, into records: its
     * entries that records lacks or holds otherwise are added with new ids (RecordSet posts
     * SyncCompleteEvent). A wrong password asks again with ConnectEvent2.
     */
    public void applyBlob(String password, final Blob blob, final RecordSet records, final boolean notify) {
        CryptoService.deriveKey(password, blob.getSalt(), new StringCallback() {
            @Override
            public void onKeyReady(String key) {
                ArrayList<Entry> pending = new ArrayList<>();
                try {
                    Info info = gson.fromJson(CryptoService.open(key, blob.getInfo()), Info.class);
                    if (info.getTickets() != null) {
                        for (Ticket ticket : info.getTickets()) {
                            if (!records.tickets.contains(ticket)) records.tickets.add(ticket);
                        }
                    }
                    for (Entry entry : openEntries(key, blob, false)) {
                        Entry local = records.findEntryById(entry.getId());
                        if (!entry.isDeleted() && (local == null || !RecordSet.entriesEqual(local, entry))) {
                            entry.setId(null);
                            pending.add(entry);
                        }
                    }
                } catch (GeneralSecurityException | RuntimeException e) {
                    post(new ConnectEvent2(blob, records));
                    return;
                }
                if (pending.isEmpty()) {
                    if (notify) post(new ConnectEvent());
                } else {
                    records.uploadNewEntries(pending, new ArrayList<Entry>());
                }
            }
        });
    }

    /**
     * Asks the backend whether the operator licence of ticket is still valid: onSuccess with the
     * answer, onError "1" without a licence ticket, "2" when the server could not be asked, else
     * the server's reason.
     */
    public void verifyPsbLicense(Ticket ticket, final ResponseCallback callback) {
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
    public void onEntrySaved(BaseEvent event) {
        if (masterPassword != null) {
            localRecords.save(false, false);
        }
    }

    @Subscribe
    public void onMerged(DecryptEvent.SyncCompleteEvent event) {
        localRecords.save(false, true);
        post(new UnlockEvent());
    }

    /** Stores the encrypted vault. */
    @Subscribe
    public void onBlobReady(DecryptEvent.BlobEvent event) {
        PreferenceStore.putString("records", event.blobJson);
        cachedData = event.blobJson;
        post(new LicenseEvent("syncnoerror"));
        post(new ConnectEvent());
    }

    /** Checks a password against a blob's info: LoginSuccessEvent or SessionEventData. */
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
                CryptoService.open(key, blob.getInfo());
            } catch (GeneralSecurityException | RuntimeException e) {
                post(new RecordEvents.SessionEventData());
                return;
            }
            post(new DecryptEvent.LoginSuccessEvent(password));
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
            String secret = CryptoService.newSalt();
            String code;
            try {
                String sealed = CryptoService.seal(CryptoService.deriveKey("RECOVERY_KEY_PREFIX_PLACEHOLDER" + secret, localRecords.salt), masterPassword);
                code = Base64.encodeToString((secret + "." + sealed).getBytes(StandardCharsets.UTF_8), Base64.URL_SAFE | Base64.NO_WRAP);
            } catch (GeneralSecurityException | RuntimeException e) {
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
                text = CryptoService.open(key, cipherText);
            } catch (GeneralSecurityException | RuntimeException e) {
                callback.onError(e.toString());
                return;
            }
            callback.onSuccess(text);
        }
    }
}
