/*
 * Owns at most one dialog per instance: every show method first dismisses the current one, then
 * builds a new AlertDialog on the context from AppUtils.getDialogContext and keeps it in the
 * dialog field so a later call can close it. Failures while building or showing are logged and
 * swallowed, so callers never see an exception from here.
 */
package com.vallenia.photomontage.alert;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.provider.Settings;
import android.support.v7.app.AlertDialog;

import com.nameeditorinstyle.nameart.R;
import com.vallenia.photomontage.util.AdSettings2;
import com.vallenia.photomontage.util.AppLog;
import com.vallenia.photomontage.util.AppUtils;

/** Shows one dialog at a time for a screen: messages, alerts, the permission and update prompts. */
public class AlertHelper {
    /**
     * The last dialog shown, or null after dismiss; only this field lets dismiss reach it.
     */
    private AlertDialog dialog;

    public void show(Activity activity, String message) {
        showMessage(activity, message);
    }

    public void showMessage(Activity activity, String message) {
        // No title, and OK only closes the dialog.
        showAlert(activity, null, message, false);
    }

    /** A message with OK; with finishOnOk, OK also closes the activity. */
    public void showAlert(final Activity activity, String title, String message, final boolean finishOnOk) {
        try {
            dismiss();
            AlertDialog.Builder builder = new AlertDialog.Builder(AppUtils.getDialogContext(activity));
            if (title != null) {
                builder.setTitle(title);
            }
            builder.setMessage(message);
            builder.setPositiveButton(R.string.btn_ok, new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface d, int which) {
                    d.dismiss();
                    if (finishOnOk) {
                        activity.finish();
                    }
                }
            });
            dialog = builder.create();
            dialog.show();
        } catch (Exception e) {
            AppLog.error(e);
        }
    }

    /** Explains why storage access is needed; its button opens the app's settings page. */
    public void showPermissionDialog(final Activity activity) {
        try {
            dismiss();
            AlertDialog.Builder builder = new AlertDialog.Builder(AppUtils.getDialogContext(activity));
            builder.setTitle(R.string.title_permission);
            builder.setMessage(R.string.msg_permission_desc);
            builder.setPositiveButton(R.string.btn_settings, new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface d, int which) {
                    d.dismiss();
                    // The URI package:<this app's package> makes the system open this app's
                    // details page, where the storage permission can be granted by hand.
                    activity.startActivity(new Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS,
                            Uri.fromParts("package", activity.getPackageName(), null)));
                }
            });
            // A null listener means Cancel only closes the dialog.
            builder.setNegativeButton(R.string.btn_cancel, null);
            dialog = builder.create();
            dialog.show();
        } catch (Exception e) {
            AppLog.error(e);
        }
    }

    /**
     * updateApp 2 is a forced update: the dialog cannot be cancelled, has no "later", and the
     * screen closes once the update page is opened. The page is updateUrl, or the app's store page.
     */
    public void showUpdateDialog(final Activity activity, int updateApp, final String updateUrl) {
        try {
            dismiss();
            // Any value other than 2 gives the optional form.
            final boolean forced = updateApp == 2;
            AlertDialog.Builder builder = new AlertDialog.Builder(AppUtils.getDialogContext(activity));
            builder.setTitle(R.string.title_update);
            builder.setMessage(R.string.msg_update_desc);
            // Not cancelable means Back and taps outside cannot close a forced dialog.
            builder.setCancelable(!forced);
            builder.setPositiveButton(R.string.btn_update, new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface d, int which) {
                    try {
                        d.dismiss();
                        // Both null and a zero-length string count as no URL, so either one leads
                        // to the store page.
                        if (updateUrl == null || updateUrl.length() == 0) {
                            AdSettings2.openPlayStore(activity, activity.getPackageName());
                        } else {
                            activity.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(updateUrl)));
                        }
                    } catch (Exception e) {
                        // This inner catch keeps a failed launch, such as no app able to view the
                        // URL, from skipping the finish below.
                        AppLog.error(e);
                    }
                    if (forced) {
                        activity.finish();
                    }
                }
            });
            if (!forced) {
                builder.setNegativeButton(R.string.btn_later, null);
            }
            dialog = builder.create();
            dialog.show();
        } catch (Exception e) {
            AppLog.error(e);
        }
    }

    public void dismiss() {
        try {
            // isShowing skips a dialog already closed by its own buttons.
            if (dialog != null && dialog.isShowing()) {
                dialog.dismiss();
            }
        } catch (Exception e) {
            AppLog.error(e);
        }
        // The field is cleared even if dismissing throws, so a later dismiss does not touch the
        // old dialog again.
        dialog = null;
    }
}
