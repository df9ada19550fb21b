package com.android.magicBrushView;

import android.content.Context;
import android.graphics.Bitmap;
import android.util.AttributeSet;
import android.view.View;

/** SKELETON: implemented by the editor work. */
public class MagicBrushView extends View {
    public boolean brushDisabled = true;
    public MagicBrushView(Context context, AttributeSet attrs) { super(context, attrs); }
    public void setMagicBrushRes(Bitmap brush) { }
    public void undo() { }
    public void clearAll() { }
}
