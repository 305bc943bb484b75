/*
 * Lays out one album's phone media as a grid of square cells and numbers the cells that are in the
 * current selection. The grid geometry is computed once from the screen width into static fields
 * (column count, cell size and margins) and applied to each cell on bind by applyItemLayout.
 * Callers build the layout manager with createLayoutManager so the column count matches, set an
 * album before the list binds, and send selection changes through updateSelectionIndexes. A click
 * on a cell forwards the PhoneMedia at that position to the listener.
 */
package com.prilaren.instories.phonemedia;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.prilaren.instories.R;
import com.prilaren.instories.util.DisplayUtils;

import java.util.List;

public class MediaAdapter extends RecyclerView.Adapter<MediaAdapter.ViewHolder> {


    public static class ViewHolder extends RecyclerView.ViewHolder {
        private ViewGroup badge;
        private TextView numberText;
        private ImageView imageView;


        public ViewHolder(@NonNull View itemView) {
            super(itemView);

            imageView = itemView.findViewById(R.id.image_view);
            badge = itemView.findViewById(R.id.badge);
            numberText = itemView.findViewById(R.id.number_text);
        }

        public void bindMedia(PhoneMedia media) {
            // Skips Glide's memory cache, so each bind decodes the image again instead of reusing
            // a copy held in memory.
            Glide.with(imageView.getContext())
                    .load(media.uri)
                    .skipMemoryCache(true)
                    .centerCrop()
                    .into(imageView);
        }

        public void setNumber(int number) {
            // Zero or less hides the badge; a positive number is the item's 1-based place in the
            // selection.
            if (number <= 0) {
                badge.setVisibility(View.INVISIBLE);
            } else {
                badge.setVisibility(View.VISIBLE);
                numberText.setText("" + number);
            }
        }
    }

    private static final int SCREEN_WIDTH = DisplayUtils.getScreenWidth();

    /**
     * At least four columns, with more on wide screens: one per 100 dp of width. For example, a
     * 1080 px screen at 3 px per dp gives 1080 / 300 = 3, which is raised to 4.
     */
    private static final int spanCount = Math.max(4, SCREEN_WIDTH / DisplayUtils.dpToPx(100.0F));
    private static final int spacing = DisplayUtils.dpToPx(1.0F);
    /**
     * A side margin of zero minus half the spacing, so this value is negative whenever spacing is
     * 2 px or more.
     */
    private static final int sideOffset = DisplayUtils.dpToPx(0.0F) - spacing / 2;
    private static final int firstRowTopMargin = DisplayUtils.dpToPx(0.0F);
    private static final int lastRowBottomMargin = DisplayUtils.dpToPx(80.0F);

    private static final int itemWidth, itemHeight;

    static {
        // Each row divides the width left after both side offsets and one spacing per column.
        // Continuing the example with 1 dp = 3 px: spacing is 3 and sideOffset is 0 - 1 = -1, so
        // (1080 + 2 - 12) / 4 = 267 px per cell. Height equals width, so cells are square.
        itemWidth = (SCREEN_WIDTH - sideOffset * 2 - spacing * spanCount) / spanCount;
        itemHeight = itemWidth;
    }


    private PhoneMediaAlbum album;
    private List<PhoneMedia> selectedMedia;


    private void onClickItem(View view) {
        // Position comes from the tag set in onBindViewHolder.
        int position = (int) view.getTag();
        PhoneMedia media = album.media.get(position);
        if (null != listener) {
            listener.onMediaClick(media);
        }
    }


    /**
     * The grid must use this span count: applyItemLayout works out rows with the same value and
     * casts each cell's params to GridLayoutManager.LayoutParams.
     */
    public GridLayoutManager createLayoutManager(Context context) {
        return new GridLayoutManager(context, spanCount);
    }

    /**
     * Left, top, right and bottom padding for the caller to apply to the list; only the two sides
     * get sideOffset.
     */
    public int[] getItemPadding() {
        return new int[]{sideOffset, 0, sideOffset, 0};
    }


    @Override
    public void onBindViewHolder(@NonNull ViewHolder holder, int position) {
        applyItemLayout(holder, position);
        holder.itemView.setTag(position);
        PhoneMedia media = album.media.get(position);
        holder.bindMedia(media);
        int number = 0;
        if (selectedMedia != null) {
            // indexOf compares with equals, which PhoneMedia does not override, so a cell is
            // numbered only when the same object is in the selection list. An item that is not
            // found gives -1 + 1 = 0, which hides the badge.
            number = selectedMedia.indexOf(media) + 1;
        }
        holder.setNumber(number);
    }

    @NonNull
    @Override
    public ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View root = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.item_phone_media, parent, false);
        root.setOnClickListener(v -> onClickItem(v));
        return new ViewHolder(root);
    }

    @Override
    public void onViewRecycled(@NonNull ViewHolder holder) {
        super.onViewRecycled(holder);
    }

    public void setAlbum(PhoneMediaAlbum album) {
        this.album = album;
        notifyDataSetChanged();
    }

    @Override
    public int getItemCount() {
        // Reads album directly, so setAlbum must be called before the list asks for a count.
        return album.media.size();
    }

    @Override
    public int getItemViewType(int i) {
        return 0;
    }

    private OnMediaClickListener listener;

    public void setOnMediaClickListener(OnMediaClickListener listener) {
        this.listener = listener;
    }

    private RecyclerView recyclerView;

    /**
     * Updates only the badges of the children that are currently attached, without notify calls,
     * so their images are not reloaded. Cells bound later read the same stored list in
     * onBindViewHolder.
     */
    public void updateSelectionIndexes(List<PhoneMedia> selectedMedia) {
        this.selectedMedia = selectedMedia;
        if (recyclerView != null) {
            int childCount = recyclerView.getChildCount();
            for (int i = 0; i < childCount; i++) {
                final View child = recyclerView.getChildAt(i);
                final ViewHolder childViewHolder = (ViewHolder) recyclerView.getChildViewHolder(child);
                if (childViewHolder != null) {
                    int number = 0;
                    if (selectedMedia != null) {
                        int adapterPosition = childViewHolder.getAdapterPosition();
                        // Holders with no valid adapter position keep the number 0.
                        if (adapterPosition >= 0 && adapterPosition < album.media.size()) {
                            number = selectedMedia.indexOf(album.media.get(adapterPosition)) + 1;
                        }
                    }
                    childViewHolder.setNumber(number);
                }
            }
        }
    }

    void applyItemLayout(ViewHolder holder, int position) {
        int row = position / spanCount;
        ViewGroup.MarginLayoutParams layoutParams = (GridLayoutManager.LayoutParams)
                holder.itemView.getLayoutParams();
        layoutParams.width = itemWidth;
        layoutParams.height = itemHeight;
        layoutParams.topMargin = row == 0 ? firstRowTopMargin : spacing;
        // Only the last row gets the bottom margin. With 10 items and 4 columns, (10 - 1) / 4 = 2,
        // so the cells at positions 8 and 9 get 80 dp.
        layoutParams.bottomMargin = row == (getItemCount() - 1) / spanCount ?
                lastRowBottomMargin : 0;
        layoutParams.leftMargin = spacing / 2;
        layoutParams.rightMargin = spacing / 2;
    }

    @Override
    public void onAttachedToRecyclerView(@NonNull RecyclerView recyclerView) {
        super.onAttachedToRecyclerView(recyclerView);
        // Kept so that updateSelectionIndexes can walk the attached children; cleared on detach.
        this.recyclerView = recyclerView;
        // With no cache of off-screen views, every cell that comes back into view goes through
        // onBindViewHolder, which sets its layout and number again.
        recyclerView.setItemViewCacheSize(0);
    }

    @Override
    public void onDetachedFromRecyclerView(@NonNull RecyclerView recyclerView) {
        super.onDetachedFromRecyclerView(recyclerView);
        this.recyclerView = null;
    }

    public interface OnMediaClickListener {
        void onMediaClick(PhoneMedia media);
    }
}
