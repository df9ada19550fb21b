/* Stand-in for the image filter library's filter entry point. SKELETON: implemented by the editor work. */
package net.alhazmy13.imagefilter;

import android.graphics.Bitmap;

public class g {
    public enum a {
        GRAY, RELIEF, AVERAGE_BLUR, OIL, NEON, PIXELATE, TV, INVERT, BLOCK, OLD, SHARPEN, LIGHT, LOMO,
        HDR, GAUSSIAN_BLUR, SOFT_GLOW, SKETCH, MOTION_BLUR, GOTHAM
    }

    public static Bitmap a(Bitmap source, a filter, Object... options) {
        return source;
    }
}
