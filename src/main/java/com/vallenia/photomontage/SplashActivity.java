/*
 * Runs the launch screen. It records device and install-source details, clears caches on a weekly
 * schedule, wires the home buttons and a horizontal list of other apps, and then posts
 * startupRunnable. That runnable starts a background token fetch, and the result decides whether
 * the cached server response under "last_responce_data" is reused or fetched again over HTTP.
 * applyMetaData turns that response into stored preferences, ad settings, the app list and an
 * optional update prompt. Buttons chain screens through onActivityResult by request code (888
 * leads to 444, and 444 to 9824), while returns from the editor, gallery and dashboard feed a
 * rate-us counter and rewarded-video preloading.
 */
package com.vallenia.photomontage;

import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.Html;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;
import android.widget.Toast;

import com.android.objects.MetaDataCategory;
import com.android.objects.MoreAppData;
import com.android.objects.ResponseApp;
import com.android.progressview.ProgressDialogThread;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.MobileAds;
import com.google.android.gms.ads.reward.RewardItem;
import com.google.android.gms.ads.reward.RewardedVideoAd;
import com.google.android.gms.ads.reward.RewardedVideoAdListener;
import com.google.firebase.iid.FirebaseInstanceId;
import com.google.gson.Gson;
import com.nameeditorinstyle.nameart.R;
import com.vallenia.photomontage.adapter.MoreAppsAdapter;
import com.vallenia.photomontage.analytics.AnalyticsTracker;
import com.vallenia.photomontage.api.ShayariApi;
import com.vallenia.photomontage.cache.CacheCleaner;
import cz.msebera.android.httpclient.Header;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.google.gson.reflect.TypeToken;
import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.loopj.android.http.RequestParams;
import com.vallenia.photomontage.util.AdSettings2;
import com.vallenia.photomontage.util.AppLog;
import com.vallenia.photomontage.util.AppUtils;
import com.vallenia.photomontage.util.CrashHandler;
import com.vallenia.photomontage.util.ExitTimer;
import com.vallenia.photomontage.util.PermissionCodes;
import com.startapp.android.publish.adsCommon.StartAppAd;
import com.startapp.android.publish.adsCommon.StartAppSDK;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.List;
import java.util.concurrent.TimeUnit;

import org.json.JSONException;
import org.json.JSONObject;

public class SplashActivity extends AdHostActivity {
    /**
     * Tag passed to every debug line written from this screen and its inner classes.
     */
    private String logTag = "SplashActivity";
    /**
     * Set by initImageLoader before the more-apps adapter is built, since the adapter receives
     * this loader in its constructor.
     */
    ImageLoader imageLoader;
    private ImageView textButton;
    private ImageView myWorkButton;
    private ImageView myIdeasButton;
    private ImageView rateButton;
    private ImageView shareButton;
    private ImageView feedbackButton;
    private MoreAppsAdapter moreAppsAdapter;
    private ProgressDialogThread progressView;
    /**
     * The single rate-us or video dialog currently held. dismissDialog closes it and sets the
     * field back to null, so a new dialog never stacks on an old one.
     */
    private AlertDialog dialog;
    private ImageView videoAdButton;
    /**
     * Client of the latest app-data request, kept so that a new fetch or onDestroy can cancel it
     * first.
     */
    private AsyncHttpClient appRequest;
    /**
     * Rewarded video instance, obtained in loadRewardedVideoAd and set back to null when an ad
     * closes. The lifecycle methods forward to it only while it is non-null.
     */
    private RewardedVideoAd rewardedAd;
    /**
     * Kept so that onDestroy can cancel a token fetch that is still running.
     */
    private TokenFetchTask tokenTask;
    // The text waiting for storage permission before the editor opens with it.
    private String pendingTextPath;
    /**
     * Filtered and shuffled list handed to the adapter. applyMetaData clears and refills it on
     * each call.
     */
    private ArrayList<MoreAppData> moreApps = new ArrayList<>();

    /**
     * Stores 1 when the launch intent carries the "notify_open" extra and 0 otherwise. When the
     * intent has no extras at all, the value from an earlier launch is left unchanged.
     */
    private void readNotificationExtra() {
        if (getIntent() != null && getIntent().getExtras() != null) {
            if (getIntent().hasExtra("notify_open")) {
                AppUtils.putInt(getHostActivity(), "notification_open", 1);
            } else {
                AppUtils.putInt(getHostActivity(), "notification_open", 0);
            }
        }
    }
    /**
     * getPackageInfo throws NameNotFoundException for a package that is not installed, and that
     * case becomes false.
     */
    private boolean isIndiaAppInstalled() {
        boolean app_installed = false;
        PackageManager pm = getPackageManager();
        try {
            pm.getPackageInfo("com.mobile.indiapp", PackageManager.GET_ACTIVITIES);
            app_installed = true;
        } catch (PackageManager.NameNotFoundException e) {
            app_installed = false;
        }
        AppLog.debug("checkPlayServices", "app_installed:" + app_installed);
        return app_installed;
    }
    /**
     * The same check for the package "com.android.vending", used to tag installs from the Play
     * Store.
     */
    private boolean isPlayStoreInstalled() {
        boolean app_installed = false;
        PackageManager pm = getPackageManager();
        try {
            pm.getPackageInfo("com.android.vending", PackageManager.GET_ACTIVITIES);
            app_installed = true;
        } catch (PackageManager.NameNotFoundException e) {
            app_installed = false;
        }
        AppLog.debug("checkPlayServices", "app_installed:" + app_installed);
        return app_installed;
    }
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // The ad SDK is started before the layout is set, and its own splash screen is turned off.
        // A failure here is only reported, so the launch continues without it.
        try {
            StartAppSDK.init(getHostActivity(), "YOUR_STARTAPP_DEV_ID", "YOUR_STARTAPP_APP_ID", false);
            StartAppAd.disableSplash();
        } catch (Exception e) {
            AppLog.reportError(getHostActivity(), "StartAppSDK SplashActivity Init", e);
        }

        setContentView(R.layout.activity_splash);
        if (getSupportActionBar() != null) {
            getSupportActionBar().hide();
        }
        try {
            // Saves the screen size as text such as " (1080 X 1920 Dpi-480)" under
            // "screen_information" for later use elsewhere.
            DisplayMetrics displayMetrics = new DisplayMetrics();
            this.getWindowManager().getDefaultDisplay().getMetrics(displayMetrics);
            String screen_information = " (" + displayMetrics.widthPixels + " X " + displayMetrics.heightPixels + " Dpi-" + displayMetrics.densityDpi+")";
            AppUtils.putString(getHostActivity(), "screen_information", screen_information);
        } catch (Exception e) {
            AppLog.error(e);
        }
        // From here on, uncaught exceptions on any thread go to CrashHandler.
        Thread.setDefaultUncaughtExceptionHandler(new CrashHandler(getHostActivity()));
        AnalyticsTracker.init(getHostActivity());
        readNotificationExtra();
        // The "nine_apps" flag is set before the checks, so install sources are tracked only on
        // the first launch. When both packages are present, both events are sent.
        if(!AppUtils.getBoolean(getHostActivity(), "nine_apps",false)){
            AppUtils.putBoolean(getHostActivity(), "nine_apps",true);
            if(isIndiaAppInstalled()){
                AnalyticsTracker.trackInstallSource(getHostActivity(), "9 Apps");
            }
            if(isPlayStoreInstalled()){
                AnalyticsTracker.trackInstallSource(getHostActivity(), "Play Store");
            }
        }
        // Runs before initImageLoader, because clearCachesWeekly fetches the ImageLoader instance
        // on its own.
        clearCachesWeekly();
        // Must run before the adapter is created, because MoreAppsAdapter receives imageLoader.
        initImageLoader();

        textButton = (ImageView) findViewById(R.id.img_text);
        myWorkButton = (ImageView) findViewById(R.id.img_my_work);
        myIdeasButton = (ImageView) findViewById(R.id.img_my_ideas);
        rateButton = (ImageView) findViewById(R.id.img_rate);
        shareButton = (ImageView) findViewById(R.id.img_share);
        feedbackButton = (ImageView) findViewById(R.id.img_feedback);
        videoAdButton = (ImageView) findViewById(R.id.img_video_ads);

        textButton.setOnClickListener(clickListener);
        myWorkButton.setOnClickListener(clickListener);
        myIdeasButton.setOnClickListener(clickListener);
        rateButton.setOnClickListener(clickListener);
        shareButton.setOnClickListener(clickListener);
        feedbackButton.setOnClickListener(clickListener);
        videoAdButton.setOnClickListener(clickListener);

        RecyclerView listMoreApps = (RecyclerView) findViewById(R.id.list_more_apps);
        listMoreApps.setLayoutManager(new LinearLayoutManager(getHostActivity(),
                LinearLayoutManager.HORIZONTAL,
                false));
        moreAppsAdapter = new MoreAppsAdapter(getHostActivity(),imageLoader);
        listMoreApps.setAdapter(moreAppsAdapter);
        // Each row's view tag holds its MoreAppData. Offline, a tap only shows the connection
        // alert. Online, it opens the store page when the app is missing and launches the app when
        // it is installed.
        moreAppsAdapter.setOnItemClickListener(new MoreAppsAdapter.OnItemClickListener() {
            @Override
            public void onItemClick(int position, View view) {
                MoreAppData appdata = (MoreAppData) view.getTag();
                if (appdata != null) {
                    if (!AppUtils.isNetworkAvailable(getHostActivity())) {
                        permissionHelper.showAlert(getHostActivity(),getString(R.string.title_connection), getString(R.string.msg_connection_not_available), false);
                        return;
                    }
                    try {
                        AnalyticsTracker.trackEvent(getHostActivity(), "Google Play Store", "Splash", appdata.package_name);
                        if (!AppUtils.isAppInstalled(getHostActivity(), appdata.package_name)) {
                            AdSettings2.openPlayStore(getHostActivity(), appdata.package_name);
                        } else {
                            AdSettings2.launchApp(getHostActivity(), appdata.package_name);
                        }
                    } catch (Exception e) {
                        AppLog.error(e);
                    }
                }
            }
        });

        // Removing the callback first leaves only one pending startup. The 500 ms delay lets the
        // layout appear before network work begins.
        handler.removeCallbacks(startupRunnable);
        handler.postDelayed(startupRunnable,500);
    }
    private void initImageLoader() {
        try {
            imageLoader = ImageLoader.getInstance();
        } catch (Exception e) {
            AppLog.error(e);
        }
    }
    /**
     * One listener serves all seven buttons. Pending rate-us and startup posts are cancelled first
     * so that neither can open a dialog or spinner over the screen the user chose. Any open
     * progress view, permission alert or dialog is closed before dispatch.
     */
    View.OnClickListener clickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            handler.removeCallbacks(rateUsRunnable);
            handler.removeCallbacks(startupRunnable);
            try {
                showProgress(false);
                permissionHelper.dismiss();
                dismissDialog();
            } catch (Exception e) {
                AppLog.error(e);
            }
            // Buttons are matched by reference against the fields set in onCreate.
            if (v == textButton) {
                openShayariTypeDialog();
            }else if (v == myWorkButton) {
                openMyWork();
            } else if (v == myIdeasButton) {
                openDashboard();
            } else if (v == rateButton) {
                rateApp();
            } else if (v == shareButton) {
                shareApp();
            } else if (v == feedbackButton) {
                sendFeedback();
            } else if (v == videoAdButton) {
                showVideoAdDialog();
            }
        }
    };
    /**
     * Opens ShayariTypeDialogActivity, after asking for storage permission if needed. The result
     * arrives as 888.
     */
    public void openShayariTypeDialog(){
        if (!hasStoragePermissions()) {
            // The request code tells onRequestPermissionsResult which opener to call again once
            // permission is granted.
            requestStoragePermissions(PermissionCodes.REQUEST_SHAYARI_PERMISSION);
        } else {
            try {
                Intent shayariType = new Intent(getHostActivity(), ShayariTypeDialogActivity.class);
                // The 888 result is handled in onActivityResult, which moves on to TextActivity.
                startActivityWithAd(getHostActivity(), shayariType, 888);
            } catch (Exception e) {
                AppLog.error(e);
            }
        }
    }
    /**
     * Opens the gallery screen, after asking for storage permission if needed.
     */
    public void openMyWork() {
        if (!hasStoragePermissions()) {
            requestStoragePermissions(PermissionCodes.REQUEST_MY_WORK_PERMISSION);
        } else {
            try {
                Intent myWork = new Intent(getHostActivity(), MyGallaryActivity.class);
                // When the gallery returns with REQUEST_MY_WORK, onActivityResult counts it toward
                // the rate-us prompt.
                startActivityWithAd(getHostActivity(), myWork, PermissionCodes.REQUEST_MY_WORK);
            } catch (Exception e) {
                AppLog.error(e);
            }
        }
    }
    /**
     * Opens the dashboard, after asking for storage permission if needed.
     */
    public void openDashboard() {
        if (!hasStoragePermissions()) {
            requestStoragePermissions(PermissionCodes.REQUEST_DASHBOARD_PERMISSION);
        } else {
            try {
                Intent dashboard = new Intent(getHostActivity(), MainActivity.class);
                // When the dashboard returns with REQUEST_DASHBOARD, it also counts toward the
                // rate-us prompt.
                startActivityWithAd(getHostActivity(), dashboard, PermissionCodes.REQUEST_DASHBOARD);

            } catch (Exception e) {
                AppLog.error(e);
            }
        }
    }
    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        if (requestCode == PermissionCodes.REQUEST_MY_WORK_PERMISSION) {
            if (hasStoragePermissions()) {
                openMyWork();
            }
        }else if (requestCode == PermissionCodes.REQUEST_DASHBOARD_PERMISSION) {
            if (hasStoragePermissions()) {
                openDashboard();
            }
        }else if (requestCode == PermissionCodes.REQUEST_SHAYARI_PERMISSION) {
            if (hasStoragePermissions()) {
                openShayariTypeDialog();
            }
        }else if (requestCode == PermissionCodes.REQUEST_TEXT_EDITOR_PERMISSION) {
            if (hasStoragePermissions()) {
                openTextEditor(pendingTextPath);
            }
        }
    }
    /**
     * Clears caches when the stored date is more than seven days behind today. The default date
     * makes the first launch clear them too.
     */
    public void clearCachesWeekly() {
        // Dates are stored as dd-MM-yyyy and converted to yyyy-MM-dd before getDayDifference
        // compares them.
        String last_update = AppUtils.getString(getApplicationContext(), "last_user_update", "01-01-2016");
        String current_update = AppUtils.formatDate(new Date().getTime(), "dd-MM-yyyy");
        int day_different = AppUtils.getDayDifference(AppUtils.convertDateFormat(last_update, "dd-MM-yyyy", "yyyy-MM-dd"), AppUtils.convertDateFormat(current_update, "dd-MM-yyyy", "yyyy-MM-dd"));
        AppLog.debug(logTag, "last_update:" + last_update);
        AppLog.debug(logTag, "current_update:" + current_update);
        AppLog.debug(logTag, "day_different:" + day_different);
        // Weekly cleanup of cached data
        if (day_different > 7) {
            try {
                // If CacheCleaner throws, the stored date is not refreshed, so the next launch
                // tries the cleanup again.
                new CacheCleaner(getHostActivity()).clear();
                ImageLoader loader = ImageLoader.getInstance();
                if (loader != null) {
                    loader.clearMemoryCache();
                    loader.clearDiskCache();
                    loader.clearDiskCache();
                    // The date is rewritten only after the memory and disk caches have been
                    // cleared.
                    AppUtils.putString(getApplicationContext(), "last_user_update", AppUtils.formatDate(new Date().getTime(), "dd-MM-yyyy"));
                }
            } catch (Exception e) {
                AppLog.error(e);
            }
        }
    }
    /**
     * The final step of the 888 → 444 → 9824 chain. It asks for storage permission again if it was
     * revoked in the meantime, and opens the editor with the same text once it is granted.
     */
    private void openTextEditor(String textPath) {
        if (!hasStoragePermissions()) {
            // Saved so that onRequestPermissionsResult can reopen the editor with the same text
            // after permission is granted.
            pendingTextPath = textPath;
            requestStoragePermissions(PermissionCodes.REQUEST_TEXT_EDITOR_PERMISSION);
        } else {
            try {
                Intent editor = new Intent(getHostActivity(), MainActivity.class);
                // MainActivity is also what openDashboard opens; only this path adds "text_path".
                editor.putExtra("text_path", textPath);
                startActivityWithAd(getHostActivity(), editor, 9824);
            } catch (Exception e) {
                AppLog.error(e);
            }
        }
    }
    @Override
    protected void onActivityResult(int requestCode, int resultCode, final Intent result) {
        // Any progress view or permission alert left open is closed whenever a child screen
        // returns.
        try {
            showProgress(false);
            permissionHelper.dismiss();
        } catch (Exception e) {
            AppLog.error(e);
        }
        // Returns from the editor, the gallery and the dashboard each count as one visit toward
        // the rate-us prompt. While online, a rewarded video is also preloaded when the server
        // turned the feature on, an ID is stored and no ad is loaded yet.
        if (requestCode == 9824 || requestCode == PermissionCodes.REQUEST_MY_WORK || requestCode == PermissionCodes.REQUEST_DASHBOARD) {
            if (AppUtils.isNetworkAvailable(getHostActivity())) {
                countReturnForRateUs();
                if(AppUtils.getBoolean(getHostActivity(), "check_google_rewarded_video_ad", false) && !AppUtils.getString(getHostActivity(), "google_reward_video_id", "ca-app-pub-0000000000000000/3333333333").isEmpty()
                        && !isRewardedVideoLoaded()){
                    loadRewardedVideoAd();
                }
            }
        } else if (requestCode == 222) {
            // A 222 result reposts the startup after one second, which restarts the token and data
            // flow.
            handler.removeCallbacks(startupRunnable);
            handler.postDelayed(startupRunnable,1000);
        }else if (requestCode == 444) {
            // Only a successful result with a non-empty "text_path" moves on to the editor. A
            // cancelled TextActivity ends the chain here.
            if (resultCode == RESULT_OK && result != null && result.getExtras() != null && result.getExtras().containsKey("text_path")) {
                String textPath = result.getStringExtra("text_path");
                if (textPath != null && textPath.length() != 0) {
                    openTextEditor(textPath);
                }
            }
        } else if (requestCode == 888) {
            // Both extras must be present and non-empty. The path is passed on under the key
            // "edttext_path" along with the category.
            if (resultCode == RESULT_OK && result != null && result.getExtras() != null
                    && result.getExtras().containsKey("shayari_path") && result.getExtras().containsKey("shayari_category")) {
                String shayari_category = result.getStringExtra("shayari_category");
                String shayari_path = result.getStringExtra("shayari_path");
                if (shayari_category != null && shayari_category.length() != 0 && shayari_path != null && shayari_path.length() != 0) {
                    try {
                        AppLog.debug(logTag, "shayari_path:" + shayari_path);
                        AppLog.debug(logTag, "shayari_category:" + shayari_category);

                        Intent textActivity = new Intent(getHostActivity(), TextActivity.class);
                        textActivity.putExtra("edttext_path", shayari_path);
                        textActivity.putExtra("shayari_category", shayari_category);
                        startActivityWithAd(getHostActivity(), textActivity, 444);
                    } catch (Exception e) {
                        AppLog.error(e);
                    }
                }
            }
        }
    }
    /**
     * A "rateus_count" of -1 means the user chose to rate, and counting then stops for good.
     * Otherwise each call adds one and posts rateUsRunnable 1.5 seconds later, replacing any
     * earlier post. Example: the fifth return moves the count from 4 to 5, and the runnable then
     * shows the dialog.
     */
    public void countReturnForRateUs() {
        try {
            if (AppUtils.getInt(getHostActivity(), "rateus_count", 0) != -1) {
                int rateus_count = AppUtils.getInt(getHostActivity(), "rateus_count", 0) + 1;
                AppUtils.putInt(getHostActivity(), "rateus_count", rateus_count);
                handler.removeCallbacks(rateUsRunnable);
                handler.postDelayed(rateUsRunnable, 1500);
            }
        } catch (Exception e) {
            AppLog.error(e);
        }
    }
    /**
     * Re-reads the count because the user may have rated during the delay. The dialog appears only
     * while online and only at five or more.
     */
    Runnable rateUsRunnable = new Runnable() {
        @Override
        public void run() {
            if (AppUtils.getInt(getHostActivity(), "rateus_count", 0) == -1) {
                return;
            }
            if (AppUtils.isNetworkAvailable(getHostActivity())) {
                if (AppUtils.getInt(getHostActivity(), "rateus_count", 0) >= 5) {
                    showRateUsDialog();
                }
            }
        }
    };
    /**
     * Shows the rate-us dialog. The count is reset to 0 before showing, so
     * a dismissed dialog waits for five more returns.
     */
    public void showRateUsDialog(){
        try {
            // Any earlier dialog is closed first, so the dialog field only ever holds this one.
            dismissDialog();
            AppUtils.putInt(getHostActivity(), "rateus_count", 0);
            String title = String.format(getString(R.string.title_rate_us), "" + getString(R.string.app_name));
            String msg = String.format(getString(R.string.msg_rate_us_desc), "" + getString(R.string.app_name));
            AlertDialog.Builder builder = new AlertDialog.Builder(AppUtils.getDialogContext(getHostActivity()));
            builder.setTitle(title);
            builder.setMessage(msg);
            builder.setCancelable(true);
            // Choosing to rate stores -1, which stops both countReturnForRateUs and
            // rateUsRunnable.
            builder.setPositiveButton(R.string.btn_rate_us, new DialogInterface.OnClickListener() {
                public void onClick( DialogInterface dialog, int whichButton) {
                    try {
                        if (dialog != null) {
                            dialog.dismiss();
                        }
                        AnalyticsTracker.trackEvent(getHostActivity(), "Google Play Store", "Dashboard", getString(R.string.btn_rate_us) + " Dialog");
                        AppUtils.putInt(getHostActivity(), "rateus_count", -1);
                        AdSettings2.rateApp(getHostActivity());
                    } catch (Exception e) {
                        AppLog.error(e);
                    }
                }
            });
            // Remind later resets the count to 0, so five more returns are needed before the next
            // prompt.
            builder.setNegativeButton(R.string.btn_remind_later, new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog, int whichButton) {
                    try {
                        if (dialog != null) {
                            dialog.dismiss();
                        }

                        AppUtils.putInt(getHostActivity(), "rateus_count", 0);
                    } catch (Exception e) {
                        AppLog.error(e);
                    }
                }
            });
            // Dismiss also fires after the positive button. The -1 guard keeps that choice from
            // being reset to 0.
            builder.setOnDismissListener(new DialogInterface.OnDismissListener() {
                @Override
                public void onDismiss(DialogInterface dialogInterface) {
                    if (AppUtils.getInt(getHostActivity(), "rateus_count", 0) != -1) {
                        AppUtils.putInt(getHostActivity(), "rateus_count", 0);
                    }
                }
            });
            // Cancelling with back or an outside touch has the same effect as remind later.
            builder.setOnCancelListener(new DialogInterface.OnCancelListener() {
                @Override
                public void onCancel(DialogInterface dialogInterface) {
                    if (AppUtils.getInt(getHostActivity(), "rateus_count", 0) != -1) {
                        AppUtils.putInt(getHostActivity(), "rateus_count", 0);
                    }

                }
            });
            dialog = builder.create();
            dialog.show();
            // Colours are applied after show because AlertDialog creates its buttons only when
            // shown. Before that, getButton returns null.
            dialog.getButton(AlertDialog.BUTTON_POSITIVE).setTextColor(getResources().getColor(R.color.bg_theme_system));
            dialog.getButton(AlertDialog.BUTTON_NEGATIVE).setTextColor(getResources().getColor(R.color.bg_theme_system));
        } catch (Exception e) {
            AppLog.error(e);
        }
    }
    /**
     * Runs from onCreate and again on reposts from handleToken or a 222 result. Online, the first
     * pass (tokenRefreshed still false) initialises the ads SDK when "add_data" is 1 to 4 and an
     * app ID is stored, then loads a native ad. Later passes skip that part. Every online pass
     * starts a new TokenFetchTask.
     */
    Runnable startupRunnable = new Runnable() {
        @Override
        public void run() {
            // Drops any duplicate post of itself still waiting in the queue.
            handler.removeCallbacks(startupRunnable);
            if (AppUtils.isNetworkAvailable(getHostActivity())) {
                if (!tokenRefreshed) {
                    if ((AppUtils.getInt(getHostActivity(), "add_data", 1) == 2 || AppUtils.getInt(getHostActivity(), "add_data", 1) == 3||AppUtils.getInt(getHostActivity(), "add_data", 1) == 1||AppUtils.getInt(getHostActivity(), "add_data", 1) == 4)
                            && AppUtils.getString(getHostActivity(), "google_app_id", "ca-app-pub-0000000000000000~0000000000").length() != 0) {
                        MobileAds.initialize(getHostActivity(), AppUtils.getString(getHostActivity(), "google_app_id", "ca-app-pub-0000000000000000~0000000000"));
                    }
                    loadNativeAd();
                }
                tokenTask = new TokenFetchTask();
                tokenTask.execute();
            } else {
                // Offline, the cached response is applied. With no cache, the connection alert is
                // shown instead.
                if (AppUtils.getString(getHostActivity(), "last_responce_data", "").length() != 0) {
                    applyMetaData();
                } else {
                    permissionHelper.showAlert(getHostActivity(), getString(R.string.title_connection), getString(R.string.msg_connection_not_available), true);
                }
            }
        }
    };
    /**
     * Set to true by fetchToken on the worker thread once a token is stored, or by handleToken
     * when it stops retrying. Once true, startupRunnable skips ad setup and handleToken no longer
     * reposts.
     */
    boolean tokenRefreshed = false;
    /**
     * doInBackground runs fetchToken off the main thread, and onPostExecute then runs handleToken
     * on the main thread.
     */
    private class TokenFetchTask extends AsyncTask<String, Void, String> {
        protected String doInBackground(String... unused) {
            return fetchToken(unused);
        }

        protected void onPostExecute(String result) {
            handleToken(result);
        }

        protected String fetchToken(String[] unused) {
            try {
                // A non-empty token is saved under PermissionCodes.DEVICE_TOKEN. A null or empty
                // token, or an exception, returns null without setting the flag.
                String refreshedToken = FirebaseInstanceId.getInstance().getToken();
                if(refreshedToken != null && refreshedToken.length() != 0) {
                    AppLog.debug(logTag, "Refreshed token: " + refreshedToken);
                    AppUtils.putString(getApplicationContext(), PermissionCodes.DEVICE_TOKEN, refreshedToken);
                    tokenRefreshed = true;
                    return refreshedToken;
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
            return null;
        }

        protected void handleToken(String DeviceToken) {
            super.onPostExecute(DeviceToken);
            // Null and empty tokens are only logged. The flow goes on to the data step either way.
            if (DeviceToken != null) {
                if (!DeviceToken.isEmpty() && !DeviceToken.equals("")) {
                    AppLog.debug(logTag, "RegID: " + DeviceToken);
                } else {
                    AppLog.debug(logTag, "RegID not find.");
                }
            } else {
                AppLog.debug(logTag, "RegID not find.");
            }
            // Without a token, retry the startup once more
            if (!tokenRefreshed) {
                Log.e(logTag, "RegID not find.");
                // Setting the flag here limits this to a single repost, because the second pass
                // sees true and does not schedule again.
                tokenRefreshed = true;
                handler.removeCallbacks(startupRunnable);
                handler.postDelayed(startupRunnable, 2000);
            } else {
                Log.e(logTag, "RegID try complete find.");
            }
            // The stored time is written only by ResponseCallback, after a successful response
            // that was fetched with a token.
            String lastUpdate = AppUtils.getString(getHostActivity(), "last_responce_update_date", "0");
            String currentUpdate = "" + System.currentTimeMillis();
            long hourDifferent = AppUtils.timeDifference(lastUpdate, currentUpdate);
            AppLog.debug(logTag, "last_update:" + lastUpdate);
            AppLog.debug(logTag, "current_update:" + currentUpdate);
            AppLog.debug(logTag, "hour_different:" + hourDifferent);
            // Reuse the cached response if it is less than an hour old
            if (hourDifferent < (60 * 60 * 1000) && hourDifferent > 0) {
                if (AppUtils.getString(getHostActivity(), "last_responce_data", "").length() != 0) {
                    applyMetaData();
                } else {
                    // Even inside the hour, an empty cache still triggers a fetch.
                    fetchAppData(AppUtils.getString(getHostActivity(), PermissionCodes.DEVICE_TOKEN, ""));
                }
            } else {
                fetchAppData(AppUtils.getString(getHostActivity(), PermissionCodes.DEVICE_TOKEN, ""));
            }
        }
    }
    public void fetchAppData(String txt_token) {
        if (AppUtils.isNetworkAvailable(getHostActivity())) {
            try {
                RequestParams shayariRequest = ShayariApi.getRequestParams(getHostActivity());
                // Any earlier request is cancelled so that only the newest response is handled.
                // This matters because the first pass fetches data even while it reposts the
                // startup.
                if (appRequest != null) {
                    appRequest.cancelRequests(getHostActivity(), true);
                }
                appRequest = new AsyncHttpClient();
                AppUtils.setupHttpClient(getHostActivity(), appRequest, false);
                // ResponseCallback keeps txt_token only to decide whether the response gets a
                // timestamp.
                appRequest.post(getHostActivity(), ShayariApi.getAppDataUrl(getHostActivity()), shayariRequest, new ResponseCallback(txt_token));
            } catch (Exception e) {
                AppLog.error(e);
            }
        } else {
            // Offline, the alert appears only when no response has ever been cached.
            if (AppUtils.getString(getHostActivity(), "last_responce_data", "").length() == 0) {
                permissionHelper.showAlert(getHostActivity(), getString(R.string.title_connection), getString(R.string.msg_connection_not_available), true);
            }
        }
    }
    /**
     * Handles the app-data POST. It shows a spinner on a first run, stores and applies a valid
     * response, and falls back to the cached response on an empty body or a failure.
     */
    private class ResponseCallback extends AsyncHttpResponseHandler {
        private String token = "";

        public ResponseCallback(String token) {
            this.token = token;
        }

        @Override
        public void onStart() {
            super.onStart();
            // The spinner appears only when no response is cached yet, so later launches load
            // silently.
            if (AppUtils.getString(getHostActivity(), "last_responce_data", "").length() == 0) {
                showProgress(true);
            }
        }

        @Override
        public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {
            try {
                // The body is decoded as UTF-8 and parsed by Gson into ResponseApp. Only
                // statuscode 1 is stored and applied; any other status leaves the previous cache
                // and the screen unchanged.
                String responceString = new String(responseBody, "UTF-8");
                if (responceString.length() > 0) {
                    AppLog.debug(logTag, "UpdateAppData response:" + responceString);
                    Type category_list = new TypeToken<ResponseApp>() {
                    }.getType();
                    ResponseApp appData = new Gson().fromJson(responceString, category_list);
                    if (appData != null && appData.statuscode == 1) {
                        // Only a response fetched with a token renews the cache time. Without a
                        // token the response is still stored, but the one-hour window is not
                        // restarted.
                        if (tokenRefreshed && token != null && token.length() != 0) {
                            Log.e(logTag, "UpdateAppData try complete isrefreshedToken:" + tokenRefreshed);
                            AppUtils.putString(getApplicationContext(), "last_responce_update_date", "" + System.currentTimeMillis());
                        } else {
                            Log.e(logTag, "UpdateAppData not isrefreshedToken:" + tokenRefreshed);
                        }
                        AppUtils.putString(getHostActivity(), "last_responce_data", responceString);
                        applyMetaData();
                    }
                } else {
                    // An empty body falls back to the cached response, if there is one.
                    if (AppUtils.getString(getHostActivity(), "last_responce_data", "").length() != 0) {
                        applyMetaData();
                    }
                }
            } catch (Exception e) {
                AppLog.error(e);
            }
        }
        @Override
        public void onFinish() {
            super.onFinish();
            // onFinish runs after both success and failure, so the spinner is always hidden at the
            // end.
            showProgress(false);
        }
        @Override
        public void onFailure(int statusCode, Header[] headers, byte[] responseBody, Throwable error) {
            AppLog.debug(logTag, "error:" + error.getMessage());
            showProgress(false);
            // A network failure applies the cached response, if any, so the screen still gets its
            // settings and app list.
            if (AppUtils.getString(getHostActivity(), "last_responce_data", "").length() != 0) {
                applyMetaData();
            }
        }
    }
    /**
     * Always reads the cached response rather than a network result, so a fresh success, a failure
     * fallback and an offline startup all take the same path. With statuscode 1, it copies flags,
     * ad IDs and positions into preferences, rebuilds the app list and may show the update dialog.
     * Then applyMetaDataSettings, the direct-ad prefetch and rewarded-video loading run.
     */
    public void applyMetaData() {
        String response = AppUtils.getString(getHostActivity(), "last_responce_data", "");
        AppLog.debug(logTag, "parseResponceAppData response:" + response);
        try {
            if (response.length() > 0) {
                Type category_list = new TypeToken<ResponseApp>() {}.getType();
                ResponseApp appData = new Gson().fromJson(response, category_list);
                if (appData != null && appData.statuscode == 1) {
                    // Each 0/1 field becomes a stored boolean: exactly 1 gives true, and any other
                    // number gives false.
                    if (appData.rotate_data == 1) {
                        AppUtils.putBoolean(getHostActivity(), "rotate_data", true);
                    } else {
                        AppUtils.putBoolean(getHostActivity(), "rotate_data", false);
                    }
                    if (appData.show_progress == 1) {
                        AppUtils.putBoolean(getHostActivity(), "show_progress", true);
                    } else {
                        AppUtils.putBoolean(getHostActivity(), "show_progress", false);
                    }
                    if (appData.direct_add == 1) {
                        AppUtils.putBoolean(getHostActivity(), "direct_add", true);
                    } else {
                        AppUtils.putBoolean(getHostActivity(), "direct_add", false);
                    }
                    if (appData.direct_add_progress == 1) {
                        AppUtils.putBoolean(getHostActivity(), "direct_add_progress", true);
                    } else {
                        AppUtils.putBoolean(getHostActivity(), "direct_add_progress", false);
                    }
                    if (appData.set_cancelable == 1) {
                        AppUtils.putBoolean(getHostActivity(), "set_cancelable", true);
                    } else {
                        AppUtils.putBoolean(getHostActivity(), "set_cancelable", false);
                    }
                    // These integers are stored as received, overwriting earlier values.
                    AppUtils.putInt(getHostActivity(), "add_data", appData.add_data);
                    AppUtils.putInt(getHostActivity(), "photo_ideas", appData.photo_ideas);
                    // A null string leaves the value stored earlier in place.
                    if (appData.token != null) {
                        AppUtils.putString(getHostActivity(), "token", appData.token);
                    }
                    // Server-provided ad IDs are only used when no built-in ID is configured
                    if (appData.google_app_id != null && "ca-app-pub-0000000000000000~0000000000".length() == 0) {
                        // Each ID pair stores either the server value or the literal in its else
                        // branch, depending on whether the literal in the test is empty.
                        AppUtils.putString(getHostActivity(), "google_app_id", appData.google_app_id);
                    } else {
                        AppUtils.putString(getHostActivity(), "google_app_id", "ca-app-pub-0000000000000000~0000000000");
                    }
                    if (appData.google_banner_id != null && "ca-app-pub-0000000000000000/1111111111".length() == 0) {
                        AppUtils.putString(getHostActivity(), "google_banner_id", appData.google_banner_id);
                    } else {
                        AppUtils.putString(getHostActivity(), "google_banner_id", "ca-app-pub-0000000000000000/1111111111");
                    }
                    if (appData.google_interstitial_id != null && "ca-app-pub-0000000000000000/2222222222".length() == 0) {
                        AppUtils.putString(getHostActivity(), "google_interstitial_id", appData.google_interstitial_id);
                    } else {
                        AppUtils.putString(getHostActivity(), "google_interstitial_id", "ca-app-pub-0000000000000000/2222222222");
                    }
                    if (appData.google_native_id != null && "".length() == 0) {
                        AppUtils.putString(getHostActivity(), "google_native_id", appData.google_native_id);
                    } else {
                        AppUtils.putString(getHostActivity(), "google_native_id", "");
                    }
                    if (appData.google_reward_video_id != null && "ca-app-pub-0000000000000000/3333333333".length() == 0) {
                        AppUtils.putString(getHostActivity(), "google_reward_video_id", appData.google_reward_video_id);
                    } else {
                        AppUtils.putString(getHostActivity(), "google_reward_video_id", "ca-app-pub-0000000000000000/3333333333");
                    }
                    // These three IDs are copied whenever the server sends them, and otherwise
                    // keep their earlier stored value.
                    if (appData.facebook_banner_id != null) {
                        AppUtils.putString(getHostActivity(), "facebook_banner_id", appData.facebook_banner_id);
                    }
                    if (appData.facebook_interstitial_id != null) {
                        AppUtils.putString(getHostActivity(), "facebook_interstitial_id", appData.facebook_interstitial_id);
                    }
                    if (appData.facebook_native_id != null) {
                        AppUtils.putString(getHostActivity(), "facebook_native_id", appData.facebook_native_id);
                    }
                    AppUtils.putInt(getHostActivity(), "interstitial_position", appData.interstitial_position);
                    AppUtils.putInt(getHostActivity(), "direct_position", appData.direct_position);
                    AppUtils.putInt(getHostActivity(), "rotate_position", appData.rotate_position);
                    if (appData.category_id != null) {
                        AppUtils.putString(getHostActivity(), "category_id", appData.category_id);
                    }
                    if (appData.meta_data != null) {
                        AppUtils.putString(getHostActivity(), "meta_data", appData.meta_data);
                    }
                    AppLog.debug(logTag, "PHOTO_IDEAS:" + AppUtils.getInt(getHostActivity(), "photo_ideas", 0));
                    // The ideas button shows for any non-zero "photo_ideas" and is removed from
                    // layout for 0.
                    if (AppUtils.getInt(getHostActivity(), "photo_ideas", 0) != 0) {
                        myIdeasButton.setVisibility(View.VISIBLE);
                    } else {
                        myIdeasButton.setVisibility(View.GONE);
                    }
                }
                // The list is emptied before the status check, so an unusable response also clears
                // it.
                moreApps.clear();
                if (appData != null && appData.statuscode == 1 && appData.moreAppDatas != null && !appData.moreAppDatas.isEmpty()) {
                    String mypackage = getHostActivity().getPackageName();
                    for (int i = 0; i < appData.moreAppDatas.size(); i++) {
                        // Skips this app's own package and any app already installed on the
                        // device.
                        if (!mypackage.equals(appData.moreAppDatas.get(i).package_name)) {
                            if (!AppUtils.isAppInstalled(getHostActivity(), appData.moreAppDatas.get(i).package_name)) {
                                moreApps.add(appData.moreAppDatas.get(i));
                            }
                        }
                    }
                }
                // setItems runs in both branches, so an empty result also clears rows shown
                // earlier.
                if (moreApps.size() > 0) {
                    AppLog.debug(logTag, "moreAppDatas:" + moreApps.size());
                    Collections.shuffle(moreApps);
                    Collections.shuffle(moreApps);
                    moreAppsAdapter.setItems(moreApps);
                }else{
                    moreAppsAdapter.setItems(moreApps);
                }
                if (appData != null && appData.statuscode == 1) {
                    // An update_app of 1 or 2 with a newer server version code shows the update
                    // dialog; for example, server 12 against installed 11. Pending rate-us and
                    // startup posts are removed so that neither appears over it.
                    if ((appData.update_app == 1 || appData.update_app == 2)) {
                        if (appData.current_version_code > AppUtils.getVersionCode(getHostActivity())) {
                            handler.removeCallbacks(rateUsRunnable);
                            handler.removeCallbacks(startupRunnable);
                            permissionHelper.showUpdateDialog(getHostActivity(), appData.update_app, appData.update_url);
                        }
                    }
                }
            }
            // Runs even when no response is cached, which resets the ad counters and intervals to
            // their defaults.
            applyMetaDataSettings();
            if (AppUtils.isNetworkAvailable(getHostActivity())) {
                prefetchDirectAd();
                // Unlike onActivityResult, this path loads even when an ad is already loaded.
                // loadRewardedVideoAd then only shows the button.
                if(AppUtils.getBoolean(getHostActivity(), "check_google_rewarded_video_ad", false) && !AppUtils.getString(getHostActivity(), "google_reward_video_id", "ca-app-pub-0000000000000000/3333333333").isEmpty()){
                    loadRewardedVideoAd();
                }
            }
        } catch (Exception e) {
            AppLog.error(e);
        }
    }
    /**
     * Resets the error counters and intervals to 0 and the two checks to false, then re-reads the
     * "meta_data" JSON. Each key that is present and non-null overrides its default. Absent keys
     * keep the reset values, except "max_ad_error_count", which is written only when its key
     * exists.
     */
    private void applyMetaDataSettings() {
        AppUtils.putInt(getHostActivity(), "direct_ad_error_count", 0);
        AppUtils.putInt(getHostActivity(), "direct_ad_facebook_error_count", 0);
        AppUtils.putInt(getHostActivity(), "direct_ad_google_error_count", 0);
        // "previous_load_add_data" becomes false for add_data 1 or 4 and true for 2 or 3. Any
        // other value leaves it untouched.
        if (AppUtils.getInt(getHostActivity(), "add_data", 1) == 1 || AppUtils.getInt(getHostActivity(), "add_data", 1) == 4) {
            AppUtils.putBoolean(getHostActivity(), "previous_load_add_data", false);
        } else if (AppUtils.getInt(getHostActivity(), "add_data", 1) == 2 || AppUtils.getInt(getHostActivity(), "add_data", 1) == 3) {
            AppUtils.putBoolean(getHostActivity(), "previous_load_add_data", true);
        }
        AppUtils.putLong(getHostActivity(), "impressions_interval", 0);
        AppUtils.putLong(getHostActivity(), "rewarded_video_ad_impressions_interval", 0);
        AppUtils.putLong(getHostActivity(), "rewarded_video_ad_impressions_interval_temp", 0);
        AppUtils.putBoolean(getHostActivity(), "check_google_rewarded_video_ad", false);
        AppUtils.putBoolean(getHostActivity(), "check_previous_load_add_data", false);
        if(AppUtils.getString(getHostActivity(), "meta_data", "").length() != 0){
            String meta_data = AppUtils.getString(getHostActivity(), "meta_data", "");
            AppLog.debug(logTag, "meta_data:" + meta_data);
            try {
                JSONObject meta_json_object = new JSONObject(meta_data);
                // JSONObject.isNull is true for a missing key as well as an explicit JSON null, so
                // either case skips the block. A zero interval is also ignored, keeping the reset
                // 0.
                if (!meta_json_object.isNull("impressions_interval")) {
                    Type category_list = new TypeToken<MetaDataCategory>() {}.getType();
                    MetaDataCategory appData = new Gson().fromJson(meta_data, category_list);
                    if (appData != null && appData.impressions_interval != 0) {
                        AppLog.debug(logTag, "impressions_interval:" + appData.impressions_interval);
                        AppUtils.putLong(getHostActivity(), "impressions_interval", appData.impressions_interval);
                    }
                }
                if (!meta_json_object.isNull("rewarded_video_ad_impressions_interval")) {
                    Type category_list = new TypeToken<MetaDataCategory>() {}.getType();
                    MetaDataCategory appData = new Gson().fromJson(meta_data, category_list);
                    if (appData != null && appData.rewarded_video_ad_impressions_interval != 0) {
                        AppLog.debug(logTag, "rewarded_video_ad_impressions_interval:" + appData.rewarded_video_ad_impressions_interval);
                        AppUtils.putLong(getHostActivity(), "rewarded_video_ad_impressions_interval", appData.rewarded_video_ad_impressions_interval);
                    }
                }
                if(!meta_json_object.isNull("check_google_rewarded_video_ad")){
                    Type category_list = new TypeToken<MetaDataCategory>() {}.getType();
                    MetaDataCategory appData = new Gson().fromJson(meta_data, category_list);
                    if (appData != null && appData.check_google_rewarded_video_ad != 0) {
                        // Only 1 turns the check on. Any other value, including 0, leaves it off.
                        if(appData.check_google_rewarded_video_ad == 1){
                            AppUtils.putBoolean(getHostActivity(), "check_google_rewarded_video_ad", true);
                        }else{
                            AppUtils.putBoolean(getHostActivity(), "check_google_rewarded_video_ad", false);
                        }
                    } else {
                        AppUtils.putBoolean(getHostActivity(), "check_google_rewarded_video_ad", false);
                    }
                }
                if (!meta_json_object.isNull("direct_ad_error_count")) {
                    Type category_list = new TypeToken<MetaDataCategory>() {}.getType();
                    MetaDataCategory appData = new Gson().fromJson(meta_data, category_list);
                    // A present key with value 0 falls back to a maximum of 5 errors.
                    if (appData != null && appData.direct_ad_error_count != 0) {
                        AppUtils.putInt(getHostActivity(), "max_ad_error_count", appData.direct_ad_error_count);
                    }else{
                        AppUtils.putInt(getHostActivity(), "max_ad_error_count", 5);
                    }
                }
                if (!meta_json_object.isNull("check_previous_load_add_data")) {
                    Type category_list = new TypeToken<MetaDataCategory>() {}.getType();
                    MetaDataCategory appData = new Gson().fromJson(meta_data, category_list);
                    if (appData != null && appData.check_previous_load_add_data != 0) {
                        if(appData.check_previous_load_add_data == 1){
                            AppUtils.putBoolean(getHostActivity(), "check_previous_load_add_data", true);
                        }else{
                            AppUtils.putBoolean(getHostActivity(), "check_previous_load_add_data", false);
                        }
                    } else {
                        AppUtils.putBoolean(getHostActivity(), "check_previous_load_add_data", false);
                    }
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
    }
    /**
     * Creates the ProgressDialogThread once and reuses it. Hiding before it exists does nothing,
     * and any error is only logged, so callers are never interrupted.
     */
    private void showProgress(boolean show) {
        try {
            if (show) {
                if (progressView == null) {
                    progressView = new ProgressDialogThread(getHostActivity());
                }
                progressView.setBarColor(R.color.progress_loader);
                progressView.setCancelable(true);
                progressView.run();
            } else {
                if (progressView != null) {
                    progressView.dismiss();
                }
            }
        } catch (Exception e) {
            AppLog.error(e);
        }
    }
    public void rateApp() {
        try {
            if (!AppUtils.isNetworkAvailable(getHostActivity())) {
                permissionHelper.showAlert(getHostActivity(), getString(R.string.title_connection), getString(R.string.msg_connection_not_available), false);
                return;
            }
            AnalyticsTracker.trackEvent(getHostActivity(), "Google Play Store", "Splash", getString(R.string.btn_rate_us));
            // Rating from this button also stores -1, so the automatic prompt never appears
            // afterwards.
            AppUtils.putInt(getHostActivity(), "rateus_count", -1);
            AdSettings2.rateApp(getHostActivity());
        } catch (Exception e) {
            AppLog.error(e);
        }
    }
    public void shareApp() {
        try {
            if (!AppUtils.isNetworkAvailable(getHostActivity())) {
                permissionHelper.showAlert(getHostActivity(), getString(R.string.title_connection), getString(R.string.msg_connection_not_available), false);
                return;
            }
            AnalyticsTracker.trackEvent(getHostActivity(), "Google Play Store", "Splash", getString(R.string.btn_share_app));
            AdSettings2.shareApp(getHostActivity());
        } catch (Exception e) {
            AppLog.error(e);
        }
    }
    public void sendFeedback() {
        try {
            if (!AppUtils.isNetworkAvailable(getHostActivity())) {
                permissionHelper.showAlert(getHostActivity(), getString(R.string.title_connection), getString(R.string.msg_connection_not_available), false);
                return;
            }
            AnalyticsTracker.trackEvent(getHostActivity(), "Google Play Store", "Splash", getString(R.string.btn_feedback));
            // The subject combines the developer name and app name with the store name.
            String feedback_desc = "Feedback for " + AdSettings2.DEVELOPER_NAME + " " + getString(R.string.app_name) + " downloaded from ";
            feedback_desc += "Google Play Store";
            Intent email = new Intent(Intent.ACTION_SEND);
            email.setType("text/plain");
            email.putExtra(Intent.EXTRA_EMAIL, new String[]{getString(R.string.support_address)});
            email.putExtra(Intent.EXTRA_SUBJECT, feedback_desc);
            // Lists every activity that accepts a plain-text send. The last one whose package ends
            // in ".gm" or whose name contains "gmail" is chosen. With no match, the intent stays
            // implicit and the system resolves it as usual.
            List<ResolveInfo> matches = getPackageManager().queryIntentActivities(email, 0);
            // Prefer the Gmail app when it is available
            ResolveInfo best = null;
            for (ResolveInfo info : matches) {
                if (info.activityInfo.packageName.endsWith(".gm") || info.activityInfo.name.toLowerCase().contains("gmail")) {
                    best = info;
                }
            }
            if (best != null) {
                email.setClassName(best.activityInfo.packageName, best.activityInfo.name);
            }
            // If no app can handle the intent, the exception is caught and logged below.
            // onActivityResult has no branch for 108, so a return only closes the progress view
            // and alerts.
            startActivityForResult(email, 108);
        } catch (Exception e) {
            AppLog.error(e);
        }
    }
    /**
     * Closes and cancels the held dialog, then clears the field. It does nothing when no dialog is
     * held.
     */
    private void dismissDialog() {
        try {
            if (dialog != null) {
                if (dialog.isShowing()) {
                    dialog.dismiss();
                }
                dialog.cancel();
                dialog = null;
            }
        } catch (Exception e) {
            AppLog.error(e);
        }
    }
    @Override
    public void onBackPressed() {
        // Exiting takes two presses. The first starts a 3000 ms ExitTimer and shows a toast. A
        // second press while the timer still runs sets RESULT_OK and finishes.
        if (ExitTimer.isRunning()) {
            setResult(RESULT_OK);
            super.onBackPressed();
        } else {
            ExitTimer.start(3000L);
            Toast.makeText(getHostActivity(), getString(R.string.exit_msg), Toast.LENGTH_SHORT).show();
        }
    }
    public void showVideoAdDialog() {
        try {
            dismissDialog();
            // Both values are milliseconds, and their sum is shown in minutes. Example: temp 0
            // with an interval of 1,800,000 shows 30. After one reward, temp becomes 1,800,000 and
            // the next dialog shows 60.
            long next_time = AppUtils.getLong(getHostActivity(), "rewarded_video_ad_impressions_interval_temp", 0) + AppUtils.getLong(getHostActivity(), "rewarded_video_ad_impressions_interval", 0);
            long minutes = TimeUnit.MILLISECONDS.toMinutes(next_time);
            String msg = String.format(getString(R.string.msg_view_video_desc), "" + minutes);
            AlertDialog.Builder builder = new AlertDialog.Builder(AppUtils.getDialogContext(getHostActivity()));
            // The formatted message is treated as HTML, so markup in the string resource is
            // rendered.
            builder.setMessage(Html.fromHtml(msg));
            builder.setCancelable(true);
            builder.setPositiveButton(R.string.btn_watch_now, new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog, int whichButton) {
                    try {
                        if (dialog != null) {
                            dialog.dismiss();
                        }
                        // With no ad ready, the tap only starts a load. The button reappears
                        // through onRewardedVideoAdLoaded, and the user must tap again to watch.
                        if(isRewardedVideoLoaded()){
                            rewardedAd.show();
                        }else{
                            loadRewardedVideoAd();
                        }

                    } catch (Exception e) {
                        AppLog.error(e);
                    }
                }
            });
            builder.setNegativeButton(R.string.btn_cancel, new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog, int whichButton) {
                    if (dialog != null) {
                        try {
                            dialog.dismiss();
                        } catch (Exception e) {
                            AppLog.error(e);
                        }
                    }
                }
            });
            dialog = builder.create();
            dialog.show();
            dialog.getButton(AlertDialog.BUTTON_POSITIVE).setTextColor(getResources().getColor(R.color.bg_theme_system));
            dialog.getButton(AlertDialog.BUTTON_NEGATIVE).setTextColor(getResources().getColor(R.color.bg_theme_system));
        } catch (Exception e) {
            AppLog.error(e);
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Forwards resume to the ad, but only while one exists.
        if(rewardedAd != null){
            rewardedAd.resume(this);
        }
    }
    @Override
    public void onPause() {
        super.onPause();
        // Forwards pause to the ad, but only while one exists.
        if(rewardedAd != null){
            rewardedAd.pause(this);
        }
    }
    @Override
    public void onDestroy() {
        try {
            // Pending posts are removed first so that nothing runs against a finishing activity.
            // After that come the background task, the HTTP request, the open UI and finally the
            // ad.
            handler.removeCallbacks(rateUsRunnable);
            handler.removeCallbacks(startupRunnable);
            // A cancelled fetch never reaches handleToken, which would post the startup again.
            if (tokenTask != null) {
                tokenTask.cancel(true);
            }
            if (appRequest != null) {
                appRequest.cancelRequests(getHostActivity(), true);
            }
            showProgress(false);
            permissionHelper.dismiss();
            dismissDialog();
            if (rewardedAd != null) {
                rewardedAd.destroy(this);
            }
        } catch (Exception e) {
            AppLog.error(e);
        }
        super.onDestroy();
    }
    /**
     * The button stays hidden until onRewardedVideoAdLoaded makes it visible, or shows at once
     * when an ad is already loaded. A new listener is attached on every call, and loadAd runs only
     * when nothing is already loaded.
     */
    public void loadRewardedVideoAd() {
        // Hidden first so the button is never visible for an ad that is not ready.
        videoAdButton.setVisibility(View.INVISIBLE);
        rewardedAd = MobileAds.getRewardedVideoAdInstance(this);
        // A new listener replaces the previous one on each call.
        rewardedAd.setRewardedVideoAdListener(new RewardedVideoAdListener() {
            @Override
            public void onRewardedVideoAdLeftApplication() {
                AppLog.debug(logTag, "onRewardedVideoAdLeftApplication");
                AnalyticsTracker.trackEvent(getHostActivity(), "Google Play Store", "Admob", "onRewardedVideoAdLeftApplication");
            }

            @Override
            public void onRewardedVideoAdClosed() {
                AppLog.debug(logTag, "onRewardedVideoAdClosed");
                AnalyticsTracker.trackEvent(getHostActivity(), "Google Play Store", "Admob", "onRewardedVideoAdClosed");
                // After closing, the ad is destroyed and the field is cleared, so the button stays
                // hidden until loadRewardedVideoAd runs again.
                videoAdButton.setVisibility(View.INVISIBLE);
                if (rewardedAd != null) {
                    rewardedAd.destroy(getHostActivity());
                    rewardedAd = null;
                }
            }

            @Override
            public void onRewardedVideoAdLoaded() {
                AppLog.debug(logTag, "onRewardedVideoAdLoaded");
                AnalyticsTracker.trackEvent(getHostActivity(), "Google Play Store", "Admob", "onRewardedVideoAdLoaded");
                videoAdButton.setVisibility(View.VISIBLE);
            }

            @Override
            public void onRewardedVideoAdOpened() {
                AppLog.debug(logTag, "onRewardedVideoAdOpened");
                AnalyticsTracker.trackEvent(getHostActivity(), "Google Play Store", "Admob", "onRewardedVideoAdOpened");
            }

            @Override
            public void onRewardedVideoAdFailedToLoad(int i) {
                AppLog.debug(logTag, "onRewardedVideoAdFailedToLoad");
                AnalyticsTracker.trackEvent(getHostActivity(), "Google Play Store", "Admob", "onRewardedVideoAdFailedToLoad");
            }

            @Override
            public void onRewardedVideoStarted() {
                AppLog.debug(logTag, "onRewardedVideoStarted");
                AnalyticsTracker.trackEvent(getHostActivity(), "Google Play Store", "Admob", "onRewardedVideoStarted");
            }

            @Override
            public void onRewarded(RewardItem rewardItem) {
                AppLog.debug(logTag, " onRewardedVideo! getType: " + rewardItem.getType() + " getAmount: " + rewardItem.getAmount());
                AnalyticsTracker.trackEvent(getHostActivity(), "Google Play Store", "Admob", "onRewarded");
                // Adds one interval to the stored total, which raises the minutes the next dialog
                // shows, and records when the reward was granted.
                long next_time = AppUtils.getLong(getHostActivity(), "rewarded_video_ad_impressions_interval_temp", 0) + AppUtils.getLong(getHostActivity(), "rewarded_video_ad_impressions_interval", 0);
                AppUtils.putLong(getHostActivity(), "rewarded_video_ad_impressions_interval_temp", next_time);
                AppUtils.putLong(getHostActivity(), "rewarded_video_ad_previous_load_add_timemills", System.currentTimeMillis());
            }
        });
        if (!rewardedAd.isLoaded()) {
            rewardedAd.loadAd(AppUtils.getString(getHostActivity(), "google_reward_video_id", "ca-app-pub-0000000000000000/3333333333"),
                    new AdRequest.Builder()
                            .addTestDevice(AdSettings2.PRIMARY_TEST_DEVICE)
                            .addTestDevice(AdSettings2.SECONDARY_TEST_DEVICE).build());
        } else {
            videoAdButton.setVisibility(View.VISIBLE);
        }
    }
    public boolean isRewardedVideoLoaded() {
        // True only when an instance exists and has finished loading.
        return (rewardedAd != null && rewardedAd.isLoaded());
    }
}
