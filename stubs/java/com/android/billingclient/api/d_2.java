// Stand-in for the Play Billing library (not rebuilt here). The purchase flow's parameters.
package com.android.billingclient.api;

public class d_2 {
    final j_2 skuDetails;

    d_2(j_2 skuDetails) {
        this.skuDetails = skuDetails;
    }

    public static a j() {
        return new a();
    }

    public static class a {
        private j_2 skuDetails;

        public a a(j_2 skuDetails) {
            this.skuDetails = skuDetails;
            return this;
        }

        public d_2 a() {
            return new d_2(skuDetails);
        }
    }
}
