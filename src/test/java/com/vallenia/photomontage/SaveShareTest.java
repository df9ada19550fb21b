/*
 * Drives the save-and-share flow under Robolectric with native graphics, so bitmaps hold real
 * pixels. The editor's save button writes a JPEG and starts ShareActivity for a result.
 * ShareActivity shows and sends a given file. MyGallaryActivity lists, deletes and reopens the
 * files in the save folder. setUp grants both storage permissions before every test, and the last
 * gallery case revokes them to show the listing depends on them. waitFor and waitForStarted poll
 * the main looper against a wall-clock deadline because decoding and saving finish asynchronously.
 */
package com.vallenia.photomontage;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.Environment;
import android.os.Looper;
import android.support.v7.app.AlertDialog;
import android.widget.FrameLayout;
import android.widget.GridView;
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
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.time.Duration;
import java.util.concurrent.Callable;

/** Save from the editor, the share screen and the "my work" gallery. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class SaveShareTest {
    /**
     * Both storage permissions as one array, so the grant in setUp and the later deny in the
     * gallery test act on the same set.
     */
    private static final String[] STORAGE = {Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.READ_EXTERNAL_STORAGE};
    private Application app;

    @Before
    public void setUp() {
        // The grant is repeated before each test so the editor's save and the gallery's listing
        // run with storage access; the gallery test takes it away again itself.
        app = RuntimeEnvironment.getApplication();
        shadowOf(app).grantPermissions(STORAGE);
    }

    /**
     * Polls condition until it returns true. Between checks it runs 100 ms of queued main-looper
     * work and sleeps 10 ms of real time so background threads can progress, and it fails with
     * "timed out" once 10 seconds of wall time pass. The condition is checked first, so one that
     * is already true returns without idling.
     */
    private static void waitFor(Callable<Boolean> condition) throws Exception {
        long end = System.currentTimeMillis() + 10000;
        while (!condition.call()) {
            assertTrue("timed out", System.currentTimeMillis() < end);
            ShadowLooper.idleMainLooper(100, java.util.concurrent.TimeUnit.MILLISECONDS);
            Thread.sleep(10);
        }
    }

    /**
     * Returns the first activity the given activity started for a result, waiting because the
     * editor's save starts the share screen only after background work. The one-element array
     * carries the result out of the anonymous Callable, which can only capture final locals. Each
     * poll takes an entry off the shadow's queue.
     */
    private static ShadowActivity.IntentForResult waitForStarted(final Activity activity) throws Exception {
        final ShadowActivity.IntentForResult[] started = new ShadowActivity.IntentForResult[1];
        waitFor(new Callable<Boolean>() {
            public Boolean call() {
                started[0] = shadowOf(activity).getNextStartedActivityForResult();
                return started[0] != null;
            }
        });
        return started[0];
    }

    /**
     * Creates the folder if needed, then writes a 40 by 30 bitmap of one solid color as a
     * quality-100 JPEG and returns the file.
     */
    private static File writeJpeg(File folder, String name, int color, long modified) throws Exception {
        folder.mkdirs();
        File file = new File(folder, name);
        Bitmap bitmap = Bitmap.createBitmap(40, 30, Bitmap.Config.ARGB_8888);
        bitmap.eraseColor(color);
        FileOutputStream out = new FileOutputStream(file);
        bitmap.compress(Bitmap.CompressFormat.JPEG, 100, out);
        out.close();
        // Setting the modification time lets a test control age order: the gallery test gives
        // 1000000 to older and 2000000 to newer and expects newer first.
        file.setLastModified(modified);
        return file;
    }

    /**
     * Passes when the red, green and blue channels each differ by less than 10, which absorbs the
     * small shifts JPEG compression puts into solid colors; alpha is not compared, and the failure
     * message is the actual pixel in hex.
     */
    private static void assertColor(int expected, int actual) {
        assertTrue(Integer.toHexString(actual), Math.abs(Color.red(expected) - Color.red(actual)) < 10
                && Math.abs(Color.green(expected) - Color.green(actual)) < 10
                && Math.abs(Color.blue(expected) - Color.blue(actual)) < 10);
    }

    @Test
    public void saveWritesTheFrameAsJpegAndOpensTheShareScreen() throws Exception {
        final MainActivity editor = Robolectric.buildActivity(MainActivity.class).setup().get();
        final ImageView background = (ImageView) editor.findViewById(R.id.img_bg);
        // The background loads asynchronously, so the test waits for a drawable and then runs two
        // more seconds of looper time so posted layout work settles before the frame is captured.
        waitFor(new Callable<Boolean>() {
            public Boolean call() {
                return background.getDrawable() != null;
            }
        });
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
        FrameLayout frame = (FrameLayout) editor.findViewById(R.id.frm_main);
        // Renders the frame into a bitmap of its own size so the saved file can be compared pixel
        // by pixel with what the screen draws.
        Bitmap shown = Bitmap.createBitmap(frame.getWidth(), frame.getHeight(), Bitmap.Config.ARGB_8888);
        frame.draw(new Canvas(shown));

        // Saving does not start the share screen at once, so the started intent is awaited rather
        // than read straight from the shadow.
        editor.findViewById(R.id.imagesave).performClick();
        ShadowActivity.IntentForResult started = waitForStarted(editor);

        assertEquals(ShareActivity.class.getName(), started.intent.getComponent().getClassName());
        assertEquals(666, started.requestCode);
        assertTrue(started.intent.getBooleanExtra("from_main", false));
        // image_uri carries a plain file path, opened with File, and the file must sit in
        // AppUtils.SAVE_FOLDER under the public pictures directory.
        File saved = new File(started.intent.getStringExtra("image_uri"));
        assertEquals(new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES), AppUtils.SAVE_FOLDER),
                saved.getParentFile());
        assertTrue(saved.getName().endsWith(".jpg"));
        // Decoding with Options fills outMimeType, which proves the bytes are JPEG independent of
        // the .jpg name.
        BitmapFactory.Options options = new BitmapFactory.Options();
        FileInputStream in = new FileInputStream(saved);
        Bitmap image = BitmapFactory.decodeStream(in, null, options);
        in.close();
        assertEquals("image/jpeg", options.outMimeType);
        assertEquals(frame.getWidth(), image.getWidth());
        assertEquals(frame.getHeight(), image.getHeight());
        int w = image.getWidth(), h = image.getHeight();
        // Samples near the top-left corner, the center, near the bottom-right corner and a point a
        // quarter in from the left and three quarters down. The offsets 2 and 3 keep every point
        // inside the bitmap.
        for (int[] p : new int[][]{{2, 2}, {w / 2, h / 2}, {w - 3, h - 3}, {w / 4, 3 * h / 4}}) {
            assertColor(shown.getPixel(p[0], p[1]), image.getPixel(p[0], p[1]));
        }
        // the default background, a sky-blue picture, fills the frame
        assertColor(0xFF87CEEB, image.getPixel(w / 2, h / 2));

        // the share screen's RESULT_OK closes the editor
        shadowOf(editor).receiveResult(started.intent, Activity.RESULT_OK, null);
        assertTrue(editor.isFinishing());
    }

    @Test
    public void shareScreenShowsTheImageSendsItAndReturns() throws Exception {
        // The share screen takes any readable file path, so a red JPEG in the cache directory is
        // enough; from_main true is the same flag the editor's save sets.
        File file = writeJpeg(app.getCacheDir(), "shared.jpg", Color.RED, 1000);
        Intent intent = new Intent(app, ShareActivity.class).putExtra("image_uri", file.getAbsolutePath()).putExtra("from_main", true);
        ShareActivity share = Robolectric.buildActivity(ShareActivity.class, intent).setup().get();
        final ImageView picture = (ImageView) share.findViewById(R.id.img_saved);
        // Waiting for a BitmapDrawable specifically, not just any drawable, guarantees the bitmap
        // can be read back below.
        waitFor(new Callable<Boolean>() {
            public Boolean call() {
                return picture.getDrawable() instanceof BitmapDrawable;
            }
        });
        Bitmap shown = ((BitmapDrawable) picture.getDrawable()).getBitmap();
        // Width 40 shows the file was decoded at full size, and the center pixel (20, 15) is still
        // red.
        assertEquals(40, shown.getWidth());
        assertColor(Color.RED, shown.getPixel(20, 15));

        share.findViewById(R.id.img_share_image).performClick();
        // Sharing uses a plain startActivity, read with getNextStartedActivity. The send intent is
        // wrapped in a chooser as EXTRA_INTENT and must carry the original file as a file URI with
        // a generic image type.
        Intent chooser = shadowOf(share).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        Intent send = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, send.getAction());
        assertEquals("image/*", send.getType());
        assertEquals(Uri.fromFile(file), send.getParcelableExtra(Intent.EXTRA_STREAM));

        // Home finishes with RESULT_OK, which callers treat as a signal to close too.
        share.findViewById(R.id.img_home).performClick();
        assertTrue(share.isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(share).getResultCode());

        // A second instance is built because the first is already finishing; back finishes it with
        // RESULT_CANCELED, which leaves its caller open.
        ShareActivity back = Robolectric.buildActivity(ShareActivity.class, intent).setup().get();
        back.onBackPressed();
        assertTrue(back.isFinishing());
        assertEquals(Activity.RESULT_CANCELED, shadowOf(back).getResultCode());
    }

    @Test
    public void myWorkListsOpensAndDeletesSavedImages() throws Exception {
        // The files go into the real save folder, so the gallery reads them from disk, and their
        // modification times decide the order.
        File folder = AppUtils.getSaveFolder();
        File older = writeJpeg(folder, "older.jpg", Color.GREEN, 1000000);
        File newer = writeJpeg(folder, "newer.jpg", Color.BLUE, 2000000);
        MyGallaryActivity gallery = Robolectric.buildActivity(MyGallaryActivity.class).setup().get();
        // Idling lets the gallery finish filling its adapter before the count is read.
        shadowOf(Looper.getMainLooper()).idle();
        final GridView grid = (GridView) gallery.findViewById(R.id.gridview);
        assertEquals(2, grid.getAdapter().getCount());
        // Items are absolute file paths, newest first.
        assertEquals(newer.getAbsolutePath(), grid.getAdapter().getItem(0));
        // Thumbnails load asynchronously, and waiting for the second cell's image ensures both
        // cells are laid out and bound before one is long-pressed.
        waitFor(new Callable<Boolean>() {
            public Boolean call() {
                return ((ImageView) grid.getChildAt(1).findViewById(R.id.img_gallery_item)).getDrawable() != null;
            }
        });

        // long press, cancel: the file and the cell stay
        grid.getOnItemLongClickListener().onItemLongClick(grid, grid.getChildAt(1), 1, 1);
        // The long-press listener was called directly with position 1, the older file, and the
        // confirmation it shows is fetched as the latest dialog.
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        dialog.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        // Idling after the button lets posted dismissal and refresh work run before the file and
        // the adapter are checked.
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(older.exists());
        assertEquals(2, grid.getAdapter().getCount());

        // long press, delete: both go
        grid.getOnItemLongClickListener().onItemLongClick(grid, grid.getChildAt(1), 1, 1);
        dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        // Delete removes the file from disk and the entry from the adapter, leaving the newer path
        // at index 0.
        assertFalse(older.exists());
        assertEquals(1, grid.getAdapter().getCount());
        assertEquals(newer.getAbsolutePath(), grid.getAdapter().getItem(0));

        // a tap opens the share screen; its RESULT_OK closes the gallery
        grid.performItemClick(grid.getChildAt(0), 0, 0);
        // Unlike the editor's save, a tap starts the share screen synchronously, so the intent is
        // read without polling.
        ShadowActivity.IntentForResult started = shadowOf(gallery).getNextStartedActivityForResult();
        assertEquals(ShareActivity.class.getName(), started.intent.getComponent().getClassName());
        assertEquals(newer.getAbsolutePath(), started.intent.getStringExtra("image_uri"));
        shadowOf(gallery).receiveResult(started.intent, Activity.RESULT_OK, null);
        assertTrue(gallery.isFinishing());

        // without storage permission the list is empty
        shadowOf(app).denyPermissions(STORAGE);
        // The denial affects only activities created afterwards, and the new gallery lists nothing
        // even though newer.jpg is still on disk.
        MyGallaryActivity denied = Robolectric.buildActivity(MyGallaryActivity.class).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(0, ((GridView) denied.findViewById(R.id.gridview)).getAdapter().getCount());
    }
}
