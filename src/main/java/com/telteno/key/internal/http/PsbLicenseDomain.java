/*
 * Reply of getPsbLicenseDomain; Gson reads the spi_url JSON key into the field url, which getUrl
 * returns.
 */
package com.telteno.key.internal.http;

import com.google.gson.annotations.SerializedName;

public class PsbLicenseDomain {

    @SerializedName("result")
    private String result;

    @SerializedName("domain")
    private String domain;

    @SerializedName("spi_url")
    private String url;

    public String getResult() {
        return result;
    }

    public String getDomain() {
        return domain;
    }

    public String getUrl() {
        return url;
    }
}
