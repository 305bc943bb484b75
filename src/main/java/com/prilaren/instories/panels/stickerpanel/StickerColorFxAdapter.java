/*
 * A grid of sticker fills, where each entry is either a texture (an fx name containing .jpg) or a
 * colour given as hex digits or the word colorful. In colour mode, isColor picks the stickercolor/
 * download folder and the nail/ asset thumbnails; otherwise it picks fonttexture/ and
 * fontfxthumbnail/. A tap on a texture checks or queues its download and tells the callback
 * whether the file is ready, while colours are reported ready at once. selectPos marks one cell,
 * set either by a tap or by setSelectFx matching an fx name.
 */
package com.prilaren.instories.panels.stickerpanel;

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
import com.prilaren.instories.configmodel.StickerFx;
import com.prilaren.instories.download.DownloadState;
import com.prilaren.instories.download.DownloadTask2;
import com.prilaren.instories.manager.DataManager;
import com.prilaren.instories.manager.ResManager;
import com.prilaren.instories.util.DisplayUtils;

import java.util.List;

public class StickerColorFxAdapter extends RecyclerView.Adapter<StickerColorFxAdapter.TextFxViewHolder> implements View.OnClickListener {

    private StickrColorFxItemCallback callback;
    /**
     * A value of -1 means no cell is selected.
     */
    private int selectPos = -1;
    private List<StickerFx> datas;
    private boolean isColor;

    private Context context;

    public StickerColorFxAdapter(Context context,List<StickerFx> items, boolean isColor, StickrColorFxItemCallback callback) {
        this.callback = callback;
        this.datas = items;
        this.isColor = isColor;
        this.context = context;
    }


    @NonNull
    @Override
    public StickerColorFxAdapter.TextFxViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        // getItemViewType returns the layout resource id itself, so the view type is inflated
        // directly.
        View view = LayoutInflater.from(context).inflate(viewType, parent, false);
        view.getLayoutParams().width = DisplayUtils.getScreenWidth()/5;
        view.getLayoutParams().height = DisplayUtils.getScreenWidth()/5;
        view.setOnClickListener(this);
        return new StickerColorFxAdapter.TextFxViewHolder(view);
    }

    @Override
    public void onBindViewHolder(@NonNull StickerColorFxAdapter.TextFxViewHolder holder, int position) {
        StickerFx item = datas.get(position);
        holder.itemView.setTag(position);
        holder.setData(item,position);
    }

    @Override
    public int getItemCount() {
        return datas.size();
    }

    @Override
    public int getItemViewType(int position) {
        return R.layout.item_sticker_color_fx_view;
    }

    @Override
    public void onClick(View v) {
        int pos = (int) v.getTag();
        // The selection is recorded before the null check. A null entry therefore returns early
        // with selectPos changed but nothing redrawn.
        selectPos = pos;

        StickerFx item = datas.get(pos);
        if (item == null) {
            return;
        }
        boolean downloadSuccess = true;
        // In the texture branch, ING gives false and queues nothing. FAIL queues the task,
        // switches the tapped cell to a spinner and gives false. Any other state gives true.
        if(item.fx.contains(".jpg")){
            if(callback!=null){
                DownloadTask2 task = new DownloadTask2("fonttexture/",item.fx);
                if(isColor){
                    task = new DownloadTask2("stickercolor/",item.fx);
                }
                DownloadState state = ResManager.getInstance().downloadWidget(task);
                if(state==DownloadState.ING){
                    downloadSuccess = false;
                }else if(state==DownloadState.FAIL){
                    ResManager.getInstance().enqueueFile(task);
                    // Changing the tapped view directly shows the spinner straight away. The full
                    // rebind below then sets it again from the download state.
                    v.findViewById(R.id.downloading_progress).setVisibility(View.VISIBLE);
                    v.findViewById(R.id.filter_download_flag).setVisibility(View.INVISIBLE);
                    downloadSuccess = false;
                }
                callback.onStickerFxItemSelect(item,downloadSuccess);
            }
        }else{
            // Colour entries need no file, so they are always reported as ready.
            downloadSuccess = true;
            callback.onStickerFxItemSelect(item,downloadSuccess);
        }

        notifyDataSetChanged();
    }

    /**
     * Selects the entry whose fx equals the given name, ignoring case, and returns the new
     * selectPos. A null or empty name clears the selection but returns 0.
     */
    public int setSelectFx(String fx) {
        selectPos = -1;
        if(TextUtils.isEmpty(fx)){
            return 0;
        }
        boolean texture = true;
        // index starts one behind and grows after every entry, including null ones, so index + 1
        // is the position of the current entry. For example, with [ffffff, colorful, wood.jpg] and
        // fx "wood.jpg", the match comes at the third entry with index 1, giving 2.
        int index = -1;
        for (StickerFx item : datas) {
            if (item != null) {
                // texture stays true only while every non-null entry checked so far, up to and
                // including a match, is a texture.
                if(!item.fx.contains(".jpg")){
                    texture = false;
                }
                if(fx.equalsIgnoreCase(item.fx)){
                    selectPos = index + 1;
                    break;
                }
            }
            index++;
        }
        // If nothing matched, the scanned entries included a colour and fx is not a texture, the
        // first cell is selected. For example, fx "123456" missing from a colour list selects 0,
        // while an unmatched texture name leaves -1.
        if(selectPos<0&&texture==false&&!fx.contains(".jpg")){
            selectPos = 0;
        }
        notifyDataSetChanged();
        return selectPos;
    }

    public void setDatas(List<StickerFx> datas) {
        this.datas = datas;
        notifyDataSetChanged();
    }


    public void clearSelect(){
        selectPos = -1;
        notifyDataSetChanged();
    }

    /**
     * Only the field changes here. The new folder choice takes effect on the next bind or tap.
     */
    public void setColor(boolean color) {
        isColor = color;
    }

    class TextFxViewHolder extends RecyclerView.ViewHolder {
        private View view;
        private ImageView fxImage;
        private View colorView;
        private ImageView colorImage;
        private ImageView selectFlag;
        private ImageView lockFlag;
        private ProgressBar downloadLoading;
        private ImageView downloadFlag;

        public TextFxViewHolder(View view) {
            super(view);
            this.view = view;
            fxImage = view.findViewById(R.id.fx_image);
            colorView = view.findViewById(R.id.color_view);
            selectFlag = view.findViewById(R.id.select_flag);
            lockFlag = view.findViewById(R.id.lock_flag);
            downloadLoading = view.findViewById(R.id.downloading_progress);
            downloadFlag = view.findViewById(R.id.filter_download_flag);
            colorImage = view.findViewById(R.id.color_image);
        }

        public void setData(StickerFx textFx,int pos) {
            if(textFx == null){
                view.setVisibility(View.INVISIBLE);
            }else{
                view.setVisibility(View.VISIBLE);
                if(textFx.fx.contains(".jpg")){
                    colorView.setVisibility(View.INVISIBLE);
                    fxImage.setVisibility(View.VISIBLE);
                    colorImage.setVisibility(View.INVISIBLE);
                    // Texture thumbnails come from bundled assets, and only the full texture file
                    // is downloaded.
                    String assetPath = "file:///android_asset/fontfxthumbnail/" + textFx.fx;
                    if(isColor){
                        assetPath = "file:///android_asset/nail/" + textFx.fx;
                    }
                    Glide.with(context)
                            .load(assetPath)
                            .into(fxImage);
                    DownloadTask2 task = new DownloadTask2("fonttexture/",textFx.fx);
                    if(isColor){
                        task = new DownloadTask2("stickercolor/",textFx.fx);
                    }
                    DownloadState state = ResManager.getInstance().downloadWidget(task);
                    if(state==DownloadState.SUCCESS){
                        downloadFlag.setVisibility(View.INVISIBLE);
                        downloadLoading.setVisibility(View.INVISIBLE);
                    }else if(state == DownloadState.ING){
                        downloadFlag.setVisibility(View.INVISIBLE);
                        downloadLoading.setVisibility(View.VISIBLE);
                    }else{
                        // The download flag is hidden in all three states. Only the spinner
                        // varies, and it is shown while the download is in progress.
                        downloadFlag.setVisibility(View.INVISIBLE);
                        downloadLoading.setVisibility(View.INVISIBLE);
                    }
                }else{
                    downloadFlag.setVisibility(View.INVISIBLE);
                    downloadLoading.setVisibility(View.INVISIBLE);

                    fxImage.setVisibility(View.INVISIBLE);
                    // "colorful" shows a dedicated image in place of a solid swatch.
                    if(textFx.fx.equalsIgnoreCase("colorful")){
                        colorImage.setVisibility(View.VISIBLE);
                        colorView.setVisibility(View.INVISIBLE);
                    }else {
                        colorImage.setVisibility(View.INVISIBLE);
                        colorView.setVisibility(View.VISIBLE);
                        GradientDrawable img= (GradientDrawable) colorView.getBackground();
                        // fx is parsed as hex RGB, and adding 0xff000000 makes it opaque; for
                        // example, "ff0000" gives 0xff0000 + 0xff000000 = 0xffff0000. The
                        // background must be a GradientDrawable, and an fx that is not hex throws
                        // NumberFormatException.
                        int colordata=Integer.valueOf(textFx.fx,16);
                        img.setColor(colordata+0xff000000);
                    }
                }
                // The lock shows on VIP entries unless DataManager's isVipProduct check for the
                // texture product returns true.
                if(textFx.isVip && !DataManager.getInstance().isVipProduct("com.garviria.instories.texture")){
                    lockFlag.setVisibility(View.VISIBLE);
                }else{
                    lockFlag.setVisibility(View.INVISIBLE);
                }

                // Only the cell at selectPos shows the tick, so -1 shows none.
                if(selectPos==pos){
                    selectFlag.setVisibility(View.VISIBLE);
                }else{
                    selectFlag.setVisibility(View.INVISIBLE);
                }
            }
        }
    }

    public interface StickrColorFxItemCallback {
        void onStickerFxItemSelect(StickerFx font, boolean downloadSuccess);
    }
}
