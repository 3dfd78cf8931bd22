// Stand-in for the analytics SDK's purchase descriptor: what is being bought, for the purchase
// funnel events.
package app.core;

public class Purchase {
    /** A purchase descriptor that can't be made. */
    public static class PurchaseException extends RuntimeException {
        public PurchaseException(String message) {
            super(message);
        }
    }

    public final String sku;
    public final String orderId;
    public final Long priceMicros;
    public final String type;
    public final Boolean trial;

    public Purchase(String sku, String orderId, Long priceMicros, String type, Boolean trial) {
        if (sku == null) {
            throw new PurchaseException("sku missing");
        }
        this.sku = sku;
        this.orderId = orderId;
        this.priceMicros = priceMicros;
        this.type = type;
        this.trial = trial;
    }
}
