/* Stand-in for the Facebook Audience Network SDK (no ad network is reachable here): only the members the app calls. */
package com.facebook.ads;

public class AdError {
    public static final AdError NO_FILL = new AdError(1001, "No fill");

    private final String errorMessage;

    /**
     * The error code is dropped, so unlike the SDK's AdError there is no getErrorCode; only the
     * message is kept.
     */
    public AdError(int errorCode, String errorMessage) {
        this.errorMessage = errorMessage;
    }

    public String getErrorMessage() {
        return errorMessage;
    }
}
