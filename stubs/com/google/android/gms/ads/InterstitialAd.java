/* Stand-in for the Google Mobile Ads SDK (no ad network is reachable here): only the members the app calls. */
package com.google.android.gms.ads;

import android.content.Context;

public class InterstitialAd {
    private AdListener adListener;

    public InterstitialAd(Context context) {
    }

    public void setAdUnitId(String adUnitId) {
    }

    public void setAdListener(AdListener adListener) {
        this.adListener = adListener;
    }

    public void loadAd(AdRequest request) {
        NoFill.post(new NoFill.Target() {
            @Override
            public AdListener listener() {
                return adListener;
            }
        });
    }

    /**
     * This is always false because every load ends in no fill, and show does nothing, where the
     * SDK would display a loaded ad.
     */
    public boolean isLoaded() {
        return false;
    }

    public void show() {
    }
}
