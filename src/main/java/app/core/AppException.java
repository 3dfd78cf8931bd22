/*
 * Checked exception for app errors, created empty, with a message, or wrapping a cause.
 */
package app.core;

public final class AppException extends Exception {

    public AppException() {
        super();
    }

    public AppException(String detailMessage) {
        super(detailMessage);
    }

    public AppException(Throwable throwable) {
        super(throwable);
    }
}
