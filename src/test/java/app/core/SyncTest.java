/*
 * Plays several devices in turn against one KeyServer. newInstall wipes the preferences and device
 * identity, then vault, add and behind build a device's local vault before a test opens screens on
 * it. State carries from one device to the next only through the "records" and "sync_user"
 * preferences and DeviceInfo's session token, which tests read before calling newInstall. Tests
 * advance the main looper with tick, wait with Host.await for work that other threads finish, and
 * treat sync as done once syncStatus equals "syncnoerror".
 */
package app.core;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Fragment;
import android.app.Instrumentation;
import android.app.ProgressDialog;
import android.content.Intent;
import android.os.Looper;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.TextView;

import com.telteno.key.internal.pojo.Entry;
import com.telteno.key.internal.pojo.Ticket;
import com.telteno.key.mainscreens.ActivityMain;

import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * Issue 8's jobs: the vault synced through the backend, a join code shown on one device and
 * entered on another. Each device is one app run with its own storage against the one stand-in.
 */
@RunWith(HostRunner.class)
public class SyncTest {
    private static final String PASSWORD = "Blue-Harbour-42";

    @Before
    public void setUp() throws Exception {
        newInstall();
    }

    /** A new app run on a new device: empty storage and process state, the same stand-in. */
    private static void newInstall() throws Exception {
        // Clearing the app's preferences, the token and the device name makes the next Host.setUp
        // start like a fresh install, while KeyServer is left as is, so data uploaded by earlier
        // devices stays reachable.
        RuntimeEnvironment.getApplication().getSharedPreferences("com.telteno.key", 0).edit().clear().commit();
        DeviceInfo.setSessionToken("");
        DeviceInfo.setDeviceName("");
        Host.setUp();
        // Marking the guide as seen keeps every device from stopping at the intro.
        PreferenceStore.putString("user_guide", "seen");
    }

    /** Device A: a vault with the given entries and, when licensed, a ticket its own call puts there. */
    private static void vault(boolean licensed, String... services) throws Exception {
        AppSession session = AppSession.getInstance();
        session.createVault(PASSWORD);
        // Its own save runs before the ticket goes in: else that save puts too, and the second
        // account's late answer moves A's token after the test has read it.
        Host.idle();
        // Only a licensed vault gets a ticket; withoutTicketSyncStaysOff relies on the unlicensed
        // one never getting a session token.
        if (licensed) {
            session.localRecords.tickets.add(new Ticket("test-voucher", 365, 0));
        }
        for (String service : services) {
            add(service);
        }
        // One save after all entries are added sends them together. For a licensed vault the await
        // then waits for the upload to end without error, and for an unlicensed one it returns at
        // once.
        session.localRecords.save(false, false);
        Host.await(() -> !licensed || session.syncStatus.equals("syncnoerror"));
    }

    private static void add(String service) {
        Entry entry = new Entry();
        entry.setService(service);
        AppSession.getInstance().localRecords.saveEntry(entry, false, false);
    }

    /**
     * Device A (vault version 1 on the server) adds an entry (version 2); then device B, a new run
     * holding A's earlier vault and its account, opens that vault.
     */
    private static void behind(String added) throws Exception {
        vault(true, "Mail");
        // The token and stored records are read before the second entry is added, so earlier holds
        // only Mail and trails the server by one version.
        String account = DeviceInfo.getSessionToken();
        String earlier = PreferenceStore.getString("records");
        add(added);
        AppSession.getInstance().localRecords.save(false, false);
        // Reaching version 2 means the added entry is on KeyServer before the device is wiped.
        Host.await(() -> AppSession.getInstance().localRecords.version == 2);
        newInstall();
        // B gets A's trailing records and A's account, so when it loads, the server is one version
        // ahead.
        PreferenceStore.putString("records", earlier);
        PreferenceStore.putString("sync_user", account);
        AppSession.getInstance().loadRecords(PASSWORD);
        Host.idle();
    }

    private static void tick(long seconds) {
        // Moves the main looper's clock forward, running every task due in that span; countdowns
        // and timed messages depend on it.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(seconds));
    }

    private static String text(Activity activity, int id) {
        TextView view = activity.findViewById(id);
        // Returns null when the view is absent, which tests use to tell that no snackbar is
        // showing.
        return view == null ? null : view.getText().toString();
    }

    /** The services the vault tab lists. */
    private static List<String> listed(MainActivity main) {
        ((SlidingTabStrip) main.findViewById(R.id.sliding_tabs)).tabContainer.getChildAt(1).performClick();
        GridView cards = main.findViewById(R.id.cardviewlist);
        // Two layout passes, each followed by a second of looper time, let the grid create its
        // child views; only laid-out children are read, in grid order.
        for (int i = 0; i < 2; i++) {
            cards.requestLayout();
            tick(1);
        }
        List<String> titles = new ArrayList<>();
        for (int i = 0; i < cards.getChildCount(); i++) {
            // Each card's tag holds its ViewHolder, whose title view shows the service name.
            titles.add(((VaultListFragment.EntryAdapter.ViewHolder) cards.getChildAt(i).getTag()).titleView.getText().toString());
        }
        return titles;
    }

    /** The status tab's text. */
    private static String status(MainActivity main) {
        PagerView pager = main.findViewById(R.id.pager_view);
        // Pager fragments are found under the tag android:switcher:<pager id>:<position>, the
        // naming FragmentPagerAdapter uses; position 2 is the status tab.
        Fragment tab = main.getFragmentManagerHelper().findFragmentByTag("android:switcher:" + pager.getId() + ":2");
        // The status fragment's root view is itself the TextView.
        return ((TextView) tab.getView()).getText().toString();
    }

    /**
     * The drawer's recovery entry: a licensed device's join code, shown once it has come, or for a
     * device without a ticket the join screen.
     */
    private static Activity recoveryEntry() throws Exception {
        MainActivity main = Host.start(MainActivity.class, new Intent());
        Activity screen = Host.fromDrawer(main, R.id.menu_rec);
        // A licensed device opens the code screen, which fetches its code; the wait ends once msg
        // holds six characters.
        if (screen instanceof ConnectDevicesPremiumView) {
            tick(1);
            Host.await(() -> text(screen, R.id.msg).length() == 6);
        }
        return screen;
    }

    /** Enters the master password in the join screen's prompt. */
    private static void answerPrompt(String password) throws Exception {
        answerPrompt(R.id.join_password_input, R.id.join_password_ok, password);
    }

    /** Enters the master password in the prompt with these fields. */
    private static void answerPrompt(int input, int ok, String password) throws Exception {
        // The prompt can appear after network work, so the wait needs the latest dialog to be a
        // showing AlertDialog that contains the given input; an earlier dialog fails the
        // findViewById check.
        Host.await(() -> ShadowDialog.getLatestDialog() instanceof AlertDialog && ShadowDialog.getLatestDialog().findViewById(input) != null
                && ShadowDialog.getLatestDialog().isShowing());
        AlertDialog prompt = (AlertDialog) ShadowDialog.getLatestDialog();
        ((EditText) prompt.findViewById(input)).setText(password);
        prompt.findViewById(ok).performClick();
        // Idling after OK lets the password check run before the caller goes on.
        Host.idle();
    }

    /** Submits a code that the server refuses and returns the message shown. */
    private static String refused(RegisterActivity join, String code) throws Exception {
        join.tokenInput.setText(code);
        join.submitButton.performClick();
        // The button stays disabled while the request runs, so its return means the server's
        // answer is on screen.
        Host.await(() -> join.submitButton.isEnabled());
        String message = text(join, R.id.snackbar_text);
        // Seven seconds pass before the next call so that the next refusal's message is read
        // fresh, not this one.
        tick(7);
        return message;
    }

    @Test
    public void joinCodeConnectsANewDeviceToTheVault() throws Exception {
        vault(true, "Mail", "Bank");
        ConnectDevicesPremiumView connect = (ConnectDevicesPremiumView) recoveryEntry();
        // The first code is kept to show later that an expired code is refused.
        String expired = text(connect, R.id.msg);
        // The countdown starts at 01:00 and drops by one for each second of looper time.
        assertEquals("01:00", text(connect, R.id.timer));
        tick(1);
        assertEquals("00:59", text(connect, R.id.timer));
        // The countdown runs out and a new code replaces the first.
        tick(61);
        Host.await(() -> !text(connect, R.id.msg).equals(expired));
        String code = text(connect, R.id.msg);
        // Leaving the screen ends its countdown: nothing is left to run.
        new Instrumentation().callActivityOnDestroy(connect);
        tick(61);
        // Duration.ZERO from getNextScheduledTaskTime means no task is left scheduled on the main
        // looper.
        assertEquals(Duration.ZERO, shadowOf(Looper.getMainLooper()).getNextScheduledTaskTime());

        newInstall();
        Activity home = Host.next(Host.start(ActivityMain.class, new Intent()));
        // Device B from its new-user panel's second button to the join screen.
        home.findViewById(R.id.new_user_register_button).performClick();
        ShadowActivity.IntentForResult request = shadowOf(home).peekNextStartedActivityForResult();
        // The join screen is started for a result under request code 3, and the result is later
        // handed back under that request.
        assertEquals(3, request.requestCode);
        RegisterActivity join = (RegisterActivity) Host.next(home);
        // An empty code sends nothing: the progress closes and the button is back.
        join.submitButton.performClick();
        Host.idle();
        assertTrue(join.submitButton.isEnabled());
        assertFalse(ShadowDialog.getLatestDialog() instanceof ProgressDialog && ShadowDialog.getLatestDialog().isShowing());
        // A malformed code and the expired first code each produce join_error, then ": ", then the
        // matching reason.
        assertEquals(join.getString(R.string.join_error) + ": " + join.getString(R.string.join_error_invalid_code), refused(join, "12345x"));
        assertEquals(join.getString(R.string.join_error) + ": " + join.getString(R.string.join_error_code_expired), refused(join, expired));

        // With the current code, the join screen asks for the master password in a dialog.
        join.tokenInput.setText(code);
        join.submitButton.performClick();
        // A wrong master password asks again.
        answerPrompt("wrong");
        answerPrompt(PASSWORD);
        // The message stays readable for its time, then the screen closes.
        Host.await(() -> join.getString(R.string.join_success).equals(text(join, R.id.snackbar_text)));
        assertFalse(join.isFinishing());
        tick(3);
        assertTrue(join.isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(join).getResultCode());

        // The result is handed back to home by hand with no data, after which home opens the main
        // screen.
        shadowOf(home).receiveResult(request.intent, shadowOf(join).getResultCode(), null);
        MainActivity main = (MainActivity) Host.next(home);
        // Both of A's entries are listed, Bank before Mail.
        assertEquals(Arrays.asList("Bank", "Mail"), listed(main));
    }

    @Test
    public void joiningWithItsOwnVaultKeepsOnePasswordForBoth() throws Exception {
        vault(true, "Mail");
        // A's token and stored vault are kept for A's later run, and the join code is read from
        // A's recovery screen.
        String account = DeviceInfo.getSessionToken();
        String stored = PreferenceStore.getString("records");
        String code = text(recoveryEntry(), R.id.msg);

        // Device C, unlicensed, with its own vault and password, joins A with A's password.
        newInstall();
        // C's own password differs from A's, and C joins using PASSWORD, so C's entry ends up
        // under A's password.
        AppSession.getInstance().createVault("Green-Lantern-77");
        Host.idle();
        add("Notes");
        AppSession.getInstance().localRecords.save(false, false);
        RegisterActivity join = (RegisterActivity) recoveryEntry();
        join.tokenInput.setText(code);
        join.submitButton.performClick();
        answerPrompt(PASSWORD);
        Host.await(() -> text(join, R.id.snackbar_text) != null);
        // Eight seconds of looper time let the join message run out before the test waits for the
        // screen to finish and for sync to settle.
        tick(8);
        Host.await(() -> join.isFinishing() && AppSession.getInstance().syncStatus.equals("syncnoerror"));

        // A's next sync merges C's entry and asks nothing.
        newInstall();
        PreferenceStore.putString("records", stored);
        PreferenceStore.putString("sync_user", account);
        AppSession.getInstance().loadRecords(PASSWORD);
        MainActivity main = Host.start(MainActivity.class, new Intent().putExtra("LIST", true));
        Host.await(() -> AppSession.getInstance().countActiveEntries() == 2 && AppSession.getInstance().syncStatus.equals("syncnoerror"));
        // No dialog is showing, so A was not asked for a password while merging.
        assertFalse(ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().isShowing());
        assertEquals(Arrays.asList("Mail", "Notes"), listed(main));
    }

    @Test
    public void vaultUnderAnotherPasswordIsAskedForOnTheMainScreen() throws Exception {
        vault(true, "Mail");
        String account = DeviceInfo.getSessionToken();
        // Device B, on A's account, has its own vault and password.
        newInstall();
        // B shares A's account but makes its own vault under another password, so the account's
        // vault does not open with B's password.
        PreferenceStore.putString("sync_user", account);
        AppSession.getInstance().createVault("Green-Lantern-77");
        Host.idle();
        AppSession.getInstance().localRecords.tickets.add(new Ticket("test-voucher", 365, 0));
        MainActivity main = Host.start(MainActivity.class, new Intent());
        // Seven seconds of looper time let the main screen's sync reach the master password
        // prompt.
        tick(7);
        // Only a password that does not open A's vault is called wrong.
        answerPrompt(R.id.password_input, R.id.btn_dialog_ok_master_password, "wrong");
        Host.await(() -> main.getString(R.string.sync_error_wrong_password).equals(text(main, R.id.snackbar_text)));
        tick(3);
        answerPrompt(R.id.password_input, R.id.btn_dialog_ok_master_password, PASSWORD);
        // After the right password no snackbar is showing.
        assertEquals(null, text(main, R.id.snackbar_text));
        Host.await(() -> AppSession.getInstance().countActiveEntries() == 1 && AppSession.getInstance().syncStatus.equals("syncnoerror"));
        // The session's master password is now A's, so B's vault uses it from here on.
        assertEquals(PASSWORD, AppSession.getInstance().masterPassword);
    }

    @Test
    public void entryAddedOnOneDeviceAppearsOnTheOtherAfterSync() throws Exception {
        behind("Shop");
        MainActivity main = Host.start(MainActivity.class, new Intent().putExtra("LIST", true));
        // Two entries with no sync error mean B has taken in A's newer vault.
        Host.await(() -> AppSession.getInstance().countActiveEntries() == 2 && AppSession.getInstance().syncStatus.equals("syncnoerror"));
        assertEquals(Arrays.asList("Mail", "Shop"), listed(main));
        ((SlidingTabStrip) main.findViewById(R.id.sliding_tabs)).tabContainer.getChildAt(2).performClick();
        Host.idle();
        // The status text takes the entry count and the sync lines; with sync on, those lines are
        // the on text, a newline, then the synced text.
        assertEquals(main.getString(R.string.tab_status_text, 2, main.getString(R.string.tab_status_on) + "\n" + main.getString(R.string.tab_status_synced)),
                status(main));
    }

    @Test
    public void staleUploadMergesTheAccountVaultFirst() throws Exception {
        behind("Shop");
        // B saves an entry of its own before it has synced: its upload names an old version.
        add("Bank");
        AppSession.getInstance().localRecords.save(false, false);
        // Ending at version 3 with three entries and no sync error shows that Mail, Shop and Bank
        // all survived the upload that named an old version.
        Host.await(() -> AppSession.getInstance().localRecords.version == 3);
        assertEquals(3, AppSession.getInstance().countActiveEntries());
        assertEquals("syncnoerror", AppSession.getInstance().syncStatus);
    }

    @Test
    public void withoutTicketSyncStaysOff() throws Exception {
        vault(false, "Mail");
        // Without a ticket the vault's save never sets a session token.
        assertEquals("", DeviceInfo.getSessionToken());
        MainActivity main = Host.start(MainActivity.class, new Intent());
        ((SlidingTabStrip) main.findViewById(R.id.sliding_tabs)).tabContainer.getChildAt(2).performClick();
        Host.idle();
        // The status tab reports one entry with sync off.
        assertEquals(main.getString(R.string.tab_status_text, 1, main.getString(R.string.tab_status_off)), status(main));
    }
}
