package com.vallenia.photomontage.util;

import android.content.Context;

/** SKELETON: implemented by the utilities work. */
public class AdScheduler {
    public static final String TAG = "AdScheduler";

    public static boolean isAdEnabled(Context context, String tag) { return false; }
    public static void incrementAdCounter(Context context) { }
    public static boolean canShowAd(Context context) { return false; }
    public static boolean canLoadAd(Context context, String tag) { return false; }
    public static void incrementDirectAdCounter(Context context) { }
    public static boolean canShowDirectAd(Context context) { return false; }
    public static void incrementRotateAdCounter(Context context) { }
    public static boolean canShowRotateAd(Context context) { return false; }
    public static void incrementFacebookDirectAdError(Context context) { }
    public static void incrementGoogleDirectAdError(Context context) { }
    public static void onDirectAdShown(Context context) { }
    public static void onInterstitialIdsMissing(Context context) { }
}
