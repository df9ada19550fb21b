/*
 * A static end time on the uptime clock, shared by every screen; start opens the window and
 * isRunning tells whether a press falls inside it.
 */
package com.vallenia.photomontage.util;

import android.os.SystemClock;

/** A window after a first back press during which a second one exits. */
public class ExitTimer {
    /**
     * uptimeMillis does not change when the user sets the wall clock, so the window cannot be
     * stretched or skipped by a time change.
     */
    private static long endUptime;

    public static boolean isRunning() {
        return SystemClock.uptimeMillis() < endUptime;
    }

    public static void start(long millis) {
        endUptime = SystemClock.uptimeMillis() + millis;
    }
}
