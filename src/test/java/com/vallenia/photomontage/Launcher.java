/*
 * Runs the app end to end outside a device. main starts the local app server, runs the nested Host
 * test through JUnitCore under Robolectric, prints each failure's trace and an OK or FAILED line,
 * and exits with 0 or 1. Host.launch resolves the package's launch intent and sets up that
 * activity. It then steps the main looper until the stored last_responce_data string is non-empty.
 * Finally it prints the view tree through the recursive dump and draws the decor view into a
 * fixed-size PNG.
 */
package com.vallenia.photomontage;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.vallenia.photomontage.util.AppUtils;

import org.junit.Test;
import org.junit.runner.JUnitCore;
import org.junit.runner.Result;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;

import java.io.FileOutputStream;
import java.io.OutputStream;
import java.time.Duration;

import appserver.AppServer;

/**
 * Starts the app as a person would: the server replacement of stubs/, then the launcher activity
 * under Robolectric (the Android host), lets its start-up fetch the app data, prints the screen's
 * view tree and writes a screenshot.   mvn -q test-compile exec:java
 */
public class Launcher {
    public static void main(String[] args) {
        // Set before JUnitCore creates the Robolectric runner, so the runner sees the property
        // from its start.
        System.setProperty("robolectric.usePreinstrumentedJars", "false");
        // The server must be up before Host runs, or the start-up fetch gets nothing and the wait
        // loop in launch uses all its rounds.
        AppServer.ensureRunning();
        // Running Host through JUnitCore is what gives it Robolectric's runner and shadows from a
        // plain main method.
        Result r = new JUnitCore().run(Host.class);
        // JUnitCore collects failures instead of throwing them, so their stack traces are printed
        // here to stderr.
        r.getFailures().forEach(f -> System.err.println(f.getTrace()));
        System.out.println(r.wasSuccessful() ? "launcher: OK" : "launcher: FAILED");
        // Robolectric, the image loader and the server leave non-daemon threads behind
        System.exit(r.wasSuccessful() ? 0 : 1);
    }

    @RunWith(RobolectricTestRunner.class)
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    public static class Host {
        @Test
        public void launch() throws Exception {
            Context app = RuntimeEnvironment.getApplication();
            // The package manager's launch intent makes the activity under test whatever the
            // manifest marks as the launcher, not a fixed class.
            Intent intent = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
            System.out.println("launch intent: " + intent);
            // setup() takes the activity through create, start, resume and visible before the wait
            // below. The class is loaded by name from the intent's component.
            Activity activity = Robolectric.buildActivity(
                    Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class), intent).setup().get();
            // the start-up runs 500 ms after onCreate and fetches the app data from the server
            for (int i = 0; i < 200 && AppUtils.getString(app, "last_responce_data", "").isEmpty(); i++) {
                // Each round advances the looper clock by 100 ms and runs what became due, then
                // sleeps 20 ms of real time for background threads. After 200 rounds the loop
                // gives up without an error, and the print below reports false.
                shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
                Thread.sleep(20);
            }
            // Three more looper seconds let delayed work queued after the fetch run before the
            // tree is read.
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));
            System.out.println("app data fetched: " + !AppUtils.getString(app, "last_responce_data", "").isEmpty());
            View root = activity.getWindow().getDecorView();
            // Dumped before the explicit measure below, so it shows the tree as Robolectric laid
            // it out.
            dump(root, "");
            // The decor view is measured with EXACTLY specs at this size and laid out at the
            // origin, so it fills the bitmap drawn below.
            int w = 480, h = 800;
            root.measure(View.MeasureSpec.makeMeasureSpec(w, View.MeasureSpec.EXACTLY),
                    View.MeasureSpec.makeMeasureSpec(h, View.MeasureSpec.EXACTLY));
            root.layout(0, 0, w, h);
            Bitmap bmp = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888);
            root.draw(new Canvas(bmp));
            // The path can be overridden with the screenshot system property; otherwise the file
            // is written under target/.
            String out = System.getProperty("screenshot", "target/screenshot.png");
            try (OutputStream os = new FileOutputStream(out)) {
                bmp.compress(Bitmap.CompressFormat.PNG, 100, os);
            }
            System.out.println("screenshot: " + out);
        }

        /**
         * Prints one line per view, depth first, with each level indented two more spaces. A line
         * holds the class name, quoted text for TextViews, the content description in brackets
         * when set, and (gone) or (invisible) unless visible. For example, a hidden TextView
         * reading Hi one level down prints as two spaces, then android.widget.TextView "Hi"
         * (invisible).
         */
        private static void dump(View v, String indent) {
            String text = v instanceof TextView ? " \"" + ((TextView) v).getText() + "\"" : "";
            String label = v.getContentDescription() != null ? " [" + v.getContentDescription() + "]" : "";
            String shown = v.getVisibility() == View.VISIBLE ? "" : v.getVisibility() == View.GONE ? " (gone)" : " (invisible)";
            System.out.println(indent + v.getClass().getName() + text + label + shown);
            if (v instanceof ViewGroup) {
                ViewGroup g = (ViewGroup) v;
                for (int i = 0; i < g.getChildCount(); i++) dump(g.getChildAt(i), indent + "  ");
            }
        }
    }
}
