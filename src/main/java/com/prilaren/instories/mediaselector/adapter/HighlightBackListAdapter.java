/*
 * Lists highlight background images as square cells a quarter of the screen wide, each with a
 * thumbnail from the app assets and a download indicator. The adapter is the click listener for
 * every cell and finds the tapped index from the tag set during binding. The first three entries
 * are selected straight away. Later ones are checked against ResManager's download state, which
 * may queue a download, before onBackSelected reports whether the image is ready. setSelectFx and
 * clearSelect move selectedIndex from outside, and each change rebinds the whole list.
 */
package com.prilaren.instories.mediaselector.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ProgressBar;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.prilaren.instories.R;
import com.prilaren.instories.configmodel.HighlightBackImg;
import com.prilaren.instories.download.DownloadState;
import com.prilaren.instories.download.DownloadTask2;
import com.prilaren.instories.manager.ResManager;
import com.prilaren.instories.util.DisplayUtils;

import java.util.List;

public class HighlightBackListAdapter extends RecyclerView.Adapter<HighlightBackListAdapter.BackViewHolder> implements View.OnClickListener {

    private Context context;
    private List<HighlightBackImg> imageList;
    /**
     * -1 means no selection; changed by taps, setSelectFx and clearSelect.
     */
    private int selectedIndex = -1;
    private HighlightBackListAdapter.OnBackSelectListener listener;
    private HighlightBackImg selectedImage;

    public HighlightBackListAdapter(Context context, List<HighlightBackImg> imageList, HighlightBackListAdapter.OnBackSelectListener listener) {
        this.listener = listener;
        this.context = context;
        this.imageList = imageList;
    }


    @Override
    public void onBindViewHolder(@NonNull BackViewHolder holder, int position) {
        HighlightBackImg image = imageList.get(position);
        // The tag carries the bind-time position to onClick, since one listener serves all cells.
        holder.itemView.setTag(position);
        holder.bind(image);
    }

    @NonNull
    @Override
    public BackViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View itemView = LayoutInflater.from(context).inflate(viewType, parent, false);
        // Width and height both come from the screen width, which makes each cell square, for
        // example 270 px on a 1080 px screen.
        itemView.getLayoutParams().width = DisplayUtils.getScreenWidth() / 4;
        itemView.getLayoutParams().height = DisplayUtils.getScreenWidth() / 4;
        itemView.setOnClickListener(this);
        return new BackViewHolder(itemView);
    }

    public void clearSelect() {
        selectedIndex = -1;
        notifyDataSetChanged();
    }

    @Override
    public int getItemCount() {
        return imageList.size();
    }

    @Override
    public int getItemViewType(int position) {
        return R.layout.item_background_view;
    }

    @Override
    public void onClick(View view) {
        int index = (int) view.getTag();
        if (index >= 3) { // 前三项无需检查下载状态，可直接选择
            selectedIndex = index;
            HighlightBackImg image = imageList.get(selectedIndex);
            if (listener != null && image != null) {
                boolean download = false;
                // Uses the same folder and file name as bind, so both ask ResManager about the
                // same download.
                DownloadTask2 downloadTask = new DownloadTask2("highlightback/", image.original);

                DownloadState state = ResManager.getInstance().downloadWidget(downloadTask);
                if (state == DownloadState.ING) { // 正在下载中
                    download = false;
                } else if (state == DownloadState.FAIL) {
                    download = false;
                    ResManager.getInstance().enqueueFile(downloadTask);
                    view.findViewById(R.id.downloading_progress).setVisibility(View.VISIBLE);
                    view.findViewById(R.id.back_download_flag).setVisibility(View.INVISIBLE);
                } else {
                    // Any other state, including SUCCESS, reports the image as ready.
                    download = true;
                }
                listener.onBackSelected(image, download);
            }
        } else {
            selectedIndex = index;
            HighlightBackImg image = imageList.get(selectedIndex);
            listener.onBackSelected(image, true);
        }
        // The full rebind recomputes every cell's indicator from the current download state.
        notifyDataSetChanged();
    }

    public void setSelectFx(String fx) {
        selectedIndex = -1;
        for (int i = 0; i < imageList.size(); i++) {
            HighlightBackImg image = imageList.get(i);
            // Compares against the original file name, ignoring case; if nothing matches, the
            // selection stays at -1.
            if (fx.equalsIgnoreCase(image.original)) {
                selectedIndex = i;
                break;
            }
        }
        notifyDataSetChanged();
    }

    class BackViewHolder extends RecyclerView.ViewHolder {
        private ImageView bgImage;
        private ProgressBar progressBar;
        private ImageView downloadFlag;

        public BackViewHolder(View itemView) {
            super(itemView);
            bgImage = itemView.findViewById(R.id.background_image);
            progressBar = itemView.findViewById(R.id.downloading_progress);
            downloadFlag = itemView.findViewById(R.id.back_download_flag);
        }

        public void bind(HighlightBackImg image) {
            bgImage.setVisibility(View.VISIBLE);
            // Thumbnails come from the bundled assets folder; the full image is the one handled by
            // the download task.
            String imgPath = "file:///android_asset/highlightbackthumb/" + image.thumb;
            Glide.with(context)
                    .load(imgPath)
                    .into(bgImage);

            DownloadTask2 downloadTask = new DownloadTask2("highlightback/", image.original);
            DownloadState state = ResManager.getInstance().downloadWidget(downloadTask);
            // SUCCESS hides both indicators, ING shows the progress bar, and any other state shows
            // the download flag.
            if (state == DownloadState.SUCCESS) {
                downloadFlag.setVisibility(View.INVISIBLE);
                progressBar.setVisibility(View.INVISIBLE);
            } else if (state == DownloadState.ING) {
                downloadFlag.setVisibility(View.INVISIBLE);
                progressBar.setVisibility(View.VISIBLE);
            } else {
                downloadFlag.setVisibility(View.VISIBLE);
                progressBar.setVisibility(View.INVISIBLE);
            }
        }
    }

    public interface OnBackSelectListener {
        void onBackSelected(HighlightBackImg image, boolean download);
    }

}
