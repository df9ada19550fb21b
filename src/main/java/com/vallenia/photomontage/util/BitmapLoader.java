/*
 * Reads a picture file in two passes. The first decodes only its size, and the second decodes
 * pixels at a power-of-two sample size, so large camera photos fit in memory.
 */
package com.vallenia.photomontage.util;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.util.DisplayMetrics;

/** Decodes picture files scaled down to about the size of the screen. */
public class BitmapLoader {
    /**
     * Created lazily inside the synchronized getInstance, so every caller shares one instance.
     */
    private static BitmapLoader instance;

    public static synchronized BitmapLoader getInstance() {
        if (instance == null) {
            instance = new BitmapLoader();
        }
        return instance;
    }

    /**
     * The picture at path, halved until neither side is longer than the screen's longer side;
     * null when the file can't be decoded.
     */
    public Bitmap loadFromFile(Context context, String path) {
        try {
            BitmapFactory.Options options = new BitmapFactory.Options();
            // Only the bounds are decoded, so this pass allocates no pixel memory.
            options.inJustDecodeBounds = true;
            BitmapFactory.decodeFile(path, options);
            // When a file cannot be decoded the width and height stay at -1 or 0, and null comes
            // back without a second pass.
            if (options.outWidth <= 0 || options.outHeight <= 0) {
                return null;
            }
            DisplayMetrics metrics = context.getResources().getDisplayMetrics();
            int maxSize = Math.max(metrics.widthPixels, metrics.heightPixels);
            int sampleSize = 1;
            // e.g. a 4000 by 3000 photo on a 1080 by 1920 screen: the limit is 1920, 4000 and then
            // 2000 are larger, 1000 is not, so the sample size is 4 and the result is about 1000
            // by 750.
            while (Math.max(options.outWidth, options.outHeight) / sampleSize > maxSize) {
                sampleSize *= 2;
            }
            // Fresh options so inJustDecodeBounds is false again and the second pass returns real
            // pixels.
            options = new BitmapFactory.Options();
            options.inSampleSize = sampleSize;
            return BitmapFactory.decodeFile(path, options);
        } catch (Exception e) {
            AppLog.error(e);
            return null;
        }
    }
}
