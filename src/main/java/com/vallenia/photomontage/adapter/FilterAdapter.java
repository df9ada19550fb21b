package com.vallenia.photomontage.adapter;

import android.content.Context;

import com.nostra13.universalimageloader.core.ImageLoader;

/** SKELETON: the list of filter names. */
public class FilterAdapter extends ImageGridAdapter2 {
    public FilterAdapter(Context context, ImageLoader imageLoader) {
        super(context, imageLoader);
    }
}
