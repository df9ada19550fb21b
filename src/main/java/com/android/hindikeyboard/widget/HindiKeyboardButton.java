/*
 * A Button that the keyboard resizes after inflation by rewriting its layout params.
 */
package com.android.hindikeyboard.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.ViewGroup;
import android.widget.Button;

/** One key of the on-screen Hindi keyboard: a button whose size the keyboard sets from the display width. */
public class HindiKeyboardButton extends Button {
    public HindiKeyboardButton(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /** Sizes the key through its layout params, in pixels. */
    public void setKeySize(int width, int height) {
        // Needs the button to already have layout params, as it does after inflation into a
        // parent; before that getLayoutParams returns null and the next line throws.
        ViewGroup.LayoutParams params = getLayoutParams();
        params.width = width;
        params.height = height;
        // Setting the params again makes the new size take effect on the next layout pass.
        setLayoutParams(params);
    }
}
