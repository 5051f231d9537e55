/*
 * Holds the billing client for one Activity and keeps the premium flag in that Activity's private
 * preferences. The constructor reads the cached flag and connects at once. That starts the
 * owned-items check through PremiumCallback and ItemsCallback, which ends in a
 * ResultListener.onStatus call. As the purchase-updates listener, it marks the user premium and
 * calls onUpdated when a non-empty list arrives with code 0. The two check methods look up a fixed
 * id and launch the purchase flow when the lookup finds it.
 */
package mp3.indirme.programi.v1.premium;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;

import com.android.billingclient.api.a;
import com.android.billingclient.api.e_2;
import com.android.billingclient.api.f_2;
import com.android.billingclient.api.i_2;
import com.android.billingclient.api.j_2;

import java.util.List;

public class PremiumManager implements i_2 {

    private Activity activity;
    private a billingClient;

    public a getBillingClient() {
        return billingClient;
    }

    public Activity getActivity() {
        return activity;
    }

    public static PremiumManager create(Activity activity, BillingHelper.ResultListener listener) {
        return new PremiumManager(activity, listener);
    }

    /**
     * Package-private so that PremiumCallback and ItemsCallback can report status through it.
     */
    BillingHelper.ResultListener listener;

    public PremiumManager(Activity activity, BillingHelper.ResultListener listener) {

        this.activity = activity;
        this.listener = listener;

        // Activity.getPreferences uses a file named after this Activity's class, so the flag is
        // not shared with other Activities.
        SharedPreferences preferences = getActivity().getPreferences(Context.MODE_PRIVATE);
        // Defaults to false when nothing is stored yet. This cached value is what a failed
        // connection or a failed item query reports.
        boolean wasPremium = preferences.getBoolean("is_premium", false);
        billingClient = BillingHelper.startConnection(activity, this, new PremiumCallback(PremiumManager.this, preferences, wasPremium));
    }

    @Override
    public void a(e_2 responseCode, List<f_2> list) {

        if (responseCode.a() == 0) {
            if (list != null && list.size() > 0) {
                SharedPreferences.Editor editor = getActivity().getPreferences(Context.MODE_PRIVATE).edit();
                editor.putLong("last_premium_check_millis", System.currentTimeMillis());
                editor.putBoolean("is_premium", true);
                editor.apply();
                self();
                listener.onUpdated();
            }
        }
    }

    /**
     * Returns this instance so that the anonymous listeners and the callback classes can reach the
     * manager.
     */
    public PremiumManager self() {
        return this;
    }

    /**
     * With no client, a new one is connected and the lookup waits for onConnected. Connection
     * failures and disconnects are ignored.
     */
    public void checkOneTimePremium() {
        if (getBillingClient() == null) {
            billingClient = BillingHelper.startConnection(activity, this, new BillingHelper.PurchaseListener() {
                @Override
                public void onFailure() {

                }

                @Override
                public void onConnected() {
                    BillingHelper.queryPurchase(self(), "one_time_premium", new BillingHelper.ProductListener() {
                        @Override
                        public void onProduct(j_2 productDetails) {
                            if (productDetails != null) {
                                // The flow starts only for a found product. A null result, whether
                                // from a failed lookup or an unknown id, is dropped silently.
                                BillingHelper.launchBillingFlow(self(), productDetails);
                            }
                        }
                    });
                }

                @Override
                public void onDisconnected() {

                }
            });
        } else {

            // If the existing client's a() check is false, nothing happens: no reconnect and no
            // callback.
            if (getBillingClient().a()) {
                BillingHelper.queryPurchase(self(), "one_time_premium", new BillingHelper.ProductListener() {
                    @Override
                    public void onProduct(j_2 productDetails) {
                        if (productDetails != null) {
                            BillingHelper.launchBillingFlow(self(), productDetails);
                        }
                    }
                });

            }
        }
    }

    /**
     * Same steps as checkOneTimePremium, but it looks up "monthly_premium" in the "subs" category.
     */
    public void checkMonthlyPremium() {
        if (getBillingClient() == null) {
            billingClient = BillingHelper.startConnection(activity, this, new BillingHelper.PurchaseListener() {
                @Override
                public void onFailure() {

                }

                @Override
                public void onConnected() {
                    BillingHelper.querySubscription(self(), "monthly_premium", new BillingHelper.ProductListener() {
                        @Override
                        public void onProduct(j_2 productDetails) {
                            if (productDetails != null) {
                                BillingHelper.launchBillingFlow(self(), productDetails);
                            }
                        }
                    });
                }

                @Override
                public void onDisconnected() {

                }
            });
        } else {

            // A false a() check on the existing client again ends the call with no reconnect and
            // no callback.
            if (getBillingClient().a()) {
                BillingHelper.querySubscription(self(), "monthly_premium", new BillingHelper.ProductListener() {
                    @Override
                    public void onProduct(j_2 productDetails) {
                        if (productDetails != null) {
                            BillingHelper.launchBillingFlow(self(), productDetails);
                        }
                    }
                });

            }
        }
    }


}
