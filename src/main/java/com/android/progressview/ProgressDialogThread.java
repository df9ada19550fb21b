/*
 * Shows and hides a spinning progress wheel inside a borderless dialog attached to one activity.
 * The constructor builds the dialog and wheel once. run() posts the show to the activity's UI
 * thread. dismiss() closes the dialog and sets the dismissed flag, so a show still queued by run()
 * is skipped. Although the class extends Thread, run() only posts work, so calling it directly
 * from the UI thread shows the dialog just as a started thread would. If the constructor fails
 * part way, every field assigned after the failing step stays null.
 */
package com.android.progressview;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.Dialog;
import android.graphics.drawable.ColorDrawable;
import android.support.v4.content.ContextCompat;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;

import com.pnikosis.materialishprogress.ProgressWheel;

import com.nameeditorinstyle.nameart.R;
import com.vallenia.photomontage.util.AppLog;

@SuppressLint("InflateParams")
public class ProgressDialogThread extends Thread {

    private String className = getClass().getSimpleName();
    private Dialog dialog;
    private Activity activity;
    private View contentView;
    private ProgressWheel progressWheel;
    // Set by dismiss(), so a show that was posted before it and has not run yet is dropped.
    private volatile boolean dismissed;


    /**
     * Cancelable and cancel-on-outside-touch are both turned off, so only dismiss() or a later
     * setCancelable(true) lets the dialog close. The window background is made transparent and the
     * dim behind it cleared, so only the wheel is visible.
     */
    public ProgressDialogThread(Activity activity) {
        try {
            this.activity = activity;
            dialog = new Dialog(this.activity);
            dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            dialog.getWindow().setBackgroundDrawable(new ColorDrawable(android.graphics.Color.TRANSPARENT));
            dialog.getWindow().clearFlags(WindowManager.LayoutParams.FLAG_DIM_BEHIND);
            dialog.setCancelable(false);
            dialog.setCanceledOnTouchOutside(false);
            contentView = this.activity.getLayoutInflater().inflate(R.layout.md_progress, null);
            dialog.setContentView(contentView);

            progressWheel = (ProgressWheel) contentView.findViewById(R.id.progress_wheel);
            progressWheel.setSpinSpeed(0.333f);
            progressWheel.setProgress(0.5f);
            progressWheel.setBarColor(ContextCompat.getColor(this.activity,R.color.progress_loader));
        } catch (Exception e) {
            AppLog.error(e);
        }
    }

    public void setCancelable(boolean flag) {
        try {
            if (dialog != null) {
                dialog.setCancelable(flag);
            }
        } catch (Exception e) {
            AppLog.error(e);
        }
    }

    public void setBarColor(int color) {
        progressWheel.setBarColor(color);
    }

    @Override
    public void run() {
        super.run();
        try {
            if (activity != null) {
                // Cleared before posting, so an instance dismissed earlier can be shown again by a
                // later run().
                dismissed = false;
                // The dialog has to be shown on the UI thread
                activity.runOnUiThread(new Runnable() {
                    public void run() {
                        if (dialog != null && !dismissed) {
                            dialog.show();
                            progressWheel.spin();
                        }
                    }
                });
            }
        } catch (Exception e) {
            AppLog.error(e);
        }
    }

    public void dismiss() {
        try {
            dismissed = true;
            if (dialog != null) {
                if (dialog.isShowing()) {
                    dialog.dismiss();
                }
            }
        } catch (Exception e) {
            AppLog.error(e);
        }
    }

}
