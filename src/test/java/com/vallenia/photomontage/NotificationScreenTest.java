/*
 * Robolectric test of MyAlertDialogActivity, the screen a notification opens, run four times with
 * different extras through open. For each run it checks the one activity the screen started, if
 * any, that the screen is finishing, and the value AppUtils stored under notification_open. The
 * shadow package manager is changed partway through, so the installed-app case depends on the
 * registration just before it.
 */
package com.vallenia.photomontage;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.ComponentName;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageInfo;
import android.net.Uri;
import android.os.Looper;

import com.vallenia.photomontage.util.AppUtils;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowPackageManager;

/** The screen a notification opens: it follows the notification's app_url and closes. */
@RunWith(RobolectricTestRunner.class)
public class NotificationScreenTest {
    /**
     * Prefix of store web links; a package id is appended to it to form app_url.
     */
    private static final String STORE_URL = "https://play.google.com/store/apps/details?id=";

    /**
     * Builds an explicit intent carrying the given extras. It idles the main looper afterwards so
     * work posted during start-up has run before the checks.
     */
    private MyAlertDialogActivity open(Intent extras) {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), MyAlertDialogActivity.class).putExtras(extras);
        MyAlertDialogActivity activity = Robolectric.buildActivity(MyAlertDialogActivity.class, intent).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        return activity;
    }

    @Test
    public void appUrlOpensTheStoreTheAppOrTheLink() {
        Application app = RuntimeEnvironment.getApplication();

        // a store link of an app not installed: its store page; the opening is recorded
        MyAlertDialogActivity activity = open(new Intent().putExtra("app_url", STORE_URL + "com.example.other").putExtra("notify_open", true));
        Intent started = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, started.getAction());
        // A store web link for an app that is not installed becomes a market: scheme Uri with the
        // same id query.
        assertEquals(Uri.parse("market://details?id=com.example.other"), started.getData());
        assertTrue(activity.isFinishing());
        // notify_open true stores 1; the default of -1 would show that nothing was stored.
        assertEquals(1, AppUtils.getInt(app, "notification_open", -1));

        // a store link of an installed app: the app itself
        ShadowPackageManager packages = shadowOf(app.getPackageManager());
        PackageInfo info = new PackageInfo();
        info.packageName = "com.example.installed";
        packages.installPackage(info);
        ComponentName launcher = new ComponentName("com.example.installed", "com.example.installed.Main");
        packages.addActivityIfNotPresent(launcher);
        IntentFilter filter = new IntentFilter(Intent.ACTION_MAIN);
        filter.addCategory(Intent.CATEGORY_LAUNCHER);
        // The package is given an activity with a MAIN and LAUNCHER filter, so a launch intent for
        // it can be resolved.
        packages.addIntentFilterForActivity(launcher, filter);
        activity = open(new Intent().putExtra("app_url", STORE_URL + "com.example.installed").putExtra("notify_open", true));
        assertEquals(launcher, shadowOf(activity).getNextStartedActivity().getComponent());
        assertTrue(activity.isFinishing());

        // any other link: viewed; no "notify_open" records 0
        activity = open(new Intent().putExtra("app_url", "https://example.com/news"));
        started = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, started.getAction());
        assertEquals(Uri.parse("https://example.com/news"), started.getData());
        assertTrue(activity.isFinishing());
        // The previous run stored 1, so reading 0 here shows the key is written on every link, not
        // only when notify_open is set.
        assertEquals(0, AppUtils.getInt(app, "notification_open", -1));

        // no link: nothing opens, the screen closes at once
        activity = open(new Intent().putExtra("title", "News"));
        // Without app_url, no activity is started at all.
        assertNull(shadowOf(activity).getNextStartedActivity());
        assertTrue(activity.isFinishing());
    }
}
