/*
 * Getter-only answer; an unset version reads 0, and an unset result or reason reads null.
 */
package com.telteno.key.internal.http;

/** result "ok" with the new version, or "error" with reason ("stale": fetch and merge first). */
public class UpdateResponse {
    String result;
    String reason;
    int version;

    public String getResult() { return result; }
    public String getReason() { return reason; }
    public int getVersion() { return version; }
}
