/*
 * Pages a ViewPager through template groups, each page a two-column grid of templates backed by
 * its own TemplatesAdapter. Binding a page hands the group's template ids to that adapter and asks
 * it to show a lock when the group has a purchase SKU that DataManager does not report as a VIP
 * product. Item clicks on any page reach the single TemplateClickListener carrying only the
 * position within that grid, so the call itself does not say which page was tapped.
 */
package com.prilaren.instories.acitivity.adapter;

import am.util.viewpager.adapter.RecyclePagerAdapter;

import android.view.LayoutInflater;
import android.view.ViewGroup;

import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.prilaren.instories.R;
import com.prilaren.instories.configmodel.SelectTemplateGroup;
import com.prilaren.instories.fragment.adapter.OnItemClickListener;
import com.prilaren.instories.fragment.adapter.TemplatesAdapter;
import com.prilaren.instories.manager.DataManager;
import com.prilaren.utils.AppContextHolder;

import java.util.ArrayList;
import java.util.List;

public class SelectTemplateViewpagerAdapter extends RecyclePagerAdapter<SelectTemplateViewpagerAdapter.TemplatePageHolder> {

    /**
     * One entry per page; must be non-null, since getItemCount reads its size.
     */
    private List<SelectTemplateGroup> groups;

    private SelectTemplateViewpagerAdapter.TemplateClickListener listener;

    public SelectTemplateViewpagerAdapter(List<SelectTemplateGroup> groups, SelectTemplateViewpagerAdapter.TemplateClickListener listener) {
        this.groups = groups;
        this.listener = listener;
    }

    @Override
    public int getItemCount() {
        return groups.size();
    }

    @Override
    public void onBindViewHolder(TemplatePageHolder holder, int position) {
        holder.bind(groups.get(position));
    }

    @Override
    public TemplatePageHolder onCreateViewHolder(ViewGroup container, int position) {
        // Builds a fresh holder; position is not used here, and data arrives in onBindViewHolder.
        return new TemplatePageHolder(container);
    }


    class TemplatePageHolder extends RecyclePagerAdapter.PagerViewHolder implements OnItemClickListener {

        private RecyclerView contentList;
        private TemplatesAdapter templatesAdapter;

        public TemplatePageHolder(ViewGroup group) {
            super(LayoutInflater.from(group.getContext()).inflate(R.layout.fragment_templates, group, false));
            contentList = itemView.findViewById(R.id.content_list);
            // Starts empty; bind fills it through updateData, so the holder can be reused for any
            // group.
            templatesAdapter = new TemplatesAdapter(AppContextHolder.context, new ArrayList<>(), false);
            templatesAdapter.setOnItemClickListener(this);
            contentList.setLayoutManager(new GridLayoutManager(group.getContext(), 2));
            contentList.setAdapter(templatesAdapter);
        }

        public void bind(SelectTemplateGroup templateGroup) {

            String purchaseSku = templateGroup.purchaseSku;
            boolean needShowLock = false;
            // A null or empty SKU marks a free group; otherwise the group is locked unless the SKU
            // is a VIP product.
            if (purchaseSku != null
                    && !purchaseSku.equals("")
                    && !DataManager.getInstance().isVipProduct(purchaseSku)) {
                needShowLock = true;
            }

            templatesAdapter.updateData(templateGroup.templateIds, needShowLock);
        }

        @Override
        public void onItemClick(int position) {
            if (listener != null) {
                listener.onTemplateClick(position);
            }
        }
    }

    public interface TemplateClickListener {
        void onTemplateClick(int position);
    }
}
