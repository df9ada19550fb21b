package com.android.hindikeyboard.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.Button;

/** SKELETON: implemented by the text work. */
public class HindiKeyboardButton extends Button {
    public HindiKeyboardButton(Context context, AttributeSet attrs) { super(context, attrs); }
    public void setKeySize(int width, int height) { }
}
