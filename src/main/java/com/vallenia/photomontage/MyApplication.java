package com.vallenia.photomontage;

import android.app.Application;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;
import com.vallenia.photomontage.util.AdCallback;

/**
 * The application: sets up the image loader that every screen shares. SKELETON for the
 * interstitial methods: implemented by the utilities work.
 */
public class MyApplication extends Application {

    @Override
    public void onCreate() {
        super.onCreate();
        DisplayImageOptions options = new DisplayImageOptions.Builder()
                .cacheInMemory(true)
                .cacheOnDisk(true)
                .build();
        ImageLoader.getInstance().init(new ImageLoaderConfiguration.Builder(this)
                .defaultDisplayImageOptions(options)
                .build());
    }

    public void preLoadInterstitialAd() { }
    public void checkPreLoadInterstitialAd() { }
    public void processDirectAd(AdCallback adCallback) { if (adCallback != null) adCallback.onComplete(true); }
}
