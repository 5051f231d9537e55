// Stand-in for the Google Mobile Ads SDK (not rebuilt here).
package com.google.android.gms.ads;

public class AdListener {
    /**
     * The SDK's AdListener has more callbacks; only this one exists here.
     */
    public void onAdLoaded() {
    }
}
