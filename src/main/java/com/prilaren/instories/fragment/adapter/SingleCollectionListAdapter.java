/*
 * Shows a two-column grid of template covers, with one full-width search header at adapter
 * position 0, so template index = adapter position − 1 throughout. updateTemplates rebuilds
 * `items` in step with `templates`, giving one cover download task per template at the same index.
 * The header holder copies its search views into adapter fields, so getSearchText and
 * setSearchText only reach real views once that holder has been created. Cover cells and header
 * controls report user actions through CollectionActionListener, and the header reads `hasResult`
 * to show or hide its no-result tips.
 */
package com.prilaren.instories.fragment.adapter;

import android.content.Context;
import android.graphics.drawable.GradientDrawable;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.airbnb.lottie.LottieAnimationView;
import com.bumptech.glide.Glide;
import com.prilaren.instories.R;
import com.prilaren.instories.business.BusinessBannerView;
import com.prilaren.instories.configmodel.SearchWordModel;
import com.prilaren.instories.configmodel.SingleTemplate;
import com.prilaren.instories.download.CoverItem;
import com.prilaren.instories.download.DownloadState;
import com.prilaren.instories.download.DownloadTask2;
import com.prilaren.instories.manager.Analytics;
import com.prilaren.instories.manager.DataManager;
import com.prilaren.instories.manager.ResManager;
import com.prilaren.instories.manager.TemplateManager;
import com.prilaren.instories.util.DisplayUtils;
import com.prilaren.instories.widget.CustomFontText2View;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

public class SingleCollectionListAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    private Context context;
    private List<SingleTemplate> templates;
    /**
     * Parallel to `templates`: entry i is the DownloadTask2 for the cover of templates[i], and
     * setData and findPositionByName cast entries back to DownloadTask2.
     */
    private List<CoverItem> items;
    /**
     * Read by the header on every bind; false shows both no-result tip texts.
     */
    private boolean hasResult;
    /**
     * These four stay null until a CollectionListNoResultHeadViewHolder is constructed, which
     * assigns them. If several header holders are created, the last one's views are kept.
     */
    private TextView searchEdit;
    private TextView cancelButton;
    private ImageView clearButton;
    private View lineView;
    private CollectionActionListener listener;
    /**
     * Every tag view built by any header holder is appended here, so clearing or selecting a tag
     * resets the cancel mark on all of them.
     */
    private List<CustomFontText2View> searchTagViews;
    /**
     * When true, setData skips the one-time exposure analytics for covers.
     */
    private boolean searchMode;

    public SingleCollectionListAdapter(Context context, List<SingleTemplate> templates, boolean hasResult) {
        this.context = context;
        this.templates = templates;
        this.hasResult = hasResult;
        items = new ArrayList<>();
        searchTagViews = new ArrayList<>();
        // Builds `items` from the initial list, with search mode off.
        updateTemplates(templates, hasResult, false);
    }

    @Override
    public int getItemViewType(int position) {
        // Layout resource ids double as view types, so onCreateViewHolder can inflate `viewType`
        // directly.
        if (position == 0) {
            return R.layout.item_collection_no_result_head_view;
        } else {
            return R.layout.item_single_story_view;
        }
    }

    @Override
    public int getItemCount() {
        // One extra row for the header: an empty template list still yields a count of 1, showing
        // only the header.
        return templates.size() + 1;
    }

    @Override
    public void onAttachedToRecyclerView(@NonNull RecyclerView recyclerView) {
        RecyclerView.LayoutManager layoutManager = recyclerView.getLayoutManager();
        // With any other layout manager the header gets no special span handling.
        if(layoutManager instanceof GridLayoutManager) {
            GridLayoutManager gridLayoutManager = (GridLayoutManager) layoutManager;
            // The previous lookup is captured so every non-header position keeps its former span
            // size, falling back to 1 if none was set.
            GridLayoutManager.SpanSizeLookup originSizeLookup = gridLayoutManager.getSpanSizeLookup();
            gridLayoutManager.setSpanSizeLookup(new GridLayoutManager.SpanSizeLookup() {
                @Override
                public int getSpanSize(int position) {
                    // 特殊类型使用自定义大小
                    if(getItemViewType(position) == R.layout.item_collection_no_result_head_view) {
                        // The header fills a whole row regardless of the column count.
                        return gridLayoutManager.getSpanCount();
                    }
                    // 非特殊类型使用 originSizeLookup 的大小
                    return originSizeLookup != null ? originSizeLookup.getSpanSize(position) : 1;
                }
            });
            gridLayoutManager.setSpanCount(gridLayoutManager.getSpanCount());
        }
    }

    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {
        if(holder instanceof CollectionListViewHolder) {
            // The adapter position is stored on the view so the click handler set in
            // onCreateViewHolder can find the template without holding a reference to this holder.
            holder.itemView.setTag(position);
            ((CollectionListViewHolder) holder).setData(position - 1);
        } else if(holder instanceof CollectionListNoResultHeadViewHolder) {
            ((CollectionListNoResultHeadViewHolder) holder).updateTipVisibility();
        }
    }

    @NonNull
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(context).inflate(viewType, parent, false);
        if(viewType == R.layout.item_collection_no_result_head_view) {
            return new CollectionListNoResultHeadViewHolder(view);
        } else {
            // Each cell is half the screen wide with a 196:333 aspect ratio. For a 1080 px screen:
            // width 540, height 540 × 333 / 196 ≈ 917.4, cast to 917.
            view.getLayoutParams().width = DisplayUtils.getScreenWidth() / 2;
            view.getLayoutParams().height = (int) (DisplayUtils.getScreenWidth() / 2 * 333 / 196f);
            view.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    int position = (int)view.getTag();
                    // Undoes the header offset. The size check skips clicks whose stored position
                    // is beyond the current list, for example after updateTemplates shrank it.
                    position -= 1;
                    if(listener != null && position < templates.size()) {
                        listener.onTemplateClick(templates.get(position));
                    }
                }
            });
            return new CollectionListViewHolder(view);
        }
    }

    /**
     * Returns the 1-based index of the first item whose cover file name matches
     * case-insensitively, which equals its adapter position because of the header. With no match
     * the loop ends having counted every item, so it returns items.size(). With an empty list it
     * returns 0, the header. Example: a match on the third item returns 3.
     */
    public int findPositionByName(String template) {
        int position = 0;
        if(items != null) {
            for (CoverItem item : items) {
                position++;
                DownloadTask2 downloadTask2 = (DownloadTask2) item;
                if(!TextUtils.isEmpty(downloadTask2.fileName) && downloadTask2.fileName.equalsIgnoreCase(template)) {
                    break;
                }
            }
        }
        return position;
    }

    public List<CoverItem> getItems() {
        // Returns the live list, not a copy, so callers see later rebuilds.
        return items;
    }

    /**
     * Does not call any notify method; the RecyclerView only reflects the new list after the
     * caller notifies it.
     */
    public void updateTemplates(List<SingleTemplate> templates, boolean hasResult, boolean searchMode) {
        this.searchMode = searchMode;
        this.templates = templates;
        this.hasResult = hasResult;
        // Rebuilt from scratch so index i always matches templates[i]. Fresh tasks also reset
        // their `shown` flags, so exposure logging can repeat after an update.
        items.clear();
        for (SingleTemplate template : templates) {
            // The cover name depends on the template type, and highlight takes priority over
            // animation. Example: animated template 12 → "animated_thumbnail_12.jpg"; a plain one
            // → "listcover_thumbnail_12.jpg".
            String coverName = String.format("listcover_thumbnail_%s.jpg", template.templateId);

            if (template.isHighlight) {
                coverName = String.format("highlight_thumbnail_%s.jpg", template.templateId);
            } else if (template.isAnimation) {
                coverName = String.format("animated_thumbnail_%s.jpg", template.templateId);
            }

            // Every cover task uses the same "listcover_instories/" folder.
            DownloadTask2 task = new DownloadTask2("listcover_instories/", coverName);
            items.add(task);
        }
    }

    public String getSearchText() {
        // Returns an empty string until the header holder exists.
        return searchEdit != null ? searchEdit.getText().toString() : "";
    }

    /**
     * Does nothing before the header exists. Cancel and line stay visible in both branches. Empty
     * text turns grey and hides the clear button; non-empty text is black and shows it.
     */
    public void setSearchText(String text) {
        if(searchEdit != null) {
            searchEdit.setText(text);
            if(TextUtils.isEmpty(text)) {
                searchEdit.setTextColor(0xFF868686);
                cancelButton.setVisibility(View.VISIBLE);
                lineView.setVisibility(View.VISIBLE);
                clearButton.setVisibility(View.INVISIBLE);
            } else {
                searchEdit.setTextColor(0xFF000000);
                cancelButton.setVisibility(View.VISIBLE);
                lineView.setVisibility(View.VISIBLE);
                clearButton.setVisibility(View.VISIBLE);
            }
        }
    }

    public void setListener(CollectionActionListener listener) {
        this.listener = listener;
    }

    public interface CollectionActionListener{
        void onTemplateClick(SingleTemplate template);
        void onCancel();
        void onSearchBarClick();
        void onSearchTagClick(String tagText);
        void onSearchClear();
        void onSearchCleared();
    }

    public class CollectionListViewHolder extends RecyclerView.ViewHolder{

        private ImageView coverImage;
        private ImageView lockFlag;
        private LottieAnimationView loadingView;
        private ImageView moveFlag;
        private View leftSpace;
        private View rightSpace;

        public CollectionListViewHolder(View itemView) {
            super(itemView);
            coverImage = itemView.findViewById(R.id.cover_image);
            lockFlag = itemView.findViewById(R.id.lock_flag);
            loadingView = itemView.findViewById(R.id.loading_view);
            moveFlag = itemView.findViewById(R.id.move_flag);
            leftSpace = itemView.findViewById(R.id.left_space);
            rightSpace = itemView.findViewById(R.id.right_space);
        }

        /**
         * `position` is the template index, not the adapter position. The guard returns early when
         * `items` is shorter than the index.
         */
        public void setData(int position) {
            if(position >= items.size()) {
                return;
            }
            DownloadTask2 item = (DownloadTask2) items.get(position);
            // The `shown` flag on the task makes the exposure event fire once per task, and never
            // while searching.
            if(!item.shown && !searchMode) {
                item.shown = true;
                Analytics.logEvent("页面展示_collection展示_"+position);
                int appCount = DataManager.getInstance().getEnterAppCount();
                // An extra event is tagged with the app-entry count, but only for entries 1
                // through 9.
                if(appCount >= 1 && appCount < 10) {
                    Analytics.logEvent(String.format("第%s次_", appCount) + "第一次_collection展示_"+position);
                }
            }
            // The cover is hidden first so a recycled holder does not show the previous template's
            // image while this one loads.
            coverImage.setVisibility(View.INVISIBLE);
            // If the cover file is already downloaded, loading is stopped and the file is loaded
            // with Glide. Otherwise the loading animation plays and the task is queued with
            // ResManager.
            if(ResManager.getInstance().downloadWidget(item) == DownloadState.SUCCESS) {
                loadingView.cancelAnimation();
                loadingView.setVisibility(View.INVISIBLE);
                coverImage.setVisibility(View.VISIBLE);
                File coverFile = ResManager.getInstance().getWidgetFile(item.fileName);
                Glide.with(context).load(coverFile.getPath()).into(coverImage);
            } else {
                loadingView.playAnimation();
                ResManager.getInstance().enqueueFile(item);
            }

            String sku = templates.get(position).sku;
            // No lock is shown for a null or empty sku, or for a sku that DataManager reports as a
            // VIP product. Any other sku shows the lock.
            boolean flag = sku == null || sku.equals("") || DataManager.getInstance().isVipProduct(sku);
            lockFlag.setVisibility(!flag ? View.VISIBLE : View.INVISIBLE);

            if (templates.get(position).isAnimation) {
                moveFlag.setVisibility(View.VISIBLE);
            } else {
                moveFlag.setVisibility(View.INVISIBLE);
            }

            // Even indices sit in the left column and get the left spacer; odd ones get the right
            // spacer. Example: index 3 is in the right column.
            if(position % 2 == 0) {
                leftSpace.setVisibility(View.VISIBLE);
                rightSpace.setVisibility(View.GONE);
            } else {
                leftSpace.setVisibility(View.GONE);
                rightSpace.setVisibility(View.VISIBLE);
            }
        }
    }

    public class CollectionListNoResultHeadViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener{
        private BusinessBannerView businessBanner;
        private LinearLayout searchTipContainer;
        private TextView noResultTip1;
        private TextView noResultTip2;
        private RelativeLayout searchBar;
        private TextView searchInput;
        private TextView cancelBtn;
        private View lineView;
        private ImageView tipSearchIcon;
        private ImageView clearBtn;

        public CollectionListNoResultHeadViewHolder(View itemView) {
            super(itemView);
            businessBanner = itemView.findViewById(R.id.business_banner);
            searchTipContainer = itemView.findViewById(R.id.search_tip_container);
            noResultTip1 = itemView.findViewById(R.id.no_rs_tip1);
            noResultTip2 = itemView.findViewById(R.id.no_rs_tip2);
            searchBar = itemView.findViewById(R.id.search_bar);
            searchInput = itemView.findViewById(R.id.search_edit);
            cancelBtn = itemView.findViewById(R.id.cancel_btn);
            lineView = itemView.findViewById(R.id.line_view);
            tipSearchIcon = itemView.findViewById(R.id.tip_search_icon);
            clearBtn = itemView.findViewById(R.id.clear_btn);

            // Publishes this header's views to the adapter so setSearchText, getSearchText and the
            // tag cancel logic can reach them.
            searchEdit = searchInput;
            cancelButton = cancelBtn;
            SingleCollectionListAdapter.this.lineView = lineView;
            clearButton = clearBtn;

            lineView.setVisibility(View.VISIBLE);
            cancelBtn.setVisibility(View.VISIBLE);
            clearBtn.setVisibility(View.INVISIBLE);

            searchBar.setOnClickListener(this);
            cancelBtn.setOnClickListener(this);
            tipSearchIcon.setOnClickListener(this);
            clearBtn.setOnClickListener(this);

            // Tags are built once, when the holder is created, not on each bind, so rebinding does
            // not duplicate them.
            loadSearchWords();
        }

        private void loadSearchWords() {
            List<SearchWordModel> searchWordModelList = TemplateManager.getInstance().getSearchWords();
            List<SearchWordModel> filterList = new ArrayList<>();
            // The full word list is kept only when there is no subscription, no one-time purchase,
            // no rating within a week, and at least one VIP id. In every other case the "Purchsed"
            // word is dropped.
            if(!DataManager.getInstance().hasSubscription() &&
                    !DataManager.getInstance().hasOneTimePurchase() &&
                    !DataManager.getInstance().isRateTimeWithinWeek() &&
                    DataManager.getInstance().getVipIds() != null &&
                    DataManager.getInstance().getVipIds().size() > 0) {
                for (int i = 0; i < searchWordModelList.size(); i++) {
                    filterList.add(searchWordModelList.get(i));
                }
            } else {
                for (int i = 0; i < searchWordModelList.size(); i++) {
                    if (!searchWordModelList.get(i).text.equals("Purchsed")) {
                        filterList.add(searchWordModelList.get(i));
                    }
                }
            }

            // With no words, no tags are added and the container stays empty.
            if (filterList.isEmpty()) {
                return;
            }
            int index = 0;
            for (SearchWordModel wordModel : filterList) {
                CustomFontText2View searchTag = new CustomFontText2View(context);
                LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT,
                        DisplayUtils.dpToPx(30f));
                // Each tag gets a 10dp left margin; the last one also gets 10dp on the right so
                // the row ends with a gap.
                if (index == filterList.size() - 1) {
                    lp.setMargins(DisplayUtils.dpToPx(10f), 0, DisplayUtils.dpToPx(10f), 0);
                } else {
                    lp.setMargins(DisplayUtils.dpToPx(10f), 0, 0, 0);
                }
                searchTag.setLayoutParams(lp);
                searchTag.setTextColor(0xFF000000);
                searchTag.setTextSize(15);
                // The word text is stored as the tag, and onClick reads it back as the search key.
                searchTag.setTag(wordModel.text);
                searchTag.setOnClickListener(this);
                searchTag.setText(wordModel.text);
                try {
                    // mutate() gives this tag its own drawable state, so changing the colour does
                    // not recolour other views using the same shape.
                    GradientDrawable drawableTag = (GradientDrawable) context.getResources().getDrawable(R.drawable.shape_search_text_bg).mutate();
                    // The colour is parsed as hex, and subtracting 0x1000000 sets full alpha for a
                    // six-digit value. Example: "FF0000" → 16711680 − 16777216 = −65536 =
                    // 0xFFFF0000, opaque red. An unparsable colour leaves the tag's default
                    // background.
                    drawableTag.setColor(Integer.valueOf(wordModel.color, 16) - 16777216);
                    searchTag.setBackgroundDrawable(drawableTag);
                } catch (NumberFormatException e){}
                searchTag.setPadding(DisplayUtils.dpToPx(13f), 0, DisplayUtils.dpToPx(13f), 0);
                searchTag.setGravity(Gravity.CENTER);
                searchTag.setListener(new CustomFontText2View.OnCustomFontText2ViewListener() {
                    @Override
                    public void onCancelClick() {
                        // The input is cleared and the clear button hidden only when a listener is
                        // set. The tag's cancel mark is removed either way.
                        if(listener != null) {
                            listener.onSearchCleared();
                            searchInput.setText("");
                            clearBtn.setVisibility(View.INVISIBLE);
                        }
                        searchTag.notShowCanel();
                    }
                });
                searchTipContainer.addView(searchTag);

                searchTagViews.add(searchTag);
                index++;
            }
        }

        /**
         * Called on every header bind, so changing `hasResult` through updateTemplates takes
         * effect on the next bind.
         */
        public void updateTipVisibility() {
            if(hasResult) {
                noResultTip1.setVisibility(View.GONE);
                noResultTip2.setVisibility(View.GONE);
            } else {
                noResultTip1.setVisibility(View.VISIBLE);
                noResultTip2.setVisibility(View.VISIBLE);
            }
        }

        @Override
        public void onClick(View v) {
            // Clearing the text also removes the cancel mark from every tag, since no tag search
            // is active afterwards.
            if(v.getId() == R.id.clear_btn) {
                searchInput.setText("");
                clearBtn.setVisibility(View.INVISIBLE);
                if (listener != null) {
                    listener.onSearchClear();
                }
                for (CustomFontText2View view : searchTagViews) {
                    view.notShowCanel();
                }
            } else if(v.getId() == R.id.search_bar) {
                if(listener != null) {
                    listener.onSearchBarClick();
                }
            } else if(v.getId() == R.id.cancel_btn) {
                // Cancel switches the header from the search bar back to the tag row and the
                // search icon.
                searchInput.setText("");
                if(listener != null) {
                    listener.onCancel();
                }
                searchTipContainer.setVisibility(View.VISIBLE);
                searchBar.setVisibility(View.INVISIBLE);
                tipSearchIcon.setVisibility(View.VISIBLE);
            } else if(v.getId() == R.id.tip_search_icon) {
                // The search icon does the reverse of cancel: it shows the bar and hides the tags.
                searchTipContainer.setVisibility(View.INVISIBLE);
                searchBar.setVisibility(View.VISIBLE);
                tipSearchIcon.setVisibility(View.INVISIBLE);
            } else if(v instanceof CustomFontText2View) {
                // The key is the word text stored as the view tag. Only the clicked tag keeps its
                // cancel mark after the others are reset.
                String key = (String) v.getTag();
                if(listener != null) {
                    listener.onSearchTagClick(key);
                }
                for (CustomFontText2View view : searchTagViews) {
                    view.notShowCanel();
                }
                ((CustomFontText2View) v).showCanel();
            }
        }
    }
}
