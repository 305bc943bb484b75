/*
 * Shows template covers in a grid: free template ids first, then a full-width bottom row (only
 * when both showLock and showPlaceholder are true), then a full-width divider row, then paid
 * template ids. Two lists, items and covers, are kept index-aligned. items holds template ids or
 * the negative row markers, and covers holds a download task per cover row or null for marker
 * rows. Binding asks ResManager for each cover's download state, queues files not yet present and
 * loads finished ones with Glide. Paid rows take their lock state from DataManager. Taps are
 * forwarded to ActionListener as adapter positions.
 */
package com.prilaren.instories.acitivity.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.prilaren.instories.R;
import com.prilaren.instories.configmodel.TemplateGroup;
import com.prilaren.instories.download.CoverItem;
import com.prilaren.instories.download.DownloadState;
import com.prilaren.instories.download.DownloadTask2;
import com.prilaren.instories.fragment.adapter.OnItemClickListener;
import com.prilaren.instories.manager.DataManager;
import com.prilaren.instories.manager.ResManager;
import com.prilaren.instories.manager.TemplateManager;
import com.prilaren.instories.util.DisplayUtils;
import com.prilaren.instories.widget.CustomBoldFontTextView;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

public class StoryDetailMoreAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    /**
     * Markers are negative so they cannot clash with template ids; onBindViewHolder binds a row as
     * a cover only when its value is greater than zero.
     */
    private static final int TYPE_LINE = -2;
    private static final int TYPE_BOTTOM = -1;
    private Context context;

    /**
     * items and covers must stay the same length and order, with row i described by both
     * items.get(i) and covers.get(i); any insert or remove has to touch both lists at the same
     * index.
     */
    private List<Integer> items;
    private List<CoverItem> covers;

    private ActionListener actionListener;
    private OnItemClickListener fragmentCallback;

    /**
     * Drives the lock overlay on free rows and, together with showPlaceholder, whether the
     * constructor adds the bottom row.
     */
    private boolean showLock;
    private List<Integer> freeTemplateIds;
    private List<Integer> paidTemplateIds;
    private String templateType;
    private String priceText;
    private boolean showPlaceholder;

    /**
     * Example: free [3, 5], paid [8], with showLock and showPlaceholder true, gives items [3, 5,
     * -1, -2, 8] and covers [task3, task5, null, null, task8].
     */
    public StoryDetailMoreAdapter(Context context, List<Integer> freeTemplateIds, List<Integer> paidTemplateIds, boolean showLock, boolean showPlaceholder, String priceText, String defaultTemplateType) {
        this.context = context;
        this.paidTemplateIds = paidTemplateIds;
        this.freeTemplateIds = freeTemplateIds;
        this.showLock = showLock;
        this.templateType = defaultTemplateType;
        this.priceText = priceText;
        this.showPlaceholder = showPlaceholder;

        items = new ArrayList<>();
        covers = new ArrayList<>();

        items.addAll(freeTemplateIds);
        for (int id : this.freeTemplateIds) {
            // Free cover names come from the id and the template type. For id 7,
            // "template_highlight" gives "highlight_thumbnail_7.jpg", "template_animated" gives
            // "animated_thumbnail_7.jpg", and any other type keeps "listcover_thumbnail_7.jpg".
            String coverFileName = String.format("listcover_thumbnail_%s.jpg", id);
            if(defaultTemplateType.equalsIgnoreCase("template_highlight")){
                coverFileName =  String.format("highlight_thumbnail_%s.jpg", id);
            }
            else if(defaultTemplateType.equalsIgnoreCase("template_animated")){
                coverFileName =  String.format("animated_thumbnail_%s.jpg", id);
            }
            DownloadTask2 task = new DownloadTask2("listcover_instories/", coverFileName);
            covers.add(task);
        }

        if (showLock && showPlaceholder) {
            items.add(TYPE_BOTTOM);
            covers.add(null);
        }
        items.add(TYPE_LINE);
        covers.add(null);
        items.addAll(paidTemplateIds);

        // Paid covers use the cover image named by the matching template group. If the type
        // matches none of the three branches, no tasks are added for paid ids, and setData's size
        // check then returns early for those rows.
        if (defaultTemplateType.equalsIgnoreCase("template_normal")) {
            for (int id : paidTemplateIds) {
                TemplateGroup templateGroup = TemplateManager.getInstance().getNormalGroup(id);
                String coverFileName = templateGroup.coverImage;
                DownloadTask2 task = new DownloadTask2("listcover_instories/", coverFileName);
                covers.add(task);
            }

        }
        else if (defaultTemplateType.equalsIgnoreCase("template_highlight")){
            for (int id : paidTemplateIds) {
                TemplateGroup highLightGroup = TemplateManager.getInstance().getHighlightGroup(id);
                String coverFileName = highLightGroup.coverImage;
                DownloadTask2 task = new DownloadTask2("listcover_instories/", coverFileName);
                covers.add(task);
            }
        }
        else if (defaultTemplateType.equalsIgnoreCase("template_animated")){
            for (int id : paidTemplateIds) {
                TemplateGroup animatedGroup = TemplateManager.getInstance().getAnimatedGroup(id);
                String coverFileName = animatedGroup.coverImage;
                DownloadTask2 task = new DownloadTask2("listcover_instories/", coverFileName);
                covers.add(task);
            }
        }

    }

    @Override
    public int getItemCount() {
        return items != null ? items.size() : 0;
    }

    @Override
    public int getItemViewType(int position) {
        // The layout resource id doubles as the view type, so onCreateViewHolder compares viewType
        // against the same ids to pick what to inflate.
        if (items.get(position) == TYPE_BOTTOM) {
            return R.layout.item_bottom_view;
        } else if (items.get(position) == TYPE_LINE) {
            return R.layout.item_bottom_line_view;
        }
        return R.layout.item_mystory_detail_view;
    }

    /**
     * Returns the adapter's own list, so changes made through it alter what setData reads for each
     * position.
     */
    public List<CoverItem> getCovers() {
        return covers;
    }

    public void setActionListener(ActionListener actionListener) {
        this.actionListener = actionListener;
    }

    public void setFragmentCallback(OnItemClickListener onItemClickListener) {
        this.fragmentCallback = onItemClickListener;
    }

    /**
     * The bottom row always sits at index freeTemplateIds.size(), right after the free rows, so it
     * is removed there from both lists. Passing true never adds it back. No notify call is made
     * here, so the caller has to refresh the RecyclerView itself.
     */
    public void setShowLock(boolean showLock) {
        this.showLock = showLock;
        if (!showLock && items.contains(TYPE_BOTTOM)) {
            items.remove(freeTemplateIds.size());
            covers.remove(freeTemplateIds.size());
        }
    }

    @Override
    public void onAttachedToRecyclerView(@NonNull RecyclerView recyclerView) {
        RecyclerView.LayoutManager manager = recyclerView.getLayoutManager();
        if (manager instanceof GridLayoutManager) {
            GridLayoutManager gridLayoutManager = (GridLayoutManager) manager;
            final GridLayoutManager.SpanSizeLookup originalLookup = gridLayoutManager.getSpanSizeLookup();
            // Marker rows span the full grid width; cover rows keep the size from the previous
            // lookup, or 1 when there was none.
            gridLayoutManager.setSpanSizeLookup(new GridLayoutManager.SpanSizeLookup() {
                @Override
                public int getSpanSize(int position) {
                    int type = getItemViewType(position);
                    if (type == R.layout.item_bottom_view || type == R.layout.item_bottom_line_view) {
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
        // The position is stored as the view tag because CoverViewHolder.onClick reads it back
        // from there. The divider row matches neither branch and binds nothing.
        if (items.get(position) > 0) {
            holder.itemView.setTag(position);
            ((CoverViewHolder) holder).setData(position);
        } else if (items.get(position) == TYPE_BOTTOM) {
            ((BottomViewHolder) holder).setData(position);
        }
    }

    @NonNull
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        RecyclerView.ViewHolder viewHolder = null;

        if (viewType == R.layout.item_mystory_detail_view) {
            View coverView = LayoutInflater.from(context).inflate(R.layout.item_mystory_detail_view, parent, false);
            // Two covers fit across the screen. Example at 3 px per dp on a 1080 px screen: width
            // = (1080 - 60) / 2 = 510. Height = (1080 - 90) / 2 = 495 in integer math, then 495 *
            // 333 / 181f ≈ 910.7, truncated to 910.
            coverView.getLayoutParams().width = (DisplayUtils.getScreenWidth() - DisplayUtils.dpToPx(20.0F)) / 2;
            coverView.getLayoutParams().height = (int) ((DisplayUtils.getScreenWidth() - DisplayUtils.dpToPx(30.0F)) / 2 * 333 / 181f);
            viewHolder = new CoverViewHolder(coverView);
        } else if (viewType == R.layout.item_bottom_view) {
            View bottomView = LayoutInflater.from(context).inflate(R.layout.item_bottom_view, parent, false);
            viewHolder = new BottomViewHolder(bottomView);
        } else if (viewType == R.layout.item_bottom_line_view) {
            View bottomView = LayoutInflater.from(this.context).inflate(R.layout.item_bottom_line_view, parent, false);
            viewHolder = new MoreLineHolder(bottomView);
        }

        return viewHolder;
    }

    /**
     * Holds one cover row. Its setData reads the outer adapter's covers, showLock and id lists, so
     * it depends on their index alignment.
     */
    class CoverViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {

        private RelativeLayout rootLayout;
        private ImageView coverImage;
        private ImageView lockFlag;
        private TextView templateIdText;
        private ProgressBar loadingView;

        public CoverViewHolder(View itemView) {
            super(itemView);

            coverImage = itemView.findViewById(R.id.cover_image);
            lockFlag = itemView.findViewById(R.id.lock_flag);
            loadingView = itemView.findViewById(R.id.loading_view);
            templateIdText = itemView.findViewById(R.id.templateId);
            rootLayout = itemView.findViewById(R.id.rl_main);
            rootLayout.setOnClickListener(this);
        }

        @Override
        public void onClick(View v) {
            // The tag set at bind time is used, so onCoverClick receives the adapter row position,
            // with marker rows counted.
            int position = (int) v.getTag();
            if (v == rootLayout) {
                String message = "onClick: " + position;
                if (actionListener != null) {
                    actionListener.onCoverClick(position);
                }
            }
        }

        public void setData(int position) {
            if (position >= covers.size()) {
                return;
            }
            DownloadTask2 task = (DownloadTask2) covers.get(position);
            coverImage.setVisibility(View.INVISIBLE);

            // Any state other than SUCCESS shows the spinner and queues the file. The cover stays
            // invisible until the row is bound again after the download.
            DownloadState downloadState = ResManager.getInstance().downloadWidget(task);
            if (downloadState != DownloadState.SUCCESS) {
                loadingView.setVisibility(View.VISIBLE);
                ResManager.getInstance().enqueueFile(task);
            } else {
                loadingView.setVisibility(View.INVISIBLE);
                coverImage.setVisibility(View.VISIBLE);
                File coverFile = ResManager.getInstance().getWidgetFile(task.fileName);
                Glide.with(context).load(coverFile.getPath()).into(coverImage);
            }

            // This default applies to free rows; paid rows replace it with their product check
            // below.
            lockFlag.setVisibility(showLock ? View.VISIBLE : View.INVISIBLE);

            // Example: with 2 free ids and the bottom row shown, position 4 gives offset 4 - 2 - 1
            // - 1 = 0. Without the bottom row, the first paid id sits at position 3, and 3 - 2 - 1
            // = 0.
            if (position > freeTemplateIds.size()) {
                // skip the divider row, and the bottom view when it is shown
                int offset = position - freeTemplateIds.size() - 1;
                if (showLock && showPlaceholder) {
                    offset--;
                }
                int id = paidTemplateIds.get(offset);
                TemplateGroup templateGroup = null;

                if (templateType.equalsIgnoreCase("template_normal")){
                    templateGroup = TemplateManager.getInstance().getNormalGroup(id);
                }
                else if (templateType.equalsIgnoreCase("template_highlight")){
                    templateGroup = TemplateManager.getInstance().getHighlightGroup(id);
                }
                else if (templateType.equalsIgnoreCase("template_animated")){
                    templateGroup = TemplateManager.getInstance().getAnimatedGroup(id);
                }

                // A paid row is locked only when it has a non-empty product identifier that fails
                // the check: canUseProduct for animated templates, isVipProduct for the others.
                String productIdentifier = templateGroup.productIdentifier;
                lockFlag.setVisibility(View.INVISIBLE);
                if(templateType.equalsIgnoreCase("template_animated")){
                    if (productIdentifier != null && !productIdentifier.equals("")) {
                        boolean canUse = DataManager.getInstance().canUseProduct(productIdentifier);
                        if (!canUse) {
                            lockFlag.setVisibility(View.VISIBLE);
                        }
                    }
                }
                else{
                    if (productIdentifier != null && !productIdentifier.equals("")) {
                        boolean canUse = DataManager.getInstance().isVipProduct(productIdentifier);
                        if (!canUse) {
                            lockFlag.setVisibility(View.VISIBLE);
                        }
                    }
                }
            }
            templateIdText.setVisibility(View.INVISIBLE);
        }
    }

    /**
     * Bottom purchase row: its price text and free-trial button forward taps to ActionListener.
     */
    class BottomViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {

        private CustomBoldFontTextView priceTextView;
        private CustomBoldFontTextView freeTrialButton;

        public BottomViewHolder(View itemView) {
            super(itemView);

            priceTextView = itemView.findViewById(R.id.price_text_view);
            freeTrialButton = itemView.findViewById(R.id.free_trial_btn);
            priceTextView.setOnClickListener(this);
            freeTrialButton.setOnClickListener(this);
        }

        @Override
        public void onClick(View v) {
            if (v == priceTextView) {
                if (actionListener != null) {
                    actionListener.onPriceClick();
                }
            } else if (v == freeTrialButton) {
                if (actionListener != null) {
                    actionListener.onFreeTrialClick();
                }
            }
        }


        /**
         * The position is not used; the row always shows the priceText passed to the constructor.
         */
        public void setData(int position) {
            priceTextView.setText(priceText);
        }
    }

    /**
     * The divider row has no data to bind, and onBindViewHolder never calls this holder's setData.
     */
    public class MoreLineHolder extends RecyclerView.ViewHolder {

        public MoreLineHolder(View itemLineView) {
            super(itemLineView);
        }

        public void setData(int position) {

        }
    }

    /**
     * Callbacks for the bottom row's two buttons and for cover taps. The int passed to
     * onCoverClick is an adapter position, not a template id.
     */
    public interface ActionListener {

        void onPriceClick();

        void onFreeTrialClick();

        void onCoverClick(int item);

    }
}
