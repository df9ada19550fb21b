/*
 * Binds each ShayariData's title into txt_shayari, choosing the typeface from the category given
 * at construction, so one adapter serves one category.
 */
package com.vallenia.photomontage.adapter;

import android.content.Context;
import android.view.View;
import android.widget.TextView;

import com.android.objects.ShayariData;
import com.nameeditorinstyle.nameart.R;
import com.vallenia.photomontage.util.AppUtils;

/**
 * The shayari of one category, showing their titles in the language's typeface ("ShayariHindi"
 * in the Hindi one, any other in the English one). Each row is tagged with its ShayariData.
 */
public class ShayariListAdapter extends ItemListAdapter<ShayariData> {
    private final String category;

    public ShayariListAdapter(Context context, String category) {
        super(context, R.layout.item_shayari);
        this.category = category;
    }

    @Override
    protected void bind(View itemView, ShayariData shayari) {
        TextView title = (TextView) itemView.findViewById(R.id.txt_shayari);
        // The match ignores case, so shayarihindi also picks Hindi; a null category picks English,
        // as equalsIgnoreCase(null) is false. The typeface is set on every bind because rows are
        // recycled.
        title.setTypeface("ShayariHindi".equalsIgnoreCase(category)
                ? AppUtils.getHindiTypeface(context) : AppUtils.getEnglishTypeface(context));
        title.setText(shayari.title);
    }
}
