// Stand-in for the Play Billing library (not rebuilt here). A product's details.
package com.android.billingclient.api;

public class j_2 {
    final String sku;

    j_2(String sku) {
        this.sku = sku;
    }
}
