/*
 * Callback for the device-name lookup started by a join submit. A non-empty name is saved in
 * DeviceInfo and the progress dialog is shown. Then either the dialog is closed for an empty code,
 * or a strict join request with the token, referral constraint and optional user and device fields
 * is sent. The server's answer reaches a JoinCallback for the same activity through
 * AppSession.JoinResultCallback.
 */
package app.core;

import com.telteno.key.internal.http.HttpClient;
import com.telteno.key.internal.http.JoinStrictGetRequest;

/**
 * Finishes a submit that started without a device name. It stores the fetched name, then sends the
 * same join request as JoinActivity's submit handler.
 */
final class DeviceNameJoinCallback extends StringCallback {
    private JoinActivity activity;

    DeviceNameJoinCallback(JoinActivity joinActivity) {
        this.activity = joinActivity;
    }

    @Override
    public final void onAccountName(String name) {
        // An empty name does nothing, so the dialog stays closed and the submit button stays
        // disabled.
        if (!name.isEmpty()) {
            // Saved first, so the getDeviceName() check below is already non-empty.
            DeviceInfo.setDeviceName(name);

            activity.showProgressDialog(R.string.connecting_title, activity.getString(R.string.please_wait), R.style.ProgressDialogStyle);

            // This repeats JoinActivity's empty-code handling and must stay in step with it.
            String accessCode = activity.tokenInput.getText().toString();
            if (accessCode.isEmpty()) {
                if ((activity.progressDialog != null) && (activity.progressDialog.isShowing())) {
                    activity.progressDialog.dismiss();
                    // Nulling the field stops a later onPause from treating the closed dialog as
                    // still showing.
                    activity.progressDialog = null;
                }
                activity.submitButton.setEnabled(true);
                return;
            }

            AppSession session = AppSession.getInstance();
            JoinCallback callback = new JoinCallback(activity);
            JoinStrictGetRequest request = new JoinStrictGetRequest();
            request.setToken(accessCode);
            // The constraint comes from the "referral_psb_license" preference exactly as stored.
            request.setConstraintId(PreferenceStore.getString("referral_psb_license"));
            // The user field is sent only when a session token exists.
            if (!DeviceInfo.getSessionToken().isEmpty()) {
                request.setUser(DeviceInfo.getSessionToken());
            }
            if (!DeviceInfo.getDeviceName().isEmpty()) {
                request.setDev(DeviceInfo.getDeviceName());
            }
            // The join result reaches JoinCallback through AppSession's wrapper, which has the
            // session as well.
            HttpClient.getBackendApi().joinStrictGet(request, new AppSession.JoinResultCallback(session, callback));
        }
    }
}
