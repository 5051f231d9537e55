/*
 * Turns the owned-items result into a premium decision: any owned entry means premium, and none
 * means not premium. The status goes to the manager's ResultListener, and the flag and check time
 * are saved in the preferences that PremiumCallback holds. On error, the flag cached when the
 * manager was created is reported instead.
 */
package mp3.indirme.programi.v1.premium;

import android.content.SharedPreferences;
import android.util.Log;

import java.util.ArrayList;

class ItemsCallback implements BillingHelper.ItemsListener {

    final PremiumCallback premiumCallback;

    ItemsCallback(PremiumCallback premiumCallback) {
        this.premiumCallback = premiumCallback;
    }

    @Override
    public void onItems(ArrayList<String> items) {
        // The status is reported before the preferences are written. apply() saves asynchronously.
        if (items.size() > 0) {
            premiumCallback.manager.self().listener.onStatus(0);
            //SHOULD SET TO Premium
            for (String str : items) {
                Log.d("PaymentHandler", "onItems: items" + str);
            }
            SharedPreferences.Editor editor = premiumCallback.preferences.edit();
            editor.putLong("last_premium_check_millis", System.currentTimeMillis());
            editor.putBoolean("is_premium", true);
            editor.apply();
        } else {
            premiumCallback.manager.self().listener.onStatus(1);
            //SHOULD SET TO NON-Premium
            SharedPreferences.Editor editor = premiumCallback.preferences.edit();
            editor.putLong("last_premium_check_millis", System.currentTimeMillis());
            editor.putBoolean("is_premium", false);
            editor.apply();
        }
    }

    @Override
    public void onError() {
        // Nothing is written on error, so the stored flag and last check time keep their earlier
        // values.
        if (premiumCallback.wasPremium) {
            premiumCallback.manager.self().listener.onStatus(0);
        } else {
            premiumCallback.manager.self().listener.onStatus(1);
        }
    }
}
