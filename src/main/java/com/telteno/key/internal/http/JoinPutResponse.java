package com.telteno.key.internal.http;

/**
 * Answer to a join code request: on "ok", the access code another device enters;
 * otherwise the reason.
 */
public class JoinPutResponse {
    String result;
    String token;
    String reason;

    public String getResult() {
        return result;
    }

    public String getToken() {
        return token;
    }

    public String getReason() {
        return reason;
    }
}
