/*
 * Binds each MoreAppData into a row: app_name becomes the text and app_icon is handed to the image
 * loader as the image's URI.
 */
package com.vallenia.photomontage.adapter;

import android.content.Context;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.android.objects.MoreAppData;
import com.nameeditorinstyle.nameart.R;
import com.nostra13.universalimageloader.core.ImageLoader;

/**
 * The row of more apps on the home screen: each app's icon (through the image loader) and name.
 * Each item is tagged with its MoreAppData.
 */
public class MoreAppsAdapter extends ItemListAdapter<MoreAppData> {
    private final ImageLoader imageLoader;

    public MoreAppsAdapter(Context context, ImageLoader imageLoader) {
        // The layout must contain txt_app_name and img_app_icon, which bind looks up on every row.
        super(context, R.layout.item_more_app);
        this.imageLoader = imageLoader;
    }

    @Override
    protected void bind(View itemView, MoreAppData app) {
        ((TextView) itemView.findViewById(R.id.txt_app_name)).setText(app.app_name);
        if (imageLoader != null) {
            imageLoader.displayImage(app.app_icon, (ImageView) itemView.findViewById(R.id.img_app_icon));
        }
    }
}
