/*
 * Holds the display and link details of one service provider: name, drawable icon id, color
 * string, provider and support URLs, country code and tenant id. All are set once by the
 * constructor and only read afterwards. The no-argument constructor fills in a fixed default
 * provider with empty URLs and tenant.
 */
package com.telteno.key.internal.pojo;

import com.telteno.key.R;

import java.util.Locale;

public class ServiceProvider {

    String providerName;
    int providerIcon;
    String providerCountry;
    String providerColor;
    String providerUrl;
    String supportUrl;
    String tenant;

    public ServiceProvider(final String providerName, final int providerIcon, final String providerColor, final String providerUrl, final String supportUrl, final String providerCountry, final String tenant) {
        this.providerName = providerName;
        this.providerIcon = providerIcon;
        this.providerCountry = providerCountry;
        this.providerColor = providerColor;
        this.providerUrl = providerUrl;
        this.supportUrl = supportUrl;
        this.tenant = tenant;
    }

    public ServiceProvider() {
        // Default provider with empty URLs and tenant, so getProviderUrl on this instance yields
        // only the locale parameter, for example "&locale=en".
        this("f_secure", R.drawable.f_secure_logo, "#0099FF", "", "", "FI", "");
    }

    // append local language to url
    public String getProviderUrl() {
        return providerUrl + "&locale=" + Locale.getDefault().getLanguage();
    }

    public String getSupportUrl() {
        return supportUrl;
    }

    public String getTenantId() { return tenant; }

    public String getProviderName() {

        return providerName;
    }

    public String getProviderColor() {
        return providerColor;
    }

    public String getProviderCountry() {
        return providerCountry;
    }

    public int getProviderIcon() {
        return providerIcon;
    }
}
