/*
 * Gives either an untyped success result or a string error for the recovery code.
 */
package app.core;

/**
 * The outcome of making the recovery code: the code's text, or why it failed.
 */
public interface TaskCallback {
    void onQrCodeLoaded(Object result);

    void onQrCodeError(String error);
}
