package app.core;

import android.app.Activity;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Looper;

import java.util.concurrent.ThreadPoolExecutor;

import org.robolectric.Robolectric;
import org.robolectric.util.ReflectionHelpers;

import server.KeyServer;

import static org.robolectric.Shadows.shadowOf;

/** Steps of the host that the start command and the tests share. */
final class Host {
    private Host() {
    }

    /** Starts the server stand-in on the port the runner gave the app; the host is an emulator. */
    static void startServer() throws Exception {
        ReflectionHelpers.setStaticField(Build.class, "PRODUCT", "sdk");
        KeyServer.start(HostRunner.PORT);
    }

    /** Waits for the app's background tasks (the start's InitTask) and runs the main looper. */
    static void idle() throws InterruptedException {
        ThreadPoolExecutor pool = (ThreadPoolExecutor) AsyncTask.THREAD_POOL_EXECUTOR;
        for (int i = 0; i < 500 && (pool.getActiveCount() > 0 || !pool.getQueue().isEmpty()); i++) {
            Thread.sleep(10);
        }
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Starts an activity as Android does: created, started, resumed, visible. */
    static <T extends Activity> T start(Class<T> type, Intent intent) throws InterruptedException {
        T activity = Robolectric.buildActivity(type, intent).setup().get();
        idle();
        return activity;
    }

    /** Starts the activity that the given one asked Android to start. */
    @SuppressWarnings("unchecked")
    static Activity next(Activity from) throws Exception {
        Intent intent = shadowOf(from).getNextStartedActivity();
        if (intent == null) {
            return null;
        }
        Class<? extends Activity> type = (Class<? extends Activity>) Class.forName(intent.getComponent().getClassName());
        return start(type, intent);
    }
}
