/*
 * Shows a limited-time offer screen as a grid: adapter position 0 is a full-width banner, and
 * every later position is a template cover whose item index is the position minus one. The
 * constructor turns each thumbnail id into a download task. Each cover bind either shows the
 * downloaded file or queues the download and plays a loading animation. The banner uses the
 * group's purchase state and the server-corrected current time to choose between a live countdown
 * with a buy button and the free-period text. The caller drives the countdown through
 * refreshCountdown, which only has an effect after the banner has been bound once.
 */
package com.prilaren.instories.business.limitfree;

import android.content.Context;
import android.text.TextUtils;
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
import com.prilaren.instories.configmodel.TemplateGroup;
import com.prilaren.instories.download.CoverItem;
import com.prilaren.instories.download.DownloadState;
import com.prilaren.instories.download.DownloadTask2;
import com.prilaren.instories.fragment.adapter.OnItemClickListener;
import com.prilaren.instories.manager.DataManager;
import com.prilaren.instories.manager.ResManager;
import com.prilaren.instories.manager.TemplateManager;
import com.prilaren.instories.util.DisplayUtils;
import com.prilaren.instories.util.LayoutUtils;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

//限时列表页面 Adapter
public class LimitFreeListAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> implements View.OnClickListener {

    private Context context;

    /**
     * Supplies the banner image name, the lock and unlock tip names, the group name and the
     * begin/end time strings that the banner holder reads.
     */
    private BusinessModel businessModel;
    /**
     * getItemCount reads its count from this list, while items holds one task per id in the same
     * order, so the two agree only while this list is left unchanged after construction.
     */
    private List<Integer> thumbnailIds;
    private List<CoverItem> items;
    /**
     * When true, every cover uses the highlight_ file name prefix instead of listcover_.
     */
    private boolean highlight;

    private OnItemClickListener clickListener;
    /**
     * Drives only the lock badge on covers; the banner works out its own lock state from the group
     * purchase.
     */
    private boolean lockEnabled;

    private BuyClickListener buyListener;//顶部背景的购买按钮监听器

    /**
     * The last banner holder bound, kept so refreshCountdown can reach it; it stays null until
     * position 0 has been bound.
     */
    private TopBannerViewHolder topBannerHolder;

    //构造函数
    public LimitFreeListAdapter(Context context, BusinessModel model, List<Integer> thumbnails, boolean lock, boolean highlight) {
        this.context = context;
        this.businessModel = model;
        this.thumbnailIds = thumbnails;
        this.lockEnabled = lock;
        this.highlight = highlight;

        this.items = new ArrayList<>();
        // Builds one task per id, all in the listcover_instories/ folder; for example, id 7 gives
        // listcover_thumbnail_7.jpg, or highlight_thumbnail_7.jpg in highlight mode.
        for (int id : thumbnailIds) {
            //封面图
            String name = String.format("listcover_thumbnail_%s.jpg", id);
            if (highlight) {
                name = String.format("highlight_thumbnail_%s.jpg", id); //Highlight
            }
            CoverItem item = new DownloadTask2("listcover_instories/", name);
            this.items.add(item);
        }
    }

    /**
     * Returns the live list, so changes made by the caller affect what setData loads.
     */
    public List<CoverItem> getItems() {
        return items;
    }

    public void setClickListener(OnItemClickListener listener) {
        this.clickListener = listener;
    }

    @Override
    public int getItemCount() {
        // For example, 6 thumbnails give 7 rows: the banner plus six covers.
        return thumbnailIds.size() + 1;//第一项显示背景
    }

    @Override
    public int getItemViewType(int position) {
        //第一项
        if (position == 0) {
            // Layout ids double as view types, so onCreateViewHolder can inflate the type directly
            // and the span lookup can test against it.
            return R.layout.item_limit_free_top_view;
        }
        return R.layout.item_today_trend_view;
    }

    /**
     * Only stores the flag; the badges change when the covers are bound again, for example after
     * notifyDataSetChanged.
     */
    public void setLockEnabled(boolean lockEnabled) {
        this.lockEnabled = lockEnabled;
    }

    public void setBuyListener(BuyClickListener listener) {
        this.buyListener = listener;
    }

    /**
     * Each call takes 1000 ms off the banner's remaining time, so the text follows real time only
     * when this is called once a second; before the banner is bound, the call does nothing.
     */
    public void refreshCountdown() {
        if (topBannerHolder != null) {
            topBannerHolder.updateCountdown();
        }
    }

    //将第一项的跨度 设置为最大跨度
    @Override
    public void onAttachedToRecyclerView(@NonNull RecyclerView recyclerView) {
        RecyclerView.LayoutManager lm = recyclerView.getLayoutManager();
        if (lm instanceof GridLayoutManager) {
            final GridLayoutManager gridManager = ((GridLayoutManager) lm);
            // The previous lookup is kept and used for covers, so any span rule already set on the
            // manager still applies to them.
            final GridLayoutManager.SpanSizeLookup originalSizeLookup = gridManager.getSpanSizeLookup();
            gridManager.setSpanSizeLookup(new GridLayoutManager.SpanSizeLookup() {
                @Override
                public int getSpanSize(int position) {
                    if (getItemViewType(position) == R.layout.item_limit_free_top_view) {
                        // The banner takes every column, so the covers start on a fresh row below
                        // it.
                        return gridManager.getSpanCount();
                    }
                    if (originalSizeLookup != null) {
                        return originalSizeLookup.getSpanSize(position);
                    }
                    return 1;
                }
            });
            gridManager.setSpanCount(gridManager.getSpanCount());
        }
    }

    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {
        //第一项
        if (position == 0) {
            TopBannerViewHolder viewHolder = (TopBannerViewHolder) holder;
            viewHolder.bindBanner();
            topBannerHolder = viewHolder;
        } else {
            // Stores the adapter position so the shared onClick can recover which cover was
            // tapped.
            holder.itemView.setTag(position);
            CoverViewHolder viewHolder = (CoverViewHolder) holder;
            viewHolder.setData(position - 1);
        }
    }

    @Override
    public void onClick(View v) {
        int position = (int) v.getTag();
        if (clickListener != null) {
            // Subtracts the banner row so the listener receives an index into items; for example,
            // tag 3 gives index 2.
            clickListener.onItemClick(position - 1);//点击位置修正
        }
    }

    //Adapter创建ViewHolder
    @NonNull
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        //第一项
        if (viewType == R.layout.item_limit_free_top_view) {
            View itemView = LayoutInflater.from(context).inflate(viewType, parent, false);
            return new TopBannerViewHolder(itemView);
        }

        //模板
        View itemView = LayoutInflater.from(context).inflate(viewType, parent, false);
        // Two covers per row share the screen width minus 10dp; for example, 1080 px with
        // dpToPx(10f) = 30 gives (1080 - 30) / 2 = 525 px wide.
        itemView.getLayoutParams().width = (DisplayUtils.getScreenWidth() - DisplayUtils.dpToPx(10f)) / 2;
        // Height keeps a 219:369 aspect ratio: 525 * 369 / 219f = 884.6, cast to 884 px.
        itemView.getLayoutParams().height = (int) ((DisplayUtils.getScreenWidth() - DisplayUtils.dpToPx(10f)) / 2 * 369 / 219f);
        // One adapter-wide listener serves all covers; the banner gets none, so its view needs no
        // tag.
        itemView.setOnClickListener(this);

        return new CoverViewHolder(itemView);
    }

    //顶部banner ViewHolder
    class TopBannerViewHolder extends RecyclerView.ViewHolder {
        private ImageView bannerImage;
        private ImageView topTipImage;
        private TextView timeInfo;
        private TextView buyButton;

        private long startTime;//活动开始时间（毫秒）
        private long endTime;//活动结束时间（毫秒）
        private long pendingTime;
        /**
         * Milliseconds left until the end time; it is set on each locked, in-window bind and
         * reduced by 1000 on each updateCountdown call.
         */
        private long countdownRemaining;//activity进行中时 倒计时距离结束的时间

        private long dayMillis = 24 * 60 * 60 * 1000;
        private long hourMillis = 60 * 60 * 1000;

        public TopBannerViewHolder(@NonNull View itemView) {
            super(itemView);
            bannerImage = itemView.findViewById(R.id.banner_image);
            topTipImage = itemView.findViewById(R.id.top_tip_image);
            timeInfo = itemView.findViewById(R.id.time_info);
            buyButton = itemView.findViewById(R.id.buy_btn);
            // The banner spans the full screen width at a 750:420 aspect ratio; for example, 1080
            // px wide gives 1080 * 420 / 750 = 604 px tall.
            bannerImage.setLayoutParams(new RelativeLayout.LayoutParams(DisplayUtils.getScreenWidth(), (int) (DisplayUtils.getScreenWidth() * 420f / 750f)));
        }

        /**
         * 剩余时间减少1s
         * 1.正在进行: 显示距离活动结束的倒计时
         * 2.已结束: 隐藏购买按钮, 显示 Start - End
         */
        private void updateCountdown() {
            // The decrement comes first, so the first text shown on bind is already one second
            // below end time minus now.
            countdownRemaining = countdownRemaining - 1000L;
            if (countdownRemaining >= 0) {
                // Hours are not capped at 24, so a remaining time over a day shows as, for
                // example, 30H. Example: 3,724,000 ms left after the decrement gives 1 hour with
                // 124,000 ms over, then 2 minutes and 4 seconds, shown as "Countdown: 1H 2Min 4S".
                int hours = (int) ((float) countdownRemaining / hourMillis);
                long h = countdownRemaining - hourMillis * hours;
                int minutes = (int) (h / 60000f);
                String countdownStr = String.format("Countdown: %sH %sMin %sS",
                        hours,
                        minutes,
                        (int) ((h - minutes * 60 * 1000) / 1000f));
                timeInfo.setText("Activity " + countdownStr);
            } else {
                //活动结束后 隐藏购买按钮
                buyButton.setVisibility(View.GONE);

                // Once the remaining time drops below zero, the period text replaces the
                // countdown. Each "-0" becomes ".", which drops a zero after a dash, a "-12:00:00"
                // suffix is removed, and any other "-" becomes ".".
                String dateStr = businessModel.beginTime;
                String formatstart = dateStr.replace("-0", ".").replace("-12:00:00", "").replace("-", ".");

                String s = businessModel.endTime;
                String formatend = s.replace("-0", ".").replace("-12:00:00", "").replace("-", ".");

                String endedStr = String.format("Free Time: %s - %s", formatstart, formatend);
                timeInfo.setText(endedStr);
            }
        }

        public void bindBanner() {
            // Banner art comes from the app's assets through Glide's android_asset URL.
            String bannerUrl = "file:///android_asset/businessimage/" + businessModel.topBanner;
            Glide.with(context).load(bannerUrl).into(bannerImage);

            // Looks the group up with getGroupByName first and falls back to findGroupByName. If
            // neither finds it, the method returns right after the banner image and leaves the tip
            // image, time text and buy button as they were.
            TemplateGroup group = TemplateManager.getInstance().getGroupByName(businessModel.groupName);
            if (group == null) {
                group = TemplateManager.getInstance().findGroupByName(businessModel.groupName);
            }
            if (group == null) {
                return;
            }
            int lock = 0;
            // The banner is unlocked only when the group has a product id that DataManager reports
            // as a VIP product; an empty id counts as locked.
            if (!TextUtils.isEmpty(group.productIdentifier) &&
                    DataManager.getInstance().isVipProduct(group.productIdentifier)) {
                //已购买 未加锁
                lock = 0;
            } else {
                lock = 1;
            }

            String topTipUrl = "file:///android_asset/limitfree/" + businessModel.lockTip;
            if (lock != 0) {//加锁状态
                timeInfo.setVisibility(View.VISIBLE);
                buyButton.setVisibility(View.VISIBLE);

                String dateStr = businessModel.beginTime;
                // Converts the begin and end strings with LayoutUtils.dateToMillis so they can be
                // compared with the current time.
                startTime = LayoutUtils.dateToMillis(dateStr);
                String endDateStr = businessModel.endTime;
                endTime = LayoutUtils.dateToMillis(endDateStr);

                //判断当前位于 start ～ end之间
                long time = DataManager.getInstance().getServerTime() + (System.currentTimeMillis() - DataManager.getInstance().getPutGetServerTimeTime());
                // The time compared is getServerTime() advanced by the local milliseconds elapsed
                // since getPutGetServerTimeTime(). Outside begin..end, the buy button is hidden
                // and the period text is shown instead of a countdown.
                if (time < startTime || time > endTime) {
                    //当前不在活动时间内
                    buyButton.setVisibility(View.GONE);
                    String formatstart = dateStr.replace("-0", ".").replace("-", ".");
                    String formatend = endDateStr.replace("-0", ".");
                    String endedStr = String.format("Free Time: %s - %s", formatstart, formatend);
                    timeInfo.setText(endedStr);
                } else {
                    // Inside the window, the countdown starts from end minus now, and
                    // updateCountdown renders it immediately instead of waiting for the next
                    // refreshCountdown.
                    countdownRemaining = endTime - time;
                    updateCountdown();

                    // The click handler is attached only in this in-window branch; the other
                    // branches hide the button.
                    buyButton.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            //点击了购买
                            if (buyListener != null) {
                                // Hands the business model's group name to the buy listener; with
                                // no listener set, the tap does nothing.
                                buyListener.onBuyClick(businessModel.groupName);
                            }
                        }
                    });
                }
            } else {
                //解锁状态
                topTipUrl = "file:///android_asset/limitfree/" + businessModel.unLockTip;
                // For a purchased group, the unlock tip replaces the lock tip, and both the time
                // text and the buy button are hidden.
                timeInfo.setVisibility(View.GONE);
                buyButton.setVisibility(View.GONE);
            }

            //加载顶部tip图
            Glide.with(context).load(topTipUrl).into(topTipImage);
        }
    }

    //模板item ViewHolder
    class CoverViewHolder extends RecyclerView.ViewHolder {

        private ImageView coverImage;
        private LottieAnimationView loadingView;
        private ImageView lockFlag;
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

        public void setData(int position) {
            // The cast holds because the constructor only stores DownloadTask2 objects.
            DownloadTask2 item = (DownloadTask2) items.get(position);
            //加载图片
            coverImage.setVisibility(View.INVISIBLE);
            // Any state other than DownloadState.SUCCESS queues the file and keeps the cover
            // invisible behind the loading animation; the image appears only on a later bind,
            // after the download has succeeded.
            if (ResManager.getInstance().downloadWidget(item) != DownloadState.SUCCESS) {
                loadingView.playAnimation();
                ResManager.getInstance().enqueueFile(item);
            } else {
                loadingView.cancelAnimation();
                loadingView.setVisibility(View.INVISIBLE);
                coverImage.setVisibility(View.VISIBLE);
                // The file is looked up by the task's file name, and Glide loads it from the local
                // path.
                File file = ResManager.getInstance().getWidgetFile(item.fileName);
                Glide.with(context).load(file.getPath()).into(coverImage);
            }

            // Even indices (0, 2, 4) show the left spacer and odd ones the right, which fits a
            // two-column grid where index 0 starts the row under the banner.
            if (position % 2 == 0) {
                leftSpace.setVisibility(View.VISIBLE);
                rightSpace.setVisibility(View.GONE);
            } else {
                leftSpace.setVisibility(View.GONE);
                rightSpace.setVisibility(View.VISIBLE);
            }

            // INVISIBLE rather than GONE keeps the badge's space in the layout.
            lockFlag.setVisibility(lockEnabled ? View.VISIBLE : View.INVISIBLE);
        }
    }

    //buy按钮监听器
    public interface BuyClickListener {
        /**
         * Receives the group name from the banner's buy button.
         */
        void onBuyClick(String groupName);
    }

}
