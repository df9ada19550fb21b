/* Stand-in for the Facebook Audience Network SDK (no ad network is reachable here): only the members the app calls. */
package com.facebook.ads;

import android.os.Handler;
import android.os.Looper;

/** Every load ends in "no fill", told on the main thread after the load call returns. */
final class NoFill {
    static void post(Runnable report) {
        new Handler(Looper.getMainLooper()).post(report);
    }
}
