/*
 * Lists colour palettes for selection. Position 0 is a "none" entry drawn with its own icons, and
 * every other position draws that palette's colours. selectedIndex tracks the current choice. A
 * tap moves the selection with two payload refreshes and then reports the index to the listener.
 * Payload binds change only the selection icons and leave the palette colours as they were.
 */
package com.prilaren.instories.acitivity.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.prilaren.instories.R;
import com.prilaren.instories.configmodel.ColorPaletteColor;
import com.prilaren.instories.widget.ColorPaletteItemView;

import java.util.List;

public class TemplateMirrroAdapter extends RecyclerView.Adapter<TemplateMirrroAdapter.ColorViewHolder> {

    private Context context;
    private List<ColorPaletteColor> colorPalettes;
    /**
     * Starts at 0, so the "none" entry is selected until a palette is chosen.
     */
    private int selectedIndex = 0;
    private OnItemClickListener itemClickListener;

    public int getSelectedIndex() {
        return selectedIndex;
    }

    public interface OnItemClickListener {
        void onItemClick(int index);
    }

    public TemplateMirrroAdapter(Context context) {
        this.context = context;
    }

    @Override
    public void onBindViewHolder(@NonNull ColorViewHolder holder, int position) {
        holder.setData(position);
    }

    @Override
    public void onBindViewHolder(@NonNull ColorViewHolder holder, int position, @NonNull List<Object> payloads) {
        if (payloads.isEmpty()) {
            onBindViewHolder(holder, position);
            return;
        }

        if (position == 0) {
            if (position == selectedIndex) {
                holder.showNullSelected();
            } else {
                holder.showNullDefault();
            }
            return;
        }
        holder.showPaletteView();
        if (position == selectedIndex) {
            holder.chooseIcon.setVisibility(View.VISIBLE);
        } else {
            holder.chooseIcon.setVisibility(View.INVISIBLE);
        }
    }

    @NonNull
    @Override
    public ColorViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        // Every row inflates the same layout, whatever viewType getItemViewType returned.
        View view = LayoutInflater.from(context).inflate(R.layout.item_recycler_template_mirror, parent, false);
        ColorViewHolder viewHolder = new ColorViewHolder(view);
        return viewHolder;
    }

    @Override
    public int getItemCount() {
        return colorPalettes == null ? 0 : colorPalettes.size();
    }

    @Override
    public int getItemViewType(int position) {
        return R.layout.item_recycler_color_palette;
    }

    public void setOnItemClickListener(OnItemClickListener onItemClickListener) {
        this.itemClickListener = onItemClickListener;
    }

    /**
     * Replaces the list and rebinds every row. Element 0 occupies the "none" position, and setData
     * never reads its colours.
     */
    public void setColorPalettes(List<ColorPaletteColor> colorPalettes) {
        this.colorPalettes = colorPalettes;
        notifyDataSetChanged();
    }

    /**
     * Ignores indices past the end and the index already selected. Otherwise it rebinds the old
     * and new rows with payload 0: moving from 2 to 5 refreshes rows 2 and 5 only.
     */
    public void setSelect(int index) {
        if (index >= colorPalettes.size()) {
            return;
        }
        if (index == selectedIndex) {
            return;
        }

        int lastIndex = selectedIndex;
        selectedIndex = index;
        notifyItemChanged(lastIndex, 0);
        notifyItemChanged(selectedIndex, 0);
    }

    class ColorViewHolder extends RecyclerView.ViewHolder {
        private ColorPaletteItemView paletteView;
        private ImageView chooseIcon;
        private ImageView nullDefaultIcon;
        private ImageView nullSelectIcon;

        public ColorViewHolder(View itemView) {
            super(itemView);

            chooseIcon = itemView.findViewById(R.id.iv_choose);
            nullDefaultIcon = itemView.findViewById(R.id.iv_null_default);
            nullSelectIcon = itemView.findViewById(R.id.iv_null_select);
            paletteView = itemView.findViewById(R.id.color_palette_item_view);
        }

        private void showPaletteView() {
            paletteView.setVisibility(View.VISIBLE);
            nullSelectIcon.setVisibility(View.INVISIBLE);
            nullDefaultIcon.setVisibility(View.INVISIBLE);
        }

        private void showNullDefault() {
            chooseIcon.setVisibility(View.INVISIBLE);

            nullDefaultIcon.setVisibility(View.VISIBLE);
            nullSelectIcon.setVisibility(View.INVISIBLE);
            paletteView.setVisibility(View.INVISIBLE);
        }

        private void showNullSelected() {
            chooseIcon.setVisibility(View.VISIBLE);

            nullSelectIcon.setVisibility(View.VISIBLE);
            nullDefaultIcon.setVisibility(View.INVISIBLE);
            paletteView.setVisibility(View.INVISIBLE);
        }

        public void setData(int position) {
            if (position == 0) {
                // This hide is undone by showNullSelected when the "none" entry is the selected
                // one.
                chooseIcon.setVisibility(View.INVISIBLE);

                if (selectedIndex == 0) {
                    showNullSelected();
                } else {
                    showNullDefault();
                }

            } else {
                if (position == selectedIndex) {
                    chooseIcon.setVisibility(View.VISIBLE);
                } else {
                    chooseIcon.setVisibility(View.INVISIBLE);
                }
                showPaletteView();
                ColorPaletteColor color = colorPalettes.get(position);
                paletteView.setColors(color.colorArray);
            }
            // The tap updates the selection only when a listener is set, so without one taps
            // change nothing.
            itemView.setOnClickListener((v)->{
                if (itemClickListener != null) {
                    setSelect(position);
                    itemClickListener.onItemClick(position);
                }
            });

        }

    }


}
