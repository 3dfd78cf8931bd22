/*
 * Body for psbLicenseVerify: code, version and domain come from setters, and plat is preset to
 * capitalized Android, unlike the register request.
 */
package com.telteno.key.internal.http;

public class VerifyPsbLicenseRequest {
    String code;
    String ver;
    String plat = "Android";
    String domain;

    public void setLicenseCode(String code) {
        this.code = code;
    }

    public void setVerion(String version) {
        ver = version;
    }

    public void setLicenseDomain(String domain) {
        this.domain = domain;
    }
}
