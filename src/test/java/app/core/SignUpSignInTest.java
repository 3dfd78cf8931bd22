/*
 * Walks the sign-up and sign-in screens end to end: creating a vault through ProtectionActivity
 * with its empty and mismatch checks, unlocking after a restart through LockActivity with a
 * lockout that grows after repeated failures, and re-locking both from the drawer and through the
 * auto-lock alarm. Each test starts with Host.setUp and "user_guide" set to "seen", so launches go
 * past the intro. The helpers share PASSWORD: signUp stores the vault that the other tests later
 * unlock, and unlock checks the "locked" preference on both sides of a sign-in.
 */
package app.core;

import android.app.Activity;
import android.app.AlarmManager;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.widget.EditText;
import android.widget.TextView;

import com.telteno.key.mainscreens.ActivityMain;

import java.time.Duration;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlarmManager;
import org.robolectric.util.ReflectionHelpers;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Issue 3's jobs: sign up, sign in after a restart with its lockout, lock from the drawer and auto-lock. */
@RunWith(HostRunner.class)
public class SignUpSignInTest {
    private static final String PASSWORD = "Blue-Harbour-42";

    @Before
    public void setUp() throws Exception {
        Host.setUp();
        PreferenceStore.putString("user_guide", "seen");
    }

    @Test
    public void signUpCreatesVaultAndOpensMainScreen() throws Exception {
        // ActivityMain hands off to the home screen, which the first Host.next follows.
        Activity home = Host.next(Host.start(ActivityMain.class, new Intent()));
        home.findViewById(R.id.new_user_default_button).performClick();
        // The request is kept so that the protection screen's result can later be delivered back
        // to home by hand, because Robolectric does not deliver results itself.
        Intent request = shadowOf(home).peekNextStartedActivityForResult().intent;
        ProtectionActivity protection = (ProtectionActivity) Host.next(home);
        EditText password = protection.findViewById(R.id.protection_password);
        EditText confirm = protection.findViewById(R.id.protection_confirm);

        // An empty form is refused first, with the error shown on the password field.
        protection.findViewById(R.id.protection_create).performClick();
        assertEquals(protection.getString(R.string.protection_empty), String.valueOf(password.getError()));
        password.setText(PASSWORD);
        // A confirmation that differs by one trailing character is caught: the session still
        // reports corrupt records and the screen stays open.
        confirm.setText(PASSWORD + "x");
        protection.findViewById(R.id.protection_create).performClick();
        assertEquals(protection.getString(R.string.protection_mismatch), String.valueOf(confirm.getError()));
        assertTrue(AppSession.getInstance().isRecordsCorrupt());
        assertFalse(protection.isFinishing());

        confirm.setText(PASSWORD);
        protection.findViewById(R.id.protection_create).performClick();
        // The creation posts work, which must run before the screen finishes and the corrupt flag
        // clears.
        Host.idle();
        assertTrue(protection.isFinishing());
        assertFalse(AppSession.getInstance().isRecordsCorrupt());
        shadowOf(home).receiveResult(request, shadowOf(protection).getResultCode(), shadowOf(protection).getResultIntent());
        Activity main = Host.next(home);
        assertTrue(main instanceof MainActivity);
        // Child 1 of the tab strip is the vault tab, whose title ends with the entry count, so a
        // new vault shows (0).
        TextView vaultTab = (TextView) ((SlidingTabStrip) main.findViewById(R.id.sliding_tabs)).tabContainer.getChildAt(1);
        assertTrue(vaultTab.getText().toString(), vaultTab.getText().toString().endsWith("(0)"));
    }

    @Test
    public void restartAsksMasterPasswordWithGrowingLockout() throws Exception {
        signUp();
        // A second Host.setUp acts as a restart; the vault stored by signUp is still there, which
        // is why the launch reaches the lock screen two steps on.
        Host.setUp();
        Activity lock = Host.next(Host.next(Host.start(ActivityMain.class, new Intent())));
        assertTrue(lock instanceof LockActivity);
        EditText password = lock.findViewById(R.id.password);

        // Three wrong passwords only show the invalid-password error and leave the field enabled.
        // The fourth starts a lockout whose seconds, 1, are passed to timer_message, and the fifth
        // starts one of 2.
        for (int failure = 1; failure <= 3; failure++) {
            signIn(lock, "wrong" + failure);
            assertEquals(lock.getString(R.string.es_invalidpassword), String.valueOf(password.getError()));
            assertTrue(password.isEnabled());
        }
        signIn(lock, "wrong4");
        assertEquals(lock.getString(R.string.timer_message, "1"), String.valueOf(password.getError()));
        assertFalse(password.isEnabled());
        // While locked out even the right password is not tried.
        signIn(lock, PASSWORD);
        assertNull(AppSession.getInstance().masterPassword);
        waitLockout(password, 1000);
        signIn(lock, "wrong5");
        assertEquals(lock.getString(R.string.timer_message, "2"), String.valueOf(password.getError()));
        // The 2-second lockout must be waited out, or the right password below would be ignored
        // the way it was during the first lockout.
        waitLockout(password, 2000);

        signIn(lock, PASSWORD);
        assertEquals(PASSWORD, AppSession.getInstance().masterPassword);
        assertTrue(Host.next(lock) instanceof MainActivity);
    }

    @Test
    public void drawerLockAndAutoLockAskMasterPassword() throws Exception {
        // The delay a new process starts with (the field is static and outlives earlier tests).
        ReflectionHelpers.setStaticField(LockManager.class, "lockDelay", 5 * 60000L);
        signUp();
        // A controller is used instead of Host.start so the test can pause and resume the activity
        // itself.
        ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class,
                new Intent().putExtra("LIST", true)).setup();
        MainActivity main = controller.get();
        Host.idle();

        // Locking from the drawer makes the main screen start the lock screen; unlock checks that
        // and signs back in.
        main.findViewById(R.id.menu_lock).performClick();
        unlock(main);

        // Pausing schedules the auto-lock alarm at lockDelay, five minutes, ahead, which is
        // checked to within one second of the current time.
        controller.pause();
        ShadowAlarmManager alarms = shadowOf((AlarmManager) main.getSystemService(Context.ALARM_SERVICE));
        ShadowAlarmManager.ScheduledAlarm alarm = alarms.peekNextScheduledAlarm();
        assertEquals(5 * 60000L, alarm.getTriggerAtMs() - System.currentTimeMillis(), 1000);
        // An empty "locked" value means unlocked; firing the alarm sets it to "1".
        assertEquals("", PreferenceStore.getString("locked"));
        alarms.fireAlarm(alarm);
        Host.idle();
        assertEquals("1", PreferenceStore.getString("locked"));
        // Resuming with "locked" at "1" makes the screen ask for the master password again.
        controller.resume();
        unlock(main);
    }

    /** A vault made through the sign-up screen. */
    private static void signUp() throws Exception {
        ProtectionActivity protection = Host.start(ProtectionActivity.class, new Intent());
        ((EditText) protection.findViewById(R.id.protection_password)).setText(PASSWORD);
        ((EditText) protection.findViewById(R.id.protection_confirm)).setText(PASSWORD);
        protection.findViewById(R.id.protection_create).performClick();
        Host.idle();
    }

    /**
     * Types the password, taps login, then runs a second of main-looper time so the attempt's
     * result is on screen before the caller checks it.
     */
    private static void signIn(Activity lock, String password) throws Exception {
        ((EditText) lock.findViewById(R.id.password)).setText(password);
        lock.findViewById(R.id.btnLogin).performClick();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
    }

    /** The lockout's timer runs on its own thread, then posts to the main thread, which enables the field again. */
    private static void waitLockout(EditText password, long millis) throws Exception {
        // A real sleep is needed because the timer thread is not driven by the looper; Host.await
        // then catches the posted re-enable.
        Thread.sleep(millis);
        Host.await(password::isEnabled);
    }

    /** The screen asks for the master password in lock mode; a wrong one is refused, the right one unlocks. */
    private static void unlock(MainActivity main) throws Exception {
        // 200 ms of looper time lets the main screen start the lock request before the intent is
        // read.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(200));
        Intent intent = shadowOf(main).peekNextStartedActivity();
        assertTrue(intent.getBooleanExtra("LOCK", false));
        LockActivity lock = (LockActivity) Host.next(main);
        // While the lock screen is up "locked" is "1"; a wrong password leaves the screen open,
        // and only the right one finishes it and clears the value to an empty string.
        assertEquals("1", PreferenceStore.getString("locked"));
        signIn(lock, "wrong");
        assertEquals(lock.getString(R.string.es_invalidpassword), String.valueOf(((EditText) lock.findViewById(R.id.password)).getError()));
        assertFalse(lock.isFinishing());
        signIn(lock, PASSWORD);
        assertTrue(lock.isFinishing());
        assertEquals("", PreferenceStore.getString("locked"));
    }
}
