/*
 * Body for psbLicenseRegister; plat is preset to lowercase android and the setters fill the rest.
 */
package com.telteno.key.internal.http;

public class RegisterPsbLicenseRequest {
    String code;
    String ver;
    String plat = "android";
    String domain;
    String psb_device_id;
    String user;
    String dev;

    public void setLicenseCode(String code) {
        this.code = code;
    }

    public void setVerion(String version) {
        ver = version;
    }

    public void setLicenseDomain(String domain) {
        this.domain = domain;
    }

    /**
     * psb_device_id and dev hold different ids: this setter takes the PSB device id, while
     * setDeviceId stores a Firebase device token in dev.
     */
    public void setPSBDeviceId(String deviceId) {
        psb_device_id = deviceId;
    }

    public void setUserId(String uuid) {
        user = uuid;
    }

    public void setDeviceId(String firebaseDeviceToken) {
        dev = firebaseDeviceToken;
    }
}
