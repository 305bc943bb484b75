/*
 * Shows one group of highlight cover templates as a titled five-column grid and reports taps to a
 * HomeStyleViewCallback. The TemplateGroup is fixed at construction and drives both the title and
 * the adapter. Each tap is checked with HighlightVipChecks to choose between a purchase prompt and
 * a normal selection. refresh only re-notifies the adapter and never replaces the group.
 */
package com.prilaren.instories.widget;

import android.content.Context;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.prilaren.instories.R;
import com.prilaren.instories.configmodel.TemplateGroup;
import com.prilaren.instories.fragment.adapter.HomeHighlightAdapter;
import com.prilaren.instories.util.HighlightVipChecks;

public class HighlightHomeStyleView extends FrameLayout implements View.OnClickListener {
    private HomeHighlightAdapter homeStoryAdapter;

    private Context context;
    private TextView tvGroup;
    private RecyclerView recyclerView;
    private TemplateGroup templateGroup;

    private HomeStyleViewCallback callback;

    /**
     * templateGroup must be non-null, with a non-null groupName, since init reads it before the
     * constructor returns.
     */
    public HighlightHomeStyleView(@NonNull Context context, @Nullable AttributeSet attrs, int defStyleAttr, TemplateGroup templateGroup) {
        super(context, attrs, defStyleAttr);
        this.context = context;
        this.templateGroup = templateGroup;

        init();
    }

    public HighlightHomeStyleView(@NonNull Context context, @Nullable AttributeSet attrs, TemplateGroup templateGroup) {
        this(context, attrs, 0, templateGroup);

    }

    public HighlightHomeStyleView(@NonNull Context context, TemplateGroup templateGroup) {
        this(context, null, templateGroup);
    }

    private void init() {
        View rootView = LayoutInflater.from(context).inflate(R.layout.item_highlight_template, this, true);

        tvGroup = rootView.findViewById(R.id.tv_group);
        recyclerView = rootView.findViewById(R.id.recycler_view);

        // Drops " Cover" for display, e.g. "Travel Cover" becomes "Travel"; replace removes every
        // occurrence, not only a trailing one.
        String groupTitle = templateGroup.groupName.replace(" Cover", "");
        tvGroup.setText(groupTitle);

        initRecyclerView();
    }

    private void initRecyclerView() {
        homeStoryAdapter = new HomeHighlightAdapter(templateGroup, new HomeHighlightAdapter.OnHighlightClickListener() {
            @Override
            public void onHighlightClick(int position) {
                // A non-empty locked material tag means the item needs a purchase and goes to
                // onClickItemToPur; null or empty means it is free, and the same position goes to
                // onClickItem.
                String vipMaterial = HighlightVipChecks.findLockedMaterial(position);
                if (!TextUtils.isEmpty(vipMaterial)) {
                    //pur
                    if (callback != null) {
                        callback.onClickItemToPur(vipMaterial);
                    }
                } else {
                    if (callback != null) {
                        callback.onClickItem(position);
                    }
                }
            }
        }, context);
        recyclerView.setLayoutManager(new GridLayoutManager(context, 5));
        recyclerView.setAdapter(homeStoryAdapter);
        // Lets the grid scroll with its parent instead of on its own.
        recyclerView.setNestedScrollingEnabled(false);
    }



    @Override
    public void onClick(View v) {

    }

    /**
     * Rebinds every cell against the same group; the adapter exists once construction has
     * finished.
     */
    public void refresh() {
        if (homeStoryAdapter != null) {
            homeStoryAdapter.notifyDataSetChanged();
        }
    }

    public void setCallback(HomeStyleViewCallback callback) {
        this.callback = callback;
    }

    public interface HomeStyleViewCallback {
        void onClickItem(int position);

        void onClickItemToPur(String onlyGetPurMaterialTag);
    }
}
