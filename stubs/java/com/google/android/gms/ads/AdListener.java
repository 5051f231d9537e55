// Stand-in for the Google Mobile Ads SDK (not rebuilt here).
package com.google.android.gms.ads;

public class AdListener {
    /** Called once an ad has loaded. */
    public void d() {
    }
}
