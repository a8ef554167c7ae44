// Plain stand-in for the in-app billing helper's Inventory: what the user owns (nothing: the
// stand-in store answers unpaid) and what items cost.
package com.android.vending.billing;

import java.util.HashMap;
import java.util.Map;

public class Inventory {

    final Map<String, SkuDetails> skuDetails = new HashMap<String, SkuDetails>();

    public boolean hasPurchase(String sku) {
        return false;
    }

    public SkuDetails getSkuDetails(String sku) {
        return skuDetails.get(sku);
    }
}
