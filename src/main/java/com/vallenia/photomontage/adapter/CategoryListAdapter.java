/*
 * Binds StickerCategoryData rows into the item_category layout by setting each row's name text.
 * The rest of the list behaviour, including item clicks, comes from ItemListAdapter.
 */
package com.vallenia.photomontage.adapter;

import android.content.Context;
import android.view.View;
import android.widget.TextView;

import com.android.objects.StickerCategoryData;
import com.nameeditorinstyle.nameart.R;

/**
 * A list of categories (of stickers or of shayari) showing their names. Each row is tagged with
 * its StickerCategoryData.
 */
public class CategoryListAdapter extends ItemListAdapter<StickerCategoryData> {

    /**
     * A named form of OnItemClickListener with no methods of its own, so callers can write
     * CategoryListAdapter.CategoryClickListener.
     */
    public interface CategoryClickListener extends OnItemClickListener {
    }

    public CategoryListAdapter(Context context) {
        super(context, R.layout.item_category);
    }

    /**
     * Runs for each row. Only the name is shown; category_id is not used in the row.
     */
    @Override
    protected void bind(View itemView, StickerCategoryData category) {
        ((TextView) itemView.findViewById(R.id.txt_item)).setText(category.category_name);
    }
}
