package app.core;

/**
 * Reports join failures on the activity's screen. Success is ignored here.
 */
final class JoinCallback implements ResponseCallback {
    private JoinActivity activity;

    JoinCallback(JoinActivity joinActivity) {
        this.activity = joinActivity;
    }

    @Override
    public final void onError(String errorMessage) {
        if ((this.activity.progressDialog != null) && (this.activity.progressDialog.isShowing())) {
            this.activity.progressDialog.dismiss();
            this.activity.progressDialog = null;
        }

        // Re-enables the button that was disabled at submit.
        this.activity.submitButton.setEnabled(true);

        String translatedErrorMessage = errorMessage;
        // Codes "1" and "2" map to localized text and others are shown unchanged. Analytics always
        // records the raw message.
        if (errorMessage.equalsIgnoreCase("1")) {
            translatedErrorMessage = this.activity.getResources().getString(2131624277);
        } else if (errorMessage.equalsIgnoreCase("2")) {
            translatedErrorMessage = this.activity.getResources().getString(2131624330);
        }
        this.activity.showErrorSnackbar(this.activity.createContentView(), this.activity.getString(2131624276) + ": " + translatedErrorMessage, 6000);

        Analytics.logEvent("connect-devices", new AuthError("error-connect-devices", "CONNECT", AuthError.ErrorType.OTHER, "Sync error: " + errorMessage));
    }

    @Override
    public final void onSuccess(Object result) {
    }
}
