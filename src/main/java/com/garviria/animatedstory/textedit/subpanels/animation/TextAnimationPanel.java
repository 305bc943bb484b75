/*
 * Shows animation categories as a row of tabs above a set of three-column grid pages, one page per
 * category, and reports the animation the user taps. Categories are read once from ConfigManager
 * during construction. They set both the tab items and the pager's page count. Tab clicks move the
 * pager, and page changes move the tab highlight, so the two stay in step. The selected id lives
 * in this panel and is pushed into every live page's TextAnimationAdapter whenever it changes,
 * whether from a tap or from setSelectedAnimationId.
 */
package com.garviria.animatedstory.textedit.subpanels.animation;

import android.content.Context;
import android.graphics.Color;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager.widget.PagerAdapter;
import androidx.viewpager.widget.ViewPager;

import com.garviria.animatedstory.adapter.TextAnimationAdapter;
import com.garviria.animatedstory.animation.entity.AnimationCategory;
import com.garviria.animatedstory.view.NoScrollViewPager;
import com.garviria.animatedstory.view.VerticalRecyclerView;
import com.garviria.instories.R;
import com.prilaren.instories.util.DisplayUtils;
import com.welmerel.hgy.view.TabBar;

import app.cache.ConfigManager;

import java.util.ArrayList;
import java.util.List;

public class TextAnimationPanel extends LinearLayout {
    private static final String TAG = "TextAnimationPanel";
    /**
     * Receives the animation id of each tapped grid cell; the same id is also kept as the panel's
     * selection.
     */
    public interface AnimationCallback {
        void onAnimationPicked(String name);
    }

    /**
     * Read once during construction and never reloaded; its order fixes both the tab order and the
     * page index of each category.
     */
    List<AnimationCategory> categories;
    private TabBar tabBar;
    private NoScrollViewPager viewPager;
    private AnimationPagerAdapter adapter;

    /**
     * Null until a tap or setSelectedAnimationId; pages created while it is null get no selection
     * applied.
     */
    private String selectedAnimationId;

    private AnimationCallback callback;

    public TextAnimationPanel(Context context) {
        super(context);
        init();
    }

    public TextAnimationPanel(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    /**
     * Order matters: categories must be loaded before the tab bar and pager, because both size
     * themselves from it. The tab actions refer to viewPager, which is only assigned afterwards,
     * but they run on click, not here.
     */
    private void init() {
        setOrientation(VERTICAL);
        loadCategories();
        initTabBar();
        initViewPager();
    }

    private void loadCategories() {
        categories = ConfigManager.getInstance().getAnimationCategories();
    }

    private void initTabBar() {
        tabBar = new TabBar(getContext());
        addView(tabBar);

        // addView has already given the tab bar LinearLayout params, so the cast holds and the
        // fields are edited in place.
        LayoutParams lp = (LayoutParams) tabBar.getLayoutParams();
        lp.width = LayoutParams.MATCH_PARENT;
        lp.height = DisplayUtils.dpToPx( 50);
        lp.topMargin = DisplayUtils.dpToPx( 6);

        final List<TabBar.Item> items = new ArrayList<>();
        for (AnimationCategory category : categories) {
            TabBar.Item item = new TabBar.Item();
            item.title = category.categoryName;
            // indexOf runs at click time, after the loop has filled items, so it yields the
            // category index, which is also the matching page position.
            item.action = () -> viewPager.setCurrentItem(items.indexOf(item));
            items.add(item);
        }

        tabBar.viewProvider = (context, item) -> {
            TextView ret = new TextView(context);
            ret.setText(item.title);
            ret.setTextSize(16);
            ret.setTextColor(com.prilaren.instories.util.ColorConverter.createSelectorColor(
                            Color.parseColor("#6060D8"), Color.WHITE));
            ret.setBackground(getResources().getDrawable(R.drawable.text_tag_anim_bg));
            ret.setGravity(Gravity.CENTER);
            return ret;
        };
        tabBar.margin = DisplayUtils.dpToPx(17);
        tabBar.inset = DisplayUtils.dpToPx(10);
        tabBar.itemWidth = DisplayUtils.dpToPx(83);

        tabBar.itemHeight = DisplayUtils.dpToPx(30);
        tabBar.optional = true;
        tabBar.setItems(items);
        // Highlights the first tab to match the pager, which opens on page 0.
        tabBar.switchTo(0);
    }

    private void initViewPager() {
        viewPager = new NoScrollViewPager(getContext());

        addView(viewPager);
        LayoutParams lp = (LayoutParams) viewPager.getLayoutParams();
        lp.width = LayoutParams.MATCH_PARENT;
        // Weight 1 lets the pager take the height left below the 50 dp tab bar.
        lp.weight = 1;
        adapter = new AnimationPagerAdapter();
        viewPager.setAdapter(adapter);
        viewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageSelected(int position) {
                // Keeps the highlighted tab in step when the page changes by any route.
                tabBar.switchTo(position);
            }

            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

            }

            @Override
            public void onPageScrollStateChanged(int state) {
            }
        });
    }

    /**
     * Updates every live page before notifying the callback, so the tapped cell is already marked
     * when the listener runs; without a callback the selection still changes.
     */
    private void onAnimationClicked(String animationId) {
        selectedAnimationId = animationId;
        adapter.updateSelection();

        if (callback != null) {
            callback.onAnimationPicked(animationId);
            String message = "onClickAnimation: " + animationId;
        }
    }

    /**
     * Builds one grid page per category and remembers the pages it has created, so selection
     * changes can reach them.
     */
    class AnimationPagerAdapter extends PagerAdapter {
        /**
         * Holds only pages that are currently attached: instantiateItem adds them and destroyItem
         * removes them, so updateSelection never touches a discarded page.
         */
        private ArrayList<RecyclerView> pages = new ArrayList<>();

        /**
         * Pushes the current selectedAnimationId into each live page's adapter and restarts its
         * animations; pages whose adapter is missing are skipped.
         */
        public void updateSelection() {
            for (RecyclerView page : pages) {
                TextAnimationAdapter adapter = (TextAnimationAdapter) page.getAdapter();
                if (adapter != null) {
                    adapter.setSelectedText(selectedAnimationId);
                    adapter.startAnimations();
                }
            }
        }


        @Override
        public void destroyItem(@NonNull ViewGroup container, int position, @NonNull Object object) {
            // The object is the RecyclerView returned by instantiateItem, so it can be removed
            // from pages by identity and from the container directly.
            pages.remove(object);
            container.removeView((RecyclerView) object);
        }

        @Override
        public int getCount() {
            return categories.size();
        }

        @NonNull
        @Override
        public Object instantiateItem(@NonNull ViewGroup container, int position) {

            VerticalRecyclerView thiz = new VerticalRecyclerView(getContext());
            GridLayoutManager gridLayoutManager = new GridLayoutManager(getContext(), 3);
            thiz.setLayoutManager(gridLayoutManager);
            thiz.addItemDecoration(new RecyclerView.ItemDecoration() {
                // First row gets top spacing, outer columns get side spacing
                @Override
                public void getItemOffsets(@NonNull Rect outRect, @NonNull View view, @NonNull RecyclerView parent, @NonNull RecyclerView.State state) {
                    // Example: position 4 gives lang 1 and col 1, so no offset; position 5 gives
                    // col 2 and a 10 dp right inset. A view with no adapter position (-1) gives
                    // lang 0 and col -1, so it gets only the top offset.
                    int pos = parent.getChildAdapterPosition(view);
                    int lang = pos / 3;
                    int col = pos % 3;
                    if (lang == 0) {
                        outRect.top = DisplayUtils.dpToPx( 6);
                    }
                    if (col == 0) {
                        outRect.left = DisplayUtils.dpToPx( 10);
                    } else if (col == 2) {
                        outRect.right = DisplayUtils.dpToPx( 10);
                    }
                }
            });


            AnimationCategory category = categories.get(position);
            List<String> items = category.animationIdArray;
            // Clicks from every page go back to onAnimationClicked, which owns the shared
            // selection.
            TextAnimationAdapter adapter = new TextAnimationAdapter(items, getContext(), TextAnimationPanel.this::onAnimationClicked);
            // Applies a selection made earlier, so a page created after the user picked something
            // shows it already marked.
            if (selectedAnimationId != null) {
                adapter.setSelectedText(selectedAnimationId);
            }
            thiz.setAdapter(adapter);
            thiz.setTag(position);
            ViewGroup.LayoutParams params = new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
            thiz.setLayoutParams(params);
            container.addView(thiz);
            // Registered so updateSelection can reach this page until destroyItem drops it.
            pages.add(thiz);
            return thiz;
        }

        @Override
        public boolean isViewFromObject(@NonNull View view, @NonNull Object object) {
            // The page view is itself the key object, so an identity comparison is enough.
            return view == object;
        }

        @Override
        public void setPrimaryItem(@NonNull ViewGroup container, int position, @NonNull Object object) {
            super.setPrimaryItem(container, position, object);
        }
    }

    public void setCallback(AnimationCallback callback) {
        this.callback = callback;
    }

    /**
     * Works at any time after construction, because init has already created the adapter; pages
     * created later pick the id up in instantiateItem. The callback is not invoked here.
     */
    public void setSelectedAnimationId(String selectedAnimationId) {
        this.selectedAnimationId = selectedAnimationId;
        adapter.updateSelection();
    }
}
