/*
 * Lists title and text pairs from a LinkedHashMap, one row per key in the map's insertion order.
 * setCopyrights snapshots the keys into a list for access by position and triggers a full refresh.
 * Each value is read from the map at bind time.
 */
package com.garviria.animatedstory.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.garviria.instories.R;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;

public class CopyrightAdapter extends RecyclerView.Adapter<CopyrightAdapter.CopyrightViewHolder> {
    private Context context;

    private LinkedHashMap<String, String> copyrights;
    private List<String > keys;


    public CopyrightAdapter(Context context) {
        this.context = context;
    }

    @Override
    public void onBindViewHolder(@NonNull CopyrightViewHolder holder, int position) {
        final String key = keys.get(position);
        final String copyright = copyrights.get(key);
        holder.bind(key,copyright);
    }

    @NonNull
    @Override
    public CopyrightViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        // Inflated with a null parent, so the item root's layout attributes are not applied at
        // inflation.
        View view = LayoutInflater.from(context).inflate(R.layout.item_copyright_recycler, null);
        return new CopyrightViewHolder(view);
    }

    public void setCopyrights(LinkedHashMap<String, String> copyrights) {
        this.copyrights = copyrights;
        if (copyrights != null) {
            // The key list is copied only here, so keys added to the map later do not appear until
            // setCopyrights runs again. New values for existing keys show at the next bind.
            keys = new ArrayList<>();
            keys.addAll(copyrights.keySet());
        } else {
            keys = null;
        }
        notifyDataSetChanged();
    }

    @Override
    public int getItemCount() {
        // Zero rows until setCopyrights gets a non-null map.
        return keys == null ? 0 : keys.size();
    }

    static class CopyrightViewHolder extends RecyclerView.ViewHolder {
        private TextView titleView;
        private TextView contentView;

        public CopyrightViewHolder(@NonNull View itemView) {
            super(itemView);
            titleView=itemView.findViewById(R.id.tv_copyright_title);
            contentView=itemView.findViewById(R.id.tv_copyright_content);
        }

        public void bind(String title,String content){
            titleView.setText(title);
            contentView.setText(content);
        }
    }
}
