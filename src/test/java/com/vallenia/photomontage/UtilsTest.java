package com.vallenia.photomontage;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import android.content.Context;

import com.vallenia.photomontage.util.AppUtils;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.TimeZone;

@RunWith(RobolectricTestRunner.class)
public class UtilsTest {
    @Test
    public void splashCrashHandlerRecordsAnUncaughtExceptionAndHandsItOn() {
        final Throwable[] handedOn = new Throwable[1];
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
            Thread.getDefaultUncaughtExceptionHandler().uncaughtException(new Thread("worker"), crash);
            assertSame(crash, handedOn[0]);
            Context app = RuntimeEnvironment.getApplication();
            assertTrue(AppUtils.getString(app, "last_crash", "").contains("crash under test"));
        } finally {
            Thread.setDefaultUncaughtExceptionHandler(before);
        }
    }

    @Test
    public void dateHelpers() {
        assertEquals("2023-12-25", AppUtils.convertDateFormat("25-12-2023", "dd-MM-yyyy", "yyyy-MM-dd"));
        assertEquals("not a date", AppUtils.convertDateFormat("not a date", "dd-MM-yyyy", "yyyy-MM-dd"));
        TimeZone zone = TimeZone.getDefault();
        TimeZone.setDefault(TimeZone.getTimeZone("Europe/Berlin"));
        try {
            assertEquals(60, AppUtils.getDayDifference("2016-01-01", "2016-03-01"));
            // Across the spring clock change, a day of 23 hours still counts as a day.
            assertEquals(8, AppUtils.getDayDifference("2023-03-20", "2023-03-28"));
            assertEquals(-8, AppUtils.getDayDifference("2023-10-31", "2023-10-23"));
        } finally {
            TimeZone.setDefault(zone);
        }
        assertEquals(0, AppUtils.getDayDifference("2023-01-01", "garbage"));
        assertEquals(3000L, AppUtils.timeDifference("1000", "4000"));
        assertEquals(0L, AppUtils.timeDifference("", "4000"));
    }
}
