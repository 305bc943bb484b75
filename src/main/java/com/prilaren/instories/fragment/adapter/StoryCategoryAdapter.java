/*
 * Shows a vertical list of story categories, each row holding a horizontal RecyclerView of that
 * category's templates. Each full bind creates a new TemplateGroupAdapter and stores it in
 * `adapters` under the category position. refreshItemWithPayload later reaches that stored adapter
 * through a payload bind, without rebuilding the row. Per-category sets in `seenPositions` record
 * which template positions have already logged an exposure event while scrolling. setListeners has
 * to be called before rows are bound, because its listeners are passed to new adapters and used on
 * "See all" clicks.
 */
package com.prilaren.instories.fragment.adapter;

import android.content.Context;
import android.util.SparseArray;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.prilaren.instories.R;
import com.prilaren.instories.configmodel.StoryCategory;
import com.prilaren.instories.manager.Analytics;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

public class StoryCategoryAdapter extends RecyclerView.Adapter<StoryCategoryAdapter.ViewHolder>{

    private List<StoryCategory> categories;
    private Context context;
    private CategoryClickListener categoryListener;
    private TemplateGroupAdapter.OnGroupClickListener templateGroupListener;
    /**
     * Maps category position to the adapter created at its last full bind; each full bind replaces
     * the entry.
     */
    public SparseArray<TemplateGroupAdapter> adapters = new SparseArray<>();
    /**
     * One set per category index, sized once in the constructor to the initial category count.
     * Each set holds template positions already logged for that row.
     */
    private List<Set<Integer>> seenPositions = new ArrayList<>();

    public StoryCategoryAdapter(Context context, List<StoryCategory> categories) {
        this.context = context;
        this.categories = categories;

        for(int i = 0 ; i < categories.size() ; i++){
            seenPositions.add(new HashSet<Integer>());
        }
    }


    public void refreshItemWithPayload(int layoutPosition_category, int layoutPosition_template) {
        // The template position travels as the payload, so the partial-bind overload updates just
        // that item inside the row.
        notifyItemChanged(layoutPosition_category, layoutPosition_template);
    }

    @Override
    public void onBindViewHolder(@NonNull ViewHolder holder, final int position) {
        holder.setData(position);
        holder.bindSeeAllClick(position);
    }

    @Override
    public int getItemCount() {
        return categories.size();
    }

    @Override
    public int getItemViewType(int position) {
        return R.layout.item_story_category_recycler;
    }

    @Override
    public void onBindViewHolder(@NonNull ViewHolder holder, int position, @NonNull List<Object> payloads) {
        // An empty payload list means a full rebind. Otherwise each payload is a template position
        // forwarded to the row's stored adapter, which needs an earlier full bind to have stored
        // it.
        if(payloads.isEmpty()){
            onBindViewHolder(holder, position);
        }else{
            for (int i=0;i<payloads.size();i++){
                int post_adapter1 = (int) payloads.get(i);
                adapters.get(position).notifyData(post_adapter1);
            }
        }
    }

    @NonNull
    @Override
    public ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(context).inflate(viewType, parent, false);
        return new ViewHolder(view);
    }

    protected class ViewHolder extends RecyclerView.ViewHolder{
        private TextView categoryName;
        private LinearLayout seeAllLayout;
        private RecyclerView templateRecycler;
        private RecyclerView.OnScrollListener scrollListener;

        public ViewHolder(View itemView) {
            super(itemView);
            categoryName = itemView.findViewById(R.id.tv_category_name);
            seeAllLayout = itemView.findViewById(R.id.ll_see_all);
            templateRecycler = itemView.findViewById(R.id.recycler_template_group);
        }

        public void bindSeeAllClick(final int position){
            final StoryCategory category = categories.get(position);
            seeAllLayout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The category index comes from the tag set in setData. The last completely
                    // visible template index is logged 1-based, e.g. index 4 logs "_5_曝光".
                    int adapterpos = (int) templateRecycler.getTag() ;
                    LinearLayoutManager layoutManager = (LinearLayoutManager)templateRecycler.getLayoutManager();
                    int adapter_postion = layoutManager.findLastCompletelyVisibleItemPosition();

                    Analytics.logEditPageEvent("首页_SeeAll_分类"+ categories.get(adapterpos).categoryName + "_" + (adapter_postion+1 ) + "_曝光");
                    Analytics.logEditPageEvent("首页_SeeAll_分类"+ categories.get(adapterpos).categoryName +"_点击");
                    // Called without a null check, so setListeners must run before this click can
                    // happen.
                    categoryListener.onCategoryClick(category);
                }
            });
        }

        public void setData(final int layoutPosition_category) {
            final StoryCategory category = categories.get(layoutPosition_category);
            categoryName.setText(category.categoryName);
            // A new adapter is built on every full bind and takes the group click listener that
            // was current at that moment.
            TemplateGroupAdapter adapter = new TemplateGroupAdapter(context, category,layoutPosition_category);
            adapter.setOnGroupClickListener(templateGroupListener);
            adapters.put(layoutPosition_category,adapter);
            templateRecycler.setTag(layoutPosition_category);
            templateRecycler.setFocusable(false);
            templateRecycler.setFocusableInTouchMode(false);
            templateRecycler.setAdapter(adapter);
            templateRecycler.setLayoutManager(new LinearLayoutManager(context, RecyclerView.HORIZONTAL, false) {
                @Override
                public boolean canScrollHorizontally() {
                    return true;
                }
            });
            // The old listener is removed first so a recycled holder does not stack listeners from
            // earlier categories.
            if (scrollListener != null) templateRecycler.removeOnScrollListener(scrollListener);
            scrollListener = new RecyclerView.OnScrollListener() {
                @Override
                public void onScrolled(@NonNull RecyclerView recyclerView, int dx, int dy) {
                    super.onScrolled(recyclerView, dx, dy);

                    int adapterpos = (int) recyclerView.getTag() ;        //类型
                    Set<Integer> seen=seenPositions.get(adapterpos);


                    RecyclerView.LayoutManager layoutManager = recyclerView.getLayoutManager();
                    if (layoutManager == null) return;
                    int adapter_postion = ((LinearLayoutManager)layoutManager).findLastCompletelyVisibleItemPosition();

                    // While scrolling forward, the newly last fully visible position is logged
                    // once per category.
                    if(dx > 0 && !seen.contains(adapter_postion) ) {
                        seen.add(adapter_postion);
                        String name = categories.get(adapterpos).categoryName;
                        Analytics.logEditPageEvent("首页_分类"+ name +"_" + (adapter_postion+1 ) + "_曝光");
                    } else if (dx < 0 ) {                                   //右滑
                        // Positions past the current last visible one are forgotten so they log
                        // again when scrolled back into view. Example: with 6 templates and last
                        // visible 2, positions 3–5 are removed.
                        for (int i=adapter_postion+1; i < category.templateIds.size(); i++){
                            seen.remove(i);
                        }
                    }
                }
            };
            templateRecycler.addOnScrollListener(scrollListener);
        }
    }

    public void setListeners(CategoryClickListener categoryListener, TemplateGroupAdapter.OnGroupClickListener templateGroupListener) {
        this.categoryListener = categoryListener;
        this.templateGroupListener = templateGroupListener;
    }

    public interface CategoryClickListener{
        void onCategoryClick(StoryCategory category);
    }
}
