/*
 * Drives the vault screens of the app end to end under Robolectric: adding login and card entries,
 * viewing and copying their values, editing with password history, icons, favourites, the password
 * generator, deleting, and the bound service that hands credentials to another app. Each test
 * starts from a fresh vault and the main screen with its second tab selected, then walks screens
 * through the small helpers below. `add`, `open` and `Host.next` start the following screen from
 * the intent the current one asked for. `save` and `answer` carry a finished screen's result back
 * by hand, so a test must call them in the order a user would move between screens.
 */
package app.core;

import android.app.Activity;
import android.app.Dialog;
import android.content.ClipboardManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.content.pm.ActivityInfo;
import android.content.pm.ResolveInfo;
import android.hardware.Sensor;
import android.hardware.SensorManager;
import android.net.Uri;
import android.os.Handler;
import android.os.IBinder;
import android.os.Looper;
import android.os.Message;
import android.os.Messenger;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.SeekBar;
import android.widget.TextView;

import com.telteno.key.internal.ServiceAuthentication;
import com.telteno.key.internal.pojo.Entry;
import com.telteno.key.internal.pojo.Ticket;

import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.SensorEventBuilder;
import org.robolectric.shadows.ShadowSensor;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Issue 6's jobs: add, view, edit and delete entries, favourites, the generator and the history. */
@RunWith(HostRunner.class)
public class EntriesTest {
    /**
     * Drives the main screen's lifecycle; `back` pauses and resumes it so it reloads the vault
     * list and tab count.
     */
    private ActivityController<MainActivity> controller;
    private MainActivity main;

    /**
     * Runs before every test, so each one starts from an empty vault and the vault tab.
     */
    @Before
    public void setUp() throws Exception {
        // Clears what the previous test left in statics before a vault is created.
        Host.setUp();
        // Creating the vault starts background work, so the idle below must follow before any
        // screen is built.
        AppSession.getInstance().createVault("correct horse 7");
        Host.idle();
        // `setup()` takes the main screen through create, start, resume and visible in one call.
        controller = Robolectric.buildActivity(MainActivity.class, new Intent()).setup();
        main = controller.get();
        Host.idle();
        ((SlidingTabStrip) main.findViewById(R.id.sliding_tabs)).tabContainer.getChildAt(1).performClick();
        Host.idle();
    }

    /**
     * Picks an options-menu item the way the platform does when the user taps it, then lets the
     * work it posts run.
     */
    private static void select(Activity activity, int id) throws Exception {
        Menu menu = shadowOf(activity).getOptionsMenu();
        // Passing the options-panel feature makes the activity route the item to its
        // `onOptionsItemSelected` handling, as a real tap would.
        activity.onMenuItemSelected(Window.FEATURE_OPTIONS_PANEL, menu.findItem(id));
        Host.idle();
    }

    /** Hands the result of the screen started from the given one back to it. */
    private static void answer(Activity from, Activity started) throws Exception {
        // Robolectric does not route a result between activities that were each built on their
        // own. This call delivers the started screen's result code and data to `from`'s
        // `onActivityResult` under the intent that started it.
        shadowOf(from).receiveResult(started.getIntent(), shadowOf(started).getResultCode(), shadowOf(started).getResultIntent());
        Host.idle();
    }

    /**
     * Reads the text of the snackbar most recently shown in that activity; it fails if no snackbar
     * is in its views.
     */
    private static String snackbar(Activity activity) {
        return ((TextView) activity.findViewById(R.id.snackbar_text)).getText().toString();
    }

    /**
     * Returns the first item's text from the primary clip, that is, the last value the screen
     * copied.
     */
    private static String clipboard(Activity activity) {
        return ((ClipboardManager) activity.getSystemService(Context.CLIPBOARD_SERVICE)).getPrimaryClip().getItemAt(0).getText().toString();
    }

    /**
     * A secure field keeps its own `setText`, so it is set through that rather than as a plain
     * `EditText`.
     */
    private static void type(Activity activity, int id, String text) {
        View field = activity.findViewById(id);
        if (field instanceof SecureEditText) {
            ((SecureEditText) field).setText(text);
        } else {
            ((EditText) field).setText(text);
        }
    }

    /** The main screen comes back to the front. */
    private void back() throws Exception {
        // Pausing then resuming makes the main screen run `onResume` again, which is when it picks
        // up entries saved since it was last shown.
        controller.pause().resume();
        Host.idle();
    }

    /**
     * Reads the vault tab's label, which carries the entry count, e.g. "Vault (2)" after two
     * saves.
     */
    private String vaultTab() {
        return ((TextView) ((SlidingTabStrip) main.findViewById(R.id.sliding_tabs)).tabContainer.getChildAt(1)).getText().toString();
    }

    /** Opens the add item's chooser and picks a login entry (the first button) or a card. */
    private CardActivity add(boolean card) throws Exception {
        // The add item of the options menu is `action_CardSearch`; choosing it shows a dialog with
        // one button per entry kind.
        select(main, R.id.action_CardSearch);
        Dialog chooser = ShadowDialog.getLatestDialog();
        // With `card` true the button `btn_cheque_card` is clicked, otherwise `btn_credit_card`.
        // The card test shows that the first choice opens the edit screen with the card fields
        // shown.
        chooser.findViewById(card ? R.id.btn_cheque_card : R.id.btn_credit_card).performClick();
        return (CardActivity) Host.next(main);
    }

    /** Saves the edit screen and hands its result back to the screen that opened it. */
    private static void save(CardActivity edit, Activity from) throws Exception {
        // A save can be refused, e.g. with no service name, so the screen must be finishing before
        // its result is handed back.
        select(edit, R.id.menu_save);
        assertTrue(edit.isFinishing());
        answer(from, edit);
    }

    /** A login entry saved into the vault, as the edit screen saves it. */
    private static Entry entry(String service, String password) throws Exception {
        // The id that tests later read with `getId` is the one the entry has after `saveEntry`.
        Entry entry = new Entry();
        entry.setService(service);
        entry.setUsername("ann");
        entry.setPassword(password);
        entry.setUrl("example.org");
        // The entry is saved through the session's local records directly, skipping the edit
        // screen; the idle after it lets the save's follow-up work finish.
        AppSession.getInstance().localRecords.saveEntry(entry, true, false);
        Host.idle();
        return entry;
    }

    /** Taps the vault list's row of that name and opens the entry view; null when the list has none. */
    private CardViewActivity open(String name) throws Exception {
        // Brings the main screen back first, so the list includes entries saved since it was
        // built.
        back();
        GridView list = main.findViewById(R.id.cardviewlist);
        for (int position = 0; position < list.getCount(); position++) {
            // Each row is built from the adapter rather than read from the grid's laid-out
            // children, so rows off screen are found too.
            View row = list.getAdapter().getView(position, null, list);
            // The title is read from the view holder the adapter stores in the row's tag.
            if (((VaultListFragment.EntryAdapter.ViewHolder) row.getTag()).titleView.getText().toString().equals(name)) {
                row.performClick();
                // The row's click asks the main screen to start the entry view, which `Host.next`
                // then builds.
                return (CardViewActivity) Host.next(main);
            }
        }
        // The deletion test uses this null to show that an entry is gone from the list.
        return null;
    }

    /** Taps a value: a secure field's tap goes to the field inside it. */
    private static void tap(Activity activity, int id) {
        // Secure fields wrap an inner edit text held in their `state`, and only that inner field
        // has the click handler, so a tap on the wrapper itself would do nothing.
        View view = activity.findViewById(id);
        (view instanceof SecureEditText ? ((SecureEditText) view).state.editText : view).performClick();
    }

    /**
     * Saving needs a service name, and the generator's result fills the password field.
     */
    @Test
    public void addLoginEntryWithGeneratedPassword() throws Exception {
        CardActivity edit = add(false);
        // With the service name still empty the save is refused: a snackbar names the missing
        // field and the screen stays open.
        select(edit, R.id.menu_save);
        assertEquals(edit.getString(R.string.enter_service_name), snackbar(edit));
        assertFalse(edit.isFinishing());

        type(edit, R.id.entry_service, "Mail");
        type(edit, R.id.entry_username, "ann");
        // The generate button beside the password field.
        ((ViewGroup) edit.findViewById(R.id.entry_pwd_toggle).getParent()).getChildAt(2).performClick();
        // The generate button asks the edit screen to start the generator, whose result comes back
        // through `answer`.
        PasswordGenerationActivity generator = (PasswordGenerationActivity) Host.next(edit);
        ((SeekBar) generator.findViewById(R.id.lengthSeekBar)).setProgress(16);
        // Symbols start checked, and this click turns them off; that is why the password below
        // holds only letters and digits.
        generator.findViewById(R.id.symbolCheck).performClick();
        // Choosing the generated password finishes the generator with it as its result.
        shadowOf(generator).clickMenuItem(R.id.selectPasswordGen);
        answer(edit, generator);
        String password = ((SecureEditText) edit.findViewById(R.id.entry_password)).getText().toString();
        // The generated length is the bar's progress plus four: a progress of 16 gives 20 here, as
        // a progress of 12 gives 16 in the shake test.
        assertEquals(20, password.length());
        assertTrue(password, password.matches("[A-Za-z0-9]+"));

        save(edit, main);
        // The vault held nothing before, so the saved entry is at index 0.
        Entry entry = AppSession.getInstance().localRecords.entries.get(0);
        assertEquals("Mail", entry.getService());
        assertEquals(password, entry.getPassword());
        assertEquals("Vault (1)", vaultTab());
        assertNotNull(open("Mail"));
    }

    /**
     * A card entry shows the card fields instead of the login fields. Its number stays hidden
     * until toggled, and each card value copies on tap.
     */
    @Test
    public void addCardThenViewRevealAndCopyItsNumber() throws Exception {
        CardActivity edit = add(true);
        assertEquals(View.VISIBLE, edit.findViewById(R.id.credit_fields).getVisibility());
        assertEquals(View.GONE, edit.findViewById(R.id.entry_fields).getVisibility());
        type(edit, R.id.entry_service, "Bank card");
        type(edit, R.id.card_cardnumber, "4111111111111111");
        type(edit, R.id.card_expiry, "12/29");
        type(edit, R.id.card_cvv, "123");
        save(edit, main);

        CardViewActivity view = open("Bank card");
        assertEquals(View.VISIBLE, view.findViewById(R.id.creditContainer).getVisibility());
        SecureEditText number = view.findViewById(R.id.creditNumberField);
        // The number field is blank until the toggle reveals it.
        assertEquals("", number.getText().toString());
        tap(view, R.id.toggleCardNumber);
        assertEquals("4111111111111111", number.getText().toString());
        // Tapping the revealed number copies it and confirms with a snackbar.
        tap(view, R.id.creditNumberField);
        assertEquals("4111111111111111", clipboard(view));
        assertEquals(view.getString(R.string.card_number_copy_message), snackbar(view));
        // Expiry and CVV copy on tap as well, each replacing the clip.
        tap(view, R.id.creaditCardExpiry);
        assertEquals("12/29", clipboard(view));
        tap(view, R.id.creditCardCvvField);
        assertEquals("123", clipboard(view));
    }

    /**
     * Tapping the password or username copies it, and the reveal button shows the password in a
     * dialog. Tapping the url opens it in whatever handles a view intent.
     */
    @Test
    public void viewLoginEntryCopiesPasswordRevealsItAndOpensUrl() throws Exception {
        entry("Mail", "s3cret-Pass");
        CardViewActivity view = open("Mail");
        // The password copies on tap without being revealed first.
        tap(view, R.id.passwordField);
        assertEquals("s3cret-Pass", clipboard(view));
        tap(view, R.id.usernameText);
        assertEquals("ann", clipboard(view));

        tap(view, R.id.togglePasswordBtn);
        // The reveal dialog is shown through posted work, so the looper is run before it is read.
        Host.idle();
        Dialog dialog = ShadowDialog.getLatestDialog();
        // The dialog's standard message view holds the password in clear text.
        assertEquals("s3cret-Pass", ((TextView) dialog.findViewById(android.R.id.message)).getText().toString());

        // A browser to open the url with.
        Intent browse = new Intent(Intent.ACTION_VIEW, Uri.parse("http://example.org"));
        // Without an activity that resolves the view intent, the url tap would find nothing to
        // open, so one is registered for that exact intent.
        ResolveInfo browser = new ResolveInfo();
        browser.activityInfo = new ActivityInfo();
        browser.activityInfo.packageName = "browser";
        browser.activityInfo.name = "Browser";
        shadowOf(view.getPackageManager()).addResolveInfoForIntent(browse, browser);
        tap(view, R.id.urlText);
        Intent opened = shadowOf(view).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, opened.getAction());
        assertEquals("http://example.org", opened.getDataString());
        select(view, R.id.menuHelp);
        assertEquals(HelpActivity.class.getName(), shadowOf(view).getNextStartedActivity().getComponent().getClassName());
    }

    /**
     * An edit that changes the password keeps the old one in the history. The history screen masks
     * it until shown, and clearing the history empties the list and hides the menu item again.
     */
    @Test
    public void editPasswordKeepsOldOneInHistoryThenClearIt() throws Exception {
        entry("Mail", "first-Pass1");
        CardViewActivity view = open("Mail");
        // The menu item that opens the history is hidden while the entry has no earlier passwords.
        assertFalse(shadowOf(view).getOptionsMenu().findItem(R.id.menuSharePassword).isVisible());
        select(view, R.id.menuEdit);
        CardActivity edit = (CardActivity) Host.next(view);
        assertEquals("first-Pass1", ((SecureEditText) edit.findViewById(R.id.entry_password)).getText().toString());
        type(edit, R.id.entry_password, "second-Pass2");
        save(edit, view);
        // After the edit's result reaches the view, the menu is rebuilt and the item shows, since
        // the old password is now in the history.
        assertTrue(shadowOf(view).getOptionsMenu().findItem(R.id.menuSharePassword).isVisible());

        select(view, R.id.menuSharePassword);
        EditEntryActivity history = (EditEntryActivity) Host.next(view);
        ListView list = history.findViewById(R.id.list_previous_passwords);
        // Row 0 is built from the adapter to read its password field; it shows eight dots while
        // masked.
        SecureEditText row = (SecureEditText) list.getAdapter().getView(0, null, list).findViewById(R.id.text_password);
        assertEquals("........", row.getText().toString());
        select(history, R.id.action_visibility);
        // The row is built again after toggling visibility, because the one read above was built
        // in the masked state.
        row = (SecureEditText) list.getAdapter().getView(0, null, list).findViewById(R.id.text_password);
        assertEquals("first-Pass1", row.getText().toString());

        select(history, R.id.action_remove_password_history);
        // `button_right` on the confirmation dialog accepts the clearing.
        ShadowDialog.getLatestDialog().findViewById(R.id.button_right).performClick();
        Host.idle();
        assertTrue(history.isFinishing());
        // The entry's own password list is emptied, not only the screen's list.
        assertTrue(AppSession.getInstance().localRecords.entries.get(0).getPasswordList().isEmpty());
        answer(view, history);
        // The view reports the change with the saved-password message once the history screen's
        // result reaches it.
        assertEquals(view.getString(R.string.saved_password_message), snackbar(view));
        assertFalse(shadowOf(view).getOptionsMenu().findItem(R.id.menuSharePassword).isVisible());
    }

    /**
     * Backing out of the icon picker leaves the entry a login. Picking a card icon fills the
     * service name, switches to card fields and saves that icon's style, colour and card type.
     */
    @Test
    public void pickIconAndTypeForNewEntry() throws Exception {
        CardActivity edit = add(false);
        edit.findViewById(R.id.entry_icon).performClick();
        Activity picker = Host.next(edit);
        // Back gives the picker no selection, so the edit screen keeps the login fields.
        picker.onBackPressed();
        answer(edit, picker);
        assertEquals(View.VISIBLE, edit.findViewById(R.id.entry_fields).getVisibility());

        edit.findViewById(R.id.entry_icon).performClick();
        picker = Host.next(edit);
        // The picker's content view has the icon grid as its only child.
        GridView grid = (GridView) ((ViewGroup) picker.findViewById(android.R.id.content)).getChildAt(0);
        // The grid's positions follow the factory's key list, so the key's index is the position
        // to click.
        int visa = new LetterIconFactory(picker).keys.indexOf("visa");
        // The position is passed as the item id too, and no row view is needed for the click.
        grid.performItemClick(null, visa, visa);
        answer(edit, picker);
        assertEquals("Visa", ((EditText) edit.findViewById(R.id.entry_service)).getText().toString());
        assertEquals(View.VISIBLE, edit.findViewById(R.id.credit_fields).getVisibility());
        type(edit, R.id.card_cardnumber, "4000");
        save(edit, main);
        Entry entry = AppSession.getInstance().localRecords.entries.get(0);
        assertEquals("visa", entry.getStyle());
        assertEquals("#0023A0", entry.getColor());
        assertEquals(2, entry.getCardType());
        // Only four digits are entered, and the number is stored as typed.
        assertEquals("4000", entry.getCreditNumber());
    }

    /**
     * Marking a favourite is refused without a ticket. With one, eight entries can be favourites
     * and the ninth is refused again.
     */
    @Test
    public void favouritesNeedLicenceAndStopAtTheLimit() throws Exception {
        // Nine entries, one more than the favourite limit the loop below runs into.
        for (int i = 1; i <= 9; i++) {
            entry("Site " + i, "pw" + i);
        }
        CardViewActivity view = open("Site 1");
        select(view, R.id.menuFavorite);
        // With no ticket the refusal message shows, and the menu title stays "favorite".
        assertEquals(view.getString(R.string.premium_feautre_no_fav_msg), snackbar(view));
        assertEquals(view.getString(R.string.favorite), shadowOf(view).getOptionsMenu().findItem(R.id.menuFavorite).getTitle());

        // Adding a ticket to the local records is what lets favourites through from here on.
        Ticket ticket = new Ticket("receipt-1", 365, 0);
        AppSession.getInstance().localRecords.tickets.add(ticket);
        // Saving an entry leaves it out of the favourites.
        CardActivity edit = add(false);
        type(edit, R.id.entry_service, "Site 0");
        save(edit, main);
        view = open("Site 0");
        assertEquals(view.getString(R.string.favorite), shadowOf(view).getOptionsMenu().findItem(R.id.menuFavorite).getTitle());
        // Entries 1 to 8 are each marked and retitled "unfavorite"; entry 9 gets the refusal and
        // stays "favorite".
        for (int i = 1; i <= 9; i++) {
            view = open("Site " + i);
            select(view, R.id.menuFavorite);
            assertEquals(view.getString(i <= 8 ? R.string.fav_entry_msg : R.string.premium_feautre_no_fav_msg), snackbar(view));
            assertEquals(view.getString(i <= 8 ? R.string.unfavorite : R.string.favorite),
                    shadowOf(view).getOptionsMenu().findItem(R.id.menuFavorite).getTitle());
            // Each view is finished and the looper run so it is gone before the next entry is
            // opened from the main screen.
            view.finish();
            shadowOf(Looper.getMainLooper()).idle();
        }
    }

    /**
     * Entries saved after the main screen was built show up in its card grid once the screen
     * resumes and lays out again.
     */
    @Test
    public void cardGridShowsEntriesAddedAfterItWasBuilt() throws Exception {
        for (String service : new String[] {"A", "B", "C", "D", "E"}) {
            entry(service, "pw");
        }
        back();
        GridView cards = main.findViewById(R.id.cardviewlist);
        // A resume alone does not lay the grid out again; the layout request, and a second of
        // looper time for it to run, make the grid create child views for all five entries.
        cards.requestLayout();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        assertEquals(5, cards.getChildCount());
    }

    /**
     * Deleting from the edit screen asks first. Declining keeps everything; confirming finishes
     * the edit screen and then the view, and drops the entry from the list and the tab count.
     */
    @Test
    public void deleteEntryAfterConfirming() throws Exception {
        entry("Mail", "pw");
        entry("Zoo", "pw");
        back();
        assertEquals("Vault (2)", vaultTab());
        CardViewActivity view = open("Mail");
        select(view, R.id.menuEdit);
        CardActivity edit = (CardActivity) Host.next(view);
        select(edit, R.id.menu_delete_entry);
        Dialog confirm = ShadowDialog.getLatestDialog();
        // The negative button dismisses the dialog and the edit screen stays open.
        confirm.findViewById(R.id.negative_btn).performClick();
        assertFalse(edit.isFinishing());
        select(edit, R.id.menu_delete_entry);
        // The positive button deletes, and the idle lets the delete's work finish before checking.
        ShadowDialog.getLatestDialog().findViewById(R.id.positive_btn).performClick();
        Host.idle();
        assertTrue(edit.isFinishing());
        answer(view, edit);
        // The view finishes as soon as it gets the edit screen's result, since its entry no longer
        // exists.
        assertTrue(view.isFinishing());
        answer(main, view);
        // The main screen reloads on resume, so the tab shows one entry and `open` finds no "Mail"
        // row.
        back();
        assertEquals("Vault (1)", vaultTab());
        assertNull(open("Mail"));
    }

    /**
     * Another app reaches the vault through `ServiceAuthentication`'s messenger. It gets every
     * entry's service name, sorted ignoring case with the ids in the same order, and then one
     * entry's username and password by id.
     */
    @Test
    public void boundClientGetsSortedServiceListAndEntryCredentials() throws Exception {
        // The names are saved out of order and with mixed case, so the reply's order shows how it
        // is sorted.
        entry("zoo", "pw-zoo");
        Entry mail = entry("Mail", "pw-mail");
        entry("bank", "pw-bank");
        // The other app binds the service and talks to it through messengers.
        Intent intent = new Intent(main, ServiceAuthentication.class);
        ServiceAuthentication service = Robolectric.setupService(ServiceAuthentication.class);
        // Robolectric does not connect a bind on its own; registering the service's binder for its
        // component makes `bindService` deliver it to the connection.
        shadowOf(main.getApplication()).setComponentNameAndServiceForBindService(
                new ComponentName(main, ServiceAuthentication.class), service.onBind(intent));
        // A one-slot array lets the anonymous connection hand the messenger out to the test.
        final Messenger[] server = new Messenger[1];
        main.bindService(intent, new ServiceConnection() {
            @Override
            public void onServiceConnected(ComponentName name, IBinder binder) {
                server[0] = new Messenger(binder);
            }

            @Override
            public void onServiceDisconnected(ComponentName name) {
            }
        }, Context.BIND_AUTO_CREATE);
        Host.idle();
        final List<Message> replies = new ArrayList<>();
        // Replies arrive on the main looper; each is copied because the looper recycles a message
        // once its handler returns.
        Messenger client = new Messenger(new Handler(Looper.getMainLooper()) {
            @Override
            public void handleMessage(Message message) {
                replies.add(Message.obtain(message));
            }
        });
        // The first message carries only the client's messenger as `replyTo`, and it must be sent
        // before the others. The list request's reply is then the first one recorded.
        Message register = Message.obtain(null, 101);
        register.replyTo = client;
        server[0].send(register);
        Message list = Message.obtain(null, 2);
        list.replyTo = client;
        server[0].send(list);
        Host.idle();
        // A plain string sort would put "Mail" before "bank", since capitals come first; the
        // expected order bank, Mail, zoo shows that case is ignored.
        assertEquals(Arrays.asList("bank", "Mail", "zoo"), Arrays.asList(replies.get(0).getData().getStringArray("services")));
        // The ids array runs parallel to the names, so Mail's id is at index 1.
        assertEquals(mail.getId(), replies.get(0).getData().getStringArray("ids")[1]);

        Message credentials = Message.obtain(null, 3);
        credentials.replyTo = client;
        // The request names the entry by the id taken from the list reply.
        credentials.getData().putString("id", mail.getId());
        server[0].send(credentials);
        Host.idle();
        // The reply carries the same `what` as the request, 3.
        assertEquals(3, replies.get(1).what);
        assertEquals("ann", replies.get(1).getData().getString("username"));
        assertEquals("pw-mail", replies.get(1).getData().getString("password"));
    }

    /**
     * Unchecking every class leaves the last one checked and disabled, so a password always has at
     * least one class. A shake made of accelerometer events regenerates the password.
     */
    @Test
    public void generatorKeepsOneClassAndRegeneratesOnShake() throws Exception {
        SensorManager sensors = (SensorManager) main.getApplication().getSystemService(Context.SENSOR_SERVICE);
        Sensor accelerometer = ShadowSensor.newInstance(Sensor.TYPE_ACCELEROMETER);
        // Without an accelerometer in the sensor manager, the generator has nothing to listen to
        // and a shake would do nothing.
        shadowOf(sensors).addSensor(accelerometer);
        CardActivity edit = add(false);
        ((ViewGroup) edit.findViewById(R.id.entry_pwd_toggle).getParent()).getChildAt(2).performClick();
        PasswordGenerationActivity generator = (PasswordGenerationActivity) Host.next(edit);
        // Upper, lower and digits start checked and are unchecked in turn; the symbol click then
        // cannot uncheck the only class left.
        for (int id : new int[] {R.id.upperCheck, R.id.lowerCheck, R.id.digitCheck, R.id.symbolCheck}) {
            generator.findViewById(id).performClick();
        }
        CheckableRow symbols = generator.findViewById(R.id.symbolCheck);
        assertTrue(symbols.checkBox.isChecked());
        assertFalse(symbols.isEnabled());
        ((SeekBar) generator.findViewById(R.id.lengthSeekBar)).setProgress(12);
        SecureEditText password = generator.findViewById(R.id.passwordView);
        String before = password.getText().toString();
        // With only symbols allowed and a progress of 12, the password is 16 characters that are
        // neither letters nor digits.
        assertTrue(before, before.matches("[^A-Za-z0-9]{16}"));

        // A still device, then shaking.
        for (int i = 0; i <= 10; i++) {
            // Eleven events 50 ms apart: the first four read 9.8 on the z axis, the rest 20, which
            // the generator takes as a shake.
            shadowOf(sensors).sendSensorEventToListeners(SensorEventBuilder.newBuilder(accelerometer,
                    new float[] {0, 0, i < 4 ? 9.8f : 20f}).setTimestamp(i * 50_000_000L).build());
        }
        assertFalse(before.equals(password.getText().toString()));
        // The new password keeps the same class and length.
        assertTrue(password.getText().toString().matches("[^A-Za-z0-9]{16}"));
    }

    /**
     * Back leaves an untouched new entry at once. Once a field is changed, back asks first: the
     * negative button drops the changes and the positive button saves them.
     */
    @Test
    public void editScreenAsksBeforeDroppingChanges() throws Exception {
        CardActivity edit = add(false);
        // The key is sent to `onKeyDown` directly, the path the edit screen checks for unsaved
        // changes.
        edit.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        assertTrue(edit.isFinishing());

        edit = add(false);
        type(edit, R.id.entry_service, "Mail");
        edit.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        assertFalse(edit.isFinishing());
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertEquals(edit.getString(R.string.titleDismissChanges), ((TextView) dialog.findViewById(R.id.title)).getText().toString());
        // Declining closes the screen without saving, so the vault stays empty.
        dialog.findViewById(R.id.negative_btn).performClick();
        assertTrue(edit.isFinishing());
        assertTrue(AppSession.getInstance().localRecords.entries.isEmpty());

        edit = add(false);
        type(edit, R.id.entry_service, "Mail");
        edit.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        // Accepting saves before finishing; the idle lets the save finish before the vault is
        // read.
        ShadowDialog.getLatestDialog().findViewById(R.id.positive_btn).performClick();
        Host.idle();
        assertTrue(edit.isFinishing());
        assertEquals("Mail", AppSession.getInstance().localRecords.entries.get(0).getService());
    }
}
