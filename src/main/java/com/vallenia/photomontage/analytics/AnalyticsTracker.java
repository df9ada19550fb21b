/*
 * Every method is static and keeps no state, so calls need no init first. The context is read only
 * by init, for its package name.
 */
package com.vallenia.photomontage.analytics;

import android.content.Context;

import com.vallenia.photomontage.util.AppLog;

/** Records screens and events. No analytics service is reachable, so each one goes to the log. */
public class AnalyticsTracker {
    public static final String TAG = "AnalyticsTracker";

    public static void init(Context context) {
        AppLog.debug(TAG, "init " + context.getPackageName());
    }

    public static void trackEvent(Context context, String category, String action, String label) {
        // Null arguments just print as null in the line.
        AppLog.debug(TAG, "event " + category + " / " + action + " / " + label);
    }

    public static void trackScreen(Context context, String screen) {
        AppLog.debug(TAG, "screen " + screen);
    }

    public static void trackInstallSource(Context context, String source) {
        AppLog.debug(TAG, "install source " + source);
    }
}
