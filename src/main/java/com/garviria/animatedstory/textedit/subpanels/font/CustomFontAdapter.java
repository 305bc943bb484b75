/*
 * Fills a grid with one tile per font name, followed by a trailing tile for importing a new font.
 * Tile sizes and margins are computed once from the screen width so that columnCount tiles fit
 * across, and updateItemLayout applies them on every bind. Tapping a font tile selects it through
 * setSelectedFont, which refreshes only the old and new rows, and then passes the name to the
 * listener. Tapping the trailing tile either starts BllV4Activity or opens a file picker whose
 * result returns to the hosting activity.
 */
package com.garviria.animatedstory.textedit.subpanels.font;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.garviria.animatedstory.textedit.TextEditView;
import com.garviria.instories.R;
import com.prilaren.instories.acitivity.billingsactivity.BllV4Activity;
import com.prilaren.instories.manager.StoragePaths;
import com.prilaren.instories.manager.DataManager;
import com.prilaren.instories.manager.StoragePaths2;
import com.prilaren.instories.manager.Analytics;
import com.prilaren.instories.util.DisplayUtils;
import com.prilaren.instories.util.StorageUtils;
import com.prilaren.instories.util.ToastUtils;
import com.prilaren.instories.util.FileUtil;

import java.util.List;

public class CustomFontAdapter extends RecyclerView.Adapter<CustomFontAdapter.AddFontViewHolder> {

    private static final int screenWidth = DisplayUtils.getScreenWidth();
    /**
     * Columns are how many 100dp slots fit across the screen; with a 1080px screen and
     * dpToPx(100f)=300 this is 3.
     */
    private static final int columnCount = screenWidth / DisplayUtils.dpToPx(100f);
    private static final int spacing10 = DisplayUtils.dpToPx(10f);
    private static final int spacing6 = DisplayUtils.dpToPx(6f);
    private static final int spacing12 = DisplayUtils.dpToPx(12f);
    private static final int spacing14 = DisplayUtils.dpToPx(14f);
    /**
     * Each tile also takes spacing14 of side margins, so the tiles fill the width minus spacing10
     * on each side. Continuing the example with spacing10=30 and spacing14=42: (1080 - 60 - 126) /
     * 3 = 298.
     */
    private static final int itemWidth = (DisplayUtils.getScreenWidth() - spacing10 * 2 - spacing14 * columnCount) / columnCount;
    /**
     * Keeps an 83:50 width-to-height ratio: 298 / 83 * 50 = 179.5, truncated to 179.
     */
    private static final int itemHeight = (int) (itemWidth / 83f * 50);

    private Context context;
    private List<String> fonts;
    /**
     * Name of the highlighted font, compared with equals against the entries of fonts; it stays
     * null until setSelectedFont receives a non-null name.
     */
    private String selectedFont;
    private OnItemClickListener listener;

    public CustomFontAdapter(Context context, List<String> fonts) {
        this.context = context;
        this.fonts = fonts;
    }

    /**
     * The RecyclerView must use this layout manager, because updateItemLayout casts each item's
     * layout params to GridLayoutManager.LayoutParams.
     */
    public GridLayoutManager getLayoutManager(){
        return new GridLayoutManager(context,columnCount);
    }

    @Override
    public void onBindViewHolder(@NonNull AddFontViewHolder holder, int position) {
        updateItemLayout(holder,position);
        // Index fonts.size() is the extra slot counted by getItemCount, so it has no font entry
        // and becomes the add tile.
        if (position == fonts.size()){//+号
            holder.addFontImage.setVisibility(View.VISIBLE);
            // Clears the selector background so the add tile never shows the selected look that
            // font tiles get.
            holder.itemView.setBackgroundResource(0);
            holder.thumbnailImage.setVisibility(View.INVISIBLE);
            holder.addFontImage.setOnClickListener(v -> {
                Intent intent = new Intent(Intent.ACTION_GET_CONTENT);
                intent.setType("*/*");

                try {
                    // Without paid access the picker is not opened; BllV4Activity is started
                    // instead, with an extra naming where the request came from.
                    if(!DataManager.getInstance().hasPaidAccess()){
                        Intent renewIntent = new Intent(((Activity) context), BllV4Activity.class);
                        renewIntent.putExtra("enterFrom", "enter_from_add_font");
                        ((Activity)context).startActivity(renewIntent);
                    }else if (context instanceof Activity) {
                        // The picker result comes back to the activity's onActivityResult with
                        // request code TextEditView.REQUEST_CODE.
                        Analytics.logEditPageEvent("导入字体_点击添加");
                        ((Activity) context).startActivityForResult(intent, TextEditView.REQUEST_CODE);
                    }

                }catch (android.content.ActivityNotFoundException ex)
                {
                    // Reached when no installed app can handle the content picker intent.
                    Toast.makeText(context, "Please install File Manager first.",Toast.LENGTH_SHORT).show();
                }
            });
        }
        else{//字体
            // Comparison is done on the list entry, so a null selectedFont matches no tile.
            if (fonts.get(position).equals(selectedFont)){
                holder.itemView.setSelected(true);
            }else {
                holder.itemView.setSelected(false);
            }

            holder.thumbnailImage.setVisibility(View.VISIBLE);
            holder.itemView.setBackgroundResource(R.drawable.text_item_bg_selector);
            holder.addFontImage.setVisibility(View.INVISIBLE);
            // Thumbnails are PNG files named after the font, and the StoragePaths2 font directory
            // is tried first.
            String url = StoragePaths2.getInstance().getFontDir()+fonts.get(position)+".png";
            // The StoragePaths directory is used only when scoped storage cannot be used and the
            // first file is missing. When scoped storage is available, the first path is kept even
            // if the file is absent.
            if (!StorageUtils.canUseScopedStorage() && !FileUtil.fileExists(url)){
                url = StoragePaths.getInstance().getFontDir()+fonts.get(position)+".png";
            }
            Glide.with(context)
                    .load(url)
                    .into(holder.thumbnailImage);
            holder.itemView.setOnClickListener(v -> {
                // The highlight is updated before the listener runs, so the old and new rows are
                // already queued for rebinding.
                setSelectedFont(fonts.get(position));
                ToastUtils.showToast(fonts.get(position));
                if (listener != null) {
                    listener.onItemClick(fonts.get(position));
                }
            });

        }
    }

    @Override
    public @NonNull AddFontViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        // viewType is the layout resource id returned by getItemViewType, so it is inflated
        // directly.
        View rootView = LayoutInflater.from(context)
                .inflate(viewType, parent, false);
        return new AddFontViewHolder(rootView);
    }

    public void setOnItemClickListener(OnItemClickListener listener) {
        this.listener = listener;
    }

    /**
     * Only swaps the list reference. Shown rows change once the adapter is notified, and
     * selectedFont is kept even if the new list lacks it.
     */
    public void setFonts(List<String> fonts) {
        this.fonts = fonts;
    }

    @Override
    public int getItemCount() {
        // A null list shows nothing, not even the add tile; otherwise one extra slot is reserved
        // at the end for the add tile.
        return fonts == null ? 0 : fonts.size() + 1;
    }

    @Override
    public int getItemViewType(int position) {
        return R.layout.textedit_item_custom_font;
    }

    public void setSelectedFont(String fontName){
        // A null name is ignored, which leaves the current selection in place.
        if (fontName == null){
            return;
        }

        String lastSelectedFont = this.selectedFont;
        this.selectedFont = fontName;
        // Refreshes every row equal to the new or the previous name, including duplicates. The add
        // tile at index fonts.size() is never refreshed here.
        for (int i = 0; i < fonts.size(); i++) {
            if (fontName.equals(fonts.get(i)) || fonts.get(i).equals(lastSelectedFont)){
                notifyItemChanged(i);
            }
        }
    }

    static class AddFontViewHolder extends RecyclerView.ViewHolder{

        private ImageView addFontImage;
        private ImageView thumbnailImage;

        public AddFontViewHolder(@NonNull View itemView) {
            super(itemView);
            addFontImage = itemView.findViewById(R.id.iv_add_font);
            thumbnailImage = itemView.findViewById(R.id.iv_text_image);

        }
    }

    /**
     * Receives the same name string that setSelectedFont has just stored as selectedFont.
     */
    public interface OnItemClickListener {
        /**
         * 点击字体的回调
         *
         * @param family 点击的字体family
         */
        void onItemClick(String family);

    }

    void updateItemLayout(AddFontViewHolder holder, int position) {
        // The add tile counts as a position too, so it can start a row of its own.
        int rowIndex = position / columnCount;
        ViewGroup.MarginLayoutParams itemLp =
                (GridLayoutManager.LayoutParams) holder.itemView.getLayoutParams();
        itemLp.width = itemWidth;
        itemLp.height = itemHeight;
        // The first row gets a smaller top gap; every later row is spaced spacing14 from the row
        // above.
        itemLp.topMargin = rowIndex == 0 ? spacing6 : spacing14;
        // The last row index is (getItemCount() - 1) / columnCount. With 3 columns and 6 fonts
        // plus the add tile, (7 - 1) / 3 = 2, so only the add tile at position 6 gets the
        // spacing12 bottom margin.
        itemLp.bottomMargin = rowIndex == (getItemCount() - 1) / columnCount ? spacing12 : 0;
        // Half of spacing14 on each side puts neighbouring tiles spacing14 apart.
        itemLp.leftMargin = spacing14 / 2;
        itemLp.rightMargin = spacing14 / 2;
    }
}
