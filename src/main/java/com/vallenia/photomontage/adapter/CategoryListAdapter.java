package com.vallenia.photomontage.adapter;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;

import com.android.objects.StickerCategoryData;

import java.util.ArrayList;

/** SKELETON: the list of categories, each row tagged with its StickerCategoryData. */
public class CategoryListAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
    public interface CategoryClickListener {
        void onItemClick(int position, View inView);
    }

    public CategoryListAdapter(Context context) { }
    public void setItems(ArrayList<StickerCategoryData> items) { }
    public void setOnItemClickListener(CategoryClickListener listener) { }
    @Override public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) { return null; }
    @Override public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) { }
    @Override public int getItemCount() { return 0; }
}
