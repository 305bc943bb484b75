/*
 * Lists text fonts with a thumbnail, lock, download icon and loading spinner, and tracks one
 * selected position. Each bind asks ResourceDownloader for the font's download state and shows the
 * download icon, the spinner or neither. Clicking a downloaded font selects it and tells the
 * listener, clicking one that is missing starts a download, and clicking one in progress does
 * nothing. Binds that carry any payload refresh only the download indicators and the selection
 * flag; setSelectedPosition uses these to avoid redecoding thumbnails.
 */
package com.garviria.animatedstory.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.garviria.animatedstory.bean.TextFont;
import com.garviria.instories.R;
import com.wang.avi.AVLoadingIndicatorView;

import app.download.DownloadState;
import app.cache.ResourceDownloader;
import app.cache.VipManager;
import app.util.AssetBitmapUtils;

import java.util.ArrayList;
import java.util.List;

public class TextFontAdapter extends RecyclerView.Adapter<TextFontAdapter.FontViewHolder> {

    private Context context;
    /**
     * Positions and click tags both index into this list.
     */
    private List<TextFont> fonts;
    private FontSelectListener listener;
    /**
     * -1 means nothing is selected. The default of 0 flags the first font until the selection
     * changes.
     */
    private int selectedPosition;

    public TextFontAdapter(Context context, FontSelectListener listener){
        this.listener = listener;
        this.context = context;
        this.fonts = new ArrayList<>();
    }

    /**
     * The old position is saved first so that row can be fully rebound without its flag once the
     * selection becomes -1.
     */
    public void clearSelect(){
        int temp = selectedPosition;
        selectedPosition = -1;
        notifyItemChanged(temp);
    }

    @Override
    public void onBindViewHolder(@NonNull FontViewHolder holder, int position) {
        TextFont font = fonts.get(position);
        holder.itemView.setTag(position);
        holder.bind(font,position);
    }

    @Override
    public void onBindViewHolder(@NonNull FontViewHolder holder, int position, @NonNull List payloads) {
        if (payloads.isEmpty()) {
            onBindViewHolder(holder,position);
        } else {
            String fontName = fonts.get(position).fontName;
            DownloadState s = ResourceDownloader.getInstance().ensureFont(fontName);
            if (s == DownloadState.SUCCESS) {
                holder.downloadView.setVisibility(View.GONE);
                holder.loadingView.hide();
                holder.loadingView.setVisibility(View.GONE);
            } else if (s == DownloadState.ING) {
                holder.downloadView.setVisibility(View.GONE);
                holder.loadingView.setVisibility(View.VISIBLE);
                holder.loadingView.show();
            } else {
                holder.downloadView.setVisibility(View.VISIBLE);
                holder.loadingView.hide();
                holder.loadingView.setVisibility(View.GONE);
            }
            if(selectedPosition == position){
                holder.selectFlag.setVisibility(View.VISIBLE);
            }else{
                holder.selectFlag.setVisibility(View.INVISIBLE);
            }
        }
    }

    @NonNull
    @Override
    public FontViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        // viewType is the layout id returned by getItemViewType.
        View view = LayoutInflater.from(context).inflate(viewType, parent, false);
        FontViewHolder fontViewHolder = new FontViewHolder(view);
        return fontViewHolder;
    }

    @Override
    public int getItemCount() {
        return fonts.size();
    }

    @Override
    public int getItemViewType(int position) {
        return R.layout.item_text_font_view2;
    }

    class FontViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {

        private ImageView thumbnailView;
        private ImageView selectFlag;
        private ImageView lockView;
        private ImageView downloadView;
        private AVLoadingIndicatorView loadingView;

        public FontViewHolder(View itemView) {
            super(itemView);
            thumbnailView = itemView.findViewById(R.id.iv_image);
            selectFlag = itemView.findViewById(R.id.select_flag);
            lockView = itemView.findViewById(R.id.iv_lock);
            downloadView = itemView.findViewById(R.id.iv_download);
            loadingView = itemView.findViewById(R.id.avi);
            itemView.setOnClickListener(this);
        }

        public void bind(TextFont textFont, int position) {
            // The decoded thumbnail is cached on the TextFont itself, so the asset is read once
            // per font object; its path is built from fontName.
            if(textFont.thumbnail == null){
                textFont.thumbnail = AssetBitmapUtils.decodeAsset("dynamic_assets/thumbnail/font/"+textFont.fontName+".png");
            }
            thumbnailView.setImageBitmap(textFont.thumbnail);

            if(selectedPosition == position){
                selectFlag.setVisibility(View.VISIBLE);
            }else{
                selectFlag.setVisibility(View.INVISIBLE);
            }

            // The lock is hidden when the font is free or VipManager grants free access.
            if(textFont.free || VipManager.getInstance().isFreeAccess()){
                lockView.setVisibility(View.GONE);
            }else{
                lockView.setVisibility(View.VISIBLE);
            }

            String fontName = textFont.fontName;
            DownloadState s = ResourceDownloader.getInstance().ensureFont(fontName);
            if (s == DownloadState.SUCCESS) {
                downloadView.setVisibility(View.GONE);
                loadingView.setVisibility(View.GONE);
            } else if (s == DownloadState.FAIL) {
                downloadView.setVisibility(View.VISIBLE);
                loadingView.setVisibility(View.GONE);
            } else if (s == DownloadState.ING) {
                downloadView.setVisibility(View.GONE);
                loadingView.setVisibility(View.VISIBLE);
                loadingView.show();
            }
        }

        @Override
        public void onClick(View v) {
            // The position comes from the tag set in the full bind, which payload binds leave in
            // place.
            int index = (int)v.getTag();
            TextFont textFont = fonts.get(index);
            String fontName = textFont.fontName;
            DownloadState s = ResourceDownloader.getInstance().ensureFont(fontName);
            // Only a downloaded font becomes selected. A full rebind then moves the flag.
            if(s == DownloadState.SUCCESS){
                selectedPosition = index;
                if(listener != null){
                    listener.onItemSelect(textFont);
                }
                notifyDataSetChanged();
            }else if(s == DownloadState.ING){
                return;
            }else {
                // The download icon is swapped for the animated spinner and a download starts.
                // This click does not change the selection.
                downloadView.setVisibility(View.GONE);
                loadingView.smoothToShow();
                ResourceDownloader.getInstance().downloadFont(textFont);
            }

        }
    }


    /**
     * Payload 0 triggers the light rebind of only the old and new rows, so moving from 2 to 5
     * refreshes rows 2 and 5. Negative values are skipped, which lets -1 clear the selection
     * without notifying a nonexistent row.
     */
    public void setSelectedPosition(int position){
        int temp = selectedPosition;
        selectedPosition = position;
        if(temp >= 0){
            notifyItemChanged(temp,0);
        }
        if(selectedPosition >= 0){
            notifyItemChanged(selectedPosition,0);
        }
    }

    public void setSelectFontname(String fontname){
        // The counter is incremented before the comparison, so it equals the matching index. A
        // missing or null name leaves selectedPosition unchanged, but every row is still rebound.
        int i = -1;
        for(TextFont font:fonts){
            i ++;
            if(font.fontName.equals(fontname)){
                selectedPosition = i;
                break;
            }
        }
        notifyDataSetChanged();
    }

    public interface FontSelectListener{
        void onItemSelect(TextFont font);
    }
}
