/*
 * Getter-only holder; any field left unset stays null, so user is null unless the answer supplied
 * it.
 */
package com.telteno.key.internal.http;

/** result "ok" with the account joined, or "error" with reason "1" (unknown code) or "2" (expired). */
public class JoinGetResponse {
    String result;
    String reason;
    String user;

    public String getResult() { return result; }
    public String getReason() { return reason; }
    public String getUser() { return user; }
}
