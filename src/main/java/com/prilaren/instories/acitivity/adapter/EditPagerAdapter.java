/*
 * Feeds a ViewPager with the editor's composition pages followed by one extra view used to add a
 * page. Views are added to and removed from the container directly, and each view object serves as
 * its own page key. The pages list is held by reference, so the caller changes it and then calls
 * notifyDataSetChanged.
 */
package com.prilaren.instories.acitivity.adapter;

import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.viewpager.widget.PagerAdapter;

import com.prilaren.instories.widget.CompositionView;

import java.util.List;

public class EditPagerAdapter extends PagerAdapter {

    private List<CompositionView> pages;
    private View addPageView;

    public EditPagerAdapter(List<CompositionView> pages, View addPageView) {
        this.pages = pages;
        this.addPageView = addPageView;
    }

    @Override
    public int getCount() {
        // One more than the page list: with 3 pages, positions 0 to 2 are compositions and
        // position 3 is the add view.
        return pages.size() + 1;
    }

    @Override
    public boolean isViewFromObject(@NonNull View view, @NonNull Object object) {
        return view == object;
    }

    @NonNull
    @Override
    public Object instantiateItem(@NonNull ViewGroup container, int position) {
        if (position < pages.size()) {
            container.addView(pages.get(position));
            return pages.get(position);
        } else {
            container.addView(addPageView);
            return addPageView;
        }
    }

    @Override
    public void destroyItem(@NonNull ViewGroup container, int position, Object object) {
        container.removeView((View) object);
    }

    /**
     * Reporting POSITION_NONE makes the ViewPager destroy and re-create every page on
     * notifyDataSetChanged, so inserted or removed pages show up.
     */
    @Override
    public int getItemPosition(@NonNull Object object) {
        return POSITION_NONE;
    }
}
