/*
 * Shows the text background choices held by TemplateManager as a grid of tappable cells and
 * reports the chosen one through TextFontBackCallback. Entries at positions 0 to 3 are drawn as
 * colour swatches: the colorful or transparent keyword gets a drawable, and any other value is a
 * hex colour. Later entries are texture thumbnails whose full files are fetched through ResManager
 * under fonttexture/. The adapter and its holders share selectPos. A click or setSelectBack stores
 * it, then notifyDataSetChanged rebinds the cells so only that cell shows its select flag.
 * Positions are stored in view tags and read back against the same TemplateManager list, so that
 * list must keep its order while the grid is shown.
 */
package com.prilaren.instories.panels.textpanel;

import android.content.Context;
import android.graphics.drawable.GradientDrawable;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ProgressBar;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.prilaren.instories.R;
import com.prilaren.instories.configmodel.FontBack;
import com.prilaren.instories.download.DownloadState;
import com.prilaren.instories.download.DownloadTask2;
import com.prilaren.instories.manager.DataManager;
import com.prilaren.instories.manager.ResManager;
import com.prilaren.instories.manager.TemplateManager;

public class TextBackAdapter extends RecyclerView.Adapter<TextBackAdapter.TextFxViewHolder> implements View.OnClickListener {

    private Context context;
    private TextFontBackCallback callback;
    /**
     * Adapter position of the highlighted cell, where -1 means none; clicks and setSelectBack
     * write it, and setData compares against it.
     */
    private int selectPos = -1;


    public TextBackAdapter(Context ctx, TextFontBackCallback callback) {
        this.callback = callback;
        context = ctx;
    }

    /**
     * No position equals -1, so after the rebind every select flag is hidden.
     */
    public void clearSelect() {
        selectPos = -1;
        notifyDataSetChanged();
    }

    @Override
    public int getItemCount() {
        return TemplateManager.getInstance().getFontBacks().size();
    }

    /**
     * The layout resource itself serves as the view type, so onCreateViewHolder inflates viewType
     * directly; every cell uses the same layout.
     */
    @Override
    public int getItemViewType(int position) {
        return R.layout.item_text_fx_view;
    }

    @Override
    public void onBindViewHolder(@NonNull TextFxViewHolder holder, int position) {

        FontBack fontBack = TemplateManager.getInstance().getFontBacks().get(position);

        // The tag carries the position to onClick, which reads it back from the clicked root view.
        holder.itemView.setTag(position);
        holder.setData(fontBack.back, position, fontBack.isVip);
    }

    @Override
    public void onClick(View v) {
        int position = (int) v.getTag();
        selectPos = position;
        FontBack fontBack = TemplateManager.getInstance().getFontBacks().get(position);
        boolean resourceExists;

        // Positions 4 and up are textures that need a downloaded file; lower ones are built-in
        // colours and are reported as available at once.
        if (position >= 4) {
            if (callback != null && fontBack != null) {
                DownloadTask2 downloadTask = new DownloadTask2("fonttexture/", fontBack.back);
                DownloadState downloadState = ResManager.getInstance().downloadWidget(downloadTask);
                // While a download is running (ING), the item is reported as not yet available. On
                // FAIL the file is queued again and the cell switches to its progress spinner. Any
                // other state counts as ready.
                if (downloadState != DownloadState.ING) {
                    if (downloadState == DownloadState.FAIL) {
                        ResManager.getInstance().enqueueFile(downloadTask);
                        v.findViewById(R.id.downloading_progress).setVisibility(View.VISIBLE);
                        v.findViewById(R.id.filter_download_flag).setVisibility(View.INVISIBLE);
                        resourceExists = false;
                    } else {
                        resourceExists = true;
                    }
                } else {
                    resourceExists = false;
                }
                callback.onItemSelect(fontBack, resourceExists);
            }
        } else {
            callback.onItemSelect(fontBack, true);
        }
        // Rebinding moves the select flag to the clicked cell and resets each cell's download
        // indicators from the current download state.
        notifyDataSetChanged();
    }


    @Override
    @NonNull
    public TextFxViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View root = LayoutInflater.from(context).inflate(viewType, parent, false);
        root.setOnClickListener(this);
        return new TextFxViewHolder(root);
    }

    /**
     * Holds one cell's views; setData picks between the texture thumbnail, a drawable swatch and a
     * solid colour swatch.
     */
    class TextFxViewHolder extends RecyclerView.ViewHolder {
        private ImageView fxImage;
        private View colorView;
        private ImageView selectFlag;
        private ImageView downloadFlag;
        private ImageView lockFlag;
        private ImageView colorImage;
        private ProgressBar downloadLoading;

        public TextFxViewHolder(View itemView) {
            super(itemView);
            fxImage = itemView.findViewById(R.id.fx_image);
            colorView = itemView.findViewById(R.id.color_view);
            selectFlag = itemView.findViewById(R.id.select_flag);
            lockFlag = itemView.findViewById(R.id.lock_flag);
            downloadLoading = itemView.findViewById(R.id.downloading_progress);
            downloadFlag = itemView.findViewById(R.id.filter_download_flag);
            colorImage = itemView.findViewById(R.id.color_image);
        }

        public void setData(String fx, int position, boolean vip) {
            if (position >= 4) {
                colorView.setVisibility(View.INVISIBLE);
                fxImage.setVisibility(View.VISIBLE);
                colorImage.setVisibility(View.INVISIBLE);

                // The thumbnail is loaded from the app's bundled assets, not from the downloaded
                // texture file.
                String uri = "file:///android_asset/" + "fontfxthumbnail" + "/" + fx ;
                Glide.with(context)
                        .load(uri)
                        .into(fxImage);

                DownloadTask2 downloadTask = new DownloadTask2("fonttexture/", fx);
                // Only a running download shows the spinner; the download flag stays hidden in
                // every state.
                DownloadState downloadState = ResManager.getInstance().downloadWidget(downloadTask);
                if (downloadState == DownloadState.SUCCESS) {
                    downloadFlag.setVisibility(View.INVISIBLE);
                    downloadLoading.setVisibility(View.INVISIBLE);
                } else if (downloadState == DownloadState.ING) {
                    downloadFlag.setVisibility(View.INVISIBLE);
                    downloadLoading.setVisibility(View.VISIBLE);
                } else {
                    downloadFlag.setVisibility(View.INVISIBLE);
                    downloadLoading.setVisibility(View.INVISIBLE);
                }
            } else {
                downloadFlag.setVisibility(View.INVISIBLE);
                downloadLoading.setVisibility(View.INVISIBLE);
                fxImage.setVisibility(View.INVISIBLE);
                // Below position 4 the value is either a keyword for a drawable swatch or a hex
                // colour string.
                if(fx.equalsIgnoreCase("colorful")){
                    colorImage.setVisibility(View.VISIBLE);
                    colorImage.setBackground(context.getResources().getDrawable(R.drawable.text_btn_color));
                    colorView.setVisibility(View.INVISIBLE);
                }else if(fx.equalsIgnoreCase("transparent")){
                    colorImage.setVisibility(View.VISIBLE);
                    colorImage.setBackground(context.getResources().getDrawable(R.drawable.color_transparency));
                    colorView.setVisibility(View.INVISIBLE);
                } else {
                    colorImage.setVisibility(View.INVISIBLE);
                    colorView.setVisibility(View.VISIBLE);
                    // The shape drawable behind colorView is recoloured; a value that is not valid
                    // hex makes Integer.valueOf throw NumberFormatException.
                    GradientDrawable colorDrawable = (GradientDrawable) colorView.getBackground();
                    // RRGGBB hex string to an opaque ARGB color
                    int color = Integer.valueOf(fx, 16) - 16777216;
                    colorDrawable.setColor(color);
                }
            }

            // The lock shows only when the entry is VIP-only and the texture product is not owned.
            if (vip && !DataManager.getInstance().isVipProduct("com.garviria.instories.texture")) {
                lockFlag.setVisibility(View.VISIBLE);
            } else {
                lockFlag.setVisibility(View.INVISIBLE);
            }

            if (selectPos == position) {
                selectFlag.setVisibility(View.VISIBLE);
            } else {
                selectFlag.setVisibility(View.INVISIBLE);
            }

        }
    }

    /**
     * Highlights the entry whose back matches, ignoring case. Empty or transparent input leaves
     * selectPos at 0 without calling notifyDataSetChanged. Otherwise i starts at -1, so i + 1
     * equals the match's index: a match at the first entry gives 0, and at the third gives 2. With
     * no match, selectPos stays 1.
     */
    public void setSelectBack(String back) {
        selectPos = 0;
        if (!TextUtils.isEmpty(back) && !back.equalsIgnoreCase("transparent")) {
            selectPos = 1;
            int i = -1;
            for (FontBack fb : TemplateManager.getInstance().getFontBacks()) {
                if (back.equalsIgnoreCase(fb.back)) {
                    selectPos = i + 1;
                    break;
                }
                i++;
            }
            notifyDataSetChanged();
        }
    }

    /**
     * resourceExist is false when a download is running or was just queued, and true for built-in
     * colours and textures whose download state is neither ING nor FAIL.
     */
    public interface TextFontBackCallback {
        void onItemSelect(FontBack fontBack, boolean resourceExist);
    }
}
