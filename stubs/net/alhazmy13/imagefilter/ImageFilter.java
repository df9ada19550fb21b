/*
 * Stand-in for the image filter library's entry point, ImageFilter with its Filter enum: each of
 * the 19 filters the editor names is computed here on the bitmap's pixels.
 */
package net.alhazmy13.imagefilter;

import android.graphics.Bitmap;

public class ImageFilter {
    public enum Filter {
        GRAY, RELIEF, AVERAGE_BLUR, OIL, NEON, PIXELATE, TV, INVERT, BLOCK, OLD, SHARPEN, LIGHT, LOMO,
        HDR, GAUSSIAN_BLUR, SOFT_GLOW, SKETCH, MOTION_BLUR, GOTHAM
    }

    /**
     * Returns a new bitmap with the filter applied. Options: AVERAGE_BLUR radius, OIL radius,
     * NEON r, g, b, PIXELATE block size, LIGHT centre x, y and radius, LOMO vignette radius,
     * GAUSSIAN_BLUR sigma, SOFT_GLOW strength, MOTION_BLUR the streak's offset x, y.
     */
    public static Bitmap applyFilter(Bitmap source, Filter filter, Object... options) {
        int w = source.getWidth(), h = source.getHeight();
        int[] p = new int[w * h];
        source.getPixels(p, 0, w, 0, 0, w, h);
        int[] o = new int[w * h];
        for (int y = 0; y < h; y++) {
            for (int x = 0; x < w; x++) {
                int i = y * w + x, c = p[i];
                int r = (c >> 16) & 0xff, gr = (c >> 8) & 0xff, b = c & 0xff, l = lum(c);
                switch (filter) {
                    case GRAY:
                        o[i] = rgb(c, l, l, l);
                        break;
                    case RELIEF: {
                        int q = px(p, w, h, x - 1, y - 1);
                        o[i] = rgb(c, r - ((q >> 16) & 0xff) + 128, gr - ((q >> 8) & 0xff) + 128, b - (q & 0xff) + 128);
                        break;
                    }
                    case AVERAGE_BLUR:
                        o[i] = mean(p, w, h, x, y, num(options, 0));
                        break;
                    case OIL:
                        o[i] = oil(p, w, h, x, y, num(options, 0));
                        break;
                    case NEON: {
                        int t = Math.min(255, 2 * (Math.abs(lum(px(p, w, h, x + 1, y)) - l) + Math.abs(lum(px(p, w, h, x, y + 1)) - l)));
                        o[i] = rgb(c, num(options, 0) * t / 255, num(options, 1) * t / 255, num(options, 2) * t / 255);
                        break;
                    }
                    case PIXELATE: {
                        int s = num(options, 0);
                        o[i] = mean(p, w, h, x / s * s + s / 2, y / s * s + s / 2, s / 2);
                        break;
                    }
                    case TV:
                        o[i] = y % 3 == 2 ? rgb(c, r / 3, gr / 3, b / 3) : c;
                        break;
                    case INVERT:
                        o[i] = rgb(c, 255 - r, 255 - gr, 255 - b);
                        break;
                    case BLOCK:
                        o[i] = l >= 128 ? rgb(c, 255, 255, 255) : rgb(c, 0, 0, 0);
                        break;
                    case OLD:
                        o[i] = rgb(c, (393 * r + 769 * gr + 189 * b) / 1000, (349 * r + 686 * gr + 168 * b) / 1000,
                                (272 * r + 534 * gr + 131 * b) / 1000);
                        break;
                    case SHARPEN: {
                        int n1 = px(p, w, h, x - 1, y), n2 = px(p, w, h, x + 1, y), n3 = px(p, w, h, x, y - 1), n4 = px(p, w, h, x, y + 1);
                        o[i] = rgb(c, 5 * r - ch(n1, 16) - ch(n2, 16) - ch(n3, 16) - ch(n4, 16),
                                5 * gr - ch(n1, 8) - ch(n2, 8) - ch(n3, 8) - ch(n4, 8),
                                5 * b - ch(n1, 0) - ch(n2, 0) - ch(n3, 0) - ch(n4, 0));
                        break;
                    }
                    case LIGHT: {
                        double d = Math.hypot(x - num(options, 0), y - num(options, 1)), rad = num(options, 2);
                        int add = d < rad ? (int) (150 * (1 - d / rad)) : 0;
                        o[i] = rgb(c, r + add, gr + add, b + add);
                        break;
                    }
                    case LOMO: {
                        double d = Math.hypot(x - w / 2.0, y - h / 2.0), rad = dbl(options, 0);
                        double f = d <= rad ? 1 : Math.max(0, 1 - (d - rad) / Math.max(1, rad / 2));
                        o[i] = rgb(c, (int) (r * f), (int) (gr * f), (int) (b * f));
                        break;
                    }
                    case HDR: {
                        double f = 1 + (128 - lum(mean(p, w, h, x, y, 4))) / 255.0;
                        o[i] = rgb(c, (int) (r * f), (int) (gr * f), (int) (b * f));
                        break;
                    }
                    case GAUSSIAN_BLUR:
                        o[i] = gauss(p, w, h, x, y, dbl(options, 0));
                        break;
                    case SOFT_GLOW: {
                        int q = mean(p, w, h, x, y, 3);
                        double k = dbl(options, 0);
                        o[i] = rgb(c, glow(r, ch(q, 16), k), glow(gr, ch(q, 8), k), glow(b, ch(q, 0), k));
                        break;
                    }
                    case SKETCH: {
                        // colour dodge of the grey by its blurred negative
                        int v = Math.min(255, l * 255 / Math.max(1, lum(mean(p, w, h, x, y, 3))));
                        o[i] = rgb(c, v, v, v);
                        break;
                    }
                    case MOTION_BLUR: {
                        o[i] = streak(p, w, h, x, y, num(options, 0), num(options, 1));
                        break;
                    }
                    case GOTHAM: {
                        int gr2 = (r * 3 + l * 7) / 10, gg = (gr * 3 + l * 7) / 10, gb = (b * 3 + l * 7) / 10;
                        o[i] = rgb(c, (gr2 - 128) * 13 / 10 + 118, (gg - 128) * 13 / 10 + 128, (gb - 128) * 13 / 10 + 148);
                        break;
                    }
                }
            }
        }
        Bitmap out = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888);
        out.setPixels(o, 0, w, 0, 0, w, h);
        return out;
    }

    private static int num(Object[] options, int i) {
        return ((Number) options[i]).intValue();
    }

    private static double dbl(Object[] options, int i) {
        return ((Number) options[i]).doubleValue();
    }

    private static int ch(int c, int shift) {
        return (c >> shift) & 0xff;
    }

    private static int lum(int c) {
        return (299 * ch(c, 16) + 587 * ch(c, 8) + 114 * ch(c, 0)) / 1000;
    }

    private static int cl(int v) {
        return v < 0 ? 0 : (v > 255 ? 255 : v);
    }

    /** The colour r, g, b (clamped) with c's alpha. */
    private static int rgb(int c, int r, int g, int b) {
        return (c & 0xff000000) | (cl(r) << 16) | (cl(g) << 8) | cl(b);
    }

    private static int px(int[] p, int w, int h, int x, int y) {
        return p[Math.min(h - 1, Math.max(0, y)) * w + Math.min(w - 1, Math.max(0, x))];
    }

    /** Mean colour over the square of radius rad around (x, y). */
    private static int mean(int[] p, int w, int h, int x, int y, int rad) {
        int r = 0, g = 0, b = 0, n = (2 * rad + 1) * (2 * rad + 1);
        for (int j = -rad; j <= rad; j++) {
            for (int k = -rad; k <= rad; k++) {
                int q = px(p, w, h, x + k, y + j);
                r += ch(q, 16);
                g += ch(q, 8);
                b += ch(q, 0);
            }
        }
        return rgb(px(p, w, h, x, y), r / n, g / n, b / n);
    }

    /** Mean colour of the points from (x, y) to (x + dx, y + dy), one pixel apart. */
    private static int streak(int[] p, int w, int h, int x, int y, int dx, int dy) {
        int steps = Math.max(1, Math.max(Math.abs(dx), Math.abs(dy))), r = 0, g = 0, b = 0;
        for (int j = 0; j <= steps; j++) {
            int q = px(p, w, h, x + j * dx / steps, y + j * dy / steps);
            r += ch(q, 16);
            g += ch(q, 8);
            b += ch(q, 0);
        }
        return rgb(px(p, w, h, x, y), r / (steps + 1), g / (steps + 1), b / (steps + 1));
    }

    /** Oil paint: the mean colour of the most common of 20 brightness levels around (x, y). */
    private static int oil(int[] p, int w, int h, int x, int y, int rad) {
        int[] count = new int[20], r = new int[20], g = new int[20], b = new int[20];
        int best = 0;
        for (int j = -rad; j <= rad; j++) {
            for (int k = -rad; k <= rad; k++) {
                int q = px(p, w, h, x + k, y + j), lv = lum(q) * 19 / 255;
                count[lv]++;
                r[lv] += ch(q, 16);
                g[lv] += ch(q, 8);
                b[lv] += ch(q, 0);
                if (count[lv] > count[best]) best = lv;
            }
        }
        return rgb(px(p, w, h, x, y), r[best] / count[best], g[best] / count[best], b[best] / count[best]);
    }

    private static int gauss(int[] p, int w, int h, int x, int y, double sigma) {
        int rad = (int) Math.ceil(3 * sigma);
        double r = 0, g = 0, b = 0, sum = 0;
        for (int j = -rad; j <= rad; j++) {
            for (int k = -rad; k <= rad; k++) {
                double f = Math.exp(-(j * j + k * k) / (2 * sigma * sigma));
                int q = px(p, w, h, x + k, y + j);
                r += f * ch(q, 16);
                g += f * ch(q, 8);
                b += f * ch(q, 0);
                sum += f;
            }
        }
        return rgb(px(p, w, h, x, y), (int) Math.round(r / sum), (int) Math.round(g / sum), (int) Math.round(b / sum));
    }

    /** Screen blend of the blurred value q over v, weighted by k. */
    private static int glow(int v, int q, double k) {
        return (int) (v + k * (255 - (255 - v) * (255 - q) / 255 - v));
    }
}
