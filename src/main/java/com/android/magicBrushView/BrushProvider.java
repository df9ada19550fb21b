package com.android.magicBrushView;

import android.content.Context;
import android.graphics.Bitmap;

/** SKELETON: implemented by the editor work. */
public class BrushProvider {
    public BrushProvider(Context context) { }
    public BrushProvider load(Context context) { return this; }
    public Bitmap getBrushRes(Context context, int position) { return null; }
}
