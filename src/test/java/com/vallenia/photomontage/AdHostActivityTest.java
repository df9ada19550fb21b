/*
 * Robolectric tests that drive the ad screens and check the outcome through the preference
 * counters, the analytics log and the callback flags. They cover the banner fallback chain, the
 * interstitial pacing by position and interval, the error cap and every branch of
 * showDirectAdThen. The main looper is run to idle after each call so that posted ad listener
 * calls are handled before the asserts.
 */
package com.vallenia.photomontage;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Looper;
import android.view.View;
import android.widget.LinearLayout;

import com.nameeditorinstyle.nameart.R;
import com.vallenia.photomontage.analytics.AnalyticsTracker;
import com.vallenia.photomontage.util.AdCallback;
import com.vallenia.photomontage.util.AppUtils;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLog;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class AdHostActivityTest {
    /**
     * The same application context the screens use, so values written here reach them through
     * AppUtils.
     */
    private final Context app = RuntimeEnvironment.getApplication();

    /** Each interstitial load ends in the stand-ins' "no fill", which counts a Facebook error first. */
    private int facebookErrors() {
        return AppUtils.getInt(app, "direct_ad_facebook_error_count", 0);
    }

    @Test
    public void bannerForAddData1WalksAdmobRetryFacebookStartAppThenHides() {
        // Preferences are written before the activity is built because the screen reads them while
        // it starts.
        AppUtils.putInt(app, "add_data", 1);
        // The screen asks for its banner when online; starting it runs the main looper, so each
        // "no fill" reaches its listener and the chain runs to its end.
        MyGallaryActivity gallery = Robolectric.buildActivity(MyGallaryActivity.class).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        List<String> walk = new ArrayList<>();
        // Keeps only the banner steps of the analytics log, in order, and drops each message's
        // text up to and including the first " / ".
        for (ShadowLog.LogItem item : ShadowLog.getLogsForTag(AnalyticsTracker.TAG)) {
            if (item.msg.contains("Banner")) {
                walk.add(item.msg.substring(item.msg.indexOf(" / ") + 3));
            }
        }
        // The expected chain for add_data 1: a failure, one retry and another failure on the first
        // network, then a failure on each fallback.
        assertEquals(Arrays.asList(
                "Admob / Banner Failed To ReceiveAd", "Admob / Banner Add Retry",
                "Admob / Banner Failed To ReceiveAd",
                "Facebook / Banner Failed To ReceiveAd",
                "Start App / Banner Failed To ReceiveAd"), walk);
        LinearLayout container = (LinearLayout) gallery.findViewById(R.id.adLayout);
        // After the last fallback fails, the container is hidden, emptied and its tag is left
        // null.
        assertEquals(View.GONE, container.getVisibility());
        assertEquals(0, container.getChildCount());
        assertEquals(null, container.getTag());
    }

    @Test
    public void showAdCountsCallsAndGatesByPositionAndImpressionsInterval() {
        AppUtils.putInt(app, "interstitial_position", 2);
        // A cap of 100 keeps the error counters from blocking loads during this test.
        AppUtils.putInt(app, "max_ad_error_count", 100);
        // The screen's own showAd is call 1.
        BackgroundActivity screen = Robolectric.buildActivity(BackgroundActivity.class).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(0, facebookErrors());

        // With position 2 the count of 2 is due; no fill is returned, so the Facebook error count
        // goes to 1.
        screen.showAd(); // 2: loads
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(1, facebookErrors());
        screen.showAd(); // 3
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(1, facebookErrors());

        // One-hour interval, with the last interstitial 30 minutes ago, so canLoadAd refuses call
        // 4 even though 4 % 2 == 0.
        AppUtils.putLong(app, "impressions_interval", 60 * 60 * 1000L);
        AppUtils.putLong(app, "previous_load_add_timemills", System.currentTimeMillis() - 30 * 60 * 1000L);
        screen.showAd(); // 4: due, but an interstitial was shown 30 minutes ago
        screen.showAd(); // 5
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(1, facebookErrors());

        // Now 61 minutes have passed, so call 6 is due and loads, and the error count reaches 2.
        AppUtils.putLong(app, "previous_load_add_timemills", System.currentTimeMillis() - 61 * 60 * 1000L);
        screen.showAd(); // 6
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(2, facebookErrors());
    }

    @Test
    public void directAdErrorCountsStopLoadsAtMaxAdErrorCount() {
        BackgroundActivity screen = Robolectric.buildActivity(BackgroundActivity.class).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        // Position 1 makes every call due, and a cap of 2 blocks loads once any counter reaches 2.
        AppUtils.putInt(app, "interstitial_position", 1);
        AppUtils.putInt(app, "max_ad_error_count", 2);
        AppUtils.putInt(app, "direct_ad_facebook_error_count", 0);
        AppUtils.putInt(app, "direct_ad_google_error_count", 0);

        // add_data 1: Facebook fails, the Admob retry fails; each counts one error.
        for (int call = 0; call < 3; call++) {
            screen.showAd();
            shadowOf(Looper.getMainLooper()).idle();
        }
        assertEquals(2, facebookErrors());
        assertEquals(2, AppUtils.getInt(app, "direct_ad_google_error_count", 0));

        // With both interstitial ids empty no network is asked; each such call counts an error too.
        AppUtils.putInt(app, "direct_ad_facebook_error_count", 0);
        AppUtils.putInt(app, "direct_ad_google_error_count", 0);
        // With both ids empty, each due call raises direct_ad_error_count; the third is blocked
        // first, so the count stays at 2.
        AppUtils.putString(app, "google_interstitial_id", "");
        AppUtils.putString(app, "facebook_interstitial_id", "");
        for (int call = 0; call < 3; call++) {
            screen.showAd();
            shadowOf(Looper.getMainLooper()).idle();
        }
        assertEquals(2, AppUtils.getInt(app, "direct_ad_error_count", 0));
    }

    @Test
    public void showDirectAdThenCompletesItsCallbackInEveryBranch() {
        BackgroundActivity screen = Robolectric.buildActivity(BackgroundActivity.class).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        // Flags in call order, one entry for each showDirectAdThen below.
        final List<Boolean> results = new ArrayList<>();
        AdCallback callback = new AdCallback() {
            @Override
            public void onComplete(boolean show_error) {
                results.add(show_error);
            }
        };
        // Ad-free window earned with a rewarded video.
        AppUtils.putLong(app, "rewarded_video_ad_impressions_interval_temp", 10 * 60 * 1000L);
        AppUtils.putLong(app, "rewarded_video_ad_previous_load_add_timemills", System.currentTimeMillis());
        screen.showDirectAdThen(callback);
        AppUtils.putLong(app, "rewarded_video_ad_previous_load_add_timemills", System.currentTimeMillis() - 11 * 60 * 1000L);

        ConnectivityManager connectivity = (ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo network = connectivity.getActiveNetworkInfo();
        // Call 2 runs with no active network and hands on false; the network is put back
        // afterwards.
        shadowOf(connectivity).setActiveNetworkInfo(null);
        screen.showDirectAdThen(callback);
        shadowOf(connectivity).setActiveNetworkInfo(network);

        // Call 3 has direct ads switched off and call 4 has position 0; both hand on false.
        AppUtils.putBoolean(app, "direct_add", false);
        screen.showDirectAdThen(callback);
        AppUtils.putBoolean(app, "direct_add", true);
        AppUtils.putInt(app, "direct_position", 0);
        screen.showDirectAdThen(callback);

        // Call 5 is the first counted call of 2 and not due, and call 6 is due but blocked by the
        // interval; both hand on true.
        AppUtils.putInt(app, "direct_position", 2);
        screen.showDirectAdThen(callback); // counted 1 of 2: not due
        AppUtils.putLong(app, "impressions_interval", 60 * 60 * 1000L);
        AppUtils.putLong(app, "previous_load_add_timemills", System.currentTimeMillis());
        screen.showDirectAdThen(callback); // due, held back by the interval
        AppUtils.putLong(app, "impressions_interval", 0L);
        screen.showDirectAdThen(callback); // due: no preloaded interstitial, so done at once
        shadowOf(Looper.getMainLooper()).idle();

        // Call 7 is due and allowed but has no preloaded interstitial, so it completes with false.
        assertEquals(Arrays.asList(true, false, false, false, true, true, false), results);
    }
}
