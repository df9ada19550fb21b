package com.android.dragSnapTextView;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.FrameLayout;

/** SKELETON: implemented by the editor work. */
public class DragSnapTextView extends FrameLayout {
    public DragSnapTextView(Context context, AttributeSet attrs) { super(context, attrs); }
    public void settextandaddview(String text) { }
    public String getSnapText() { return ""; }
    public void setSnapListener(SnapListener listener) { }
}
