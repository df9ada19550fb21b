/*
 * Groups fixed ad switches with the app's store and share actions. Every action builds an intent
 * and goes through one start helper. That helper adds the new-task flag when the context is not an
 * Activity, so the actions also work from an application context.
 */
package com.vallenia.photomontage.util;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;

import com.nameeditorinstyle.nameart.R;

/**
 * Fixed ad settings (test devices, the StartApp switch) and the store actions: rate, share, open
 * an app's store page or the app itself.
 */
public class AdSettings2 {
    public static final String PRIMARY_TEST_DEVICE = "3F12A90CCA79CE1286A2A50D42C1E15C";
    public static final String SECONDARY_TEST_DEVICE = "9C65EAA41E40903290FDF36DC8CD9F73";
    /** The day the rewarded StartApp ad was last received when it never was. */
    public static final String DEFAULT_LAST_UPDATE_DATE = "01-01-2016";
    public static final String DEVELOPER_NAME = "Photo Apps Team";

    /** Whether the StartApp full-screen ad serves as the last fallback. */
    private static final boolean START_APP_ENABLED = true;

    private static final String STORE_APP_URL = "market://details?id=";
    private static final String STORE_WEB_URL = "https://play.google.com/store/apps/details?id=";

    /**
     * Ignores the context and always returns the compiled-in switch.
     */
    public static boolean isStartAppEnabled(Context context) {
        return START_APP_ENABLED;
    }

    public static void rateApp(Context context) {
        openPlayStore(context, context.getPackageName());
    }

    /**
     * The shared text fills msg_share_app with the app name and the store web link of this
     * package, and the system chooser lets the user pick the target app.
     */
    public static void shareApp(Context context) {
        String appName = context.getString(R.string.app_name);
        Intent share = new Intent(Intent.ACTION_SEND);
        share.setType("text/plain");
        share.putExtra(Intent.EXTRA_SUBJECT, appName);
        share.putExtra(Intent.EXTRA_TEXT, context.getString(R.string.msg_share_app, appName, STORE_WEB_URL + context.getPackageName()));
        start(context, Intent.createChooser(share, context.getString(R.string.title_share_via)));
    }

    /** The store app's page of the package, or the store's web page when no store app handles it. */
    public static void openPlayStore(Context context, String packageName) {
        try {
            start(context, new Intent(Intent.ACTION_VIEW, Uri.parse(STORE_APP_URL + packageName)));
        } catch (ActivityNotFoundException e) {
            start(context, new Intent(Intent.ACTION_VIEW, Uri.parse(STORE_WEB_URL + packageName)));
        }
    }

    /**
     * The launch intent is null when the package is not installed or has no launcher activity, and
     * then nothing happens.
     */
    public static void launchApp(Context context, String packageName) {
        Intent launch = context.getPackageManager().getLaunchIntentForPackage(packageName);
        if (launch != null) {
            start(context, launch);
        }
    }

    /**
     * Starting an activity from a non-Activity context without FLAG_ACTIVITY_NEW_TASK makes the
     * platform throw, so the flag is added just for those contexts.
     */
    private static void start(Context context, Intent intent) {
        if (!(context instanceof Activity)) {
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }
        context.startActivity(intent);
    }
}
