/*
 * Thin wrappers over android.util.Log that keep one tag for errors and add the reporting
 * component's class name when a context is given.
 */
package com.vallenia.photomontage.util;

import android.content.Context;
import android.util.Log;

/**
 * The app's log: debug lines, caught errors, and errors reported with the screen or task they
 * happened in.
 */
public class AppLog {
    public static final String TAG = "NameArt";

    public static void debug(String tag, String message) {
        // Concatenating with "" turns a null message into the text "null", so the log call always
        // gets a string.
        Log.d(tag, "" + message);
    }

    public static void error(Throwable error) {
        Log.e(TAG, "" + error, error);
    }

    public static void reportError(Context context, String where, Throwable error) {
        Log.e(TAG, where + (context != null ? " in " + context.getClass().getSimpleName() : "") + ": " + error, error);
    }
}
