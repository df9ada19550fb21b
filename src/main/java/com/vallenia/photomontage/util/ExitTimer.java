package com.vallenia.photomontage.util;

/** SKELETON: implemented by the utilities work. */
public class ExitTimer {
    public static boolean isRunning() { return false; }
    public static void start(long millis) { }
}
