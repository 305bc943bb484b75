/*
 * Shows the list of text animation categories and highlights the one whose name matches
 * selectedCategory. Each item view is tagged with its adapter position. A tap looks up the
 * category at that position, stores its name, redraws every row, and reports the position to the
 * listener. setSelectedCategory changes the highlight without notifying the listener.
 */
package com.garviria.animatedstory.adapter;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.garviria.animatedstory.animation.entity.AnimationCategory;
import com.garviria.instories.R;
import com.prilaren.instories.MyApplication;

import java.util.List;

public class TextAnimationCategoryAdapter extends RecyclerView.Adapter<TextAnimationCategoryAdapter.GroupViewHolder> implements View.OnClickListener {
    private List<AnimationCategory> categories;
    /**
     * Matched by name, not by index. "All" is highlighted at start only if a category with exactly
     * that name exists.
     */
    private String selectedCategory = "All";
    private OnCategoryClickListener listener;

    public TextAnimationCategoryAdapter(List<AnimationCategory> list, OnCategoryClickListener listener) {
        this.categories = list;
        this.listener = listener;
    }

    @Override
    public void onBindViewHolder(final GroupViewHolder holder, int position) {
        AnimationCategory animationCategory = categories.get(position);
        // The position stored here is what onClick reads back to find the tapped category.
        holder.itemView.setTag(position);
        holder.bind(animationCategory);
    }

    @Override
    public GroupViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(MyApplication.appContext).inflate(viewType, parent, false);
        view.setOnClickListener(this);
        return new GroupViewHolder(view);
    }

    public class GroupViewHolder extends RecyclerView.ViewHolder {
        private TextView titleView;
        private ImageView bgImage;

        public GroupViewHolder(View itemView) {
            super(itemView);
            bgImage = itemView.findViewById(R.id.iv_bg);
            titleView = itemView.findViewById(R.id.tv_category);
        }

        public void bind(AnimationCategory category) {
            titleView.setText(category.categoryName);
            // Uses equals on categoryName, so a category with a null name would throw here.
            if (category.categoryName.equals(selectedCategory)) {
                titleView.setSelected(true);
                bgImage.setSelected(true);
            } else {
                titleView.setSelected(false);
                bgImage.setSelected(false);
            }
        }
    }

    public void setSelectedCategory(String category) {
        if (!selectedCategory.equals(category)) {
            selectedCategory = category;

            // Rebinds every row, since both the old and the new highlight may need to change.
            notifyDataSetChanged();
        }
    }

    @Override
    public int getItemCount() {
        return categories.size();
    }

    @Override
    public int getItemViewType(int position) {
        // The layout id is used as the view type, and onCreateViewHolder inflates it directly.
        return R.layout.item_text_animation_group;
    }

    @Override
    public void onClick(View v) {
        int position = (int) v.getTag();
        // Reselecting the current category is ignored, so the listener fires only on an actual
        // change.
        if (!selectedCategory.equals(categories.get(position).categoryName)) {
            selectedCategory = categories.get(position).categoryName;
            notifyDataSetChanged();
            if (listener != null) {
                listener.onCategoryClick(position);
            }
        }
    }

    public interface OnCategoryClickListener {
        void onCategoryClick(int position);
    }
}
