// Plain stand-in for Play Billing, which cannot be reached here: the SKU and type that were
// asked for (no price: nothing asked carries one and the app reads none).
package com.android.billingclient.api;

public class SkuDetails {

    private final String sku;
    private final String type;

    SkuDetails(String sku, String type) {
        this.sku = sku;
        this.type = type;
    }

    public String getSku() {
        return sku;
    }

    public String getType() {
        return type;
    }
}
