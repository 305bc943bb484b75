/*
 * Shows a list of palette entries, each either a color string drawn as a solid swatch or an image
 * path loaded with Glide, and marks one selected row with a check icon. selectedPosition is the
 * one piece of selection state. setSelect and clearSelection change it and then send a
 * NO_SELECTION_FLAG payload, so only the icons of the affected rows are rebound. Row clicks go
 * through the view holder: the first tap on a row selects it, and a tap on the row that is already
 * selected is reported to PaletteItemListener as a second click.
 */
package com.prilaren.instories.acitivity.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.RequestOptions;
import com.prilaren.instories.R;
import com.prilaren.instories.widget.ColorPaletteItemView;

import java.util.Collections;
import java.util.List;

public class CustomPaletteAdapter extends RecyclerView.Adapter<CustomPaletteAdapter.PaletteViewHolder> {

    /**
     * Sentinel for selectedPosition; -1 is never a valid adapter position.
     */
    private static final int NO_SELECTION = -1;
    /**
     * Payload passed to notifyItemChanged to ask for an icon-only rebind instead of a full rebind.
     */
    private static final int NO_SELECTION_FLAG = 0;

    private List<String> items;
    private PaletteItemListener itemClickListener;

    private int selectedPosition = NO_SELECTION;
    private Context context;

    public CustomPaletteAdapter(Context context) {
        this.context = context;
    }

    public boolean isNoneSelected() {
        return selectedPosition == NO_SELECTION;
    }

    @Override
    public void onBindViewHolder(@NonNull PaletteViewHolder holder, int position) {
        holder.setData(position);
    }

    /**
     * With a payload, this bind only toggles the check icon, so the swatch image is not reloaded
     * through Glide. Only the first payload is read, and it must be an Integer. Any value other
     * than 0 leaves the row as it was.
     */
    @Override
    public void onBindViewHolder(@NonNull PaletteViewHolder holder, int position, @NonNull List<Object> payloads) {
        if (payloads.isEmpty()) {
            onBindViewHolder(holder, position);
        } else {
            int value = (int) payloads.get(0);
            if (value == NO_SELECTION_FLAG) {
                if (position == selectedPosition) {
                    holder.selectIcon.setVisibility(View.VISIBLE);
                } else {
                    holder.selectIcon.setVisibility(View.INVISIBLE);
                }
            }
        }
    }

    @Override
    public int getItemCount() {
        return items == null ? 0 : items.size();
    }

    /**
     * Returns the layout id itself, which onCreateViewHolder inflates directly; every row shares
     * this one layout.
     */
    @Override
    public int getItemViewType(int position) {
         return R.layout.item_recycler_custom_palette;
    }

    @NonNull
    @Override
    public PaletteViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(context).inflate(viewType, parent, false);
        return new PaletteViewHolder(view);
    }

    public void clearSelection() {
        int prePosition = selectedPosition;
        selectedPosition = NO_SELECTION;
        notifyItemChanged(prePosition, NO_SELECTION_FLAG);
    }

    public void setItemClickListener(PaletteItemListener itemClickListener) {
        this.itemClickListener = itemClickListener;
    }

    /**
     * Keeps the caller's list reference and rebinds every row; selectedPosition is left unchanged.
     */
    public void setItems(List<String> items) {
        this.items = items;
        notifyDataSetChanged();
    }

    /**
     * Positions out of range are ignored, and so is reselecting the current row. Otherwise both
     * the old and the new row get the icon-only payload; moving from 2 to 5 rebinds rows 2 and 5.
     */
    public void setSelect(int position) {
        if (position < 0 || position >= items.size() ) {
            return;
        }
        if (position != selectedPosition) {
            int prePosition = selectedPosition;
            selectedPosition = position;
            notifyItemChanged(prePosition, NO_SELECTION_FLAG);
            notifyItemChanged(selectedPosition, NO_SELECTION_FLAG);
        }
    }

    public interface PaletteItemListener {
        void onCustomPaletteItemFirstClick(int position);
        void onCustomPaletteItemSecondClick(int position, String item);
    }

    class PaletteViewHolder extends RecyclerView.ViewHolder {

        private ColorPaletteItemView paletteView;
        private ImageView selectIcon;

        public PaletteViewHolder(View itemView) {
            super(itemView);
            selectIcon = itemView.findViewById(R.id.iv_choose);
            paletteView = itemView.findViewById(R.id.color_palette_item_view);
        }

        /**
         * "#FF0000" (7 chars) becomes a one-color swatch, while "img/a.png" (9 chars) still goes
         * to Glide because of its extension.
         */
        public void setData(int position) {
            String path = items.get(position);
            // Anything that is not a "#RRGGBB" / "#AARRGGBB" color string is loaded as an image
            if (path.contains(".jpg") || path.contains(".webp") || path.contains(".png")
                    || path.length() > 9 || (path.length() != 9 && path.length() != 7)) {
                // Holders are recycled, so swatch colors left from an earlier row are cleared
                // before the image loads.
                paletteView.setColors(null);
                Glide.with(context)
                        .load(path)
                        .apply(new RequestOptions().centerCrop())
                        .into(paletteView);
            } else {
                // Clears any image loaded into this recycled view so the swatch color shows.
                paletteView.setImageBitmap(null);
                paletteView.setColors(Collections.singletonList(path));
            }

            if (position == selectedPosition) {
                selectIcon.setVisibility(View.VISIBLE);
            } else {
                selectIcon.setVisibility(View.INVISIBLE);
            }

            // The lambda captures the bound position and path. With no listener set, a click does
            // nothing, not even selecting the row. A click on an unselected row moves the check
            // icon there before reporting a first click. A click on the selected row reports a
            // second click with its string.
            itemView.setOnClickListener(v -> {
                if (itemClickListener != null) {
                    if (position == selectedPosition) {
                        itemClickListener.onCustomPaletteItemSecondClick(position, path);
                    } else {
                        setSelect(position);
                        itemClickListener.onCustomPaletteItemFirstClick(position);
                    }
                }
            });
        }

    }

}
