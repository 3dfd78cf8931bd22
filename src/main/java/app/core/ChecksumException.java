/*
 * Exception singleton: getInstance hands out one shared instance whose stack trace is
 * ReaderException's fixed STACK_TRACE. A fresh instance is made only while the inherited
 * captureStackTrace flag is set.
 */
package app.core;

/**
 * Shares one instance with a fixed stack trace, so throwing it allocates nothing.
 */
public final class ChecksumException extends ReaderException {
    private static final ChecksumException cachedInstance;

    private ChecksumException() {
    }

    static {
        cachedInstance = new ChecksumException();
        // Set once at class load, so every throw of the cached instance reports the same trace.
        cachedInstance.setStackTrace(STACK_TRACE);
    }

    public static ChecksumException getInstance() {
        // A new instance with its own stack trace is created only while captureStackTrace is set.
        if (captureStackTrace) {
            return new ChecksumException();
        }
        return cachedInstance;
    }
}
