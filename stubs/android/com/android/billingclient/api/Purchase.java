// Plain stand-in for Play Billing, which cannot be reached here: one bought SKU with its token and order id.
package com.android.billingclient.api;

import java.util.ArrayList;
import java.util.Collections;

/**
 * Has no purchase state, signature or JSON.
 */
public class Purchase {

    private final String sku;
    private final String purchaseToken;
    private final String orderId;

    Purchase(String sku, String purchaseToken, String orderId) {
        this.sku = sku;
        this.purchaseToken = purchaseToken;
        this.orderId = orderId;
    }

    public ArrayList<String> getSkus() {
        return new ArrayList<>(Collections.singletonList(sku));
    }

    public String getPurchaseToken() {
        return purchaseToken;
    }

    public String getOrderId() {
        return orderId;
    }
}
