/*
 * Lists text color choices as fixed-width cells, and each FontFx entry is drawn in one of three
 * ways chosen by its fx string. "colorful" shows a dedicated image, fx values containing a dot
 * load asset thumbnails and may need a texture download, and other values are drawn as hex colors.
 * The context is only set by setItemClickListener, so that must be called before any view holder
 * is created or bound. Clicks and selectTextColor(String) update selectName, and a full rebind
 * then moves the check mark.
 */
package com.prilaren.instories.panels.highlightpanel;

import android.content.Context;
import android.graphics.Color;
import android.graphics.LightingColorFilter;
import android.graphics.drawable.Drawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.prilaren.instories.R;
import com.prilaren.instories.configmodel.FontFx;
import com.prilaren.instories.download.DownloadState;
import com.prilaren.instories.download.DownloadTask2;
import com.prilaren.instories.manager.DataManager;
import com.prilaren.instories.manager.ResManager;
import com.prilaren.instories.util.DisplayUtils;

import java.util.List;

public class TextColorAdapter extends RecyclerView.Adapter<TextColorAdapter.TextColorViewHolder> {

    private List<FontFx> datas;
    private OnClickTextColorCallback callback;

    public interface OnClickTextColorCallback {
        void onClickTextColor(FontFx textColor, boolean isVip, boolean needDownload);
    }

    /**
     * fx value of the selected entry, compared in setData. selectTextColor(String) sets it to
     * "icon_color.png" when nothing matches.
     */
    private String selectName;
    private String clickName;

    /**
     * Used for inflation, Glide and resources. It stays null until setItemClickListener supplies
     * it.
     */
    private Context context;

    public TextColorAdapter(List<FontFx> datas) {
        this.datas = datas;
    }

    @Override
    public TextColorViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(context).inflate(R.layout.item_highlight_text_color, parent, false);
        return new TextColorViewHolder(view);
    }

    @Override
    public void onBindViewHolder(TextColorViewHolder holder, int position) {
        FontFx info = datas.get(position);
        holder.itemView.setTag(position);
        holder.setData(info, position);
    }

    @Override
    public int getItemCount() {
        return datas.size();
    }

    public void setItemClickListener(OnClickTextColorCallback cb, Context context) {
        this.callback = cb;
        this.context = context;
    }

    /**
     * When needDownload is true, selectName is left unchanged, so the check mark stays on the
     * previous entry while the callback is still told about the click.
     */
    private void selectTextColor(int pos, boolean isVip, boolean needDownload) {
        if (!needDownload) {
            selectName = datas.get(pos).fx;
        }
        notifyDataSetChanged();

        if (callback != null) {
            callback.onClickTextColor(datas.get(pos), isVip, needDownload);
        }
    }

    public class TextColorViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {

        ImageView ivMask;
        ImageView ivSelect;
        ImageView ivImage;
        ImageView ivColorful;
        ImageView ivLock;
        RelativeLayout downloadingProgress;

        public TextColorViewHolder(View itemView) {
            super(itemView);
            ivImage = (ImageView) itemView.findViewById(R.id.iv_image);
            ivMask = (ImageView) itemView.findViewById(R.id.iv_mask);
            ivSelect = (ImageView)itemView. findViewById(R.id.iv_select);
            ivColorful = (ImageView)itemView. findViewById(R.id.color_image);
            ivLock = (ImageView) itemView. findViewById(R.id.lock);
            downloadingProgress = (RelativeLayout)itemView. findViewById(R.id.downloading_progress);
            itemView.setOnClickListener(this);

            ViewGroup.LayoutParams lp = itemView.getLayoutParams();
            // Cells are one fifth of the screen width, e.g. 1080 / 5 = 216 px.
            lp.width = DisplayUtils.getScreenWidth() / 5;
            itemView.setLayoutParams(lp);
        }

        public void setData(FontFx data, int position) {
            if (data != null) {
                // Reset on every bind because holders are recycled. It is made visible again only
                // for the "colorful" entry.
                ivColorful.setVisibility(View.INVISIBLE);
                itemView.setVisibility(View.VISIBLE);
                if (data.fx.equalsIgnoreCase("colorful")) {
                    ivColorful.setVisibility(View.VISIBLE);
                } else if (data.fx.contains(".")) {
                    // fx values with a dot are file names under the fontfxthumbnail assets folder,
                    // loaded through Glide's android_asset URI.
                    String f = "file:///android_asset/fontfxthumbnail/" + data.fx;
                    Glide.with(context).
                            load(f).
                            into(ivImage);
                } else {
                    if ("ffffff".equals(data.fx)) {
                        Drawable drawable = context.getResources().getDrawable(R.drawable.highlight_sticker_color_circle);
                        ivImage.setImageDrawable(drawable);
                    } else {
                        Drawable drawable = context.getResources().getDrawable(R.drawable.color_white);
                        // A LightingColorFilter with multiply 0 drops the drawable's RGB and adds
                        // the parsed color, so fx "00ff00" paints every pixel green while keeping
                        // its alpha.
                        drawable.setColorFilter(new LightingColorFilter(0, Color.parseColor("#" + data.fx)));
                        ivImage.setImageDrawable(drawable);
                    }
                }

                if (data.fx != null && data.fx.equals(selectName)) {
                    ivSelect.setVisibility(View.VISIBLE);
                } else {
                    ivSelect.setVisibility(View.GONE);
                }

                // Every entry, plain colors included, is looked up under "fonttexture/". The
                // progress view is visible only while that download is ING.
                DownloadTask2 downloadTask2 = new DownloadTask2("fonttexture/", data.fx);
                DownloadState state = ResManager.getInstance().downloadWidget(downloadTask2);
                if (state == DownloadState.SUCCESS) {
                    downloadingProgress.setVisibility(View.INVISIBLE);
                } else if (state == DownloadState.ING) {
                    downloadingProgress.setVisibility(View.VISIBLE);
                } else {
                    downloadingProgress.setVisibility(View.INVISIBLE);
                }

                // The lock shows only for VIP entries when the texture product is not owned. The
                // lock is only visual, and onClick does not check it.
                if (data.isVip && !DataManager.getInstance().isVipProduct("com.garviria.instories.texture")) {
                    ivLock.setVisibility(View.VISIBLE);
                } else {
                    ivLock.setVisibility(View.INVISIBLE);
                }
            } else {
                itemView.setVisibility(View.GONE);
            }
        }

        @Override
        public void onClick(View view) {
            int position = (int) view.getTag();
            if (datas == null || datas.get(position) == null || datas.get(position).fx == null) {
                return;
            }
            clickName = datas.get(position).fx;

            // Entries without a dot never need a download. "colorful" is reported with isVip
            // false, and plain hex colors with isVip true.
            if (clickName.equalsIgnoreCase("colorful") || !clickName.contains(".")) {
                if (clickName.equalsIgnoreCase("colorful")) {
                    selectTextColor(position,false, false);
                } else {
                    selectTextColor(position,true, false);
                }
            } else {
                DownloadTask2 downloadTask2 = new DownloadTask2("fonttexture/", clickName);
                DownloadState state = ResManager.getInstance().downloadWidget(downloadTask2);
                if (state == DownloadState.SUCCESS) {
                    selectTextColor(position,false, false);
                } else if (state == DownloadState.ING) {
                    return;
                } else if (state == DownloadState.FAIL) {   //此时是fail
                    selectTextColor(position,false, true);
                    ResManager.getInstance().enqueueFile(downloadTask2);
                }
            }
        }
    }

    public List<FontFx> getDatas() {
        return datas;
    }

    public void setDatas(List<FontFx> datas) {
        this.datas = datas;
    }


    public void setSelectName(String selectName) {
        this.selectName = selectName;
    }

    /**
     * An entry matches on an exact fx or on the decimal form of Color.parseColor("#" + fx), e.g. fx
     * "ff0000" gives -65536. Entries whose fx cannot be parsed are skipped via the catch. With no
     * match or a null argument, it selects "icon_color.png" and returns 0, so the result is never
     * negative.
     */
    public int selectTextColor(String textColor) {
        int pos = 0;
        if (textColor != null) {
            boolean isResFx = false;
            for (FontFx temp : datas) {
                // Each entry's fx is compared directly and as the decimal ARGB int, so callers can
                // pass either the stored hex string or a color int turned into text.
                if (temp != null && textColor != null) {
                    try {
                        if (textColor.equals(temp.fx) || String.valueOf(Color.parseColor("#" + temp.fx)).equals(textColor)) {
                            pos = datas.indexOf(temp);
                            isResFx = true;
                            break;
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            }

            if (isResFx) {
                selectName = datas.get(pos).fx;
            } else {
                selectName = "icon_color.png";
                pos = 0;
            }
        } else {
            selectName = "icon_color.png";
            pos = 0;
        }
        // Rebinds every row so the check mark follows the new selectName, even when the fallback
        // entry at index 0 was chosen.
        notifyDataSetChanged();
        return pos;
    }

    public String getClickName() {
        return clickName;
    }
}
