package app.core;

/**
 * Shares one instance with a fixed stack trace, so throwing it allocates nothing.
 */
public final class PreallocatedException extends ReaderException {
    private static final PreallocatedException cachedInstance;

    private PreallocatedException() {
    }

    static {
        cachedInstance = new PreallocatedException();
        cachedInstance.setStackTrace(STACK_TRACE);
    }

    public static PreallocatedException getInstance() {
        // A new instance with its own stack trace is created only while captureStackTrace is set.
        if (captureStackTrace) {
            return new PreallocatedException();
        }
        return cachedInstance;
    }
}
