/*
 * Reply of psbLicenseVerify; getSubscriptionStatus returns the state field, and getEndDate returns
 * the end field as an unparsed string.
 */
package com.telteno.key.internal.http;

public class VerifyPsbLicenseResponse {
    String result;
    String state;
    String end;
    String reason;

    public String getResult() {
        return result;
    }

    public String getSubscriptionStatus() {
        return state;
    }

    public String getEndDate() {
        return end;
    }

    public String getReason() { return reason; }

}
