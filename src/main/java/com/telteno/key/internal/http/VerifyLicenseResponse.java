/*
 * Reply of operatorTokenVerify; getSubStatus returns the subscription_status field.
 */
package com.telteno.key.internal.http;

public class VerifyLicenseResponse {
    String result;
    String subscription_status;
    String reason;

    public String getResult()
    {
        return result;
    }

    public String getSubStatus()
    {
        return subscription_status;
    }

    public String getReason() { return reason; }
}
