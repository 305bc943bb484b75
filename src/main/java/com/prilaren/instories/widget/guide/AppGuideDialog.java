/*
 * Shows a full-screen, three-page onboarding dialog: two video pages and a filter demo page, with
 * a title, body text, tab dots and a Continue button kept in step with the current page. Every
 * page change goes through selectPosition, whether it comes from a tab tap, Continue, a video
 * finishing, a swipe or the pager itself. selectPosition starts the chosen page's media, pauses
 * and rewinds the others, and updates the texts. Swipes are handled by a custom touch listener
 * instead of ViewPager's own dragging. Skip, Continue on the last page, or a left swipe on the
 * last page slide the content off to the left and then call dismiss, which stops every page's
 * media.
 */
package com.prilaren.instories.widget.guide;

import android.annotation.SuppressLint;
import android.app.Dialog;
import android.content.Context;
import android.graphics.Color;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.TranslateAnimation;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.viewpager.widget.PagerAdapter;
import androidx.viewpager.widget.ViewPager;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.prilaren.instories.R;

import java.util.Objects;

public class AppGuideDialog extends Dialog implements View.OnClickListener {

    /**
     * Page indexes shared by the pager, the tab bar and the TITLE_TEXTS and CONTENT_TEXTS arrays;
     * TOTAL_PAGER_COUNT is both the adapter count and the upper bound checked in selectPosition.
     */
    private static final int COLOR_PALETTE_TAB_POSITION = 0;
    private static final int CUSTOM_BACKGROUND_TAB_POSITION = 1;
    private static final int FILTERS_TAB_POSITION = 2;
    private static final int TOTAL_PAGER_COUNT = 3;
    @BindView(R.id.cl_root)
    ConstraintLayout clRoot;
    @BindView(R.id.vp_content)
    ViewPager vpContent;
    @BindView(R.id.tv_skip)
    TextView tvSkip;
    @BindView(R.id.tv_title)
    TextView tvTitle;
    @BindView(R.id.tv_content)
    TextView tvContent;
    @BindView(R.id.circle_tab_bar)
    CircleTabBar circleTabBar;
    @BindView(R.id.tv_continue)
    TextView tvContinue;
    @BindView(R.id.ll_bottom)
    ConstraintLayout llBottom;


    /**
     * Indexed by page position, so each array needs TOTAL_PAGER_COUNT entries, in page order.
     */
    private static final String[] TITLE_TEXTS = {"Color Palette", "Custom Background", "Filters"};
    private static final String[] CONTENT_TEXTS = {"Show your style and brand\nwith colors",
            "Use background to highlight your \nphotos and products", "The change of light and shadow\nis the gift of nature"};

    private static final String COLOR_PALETTE_TAB_BG_COLOR = "#9DB291";
    private static final String CUSTOM_BACKGROUND_TAB_BG_COLOR = "#72624B";
    private static final String FILTERS_TAB_BG_COLOR = "#FFF7F7F7";
    /**
     * Created lazily by the pager adapter and null until then, which is why pause, start,
     * selectPosition and dismiss null-check them.
     */
    private AppGuideVideoView appGuideVideoView1;
    private AppGuideVideoView appGuideVideoView2;
    private AppGuideFilterView appGuideFilterView;
    private Context mContext;

    public AppGuideDialog(@NonNull Context context) {
        // ButterKnife.bind must follow setContentView so the bound views exist. mContext must be
        // set before initView, because setAdapter there builds the pages with mContext.
        super(context, R.style.Dialog_Fullscreen);
        hideBottomUIMenu();
        setContentView(R.layout.dialog_app_guide);
        ButterKnife.bind(this);
        mContext = context;

        initView();
    }

    private void hideBottomUIMenu() {
        //隐藏虚拟按键，并且全屏
        Objects.requireNonNull(getWindow()).getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_HIDE_NAVIGATION | View.SYSTEM_UI_FLAG_FULLSCREEN | View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY);
        // Puts the hide-navigation flag on the window attributes too, not only on the decor view.
        WindowManager.LayoutParams params = getWindow().getAttributes();
        params.systemUiVisibility = View.SYSTEM_UI_FLAG_HIDE_NAVIGATION;
        getWindow().setAttributes(params);
    }

    private void initView() {
        tvSkip.setOnClickListener(this);
        tvContinue.setOnClickListener(this);
        // Tab taps go through the same selectPosition path as every other page change.
        circleTabBar.setCallback(this::selectPosition);

        initVpContent();
        // Sets the first page's texts and button label. It starts the first video only if that
        // page already exists; otherwise the onPrepared callback starts it.
        selectPosition(COLOR_PALETTE_TAB_POSITION);
    }

    @SuppressLint("ClickableViewAccessibility")
    private void initVpContent() {
        PagerAdapter pagerAdapter = new PagerAdapter() {
            @Override
            public int getCount() {
                return TOTAL_PAGER_COUNT;
            }

            @Override
            public boolean isViewFromObject(@NonNull View view, @NonNull Object o) {
                return view == o;
            }

            @NonNull
            @Override
            public Object instantiateItem(@NonNull ViewGroup container, int position) {
                if (position == COLOR_PALETTE_TAB_POSITION) {
                    appGuideVideoView1 = new AppGuideVideoView(mContext, R.raw.pro_video_index, COLOR_PALETTE_TAB_BG_COLOR);
                    appGuideVideoView1.setBackgroundColor(Color.parseColor(COLOR_PALETTE_TAB_BG_COLOR));
                    appGuideVideoView1.setCallback(new AppGuideVideoView.Callback() {
                        @Override
                        public void onPrepared() {
                            // Only the first video starts itself when prepared. The second one's
                            // onPrepared is empty, so it plays only when selectPosition starts it.
                            appGuideVideoView1.start();
                        }

                        @Override
                        public void onCompleted() {
                            // When a video finishes, the guide moves on to the next page, so the
                            // pages play in sequence without any input.
                            selectPosition(CUSTOM_BACKGROUND_TAB_POSITION);
                        }
                    });
                    container.addView(appGuideVideoView1);
                    return appGuideVideoView1;
                } else if (position == CUSTOM_BACKGROUND_TAB_POSITION) {

                    appGuideVideoView2 = new AppGuideVideoView(mContext, R.raw.pro_video_index, CUSTOM_BACKGROUND_TAB_BG_COLOR);
                    appGuideVideoView2.setBackgroundColor(Color.parseColor(CUSTOM_BACKGROUND_TAB_BG_COLOR));
                    appGuideVideoView2.setCallback(new AppGuideVideoView.Callback() {
                        @Override
                        public void onPrepared() {
                        }

                        @Override
                        public void onCompleted() {
                            selectPosition(FILTERS_TAB_POSITION);
                        }
                    });
                    container.addView(appGuideVideoView2);
                    return appGuideVideoView2;
                } else if (position == FILTERS_TAB_POSITION) {
                    appGuideFilterView = new AppGuideFilterView(mContext);
                    container.addView(appGuideFilterView);
                    return appGuideFilterView;
                }

                return super.instantiateItem(container, position);
            }

            @Override
            public void destroyItem(@NonNull ViewGroup container, int position, @NonNull Object object) {
                // Removes the page view but keeps the field that points to it. With the offscreen
                // limit set below, no page is destroyed.
                container.removeView((View) object);

            }
        };
        vpContent.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

            }

            @Override
            public void onPageSelected(int position) {
                selectPosition(position);
            }

            @Override
            public void onPageScrollStateChanged(int state) {

            }
        });
        // A limit of 2 with 3 pages keeps all pages attached, so the view fields stay valid and
        // videos are not rebuilt on each page change.
        vpContent.setOffscreenPageLimit(2);
        vpContent.setAdapter(pagerAdapter);
        vpContent.setOnTouchListener(vpContentTouchListener);
    }

    @SuppressLint("ClickableViewAccessibility")
    private View.OnTouchListener vpContentTouchListener = new View.OnTouchListener() {

        private float downX;
        private float downY;
        private long downTime;

        @Override
        public boolean onTouch(View v, MotionEvent event) {
            switch (event.getAction()) {
                case MotionEvent.ACTION_DOWN:
                    downX = event.getX();
                    downY = event.getY();
                    downTime = System.currentTimeMillis();
                    break;

                case MotionEvent.ACTION_UP:
                    float offsetX = event.getX() - downX;
                    float offsetY = event.getY() - downY;
                    float offsetTime = System.currentTimeMillis() - downTime;

                    // A swipe counts only if it is more horizontal than vertical and lasts under
                    // 500 ms. For example, dx = -120, dy = 30 over 300 ms moves forward one page,
                    // while dx = 40, dy = 90 is ignored.
                    if (Math.abs(offsetX) > Math.abs(offsetY) && offsetTime < 500) {

                        int showPosition = vpContent.getCurrentItem();
                        if (offsetX > 0) {// 从左往右
                            if (showPosition > COLOR_PALETTE_TAB_POSITION) {
                                // Jumps without animation; onPageSelected then runs selectPosition
                                // for the new page.
                                vpContent.setCurrentItem(showPosition - 1, false);
                            }
                        } else {// 从右到左
                            if (showPosition < FILTERS_TAB_POSITION) {
                                vpContent.setCurrentItem(showPosition + 1, false);
                            } else {
                                // A leftward swipe on the last page closes the guide instead of
                                // moving further.
                                dismissFromRightToLeft();
                            }
                        }
                    }

                    break;
            }

            // Returning true consumes every event that reaches this listener, so ViewPager's own
            // drag scrolling never runs and paging happens only through the jumps above.
            return true;
        }
    };

    /**
     * Filter pages are stopped rather than paused; video pages are paused and keep their position
     * until selectPosition rewinds them.
     */
    private void pause(int position) {
        if (position == COLOR_PALETTE_TAB_POSITION) {
            if (appGuideVideoView1 != null) {
                appGuideVideoView1.pause();
            }
        } else if (position == CUSTOM_BACKGROUND_TAB_POSITION) {
            if (appGuideVideoView2 != null) {
                appGuideVideoView2.pause();
            }
        } else if (position == FILTERS_TAB_POSITION) {
            if (appGuideFilterView != null) {
                appGuideFilterView.stop();
            }
        }
    }

    private void start(int position) {
        if (position == COLOR_PALETTE_TAB_POSITION) {
            if (appGuideVideoView1 != null) {
                appGuideVideoView1.start();
            }
        } else if (position == CUSTOM_BACKGROUND_TAB_POSITION) {
            if (appGuideVideoView2 != null) {
                appGuideVideoView2.start();
            }
        } else if (position == FILTERS_TAB_POSITION) {
            if (appGuideFilterView != null) {
                appGuideFilterView.start();
            }
        }
    }

    @SuppressLint("SetTextI18n")
    public void selectPosition(int position) {
        // Ignores out-of-range positions, which also keeps the TITLE_TEXTS and CONTENT_TEXTS
        // lookups below in bounds.
        if (position < 0 || position >= TOTAL_PAGER_COUNT) {
            return;
        }

        // Each branch starts only the chosen page and pauses the other two. Videos that are not
        // shown are rewound to 0, so returning to a page replays it from the start.
        if (position == COLOR_PALETTE_TAB_POSITION) {
            tvContinue.setText("Continue");
            start(COLOR_PALETTE_TAB_POSITION);
            pause(CUSTOM_BACKGROUND_TAB_POSITION);
            if (appGuideVideoView2 != null) {
                appGuideVideoView2.seekTo(0);
            }
            pause(FILTERS_TAB_POSITION);


        } else if (position == CUSTOM_BACKGROUND_TAB_POSITION) {
            tvContinue.setText("Continue");
            pause(COLOR_PALETTE_TAB_POSITION);
            if (appGuideVideoView1 != null) {
                appGuideVideoView1.seekTo(0);
            }
            start(CUSTOM_BACKGROUND_TAB_POSITION);
            pause(FILTERS_TAB_POSITION);
        } else if (position == FILTERS_TAB_POSITION) {
            // The last page's button reads "Get Started", because Continue there closes the
            // dialog.
            tvContinue.setText("Get Started");
            pause(COLOR_PALETTE_TAB_POSITION);
            if (appGuideVideoView1 != null) {
                appGuideVideoView1.seekTo(0);
            }
            pause(CUSTOM_BACKGROUND_TAB_POSITION);
            if (appGuideVideoView2 != null) {
                appGuideVideoView2.seekTo(0);
            }
            start(FILTERS_TAB_POSITION);
        }

        // Runs for every source of a page change, so the pager, the tab dots and the texts always
        // show the same page.
        vpContent.setCurrentItem(position);
        circleTabBar.selectPosition(position);
        tvTitle.setText(TITLE_TEXTS[position]);
        tvContent.setText(CONTENT_TEXTS[position]);
    }



    @SuppressLint("ClickableViewAccessibility")
    @Override
    public boolean onTouchEvent(@NonNull MotionEvent event) {
        // Touches the dialog's views did not consume are passed to the pager, so the swipe
        // listener sees them too.
        return vpContent.dispatchTouchEvent(event);
    }

    /**
     * Lets the host pause or resume only the current page's media. The null check covers the case
     * where the bindings have been cleared.
     */
    public void pause() {
        if (vpContent != null) {
            pause(vpContent.getCurrentItem());
        }
    }

    public void start() {
        if (vpContent != null) {
            start(vpContent.getCurrentItem());
        }
    }

    @Override
    public void onBackPressed() {
    }

    @Override
    public void dismiss() {
        // Stops every page's media before closing, whether or not it is the current page; the
        // filter view is also released.
        if (appGuideVideoView1 != null) {
            appGuideVideoView1.stop();
        }
        if (appGuideVideoView2 != null) {
            appGuideVideoView2.stop();
        }
        if (appGuideFilterView != null) {
            appGuideFilterView.stop();
            appGuideFilterView.release();
        }
        super.dismiss();
    }

    @Override
    public void show() {
        super.show();
    }

    public void dismissFromRightToLeft() {
        // Moves the root left by its own full width over 200 ms. The dialog is dismissed only when
        // the animation ends.
        TranslateAnimation animation = new TranslateAnimation(
                Animation.RELATIVE_TO_SELF, 0f,
                Animation.RELATIVE_TO_SELF, -1f,
                Animation.RELATIVE_TO_SELF, 0f,
                Animation.RELATIVE_TO_SELF, 0f
        );
        animation.setDuration(200);
        animation.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {

            }

            @Override
            public void onAnimationEnd(Animation animation) {
                dismiss();
            }

            @Override
            public void onAnimationRepeat(Animation animation) {

            }
        });
        clRoot.startAnimation(animation);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.tv_skip:
                dismissFromRightToLeft();
                break;
            case R.id.tv_continue:
                // Continue moves forward one page, or closes the guide when already on the last
                // page.
                if (vpContent.getCurrentItem() < FILTERS_TAB_POSITION) {
                    selectPosition(vpContent.getCurrentItem() + 1);
                } else {
                    dismissFromRightToLeft();
                }
                break;
        }
    }
}
