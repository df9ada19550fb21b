/*
 * Ad pacing rules kept as counters and times in the app's shared preferences, so they last across
 * screens and launches. Callers first check isAdEnabled, then bump a counter and ask the matching
 * canShow method whether this call is the due one, then ask canLoadAd before going to a network.
 * Failures reported by callers raise the error counters, and these block canLoadAd once they reach
 * the cap. Showing a direct ad resets only the direct counter. The interstitial and rotate
 * counters only grow, and the modulo test picks every Nth value.
 */
package com.vallenia.photomontage.util;

import android.content.Context;

/**
 * The ad rules, read from the settings that SplashActivity stores.
 * <ul>
 * <li>Ads are off only while the ad-free time earned with rewarded videos runs.</li>
 * <li>Interstitial and rotate: every Nth counted call may show (N = interstitial_position /
 * rotate_position; below 1 never).</li>
 * <li>Direct: due once direct_position calls were counted since the last direct ad shown, and it
 * stays due until one is shown.</li>
 * <li>A load needs impressions_interval ms since the last interstitial shown, and every
 * direct-ad error count below max_ad_error_count.</li>
 * </ul>
 */
public class AdScheduler {
    public static final String TAG = "AdScheduler";

    /**
     * Used when the position preference was never stored, so by default every third counted call
     * is due.
     */
    private static final int DEFAULT_POSITION = 3;
    private static final int DEFAULT_MAX_AD_ERROR_COUNT = 5;

    /**
     * Preference keys of the counters; they share the file that AppUtils reads and writes.
     */
    private static final String INTERSTITIAL_COUNT = "interstitial_ad_count";
    private static final String DIRECT_COUNT = "direct_ad_count";
    private static final String ROTATE_COUNT = "rotate_ad_count";
    private static final String ERROR_COUNT = "direct_ad_error_count";
    private static final String FACEBOOK_ERROR_COUNT = "direct_ad_facebook_error_count";
    private static final String GOOGLE_ERROR_COUNT = "direct_ad_google_error_count";

    /**
     * Both times default to 0, so with nothing stored since is the current time, adFree is 0 and
     * ads stay on; e.g. a 600000 ms window with the reward 180000 ms ago gives false and logs
     * 420000 ms more.
     */
    public static boolean isAdEnabled(Context context, String tag) {
        long adFree = AppUtils.getLong(context, "rewarded_video_ad_impressions_interval_temp", 0);
        long since = System.currentTimeMillis() - AppUtils.getLong(context, "rewarded_video_ad_previous_load_add_timemills", 0);
        if (since < adFree) {
            AppLog.debug(tag, "ads off for " + (adFree - since) + " ms more");
            return false;
        }
        return true;
    }

    public static void incrementAdCounter(Context context) {
        increment(context, INTERSTITIAL_COUNT);
    }

    /**
     * Meant to be called after incrementAdCounter; e.g. with position 3 the counts 3, 6 and 9
     * pass, and a count of 0 passes as well.
     */
    public static boolean canShowAd(Context context) {
        return everyNth(context, INTERSTITIAL_COUNT, "interstitial_position");
    }

    public static void incrementDirectAdCounter(Context context) {
        increment(context, DIRECT_COUNT);
    }

    /**
     * Uses >= rather than a modulo, so once the count reaches the position every later call stays
     * due until onDirectAdShown sets it back to 0; a position of 0 or less never makes a direct ad
     * due.
     */
    public static boolean canShowDirectAd(Context context) {
        int position = AppUtils.getInt(context, "direct_position", DEFAULT_POSITION);
        return position > 0 && AppUtils.getInt(context, DIRECT_COUNT, 0) >= position;
    }

    /** A direct ad was shown: the next one is due after direct_position more calls. */
    public static void onDirectAdShown(Context context) {
        AppUtils.putInt(context, DIRECT_COUNT, 0);
    }

    public static void incrementRotateAdCounter(Context context) {
        increment(context, ROTATE_COUNT);
    }

    public static boolean canShowRotateAd(Context context) {
        return everyNth(context, ROTATE_COUNT, "rotate_position");
    }

    /**
     * Two gates in order: the interval since the last interstitial load time, then the three error
     * counters; e.g. interval 3600000 with the last load 1800000 ms ago leaves 1800000 ms and
     * returns false.
     */
    public static boolean canLoadAd(Context context, String tag) {
        long since = System.currentTimeMillis() - AppUtils.getLong(context, "previous_load_add_timemills", 0);
        long interval = AppUtils.getLong(context, "impressions_interval", 0);
        if (since < interval) {
            AppLog.debug(tag, "canLoadAd: " + (interval - since) + " ms left of impressions_interval");
            return false;
        }
        int max = AppUtils.getInt(context, "max_ad_error_count", DEFAULT_MAX_AD_ERROR_COUNT);
        // Any single counter at or above the cap is enough to block; nothing in this class lowers
        // the error counters.
        if (AppUtils.getInt(context, ERROR_COUNT, 0) >= max
                || AppUtils.getInt(context, FACEBOOK_ERROR_COUNT, 0) >= max
                || AppUtils.getInt(context, GOOGLE_ERROR_COUNT, 0) >= max) {
            AppLog.debug(tag, "canLoadAd: max_ad_error_count " + max + " reached");
            return false;
        }
        return true;
    }

    public static void incrementFacebookDirectAdError(Context context) {
        increment(context, FACEBOOK_ERROR_COUNT);
    }

    public static void incrementGoogleDirectAdError(Context context) {
        increment(context, GOOGLE_ERROR_COUNT);
    }

    /** Both interstitial ids are empty: no network could be asked, which counts as an error. */
    public static void onInterstitialIdsMissing(Context context) {
        increment(context, ERROR_COUNT);
    }

    /**
     * A read followed by a write with a default of 0, so the first increment of a key stores 1.
     */
    private static void increment(Context context, String key) {
        AppUtils.putInt(context, key, AppUtils.getInt(context, key, 0) + 1);
    }

    private static boolean everyNth(Context context, String countKey, String positionKey) {
        int position = AppUtils.getInt(context, positionKey, DEFAULT_POSITION);
        // The position > 0 test comes first and short-circuits, so a stored 0 never reaches the
        // modulo and never divides by zero.
        return position > 0 && AppUtils.getInt(context, countKey, 0) % position == 0;
    }
}
