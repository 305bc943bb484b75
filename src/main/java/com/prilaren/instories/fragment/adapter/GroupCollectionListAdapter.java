/*
 * Feeds a RecyclerView with one search header followed by either template-group cards or
 * single-template cards, chosen by displayMode (1 for groups, anything else for templates).
 * setData stores the model lists and builds a parallel list of DownloadTask2 thumbnail entries,
 * one per model at the same index. Binding looks up that entry and either shows the cached image
 * through ResManager and Glide or queues a download and plays a loading animation; unless tracking
 * is skipped, it also logs a display event once per entry. Adapter position 0 is the header, so
 * the model index is the position minus 1 in binding, clicks and indexOfFile. The header holder
 * hands its search views back to the adapter, and the tip selection lives in adapter fields so a
 * header rebind can restore it, while taps and search actions go to an OnCollectionActionListener.
 */
package com.prilaren.instories.fragment.adapter;

import android.content.Context;
import android.graphics.Color;
import android.graphics.Typeface;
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
import com.bumptech.glide.request.RequestOptions;
import com.prilaren.instories.R;
import com.prilaren.instories.business.BusinessBannerView;
import com.prilaren.instories.configmodel.SearchWordModel;
import com.prilaren.instories.configmodel.SingleTemplate;
import com.prilaren.instories.configmodel.TemplateGroup;
import com.prilaren.instories.download.CoverItem;
import com.prilaren.instories.download.DownloadState;
import com.prilaren.instories.download.DownloadTask2;
import com.prilaren.instories.manager.Analytics;
import com.prilaren.instories.manager.DataManager;
import com.prilaren.instories.manager.ResManager;
import com.prilaren.instories.manager.TemplateManager;
import com.prilaren.instories.util.DisplayUtils;
import com.prilaren.instories.widget.CustomFontText2View;
import com.prilaren.instories.widget.CustomFontTextView;
import com.prilaren.instories.widget.GlideRoundTransformCenterCrop;
import com.prilaren.utils.AppContextHolder;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

public class GroupCollectionListAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    private Context context;

    /**
     * Model lists indexed in step with groupItems and templateItems. setData replaces both and
     * rebuilds the matching thumbnail lists, so each pair has equal length after every setData
     * call.
     */
    private List<TemplateGroup> groups;

    private List<SingleTemplate> templates;

    /**
     * Thumbnail entries rebuilt in place by setData. Every element is a DownloadTask2, which
     * indexOfFile and both cell holders cast to.
     */
    private List<CoverItem> groupItems;
    private List<CoverItem> templateItems;

    private RequestOptions thumbnailOptions;

    /**
     * 1 shows groups and any other value shows templates. getItemCount, getItemViewType,
     * onCreateViewHolder, indexOfFile and getCurrentItems all read it.
     */
    private int displayMode = 0;

    private OnCollectionActionListener listener;

    /**
     * Copies of the header's views, set in the header holder's constructor. They stay null until a
     * header has been created, which is why getSearchText and setSearchKeyword check searchEdit
     * first.
     */
    private TextView searchEdit;
    private TextView cancelButton;
    private View lineView;
    private ImageView clearButton;
    /**
     * Tip chips of every header created so far, in creation order. selectedTipIndex indexes into
     * this list, with -1 meaning no tip is selected.
     */
    private List<CustomFontText2View> tipViews;
    private int selectedTipIndex = -1;

    /**
     * Read by refreshTips each time the header row is bound.
     */
    private boolean hideNoResultTips;

    /**
     * When true, binding neither logs display events nor marks entries as reported.
     */
    private boolean skipTracking;

    /**
     * True once a created header found at least one banner model; nothing in this adapter sets it
     * back to false.
     */
    public boolean isHeaderVisible() {
        return bannerShown;
    }

    private boolean bannerShown = false;

    /**
     * The lists passed here are kept by reference and must be non-null, because setData iterates
     * both right away to build the thumbnail entries. Tracking starts enabled, since skipTrack is
     * passed as false.
     */
    public GroupCollectionListAdapter(Context c, List<TemplateGroup> groups, List<SingleTemplate> templates, boolean hideNoResultTips) {
        context = c;

        this.groups = groups;
        this.templates = templates;

        this.hideNoResultTips = hideNoResultTips;

        groupItems = new ArrayList<>();
        templateItems = new ArrayList<>();
        tipViews = new ArrayList<>();

        thumbnailOptions = new RequestOptions().transform(new GlideRoundTransformCenterCrop(c, 10));

        setData(groups, templates,hideNoResultTips,false);
    }

    @Override
    public int getItemCount() {
        // One extra row for the header. With displayMode 1 and 5 groups this gives 6 positions:
        // the header at 0 and the groups at 1 to 5.
        return (displayMode == 1 ? groups.size() : templates.size()) + 1;
    }

    @Override
    public int getItemViewType(int position) {
        // The returned values are layout resource IDs, which onCreateViewHolder inflates directly
        // as viewType.
        if (position == 0) {
            return R.layout.item_collection_no_result_head_view;
        }
        if (displayMode == 1) {
            return R.layout.item_single_group_view;
        } else {
            return R.layout.item_single_story_view;
        }
    }

    @Override
    public void onAttachedToRecyclerView(@NonNull RecyclerView recyclerView) {
        // Makes the header fill a whole grid row, while other rows keep the span sizes from the
        // existing lookup, or one span each when there was none. Other layout managers are left
        // alone.
        RecyclerView.LayoutManager m = recyclerView.getLayoutManager();
        if (m instanceof GridLayoutManager) {
            GridLayoutManager manager = (GridLayoutManager) m;
            // Captured before it is replaced, so the new lookup can delegate non-header rows to
            // it.
            GridLayoutManager.SpanSizeLookup spanSizeLookup = manager.getSpanSizeLookup();
            manager.setSpanSizeLookup(new GridLayoutManager.SpanSizeLookup() {
                @Override
                public int getSpanSize(int position) {
                    if (getItemViewType(position) == R.layout.item_collection_no_result_head_view) {
                        return manager.getSpanCount();
                    } else if (spanSizeLookup != null) {
                        return spanSizeLookup.getSpanSize(position);
                    }
                    return 1;
                }
            });
            manager.setSpanCount(manager.getSpanCount());
        }
    }

    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {
        if (holder instanceof CollectionSingleListViewHolder) {
            // The adapter position is stored as the tag that the click listeners from
            // onCreateViewHolder read back. The holder itself gets the model index, which is
            // position minus 1.
            holder.itemView.setTag(position);
            ((CollectionSingleListViewHolder) holder).setData(position - 1);
        } else if (holder instanceof CollectionListNoResultHeadViewHolder) {
            ((CollectionListNoResultHeadViewHolder) holder).refreshTips();
        } else if (holder instanceof CollectionListViewHolder) {
            holder.itemView.setTag(position);
            ((CollectionListViewHolder) holder).setData(position - 1);
        }

    }

    @NonNull
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        // viewType is a layout ID from getItemViewType.
        View itemView = LayoutInflater.from(context).inflate(viewType, parent, false);
        if (viewType == R.layout.item_collection_no_result_head_view) {
            return new CollectionListNoResultHeadViewHolder(itemView);
        }

        if (displayMode == 1) {
            // Group cells are half the screen wide and 30dp taller than they are wide. For
            // example, a 1080px screen gives 540px by 540px plus dpToPx(30).
            itemView.getLayoutParams().width = DisplayUtils.getScreenWidth() / 2;
            itemView.getLayoutParams().height = DisplayUtils.getScreenWidth() / 2 + DisplayUtils.dpToPx(30);
            itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // The tag holds the adapter position stored at bind time, so subtracting 1
                    // skips the header. The size check drops taps whose stored position no longer
                    // fits a list swapped in by setData.
                    int position = (int) view.getTag() - 1;
                    if (listener != null) {
                        if (position < groups.size()) {
                            listener.onGroupClick(groups.get(position));
                        }
                    }
                }
            });
            return new CollectionListViewHolder(itemView);
        } else {
            itemView.getLayoutParams().width = DisplayUtils.getScreenWidth() / 2;
            // The half width is an integer, multiplied by 333 and then divided as a float by 196
            // and truncated. A 1080px screen gives 540 * 333 = 179820, and 179820 / 196 is about
            // 917.4, so the height is 917px.
            itemView.getLayoutParams().height = (int) (DisplayUtils.getScreenWidth() / 2 * 333 / 196f);
            itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Same header offset and size check as the group click listener above.
                    int position = (int) v.getTag() - 1;

                    if (listener != null) {
                        if (position < templates.size()) {
                            listener.onTemplateClick(templates.get(position));
                        }
                    }
                }
            });
            return new CollectionSingleListViewHolder(itemView);
        }

    }

    /**
     * Clears the cancel mark on every tip chip. selectedTipIndex keeps its value, so a later
     * header rebind shows that mark again through refreshTips.
     */
    public void hideTipCancels() {
        if (tipViews != null && tipViews.size() > 0) {
            for (CustomFontText2View v : tipViews) {
                if (v != null) {
                    v.notShowCanel();
                }
            }
        }
    }

    // Adapter position (the header takes position 0) of the item with the given file name;
    // the item count when none matches.
    public int indexOfFile(String keyword) {
        // Counted from 0 and incremented before the comparison, so a match on the third entry
        // returns 3, its adapter position. The comparison ignores case, and entries with an empty
        // file name never match.
        int index = 0;

        if (displayMode == 1) {
            if (groupItems != null) {
                for (CoverItem item : groupItems) {
                    // The cast holds because setData only ever adds DownloadTask2 items.
                    String k = ((DownloadTask2) item).fileName;

                    index++;

                    if (!TextUtils.isEmpty(k) && k.equalsIgnoreCase(keyword)) {
                        return index;
                    }
                }
            }
        } else {
            if (templateItems != null) {
                for (CoverItem item : templateItems) {
                    String k = ((DownloadTask2) item).fileName;

                    index++;

                    if (!TextUtils.isEmpty(k) && k.equalsIgnoreCase(keyword)) {
                        return index;
                    }
                }
            }
        }

        return index;
    }

    /**
     * Returns the live list for the current mode. setData clears and refills this same list.
     */
    public List<CoverItem> getCurrentItems() {
        if (displayMode == 1) {
            return groupItems;
        }

        return templateItems;
    }

    public void setActionListener(OnCollectionActionListener listener) {
        this.listener = listener;
    }

    public void setData(List<TemplateGroup> groups, List<SingleTemplate> templates, boolean hide,boolean skipTrack) {
        // Fields are updated without notifying the RecyclerView, so the caller has to trigger the
        // refresh.
        skipTracking = skipTrack;

        this.groups = groups;
        this.templates = templates;

        hideNoResultTips = hide;

        // Fresh DownloadTask2 objects replace the old ones, so displayReported starts false again.
        // Items therefore log their display event again on the next bind unless skipTrack is set.
        groupItems.clear();

        for (TemplateGroup group : groups) {
            // For groups the animation flag wins over the highlight flag. Group 7 with both flags
            // gets collection_animated_thumbnail_7.png, and with neither it gets
            // collection_template_thumbnail_7.png. Every group thumbnail is looked up under
            // new_collection/.
            if (group.isAnimation) {
                String imagePath = String.format("collection_animated_thumbnail_%s.png", group.groupId);
                DownloadTask2 downloadTask = new DownloadTask2("new_collection/", imagePath);

                groupItems.add(downloadTask);

            } else if (group.isHighlight) {
                String imagePath = String.format("collection_highlight_thumbnail_%s.png", group.groupId);
                DownloadTask2 downloadTask = new DownloadTask2("new_collection/", imagePath);

                groupItems.add(downloadTask);
            } else {
                String imagePath = String.format("collection_template_thumbnail_%s.png", group.groupId);
                DownloadTask2 downloadTask = new DownloadTask2("new_collection/", imagePath);

                groupItems.add(downloadTask);
            }

        }

        templateItems.clear();

        for (SingleTemplate template : templates) {
            // For templates the order is reversed, so highlight wins over animation. Template 12
            // with both flags gets highlight_thumbnail_12.jpg, and with neither it keeps
            // listcover_thumbnail_12.jpg.
            String imagePath = String.format("listcover_thumbnail_%s.jpg", template.templateId);
            if (template.isHighlight) {
                imagePath = String.format("highlight_thumbnail_%s.jpg", template.templateId);
            } else if (template.isAnimation) {
                imagePath = String.format("animated_thumbnail_%s.jpg", template.templateId);
            }

            DownloadTask2 downloadTask = new DownloadTask2("listcover_instories/", imagePath);

            templateItems.add(downloadTask);

        }
    }

    /**
     * Changes only the field. The caller needs to notify the adapter so that the count, view types
     * and holders are rebuilt for the new mode.
     */
    public void setViewMode(int displayMode) {
        this.displayMode = displayMode;
    }

    /**
     * Empty string until a header has been created.
     */
    public String getSearchText() {
        if (searchEdit != null) {
            return searchEdit.getText().toString();
        }
        return "";
    }

    /**
     * Does nothing before a header exists. cancelButton, lineView and clearButton are assigned
     * together with searchEdit in the header constructor, so they are non-null here. Both branches
     * show the cancel button and the line. An empty keyword gets the 0xFF868686 text color and
     * hides the clear button, while a non-empty one turns the text black and shows the clear
     * button.
     */
    public void setSearchKeyword(String text) {
        if (searchEdit != null) {
            searchEdit.setText(text);

            if (TextUtils.isEmpty(text)) {
                searchEdit.setTextColor(0xFF868686);
                cancelButton.setVisibility(View.VISIBLE);
                lineView.setVisibility(View.VISIBLE);
                clearButton.setVisibility(View.INVISIBLE);
            } else {
                searchEdit.setTextColor(Color.BLACK);
                cancelButton.setVisibility(View.VISIBLE);
                lineView.setVisibility(View.VISIBLE);
                clearButton.setVisibility(View.VISIBLE);
            }
        }
    }

    /**
     * Holder for a single-template cell. Its setData takes the model index, already shifted past
     * the header.
     */
    public class CollectionSingleListViewHolder extends RecyclerView.ViewHolder {
        private ImageView coverImage;
        private ImageView lockFlag;
        private ImageView moveFlag;
        private LottieAnimationView loadingView;

        private TextView templateIdText;
        private View leftSpace;
        private View rightSpace;

        public CollectionSingleListViewHolder(View itemView) {
            super(itemView);

            coverImage = itemView.findViewById(R.id.cover_image);
            lockFlag = itemView.findViewById(R.id.lock_flag);
            loadingView = itemView.findViewById(R.id.loading_view);

            moveFlag = itemView.findViewById(R.id.move_flag);

            leftSpace = itemView.findViewById(R.id.left_space);
            rightSpace = itemView.findViewById(R.id.right_space);

            templateIdText = itemView.findViewById(R.id.templateId);
        }

        public void setData(int position) {
            // An index past the current thumbnail list leaves the views as they were.
            if (position >= templateItems.size()) {
                return;
            }

            DownloadTask2 downloadTask = (DownloadTask2) templateItems.get(position);

            // displayReported on the entry limits this logging to once per entry. The second event
            // is added only when the app-enter count is from 1 to 9. Both event names end with the
            // model index.
            if (!downloadTask.displayReported && !skipTracking) {
                downloadTask.displayReported = true;
                Analytics.logEvent("页面展示_collection展示_" + position);
                int enterCount = DataManager.getInstance().getEnterAppCount();
                if (enterCount >= 1 && enterCount < 10) {
                    Analytics.logEvent(String.format("第%s次_", enterCount) +
                            "第一次_collection展示_" + position);
                }
            }

            // Hidden before the state check, so a recycled holder does not keep showing the
            // previous item's cover while this one loads.
            coverImage.setVisibility(View.INVISIBLE);

            // A non-SUCCESS state keeps the cover hidden, runs the loading animation and queues
            // the file. On SUCCESS, the animation stops and the cached file is loaded into the
            // cover with Glide.
            DownloadState state = ResManager.getInstance().downloadWidget(downloadTask);
            if (state != DownloadState.SUCCESS) {
                loadingView.playAnimation();
                ResManager.getInstance().enqueueFile(downloadTask);
            } else {
                loadingView.cancelAnimation();
                loadingView.setVisibility(View.INVISIBLE);
                coverImage.setVisibility(View.VISIBLE);
                File widgetImg = ResManager.getInstance().getWidgetFile(downloadTask.fileName);
                com.bumptech.glide.Glide.with(context).load(widgetImg.getPath()).into(coverImage);

            }

            // templates is indexed with the same position as templateItems, which relies on
            // setData keeping them equal in length.
            String sku = templates.get(position).sku;
            // The cell is locked when the template has a non-empty SKU that DataManager does not
            // report as a VIP product. A null or empty SKU leaves the cell unlocked.
            boolean lock = !(sku == null || sku.equals("")
                    || DataManager.getInstance().isVipProduct(sku));
            lockFlag.setVisibility(lock ? View.VISIBLE : View.INVISIBLE);

            if (templates.get(position).isAnimation) {
                moveFlag.setVisibility(View.VISIBLE);
            } else {
                moveFlag.setVisibility(View.INVISIBLE);
            }

            // Even indices show the left spacer and odd ones the right, matching two half-width
            // cells per row with index 0 in the left column.
            if (position % 2 == 0) {
                leftSpace.setVisibility(View.VISIBLE);
                rightSpace.setVisibility(View.GONE);
            } else {
                leftSpace.setVisibility(View.GONE);
                rightSpace.setVisibility(View.VISIBLE);
            }

            templateIdText.setVisibility(View.INVISIBLE);

        }
    }

    /**
     * Holder for a group cell. It follows the same flow as CollectionSingleListViewHolder, but
     * reads the lock from productIdentifier and shows the group name in a custom font.
     */
    public class CollectionListViewHolder extends RecyclerView.ViewHolder {
        private ImageView coverImage;
        private ImageView lockFlag;
        private ImageView moveFlag;
        private LottieAnimationView loadingView;
        private CustomFontTextView groupNameText;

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

            groupNameText = itemView.findViewById(R.id.tv_group_name);
        }

        public void setData(int position) {
            if (position >= groupItems.size()) {
                return;
            }

            DownloadTask2 downloadTask = (DownloadTask2) groupItems.get(position);

            // Same once-per-entry display logging as the template holder, keyed by the group's
            // model index.
            if (!downloadTask.displayReported && !skipTracking) {
                downloadTask.displayReported = true;
                Analytics.logEvent("页面展示_collection展示_" + position);
                int enterCount = DataManager.getInstance().getEnterAppCount();
                if (enterCount >= 1 && enterCount < 10) {
                    Analytics.logEvent(String.format("第%s次_", enterCount) +
                            "第一次_collection展示_" + position);
                }
            }

            coverImage.setVisibility(View.INVISIBLE);

            DownloadState state = ResManager.getInstance().downloadWidget(downloadTask);
            if (state != DownloadState.SUCCESS) {
                loadingView.playAnimation();
                ResManager.getInstance().enqueueFile(downloadTask);
            } else {
                loadingView.cancelAnimation();
                loadingView.setVisibility(View.INVISIBLE);
                coverImage.setVisibility(View.VISIBLE);
                File widgetImg = ResManager.getInstance().getWidgetFile(downloadTask.fileName);
                com.bumptech.glide.Glide.with(context).load(widgetImg.getPath()).into(coverImage);
            }
            // Same lock rule as for templates: a non-empty productIdentifier that is not a VIP
            // product shows the lock.
            String skuid = groups.get(position).productIdentifier;
            boolean lock = !(skuid == null || skuid.equals("")
                    || DataManager.getInstance().isVipProduct(skuid));

            lockFlag.setVisibility(lock ? View.VISIBLE : View.INVISIBLE);

            if (groups.get(position).isAnimation) {
                moveFlag.setVisibility(View.VISIBLE);
            } else {
                moveFlag.setVisibility(View.INVISIBLE);
            }

            if (position % 2 == 0) {
                leftSpace.setVisibility(View.VISIBLE);
                rightSpace.setVisibility(View.GONE);
            } else {
                leftSpace.setVisibility(View.GONE);
                rightSpace.setVisibility(View.VISIBLE);
            }

            // The font is loaded from the app's assets on every bind.
            Typeface typeface = Typeface.createFromAsset(AppContextHolder.context.getAssets(), "font/LSANSD.TTF");
            groupNameText.setTypeface(typeface);
            groupNameText.setText(groups.get(position).groupName);
        }
    }

    /**
     * Header row holding a business banner, a search bar with cancel and clear buttons, a row of
     * keyword tip chips and two no-result tips. Its views are published to the adapter, and its
     * chips are appended to the adapter's tipViews.
     */
    public class CollectionListNoResultHeadViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {
        private BusinessBannerView businessBanner;
        private TextView searchEdit;
        private TextView cancelButton;
        private View lineView;
        private ImageView searchIcon;
        private ImageView clearButton;
        private RelativeLayout searchBar;
        private LinearLayout searchTipContainer;
        private TextView noResultTip1;
        private TextView noResultTip2;

        public CollectionListNoResultHeadViewHolder(@NonNull View itemView) {
            super(itemView);
            businessBanner = itemView.findViewById(R.id.business_banner);
            searchTipContainer = itemView.findViewById(R.id.search_tip_container);
            noResultTip1 = itemView.findViewById(R.id.no_rs_tip1);
            noResultTip2 = itemView.findViewById(R.id.no_rs_tip2);

            searchBar = itemView.findViewById(R.id.search_bar);
            searchEdit = itemView.findViewById(R.id.search_edit);
            cancelButton = itemView.findViewById(R.id.cancel_btn);
            lineView = itemView.findViewById(R.id.line_view);
            searchIcon = itemView.findViewById(R.id.tip_search_icon);
            clearButton = itemView.findViewById(R.id.clear_btn);

            // Publishes this header's views to the adapter so setSearchKeyword and getSearchText can
            // reach them. The most recently created header wins.
            GroupCollectionListAdapter.this.searchEdit = searchEdit;
            GroupCollectionListAdapter.this.cancelButton = cancelButton;
            GroupCollectionListAdapter.this.lineView = lineView;
            GroupCollectionListAdapter.this.clearButton = clearButton;

            // Starting state: the line and cancel button are shown, and the clear button stays
            // hidden until setSearchKeyword gets a non-empty keyword.
            lineView.setVisibility(View.VISIBLE);
            cancelButton.setVisibility(View.VISIBLE);
            clearButton.setVisibility(View.INVISIBLE);

            searchBar.setOnClickListener(this);
            cancelButton.setOnClickListener(this);
            searchIcon.setOnClickListener(this);
            clearButton.setOnClickListener(this);

            // Appends this header's chips to the adapter-wide tipViews; nothing in this adapter
            // clears that list.
            addSearchTips();
            // This is the one place that sets bannerShown.
            if (businessBanner.getModelCount() > 0) {
                bannerShown = true;
            }
        }

        private void addSearchTips() {

            // The full keyword list, "Purchsed" included, is used when there is no subscription,
            // no one-time purchase and no rating within the week, and DataManager holds at least
            // one VIP id. Every other entry is kept in its original order.
            List<SearchWordModel> wordList = TemplateManager.getInstance().getSearchWords();
            List<SearchWordModel> displayed = new ArrayList<>();
            // The "Purchsed" keyword is only kept in the first case; otherwise it is left out.
            if (!DataManager.getInstance().hasSubscription() && !DataManager.getInstance().hasOneTimePurchase() && !DataManager.getInstance().isRateTimeWithinWeek() && DataManager.getInstance().getVipIds() != null && DataManager.getInstance().getVipIds().size() > 0) {
                for (int i = 0; i < wordList.size(); i++) {
                    displayed.add(wordList.get(i));
                }
            } else {
                for (int i = 0; i < wordList.size(); i++) {
                    if (!wordList.get(i).text.equals("Purchsed")) {
                        displayed.add(wordList.get(i));
                    }
                }
            }

            if (!displayed.isEmpty()) {
                int index = 0;
                for (SearchWordModel searchWord : displayed) {
                    CustomFontText2View tipView = new CustomFontText2View(context);
                    LinearLayout.LayoutParams linearParams = new LinearLayout.LayoutParams(
                            ViewGroup.LayoutParams.WRAP_CONTENT,
                            DisplayUtils.dpToPx(30)
                    );
                    // Every chip gets a 10dp left margin, and the last one also gets 10dp on the
                    // right.
                    if (index == displayed.size() - 1) {
                        linearParams.setMargins(DisplayUtils.dpToPx(10), 0, DisplayUtils.dpToPx(10), 0);
                    } else {
                        linearParams.setMargins(DisplayUtils.dpToPx(10), 0, 0, 0);
                    }
                    tipView.setLayoutParams(linearParams);
                    tipView.setTextColor(0xFF000000);
                    tipView.setTextSize(15);

                    // The tag carries the keyword text, which onClick passes to onKeywordClick.
                    tipView.setTag(searchWord.text);
                    tipView.setOnClickListener(this);

                    tipView.setText(searchWord.text);
                    try {
                        // mutate() gives this chip its own drawable, so setting its color does not
                        // change the background that other chips share.
                        GradientDrawable drawable = (GradientDrawable) context.getResources().getDrawable(R.drawable.shape_search_text_bg).mutate();
                        // The color string is parsed as hex and made opaque by adding a full alpha
                        // byte, so "FF8800" becomes 0xFFFF8800. A null or unparseable string, or
                        // one too large for an int, throws NumberFormatException. That exception
                        // is caught, and the chip keeps no background from this step.
                        int color = Integer.valueOf(searchWord.color, 16);
                        int alphaColor = 0xFF000000 + color;
                        drawable.setColor(alphaColor);
                        tipView.setBackgroundDrawable(drawable);
                    } catch (NumberFormatException e) {
                    }
                    tipView.setPadding(DisplayUtils.dpToPx(13), 0, DisplayUtils.dpToPx(13), 0);
                    tipView.setGravity(Gravity.CENTER);

                    tipView.setListener(new CustomFontText2View.OnCustomFontText2ViewListener() {
                        @Override
                        public void onCancelClick() {
                            // Clearing the search text and hiding the clear button happen only
                            // when a listener is set. Hiding this chip's cancel mark and dropping
                            // the selection happen in either case.
                            if (listener != null) {
                                listener.onClearSearch();

                                searchEdit.setText("");
                                clearButton.setVisibility(View.INVISIBLE);
                            }

                            tipView.notShowCanel();

                            selectedTipIndex = -1;
                        }
                    });
                    searchTipContainer.addView(tipView);

                    tipViews.add(tipView);

                    index++;
                }
            }
        }

        /**
         * Runs on every header bind. It applies hideNoResultTips and re-shows the cancel mark of
         * the selected chip, and the bounds check skips an index that no longer fits tipViews.
         */
        public void refreshTips() {
            if (hideNoResultTips) {
                noResultTip1.setVisibility(View.GONE);
                noResultTip2.setVisibility(View.GONE);
            } else {
                noResultTip1.setVisibility(View.VISIBLE);
                noResultTip2.setVisibility(View.VISIBLE);
            }

            if (selectedTipIndex > -1 && selectedTipIndex < tipViews.size()) {
                CustomFontText2View view = tipViews.get(selectedTipIndex);
                view.showCanel();
            }
        }

        @Override
        public void onClick(View view) {
            // Clears the search text and all chip marks; selectedTipIndex keeps its value.
            if (view.getId() == R.id.clear_btn) {
                searchEdit.setText("");
                clearButton.setVisibility(View.INVISIBLE);
                if (listener != null) {
                    listener.onClearClick();
                }
                for (CustomFontText2View v : tipViews) {
                    v.notShowCanel();
                }

            } else if (view.getId() == R.id.search_bar) {
                if (listener != null) {
                    listener.onSearchClick();
                }
            } else if (view.getId() == R.id.cancel_btn) {
                if (listener != null) {
                    listener.onCancel();
                }

                // Cancel swaps the search bar for the tip row and the search icon. Tapping the
                // icon swaps them back and clears the chip marks.
                searchTipContainer.setVisibility(View.VISIBLE);
                searchBar.setVisibility(View.INVISIBLE);
                searchIcon.setVisibility(View.VISIBLE);

            } else if (view.getId() == R.id.tip_search_icon) {
                searchTipContainer.setVisibility(View.INVISIBLE);
                searchBar.setVisibility(View.VISIBLE);
                searchIcon.setVisibility(View.INVISIBLE);
                for (CustomFontText2View v : tipViews) {
                    v.notShowCanel();
                }
            } else if (view instanceof CustomFontText2View) {
                // Keyword chip tap: reports the chip's tag, moves the cancel mark to this chip
                // alone, and records its index in tipViews so refreshTips can restore it.
                String tag = (String) view.getTag();
                if (listener != null) {
                    listener.onKeywordClick(tag);
                }

                for (CustomFontText2View v : tipViews) {
                    v.notShowCanel();
                }

                ((CustomFontText2View) view).showCanel();

                for (int i = 0; i < tipViews.size(); i++) {
                    if (view == tipViews.get(i)) {
                        selectedTipIndex = i;
                        break;
                    }
                }
            }
        }
    }

    /**
     * Receives cell taps as the model at the tapped index, plus the header's search actions. Every
     * call site checks for a null listener first.
     */
    public interface OnCollectionActionListener {
        void onGroupClick(TemplateGroup templateGroup);

        void onTemplateClick(SingleTemplate singleTemplate);

        void onClearClick();

        void onSearchClick();

        void onCancel();

        /**
         * Receives the chip's text, taken from its tag.
         */
        void onKeywordClick(String keyword);

        /**
         * Called from a chip's cancel mark, unlike onClearClick, which comes from the clear
         * button.
         */
        void onClearSearch();
    }

}
