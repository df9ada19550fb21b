/*
 * blur copies the pixels out once, runs the row pass into tmp and the column pass back into
 * pixels, and copies the result into a new ARGB_8888 bitmap. Because of the running sums, the work
 * per pixel does not depend on the radius.
 */
package com.vallenia.photomontage.blur;

import android.content.Context;
import android.graphics.Bitmap;

/**
 * Blurs a bitmap in Java: a box blur of radius level (1..25), one pass along the rows and one
 * along the columns, edges clamped. The source is left as it is.
 */
public class BlurHelper {

    public static Bitmap blur(Context context, Bitmap bitmap, int level) {
        int w = bitmap.getWidth();
        int h = bitmap.getHeight();
        int[] pixels = new int[w * h];
        bitmap.getPixels(pixels, 0, w, 0, 0, w, h);
        int[] tmp = new int[w * h];
        boxPass(pixels, tmp, w, h, 1, w, level);
        // Here len is the height and step the width, so each line is a column. in and out must be
        // different arrays, since the sums still read input pixels at or behind the one just
        // written.
        boxPass(tmp, pixels, h, w, w, 1, level);
        Bitmap out = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888);
        out.setPixels(pixels, 0, w, 0, 0, w, h);
        return out;
    }

    /**
     * Averages each line of len pixels (step apart) over 2r+1 neighbours with running sums;
     * lines start lineStep apart.
     */
    private static void boxPass(int[] in, int[] out, int len, int lines, int step, int lineStep, int r) {
        int n = 2 * r + 1;
        for (int l = 0; l < lines; l++) {
            int base = l * lineStep;
            int a = 0, red = 0, green = 0, blue = 0;
            // The first window reaches before the line's start, so clamping repeats pixel 0: with
            // r = 2 it sums pixels 0, 0, 0, 1, 2.
            for (int i = -r; i <= r; i++) {
                int p = in[base + clamp(i, len) * step];
                a += p >>> 24;
                red += (p >> 16) & 0xff;
                green += (p >> 8) & 0xff;
                blue += p & 0xff;
            }
            for (int i = 0; i < len; i++) {
                out[base + i * step] = ((a / n) << 24) | ((red / n) << 16) | ((green / n) << 8) | (blue / n);
                // Slides the window: after output i it adds pixel i + r + 1 and drops pixel i - r,
                // both clamped to the line.
                int add = in[base + clamp(i + r + 1, len) * step];
                int sub = in[base + clamp(i - r, len) * step];
                a += (add >>> 24) - (sub >>> 24);
                red += ((add >> 16) & 0xff) - ((sub >> 16) & 0xff);
                green += ((add >> 8) & 0xff) - ((sub >> 8) & 0xff);
                blue += (add & 0xff) - (sub & 0xff);
            }
        }
    }

    private static int clamp(int i, int len) {
        return i < 0 ? 0 : (i >= len ? len - 1 : i);
    }
}
