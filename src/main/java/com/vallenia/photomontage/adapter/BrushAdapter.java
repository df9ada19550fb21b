/*
 * Uses the same grid logic as ImageGridAdapter2 but passes R.layout.item_brush, so each brush is
 * shown in its own item layout instead of the one the two-argument constructor uses.
 */
package com.vallenia.photomontage.adapter;

import android.content.Context;

import com.nameeditorinstyle.nameart.R;
import com.nostra13.universalimageloader.core.ImageLoader;

/** The horizontal list of magic brush images, each item tagged with its asset path. */
public class BrushAdapter extends ImageGridAdapter2 {
    public BrushAdapter(Context context, ImageLoader imageLoader) {
        super(context, imageLoader, R.layout.item_brush);
    }
}
