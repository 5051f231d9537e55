/*
 * Connection listener for the manager's first premium check. On connect it queries owned items
 * through ItemsCallback, which reuses this object's manager, preferences and cached flag. On
 * failure it reports the cached flag as 0 (premium) or 1 (not).
 */
package mp3.indirme.programi.v1.premium;

import android.content.SharedPreferences;

class PremiumCallback implements BillingHelper.PurchaseListener {
    final PremiumManager manager;
    final SharedPreferences preferences;
    final boolean wasPremium;

    PremiumCallback(PremiumManager manager, SharedPreferences preferences, boolean wasPremium) {
        this.manager = manager;
        this.preferences = preferences;
        this.wasPremium = wasPremium;
    }

    @Override
    public void onFailure() {
        if (wasPremium) {
            manager.self().listener.onStatus(0);
        } else {
            manager.self().listener.onStatus(1);
        }
    }

    @Override
    public void onConnected() {
        BillingHelper.queryOwnedItems(manager.self(), new ItemsCallback(PremiumCallback.this));
    }

    /**
     * A disconnect triggers no status report and no reconnect.
     */
    @Override
    public void onDisconnected() {

    }
}
