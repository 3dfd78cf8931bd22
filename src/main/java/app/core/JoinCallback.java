package app.core;

import com.telteno.key.internal.http.JoinPutResponse;

/**
 * Reports join failures on the activity's screen. Success is ignored here. Made with a receiver
 * instead, it hands on the answer to a join code request.
 */
final class JoinCallback implements ResponseCallback, Callback<JoinPutResponse> {
    private JoinActivity activity;
    private ResponseCallback<String> receiver;

    JoinCallback(JoinActivity joinActivity) {
        this.activity = joinActivity;
    }

    /** The answer to a join code request, handed to receiver: the code, or why it was refused. */
    JoinCallback(AppSession session, ResponseCallback<String> receiver) {
        this.receiver = receiver;
    }

    @Override
    public final void onResponse(JoinPutResponse response, ResponseInfo info) {
        if (response != null && "ok".equalsIgnoreCase(response.getResult())) {
            receiver.onSuccess(response.getToken());
        } else {
            receiver.onError(response == null || response.getReason() == null ? "" : response.getReason());
        }
    }

    @Override
    public final void onFailure(ErrorInfo error) {
        receiver.onError(String.valueOf(error.getMessage()));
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
            translatedErrorMessage = this.activity.getResources().getString(R.string.join_error_invalid_code);
        } else if (errorMessage.equalsIgnoreCase("2")) {
            translatedErrorMessage = this.activity.getResources().getString(R.string.join_error_code_expired);
        }
        this.activity.showErrorSnackbar(this.activity.createContentView(), this.activity.getString(R.string.join_error) + ": " + translatedErrorMessage, 6000);

        Analytics.logEvent("connect-devices", new AuthError("error-connect-devices", "CONNECT", AuthError.ErrorType.OTHER, "Sync error: " + errorMessage));
    }

    @Override
    public final void onSuccess(Object result) {
    }
}
