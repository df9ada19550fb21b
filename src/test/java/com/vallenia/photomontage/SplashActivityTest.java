/*
 * Tests SplashActivity, the home screen, under Robolectric. On start it either requests settings
 * and a more-apps list from AppServer when a network is active, or applies the JSON stored under
 * last_responce_data when offline. Either way it writes values through AppUtils, shows or hides
 * the ideas button, fills list_more_apps and may show an update dialog. setOnline swaps the shadow
 * ConnectivityManager's active network and returns the old one so a test can restore it. idle
 * advances the main looper's clock, and waitUntil mixes looper time with real sleeps for network
 * work.
 */
package com.vallenia.photomontage;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Looper;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import com.android.objects.MetaDataCategory;
import com.android.objects.MoreAppData;
import com.google.gson.Gson;
import com.google.gson.JsonObject;
import com.nameeditorinstyle.nameart.R;
import com.vallenia.photomontage.util.AppUtils;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.time.Duration;
import java.util.concurrent.Callable;

import appserver.AppServer;

/** The home screen: start-up online (against the server replacement) and offline, and its actions. */
@RunWith(RobolectricTestRunner.class)
public class SplashActivityTest {
    /**
     * Shared by helpers and assertions; AppUtils stores values against this context, so a test's
     * writes are visible to the activity it then starts.
     */
    private final Context app = RuntimeEnvironment.getApplication();

    /**
     * setup() runs create, start, postCreate, resume and visible, so start-up work is already
     * scheduled when this returns.
     */
    private SplashActivity start() {
        return Robolectric.buildActivity(SplashActivity.class).setup().get();
    }

    private void idle(long millis) {
        // idleFor moves the looper's clock forward and runs each delayed task whose time has come;
        // the offline tests use 600 ms so start-up's delayed work has run.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(millis));
    }

    /**
     * Same polling idea as in the save tests but with a 30 second deadline: each round moves the
     * clock 100 ms and sleeps 10 ms of real time so the network thread can answer.
     */
    private void waitUntil(Callable<Boolean> done) throws Exception {
        long end = System.currentTimeMillis() + 30000;
        while (!done.call()) {
            assertTrue("timed out", System.currentTimeMillis() < end);
            idle(100);
            Thread.sleep(10);
        }
    }

    /**
     * Passing null makes the device look offline; the returned previous info lets a test go back
     * online, as moreAppsRowOpensStorePage does.
     */
    private NetworkInfo setOnline(NetworkInfo info) {
        ConnectivityManager manager = (ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo previous = manager.getActiveNetworkInfo();
        shadowOf(manager).setActiveNetworkInfo(info);
        return previous;
    }

    /**
     * Returns the text of the given view in the latest dialog, or null when no dialog was shown or
     * it is no longer showing, so assertNull means no dialog is visible. android.R.id.message
     * holds an AlertDialog's message and R.id.alertTitle its title.
     */
    private static String dialogText(int id) {
        Dialog dialog = ShadowDialog.getLatestDialog();
        return dialog != null && dialog.isShowing() ? ((TextView) dialog.findViewById(id)).getText().toString() : null;
    }

    /**
     * Each more-apps row view is tagged with its MoreAppData; findViewHolderForAdapterPosition
     * gives null for rows not laid out, so only visible positions can be read.
     */
    private static MoreAppData moreApp(RecyclerView list, int position) {
        return (MoreAppData) list.findViewHolderForAdapterPosition(position).itemView.getTag();
    }

    @Test
    public void startOnlineStoresServerSettingsAndListsOtherApps() throws Exception {
        // The notify_open extra must reach the request as notification_open "1".
        AppServer.ensureRunning();
        SplashActivity activity = Robolectric.buildActivity(SplashActivity.class,
                new Intent().putExtra("notify_open", true)).setup().get();
        View ideas = activity.findViewById(R.id.img_my_ideas);
        // Hiding the ideas button first makes the later VISIBLE check prove that start-up showed
        // it, not the layout.
        ideas.setVisibility(View.GONE);
        final RecyclerView list = (RecyclerView) activity.findViewById(R.id.list_more_apps);
        waitUntil(new Callable<Boolean>() {
            public Boolean call() {
                return list.getAdapter().getItemCount() > 0;
            }
        });
        idle(100);

        JsonObject request = AppServer.lastAppDataRequest();
        assertEquals(app.getPackageName(), request.get("package_name").getAsString());
        // The expected string matches the runner's default display of 320 by 470 at density 160.
        assertEquals(" (320 X 470 Dpi-160)", request.get("screen_information").getAsString());
        assertEquals("1", request.get("notification_open").getAsString());
        // These values come from AppServer's response and must already be stored when the first
        // more-apps row appears.
        assertEquals(2, AppUtils.getInt(app, "interstitial_position", 0));
        assertEquals(60000L, AppUtils.getLong(app, "impressions_interval", 0));
        assertEquals(3, AppUtils.getInt(app, "max_ad_error_count", 0));
        assertTrue(AppUtils.getBoolean(app, "check_previous_load_add_data", false));
        // meta_data is stored as a JSON string and parsed back with Gson; background entries are
        // full URLs built on AppServer.IMAGES_URL.
        MetaDataCategory meta = new Gson().fromJson(AppUtils.getString(app, "meta_data", ""), MetaDataCategory.class);
        assertEquals(AppServer.IMAGES_URL + "bg_online_1.png", meta.backgroundsDatas.get(0));
        assertEquals("cat_2", meta.stickers_categoryDatas.get(1).category_id);
        assertEquals(View.VISIBLE, ideas.getVisibility());
        assertEquals(2, list.getAdapter().getItemCount());
        // No row may carry the app's own package; the offline test shows that such an entry is
        // dropped.
        for (int i = 0; i < 2; i++) {
            assertNotEquals(app.getPackageName(), moreApp(list, i).package_name);
        }
        // The server's version code is the app's own: no update dialog.
        assertNull(dialogText(android.R.id.message));
    }

    @Test
    public void startOfflineAppliesStoredResponse() {
        // meta_data is itself a JSON string nested inside the outer object, hence the double
        // escaping. more_apps lists the app's own package and one other; photo_ideas is 0,
        // update_app 1 and current_version_code 2.
        AppUtils.putString(app, "last_responce_data", "{\"statuscode\":1,\"photo_ideas\":0,\"interstitial_position\":5,"
                + "\"update_app\":1,\"current_version_code\":2,\"meta_data\":\"{\\\"impressions_interval\\\":1000}\","
                + "\"more_apps\":[{\"package_name\":\"" + app.getPackageName() + "\"},{\"package_name\":\"com.example.other\"}]}");
        // With no network the activity falls back to the stored response, and 600 ms of looper
        // time runs its delayed start-up work.
        setOnline(null);
        SplashActivity activity = start();
        idle(600);

        assertEquals(5, AppUtils.getInt(app, "interstitial_position", 0));
        assertEquals(1000L, AppUtils.getLong(app, "impressions_interval", 0));
        assertEquals(View.GONE, activity.findViewById(R.id.img_my_ideas).getVisibility());
        RecyclerView list = (RecyclerView) activity.findViewById(R.id.list_more_apps);
        // Two entries in, one row out, because the own package is dropped; photo_ideas 0 hid the
        // ideas button, and update_app 1 with version code 2 brings up the title_update dialog.
        assertEquals(1, list.getAdapter().getItemCount());
        assertEquals(app.getString(R.string.title_update), dialogText(R.id.alertTitle));
    }

    @Test
    public void startOfflineWithoutStoredResponseShowsConnectionAlertThatCloses() {
        // Offline with nothing stored, the only outcome is the connection alert. Its positive
        // button finishes the activity, and idle(0) runs that posted work without moving the
        // clock.
        setOnline(null);
        SplashActivity activity = start();
        idle(600);

        assertEquals(app.getString(R.string.msg_connection_not_available), dialogText(android.R.id.message));
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        idle(0);
        assertTrue(activity.isFinishing());
    }

    @Test
    public void storedResponseWithOtherStatusStoresNothing() {
        // Same fields as the applied case but statuscode 0.
        AppUtils.putString(app, "last_responce_data", "{\"statuscode\":0,\"photo_ideas\":0,\"interstitial_position\":5,"
                + "\"update_app\":1,\"current_version_code\":2,\"meta_data\":\"{}\",\"more_apps\":[{\"package_name\":\"com.example.other\"}]}");
        setOnline(null);
        SplashActivity activity = start();
        idle(600);

        // Nothing is applied: preferences keep their defaults, the ideas button stays visible, the
        // list stays empty and no update dialog appears although update_app is 1.
        assertEquals(-1, AppUtils.getInt(app, "interstitial_position", -1));
        assertEquals("", AppUtils.getString(app, "meta_data", ""));
        assertEquals(View.VISIBLE, activity.findViewById(R.id.img_my_ideas).getVisibility());
        assertEquals(0, ((RecyclerView) activity.findViewById(R.id.list_more_apps)).getAdapter().getItemCount());
        assertNull(dialogText(R.id.alertTitle));
    }

    @Test
    public void rateShareAndFeedbackStartTheirIntentsOnlineAndSayNoConnectionOffline() {
        // Online, using the runner's default active network, rate opens the store page by market
        // URI and sets rateus_count to -1, the value the rate-prompt test shows stops later
        // prompts. Share is wrapped in a chooser, and feedback puts support_address first in
        // EXTRA_EMAIL.
        SplashActivity activity = start();
        activity.findViewById(R.id.img_rate).performClick();
        assertEquals("market://details?id=" + app.getPackageName(), shadowOf(activity).getNextStartedActivity().getDataString());
        assertEquals(-1, AppUtils.getInt(app, "rateus_count", 0));
        activity.findViewById(R.id.img_share).performClick();
        Intent share = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, share.getAction());
        assertEquals(Intent.ACTION_SEND, ((Intent) share.getParcelableExtra(Intent.EXTRA_INTENT)).getAction());
        activity.findViewById(R.id.img_feedback).performClick();
        Intent mail = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_SEND, mail.getAction());
        assertEquals(app.getString(R.string.support_address), mail.getStringArrayExtra(Intent.EXTRA_EMAIL)[0]);

        setOnline(null);
        // Offline, each button starts nothing and shows the connection message instead.
        for (int id : new int[]{R.id.img_rate, R.id.img_share, R.id.img_feedback}) {
            activity.findViewById(id).performClick();
            assertNull(shadowOf(activity).getNextStartedActivity());
            assertEquals(app.getString(R.string.msg_connection_not_available), dialogText(android.R.id.message));
        }
    }

    @Test
    public void moreAppsRowOpensStorePage() {
        // The list is filled from the stored response while offline.
        AppUtils.putString(app, "last_responce_data",
                "{\"statuscode\":1,\"more_apps\":[{\"package_name\":\"com.example.other\",\"app_name\":\"Other\"}]}");
        NetworkInfo network = setOnline(null);
        SplashActivity activity = start();
        idle(600);
        // The original network is restored before the tap, so the row's click runs online and
        // opens the other app's store page.
        setOnline(network);
        RecyclerView list = (RecyclerView) activity.findViewById(R.id.list_more_apps);
        list.findViewHolderForAdapterPosition(0).itemView.performClick();

        assertEquals("market://details?id=com.example.other", shadowOf(activity).getNextStartedActivity().getDataString());
    }

    @Test
    public void fifthCountedReturnOpensRatePromptAndRatingStopsLaterPrompts() {
        // Storage permissions let the my-work button start the gallery for a result.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(
                Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.READ_EXTERNAL_STORAGE);
        SplashActivity activity = start();
        String rateTitle = app.getString(R.string.title_rate_us, app.getString(R.string.app_name));
        // Each RESULT_OK return counts. The first four show no dialog after 1500 ms, and the fifth
        // shows the title_rate_us prompt, whose positive button opens the store page. After that
        // rateus_count is -1 and the sixth return prompts nothing.
        for (int i = 1; i <= 6; i++) {
            activity.findViewById(R.id.img_my_work).performClick();
            shadowOf(activity).receiveResult(shadowOf(activity).getNextStartedActivityForResult().intent, Activity.RESULT_OK, null);
            idle(1500);
            if (i < 5) {
                assertNull(dialogText(R.id.alertTitle));
            } else if (i == 5) {
                assertEquals(rateTitle, dialogText(R.id.alertTitle));
                ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(AlertDialog.BUTTON_POSITIVE).performClick();
                idle(0);
                assertEquals("market://details?id=" + app.getPackageName(), shadowOf(activity).getNextStartedActivity().getDataString());
            } else {
                assertEquals(-1, AppUtils.getInt(app, "rateus_count", 0));
                assertNull(dialogText(R.id.alertTitle));
            }
        }
    }

    @Test
    public void backTwiceWithinThreeSecondsExits() {
        SplashActivity activity = start();
        // Removing the pending startupRunnable keeps start-up work out of the clock jumps below,
        // so only the back presses are under test.
        activity.handler.removeCallbacks(activity.startupRunnable);
        activity.onBackPressed();
        assertEquals(app.getString(R.string.exit_msg), ShadowToast.getTextOfLatestToast());
        // The first press shows exit_msg and opens a three-second window. At 3100 ms it has
        // expired, so the second press only opens a new window. 2900 ms later the third press
        // falls inside it and finishes with RESULT_OK.
        idle(3100);
        activity.onBackPressed();
        assertFalse(activity.isFinishing());
        idle(2900);
        activity.onBackPressed();
        assertTrue(activity.isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(activity).getResultCode());
    }

    @Test
    public void startupCleansCacheOnlyAfterMoreThanSevenDays() throws Exception {
        // last_user_update holds a dd-MM-yyyy day. Exactly 7 days ago keeps the cached file, and
        // each start() is a new activity running the same check.
        long day = 24L * 60 * 60 * 1000;
        File cached = new File(app.getCacheDir(), "cached.tmp");
        AppUtils.putString(app, "last_user_update", AppUtils.formatDate(System.currentTimeMillis() - 7 * day, "dd-MM-yyyy"));
        assertTrue(cached.createNewFile());
        start();
        assertTrue(cached.exists());

        // 8 days ago is more than seven, so start-up deletes the file and stores today's date.
        AppUtils.putString(app, "last_user_update", AppUtils.formatDate(System.currentTimeMillis() - 8 * day, "dd-MM-yyyy"));
        start();
        assertFalse(cached.exists());
        assertEquals(AppUtils.formatDate(System.currentTimeMillis(), "dd-MM-yyyy"), AppUtils.getString(app, "last_user_update", ""));
    }
}
