// Stand-in for the Play Billing library (not rebuilt here). The purchases-updated listener.
package com.android.billingclient.api;

import java.util.List;

public interface i_2 {
    void a(e_2 billingResult, List<f_2> purchases);
}
