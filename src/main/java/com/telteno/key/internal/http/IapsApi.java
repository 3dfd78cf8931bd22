/*
 * Posts a purchase ticket for server verification; both calls share request and response types and
 * differ only in the app id inside the path.
 */
package com.telteno.key.internal.http;

import app.core.Body;
import app.core.Callback;
import app.core.Post;

/**
 * Contains definitions for verifying the ticket received from Google Play Store.
 */
public interface IapsApi {
    @Post("/inapp/v1/app/example.app.android/purchase/")
    void verifyPlaystoreTicket(@Body VerifyRequest body, Callback<VerifyResponse> cb);

    @Post("/inapp/v1/app/example.app.voucher/purchase/")
    void verifyVoucherTicket(@Body VerifyRequest body, Callback<VerifyResponse> cb);
}
