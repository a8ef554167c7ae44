// Plain stand-in for the in-app billing helper's SkuDetails: the price the store asks for an item.
package com.android.vending.billing;

public class SkuDetails {

    private final String price;

    public SkuDetails(String price) {
        this.price = price;
    }

    public String getPrice() {
        return price;
    }
}
