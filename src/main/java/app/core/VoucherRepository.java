/*
 * Resolves a voucher code to its kind by testing each registered prefix in list order; the first
 * match wins.
 */
package app.core;

import com.telteno.key.internal.pojo.VoucherDescriptor;

import java.util.ArrayList;
import java.util.List;

/**
 * Known voucher kinds, told apart by the prefix of the voucher code.
 */
public final class VoucherRepository {
    private final List<VoucherDescriptor> vouchers = new ArrayList<>();

    public VoucherRepository() {
        // The one kind the main screen tells apart (logo ic_kr); its prefix is read off the logo's name.
        vouchers.add(new VoucherDescriptor("KR", false, "", R.drawable.ic_kr));
    }

    /** The descriptor whose prefix starts the voucher id (case ignored); the default one otherwise. */
    public VoucherDescriptor getVoucher(String voucherId) {
        for (VoucherDescriptor voucher : vouchers) {
            // Only the id is upper-cased, so a prefix must be stored in upper case to match: a
            // prefix "KR" would match "kr-7".
            if (voucherId != null && voucherId.toUpperCase().startsWith(voucher.getPrefix())) {
                return voucher;
            }
        }
        // A null id or no match yields a new default descriptor, never null.
        return new VoucherDescriptor();
    }
}
