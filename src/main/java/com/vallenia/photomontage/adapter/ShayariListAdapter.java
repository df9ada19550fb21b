package com.vallenia.photomontage.adapter;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.android.objects.ShayariData;
import com.nameeditorinstyle.nameart.R;
import com.vallenia.photomontage.util.AppUtils;

import java.util.ArrayList;

/**
 * The shayari of one category, showing their titles in the language's typeface ("ShayariHindi"
 * in the Hindi one, any other in the English one). Each row is tagged with its ShayariData.
 */
public class ShayariListAdapter extends RecyclerView.Adapter<ShayariListAdapter.ViewHolder> {

    public interface OnItemClickListener {
        void onItemClick(int position, View v);
    }

    private final Context context;
    private final String category;
    private ArrayList<ShayariData> items = new ArrayList<>();
    private OnItemClickListener clickListener;

    public ShayariListAdapter(Context context, String category) {
        this.context = context;
        this.category = category;
    }

    public void setItems(ArrayList<ShayariData> items) {
        this.items = items;
        notifyDataSetChanged();
    }

    public void setOnItemClickListener(OnItemClickListener clickListener) {
        this.clickListener = clickListener;
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        ViewHolder holder = new ViewHolder(LayoutInflater.from(context).inflate(R.layout.item_shayari, parent, false));
        holder.title.setTypeface("ShayariHindi".equalsIgnoreCase(category)
                ? AppUtils.getHindiTypeface(context) : AppUtils.getEnglishTypeface(context));
        return holder;
    }

    @Override
    public void onBindViewHolder(final ViewHolder holder, int position) {
        ShayariData shayari = items.get(position);
        holder.itemView.setTag(shayari);
        holder.title.setText(shayari.title);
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
        final TextView title;

        ViewHolder(View itemView) {
            super(itemView);
            title = (TextView) itemView.findViewById(R.id.txt_shayari);
        }
    }
}
