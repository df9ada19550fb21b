/*
 * Robolectric tests of the editor's picker screens and the photo path. Each test seeds the
 * meta_data string through AppUtils, starts the editor and waits for its default background, then
 * clicks a button and builds the screen the editor asked for from the recorded intent. A picker's
 * cells are read back through their tags and one is tapped. The picker's own result is then passed
 * to the editor with receiveResult, and the test waits until the editor's pixels show the choice.
 * All waiting goes through waitFor; PickedFiles answers any content Uri query with one file path.
 */
package com.vallenia.photomontage;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Looper;
import android.provider.MediaStore;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import appserver.AppServer;
import com.isseiaoki.simplecropview.CropImageView;
import com.nameeditorinstyle.nameart.R;
import com.vallenia.photomontage.sticker.StickerView;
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

import java.io.File;
import java.io.FileOutputStream;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.Callable;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class PickersTest {
    /**
     * Base address of the online images put in meta_data; the expected cell tags are built from it
     * too.
     */
    private static final String IMAGES = "http://127.0.0.1:8089/images/";
    /**
     * Tags the sticker list shows for the bundled assets, in order.
     */
    private static final List<Object> BUNDLED_STICKERS = Arrays.<Object>asList("assets://stickers/sticker_default/s1.png",
            "assets://stickers/sticker_default/s2.png", "assets://stickers/sticker_default/s3.png", "assets://stickers/sticker_default/s4.png");

    @Before
    public void grantStorage() {
        // Both storage permissions are granted before each test, so storage access in the screens
        // is not refused.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(
                "android.permission.READ_EXTERNAL_STORAGE", "android.permission.WRITE_EXTERNAL_STORAGE");
    }

    @Test
    public void backgroundAndBorderPickersFeedTheEditor() throws Exception {
        AppUtils.putString(RuntimeEnvironment.getApplication(), "meta_data", "{\"background\":[\"" + IMAGES
                + "bg_online_1.png\",\"" + IMAGES + "bg_online_2.png\"],\"border\":[\"" + IMAGES + "border_online_1.png\"]}");
        MainActivity main = startEditor();

        // Online items come first, then three bundled assets, so position 3 is the second asset.
        Activity backgrounds = pick(main, R.id.img_add_bg_background, 313);
        assertEquals(Arrays.asList(IMAGES + "bg_online_1.png", IMAGES + "bg_online_2.png", "assets://backgrounds/bg1.png",
                "assets://backgrounds/bg2.png", "assets://backgrounds/bg3.png"), cells(backgrounds, R.id.list_background));
        returnResult(main, tap(backgrounds, R.id.list_background, 3), "background_path", "assets://backgrounds/bg2.png");
        // The editor then shows that asset, checked at its centre within the tolerance of near.
        waitForBackground(main, 0xFF33AA55);

        Activity borders = pick(main, R.id.img_add_border, 312);
        assertEquals(Arrays.asList(IMAGES + "border_online_1.png", "assets://borders/border1.png", "assets://borders/border2.png"),
                cells(borders, R.id.list_border));
        returnResult(main, tap(borders, R.id.list_border, 2), "border_path", "assets://borders/border2.png");
        final FrameLayout frame = (FrameLayout) main.findViewById(R.id.frm_main);
        // the border is a ring: its edge shows the border's colour, its middle leaves the photo clear
        waitFor(new Callable<Boolean>() {
            public Boolean call() {
                return frame.getForeground() instanceof BitmapDrawable
                        && ((BitmapDrawable) frame.getForeground()).getBitmap().getPixel(2, 2) == 0xFFCC33CC;
            }
        });
        // A centre of 0 means fully transparent. centre also returns 0 for a non-bitmap drawable,
        // but the wait above already proved there is a bitmap.
        assertEquals(0, centre(frame.getForeground()));

        Activity again = pick(main, R.id.img_add_border, 312);
        click(again, R.id.img_cancel);
        // Cancelling a second border picker finishes it with RESULT_CANCELED, so the editor gets
        // no border.
        assertEquals(Activity.RESULT_CANCELED, shadowOf(again).getResultCode());
        assertTrue(again.isFinishing());
    }

    @Test
    public void stickerPickerFiltersByCategoryAndTheEditorAddsTheSticker() throws Exception {
        AppUtils.putString(RuntimeEnvironment.getApplication(), "meta_data", "{\"stickers_category\":["
                + "{\"category_id\":\"cat_1\",\"category_name\":\"One\"},{\"category_id\":\"cat_2\",\"category_name\":\"Two\"}],"
                + "\"stickers\":[\"" + IMAGES + "sticker_cat_1_a.png\",\"" + IMAGES + "sticker_cat_1_b.png\",\"" + IMAGES + "sticker_cat_2_a.png\"]}");
        MainActivity main = startEditor();
        Activity stickers = pick(main, R.id.img_add_sticker, 311);
        assertEquals(View.VISIBLE, stickers.findViewById(R.id.list_sticker_category).getVisibility());
        // Category 0 lists only the two cat_1 stickers, and category 1 only the one cat_2 sticker.
        assertEquals(Arrays.asList(IMAGES + "sticker_cat_1_a.png", IMAGES + "sticker_cat_1_b.png"), cells(stickers, R.id.list_sticker));
        tap(stickers, R.id.list_sticker_category, 1);
        assertEquals(Arrays.asList(IMAGES + "sticker_cat_2_a.png"), cells(stickers, R.id.list_sticker));
        // Position 2, one past the two online categories, lists the bundled stickers.
        tap(stickers, R.id.list_sticker_category, 2);
        assertEquals(BUNDLED_STICKERS, cells(stickers, R.id.list_sticker));

        AppUtils.putString(RuntimeEnvironment.getApplication(), "meta_data", "");
        Activity all = pick(main, R.id.img_add_sticker, 311);
        // With meta_data empty there are no categories: the category list is GONE and only the
        // bundled stickers show.
        assertEquals(View.GONE, all.findViewById(R.id.list_sticker_category).getVisibility());
        assertEquals(BUNDLED_STICKERS, cells(all, R.id.list_sticker));
        // The third bundled sticker is returned, and the editor adds it as a single StickerView in
        // the sticker layer.
        returnResult(main, tap(all, R.id.list_sticker, 2), "sticker_path", "assets://stickers/sticker_default/s3.png");
        final ViewGroup layer = (ViewGroup) main.findViewById(R.id.lay_sticker_edit);
        waitFor(new Callable<Boolean>() {
            public Boolean call() {
                return layer.getChildCount() == 1;
            }
        });
        assertTrue(layer.getChildAt(0) instanceof StickerView);
    }

    @Test
    public void addPhotoOpensTheOnlineGalleryOrElseTheSystemPicker() throws Exception {
        // This test loads online gallery images, so the local server has to be up.
        AppServer.ensureRunning();
        AppUtils.putString(RuntimeEnvironment.getApplication(), "meta_data", "{\"shayari_gallery\":[\""
                + IMAGES + "gallery_online_1.png\",\"" + IMAGES + "gallery_online_2.png\"]}");
        MainActivity main = startEditor();
        final Activity gallery = pick(main, R.id.img_add_phoho, 315);
        // The first tile comes from a drawable by resource id, and the two online images follow
        // it.
        assertEquals(Arrays.asList("drawable://2130837598", IMAGES + "gallery_online_1.png", IMAGES + "gallery_online_2.png"),
                cells(gallery, R.id.list_shayari_gallery));
        tap(gallery, R.id.list_shayari_gallery, 2);
        // The gallery finishes only after saving the tapped image, so the test waits rather than
        // relying on one idle.
        waitFor(new Callable<Boolean>() {
            public Boolean call() {
                return gallery.isFinishing();
            }
        });
        returnResult(main, gallery, "default_shayari_gallery",
                new File(gallery.getFilesDir(), "Name editor in style_gallery_online_2Default_Gallery_Image.png").getPath());
        waitForBackground(main, 0xFFBFBF3F);

        // the tile opens the system picker, the picked file goes to the crop screen, the crop comes back
        Activity tile = pick(main, R.id.img_add_phoho, 315);
        tap(tile, R.id.list_shayari_gallery, 0);
        ShadowActivity.IntentForResult picker = shadowOf(tile).getNextStartedActivityForResult();
        // The system picker is started with request code 292 and the crop screen with 393;
        // asserting them tells the two requests apart.
        assertEquals(292, picker.requestCode);
        assertEquals(Intent.ACTION_GET_CONTENT, picker.intent.getAction());
        File photo = new File(tile.getFilesDir(), "photo.png");
        Bitmap solid = Bitmap.createBitmap(30, 20, Bitmap.Config.ARGB_8888);
        solid.eraseColor(0xFF2040A0);
        FileOutputStream out = new FileOutputStream(photo);
        solid.compress(Bitmap.CompressFormat.PNG, 100, out);
        out.close();
        shadowOf(tile).receiveResult(picker.intent, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(photo)));
        ShadowActivity.IntentForResult crop = shadowOf(tile).getNextStartedActivityForResult();
        assertEquals(393, crop.requestCode);
        assertEquals(photo.getPath(), crop.intent.getStringExtra("image_uri"));
        // a later pick that resolves to no file opens no crop of the earlier photo
        shadowOf(tile).receiveResult(picker.intent, Activity.RESULT_OK, new Intent().setData(Uri.parse("content://nowhere/images/1")));
        assertNull(shadowOf(tile).getNextStartedActivityForResult());
        // Instead of a crop, a dialog shows the picture-not-in-memory-card message.
        assertEquals(tile.getString(R.string.msg_picture_not_exist_in_memory_card), dialogMessage());
        shadowOf(tile).receiveResult(crop.intent, Activity.RESULT_OK,
                new Intent().putExtra("image_path", photo.getPath()).putExtra("crop_path", photo.getPath()));
        // The crop screen returns both image_path and crop_path; the gallery passes crop_path on
        // to the editor, which then shows the solid colour.
        returnResult(main, tile, "crop_path", photo.getPath());
        waitForBackground(main, 0xFF2040A0);

        AppUtils.putString(RuntimeEnvironment.getApplication(), "meta_data", "");
        // With meta_data empty there is no online gallery, so the editor's own button goes
        // straight to the system picker.
        main.findViewById(R.id.img_add_phoho).performClick();
        idle();
        picker = shadowOf(main).getNextStartedActivityForResult();
        assertEquals(292, picker.requestCode);
        assertEquals(Intent.ACTION_GET_CONTENT, picker.intent.getAction());
    }

    @Test
    public void pickedPhotoGoesThroughTheCropScreenToTheEditor() throws Exception {
        Bitmap photo = Bitmap.createBitmap(90, 60, Bitmap.Config.ARGB_8888);
        for (int x = 0; x < 90; x++) {
            for (int y = 0; y < 60; y++) {
                // Each pixel's red and green come from its x and y, so a pixel shows where it came
                // from; for example, (15, 0) is rgb(30, 0, 128).
                photo.setPixel(x, y, Color.rgb(x * 2, y * 4, 128));
            }
        }
        File file = new File(RuntimeEnvironment.getApplication().getFilesDir(), "photo.png");
        FileOutputStream out = new FileOutputStream(file);
        photo.compress(Bitmap.CompressFormat.PNG, 100, out);
        out.close();
        PickedFiles.path = file.getAbsolutePath();
        Robolectric.setupContentProvider(PickedFiles.class, "picked");

        // the system picker hands back a content Uri; its file goes to the crop screen
        MainActivity main = startEditor();
        main.findViewById(R.id.img_add_phoho).performClick();
        idle();
        ShadowActivity.IntentForResult picker = shadowOf(main).getNextStartedActivityForResult();
        assertEquals(Intent.ACTION_GET_CONTENT, picker.intent.getAction());
        shadowOf(main).receiveResult(picker.intent, Activity.RESULT_OK, new Intent().setData(Uri.parse("content://picked/images/7")));
        idle();
        ShadowActivity.IntentForResult crop = shadowOf(main).getNextStartedActivityForResult();
        assertEquals(393, crop.requestCode);
        // The content Uri is resolved through the provider's DATA column to the absolute file
        // path.
        assertEquals(file.getAbsolutePath(), crop.intent.getStringExtra("image_uri"));

        // Done saves the square crop in the middle of the photo and hands it back
        final CropActivity cropper = Robolectric.buildActivity(CropActivity.class, crop.intent).setup().get();
        final CropImageView view = (CropImageView) cropper.findViewById(R.id.cropImageView);
        waitFor(new Callable<Boolean>() {
            public Boolean call() {
                // The crop view loads its image asynchronously; a non-null cropped bitmap means it
                // is ready.
                return view.getCroppedBitmap() != null;
            }
        });
        click(cropper, R.id.img_crop_done);
        waitFor(new Callable<Boolean>() {
            public Boolean call() {
                return cropper.isFinishing();
            }
        });
        Intent result = shadowOf(cropper).getResultIntent();
        assertEquals(Activity.RESULT_OK, shadowOf(cropper).getResultCode());
        assertEquals(file.getAbsolutePath(), result.getStringExtra("image_path"));
        Bitmap cropped = BitmapFactory.decodeFile(result.getStringExtra("crop_path"));
        // The crop is square on the photo's shorter side, 60, and centred. The horizontal offset
        // is (90 - 60) / 2 = 15, so crop pixel (0, 0) is photo pixel (15, 0).
        assertEquals(60, cropped.getWidth());
        assertEquals(60, cropped.getHeight());
        assertEquals(photo.getPixel(15, 0), cropped.getPixel(0, 0));

        shadowOf(main).receiveResult(crop.intent, Activity.RESULT_OK, result);
        // The editor then shows the crop, whose centre is the photo's centre, (45, 30).
        waitForBackground(main, photo.getPixel(45, 30));

        // a path outside the app that is no file: the loader closes and the failure is said
        Robolectric.buildActivity(CropActivity.class, new Intent().putExtra("image_uri", "/sdcard/missing.png")).setup();
        idle();
        assertEquals(cropper.getString(R.string.msg_fail_to_load_image), dialogMessage());
        for (Dialog dialog : ShadowDialog.getShownDialogs()) {
            // Every dialog shown is either closed or an AlertDialog, so the loading dialog does
            // not stay up next to the failure message.
            assertTrue(!dialog.isShowing() || dialog instanceof AlertDialog);
        }
    }

    /** The message of the latest dialog, if it still shows. */
    private static String dialogMessage() {
        Dialog dialog = ShadowDialog.getLatestDialog();
        // null when there is no dialog or the latest one is dismissed; a shown dialog is read
        // through Android's standard message view.
        return dialog != null && dialog.isShowing() ? ((TextView) dialog.findViewById(android.R.id.message)).getText().toString() : null;
    }

    /** Serves one row whose DATA column is the picked file, as the media store would. */
    public static class PickedFiles extends ContentProvider {
        /**
         * Static, so the test can set it before Robolectric creates the provider; it is shared by
         * every query.
         */
        static String path;

        public boolean onCreate() {
            return true;
        }

        public Cursor query(Uri uri, String[] projection, String selection, String[] args, String order) {
            // Ignores the Uri, projection, selection and order: every query gets one row holding
            // only the DATA column.
            MatrixCursor cursor = new MatrixCursor(new String[]{MediaStore.Images.Media.DATA});
            cursor.addRow(new Object[]{path});
            return cursor;
        }

        public String getType(Uri uri) {
            return null;
        }

        public Uri insert(Uri uri, ContentValues values) {
            return null;
        }

        public int delete(Uri uri, String selection, String[] args) {
            return 0;
        }

        public int update(Uri uri, ContentValues values, String selection, String[] args) {
            return 0;
        }
    }

    private static void click(Activity activity, int id) {
        activity.findViewById(id).performClick();
        idle();
    }

    private static MainActivity startEditor() throws Exception {
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        // Waiting for the default background first means a later wait for a new colour cannot pass
        // while the editor is still loading.
        waitForBackground(main, 0xFF87CEEB);
        return main;
    }

    /** Waits until the editor's background shows colour at its centre. */
    private static void waitForBackground(MainActivity main, final int colour) throws Exception {
        final ImageView bg = (ImageView) main.findViewById(R.id.img_bg);
        waitFor(new Callable<Boolean>() {
            public Boolean call() {
                // near allows 12 per channel, so a scaled or compressed copy of the chosen image
                // still matches.
                return near(centre(bg.getDrawable()), colour);
            }
        });
    }

    /** Clicks the editor's button and starts the screen it asked for with requestCode. */
    private static Activity pick(MainActivity main, int button, int requestCode) throws Exception {
        main.findViewById(button).performClick();
        idle();
        ShadowActivity.IntentForResult started = shadowOf(main).getNextStartedActivityForResult();
        // Asserting the request code makes a wrong button fail here. The activity is then built
        // from the intent's component with that same intent, so the picker's getIntent() is the
        // request that returnResult later replays.
        assertEquals(requestCode, started.requestCode);
        return Robolectric.buildActivity(Class.forName(started.intent.getComponent().getClassName())
                .asSubclass(Activity.class), started.intent).setup().get();
    }

    private static List<Object> cells(Activity activity, int list) {
        // Reads the tags of the children currently laid out, in screen order, so only visible
        // cells count.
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
        // Replays the editor's original request intent, which receiveResult matches against the
        // activities the editor started.
        shadowOf(main).receiveResult(picker.getIntent(), Activity.RESULT_OK, result);
    }

    private static int centre(Drawable drawable) {
        if (!(drawable instanceof BitmapDrawable)) {
            // Missing or non-bitmap drawables read as 0, so a wait for an opaque colour keeps
            // waiting.
            return 0;
        }
        Bitmap bitmap = ((BitmapDrawable) drawable).getBitmap();
        return bitmap.getPixel(bitmap.getWidth() / 2, bitmap.getHeight() / 2);
    }

    /** Colours equal but for a little rounding (alpha, blur, JPEG) on each channel. */
    private static boolean near(int colour, int expected) {
        // Checks the blue, green, red and alpha channels, at shifts 0 to 24, and fails on the
        // first that differs by more than 12. For example, 0xFF2040A0 against 0xFF2A40A0 passes,
        // the red channel being 10 off.
        for (int shift = 0; shift < 32; shift += 8) {
            if (Math.abs((colour >>> shift & 0xFF) - (expected >>> shift & 0xFF)) > 12) {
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
        // The 10 s limit is wall-clock time, not looper time; each round adds 100 ms to the
        // looper's clock and sleeps 10 ms.
        long end = System.currentTimeMillis() + 10000;
        while (!condition.call()) {
            // Fails with "timed out" once the deadline passes and the condition still does not
            // hold.
            assertTrue("timed out", System.currentTimeMillis() < end);
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
            Thread.sleep(10);
        }
    }
}
