package com.vallenia.photomontage;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.Looper;
import android.support.v7.widget.RecyclerView;
import android.widget.FrameLayout;
import android.widget.ImageView;

import com.nameeditorinstyle.nameart.R;
import com.vallenia.photomontage.util.AppUtils;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowActivity;

import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.Callable;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class PickersTest {
    private static final String IMAGES = "http://127.0.0.1:8089/images/";

    @Before
    public void grantStorage() {
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(
                "android.permission.READ_EXTERNAL_STORAGE", "android.permission.WRITE_EXTERNAL_STORAGE");
    }

    @Test
    public void backgroundAndBorderPickersFeedTheEditor() throws Exception {
        AppUtils.putString(RuntimeEnvironment.getApplication(), "meta_data", "{\"background\":[\"" + IMAGES
                + "bg_online_1.png\",\"" + IMAGES + "bg_online_2.png\"],\"border\":[\"" + IMAGES + "border_online_1.png\"]}");
        MainActivity main = startEditor();

        Activity backgrounds = pick(main, R.id.img_add_bg_background, 313);
        assertEquals(Arrays.asList(IMAGES + "bg_online_1.png", IMAGES + "bg_online_2.png", "assets://backgrounds/bg1.png",
                "assets://backgrounds/bg2.png", "assets://backgrounds/bg3.png"), cells(backgrounds, R.id.list_background));
        returnResult(main, tap(backgrounds, R.id.list_background, 3), "background_path", "assets://backgrounds/bg2.png");
        final ImageView bg = (ImageView) main.findViewById(R.id.img_bg);
        waitFor(new Callable<Boolean>() {
            public Boolean call() {
                return near(centre(bg.getDrawable()), 0xFF33AA55);
            }
        });

        Activity borders = pick(main, R.id.img_add_border, 312);
        assertEquals(Arrays.asList(IMAGES + "border_online_1.png", "assets://borders/border1.png", "assets://borders/border2.png"),
                cells(borders, R.id.list_border));
        returnResult(main, tap(borders, R.id.list_border, 2), "border_path", "assets://borders/border2.png");
        final FrameLayout frame = (FrameLayout) main.findViewById(R.id.frm_main);
        waitFor(new Callable<Boolean>() {
            public Boolean call() {
                return near(centre(frame.getForeground()), 0x80CC33CC);
            }
        });

        Activity again = pick(main, R.id.img_add_border, 312);
        again.onBackPressed();
        assertEquals(Activity.RESULT_CANCELED, shadowOf(again).getResultCode());
        assertTrue(again.isFinishing());
    }

    private static MainActivity startEditor() throws Exception {
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        final ImageView bg = (ImageView) main.findViewById(R.id.img_bg);
        waitFor(new Callable<Boolean>() {
            public Boolean call() {
                return near(centre(bg.getDrawable()), 0xFF87CEEB);
            }
        });
        return main;
    }

    /** Clicks the editor's button and starts the screen it asked for with requestCode. */
    private static Activity pick(MainActivity main, int button, int requestCode) throws Exception {
        main.findViewById(button).performClick();
        idle();
        ShadowActivity.IntentForResult started = shadowOf(main).getNextStartedActivityForResult();
        assertEquals(requestCode, started.requestCode);
        return Robolectric.buildActivity(Class.forName(started.intent.getComponent().getClassName())
                .asSubclass(Activity.class), started.intent).setup().get();
    }

    private static List<Object> cells(Activity activity, int list) {
        idle();
        RecyclerView view = (RecyclerView) activity.findViewById(list);
        List<Object> tags = new ArrayList<>();
        for (int i = 0; i < view.getChildCount(); i++) {
            tags.add(view.getChildAt(i).getTag());
        }
        return tags;
    }

    private static Activity tap(Activity activity, int list, int position) {
        ((RecyclerView) activity.findViewById(list)).getChildAt(position).performClick();
        idle();
        return activity;
    }

    /** Checks the picker closed with RESULT_OK and key = value, and hands its result to the editor. */
    private static void returnResult(MainActivity main, Activity picker, String key, String value) {
        assertTrue(picker.isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(picker).getResultCode());
        Intent result = shadowOf(picker).getResultIntent();
        assertEquals(value, result.getStringExtra(key));
        shadowOf(main).receiveResult(picker.getIntent(), Activity.RESULT_OK, result);
    }

    private static int centre(Drawable drawable) {
        if (!(drawable instanceof BitmapDrawable)) {
            return 0;
        }
        Bitmap bitmap = ((BitmapDrawable) drawable).getBitmap();
        return bitmap.getPixel(bitmap.getWidth() / 2, bitmap.getHeight() / 2);
    }

    /** Colours equal but for a little rounding (alpha, blur, JPEG) on each channel. */
    private static boolean near(int colour, int expected) {
        for (int shift = 0; shift < 32; shift += 8) {
            if (Math.abs((colour >>> shift & 0xFF) - (expected >>> shift & 0xFF)) > 6) {
                return false;
            }
        }
        return true;
    }

    private static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Runs the main looper (and its delayed posts) until the condition holds, for at most 10 s. */
    private static void waitFor(Callable<Boolean> condition) throws Exception {
        long end = System.currentTimeMillis() + 10000;
        while (!condition.call()) {
            assertTrue("timed out", System.currentTimeMillis() < end);
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
            Thread.sleep(10);
        }
    }
}
