/*
 * Hosts banner, native and full-screen ads for the activities that extend it, picking among
 * Facebook Audience Network, Google Mobile Ads (AdMob) and StartApp from the stored "add_data"
 * preference and the ad unit ids read through AppUtils. Each banner or native loader puts its view
 * into the R.id.adLayout container. The loader's listener records the result in shared fields
 * (bannerAdLoaded, nativeAdLoaded, the container tag) and, on failure, hands over to the next
 * network. Interstitial requests pass AdScheduler counters before loading; a failure falls back to
 * the other network with isRetry set, then to showFallbackAd. Lifecycle overrides pause, resume
 * and destroy the held ad objects, and two helpers request and check storage permissions.
 */
package com.vallenia.photomontage;

import android.annotation.TargetApi;
import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.ActivityCompat;
import android.support.v4.app.FragmentActivity;
import android.support.v4.content.ContextCompat;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.widget.LinearLayout;

import com.facebook.ads.Ad;
import com.facebook.ads.AdError;
import com.facebook.ads.AdListener;
import com.facebook.ads.AdSize;
import com.facebook.ads.AdView;
import com.facebook.ads.InterstitialAd;
import com.facebook.ads.InterstitialAdListener;
import com.facebook.ads.NativeAd;
import com.facebook.ads.NativeAdScrollView;
import com.facebook.ads.NativeAdView;
import com.facebook.ads.NativeAdsManager;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.NativeExpressAdView;
import com.nameeditorinstyle.nameart.R;
import com.vallenia.photomontage.analytics.AnalyticsTracker;
import com.vallenia.photomontage.alert.AlertHelper;
import com.vallenia.photomontage.util.AdCallback;
import com.vallenia.photomontage.util.AdScheduler;
import com.vallenia.photomontage.util.AdSettings2;
import com.vallenia.photomontage.util.AppLog;
import com.vallenia.photomontage.util.AppUtils;
import com.startapp.android.publish.ads.banner.Banner;
import com.startapp.android.publish.ads.banner.BannerListener;
import com.startapp.android.publish.adsCommon.StartAppAd;
import com.startapp.android.publish.adsCommon.VideoListener;
import com.startapp.android.publish.adsCommon.adListeners.AdDisplayListener;
import com.startapp.android.publish.adsCommon.adListeners.AdEventListener;

import java.util.Date;

public class AdHostActivity extends AppCompatActivity {
    /**
     * Resolved lazily from the same R.id.adLayout view as adContainer, but held separately, so
     * native and banner loaders each set it up on their first use.
     */
    private LinearLayout nativeAdContainer;
    /**
     * Replaced on every Facebook native load; the manager asks for one ad, which the scroll view
     * then renders.
     */
    private NativeAdsManager adNativeAdsManager;
    /**
     * Removed from the container before a new one is added, so repeated successful Facebook native
     * loads do not stack views.
     */
    private NativeAdScrollView adNativeAdScrollView;
    /**
     * Paused, resumed and destroyed in the lifecycle methods only while nativeAdLoaded is true.
     */
    private NativeExpressAdView admobNativeAd;

    /**
     * Built with this activity at field initialisation; it serves the full-screen fallback and
     * receives the forwarded lifecycle and state callbacks.
     */
    private StartAppAd startAppAd = new StartAppAd(this);
    /**
     * Used for logging and also passed to AdScheduler.isAdEnabled and canLoadAd; some direct-ad
     * paths pass AdScheduler.TAG there instead.
     */
    private String logTag = "LocalBaseActivity";
    /**
     * Created lazily by showProgress and set back to null when a showing dialog is dismissed, so
     * the next show builds a fresh one.
     */
    private ProgressDialog progressDialog;
    /**
     * Banner container; its tag holds the name of the network whose banner is attached
     * ("Facebook", "Admob" or "Start App") or null, and tryShowRotateAd decides from that tag.
     */
    private LinearLayout adContainer;


    /**
     * Kept between calls, so a later request can show an ad that is already loaded instead of
     * starting a new load.
     */
    private InterstitialAd facebookInterstitial;
    private com.google.android.gms.ads.InterstitialAd admobInterstitial;
    /**
     * Used by requestStoragePermissions once the system prompt can no longer be shown directly.
     */
    public AlertHelper permissionHelper = new AlertHelper();

    /**
     * Passed as the Context or Activity to every preference, analytics and ad call in this class.
     */
    public FragmentActivity getHostActivity() {
        return this;
    }

    /**
     * Created during construction of the activity, so it posts to that thread's looper; it runs
     * rotateRunnable and its 3000 ms reposts.
     */
    public Handler handler = new Handler();


    /**
     * Destroyed and set to null by the banner error listeners and by onDestroy, so a non-null
     * value means a live banner view.
     */
    private AdView facebookBanner;
    private com.google.android.gms.ads.AdView admobBanner;

    /**
     * One listener shared by every Facebook banner load; it updates bannerAdLoaded and the
     * container tag, and on error chains to the next banner source.
     */
    private AdListener facebookBannerListener = new AdListener() {
        @Override
        public void onLoggingImpression(Ad ad) {
            AppLog.debug(logTag, "adFacebookListener:onLoggingImpression");
        }

        @Override
        public void onError(Ad ad, AdError adError) {
            try {
                AppLog.debug(logTag, "adFacebookListener:onError" + adError.getErrorMessage());

                // The failed view is destroyed and the container emptied, hidden and untagged, so
                // tryShowRotateAd sees no banner until another network succeeds.
                bannerAdLoaded = false;

                AnalyticsTracker.trackEvent(getHostActivity(), "Google Play Store", "Facebook", "Banner Failed To ReceiveAd");

                if (facebookBanner != null) {
                    facebookBanner.destroy();
                    facebookBanner = null;
                }
                if (adContainer != null) {
                    adContainer.removeAllViews();
                    adContainer.setTag(null);
                    if (adContainer.getVisibility() == View.VISIBLE)
                        adContainer.setVisibility(View.GONE);
                }

                // bannerRetried is shared with the AdMob listener, so the whole banner chain gets
                // one retry. With add_data 2: Facebook fails, then the retry (Facebook again)
                // fails, then AdMob loads if its id is non-empty. If AdMob also fails, add_data 2
                // is neither 1 nor 4, so StartApp is used.
                if (!bannerRetried) {
                    AnalyticsTracker.trackEvent(getHostActivity(), "Google Play Store", "Facebook", "Banner Add Retry");
                    bannerRetried = true;
                    loadFacebookBanner(true);
                } else {
                    // Only add_data 2 or 3 move on to AdMob after the Facebook retry. For 1 and 4,
                    // which reached Facebook as their second network, a further Facebook failure
                    // ends at StartApp.
                    if (AppUtils.getInt(getHostActivity(), "add_data", 1) == 2
                            || AppUtils.getInt(getHostActivity(), "add_data", 1) == 3) {
                        // An empty stored id counts as "not configured"; the default is used only
                        // when the preference is absent.
                        if (AppUtils.getString(getHostActivity(), "google_banner_id", "ca-app-pub-0000000000000000/1111111111").length() != 0) {
                            bannerRetried = true;
                            loadAdmobBanner(true);
                        } else {
                            loadStartAppBanner();
                        }
                    } else {
                        loadStartAppBanner();
                    }
                }
            } catch (Exception e) {
                AppLog.error(e);
            }
        }

        @Override
        public void onAdLoaded(Ad ad) {
            try {
                AppLog.debug(logTag, "adFacebookListener:onAdLoaded");
                // bannerAdLoaded becomes true only here and in the other networks' success
                // callbacks, and tryShowRotateAd does nothing until it is true.
                bannerAdLoaded = true;

                if (adContainer != null) {
                    // tryShowRotateAd returns early for the "Facebook" tag, so Facebook banners
                    // never enter the hide/show rotation.
                    adContainer.setTag("Facebook");
                }

                AnalyticsTracker.trackEvent(getHostActivity(), "Google Play Store", "Facebook", "Banner Add Displayed");
            } catch (Exception e) {
                AppLog.error(e);
            }
        }

        @Override
        public void onAdClicked(Ad ad) {
            try {
                AppLog.debug(logTag, "adFacebookListener:onAdClicked");
                AnalyticsTracker.trackEvent(getHostActivity(), "Google Play Store", "Facebook", "Banner Add Clicked");
            } catch (Exception e) {
                AppLog.error(e);
            }
        }
    };

    /**
     * Set to true by the first retry in either banner listener and never set back to false in this
     * class. After that, every further banner failure goes straight to the cross-network or
     * StartApp step.
     */
    private boolean bannerRetried = false;
    /**
     * Mirrors the Facebook listener: the first failure retries AdMob, and later failures move on
     * to Facebook (for add_data 1 or 4) or to StartApp.
     */
    private com.google.android.gms.ads.AdListener admobBannerListener = new com.google.android.gms.ads.AdListener() {
        @Override
        public void onAdFailedToLoad(int errorCode) {
            super.onAdFailedToLoad(errorCode);

            try {
                AppLog.debug(logTag, "adGoogleListener:onAdFailedToLoad" + errorCode);

                AnalyticsTracker.trackEvent(getHostActivity(), "Google Play Store", "Admob", "Banner Failed To ReceiveAd");

                bannerAdLoaded = false;
                if (admobBanner != null) {
                    admobBanner.destroy();
                    admobBanner = null;
                }
                if (adContainer != null) {
                    adContainer.removeAllViews();
                    adContainer.setTag(null);
                    if (adContainer.getVisibility() == View.VISIBLE)
                        adContainer.setVisibility(View.GONE);
                }

                if (!bannerRetried) {
                    AnalyticsTracker.trackEvent(getHostActivity(), "Google Play Store", "Admob", "Banner Add Retry");

                    bannerRetried = true;
                    // The retry passes standard=true, so it asks for the fixed BANNER size instead
                    // of the SMART_BANNER used on the first attempt.
                    loadAdmobBanner(true);
                } else {
                    // For add_data 1 or 4, Facebook is the second network; for 2 or 3, AdMob was
                    // already the second network, so the chain ends at StartApp.
                    if (AppUtils.getInt(getHostActivity(), "add_data", 1) == 1
                            || AppUtils.getInt(getHostActivity(), "add_data", 1) == 4) {
                        if (AppUtils.getString(getHostActivity(), "facebook_banner_id", "YOUR_FACEBOOK_BANNER_PLACEMENT_ID").length() != 0) {
                            bannerRetried = true;
                            loadFacebookBanner(true);
                        } else {
                            loadStartAppBanner();
                        }
                    } else {
                        loadStartAppBanner();
                    }
                }
            } catch (Exception e) {
                AppLog.error(e);
            }
        }

        @Override
        public void onAdLoaded() {
            super.onAdLoaded();

            try {
                AppLog.debug(logTag, "adGoogleListener:onAdLoaded");
                bannerAdLoaded = true;

                if (adContainer != null) {
                    // The "Admob" tag lets tryShowRotateAd rotate this banner, unlike a Facebook
                    // one.
                    adContainer.setTag("Admob");
                }

                AnalyticsTracker.trackEvent(getHostActivity(), "Google Play Store", "Admob", "Banner Add Displayed");
            } catch (Exception e) {
                AppLog.error(e);
            }

        }

        @Override
        public void onAdOpened() {
            super.onAdOpened();
            try {
                AppLog.debug(logTag, "adGoogleListener:onAdOpened");
                AnalyticsTracker.trackEvent(getHostActivity(), "Google Play Store", "Admob", "Banner Add Clicked");
            } catch (Exception e) {
                AppLog.error(e);
            }
        }

        // These remaining AdMob banner callbacks only log; clicks are counted through onAdOpened
        // above.
        @Override
        public void onAdLeftApplication() {
            super.onAdLeftApplication();
            AppLog.debug(logTag, "adGoogleListener:onAdLeftApplication");
        }

        @Override
        public void onAdImpression() {
            super.onAdImpression();
            AppLog.debug(logTag, "adGoogleListener:onAdImpression");
        }

        @Override
        public void onAdClosed() {
            super.onAdClosed();
            AppLog.debug(logTag, "adGoogleListener:onAdClosed");
        }

        @Override
        public void onAdClicked() {
            super.onAdClicked();
            AppLog.debug(logTag, "adGoogleListener:onAdClicked");
        }
    };

    /**
     * Phase flag for rotateRunnable: false means the banner is showing or about to show, and true
     * means it is in its hidden phase.
     */
    private boolean rotateAllowed = true;
    /**
     * Copy of the "rotate_data" preference, refreshed by showBanner and tryShowRotateAd. When
     * false, a rotation run only makes the container visible.
     */
    private boolean rotateDataStop = false;
    /**
     * Written false at the start of each banner load and on every failure, and true only in the
     * success callbacks.
     */
    private boolean bannerAdLoaded = false;

    // Toggles the banner's visibility while rotation is active
    protected Runnable rotateRunnable = new Runnable() {
        // With rotateDataStop false, a run just makes the container visible. With it true,
        // tryShowRotateAd sets rotateAllowed false and posts. The first run flips it to true,
        // hides the banner and reposts after 3000 ms. The second run finds true, sets it false and
        // shows the banner again, ending the cycle. The banner is therefore hidden for about three
        // seconds.
        @Override
        public void run() {
            if (!rotateDataStop) {
                {
                    rotateAllowed = false;
                    if (adContainer != null) {
                        if (adContainer.getVisibility() == View.GONE) {
                            adContainer.setVisibility(View.VISIBLE);
                        }
                    }
                }
            } else {
                if (!rotateAllowed) {
                    rotateAllowed = true;
                    if (adContainer != null) {
                        if (adContainer.getVisibility() == View.VISIBLE) {
                            adContainer.setVisibility(View.GONE);
                        }
                    }
                    handler.postDelayed(rotateRunnable, 3000);
                } else {
                    rotateAllowed = false;
                    if (adContainer != null) {
                        if (adContainer.getVisibility() == View.GONE) {
                            adContainer.setVisibility(View.VISIBLE);
                        }
                    }
                }
            }
        }
    };

    private boolean nativeAdLoaded = false;

    /**
     * Picks the first banner network from add_data: 1 tries AdMob, then Facebook, then StartApp; 2
     * tries Facebook, then AdMob, then StartApp. 3 tries Facebook, else StartApp; 4 tries AdMob,
     * else StartApp; any other value goes straight to StartApp. Each "try" means the stored id is
     * non-empty. Any exception is logged and no banner is requested.
     */
    public void showBanner() {
        try {
            if (AdScheduler.isAdEnabled(getHostActivity(), logTag)) {
                // Refreshes the rotation mode here, so a changed "rotate_data" preference takes
                // effect on the next banner.
                setRotateDataStop(AppUtils.getBoolean(getHostActivity(), "rotate_data", false));
                AppLog.debug(logTag, "isRotateDataStop:" + AppUtils.getBoolean(getHostActivity(), "rotate_data", false));

                AppLog.debug(logTag, "ADD_DATA:" + AppUtils.getInt(getHostActivity(), "add_data", 1));

                // An absent "add_data" preference reads as 1, so AdMob is tried first by default.
                if (AppUtils.getInt(getHostActivity(), "add_data", 1) == 1) {
                    if (AppUtils.getString(getHostActivity(), "google_banner_id", "ca-app-pub-0000000000000000/1111111111").length() != 0) {
                        loadAdmobBanner(false);
                    } else if (AppUtils.getString(getHostActivity(), "facebook_banner_id", "YOUR_FACEBOOK_BANNER_PLACEMENT_ID").length() != 0) {
                        loadFacebookBanner(false);
                    } else {
                        loadStartAppBanner();
                    }
                } else if (AppUtils.getInt(getHostActivity(), "add_data", 1) == 2) {
                    if (AppUtils.getString(getHostActivity(), "facebook_banner_id", "YOUR_FACEBOOK_BANNER_PLACEMENT_ID").length() != 0) {
                        loadFacebookBanner(false);
                    } else if (AppUtils.getString(getHostActivity(), "google_banner_id", "ca-app-pub-0000000000000000/1111111111").length() != 0) {
                        loadAdmobBanner(false);
                    } else {
                        loadStartAppBanner();
                    }
                } else if (AppUtils.getInt(getHostActivity(), "add_data", 1) == 3) {
                    if (AppUtils.getString(getHostActivity(), "facebook_banner_id", "YOUR_FACEBOOK_BANNER_PLACEMENT_ID").length() != 0) {
                        loadFacebookBanner(false);
                    } else {
                        loadStartAppBanner();
                    }
                } else if (AppUtils.getInt(getHostActivity(), "add_data", 1) == 4) {
                    if (AppUtils.getString(getHostActivity(), "google_banner_id", "ca-app-pub-0000000000000000/1111111111").length() != 0) {
                        loadAdmobBanner(false);
                    } else {
                        loadStartAppBanner();
                    }
                } else {
                    loadStartAppBanner();
                }
            }
        } catch (Exception e) {
            AppLog.error(e);
        }
    }

    /**
     * The banner height comes from the R.bool.is_tablet resource: the 90 dp Facebook size on
     * tablets and the 50 dp size otherwise.
     */
    private void loadFacebookBanner(boolean standard) {
        bannerAdLoaded = false;

        // The container is looked up only once. On API 21, or when the device model contains
        // "nexus", it is switched to a software layer. Exceptions here, such as from a null view,
        // are logged and do not stop the load.
        if (adContainer == null) {
            adContainer = (LinearLayout) findViewById(R.id.adLayout);
            try {
                int currentapiVersion = android.os.Build.VERSION.SDK_INT;
                boolean isNexus = Build.MODEL.toLowerCase().contains("nexus");

                if (currentapiVersion == 21 || isNexus) {
                    adContainer.setLayerType(adContainer.LAYER_TYPE_SOFTWARE, null);
                }
            } catch (Exception e) {
                AppLog.error(e);
            }
        }

        // The tag is cleared until this load's onAdLoaded sets it, so a rotation request during
        // loading finds no tag and returns.
        if (adContainer != null) {
            adContainer.setTag(null);
        }

        boolean isTablet = getResources().getBoolean(R.bool.is_tablet);

        if (standard) {
            facebookBanner = new AdView(getHostActivity(), AppUtils.getString(getHostActivity(), "facebook_banner_id", "YOUR_FACEBOOK_BANNER_PLACEMENT_ID"),
                    isTablet ? AdSize.BANNER_HEIGHT_90 : AdSize.BANNER_HEIGHT_50);
        } else {
            facebookBanner = new AdView(getHostActivity(), AppUtils.getString(getHostActivity(), "facebook_banner_id", "YOUR_FACEBOOK_BANNER_PLACEMENT_ID"),
                    isTablet ? AdSize.BANNER_HEIGHT_90 : AdSize.BANNER_HEIGHT_50);
        }

        // The shared listener is attached before loadAd so that the load result reaches the
        // fallback logic.
        facebookBanner.setAdListener(facebookBannerListener);
        facebookBanner.loadAd();

        // The view is attached and the container shown at once, before the load result arrives;
        // the error listener hides it again on failure.
        if (adContainer != null) {
            adContainer.removeAllViews();
            adContainer.addView(facebookBanner);

            if (adContainer.getVisibility() == View.GONE) {
                adContainer.setVisibility(View.VISIBLE);
            }
        }
    }

    /**
     * standard=true (the retry path) asks for the fixed BANNER size; false (the first request from
     * showBanner) asks for SMART_BANNER, which adapts to screen width.
     */
    private void loadAdmobBanner(boolean standard) {
        bannerAdLoaded = false;

        if (adContainer == null) {
            adContainer = (LinearLayout) findViewById(R.id.adLayout);
            try {
                int currentapiVersion = android.os.Build.VERSION.SDK_INT;
                boolean isNexus = Build.MODEL.toLowerCase().contains("nexus");

                if (currentapiVersion == 21 || isNexus) {
                    adContainer.setLayerType(adContainer.LAYER_TYPE_SOFTWARE, null);
                }
            } catch (Exception e) {
                AppLog.error(e);
            }
        }

        if (adContainer != null) {
            adContainer.setTag(null);
        }

        admobBanner = new com.google.android.gms.ads.AdView(getHostActivity());
        admobBanner.setAdUnitId(AppUtils.getString(getHostActivity(), "google_banner_id", "ca-app-pub-0000000000000000/1111111111"));
        if (standard) {
            admobBanner.setAdSize(com.google.android.gms.ads.AdSize.BANNER);
        } else {
            admobBanner.setAdSize(com.google.android.gms.ads.AdSize.SMART_BANNER);
        }
        admobBanner.setAdListener(admobBannerListener);
        // The two AdSettings2 test devices are registered on every request.
        admobBanner.loadAd(new AdRequest.Builder()
                .addTestDevice(AdSettings2.PRIMARY_TEST_DEVICE)
                .addTestDevice(AdSettings2.SECONDARY_TEST_DEVICE)
                .build());

        if (adContainer != null) {
            adContainer.removeAllViews();
            adContainer.addView(admobBanner);

            if (adContainer.getVisibility() == View.GONE) {
                adContainer.setVisibility(View.VISIBLE);
            }
        }

    }

    /**
     * Unlike the other banner loaders, this one looks up the container on every call and uses a
     * software layer on API 21 and above. It also sets the "Start App" tag as soon as the view is
     * attached, before any ad arrives. A failure here only hides the container; no other network
     * is tried.
     */
    private void loadStartAppBanner() {
        bannerAdLoaded = false;

        adContainer = (LinearLayout) findViewById(R.id.adLayout);

        try {
            int currentapiVersion = android.os.Build.VERSION.SDK_INT;
            boolean isNexus = Build.MODEL.toLowerCase().contains("nexus");

            if (currentapiVersion >= 21 || isNexus) {
                adContainer.setLayerType(adContainer.LAYER_TYPE_SOFTWARE, null);
            }
        } catch (Exception e) {
            AppLog.error(e);
        }

        if (adContainer != null) {
            adContainer.setTag(null);
        }

        Banner startAppBanner = new Banner(getHostActivity());
        startAppBanner.setBannerListener(new BannerListener() {
            @Override
            public void onReceiveAd(View view) {
                try {
                    AppLog.debug(logTag, "loadStartAppBanner:onReceiveAd");
                    // The tag was already set at attach time, so once this flag is true the
                    // StartApp banner can be rotated.
                    bannerAdLoaded = true;

                    AnalyticsTracker.trackEvent(getHostActivity(), "Google Play Store", "Start App", "Banner Add Displayed");
                } catch (Exception e) {
                    AppLog.error(e);
                }
            }

            @Override
            public void onFailedToReceiveAd(View view) {
                try {
                    AppLog.debug(logTag, "loadStartAppBanner:onFailedToReceiveAd");

                    AnalyticsTracker.trackEvent(getHostActivity(), "Google Play Store", "Start App", "Banner Failed To ReceiveAd");

                    bannerAdLoaded = false;
                    if (adContainer != null) {
                        adContainer.removeAllViews();
                        adContainer.setTag(null);
                        if (adContainer.getVisibility() == View.VISIBLE)
                            adContainer.setVisibility(View.GONE);
                    }
                } catch (Exception e) {
                    AppLog.error(e);
                }
            }

            @Override
            public void onClick(View view) {
                try {
                    AppLog.debug(logTag, "loadStartAppBanner:onClick");

                    AnalyticsTracker.trackEvent(getHostActivity(), "Google Play Store", "Start App", "Banner Add Clicked");
                } catch (Exception e) {
                    AppLog.error(e);
                }
            }
        });

        if (adContainer != null) {
            adContainer.removeAllViews();
            adContainer.addView(startAppBanner);
            adContainer.setTag("Start App");

            if (adContainer.getVisibility() == View.GONE) {
                adContainer.setVisibility(View.VISIBLE);
            }
        }

    }

    /**
     * Chooses the first native network: add_data 2 or 3 try Facebook, then AdMob; 1 or 4 try
     * AdMob, then Facebook. When no native id is set, or for any other add_data value, a banner is
     * shown instead. google_native_id defaults to empty, so AdMob native needs a stored id.
     */
    public void loadNativeAd() {
        if (AdScheduler.isAdEnabled(getHostActivity(), logTag)) {
            AppLog.debug(logTag, "ADD_DATA:" + AppUtils.getInt(getHostActivity(), "add_data", 1));

            if (AppUtils.getInt(getHostActivity(), "add_data", 1) == 2
                    || AppUtils.getInt(getHostActivity(), "add_data", 1) == 3) {
                if (AppUtils.getString(getHostActivity(), "facebook_native_id", "YOUR_FACEBOOK_NATIVE_PLACEMENT_ID").length() != 0) {
                    loadFacebookNativeAd();
                } else if (AppUtils.getString(getHostActivity(), "google_native_id", "").length() != 0) {
                    loadAdmobNativeAd();
                } else {
                    showBanner();
                }

            } else if (AppUtils.getInt(getHostActivity(), "add_data", 1) == 1
                    || AppUtils.getInt(getHostActivity(), "add_data", 1) == 4) {
                if (AppUtils.getString(getHostActivity(), "google_native_id", "").length() != 0) {
                    loadAdmobNativeAd();
                } else if (AppUtils.getString(getHostActivity(), "facebook_native_id", "YOUR_FACEBOOK_NATIVE_PLACEMENT_ID").length() != 0) {
                    loadFacebookNativeAd();
                } else {
                    showBanner();
                }
            } else {
                showBanner();
            }
        }
    }

    /**
     * Each call makes a new NativeAdsManager for one ad. A Facebook error hands over to AdMob
     * native only for add_data 2 or 3; an AdMob error hands over to Facebook only for 1 or 4. The
     * second network's failure therefore always reaches showBanner. Example with add_data 3:
     * Facebook fails, then AdMob fails, and since 3 is neither 1 nor 4, showBanner runs.
     */
    private void loadFacebookNativeAd() {
        AppLog.debug(logTag, "LoadFacebookNativeAd : ");
        nativeAdLoaded = false;
        if (nativeAdContainer == null) {
            nativeAdContainer = (LinearLayout) findViewById(R.id.adLayout);
            try {
                int currentapiVersion = android.os.Build.VERSION.SDK_INT;
                boolean isNexus = Build.MODEL.toLowerCase().contains("nexus");

                if (currentapiVersion == 21 || isNexus) {
                    nativeAdContainer.setLayerType(nativeAdContainer.LAYER_TYPE_SOFTWARE, null);
                }
            } catch (Exception e) {
                AppLog.error(e);
            }
        }
        adNativeAdsManager = new NativeAdsManager(this, AppUtils.getString(getHostActivity(), "facebook_native_id", "YOUR_FACEBOOK_NATIVE_PLACEMENT_ID"), 1);
        adNativeAdsManager.setListener(new NativeAdsManager.Listener() {
            @Override
            public void onAdError(AdError adError) {
                try {
                    AppLog.debug(logTag, "LoadFacebookNativeAd : onAdError" + adError.getErrorMessage());

                    AnalyticsTracker.trackEvent(getHostActivity(), "Google Play Store", "Facebook", "Native Failed To ReceiveAd");

                    // The container is emptied and hidden before the next source is tried, so a
                    // stale native view never stays visible.
                    nativeAdLoaded = false;
                    nativeAdContainer.removeAllViews();
                    nativeAdContainer.setVisibility(View.GONE);
                    if (AppUtils.getInt(getHostActivity(), "add_data", 1) == 2) {
                        if (AppUtils.getString(getHostActivity(), "google_native_id", "").length() != 0) {
                            loadAdmobNativeAd();
                        } else {
                            showBanner();
                        }
                    } else if (AppUtils.getInt(getHostActivity(), "add_data", 1) == 3) {
                        if (AppUtils.getString(getHostActivity(), "google_native_id", "").length() != 0) {
                            loadAdmobNativeAd();
                        } else {
                            showBanner();
                        }
                    } else {
                        showBanner();
                    }
                } catch (Exception e) {
                    AppLog.error(e);
                }
            }

            @Override
            public void onAdsLoaded() {
                AppLog.debug(logTag, "LoadFacebookNativeAd : onAdsLoaded");
                try {
                    AnalyticsTracker.trackEvent(getHostActivity(), "Google Play Store", "Facebook", "Native Install Add Displayed");
                    nativeAdLoaded = true;

                    // The previous scroll view is removed before a new one is built, so only one
                    // Facebook native view is in the container.
                    if (adNativeAdScrollView != null) {
                        nativeAdContainer.removeView(adNativeAdScrollView);
                    }
                    // Renders the loaded ad with the 100 dp tall Facebook native template.
                    adNativeAdScrollView = new NativeAdScrollView(getHostActivity(), adNativeAdsManager, NativeAdView.Type.HEIGHT_100);

                    nativeAdContainer.addView(adNativeAdScrollView);
                    nativeAdContainer.setVisibility(View.VISIBLE);
                } catch (Exception e) {
                    AppLog.error(e);
                }
            }
        });
        // Requests the ads with every media type cached.
        adNativeAdsManager.loadAds(NativeAd.MediaCacheFlag.ALL);
        adNativeAdsManager.loadAds();
    }

    /**
     * Width -1 is the full-width AdSize constant, so the native ad spans the container at 80 dp
     * tall.
     */
    private void loadAdmobNativeAd() {
        AppLog.debug(logTag, "LoadGoogleNativeAd : ");
        nativeAdLoaded = false;
        if (nativeAdContainer == null) {
            nativeAdContainer = (LinearLayout) findViewById(R.id.adLayout);

            try {
                int currentapiVersion = android.os.Build.VERSION.SDK_INT;
                boolean isNexus = Build.MODEL.toLowerCase().contains("nexus");

                if (currentapiVersion == 21 || isNexus) {
                    nativeAdContainer.setLayerType(nativeAdContainer.LAYER_TYPE_SOFTWARE, null);
                }
            } catch (Exception e) {
                AppLog.error(e);
            }
        }

        admobNativeAd = new NativeExpressAdView(this);
        admobNativeAd.setAdUnitId(AppUtils.getString(getHostActivity(), "google_native_id", ""));
        admobNativeAd.setAdSize(new com.google.android.gms.ads.AdSize(-1, 80));
        admobNativeAd.loadAd(new AdRequest.Builder()
                .addTestDevice(AdSettings2.PRIMARY_TEST_DEVICE)
                .addTestDevice(AdSettings2.SECONDARY_TEST_DEVICE)
                .build());
        admobNativeAd.setAdListener(new com.google.android.gms.ads.AdListener() {
            @Override
            public void onAdLoaded() {
                super.onAdLoaded();
                AppLog.debug(logTag, "LoadGoogleNativeAd : onAdLoaded");
                try {
                    AnalyticsTracker.trackEvent(getHostActivity(), "Google Play Store", "Admob", "Native Install Add Displayed");
                    nativeAdLoaded = true;

                    // Replaces whatever the container held, such as an earlier native or banner
                    // view, with the loaded AdMob native view.
                    nativeAdContainer.removeAllViews();
                    nativeAdContainer.addView(admobNativeAd);
                    nativeAdContainer.setVisibility(View.VISIBLE);
                } catch (Exception e) {
                    AppLog.error(e);
                }
            }

            @Override
            public void onAdFailedToLoad(int errorCode) {
                super.onAdFailedToLoad(errorCode);
                AppLog.debug(logTag, "LoadGoogleNativeAd : onAdFailedToLoad" + errorCode);

                try {
                    AnalyticsTracker.trackEvent(getHostActivity(), "Google Play Store", "Admob", "Native Failed To ReceiveAd");

                    nativeAdLoaded = false;
                    nativeAdContainer.removeAllViews();
                    nativeAdContainer.setVisibility(View.GONE);

                    // Only add_data 1 or 4, where AdMob came first, go on to Facebook native;
                    // every other value ends at the banner path.
                    if (AppUtils.getInt(getHostActivity(), "add_data", 1) == 1) {
                        if (AppUtils.getString(getHostActivity(), "facebook_native_id", "YOUR_FACEBOOK_NATIVE_PLACEMENT_ID").length() != 0) {
                            loadFacebookNativeAd();
                        } else {
                            showBanner();
                        }
                    } else if (AppUtils.getInt(getHostActivity(), "add_data", 1) == 4) {
                        if (AppUtils.getString(getHostActivity(), "facebook_native_id", "YOUR_FACEBOOK_NATIVE_PLACEMENT_ID").length() != 0) {
                            loadFacebookNativeAd();
                        } else {
                            showBanner();
                        }
                    } else {
                        showBanner();
                    }
                } catch (Exception e) {
                    AppLog.error(e);
                }
            }

            @Override
            public void onAdOpened() {
                super.onAdOpened();
                AppLog.debug(logTag, "LoadGoogleNativeAd : onAdOpened");
                try {
                    AnalyticsTracker.trackEvent(getHostActivity(), "Google Play Store", "Admob", "Native Add Clicked");
                } catch (Exception e) {
                    AppLog.error(e);
                }
            }

            @Override
            public void onAdClosed() {
                super.onAdClosed();
                AppLog.debug(logTag, "LoadGoogleNativeAd : onAdClosed");
            }

            @Override
            public void onAdLeftApplication() {
                super.onAdLeftApplication();
                AppLog.debug(logTag, "LoadGoogleNativeAd : onAdLeftApplication");
            }

            @Override
            public void onAdImpression() {
                super.onAdImpression();
                AppLog.debug(logTag, "LoadGoogleNativeAd : onAdImpression");
            }

            @Override
            public void onAdClicked() {
                super.onAdClicked();
                AppLog.debug(logTag, "LoadGoogleNativeAd : onAdClicked");
            }
        });
    }

    /**
     * The AdMob views and StartApp are resumed in separate try blocks, so an exception from one
     * does not skip the other. The native view is resumed only while nativeAdLoaded is true.
     */
    @Override
    protected void onResume() {
        super.onResume();
        try {
            if (admobBanner != null) {
                admobBanner.resume();
            }
            if (admobNativeAd != null) {
                if (nativeAdLoaded) {
                    admobNativeAd.resume();
                }
            }
        } catch (Exception e) {
            AppLog.error(e);
        }
        try {
            if (startAppAd != null) {
                startAppAd.onResume();
            }
        } catch (Exception e) {
            AppLog.error(e);
        }
    }

    /**
     * The AdMob views are paused before super.onPause. StartApp is paused afterwards in its own
     * try block.
     */
    @Override
    protected void onPause() {
        try {
            if (admobBanner != null) {
                admobBanner.pause();
            }
            if (admobNativeAd != null) {
                if (nativeAdLoaded) {
                    admobNativeAd.pause();
                }
            }
        } catch (Exception e) {
            AppLog.error(e);
        }
        super.onPause();

        try {
            if (startAppAd != null) {
                startAppAd.onPause();
            }
        } catch (Exception e) {
            AppLog.error(e);
        }
    }

    /**
     * The StartApp state is written after the framework has saved its own state into the same
     * Bundle.
     */
    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        try {
            if (startAppAd != null) {
                startAppAd.onSaveInstanceState(outState);
            }
        } catch (Exception e) {
            AppLog.error(e);
        }
    }

    /**
     * StartApp restores its state from the Bundle before the framework restores the views.
     */
    @Override
    protected void onRestoreInstanceState(Bundle savedInstanceState) {
        try {
            if (startAppAd != null) {
                startAppAd.onRestoreInstanceState(savedInstanceState);
            }
        } catch (Exception e) {
            AppLog.error(e);
        }
        super.onRestoreInstanceState(savedInstanceState);
    }

    /**
     * Pending rotateRunnable posts are removed first, so no run touches the container after
     * destruction. The banners are then destroyed and the progress dialog dismissed before
     * super.onDestroy. A garbage collection is requested at the end.
     */
    @Override
    public void onDestroy() {
        try {
            handler.removeCallbacks(rotateRunnable);
            if (adContainer != null) {
                adContainer.removeAllViews();
            }
            if (facebookBanner != null) {
                facebookBanner.destroy();
                facebookBanner = null;
            }
            if (admobBanner != null) {
                admobBanner.destroy();
                admobBanner = null;
            }
            if (admobNativeAd != null) {
                if (nativeAdLoaded) {
                    admobNativeAd.destroy();
                }
            }
            showProgress(false, false);
        } catch (Exception e) {
            AppLog.error(e);
        }
        super.onDestroy();
        try {
            Runtime.getRuntime().gc();
        } catch (Exception e) {
            AppLog.error(e);
        }
    }

    private void setRotateDataStop(boolean rotateDataStop) {
        this.rotateDataStop = rotateDataStop;
    }

    /**
     * Acts only when a banner is attached and loaded, and its tag is neither empty nor "Facebook".
     * Each such call increments the rotate counter. When AdScheduler allows, removeCallbacks runs
     * before post so that two rotation cycles never overlap. Example: an AdMob banner with
     * rotate_data true runs the three-second hide/show cycle in rotateRunnable.
     */
    public void tryShowRotateAd() {
        try {
            if (adContainer != null) {
                if (bannerAdLoaded) {
                    setRotateDataStop(AppUtils.getBoolean(getHostActivity(), "rotate_data", false));

                    String currentTag = (String) adContainer.getTag();
                    if (currentTag == null || currentTag.length() == 0) {
                        return;
                    }
                    if (currentTag.equalsIgnoreCase("Facebook")) {
                        return;
                    }

                    AdScheduler.incrementRotateAdCounter(getHostActivity());
                    if (AdScheduler.canShowRotateAd(getHostActivity())) {
                        AppLog.debug(logTag, "canShowRotateAd Now");
                        rotateAllowed = false;
                        handler.removeCallbacks(rotateRunnable);
                        handler.post(rotateRunnable);
                    }
                }
            }
        } catch (Exception e) {
            AppLog.error(e);
        }
    }

    /**
     * The checks run in order: ads enabled, network available, counter increment, canShowAd,
     * canLoadAd. The counter is incremented only when online, so offline calls are not counted. A
     * call that passes every check loads a normal (non-direct) interstitial.
     */
    public void showAd() {
        if (!AdScheduler.isAdEnabled(getHostActivity(), logTag)) return;
        AppLog.debug(logTag, "processAd");
        if (!AppUtils.isNetworkAvailable(getHostActivity())) {
            return;
        }
        AdScheduler.incrementAdCounter(getHostActivity());
        if (!AdScheduler.canShowAd(getHostActivity())) return;
        AppLog.debug(logTag, "canShowAd");
        if (!AdScheduler.canLoadAd(getHostActivity(), logTag)) return;

        loadInterstitialAd(false);
    }

    /**
     * Unlike showAd, the direct counter is incremented before the network check, so offline calls
     * still count. It loads with processedDirectAd=true, which uses the "direct_add_progress"
     * preference and reports AdScheduler.onDirectAdShown when an ad is shown.
     */
    private void showDirectAd() {
        if (!AdScheduler.isAdEnabled(getHostActivity(), logTag)) return;
        AppLog.debug(logTag, "processDirectAd");

        AdScheduler.incrementDirectAdCounter(getHostActivity());

        if (!AppUtils.isNetworkAvailable(getHostActivity())) {
            return;
        }

        if (!AdScheduler.canShowDirectAd(getHostActivity())) return;
        AppLog.debug(logTag, "canShowDirectAd");

        if (!AdScheduler.canLoadAd(getHostActivity(), logTag)) return;

        loadInterstitialAd(true);
    }

    /**
     * With "direct_add" false (the default), direct_position 0 runs showAd, and any other value
     * (default 3) runs showDirectAd. With "direct_add" true, only position 0 does anything
     * (showAd). Otherwise the direct ad is left to showDirectAdThen or startActivityWithAd.
     */
    public void showDirectAdOrFallback() {
        if (AdScheduler.isAdEnabled(getHostActivity(), AdScheduler.TAG)) {
            if (!AppUtils.isNetworkAvailable(getHostActivity())) return;

            if (!AppUtils.getBoolean(getHostActivity(), "direct_add", false)) {
                if (AppUtils.getInt(getHostActivity(), "direct_position", 3) == 0) {
                    showAd();
                } else {
                    showDirectAd();
                }
            } else if (AppUtils.getInt(getHostActivity(), "direct_position", 3) == 0) {
                showAd();
            }
        }
    }

    /**
     * The callback receives true when ads are disabled or when AdScheduler declines to show or
     * load. It receives false when offline, when "direct_add" is false or when direct_position is
     * 0. Otherwise the callback goes to the application's processDirectAd. If an exception is
     * caught, the callback is not called at all.
     */
    public void showDirectAdThen(final AdCallback adCallback) {
        try {
            if (!AdScheduler.isAdEnabled(getHostActivity(), AdScheduler.TAG)) {
                if (adCallback != null) {
                    adCallback.onComplete(true);
                }
                return;
            }

            if (!AppUtils.isNetworkAvailable(getHostActivity())) {
                if (adCallback != null) {
                    adCallback.onComplete(false);
                }
                return;
            }

            if (!AppUtils.getBoolean(getHostActivity(), "direct_add", false)) {
                if (adCallback != null) {
                    adCallback.onComplete(false);
                }
                return;
            }

            if (AppUtils.getInt(getHostActivity(), "direct_position", 3) == 0) {
                if (adCallback != null) {
                    adCallback.onComplete(false);
                }
                return;
            }

            AppLog.debug(AdScheduler.TAG, "processDirectAd: increment counter");
            // The counter is advanced before canShowDirectAd is asked, so each qualifying call
            // moves the schedule forward even when no ad follows.
            AdScheduler.incrementDirectAdCounter(getHostActivity());


            // When it is not yet time for a direct ad, the application is asked to check its
            // preloaded interstitial before the caller is told to continue.
            if (!AdScheduler.canShowDirectAd(getHostActivity())) {
                ((MyApplication) getHostActivity().getApplicationContext()).checkPreLoadInterstitialAd();
                if (adCallback != null) {
                    adCallback.onComplete(true);
                }
                return;
            }

            if (!AdScheduler.canLoadAd(getHostActivity(), AdScheduler.TAG)) {
                if (adCallback != null) {
                    adCallback.onComplete(true);
                }
            } else {
                ((MyApplication) getHostActivity().getApplicationContext()).processDirectAd(adCallback);
            }
        } catch (Exception e) {
            AppLog.error(e);
        }
    }

    /**
     * Starts the given activity for a result, possibly after a direct ad. Each early exit starts
     * it directly when both intent and activity are non-null. When either is null, the
     * "direct_add" false and direct_position 0 exits show an ad instead of starting anything.
     */
    public void startActivityWithAd(final Activity activity, final Intent intent, final int requestCode) {
        try {
            if (!AdScheduler.isAdEnabled(getHostActivity(), logTag)) {
                if (intent != null && activity != null) {
                    activity.startActivityForResult(intent, requestCode);
                }
                return;
            }

            if (!AppUtils.isNetworkAvailable(getHostActivity())) {
                if (intent != null && activity != null) {
                    activity.startActivityForResult(intent, requestCode);
                }
                return;
            }

            if (!AppUtils.getBoolean(getHostActivity(), "direct_add", false)) {
                if (intent != null && activity != null) {
                    activity.startActivityForResult(intent, requestCode);
                } else {
                    showDirectAdOrFallback();
                }
                return;
            }

            if (AppUtils.getInt(getHostActivity(), "direct_position", 3) == 0) {
                if (intent != null && activity != null) {
                    activity.startActivityForResult(intent, requestCode);
                } else {
                    showAd();
                }
                return;
            }


            AppLog.debug(logTag, "processDirectAd: increment counter");
            // The direct counter is advanced here as in showDirectAdThen, before canShowDirectAd
            // decides.
            AdScheduler.incrementDirectAdCounter(getHostActivity());

            if (!AdScheduler.canShowDirectAd(getHostActivity())) {
                ((MyApplication) getHostActivity().getApplicationContext()).checkPreLoadInterstitialAd();

                if (intent != null && activity != null) {
                    activity.startActivityForResult(intent, requestCode);
                }
                return;
            }

            // On the ad path, the activity starts only after processDirectAd reports completion,
            // whatever the show_error value, so the next screen opens once the ad flow ends.
            if (!AdScheduler.canLoadAd(getHostActivity(), logTag)) {
                if (intent != null && activity != null) {
                    activity.startActivityForResult(intent, requestCode);
                }
            } else {
                ((MyApplication) getHostActivity().getApplicationContext()).processDirectAd(new AdCallback() {
                    @Override
                    public void onComplete(boolean show_error) {
                        if (intent != null && activity != null) {
                            activity.startActivityForResult(intent, requestCode);
                        }
                    }
                });
            }
        } catch (Exception e) {
            AppLog.error(e);
        }
    }


    /**
     * Preloads through the application only when "direct_add" is true, direct_position is non-zero
     * and the network is available. It does not consult AdScheduler.isAdEnabled.
     */
    public void prefetchDirectAd() {
        try {
            if (!AppUtils.getBoolean(getHostActivity(), "direct_add", false)) {
                return;
            }

            if (AppUtils.getInt(getHostActivity(), "direct_position", 3) == 0) {
                return;
            }

            if (!AppUtils.isNetworkAvailable(getHostActivity())) {
                return;
            }
            ((MyApplication) getHostActivity().getApplicationContext()).preLoadInterstitialAd();
        } catch (Exception e) {
            AppLog.error(e);
        }
    }

    /**
     * processedDirectAd is passed through to the network loaders, where it selects the progress
     * preference and triggers AdScheduler.onDirectAdShown.
     */
    private void loadInterstitialAd(boolean processedDirectAd) {
        try {
            AppLog.debug(logTag, "loadInterstitialAd");

            if (AppUtils.getInt(getHostActivity(), "add_data", 1) == 1) {
                // With both interstitial ids set and "check_previous_load_add_data" true (the
                // default), the network alternates through "previous_load_add_data". Facebook
                // writes false and AdMob writes true on show or error. So a true value loads
                // Facebook, whose show stores false; the next call then loads AdMob, which stores
                // true again.
                if (AppUtils.getString(getHostActivity(), "google_interstitial_id", "ca-app-pub-0000000000000000/2222222222").length() != 0
                        && AppUtils.getString(getHostActivity(), "facebook_interstitial_id", "YOUR_FACEBOOK_INTERSTITIAL_PLACEMENT_ID").length() != 0) {

                    if (AppUtils.getBoolean(getHostActivity(), "check_previous_load_add_data", true)) {
                        if (AppUtils.getBoolean(getHostActivity(), "previous_load_add_data", true)) {
                            loadFacebookInterstitial(processedDirectAd, false);
                        } else {
                            loadAdmobInterstitial(processedDirectAd, false);
                        }
                    } else {
                        // With alternation turned off, add_data 1 always starts with AdMob, while
                        // add_data 2 always starts with Facebook.
                        loadAdmobInterstitial(processedDirectAd, false);
                    }

                } else if (AppUtils.getString(getHostActivity(), "google_interstitial_id", "ca-app-pub-0000000000000000/2222222222").length() != 0) {
                    loadAdmobInterstitial(processedDirectAd, false);
                } else if (AppUtils.getString(getHostActivity(), "facebook_interstitial_id", "YOUR_FACEBOOK_INTERSTITIAL_PLACEMENT_ID").length() != 0) {
                    loadFacebookInterstitial(processedDirectAd, false);
                } else {
                    // No interstitial id is configured, so AdScheduler is told before the StartApp
                    // fallback runs.
                    AdScheduler.onInterstitialIdsMissing(getHostActivity());
                    showFallbackAd();
                }
            } else if (AppUtils.getInt(getHostActivity(), "add_data", 1) == 2) {

                if (AppUtils.getString(getHostActivity(), "google_interstitial_id", "ca-app-pub-0000000000000000/2222222222").length() != 0
                        && AppUtils.getString(getHostActivity(), "facebook_interstitial_id", "YOUR_FACEBOOK_INTERSTITIAL_PLACEMENT_ID").length() != 0) {

                    if (AppUtils.getBoolean(getHostActivity(), "check_previous_load_add_data", true)) {
                        if (AppUtils.getBoolean(getHostActivity(), "previous_load_add_data", true)) {
                            loadFacebookInterstitial(processedDirectAd, false);
                        } else {
                            loadAdmobInterstitial(processedDirectAd, false);
                        }
                    } else {
                        loadFacebookInterstitial(processedDirectAd, false);
                    }

                } else if (AppUtils.getString(getHostActivity(), "facebook_interstitial_id", "YOUR_FACEBOOK_INTERSTITIAL_PLACEMENT_ID").length() != 0) {
                    loadFacebookInterstitial(processedDirectAd, false);
                } else if (AppUtils.getString(getHostActivity(), "google_interstitial_id", "ca-app-pub-0000000000000000/2222222222").length() != 0) {
                    loadAdmobInterstitial(processedDirectAd, false);
                } else {
                    AdScheduler.onInterstitialIdsMissing(getHostActivity());
                    showFallbackAd();
                }
            } else if (AppUtils.getInt(getHostActivity(), "add_data", 1) == 3) {

                // add_data 3 never starts with AdMob here. A missing Facebook id counts as a
                // Facebook error and goes straight to the fallback.
                if (AppUtils.getString(getHostActivity(), "facebook_interstitial_id", "YOUR_FACEBOOK_INTERSTITIAL_PLACEMENT_ID").length() != 0) {
                    loadFacebookInterstitial(processedDirectAd, false);
                } else {
                    AdScheduler.incrementFacebookDirectAdError(getHostActivity());
                    showFallbackAd();
                }
            } else if (AppUtils.getInt(getHostActivity(), "add_data", 1) == 4) {

                if (AppUtils.getString(getHostActivity(), "google_interstitial_id", "ca-app-pub-0000000000000000/2222222222").length() != 0) {
                    loadAdmobInterstitial(processedDirectAd, false);
                } else {
                    AdScheduler.incrementGoogleDirectAdError(getHostActivity());
                    showFallbackAd();
                }
            } else {
                // add_data values outside 1 to 4 skip both networks and use the fallback only.
                showFallbackAd();
            }
        } catch (Exception e) {
            AppLog.error(e);
        }
    }


    /**
     * Builds the dialog once, using the "set_cancelable" preference. It is shown only if
     * "direct_add_progress" (for direct ads) or "show_progress" (otherwise) is true; both default
     * to true. Hiding dismisses and clears the dialog only when it is showing, so a dialog created
     * but not shown is kept for reuse.
     */
    private void showProgress(boolean show, boolean isDirectAdProcessing) {
        try {
            if (show) {
                try {
                    if (progressDialog == null) {
                        progressDialog = new ProgressDialog(AppUtils.getDialogContext(getHostActivity()));
                        progressDialog.setMessage(getString(R.string.please_wait));
                        progressDialog.setTitle("");
                        progressDialog.setIndeterminate(true);
                        progressDialog.setCancelable(AppUtils.getBoolean(getHostActivity(), "set_cancelable", true));
                    }

                    if (isDirectAdProcessing) {
                        if (!AppUtils.getBoolean(getHostActivity(), "direct_add_progress", true)) {
                            return;
                        }
                        progressDialog.show();
                    } else {
                        if (!AppUtils.getBoolean(getHostActivity(), "show_progress", true)) {
                            return;
                        }
                        progressDialog.show();
                    }

                } catch (Exception e) {
                    AppLog.error(e);
                }

            } else {
                if (progressDialog != null && progressDialog.isShowing()) {
                    progressDialog.dismiss();
                    progressDialog = null;
                }
            }
        } catch (Exception e) {
            AppLog.error(e);
        }

    }

    /**
     * A cached ad that is still loaded is shown at once. Otherwise a progress dialog appears and a
     * new ad is loaded, and its listener shows it on load or falls back on error. isRetry marks a
     * load reached as fallback from AdMob, which changes error counting and stops further
     * hand-offs.
     */
    private void loadFacebookInterstitial(final boolean processedDirectAd, final boolean isRetry) {
        AppLog.debug(logTag, "loadFacebookInterstitialAd isRetry:" + isRetry);

        if (facebookInterstitial != null && facebookInterstitial.isAdLoaded()) {
            try {
                AppLog.debug(logTag, "loadFacebookInterstitialAd:interstitialAd already loaded");
                AnalyticsTracker.trackEvent(getHostActivity(), "Google Play Store", "Facebook", "Interstitial Add Displayed");

            } catch (Exception e) {
                AppLog.error(e);
            }
            // Writing false makes the next alternating loadInterstitialAd pick AdMob.
            AppUtils.putBoolean(getHostActivity(), "previous_load_add_data", false);
            if (processedDirectAd) {
                AdScheduler.onDirectAdShown(getHostActivity());
            }
            // Records when an interstitial was last shown, in epoch milliseconds.
            AppUtils.putLong(getHostActivity(), "previous_load_add_timemills", System.currentTimeMillis());
            facebookInterstitial.show();
        } else {

            AppLog.debug(logTag, "loadFacebookInterstitialAd:interstitialAd new loaded");
            showProgress(true, processedDirectAd);

            facebookInterstitial = new InterstitialAd(this, AppUtils.getString(getHostActivity(), "facebook_interstitial_id", "YOUR_FACEBOOK_INTERSTITIAL_PLACEMENT_ID"));
            facebookInterstitial.setAdListener(new InterstitialAdListener() {
                @Override
                public void onLoggingImpression(Ad ad) {
                    AppLog.debug(logTag, "loadFacebookInterstitialAd:onLoggingImpression");
                }

                @Override
                public void onInterstitialDisplayed(Ad ad) {
                    AppLog.debug(logTag, "loadFacebookInterstitialAd:onInterstitialDisplayed");
                }

                // The ad is destroyed and cleared on dismissal, so the next request builds and
                // loads a new one.
                @Override
                public void onInterstitialDismissed(Ad ad) {
                    AppLog.debug(logTag, "loadFacebookInterstitialAd:onInterstitialDismissed");
                    showProgress(false, processedDirectAd);
                    if (facebookInterstitial != null) {
                        facebookInterstitial.destroy();
                        facebookInterstitial = null;
                    }
                }

                @Override
                public void onError(Ad ad, AdError adError) {
                    try {
                        AppLog.debug(logTag, "loadFacebookInterstitialAd:onError" + adError.getErrorMessage());
                        showProgress(false, processedDirectAd);
                        if (facebookInterstitial != null) {
                            facebookInterstitial.destroy();
                            facebookInterstitial = null;
                        }

                        AnalyticsTracker.trackEvent(getHostActivity(), "Google Play Store", "Facebook", "Interstitial Failed To ReceiveAd");

                        AppUtils.putBoolean(getHostActivity(), "previous_load_add_data", false);

                        // A first attempt counts one Facebook error here; a retry counts its error
                        // in the final branch instead.
                        if (!isRetry) {
                            AppLog.debug(AdScheduler.TAG, "!!!!! incrementFacebookDirectAdError !!!!!!!!!!");
                            AdScheduler.incrementFacebookDirectAdError(getHostActivity());
                        }

                        // add_data 1 moves on to AdMob even on a retry; 4 and 2 do so only on a
                        // first attempt. Example with add_data 1 starting at AdMob: AdMob fails
                        // and counts a Google error, then Facebook (retry) fails. Because add_data
                        // is 1, AdMob is tried again as a retry. That failure counts another
                        // Google error and calls showFallbackAd.
                        if (AppUtils.getInt(getHostActivity(), "add_data", 1) == 1
                                || (AppUtils.getInt(getHostActivity(), "add_data", 1) == 4 && !isRetry)) {
                            if (AppUtils.getString(getHostActivity(), "google_interstitial_id", "ca-app-pub-0000000000000000/2222222222").length() != 0) {
                                loadAdmobInterstitial(processedDirectAd, true);
                            } else {
                                AdScheduler.incrementGoogleDirectAdError(getHostActivity());
                                showFallbackAd();
                            }
                        } else if (AppUtils.getInt(getHostActivity(), "add_data", 1) == 2 && !isRetry) {
                            if (AppUtils.getString(getHostActivity(), "google_interstitial_id", "ca-app-pub-0000000000000000/2222222222").length() != 0) {
                                loadAdmobInterstitial(processedDirectAd, true);
                            } else {
                                AdScheduler.incrementGoogleDirectAdError(getHostActivity());
                                showFallbackAd();
                            }
                        } else {
                            if (isRetry) {
                                AppLog.debug(AdScheduler.TAG, "!!!!! incrementFacebookDirectAdError !!!!!!!!!!");
                                AdScheduler.incrementFacebookDirectAdError(getHostActivity());
                            }
                            showFallbackAd();
                        }
                    } catch (Exception e) {
                        AppLog.error(e);
                    }
                }

                @Override
                public void onAdLoaded(Ad ad) {
                    try {
                        AppLog.debug(logTag, "loadFacebookInterstitialAd:onAdLoaded");
                        // The progress dialog is closed before anything is shown, whether or not
                        // the ad reports itself loaded.
                        showProgress(false, processedDirectAd);
                        if (facebookInterstitial != null) {
                            if (facebookInterstitial.isAdLoaded()) {
                                try {
                                    AnalyticsTracker.trackEvent(getHostActivity(), "Google Play Store", "Facebook", "Interstitial Add Displayed");
                                } catch (Exception e) {
                                    AppLog.error(e);
                                }

                                AppLog.debug(logTag, "interstitialAd loaded");
                                AppUtils.putBoolean(getHostActivity(), "previous_load_add_data", false);
                                if (processedDirectAd) {
                                    AdScheduler.onDirectAdShown(getHostActivity());
                                }
                                AppUtils.putLong(getHostActivity(), "previous_load_add_timemills", System.currentTimeMillis());
                                facebookInterstitial.show();
                            }
                        }
                    } catch (Exception e) {
                        AppLog.error(e);
                    }
                }

                // A click ends this ad's use: the dialog closes and the ad is destroyed so a new
                // one loads next time.
                @Override
                public void onAdClicked(Ad ad) {
                    try {
                        AppLog.debug(logTag, "loadFacebookInterstitialAd:onAdClicked");
                        showProgress(false, processedDirectAd);

                        AnalyticsTracker.trackEvent(getHostActivity(), "Google Play Store", "Facebook", "Interstitial Add Clicked");

                        if (facebookInterstitial != null) {
                            facebookInterstitial.destroy();
                            facebookInterstitial = null;
                        }
                    } catch (Exception e) {
                        AppLog.error(e);
                    }
                }
            });
            facebookInterstitial.loadAd();
        }
    }

    /**
     * Mirrors loadFacebookInterstitial, but writes "previous_load_add_data" as true so the next
     * alternating call picks Facebook.
     */
    private void loadAdmobInterstitial(final boolean processedDirectAd, final boolean isRetry) {
        AppLog.debug(logTag, "loadGoogleInterstitialAd isRetry:" + isRetry);
        if (admobInterstitial != null && admobInterstitial.isLoaded()) {
            AppLog.debug(logTag, "loadGoogleInterstitialAd:Ad Already Loaded");

            try {
                AnalyticsTracker.trackEvent(getHostActivity(), "Google Play Store", "Admob", "Interstitial Add Displayed");
            } catch (Exception e) {
                AppLog.error(e);
            }

            AppUtils.putBoolean(getHostActivity(), "previous_load_add_data", true);
            if (processedDirectAd) {
                AdScheduler.onDirectAdShown(getHostActivity());
            }
            AppUtils.putLong(getHostActivity(), "previous_load_add_timemills", System.currentTimeMillis());
            admobInterstitial.show();
        } else {
            AppLog.debug(logTag, "loadGoogleInterstitialAd:Start Ad Loading");
            showProgress(true, processedDirectAd);
            admobInterstitial = new com.google.android.gms.ads.InterstitialAd(this);
            admobInterstitial.setAdUnitId(AppUtils.getString(getHostActivity(), "google_interstitial_id", "ca-app-pub-0000000000000000/2222222222"));
            admobInterstitial.loadAd(new AdRequest.Builder()
                    .addTestDevice(AdSettings2.PRIMARY_TEST_DEVICE)
                    .addTestDevice(AdSettings2.SECONDARY_TEST_DEVICE)
                    .build());
            // Load results are handled here; onAdLoaded shows the ad at once, and onAdFailedToLoad
            // moves on to Facebook or the fallback.
            admobInterstitial.setAdListener(new com.google.android.gms.ads.AdListener() {
                @Override
                public void onAdLoaded() {
                    super.onAdLoaded();
                    try {

                        AppLog.debug(logTag, "loadGoogleInterstitialAd:onAdLoaded");
                        showProgress(false, processedDirectAd);

                        if (admobInterstitial.isLoaded()) {
                            try {
                                AnalyticsTracker.trackEvent(getHostActivity(), "Google Play Store", "Admob", "Interstitial Add Displayed");
                            } catch (Exception e) {
                                AppLog.error(e);
                            }

                            AppUtils.putBoolean(getHostActivity(), "previous_load_add_data", true);
                            if (processedDirectAd) {
                                AdScheduler.onDirectAdShown(getHostActivity());
                            }
                            AppLog.debug(logTag, "loadGoogleInterstitialAd:onAdLoaded show");
                            AppUtils.putLong(getHostActivity(), "previous_load_add_timemills", System.currentTimeMillis());
                            admobInterstitial.show();
                        }
                    } catch (Exception e) {
                        AppLog.error(e);
                    }
                }

                // Opening closes the progress dialog and is recorded as the "Interstitial Add
                // Clicked" event.
                @Override
                public void onAdOpened() {
                    super.onAdOpened();
                    try {

                        AppLog.debug(logTag, "loadGoogleInterstitialAd:onAdOpened");
                        showProgress(false, processedDirectAd);

                        AnalyticsTracker.trackEvent(getHostActivity(), "Google Play Store", "Admob", "Interstitial Add Clicked");

                    } catch (Exception e) {
                        AppLog.error(e);
                    }
                }

                @Override
                public void onAdClicked() {
                    super.onAdClicked();
                    AppLog.debug(logTag, "loadGoogleInterstitialAd:onAdClicked");
                }

                @Override
                public void onAdClosed() {
                    super.onAdClosed();
                    AppLog.debug(logTag, "loadGoogleInterstitialAd:onAdClosed");
                }

                @Override
                public void onAdImpression() {
                    super.onAdImpression();
                    AppLog.debug(logTag, "loadGoogleInterstitialAd:onAdImpression");
                }

                @Override
                public void onAdLeftApplication() {
                    super.onAdLeftApplication();
                    AppLog.debug(logTag, "loadGoogleInterstitialAd:onAdLeftApplication");
                }

                @Override
                public void onAdFailedToLoad(int errorCode) {
                    super.onAdFailedToLoad(errorCode);
                    try {
                        AppLog.debug(logTag, "loadGoogleInterstitialAd:onAdFailedToLoad >>" + errorCode);
                        showProgress(false, processedDirectAd);

                        AnalyticsTracker.trackEvent(getHostActivity(), "Google Play Store", "Admob", "Interstitial Failed To ReceiveAd");

                        AppUtils.putBoolean(getHostActivity(), "previous_load_add_data", true);
                        if (!isRetry) {
                            AppLog.debug(AdScheduler.TAG, "!!!!! incrementGoogleDirectAdError !!!!!!!!!!");
                            AdScheduler.incrementGoogleDirectAdError(getHostActivity());
                        }

                        // add_data 2 moves on to Facebook even on a retry; 3 and 1 do so only on a
                        // first attempt. Example with add_data 2: Facebook fails first, then AdMob
                        // (retry) fails. AdMob hands back to Facebook (retry), and Facebook's
                        // final branch counts a Facebook error and calls showFallbackAd.
                        if (AppUtils.getInt(getHostActivity(), "add_data", 1) == 2
                                || (AppUtils.getInt(getHostActivity(), "add_data", 1) == 3 && !isRetry)) {
                            if (AppUtils.getString(getHostActivity(), "facebook_interstitial_id", "YOUR_FACEBOOK_INTERSTITIAL_PLACEMENT_ID").length() != 0) {
                                loadFacebookInterstitial(processedDirectAd, true);
                            } else {
                                AdScheduler.incrementFacebookDirectAdError(getHostActivity());
                                showFallbackAd();
                            }
                        } else if (AppUtils.getInt(getHostActivity(), "add_data", 1) == 1 && !isRetry) {
                            if (AppUtils.getString(getHostActivity(), "facebook_interstitial_id", "YOUR_FACEBOOK_INTERSTITIAL_PLACEMENT_ID").length() != 0) {
                                loadFacebookInterstitial(processedDirectAd, true);
                            } else {
                                AdScheduler.incrementFacebookDirectAdError(getHostActivity());
                                showFallbackAd();
                            }
                        } else {
                            // On a retry the error was not counted at the top, so it is counted
                            // here before the fallback.
                            if (isRetry) {
                                AppLog.debug(AdScheduler.TAG, "!!!!! incrementGoogleDirectAdError !!!!!!!!!!");
                                AdScheduler.incrementGoogleDirectAdError(getHostActivity());
                            }
                            showFallbackAd();
                        }
                    } catch (Exception e) {
                        AppLog.error(e);
                    }
                }
            });
        }
    }

    /**
     * Counts whole days from the stored "last_user_update_data" (dd-MM-yyyy, or
     * AdSettings2.DEFAULT_LAST_UPDATE_DATE when absent) to today. Both dates are converted to
     * yyyy-MM-dd before AppUtils.getDayDifference. A stored date two days back gives 2.
     */
    private void showFallbackAd() {
        String last_update = AppUtils.getString(getHostActivity(), "last_user_update_data", AdSettings2.DEFAULT_LAST_UPDATE_DATE);
        String current_update = AppUtils.formatDate(new Date().getTime(), "dd-MM-yyyy");
        int day_different = AppUtils.getDayDifference(AppUtils.convertDateFormat(last_update, "dd-MM-yyyy", "yyyy-MM-dd"), AppUtils.convertDateFormat(current_update, "dd-MM-yyyy", "yyyy-MM-dd"));

        AppLog.debug(logTag, "last_update:" + last_update);
        AppLog.debug(logTag, "current_update:" + current_update);
        AppLog.debug(logTag, "day_different:" + day_different);
        // For add_data 1 to 4, the day count is ignored: an enabled StartApp shows a full-screen
        // ad, otherwise startAppAd.onBackPressed is called.
        if (AppUtils.getInt(getHostActivity(), "add_data", 1) == 2
                || AppUtils.getInt(getHostActivity(), "add_data", 1) == 3
                || AppUtils.getInt(getHostActivity(), "add_data", 1) == 1
                || AppUtils.getInt(getHostActivity(), "add_data", 1) == 4) {
            if (AdSettings2.isStartAppEnabled(getHostActivity())) {
                loadStartAppFullScreenAd();
            } else {
                if (startAppAd != null) {
                    startAppAd.onBackPressed();
                }
            }
            return;
        }

        // Only other add_data values reach here. With one or more days elapsed, a disabled
        // StartApp leads to the rewarded ad. Under one day, an enabled StartApp leads to the
        // full-screen ad; the remaining cases call onBackPressed.
        if (day_different >= 1) {
            if (AdSettings2.isStartAppEnabled(getHostActivity())) {
                if (startAppAd != null) {
                    startAppAd.onBackPressed();
                }
            } else {
                loadStartAppRewardedAd();
            }
        } else {
            if (AdSettings2.isStartAppEnabled(getHostActivity())) {
                loadStartAppFullScreenAd();
            } else {
                if (startAppAd != null) {
                    startAppAd.onBackPressed();
                }
            }
        }


    }


    /**
     * Loads through the shared startAppAd in AUTOMATIC mode and shows it only if isReady reports
     * true when the ad arrives. The display callbacks record shown, clicked and not-shown events.
     */
    private void loadStartAppFullScreenAd() {
        startAppAd.loadAd(StartAppAd.AdMode.AUTOMATIC, new AdEventListener() {
            @Override
            public void onReceiveAd(com.startapp.android.publish.adsCommon.Ad ad) {
                if (startAppAd.isReady()) {
                    try {
                        startAppAd.showAd(new AdDisplayListener() {
                            @Override
                            public void adHidden(com.startapp.android.publish.adsCommon.Ad ad) {
                                AppLog.debug(logTag, "loadStartAppFullScreenAd: adHidden");
                            }

                            @Override
                            public void adDisplayed(com.startapp.android.publish.adsCommon.Ad ad) {
                                AppLog.debug(logTag, "loadStartAppFullScreenAd: adDisplayed");
                                AnalyticsTracker.trackEvent(getHostActivity(), "Google Play Store", "Start App", "Interstitial Add Displayed");

                            }

                            @Override
                            public void adClicked(com.startapp.android.publish.adsCommon.Ad ad) {
                                try {
                                    AppLog.debug(logTag, "loadStartAppFullScreenAd: adClicked");
                                    AnalyticsTracker.trackEvent(getHostActivity(), "Google Play Store", "Start App", "Interstitial Add Clicked");
                                } catch (Exception e) {
                                    AppLog.error(e);
                                }
                            }

                            @Override
                            public void adNotDisplayed(com.startapp.android.publish.adsCommon.Ad ad) {
                                try {
                                    AppLog.debug(logTag, "loadStartAppFullScreenAd: adNotDisplayed");
                                    AnalyticsTracker.trackEvent(getHostActivity(), "Google Play Store", "Start App", "Interstitial Failed To ReceiveAd");
                                } catch (Exception e) {
                                    AppLog.error(e);
                                }
                            }
                        });
                    } catch (Exception e) {
                        AppLog.error(e);
                    }
                }
            }

            @Override
            public void onFailedToReceiveAd(com.startapp.android.publish.adsCommon.Ad ad) {
                try {
                    AppLog.debug(logTag, "loadStartAppFullScreenAd: onFailedToReceiveAd");

                    AnalyticsTracker.trackEvent(getHostActivity(), "Google Play Store", "Start App", "Interstitial Failed To ReceiveAd");
                } catch (Exception e) {
                    AppLog.error(e);
                }
            }
        });
    }

    /**
     * Uses a separate StartAppAd instance for the rewarded video. Storing today's date when the ad
     * arrives keeps day_different at 0 until the next day, so showFallbackAd does not pick this
     * again that day. If the video fails, the full-screen ad is tried instead.
     */
    private void loadStartAppRewardedAd() {
        final StartAppAd rewardedAd = new StartAppAd(this);
        rewardedAd.setVideoListener(new VideoListener() {
            @Override
            public void onVideoCompleted() {
                try {
                    AnalyticsTracker.trackEvent(getHostActivity(), "Google Play Store", "Start App", "Rewarded Add Clicked");
                } catch (Exception e) {
                    AppLog.error(e);
                }
            }
        });
        rewardedAd.loadAd(StartAppAd.AdMode.REWARDED_VIDEO, new AdEventListener() {
            @Override
            public void onReceiveAd(com.startapp.android.publish.adsCommon.Ad ad) {
                try {
                    AnalyticsTracker.trackEvent(getHostActivity(), "Google Play Store", "Start App", "Rewarded Add Displayed");

                    String dd = AppUtils.formatDate(new Date().getTime(), "dd-MM-yyyy");
                    AppUtils.putString(getHostActivity(), "last_user_update_data", "" + dd);

                    rewardedAd.showAd();
                } catch (Exception e) {
                    AppLog.error(e);
                }
            }

            @Override
            public void onFailedToReceiveAd(com.startapp.android.publish.adsCommon.Ad ad) {
                try {
                    AnalyticsTracker.trackEvent(getHostActivity(), "Google Play Store", "Admob", "Rewarded Failed To ReceiveAd");

                    loadStartAppFullScreenAd();
                } catch (Exception e) {
                    AppLog.error(e);
                }
            }
        });
    }

    /**
     * When the system would show a rationale for write or read, only that one permission is
     * requested. On the first call with no rationale, both are requested and "firstTimePermission"
     * is cleared. Later calls with no rationale show the helper's dialog instead. Results arrive
     * in the activity's permission callback under requestCode.
     */
    @TargetApi(16)
    public void requestStoragePermissions(int requestCode) {
        boolean isFirstTime = AppUtils.getBoolean(getHostActivity(), "firstTimePermission", true);
        if (ActivityCompat.shouldShowRequestPermissionRationale(getHostActivity(), "android.permission.WRITE_EXTERNAL_STORAGE")) {
            ActivityCompat.requestPermissions(getHostActivity(), new String[]{"android.permission.WRITE_EXTERNAL_STORAGE"},
                    requestCode);
        } else if (ActivityCompat.shouldShowRequestPermissionRationale(getHostActivity(), "android.permission.READ_EXTERNAL_STORAGE")) {
            ActivityCompat.requestPermissions(getHostActivity(), new String[]{"android.permission.READ_EXTERNAL_STORAGE"},
                    requestCode);
        } else if (isFirstTime) {
            AppUtils.putBoolean(getHostActivity(), "firstTimePermission", false);
            ActivityCompat.requestPermissions(getHostActivity(), new String[]{"android.permission.WRITE_EXTERNAL_STORAGE", "android.permission.READ_EXTERNAL_STORAGE"},
                    requestCode);
        } else {
            permissionHelper.showPermissionDialog(getHostActivity());
        }
    }

    /**
     * Below API 23 (Marshmallow), storage permissions are granted at install, so the result is
     * true. From API 23, it is true only when write and read external storage are both granted.
     */
    public boolean hasStoragePermissions() {

        boolean hasPermissions = true;
        int apiVersion = android.os.Build.VERSION.SDK_INT;
        if (apiVersion >= Build.VERSION_CODES.M) {
            if (ContextCompat.checkSelfPermission(getHostActivity(), android.Manifest.permission.WRITE_EXTERNAL_STORAGE)
                    != PackageManager.PERMISSION_GRANTED) {
                hasPermissions = false;
            } else if (ContextCompat.checkSelfPermission(getHostActivity(), android.Manifest.permission.READ_EXTERNAL_STORAGE)
                    != PackageManager.PERMISSION_GRANTED) {
                hasPermissions = false;
            }

        }
        return hasPermissions;
    }
}
