/*
 * Declares the backend's HTTP calls for the typed proxy HttpClient builds against the backend base
 * URL; every method is void, so each reply arrives only through its Callback.
 */
package com.telteno.key.internal.http;

import app.core.Body;
import app.core.Callback;
import app.core.Get;
import app.core.Path;
import app.core.Post;

/**
 * Defines the endpoints in use by the application.
 */
public interface BackendApi {
    /**
     * The {code} path segment is filled from licenseCode.
     */
    @Get("/api/1/psb/domain/{code}")
    void getPsbLicenseDomain(@Path("code") String licenseCode, Callback<PsbLicenseDomain> callback);

    /**
     * The license and keycode paths hard-code version 1 and do not follow API_VERSION.
     */
    @Post("/api/1/license/verify")
    void operatorTokenVerify(@Body VerifyLicenseRequest body, Callback<VerifyLicenseResponse> cb);

    @Post("/api/1/license/adopt")
    void operatorTokenAdopt(@Body TokenAdoptionRequest body, Callback<TokenAdoptionResponse> cb);

    @Post("/api/1/keycode/adopt")
    void voucherAdopt(@Body VoucherAdoptionRequest body, Callback<VoucherAdoptionResponse> cb);

    @Post("/api/1/psb/license/verify")
    void psbLicenseVerify(@Body VerifyPsbLicenseRequest body, Callback<VerifyPsbLicenseResponse> cb);

    @Post("/api/1/psb/license/register")
    void psbLicenseRegister(@Body RegisterPsbLicenseRequest body, Callback<RegisterPsbLicenseResponse> cb);

    /** API version 1. */
    public static final String API_VERSION = "1";
    /**
     * These paths are compile-time constants built from API_VERSION, which annotation values
     * require; changing it moves all eight calls below at once.
     */
    @Post("/api/" + API_VERSION + "/get")
    void get(@Body GetRequest body, Callback<GetResponse> cb);
    @Post("/api/" + API_VERSION + "/put")
    void put(@Body PutRequest body, Callback<PutResponse> cb);
    @Post("/api/"+ API_VERSION + "/upd")
    void update(@Body UpdateRequest body, Callback<UpdateResponse> cb);
    @Post("/api/" + API_VERSION + "/join/get")
    void joinGet(@Body JoinGetRequest body, Callback<JoinGetResponse> cb);
    @Post("/api/" + API_VERSION + "/join/put")
    void joinPut(@Body JoinPutRequest body, Callback<JoinPutResponse> cb);
    @Post("/api/" + API_VERSION + "/join/del")
    void joinDel(@Body JoinDelRequest body, Callback<JoinDelResponse> cb);
    /**
     * The strict variants take their own request types but reply with the same response types as
     * joinGet and joinPut.
     */
    @Post("/api/" + API_VERSION + "/join_strict/get")
    void joinStrictGet(@Body JoinStrictGetRequest body, Callback<JoinGetResponse> cb);
    @Post("/api/" + API_VERSION + "/join_strict/put")
    void joinStrictPut(@Body JoinStrictPutRequest body, Callback<JoinPutResponse> cb);
}
