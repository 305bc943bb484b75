/*
 * Displays the filter categories as a horizontal row of tabs, skipping a leading "None" category,
 * and marks one position as selected with a bold name and a visible underline. A full bind sizes
 * each item to its measured text width, and a bind with a payload carrying the selected position
 * restyles the tab against that position. setSelect updates the shared currentPosition and
 * requests payload rebinds of the old and new positions. A tap on a tab reports its category id
 * through the Callback and does not change the selection by itself.
 */
package com.prilaren.instories.panels.filterspanel;

import android.content.Context;
import android.graphics.Paint;
import android.graphics.Typeface;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.prilaren.instories.R;
import com.prilaren.instories.configmodel.FilterList;
import com.prilaren.instories.manager.TemplateManager;
import com.prilaren.instories.util.DisplayUtils;

import java.util.List;

public class FilterCategoryAdapter extends RecyclerView.Adapter<FilterCategoryAdapter.ViewHolder> {

    private Context context;
    private List<FilterList> filterLists;
    private int currentPosition;
    private Callback callback;

    /**
     * Requires a non-empty category list, since element 0 is read before any check. After
     * trimming, tab positions are shifted by one against the manager's full list, e.g. full index
     * 3 becomes tab 2.
     */
    public FilterCategoryAdapter(Context context, int currentPosition) {
        this.context = context;
        this.filterLists = TemplateManager.getInstance().getFilterLists();
        // The leading "None" category is shown separately, not as a tab
        if ("None".equalsIgnoreCase(filterLists.get(0).categoryName)) {
            filterLists = filterLists.subList(1, filterLists.size());
        }
        this.currentPosition = currentPosition;
    }

    @Override
    public int getItemCount() {
        return filterLists == null ? 0 : filterLists.size();
    }

    @Override
    public int getItemViewType(int position) {
        return R.layout.filter_category_recycler_item;
    }

    @Override
    public void onBindViewHolder(@NonNull ViewHolder holder, int position) {
        holder.setData(position);

        // Size the item to fit the category name in the typeface it is shown with
        Paint paint = new Paint();
        paint.setAntiAlias(true);
        if (position == currentPosition) {
            paint.setTypeface(Typeface.DEFAULT_BOLD);
        } else {
            paint.setTypeface(Typeface.DEFAULT);
        }
        paint.setTextSize(DisplayUtils.spToPx(13.0F));
        // The extra "W" adds about one wide character of padding. The bold typeface for the
        // selected position matters because bold text measures wider, and a narrower item could
        // clip the name.
        float textLength = paint.measureText(filterLists.get(position).categoryName + "W");
        ViewGroup.LayoutParams lp = holder.itemView.getLayoutParams();
        // Adding 1 before the int cast keeps the width at least the measured text, e.g. 57.3
        // becomes 58 instead of 57.
        lp.width = (int) (textLength + 1f);
        holder.itemView.setLayoutParams(lp);
    }

    @Override
    public void onBindViewHolder(@NonNull ViewHolder holder, int position, @NonNull List<Object> payloads) {
        // An empty payload list means a full rebind. Otherwise payload 0 is the newly selected
        // position sent by setSelect, and each item compares its own position to it.
        if (payloads.isEmpty()) {
            onBindViewHolder(holder, position);
        } else {
            int select = (int) payloads.get(0);
            if (position == select) {
                holder.notifyTextColor(true);
            } else {
                holder.notifyTextColor(false);
            }
        }
        super.onBindViewHolder(holder, position, payloads);
    }

    @NonNull
    @Override
    public ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View itemView = LayoutInflater.from(context).inflate(viewType, parent, false);
        return new ViewHolder(itemView);
    }

    class ViewHolder extends RecyclerView.ViewHolder {

        public TextView tvFilterCategoryName;
        public View underLine;

        public ViewHolder(View itemView) {
            super(itemView);
            tvFilterCategoryName = itemView.findViewById(R.id.tv_filter_category_name);
            underLine = itemView.findViewById(R.id.under_line);
        }

        public void notifyTextColor(boolean select) {
            if (select) {
                // Takes the text view's current width so the underline spans exactly the name.
                RelativeLayout.LayoutParams rlp = (RelativeLayout.LayoutParams) underLine.getLayoutParams();
                rlp.width = tvFilterCategoryName.getWidth();
                underLine.setLayoutParams(rlp);
                underLine.setVisibility(View.VISIBLE);
                tvFilterCategoryName.setTypeface(Typeface.DEFAULT_BOLD);
            } else {
                underLine.setVisibility(View.INVISIBLE);
                tvFilterCategoryName.setTypeface(Typeface.DEFAULT);
            }
        }

        /**
         * Binds the name and the category id tag, applies selected or plain styling from
         * currentPosition, and installs a click listener that captures this position's FilterList.
         */
        public void setData(int pos) {
            FilterList filterList = filterLists.get(pos);
            tvFilterCategoryName.setText(filterList.categoryName);
            tvFilterCategoryName.setGravity(Gravity.CENTER);
            itemView.setTag(filterList.categoryId);
            if (pos == currentPosition) {
                // Posted so the width is read after layout; on a freshly bound view the text
                // view's width can still be 0 at this point.
                underLine.post(() -> {
                    RelativeLayout.LayoutParams rlp = (RelativeLayout.LayoutParams) underLine.getLayoutParams();
                    rlp.width = tvFilterCategoryName.getWidth();
                    underLine.setLayoutParams(rlp);
                });
                underLine.setVisibility(View.VISIBLE);
                tvFilterCategoryName.setTypeface(Typeface.DEFAULT_BOLD);
            } else {
                underLine.setVisibility(View.INVISIBLE);
                tvFilterCategoryName.setTypeface(Typeface.DEFAULT);
            }
            itemView.setOnClickListener(v -> {
                if (callback != null) {
                    callback.onItemClick(filterList.categoryId);
                }
            });
        }

    }

    public interface Callback {
        void onItemClick(int filterCategoryId);
    }

    public void setCallback(Callback callback) {
        this.callback = callback;
    }

    /**
     * Does nothing when the position is unchanged. Otherwise it sends the new position as payload
     * to both the old and the new item, e.g. moving from 1 to 3 rebinds 1 as unselected and 3 as
     * selected.
     */
    public void setSelect(int select) {
        int previousPosition = this.currentPosition;
        if (previousPosition == select) {
            return;
        }
        currentPosition = select;
        notifyItemChanged(previousPosition, select);
        notifyItemChanged(currentPosition, select);
    }
}
