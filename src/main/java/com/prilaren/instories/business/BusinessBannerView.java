/*
 * Shows a paged strip of promotional banners that advances on its own; the banners are picked from
 * TemplateManager's business models, and tapping one opens a matching activity. The constructor
 * must run loadBanners, setupViews, setupPager and startAutoScroll in that order: models is filled
 * first, then pages and dots are built from it, then the adapter and listeners are attached and
 * the timer is started. With two or more banners, models and pageViews hold a copy of the last
 * banner at the front and a copy of the first at the back, and the page listener jumps off those
 * copies so the strip loops. The timer and the page listener share currentPosition, loopPosition
 * and autoScrollTimer.
 */
package com.prilaren.instories.business;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.os.CountDownTimer;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import androidx.annotation.NonNull;
import androidx.viewpager.widget.PagerAdapter;
import androidx.viewpager.widget.ViewPager;

import com.bumptech.glide.Glide;
import com.prilaren.instories.R;
import com.prilaren.instories.business.limitfree.LimitFreeActivity;
import com.prilaren.instories.business.mothersday.CelebrateMothersdayActivity;
import com.prilaren.instories.business.storyartist.StoryArtistActivity;
import com.prilaren.instories.business.storyartist.StoryArtistIntroActivity;
import com.prilaren.instories.business.summeractivity.SummerACActivity;
import com.prilaren.instories.business.tips.TipsActivity;
import com.prilaren.instories.business.todaytrend.TodayTrendActivity;
import com.prilaren.instories.configmodel.BusinessModel;
import com.prilaren.instories.configmodel.TemplateGroup;
import com.prilaren.instories.manager.Analytics;
import com.prilaren.instories.manager.DataManager;
import com.prilaren.instories.manager.TemplateManager;
import com.prilaren.instories.util.DisplayUtils;
import com.prilaren.instories.util.LayoutUtils;

import java.util.ArrayList;
import java.util.List;

/**
 * Each banner image uses this view as its click listener and carries its banner name as a tag
 * under key R.drawable.btn_bg1.
 */
public class BusinessBannerView extends RelativeLayout implements View.OnClickListener {

    private Context context;

    private ViewPager pager;
    private LinearLayout indicatorLayout;

    /**
     * Holds one inflated page per entry of models, in the same order, so pager index i shows
     * models.get(i).
     */
    private List<View> pageViews = new ArrayList<>();
    /**
     * Model of the real banner last selected; when a padding copy is selected, its real
     * counterpart is stored instead.
     */
    private BusinessModel currentModel;
    /**
     * Filtered banners, padded with loop copies when at least two pass the filters, e.g. real
     * A,B,C become C,A,B,C,A.
     */
    private List<BusinessModel> models = new ArrayList<>();

    /**
     * Null whenever auto-scroll is stopped; the page listener uses that null state to tell a
     * user-driven selection from a timer-driven one.
     */
    private CountDownTimer autoScrollTimer;
    /**
     * Next pager index the timer will move to, not the one currently shown; it can grow past the
     * last page and is wrapped in onTick.
     */
    private int currentPosition = 0;
    /**
     * Index of the real page last selected, between 1 and size-2 while looping; the highlighted
     * dot is loopPosition-1.
     */
    private int loopPosition = 1;

    public BusinessBannerView(Context context) {
        this(context, null);
    }

    public BusinessBannerView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public BusinessBannerView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);

        this.context = context;

        // The order matters: setupViews reads models and creates pager, which setupPager then
        // configures. With no banners, setupViews hides the view and leaves pager null, and the
        // later steps return early on the empty list.
        loadBanners();
        setupViews();
        setupPager();
        startAutoScroll();
    }

    private void loadBanners() {
        // A business model is kept only if its name-specific gates pass and it falls inside its
        // show/close time window.
        for (BusinessModel model : TemplateManager.getInstance().getBusinessModels()) {
            // The Mother's Day banner appears only after DataManager reports its rate flag as
            // reached.
            if (model.name.equalsIgnoreCase("mothersday") && !(DataManager.getInstance().isMothersDayRateReached())) {
                continue;
            }

            if (model.name.equalsIgnoreCase("limitfree")) {
                // The limited-free banner needs its rate flag reached and, if its template group
                // can be found, a product that is not already owned as VIP.
                if (!DataManager.getInstance().isLimitFreeRateReached()) {
                    continue;
                }
                TemplateGroup templateGroup = TemplateManager.getInstance().getTemplateGroup(model.groupName);

                if (templateGroup == null) {
                    // Falls back to a lookup by name; if both lookups miss, the ownership check is
                    // skipped and the banner can still show.
                    templateGroup = TemplateManager.getInstance().findGroupByName(model.groupName);
                }

                if (templateGroup != null) {
                    String productId = templateGroup.productIdentifier;

                    if (DataManager.getInstance().isVipProduct(productId)) {
                        // 已订阅
                        continue;
                    }
                }
            }

            if (model.name.equalsIgnoreCase("limitfree")) {
                // Unlike the other banners, limited-free checks its window against the estimated
                // server time rather than LayoutUtils.isInTimeRange.
                long showT = LayoutUtils.parseTime(model.showTime);
                long closeT = LayoutUtils.parseTime(model.closeTme);
                // Estimated server time: last server time plus local time elapsed since it was fetched
                long currentTime = DataManager.getInstance().getServerTime() + (System.currentTimeMillis() - DataManager.getInstance().getPutGetServerTimeTime());
                // Both ends are inclusive. Example: server time 1,000,000 ms fetched when the
                // local clock read 5,000,000; at local 5,060,000 the estimate is 1,060,000, which
                // shows the banner if showT ≤ 1,060,000 ≤ closeT.
                if (currentTime >= showT && currentTime <= closeT) {
                    models.add(model);
                }
            } else if ( LayoutUtils.isInTimeRange(model.showTime, model.closeTme)) {
                models.add(model);
            }
        }

        // Pad both ends with copies so the pager can loop endlessly
        if (models.size() >= 2) {
            // Worked example: A,B,C with the last inserted at 0 gives C,A,B,C; get(1) is now A,
            // and appending it gives C,A,B,C,A. A single banner gets no copies and does not loop.
            models.add(0, models.get(models.size()-1));
            models.add(models.get(1));
        }
    }

    private void setupPager() {
        // This guard also covers pager being null, because setupViews creates pager only when
        // models is non-empty.
        if (models == null || models.isEmpty()) {
            return;
        }

        // With a limit of size-1, every page stays attached wherever the pager sits, so the
        // pre-built views in pageViews are kept rather than removed and re-added.
        pager.setOffscreenPageLimit(models.size() - 1);
        pager.setAdapter(new PagerAdapter() {
            @NonNull
            @Override
            public Object instantiateItem(@NonNull ViewGroup container, int position) {
                // Hands back the pre-built view for that position instead of inflating one;
                // isViewFromObject then matches it by identity.
                View view = pageViews.get(position);

                container.addView(view);

                return view;
            }

            @Override
            public void destroyItem(@NonNull ViewGroup container, int position, @NonNull Object object) {
                container.removeView((View) object);
            }

            @Override
            public int getCount() {
                return pageViews.size();
            }

            @Override
            public boolean isViewFromObject(@NonNull View view, @NonNull Object object) {
                return view == object;
            }
        });

        pager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

            }

            @Override
            public void onPageSelected(int position) {
                // Maps copy pages to their real counterparts. On C,A,B,C,A, position 0 gives
                // loopPosition 3 (real C) and position 4 gives 1 (real A); other positions are
                // unchanged, and the dot index is one less (2 and 0 here).
                if (models.size() >= 2) {
                    if (position == 0) {
                        loopPosition = pageViews.size()-2;
                    } else if (position == pageViews.size() - 1) {
                        loopPosition = 1;
                    } else {
                        loopPosition = position;
                    }

                    currentModel = models.get(loopPosition);
                    updateIndicator(loopPosition-1);

                    // Only a user-driven selection, made while the timer is stopped, resets the
                    // counter; on a timer-driven one, onTick has already advanced it.
                    if (autoScrollTimer == null) {
                        currentPosition = position;
                    }
                } else {
                    currentModel = models.get(position);
                    updateIndicator(position);

                    if (autoScrollTimer == null) {
                        currentPosition = position;
                    }
                }
            }

            @Override
            public void onPageScrollStateChanged(int state) {
                // Stops the timer as soon as a drag starts, so it cannot move the page under the
                // finger.
                if (state == ViewPager.SCROLL_STATE_DRAGGING) {
                    stopAutoScroll();
                } else if (state == ViewPager.SCROLL_STATE_IDLE) {
                    if (models.size() >= 2) {
                        // When motion ends, jumps without animation from a copy page to its real
                        // page (no change on real pages), so the next swipe or tick has a
                        // neighbour on both sides.
                        pager.setCurrentItem(loopPosition, false);
                    }

                    // Auto-scroll resumes after any drag or timer move settles; startAutoScroll
                    // itself refuses to create a second timer.
                    if (autoScrollTimer == null) {
                        startAutoScroll();
                    }
                }
            }
        });
    }

    @SuppressLint("InflateParams")
    private void setupViews() {
        if (models == null || models.isEmpty()) {
            setVisibility(GONE);
            return;
        }

        // The pager fills the screen width at a 750:320 aspect; e.g. a 1080 px width gives
        // 1080/750*320 = 460.8, truncated to 460 px.
        LayoutParams pagerParams = new LayoutParams(DisplayUtils.getScreenWidth(), (int) (DisplayUtils.getScreenWidth() / 750f * 320));
        pager = new ViewPager(context);
        pager.setLayoutParams(pagerParams);
        addView(pager);

        indicatorLayout = new LinearLayout(context);
        // A 30 dp dot row spans the width, pinned to the bottom edge over the pager.
        LayoutParams indicatorLayoutParams = new LayoutParams(DisplayUtils.getScreenWidth(), DisplayUtils.dp2px(30));
        indicatorLayoutParams.addRule(ALIGN_PARENT_BOTTOM);
        indicatorLayout.setLayoutParams(indicatorLayoutParams);
        indicatorLayout.setGravity(Gravity.CENTER);
        addView(indicatorLayout);

        if (models != null && !models.isEmpty()) {
            int count = 0;
            for (BusinessModel model : models) {
                View view = LayoutInflater.from(context).inflate(R.layout.view_business, null, false);

                ImageView imageView = view.findViewById(R.id.banner_image);
                // The asset path is built for every banner but is loaded only in the final
                // fallback branch.
                String identifier = "file:///android_asset/businessimage/" + model.bannerImageName;
                // The Mother's Day page gets no image but still gets the click listener and tag
                // below.
                if (model.name.equalsIgnoreCase("mothersday")) {
                    // No image is loaded for the Mother's Day banner
                } else if (model.name.equalsIgnoreCase("story_artist_intro")) {
                    Glide.with(context).load(R.drawable.storyartist_intro).into(imageView);
                } else if (model.name.equalsIgnoreCase("story_artist_show")) {
                    Glide.with(context).load(R.drawable.storyartist_show).into(imageView);
                } else if (model.name.equalsIgnoreCase("summer_ac")) {
                    Glide.with(context).load(R.drawable.banner_summer_ac).into(imageView);
                } else {
                    Glide.with(context).load(identifier).into(imageView);
                }
                imageView.setOnClickListener(this);
                // onClick reads the name back with the same tag key to choose the target activity.
                imageView.setTag(R.drawable.btn_bg1, model.name);

                pageViews.add(view);

                // Dots go only on real pages. One banner gets a single dot; when padded, indices
                // 1..size-2 get dots, so C,A,B,C,A gives three dots, and dot i belongs to page
                // i+1.
                if (models.size() == 1 || (count > 0 && count < models.size() - 1)) {
                    ImageView indicator = new ImageView(context);
                    LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(DisplayUtils.dp2px(6), DisplayUtils.dp2px(6));
                    params.setMargins(DisplayUtils.dp2px(10), 0, 0, 0);
                    indicator.setLayoutParams(params);

                    indicator.setBackground(context.getResources().getDrawable(R.drawable.point_default));

                    indicatorLayout.addView(indicator);
                }

                count++;
            }
        }

        // Highlights the first dot before any page-selection event has fired.
        updateIndicator(0);
    }

    private void updateIndicator(int position) {
        // Highlights only the dot at position and resets all others; a position outside
        // 0..childCount-1 leaves every dot in its default state.
        for (int i = 0; i < indicatorLayout.getChildCount(); i++) {
            View view = indicatorLayout.getChildAt(i);

            if (view instanceof ImageView) {
                ImageView imageView = (ImageView) view;
                if (i == position) {
                    imageView.setBackground(context.getResources().getDrawable(R.drawable.point_selected));
                } else {
                    imageView.setBackground(context.getResources().getDrawable(R.drawable.point_default));
                }
            }
        }
    }

    public void stopAutoScroll() {
        if (autoScrollTimer != null) {
            // After a tick, currentPosition points one past the page on screen, so stepping back
            // leaves it on the shown page when the user takes over.
            if (currentPosition > 0) {
                currentPosition -= 1;
            }

            autoScrollTimer.cancel();
            autoScrollTimer = null;
        }
    }

    public void startAutoScroll() {
        // Returns early when a timer already exists, so callers may invoke this repeatedly; with
        // no banners there is no pager to drive.
        if (models == null || models.isEmpty() || autoScrollTimer != null) {
            return;
        }

        // The Long.MAX_VALUE duration makes the timer effectively endless; it moves one page every
        // 4.5 s until stopAutoScroll cancels it.
        autoScrollTimer = new CountDownTimer(Long.MAX_VALUE, 4500) {
            @Override
            public void onTick(long millisUntilFinished) {
                // When looping, a counter past the last page resumes after the real page shown;
                // otherwise the modulo wraps back to page 0.
                if (models.size() >= 2 && currentPosition >= models.size()) {
                    // With C,A,B,C,A, the ticks show pages 0 to 4. Page 4 is the copy of A, so the
                    // idle handler jumps to 1 and loopPosition becomes 1. The next tick finds
                    // currentPosition 5, resets it to 2, and shows B.
                    currentPosition = loopPosition + 1;
                }
                pager.setCurrentItem(currentPosition % models.size());
                currentPosition++;
            }

            @Override
            public void onFinish() {

            }
        }.start();
    }

    @Override
    public void onClick(View view) {
        if (view instanceof ImageView) {
            // Reads the banner name stored under the same key in setupViews.
            String name = (String) view.getTag(R.drawable.btn_bg1);
            if (name.equalsIgnoreCase("mothersday")) {
                context.startActivity(new Intent(context, CelebrateMothersdayActivity.class));
            } else if (name.equalsIgnoreCase("todaytrend")) {
                Analytics.logEvent("Today_Trend_进入_ink");
                Intent intent = new Intent(context, TodayTrendActivity.class);
                // TodayTrend and LimitFree receive the BusinessModel looked up by name under extra
                // key businessModel; LimitFreeActivity reads it back with getParcelableExtra.
                intent.putExtra("businessModel", TemplateManager.getInstance().getBusinessModel(name));
                context.startActivity(intent);
            } else if (name.equalsIgnoreCase("tips")) {
                Analytics.logEvent("场景教程_Highlight_cover_进入");
                context.startActivity(new Intent(context, TipsActivity.class));
            } else if (name.equalsIgnoreCase("limitfree")) {
                Intent intent = new Intent(context, LimitFreeActivity.class);
                intent.putExtra("businessModel", TemplateManager.getInstance().getBusinessModel(name));
                context.startActivity(intent);
            } else if (name.equalsIgnoreCase("story_artist_intro")) {
                Analytics.logEvent("Storyartist_活动说明页");
                context.startActivity(new Intent(context, StoryArtistIntroActivity.class));
            } else if (name.equalsIgnoreCase("story_artist_show")) {
                Analytics.logEvent("Storyartist_展示页_进入");
                context.startActivity(new Intent(context, StoryArtistActivity.class));
            } else if (name.equalsIgnoreCase("summer_ac")) {
                context.startActivity(new Intent(context, SummerACActivity.class));
            }
        }
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // Always measures to the pager's size (screen width by the 750:320 height), whatever the
        // parent offers.
        super.onMeasure(DisplayUtils.getScreenWidth(), (int) (DisplayUtils.getScreenWidth() / 750f * 320));
    }

    /**
     * Counts padded entries: three real banners report 5, one reports 1, and none reports 0.
     */
    public int getModelCount() {
        if (models == null) {
            return 0;
        }

        return models.size();
    }
}
