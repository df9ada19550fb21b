package com.vallenia.photomontage.adapter;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.android.objects.StickerCategoryData;
import com.nameeditorinstyle.nameart.R;

import java.util.ArrayList;

/**
 * A list of categories (of stickers or of shayari) showing their names. Each row is tagged with
 * its StickerCategoryData, and a tap reports the position and the row.
 */
public class CategoryListAdapter extends RecyclerView.Adapter<CategoryListAdapter.ViewHolder> {

    public interface CategoryClickListener {
        void onItemClick(int position, View inView);
    }

    private final Context context;
    private ArrayList<StickerCategoryData> items = new ArrayList<>();
    private CategoryClickListener clickListener;

    public CategoryListAdapter(Context context) {
        this.context = context;
    }

    public void setItems(ArrayList<StickerCategoryData> items) {
        this.items = items;
        notifyDataSetChanged();
    }

    public void setOnItemClickListener(CategoryClickListener clickListener) {
        this.clickListener = clickListener;
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return new ViewHolder(LayoutInflater.from(context).inflate(R.layout.item_category, parent, false));
    }

    @Override
    public void onBindViewHolder(final ViewHolder holder, int position) {
        StickerCategoryData category = items.get(position);
        holder.itemView.setTag(category);
        holder.name.setText(category.category_name);
        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (clickListener != null) {
                    clickListener.onItemClick(holder.getAdapterPosition(), v);
                }
            }
        });
    }

    @Override
    public int getItemCount() {
        return items == null ? 0 : items.size();
    }

    public static class ViewHolder extends RecyclerView.ViewHolder {
        final TextView name;

        ViewHolder(View itemView) {
            super(itemView);
            name = (TextView) itemView.findViewById(R.id.txt_item);
        }
    }
}
