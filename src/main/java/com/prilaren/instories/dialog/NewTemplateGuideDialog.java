/*
 * Shows a paged dialog that announces template groups the user has not yet seen. Each guide gets
 * one page with up to three cover thumbnails and one indicator dot. The constructor filters the
 * given guides against the seen keys stored by UserDataManager. Before showing, setupPages builds
 * the pages and dots, setupViewPager wires the adapter and page listener, and startAutoScroll
 * advances the pages on a 3000 ms timer. Every guide whose page is selected is stored as seen.
 * Dragging stops the timer and settling restarts it, and currentPage is shared between the timer
 * and the page listener.
 */
package com.prilaren.instories.dialog;

import android.content.Context;
import android.content.DialogInterface;
import android.os.CountDownTimer;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.viewpager.widget.PagerAdapter;
import androidx.viewpager.widget.ViewPager;

import com.flyco.dialog.widget.base.BaseDialog;
import com.prilaren.instories.R;
import com.prilaren.instories.configmodel.TemplateGroup;
import com.prilaren.instories.configmodel.TemplateUpdateGuide;
import com.prilaren.instories.enums.UpdateTipType;
import com.prilaren.instories.glide.GlideLoader;
import com.prilaren.instories.manager.Analytics;
import com.prilaren.instories.manager.ResManager;
import com.prilaren.instories.manager.TemplateManager;
import com.prilaren.instories.manager.UserDataManager;
import com.prilaren.instories.util.DisplayUtils;

import java.util.ArrayList;
import java.util.List;
import java.util.Set;

public class NewTemplateGuideDialog extends BaseDialog<NewTemplateGuideDialog> {

    private Context context;
    private TextView previewButton;
    private ImageView closeButton;
    private LinearLayout flagContainer;
    private ViewPager contentViewPager;
    private NewTemplateGuideListener listener;
    /**
     * Unseen guides in display order. Index i matches page i in pageViews and dot i in
     * flagContainer.
     */
    private List<TemplateUpdateGuide> guides;
    /**
     * The guide of the selected page. This is what onPreview receives.
     */
    private TemplateUpdateGuide currentGuide;
    private List<View> pageViews = new ArrayList<>();
    /**
     * The index of the next page the timer will show, kept without wrapping. For example, after
     * showing page 2 of 3 it holds 3, and 3 % 3 wraps to page 0.
     */
    private int currentPage = 0;
    /**
     * Non-null only while auto-scroll is running. The page listener treats null as the user being
     * in control.
     */
    private CountDownTimer autoScrollTimer;
    private List<ImageView> pointViews = new ArrayList<>();

    /**
     * Guides are filtered here, so guides is non-null (possibly empty) before any view setup.
     * Outside touches do not cancel the dialog, and every dismissal reports onClose.
     */
    public NewTemplateGuideDialog(Context context, List<TemplateUpdateGuide> guides, NewTemplateGuideListener listener) {
        super(context);
        this.context = context;
        this.listener = listener;
        loadGuides(guides);

        setCanceledOnTouchOutside(false);
        setOnDismissListener(new OnDismissListener() {
            @Override
            public void onDismiss(DialogInterface dialog) {
                if (NewTemplateGuideDialog.this.listener != null) {
                    NewTemplateGuideDialog.this.listener.onClose();
                }
            }
        });
    }

    /**
     * Keeps only guides whose name is not among the stored seen keys, in input order. A null or
     * empty input leaves an empty list, and duplicate unseen names are all kept.
     */
    private void loadGuides(List<TemplateUpdateGuide> allGuides) {

        guides = new ArrayList<>();
        if (allGuides == null || allGuides.isEmpty()) {
            return;
        }
        Set<String> hadShowGuide = UserDataManager.getInstance().getUpdateGuideKeys();
        for (TemplateUpdateGuide guide : allGuides) {
            if (!hadShowGuide.contains(guide.name)) {
                guides.add(guide);
            }
        }
    }

    private void setupViewPager() {
        // Keeps up to three pages on each side attached, so a small number of guides never have
        // their prebuilt views detached.
        contentViewPager.setOffscreenPageLimit(3);
        contentViewPager.setAdapter(new PagerAdapter() {
            @Override
            public Object instantiateItem(ViewGroup container, int position) {
                // Pages are prebuilt in setupPages, and the adapter only attaches and detaches
                // those same View objects. For that reason pageViews must be filled before this
                // adapter is set.
                View pageView = pageViews.get(position);
                container.addView(pageView);
                return pageView;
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
            public boolean isViewFromObject(View view, Object object) {
                return view == object;
            }
        });

        contentViewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

            }

            @Override
            public void onPageSelected(int position) {

                // guides and pageViews share one order, so the pager position indexes guides
                // directly.
                currentGuide = guides.get(position);

                // update indicator
                updateIndicator(position);

                // While the timer runs it owns currentPage. A page change with no timer running
                // moves the resume point to the page the user chose.
                if (autoScrollTimer == null) {
                    currentPage = position;
                }

                // Stores the guide as seen as soon as its page is selected, whether the selection
                // came from a swipe or from the timer.
                UserDataManager.getInstance().addUpdateGuideKey(currentGuide.name);

                previewButton.setText("Preview");
            }

            @Override
            public void onPageScrollStateChanged(int state) {
                // A touch drag pauses auto-scroll. When the pager settles, the timer starts again
                // from currentPage.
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

    /**
     * Builds one inflated page and one indicator dot per guide. If there are no guides, it
     * dismisses and returns before currentGuide is read.
     */
    private void setupPages() {
        if (guides == null || guides.isEmpty()) {
            dismiss();
            return;
        }

        for (TemplateUpdateGuide guide : guides) {
            View itemView = LayoutInflater.from(context).inflate(R.layout.view_new_template_guide, null, false);

            ImageView imageView1 = itemView.findViewById(R.id.image1);
            ImageView imageView2 = itemView.findViewById(R.id.image2);
            ImageView imageView3 = itemView.findViewById(R.id.image3);
            TextView titleText = itemView.findViewById(R.id.title);
            TextView subtitleText = itemView.findViewById(R.id.name);

            titleText.setText(context.getString(R.string.new_template_tip));
            subtitleText.setText(guide.name);

            TemplateGroup templateGroup;
            // Highlight guides are looked up among highlight groups and use the highlight
            // thumbnail name. Every other type uses template groups and list cover names.
            if (guide.type == UpdateTipType.HIGHLIGHT.ordinal()) {
                templateGroup = TemplateManager.getInstance().getHighlightGroupByName(guide.name);
            } else {
                templateGroup = TemplateManager.getInstance().getTemplateGroupByName(guide.name);
            }
            if (templateGroup != null) {
                // Shows up to three template ids. With fewer, the remaining images stay empty.
                for (int i = 0; i < 3 && i < templateGroup.templateIds.size(); i++) {
                    // For example, template id 42 gives "listcover_thumbnail_42.jpg", or
                    // "highlight_thumbnail_42.jpg" for a highlight guide, and both are placed
                    // under listcover_instories/.
                    String listCoverName = String.format("listcover_thumbnail_%s.jpg", templateGroup.templateIds.get(i));
                    if (guide.type == UpdateTipType.HIGHLIGHT.ordinal()) {
                        listCoverName = String.format("highlight_thumbnail_%s.jpg", templateGroup.templateIds.get(i));
                    }
                    String coverUrl = ResManager.getInstance().buildUrl("listcover_instories/", listCoverName);

                    if (i == 0) {
                        GlideLoader.loadImage(context, coverUrl, imageView1);
                    } else if (i == 1) {
                        GlideLoader.loadImage(context, coverUrl, imageView2);
                    } else if (i == 2) {
                        GlideLoader.loadImage(context, coverUrl, imageView3);
                    }
                }
            }

            // 设置底部的指示点
            pageViews.add(itemView);

            ImageView pointView = new ImageView(context);
            // Each dot is 6 dp square with a 10 dp left gap. Dots are added in guide order, so a
            // dot's index equals its page index.
            LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(DisplayUtils.dpToPx(6.0f), DisplayUtils.dpToPx(6.0f));
            params.setMargins(DisplayUtils.dpToPx(10.0f), 0, 0, 0);
            pointView.setLayoutParams(params);
            pointView.setBackground(context.getResources().getDrawable(R.drawable.point_default));
            flagContainer.addView(pointView);
        }

        // The first page appears without a page-selected event, so it is selected and stored as
        // seen here directly.
        currentGuide = guides.get(0);
        updateIndicator(0);

        UserDataManager.getInstance().addUpdateGuideKey(currentGuide.name);
    }

    /**
     * Highlights the child whose index equals position and resets all the others. This relies on
     * flagContainer holding only the dots, in page order.
     */
    private void updateIndicator(int position) {
        for (int i = 0; i < flagContainer.getChildCount(); i++) {
            View child = flagContainer.getChildAt(i);
            if (child instanceof ImageView) {
                ImageView pointView = (ImageView) child;
                if (i == position) {
                    pointView.setBackground(context.getResources().getDrawable(R.drawable.point_selected));
                } else {
                    pointView.setBackground(context.getResources().getDrawable(R.drawable.point_default));
                }
            }
        }
    }

    @Override
    public void dismiss() {
        super.dismiss();

        stopAutoScroll();
    }

    /**
     * Cancels the timer and steps currentPage back by one (never below 0), so it names the page
     * last shown. For example, after page 1 is shown currentPage is 2; it becomes 1 here, so a
     * restart begins at the page already on screen.
     */
    public void stopAutoScroll() {
        if (autoScrollTimer != null) {
            if (currentPage > 0) {
                currentPage = currentPage - 1;
            }
            autoScrollTimer.cancel();
            autoScrollTimer = null;
        }
    }

    /**
     * Does nothing when there are no guides or a timer is already running. Each tick shows page
     * currentPage % guides.size() and then advances currentPage, so with 3 guides starting at 0
     * the pages go 0, 1, 2, 0. The timer field is set while these ticks drive the pager, so
     * onPageSelected leaves currentPage alone.
     */
    public void startAutoScroll() {
        if (guides == null || guides.isEmpty()) {
            return;
        }
        if (autoScrollTimer == null) {
            autoScrollTimer = new CountDownTimer(Long.MAX_VALUE, 3000) {
                @Override
                public void onTick(long millisUntilFinished) {
                    contentViewPager.setCurrentItem(currentPage % guides.size());
                    currentPage++;
                }

                @Override
                public void onFinish() {

                }
            }.start();
        }
    }

    @Override
    public View onCreateView() {
        // Only looks up the views here. Their content is filled in later by setUiBeforShow.
        View view = LayoutInflater.from(context).inflate(R.layout.dialog_new_template_guide, mLlControlHeight, false);

        previewButton = view.findViewById(R.id.preview_btn);
        closeButton = view.findViewById(R.id.close_btn);
        flagContainer = view.findViewById(R.id.flag_container);
        contentViewPager = view.findViewById(R.id.content_viewpager);

        return view;
    }

    @Override
    public void setUiBeforShow() {
        // The order matters: pages must exist before the adapter reads pageViews, and the pager
        // must be set up before the timer drives it. Any exception here is swallowed so the click
        // listeners below are still attached.
        try {
            Analytics.logEvent("模板更新弹窗_弹出_弹出");

            setupPages();
            setupViewPager();
            startAutoScroll();
        } catch (Exception ignored) {

        }

        // Close only reports onClose and does not dismiss the dialog. A later dismissal reports
        // onClose again through the dismiss listener.
        closeButton.setOnClickListener(v -> {
            if (listener != null) {
                listener.onClose();
            }
        });

        // Hands the guide of the currently selected page to the listener.
        previewButton.setOnClickListener(v -> {
            if (listener != null) {
                Analytics.logEvent("模板更新弹窗_preview_单击");
                listener.onPreview(currentGuide);
            }
        });
    }

    /**
     * Callbacks to the host. onPreview receives the selected guide, and onClose comes from the
     * close button and from every dismissal.
     */
    public interface NewTemplateGuideListener {
        void onPreview(TemplateUpdateGuide guide);

        void onClose();
    }
}
