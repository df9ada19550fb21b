package com.vallenia.photomontage.adapter;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;

import com.android.objects.MoreAppData;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.ArrayList;

/** SKELETON: the row of more apps, each item tagged with its MoreAppData. */
public class MoreAppsAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
    public interface OnItemClickListener {
        void onItemClick(int position, View view);
    }

    public MoreAppsAdapter(Context context, ImageLoader imageLoader) { }
    public void setItems(ArrayList<MoreAppData> items) { }
    public void setOnItemClickListener(OnItemClickListener listener) { }
    @Override public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) { return null; }
    @Override public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) { }
    @Override public int getItemCount() { return 0; }
}
