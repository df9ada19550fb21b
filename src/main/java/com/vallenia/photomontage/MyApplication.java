/*
 * Application that initialises the shared ImageLoader and manages a single preloaded interstitial.
 * preLoadInterstitialAd picks Admob or Facebook from the stored add_data and starts a load. The ad
 * listeners set interstitialLoaded when the ad is ready and release it on failure or close.
 * processDirectAd either shows the ready ad, leaving its AdCallback in pendingCallback for
 * complete() to answer true on close, or answers false at once. The null checks in
 * preLoadInterstitialAd keep at most one ad object in existence at a time.
 */
package com.vallenia.photomontage;

import android.app.Application;

import com.facebook.ads.Ad;
import com.facebook.ads.AdError;
import com.facebook.ads.InterstitialAd;
import com.facebook.ads.InterstitialAdListener;
import com.google.android.gms.ads.AdRequest;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;
import com.vallenia.photomontage.util.AdCallback;
import com.vallenia.photomontage.util.AdScheduler;
import com.vallenia.photomontage.util.AdSettings2;
import com.vallenia.photomontage.util.AppLog;
import com.vallenia.photomontage.util.AppUtils;

/**
 * The application: sets up the image loader that every screen shares, and keeps one interstitial
 * (Admob for add_data 1 and 4, Facebook for 2 and 3) loaded ahead for the direct ads.
 */
public class MyApplication extends Application {
    /**
     * At most one of these two fields is non-null. A non-null field means an ad is loading, loaded
     * or on screen.
     */
    private com.google.android.gms.ads.InterstitialAd admobInterstitial;
    private InterstitialAd facebookInterstitial;
    /**
     * Set only by the load listeners and cleared when the ad is shown or released; processDirectAd
     * tests this flag rather than asking the SDKs.
     */
    private boolean interstitialLoaded = false;
    /** Completed when the shown interstitial closes. */
    private AdCallback pendingCallback;

    @Override
    public void onCreate() {
        super.onCreate();
        // Caches in memory and on disk by default. Screens that need fresh files, such as
        // ShareActivity, pass their own options.
        DisplayImageOptions options = new DisplayImageOptions.Builder()
                .cacheInMemory(true)
                .cacheOnDisk(true)
                .build();
        ImageLoader.getInstance().init(new ImageLoaderConfiguration.Builder(this)
                .defaultDisplayImageOptions(options)
                .build());
    }

    /** Loads an interstitial for the direct ads unless one is already held (loading, loaded or shown). */
    public void preLoadInterstitialAd() {
        try {
            if (admobInterstitial != null || facebookInterstitial != null) {
                return;
            }
            // add_data defaults to 1, so with nothing stored Admob is used. Any value other than 1
            // to 4 loads nothing.
            int addData = AppUtils.getInt(this, "add_data", 1);
            if (addData == 1 || addData == 4) {
                String id = AppUtils.getString(this, "google_interstitial_id", "ca-app-pub-0000000000000000/2222222222");
                // An empty stored id turns that network off without changing add_data.
                if (id.length() != 0) {
                    loadAdmobInterstitial(id);
                }
            } else if (addData == 2 || addData == 3) {
                String id = AppUtils.getString(this, "facebook_interstitial_id", "YOUR_FACEBOOK_INTERSTITIAL_PLACEMENT_ID");
                if (id.length() != 0) {
                    loadFacebookInterstitial(id);
                }
            }
        } catch (Exception e) {
            AppLog.error(e);
        }
    }

    /** The direct ad is not due yet: makes sure one is on its way for when it is. */
    public void checkPreLoadInterstitialAd() {
        preLoadInterstitialAd();
    }

    /**
     * Shows the preloaded interstitial and completes the callback with true when it closes; with
     * none loaded, completes it at once with false and starts a load for the next time.
     */
    public void processDirectAd(AdCallback adCallback) {
        try {
            if (interstitialLoaded) {
                pendingCallback = adCallback;
                // Cleared before showing. A second call while this ad is up therefore finds
                // nothing ready, and its callback is answered false.
                interstitialLoaded = false;
                AdScheduler.onDirectAdShown(this);
                // Recorded before show, so the time is stored even when the Facebook ad then fails
                // to appear.
                AppUtils.putLong(this, "previous_load_add_timemills", System.currentTimeMillis());
                if (admobInterstitial != null) {
                    // Returns without answering the callback; onAdClosed answers it through
                    // complete().
                    admobInterstitial.show();
                    return;
                }
                // show() returning false means Facebook could not display the ad, and control
                // falls through to the cleanup below.
                if (facebookInterstitial != null && facebookInterstitial.show()) {
                    return;
                }
                // Nothing was shown, so the waiting callback is dropped and the ad discarded. The
                // lines below then start a new load and answer false.
                pendingCallback = null;
                releaseInterstitial();
            }
            // Reached when nothing was ready or showing failed. It starts a load for next time
            // unless an ad object is still held.
            checkPreLoadInterstitialAd();
        } catch (Exception e) {
            AppLog.error(e);
        }
        // Also reached after an exception, so the caller is not left waiting when showing fails
        // with one.
        if (adCallback != null) {
            adCallback.onComplete(false);
        }
    }

    private void loadAdmobInterstitial(String id) {
        admobInterstitial = new com.google.android.gms.ads.InterstitialAd(this);
        admobInterstitial.setAdUnitId(id);
        admobInterstitial.setAdListener(new com.google.android.gms.ads.AdListener() {
            @Override
            public void onAdLoaded() {
                // Only from now on can processDirectAd show this ad; until then its calls answer
                // false.
                interstitialLoaded = true;
            }

            @Override
            public void onAdFailedToLoad(int errorCode) {
                AppLog.debug(AdScheduler.TAG, "preloaded Admob interstitial failed " + errorCode);
                // Counts the failure, then releases the ad so the next preLoadInterstitialAd can
                // try again.
                AdScheduler.incrementGoogleDirectAdError(MyApplication.this);
                releaseInterstitial();
            }

            @Override
            public void onAdClosed() {
                // Released before complete(), so a preload started from within the callback is not
                // blocked by the null guard in preLoadInterstitialAd.
                releaseInterstitial();
                complete();
            }
        });
        admobInterstitial.loadAd(new AdRequest.Builder()
                .addTestDevice(AdSettings2.PRIMARY_TEST_DEVICE)
                .addTestDevice(AdSettings2.SECONDARY_TEST_DEVICE)
                .build());
    }

    private void loadFacebookInterstitial(String id) {
        facebookInterstitial = new InterstitialAd(this, id);
        facebookInterstitial.setAdListener(new InterstitialAdListener() {
            @Override
            public void onAdLoaded(Ad ad) {
                interstitialLoaded = true;
            }

            @Override
            public void onError(Ad ad, AdError adError) {
                AppLog.debug(AdScheduler.TAG, "preloaded Facebook interstitial failed " + adError.getErrorMessage());
                AdScheduler.incrementFacebookDirectAdError(MyApplication.this);
                releaseInterstitial();
            }

            @Override
            public void onInterstitialDismissed(Ad ad) {
                releaseInterstitial();
                complete();
            }

            // Display, click and impression events need no handling; completion is tied to
            // dismissal.
            @Override
            public void onInterstitialDisplayed(Ad ad) {
            }

            @Override
            public void onAdClicked(Ad ad) {
            }

            @Override
            public void onLoggingImpression(Ad ad) {
            }
        });
        facebookInterstitial.loadAd();
    }

    /**
     * Resets all ad state. The Facebook ad is destroyed, while the Admob object is simply dropped.
     */
    private void releaseInterstitial() {
        interstitialLoaded = false;
        admobInterstitial = null;
        if (facebookInterstitial != null) {
            facebookInterstitial.destroy();
            facebookInterstitial = null;
        }
    }

    private void complete() {
        // Read and cleared before the call, so a second close event finds nothing to complete.
        AdCallback callback = pendingCallback;
        pendingCallback = null;
        if (callback != null) {
            callback.onComplete(true);
        }
    }
}
