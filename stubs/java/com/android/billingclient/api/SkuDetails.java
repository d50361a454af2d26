/*
 * Stand-in for Google Play billing (billingclient), which no registry reached here serves: an item's details.
 */
package com.android.billingclient.api;

public class SkuDetails {
    private final String sku;

    SkuDetails(String sku) {
        this.sku = sku;
    }

    public String getSku() {
        return sku;
    }
}
