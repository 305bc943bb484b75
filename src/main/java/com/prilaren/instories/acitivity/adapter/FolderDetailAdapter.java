/*
 * Shows a folder as a grid: a full-width header row first, then one cell per story, so adapter
 * position p maps to story p-1. The header holds a nested FolderDetailHighlightAdapter for the
 * folder's highlights. That adapter is created on the first header bind, and its callbacks are
 * forwarded to this adapter's FolderDetailListener. Manage mode is shared state: setManageMode
 * switches it for both lists, and taps or long presses add stories to selectedStories or remove
 * them. Story cells use this adapter as their click and long-click handler and find their story
 * through the index stored in the view's tag during bind.
 */
package com.prilaren.instories.acitivity.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.bumptech.glide.request.RequestOptions;
import com.prilaren.instories.R;
import com.prilaren.instories.configmodel.UserWorkUnit;
import com.prilaren.instories.manager.DataManager;
import com.prilaren.instories.util.DisplayUtils;

import java.util.ArrayList;
import java.util.List;

public class FolderDetailAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder>
        implements View.OnClickListener, View.OnLongClickListener{

    private Context context;
    private FolderDetailListener listener;
    /**
     * Skips the memory and disk caches, so each bind loads the cover afresh from its source.
     */
    private RequestOptions glideOptions;

    private List<UserWorkUnit> stories;
    private List<UserWorkUnit> highlights;
    /**
     * Membership is checked with contains and remove, so it relies on UserWorkUnit equality;
     * getSelectedStories hands out this live list.
     */
    private List<UserWorkUnit> selectedStories = new ArrayList<>();
    private FolderDetailHighlightAdapter highlightAdapter;
    private boolean selectMode = false;

    public FolderDetailAdapter(Context context, List<UserWorkUnit> userWorks,
                               List<UserWorkUnit> highlights,
                               FolderDetailListener listener) {
        this.context = context;
        this.stories = userWorks;
        this.highlights = highlights;
        this.listener = listener;
        glideOptions = new RequestOptions().diskCacheStrategy(DiskCacheStrategy.NONE).skipMemoryCache(true);
    }

    @Override
    public int getItemCount() {
        // One header row plus one row per story; an empty folder still shows the header.
        return 1 + stories.size();
    }

    @Override
    public int getItemViewType(int position) {
        if (position == 0) {
            return R.layout.item_folder_detail_header_view;
        }
        return R.layout.item_mystory_view_v2;
    }

    /**
     * Delegates to the header's highlight adapter.
     */
    public List<UserWorkUnit> getSelectedHighlights() {
        return highlightAdapter.getSelectedUnits();
    }

    public List<UserWorkUnit> getSelectedStories() {
        return selectedStories;
    }

    public boolean isManageMode() {
        return selectMode;
    }

    /**
     * Leaving manage mode drops the story selection and the highlight selection. Before the header
     * has been bound, only the story side is updated.
     */
    public void setManageMode(boolean selectMode) {
        this.selectMode = selectMode;
        if (!selectMode) {
            selectedStories.clear();
        }
        if (highlightAdapter != null) {
            highlightAdapter.setSelectMode(selectMode);
        }
    }

    /**
     * Wraps the grid's span lookup so the header spans the full width, for example both spans of a
     * 2-column grid. Story rows keep the previous lookup's size, or 1 when there was none.
     */
    @Override
    public void onAttachedToRecyclerView(@NonNull RecyclerView recyclerView) {
        RecyclerView.LayoutManager layoutManager = recyclerView.getLayoutManager();
        if (layoutManager instanceof GridLayoutManager) {
            GridLayoutManager gridLayoutManager = (GridLayoutManager) layoutManager;
            GridLayoutManager.SpanSizeLookup originalLookup = gridLayoutManager.getSpanSizeLookup();
            gridLayoutManager.setSpanSizeLookup(new GridLayoutManager.SpanSizeLookup() {
                @Override
                public int getSpanSize(int position) {
                    int viewType = getItemViewType(position);
                    if (viewType == R.layout.item_folder_detail_header_view) {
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
            FolderDetailHeaderViewHolder headerViewHolder =
                    (FolderDetailHeaderViewHolder)holder;
            headerViewHolder.bindData();
        } else {
            // The tag holds the story index without the header; the shared click handlers read it
            // back to find the story.
            holder.itemView.setTag(position - 1);
            ((FolderStoryViewHolder) holder).setData(position - 1);
        }
    }

    @Override
    public void onClick(View v) {
        // In select mode, a tap toggles the story in selectedStories, rebinds its row to show or
        // hide the delete mark, and notifies the listener. Otherwise the tap opens the story if
        // the index is still within the list.
        int position = (int) v.getTag();
        if (selectMode) {
            UserWorkUnit unit = stories.get(position);
            if (selectedStories.contains(unit)) {
                selectedStories.remove(unit);
            } else {
                selectedStories.add(stories.get(position));
            }
            //强插header数量
            notifyItemChanged(position + 1);
            if (listener != null) {
                listener.onSelectionChanged();
            }
        } else {
            if (position < stories.size()) {
                if (listener != null) {
                    listener.onStoryClick(stories.get(position), position);
                }
            }
        }
    }

    @NonNull
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(context).inflate(viewType, parent, false);
        if (viewType == R.layout.item_folder_detail_header_view) {
            return new FolderDetailHeaderViewHolder(view);
        } else {
            // A cell is half of the screen width minus 20dp wide, with a 181:333 width-to-height
            // ratio. With a 1080px screen and dpToPx(20) = 60, the width is 510 and the height is
            // (int)(510*333/181f) = 938.
            view.getLayoutParams().width = (DisplayUtils.getScreenWidth() - DisplayUtils.dpToPx(20.0F)) / 2;
            int height = (int) ((DisplayUtils.getScreenWidth() - DisplayUtils.dpToPx(20.0F)) / 2 * 333 / 181.0F);
            view.getLayoutParams().height = height;
            view.setOnClickListener(this);
            view.setOnLongClickListener(this);
            return new FolderStoryViewHolder(view);
        }
    }

    @Override
    public boolean onLongClick(View v) {
        // In select mode, returning false leaves the long press unconsumed, so this view's onClick
        // also runs when the press is released.
        if (selectMode) {
            return false;
        } else {
                // Outside select mode, a long press toggles the pressed story and calls
                // onLongPress. Returning true keeps onClick from also firing for the same press.
                int position = (int) v.getTag();
                UserWorkUnit unit = stories.get(position);
                if (selectedStories.contains(unit)) {
                    selectedStories.remove(unit);
                } else {
                    selectedStories.add(stories.get(position));
                }

                if (listener != null) {
                    listener.onLongPress();
                }
        }
        return true;
    }

    /**
     * Callbacks for the host: the header preview buttons, story and highlight taps, and selection
     * changes and long presses from either list.
     */
    public interface FolderDetailListener {
        void onStoryPreviewClick();
        void onHighlightPreviewClick();
        void onStoryClick(UserWorkUnit unit, int index);
        void onSelectionChanged();
        void onLongPress();
        void onHighlightClick(UserWorkUnit unit);
    }

    /**
     * Header row with the highlight and story section titles, their preview buttons and a
     * horizontal list of highlights.
     */
    public class FolderDetailHeaderViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {

        private TextView highlightPreviewBtn;
        private TextView storyPreviewBtn;
        private TextView highlightTitle;
        private TextView storyTitle;
        private RecyclerView highlightList;


        public FolderDetailHeaderViewHolder(View itemView) {
            super(itemView);

            highlightPreviewBtn = itemView.findViewById(R.id.highlight_preview_btn);
            storyPreviewBtn = itemView.findViewById(R.id.story_preview_btn);
            highlightTitle = itemView.findViewById(R.id.highlight_title);
            storyTitle = itemView.findViewById(R.id.story_title);
            highlightList = itemView.findViewById(R.id.highlight_list);

            highlightPreviewBtn.setOnClickListener(this);
            storyPreviewBtn.setOnClickListener(this);
        }

        /**
         * Each section's title and preview button are hidden when its list is empty; the highlight
         * list is hidden along with its section. The nested adapter's callbacks read this
         * adapter's listener at call time and skip a null one.
         */
        private void bindData() {
            if (stories.isEmpty()) {
                storyPreviewBtn.setVisibility(View.GONE);
                storyTitle.setVisibility(View.GONE);
            } else {
                storyPreviewBtn.setVisibility(View.VISIBLE);
                storyTitle.setVisibility(View.VISIBLE);
            }
            if (highlights.isEmpty()) {
                highlightPreviewBtn.setVisibility(View.GONE);
                highlightTitle.setVisibility(View.GONE);
                highlightList.setVisibility(View.GONE);
            } else {
                highlightPreviewBtn.setVisibility(View.VISIBLE);
                highlightTitle.setVisibility(View.VISIBLE);
                highlightList.setVisibility(View.VISIBLE);
            }
            if (highlightAdapter == null) {
                highlightAdapter = new FolderDetailHighlightAdapter(context,
                        highlights, new FolderDetailHighlightAdapter.HighlightListener() {
                    @Override
                    public void onSelectionChanged() {
                        if (listener != null) {
                            listener.onSelectionChanged();
                        }
                    }

                    @Override
                    public void onLongPress() {
                        if (listener != null) {
                            listener.onLongPress();
                        }
                    }

                    @Override
                    public void onHighlightClick(UserWorkUnit unit) {
                        if (listener != null) {
                            listener.onHighlightClick(unit);
                        }
                    }
                });
            }
            // A new horizontal layout manager is set on every bind, while the same highlight
            // adapter is attached again.
            highlightList.setLayoutManager(new LinearLayoutManager(context, RecyclerView.HORIZONTAL, false));
            highlightList.setAdapter(highlightAdapter);
        }

        @Override
        public void onClick(View v) {
            switch (v.getId()) {
                case R.id.highlight_preview_btn:
                    if (listener != null) {
                        listener.onHighlightPreviewClick();
                    }
                    break;
                case R.id.story_preview_btn:
                    if (listener != null) {
                        listener.onStoryPreviewClick();
                    }
                    break;
            }
        }
    }

    /**
     * Grid cell for one story: the cover, the folder name, a lock mark and a delete mask.
     */
    public class FolderStoryViewHolder extends RecyclerView.ViewHolder {

        private ImageView coverImage;
        private ImageView lockFlag;
        private View deleteMask;
        private ImageView deleteFlag;
        private LinearLayout dirNameView;
        private TextView dirName;
        private ImageView renameBtn;

        public FolderStoryViewHolder(@NonNull View itemView) {
            super(itemView);
            coverImage = itemView.findViewById(R.id.cover_image);
            lockFlag = itemView.findViewById(R.id.lock_flag);
            deleteMask = itemView.findViewById(R.id.delete_mask);
            deleteFlag = itemView.findViewById(R.id.delete_flag);
            dirNameView = itemView.findViewById(R.id.dir_name_view);
            dirName = itemView.findViewById(R.id.dir_name);
            renameBtn = itemView.findViewById(R.id.rename_btn);

            // Starting visibilities only; setData sets the mask, the flag and the lock again on
            // every bind.
            deleteMask.setVisibility(View.INVISIBLE);
            deleteFlag.setVisibility(View.INVISIBLE);
            renameBtn.setVisibility(View.GONE);
            lockFlag.setVisibility(View.VISIBLE);
        }

        public void setData(int position) {
            if (position >= stories.size()) {
                return;
            }
            UserWorkUnit userWorkUnit = stories.get(position);
            Glide.with(context)
                    .load(userWorkUnit.cover)
                    .apply(glideOptions)
                    .into(coverImage);
            dirName.setText(userWorkUnit.dirName);
            // The delete mask and flag appear only in manage mode, and only for a selected story.
            if (selectMode && selectedStories.contains(userWorkUnit)) {
                deleteMask.setVisibility(View.VISIBLE);
                deleteFlag.setVisibility(View.VISIBLE);
            } else {
                deleteMask.setVisibility(View.INVISIBLE);
                deleteFlag.setVisibility(View.INVISIBLE);
            }
            // The lock shows when DataManager reports a paywall for the story's template.
            if (DataManager.getInstance().shouldShowGroupPaywall(userWorkUnit.templateId)) {
                lockFlag.setVisibility(View.VISIBLE);
            } else {
                lockFlag.setVisibility(View.INVISIBLE);
            }

        }
    }

}
