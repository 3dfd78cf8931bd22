package app.core;

/** Result of the recovery-code task. */
interface TaskCallback {
    void onQrCodeLoaded(Object result);

    void onQrCodeError(String message);
}
