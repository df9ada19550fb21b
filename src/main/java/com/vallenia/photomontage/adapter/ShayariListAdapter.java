package com.vallenia.photomontage.adapter;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;

import com.android.objects.ShayariData;

import java.util.ArrayList;

/** SKELETON: the list of shayari titles, each row tagged with its ShayariData. */
public class ShayariListAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
    public interface OnItemClickListener {
        void onItemClick(int position, View v);
    }

    public ShayariListAdapter(Context context, String category) { }
    public void setItems(ArrayList<ShayariData> items) { }
    public void setOnItemClickListener(OnItemClickListener listener) { }
    @Override public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) { return null; }
    @Override public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) { }
    @Override public int getItemCount() { return 0; }
}
