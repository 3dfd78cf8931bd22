package app.core;

import com.telteno.key.internal.BusProvider;

import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;

import static org.junit.Assert.assertEquals;

/** The event bus as the app uses it: screens and the session register, handlers post on. */
@RunWith(HostRunner.class)
public class BusTest {
    static final List<String> log = new ArrayList<>();

    /** A screen that stops listening once it has the sync result. */
    public static class Screen {
        @Subscribe
        public void onSyncResult(LicenseEvent event) {
            log.add("screen " + event.status);
            BusProvider.getInstance().unregister(this);
        }

        @Subscribe
        public void onStored(ConnectEvent event) {
            log.add("screen stored");
        }
    }

    /** Takes every event through its supertype. */
    public static class Watcher {
        @Subscribe
        public void onAny(Object event) {
            log.add(event.getClass().getSimpleName());
        }
    }

    @Test
    public void eventsReachHandlersByTypeInPostingOrder() throws Exception {
        Host.setUp();
        log.clear();
        Bus bus = BusProvider.getInstance();
        // Screens without handlers register and unregister too (BaseActivity does so for all).
        Object plain = new Object();
        bus.register(plain);
        bus.unregister(plain);
        bus.register(new Screen());
        Watcher watcher = new Watcher();
        bus.register(watcher);

        // The session stores the vault and posts LicenseEvent and ConnectEvent from its handler;
        // they are delivered after the current event, and not to a handler's object that
        // unregistered meanwhile.
        bus.post(new DecryptEvent.BlobEvent("{\"v\":\"0\"}", false, false));
        assertEquals("{\"v\":\"0\"}", PreferenceStore.getString("records"));
        assertEquals(List.of("BlobEvent", "screen syncnoerror", "LicenseEvent", "ConnectEvent"), log);

        log.clear();
        bus.unregister(watcher);
        bus.post(new ConnectEvent());
        assertEquals(List.of(), log);
    }
}
