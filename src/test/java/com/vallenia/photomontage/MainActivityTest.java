/*
 * Robolectric tests that drive the editor screen, MainActivity, through its buttons, touches and
 * returned results, and check the outcome by reading pixels and child views. Each test builds its
 * own activity with setup() and uses the private helpers to act on it. png writes a two-colour
 * image to the cache dir, touch and stroke send synthetic motion events, and click and clickItem
 * press views. Background changes arrive asynchronously, so pixel checks come after shownAfter,
 * which is given the bitmap shown before the change.
 */
package com.vallenia.photomontage;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.Looper;
import android.os.SystemClock;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.RecyclerView;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.SeekBar;
import android.widget.TextView;

import com.android.dragSnapTextView.DragSnapTextView;
import com.nameeditorinstyle.nameart.R;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.vallenia.photomontage.sticker.StickerView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.io.FileOutputStream;
import java.time.Duration;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class MainActivityTest {

    /**
     * Runs only tasks already due on the main looper, without moving its clock; delayed posts need
     * idleFor instead.
     */
    private static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Runs the main looper (clock included) until img_bg shows a bitmap other than previous. */
    private static Bitmap shownAfter(Activity activity, Bitmap previous) throws Exception {
        // A bitmap counts as new by object identity, so passing null accepts the first bitmap
        // shown. 500 rounds of 100 ms allow up to 50 s of looper time before the test fails.
        for (int i = 0; i < 500; i++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
            Drawable d = ((ImageView) activity.findViewById(R.id.img_bg)).getDrawable();
            if (d instanceof BitmapDrawable && ((BitmapDrawable) d).getBitmap() != previous) {
                return ((BitmapDrawable) d).getBitmap();
            }
            // A short real sleep gives background loading threads time to finish and post back to
            // the main looper.
            Thread.sleep(10);
        }
        fail("no new background");
        // Never reached, since fail throws; it only satisfies the return type.
        return null;
    }

    /**
     * Writes a w x h PNG whose columns below w / 2 are color and the rest rightColor. For example,
     * 200 x 100 with RED and BLUE gives red at x 0 to 99 and blue at x 100 to 199. Passing the
     * same colour twice makes a solid image.
     */
    private static File png(String name, int w, int h, int color, int rightColor) throws Exception {
        Bitmap b = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888);
        b.eraseColor(color);
        for (int x = w / 2; x < w; x++) {
            for (int y = 0; y < h; y++) b.setPixel(x, y, rightColor);
        }
        File file = new File(RuntimeEnvironment.getApplication().getCacheDir(), name);
        FileOutputStream out = new FileOutputStream(file);
        b.compress(Bitmap.CompressFormat.PNG, 100, out);
        out.close();
        return file;
    }

    private static void touch(View v, int action, float x, float y) {
        long now = SystemClock.uptimeMillis();
        // Down time and event time are both now, and each call is a separate single-pointer event,
        // so a gesture is built from successive calls.
        MotionEvent e = MotionEvent.obtain(now, now, action, x, y, 0);
        v.dispatchTouchEvent(e);
        e.recycle();
    }

    private static void click(Activity a, int id) {
        a.findViewById(id).performClick();
        // Idling after the click lets anything it posted to the main looper run before the test
        // checks state.
        idle();
    }

    private static void clickItem(Activity a, int listId, int position) {
        RecyclerView list = (RecyclerView) a.findViewById(listId);
        // No idle here: the click's posted work runs during the caller's next wait. The holder
        // lookup returns null for a position that is not laid out, which would end the test with a
        // NullPointerException.
        list.findViewHolderForAdapterPosition(position).itemView.performClick();
    }

    @Test
    public void opensOnTheDefaultBackgroundScaledToTheFrame() throws Exception {
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        Bitmap shown = shownAfter(activity, null);
        // The frame's parent is the area the frame fits into. Its shorter side is the size the
        // square image is scaled to; for example, a 480 x 700 area gives 480.
        View area = (View) activity.findViewById(R.id.frm_main).getParent();
        int side = Math.min(area.getWidth(), area.getHeight());
        assertTrue(side > 0);
        // the default background is square, so it fills the frame's shorter side
        assertEquals(side, shown.getWidth());
        assertEquals(side, shown.getHeight());
        assertEquals(side, activity.findViewById(R.id.frm_main).getLayoutParams().width);
        // The source image is decoded by its resource id. Its corner pixel is compared with the
        // centre of the scaled copy, which checks that the shown image came from that resource
        // without comparing bitmaps of different sizes.
        Bitmap original = BitmapFactory.decodeResource(activity.getResources(), 2130837596);
        assertEquals(original.getPixel(0, 0), shown.getPixel(side / 2, side / 2));
    }

    @Test
    public void flipBlurAndFiltersChangeTheBackground() throws Exception {
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        Bitmap shown = shownAfter(activity, null);
        // The picker is started for result and never run; the test answers the recorded request
        // directly.
        click(activity, R.id.img_add_bg_background);
        Intent request = shadowOf(activity).getNextStartedActivityForResult().intent;
        File file = png("halves.png", 200, 100, Color.RED, Color.BLUE);
        shadowOf(activity).receiveResult(request, Activity.RESULT_OK,
                new Intent().putExtra("background_path", "file://" + file.getAbsolutePath()));
        Bitmap original = shownAfter(activity, shown);
        // All checks use the middle row y. Width is taken from the shown bitmap rather than 200,
        // since the editor may have scaled it.
        int w = original.getWidth(), y = original.getHeight() / 2;
        assertEquals(Color.RED, original.getPixel(10, y));
        assertEquals(Color.BLUE, original.getPixel(w - 10, y));

        // Flip completes synchronously: after click's idle the ImageView already holds the
        // mirrored bitmap, so no wait is needed. The loop checks every column x against column w -
        // 1 - x of the original.
        click(activity, R.id.img_add_flip);
        Bitmap flipped = ((BitmapDrawable) ((ImageView) activity.findViewById(R.id.img_bg)).getDrawable()).getBitmap();
        for (int x = 0; x < w; x++) {
            assertEquals(original.getPixel(w - 1 - x, y), flipped.getPixel(x, y));
        }

        click(activity, R.id.img_add_poto_blur);
        SeekBar seekBar = (SeekBar) activity.findViewById(R.id.seek_bar_blur);
        seekBar.setProgress(10);
        // setProgress alone does not change the image. The blur is applied when the listener's
        // onStopTrackingTouch runs, which the test calls as the end of a drag would.
        shadowOf(seekBar).getOnSeekBarChangeListener().onStopTrackingTouch(seekBar);
        Bitmap blurred = shownAfter(activity, flipped);
        // Four columns left of the red and blue seam, the original is pure red, but the blurred
        // pixel has lost some red and gained some blue from across the seam. Column 10, far from
        // the seam, stays pure red.
        int mixed = blurred.getPixel(w / 2 - 4, y);
        assertEquals(Color.RED, original.getPixel(w / 2 - 4, y));
        assertTrue(Color.red(mixed) < 255 && Color.blue(mixed) > 0);
        assertEquals(Color.RED, blurred.getPixel(10, y));

        click(activity, R.id.img_add_photo_filter);
        assertEquals(View.VISIBLE, activity.findViewById(R.id.layout_filters).getVisibility());
        // Filters 1 and 2 must each change the red region and must differ from each other.
        clickItem(activity, R.id.list_filters, 1);
        Bitmap first = shownAfter(activity, blurred);
        clickItem(activity, R.id.list_filters, 2);
        Bitmap second = shownAfter(activity, first);
        assertNotEquals(Color.RED, first.getPixel(10, y));
        assertNotEquals(Color.RED, second.getPixel(10, y));
        assertNotEquals(first.getPixel(10, y), second.getPixel(10, y));
        // Item 0 restores sharp red and blue four pixels either side of the seam, so it removes
        // the earlier blur as well as the filters.
        clickItem(activity, R.id.list_filters, 0);
        Bitmap restored = shownAfter(activity, second);
        assertEquals(Color.RED, restored.getPixel(w / 2 - 4, y));
        assertEquals(Color.BLUE, restored.getPixel(w / 2 + 4, y));
    }

    @Test
    public void pickedColourBecomesTheBackground() throws Exception {
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        Bitmap shown = shownAfter(activity, null);
        click(activity, R.id.img_add_bg_color);
        AlertDialog picker = (AlertDialog) ShadowDialog.getLatestDialog();
        int green = 0xFF4CAF50;
        // Colour swatches are found by tag, so the dialog must hold a view tagged with this exact
        // int.
        picker.getWindow().getDecorView().findViewWithTag(green).performClick();
        // The choice takes effect only on the positive button, after which a new bitmap filled
        // with that colour is shown.
        picker.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        Bitmap coloured = shownAfter(activity, shown);
        assertEquals(green, coloured.getPixel(coloured.getWidth() / 2, coloured.getHeight() / 2));
    }

    /**
     * Draws the whole view into a fresh bitmap of its own size and reads one pixel. 0 is fully
     * transparent, which is what an untouched brush layer reads.
     */
    private static int drawnAt(View view, int x, int y) {
        Bitmap b = Bitmap.createBitmap(view.getWidth(), view.getHeight(), Bitmap.Config.ARGB_8888);
        view.draw(new Canvas(b));
        return b.getPixel(x, y);
    }

    /**
     * A horizontal drag from x 20 to x 100 at height y; the tests sample x 60, in its middle.
     */
    private static void stroke(View v, int y) {
        touch(v, MotionEvent.ACTION_DOWN, 20, y);
        touch(v, MotionEvent.ACTION_MOVE, 100, y);
        touch(v, MotionEvent.ACTION_UP, 100, y);
    }

    @Test
    public void magicBrushDrawsUndoesAndClears() throws Exception {
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        View brush = activity.findViewById(R.id.magic_brush_view);
        stroke(brush, 20);
        // Before the brush tool is opened, strokes leave no mark.
        assertEquals(0, drawnAt(brush, 60, 20));

        click(activity, R.id.img_add_magic_brush);
        assertEquals(View.VISIBLE, activity.findViewById(R.id.layout_brush).getVisibility());
        clickItem(activity, R.id.list_brush, 0);
        // Advancing 500 ms after choosing brush 0 lets any delayed work from the choice run before
        // the strokes.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500));
        stroke(brush, 20);
        stroke(brush, 80);
        assertEquals(Color.WHITE, drawnAt(brush, 60, 20));
        assertEquals(Color.WHITE, drawnAt(brush, 60, 80));
        // Undo removes only the latest stroke, at y 80, and keeps the first; delete then clears
        // the rest.
        click(activity, R.id.img_brush_undo);
        assertEquals(Color.WHITE, drawnAt(brush, 60, 20));
        assertEquals(0, drawnAt(brush, 60, 80));
        click(activity, R.id.img_brush_delete);
        assertEquals(0, drawnAt(brush, 60, 20));

        click(activity, R.id.img_close_brush);
        long now = SystemClock.uptimeMillis();
        // Once the brush panel is closed, the view no longer consumes ACTION_DOWN, and a stroke
        // leaves nothing.
        assertFalse(brush.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, 20, 20, 0)));
        stroke(brush, 20);
        assertEquals(0, drawnAt(brush, 60, 20));
    }

    @Test
    public void textBitmapBecomesASelectedStickerThatItsCornerDeletes() throws Exception {
        // A solid 100 x 40 green image is passed as text_path at launch, and the activity adds it
        // as a sticker without any click.
        File text = png("text.png", 100, 40, Color.GREEN, Color.GREEN);
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), MainActivity.class)
                .putExtra("text_path", text.getAbsolutePath());
        MainActivity activity = Robolectric.buildActivity(MainActivity.class, intent).setup().get();
        idle();
        ViewGroup layer = (ViewGroup) activity.findViewById(R.id.lay_sticker_edit);
        // Exactly one view in the sticker layer, the one made from text_path.
        assertEquals(1, layer.getChildCount());
        StickerView sticker = (StickerView) layer.getChildAt(0);
        long now = SystemClock.uptimeMillis();
        // touches off the bitmap pass to the views below
        assertFalse(sticker.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, 2, 2, 0)));
        // The bitmap sits centred in the sticker view, so its top-left corner is at half the spare
        // width and height; a 480 x 600 view gives (190, 280). A tap there removes the sticker
        // from the layer.
        float left = (sticker.getWidth() - 100) / 2f, top = (sticker.getHeight() - 40) / 2f;
        touch(sticker, MotionEvent.ACTION_DOWN, left, top);
        touch(sticker, MotionEvent.ACTION_UP, left, top);
        assertEquals(0, layer.getChildCount());
    }

    private static void snapTextResult(Activity activity, Intent request, String text) {
        // The extra carries the entered text itself, not a path. The idle lets the result be
        // applied before the caller checks.
        shadowOf(activity).receiveResult(request, Activity.RESULT_OK, new Intent().putExtra("edttext_path", text));
        idle();
    }

    @Test
    public void snapTextShowsIsEditedAndDeleted() throws Exception {
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        DragSnapTextView snap = (DragSnapTextView) activity.findViewById(R.id.drag_snap_txt_view);
        click(activity, R.id.img_add_snaptext);
        // The text editor is started for result; its reply appears as the first child of the
        // DragSnapTextView.
        snapTextResult(activity, shadowOf(activity).getNextStartedActivityForResult().intent, "Hello");
        assertEquals(View.VISIBLE, snap.getVisibility());
        TextView text = (TextView) snap.getChildAt(0);
        assertEquals("Hello", text.getText().toString());

        // dragged down, then tapped and edited: the new text stays where it was dragged
        touch(text, MotionEvent.ACTION_DOWN, 5, 5);
        touch(text, MotionEvent.ACTION_MOVE, 5, 45);
        touch(text, MotionEvent.ACTION_UP, 5, 45);
        // A 40-pixel drag, from y 5 to y 45, moves the text through its translation rather than
        // its layout.
        float dragged = text.getTranslationY();
        assertTrue(dragged > 0);
        touch(text, MotionEvent.ACTION_DOWN, 5, 5);
        touch(text, MotionEvent.ACTION_UP, 5, 5);
        // A down and up at the same point with no move counts as a tap. It opens the editor
        // prefilled with the current text under edit_text.
        Intent edit = shadowOf(activity).getNextStartedActivityForResult().intent;
        assertEquals("Hello", edit.getStringExtra("edit_text"));
        snapTextResult(activity, edit, "Hi");
        // The same TextView object is reused, which is why the dragged translation survives the
        // edit.
        assertSame(text, snap.getChildAt(0));
        assertEquals("Hi", text.getText().toString());
        assertEquals(dragged, text.getTranslationY(), 0);

        touch(text, MotionEvent.ACTION_DOWN, 5, 5);
        touch(text, MotionEvent.ACTION_UP, 5, 5);
        edit = shadowOf(activity).getNextStartedActivityForResult().intent;
        assertEquals("Hi", edit.getStringExtra("edit_text"));
        snapTextResult(activity, edit, "");
        // An empty reply hides the snap view as INVISIBLE, not GONE.
        assertEquals(View.INVISIBLE, snap.getVisibility());

        click(activity, R.id.img_add_snaptext);
        snapTextResult(activity, shadowOf(activity).getNextStartedActivityForResult().intent, "Bye");
        assertEquals(View.VISIBLE, snap.getVisibility());
        // Adding again after the empty edit gives one child, not two.
        assertEquals(1, snap.getChildCount());
        touch(snap.getChildAt(0), MotionEvent.ACTION_DOWN, 5, 5);
        // Holding the down past the long-press timeout, with 200 ms to spare, opens a confirmation
        // dialog. Its positive button clears both the child list and getSnapText.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ViewConfiguration.getLongPressTimeout() + 200));
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idle();
        assertEquals(0, snap.getChildCount());
        assertEquals("", snap.getSnapText());
        assertEquals(View.INVISIBLE, snap.getVisibility());
    }

    @Test
    public void backLeavesUnlessEditedThenAsksToSave() throws Exception {
        // The background being shown counts as an edit, so "nothing edited" is only the time
        // before the default background has loaded: hold the loader back for it.
        ImageLoader.getInstance().pause();
        try {
            MainActivity untouched = Robolectric.buildActivity(MainActivity.class).setup().get();
            // With nothing edited, back finishes at once with RESULT_CANCELED.
            untouched.onBackPressed();
            assertTrue(untouched.isFinishing());
            assertEquals(Activity.RESULT_CANCELED, shadowOf(untouched).getResultCode());
        } finally {
            // Resumed in finally, because the loader is a process-wide instance: a failed
            // assertion must not leave it paused for later tests.
            ImageLoader.getInstance().resume();
        }

        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        click(activity, R.id.img_add_flip);
        // A flip counts as an edit, so back now asks instead of finishing; the negative button
        // then leaves.
        activity.onBackPressed();
        idle();
        assertFalse(activity.isFinishing());
        AlertDialog ask = (AlertDialog) ShadowDialog.getLatestDialog();
        assertTrue(ask.isShowing());
        ask.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        idle();
        assertTrue(activity.isFinishing());
    }
}
