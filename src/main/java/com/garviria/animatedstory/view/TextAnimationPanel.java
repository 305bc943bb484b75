/*
 * Drives a panel for choosing a text animation: a horizontal category strip above a pager of
 * 3-column grids, one grid per category, with a live preview of the sticker's text in
 * textStickView. showTextAnimaionPanel must run before any button or grid click, because it sets
 * textSticker and saves a copy of its config for Cancel. Each grid click copies the chosen config
 * into that sticker, rebuilds the background view in flTextBg, and builds and starts a fresh
 * ViewAnimator array on the preview. Hiding stops the grid previews and releases those animators,
 * and unRegisiter undoes the view binding and the EventBus registration made in the constructor.
 */
package com.garviria.animatedstory.view;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager.widget.PagerAdapter;
import androidx.viewpager.widget.ViewPager;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;
import butterknife.Unbinder;

import com.garviria.animatedstory.activity.EditActivity;
import com.garviria.animatedstory.adapter.TextAnimationAdapter;
import com.garviria.animatedstory.adapter.TextAnimationCategoryAdapter;
import com.garviria.animatedstory.animation.entity.AnimationCategory;
import com.garviria.animatedstory.animation.entity.ParamDic;
import com.garviria.animatedstory.animation.entity.TextAnimationConfig;
import com.garviria.animatedstory.animation.viewAnimator.BgColorTextAnimation;
import com.garviria.animatedstory.animation.viewAnimator.ViewAnimator;
import com.garviria.animatedstory.animation.viewAnimator.ViewAnimatorFactory;
import com.garviria.animatedstory.attachment.entity.TextSticker;
import com.garviria.animatedstory.bean.event.VipStateChangeEvent;
import com.garviria.instories.R;
import com.prilaren.instories.MyApplication;
import com.prilaren.utils.EncryptShaderUtil;
import com.prilaren.instories.util.DisplayUtils;

import app.cache.ConfigManager;
import app.cache.EditorState;
import app.cache.ResourceDownloader;
import app.cache.StoryArtConfigManager;
import app.cache.VipManager;
import app.util.DrawableHelper;
import app.player.ElementStream;

import java.io.File;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

/**
 * Serves as the click listener for the category strip and for every animation grid, so category
 * taps reach onCategoryClick and animation taps reach onTextAnimationClick.
 */
public class TextAnimationPanel implements TextAnimationCategoryAdapter.OnCategoryClickListener, TextAnimationAdapter.OnTextAnimationClickListener {
    private static final String TAG = "TextAnimationPanel";
    /**
     * Activity passed to the adapters, layout managers and the views created at run time; the
     * panel layout itself is inflated with the application context.
     */
    private Activity context;
    private RelativeLayout panelView;

    @BindView(R.id.fl_contain)
    FrameLayout flContain;
    @BindView(R.id.fl_text_bg)
    FrameLayout flTextBg;
    @BindView(R.id.text_animation)
    TextStickView textStickView;
    @BindView(R.id.recycle_category)
    RecyclerView recycleCategory;
    @BindView(R.id.view_pager)
    NoScrollViewPager viewPager;
    @BindView(R.id.bg)
    FrameLayout bg;

    @BindView(R.id.iv_vip)
    ImageView ivVip;

    private TextAnimationCategoryAdapter categoryAdapter;
    /**
     * animationAdapters, categories and recyclerViews are parallel lists: index i in each refers
     * to the same category and pager page, and onPageSelected, onReloadUi and
     * showTextAnimaionPanel index them by currentPos.
     */
    private List<TextAnimationAdapter> animationAdapters;
    private List<AnimationCategory> categories;
    private List<VerticalRecyclerView> recyclerViews;
    private PagerAdapter pagerAdapter;

    /**
     * Animators for the current preview, rebuilt on every selection with one slot per
     * animationGroup entry plus one for animationClass, and released and nulled slot by slot
     * before the next selection or on hide.
     */
    private ViewAnimator[] viewAnimators;
    /**
     * Sticker being edited; set by showTextAnimaionPanel and changed in place by
     * onTextAnimationClick, so the owner sees a new selection as soon as it is tapped.
     */
    private TextSticker textSticker;

    private Unbinder unbinder;
    private TextAniamtionCallback callback;
    /**
     * Index of the page shown in the pager, starting at 0 and updated in onPageSelected.
     */
    private int currentPos;
    /**
     * Id of the animation being previewed; cleared each time the panel is shown so that the
     * initial selection is applied even if it matches the last one.
     */
    private String selectAniamtionId;
    /**
     * Copy of the sticker's config taken when the panel opens, or null if it had none; Cancel
     * writes it back.
     */
    private TextAnimationConfig oldTextAnimationConfig;

    /**
     * Example: on a 1080-pixel-wide screen this is 1080 / 1242, about 0.87, so a design constant
     * of 10 becomes about 8.7 pixels.
     */
    private float animationRadio;//相对于设计宽度1242的缩放比例

    /**
     * Lets the owner react when the panel closes and when Done is accepted; on Done,
     * onTextAnimationDone is called before hideTextAnimationPanel fires onTextAnimationPanelHide.
     */
    public interface TextAniamtionCallback {
        void onTextAnimationPanelHide();

        void onTextAnimationDone();
    }

    /**
     * Registers with EventBus first, so unRegisiter must be called later; the view fields are set
     * only by ButterKnife.bind, which has to come before initAniamtions because that method uses
     * them.
     */
    public TextAnimationPanel(Activity context, RelativeLayout parent, TextAniamtionCallback callback) {
        this.context = context;
        this.callback = callback;
        EventBus.getDefault().register(this);

        panelView = (RelativeLayout) LayoutInflater.from(MyApplication.appContext).inflate(R.layout.panel_text_animation, null, false);
        parent.addView(panelView);

        // An empty click listener makes the panel consume taps so they do not reach the views
        // beneath it.
        panelView.setOnClickListener(v -> {
        });
        unbinder = ButterKnife.bind(this, panelView);

        panelView.setVisibility(View.GONE);
        initAniamtions();

        // Set after the grids are built but before any selection, since onTextAnimationClick
        // scales every constraint constant by it.
        animationRadio = DisplayUtils.getScreenWidth() / 1242f;

        initTextSticker();
    }

    /**
     * Builds one grid adapter and one VerticalRecyclerView per category, then wires them into the
     * pager; with a null or empty category list only the strip is set up and the pager gets no
     * adapter.
     */
    private void initAniamtions() {
        categories = ConfigManager.getInstance().getAnimationCategories();
        categoryAdapter = new TextAnimationCategoryAdapter(categories, this);
        recycleCategory.setHasFixedSize(false);
        recycleCategory.setLayoutManager(new LLinearLayoutManager(context, RecyclerView.HORIZONTAL, false));
        recycleCategory.setAdapter(categoryAdapter);

        textStickView.setEnabled(false);


        recyclerViews = new ArrayList<>();
        animationAdapters = new ArrayList<>();
        if (categories != null && categories.size() > 0) {
            ElementStream.of(categories).forEach(animationCategory -> {
                // The position comes from indexOf because forEach supplies no counter; the block
                // below runs only for the category found at index 0.
                int i = categories.indexOf(animationCategory);
                List<String> idList = new ArrayList<>();
                if (i == 0) {//第一类要插入无文字动画和最近使用
                    // The first id of the first category stays at the front of its list, ahead of
                    // the recent entries.
                    idList.add(animationCategory.animationIdArray.get(0));//无文字动画
                    //编辑最近使用项
                    if (EditorState.getInstance().getTextAnimationConfigs() != null && EditorState.getInstance().getTextAnimationConfigs().size() > 0) {
                        try {
                            ElementStream.of(EditorState.getInstance().getTextAnimationConfigs()).forEach(textAnimationConfig -> {
                                // Recent ids are added in stored order, skipping empty ids and
                                // repeats; for example recents [b, a, b] with first id x give [x,
                                // b, a].
                                if (!idList.contains(textAnimationConfig.animationId) && !TextUtils.isEmpty(textAnimationConfig.animationId)) {
                                    idList.add(textAnimationConfig.animationId);
                                }
                            });
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                }
                // Appends the category's own ids that are not yet present, so an id already listed
                // among the recents appears once; for example category ids [x, a, c] added to [x,
                // b, a] give [x, b, a, c].
                ElementStream.of(animationCategory.animationIdArray).filter(s -> !idList.contains(s)).forEach(idList::add);

                TextAnimationAdapter adapter = new TextAnimationAdapter(idList, context, this);


                VerticalRecyclerView recyclerView = new VerticalRecyclerView(context);
                recyclerView.setHasFixedSize(false);
                // Each grid shows three animations per row.
                recyclerView.setLayoutManager(new GridLayoutManager(context, 3));
                recyclerView.setAdapter(adapter);

                recyclerViews.add(recyclerView);
                animationAdapters.add(adapter);
            });

            // Pages are the prebuilt recycler views; instantiateItem attaches the stored view and
            // destroyItem only detaches it, so a grid and its adapter survive being paged out.
            pagerAdapter = new PagerAdapter() {
                @Override
                public int getCount() {
                    return recyclerViews.size();
                }

                @Override
                public boolean isViewFromObject(@NonNull View view, @NonNull Object object) {
                    return view == object;
                }

                @Override
                public int getItemPosition(Object object) {
                    // The tag is the position set in instantiateItem; returning POSITION_NONE for
                    // the current page makes the pager detach and re-add that page on
                    // notifyDataSetChanged while the others stay in place.
                    int pos = (int) ((View) object).getTag();
                    if (pos == currentPos) {
                        return POSITION_NONE;
                    }
                    return POSITION_UNCHANGED;
                }

                @Override
                public void destroyItem(ViewGroup container, int position, Object object) {
                    View view = (View) object;
                    container.removeView(view);
                }


                @Override
                public Object instantiateItem(ViewGroup container, int position) {
                    RecyclerView recyclerView = recyclerViews.get(position);

                    // Layout params are set again on each attach, giving the grid a 10 dp margin
                    // on both sides.
                    ViewGroup.MarginLayoutParams layoutParams = new ViewGroup.MarginLayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
                    layoutParams.leftMargin = DisplayUtils.dpToPx(10f);
                    layoutParams.rightMargin = DisplayUtils.dpToPx(10f);
                    recyclerView.setLayoutParams(layoutParams);
                    recyclerView.setTag(position);

                    container.addView(recyclerView);

                    return recyclerView;
                }
            };
            viewPager.setAdapter(pagerAdapter);
            // Keeps up to three pages on each side of the current one attached, so nearby grids
            // are not detached when switching categories.
            viewPager.setOffscreenPageLimit(3);
            viewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
                @Override
                public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
                }

                @Override
                public void onPageSelected(int position) {
                    // The old position is read before currentPos changes so the grid being left
                    // can stop its previews; only the shown grid runs previews.
                    int lastPos = currentPos;
                    currentPos = position;

                    TextAnimationAdapter lastAdapter = animationAdapters.get(lastPos);
                    lastAdapter.stopAnimations();

                    TextAnimationAdapter adapter = animationAdapters.get(currentPos);
                    adapter.startAnimations();

                    // Keeps the strip highlight in step with page changes and marks the current
                    // selection in the newly shown grid.
                    categoryAdapter.setSelectedCategory(categories.get(position).categoryName);
                    adapter.setSelectedText(selectAniamtionId);
                }

                @Override
                public void onPageScrollStateChanged(int state) {
                }
            });
        }

    }

    private void initTextSticker() {
        textStickView.setPlayState(true);
    }


    /**
     * Stops all grid previews, resets and releases every preview animator, notifies the owner and
     * hides the panel; it leaves textSticker as it is, which is why Cancel restores the saved
     * config before calling it.
     */
    public void hideTextAnimationPanel() {
        if (animationAdapters != null && animationAdapters.size() > 0) {
            for (int i = 0; i < animationAdapters.size(); i++) {
                if (animationAdapters.get(i) != null) {
                    animationAdapters.get(i).stopAnimations();
                }
            }
        }

        if (viewAnimators != null && viewAnimators.length > 0) {
            for (int i = 0; i < viewAnimators.length; i++) {
                if (viewAnimators[i] != null) {
                    // resetInitial runs before releaseView, and each slot is then nulled;
                    // onTextAnimationClick builds a new array on the next selection.
                    viewAnimators[i].resetInitial();
                    viewAnimators[i].releaseView();
                    viewAnimators[i] = null;
                }
            }
        }


        if (callback != null) {
            callback.onTextAnimationPanelHide();
        }

        panelView.setVisibility(View.GONE);
    }

    @OnClick(R.id.btn_cancel)
    public void onCancelClick() {
        // Puts back the config saved on open, possibly null, undoing the in-place changes made by
        // grid taps.
        textSticker.textAnimation = oldTextAnimationConfig;
        hideTextAnimationPanel();
    }

    @Override
    public void onCategoryClick(int pos) {
        // A tap on the category already shown is ignored; otherwise the page change fires
        // onPageSelected, which updates currentPos and the strip.
        if (currentPos == pos) return;
        viewPager.setCurrentItem(pos);
    }

    @OnClick(R.id.btn_done)
    public void onDoneClick() {
        // A VIP animation that is not unlocked keeps the panel open and shows the prompt instead
        // of reporting Done.
        if (textSticker.textAnimation.isVip && !VipManager.getInstance().isGoodsUnlockedById("TextAnimation")) {
            StoryArtConfigManager.getInstance().tryShowRatingPrompt(context, "TextAnimation");
            return;
        }

        if (callback != null) {
            callback.onTextAnimationDone();
        }

        hideTextAnimationPanel();
    }

    /**
     * Runs on the main thread after a VIP state change and refreshes only the grid of the current
     * page.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onReloadUi(VipStateChangeEvent event) {
        //重新加载页面以更改vip显示状态
        TextAnimationAdapter adapter = animationAdapters.get(currentPos);
        if (adapter != null) {
            adapter.notifyDataSetChanged();
        }
    }

    @Override
    public void onTextAnimationClick(String animationId) {

        // A tap on the id already selected leaves the preview untouched.
        if (selectAniamtionId == animationId) return;

        // The custom text drawing and the previous animators are cleared before the new selection
        // is built.
        textStickView.setCustomeTextDraw(null);
        textStickView.invalidate();

        if (viewAnimators != null && viewAnimators.length > 0) {
            for (int i = 0; i < viewAnimators.length; i++) {
                if (viewAnimators[i] != null) {
                    viewAnimators[i].resetInitial();
                    viewAnimators[i].releaseView();
                    viewAnimators[i] = null;
                }
            }
        }

        selectAniamtionId = animationId;


        TextAnimationConfig textAnimationConfig = null;
        // Searches the recent configs for the id; the loop does not stop at a match, so the last
        // match wins, and the global config for the id is used when none matches.
        if (EditorState.getInstance().getTextAnimationConfigs() != null && EditorState.getInstance().getTextAnimationConfigs().size() > 0) {
            for (int i = 0; i < EditorState.getInstance().getTextAnimationConfigs().size(); i++) {
                TextAnimationConfig recentlyConfig = EditorState.getInstance().getTextAnimationConfigs().get(i);
                if (recentlyConfig != null && selectAniamtionId != null && selectAniamtionId.equals(recentlyConfig.animationId)) {
                    textAnimationConfig = recentlyConfig;
                }
            }
        }
        if (textAnimationConfig == null) {
            textAnimationConfig = ConfigManager.getInstance().getTextAnimationConfig(animationId);
        }

        // The VIP badge shows only for a VIP config that is not unlocked; when no config is found
        // it is hidden and the method returns without changing the sticker.
        if (textAnimationConfig != null && textAnimationConfig.isVip && !VipManager.getInstance().isGoodsUnlockedById("TextAnimation")) {
            ivVip.setVisibility(View.VISIBLE);
        } else {
            ivVip.setVisibility(View.GONE);
        }


        if (textAnimationConfig == null) {
            return;
        }
        // Fields are copied into the sticker's own config object instead of replacing it; paramDic
        // and animationGroup are assigned by reference, so both configs point to the same objects.
        if (textSticker.textAnimation == null) {
            textSticker.textAnimation = new TextAnimationConfig();
        }
        textSticker.textAnimation.animationId = textAnimationConfig.animationId;
        textSticker.textAnimation.paramDic = textAnimationConfig.paramDic;
        textSticker.textAnimation.animationClass = textAnimationConfig.animationClass;
        textSticker.textAnimation.animationGroup = textAnimationConfig.animationGroup;
        textSticker.textAnimation.bgType = textAnimationConfig.bgType;
        textSticker.textAnimation.isVip = textAnimationConfig.isVip;
        textSticker.textAnimation.showText = textAnimationConfig.showText;
        textSticker.textAnimation.fontName = textAnimationConfig.fontName;

        // The old background is removed before a new one is chosen: an image background if
        // paramDic names an image, a BorderView if borderWidth is positive, otherwise a
        // RectangleView.
        flTextBg.removeAllViews();
        TextBgView textBgView = null;
        if (textAnimationConfig.paramDic != null) {
            final ParamDic paramDic = textAnimationConfig.paramDic;
            if (!TextUtils.isEmpty(paramDic.imageName)) {
                textBgView = new TextImageBgView(context);
                Bitmap imagebtp;
                try {
                    // The asset stream is opened and closed only as a probe; any exception in this
                    // block, from the probe or the decode, switches to loading the image from the
                    // downloaded file.
                    InputStream bgIs = MyApplication.appContext.getAssets().open("dynamic_assets/airbnb_loader/" + paramDic.imageName);
                    bgIs.close();
                    imagebtp = EncryptShaderUtil.instance.getImageFromAsset("dynamic_assets/airbnb_loader/" + paramDic.imageName);
                } catch (Exception e) {
                    File imageFile = ResourceDownloader.getInstance().getAirbnbFile(paramDic.imageName);
                    imagebtp = EncryptShaderUtil.instance.getImageFromFullPath(imageFile.getPath());
                }
                ((TextImageBgView) textBgView).setBitmap(imagebtp);
                ((TextImageBgView) textBgView).setNinePatchBounds(paramDic.ninePatch);
            } else {
                // The border width is a design value scaled by animationRadio; for example 12 at a
                // ratio of 0.87 gives about 10.4 pixels.
                if (paramDic.borderWidth > 0) {
                    textBgView = new BorderView(context);
                    ((BorderView) textBgView).setBorderWidth(paramDic.borderWidth * animationRadio);
                } else {
                    textBgView = new RectangleView(context);
                }
            }

            textStickView.setTextBgView(textBgView);
            TextBgView finalTextBgView = textBgView;

            // Posted so the preview has been laid out and its size, position and rotation hold
            // real values.
            textStickView.post(new Runnable() {
                @Override
                public void run() {
                    //获取textStickView的实时信息来确定textBgView的位置
                    int w = (int) (textStickView.getWidth() * paramDic.bgConstraints.width.percentage + paramDic.bgConstraints.width.constant * animationRadio);
                    // Each side is a fraction of the preview plus a scaled constant; for example a
                    // 300-pixel-wide preview with percentage 1.2 and constant 20 at ratio 0.87
                    // gives 360 + 17.4, truncated to a width of 377.
                    int h = (int) (textStickView.getHeight() * paramDic.bgConstraints.height.percentage + paramDic.bgConstraints.height.constant * animationRadio);

                    FrameLayout.LayoutParams layoutParams = new FrameLayout.LayoutParams(w, h);
                    finalTextBgView.setLayoutParams(layoutParams);

                    // The constraints locate the background's centre, so half its size is
                    // subtracted to get its left and top; w / 2 and h / 2 are integer divisions.
                    float x = textStickView.getX() + textStickView.getWidth() * paramDic.bgConstraints.centerX.percentage + paramDic.bgConstraints.centerX.constant * animationRadio - w / 2;
                    float y = textStickView.getY() + textStickView.getHeight() * paramDic.bgConstraints.centerY.percentage + paramDic.bgConstraints.centerY.constant * animationRadio - h / 2;
                    finalTextBgView.setX(x);
                    finalTextBgView.setY(y);

                    // The background turns with the preview, plus its own extra angle from
                    // paramDic.
                    float rotation = textStickView.getRotation() + paramDic.rotation;
                    finalTextBgView.setRotation(rotation);

                    if (paramDic.cornerRadius != null) {
                        // Holds the shorter of w and h despite its name; for example w 377 and h
                        // 120 with percentage 0.5 and constant 0 give a radius of 60.
                        float max = w > h ? h : w;
                        float radius = max * paramDic.cornerRadius.percentage + paramDic.cornerRadius.constant * animationRadio;
                        finalTextBgView.setCornerRadius(radius);
                    }

                    // Added only inside the posted task, after its size, position and rotation are
                    // set.
                    flTextBg.addView(finalTextBgView);
                }
            });
        } else {
            flTextBg.removeAllViews();
        }


        TextAnimationConfig finalTextAnimationConfig = textAnimationConfig;
        TextBgView finalTextBgView1 = textBgView;
        // Queued after the background task, so it runs once that view has its layout params; it
        // builds, colours and starts the animators.
        textStickView.post(() -> {
            //根据动画效果，初始化动画
            int length = TextUtils.isEmpty(finalTextAnimationConfig.animationClass) ? 0 : 1;

            // The array has one slot per group entry plus one when animationClass is set; for
            // example two group entries and a class give three slots, with the group animators in
            // 0 and 1 and the class animator in the last.
            if (finalTextAnimationConfig.animationGroup != null) {
                length += finalTextAnimationConfig.animationGroup.size();
            }

            viewAnimators = new ViewAnimator[length];
            if (finalTextAnimationConfig.animationGroup != null && finalTextAnimationConfig.animationGroup.size() > 0) {
                for (int i = 0; i < finalTextAnimationConfig.animationGroup.size(); i++) {
                    // showTime is multiplied by 1,000,000 and truncated to a long before being
                    // passed as the duration.
                    ViewAnimator viewAnimator = ViewAnimatorFactory.createAnimator(textStickView, finalTextAnimationConfig.animationGroup.get(i), (long) (finalTextAnimationConfig.showTime * 1000000f), animationRadio);
                    viewAnimators[i] = viewAnimator;
                }
            }

            if (!TextUtils.isEmpty(finalTextAnimationConfig.animationClass)) {
                ViewAnimator finalAnimator = ViewAnimatorFactory.createAnimator(textStickView, finalTextAnimationConfig.animationClass, (long) (finalTextAnimationConfig.showTime * 1000000f), animationRadio);
                // For a BgColorTextAnimation, a second set of group animators is built on the
                // background view, scaled by EditActivity.scaleFactor rather than animationRadio,
                // and handed to it; this local array shadows the field, so these animators are not
                // kept in the panel's array.
                if (finalAnimator instanceof BgColorTextAnimation) {
                    if (finalTextAnimationConfig.animationGroup != null && finalTextAnimationConfig.animationGroup.size() > 0) {
                        ViewAnimator[] viewAnimators = new ViewAnimator[finalTextAnimationConfig.animationGroup.size()];
                        for (int i = 0; i < finalTextAnimationConfig.animationGroup.size(); i++) {
                            ViewAnimator viewAnimator = ViewAnimatorFactory.createAnimator(finalTextBgView1, finalTextAnimationConfig.animationGroup.get(i), (long) (finalTextAnimationConfig.showTime * 1000000f), EditActivity.scaleFactor);
                            viewAnimators[i] = viewAnimator;
                        }
                        ((BgColorTextAnimation) finalAnimator).setViewAnimators(viewAnimators);
                    }
                }

                if (finalAnimator != null) {
                    // The class animator takes the last slot; if the factory returns null the slot
                    // stays null and the null filters below skip it.
                    viewAnimators[length - 1] = finalAnimator;
                }
            }


            // The colour stays 0 when neither the sticker's textBgColor nor paramDic.imageColor is
            // set; a value without a leading hash gets one prefixed, so ff0000 is parsed as
            // #ff0000.
            int colorInt = 0;

            if (!TextUtils.isEmpty(textSticker.textBgColor)) {

                if (textSticker.textBgColor.contains("#")) {
                    colorInt = Color.parseColor(textSticker.textBgColor);
                } else {
                    colorInt = Color.parseColor("#" + textSticker.textBgColor);
                }
            } else {
                //如果没有修改颜色，设置为默认的颜色
                if (finalTextAnimationConfig.paramDic != null && !TextUtils.isEmpty(finalTextAnimationConfig.paramDic.imageColor)) {
                    if (finalTextAnimationConfig.paramDic.imageColor.contains("#")) {
                        colorInt = Color.parseColor(finalTextAnimationConfig.paramDic.imageColor);
                    } else {
                        colorInt = Color.parseColor("#" + finalTextAnimationConfig.paramDic.imageColor);
                    }
                }
            }
            if (finalTextAnimationConfig.bgType == 0) {//0 无  1 有颜色控制 2有颜色，但不可控
                textStickView.invalidate();
            } else if (finalTextAnimationConfig.bgType == 1) {
                // Type 1 paints the background view with the chosen colour.
                if (finalTextBgView1 != null) {
                    finalTextBgView1.setColor(colorInt);
                    textStickView.invalidate();
                }
            } else if (finalTextAnimationConfig.bgType == 2) {
                if (finalTextBgView1 != null) {
                    finalTextBgView1.setColor(Color.TRANSPARENT);
                }

                if (viewAnimators != null && viewAnimators.length > 0) {
                    int finalColorInt = colorInt;
                    ElementStream.of(viewAnimators).filter(a -> a != null).forEach(a -> {
                        a.setColor(finalColorInt);
                    });
                }
            }


            // Every non-null animator is started once built and coloured.
            if (viewAnimators != null && viewAnimators.length > 0) {
                ElementStream.of(viewAnimators)
                        .filter(a -> a != null)
                        .forEach(ViewAnimator::startAnimation);
            }
        });
    }

    /**
     * Entry point when opening the panel for a sticker: it saves the current config, sets up the
     * background and preview, shows the panel, and applies the sticker's current animation as the
     * selection.
     */
    public void showTextAnimaionPanel(TextStickView textStickView) {
        textSticker = textStickView.getTextElement();

        oldTextAnimationConfig = textSticker.textAnimation == null ? null : textSticker.textAnimation.copy();//用于存放原有的，以便点击取消后恢复原效果
        if (oldTextAnimationConfig != null && oldTextAnimationConfig.isVip && !VipManager.getInstance().isGoodsUnlockedById("TextAnimation")) {
            ivVip.setVisibility(View.VISIBLE);
        } else {
            ivVip.setVisibility(View.GONE);
        }

        // The backdrop drawable is built from the editor's current bitmap.
        Drawable drawabe = DrawableHelper.getInstance().createDrawable(context, EditorState.getInstance().bitmap, Color.parseColor("#80faf4ee"));
        bg.setBackground(drawabe);


        this.textStickView.setTextElement(textSticker, false);
        // Posted so the passed view has been measured; inside, textStickView is the parameter and
        // this.textStickView is the preview, whose layout params get the parameter's width and its
        // height plus 50 pixels.
        this.textStickView.post(() -> {
            FrameLayout.LayoutParams layoutParams = (FrameLayout.LayoutParams) this.textStickView.getLayoutParams();
            layoutParams.width = textStickView.getWidth();
            layoutParams.height = textStickView.getHeight() + 50;

        });


        panelView.setVisibility(View.VISIBLE);

        // Marks the sticker's current animation id, or none, in the grid of the page last shown,
        // and starts only that grid's previews.
        TextAnimationAdapter adapter = animationAdapters.get(currentPos);
        if (adapter != null) {
            if (textSticker.textAnimation != null) {
                adapter.setSelectedText(textSticker.textAnimation.animationId);
            } else {
                adapter.setSelectedText(null);
            }

            adapter.startAnimations();
        }


        // Cleared so the onTextAnimationClick call below is never skipped as a repeat tap.
        selectAniamtionId = null;
        if (textSticker.textAnimation != null) {
            // A config with no paramDic, group or class is mapped to the same id used when the
            // sticker has no animation at all.
            if (textSticker.textAnimation.paramDic == null && textSticker.textAnimation.animationGroup == null && textSticker.textAnimation.animationClass == null) {//如果是自定义无效果
                onTextAnimationClick("custom_text_animation_0");
            } else {
                onTextAnimationClick(textSticker.textAnimation.animationId);
            }
        } else {//默认为无效果
            onTextAnimationClick("custom_text_animation_0");
        }
    }

    /**
     * Call when the panel is discarded: clears the bound views and button listeners, then stops
     * EventBus delivering to onReloadUi.
     */
    public void unRegisiter() {
        unbinder.unbind();
        EventBus.getDefault().unregister(this);
    }
}
