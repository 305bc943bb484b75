/*
 * Lists the text effects in TemplateManager's FontFx list and tracks one selected entry. The first
 * three positions are drawn as flat swatches: an entry named colorful shows a preset image, and
 * any other entry is parsed as a hex RGB colour for a background. Later positions show an asset
 * thumbnail and the download state of the matching texture file. Clicking one of these starts the
 * download when it is needed, then reports the effect and whether it is available to the callback.
 * VIP entries show a lock until the texture product is owned, and each selection change redraws
 * every cell.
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
import com.prilaren.instories.configmodel.FontFx;
import com.prilaren.instories.download.DownloadState;
import com.prilaren.instories.download.DownloadTask2;
import com.prilaren.instories.manager.DataManager;
import com.prilaren.instories.manager.ResManager;
import com.prilaren.instories.manager.TemplateManager;

public class TextFxAdapter extends RecyclerView.Adapter<TextFxAdapter.TextFxViewHolder> implements View.OnClickListener {
    private Context context;
    private TextFontItemCallback callback;
    /**
     * -1 means no cell is marked; clearSelect restores this value.
     */
    private int selectPos = -1;

    public TextFxAdapter(Context context, TextFontItemCallback callback) {
        this.callback = callback;
        this.context = context;
    }


    public void clearSelect() {
        selectPos = -1;
        notifyDataSetChanged();
    }

    @Override
    public int getItemCount() {
        return TemplateManager.getInstance().getFontFxList().size();
    }

    @Override
    public int getItemViewType(int position) {
        return R.layout.item_text_fx_view;
    }

    @Override
    public void onBindViewHolder(@NonNull TextFxViewHolder holder, int position) {
        FontFx fontFx = TemplateManager.getInstance().getFontFxList().get(position);
        holder.itemView.setTag(position);
        // Passes only the effect's name, position and VIP flag. setData chooses between a swatch
        // cell and a texture cell from the position alone.
        holder.setData(fontFx.fx, position, fontFx.isVip);
    }

    @Override
    public void onClick(View v) {
        Integer position = (Integer) v.getTag();
        selectPos = position;
        FontFx fx = TemplateManager.getInstance().getFontFxList().get(position);
        // The first three entries are swatches with no file to fetch, so they are reported as
        // available at once.
        if (position < 3) {
            callback.onItemSelect(fx, true);
        } else {
            if (callback != null && fx != null) {
                boolean fontAvailable = true;
                // Texture files are requested under "fonttexture/" and keyed by the effect name,
                // the same task setData builds to read the state.
                DownloadTask2 task = new DownloadTask2("fonttexture/", fx.fx);
                DownloadState state = ResManager.getInstance().downloadWidget(task);

                // ING reports the effect as unavailable without making a new request. FAIL
                // enqueues the download, shows the spinner on this cell and reports unavailable.
                // Any other state counts as ready.
                if (state == DownloadState.ING) {
                    fontAvailable = false;
                } else if (state == DownloadState.FAIL) {
                    //开始下载
                    ResManager.getInstance().enqueueFile(task);

                    v.findViewById(R.id.downloading_progress).setVisibility(View.VISIBLE);
                    v.findViewById(R.id.filter_download_flag).setVisibility(View.INVISIBLE);
                    fontAvailable = false;
                }
                callback.onItemSelect(fx, fontAvailable);
            }
        }

        // Rebinds all cells so that only the new position shows the selection mark.
        notifyDataSetChanged();

    }

    @NonNull
    @Override
    public TextFxViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {

        View inflate = LayoutInflater.from(context).inflate(viewType, parent, false);
        // One listener serves every cell and reads the position from the tag set in
        // onBindViewHolder.
        inflate.setOnClickListener(this);
        return new TextFxViewHolder(inflate);
    }


    /**
     * 设置选中
     */
    public void setSelectFx(String fx) {
        // Starts from position 0, so a name with no case-insensitive match leaves the first entry
        // marked rather than none. An empty name returns before the redraw below.
        selectPos = 0;
        if (TextUtils.isEmpty(fx)) return;
        int index = -1;
        for (FontFx f : TemplateManager.getInstance().getFontFxList()) {
            ++index;
            if (fx.equalsIgnoreCase(f.fx)) {
                selectPos = index;
                break;
            }
        }
        notifyDataSetChanged();
    }


    class TextFxViewHolder extends RecyclerView.ViewHolder {

        private ImageView fxImage;
        private ImageView lockFlag;

        private ImageView selectFlag;
        private ProgressBar downloadLoading;
        private ImageView downloadFlag;


        private View colorView;
        private ImageView colorImage;

        public TextFxViewHolder(View view) {
            super(view);
            fxImage = view.findViewById(R.id.fx_image);
            colorView = view.findViewById(R.id.color_view);
            selectFlag = view.findViewById(R.id.select_flag);
            lockFlag = view.findViewById(R.id.lock_flag);
            downloadLoading = view.findViewById(R.id.downloading_progress);
            downloadFlag = view.findViewById(R.id.filter_download_flag);
            colorImage = view.findViewById(R.id.color_image);

        }

        //设置选中
        public void setData(String fx, int position, boolean isVip) {
            // Positions 3 and above are texture cells: the colour views are hidden, and the
            // thumbnail loads from assets under fontfxthumbnail with the effect name as the file
            // name.
            if (position >= 3) {
                colorView.setVisibility(View.INVISIBLE);
                fxImage.setVisibility(View.VISIBLE);
                colorImage.setVisibility(View.INVISIBLE);
                String path = "file:///android_asset/fontfxthumbnail/" + fx;
                Glide.with(context).load(path)
                        .into(fxImage);

                //设置下载状态
                DownloadTask2 task = new DownloadTask2("fonttexture/", fx);
                DownloadState state = ResManager.getInstance().downloadWidget(task);

                if (state == DownloadState.SUCCESS) {
                    downloadFlag.setVisibility(View.INVISIBLE);
                    downloadLoading.setVisibility(View.INVISIBLE);
                } else if (state == DownloadState.ING) {
                    downloadFlag.setVisibility(View.INVISIBLE);
                    downloadLoading.setVisibility(View.VISIBLE);
                } else {
                    downloadFlag.setVisibility(View.INVISIBLE);
                    downloadLoading.setVisibility(View.INVISIBLE);
                }
            } else {
                // Swatch cells never show the download flag or the spinner.
                downloadFlag.setVisibility(View.INVISIBLE);
                downloadLoading.setVisibility(View.INVISIBLE);
                fxImage.setVisibility(View.INVISIBLE);
                if (fx.equalsIgnoreCase("colorful")) {
                    colorImage.setVisibility(View.VISIBLE);
                    colorView.setVisibility(View.INVISIBLE);
                } else {
                    colorImage.setVisibility(View.INVISIBLE);
                    colorView.setVisibility(View.VISIBLE);
                    GradientDrawable background = (GradientDrawable) colorView.getBackground();
                    // Reads the name as hex RGB and adds the alpha byte to make it opaque:
                    // "FF0000" gives 0x00FF0000 + 0xFF000000 = 0xFFFF0000, opaque red. A name that
                    // is not valid hex makes valueOf throw NumberFormatException. The cast above
                    // requires the background of color_view to be a GradientDrawable.
                    int color = 0xFF000000 + Integer.valueOf(fx, 16);
                    background.setColor(color);

                }

            }

            // The lock shows only for VIP entries while DataManager does not report the texture
            // product as bought. It is set on every bind, so a recycled cell does not keep the
            // lock from an earlier item.
            if (isVip && !DataManager.getInstance().isVipProduct("com.garviria.instories.texture")) {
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

    public interface TextFontItemCallback {
        void onItemSelect(FontFx fx, boolean available);
    }
}
