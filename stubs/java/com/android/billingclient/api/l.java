// Stand-in for the Play Billing library (not rebuilt here). The product details listener.
package com.android.billingclient.api;

import java.util.List;

public interface l {
    void a(e_2 billingResult, List<j_2> skuDetailsList);
}
