/*
 * Fills a grid with template search results, each cell showing a thumbnail downloaded on demand, a
 * lock mark for unowned paid templates and a mark for animated ones. When hasResults is false, a
 * full-width tip row sits at position 0 and every template moves one position later, so the
 * position is shifted back by one both when binding and on click. thumbnails holds one download
 * task per template, in the same order, built by setTemplates. indexOfFileName maps a file name
 * back to its index in that list. Taps are reported to a TemplateClickListener with the tapped
 * template.
 */
package com.prilaren.instories.acitivity.adapter;

import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.airbnb.lottie.LottieAnimationView;
import com.bumptech.glide.Glide;
import com.prilaren.instories.R;
import com.prilaren.instories.configmodel.SingleTemplate;
import com.prilaren.instories.download.CoverItem;
import com.prilaren.instories.download.DownloadState;
import com.prilaren.instories.download.DownloadTask2;
import com.prilaren.instories.manager.Analytics;
import com.prilaren.instories.manager.DataManager;
import com.prilaren.instories.manager.ResManager;
import com.prilaren.instories.util.DisplayUtils;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

//more界面模板查询结果的适配器
public class MoreAcSearchListAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    private Context context;
    private List<SingleTemplate> templates;
    /**
     * Parallel to templates: entry i is the thumbnail task for templates.get(i).
     */
    private List<CoverItem> thumbnails;
    /**
     * False adds the tip row at position 0.
     */
    private boolean hasResults;

    private TemplateClickListener listener;


    public MoreAcSearchListAdapter(Context context, List<SingleTemplate> templates, boolean hasResults) {
        this.context = context;
        this.templates = templates;
        this.hasResults = hasResults;
        // Must exist before setTemplates, which clears and refills it.
        thumbnails = new ArrayList<>();

        setTemplates(templates, hasResults);
    }

    // Returns the matching index; when nothing matches, the last index visited
    public int indexOfFileName(String fileName) {
        // Names are compared ignoring case; with an empty list the result is -1.
        int index = -1;
        if(thumbnails != null) {
            for(CoverItem item : thumbnails) {
                index++;
                String name = ((DownloadTask2) item).fileName;
                if(!TextUtils.isEmpty(name) && name.equalsIgnoreCase(fileName)) {
                    return index;
                }
            }
        }
        return index;
    }

    public List<CoverItem> getThumbnails() {
        return thumbnails;
    }

    /**
     * 重写适配器的方法，并设置数据
     */
    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {
        if (holder instanceof CollectionListViewHolder) {

            // Without results the tip takes position 0, so position 1 shows template 0.
            int finalPosition = position;
            if(!hasResults) {
                finalPosition--;
            }
            // The tag holds the unshifted position; the click listener applies the shift itself.
            holder.itemView.setTag(position);
            ((CollectionListViewHolder) holder).setData(finalPosition);
        }
    }

    @Override
    public int getItemCount() {
        // E.g. 3 templates give 3 items, or 4 when the tip row is added.
        if (hasResults) {
            return templates.size();
        } else {
            return templates.size() + 1;
        }
    }

    @Override
    public int getItemViewType(int position) {
        if (!hasResults && position == 0) {
            return R.layout.item_more_search_no_result_tip;
        } else {
            return R.layout.item_mystory_view;
        }
    }

    /**
     * 重写创建ViewHolder
     */
    @NonNull
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(context).inflate(viewType, parent, false);

        // Only result cells get a fixed size; the tip row keeps the size it was inflated with.
        if (!hasResults && viewType == R.layout.item_more_search_no_result_tip) {
            return new CollectionListNoResultHeadViewHolder(view);
        } else {
            // Two cells fit per screen width: e.g. on a 1080 px screen where 20 dp is 60 px and 30
            // dp is 90 px, width is (1080-60)/2 = 510 and height is (1080-90)/2 × 333/181 ≈ 910,
            // about a 181:333 width-to-height shape.
            view.getLayoutParams().width = (DisplayUtils.getScreenWidth() - DisplayUtils.dpToPx(20.0F))/2;
            view.getLayoutParams().height = (int)((DisplayUtils.getScreenWidth() - DisplayUtils.dpToPx(30.0F)) / 2 * 333 / 181f);

            CollectionListViewHolder viewHolder = new CollectionListViewHolder(view);
            // Set once per holder; reading the tag at click time gives the position the holder
            // currently shows.
            view.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    int position = (int)v.getTag();

                    if(!hasResults) {
                        position--;
                    }
                    // Skips a tag that points past the end of the current list.
                    if(listener != null && position < templates.size()) {
                        listener.onTemplateClick(templates.get(position));
                    }
                }
            });
            return viewHolder;
        }
    }

    public void setOnTemplateClickListener(TemplateClickListener listener) {
        this.listener = listener;
    }


    /**
     * Does not notify the RecyclerView, so the caller has to refresh after calling it.
     */
    public void setTemplates(List<SingleTemplate> templates, boolean hasResults) {
        this.templates = templates;
        this.hasResults = hasResults;

        thumbnails.clear();
        for(SingleTemplate singleTemplate : templates) {
            String fileName = String.format("listcover_thumbnail_%s.jpg", singleTemplate.templateId);

            // Highlight takes precedence over animation: template 5 with both flags gets
            // highlight_thumbnail_5.jpg, and with neither gets listcover_thumbnail_5.jpg.
            if (singleTemplate.isHighlight) {
                fileName = String.format("highlight_thumbnail_%s.jpg", singleTemplate.templateId);
            } else if (singleTemplate.isAnimation) {
                fileName = String.format("animated_thumbnail_%s.jpg", singleTemplate.templateId);
            }

            DownloadTask2 downloadTask2 = new DownloadTask2("listcover_instories/", fileName);
            thumbnails.add(downloadTask2);
        }
    }

    @Override
    public void onAttachedToRecyclerView(@NonNull RecyclerView recyclerView) {
        // Only grid layouts are changed: the tip row takes every span, while other rows keep the
        // existing lookup's size, or 1 when there is none.
        RecyclerView.LayoutManager layoutManager = recyclerView.getLayoutManager();
        if (layoutManager instanceof GridLayoutManager) {
            GridLayoutManager gridLayoutManager = (GridLayoutManager) layoutManager;
            // The previous lookup is kept and delegated to, so sizing set by the host still
            // applies to result cells.
            GridLayoutManager.SpanSizeLookup originalLookup = gridLayoutManager.getSpanSizeLookup();
            gridLayoutManager.setSpanSizeLookup(new GridLayoutManager.SpanSizeLookup() {
                @Override
                public int getSpanSize(int position) {
                    if (getItemViewType(position) == R.layout.item_more_search_no_result_tip) {
                        return gridLayoutManager.getSpanCount();
                    } else if (originalLookup != null){
                        return originalLookup.getSpanSize(position);
                    }
                    return 1;
                }
            });
            gridLayoutManager.setSpanCount(gridLayoutManager.getSpanCount());
        }
    }



    public class CollectionListNoResultHeadViewHolder extends RecyclerView.ViewHolder {
        public CollectionListNoResultHeadViewHolder(View view) {
            super(view);
        }
    }


    public class CollectionListViewHolder extends RecyclerView.ViewHolder {
        private ImageView coverImage;
        private ImageView lockFlag;
        private LottieAnimationView loadingView;
        private ImageView moveFlag;


        public CollectionListViewHolder(View view) {
            super(view);

            coverImage = view.findViewById(R.id.cover_image);
            lockFlag = view.findViewById(R.id.lock_flag);
            loadingView = view.findViewById(R.id.loading_view);
            moveFlag = view.findViewById(R.id.move_flag);
        }

        /**
         * The position here has already been shifted past the tip row.
         */
        public void setData(int position) {
            DownloadTask2 downloadTask2 = (DownloadTask2) thumbnails.get(position);

            // shown is stored on the task object, so these events are logged once per task;
            // setTemplates creates new tasks, so a new result set is logged again.
            if(!downloadTask2.shown) {
                downloadTask2.shown = true;
                //资源实际显示的打点
                Analytics.logEvent(String.format("页面展示_more展示_%s", position));
                int count = DataManager.getInstance().getEnterAppCount();
                // The extra event is logged only when the app-entry count is 1 to 9.
                if(count >= 1 && count < 10) {
                    String er = String.format("第%s次_", count);
                    Analytics.logEvent(er + "more展示_" + position);
                }
            }

            coverImage.setVisibility(View.INVISIBLE);
            // A thumbnail that has not finished downloading starts the loading animation and is
            // queued; otherwise the local file is loaded with Glide.
            if(ResManager.getInstance().downloadWidget(downloadTask2) != DownloadState.SUCCESS) {
                loadingView.playAnimation();
                ResManager.getInstance().enqueueFile(downloadTask2);
            } else {
                loadingView.cancelAnimation();
                loadingView.setVisibility(View.INVISIBLE);
                coverImage.setVisibility(View.VISIBLE);
                File file = ResManager.getInstance().getWidgetFile(downloadTask2.fileName);
                Glide.with(context).load(file.getPath()).into(coverImage);
            }

            // A template is unlocked when its sku is null, empty, or one for which isVipProduct
            // returns true; otherwise the lock mark shows.
            String productIdentifier = templates.get(position).sku;
            //获取付费信息填充到布局中
            boolean unlock = productIdentifier == null
                    || productIdentifier.equals("")
                    || DataManager.getInstance().isVipProduct(productIdentifier);

            lockFlag.setVisibility(
                    !unlock
                            ? View.VISIBLE
                            : View.INVISIBLE);

            // Animated templates get the motion mark.
            if(templates.get(position).isAnimation) {
                moveFlag.setVisibility(View.VISIBLE);
            } else {
                moveFlag.setVisibility(View.INVISIBLE);
            }

        }
    }

    /**
     * Implemented by the host to open the tapped template.
     */
    public interface TemplateClickListener {
        void onTemplateClick(SingleTemplate singleTemplate);
    }
}
