/* Stand-in for the StartApp SDK (no ad network is reachable here): only the members the app calls. */
package com.startapp.android.publish.ads.banner;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.view.View;

/** Loads as soon as it has a listener; with no network to ask, the load ends in a failure. */
public class Banner extends View {
    private BannerListener bannerListener;

    public Banner(Context context) {
        super(context);
    }

    public void setBannerListener(BannerListener bannerListener) {
        this.bannerListener = bannerListener;
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                if (Banner.this.bannerListener != null) {
                    Banner.this.bannerListener.onFailedToReceiveAd(Banner.this);
                }
            }
        });
    }
}
