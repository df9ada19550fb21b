/*
 * Launches the app the way the launcher would and checks that the splash screen comes up with its
 * home buttons showing. This also checks that the manifest names the custom application class and
 * SplashActivity as the launcher activity.
 */
package com.vallenia.photomontage;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.view.View;

import com.nameeditorinstyle.nameart.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class LaunchTest {
    @Test
    public void launchIntentStartsHomeScreenWithItsButtons() throws Exception {
        Context app = RuntimeEnvironment.getApplication();
        assertEquals(MyApplication.class, app.getClass());
        // The launcher intent is read from the manifest, so the test follows whatever activity is
        // declared there.
        Intent intent = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
        assertNotNull(intent);
        // The activity class is loaded from the intent's component name and built through its
        // whole create-start-resume cycle with that intent.
        Activity activity = Robolectric.buildActivity(
                Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class), intent).setup().get();
        // Runs work the splash screen posted during setup before its views are checked.
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(SplashActivity.class, activity.getClass());
        // The five home buttons (text, my work, rate, share, feedback) must all be VISIBLE once
        // the screen has settled.
        for (int id : new int[]{R.id.img_text, R.id.img_my_work, R.id.img_rate, R.id.img_share, R.id.img_feedback}) {
            assertEquals(View.VISIBLE, activity.findViewById(id).getVisibility());
        }
    }
}
