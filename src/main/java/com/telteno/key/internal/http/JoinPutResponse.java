/*
 * Getter-only holder of the join-code answer; any field left unset reads null, token included.
 */
package com.telteno.key.internal.http;

/** result "ok" with the join code (token), or "error" with reason. */
public class JoinPutResponse {
    String result;
    String reason;
    String token;

    public String getResult() { return result; }
    public String getReason() { return reason; }
    public String getToken() { return token; }
}
