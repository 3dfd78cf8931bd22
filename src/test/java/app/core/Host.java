/*
 * Shared steps for the tests: `setUp` resets the process-wide state the app keeps in statics and
 * points the app at the local key server, and `idle` and `await` let background tasks and the main
 * looper run. `start`, `next` and `fromDrawer` build screens the way Android would, with `next`
 * turning the last intent a screen started into the following screen. `setUp` must run before
 * anything builds a session or a screen, since `AppSession.getInstance()` at its end creates the
 * session against the reset statics.
 */
package app.core;

import android.app.Activity;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Looper;
import android.view.KeyEvent;
import java.time.Duration;

import java.util.ArrayList;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.function.BooleanSupplier;

import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowPausedAsyncTask;
import org.robolectric.util.ReflectionHelpers;

import com.telteno.key.internal.BusProvider;

import server.KeyServer;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Steps of the host that the start command and the tests share. */
final class Host {
    private Host() {
    }

    /**
     * Before each test: the host is an emulator, the server stand-in runs on the port the runner
     * gave the app, and the process-wide state of the previous test's app (Robolectric keeps one
     * class loader for all tests, so statics outlive each test's Application) is dropped.
     */
    static void setUp() throws Exception {
        ReflectionHelpers.setStaticField(Build.class, "PRODUCT", "sdk");
        // Each Robolectric sandbox (another graphics mode is another) loads its own runner class,
        // with its own port and stand-in; the app is pointed at this sandbox's one again.
        System.setProperty("key.server", "http://127.0.0.1:" + HostRunner.PORT);
        // Starts the key server on the runner's port and then idles, so its startup work has run
        // before the app talks to it.
        KeyServer.start(HostRunner.PORT);
        idle();
        // The app's background tasks run in line from here on, so each step's result is there.
        ShadowPausedAsyncTask.overrideExecutor(Runnable::run);
        // A new bus replaces the shared provider's one, so screens from earlier tests that
        // registered on it get no events.
        ReflectionHelpers.setField(BusProvider.INSTANCE, "bus", new Bus(ThreadEnforcer.DEFAULT));
        // Clearing the session and preference singletons makes the next `getInstance` build them
        // again against this test's application.
        ReflectionHelpers.setStaticField(AppSession.class, "instance", null);
        ReflectionHelpers.setStaticField(PreferenceStore.class, "prefs", null);
        ReflectionHelpers.setStaticField(CryptoService.class, "vaultKey", "");
        // The favourites list is a static too; without a fresh one, favourites from an earlier
        // test would count against the limit.
        Favorites.ids = new ArrayList<>();
        AppSession.getInstance();
    }

    /** Waits for the app's background tasks (the start's InitTask) and runs the main looper. */
    static void idle() throws InterruptedException {
        // The tasks are counted on the platform's shared pool.
        ThreadPoolExecutor pool = (ThreadPoolExecutor) AsyncTask.THREAD_POOL_EXECUTOR;
        // Polls every 10 ms, at most 2000 times, about 20 s, until every submitted task has
        // completed. It then stops waiting even if some have not.
        for (int i = 0; i < 2000 && pool.getCompletedTaskCount() < pool.getTaskCount(); i++) {
            Thread.sleep(10);
        }
        // The looper runs after the wait, so results the tasks posted to the main thread are
        // handled.
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Runs the main looper until done, as the app's main thread would while the server answers. */
    static void await(BooleanSupplier done) throws InterruptedException {
        // Same 20 s limit as `idle`, but the looper runs on every pass, so replies that arrive
        // while waiting are handled as they come.
        for (int i = 0; i < 2000 && !done.getAsBoolean(); i++) {
            Thread.sleep(10);
            shadowOf(Looper.getMainLooper()).idle();
        }
        // A condition still false after the limit fails the test here instead of letting it go on.
        assertTrue(done.getAsBoolean());
    }

    /** Opens the main screen's drawer with the menu key, clicks the item and lets the drawer close. */
    static Activity fromDrawer(MainActivity main, int item) throws Exception {
        // The menu key opens the main screen's drawer, and its items are then clicked as views.
        main.onKeyDown(KeyEvent.KEYCODE_MENU, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_MENU));
        main.findViewById(item).performClick();
        // 300 ms of looper time lets the drawer finish closing before the started screen is taken.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(300));
        return next(main);
    }

    /** Starts an activity as Android does: created, started, resumed, visible. */
    static <T extends Activity> T start(Class<T> type, Intent intent) throws InterruptedException {
        // `setup()` creates, starts, resumes and shows the activity, and the idle then lets the
        // work it started finish.
        T activity = Robolectric.buildActivity(type, intent).setup().get();
        idle();
        return activity;
    }

    /** Starts the activity that the given one asked Android to start. */
    @SuppressWarnings("unchecked")
    static Activity next(Activity from) throws Exception {
        // Takes the oldest intent the screen started that no test has taken yet; returns null when
        // there is none.
        Intent intent = shadowOf(from).getNextStartedActivity();
        if (intent == null) {
            return null;
        }
        // The class is loaded from the intent's component, so the intent must name one explicitly;
        // the cast is unchecked because the name only says it is a class.
        Class<? extends Activity> type = (Class<? extends Activity>) Class.forName(intent.getComponent().getClassName());
        return start(type, intent);
    }
}
