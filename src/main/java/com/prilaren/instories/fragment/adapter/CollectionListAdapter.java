/*
 * Lists template groups as a two-column card grid, optionally led by a full-width "no result"
 * header. When hasResults is false, the header takes position 0 and every data index is the
 * adapter position minus one; getItemCount, onBindViewHolder and the click handler all apply this
 * shift. View types are layout resource ids, so onCreateViewHolder inflates viewType directly.
 * Binding logs a one-time analytics event per group, loads a bundled thumbnail from assets with
 * Glide and sets the lock and animation badges. setData swaps the list without notifying, so the
 * caller must refresh the view.
 */
package com.prilaren.instories.fragment.adapter;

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
import com.prilaren.instories.configmodel.TemplateGroup;
import com.prilaren.instories.manager.Analytics;
import com.prilaren.instories.manager.DataManager;
import com.prilaren.instories.util.DisplayUtils;

import java.util.List;

public class CollectionListAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    private Context context;
    private List<TemplateGroup> templateGroups;
    private OnGroupClickListener itemClickListener;
    /**
     * False adds the header row, e.g. 5 groups give 6 rows.
     */
    private boolean hasResults;

    public CollectionListAdapter(Context context, List<TemplateGroup> templateGroups, boolean hasResults) {
        this.context = context;
        this.templateGroups = templateGroups;
        this.hasResults = hasResults;
    }

    public void setOnItemClickListener(OnGroupClickListener listener) {
        this.itemClickListener = listener;
    }

    public void setData(List<TemplateGroup> datas, boolean hasResults) {
        this.templateGroups = datas;
        this.hasResults = hasResults;
    }

    @Override
    public int getItemCount() {
        if (hasResults) {
            return templateGroups.size();
        }
        return templateGroups.size() + 1;
    }

    @Override
    public int getItemViewType(int position) {
        if (!hasResults && position == 0) {
            return R.layout.item_collection_no_result_head_view;
        } else {
            return R.layout.item_collection_view;
        }
    }

    @Override
    public void onAttachedToRecyclerView(@NonNull final RecyclerView recyclerView) {
        // Only a GridLayoutManager gets the span override; under other managers the header is laid
        // out as an ordinary row.
        RecyclerView.LayoutManager manager = recyclerView.getLayoutManager();
        if (manager instanceof GridLayoutManager) {
            final GridLayoutManager gridLayoutManager = (GridLayoutManager) manager;
            // The previous lookup is kept so data rows keep whatever spans were configured before
            // this adapter attached.
            final GridLayoutManager.SpanSizeLookup originalSizeLookup = gridLayoutManager.getSpanSizeLookup();

            gridLayoutManager.setSpanSizeLookup(new GridLayoutManager.SpanSizeLookup() {
                @Override
                public int getSpanSize(int postion) {
                    int type = getItemViewType(postion);
                    if (type == R.layout.item_collection_no_result_head_view) {
                        // The header fills every column of its row.
                        return gridLayoutManager.getSpanCount();
                    } else if (originalSizeLookup != null) {
                        return originalSizeLookup.getSpanSize(postion);
                    }

                    // One column when no earlier lookup exists.
                    return 1;
                }
            });

            gridLayoutManager.setSpanCount(gridLayoutManager.getSpanCount());
        }
    }

    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {
        if (holder instanceof CollectionListViewHolder) {
            // Maps the position to a list index, e.g. position 3 reads group 2 when the header is
            // present.
            int id = position;
            if (!hasResults) {
                id--;
            }

            // The click listener, attached once per view, reads this position back from the tag.
            holder.itemView.setTag(position);
            ((CollectionListViewHolder) holder).bind(templateGroups.get(id));
        }
    }

    @NonNull
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, final int viewType) {
        View view = LayoutInflater.from(context).inflate(viewType, parent, false);

        if (!hasResults && viewType == R.layout.item_collection_no_result_head_view) {
            return new CollectionListNoResultHeadViewHolder(view);
        } else {
            // Card width is half the screen minus 20dp, and the height keeps a 176:256 ratio. E.g.
            // on a 1080px screen at 3x density, the card is (1080-60)/2 = 510 wide and
            // 510*256/176f = 741 high after truncation.
            view.getLayoutParams().width = (DisplayUtils.getScreenWidth() - DisplayUtils.dpToPx(20)) / 2;
            view.getLayoutParams().height = (int) ((DisplayUtils.getScreenWidth() - DisplayUtils.dpToPx(20)) / 2 * 256 / (176f));
            view.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Only data cards get this listener, so the tag here comes from a data row
                    // bound in onBindViewHolder.
                    int position = (int) v.getTag();
                    if (!hasResults) {
                        position--;
                    }
                    // The click is dropped when no listener is set or the index falls outside the
                    // current list.
                    if (itemClickListener != null && position < templateGroups.size()) {
                        itemClickListener.onGroupClick(templateGroups.get(position));
                    }
                }
            });
            return new CollectionListViewHolder(view);
        }
    }

    public class CollectionListViewHolder extends RecyclerView.ViewHolder {
        private ImageView collectionImage;
        private TextView titleView;
        private ImageView lockFlag;
        private ImageView moveFlag;

        public CollectionListViewHolder(View view) {
            super(view);
            collectionImage = (ImageView) view.findViewById(R.id.collection_image);
            titleView = (TextView) view.findViewById(R.id.title_name);
            lockFlag = (ImageView) view.findViewById(R.id.lock_flag);
            moveFlag = (ImageView) view.findViewById(R.id.move_flag);
        }

        public void bind(TemplateGroup templateGroup) {
            // isShow lives on the group object, so the display event fires once per group instance
            // rather than once per bind.
            if (!templateGroup.isShow) {
                // The event name appends the group name with spaces and apostrophes turned into
                // underscores.
                String event = "模板展示情况_普通模板展示_" + templateGroup.groupName.replace(" ", "_").replace("'", "_");
                Analytics.logEvent(event);
                templateGroup.isShow = true;
            }

            // Highlight takes precedence over animation; e.g. an animated, non-highlight group
            // with id 7 gets collection_animated_thumbnail_7.png.
            String thumbnail = String.format("collection_template_thumbnail_%s.png", templateGroup.groupId);
            if (templateGroup.isHighlight) {
                thumbnail = String.format("collection_highlight_thumbnail_%s.png", templateGroup.groupId);
            } else if (templateGroup.isAnimation) {
                thumbnail = String.format("collection_animated_thumbnail_%s.png", templateGroup.groupId);
            }
            thumbnail = "file:///android_asset/collection_thumbnail/" + thumbnail;

            Glide.with(context).load(thumbnail).into(collectionImage);
            String title = templateGroup.groupName;
            titleView.setText(title);

            // Here true means usable: groups with a null or empty product id, animated groups that
            // pass canUseProduct, or other groups that pass isVipProduct.
            boolean lock;
            if (templateGroup.isAnimation) {
                lock = templateGroup.productIdentifier == null ||
                        templateGroup.productIdentifier.equals("") || DataManager.getInstance().canUseProduct(templateGroup.productIdentifier);
            } else {
                lock = templateGroup.productIdentifier == null ||
                        templateGroup.productIdentifier.equals("") || DataManager.getInstance().isVipProduct(templateGroup.productIdentifier);
            }

            // The lock badge appears only when the group is not usable.
            lockFlag.setVisibility(lock ? View.INVISIBLE : View.VISIBLE);
            if (templateGroup.isAnimation) {
                moveFlag.setVisibility(View.VISIBLE);
            } else {
                moveFlag.setVisibility(View.INVISIBLE);
            }
        }
    }

    /**
     * The header holder has nothing to bind.
     */
    public class CollectionListNoResultHeadViewHolder extends RecyclerView.ViewHolder {

        public CollectionListNoResultHeadViewHolder(View view) {
            super(view);
        }
    }

    public interface OnGroupClickListener {
        void onGroupClick(TemplateGroup templateGroup);
    }
}
