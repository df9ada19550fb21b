/*
 * Logs any uncaught exception with the thread name, then passes it on to the default handler that
 * existed before. When one instance replaces another, it reuses that instance's saved handler, so
 * reports are never logged twice in a loop.
 */
package com.vallenia.photomontage.util;

import android.content.Context;

/**
 * Records an uncaught exception in the log, then hands it to the handler that was the default
 * before this one.
 */
public class CrashHandler implements Thread.UncaughtExceptionHandler {
    private final Context context;
    private final Thread.UncaughtExceptionHandler previous;

    public CrashHandler(Context context) {
        // The application context is kept so the handler, which outlives screens, holds no
        // activity.
        this.context = context.getApplicationContext();
        Thread.UncaughtExceptionHandler current = Thread.getDefaultUncaughtExceptionHandler();
        // A new splash screen installs another handler: chain to the one before ours, not to ours.
        this.previous = current instanceof CrashHandler ? ((CrashHandler) current).previous : current;
    }

    @Override
    public void uncaughtException(Thread thread, Throwable error) {
        // A failure while logging must not stop the exception from reaching the earlier handler.
        try {
            AppLog.reportError(context, "Uncaught exception in thread " + thread.getName(), error);
        } catch (Exception e) {
            AppLog.error(e);
        }
        // With no earlier handler nothing more happens here.
        if (previous != null) {
            previous.uncaughtException(thread, error);
        }
    }
}
