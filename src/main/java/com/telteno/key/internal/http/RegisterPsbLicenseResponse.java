/*
 * Reply of psbLicenseRegister: a result string and a reason string.
 */
package com.telteno.key.internal.http;

public class RegisterPsbLicenseResponse {
    String result;
    String reason;

    public String getResult() {
        return result;
    }

    public String getReason() {
        return reason;
    }
}
