/*
 * Shows template groups as a grid of collection covers, each with a name, a lock badge and an
 * animation badge, and passes a tapped group to an OnGroupClickListener. setDatas builds one
 * DownloadTask2 per group into coverItems in the same order, so one position indexes both lists.
 * Binding asks ResManager for the cover's download state: a cover not yet downloaded shows a
 * spinner and is queued, and a downloaded one is loaded from its file with Glide. A cover
 * therefore appears only when some later bind finds it downloaded. The first bind of each task
 * also logs analytics events.
 */
package com.prilaren.instories.fragment.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.prilaren.instories.R;
import com.prilaren.instories.configmodel.TemplateGroup;
import com.prilaren.instories.download.CoverItem;
import com.prilaren.instories.download.DownloadState;
import com.prilaren.instories.download.DownloadTask2;
import com.prilaren.instories.manager.Analytics;
import com.prilaren.instories.manager.DataManager;
import com.prilaren.instories.manager.ResManager;
import com.prilaren.instories.util.DisplayUtils;
import com.prilaren.instories.widget.SourceHanSanFontTextView;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

public class SimpleHomeListAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    private Context context;

    /**
     * Replaced by setDatas; it must stay index-aligned with coverItems.
     */
    private List<TemplateGroup> groups;
    // 首页展示的封面 CoverItem 列表
    private List<CoverItem> coverItems;

    private OnGroupClickListener groupClickListener;

    public SimpleHomeListAdapter(Context context, List<TemplateGroup> groups) {
        this.context = context;
        this.groups = groups;
        this.coverItems = new ArrayList<>();
        // Fills coverItems before the first bind. groups must not be null here, because setDatas
        // loops over it directly.
        setDatas(groups);
    }

    public void setOnGroupClickListener(OnGroupClickListener groupClickListener) {
        this.groupClickListener = groupClickListener;
    }

    public class CollectionListViewHolder extends RecyclerView.ViewHolder {
        private ImageView coverImage;
        private ImageView lockFlag;
        private ProgressBar loadingView;
        private ImageView moveFlag;
        private View leftSpace;
        private View rightSpace;
        private SourceHanSanFontTextView groupName;

        public CollectionListViewHolder(View itemView) {
            super(itemView);
            coverImage = itemView.findViewById(R.id.cover_image);
            lockFlag = itemView.findViewById(R.id.lock_flag);
            loadingView = itemView.findViewById(R.id.loading_view);
            moveFlag = itemView.findViewById(R.id.move_flag);
            leftSpace = itemView.findViewById(R.id.left_space);
            rightSpace = itemView.findViewById(R.id.right_space);
            groupName = itemView.findViewById(R.id.group_name);
        }

        public void setData(int position) {
            if (position >= coverItems.size()) {
                return;
            }
            // The cast holds because setDatas adds only DownloadTask2 objects.
            DownloadTask2 downloadTask = (DownloadTask2) coverItems.get(position);
            //首次展示时打点
            if(!downloadTask.shown){
                // The shown flag lives on the task, so these events fire once per task. setDatas
                // creates fresh tasks, so a new data set logs them again.
                downloadTask.shown = true;
                String eventContent = "页面展示_collection展示_" + position;
                Analytics.logEvent(eventContent);

                // 第1到第9次进入app时
                int appCount = DataManager.getInstance().getEnterAppCount();
                // Only app launches 1 through 9 log the extra event; its prefix is built from the
                // launch count, so the fourth launch puts 4 into it.
                if(appCount >= 1 && appCount < 10){
                    String preString = String.format("第%s次_", appCount);
                    Analytics.logEvent(preString + "第一次_collection展示_" + position);
                }
            }

            // Hidden first, so a recycled view never shows the previous group's cover while this
            // one is loading.
            coverImage.setVisibility(View.INVISIBLE);
            // Any state other than SUCCESS shows the spinner and enqueues the task; this repeats
            // on every bind until a bind sees SUCCESS.
            if (ResManager.getInstance().downloadWidget(downloadTask) != DownloadState.SUCCESS) {
                loadingView.setVisibility(View.VISIBLE);
                ResManager.getInstance().enqueueFile(downloadTask);
            } else {
                loadingView.setVisibility(View.INVISIBLE);
                coverImage.setVisibility(View.VISIBLE);

                File file = ResManager.getInstance().getWidgetFile(downloadTask.fileName);
                Glide.with(context).load(file.getPath()).into(coverImage);
            }

            String pid = groups.get(position).productIdentifier;
            // A group is locked only when it has a non-null, non-empty product id and DataManager
            // does not report that product as a VIP product.
            boolean isVipcore = pid != null && !pid.equals("");
            boolean isVip = isVipcore && !DataManager.getInstance().isVipProduct(pid);
            lockFlag.setVisibility(isVip ? View.VISIBLE : View.INVISIBLE);

            if (groups.get(position).isAnimation) {
                moveFlag.setVisibility(View.VISIBLE);
            } else {
                moveFlag.setVisibility(View.INVISIBLE);
            }

            // Even positions show the left spacer and fix the right one at 8 dp; odd positions do
            // the reverse, so the two sides of each pair get mirrored gaps.
            if (position % 2 == 0) {
                leftSpace.setVisibility(View.VISIBLE);

                RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams) rightSpace.getLayoutParams();
                layoutParams.width = DisplayUtils.dpToPx(8);
                rightSpace.setLayoutParams(layoutParams);
            } else {
                RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams) leftSpace.getLayoutParams();
                layoutParams.width = DisplayUtils.dpToPx(8);
                leftSpace.setLayoutParams(layoutParams);

                rightSpace.setVisibility(View.VISIBLE);
            }

            groupName.setText(groups.get(position).groupName);
        }
    }

    @Override
    public int getItemCount() {
        // A null or empty groups list gives no rows.
        if (groups != null && groups.size() > 0) {
            return groups.size();
        }
        return 0;
    }

    @Override
    public int getItemViewType(int position) {
        return R.layout.item_new_single_story_view;
    }

    @Override
    public void onAttachedToRecyclerView(@NonNull RecyclerView recyclerView) {
        RecyclerView.LayoutManager layoutManager = recyclerView.getLayoutManager();
        if (layoutManager instanceof GridLayoutManager) {
            final GridLayoutManager gridLayoutManager = (GridLayoutManager) layoutManager;
            final GridLayoutManager.SpanSizeLookup originalLookup = gridLayoutManager.getSpanSizeLookup();
            // Wraps the manager's existing lookup. Items using the no-result head layout span the
            // full row; the rest defer to the original lookup, or take 1 span if there was none.
            gridLayoutManager.setSpanSizeLookup(new GridLayoutManager.SpanSizeLookup() {
                @Override
                public int getSpanSize(int position) {
                    int type = getItemViewType(position);
                    if (type == R.layout.item_collection_no_result_head_view) {
                        return gridLayoutManager.getSpanCount();
                    }
                    if (originalLookup != null) {
                        return originalLookup.getSpanSize(position);
                    }
                    return 1;
                }
            });
            gridLayoutManager.setSpanCount(gridLayoutManager.getSpanCount());
        }
    }

    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {
        if (holder instanceof CollectionListViewHolder) {
            // The position tag is read back by the click listener set in onCreateViewHolder.
            holder.itemView.setTag(position);
            ((CollectionListViewHolder)holder).setData(position);
        }
    }

    @NonNull
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(context).inflate(viewType, parent, false);
        // On a 1080 px screen the cell is 540 wide and 540 * 353 / 192f = 992.8, so it is 992
        // high.
        view.getLayoutParams().width = DisplayUtils.getScreenWidth() / 2;
        view.getLayoutParams().height = (int) (DisplayUtils.getScreenWidth() / 2 * 353 / 192f);
        view.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                int pos = (int) v.getTag();
                // The bounds check skips taps whose stored position lies beyond the current groups
                // list, for example after setDatas shrinks it.
                if (groupClickListener != null && pos < groups.size())
                    groupClickListener.onGroupClick(groups.get(pos));
            }
        });
        return new CollectionListViewHolder(view);
    }

    public void setDatas(List<TemplateGroup> groups) {
        // Replaces groups by reference and rebuilds coverItems from scratch, but sends no notify;
        // the caller must notify the adapter after calling this.
        this.groups = groups;
        coverItems.clear();
        for (TemplateGroup templateGroup : groups) {
            String coverName = templateGroup.coverImage;
            DownloadTask2 downloadTask2 = new DownloadTask2("listcover_instories/", coverName);
            coverItems.add(downloadTask2);
        }
    }

    public interface OnGroupClickListener{
        void onGroupClick(TemplateGroup group);
    }
}
