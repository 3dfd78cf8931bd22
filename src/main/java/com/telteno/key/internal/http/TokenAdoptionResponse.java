/*
 * Getter-only holder of a token adoption answer: result and reason, licence and domain references,
 * a signature and a validity end, all as strings, with snake_case fields behind camelCase getters.
 */
package com.telteno.key.internal.http;

public class TokenAdoptionResponse {
    String result;
    String reason;
    String license_reference;
    String domain_reference;
    String signature;
    String valid_until;

    public String getResult() {
        return result;
    }

    public String getReason() {
        return reason;
    }

    public String getLicenseReference() {
        return license_reference;
    }

    public String getDomainReference() {
        return domain_reference;
    }

    public String getSignature() {
        return signature;
    }

    public String getValidUntil() {
        return valid_until;
    }
}
