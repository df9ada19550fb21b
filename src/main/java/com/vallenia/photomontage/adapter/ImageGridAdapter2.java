package com.vallenia.photomontage.adapter;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.nameeditorinstyle.nameart.R;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.ArrayList;

/**
 * A grid of images given by their paths ("assets://…", "drawable://…", "file://…", "http://…"),
 * shown through the image loader. Each cell is tagged with its path, and a tap reports the
 * position and the cell.
 */
public class ImageGridAdapter2 extends RecyclerView.Adapter<ImageGridAdapter2.ViewHolder> {

    public interface OnItemClickListener {
        void onItemClick(int position, View v);
    }

    private final Context context;
    private final ImageLoader imageLoader;
    private final int itemLayout;
    private ArrayList<String> items = new ArrayList<>();
    private OnItemClickListener onItemClickListener;

    public ImageGridAdapter2(Context context, ImageLoader imageLoader) {
        this(context, imageLoader, R.layout.item_image_grid);
    }

    protected ImageGridAdapter2(Context context, ImageLoader imageLoader, int itemLayout) {
        this.context = context;
        this.imageLoader = imageLoader;
        this.itemLayout = itemLayout;
    }

    public void setItems(ArrayList<String> items) {
        this.items = items;
        notifyDataSetChanged();
    }

    public void setOnItemClickListener(OnItemClickListener onItemClickListener) {
        this.onItemClickListener = onItemClickListener;
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return new ViewHolder(LayoutInflater.from(context).inflate(itemLayout, parent, false));
    }

    @Override
    public void onBindViewHolder(final ViewHolder holder, int position) {
        String path = items.get(position);
        holder.itemView.setTag(path);
        if (imageLoader != null) {
            imageLoader.displayImage(path, holder.image);
        }
        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (onItemClickListener != null) {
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
        final ImageView image;

        ViewHolder(View itemView) {
            super(itemView);
            image = (ImageView) itemView.findViewById(R.id.img_item);
        }
    }
}
