/*
 * Provides an on-screen Devanagari keyboard that edits the text of one EditText and returns that
 * text to the caller. bindViews and applyKeySizes wire 32 character buttons plus space, enter,
 * erase, change and num keys. On a click, a key's tag, not its label, is the text appended, so
 * every layout switch sets labels and tags together. Shared state is the keyButtons array, the
 * tags on changeKey and numKey that record the current layout (lower, upper or symbols), and
 * inputEnabled. Done returns the text with RESULT_OK, back returns RESULT_CANCELED, and a shayari
 * picker started with request 888 can replace the text.
 */
package com.vallenia.photomontage;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.Display;
import android.view.MotionEvent;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.android.hindikeyboard.widget.HindiKeyboardButton;
import com.nameeditorinstyle.nameart.R;
import com.vallenia.photomontage.analytics.AnalyticsTracker;
import com.vallenia.photomontage.util.AdSettings2;
import com.vallenia.photomontage.util.AppLog;
import com.vallenia.photomontage.util.AppUtils;

/**
 * Acts as the click listener for every key and for the EditText, and as the EditText's touch and
 * focus listener, so onClick tells keys apart by comparing the view against the stored button
 * fields.
 */
public class HindiKeyboardActivity extends AdHostActivity implements View.OnClickListener, View.OnFocusChangeListener, View.OnTouchListener
// {{{ variables
{

    /**
     * The text being composed; keys change it only through append and setText.
     */
    private EditText editText;

    /**
     * onClick matches these special keys by identity, except spaceKey, which has no branch of its
     * own and is handled like a character key.
     */
    private HindiKeyboardButton spaceKey, numKey, enterKey, changeKey, eraseKey;
    /**
     * Screen width in pixels, read in bindViews; it is zero until then, so applyKeySizes must run
     * after bindViews.
     */
    private int displayWidth;
    /**
     * Checked by appendKey and eraseChar; onClick sets it true before every character or enter
     * append, the EditText gaining focus also sets it, and nothing sets it back to false.
     */
    private boolean inputEnabled = false;

    // Lowercase and uppercase keys
    private String[] lowerKeys = { "क", "ख", "ग", "घ", "ङ", "च", "छ", "ज", "झ",
            "ञ", "ट", "ठ", "ड", "ढ", "ण", "त", "थ", "द", "ध", "न", "ा", "ि",
            "ी", "ु", "ू", "े", "ै", "ो", "ँ", "ं", "अ", "इ", };

    /**
     * Each of the three key arrays has 32 entries, matching keyButtons; index i labels and tags
     * keyButtons[i], and a longer array would run past the end of keyButtons in the switch loops.
     * Some entries hold several chars, and those are appended whole.
     */
    private String[] upperKeys = { "प", "फ", "ब", "भ", "म", "य", "र", "ल", "व",
            "श", "ष", "स", "ह", "व", "ह", "ब", "भ", "य", "फ", "इ", "आ", "ई",
            "उ", "ऋ", "ए", "ऐ", "ओ", "औ", "श्र", "क्ष", "ऊ", "ऋ" };

    // Symbol keys
    private String[] symbolKeys = { "१", "२", "३", "४", "५", "६", "७", "८", "९",
            "०", "!", ")", "'", "#", "$", "%", "&", "*", "?", "/", "+", "-",
            "@", "(", "\"", "_", "=", "]", "[", "<", ">", "|" };

    /**
     * Filled by bindViews in layout order as rows of 10, 11 and 11 buttons; every loop here
     * assumes all 32 slots are non-null.
     */
    private final HindiKeyboardButton[] keyButtons = new HindiKeyboardButton[32];
    /**
     * Text passed in under the "edit_text" extra; it stays empty when that extra is absent.
     */
    String initialText = "";

    /**
     * When online, opens the shayari category screen for the Hindi category with request 888; the
     * chosen text comes back through onActivityResult.
     */
    View.OnClickListener shayariClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View view) {

            try {
                if (!AppUtils.isNetworkAvailable(getHostActivity())) {
                    permissionHelper.showMessage(getHostActivity(), getString(R.string.msg_connection_not_available));
                } else {
                    AnalyticsTracker.trackEvent(getHostActivity(), "Google Play Store", "Hindi TextView", getString(R.string.hindi_shayari));
                    Intent shayariIntent = new Intent(getHostActivity(), ShayariCategoryActivity.class);
                    shayariIntent.putExtra("shayari_category", "ShayariHindi");
                    startActivityWithAd(getHostActivity(), shayariIntent, 888);
                }
            } catch (Exception e) {
                AppLog.error(e);
            }
        }
    };

    /**
     * When online, records the tap and opens the app rating flow; offline it shows the connection
     * message instead.
     */
    View.OnClickListener rateClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            try {
                if (!AppUtils.isNetworkAvailable(getHostActivity())) {
                    permissionHelper.showMessage(getHostActivity(), getString(R.string.msg_connection_not_available));
                } else {
                    AnalyticsTracker.trackEvent(getHostActivity(), "Google Play Store", "Hindi TextView", getString(R.string.btn_rate_us));
                    AdSettings2.rateApp(getHostActivity());
                }
            } catch (Exception e) {
                AppLog.error(e);
            }
        }
    };

    /**
     * Returns the current text under "edttext_path" with RESULT_OK and closes the screen.
     */
    View.OnClickListener doneClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View view) {

            try {
                String shayariText = editText.getText().toString();
                Intent intent = new Intent();
                intent.putExtra("edttext_path", shayariText);
                setResult(Activity.RESULT_OK, intent);
                HindiKeyboardActivity.this.finish();

            } catch (Exception e) {
                AppLog.error(e);
            }
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_hindi_keyboard);

        if (getSupportActionBar() != null)
            getSupportActionBar().hide();

        // Each link of the chain is checked, so a missing intent or missing extras leave
        // initialText empty.
        if (getIntent() != null && getIntent().getExtras() != null && getIntent().getExtras().containsKey("edit_text"))
            initialText = getIntent().getExtras().getString("edit_text");

        editText = (EditText) findViewById(R.id.meditText);
        // Clearing and then appending puts the cursor after the initial text rather than at its
        // start.
        editText.setText("");
        editText.append(initialText);

        ImageView imgRate = (ImageView) findViewById(R.id.img_rate);
        imgRate.setOnClickListener(rateClickListener);

        LinearLayout layHindiShayari = (LinearLayout) findViewById(R.id.lay_HindiShayari);
        layHindiShayari.setOnClickListener(shayariClickListener);

        ImageView imgTextEdit = (ImageView) findViewById(R.id.img_crop_done);
        imgTextEdit.setOnClickListener(doneClickListener);

        // Order matters: bindViews fills keyButtons and displayWidth for applyKeySizes, and the
        // two lowercase calls leave changeKey tagged "lower" and numKey tagged "num", which
        // onClick reads on the first press.
        bindViews();
        applyKeySizes();
        changeKeysToLowercase();
        changeKeyTagsToLowercase();
        setOnClickAndFocusEventListeners();

        // Closes the system soft keyboard so only the on-screen keys are used.
        hideKeyboard();

        // Ads are requested only when a network is available.
        if (AppUtils.isNetworkAvailable(getHostActivity())) {
            showBanner();
            showDirectAdOrFallback();
        }
    }

    @Override
    public void onBackPressed() {

        // A back press reports cancellation, so the caller keeps its previous text.
        setResult(Activity.RESULT_CANCELED);
        super.onBackPressed();
    }

    // }}}
    // {{{ OnTouchListener, OnFocusChangeListener Events

    @Override
    public boolean onTouch(View v, MotionEvent event) {

        // Hides the system keyboard for the window holding editText; the framework then skips the
        // EditText's own touch handling, because this method returns true.
        if (v == editText) {
            hideKeyboard();
        }

        // Returning true consumes every touch on the EditText, so its own handling, such as cursor
        // placement and opening the system keyboard, does not run.
        return true;
    }

    // }}}
    // {{{ OnClickListener Implementation

    @Override
    public void onClick(View v) {

        // changeKey's tag names the layout now shown: from "upper" it switches to lowercase, from
        // "lower" to uppercase.
        if (v == changeKey) {

            if (changeKey.getTag().equals("upper")) {
                changeKeysToLowercase();
                changeKeyTagsToLowercase();

            } else if (changeKey.getTag().equals("lower")) {
                changeKeysToUppercase();
                changeKeyTagsToUppercase();
            }

        } else if (v == enterKey) {
            // The tag is set to "***" on every press, and appendKey turns that tag into the
            // platform line separator.
            enterKey.setTag("***");
            inputEnabled = true;
            appendKey(v);

        } else if (v == numKey) {
            // The tag is read once before switching, because changeKeyTagsToSymbols sets numKey's
            // tag to "ABC"; comparing the saved value keeps the second if from also firing in the
            // same click. From symbols, "ABC" leads to uppercase, not lowercase.
            final String tag = (String) numKey.getTag();

            if (tag.equals("num")) {
                changeKeysToSymbols();
                changeKeyTagsToSymbols();
                // changeKey stays hidden while symbols show; the uppercase and lowercase switches
                // make it visible again.
                changeKey.setVisibility(View.INVISIBLE);
            }

            if (tag.equals("ABC")) {
                changeKeysToUppercase();
                changeKeyTagsToUppercase();
            }

        } else if (v == eraseKey) {
            eraseChar(v);

        } else {
            // Any other view, including spaceKey and the EditText itself (which also has this
            // listener), appends its tag; a view whose tag is null appends nothing.
            inputEnabled = true;
            appendKey(v);
        }
    }

    @Override
    public void onFocusChange(View v, boolean hasFocus) {

        if (v == editText) {
            if (hasFocus) {
                // Focus reaching the EditText also enables input, even before any key was pressed.
                inputEnabled = true;
            }
        }
    }

    // }}}
    // {{{ appendKey()

    private void appendKey(View v) {

        if (inputEnabled) {

            // Reads the tag rather than the label, so the labels and tags set by the change
            // methods must stay in step.
            final String keyValue = (String) v.getTag();

            // Ensure that keyValue is not null
            if (keyValue != null) {
                // The "Enter" key has a key value representative of the
                // current system's line separator
                if (keyValue.equals("***"))
                    editText.append(System.getProperty("line.separator"));
                else
                    editText.append(keyValue);
            }
        }
    }

    // }}}
    // {{{ eraseChar()

    private void eraseChar(View useless) {

        // Removes one UTF-16 char from the end by rebuilding the text, which also leaves the
        // cursor at the end; empty text is left alone. A multi-char key needs several presses:
        // after "क्ष" (three chars) one erase leaves "क्".
        if (inputEnabled) {
            final CharSequence currentlyEnteredTextSequence = editText.getText();

            if (currentlyEnteredTextSequence != null
                    && currentlyEnteredTextSequence.length() > 0) {

                editText.setText("");
                editText.append(currentlyEnteredTextSequence.subSequence(0, currentlyEnteredTextSequence.length() - 1));
            }
        }
    }

    // }}}
    // {{{ changeKeysToLowercase()

    private void changeKeysToLowercase() {

        // Sets the lowercase labels only; the tags are set by changeKeyTagsToLowercase.
        changeKey.setVisibility(View.VISIBLE);
        // Labels only the first lowerKeys.length buttons; since that length is 32, every button is
        // relabelled.
        for (int inc = 0; inc < lowerKeys.length; inc++)
            keyButtons[inc].setText(lowerKeys[inc]);

        // Overwritten with "num" by changeKeyTagsToLowercase, which always follows this call.
        numKey.setTag("12#");
    }

    /**
     * Sets each button's tag to its lowercase text and tags changeKey "lower" and numKey "num", so
     * the next change press goes to uppercase and the next num press goes to symbols.
     */
    private void changeKeyTagsToLowercase() {

        for (int inc = 0; inc < lowerKeys.length; inc++)
            keyButtons[inc].setTag(lowerKeys[inc]);

        changeKey.setTag("lower");
        numKey.setTag("num");
    }

    // }}}
    // {{{ changeKeysToUppercase()

    private void changeKeysToUppercase() {

        // Sets the uppercase labels only; the tags are set by changeKeyTagsToUppercase.
        changeKey.setVisibility(View.VISIBLE);
        // Relabels all 32 buttons; their tags stay as they were until changeKeyTagsToUppercase
        // runs.
        for (int inc = 0; inc < upperKeys.length; inc++)
            keyButtons[inc].setText(upperKeys[inc]);

        // Marks the layout as upper so the next change press returns to lowercase; numKey's label
        // goes back to "12#" after symbol mode showed "ABC".
        changeKey.setTag("upper");
        numKey.setText("12#");
    }

    /**
     * Brings the tags in line with the uppercase labels so clicks append uppercase characters.
     */
    private void changeKeyTagsToUppercase() {

        for (int inc = 0; inc < upperKeys.length; inc++)
            keyButtons[inc].setTag(upperKeys[inc]);

        // numKey's tag returns to "num" so the next num press switches to symbols again.
        numKey.setTag("num");
    }

    // }}}
    // {{{ changeKeysToSymbols()

    private void changeKeysToSymbols() {

        // Symbols replace the labels of all 32 buttons; digits take the first ten slots.
        for (int i = 0; i < symbolKeys.length; i++) {
            keyButtons[i].setText(symbolKeys[i]);
        }

        // Sets the label only; the matching tags are set by changeKeyTagsToSymbols.
        numKey.setText("ABC");
    }

    /**
     * Each button's tag becomes its symbol, so clicks append the symbol shown.
     */
    private void changeKeyTagsToSymbols() {

        for (int i = 0; i < symbolKeys.length; i++) {
            keyButtons[i].setTag(symbolKeys[i]);
        }

        // With "ABC" as its tag, numKey's next press switches to uppercase.
        numKey.setTag("ABC");
    }

    // }}}
    // {{{ hideKeyboard()

    private void hideKeyboard() { // Hide default android keyboard

        // Hides the system soft keyboard for the window holding editText.
        final InputMethodManager imm = (InputMethodManager) getSystemService( Context.INPUT_METHOD_SERVICE );
        imm.hideSoftInputFromWindow(editText.getWindowToken(), 0);
    }

    // }}}
    // {{{ applyKeySizes()

    private void applyKeySizes() {

        // One tenth of the screen width; on a 1080-pixel-wide display keySize is 108, and the
        // space key gets 432.
        final int keySize = displayWidth / 10;

        keyButtons[0].setKeySize(keySize, 75);
        keyButtons[1].setKeySize(keySize, 75);
        keyButtons[2].setKeySize(keySize, 75);
        keyButtons[3].setKeySize(keySize, 75);
        keyButtons[4].setKeySize(keySize, 75);
        keyButtons[5].setKeySize(keySize, 75);
        keyButtons[6].setKeySize(keySize, 75);
        keyButtons[7].setKeySize(keySize, 75);
        keyButtons[8].setKeySize(keySize, 75);
        keyButtons[9].setKeySize(keySize, 75);
        keyButtons[10].setKeySize(keySize, 75);
        keyButtons[11].setKeySize(keySize, 75);
        keyButtons[12].setKeySize(keySize, 75);
        keyButtons[13].setKeySize(keySize, 75);
        keyButtons[14].setKeySize(keySize, 75);
        keyButtons[15].setKeySize(keySize, 75);
        keyButtons[16].setKeySize(keySize, 75);
        keyButtons[17].setKeySize(keySize, 75);
        keyButtons[18].setKeySize(keySize, 75);
        keyButtons[19].setKeySize(keySize, 75);
        keyButtons[20].setKeySize(keySize, 75);
        keyButtons[21].setKeySize(keySize, 75);
        keyButtons[22].setKeySize(keySize, 75);
        keyButtons[23].setKeySize(keySize, 75);
        keyButtons[24].setKeySize(keySize, 75);
        keyButtons[25].setKeySize(keySize, 75);
        keyButtons[26].setKeySize(keySize, 75);
        keyButtons[27].setKeySize(keySize, 75);
        keyButtons[28].setKeySize(keySize, 75);
        keyButtons[29].setKeySize(keySize, 75);
        keyButtons[30].setKeySize(keySize, 75);
        keyButtons[31].setKeySize(keySize, 75);
        // Erase, enter and change take a fixed 75 for both arguments, while the space key spans
        // four key widths and the num key one.
        eraseKey.setKeySize(75, 75);
        spaceKey.setKeySize(keySize * 4, 75);
        numKey.setKeySize(keySize, 75);
        enterKey.setKeySize(75, 75);
        changeKey.setKeySize(75, 75);

        // These three keys show images from drawables instead of text labels.
        eraseKey.setBackgroundResource(R.drawable.erase_selection);
        changeKey.setBackgroundResource(R.drawable.change_btn_selection);
        enterKey.setBackgroundResource(R.drawable.enter_btn_selection);
    }

    // }}}
    // {{{ bindViews()

    private void bindViews() {

        // Width is read here, before applyKeySizes uses it.
        final Display display = getWindowManager().getDefaultDisplay();
        displayWidth = display.getWidth();

        // Array index follows the on-screen order of the character keys, and the key arrays are
        // indexed the same way.
        keyButtons[0] = (HindiKeyboardButton) findViewById(R.id.keyQ);
        keyButtons[1] = (HindiKeyboardButton) findViewById(R.id.keyW);
        keyButtons[2] = (HindiKeyboardButton) findViewById(R.id.keyE);
        keyButtons[3] = (HindiKeyboardButton) findViewById(R.id.keyR);
        keyButtons[4] = (HindiKeyboardButton) findViewById(R.id.keyT);
        keyButtons[5] = (HindiKeyboardButton) findViewById(R.id.keyY);
        keyButtons[6] = (HindiKeyboardButton) findViewById(R.id.keyU);
        keyButtons[7] = (HindiKeyboardButton) findViewById(R.id.keyI);
        keyButtons[8] = (HindiKeyboardButton) findViewById(R.id.keyO);
        keyButtons[9] = (HindiKeyboardButton) findViewById(R.id.keyP);

        keyButtons[10] = (HindiKeyboardButton) findViewById(R.id.keyL);
        keyButtons[11] = (HindiKeyboardButton) findViewById(R.id.keyA);
        keyButtons[12] = (HindiKeyboardButton) findViewById(R.id.keyS);
        keyButtons[13] = (HindiKeyboardButton) findViewById(R.id.keyD);
        keyButtons[14] = (HindiKeyboardButton) findViewById(R.id.keyF);
        keyButtons[15] = (HindiKeyboardButton) findViewById(R.id.keyG);
        keyButtons[16] = (HindiKeyboardButton) findViewById(R.id.keyH);
        keyButtons[17] = (HindiKeyboardButton) findViewById(R.id.keyJ);
        keyButtons[18] = (HindiKeyboardButton) findViewById(R.id.keyK);
        keyButtons[19] = (HindiKeyboardButton) findViewById(R.id.keyS1);
        keyButtons[20] = (HindiKeyboardButton) findViewById(R.id.keyS2);

        keyButtons[21] = (HindiKeyboardButton) findViewById(R.id.keyZ);
        keyButtons[22] = (HindiKeyboardButton) findViewById(R.id.keyX);
        keyButtons[23] = (HindiKeyboardButton) findViewById(R.id.keyC);
        keyButtons[24] = (HindiKeyboardButton) findViewById(R.id.keyV);
        keyButtons[25] = (HindiKeyboardButton) findViewById(R.id.keyB);
        keyButtons[26] = (HindiKeyboardButton) findViewById(R.id.keyN);
        keyButtons[27] = (HindiKeyboardButton) findViewById(R.id.keyM);
        keyButtons[28] = (HindiKeyboardButton) findViewById(R.id.keyS3);
        keyButtons[29] = (HindiKeyboardButton) findViewById(R.id.keyS4);
        keyButtons[30] = (HindiKeyboardButton) findViewById(R.id.keyS5);
        keyButtons[31] = (HindiKeyboardButton) findViewById(R.id.keyS6);

        spaceKey = (HindiKeyboardButton) findViewById(R.id.keySpace);
        enterKey = (HindiKeyboardButton) findViewById(R.id.keyEnter);
        changeKey = (HindiKeyboardButton) findViewById(R.id.keyChange);
        eraseKey = (HindiKeyboardButton) findViewById(R.id.keyErase);
        numKey = (HindiKeyboardButton) findViewById(R.id.keyNum);

        // Every character key and special key reports to onClick.
        for (HindiKeyboardButton keyButton : keyButtons)
            keyButton.setOnClickListener(this);

        spaceKey.setOnClickListener(this);
        enterKey.setOnClickListener(this);
        eraseKey.setOnClickListener(this);
        changeKey.setOnClickListener(this);
        numKey.setOnClickListener(this);
    }

    // }}}
    // {{{ setOnClickAndFocusEventListeners()

    public void setOnClickAndFocusEventListeners() {
        try {
            for (HindiKeyboardButton keyButton : keyButtons)
                keyButton.setOnClickListener(this);

            spaceKey.setOnClickListener(this);
            enterKey.setOnClickListener(this);
            eraseKey.setOnClickListener(this);
            changeKey.setOnClickListener(this);
            numKey.setOnClickListener(this);

            // The EditText's touch, focus and click listeners are set only here; they keep the
            // system keyboard hidden and enable input.
            editText.setOnTouchListener(this);
            editText.setOnFocusChangeListener(this);
            editText.setOnClickListener(this);
        } catch (Exception e) {
            // A failure while wiring is only logged, so the screen can open with some listeners
            // missing.
            Log.w(getClass().getName(), e.toString());
        }
    }

    // }}}

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        try {
            // Closes any message left showing by permissionHelper before the result is handled.
            permissionHelper.dismiss();
        } catch (Exception e) {
            AppLog.error(e);
        }

        // A shayari result needs both extras and a non-empty category; a non-empty path then
        // replaces the whole text rather than being appended.
        if (requestCode == 888) {
            if (resultCode == RESULT_OK && data != null && data.getExtras() != null &&
                    data.getExtras().containsKey("shayari_path") && data.getExtras().containsKey("shayari_category")) {

                String category = data.getStringExtra("shayari_category");
                String path = data.getStringExtra("shayari_path");
                if (category != null && category.length() != 0) {

                    if (path != null && path.length() != 0) {
                        try {
                            editText.setText("");
                            editText.append(path);
                        } catch (Exception e) {
                            AppLog.error(e);
                        }
                    }
                }
            }
        } else if (requestCode == 108) {
            // Request 108 only triggers the direct ad, or its fallback, again.
            showDirectAdOrFallback();
        }
    }
}
