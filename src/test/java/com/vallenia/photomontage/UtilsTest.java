/*
 * Runs SplashActivity under Robolectric and checks two things. After setup, the default
 * uncaught-exception handler must log a throwable under AppLog.TAG and pass it to the handler that
 * was set before setup. A ProgressDialogThread that has finished and is then dismissed before the
 * main looper drains must leave no dialog showing.
 */
package com.vallenia.photomontage;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.os.Looper;

import com.android.progressview.ProgressDialogThread;

import com.vallenia.photomontage.util.AppLog;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLog;

import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class UtilsTest {
    @Test
    public void splashCrashHandlerRecordsAnUncaughtExceptionAndHandsItOn() {
        final Throwable[] handedOn = new Throwable[1];
        // Kept so the finally block can restore it; without that, later tests in the same JVM
        // would inherit the capturing handler.
        Thread.UncaughtExceptionHandler before = Thread.getDefaultUncaughtExceptionHandler();
        Thread.setDefaultUncaughtExceptionHandler(new Thread.UncaughtExceptionHandler() {
            @Override
            public void uncaughtException(Thread thread, Throwable error) {
                handedOn[0] = error;
            }
        });
        try {
            Robolectric.buildActivity(SplashActivity.class).setup();
            RuntimeException crash = new IllegalStateException("crash under test");
            // Called directly with a named thread rather than thrown, so no real thread dies and
            // the call completes before the assertions.
            Thread.getDefaultUncaughtExceptionHandler().uncaughtException(new Thread("worker"), crash);
            assertSame(crash, handedOn[0]);
            List<ShadowLog.LogItem> logs = ShadowLog.getLogsForTag(AppLog.TAG);
            // Only the newest entry for the tag is checked; if nothing was logged, get(-1) throws
            // and the test fails.
            assertSame(crash, logs.get(logs.size() - 1).throwable);
        } finally {
            Thread.setDefaultUncaughtExceptionHandler(before);
        }
    }

    @Test
    public void progressDismissedBeforeItsPostedShowRunsStaysHidden() throws Exception {
        SplashActivity activity = Robolectric.buildActivity(SplashActivity.class).setup().get();
        ProgressDialogThread progress = new ProgressDialogThread(activity);
        progress.start();
        progress.join();
        progress.dismiss();
        // Main-looper tasks run only here, after dismiss, so anything the thread queued runs last.
        shadowOf(Looper.getMainLooper()).idle();
        Dialog shown = ShadowDialog.getLatestDialog();
        assertFalse(shown != null && shown.isShowing());
    }
}
