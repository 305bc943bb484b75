/*
 * Shows the store list in a RecyclerView, optionally headed by a banner row that topHidden
 * switches off; every other row shows one Store's name, a price label and a downloaded cover.
 * setDatas builds one DownloadTask2 per store in store order, so the cover for store index i is
 * always thumbnailRequests at i. Binding a content row either loads the cached cover file with
 * Glide or asks ResManager to enqueue the download. Price, cover and banner clicks go to a
 * StoreActionListener, with adapter positions turned back into store indices.
 */
package com.prilaren.instories.acitivity.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.prilaren.instories.R;
import com.prilaren.instories.configmodel.Store;
import com.prilaren.instories.download.CoverItem;
import com.prilaren.instories.download.DownloadState;
import com.prilaren.instories.download.DownloadTask2;
import com.prilaren.instories.manager.DataManager;
import com.prilaren.instories.manager.ResManager;
import com.prilaren.instories.util.DisplayUtils;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

public class NewStoreAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    private List<Store> stores;

    /**
     * Runs parallel to stores: entry i is the thumbnail task for stores.get(i), rebuilt by every
     * setDatas call.
     */
    private List<CoverItem> thumbnailRequests;

    private StoreActionListener listener;

    private Context context;

    /**
     * When false, adapter position 0 is the banner and store i sits at position i + 1; when true,
     * positions map straight onto stores. setTopHidden does not notify the adapter, so callers
     * refresh it themselves.
     */
    private boolean topHidden = false;

    public NewStoreAdapter(Context context, List<Store> stores) {
        this.context = context;
        thumbnailRequests = new ArrayList<>();
        // stores must be non-null here, since setDatas iterates it.
        setDatas(stores);
    }

    public List<CoverItem> getThumbnailRequests() {
        return thumbnailRequests;
    }

    public void setListener(StoreActionListener listener) {
        this.listener = listener;
    }

    @Override
    public int getItemCount() {
        if (stores != null) {
            // One extra row for the banner unless hidden: 5 stores give 6 rows, or 5 with
            // topHidden.
            return topHidden ? stores.size() : stores.size() + 1;
        } else {
            return 0;
        }
    }

    @Override
    public int getItemViewType(int position) {
        // Layout resource ids double as view types, so onCreateViewHolder inflates viewType
        // directly.
        int layoutId;
        if (position == 0 && !topHidden) {
            layoutId = R.layout.item_store_top;
        } else {
            layoutId = R.layout.item_store_content;
        }
        return layoutId;
    }

    public void setTopHidden(boolean topHidden) {
        this.topHidden = topHidden;
    }

    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {
        // Position 0 is the first store when the banner is hidden; otherwise it is the banner,
        // which only needs its tag.
        if (position == 0) {
            if (topHidden) {
                Store store = stores.get(position);
                StoreContentHolder contentHolder = (StoreContentHolder) holder;
                contentHolder.bind(store, position);
            } else {
                //广告条view
                holder.itemView.setTag(position);
            }
        }

        if (position > 0) {
            // Step past the banner: with it shown, position 3 maps to store index 2.
            position = topHidden ? position : position - 1;
            Store store = stores.get(position);
            StoreContentHolder contentHolder = (StoreContentHolder) holder;
            contentHolder.bind(store, position);
        }
    }

    @NonNull
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(context).inflate(viewType, parent, false);
        if (viewType == R.layout.item_store_content) {
            // Cover area keeps a 750:440 ratio of screen width plus 40dp for text; a 1080px-wide
            // screen gives 633px plus 40dp.
            view.getLayoutParams().height = (int) (DisplayUtils.getScreenWidth() * 440 / 750f) + DisplayUtils.dpToPx(40f);
            return new StoreContentHolder(view);
        } else {
            return new StoreTopHolder(view);
        }
    }

    /**
     * Replaces the list and rebuilds the tasks in store order; it does not call
     * notifyDataSetChanged.
     */
    public void setDatas(List<Store> stores) {
        this.stores = stores;
        thumbnailRequests.clear();
        for (Store store : stores) {
            String path = store.thumbnail;
            DownloadTask2 downloadTask = new DownloadTask2("pro_video/", path);
            thumbnailRequests.add(downloadTask);
        }
    }

    /**
     * Banner row holding a horizontal StoreTopAdapt list; both its learn-more button and a banner
     * click end in listener.onLearnMore.
     */
    class StoreTopHolder extends RecyclerView.ViewHolder implements StoreTopAdapt.OnBannerClickListener {
        private RecyclerView topRecycler;

        private TextView learnMoreButton;

        public StoreTopHolder(View itemView) {
            super(itemView);
            topRecycler = itemView.findViewById(R.id.top_recycler);
            learnMoreButton = itemView.findViewById(R.id.btn_learn_more);
            topRecycler.setAdapter(new StoreTopAdapt(context, this));
            topRecycler.setLayoutManager(new LinearLayoutManager(context, LinearLayoutManager.HORIZONTAL, false));
            learnMoreButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (listener != null) {
                        listener.onLearnMore();
                    }
                }
            });
        }

        @Override
        public void onBannerClick() {
            if (listener != null) {
                listener.onLearnMore();
            }
        }
    }

    class StoreContentHolder extends RecyclerView.ViewHolder implements View.OnClickListener {
        private ImageView coverView;
        private TextView nameView;
        private TextView priceView;

        public StoreContentHolder(View itemView) {
            super(itemView);
            coverView = itemView.findViewById(R.id.cover_image);
            nameView = itemView.findViewById(R.id.pro_name);
            priceView = itemView.findViewById(R.id.pro_price);
            coverView.setOnClickListener(this);
            priceView.setOnClickListener(this);
        }

        /**
         * position is the store index, already shifted past the banner by the caller.
         */
        public void bind(Store store, int position) {
            nameView.setText(store.name);

            // Label precedence: VIP product first, then subscription-only, else the store price,
            // with "$1.99" passed to getPrice as its fallback.
            if (DataManager.getInstance().isVipProduct(store.purchaseId)) {
                priceView.setText(R.string.unlock_5);
            } else {
                if (store.isOnlySub) {
                    priceView.setText(R.string.only_for_pro_user);
                } else {
                    String price = DataManager.getInstance().getPrice(store.purchaseId, "$1.99");
                    priceView.setText(price);
                }
            }

            // An index beyond the task list leaves the cover view as it is.
            if (position >= thumbnailRequests.size()) {
                return;
            }
            DownloadTask2 task = (DownloadTask2) thumbnailRequests.get(position);
            // Hidden until the file is on disk, so a recycled row does not show the previous
            // store's cover while the download runs.
            coverView.setVisibility(View.INVISIBLE);
            if (ResManager.getInstance().downloadWidget(task) != DownloadState.SUCCESS) {
                ResManager.getInstance().enqueueFile(task);
            } else {
                coverView.setVisibility(View.VISIBLE);
                File file = ResManager.getInstance().getWidgetFile(task.filename);
                Glide.with(context).load(file.getPath()).into(coverView);
            }
        }

        @Override
        public void onClick(View v) {
            // Turn the adapter position into a store index: minus one for the banner unless it is
            // hidden. If getAdapterPosition returns NO_POSITION (-1), the index becomes -2 or -1.
            int pos = getAdapterPosition() - 1;
            if (topHidden) pos = getAdapterPosition();

            if (v == priceView) {
                if (listener != null) {
                    boolean isOnlySub = false;
                    // A negative index skips the lookup and reports isOnlySub as false.
                    if (pos >= 0) {
                        isOnlySub = stores.get(pos).isOnlySub;
                    }
                    listener.onItemClick(pos, isOnlySub);
                }
            }

            if (v == coverView) {
                if (listener != null) {
                    listener.onCoverClick(pos);
                }
            }
        }
    }

    /**
     * Host callbacks; positions passed are store indices, not adapter positions.
     */
    public interface StoreActionListener {
        void onItemClick(int position, boolean isOnlySub);

        void onCoverClick(int position);

        void onLearnMore();
    }
}
