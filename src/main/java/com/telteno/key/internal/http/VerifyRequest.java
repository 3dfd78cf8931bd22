/*
 * Pairs a product id with a PurchaseData; the snake_case setters mirror the field names they
 * write.
 */
package com.telteno.key.internal.http;

public class VerifyRequest {
    String product_id;
    PurchaseData purchase_data;

    public void setProduct_id(String product_id) {
        this.product_id = product_id;
    }

    public void setPurchase_data(PurchaseData purchase_data) {
        this.purchase_data = purchase_data;
    }
}
