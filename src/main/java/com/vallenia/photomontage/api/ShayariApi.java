/*
 * Builds the loopj RequestParams and the URLs for the two server calls. Nothing is sent here; the
 * caller posts the params to the matching URL.
 */
package com.vallenia.photomontage.api;

import android.content.Context;

import com.loopj.android.http.RequestParams;
import com.nameeditorinstyle.nameart.R;
import com.vallenia.photomontage.util.AppUtils;
import com.vallenia.photomontage.util.PermissionCodes;

/** The requests to the app's server, whose base address is the setting server_url. */
public class ShayariApi {
    /**
     * The app-data request: this app's package, its version code, the device token, the screen's
     * size and density, and whether the start came from a notification.
     */
    public static RequestParams getRequestParams(Context context) {
        RequestParams params = new RequestParams();
        params.put("package_name", context.getPackageName());
        // Numbers are sent as strings, e.g. version code 12 becomes "12".
        params.put("version_code", "" + AppUtils.getVersionCode(context));
        // Token and screen data are read from stored settings through AppUtils, with the third
        // argument as the fallback; notification_open is sent the same way, as the stored number
        // or 0.
        params.put("device_token", AppUtils.getString(context, PermissionCodes.DEVICE_TOKEN, ""));
        params.put("screen_information", AppUtils.getString(context, "screen_information", ""));
        params.put("notification_open", "" + AppUtils.getInt(context, "notification_open", 0));
        return params;
    }

    /** The request for the shayari of one category. */
    public static RequestParams createShayariRequest(Context context, String categoryId) {
        RequestParams params = new RequestParams();
        params.put("category_id", categoryId);
        return params;
    }

    public static String getAppDataUrl(Context context) {
        // The base is joined with no separator, so server_url must end with one, e.g. a base
        // ending in /api/ gives /api/app_data.
        return context.getString(R.string.server_url) + "app_data";
    }

    public static String getShayariUrl(Context context) {
        return context.getString(R.string.server_url) + "shayari";
    }
}
