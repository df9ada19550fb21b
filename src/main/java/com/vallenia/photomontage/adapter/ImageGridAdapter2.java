package com.vallenia.photomontage.adapter;

import android.content.Context;
import android.view.View;
import android.widget.ImageView;

import com.nameeditorinstyle.nameart.R;
import com.nostra13.universalimageloader.core.ImageLoader;

/**
 * A grid of images given by their paths ("assets://…", "drawable://…", "file://…", "http://…"),
 * shown through the image loader. Each cell is tagged with its path.
 */
public class ImageGridAdapter2 extends ItemListAdapter<String> {
    private final ImageLoader imageLoader;

    public ImageGridAdapter2(Context context, ImageLoader imageLoader) {
        this(context, imageLoader, R.layout.item_image_grid);
    }

    /**
     * Lets a subclass use another cell layout; that layout must still contain img_item.
     */
    protected ImageGridAdapter2(Context context, ImageLoader imageLoader, int itemLayout) {
        super(context, itemLayout);
        this.imageLoader = imageLoader;
    }

    @Override
    protected void bind(View itemView, String path) {
        if (imageLoader != null) {
            imageLoader.displayImage(path, (ImageView) itemView.findViewById(R.id.img_item));
        }
    }
}
