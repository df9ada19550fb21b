package com.vallenia.photomontage.blur;

import android.content.Context;
import android.graphics.Bitmap;

/** SKELETON: implemented by the editor work. */
public class BlurHelper {
    public static Bitmap blur(Context context, Bitmap bitmap, int level) { return bitmap; }
}
