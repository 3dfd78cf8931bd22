package app.core;

import com.telteno.key.internal.http.HttpClient;
import com.telteno.key.internal.http.PsbLicenseDomain;
import com.telteno.key.internal.http.RegisterPsbDeviceRequest;
import com.telteno.key.internal.http.RegisterPsbDeviceResponse;
import com.telteno.key.internal.http.RegisterPsbLicenseRequest;
import com.telteno.key.internal.http.RegisterPsbLicenseResponse;
import com.telteno.key.internal.pojo.Ticket;

/**
 * Activates an operator licence code once its domain is known: registers this device with the
 * domain's provisioning service, then the licence with the backend, and stores the licence as a
 * ticket. The callback gets "2" when the code is refused and "1" when a service can't be reached.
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
    public void onResponse(final PsbLicenseDomain domain, ResponseInfo responseInfo) {
        if (domain == null || !"ok".equalsIgnoreCase(domain.getResult())) {
            callback.onError("2");
            return;
        }
        HttpClient.createSpiApiService(domain.getUrl());
        RegisterPsbDeviceRequest device = new RegisterPsbDeviceRequest();
        device.setInstallationKey(license);
        device.setDeviceName(DeviceInfo.getDeviceName());
        HttpClient.getSpiService().registerDevice(device, new Callback<RegisterPsbDeviceResponse>() {
            @Override
            public void onResponse(RegisterPsbDeviceResponse registered, ResponseInfo info) {
                registerLicense(domain.getDomain(), registered.getDeviceId());
            }

            @Override
            public void onFailure(ErrorInfo errorInfo) {
                callback.onError("1");
            }
        });
    }

    @Override
    public void onFailure(ErrorInfo errorInfo) {
        callback.onError("1");
    }

    private void registerLicense(final String domain, String deviceId) {
        RegisterPsbLicenseRequest request = new RegisterPsbLicenseRequest();
        request.setLicenseCode(license);
        request.setVerion(DeviceInfo.getDeviceModel());
        request.setLicenseDomain(domain);
        request.setPSBDeviceId(deviceId);
        request.setUserId(DeviceInfo.getSessionToken());
        request.setDeviceId(DeviceInfo.getDeviceName());
        HttpClient.getBackendApi().psbLicenseRegister(request, new Callback<RegisterPsbLicenseResponse>() {
            @Override
            public void onResponse(RegisterPsbLicenseResponse response, ResponseInfo info) {
                if (response == null || !"ok".equalsIgnoreCase(response.getResult())) {
                    callback.onError("2");
                    return;
                }
                Ticket ticket = new Ticket(license, domain, "", null);
                session.localRecords.tickets.add(ticket);
                // Without a vault yet, the ticket is saved with the vault when it is created.
                if (session.masterPassword != null) {
                    session.localRecords.save(true, true);
                }
                callback.onSuccess(ticket);
            }

            @Override
            public void onFailure(ErrorInfo errorInfo) {
                callback.onError("1");
            }
        });
    }
}
