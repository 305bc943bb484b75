/*
 * Shows a list of template thumbnails with one selected item marked by a check icon. Each string
 * in items names a WebP thumbnail loaded from assets on full binds; clicks report the tapped
 * position to the listener, and the caller moves the mark through setSelectPos, which triggers
 * light rebinds that only toggle the icon.
 */
package com.garviria.animatedstory.adapter;

import android.content.Context;
import android.graphics.Bitmap;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import androidx.recyclerview.widget.RecyclerView;

import com.garviria.instories.R;

import app.util.AssetBitmapUtils;

import java.util.List;

public class PreviewTemplateAdapter extends RecyclerView.Adapter<PreviewTemplateAdapter.MyViewHolder> implements View.OnClickListener {

    private Context context;
    private List<String> items;
    /**
     * Index of the marked item; starts at the first item.
     */
    private int selectedPos = 0;

    private OnItemClickListener listener;

    public PreviewTemplateAdapter(Context context, List<String> items, OnItemClickListener listener) {
        this.context = context;
        this.items = items;
        this.listener = listener;
    }


    @Override
    public void onBindViewHolder(MyViewHolder holder, int position) {
        String item = items.get(position);
        // The tag carries the position that onClick reads back and passes to the listener.
        holder.itemView.setTag(position);
        holder.setData(item, position);
    }


    @Override
    public void onBindViewHolder(PreviewTemplateAdapter.MyViewHolder holder, int position, List payloads) {
        // A non-empty payload comes from setSelectPos and only updates the icon, skipping the
        // bitmap reload; an empty list means a full bind.
        if (!payloads.isEmpty()) {
            if (position == selectedPos) {
                holder.selectIcon.setVisibility(View.VISIBLE);
            } else {
                holder.selectIcon.setVisibility(View.GONE);
            }
        } else {
            onBindViewHolder(holder, position);
        }
    }

    @Override
    public MyViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // getItemViewType returns a layout resource id, so the view type is inflated directly.
        View view = LayoutInflater.from(this.context).inflate(viewType, parent, false);
        // One adapter-level listener serves every item view, telling items apart by their tag.
        view.setOnClickListener(this);
        MyViewHolder holder = new MyViewHolder(view);
        return holder;
    }

    @Override
    public int getItemCount() {
        return items == null ? 0 : items.size();
    }

    @Override
    public int getItemViewType(int position) {
        return R.layout.item_preview_template;
    }

    @Override
    public void onClick(View v) {
        int index = (int) v.getTag();
        if (listener != null) {
            listener.onItemClick(index);
        }
    }

    public void setSelectPos(int pos) {
        if (pos == selectedPos) {
            // Returning here avoids notifying the same row twice for an unchanged selection.
            return;
        }
        int old = selectedPos;
        selectedPos = pos;
        // Both the previously and newly marked rows are rebound with payload 0; e.g. moving from 0
        // to 3 refreshes rows 0 and 3 only.
        notifyItemChanged(old, 0);
        notifyItemChanged(selectedPos, 0);
    }


    public class MyViewHolder extends RecyclerView.ViewHolder {

        private ImageView image;
        private ImageView selectIcon;

        public MyViewHolder(View view) {
            super(view);
            image = view.findViewById(R.id.iv_image);
            selectIcon = view.findViewById(R.id.iv_select);
        }

        public void setData(String item, int position) {
            Bitmap bitmap = AssetBitmapUtils.loadAssetBitmap("dynamic_assets/st_thumbnail/" + item + ".webp");
            image.setImageBitmap(bitmap);
            if (position == selectedPos) {
                selectIcon.setVisibility(View.VISIBLE);
            } else {
                selectIcon.setVisibility(View.GONE);
            }
        }
    }

    public interface OnItemClickListener {
        void onItemClick(int position);
    }

}
