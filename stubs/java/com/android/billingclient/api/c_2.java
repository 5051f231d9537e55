// Stand-in for the Play Billing library (not rebuilt here). The connection listener.
package com.android.billingclient.api;

public interface c_2 {
    /** Setup finished. */
    void a(e_2 billingResult);

    /** Service disconnected. */
    void a();
}
