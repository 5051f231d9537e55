// Stand-in for the Play Billing library (not rebuilt here). The billing client: it answers unpaid.
// Every answer comes later on the main thread. The connection succeeds, one_time_premium (inapp)
// and monthly_premium (subs) are known, the purchase history holds only what a test put in
// OWNED_BY_TEST, and a purchase flow always ends without a purchase.
package com.android.billingclient.api;

import android.app.Activity;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

public class a {
    public static final Set<String> OWNED_BY_TEST = new HashSet<>();
    private static final Map<String, String> PRODUCTS = Map.of("one_time_premium", "inapp", "monthly_premium", "subs");
    private static final int OK = 0, USER_CANCELED = 1;

    private final Handler main = new Handler(Looper.getMainLooper());
    private final i_2 purchasesListener;
    private boolean ready;

    a(i_2 purchasesListener) {
        this.purchasesListener = purchasesListener;
    }

    public static a_2 a(Context context) {
        return new a_2();
    }

    /** Whether the client is connected. */
    public boolean a() {
        return ready;
    }

    /** Starts the connection. */
    public void a(c_2 listener) {
        // Play Billing's connection can fail or drop later, but here it always succeeds on the
        // next main-looper turn and never reports a disconnect.
        main.post(() -> {
            ready = true;
            listener.a(new e_2(OK));
        });
    }

    /** Queries product details. */
    public void a(k params, l listener) {
        main.post(() -> {
            List<j_2> details = new ArrayList<>();
            for (String sku : params.skus) {
                if (params.type.equals(PRODUCTS.get(sku))) {
                    details.add(new j_2(sku));
                }
            }
            listener.a(new e_2(OK), details);
        });
    }

    /** Launches the purchase flow, which the user leaves without buying. */
    public e_2 a(Activity activity, d_2 params) {
        // Play Billing would show its purchase screen and report the user's choice. This stub
        // shows nothing and always reports a cancel.
        main.post(() -> purchasesListener.a(new e_2(USER_CANCELED), null));
        return new e_2(OK);
    }

    /** Queries the purchase history of a product type. */
    public void a(String type, h listener) {
        main.post(() -> {
            List<g_2> records = new ArrayList<>();
            for (String sku : OWNED_BY_TEST) {
                if (type.equals(PRODUCTS.get(sku))) {
                    records.add(new g_2(sku));
                }
            }
            listener.a(new e_2(OK), records);
        });
    }

    public static class a_2 {
        private i_2 listener;

        public a_2 a(i_2 listener) {
            this.listener = listener;
            return this;
        }

        /** Enables pending purchases. */
        public a_2 b() {
            return this;
        }

        public a a() {
            return new a(listener);
        }
    }
}
