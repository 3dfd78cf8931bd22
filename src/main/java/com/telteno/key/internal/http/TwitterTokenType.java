/*
 * Getter-only; whichever token the answer lacks reads null, which tells the two kinds apart.
 */
package com.telteno.key.internal.http;

/**
 * Token answer of the alerts feed: an access token, or a guest token.
 */
public class TwitterTokenType {
    String access_token;
    String guest_token;

    public String getAccessToken() {
        return access_token;
    }

    public String getGuestToken() {
        return guest_token;
    }
}
