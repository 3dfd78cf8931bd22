/*
 * Builds the Robolectric test runner that reserves one free local port per test run and publishes
 * its address before any test class runs.
 */
package app.core;

import java.io.IOException;
import java.net.ServerSocket;

import org.junit.runners.model.InitializationError;
import org.robolectric.RobolectricTestRunner;

/**
 * Robolectric as the app's Android host. Before any Application is created it points every server
 * the app names at the stand-in on this machine (system property "key.server", a free local
 * port); {@link Host#setUp()} starts the stand-in on it.
 */
public class HostRunner extends RobolectricTestRunner {
    /**
     * Set once, at class initialisation; freePort's property write is a side effect, so merely
     * loading this class publishes the address.
     */
    static final int PORT = freePort();

    public HostRunner(Class<?> testClass) throws InitializationError {
        super(testClass);
    }

    private static int freePort() {
        // Port 0 lets the system choose a free port; try-with-resources closes the socket before
        // returning, leaving the port unbound for the server to take.
        try (ServerSocket socket = new ServerSocket(0)) {
            System.setProperty("key.server", "http://127.0.0.1:" + socket.getLocalPort());
            return socket.getLocalPort();
        } catch (IOException e) {
            // Thrown during static initialisation, this makes the class fail to load, so no test
            // in the run starts.
            throw new IllegalStateException(e);
        }
    }
}
