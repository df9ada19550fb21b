/* Stand-in for the Facebook Audience Network SDK (no ad network is reachable here): only the members the app calls. */
package com.facebook.ads;

public class NativeAd {
    public enum MediaCacheFlag { ALL }
}
