/*
 * Request body for joinGet, adding a token to what AbstractRequest carries.
 */
package com.telteno.key.internal.http;

public class JoinGetRequest extends AbstractRequest {
    String token;

    public String getToken() {
        return token;
    }

    public void setToken(String t) {
        token = t;
    }
}
