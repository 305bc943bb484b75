/*
 * Feeds a RecyclerView of filter cells and divider rows, where null list entries are dividers and
 * the layout id doubles as the view type. Each cell binds its thumbnail and download state through
 * ResManager. A missing thumbnail is queued with the row position, so a later download event can
 * refresh just that row. Taps reach onClick through the view tag, which holds the filter name. An
 * empty name reports a none choice, the synthetic "Last Edits" entry is reported directly, and any
 * other name goes through selectFilter. selectFilter checks the lookup and light-leak images and
 * reports whether the filter can be used now. selectName decides which cell shows a selection
 * mark.
 */
package com.prilaren.instories.panels.filterspanel;

import android.content.Context;
import android.graphics.Bitmap;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.prilaren.instories.panels.BusWhileInWindow;
import com.prilaren.instories.R;
import com.prilaren.instories.configmodel.FilterList;
import com.prilaren.instories.download.DownloadState;
import com.prilaren.instories.download.DownloadTask2;
import com.prilaren.instories.download.FilterRes;
import com.prilaren.instories.event.FilterLookUpImageDownloadEvent;
import com.prilaren.instories.manager.DataManager;
import com.prilaren.instories.manager.ResManager;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class FilterAdapter extends RecyclerView.Adapter<FilterAdapter.FilterViewHolder> implements View.OnClickListener {
    private List<FilterList.Filter> datas = new ArrayList<>();
    private Context context;
    /**
     * Name of the selected filter, compared ignoring case with each row's tag when binding.
     */
    private String selectName;
    private ItemClickListener itemClickListener;
    /**
     * Thumbnail for the "Last Edits" row, set by changeDataSet.
     */
    private Bitmap lastFilterThumb;
    /**
     * Synthetic "Last Edits" entry, inserted by changeDataSet and passed to the listener when
     * tapped.
     */
    private FilterList.Filter filter;

    public FilterAdapter(Context context, Bitmap lastfilterThumb, String selectName, List<FilterList.Filter> filterList) {
        this.context = context;
        this.selectName = selectName;
        filter = new FilterList.Filter();
        filter.name = "Last Edits";
        // The caller's list becomes the adapter's list by reference, not as a copy.
        this.datas = filterList;
    }

    /**
     * Tied to the RecyclerView through bind on attach and unbind on detach, in the two callbacks
     * below.
     */
    private final BusWhileInWindow busBinding = new BusWhileInWindow(this);

    @Override
    public void onAttachedToRecyclerView(@NonNull RecyclerView recyclerView) {
        super.onAttachedToRecyclerView(recyclerView);
        busBinding.bind(recyclerView);
    }

    @Override
    public void onDetachedFromRecyclerView(@NonNull RecyclerView recyclerView) {
        super.onDetachedFromRecyclerView(recyclerView);
        busBinding.unbind(recyclerView);
    }

    /**
     * Returns the first non-null entry whose name matches ignoring case. Returns null when the
     * list is null or empty or has no match. Assumes every non-null entry has a non-null name.
     */
    private FilterList.Filter findFilters(String name){
        if (datas != null && !datas.isEmpty()) {
            for (FilterList.Filter filter : datas) {
                if (filter != null && filter.name.equalsIgnoreCase(name)) {
                    return filter;
                }
            }
        }
        return null;
    }

    public void changeDataSet(Bitmap lastFilterThumb, List<FilterList.Filter> datas) {
        this.datas.clear();
        this.datas.addAll(datas);
        this.lastFilterThumb = lastFilterThumb;
        // The "Last Edits" entry goes right after the first item
        if(lastFilterThumb != null && !this.datas.contains(filter)) {
            this.datas.add(1,filter);
        }
        notifyDataSetChanged();
    }

    @Override
    public int getItemCount() {
        return datas.size();
    }

    @Override
    public int getItemViewType(int position) {
        // Null entries render as dividers. The layout id is returned as the view type so
        // onCreateViewHolder can inflate it directly.
        return datas.get(position) == null ? R.layout.filter_adapter_divide_item : R.layout.filter_controls_cell;
    }

    public void notifyData(int position){
        // Ignores positions outside the list, such as a stale position carried by a download
        // event.
        if (position < 0 || position >= datas.size()) {
            return;
        }
        notifyItemChanged(position);
    }

    @Override
    public void onBindViewHolder(@NonNull FilterViewHolder holder, int position) {
        FilterList.Filter bindData = datas.get(position);
        // Divider rows have nothing to bind. The name stored as tag is what onClick reads.
        if (bindData != null) {
            holder.itemView.setTag(datas.get(position).name);
            holder.setData(bindData, datas.get(position).name,position);
        }
    }

    @Override
    public void onClick(View v) {
        String filterName = (String) v.getTag();
        // An empty name is reported as the none choice, with a null filter and isNone true.
        if (TextUtils.isEmpty(filterName)) {
            itemClickListener.onItemClick(null, true,true);
        }else {
            // The synthetic entry skips the download checks and is always reported as usable.
            if("Last Edits".equalsIgnoreCase(filterName)) {
                itemClickListener.onItemClick(filter,true,false);
                selectName = filterName;
                notifyDataSetChanged();
            }else {
                selectFilter(v, filterName);
            }
        }
    }

    @NonNull
    @Override
    public FilterViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(context).inflate(viewType, parent, false);
        // Only filter cells are clickable; divider rows get no listener.
        if (viewType == R.layout.filter_controls_cell) {
            view.setOnClickListener(this);
        }
        return new FilterViewHolder(view);
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onReceiveFilterLookUpImageDownloadEvent(FilterLookUpImageDownloadEvent t) {
        // Refreshes only after a successful download and only for FilterRes targets, whose
        // position was set when the row was bound.
        if (t.state == DownloadState.SUCCESS) {
            Object target = t.target;
            if( target instanceof FilterRes ){
                FilterRes filterRes = (FilterRes) target;
                notifyData(filterRes.position);
            }
        }
    }

    public void selectFilter(View v, String filterName) {
        // The selection mark moves before the download checks, so a filter that is still loading
        // is shown as selected.
        selectName = filterName;
        FilterList.Filter filter = findFilters(filterName);
        notifyDataSetChanged();
        boolean canUse = true;
        // "None" goes straight to the listener with whatever findFilters matched, which may be
        // null.
        if("None".equalsIgnoreCase(filterName)) {
            itemClickListener.onItemClick(filter, true, false);
        }else if (itemClickListener != null && filter != null) {
            // canUse stays true only if each needed image is in a state other than ING or FAIL.
            DownloadTask2 task = new DownloadTask2("dynamic/filter_en/", filter.lookUpImg);
            DownloadState downloadState = ResManager.getInstance().downloadWidget(task);
            if(downloadState == DownloadState.ING) {
                canUse = false;
            } else if (downloadState == DownloadState.FAIL) {
                ResManager.getInstance().enqueueFile(task);
                v.findViewById(R.id.downloading_progress).setVisibility(View.VISIBLE);
                v.findViewById(R.id.filter_download_flag).setVisibility(View.INVISIBLE);
                canUse = false;
            }
            // Light-leak filters also need leakImg; if that image is still downloading or failed,
            // canUse becomes false.
            if(filter.isLightleaks) {
                DownloadTask2 task2 = new DownloadTask2("dynamic/filter_en/", filter.leakImg);
                DownloadState downloadState2 = ResManager.getInstance().downloadWidget(task2);
                if(downloadState2 == DownloadState.ING) {
                    canUse = false;
                } else if (downloadState2 == DownloadState.FAIL) {
                    ResManager.getInstance().enqueueFile(task2);
                    v.findViewById(R.id.downloading_progress).setVisibility(View.VISIBLE);
                    v.findViewById(R.id.filter_download_flag).setVisibility(View.INVISIBLE);
                    canUse = false;
                }
            }
            // Example: lookup image done but leak image ING gives onItemClick(filter, false,
            // false).
            itemClickListener.onItemClick(filter,canUse,false);
        }
    }

    public void setItemClickListener(ItemClickListener listener) {
        this.itemClickListener = listener;
    }

    public void setSelectName(String name) {
        this.selectName = name;
    }

    class FilterViewHolder extends RecyclerView.ViewHolder {
        private ImageView filterImage;
        private ImageView selectImage;
        private ImageView selectNoneImage;
        private ImageView downloadFlag;
        private ProgressBar downloadLoading;
        private ImageView lockFlag;
        private TextView name;
        private RelativeLayout adjustView;
        private TextView imageName;

        public FilterViewHolder(View itemView) {
            super(itemView);
            filterImage = itemView.findViewById(R.id.filter_img);
            selectImage = itemView.findViewById(R.id.select_flag_img);
            selectNoneImage = itemView.findViewById(R.id.select_flag_none_img);
            lockFlag = itemView.findViewById(R.id.lock_flag);
            name = itemView.findViewById(R.id.filter_name);
            downloadLoading = itemView.findViewById(R.id.downloading_progress);
            downloadFlag = itemView.findViewById(R.id.filter_download_flag);
            adjustView = itemView.findViewById(R.id.adjust_view);
            imageName = itemView.findViewById(R.id.name);
        }

        public void setData(FilterList.Filter filter, String tag, int position) {
            name.setText(filter.name);
            if("Last Edits".equalsIgnoreCase(filter.name)) {
                // The Last Edits row shows the stored bitmap instead of a downloaded thumbnail.
                Glide.with(context).load(lastFilterThumb).into(filterImage);
            }else {
                // Restores views that showAdjustView may have hidden, since view holders are
                // recycled.
                adjustView.setVisibility(View.INVISIBLE);
                name.setVisibility(View.VISIBLE);
                filterImage.setVisibility(View.VISIBLE);
                selectImage.setVisibility(View.VISIBLE);
                selectNoneImage.setVisibility(View.VISIBLE);
                lockFlag.setVisibility(View.VISIBLE);

                FilterRes filterRes = new FilterRes("dynamic/thumbnail/filter/",filter.thumbnailImg);
                // The row position travels with the request so the download event can refresh this
                // row.
                filterRes.position = position;
                DownloadState state = ResManager.getInstance().downloadFilterThumb(filterRes);
                if(state == DownloadState.SUCCESS){
                    File file = ResManager.getInstance().getFilterThumbFile(filter.thumbnailImg);
                    Glide.with(context).load(file.getPath()).into(filterImage);
                }else {
                    // Clears a recycled holder's old image while the thumbnail is queued.
                    filterImage.setImageBitmap(null);
                    ResManager.getInstance().enqueueFilter(filterRes);
                }
                // Lock shows when the filter is marked vip and isVipProduct returns false for that
                // product id.
                if (filter.vip && !DataManager.getInstance().isVipProduct("com.garviria.instories.fliter")) {
                    lockFlag.setVisibility(View.VISIBLE);
                } else {
                    lockFlag.setVisibility(View.INVISIBLE);
                }
                DownloadTask2 task = new DownloadTask2("dynamic/filter_en/", filter.lookUpImg);
                DownloadState downloadState = ResManager.getInstance().downloadWidget(task);
                // downloadFlag is made invisible in every branch; only the spinner varies, and it
                // shows only while ING.
                if(downloadState == DownloadState.SUCCESS) {
                    downloadFlag.setVisibility(View.INVISIBLE);
                    downloadLoading.setVisibility(View.INVISIBLE);
                } else if (downloadState == DownloadState.ING) {
                    downloadFlag.setVisibility(View.INVISIBLE);
                    downloadLoading.setVisibility(View.VISIBLE);
                } else {
                    downloadFlag.setVisibility(View.INVISIBLE);
                    downloadLoading.setVisibility(View.INVISIBLE);
                }
                // For light-leak filters, this second check overwrites the indicator set from the
                // lookup image.
                if(filter.isLightleaks) {
                    DownloadTask2 task2 = new DownloadTask2("dynamic/filter_en/", filter.leakImg);
                    DownloadState downloadState2 = ResManager.getInstance().downloadWidget(task2);
                    if(downloadState2 == DownloadState.SUCCESS) {
                        downloadFlag.setVisibility(View.INVISIBLE);
                        downloadLoading.setVisibility(View.INVISIBLE);
                    } else if (downloadState2 == DownloadState.ING) {
                        downloadFlag.setVisibility(View.INVISIBLE);
                        downloadLoading.setVisibility(View.VISIBLE);
                    } else {
                        downloadFlag.setVisibility(View.INVISIBLE);
                        downloadLoading.setVisibility(View.INVISIBLE);
                    }
                }
                imageName.setVisibility(View.INVISIBLE);
            }
            // Selection is compared ignoring case, and the none row uses its own mark.
            if(tag.equalsIgnoreCase(selectName)){
                if(tag.equalsIgnoreCase("none")) {
                    selectNoneImage.setVisibility(View.VISIBLE);
                    selectImage.setVisibility(View.INVISIBLE);
                } else {
                    selectImage.setVisibility(View.VISIBLE);
                    selectNoneImage.setVisibility(View.INVISIBLE);
                }
            } else {
                selectNoneImage.setVisibility(View.INVISIBLE);
                selectImage.setVisibility(View.INVISIBLE);
            }
        }

        /**
         * Swaps the cell's content for the adjust view; setData undoes this for rows other than
         * Last Edits.
         */
        public void showAdjustView() {
            adjustView.setVisibility(View.VISIBLE);
            name.setVisibility(View.INVISIBLE);
            filterImage.setVisibility(View.INVISIBLE);
            selectImage.setVisibility(View.INVISIBLE);
            selectNoneImage.setVisibility(View.INVISIBLE);
            lockFlag.setVisibility(View.INVISIBLE);
        }
    }

    public interface ItemClickListener {
        /**
         * canUse is false while a needed image is downloading or was queued again; isNone is true
         * only for a tap on a row with an empty name.
         */
        void onItemClick(FilterList.Filter filter, boolean canUse, boolean isNone);
    }
}
