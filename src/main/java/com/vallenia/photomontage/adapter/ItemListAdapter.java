/*
 * Base of the RecyclerView adapters: a subclass supplies only the layout and bind, and this class
 * inflates, tags, binds and wires the tap for every row. Items and the listener can be set in any
 * order, since the list is read at bind time and the listener at tap time.
 */
package com.vallenia.photomontage.adapter;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import java.util.ArrayList;

/**
 * What the app's lists share: items shown in one item layout, each item view tagged with its
 * item, and a tap reported with the position and the item view.
 */
public abstract class ItemListAdapter<T> extends RecyclerView.Adapter<ItemListAdapter.ViewHolder> {

    public interface OnItemClickListener {
        void onItemClick(int position, View v);
    }

    protected final Context context;
    private final int itemLayout;
    private ArrayList<T> items = new ArrayList<>();
    private OnItemClickListener onItemClickListener;

    protected ItemListAdapter(Context context, int itemLayout) {
        this.context = context;
        this.itemLayout = itemLayout;
    }

    /**
     * Keeps the caller's list itself, not a copy; null is accepted and shows nothing.
     */
    public void setItems(ArrayList<T> items) {
        this.items = items;
        notifyDataSetChanged();
    }

    public void setOnItemClickListener(OnItemClickListener onItemClickListener) {
        this.onItemClickListener = onItemClickListener;
    }

    /** Shows the item in its view. */
    protected abstract void bind(View itemView, T item);

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return new ViewHolder(LayoutInflater.from(context).inflate(itemLayout, parent, false));
    }

    @Override
    public void onBindViewHolder(final ViewHolder holder, int position) {
        T item = items.get(position);
        // The tag is set before bind, so bind and tap handlers can read the item from the view.
        holder.itemView.setTag(item);
        bind(holder.itemView, item);
        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (onItemClickListener != null) {
                    // The position is read at tap time, not captured at bind, so it stays right
                    // after inserts or moves; it can be RecyclerView.NO_POSITION while the row is
                    // being removed.
                    onItemClickListener.onItemClick(holder.getAdapterPosition(), v);
                }
            }
        });
    }

    @Override
    public int getItemCount() {
        return items == null ? 0 : items.size();
    }

    public static class ViewHolder extends RecyclerView.ViewHolder {
        ViewHolder(View itemView) {
            super(itemView);
        }
    }
}
