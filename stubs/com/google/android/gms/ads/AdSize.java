/* Stand-in for the Google Mobile Ads SDK (no ad network is reachable here): only the members the app calls. */
package com.google.android.gms.ads;

public class AdSize {
    public static final AdSize BANNER = new AdSize(320, 50);
    public static final AdSize SMART_BANNER = new AdSize(-1, -2);

    /**
     * Width and height are discarded, where the SDK's AdSize keeps them for getWidth and
     * getHeight.
     */
    public AdSize(int width, int height) {
    }
}
