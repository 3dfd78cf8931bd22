package com.telteno.key.internal.http;

import app.core.Body;
import app.core.Callback;
import app.core.Post;

/**
 * The Cleverbridge API end point.
 */
public interface CleverBridgeApi {
    /**
     * Sends user provided info.
     * @param body The user provided information.
     * @param callback The callback for response.
     */
    @Post("/v1/customer/creates.json")
    void sendUserInfo(@Body CleverBridgeRequest body, Callback<CleverBridgeResponse> callback);
}
