/*
 * Setter-only holder, filled in and then passed whole, as VerifyRequest.setPurchase_data takes it;
 * unset fields stay null.
 */
package com.telteno.key.internal.http;

/**
 * The receipt and signature of a purchase, sent for verification.
 */
public class PurchaseData {
    String receipt;
    String signature;

    public void setReceipt(String receipt) {
        this.receipt = receipt;
    }

    public void setSignature(String signature) {
        this.signature = signature;
    }
}
