/*
 * Adds nothing to ImageGridAdapter2. It gives the border grid its own type, built through the
 * two-argument parent constructor.
 */
package com.vallenia.photomontage.adapter;

import android.content.Context;

import com.nostra13.universalimageloader.core.ImageLoader;

/** The grid of border images, each cell tagged with its path. */
public class BorderAdapter extends ImageGridAdapter2 {
    public BorderAdapter(Context context, ImageLoader imageLoader) {
        super(context, imageLoader);
    }
}
