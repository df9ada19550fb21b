package com.vallenia.photomontage.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.ArrayList;

/** SKELETON: the GridView adapter of saved pictures. */
public class ImageGridAdapter extends BaseAdapter {
    public ImageGridAdapter(Context context, ImageLoader imageLoader) { }
    public void setImagePaths(ArrayList<String> paths) { }
    public String getImagePath(int position) { return null; }
    @Override public int getCount() { return 0; }
    @Override public Object getItem(int position) { return null; }
    @Override public long getItemId(int position) { return position; }
    @Override public View getView(int position, View convertView, ViewGroup parent) { return null; }
}
