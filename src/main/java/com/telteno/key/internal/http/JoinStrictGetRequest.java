/*
 * Request body for joinStrictGet: a token, a constraint id, and a source that is always preset to
 * psb.
 */
package com.telteno.key.internal.http;

public class JoinStrictGetRequest extends AbstractRequest {
    String token;
    String source = "psb";
    String constraint_id;

    public String getToken() {
        return token;
    }

    public void setToken(String t) {
        token = t;
    }

    public void setConstraintId(String id) {
        constraint_id = id;
    }
}
