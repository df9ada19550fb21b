package com.vallenia.photomontage.util;

import android.content.Context;

/** SKELETON: implemented by the utilities work. */
public class AdSettings2 {
    public static final String PRIMARY_TEST_DEVICE = "";
    public static final String SECONDARY_TEST_DEVICE = "";
    public static final String DEFAULT_LAST_UPDATE_DATE = "01-01-2016";
    public static final String DEVELOPER_NAME = "";

    public static boolean isStartAppEnabled(Context context) { return false; }
    public static void rateApp(Context context) { }
    public static void shareApp(Context context) { }
    public static void openPlayStore(Context context, String packageName) { }
    public static void launchApp(Context context, String packageName) { }
}
