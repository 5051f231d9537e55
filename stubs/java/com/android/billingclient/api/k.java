// Stand-in for the Play Billing library (not rebuilt here). The product details query.
package com.android.billingclient.api;

import java.util.List;

/**
 * a() builds with null skus or type unchecked; the library throws instead.
 */
public class k {
    final List<String> skus;
    final String type;

    k(List<String> skus, String type) {
        this.skus = skus;
        this.type = type;
    }

    public static a d() {
        return new a();
    }

    public static class a {
        private List<String> skus;
        private String type;

        public a a(List<String> skus) {
            this.skus = skus;
            return this;
        }

        public a a(String type) {
            this.type = type;
            return this;
        }

        public k a() {
            return new k(skus, type);
        }
    }
}
