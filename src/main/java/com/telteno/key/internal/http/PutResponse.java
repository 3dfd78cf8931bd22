/*
 * Getter-only answer holding result, user and version; an unset version reads 0.
 */
package com.telteno.key.internal.http;

public class PutResponse {
    String result;
    String user;
    int version;

    public String getResult() { return result; }
    public String getUser() { return user; }
    public int getVersion() { return version; }
}
