// Stand-in for the Play Billing library (not rebuilt here). A purchase history record.
package com.android.billingclient.api;

public class g_2 {
    private final String sku;

    g_2(String sku) {
        this.sku = sku;
    }

    /** The record's sku. */
    public String d() {
        return sku;
    }
}
