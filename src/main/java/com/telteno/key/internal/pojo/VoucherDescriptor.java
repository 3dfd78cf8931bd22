/*
 * Describes one kind of voucher by its code prefix, whether an email is needed, a color string and
 * a drawable logo id. All values are fixed by the constructor. The default has prefix "KEY", no
 * email requirement, an empty color and the app's default logo drawable.
 */
package com.telteno.key.internal.pojo;

import com.telteno.key.R;

public class VoucherDescriptor {
    private String colorCode;
    private String prefix;
    private int logo;
    private boolean emailRequired;

    public VoucherDescriptor(final String prefix, final boolean emailRequired, final String color, final int logo) {
        this.logo = logo;
        this.emailRequired = emailRequired;
        this.prefix = prefix;
        this.colorCode = color;
    }

    public VoucherDescriptor() {
        // The empty color string means callers must handle a missing color for the default
        // descriptor.
        this("KEY", false, "", R.drawable.f_secure_logo);
    }

    public int getLogo() {
        return logo;
    }

    public String getColor() {
        return colorCode;
    }

    public boolean isEmailRequired() {
        return emailRequired;
    }

    public String getPrefix() {
        return prefix;
    }

}
