/*
 * Shows a fixed list of four filters, each row getting the filter's name and a thumbnail that
 * Glide loads from the app's bundled assets.
 */
package com.prilaren.instories.acitivity.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.prilaren.instories.R;

public class BillingFilterAdapt extends RecyclerView.Adapter{

    private Context context;
    private String[] filterNames = new String[]{
            "Scenery",
            "LightLeak",
            "B&W",
            "Film"};

    public BillingFilterAdapt(Context context) {
        this.context = context;
    }

    /**
     * Always four rows, one per entry in filterNames.
     */
    public int getItemCount() {
        return filterNames.length;
    }

    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, final int position) {
        // The row's position is stored as its view tag and is overwritten on every rebind.
        holder.itemView.setTag(position);
        FilterViewHolder filterViewHolder = (FilterViewHolder) holder;
        filterViewHolder.setData(position);

    }

    @NonNull
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View itemView = LayoutInflater.from(context).inflate(R.layout.item_billing_filter_view, parent, false);
        RecyclerView.ViewHolder viewHolder = new FilterViewHolder(itemView);
        return viewHolder;
    }

    class FilterViewHolder extends RecyclerView.ViewHolder {

        private TextView nameView;
        private ImageView thumbView;

        public FilterViewHolder(View itemView) {
            super(itemView);
            nameView = itemView.findViewById(R.id.tv_filter_name);
            thumbView = itemView.findViewById(R.id.iv_filter);
        }

        public void setData(int position) {
            nameView.setText(filterNames[position]);
            String url = "file:///android_asset/filters/" + filterNames[position] + ".png";
            Glide.with(context)
                    .load(url)
                    .into(thumbView);
        }
    }
}
