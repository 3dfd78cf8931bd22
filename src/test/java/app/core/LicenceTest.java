/*
 * Drives the licence-related screens end to end against the local key server and checks what each
 * screen shows and stores. Each test starts from Host.setUp, then usually builds a signed-in vault
 * with vault() before starting MainActivity, because the main screen's snackbar and licence tab
 * are read from that session. Helpers read view text, press the snackbar's action and build
 * tickets with a chosen number of days left. Tests that change the server's terms version restore
 * it in a finally block, since every test shares that server.
 */
package app.core;

import android.app.Activity;
import android.app.Dialog;
import android.app.Fragment;
import android.content.Intent;
import android.graphics.drawable.ColorDrawable;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.telteno.key.internal.pojo.Entry;
import com.telteno.key.internal.pojo.ServiceProvider;
import com.telteno.key.internal.pojo.Ticket;
import com.telteno.key.mainscreens.ActivityMain;

import java.time.Duration;
import java.time.Instant;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

import server.KeyServer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

/** Issue 9's jobs: licence code, operator sign-up, purchase screen, tickets and expiry, terms dialog. */
@RunWith(HostRunner.class)
public class LicenceTest {
    @Before
    public void setUp() throws Exception {
        Host.setUp();
        // Written after Host.setUp, so every test begins with this preference already at "seen".
        PreferenceStore.putString("user_guide", "seen");
    }

    /** A vault with one entry and its recovery code made, so the main screen's snackbar is about licences. */
    private static void vault(Ticket ticket) throws Exception {
        // The vault must exist before the entry and ticket are added, since both go into this
        // session's localRecords.
        AppSession session = AppSession.getInstance();
        session.createVault("correct horse 7");
        Entry entry = new Entry();
        entry.setService("Mail");
        session.localRecords.saveEntry(entry, false, false);
        // Null means no licence at all, which is the state the referral and purchase tests start
        // from.
        if (ticket != null) {
            session.localRecords.tickets.add(ticket);
        }
        // With the recovery code marked as made, the snackbar no longer asks for it and instead
        // shows the licence message.
        session.markRecoveryCreated();
        // Lets work posted by the calls above finish before a screen is started on this session.
        Host.idle();
    }

    /**
     * The cast and getText throw if the id is absent from the layout, so a missing view fails the
     * test here.
     */
    private static String text(Activity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    /**
     * The action button is taken as the second child of the snackbar text's parent.
     */
    private static void clickSnackbarAction(Activity activity) {
        ((ViewGroup) activity.findViewById(R.id.snackbar_text).getParent()).getChildAt(1).performClick();
        // Gives the action's delayed work 300 ms of main-looper time, so the next activity has
        // been started when this returns.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(300));
    }

    @Test
    public void licenceCodeIsCheckedAndRefused() throws Exception {
        vault(null);
        ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class, new Intent()).setup();
        MainActivity main = controller.get();
        Host.idle();
        // No ticket yet: the tab shows the no-licence text and the snackbar offers the free
        // upgrade, whose action opens the referral screen.
        assertEquals(main.getString(R.string.tab_license_none), licenceTabText(main));
        assertEquals(main.getString(R.string.free_upgrade_available), text(main, R.id.snackbar_text));
        clickSnackbarAction(main);
        ReferralActivity referral = (ReferralActivity) Host.next(main);
        EditText code = referral.findViewById(R.id.referral_license_input);

        // Only spaces: neither kept nor sent.
        code.setText("   ");
        referral.findViewById(R.id.referral_submit).performClick();
        Host.idle();
        assertEquals("", PreferenceStore.getString("referral_psb_license"));
        assertEquals(View.GONE, referral.findViewById(R.id.referral_progress).getVisibility());
        assertNull(ShadowDialog.getLatestDialog());

        code.setText("ab12-cd34");
        // The field upper-cases its text as it is set, so the value that is sent and stored is
        // "AB12-CD34".
        assertEquals("AB12-CD34", code.getText().toString());
        referral.findViewById(R.id.referral_submit).performClick();
        // Progress shows and the code is stored right away, before the server answers; only the
        // answer arrives later, hence the await.
        assertEquals(View.VISIBLE, referral.findViewById(R.id.referral_progress).getVisibility());
        assertEquals("AB12-CD34", PreferenceStore.getString("referral_psb_license"));
        Host.await(() -> ShadowDialog.getLatestDialog() != null);
        Dialog dialog = ShadowDialog.getLatestDialog();
        // The server refuses the code, so the generic referral error is shown and no sync ticket
        // is created.
        assertEquals(referral.getString(R.string.referral_error_generic),
                ((TextView) dialog.findViewById(R.id.alert_dialog_message)).getText().toString());
        dialog.findViewById(R.id.alert_dialog_ok).performClick();
        assertFalse(dialog.isShowing());
        // After OK the screen is usable again: progress hidden, submit clickable, and the activity
        // stays open for another try.
        assertEquals(View.GONE, referral.findViewById(R.id.referral_progress).getVisibility());
        assertTrue(referral.findViewById(R.id.referral_submit).isClickable());
        assertFalse(referral.isFinishing());
        assertTrue(TicketStore.getSyncTickets().isEmpty());

        // A ticket that comes while the main screen lives shows in the tab when it is back.
        AppSession.getInstance().localRecords.tickets.add(operatorTicket(90));
        // The pause and resume make the tab read the ticket list again; without them it would
        // still show the no-licence text.
        controller.pause().resume();
        assertEquals(main.getString(R.string.tab_license_active, "key.license", TicketStore.getEndDateString()), licenceTabText(main));
    }

    /** The provider's page ends by sending the browser to the loopback address with the secret. */
    private static Dialog redirectWithSecret(Activity home) throws Exception {
        WebView web = home.findViewById(R.id.signupWebView);
        // The sign-up web view must already have loaded the retail provider's activation page.
        assertTrue(shadowOf(web).getLastLoadedUrl().startsWith("https://activation.example/activate/v2/retail/"));
        // Feeds the web view client a page start at the loopback address, the way the provider's
        // page ends; the secret and uuid come in its query.
        shadowOf(web).getWebViewClient().onPageStarted(web, "http://127.0.0.1/?shared_secret=s3cret&uuid=u1", null);
        // The web view is hidden while the secret is handled.
        assertEquals(View.INVISIBLE, web.getVisibility());
        Host.await(() -> ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().isShowing());
        Dialog dialog = ShadowDialog.getLatestDialog();
        // The server refuses the adoption, so the fatal adoption message is what the dialog must
        // show.
        assertEquals(home.getString(R.string.error_adoption_fatal),
                ((TextView) dialog.findViewById(R.id.dialog_message)).getText().toString());
        return dialog;
    }

    @Test
    public void operatorSignUpIsRefusedWithRetryAndCancel() throws Exception {
        Activity home = Host.next(Host.start(ActivityMain.class, new Intent()));
        home.findViewById(R.id.new_user_operator_button).performClick();
        Host.idle();
        ListView providers = home.findViewById(R.id.provider_list);
        // The local server lists three providers.
        assertEquals(3, providers.getAdapter().getCount());
        int retail = 0;
        // The provider list's order is not assumed; the loop walks to the entry named "retail".
        while (!((ServiceProvider) providers.getAdapter().getItem(retail)).getProviderName().equals("retail")) {
            retail++;
        }
        // The row view comes from the adapter itself; position and id are both the found index.
        providers.performItemClick(providers.getAdapter().getView(retail, null, providers), retail, retail);
        Host.idle();

        // Retry: the provider's page is loaded afresh and a new secret is sent again.
        Dialog dialog = redirectWithSecret(home);
        // The left button is retry: the dialog closes and the web view shows again. The second
        // redirectWithSecret then checks that the page was loaded again and sends a new secret.
        dialog.findViewById(R.id.leftButton).performClick();
        Host.idle();
        assertFalse(dialog.isShowing());
        assertEquals(View.VISIBLE, home.findViewById(R.id.signupWebView).getVisibility());
        dialog = redirectWithSecret(home);

        // Cancel: back to the provider list, with no licence and no operator stored.
        dialog.findViewById(R.id.rightButton).performClick();
        Host.idle();
        assertFalse(dialog.isShowing());
        assertNull(home.findViewById(R.id.signupWebView));
        assertTrue(home.findViewById(R.id.provider_list).isShown());
        assertEquals("", PreferenceStore.getString("referral_stored"));
        assertNull(TicketStore.findBestTicket());
    }

    @Test
    public void storedOperatorShowsActiveLicencePage() throws Exception {
        // With an operator already stored, home opens on the active-licence page and has no
        // operator sign-up button.
        PreferenceStore.putString("referral_stored", "tokai_safe");
        Activity home = Host.next(Host.start(ActivityMain.class, new Intent()));
        assertTrue(home.findViewById(R.id.active_license_start).isShown());
        assertNull(home.findViewById(R.id.new_user_operator_button));
    }

    @Test
    public void purchaseScreenStopsAtItsHiddenStoreName() throws Exception {
        vault(null);
        MainActivity main = Host.start(MainActivity.class, new Intent());
        // The header's upgrade button starts the purchase screen once 300 ms of main-looper time
        // have passed.
        main.findViewById(R.id.header_button).performClick();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(300));
        Intent purchase = shadowOf(main).getNextStartedActivity();
        assertEquals(DeviceSyncer.class.getName(), purchase.getComponent().getClassName());
        try {
            Host.start(DeviceSyncer.class, purchase);
            // fail() throws an AssertionError, which the catch below does not take, so a start
            // without the expected exception fails the test.
            fail();
        } catch (ArrayIndexOutOfBoundsException e) {
            // decodeString has no scrambled data to read: the store check before billing starts.
            assertEquals("decodeString", e.getStackTrace()[0].getMethodName());
            assertEquals("startBilling", e.getStackTrace()[1].getMethodName());
        }
        // Billing never started, so no sync ticket exists.
        assertTrue(TicketStore.getSyncTickets().isEmpty());
    }

    /** An operator licence ticket that ends in the given number of days (and an hour). */
    private static Ticket operatorTicket(int days) {
        // Seconds from now plus days × 86400 plus 3600, turned into an ISO-8601 instant; for days
        // = 31 the end is 2 681 999 s ahead. The L keeps the product a long.
        String end = Instant.ofEpochSecond(System.currentTimeMillis() / 1000 + days * 86400L + 3600).toString();
        Ticket ticket = new Ticket("retail", "ref-1", "example.org", "", end);
        // Made a second ago, so that its whole days left don't hang on how fast the test runs.
        ticket.setTime(String.valueOf(System.currentTimeMillis() / 1000 - 1));
        return ticket;
    }

    @Test
    public void ticketShowsInTabAndHeaderAndWarnsBeforeExpiry() throws Exception {
        // Ends in 31 days and an hour, counted from the ticket's making: 30 whole days left now.
        Ticket ticket = operatorTicket(31);
        vault(ticket);
        MainActivity main = Host.start(MainActivity.class, new Intent());
        // The test expects 30 rather than 31 for a ticket made with 31 days and an hour to run.
        assertEquals(30, ticket.getDaysLeft());
        assertEquals(main.getString(R.string.tab_license_active, "key.license", TicketStore.getEndDateString()), licenceTabText(main));
        // The operator's header: its colour, no upgrade button.
        assertEquals(View.INVISIBLE, main.findViewById(R.id.header_button).getVisibility());
        assertEquals(0xFF00BAFF, ((ColorDrawable) main.findViewById(R.id.header_layout).getBackground()).getColor());
        String warning = main.getString(R.string.removal_warning_msg, 30);
        // At 30 days left the snackbar carries the removal warning, filled in with that count.
        assertEquals(warning, text(main, R.id.snackbar_text));

        clickSnackbarAction(main);
        Activity renew = Host.next(main);
        assertTrue(renew instanceof SuccessActivity);
        View button = renew.findViewById(R.id.renew_subscription_button);
        // On the renew screen, the first child of the button's parent holds text that begins with
        // the same warning.
        assertTrue(((TextView) ((ViewGroup) button.getParent()).getChildAt(0)).getText().toString().startsWith(warning));
        button.performClick();
        assertEquals(DeviceSyncer.class.getName(), shadowOf(renew).getNextStartedActivity().getComponent().getClassName());

        // 31 days left: no warning.
        Host.setUp();
        vault(operatorTicket(32));
        main = Host.start(MainActivity.class, new Intent());
        // 31 days left: no snackbar is shown at all, so the warning first appears at 30 days; the
        // operator header colour stays the same.
        assertNull(main.findViewById(R.id.snackbar_text));
        assertEquals(0xFF00BAFF, ((ColorDrawable) main.findViewById(R.id.header_layout).getBackground()).getColor());
    }

    @Test
    public void termsDialogShowsForNewerVersionAtMostOnceADay() throws Exception {
        vault(null);
        // A terms version newer than the stored one makes the main screen show the terms dialog.
        KeyServer.setEulaVersion("2031-05-01");
        try {
            MainActivity main = Host.start(MainActivity.class, new Intent());
            Host.await(() -> ShadowDialog.getLatestDialog() != null);
            Dialog terms = ShadowDialog.getLatestDialog();
            assertTrue(terms.isShowing());
            assertEquals(main.getString(R.string.title_license, "Password Protection"),
                    ((TextView) terms.findViewById(R.id.eula_title)).getText().toString());
            terms.findViewById(R.id.eula_ok_button).performClick();
            assertFalse(terms.isShowing());
            // Pressing OK stores the version that was accepted.
            assertEquals("2031-05-01", PreferenceStore.getString("license_term_version"));

            // A new main screen forces the check: a newer version is asked for at once.
            KeyServer.setEulaVersion("2032-01-01");
            ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class, new Intent()).setup();
            main = controller.get();
            // A new main screen checks at once, even on the same day, so a dialog other than the
            // first one appears.
            Host.await(() -> ShadowDialog.getLatestDialog() != terms);
            Dialog forced = ShadowDialog.getLatestDialog();
            forced.findViewById(R.id.eula_ok_button).performClick();
            assertEquals("2032-01-01", PreferenceStore.getString("license_term_version"));
            KeyServer.setEulaVersion("2033-01-01");
            // A resume the same day sends no check (its stamp stays); a day later it does.
            String stamp = PreferenceStore.getString("alert_eula_update");
            controller.pause().resume();
            Host.idle();
            // Within a day the resume leaves the "alert_eula_update" stamp as it was and shows no
            // new dialog, although the server now offers a newer version.
            assertEquals(stamp, PreferenceStore.getString("alert_eula_update"));
            assertEquals(forced, ShadowDialog.getLatestDialog());
            // The stamp is milliseconds since the epoch; setting it one day and one second in the
            // past makes the next resume check again.
            PreferenceStore.putString("alert_eula_update", String.valueOf(System.currentTimeMillis() - 86400000L - 1000));
            controller.pause().resume();
            Host.await(() -> ShadowDialog.getLatestDialog() != forced);
            assertTrue(ShadowDialog.getLatestDialog().isShowing());
        } finally {
            // Other tests share the server: its default terms version.
            KeyServer.setEulaVersion("2013-07-01");
        }
    }

    @Test
    public void licenseScreenShowsTheGplText() throws Exception {
        LicenseActivity licence = Host.start(LicenseActivity.class, new Intent());
        String shown = text(licence, R.id.license);
        // The screen's text must begin with the first line of the raw gpl resource followed by a
        // newline.
        assertTrue(shown.startsWith(new java.util.Scanner(licence.getResources().openRawResource(R.raw.gpl)).nextLine() + "\n"));
    }

    private static String licenceTabText(MainActivity main) {
        // Page 0 of the pager is the licence tab, and its fragment's root view is a TextView.
        Fragment page = ((PagerView) main.findViewById(R.id.pager_view)).getAdapter().getItem(0);
        return ((TextView) page.getView()).getText().toString();
    }
}
