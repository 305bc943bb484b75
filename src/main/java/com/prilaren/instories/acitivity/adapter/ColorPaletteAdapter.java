/*
 * Backs a RecyclerView of color palettes mixed with two kinds of divider row and an unfold row,
 * choosing each row's layout from its colorId. Selection is kept both as an index and as the
 * colorId at that index. setSelect updates both and sends payload-0 changes to the old and new
 * rows, which the payload overload turns into icon-visibility changes without redrawing colors.
 * After setColors replaces the list, restoreSelection uses the stored colorId to find the same
 * palette again. The unfold row opens ColorCaptureActivity.
 */
package com.prilaren.instories.acitivity.adapter;

import android.content.Context;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.prilaren.instories.R;
import com.prilaren.instories.acitivity.ColorCaptureActivity;
import com.prilaren.instories.configmodel.ColorPaletteColor;
import com.prilaren.instories.widget.ColorPaletteItemView;

import java.util.List;

public class ColorPaletteAdapter extends RecyclerView.Adapter<ColorPaletteAdapter.ColorViewHolder> {

    /**
     * Reserved colorIds. ID_DEFAULT marks the no-palette entry; the other three mark rows that
     * getItemViewType maps to their own layouts.
     */
    public static final int ID_DEFAULT = -1;

    public static final int ID_DIVIDER_1 =-2;
    public static final int ID_DIVIDER_2 =-3;
    public static final int ID_UNFOLD =-4;

    private List<ColorPaletteColor> colors;
    private Context context;
    private OnSelectListener listener;
    /**
     * colorId of the last selection, which restoreSelection looks for in a new list; the initial
     * -1 equals ID_DEFAULT.
     */
    private long selectedId = -1;
    /**
     * Row currently drawn as selected; starts at 0.
     */
    private int selectedIndex = 0;

    public ColorPaletteAdapter(Context context) {
        this.context = context;
    }

    @Override
    public void onBindViewHolder(@NonNull ColorViewHolder holder, final int position) {
        // Divider rows get no binding, and the unfold row gets only a click that opens
        // ColorCaptureActivity with an "enterFrom" extra.
        long id = colors.get(position).colorId;
        if (id == ID_DIVIDER_1) {
            return;
        }
        if (id == ID_DIVIDER_2) {
            return;
        }
        if(id == ID_UNFOLD){
            holder.itemView.setOnClickListener(v -> {
                Intent intent = new Intent(context, ColorCaptureActivity.class);
                intent.putExtra("enterFrom", "ENTER_FROM_EDIT");
                context.startActivity(intent);
            });
            return;
        }

        holder.setData(position);
    }

    @Override
    public void onBindViewHolder(@NonNull ColorViewHolder holder, int position, @NonNull List<Object> payloads) {
        // Holders for dividers and the unfold row have no paletteView, so they always take the
        // full bind. For palette rows a payload only switches icons, and paletteView.setColors is
        // not called again.
        if (payloads.isEmpty() || holder.paletteView == null) {
            onBindViewHolder(holder, position);
        }else {
            // The default entry shows the null-select icon when it is selected and the default
            // icon otherwise.
            if (colors.get(position).colorId == ID_DEFAULT) {
                if (position == selectedIndex) {
                    holder.showNullSelected();
                }else {
                    holder.showDefaultIcon();
                }
            }else {
                holder.showPaletteView();
                if (position == selectedIndex) {
                    holder.chooseIcon.setVisibility(View.VISIBLE);
                }else {
                    holder.chooseIcon.setVisibility(View.INVISIBLE);
                }
            }
        }
    }

    @NonNull
    @Override
    public ColorViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(context).inflate(viewType, parent, false);
        // Only the palette layout gets its child views looked up; the other layouts use the
        // constructor that leaves every field null.
        if (viewType == R.layout.item_recycler_color_palette) {
            return new ColorViewHolder(view);
        }
        return new ColorViewHolder(view, 0);
    }

    @Override
    public int getItemCount() {
        return colors == null ? 0 : colors.size();
    }

    @Override
    public int getItemViewType(int position) {
        long id = colors.get(position).colorId;
        if (id == ID_DIVIDER_1) {
            return R.layout.color_palette_panel_divide_item_1;
        }
        if (id == ID_DIVIDER_2) {
            return R.layout.color_palette_panel_divide_item_2;
        }
        if (id == ID_UNFOLD) {
            return R.layout.color_palette_panel_unfold_item;
        }

        return R.layout.item_recycler_color_palette;
    }

    /**
     * Selects the row whose colorId equals selectedId, or defaultSelection if none matches, and
     * reports the chosen row to onItemSelect. For example, if palette 42 was at index 3 and the
     * new list puts it at index 5, index 5 is selected.
     */
    public void restoreSelection(int defaultSelection) {
        if (colors != null) {
            for (int i = 0; i < colors.size(); i ++) {
                if (colors.get(i).colorId == selectedId) {
                    setSelect(i);
                    if (listener != null) {
                        listener.onItemSelect(i);
                    }
                    return;
                }
            }
        }

        setSelect(defaultSelection);
        if (listener != null) {
            listener.onItemSelect(defaultSelection);
        }
    }

    public void setOnSelectListener(OnSelectListener listener) {
        this.listener = listener;
    }

    public void setColors(List<ColorPaletteColor> colors) {
        this.colors = colors;
        notifyDataSetChanged();
    }

    /**
     * Indices at or beyond the list size are ignored. The old and new rows are both notified with
     * payload 0, so only their icons change; when they are the same row it is notified twice. A
     * null item at the new index stores selectedId 0.
     */
    public void setSelect(int i) {
        if (i >= colors.size()) {
            return;
        }
        int oldSelectedIndex = selectedIndex;
        selectedIndex = i;

        notifyItemChanged(oldSelectedIndex, 0);
        notifyItemChanged(selectedIndex, 0);

        if (selectedIndex >= 0 && selectedIndex < colors.size()) {
            ColorPaletteColor item = colors.get(selectedIndex);
            if (item != null) {
                selectedId = item.colorId;
            } else {
                selectedId = 0;
            }
        }
    }

    class ColorViewHolder extends RecyclerView.ViewHolder {

        private ImageView chooseIcon;
        private ImageView defaultIcon;
        private ImageView nullSelectIcon;
        private ColorPaletteItemView paletteView;

        /**
         * Used for divider and unfold rows; the int argument is not read.
         */
        public ColorViewHolder(View itemView, int test) {
            super(itemView);

        }

        public ColorViewHolder(View itemView) {
            super(itemView);

            chooseIcon = itemView.findViewById(R.id.iv_choose);
            defaultIcon = itemView.findViewById(R.id.iv_null_default);
            nullSelectIcon = itemView.findViewById(R.id.iv_null_select);
            paletteView = itemView.findViewById(R.id.color_palette_item_view);
        }

        /**
         * Each of the three show methods makes one view visible and hides the rest, so the last
         * one called decides what the row shows.
         */
        private void showPaletteView() {
            paletteView.setVisibility(View.VISIBLE);
            nullSelectIcon.setVisibility(View.INVISIBLE);
            defaultIcon.setVisibility(View.INVISIBLE);
            chooseIcon.setVisibility(View.INVISIBLE);
        }

        private void showDefaultIcon() {
            defaultIcon.setVisibility(View.VISIBLE);
            nullSelectIcon.setVisibility(View.INVISIBLE);
            paletteView.setVisibility(View.INVISIBLE);
            chooseIcon.setVisibility(View.INVISIBLE);
        }

        private void showNullSelected() {
            nullSelectIcon.setVisibility(View.VISIBLE);
            defaultIcon.setVisibility(View.INVISIBLE);
            paletteView.setVisibility(View.INVISIBLE);
            chooseIcon.setVisibility(View.INVISIBLE);
        }

        /**
         * The default entry's look follows whether index 0 is selected. Palette rows redraw their
         * colors and show the check when this position is selected. The click captures this
         * position, selects it, then calls onItemClick.
         */
        public void setData(final int position) {
            ColorPaletteColor item = colors.get(position);

            if (item.colorId == ID_DEFAULT) {
                if (selectedIndex == 0) {
                    showNullSelected();
                }else {
                    showDefaultIcon();
                }
            }
            else {
                showPaletteView();
                paletteView.setColors(item.colorArray);

                if (position == selectedIndex) {
                    chooseIcon.setVisibility(View.VISIBLE);
                }

            }

            itemView.setOnClickListener(v -> {
                setSelect(position);
                if (listener != null) {
                    listener.onItemClick(position);
                }
            });
        }
    }

    /**
     * onItemSelect comes from restoreSelection; onItemClick comes from a tap, after setSelect has
     * already run.
     */
    public interface OnSelectListener {
        void onItemSelect(int position);
        void onItemClick(int position);
    }
}
