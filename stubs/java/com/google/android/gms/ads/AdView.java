// Stand-in for the Google Mobile Ads SDK (not rebuilt here): a plain view that says "Ad".
package com.google.android.gms.ads;

import android.content.Context;
import android.graphics.Color;
import android.view.Gravity;
import android.widget.TextView;

public class AdView extends TextView {
    public final String adUnitId;

    /**
     * Unlike the SDK's AdView, it loads nothing and only shows "Ad".
     */
    public AdView(Context context, String adUnitId) {
        super(context);
        this.adUnitId = adUnitId;
        setText("Ad");
        setGravity(Gravity.CENTER);
        setTextColor(Color.BLACK);
        setBackgroundColor(Color.YELLOW);
        setMinHeight(120);
    }
}
