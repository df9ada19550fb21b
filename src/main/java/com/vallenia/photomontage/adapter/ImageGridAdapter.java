/*
 * Feeds a GridView from a list of file-system paths. setImagePaths swaps the list and redraws.
 * getView reuses or inflates a cell, tags it with its path and asks the image loader to show that
 * file. It uses BaseAdapter view recycling rather than the RecyclerView base the other adapters
 * share.
 */
package com.vallenia.photomontage.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;

import com.nameeditorinstyle.nameart.R;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.ArrayList;

/** The GridView adapter of the saved pictures: one thumbnail per file path, through the image loader. */
public class ImageGridAdapter extends BaseAdapter {
    private final Context context;
    private final ImageLoader imageLoader;
    private ArrayList<String> imagePaths = new ArrayList<>();

    public ImageGridAdapter(Context context, ImageLoader imageLoader) {
        this.context = context;
        this.imageLoader = imageLoader;
    }

    /**
     * The given list itself is kept, not copied, so later changes to it need another
     * notifyDataSetChanged. A null list counts as empty.
     */
    public void setImagePaths(ArrayList<String> paths) {
        imagePaths = paths;
        notifyDataSetChanged();
    }

    public String getImagePath(int position) {
        return imagePaths.get(position);
    }

    @Override
    public int getCount() {
        return imagePaths == null ? 0 : imagePaths.size();
    }

    @Override
    public Object getItem(int position) {
        return getImagePath(position);
    }

    @Override
    public long getItemId(int position) {
        // Ids are positions, so they change when the list changes.
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        View view = convertView;
        if (view == null) {
            view = LayoutInflater.from(context).inflate(R.layout.item_gallery_image, parent, false);
        }
        String path = getImagePath(position);
        view.setTag(path);
        ImageView image = (ImageView) view.findViewById(R.id.img_gallery_item);
        if (imageLoader != null) {
            imageLoader.displayImage("file://" + path, image);
        }
        return view;
    }
}
