// Stand-in for the Play Billing library (not rebuilt here). The purchase history listener.
package com.android.billingclient.api;

import java.util.List;

public interface h {
    void a(e_2 billingResult, List<g_2> records);
}
