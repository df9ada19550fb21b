/*
 * Walks the text features through chains of activities that Robolectric does not link itself. Each
 * test starts the next screen from the intent its parent queued with startActivityForResult, and
 * returnResult feeds a finished screen's result back to its caller, so the test carries data up
 * and down the chain. Shayari come from AppServer through the category and list screens. Typed
 * English goes through EditTextDialogActivity and Hindi through HindiKeyboardActivity.
 * TextActivity renders the text to an image file that MainActivity adds as a sticker. idle runs
 * after every step so work posted by click handlers is done before assertions.
 */
package com.vallenia.photomontage;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.ConnectivityManager;
import android.os.Looper;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.android.objects.ShayariData;

import com.nameeditorinstyle.nameart.R;
import com.vallenia.photomontage.util.AppUtils;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;

import appserver.AppServer;

/** Shayari from the server, typed text, the Hindi keyboard and the text image. */
@RunWith(RobolectricTestRunner.class)
public class TextTest {

    /**
     * Runs every task already due on the main looper without moving its clock.
     */
    private static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    /**
     * Builds the activity through its full setup lifecycle and idles once so work posted during
     * start-up, such as adapter loads, has run.
     */
    private static <T extends Activity> T start(Class<T> type, Intent intent) {
        T activity = Robolectric.buildActivity(type, intent).setup().get();
        idle();
        return activity;
    }

    /**
     * Clicks the view and returns the intent the activity then started for a result, or null when
     * the click started nothing, as when offline or when the screen only finishes itself.
     */
    private static Intent click(Activity activity, int id) {
        activity.findViewById(id).performClick();
        idle();
        ShadowActivity.IntentForResult started = shadowOf(activity).getNextStartedActivityForResult();
        return started == null ? null : started.intent;
    }

    /** The home screen's text button opens the type chooser (request 888). */
    private static SplashActivity homeWithChooser(Intent[] chooser) {
        // Permissions are granted before the home screen exists. The chooser's intent goes out
        // through the one-element array because the method returns the home activity, which later
        // receives the chooser's result.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(
                Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.READ_EXTERNAL_STORAGE);
        SplashActivity home = start(SplashActivity.class, new Intent());
        home.findViewById(R.id.img_text).performClick();
        idle();
        ShadowActivity.IntentForResult started = shadowOf(home).getNextStartedActivityForResult();
        assertEquals(ShayariTypeDialogActivity.class.getName(), started.intent.getComponent().getClassName());
        assertEquals(888, started.requestCode);
        chooser[0] = started.intent;
        return home;
    }

    /** Hands an activity's finished result back to the activity that started it. */
    private static void returnResult(Activity caller, Intent startedWith, Activity finished) {
        // Requires that the finished activity called finish; its stored result code and intent go
        // to the caller's onActivityResult with the original start intent. The following idle lets
        // the caller queue its reaction, often the next screen.
        ShadowActivity shadow = shadowOf(finished);
        assertTrue(finished.isFinishing());
        shadowOf(caller).receiveResult(startedWith, shadow.getResultCode(), shadow.getResultIntent());
        idle();
    }

    /** Home → chooser → categories → the server's list → the pick, handed back up to the home screen. */
    private static void pickShayari(int chooserButton, String category, int row, String categoryId, String expected)
            throws InterruptedException {
        // Each screen is created from the intent its parent queued, and the chain is unwound in
        // reverse at the end.
        Intent[] chooserIntent = new Intent[1];
        SplashActivity home = homeWithChooser(chooserIntent);
        ShayariTypeDialogActivity chooser = start(ShayariTypeDialogActivity.class, chooserIntent[0]);
        Intent categoryIntent = click(chooser, chooserButton);
        assertEquals(category, categoryIntent.getStringExtra("shayari_category"));

        ShayariCategoryActivity categories = start(ShayariCategoryActivity.class, categoryIntent);
        RecyclerView categoryRows = (RecyclerView) categories.findViewById(R.id.list_shayari_category);
        // Every shayari type has three categories; the chosen row's id must reach the list intent
        // as category_id, again with request 888.
        assertEquals(3, categoryRows.getAdapter().getItemCount());
        categoryRows.findViewHolderForAdapterPosition(row).itemView.performClick();
        idle();
        ShadowActivity.IntentForResult listStart = shadowOf(categories).getNextStartedActivityForResult();
        assertEquals(888, listStart.requestCode);
        assertEquals(categoryId, listStart.intent.getStringExtra("category_id"));

        ShayariListActivity list = start(ShayariListActivity.class, listStart.intent);
        RecyclerView shayariRows = (RecyclerView) list.findViewById(R.id.list_shayari);
        // The list loads from the server off the main thread, so this loop idles and sleeps until
        // a row appears or 10 seconds pass; still empty, getChildAt(0) gives null and the test
        // fails on the tag read.
        for (long end = System.currentTimeMillis() + 10000;
                shayariRows.getChildCount() == 0 && System.currentTimeMillis() < end; Thread.sleep(10)) {
            idle();
        }
        View first = shayariRows.getChildAt(0);
        // Rows are tagged with their ShayariData, and tapping the first finishes the list with
        // that item as its result.
        assertEquals(expected, ((ShayariData) first.getTag()).title);
        first.performClick();
        idle();

        // Unwinds list to categories, categories to chooser, chooser to home, each via
        // returnResult.
        returnResult(categories, listStart.intent, list);
        returnResult(chooser, categoryIntent, categories);
        returnResult(home, chooserIntent[0], chooser);
        // Only after the whole chain does home start TextActivity, with the category and the
        // picked title as edttext_path.
        Intent text = shadowOf(home).getNextStartedActivityForResult().intent;
        assertEquals(TextActivity.class.getName(), text.getComponent().getClassName());
        assertEquals(category, text.getStringExtra("shayari_category"));
        assertEquals(expected, text.getStringExtra("edttext_path"));

        // without its category the list still opens, empty
        ShayariListActivity bare = start(ShayariListActivity.class, new Intent().putExtra("category_id", categoryId));
        assertEquals(0, ((RecyclerView) bare.findViewById(R.id.list_shayari)).getAdapter().getItemCount());
    }

    @Test
    public void shayariFromTheServerComesBackAsCategoryAndTextAndOfflineNothingOpens() throws Exception {
        AppServer.ensureRunning();
        // English run: chooser button lyShayariEng, category ShayariEng, first category row
        // eng_love, and AppServer's first item for it as the expected title.
        pickShayari(R.id.lyShayariEng, "ShayariEng", 0, "eng_love", "Your smile is the morning I wait for all night.");

        // Hindi shayari differ in their category, which gives the text the Hindi font
        ShayariTypeDialogActivity chooser = start(ShayariTypeDialogActivity.class, new Intent());
        // Online, lyShyariHindi starts the category screen with ShayariHindi; that intent is only
        // checked, not followed.
        assertEquals("ShayariHindi", click(chooser, R.id.lyShyariHindi).getStringExtra("shayari_category"));
        TextActivity text = start(TextActivity.class, new Intent()
                .putExtra("shayari_category", "ShayariHindi").putExtra("edttext_path", "दोस्ती"));
        // TextActivity chooses the typeface from shayari_category alone. assertSame against a
        // fresh call shows getHindiTypeface hands out one shared Typeface instance.
        assertSame(AppUtils.getHindiTypeface(text), ((TextView) text.findViewById(R.id.txt_text)).getTypeface());

        // The network is removed on the existing chooser, so both shayari buttons start nothing
        // and show the connection alert. Each alert is dismissed so the next round reads a new
        // one.
        shadowOf((ConnectivityManager) chooser.getSystemService(Activity.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
        for (int id : new int[]{R.id.lyShayariEng, R.id.lyShyariHindi}) {
            assertNull(click(chooser, id));
            AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
            assertTrue(dialog.isShowing());
            assertEquals(chooser.getString(R.string.msg_connection_not_available),
                    ((TextView) dialog.findViewById(android.R.id.message)).getText().toString());
            dialog.dismiss();
        }
    }

    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    public void typedEnglishTextBecomesAnImageThatTheEditorAddsAsSticker() {
        Intent[] chooserIntent = new Intent[1];
        SplashActivity home = homeWithChooser(chooserIntent);
        ShayariTypeDialogActivity chooser = start(ShayariTypeDialogActivity.class, chooserIntent[0]);

        // lyNameEng opens EditTextDialogActivity. Its done button finishes with the typed text,
        // and the chooser passes that on with category ShayariEng.
        Intent editIntent = click(chooser, R.id.lyNameEng);
        assertEquals(EditTextDialogActivity.class.getName(), editIntent.getComponent().getClassName());
        EditTextDialogActivity edit = start(EditTextDialogActivity.class, editIntent);
        ((EditText) edit.findViewById(R.id.edt_text)).setText("Name Art");
        click(edit, R.id.img_done);
        returnResult(chooser, editIntent, edit);
        assertEquals("ShayariEng", shadowOf(chooser).getResultIntent().getStringExtra("shayari_category"));

        // Home receives the chooser's result and starts TextActivity with request 444 and the
        // typed text as edttext_path.
        returnResult(home, chooserIntent[0], chooser);
        ShadowActivity.IntentForResult textStart = shadowOf(home).getNextStartedActivityForResult();
        assertEquals(TextActivity.class.getName(), textStart.intent.getComponent().getClassName());
        assertEquals(444, textStart.requestCode);
        assertEquals("Name Art", textStart.intent.getStringExtra("edttext_path"));

        // Done draws the text into a bitmap under the app's files directory and returns its path
        // as text_path.
        TextActivity text = start(TextActivity.class, textStart.intent);
        click(text, R.id.img_done);
        assertEquals(Activity.RESULT_OK, shadowOf(text).getResultCode());
        String path = shadowOf(text).getResultIntent().getStringExtra("text_path");
        assertTrue(path.startsWith(text.getFilesDir().getAbsolutePath()));
        Bitmap image = BitmapFactory.decodeFile(path);
        // Native graphics makes the drawing real, so more than 50 opaque white pixels prove text
        // was rendered rather than an empty image.
        int drawn = 0;
        for (int x = 0; x < image.getWidth(); x++) {
            for (int y = 0; y < image.getHeight(); y++) {
                if (image.getPixel(x, y) == 0xFFFFFFFF) drawn++;
            }
        }
        assertTrue("the text's white pixels", drawn > 50);

        // Home forwards text_path unchanged to MainActivity.
        returnResult(home, textStart.intent, text);
        ShadowActivity.IntentForResult editorStart = shadowOf(home).getNextStartedActivityForResult();
        assertEquals(MainActivity.class.getName(), editorStart.intent.getComponent().getClassName());
        assertEquals(path, editorStart.intent.getStringExtra("text_path"));
        MainActivity editor = start(MainActivity.class, editorStart.intent);
        // The editor adds exactly one view to lay_sticker_edit for the text image.
        assertEquals(1, ((ViewGroup) editor.findViewById(R.id.lay_sticker_edit)).getChildCount());
    }

    @Test
    public void hindiKeyboardTypesErasesSwitchesLayoutsAndReturnsTheText() {
        // lyNameHindi opens HindiKeyboardActivity.
        ShayariTypeDialogActivity chooser = start(ShayariTypeDialogActivity.class, new Intent());
        Intent keyboardIntent = click(chooser, R.id.lyNameHindi);
        HindiKeyboardActivity keyboard = start(HindiKeyboardActivity.class, keyboardIntent);
        EditText field = (EditText) keyboard.findViewById(R.id.meditText);
        Button keyQ = (Button) keyboard.findViewById(R.id.keyQ);
        View changeKey = keyboard.findViewById(R.id.keyChange);
        Button numKey = (Button) keyboard.findViewById(R.id.keyNum);
        // Each key is one tenth of the display width, so a ten-key row spans the screen. The loop
        // checks that the first and last key of four rows stay inside their row.
        assertEquals(keyboard.getWindowManager().getDefaultDisplay().getWidth() / 10, keyQ.getLayoutParams().width);
        // every row of keys lies wholly on the screen
        for (int id : new int[]{R.id.keyQ, R.id.keyL, R.id.keyZ, R.id.keyChange}) {
            ViewGroup row = (ViewGroup) keyboard.findViewById(id).getParent();
            assertTrue(row.getChildAt(0).getLeft() >= 0);
            assertTrue(row.getChildAt(row.getChildCount() - 1).getRight() <= row.getWidth());
        }

        // Erase removes one character per press: the first press removes Q's character, and the
        // second on an empty field leaves it empty.
        click(keyboard, R.id.keyQ);
        click(keyboard, R.id.keyErase);
        click(keyboard, R.id.keyErase);
        assertEquals("", field.getText().toString());

        // Q types क; W's character is typed and erased again, so only Q's remains, and space
        // appends a plain space.
        click(keyboard, R.id.keyQ);
        click(keyboard, R.id.keyW);
        click(keyboard, R.id.keyErase);
        click(keyboard, R.id.keySpace);
        assertEquals("क ", field.getText().toString());

        // Change toggles between two letter layouts and relabels the keys: Q reads प on the second
        // and क on the first. The Q pressed in between types प.
        click(keyboard, R.id.keyChange);
        assertEquals("प", keyQ.getText().toString());
        click(keyboard, R.id.keyQ);
        click(keyboard, R.id.keyChange);
        assertEquals("क", keyQ.getText().toString());

        // Num switches to digits, labels itself ABC and hides the change key, and Q types १.
        // Pressing Num again restores 12# and the change key, but the letters return in the second
        // layout, as Q reading प shows.
        click(keyboard, R.id.keyNum);
        assertEquals("१", keyQ.getText().toString());
        assertEquals("ABC", numKey.getText().toString());
        assertEquals(View.INVISIBLE, changeKey.getVisibility());
        click(keyboard, R.id.keyQ);
        click(keyboard, R.id.keyNum);
        assertEquals("प", keyQ.getText().toString());
        assertEquals("12#", numKey.getText().toString());
        assertEquals(View.VISIBLE, changeKey.getVisibility());

        // Enter inserts a newline, and W in the second layout types फ, giving the final "क प१\nफ".
        click(keyboard, R.id.keyEnter);
        click(keyboard, R.id.keyW);
        assertEquals("क प१\nफ", field.getText().toString());

        // img_crop_done finishes with the field's text. The chooser then finishes with RESULT_OK,
        // category ShayariHindi and that text as shayari_path.
        click(keyboard, R.id.img_crop_done);
        returnResult(chooser, keyboardIntent, keyboard);
        assertEquals(Activity.RESULT_OK, shadowOf(chooser).getResultCode());
        assertEquals("ShayariHindi", shadowOf(chooser).getResultIntent().getStringExtra("shayari_category"));
        assertEquals("क प१\nफ", shadowOf(chooser).getResultIntent().getStringExtra("shayari_path"));
    }
}
