/*
 * Adds nothing to ImageGridAdapter2. It gives the background grid its own type, built through the
 * two-argument parent constructor.
 */
package com.vallenia.photomontage.adapter;

import android.content.Context;

import com.nostra13.universalimageloader.core.ImageLoader;

/** The grid of background images, each cell tagged with its path. */
public class BackgroundAdapter extends ImageGridAdapter2 {
    public BackgroundAdapter(Context context, ImageLoader imageLoader) {
        super(context, imageLoader);
    }
}
