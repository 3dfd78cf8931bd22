/*
 * Fetches the latest EULA version document, live or staging, from its own base URL; the body
 * arrives untyped as an Object.
 */
package com.telteno.key.internal.http;

import app.core.Callback;
import app.core.Get;

public interface EulaApi {
    // Eula version uses another Base Url
    public static final String EULA_BASIC_URL = "https://download.vendor.example";

    @Get("/eula/latest/version.json")
    void getEulaVersion(Callback<Object> cb);

    @Get("/eula-staging/latest/version.json")
    void getStagingEulaVersion(Callback<Object> cb);
}
