/*
 * Opens the main screen on a freshly created vault to check three things: the rating prompt's
 * launch counting in the "app_rate_prefs" preferences, the alerts entry staying hidden, and
 * analytics uploads for a failed sign-in and accepted terms reaching KeyServer. Every test starts
 * from Host.setUp and a vault made with PASSWORD, so launch can open MainActivity without a
 * sign-in step. High launch counts are reached by writing "count" just before a launch rather than
 * launching many times.
 */
package app.core;

import android.app.AlertDialog;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.Looper;
import android.view.View;
import android.widget.EditText;

import java.time.Duration;
import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.shadows.ShadowAlertDialog;

import server.KeyServer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Issue 10's jobs: the rating prompt, the security alerts' stop, analytics reaching the stand-in. */
@RunWith(HostRunner.class)
public class PromptsAlertsAnalyticsTest {
    private static final String PASSWORD = "Blue-Harbour-42";

    @Before
    public void setUp() throws Exception {
        Host.setUp();
        AppSession.getInstance().createVault(PASSWORD);
        // Lets work posted by the vault creation finish before any test starts a screen.
        Host.idle();
    }

    /** The main screen, started as the launcher's next step does after sign-in. */
    private static MainActivity launch() throws Exception {
        return Host.start(MainActivity.class, new Intent());
    }

    @Test
    public void ratingPromptShowsOnFourteenthLaunchThenAtPowersOfTwo() throws Exception {
        // The main screen raises the stored count once per launch, so the first launch leaves it
        // at 1.
        SharedPreferences prefs = launch().getSharedPreferences("app_rate_prefs", 0);
        assertEquals(1, prefs.getInt("count", 0));
        // After twelve launches the thirteenth does not ask, the fourteenth does.
        prefs.edit().putInt("count", 12).apply();
        // A null rate element means no prompt was added to that screen; here the count goes from
        // 12 to 13.
        assertNull(launch().findViewById(R.id.dar_rate_element));
        MainActivity main = launch();
        // Two launches after writing 12 give 14, the first count that asks.
        assertEquals(14, prefs.getInt("count", 0));
        View prompt = main.findViewById(R.id.dar_container);
        assertTrue(prompt.isShown());
        // Closing takes the prompt container out of the view tree rather than only hiding it, so
        // the lookup returns null.
        main.findViewById(R.id.dar_close).performClick();
        assertNull(main.findViewById(R.id.dar_container));

        // After 41 launches the 42nd (three times 14) does not ask, the 56th (four times) does.
        prefs.edit().putInt("count", 41).apply();
        assertNull(launch().findViewById(R.id.dar_rate_element));
        prefs.edit().putInt("count", 55).apply();
        main = launch();
        // The store is opened only after a short delay, so 300 ms of looper time pass before the
        // started intent is read.
        main.findViewById(R.id.dar_rate_element).performClick();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(300));
        Intent store = shadowOf(main).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, store.getAction());
        assertEquals(Uri.parse("market://details?id=" + main.getPackageName()), store.getData());
        assertNull(main.findViewById(R.id.dar_container));
        // 112 is eight times 14, but once rated it never asks again.
        prefs.edit().putInt("count", 111).apply();
        assertNull(launch().findViewById(R.id.dar_rate_element));
    }

    @Test
    public void alertsFeedStopsAtHiddenStringsAndMainScreenWorks() throws Exception {
        // Queues one feed item on KeyServer before launch, so the main screen has an item with a
        // hashtag entity to fetch.
        KeyServer.addFeedItem("{\"id_str\":\"7\",\"text\":\"Service hacked\",\"entities\":{\"hashtags\":[{\"text\":\"hacked\"}]}}");
        MainActivity main = launch();
        // Twenty rounds of a 50 ms sleep and an idle give background fetches about a second to
        // post their results before the checks.
        for (int i = 0; i < 20; i++) {
            Thread.sleep(50);
            Host.idle();
        }
        // The alerts entry starts hidden: the feed's sign-in strings are hidden, so no check starts.
        assertEquals(View.GONE, main.findViewById(R.id.menu_alerts).getVisibility());
        assertEquals(View.GONE, main.findViewById(R.id.unread_alert_count_view).getVisibility());
        assertEquals(0, AlertStats.unreadCount);
        // The visible tab strip shows that the main screen itself built normally.
        assertTrue(main.findViewById(R.id.sliding_tabs).isShown());
    }

    @Test
    public void failedSignInAndAcceptedTermsReachAnalytics() throws Exception {
        // A newer terms version on KeyServer is what makes the main screen below show the terms
        // dialog; the finally block puts the earlier version back so later tests see no dialog.
        KeyServer.setEulaVersion("2030-01-01");
        // Only this test's uploads count: earlier tests' (a join's WRONGMP) stay on the stand-in.
        int before = KeyServer.analytics().size();
        try {
            LockActivity lock = Host.start(LockActivity.class, new Intent());
            ((EditText) lock.findViewById(R.id.password)).setText("wrong");
            lock.findViewById(R.id.btnLogin).performClick();
            // A second of looper time lets the failed attempt finish and be reported.
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
            assertTrue(waitForUpload(before, "error-sign-in"));

            launch();
            // The terms dialog is not there right after launch, so the test waits until
            // Robolectric has recorded one.
            Host.await(() -> ShadowAlertDialog.getLatestAlertDialog() != null);
            AlertDialog terms = ShadowAlertDialog.getLatestAlertDialog();
            terms.findViewById(R.id.eula_ok_button).performClick();
            assertTrue(waitForUpload(before, "ok_button"));
        } finally {
            KeyServer.setEulaVersion("2013-07-01");
        }
    }

    /** Whether an upload after the first {@code from} holding the text reaches the stand-in within twenty seconds. */
    private static boolean waitForUpload(int from, String text) throws Exception {
        // 400 tries of 50 ms make the twenty seconds, and each try rereads the list because
        // uploads arrive from other threads.
        for (int i = 0; i < 400; i++) {
            List<String> uploads = KeyServer.analytics();
            // Only uploads from index from onward are searched, so a match from an earlier test
            // cannot pass the check; from must not exceed the list size, or subList throws.
            uploads = uploads.subList(from, uploads.size());
            if (uploads.stream().anyMatch(body -> body.contains(text))) {
                return true;
            }
            Thread.sleep(50);
        }
        return false;
    }
}
