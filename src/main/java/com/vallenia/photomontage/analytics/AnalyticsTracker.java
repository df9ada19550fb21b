package com.vallenia.photomontage.analytics;

import android.content.Context;

/** SKELETON: implemented by the utilities work. */
public class AnalyticsTracker {
    public static void init(Context context) { }
    public static void trackEvent(Context context, String category, String action, String label) { }
    public static void trackScreen(Context context, String screen) { }
    public static void trackInstallSource(Context context, String source) { }
}
