package com.vallenia.photomontage.alert;

import android.app.Activity;

/** SKELETON: implemented by the utilities work. */
public class AlertHelper {
    public void show(Activity activity, String message) { }
    public void showMessage(Activity activity, String message) { }
    public void showAlert(Activity activity, String title, String message, boolean finishOnOk) { }
    public void showPermissionDialog(Activity activity) { }
    public void showUpdateDialog(Activity activity, int updateApp, String updateUrl) { }
    public void dismiss() { }
}
