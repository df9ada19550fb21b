/* Stand-in for the Facebook Audience Network SDK (no ad network is reachable here): only the members the app calls. */
package com.facebook.ads;

import android.content.Context;

public class NativeAdsManager {
    public interface Listener {
        void onAdsLoaded();

        void onAdError(AdError adError);
    }

    private Listener listener;

    public NativeAdsManager(Context context, String placementId, int numAdsRequested) {
    }

    public void setListener(Listener listener) {
        this.listener = listener;
    }

    public void loadAds() {
        loadAds(NativeAd.MediaCacheFlag.ALL);
    }

    /**
     * The flag is ignored and nothing is fetched: the listener only ever gets onAdError with
     * NO_FILL, posted to the main thread, and never onAdsLoaded.
     */
    public void loadAds(NativeAd.MediaCacheFlag flag) {
        NoFill.post(new Runnable() {
            @Override
            public void run() {
                if (listener != null) {
                    listener.onAdError(AdError.NO_FILL);
                }
            }
        });
    }
}
