package com.telteno.key.internal.http;

/**
 * Answer to a join request: on "ok", the account (session token) this device joins;
 * otherwise the reason ("1": own code, "2": code not for this licence).
 */
public class JoinGetResponse {
    String result;
    String user;
    String reason;

    public String getResult() {
        return result;
    }

    public String getUser() {
        return user;
    }

    public String getReason() {
        return reason;
    }
}
