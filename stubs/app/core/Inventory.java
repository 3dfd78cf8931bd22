// Stand-in for the in-app billing helper's Inventory (Play billing IAB v3 sample): product details
// and owned purchases; always empty here unless a test fills it.
package app.core;

import java.util.HashMap;
import java.util.Map;

public class Inventory {
    public static class InventoryData {
        public Map<String, BusEvents.SkuTag> skuDetailsMap = new HashMap<>();
        public Map<String, BillingModels.OwnedPurchase> purchaseMap = new HashMap<>();
    }
}
