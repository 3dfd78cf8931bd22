/*
 * Request body for joinStrictPut, the same as the strict get but without a token.
 */
package com.telteno.key.internal.http;

public class JoinStrictPutRequest extends AbstractRequest {
    String source = "psb";
    String constraint_id;

    public void setConstraintId(String id) {
        constraint_id = id;
    }
}
