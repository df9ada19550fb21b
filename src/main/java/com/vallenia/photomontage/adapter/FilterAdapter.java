/*
 * Shows each filter name as plain text. The base adapter does the tagging and the tap reporting,
 * so this class only writes the name into txt_filter.
 */
package com.vallenia.photomontage.adapter;

import android.content.Context;
import android.view.View;
import android.widget.TextView;

import com.nameeditorinstyle.nameart.R;
import com.nostra13.universalimageloader.core.ImageLoader;

/**
 * The horizontal list of filter names. Each item is tagged with its name; a tap reports the
 * position, which the editor takes as the filter type.
 */
public class FilterAdapter extends ItemListAdapter<String> {

    /** The image loader is not needed for names. */
    public FilterAdapter(Context context, ImageLoader imageLoader) {
        super(context, R.layout.item_filter);
    }

    /**
     * Names must be given in the order of the filter types, since a tap reports only the position.
     */
    @Override
    protected void bind(View itemView, String name) {
        ((TextView) itemView.findViewById(R.id.txt_filter)).setText(name);
    }
}
