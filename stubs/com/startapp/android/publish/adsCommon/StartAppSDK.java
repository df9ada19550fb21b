/* Stand-in for the StartApp SDK (no ad network is reachable here): only the members the app calls. */
package com.startapp.android.publish.adsCommon;

import android.content.Context;

public class StartAppSDK {
    /**
     * Does nothing in this stub, unlike StartApp, which starts its SDK with these ids.
     */
    public static void init(Context context, String developerId, String appId, boolean returnAds) {
    }
}
