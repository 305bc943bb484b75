/*
 * Shows a bottom panel for picking a background from three pages in a ViewPager: preset colors and
 * images, online free photos, and the device gallery. Each pick updates one shared Background and
 * passes a copy of it to the Callback. dispatchTouchEvent decides when a vertical drag that starts
 * inside a page should resize the panel instead of scrolling the page. onTouchEvent applies the
 * resize and, on release, snaps the height to full, to half, or dismisses the panel, with
 * Callback.getHeight() as the full height. showUp and dismissDown slide the panel in and out.
 */
package com.prilaren.instories.widget;

import android.Manifest;
import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.ComponentName;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.PointF;
import android.net.Uri;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.TranslateAnimation;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewpager.widget.PagerAdapter;
import androidx.viewpager.widget.ViewPager;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.prilaren.instories.R;
import com.prilaren.instories.background.pixabay.model.PixabayPhoto;
import com.prilaren.instories.background.unsplash.model.UnsplashPhoto;
import com.prilaren.instories.configmodel.Background;
import com.prilaren.instories.configmodel.PresetBackgroundItem;
import com.prilaren.instories.pixabay.PixabayManager;
import com.prilaren.instories.unsplash.UnsplashManager;
import com.prilaren.instories.manager.ResManager;
import com.prilaren.instories.mediaselector.permissions.PermissionRequester;

import com.prilaren.instories.util.DisplayUtils;
import com.prilaren.instories.util.GuideHelper;

import io.reactivex.Observer;
import io.reactivex.disposables.Disposable;

/**
 * Handles clicks for the cancel and apply buttons and the three tab headers; all other interaction
 * comes through the page callbacks and the touch overrides.
 */
public class BackgroundPopView extends FrameLayout implements View.OnClickListener {

    public static final int DEFAULT_TO_PARENT_TOP_DISTANCE = 300;
    /**
     * These positions serve as ViewPager page indexes and as the keys that setOtherNoSelect
     * switches on. TAB_COUNT must equal the three pages that instantiateItem builds.
     */
    private static final int TAB_COUNT = 3;
    private static final int PRESET_TAB_POSITION = 0;
    private static final int FREE_PHOTOS_TAB_POSITION = 1;
    private static final int GALLERY_TAB_POSITION = 2;
    private Context mContext;
    private Callback callback;

    private BackgroundFreePhotoView backgroundFreePhotoView;
    private BackgroundPresetView backgroundPresetView;
    private BackgroundGalleryView backgroundGalleryView;

    /**
     * All selection paths write into this one instance and pass Callback.onSelect a copy() of it.
     * A path writes only the fields it sets, so any field it does not touch keeps the value from
     * an earlier pick.
     */
    private Background selectBackground = new Background();
    @BindView(R.id.rl_free_photos)
    LinearLayout rlFreePhotos;
    @BindView(R.id.rl_preset)
    RelativeLayout rlPreset;
    @BindView(R.id.rl_gallery)
    RelativeLayout rlGallery;

    @BindView(R.id.tv_cancel)
    TextView tvCancel;
    @BindView(R.id.tv_apply)
    TextView tvApply;

    @BindView(R.id.vp_background)
    ViewPager vpBackground;
    @BindView(R.id.rl_bottom)
    RelativeLayout rlBottom;

    @BindView(R.id.iv_free_photos)
    ImageView ivFreePhotos;
    @BindView(R.id.tv_free_photos)
    TextView tvFreePhotos;

    @BindView(R.id.iv_preset)
    ImageView ivPreset;
    @BindView(R.id.tv_preset)
    TextView tvPreset;

    @BindView(R.id.iv_gallery)
    ImageView ivGallery;
    @BindView(R.id.tv_gallery)
    TextView tvGallery;
    /**
     * Reused on each ACTION_DOWN for the pager hit test, so no new point is allocated per touch.
     */
    private PointF point = new PointF();
    private PermissionRequester rxPermissions;
    private DismissListener dismissListener;
    /**
     * Time of the last tap on apply, used for the 500 ms debounce in onClick.
     */
    private long lastDownTime;
    /**
     * Set after the gallery page has loaded once, so later permission grants do not reload it.
     */
    private boolean hasLoadData;

    public BackgroundPopView(@NonNull Context context) {
        this(context, null);
    }

    public BackgroundPopView(@NonNull Context context, @Nullable AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public BackgroundPopView(@NonNull Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init(context);
    }

    /**
     * The order matters: ButterKnife must bind before listeners are set, and the pager needs its
     * adapter before selectPreset calls setCurrentItem on it. The cast below requires the hosting
     * Context to be an Activity.
     */
    private void init(Context context) {
        this.mContext = context;
        View view = LayoutInflater.from(context).inflate(R.layout.view_background_pop, this);
        ButterKnife.bind(this, view);
        tvCancel.setOnClickListener(this);
        tvApply.setOnClickListener(this);
        rlFreePhotos.setOnClickListener(this);
        rlPreset.setOnClickListener(this);
        rlGallery.setOnClickListener(this);
        initViewPager();

        selectPreset();

        rxPermissions = new PermissionRequester((Activity) mContext);
    }

    private void initViewPager() {
        // Builds each page lazily and stores it in its field. The page fields stay null until the
        // pager creates them, which is why every use elsewhere checks for null.
        PagerAdapter pagerAdapter = new PagerAdapter() {

            @Override
            public int getCount() {
                return TAB_COUNT;
            }

            @Override
            public boolean isViewFromObject(@NonNull View view, @NonNull Object object) {
                // instantiateItem returns the page view itself as the key object, so identity
                // comparison is enough here.
                return view == object;
            }

            @Override
            public void destroyItem(@NonNull ViewGroup container, int position, @NonNull Object object) {
                container.removeView((View) object);
            }

            @Override
            @NonNull
            public Object instantiateItem(@NonNull ViewGroup container, int position) {
                // The free photo page sends both of its selection kinds to the public select
                // methods below, which look up the photo and fill selectBackground.
                if (position == FREE_PHOTOS_TAB_POSITION) {
                    backgroundFreePhotoView = new BackgroundFreePhotoView(mContext);
                    backgroundFreePhotoView.setCallback(new BackgroundFreePhotoView.Callback() {
                        @Override
                        public void onFreePhotoSelect(String id) {
                            selectFreePhoto(id);
                        }

                        @Override
                        public void onPixabayPhotoSelect(int position) {
                            selectPixabayPhoto(position);
                        }
                    });
                    container.addView(backgroundFreePhotoView);
                    return backgroundFreePhotoView;
                } else if (position == PRESET_TAB_POSITION) {
                    backgroundPresetView = new BackgroundPresetView(mContext);
                    backgroundPresetView.setCallback(new BackgroundPresetView.Callback() {
                        @Override
                        public void onPresetSelect(PresetBackgroundItem preset) {
                            // A missing preset or an empty type is ignored, so the apply button
                            // and the other pages stay unchanged.
                            if (preset == null || TextUtils.isEmpty(preset.type)) {
                                return;
                            }
                            switch (preset.type) {
                                // A color preset clears information, because information only
                                // carries photo attribution data from the free photo paths.
                                case "color":
                                    selectBackground.type = "color";
                                    selectBackground.color = preset.color;
                                    selectBackground.information = null;
                                    if (callback != null) {
                                        callback.onSelect(selectBackground.copy());
                                    }
                                    setTvApplySelected(true);
                                    setOtherNoSelect(PRESET_TAB_POSITION);
                                    break;
                                case "image":
                                    // An image preset is stored as "server_image", and its URL is
                                    // built by ResManager from the preset folder prefix and the
                                    // image name.
                                    selectBackground.type = "server_image";
                                    selectBackground.imageName = preset.image;
                                    selectBackground.imageUrl = ResManager.getInstance().buildResUrl("preset_background/image/", preset.image);
                                    selectBackground.information = null;

                                    if (callback != null) {
                                        callback.onSelect(selectBackground.copy());
                                    }
                                    setOtherNoSelect(PRESET_TAB_POSITION);
                                    setTvApplySelected(true);
                                    break;
                                // Any other type is ignored and does not enable apply.
                                default:
                                    break;
                            }
                        }

                        @Override
                        public Bitmap createBitmap() {
                            if (callback != null) {
                                return callback.createBitmap();
                            }
                            return null;
                        }
                    });
                    container.addView(backgroundPresetView);
                    return backgroundPresetView;
                } else if (position == GALLERY_TAB_POSITION) {
                    backgroundGalleryView = new BackgroundGalleryView(mContext);
                    backgroundGalleryView.setCallback(new BackgroundGalleryView.Callback() {
                        @Override
                        public void onGallerySelect(String moPath) {
                            // The local path goes into imageName. Like the other paths, this one
                            // enables apply and clears the selections on the other two pages
                            // before notifying the host.
                            selectBackground.type = "native_image";
                            selectBackground.imageName = moPath;
                            selectBackground.information = null;
                            setTvApplySelected(true);
                            setOtherNoSelect(GALLERY_TAB_POSITION);
                            if (callback != null) {
                                callback.onSelect(selectBackground.copy());
                            }
                        }

                        @Override
                        public void onTakePhoto(ComponentName cn, Uri uri, String failPath) {
                            if (callback != null) {
                                callback.onTakePhoto(cn, uri, failPath);
                            }
                        }
                    });
                    container.addView(backgroundGalleryView);
                    return backgroundGalleryView;
                }
                // Only reached for a position outside 0 to 2, which getCount() never produces.
                return super.instantiateItem(container, position);
            }
        };
        // A limit of TAB_COUNT - 1 keeps both neighbours of any page alive, so all three pages and
        // their selection state persist while the user switches tabs.
        vpBackground.setOffscreenPageLimit(TAB_COUNT - 1);
        vpBackground.setAdapter(pagerAdapter);
    }

    /**
     * Panel height when the resize gesture was anchored: either at ACTION_DOWN or at the first
     * event taken over by interceptEvent.
     */
    private int downHeight;
    /**
     * Raw screen coordinates are used because the panel moves while it resizes, which would shift
     * view-local coordinates under the finger.
     */
    private float downRawX;
    private float downRawY;
    //在down中重置为false，拦截事件重新记录按下状态后置为true
    private boolean hasReInitDown;
    /**
     * Only gestures that start inside the pager are considered for handover between a page's
     * scrolling and panel resizing.
     */
    private boolean downInVp;
    private float downX, downY;
    /**
     * Y of the previous event that fell through to the children. It gives the per-event direction
     * of travel.
     */
    private float lastY;
    /**
     * Set on every down and never re-anchored by interceptEvent, so the flick test in onTouchEvent
     * measures from the real finger-down.
     */
    private long downTime;

    /**
     * On down, it records the start state and whether the touch landed in the pager. On move and
     * up inside the pager, it first checks whether the panel is below full height and the drag is
     * upward, mostly vertical and past touch slop. If so, it flags the current page and routes the
     * event to onTouchEvent instead of the children. Once a page is flagged, later events keep
     * resizing until the panel is full and the finger reverses. Example: height 600, full 1500,
     * totalY -30, totalX 5, slop 24 gives an intercept that grows the panel.
     */
    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        switch (ev.getAction()) {
            case MotionEvent.ACTION_DOWN:
                downTime = System.currentTimeMillis();
                downHeight = getHeight();
                downRawX = ev.getRawX();
                downRawY = ev.getRawY();
                hasReInitDown = false;
                lastY = ev.getY();
                downX = ev.getX();
                downY = ev.getY();

                point.x = ev.getX();
                point.y = ev.getY();
                GuideHelper.transformPointToChild(point, this, vpBackground);
                downInVp = GuideHelper.isPointInView(vpBackground, point.x, point.y);
                break;
            case MotionEvent.ACTION_MOVE:
            case MotionEvent.ACTION_UP:
                float totalX = ev.getX() - downX;
                float totalY = ev.getY() - downY;

                // Without a Callback there is no full height to compare against, so nothing is
                // intercepted.
                if (callback != null && downInVp) {
                    if (callback.getHeight() > getLayoutParams().height && totalY < 0
                            && (Math.abs(totalX) < Math.abs(totalY))
                            && (Math.abs(totalY) >= ViewConfiguration.get(mContext).getScaledTouchSlop())) {
                        // Flagging the page lets the following branches recognise on later events
                        // that this gesture already belongs to the panel.
                        if (vpBackground.getCurrentItem() == FREE_PHOTOS_TAB_POSITION) {
                            backgroundFreePhotoView.setRequestParent(true);
                        }
                        if (vpBackground.getCurrentItem() == PRESET_TAB_POSITION) {
                            backgroundPresetView.setRequestParent(true);
                        }
                        if (vpBackground.getCurrentItem() == GALLERY_TAB_POSITION) {
                            backgroundGalleryView.setRequestParent(true);
                        }
                        return interceptEvent(ev);
                    } else if (vpBackground.getCurrentItem() == FREE_PHOTOS_TAB_POSITION && backgroundFreePhotoView.isRequestParent()) {
                        // While the panel is still below full height, it keeps taking the gesture
                        // whatever the direction.
                        if (getLayoutParams().height < callback.getHeight()) return interceptEvent(ev);
                        // A negative step means the finger moved up at full height. The gesture
                        // goes back to the page so it can scroll, and hasReInitDown is cleared so
                        // a later takeover re-anchors.
                        if (ev.getY() - lastY < 0) {
                            backgroundFreePhotoView.setRequestParent(false);
                            hasReInitDown = false;
                        } else {
                            return interceptEvent(ev);
                        }
                    } else if (vpBackground.getCurrentItem() == PRESET_TAB_POSITION && backgroundPresetView.isRequestParent()) {
                        if (getLayoutParams().height < callback.getHeight()) return interceptEvent(ev);

                        if (ev.getY() - lastY < 0) {
                            backgroundPresetView.setRequestParent(false);
                            hasReInitDown = false;
                        } else if (ev.getY() - lastY > 0 && backgroundPresetView.getRvPreset().canScrollVertically(-1)) {
                            backgroundPresetView.setRequestParent(false);
                            hasReInitDown = false;
                        } else {
                            return interceptEvent(ev);
                        }
                    } else if (vpBackground.getCurrentItem() == GALLERY_TAB_POSITION && backgroundGalleryView.isRequestParent()) {
                        if (getLayoutParams().height < callback.getHeight()) return interceptEvent(ev);
                        if (ev.getY() - lastY < 0) {
                            backgroundGalleryView.setRequestParent(false);
                            hasReInitDown = false;
                        } else if (ev.getY() - lastY > 0 && backgroundGalleryView.getRvGallery().canScrollVertically(-1)) {
                            backgroundGalleryView.setRequestParent(false);
                            hasReInitDown = false;
                        } else {
                            return interceptEvent(ev);
                        }
                    }
                }
                // Only events that reach this line advance lastY. Intercepted events return
                // earlier, so the next comparison is against the last event the children saw.
                lastY = ev.getY();
                break;
            default:
                break;
        }
        return super.dispatchTouchEvent(ev);
    }

    /**
     * On the first intercepted event of a takeover, it re-anchors height and raw position to the
     * current finger. This keeps the panel from jumping by the distance already dragged inside the
     * page: for example, a 40 px list scroll before the takeover would otherwise snap the height
     * by 40 px. Setting hasReInitDown also turns on the full-height clamp in onTouchEvent.
     */
    private boolean interceptEvent(MotionEvent ev) {
        if (!hasReInitDown) {
            downHeight = getHeight();
            downRawX = ev.getRawX();
            downRawY = ev.getRawY();
            hasReInitDown = true;
        }

        return onTouchEvent(ev);
    }

    /**
     * Highlights the free photo header, clears the other two, and shows its page. The two methods
     * below do the same for their own tabs.
     */
    private void selectFreePhoto() {
        ivFreePhotos.setSelected(true);
        tvFreePhotos.setSelected(true);
        ivPreset.setSelected(false);
        tvPreset.setSelected(false);
        ivGallery.setSelected(false);
        tvGallery.setSelected(false);
        vpBackground.setCurrentItem(FREE_PHOTOS_TAB_POSITION);
    }

    private void selectPreset() {
        ivFreePhotos.setSelected(false);
        tvFreePhotos.setSelected(false);
        ivPreset.setSelected(true);
        tvPreset.setSelected(true);
        ivGallery.setSelected(false);
        tvGallery.setSelected(false);
        vpBackground.setCurrentItem(PRESET_TAB_POSITION);
    }

    /**
     * Switches to the gallery only after storage and camera permissions are granted. A denial
     * leaves the current tab as it is, and errors are dropped.
     */
    private void selectGallery() {
        rxPermissions
                .request(Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.CAMERA)
                .subscribe(new Observer<Boolean>() {
                    @Override
                    public void onSubscribe(Disposable d) {

                    }

                    @Override
                    public void onNext(Boolean aBoolean) {
                        if (aBoolean) {
                            // If the page is not built yet, hasLoadData stays false, so a later
                            // grant tries the load again.
                            if (!hasLoadData && backgroundGalleryView != null) {
                                backgroundGalleryView.loadData();
                                hasLoadData = true;
                            }
                            ivFreePhotos.setSelected(false);
                            tvFreePhotos.setSelected(false);
                            ivPreset.setSelected(false);
                            tvPreset.setSelected(false);
                            ivGallery.setSelected(true);
                            tvGallery.setSelected(true);
                            vpBackground.setCurrentItem(GALLERY_TAB_POSITION);
                        }
                    }

                    @Override
                    public void onError(Throwable e) {

                    }

                    @Override
                    public void onComplete() {

                    }
                });
    }

    /**
     * Always returns true, so this view takes every gesture that reaches it, including drags on
     * parts of the panel that no child consumes.
     */
    @SuppressLint("ClickableViewAccessibility")
    @Override
    public boolean onTouchEvent(MotionEvent event) {
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                downTime = System.currentTimeMillis();
                downHeight = getHeight();
                downRawX = event.getRawX();
                downRawY = event.getRawY();
                break;
            // Dragging up makes dy negative and grows the panel. For example, downHeight 800 and
            // dy -200 give a height of 1000. The cap at full height applies only to takeovers from
            // dispatchTouchEvent, because a direct drag leaves hasReInitDown false.
            case MotionEvent.ACTION_MOVE:
                float dy = event.getRawY() - downRawY;
                ViewGroup.LayoutParams layoutParams1 = getLayoutParams();
                layoutParams1.height = (int) (downHeight - dy);
                if (hasReInitDown && callback != null) {
                    layoutParams1.height = Math.min(layoutParams1.height, callback.getHeight());
                }
                setLayoutParams(layoutParams1);
                break;
            case MotionEvent.ACTION_UP:

                //down-up  小于250ms
                if ((System.currentTimeMillis() - downTime) < 250 && (Math.abs(event.getRawY() - downRawY) > Math.abs(event.getRawX() - downRawX))) {
                    //下拉
                    if (event.getRawY() > downRawY) {
                        // 超过3/4，缩小一半；否则关闭
                        if (callback != null) {
                            // For example, with a full height of 1600 the threshold is 1200, so a
                            // flick down that ends at 1300 snaps to 800, and one that ends at 1100
                            // dismisses.
                            if (getLayoutParams().height > callback.getHeight() / 4f * 3) {
                                // These casts assume the parent is a RelativeLayout. Any other
                                // parent would throw a ClassCastException here.
                                RelativeLayout.LayoutParams lp = (RelativeLayout.LayoutParams) getLayoutParams();
                                lp.height = callback.getHeight() / 2;
                                setLayoutParams(lp);
                            } else {
                                dismissDown(false);
                            }
                        }
                        //上拉
                    } else if (event.getRawY() < downRawY) {
                        if (callback != null) {
                            RelativeLayout.LayoutParams lp = (RelativeLayout.LayoutParams) getLayoutParams();
                            lp.height = callback.getHeight();
                            setLayoutParams(lp);
                        }
                    }
                } else {
                    // A slow release snaps by the final height alone. At three quarters of full or
                    // above it goes to full, above 123 dp it goes to half, and at 123 dp or less
                    // it dismisses. With full 1600, a height of 900 snaps to 800.
                    if (callback != null) {
                        int height = getLayoutParams().height;
                        if (height >= callback.getHeight() / 4f * 3) {
                            RelativeLayout.LayoutParams lp = (RelativeLayout.LayoutParams) getLayoutParams();
                            lp.height = callback.getHeight();
                            setLayoutParams(lp);
                        } else if (height > DisplayUtils.dp2px(123)
                                && height < callback.getHeight() / 4f * 3) {
                            RelativeLayout.LayoutParams lp = (RelativeLayout.LayoutParams) getLayoutParams();
                            lp.height = callback.getHeight() / 2;
                            setLayoutParams(lp);
                        } else if (height <= DisplayUtils.dp2px(123)) {
                            dismissDown(false);
                        }
                    }
                }
                break;
            default:
                break;
        }
        return true;
    }

    /**
     * Asks the free photo page to mark and return the photo with this id. If none matches, nothing
     * changes. After the host is notified, it sends the photo's download location, with a
     * client_id query appended, to UnsplashManager.triggerDownload.
     */
    public void selectFreePhoto(String id) {
        if (backgroundFreePhotoView != null) {
            UnsplashPhoto photo = backgroundFreePhotoView.selectFreePhoto(id);
            if (photo != null) {
                selectBackground.type = "unsplash_image";
                selectBackground.imageUrl = photo.urls.regular;
                selectBackground.imageName = UnsplashManager.INSTANCE.getPhotoId(photo);
                selectBackground.information = UnsplashManager.INSTANCE.toInformation(photo);
                setTvApplySelected(true);
                setOtherNoSelect(FREE_PHOTOS_TAB_POSITION);//重置其他
                if (callback != null) {
                    callback.onSelect(selectBackground.copy());
                }
                //触发download，传入最终的地址
                String downUrl = photo.links.download_location + "?client_id=YOUR_UNSPLASH_ACCESS_KEY";
                UnsplashManager.INSTANCE.triggerDownload(downUrl);
            }
        }
    }

    /**
     * Looks up the photo by its position in the page's Pixabay list. Unlike the Unsplash path, it
     * sends no download request after selecting.
     */
    public void selectPixabayPhoto(int position) {
        if (backgroundFreePhotoView != null) {
            PixabayPhoto photo = backgroundFreePhotoView.selectPixabayPhoto(position);
            if (photo != null) {
                selectBackground.type = "pixabay_image";
                selectBackground.imageUrl = photo.largeImageURL;
                selectBackground.imageName = PixabayManager.getInstance().getCacheFileName(photo);
                selectBackground.information = PixabayManager.getInstance().toInformation(photo);
                setTvApplySelected(true);
                setOtherNoSelect(FREE_PHOTOS_TAB_POSITION);//重置其他
                if (callback != null) {
                    callback.onSelect(selectBackground.copy());
                }
            }
        }
    }


    public void setCallback(Callback callback) {
        this.callback = callback;
    }

    /**
     * Slides the panel down by its own height over 200 ms. The host hears onApply or onCancel as
     * soon as the slide starts. A cancel also clears every page's selection and disables apply,
     * but only when a Callback is set. When the slide ends, the panel becomes INVISIBLE, so it
     * keeps its layout space, and then the DismissListener is told.
     */
    public void dismissDown(final boolean isApply) {
        //关闭的时候，如果手机键盘还在，则关闭
        if (backgroundFreePhotoView != null) {
            backgroundFreePhotoView.closeKeyboard();
        }
        TranslateAnimation translateAnimation
                = new TranslateAnimation(Animation.RELATIVE_TO_SELF, 0,
                Animation.RELATIVE_TO_SELF, 0, Animation.RELATIVE_TO_SELF, 0, Animation.RELATIVE_TO_SELF,
                1);
        translateAnimation.setDuration(200);
        translateAnimation.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {
                if (callback != null) {
                    if (isApply) {
                        callback.onApply();
                    } else {
                        callback.onCancel();
                        if (backgroundFreePhotoView != null) {
                            backgroundFreePhotoView.setNoSelect();
                        }
                        if (backgroundPresetView != null) {
                            backgroundPresetView.setNoSelect();
                        }
                        if (backgroundGalleryView != null) {
                            backgroundGalleryView.setNoSelect();
                        }
                        setTvApplySelected(false);
                    }
                }
            }

            @Override
            public void onAnimationEnd(Animation animation) {
                setVisibility(INVISIBLE);
                if (dismissListener != null) {
                    dismissListener.onDismiss();
                }
            }

            @Override
            public void onAnimationRepeat(Animation animation) {

            }
        });
        startAnimation(translateAnimation);
    }

    public void setDismissListener(DismissListener dismissListener) {
        this.dismissListener = dismissListener;
    }

    /**
     * Apply is clickable only after some pick has called setTvApplySelected(true).
     */
    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.tv_cancel:
                dismissDown(false);
                break;
            case R.id.tv_apply:
                // A tap within 500 ms of the previous one is ignored and restarts the window. With
                // taps at 0, 300 and 700 ms, only the first acts: 300 is 300 ms after 0, and 700
                // is 400 ms after 300.
                if (System.currentTimeMillis() - lastDownTime < 500) {
                    lastDownTime = System.currentTimeMillis();
                    return;
                }
                lastDownTime = System.currentTimeMillis();
                // The preset page is told about the apply before the dismissal starts.
                if (backgroundPresetView != null) {
                    backgroundPresetView.onApplyClick();
                }
                dismissDown(true);
                break;
            case R.id.rl_free_photos:
                selectFreePhoto();
                break;
            case R.id.rl_preset:
                selectPreset();
                break;
            case R.id.rl_gallery:
                selectGallery();
                break;
            default:
                break;
        }
    }

    /**
     * Clears only the pages' own selections. The apply button state and selectBackground are left
     * as they are.
     */
    public void reset() {
        if (backgroundFreePhotoView != null) {
            backgroundFreePhotoView.setNoSelect();
        }
        if (backgroundPresetView != null) {
            backgroundPresetView.setNoSelect();
        }
        if (backgroundGalleryView != null) {
            backgroundGalleryView.setNoSelect();
        }
    }

    /**
     * Clears the selections on the two pages other than p, so only the page that just produced a
     * pick stays marked. An unknown p clears nothing.
     */
    public void setOtherNoSelect(int p) {
        switch (p) {
            case PRESET_TAB_POSITION:
                if (backgroundFreePhotoView != null) {
                    backgroundFreePhotoView.setNoSelect();
                }
                if (backgroundGalleryView != null) {
                    backgroundGalleryView.setNoSelect();
                }
                break;
            case FREE_PHOTOS_TAB_POSITION:
                if (backgroundPresetView != null) {
                    backgroundPresetView.setNoSelect();
                }
                if (backgroundGalleryView != null) {
                    backgroundGalleryView.setNoSelect();
                }

                break;
            case GALLERY_TAB_POSITION:
                if (backgroundFreePhotoView != null) {
                    backgroundFreePhotoView.setNoSelect();
                }
                if (backgroundPresetView != null) {
                    backgroundPresetView.setNoSelect();
                }
                break;
            default:
                break;
        }
    }

    /**
     * Slides the panel up from one full panel height below over 500 ms, making it visible when the
     * slide starts. At the end, if the free photo page has no results yet, it starts a random
     * search so the page has content on the first open.
     */
    public void showUp() {
        TranslateAnimation translateAnimation
                = new TranslateAnimation(Animation.RELATIVE_TO_SELF, 0,
                Animation.RELATIVE_TO_SELF, 0, Animation.RELATIVE_TO_SELF, 1, Animation.RELATIVE_TO_SELF,
                0);
        translateAnimation.setDuration(500);
        translateAnimation.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {
                setVisibility(VISIBLE);
                if (backgroundPresetView != null) {
                    backgroundPresetView.allScrollToFirst();
                }
            }

            @Override
            public void onAnimationEnd(Animation animation) {
                if (backgroundFreePhotoView != null && (backgroundFreePhotoView.getData() == null
                        || backgroundFreePhotoView.getData().isEmpty())) {
                    backgroundFreePhotoView.randomSearch();
                }
            }

            @Override
            public void onAnimationRepeat(Animation animation) {

            }
        });
        startAnimation(translateAnimation);
    }

    /**
     * Selected state and clickability are changed together, so apply cannot be tapped until a
     * background has been picked.
     */
    private void setTvApplySelected(boolean selected) {
        tvApply.setSelected(selected);
        tvApply.setClickable(selected);
    }

    /**
     * Forwards the camera result reported by the host to the gallery page.
     */
    public void takePhotoSuccess() {
        if (backgroundGalleryView != null) {
            backgroundGalleryView.takePhotoSuccess();
        }
    }

    /**
     * getHeight() gives the panel's full expanded height. It serves as the resize cap and as the
     * base for the three-quarter and half snap points.
     */
    public interface Callback {
        void onCancel();

        void onApply();

        void onSelect(Background bg);

        void onTakePhoto(ComponentName cn, Uri photoUri, String failPath);

        Bitmap createBitmap();

        int getHeight();
    }

    /**
     * Called when the slide-out animation has finished and the panel is invisible.
     */
    public interface DismissListener {
        void onDismiss();
    }
}
