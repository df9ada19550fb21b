/*
 * Reuses ImageGridAdapter2 and its item_image_grid layout unchanged; StickerClickListener adds no
 * methods, so a sticker listener is passed to setOnItemClickListener as it is.
 */
package com.vallenia.photomontage.adapter;

import android.content.Context;

import com.nostra13.universalimageloader.core.ImageLoader;

/** The grid of sticker images, each cell tagged with its path. */
public class StickerGridAdapter extends ImageGridAdapter2 {
    public interface StickerClickListener extends OnItemClickListener {
    }

    public StickerGridAdapter(Context context, ImageLoader imageLoader) {
        super(context, imageLoader);
    }
}
