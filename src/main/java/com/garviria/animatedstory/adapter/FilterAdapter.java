/*
 * A filter picker list. Each item shows a thumbnail, name, selection shadow, VIP lock and the
 * download state of the filter's lookup image; null entries render as divider rows. The adapter
 * holds the selected index, and a change notifies both the old and new rows with
 * PAYLOAD_SELECTION, so only their shadows redraw. Each view holder subscribes to EventBus while
 * attached so a finished thumbnail download redraws it. A tap selects a ready filter or retries a
 * failed download.
 */
package com.garviria.animatedstory.adapter;

import android.content.Context;
import android.graphics.Bitmap;
import android.net.Uri;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.garviria.animatedstory.bean.Filter;
import com.garviria.animatedstory.bean.FilterThumbnail;
import com.garviria.animatedstory.bean.event.FilterThumbnailDownloadEvent;
import com.garviria.instories.R;
import com.wang.avi.AVLoadingIndicatorView;

import app.cache.ResourceDownloader;
import app.cache.VipManager;
import app.download.DownloadState;

import java.util.List;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class FilterAdapter extends RecyclerView.Adapter<FilterAdapter.FilterViewHolder> {
    /**
     * Payload that redraws the download indicators as well as the selection shadow.
     */
    public static final int PAYLOAD_STATUS = 1;
    /**
     * Payload that redraws only the selection shadow; any other Integer payload except
     * PAYLOAD_STATUS does the same.
     */
    public static final int PAYLOAD_SELECTION = 2;
    // list of filters
    private List<Filter> filters;
    // currently selected item's index
    private int selectedIndex;
    private Context context;

    /**
     * While true, setSelectedPosition ignores every change.
     */
    private boolean locked;
    /**
     * Shown for filters whose thumbnail name is empty.
     */
    private Bitmap placeholder;
    private OnItemClickListener listener;

    public FilterAdapter(Context context, Bitmap placeholder, int selectedIndex, List<Filter> filters) {
        this.context = context;
        this.selectedIndex = selectedIndex;
        this.filters = filters;
        this.placeholder = placeholder;
    }

    // bind views of ViewHolder according to the current filter
    @Override
    public void onBindViewHolder(@NonNull FilterViewHolder holder, int position) {
        Filter filter = filters.get(position);
        // Null entries are dividers with their own view type, so they never share a holder with
        // filter rows, and their holder's filter and tag stay unset.
        if (filter != null) {
            holder.itemView.setTag(position);
            holder.bind(filter, position);
        }
    }

    @Override
    public void onBindViewHolder(@NonNull FilterViewHolder holder, int position, List payloads) {
        if (payloads.isEmpty()) {
            onBindViewHolder(holder, position);
        } else {
            // Payloads that are not Integers are ignored.
            if (payloads.get(0) instanceof Integer) {
                int payload = (int) payloads.get(0);
                if (payload == PAYLOAD_STATUS) {
                    Filter filter = filters.get(position);
                    // Only SUCCESS, FAIL and ING change the indicators; any other state leaves
                    // them as they were.
                    DownloadState downloadState = ResourceDownloader.getInstance().ensureFilter(filter.lookUpImage);
                    if (downloadState == DownloadState.SUCCESS) {
                        String message = "onBindViewHolder: SUCCESS" + filter.name;
                        holder.downloadView.setVisibility(View.GONE);
                        holder.loadingView.hide();
                        holder.loadingView.setVisibility(View.GONE);
                    } else if (downloadState == DownloadState.FAIL) {
                        String message = "onBindViewHolder: FAIL" + filter.name;
                        holder.downloadView.setVisibility(View.VISIBLE);
                        holder.loadingView.hide();
                        holder.loadingView.setVisibility(View.GONE);
                    } else if (downloadState == DownloadState.ING) {
                        String message = "onBindViewHolder: ING" + filter.name;
                        holder.downloadView.setVisibility(View.GONE);
                        holder.loadingView.setVisibility(View.VISIBLE);
                        holder.loadingView.show();
                    }
                }
                // Runs for every Integer payload, so both payload kinds refresh the shadow.
                if (position == selectedIndex) {
                    holder.selectShadow.setVisibility(View.VISIBLE);
                } else {
                    holder.selectShadow.setVisibility(View.INVISIBLE);
                }
            }
        }
    }

    // create ViewHolder
    // show divide line item if filter is null
    @NonNull
    @Override
    public FilterAdapter.FilterViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        // viewType is the layout id from getItemViewType, so divider and filter rows inflate
        // different layouts.
        View view = LayoutInflater.from(context).inflate(viewType, parent, false);
        return new FilterViewHolder(view);
    }

    public void setSelectedPosition(int selectedIndex) {
        String message = "selectFilter: " + selectedIndex;
        // Does nothing when the index is unchanged or while locked. Example: with 3 selected,
        // selecting 5 rebinds rows 5 and 3 with PAYLOAD_SELECTION, then the listener gets 5.
        if (this.selectedIndex != selectedIndex && !locked) {
            int pre = this.selectedIndex;
            this.selectedIndex = selectedIndex;
            notifyItemChanged(selectedIndex, PAYLOAD_SELECTION);
            notifyItemChanged(pre, PAYLOAD_SELECTION);
            if (null != listener) {
                listener.onItemClick(selectedIndex);
            }
        }
    }

    /**
     * While locked, setSelectedPosition ignores every change, including taps on downloaded filters.
     */
    public void setProcessing(boolean locked) {
        this.locked = locked;
    }

    @Override
    public int getItemCount() {
        return filters.size();
    }

    @Override
    public int getItemViewType(int position) {
        // The layout resource id doubles as the view type; a null filter gets the divider layout.
        return filters.get(position) == null ? R.layout.filter_adapter_divide_item : R.layout.item_filter_view2;
    }

    public void setOnItemClickListener(OnItemClickListener listener) {
        this.listener = listener;
    }


    public class FilterViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {
        private ImageView imageView, lockView;
        private ImageView selectShadow;
        private TextView nameView;
        private ImageView downloadView;
        private AVLoadingIndicatorView loadingView;
        /**
         * Set by bind; stays null on divider rows, which onClick and the attach listener check.
         */
        private Filter filter;

        public FilterViewHolder(View itemView) {
            super(itemView);
            imageView = itemView.findViewById(R.id.filter_image);
            selectShadow = itemView.findViewById(R.id.select_shadow);
            lockView = itemView.findViewById(R.id.lock_flag);
            nameView = itemView.findViewById(R.id.filter_name);
            downloadView = itemView.findViewById(R.id.iv_download);
            loadingView = itemView.findViewById(R.id.avi);
            itemView.setOnClickListener(this);
            // Registers each holder while its view is attached so thumbnail download events can refresh it.
            itemView.addOnAttachStateChangeListener(new View.OnAttachStateChangeListener() {
                @Override
                public void onViewAttachedToWindow(View v) {
                    // Attach and detach alternate, so each register is matched by one unregister
                    // before the next.
                    EventBus.getDefault().register(FilterViewHolder.this);
                    if (filter != null) {
                        // Re-reads the thumbnail state, since events posted while the view was
                        // detached were missed.
                        refreshThumbnail();
                    }
                }

                @Override
                public void onViewDetachedFromWindow(View v) {
                    EventBus.getDefault().unregister(FilterViewHolder.this);
                }
            });
        }

        private void refreshThumbnail() {
            // A null or empty thumbnail name shows the placeholder bitmap.
            if (TextUtils.isEmpty(filter.thumbnail)) {
                imageView.setImageBitmap(placeholder);
            } else {
                DownloadState downloadState = ResourceDownloader.getInstance().getFilterThumbnailState(filter.thumbnail);
                if (downloadState == DownloadState.SUCCESS) {
                    Uri parse = Uri.parse("file://" + ResourceDownloader.getInstance().getFilterThumbFile(filter.thumbnail).getAbsolutePath());
                    imageView.setImageURI(parse);
                } else if (downloadState == DownloadState.ING) {
                    // Clears the image while the download runs; onDownloadFilterThumbnail redraws
                    // it when a matching event arrives.
                    imageView.setImageURI(null);
                } else {
                    imageView.setImageURI(null);
                    // Any other state leaves the image empty and starts a thumbnail download.
                    ResourceDownloader.getInstance().downloadFilterThumbnail(new FilterThumbnail(filter.thumbnail));
                }

            }
        }

        public void bind(Filter filter, int position) {
            // set views
            this.filter = filter;
            refreshThumbnail();
            nameView.setText(filter.name);
            if (position == selectedIndex) {
                selectShadow.setVisibility(View.VISIBLE);
            } else {
                selectShadow.setVisibility(View.INVISIBLE);
            }
            // The lock shows for VIP filters unless the "Filters" group is unlocked.
            if (filter.isVip && !VipManager.getInstance().isUnlocked("Filters")) {
                lockView.setVisibility(View.VISIBLE);
            } else {
                lockView.setVisibility(View.INVISIBLE);
            }
            // Same indicator rules as the PAYLOAD_STATUS branch: ready hides both, failed shows
            // the download icon, in progress shows the spinner.
            DownloadState downloadState = ResourceDownloader.getInstance().ensureFilter(filter.lookUpImage);
            if (downloadState == DownloadState.SUCCESS) {
                downloadView.setVisibility(View.GONE);
                loadingView.setVisibility(View.GONE);
            } else if (downloadState == DownloadState.FAIL) {
                downloadView.setVisibility(View.VISIBLE);
                loadingView.setVisibility(View.GONE);
            } else if (downloadState == DownloadState.ING) {
                downloadView.setVisibility(View.GONE);
                loadingView.setVisibility(View.VISIBLE);
                loadingView.show();
            }
        }

        // click action
        @Override
        public void onClick(View v) {
            // divider items have no filter
            if (filter == null) {
                return;
            }
            DownloadState downloadState = ResourceDownloader.getInstance().ensureFilter(filter.lookUpImage);
            // Only a ready filter can be selected; taps while its download is in progress do
            // nothing.
            if (downloadState == DownloadState.SUCCESS) {
                // The tag is the adapter position stored in onBindViewHolder.
                int index = (int) v.getTag();
                setSelectedPosition(index);
            } else if (downloadState == DownloadState.FAIL) {
                // A failed filter is retried: the download icon gives way to the spinner and the
                // filter download starts again.
                downloadView.setVisibility(View.GONE);
                loadingView.smoothToShow();
                ResourceDownloader.getInstance().downloadFilter(filter);
            }
        }

        @Subscribe(threadMode = ThreadMode.MAIN)
        public void onDownloadFilterThumbnail(FilterThumbnailDownloadEvent event) {
            FilterThumbnail target = (FilterThumbnail) event.target;
            // Every attached holder receives each event, so only the holder whose thumbnail name
            // matches the event's target redraws.
            if (filter != null && filter.thumbnail.equals(target.getThumbName())) {
                refreshThumbnail();
            }
        }

    }

}
