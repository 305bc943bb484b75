/*
 * Feeds a RecyclerView of color-capture palette tiles, each with a column of color swatches, a
 * name and an image sized to half the screen width. The constructor used fixes the mode: the
 * three-argument one binds tiles by item type (user captures that toggle selection, or preset
 * images fetched through ResManager), and the four-argument one binds every tile as selectable. A
 * null item binds as a "Create Palette" tile. Selection lives in selectedCaptures and is matched
 * by id. Changes made through addSelected, removeSelected and updateData are reported to
 * OnPaletteActionListener.onUpdateImport, and refreshItemById with PAYLOAD_REFRESH redraws only a
 * preset image.
 */
package com.prilaren.instories.acitivity.adapter;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.prilaren.instories.R;
import com.prilaren.instories.configmodel.ColorCapture;
import com.prilaren.instories.download.CollectionRes;
import com.prilaren.instories.download.DownloadState;
import com.prilaren.instories.manager.ResManager;
import com.prilaren.instories.util.DisplayUtils;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class ColorCapturePaletteAdapter extends RecyclerView.Adapter<ColorCapturePaletteAdapter.ViewHolder> {

    /**
     * These two mode values are only compared with each other: the three-argument constructor sets
     * MODE_CAPTURE, the four-argument one sets MODE_SELECT, and setData branches on them.
     */
    private static final int MODE_CAPTURE = 2022;
    private static final int MODE_SELECT = 2023;

    /**
     * Sent by refreshItemById, so the payload overload of onBindViewHolder reloads only the preset
     * image instead of rebinding the whole tile.
     */
    private static final int PAYLOAD_REFRESH = 1;

    /**
     * Swatches drawn on the Create Palette tile, added in list order; each must parse with
     * Color.parseColor.
     */
    private static final List<String> PRESET_COLORS = Arrays.asList("#FFFFFFFF", "#FFDADADA", "#FF999999", "#FF666666");

    private List<ColorCapture> items;

    /**
     * Compared by id, not by reference. The adapter adds to and removes from the list object it
     * was given, so the caller's list sees the same changes; it stays null until addSelected
     * creates one.
     */
    private List<ColorCapture> selectedCaptures;

    private Context context;

    private OnPaletteActionListener listener;

    private int mode;


    /**
     * Only read in MODE_SELECT. When true, tapping an unselected tile empties the list before
     * adding, so the list ends with just that item; when false, each tap adds to it.
     */
    private boolean multiSelect;

    private OnItemClickListener itemClickListener;

    /**
     * Builds the adapter in MODE_CAPTURE, where setData picks the binding from each item's type.
     */
    public ColorCapturePaletteAdapter(Context context, List<ColorCapture> items, List<ColorCapture> selected) {
        this.context = context;
        this.items = items;
        this.selectedCaptures = selected;
        this.mode = MODE_CAPTURE;
        if (listener != null) {
            listener.onUpdateImport(selected);
        }
    }

    /**
     * Builds the adapter in MODE_SELECT, where every non-null item binds through
     * bindMultiSelectImage.
     */
    public ColorCapturePaletteAdapter(Context context, List<ColorCapture> items, List<ColorCapture> selected, boolean multiSelect) {
        this.context = context;
        this.items = items;
        this.selectedCaptures = selected;
        this.multiSelect = multiSelect;
        this.mode = MODE_SELECT;
        if (listener != null) {
            listener.onUpdateImport(selected);
        }
    }

    /**
     * Linear scan by id; a null list means nothing is selected.
     */
    private boolean isSelected(ColorCapture item) {
        if (selectedCaptures != null) {
            for (ColorCapture selectedCapture : selectedCaptures) {
                if (selectedCapture.id == item.id) {
                    return true;
                }
            }
        }
        return false;
    }

    /**
     * Creates the list on first use, appends without checking for duplicates, then reports the
     * whole list.
     */
    private void addSelected(ColorCapture item) {
        if (selectedCaptures == null) {
            selectedCaptures = new ArrayList<>();
        }
        selectedCaptures.add(item);
        if (listener != null) {
            listener.onUpdateImport(selectedCaptures);
        }
    }

    /**
     * Removes the first entry with the same id, which may be a different object than item; the
     * listener hears about it only when something was actually removed.
     */
    private void removeSelected(ColorCapture item) {
        if (selectedCaptures != null) {
            ColorCapture deletedItem = null;
            for (ColorCapture selectedCapture : selectedCaptures) {
                if (selectedCapture.id == item.id) {
                    deletedItem = selectedCapture;
                    break;
                }
            }
            if (deletedItem != null) {
                selectedCaptures.remove(deletedItem);
                if (listener != null) {
                    listener.onUpdateImport(selectedCaptures);
                }
            }
        }
    }

    @Override
    public int getItemCount() {
        return items == null ? 0 : items.size();
    }

    @Override
    public int getItemViewType(int position) {
        // One layout for every position; onCreateViewHolder inflates whichever layout id is
        // returned here.
        return R.layout.color_capture_palette_item;
    }

    /**
     * Returns the adapter's own list, which is null if none was passed in and nothing has been
     * selected yet.
     */
    public List<ColorCapture> getSelectedCaptures() {
        return selectedCaptures;
    }

    /**
     * Swaps the items but keeps the current selection and sends no onUpdateImport, unlike
     * updateData.
     */
    public void notifyData(List<ColorCapture> items) {
        this.items = items;
        notifyDataSetChanged();
    }


    /**
     * Notifies only the first position whose item has this id. Null items (Create Palette tiles)
     * are skipped, and nothing happens if no item matches.
     */
    public void refreshItemById(long id) {
        if (items == null) {
            return;
        }
        for (int i = 0; i <items.size() ; i++) {
            if(items.get(i) != null && items.get(i).id==id){
                notifyItemChanged(i,PAYLOAD_REFRESH);
                return;
            }
        }
    }
    /**
     * Replaces both the items and the selection, rebinds every row, then reports the new
     * selection, which may be null.
     */
    public void updateData(List<ColorCapture> items, List<ColorCapture> selected) {
        this.items = items;
        this.selectedCaptures = selected;

        notifyDataSetChanged();

        if (listener != null) {
            listener.onUpdateImport(selected);
        }
    }
    @Override
    public void onBindViewHolder(@NonNull ViewHolder holder, int position) {
        holder.setData(position);
    }

    @Override
    public void onBindViewHolder(@NonNull ViewHolder holder, int position,  @NonNull List<Object> payloads) {
        // With no payload the base class forwards to the two-argument overload for a full bind.
        // Only the first payload is read, and it is cast to int, so every payload sent to this
        // adapter must be an Integer.
        if (payloads.isEmpty()) {
            super.onBindViewHolder(holder, position, payloads);
        }else {
            int payload = (int) payloads.get(0);
            if (payload == PAYLOAD_REFRESH) {
                holder.refreshPresetImage(position);
            }
        }
    }


    @NonNull
    @Override
    public ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        // viewType is the layout resource id returned by getItemViewType.
        View view = LayoutInflater.from(context).inflate(viewType, parent, false);
        return new ViewHolder(view);
    }

    public class ViewHolder extends RecyclerView.ViewHolder {

        private ImageView image;
        private LinearLayout colorContainer;
        private TextView nameView;
        private ImageView etcButton;
        private ImageView selectIcon;
        private ImageView createIcon;


        public ViewHolder(View itemView) {
            super(itemView);
            image = itemView.findViewById(R.id.iv_content);
            colorContainer = itemView.findViewById(R.id.ll_color);
            nameView = itemView.findViewById(R.id.tv_palette_name);
            etcButton = itemView.findViewById(R.id.iv_etc);
            selectIcon = itemView.findViewById(R.id.iv_select);
            createIcon = itemView.findViewById(R.id.iv_create_palette);
        }

        @SuppressLint("SetTextI18n")
        private void bindCreatePalette() {
            createIcon.setVisibility(View.VISIBLE);
            etcButton.setVisibility(View.GONE);
            selectIcon.setVisibility(View.GONE);
            nameView.setPadding(DisplayUtils.dpToPx(15), 0, DisplayUtils.dpToPx(15), 0);
            nameView.setText("Create Palette");
            //colors
            colorContainer.removeAllViews();

            // Holders are recycled, so the swatches from an earlier binding are removed above;
            // otherwise new ones would pile up.
            for (String preset : PRESET_COLORS) {
                View colorView = new View(context);
                colorView.setBackgroundColor(Color.parseColor(preset));
                // Zero height with weight 1 gives each swatch an equal share of the container's
                // height when the container lays out vertically.
                LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(
                        LinearLayout.LayoutParams.MATCH_PARENT,
                        0);
                params.weight = 1;
                colorView.setLayoutParams(params);
                colorContainer.addView(colorView);
            }

            //containerView
            ViewGroup.LayoutParams params = itemView.getLayoutParams();
            // If dpToPx(62) returns 186 and dpToPx(52) returns 156 on a 1080-pixel-wide screen,
            // then width is 540 and the image part is (540 - 186) * 200 / 140 = 505 after
            // truncation, giving a height of 505 + 156 = 661.
            int width = (int) ((DisplayUtils.getScreenWidth() / 2f));
            int height = (int) ((width - DisplayUtils.dpToPx(62)) * 200f / 140f) + DisplayUtils.dpToPx(22 + 30);
            params.width = width;
            params.height = height;
            itemView.setLayoutParams(params);

            //bindData
            Glide.with(context).clear(image);
            // The Glide clear above cancels any load left over from a recycled binding, so it
            // cannot overwrite this grey background.
            image.setBackgroundColor(Color.parseColor("#E6E6E6"));



            itemView.setOnClickListener(v -> {
                if (listener != null) {
                    listener.onCreatePalette();
                }
            });
        }

        /**
         * Used for type-2 items in MODE_CAPTURE: the select icon mirrors isSelected, the etc
         * button sends onShowEtc, a tap toggles selection, and the image loads straight from
         * item.imagePath.
         */
        private void bindSelectableImage(ColorCapture item) {
            etcButton.setVisibility(View.VISIBLE);
            selectIcon.setVisibility(View.VISIBLE);

            selectIcon.setSelected(isSelected(item));


            etcButton.setOnClickListener(v -> {
                if (listener != null) {
                    listener.onShowEtc(item);
                }
            });

            // The icon's selected state, not the list, decides which way a tap toggles. The two
            // stay in step because each bind sets the icon from isSelected and each tap updates
            // the icon right after changing the list.
            itemView.setOnClickListener(v -> {
                if (selectIcon.isSelected()) {
                    removeSelected(item);
                    selectIcon.setSelected(false);
                }else {
                    addSelected(item);
                    selectIcon.setSelected(true);
                }
            });
            //bind image
            Glide.with(context)
                    .load(item.imagePath)
                    .into(image);
        }

        /**
         * Used for type-1 items: no etc or select icon, and the image comes from a file that
         * ResManager resolves from the preset path.
         */
        private void bindPresetImage(ColorCapture item) {
            etcButton.setVisibility(View.GONE);
            selectIcon.setVisibility(View.GONE);
            nameView.setPadding(DisplayUtils.dpToPx(15), 0, DisplayUtils.dpToPx(15), 0);

            //bind image
            String downloadUrl = ResManager.getInstance().buildResUrl("color_capture/preset/", item.imagePath);
            // For SUCCESS the local file is loaded. For FAIL the image is cleared and a
            // CollectionRes tagged with the item id is queued. For any other state the image is
            // only cleared.
            DownloadState downloadState = ResManager.getInstance().downloadColorCapture(item.imagePath, downloadUrl);
            if (downloadState == DownloadState.SUCCESS) {
                File file = ResManager.getInstance().getColorCaptureFile(item.imagePath);
                Glide.with(context)
                        .load(file)
                        .into(image);
            } else if (downloadState == DownloadState.FAIL) {
                // Clearing the image stops a recycled holder from showing the previous item's
                // picture.
                image.setImageDrawable(null);
                CollectionRes req = new CollectionRes("color_capture/preset/", item.imagePath);
                req.id = item.id;
                ResManager.getInstance().enqueueCollection(req);
            } else {
                image.setImageDrawable(null);
            }

            // The state is queried again at tap time, so a preset becomes clickable once its file
            // reaches SUCCESS without needing a rebind; before that, taps do nothing.
            itemView.setOnClickListener(v -> {
                DownloadState state = ResManager.getInstance().downloadColorCapture(item.imagePath, downloadUrl);
                if (state == DownloadState.SUCCESS && itemClickListener != null) {
                    itemClickListener.onItemClick(item);
                }
            });
        }

        /**
         * Used for every item in MODE_SELECT. The etc button is hidden and the select icon mirrors
         * isSelected.
         */
        private void bindMultiSelectImage(ColorCapture item) {
            etcButton.setVisibility(View.GONE);
            selectIcon.setVisibility(View.VISIBLE);
            nameView.setPadding(DisplayUtils.dpToPx(15), 0, DisplayUtils.dpToPx(15), 0);

            selectIcon.setSelected(isSelected(item));

            itemView.setOnClickListener(v -> {
                if (selectIcon.isSelected()) {
                    removeSelected(item);
                    selectIcon.setSelected(false);
                }else {
                    // With multiSelect true, the list is emptied, the tapped item is added and
                    // every row rebinds so that other icons lose their check. With false, the item
                    // is added and only this icon changes.
                    if (multiSelect) {
                        selectedCaptures.clear();
                        addSelected(item);
                        notifyDataSetChanged();
                    }else {
                        addSelected(item);
                        selectIcon.setSelected(true);
                    }

                }
            });

            //bind image
            Glide.with(context)
                    .load(item.imagePath)
                    .into(image);
        }


        /**
         * Payload path: reloads the image only when the preset file is in SUCCESS state, and
         * otherwise leaves the current image as it is. Null items are skipped.
         */
        public void refreshPresetImage(int position) {
            ColorCapture item = items.get(position);
            if (item == null) {
                return;
            }
            String downloadUrl = ResManager.getInstance().buildResUrl("color_capture/preset/", item.imagePath);
            DownloadState downloadState = ResManager.getInstance().downloadColorCapture(item.imagePath, downloadUrl);
            if (downloadState == DownloadState.SUCCESS) {
                File file = ResManager.getInstance().getColorCaptureFile(item.imagePath);
                Glide.with(context)
                        .load(file)
                        .into(image);
            }
        }

        /**
         * Full bind. A null item becomes the Create Palette tile. Otherwise the method resets
         * createIcon, redraws the swatches when colors is non-null, sets the name and size, then
         * binds by mode. In MODE_CAPTURE, items of types other than 1 or 2 get no image or click
         * binding.
         */
        public void setData(int position) {
            ColorCapture item = items.get(position);
            if (item == null) {
                bindCreatePalette();
                return;
            }

            // Hidden here because a recycled holder may have shown the Create Palette icon.
            createIcon.setVisibility(View.INVISIBLE);

            //colors
            if (item.colors != null) {
                colorContainer.removeAllViews();

                for (String color : item.colors) {
                    View view = new View(context);
                    // Color.parseColor throws IllegalArgumentException for a string it cannot
                    // parse, so each entry must be a color string such as #RRGGBB or #AARRGGBB.
                    view.setBackgroundColor(Color.parseColor(color));
                    LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(
                            LinearLayout.LayoutParams.MATCH_PARENT,
                            0);
                    params.weight = 1;
                    view.setLayoutParams(params);
                    colorContainer.addView(view);
                }
            }

            //name
            nameView.setText(item.name);

            //containerView
            ViewGroup.LayoutParams params = itemView.getLayoutParams();
            // Uses the same sizing as the Create Palette tile, but the ratio is bitmapHeight /
            // bitmapWidth instead of 200/140. For example, a 1000x1500 bitmap with 354 px of image
            // width gives 354 * 1500 / 1000 = 531 before the 52dp is added.
            int width = (int) ((DisplayUtils.getScreenWidth() / 2f));
            int height = (int) ((float) ((width - DisplayUtils.dpToPx(62)) * item.bitmapHeight) / item.bitmapWidth) + DisplayUtils.dpToPx(22 + 30);
            params.width = width;
            params.height = height;
            itemView.setLayoutParams(params);



            if (mode == MODE_CAPTURE) {
                if (item.type == 2) {
                    bindSelectableImage(item);
                }

                if (item.type == 1) {
                    bindPresetImage(item);
                }
            }else if (mode == MODE_SELECT) {
                bindMultiSelectImage(item);
            }
        }
    }

    /**
     * Only selection changes made after this call reach onUpdateImport.
     */
    public void setListener(OnPaletteActionListener listener) {
        this.listener = listener;
    }

    public void setItemClickListener(OnItemClickListener itemClickListener) {
        this.itemClickListener = itemClickListener;
    }

    /**
     * onUpdateImport receives the adapter's own selection list, or the list passed to updateData,
     * not a copy.
     */
    public interface OnPaletteActionListener {
        void onCreatePalette();

        void onShowEtc(ColorCapture item);

        void onUpdateImport(List<ColorCapture> selected);
    }

    /**
     * Fired only by preset tiles whose file is in SUCCESS state when tapped.
     */
    public interface OnItemClickListener {
        void onItemClick(ColorCapture item);
    }
}
