/*
 * Runs AppSession through store and reload cycles and watches what the bus publishes. setUp
 * registers this test, so the three handlers gather login, wrong-password and decrypt-failure
 * events into one list in arrival order, failures by reason only. The tests check that stored text
 * hides entry fields, that only the right password opens it, and that damaged data fails to
 * decrypt.
 */
package app.core;

import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.telteno.key.internal.BusProvider;
import com.telteno.key.internal.pojo.Entry;

import java.util.ArrayList;
import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.util.ReflectionHelpers;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

/** The vault crypto as the session uses it: stored encrypted, opened with the right password only. */
@RunWith(HostRunner.class)
public class CryptoServiceTest {
    /**
     * The wrong password used below, "Granite-Owl-41", differs only in its last digit.
     */
    private static final String PASSWORD = "Granite-Owl-42";
    private final List<Object> events = new ArrayList<>();

    @Before
    public void setUp() throws Exception {
        Host.setUp();
        BusProvider.getInstance().register(this);
    }

    @Subscribe
    public void onLogin(BusEvents.LoginSuccessEvent event) {
        events.add(event);
    }

    @Subscribe
    public void onWrongPassword(RecordEvents.WrongPasswordEvent event) {
        events.add(event);
    }

    @Subscribe
    public void onUnreadable(BusEvents.DecryptFailedEvent event) {
        // Stores the reason, not the event, so tests compare the list with
        // List.of("FAIL_DECRIPT").
        events.add(event.reason);
    }

    /** A new session, as after the app's process was restarted. */
    private static AppSession reopen() {
        // Unregistering stops the old session receiving events; clearing instance makes
        // getInstance build a new one, and resetting vaultKey keeps earlier state from carrying
        // over.
        BusProvider.getInstance().unregister(AppSession.getInstance());
        ReflectionHelpers.setStaticField(AppSession.class, "instance", null);
        ReflectionHelpers.setStaticField(CryptoService.class, "vaultKey", "");
        return AppSession.getInstance();
    }

    /** Creates a vault holding one entry and returns the entry's id. */
    private String storeVault() throws Exception {
        AppSession session = AppSession.getInstance();
        session.loadRecords(PASSWORD);
        Host.idle();
        Entry entry = new Entry();
        entry.setService("Mail");
        entry.setUsername("ann");
        entry.setPassword("pa55-word");
        // No id is set before this save, so the id returned below is the one the save assigned.
        session.localRecords.saveEntry(entry, true, false);
        Host.idle();
        events.clear();
        return entry.getId();
    }

    @Test
    public void vaultOpensOnlyWithItsPassword() throws Exception {
        String id = storeVault();
        String stored = PreferenceStore.getString("records");
        assertFalse(stored.contains("pa55-word"));
        assertFalse(stored.contains("ann"));

        AppSession session = reopen();
        session.loadRecords("Granite-Owl-41");
        // No Host.idle runs before these checks, so the wrong-password event must be posted during
        // loadRecords itself.
        assertEquals(1, events.size());
        assertTrue(events.get(0) instanceof RecordEvents.WrongPasswordEvent);
        assertNull(session.masterPassword);
        assertEquals(0, session.localRecords.entries.size());

        events.clear();
        session.loadRecords(PASSWORD);
        // Unlike a failed load, success is only seen after Host.idle, and the login event comes
        // first.
        Host.idle();
        assertTrue(events.get(0) instanceof BusEvents.LoginSuccessEvent);
        assertEquals(PASSWORD, session.masterPassword);
        Entry entry = session.localRecords.findEntryById(id);
        assertEquals("Mail", entry.getService());
        assertEquals("ann", entry.getUsername());
        assertEquals("pa55-word", entry.getPassword());
    }

    @Test
    public void damagedVaultFailsToDecrypt() throws Exception {
        AppSession session = AppSession.getInstance();
        assertTrue(session.isRecordsCorrupt());
        String id = storeVault();
        assertFalse(session.isRecordsCorrupt());

        // One entry's cipher text changed: the password is right but the data can't be opened.
        JsonObject blob = JsonParser.parseString(PreferenceStore.getString("records")).getAsJsonObject();
        JsonObject data = blob.getAsJsonObject("data");
        char[] sealed = data.get(id).getAsString().toCharArray();
        // Flips the middle character to a different one: for a 40-character text, index 20 becomes
        // 'B' if it was 'A', else 'A'.
        sealed[sealed.length / 2] = sealed[sealed.length / 2] == 'A' ? 'B' : 'A';
        data.addProperty(id, new String(sealed));
        PreferenceStore.putString("records", blob.toString());
        // The altered text still parses as a vault, so isRecordsCorrupt stays false; only
        // decryption exposes the change.
        assertFalse(session.isRecordsCorrupt());
        reopen().loadRecords(PASSWORD);
        // The password is right, so the only event is the failure reason, with no
        // WrongPasswordEvent.
        assertEquals(List.of("FAIL_DECRIPT"), events);
        assertNull(AppSession.getInstance().masterPassword);

        // A vault that can't be read at all.
        events.clear();
        // Truncated JSON, so isRecordsCorrupt turns true and loading fails with the same reason.
        PreferenceStore.putString("records", "{\"v\":\"0\",\"data\":");
        assertTrue(session.isRecordsCorrupt());
        reopen().loadRecords(PASSWORD);
        assertEquals(List.of("FAIL_DECRIPT"), events);
    }
}
