package com.vallenia.photomontage;

import android.app.Application;

import com.vallenia.photomontage.util.AdCallback;

/** SKELETON: implemented by the utilities work. */
public class MyApplication extends Application {
    public void preLoadInterstitialAd() { }
    public void checkPreLoadInterstitialAd() { }
    public void processDirectAd(AdCallback adCallback) { if (adCallback != null) adCallback.onComplete(true); }
}
