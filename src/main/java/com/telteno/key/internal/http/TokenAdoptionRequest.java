/*
 * Setter-only holder of a token and a version string; setVer writes field ver.
 */
package com.telteno.key.internal.http;

public class TokenAdoptionRequest {
    String token;
    String ver;

    public void setToken(String token) {
        this.token = token;
    }

    public void setVer(String version) {
        ver = version;
    }
}
