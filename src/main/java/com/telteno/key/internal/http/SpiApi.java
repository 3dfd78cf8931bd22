/*
 * Registers a device; it has no fixed base URL, so HttpClient builds it only in
 * createSpiApiService.
 */
package com.telteno.key.internal.http;

import app.core.Body;
import app.core.Callback;
import app.core.Post;

public interface SpiApi {

    @Post("/provisioning/v1/device")
    void registerDevice(@Body RegisterPsbDeviceRequest body, Callback<RegisterPsbDeviceResponse> cb);
}
