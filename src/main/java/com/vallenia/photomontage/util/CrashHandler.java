package com.vallenia.photomontage.util;

import android.content.Context;

/** SKELETON: implemented by the utilities work. */
public class CrashHandler implements Thread.UncaughtExceptionHandler {
    public CrashHandler(Context context) { }

    @Override
    public void uncaughtException(Thread thread, Throwable error) { }
}
