/*
 * Reply of registerDevice, carrying only the id given to the device.
 */
package com.telteno.key.internal.http;

public class RegisterPsbDeviceResponse {
    String deviceId;

    public String getDeviceId() {
        return deviceId;
    }
}
