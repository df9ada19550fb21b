/*
 * Opens as a transparent screen that records whether it was launched from a notification and logs
 * the title, message, app_url and icon_url extras. It then sends app_url to the Play Store, an
 * installed app or a general VIEW intent, and finishes. With app_url absent or empty it finishes
 * right away.
 */
package com.vallenia.photomontage;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;

import com.nameeditorinstyle.nameart.R;
import com.vallenia.photomontage.util.AdSettings2;
import com.vallenia.photomontage.util.AppLog;
import com.vallenia.photomontage.util.AppUtils;

public class MyAlertDialogActivity extends AdHostActivity {

    /**
     * Stores 1 under "notification_open" when the intent carries "notify_open" and 0 otherwise;
     * when the intent has no extras, the stored value is left unchanged.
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

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_my_alert_dialog);

        // The transparent window background lets the screen behind show through.
        getWindow().setBackgroundDrawableResource(android.R.color.transparent);

        readNotificationExtra();

        // Starts empty so that a missing app_url extra makes the screen finish; getStringExtra can
        // still give null, which the later check also covers.
        String appUrl = "";

        if (getIntent() != null && getIntent().hasExtra("title"))
            AppLog.debug("MyAlertDialogActivity", "title: " + getIntent().getStringExtra("title"));

        if (getIntent() != null && getIntent().hasExtra("message"))
            AppLog.debug("MyAlertDialogActivity", "message: " + getIntent().getStringExtra("message"));

        if (getIntent() != null && getIntent().hasExtra("app_url")) {
            appUrl = getIntent().getStringExtra("app_url");
            AppLog.debug("MyAlertDialogActivity", "app_url: " + appUrl);
        }

        if (getIntent() != null && getIntent().hasExtra("icon_url"))
            AppLog.debug("MyAlertDialogActivity", "icon_url: " + getIntent().getStringExtra("icon_url"));

        if (appUrl != null && appUrl.length() != 0) {
            openAppUrl(appUrl);
        } else {
            this.finish();
        }
    }

    /**
     * For a Play Store address whose id query parameter is non-empty, opens the store listing when
     * that package is not installed and launches the app when it is. Any other address, or a store
     * address without an id, goes to an ACTION_VIEW intent with request 108. Failures in either
     * branch are logged and the screen still finishes.
     */
    public void openAppUrl(String appUrl) {

        try {
            if (appUrl.contains("play.google.com")) {

                Uri uri = Uri.parse(appUrl);
                String appId = uri.getQueryParameter("id");

                try {
                    if (appId != null && appId.length() != 0) {
                        if (!AppUtils.isAppInstalled(getHostActivity(), appId))
                            AdSettings2.openPlayStore(getHostActivity(), appId);
                        else
                            AdSettings2.launchApp(getHostActivity(), appId);
                    } else {
                        Intent viewIntent = new Intent(Intent.ACTION_VIEW, Uri.parse(appUrl));
                        startActivityForResult(viewIntent, 108);
                    }
                } catch (Exception e) {
                    AppLog.error(e);
                }
            } else {
                try {
                    Intent viewIntent = new Intent(Intent.ACTION_VIEW, Uri.parse(appUrl));
                    startActivityForResult(viewIntent, 108);
                } catch (Exception e) {
                    AppLog.error(e);
                }
            }

            // Finishes right after dispatching, so the screen stays only as long as the routing
            // takes.
            this.finish();
        } catch (Exception e) {
            AppLog.error(e);
        }
    }
}
