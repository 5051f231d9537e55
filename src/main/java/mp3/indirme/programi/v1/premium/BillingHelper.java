/*
 * Static helpers around a billing client. startConnection builds the client with a
 * purchase-updates listener and reports the connection result through PurchaseListener. The query
 * methods and launchBillingFlow then take the client and activity from a PremiumManager. Product
 * lookups ask for one id in either the "inapp" or the "subs" category and return the first match
 * or null, while queryOwnedItems collects one string per returned "inapp" entry. All results
 * arrive asynchronously through the listener interfaces at the end, and the shown callers only
 * query after onConnected or after a positive check on an existing client.
 */
package mp3.indirme.programi.v1.premium;

import android.app.Activity;

import com.android.billingclient.api.a;
import com.android.billingclient.api.c_2;
import com.android.billingclient.api.d_2;
import com.android.billingclient.api.e_2;
import com.android.billingclient.api.g_2;
import com.android.billingclient.api.i_2;
import com.android.billingclient.api.j_2;
import com.android.billingclient.api.k;

import java.util.ArrayList;
import java.util.Collections;

public class BillingHelper {

    /**
     * Looks up a one-time product in the "inapp" category; the result comes back through
     * productListener.
     */
    public static void queryPurchase(PremiumManager manager, String purchaseId, ProductListener productListener) {
        queryPurchaseAsync(manager, purchaseId, productListener, "inapp");
    }

    public static void querySubscription(PremiumManager manager, String purchaseId, ProductListener productListener) {
        queryPurchaseAsync(manager, purchaseId, productListener, "subs");
    }

    /**
     * Builds params holding only purchaseId and the category, then starts an asynchronous query.
     * The listener is called once with either the first entry or null, so a caller cannot tell a
     * failed query from an id with no match.
     */
    private static void queryPurchaseAsync(PremiumManager manager, String purchaseId, final ProductListener productListener, String type) {

        k.a paramsBuilder = k.d();
        paramsBuilder.a(Collections.singletonList(purchaseId));

        paramsBuilder.a(type);


        k params = paramsBuilder.a();

        manager.getBillingClient().a(params, (billingResult, skuDetailsList) -> {
            // A result code of 0 is the only one treated as success throughout this class.
            if (billingResult.a() == 0) {
                // If response is ok
                if (skuDetailsList != null && !skuDetailsList.isEmpty()) {
                    // Only the first entry is passed on; any further entries are ignored.
                    j_2 skuDetails = skuDetailsList.get(0);
                    productListener.onProduct(skuDetails);

                } else {
                    productListener.onProduct(null);

                }

            } else {
                productListener.onProduct(null);

            }
        });

    }

    /**
     * The i_2 listener is given to the builder for the returned client. purchaseListener gets
     * onConnected for result code 0 and onFailure for any other code, and the no-argument callback
     * maps to onDisconnected. The client is returned at once, before the connection result has
     * arrived.
     */
    public static a startConnection(Activity activity, i_2 listener, PurchaseListener purchaseListener) {
        a.a_2 billingClientBuilder = a.a(activity);
        billingClientBuilder.a(listener);
        billingClientBuilder.b();
        a billingClient = billingClientBuilder.a();
        billingClient.a(new c_2() {
            @Override
            public void a(e_2 billingResult) {
                if (billingResult.a() == 0) {
                    purchaseListener.onConnected();

                } else {
                    purchaseListener.onFailure();


                }
            }

            @Override
            public void a() {
                purchaseListener.onDisconnected();
            }
        });

        return billingClient;
    }

    /**
     * Builds flow params from the looked-up product and launches them against the manager's
     * activity. Nothing is returned to the caller here.
     */
    public static void launchBillingFlow(PremiumManager manager, j_2 skuDetails) {
        d_2.a flowParamsBuilder = d_2.j();
        flowParamsBuilder.a(skuDetails);
        d_2 flowParams = flowParamsBuilder.a();
        // Launch purchase flow
        manager.getBillingClient().a(manager.getActivity(), flowParams);
    }

    /**
     * Queries the "inapp" category and reports one string per entry through onItems. Success with
     * no entries still calls onItems, with an empty list, and onError is called only for a
     * non-zero result code.
     */
    public static void queryOwnedItems(PremiumManager manager, ItemsListener itemsListener) {
        manager.getBillingClient().a("inapp", (billingResult, list) -> {
            ArrayList<String> ownedItems = new ArrayList<>();
            if (billingResult.a() == 0) {
                if (list != null && list.size() > 0) {
                    for (g_2 p : list) {
                        ownedItems.add(p.d());

                    }
                    itemsListener.onItems(ownedItems);
                } else {
                    itemsListener.onItems(ownedItems);
                }
            } else {
                itemsListener.onError();
            }
        });

    }


    public interface PurchaseListener {
        void onFailure();

        void onConnected();

        void onDisconnected();
    }

    /**
     * In the shown callers, onStatus receives 0 when the user counts as premium and 1 when not.
     * onUpdated is called after a purchase update marks the user premium.
     */
    public interface ResultListener {
        void onUpdated();

        void onStatus(int status);
    }

    public interface ProductListener {
        void onProduct(j_2 productDetails);
    }

    public interface ItemsListener {
        void onItems(ArrayList<String> items);

        void onError();
    }
}
