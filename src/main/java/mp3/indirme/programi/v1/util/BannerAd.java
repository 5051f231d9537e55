/*
 * Adds a new AdView as wide as the container and as tall as its content; the object keeps no
 * reference to it.
 */
package mp3.indirme.programi.v1.util;

import android.app.Activity;
import android.view.ViewGroup;

import com.google.android.gms.ads.AdView;

/** Puts a banner ad with the given unit id into the container. */
public class BannerAd {
    public BannerAd(Activity activity, String adUnitId, ViewGroup container) {
        container.addView(new AdView(activity, adUnitId), ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
    }
}
