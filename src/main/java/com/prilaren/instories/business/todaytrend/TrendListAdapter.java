/*
 * Feeds the trend grid with a banner at row 0 and one cover per template id after it. It builds a
 * download task for each cover thumbnail, enqueues any that are not yet downloaded, and shows each
 * image once it is present. Taps report a template index with the banner offset removed.
 * setShowLock lets the activity unlock every row, followed by a full refresh.
 */
package com.prilaren.instories.business.todaytrend;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.airbnb.lottie.LottieAnimationView;
import com.bumptech.glide.Glide;
import com.prilaren.instories.R;
import com.prilaren.instories.configmodel.BusinessModel;
import com.prilaren.instories.download.CoverItem;
import com.prilaren.instories.download.DownloadState;
import com.prilaren.instories.download.DownloadTask2;
import com.prilaren.instories.fragment.adapter.OnItemClickListener;
import com.prilaren.instories.manager.ResManager;
import com.prilaren.instories.util.DisplayUtils;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

public class TrendListAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> implements View.OnClickListener {


    private OnItemClickListener listener;
    private Context context;
    private BusinessModel businessModel;
    /**
     * Holds one entry per template id, in the same order, so cover index i belongs to
     * templateIds.get(i).
     */
    private List<CoverItem> covers;
    private List<Integer> templateIds;
    private boolean showLock;
    private boolean highlight;


    public TrendListAdapter(Context context, BusinessModel businessModel,
                            List<Integer> templateIds, boolean showLock, boolean highlight) {
        this.context = context;
        this.businessModel = businessModel;
        this.templateIds = templateIds;
        this.showLock = showLock;
        this.highlight = highlight;

        covers = new ArrayList<>();
        for (int id : templateIds) {
            // For example, id 12 gives "listcover_thumbnail_12.jpg", or
            // "highlight_thumbnail_12.jpg" for a highlight group; every cover uses the
            // "listcover_instories/" folder.
            String coverName = String.format("listcover_thumbnail_%s.jpg", id);
            if (highlight) {
                coverName = String.format("highlight_thumbnail_%s.jpg", id);
            }
            CoverItem item = new DownloadTask2("listcover_instories/", coverName);
            covers.add(item);
        }
    }

    public List<CoverItem> getCovers() {
        return covers;
    }

    public void setListener(OnItemClickListener listener) {
        this.listener = listener;
    }

    public void setShowLock(boolean showLock) {
        this.showLock = showLock;
    }

    @Override
    public int getItemCount() {
        // The extra row is the banner.
        return templateIds.size() + 1;
    }

    @Override
    public int getItemViewType(int position) {
        if (position == 0) {
            // Layout ids serve as view types, so onCreateViewHolder can inflate viewType directly.
            return R.layout.item_trend_top_view;
        }
        return R.layout.item_today_trend_view;
    }

    @Override
    public void onAttachedToRecyclerView(@NonNull RecyclerView recyclerView) {
        RecyclerView.LayoutManager layoutManager = recyclerView.getLayoutManager();
        if (layoutManager instanceof GridLayoutManager) {
            GridLayoutManager gridLayoutManager = (GridLayoutManager) layoutManager;
            final GridLayoutManager.SpanSizeLookup originalLookup = gridLayoutManager.getSpanSizeLookup();
            // Wraps any existing lookup so the banner spans every column; with 2 columns the
            // banner takes 2 spans and each cover takes 1.
            gridLayoutManager.setSpanSizeLookup(new GridLayoutManager.SpanSizeLookup() {
                @Override
                public int getSpanSize(int position) {
                    if (getItemViewType(position) == R.layout.item_trend_top_view) {
                        return gridLayoutManager.getSpanCount();
                    }

                    return originalLookup != null ? originalLookup.getSpanSize(position) : 1;
                }
            });
            gridLayoutManager.setSpanCount(gridLayoutManager.getSpanCount());
        }
    }

    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {
        if (position == 0) {
            BannerViewHolder h = (BannerViewHolder) holder;
            h.bindBanner();
        } else {
            // The adapter position is kept as a tag so the shared click listener can tell which
            // row was tapped.
            holder.itemView.setTag(position);
            CoverViewHolder h = (CoverViewHolder) holder;
            h.setData(position - 1);
        }
    }

    @Override
    public void onClick(View view) {
        int tag = (int) view.getTag();
        if (listener != null) {
            // Removes the banner offset; for example, a tap on row 3 reports template index 2.
            listener.onItemClick(tag - 1);
        }
    }

    @Override
    @NonNull
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        RecyclerView.ViewHolder viewHolder;
        View view;
        if (viewType == R.layout.item_trend_top_view) {
            view = LayoutInflater.from(context).inflate(viewType, parent, false);
            viewHolder = new BannerViewHolder(view);
        } else {
            view = LayoutInflater.from(context).inflate(viewType, parent, false);
            // Two cards share the screen width minus 10dp, at a 219:369 ratio; for example, a
            // 1080px screen at density 3 gives (1080 - 30) / 2 = 525 wide and 525 * 369 / 219 =
            // 884.59, cut to 884 high.
            int width = (DisplayUtils.getScreenWidth() - DisplayUtils.dpToPx(10.0F)) / 2;
            view.getLayoutParams().width = width;
            view.getLayoutParams().height = (int) (width * 369 / 219f);
            view.setOnClickListener(this);
            viewHolder = new CoverViewHolder(view);
        }
        return viewHolder;
    }

    class CoverViewHolder extends RecyclerView.ViewHolder {

        private ImageView coverImage;
        private ImageView lockFlag;
        private LottieAnimationView loadingView;
        private View leftSpace;
        private View rightSpace;

        public CoverViewHolder(View itemView) {
            super(itemView);
            coverImage = itemView.findViewById(R.id.cover_image);
            lockFlag = itemView.findViewById(R.id.lock_flag);
            loadingView = itemView.findViewById(R.id.loading_view);
            leftSpace = itemView.findViewById(R.id.left_space);
            rightSpace = itemView.findViewById(R.id.right_space);
        }

        /**
         * position here is a cover index, with the banner already removed.
         */
        public void setData(int position) {

            DownloadTask2 coverItem = (DownloadTask2) covers.get(position);
            coverImage.setVisibility(View.INVISIBLE);
            // A cover that is not downloaded stays hidden behind the loading animation and is
            // queued; once the download succeeds, the activity refreshes this row and the image is
            // loaded.
            if (ResManager.getInstance().downloadWidget(coverItem) != DownloadState.SUCCESS) {
                loadingView.playAnimation();
                ResManager.getInstance().enqueueFile(coverItem);
            } else {
                loadingView.cancelAnimation();
                loadingView.setVisibility(View.INVISIBLE);
                coverImage.setVisibility(View.VISIBLE);
                File coverFile = ResManager.getInstance().getWidgetFile(coverItem.fileName);
                Glide.with(context).load(coverFile.getPath()).into(coverImage);
            }

            // Even indexes are in the left column and show the left spacer; odd indexes show the
            // right spacer.
            if (position % 2 == 0) {
                leftSpace.setVisibility(View.VISIBLE);
                rightSpace.setVisibility(View.GONE);
            } else {
                leftSpace.setVisibility(View.GONE);
                rightSpace.setVisibility(View.VISIBLE);
            }
            // INVISIBLE keeps the lock icon's space in the layout even when the icon is hidden.
            lockFlag.setVisibility(showLock ? View.VISIBLE : View.INVISIBLE);
        }
    }

    class BannerViewHolder extends RecyclerView.ViewHolder {

        private ImageView bannerImage;
        private TextView titleView;
        private TextView introView;

        public BannerViewHolder(View itemView) {
            super(itemView);
            bannerImage = itemView.findViewById(R.id.banner_image);
            titleView = itemView.findViewById(R.id.title);
            introView = itemView.findViewById(R.id.introduction);

            // The banner fills the screen width at a 750:420 ratio; for example, a 1080px width
            // gives 420 * 1080 / 750 = 604.8, cut to 604.
            bannerImage.setLayoutParams(new RelativeLayout.LayoutParams(DisplayUtils.getScreenWidth(), (int) (420f * DisplayUtils.getScreenWidth() / 750)));
        }

        public void bindBanner() {
            // Loads the banner image from the app's assets under businessimage.
            String imageName = "file:///android_asset/businessimage/" + businessModel.topBanner;
            Glide.with(context).load(imageName).into(bannerImage);
            titleView.setText(businessModel.groupName);
            introView.setText(businessModel.introduction);
        }
    }
}
