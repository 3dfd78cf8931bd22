/*
 * Serves as the callback of the licence domain lookup and chains three more requests, each started
 * from the previous response handler. The order is device registration at the provisioning host,
 * licence registration at the backend, then verification through the session. Each step either
 * starts the next one or reports to callback and stops. Every step shares the licence code and the
 * caller's callback through the fields.
 */
package app.core;

import com.telteno.key.internal.http.HttpClient;
import com.telteno.key.internal.http.PsbLicenseDomain;
import com.telteno.key.internal.http.RegisterPsbDeviceRequest;
import com.telteno.key.internal.http.RegisterPsbDeviceResponse;
import com.telteno.key.internal.http.RegisterPsbLicenseRequest;
import com.telteno.key.internal.http.RegisterPsbLicenseResponse;
import com.telteno.key.internal.http.VerifyPsbLicenseResponse;
import com.telteno.key.internal.pojo.Ticket;

/**
 * Activates a licence code: the backend names the code's licence domain and provisioning host,
 * the device is provisioned there, then the code is registered for this user and verified. A
 * verified code becomes a ticket in the vault and the callback's onSuccess runs. A refusal ends
 * in onError: "1" at the domain and provisioning steps; at register and verify the server's
 * reason ("1" when it gives none or register can't be reached, "2" when verify can't be).
 */
final class LicenseDomainCallback implements Callback<PsbLicenseDomain> {
    private final AppSession session;
    private final ResponseCallback callback;
    private final String license;

    LicenseDomainCallback(AppSession session, ResponseCallback callback, String license) {
        this.session = session;
        this.callback = callback;
        this.license = license;
    }

    @Override
    public void onResponse(final PsbLicenseDomain domain, ResponseInfo info) {
        if (domain == null || !"ok".equalsIgnoreCase(domain.getResult())) {
            callback.onError("1");
            return;
        }
        // Points the SPI service at the host the lookup named; the getSpiService call below relies
        // on this having run first.
        HttpClient.createSpiApiService(domain.getUrl());
        RegisterPsbDeviceRequest device = new RegisterPsbDeviceRequest();
        device.setDeviceName(DeviceInfo.getDeviceName());
        // The licence code is sent as the device's installation key.
        device.setInstallationKey(license);
        HttpClient.getSpiService().registerDevice(device, new Step<RegisterPsbDeviceResponse>() {
            @Override
            public void onResponse(RegisterPsbDeviceResponse response, ResponseInfo info) {
                if (response == null || response.getDeviceId() == null) {
                    callback.onError("1");
                    return;
                }
                // The looked-up domain name is carried forward, and the same name is used in both
                // the register and verify steps.
                register(domain.getDomain(), response.getDeviceId());
            }
        });
    }

    private void register(final String domain, String deviceId) {
        RegisterPsbLicenseRequest request = new RegisterPsbLicenseRequest();
        request.setLicenseCode(license);
        request.setLicenseDomain(domain);
        request.setVerion(DeviceInfo.getDeviceModel());
        request.setPSBDeviceId(deviceId);
        // The user id field carries the session token from DeviceInfo.
        request.setUserId(DeviceInfo.getSessionToken());
        request.setDeviceId(DeviceInfo.getDeviceName());
        HttpClient.getBackendApi().psbLicenseRegister(request, new Step<RegisterPsbLicenseResponse>() {
            @Override
            public void onResponse(RegisterPsbLicenseResponse response, ResponseInfo info) {
                if (response == null || !"ok".equalsIgnoreCase(response.getResult())) {
                    callback.onError(response == null || response.getReason() == null ? "1" : response.getReason());
                    return;
                }
                verify(domain);
            }
        });
    }

    private void verify(final String domain) {
        // The ticket sent for checking has no end date; the ticket stored after success takes the
        // end date from the verify response.
        session.verifyPsbLicense(new Ticket(license, domain, "", null), new ResponseCallback() {
            @Override
            public void onSuccess(Object response) {
                // The cast requires verifyPsbLicense to hand a VerifyPsbLicenseResponse to
                // onSuccess.
                session.localRecords.tickets.add(new Ticket(license, domain, "", ((VerifyPsbLicenseResponse) response).getEndDate()));
                // Saved before the caller is told, so the stored ticket is in place when onSuccess
                // runs.
                session.localRecords.save(false, false);
                callback.onSuccess(response);
            }

            @Override
            public void onError(String error) {
                callback.onError(error);
            }
        });
    }

    @Override
    public void onFailure(ErrorInfo errorInfo) {
        callback.onError("1");
    }

    /** A step of the activation; a failed request ends it like a refusal. */
    private abstract class Step<T> implements Callback<T> {
        @Override
        public void onFailure(ErrorInfo errorInfo) {
            callback.onError("1");
        }
    }
}
