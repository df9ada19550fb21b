package com.vallenia.photomontage.util;

import android.content.Context;
import android.graphics.Bitmap;

/** SKELETON: implemented by the pickers work. */
public class BitmapLoader {
    public static BitmapLoader getInstance() { return new BitmapLoader(); }
    public Bitmap loadFromFile(Context context, String path) { return null; }
}
