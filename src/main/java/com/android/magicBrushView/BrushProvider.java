/*
 * Decodes the magic brush bitmaps from assets into a list indexed the same way as the editor's
 * brush list. load must run before getBrushRes, which only reads from that list. load returns the
 * provider itself so it can be chained after the constructor.
 */
package com.android.magicBrushView;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import com.vallenia.photomontage.util.AppLog;

import java.io.InputStream;
import java.util.ArrayList;

/**
 * The magic brush images from assets MagicBrush/, in the order the editor lists them (the
 * white ones first), so a list position picks the same brush here.
 */
public class BrushProvider {
    /**
     * Twenty names. The position of each name is the index getBrushRes takes, so reordering them
     * breaks the match with the editor's list.
     */
    private static final String[] NAMES = {"brush_w_a", "brush_w_b", "brush_w_c", "brush_w_d", "brush_w_e",
            "brush_w_f", "brush_w_g", "brush_w_h", "brush_a", "brush_b", "brush_c", "brush_d", "brush_e",
            "brush_f", "brush_g", "brush_h", "brush_i", "brush_j", "brush_k", "brush_l"};
    private final ArrayList<Bitmap> brushes = new ArrayList<>();

    public BrushProvider(Context context) {
    }

    /** Decodes every brush image; one that cannot be read stays null. */
    public BrushProvider load(Context context) {
        // Cleared first, so calling load again does not append a second set and shift the indices.
        brushes.clear();
        for (String name : NAMES) {
            Bitmap brush = null;
            try {
                InputStream in = context.getAssets().open("MagicBrush/" + name + ".png");
                brush = BitmapFactory.decodeStream(in);
                in.close();
            } catch (Exception e) {
                AppLog.error(e);
            }
            // Added even when null, so a failed image keeps later brushes at their positions. If
            // brush_w_c fails, index 2 is null and index 3 is still brush_w_d.
            brushes.add(brush);
        }
        return this;
    }

    public Bitmap getBrushRes(Context context, int position) {
        // Throws IndexOutOfBoundsException for a position outside 0 to 19 or before load has run,
        // and returns null for an image that could not be read.
        return brushes.get(position);
    }
}
