// Stand-in for the in-app billing helper's Purchase model (Play billing IAB v3 sample).
package app.core;

public class BillingModels {
    /** A purchase owned on the store: product id, receipt JSON, its signature and purchase time (ms). */
    public static class OwnedPurchase {
        public String sku;
        public String receipt;
        public String signature;
        public long time;
    }
}
