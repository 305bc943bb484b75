/*
 * Shows a subscription screen with a paged preview of templates (three thumbnails per page), a row
 * of dot indicators, and monthly and yearly purchase buttons. onCreate reads the "templatename"
 * extra, orders the template list so a match comes first, and builds one page and one dot per
 * template. It then attaches the pager adapter and starts a timer that advances the page every
 * 2000 ms. A manual drag stops the timer and going idle restarts it, with currentPage shared
 * between the timer and the page listener so scrolling resumes from the right place.
 */
package com.prilaren.instories.acitivity.billingsactivity;

import android.content.Intent;
import android.graphics.Paint;
import android.os.Build;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.viewpager.widget.PagerAdapter;
import androidx.viewpager.widget.ViewPager;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.Unbinder;

import com.bumptech.glide.Glide;
import com.prilaren.instories.R;
import com.prilaren.instories.billing.BillingManager;
import com.prilaren.instories.configmodel.OnlySubTemplate;
import com.prilaren.instories.configmodel.TemplateGroup;
import com.prilaren.instories.dialog.DialogCallback;
import com.prilaren.instories.dialog.TitleTipDialog;
import com.prilaren.instories.manager.DataManager;
import com.prilaren.instories.manager.ResManager;
import com.prilaren.instories.manager.TemplateManager;
import com.prilaren.instories.util.DisplayUtils;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

public class BllOnlyProActivity extends AppCompatActivity implements View.OnClickListener {

    @BindView(R.id.back_btn)
    ImageView backBtn;
    private Unbinder unbinder;
    @BindView(R.id.title)
    TextView title;
    @BindView(R.id.content_viewpager)
    ViewPager contentViewPager;
    @BindView(R.id.pro_tip)
    TextView proTip;
    @BindView(R.id.flag_container)
    LinearLayout flagContainer;
    @BindView(R.id.help_btn)
    ImageView helpBtn;

    /**
     * One inflated page per entry of templates, in the same order. Its size is the adapter's count
     * and equals the number of dots in flagContainer.
     */
    private List<View> pageViews = new ArrayList<>();

    /**
     * Ordered list built by loadTemplates. It stays empty when TemplateManager returns null or no
     * entries, and then no pages, dots or timer are created.
     */
    private List<OnlySubTemplate> templates;
    /**
     * Extra "templatename", or "" when absent; it orders the pages and is passed to both purchase
     * calls.
     */
    private String templateName;

    /**
     * Null whenever auto-scroll is stopped; the page listener reads null as the user being in
     * control.
     */
    private CountDownTimer autoScrollTimer;
    /**
     * While the timer runs, this holds the next page to show, not the one on screen. It is reduced
     * modulo the page count only when used, so with three pages the values 0, 1, 2, 3, 4 select
     * pages 0, 1, 2, 0, 1.
     */
    private int currentPage = 0;
    @BindView(R.id.sub_month_btn)
    RelativeLayout subMonthBtn;
    @BindView(R.id.sub_year_btn)
    RelativeLayout subYearBtn;
    @BindView(R.id.sub_month_price)
    TextView subMonthPrice;
    @BindView(R.id.sub_year_price)
    TextView subYearPrice;
    @BindView(R.id.sub_year_title)
    TextView subYearTitle;

    /**
     * Each tick shows currentPage and then increments it, so the counter runs one ahead; stepping
     * back makes it the page on screen. After ticks showing pages 0 and 1, currentPage is 2 and
     * becomes 1. The timer is then cancelled and cleared so startAutoScroll can create a new one.
     */
    private void stopAutoScroll() {
        if (autoScrollTimer != null) {
            if (currentPage > 0) {
                currentPage--;
            }
            autoScrollTimer.cancel();
            autoScrollTimer = null;
        }
    }

    private void setImmersiveMode() {
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.KITKAT) {
            View v = this.getWindow().getDecorView();
            v.setSystemUiVisibility(View.GONE);
        } else if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            View decorView = getWindow().getDecorView();
            int uiOptions = View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY
                    // Hide navigation bar
                    | View.SYSTEM_UI_FLAG_HIDE_NAVIGATION
                    // Hide status bar
                    | View.SYSTEM_UI_FLAG_FULLSCREEN;
            decorView.setSystemUiVisibility(uiOptions);
        }
    }

    /**
     * A template whose name matches templateName (ignoring case) is inserted at index 0 so it
     * becomes the first page, and the rest keep their order. With A, B, C and "b" the result is B,
     * A, C; if several match, the last match ends up first.
     */
    private void loadTemplates() {
        templates = new ArrayList<>();
        List<OnlySubTemplate> templateList = TemplateManager.getInstance().getOnlySubTemplates();
        if (templateList != null && !templateList.isEmpty()) {
            for (OnlySubTemplate template : templateList) {
                if (template.name.equalsIgnoreCase(templateName)) {
                    templates.add(0, template);
                } else {
                    templates.add(template);
                }
            }
        }
    }

    private void initViewPager() {
        // Keeps up to three pages on each side of the current one attached. instantiateItem
        // attaches the prebuilt view from pageViews and destroyItem detaches it, so pages are
        // reused rather than inflated again.
        contentViewPager.setOffscreenPageLimit(3);
        PagerAdapter pagerAdapter = new PagerAdapter() {
            @Override
            public Object instantiateItem(ViewGroup container, int position) {
                View v = pageViews.get(position);
                container.addView(v);
                return v;
            }

            @Override
            public void destroyItem(ViewGroup container, int position, Object object) {
                container.removeView((View) object);
            }

            @Override
            public int getCount() {
                return pageViews.size();
            }

            @Override
            public boolean isViewFromObject(View view, Object o) {
                // Each page's key is the view itself, so identity comparison matches a view to its
                // key.
                return view == o;
            }
        };
        contentViewPager.setAdapter(pagerAdapter);
        contentViewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

            }

            @Override
            public void onPageSelected(int position) {
                // The dots follow every page change, whether it comes from the timer or a drag.
                updateIndicator(position);
                // While the timer runs it owns currentPage. Only with the timer stopped, during a
                // drag, is currentPage set to the page the user landed on, so the restarted timer
                // continues from there.
                if (autoScrollTimer == null) {
                    currentPage = position;
                }
            }

            @Override
            public void onPageScrollStateChanged(int state) {
                // Dragging stops auto-scroll and returning to idle restarts it. Idle is also
                // reached after timer-driven scrolls, where the timer already exists and nothing
                // changes.
                if (state == ViewPager.SCROLL_STATE_DRAGGING) {
                    stopAutoScroll();
                } else if (state == ViewPager.SCROLL_STATE_IDLE) {
                    if (autoScrollTimer == null) {
                        startAutoScroll();
                    }
                }
            }
        });
    }

    private void initViews() {
        // set click listeners
        backBtn.setOnClickListener(this);
        subYearBtn.setOnClickListener(this);
        subMonthBtn.setOnClickListener(this);
        helpBtn.setOnClickListener(this);

        // setFlags replaces the paint's flags with strike-through on the yearly title.
        subYearTitle.getPaint().setFlags(Paint.STRIKE_THRU_TEXT_FLAG);

        String monthPrice = DataManager.getInstance().getPrice("com.garviria.instories.monthly", "$2.99");
        subMonthPrice.setText(monthPrice + "/Month");
        String yearPrice = DataManager.getInstance().getPrice("com.garviria.instories.yearly", "$9.99");
        subYearPrice.setText(yearPrice + "/Year");

        // init pager container here
        if (templates != null && !templates.isEmpty()) {
            // Pages and dots are created in the same order, so page i matches dot i in
            // updateIndicator.
            for (OnlySubTemplate template : templates) {
                View templateView = LayoutInflater.from(this).inflate(R.layout.view_only_sub_template, null, false);
                ImageView image1 = templateView.findViewById(R.id.image1);
                ImageView image2 = templateView.findViewById(R.id.image2);
                ImageView image3 = templateView.findViewById(R.id.image3);

                TemplateGroup group;
                // Highlight templates take their group from the highlight set and use highlight
                // thumbnails; others use the template group and list-cover thumbnails.
                if (template.isHighlight) {
                    group = TemplateManager.getInstance().getHighlightGroup(template.name);
                } else {
                    group = TemplateManager.getInstance().getTemplateGroup(template.name);
                }

                // A missing group leaves the page's three images empty, but the page and its dot
                // are still added. The loop reads the first three template ids, so a group must
                // hold at least three.
                if (group != null) {
                    for (int i = 0; i < 3; i++) {
                        // The file name is built from the id: id 12 gives
                        // "listcover_thumbnail_12.jpg", or "highlight_thumbnail_12.jpg" for a
                        // highlight. ResManager resolves it to a file, and Glide loads that file
                        // into the i-th image.
                        String path = String.format("listcover_thumbnail_%s.jpg", group.templateIds.get(i));
                        if (template.isHighlight) {
                            path = String.format("highlight_thumbnail_%s.jpg", group.templateIds.get(i));
                        }
                        File imageFile = ResManager.getInstance().getWidgetFile(path);
                        if (i == 0) {
                            Glide.with(BllOnlyProActivity.this)
                                    .load(imageFile)
                                    .into(image1);
                        } else if (i == 1) {
                            Glide.with(BllOnlyProActivity.this)
                                    .load(imageFile)
                                    .into(image2);
                        } else if (i == 2) {
                            Glide.with(BllOnlyProActivity.this)
                                    .load(imageFile)
                                    .into(image3);
                        }
                    }
                }

                pageViews.add(templateView);

                // create flag img
                ImageView flag = new ImageView(this);
                // Each dot is 6 dp square with a 10 dp left margin, converted to pixels by
                // DisplayUtils.
                LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(DisplayUtils.dpToPx(6), DisplayUtils.dpToPx(6));
                lp.setMargins(DisplayUtils.dpToPx(10), 0, 0, 0);
                flag.setLayoutParams(lp);
                flag.setBackground(getResources().getDrawable(R.drawable.point_default));

                flagContainer.addView(flag);
            }

            // Selects the first dot to match the pager's initial page 0.
            updateIndicator(0);
        }
    }

    /**
     * Gives the dot at position the selected drawable and every other dot the default one; a
     * position outside the dot range leaves all dots default.
     */
    private void updateIndicator(int position) {
        for (int i = 0; i < flagContainer.getChildCount(); i++) {
            View v = flagContainer.getChildAt(i);
            if (v instanceof ImageView) {
                ImageView flag = (ImageView) v;
                if (i == position) {
                    flag.setBackground(getResources().getDrawable(R.drawable.point_selected));
                } else {
                    flag.setBackground(getResources().getDrawable(R.drawable.point_default));
                }
            }
        }
    }

    public void startAutoScroll() {
        if (templates != null && !templates.isEmpty()) {
            if (autoScrollTimer == null) {
                // Long.MAX_VALUE as the total makes the timer tick every 2000 ms until cancelled.
                // The null check above prevents a second timer from running alongside an existing
                // one.
                autoScrollTimer = new CountDownTimer(Long.MAX_VALUE, 2000) {
                    @Override
                    public void onTick(long millisUntilFinished) {
                        // The modulo wraps back to the first page after the last: with four pages,
                        // currentPage 4 shows page 0.
                        contentViewPager.setCurrentItem(currentPage % templates.size());
                        currentPage++;
                    }

                    @Override
                    public void onFinish() {
                    }
                };
                autoScrollTimer.start();
            }
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        BillingManager.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.back_btn:
                finish();
                break;
            case R.id.help_btn:
                // Help shows an attention dialog, and confirming it reapplies immersive mode.
                TitleTipDialog titleTipDialog = new TitleTipDialog(BllOnlyProActivity.this, getString(R.string.attention), getString(R.string.attentiontip), new DialogCallback() {
                    @Override
                    public void onConfirm() {
                        setImmersiveMode();
                    }
                });
                titleTipDialog.show();
                break;
            case R.id.sub_month_btn:
                // Both plans pass templateName along with the product id.
                BillingManager.subscribeWithoutTrack(BllOnlyProActivity.this, "com.garviria.instories.monthly", templateName);
                break;
            case R.id.sub_year_btn:
                BillingManager.subscribeWithoutTrack(BllOnlyProActivity.this, "com.garviria.instories.yearly", templateName);
                break;
            default:
                break;
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_billing_only_pro);
        unbinder = ButterKnife.bind(this);

        templateName = getIntent().getStringExtra("templatename");
        if (templateName == null) {
            templateName = "";
        }

        // load templates
        loadTemplates();

        // Order matters. loadTemplates fills templates, initViews builds pageViews from it, and
        // only then does initViewPager attach the adapter that reads pageViews; auto-scroll starts
        // last.
        initViews();
        initViewPager();
        startAutoScroll();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Cancels the timer so no tick reaches the pager after destruction.
        stopAutoScroll();
        if (unbinder != null) {
            unbinder.unbind();
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Runs on every resume so the bars are hidden again after returning from the purchase
        // flow.
        setImmersiveMode();
    }
}
