/*
 * Body for SpiApi.registerDevice; callers set only the installation key and device name, while the
 * device type and product are preset.
 */
package com.telteno.key.internal.http;

public class RegisterPsbDeviceRequest {
    String installationKey;
    String deviceType = "android";
    String product = "psbPasswordProtection";
    String deviceName;

    public void setDeviceName(String name) {
        deviceName = name;
    }

    public void setInstallationKey(String key) {
        installationKey = key;
    }
}
