// Stand-in for the Google Mobile Ads SDK (not rebuilt here): loading always succeeds, on the main
// thread, and showing puts up a plain dialog that says "Ad".
package com.google.android.gms.ads;

import android.app.Dialog;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;

public class InterstitialAd {
    private final Context context;
    private AdListener listener = new AdListener();
    private String adUnitId;

    public InterstitialAd(Context context) {
        this.context = context;
    }

    public void setAdListener(AdListener listener) {
        this.listener = listener;
    }

    public void setAdUnitId(String adUnitId) {
        this.adUnitId = adUnitId;
    }

    public void loadAd(AdRequest request) {
        // Unlike this stub, the real SDK requests an ad over the network and may report a failure.
        new Handler(Looper.getMainLooper()).post(() -> listener.onAdLoaded());
    }

    public void show() {
        Dialog dialog = new Dialog(context);
        dialog.setContentView(new AdView(context, adUnitId));
        dialog.show();
    }
}
