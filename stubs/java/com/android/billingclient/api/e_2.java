// Stand-in for the Play Billing library (not rebuilt here). A billing result: its response code.
package com.android.billingclient.api;

public class e_2 {
    private final int responseCode;

    e_2(int responseCode) {
        this.responseCode = responseCode;
    }

    public int a() {
        return responseCode;
    }
}
