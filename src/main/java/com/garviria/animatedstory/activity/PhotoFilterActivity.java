/*
 * Lets the user apply a color lookup filter to a photo, rotate it and compare it with the
 * original, then renders the result to a PNG and returns its path. onCreate reads the intent
 * extras, loads the scaled bitmap and filter config, and builds the GPU preview, the filter and
 * group lists and the swipe gestures, in that order. Filter list clicks, flings, group taps and
 * the none button all go through onItemClick, which loads a lookup bitmap into the shared
 * LookupFilter and lets AnimHandler fade its intensity in. selectedIndex indexes filters, whose
 * entry 0 means no filter, while the filter adapter starts at entry 1, so adapter positions are
 * selectedIndex minus one.
 */
package com.garviria.animatedstory.activity;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.Rect;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.DisplayMetrics;
import android.view.GestureDetector;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.cardview.widget.CardView;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.LinearSmoothScroller;
import androidx.recyclerview.widget.RecyclerView;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.bumptech.glide.Glide;
import com.garviria.animatedstory.adapter.CenterLayoutManager1;
import com.garviria.animatedstory.adapter.FilterAdapter;
import com.garviria.animatedstory.adapter.FilterGroupAdapter;
import com.garviria.animatedstory.adapter.OnItemClickListener;
import com.garviria.animatedstory.bean.Filter;
import com.garviria.animatedstory.bean.FilterGroup;
import com.garviria.animatedstory.bean.event.FilterDownloadEvent;
import com.garviria.animatedstory.bean.event.VipStateChangeEvent;
import com.garviria.animatedstory.gpuimage.FilterChain;
import com.garviria.animatedstory.gpuimage.GPUImageView;
import com.garviria.animatedstory.gpuimage.LookupFilter;
import com.garviria.animatedstory.gpuimage.PassThroughFilter;
import com.garviria.animatedstory.gpuimage.RotationMode;
import com.garviria.instories.R;
import com.prilaren.instories.MyApplication;
import com.prilaren.instories.util.DisplayUtils;
import com.prilaren.instories.util.BitmapUtils;
import com.prilaren.utils.EncryptShaderUtil;
import com.strange.androidlib.base.BaseActivity;
import com.wang.avi.AVLoadingIndicatorView;

import app.cache.ConfigManager;
import app.cache.ResourceDownloader;
import app.cache.StoryArtConfigManager;
import app.cache.VipManager;
import app.download.DownloadState;
import app.util.AppPrefs;
import app.util.AppUtils;
import app.util.AssetBitmapUtils;
import app.util.FileUtil;
import app.util.ThreadUtil;
import com.prilaren.instories.util.ToastUtils;

import java.io.IOException;
import java.lang.ref.WeakReference;
import java.util.Arrays;
import java.util.List;

import org.greenrobot.eventbus.ThreadMode;
import org.greenrobot.eventbus.EventBus;

public class PhotoFilterActivity extends BaseActivity implements View.OnClickListener, OnItemClickListener, FilterGroupAdapter.OnGroupSelectListener {
    @BindView(R.id.back_btn)
    ImageView backBtn;
    @BindView(R.id.done_btn)
    ImageView doneBtn;
    @BindView(R.id.rotate_btn)
    ImageView rotateBtn;
    @BindView(R.id.iv_none)
    ImageView ivNone;
    @BindView(R.id.content_view)
    RelativeLayout contentView;
    @BindView(R.id.tip_view)
    RelativeLayout tipView;
    @BindView(R.id.group_list)
    RecyclerView groupList;
    @BindView(R.id.content_list)
    RecyclerView filterList;
    @BindView(R.id.preview_btn)
    ImageView previewBtn;
    @BindView(R.id.loading_view_group)
    RelativeLayout loadingGroup;
    @BindView(R.id.loading_view)
    AVLoadingIndicatorView loadingView;
    /**
     * Full image size from a bounds-only decode in initPreview, used only to pick the preview
     * size.
     */
    private int imageWidth;
    private int imageHeight;
    /**
     * Minimum fling travel in pixels along one axis before a swipe counts.
     */
    private static final float SWIPE_THRESHOLD = 50;

    //params
    private String imagePath = "";
    /**
     * Scaled copy of the image at imagePath, shown by both preview views and rotated directly on
     * save when no filter is chosen.
     */
    private Bitmap sourceBitmap;
    /**
     * One lookup filter for the whole screen; onItemClick swaps its lookup bitmap and AnimHandler
     * changes its intensity.
     */
    private LookupFilter gpuFilter;
    private GPUImageView gpuImageView;
    /**
     * Unfiltered copy stacked over gpuImageView and made visible only while the preview button is
     * held.
     */
    private ImageView previewImageView;
    private int previewWidth;
    private int previewHeight;
    /**
     * Index into filters, where 0 is no filter; the matching filter adapter position is
     * selectedIndex - 1.
     */
    private int selectedIndex;
    /**
     * Full filter config including entry 0, which is left out of the filter adapter.
     */
    private List<Filter> filters;
    private List<FilterGroup> filterGroups;
    private FilterAdapter filterAdapter;
    private FilterGroupAdapter groupAdapter;

    //process
    private boolean processing = false;
    /**
     * Rotation in degrees; updatePreviewLayout only swaps width and height for 90 and 270.
     */
    private int rotation = 0;
    private AnimHandler animHandler;

    /**
     * Adds the file's EXIF rotation to the rotation passed in the intent, e.g. 90 from the intent
     * plus EXIF 270 gives (90 + 270) % 360 = 0.
     */
    private void applyExifRotation() {
        int currentRotation = BitmapUtils.getExifRotation(imagePath);
        rotation = (rotation + currentRotation) % 360;
    }

    /**
     * Turns horizontal flings over the preview into next or previous filter selections by clicking
     * the matching list item, so they take the same path as a tap.
     */
    private void initGestures() {
        final GestureDetector detector = new GestureDetector(PhotoFilterActivity.this, new GestureDetector.OnGestureListener() {
            @Override
            public boolean onDown(MotionEvent e) {
                // Returning true on down lets the touch listeners below claim the gesture, so the
                // detector also receives the move and up events a fling needs.
                return true;
            }

            @Override
            public void onShowPress(MotionEvent e) {
            }

            @Override
            public boolean onSingleTapUp(MotionEvent e) {
                return false;
            }

            @Override
            public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX, float distanceY) {
                return false;
            }

            @Override
            public void onLongPress(MotionEvent e) {
            }

            @Override
            public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY) {
                // While the result is being saved, flings change nothing.
                if (processing) return false;
                // Finger moved left: select the next filter.
                if (e1.getX() - e2.getX() > SWIPE_THRESHOLD) {
                    if (filters != null && !filters.isEmpty() && filterAdapter != null) {
                        // The next filter is filters[selectedIndex + 1], whose adapter position is
                        // selectedIndex; e.g. selectedIndex 3 clicks adapter position 3, which is
                        // filters[4].
                        if (selectedIndex < filters.size() - 1) {
                            // Only a holder laid out for that position is used; otherwise one is
                            // borrowed from the recycled pool and put straight back.
                            RecyclerView.ViewHolder holder = filterList.findViewHolderForAdapterPosition(selectedIndex);
                            if (holder == null) {
                                RecyclerView.RecycledViewPool viewPool = filterList.getRecycledViewPool();
                                holder = viewPool.getRecycledView(R.layout.item_filter_view2);
                                if (holder != null)
                                    viewPool.putRecycledView(holder);
                            }
                            // The click is sent only when the holder really is bound to the target
                            // position, so a pooled holder for some other item is never clicked.
                            if (holder != null && holder.getAdapterPosition() == selectedIndex) {
                                holder.itemView.callOnClick();
                            }
                        }
                    }
                    return true;
                } else if (e2.getX() - e1.getX() > SWIPE_THRESHOLD) {
                    if (filters != null && !filters.isEmpty() && filterAdapter != null) {
                        // The previous filter is filters[selectedIndex - 1] at adapter position
                        // selectedIndex - 2, e.g. 3 gives position 1, which is filters[2]; at
                        // selectedIndex 1 or 0 there is no earlier filter to select.
                        if (selectedIndex > 1) {
                            ((LinearLayoutManager) filterList.getLayoutManager()).scrollToPositionWithOffset(selectedIndex - 2, 120);
                            // The list is first scrolled so that position sits 120 px from the
                            // start, then the same holder lookup and position check as the left
                            // swipe are used.
                            RecyclerView.ViewHolder holder = filterList.findViewHolderForAdapterPosition(selectedIndex - 2);
                            if (holder == null) {
                                RecyclerView.RecycledViewPool viewPool = filterList.getRecycledViewPool();
                                holder = viewPool.getRecycledView(R.layout.item_filter_view2);
                                if (holder != null)
                                    viewPool.putRecycledView(holder);
                            }
                            if (holder != null && holder.getAdapterPosition() == selectedIndex - 2) {
                                holder.itemView.callOnClick();
                            }
                        }
                    }
                    return true;
                }
                // Vertical flings are consumed without any action.
                if (e1.getY() - e2.getY() > SWIPE_THRESHOLD) {
                    return true;
                } else if (e2.getY() - e1.getY() > SWIPE_THRESHOLD) {
                    return true;
                }
                return false;
            }
        });
        // The first touch on the tip overlay hides it and clears the firstTip preference, which
        // onCreate reads to decide whether to show it; the event still goes to the detector, so
        // the touch can also be a swipe.
        tipView.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                AppPrefs.putBoolean("firstTip", false);
                tipView.setVisibility(View.INVISIBLE);
                return detector.onTouchEvent(event);
            }
        });
        contentView.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                return detector.onTouchEvent(event);
            }
        });
    }

    /**
     * Sizes and builds the preview: a card holding the GPU-filtered view with the unfiltered image
     * view stacked on top, fitted to the screen space, and loads the first lookup bitmap.
     */
    private void initPreview() {
        BitmapFactory.Options options = new BitmapFactory.Options();
        // Only the bounds are decoded here, so the full-size image is never loaded into memory.
        options.inJustDecodeBounds = true;
        BitmapFactory.decodeFile(imagePath, options);
        imageWidth = options.outWidth;
        imageHeight = options.outHeight;

        int screenWidth = DisplayUtils.getScreenWidth();
        // Available height is the screen height minus a fixed 163 dp, used only in the fit below.
        int screenHeight = DisplayUtils.getScreenHeight(null) - DisplayUtils.dpToPx(163);
        // Aspect fit: a relatively wider image takes the full width. E.g. a 3000x4000 image in
        // 1080x1600 gives 0.75 > 0.675, so the preview is 1080 wide and 4000*1080/3000 = 1440
        // high.
        if ((float) imageWidth / imageHeight > (float) screenWidth / screenHeight) {
            previewWidth = screenWidth;
            previewHeight = (int) ((float) (imageHeight * screenWidth) / imageWidth);
        } else {
            previewHeight = screenHeight;
            previewWidth = (int) ((float) (imageWidth * screenHeight) / imageHeight);
        }
        FrameLayout frameLayout = new CardView(this);
        RelativeLayout.LayoutParams lp = new RelativeLayout.LayoutParams(previewWidth, previewHeight);
        lp.addRule(RelativeLayout.CENTER_IN_PARENT);
        frameLayout.setLayoutParams(lp);
        frameLayout.setBackgroundColor(Color.TRANSPARENT);

        gpuImageView = new GPUImageView(this);
        // A pass-through stage comes before the lookup stage; gpuFilter is the same object
        // AnimHandler and onItemClick later change.
        FilterChain gpuImage = new FilterChain();
        gpuImage.addFilter(new PassThroughFilter());
        gpuImage.addFilter(gpuFilter);
        gpuImageView.setFilter(gpuImage);
        FrameLayout.LayoutParams flp = new FrameLayout.LayoutParams(previewWidth, previewHeight);
        flp.gravity = Gravity.CENTER;
        gpuImageView.setLayoutParams(flp);
        gpuImageView.setImage(sourceBitmap);
        frameLayout.addView(gpuImageView);

        previewImageView = new ImageView(this);
        previewImageView.setScaleType(ImageView.ScaleType.CENTER_CROP);
        previewImageView.setLayoutParams(flp);
        Glide.with(this)
                .load(sourceBitmap)
                .into(previewImageView);
        // Starts hidden; previewTouchListener shows it while the preview button is held.
        previewImageView.setVisibility(View.INVISIBLE);
        frameLayout.addView(previewImageView);

        // With no filter selected, original.png is loaded as the lookup bitmap; otherwise the
        // selected filter's lookup image.
        String name = "original.png";
        if (selectedIndex > 0) {
            name = ConfigManager.getInstance().getFilters().get(selectedIndex).lookUpImage;
        }
        Bitmap bitmap = null;
        try {
            // A lookup image bundled under dynamic_assets/filter is read from assets; any other
            // name is read from the file ResourceDownloader gives for it.
            List<String> assetList = Arrays.asList(MyApplication.appContext.getResources().getAssets().list("dynamic_assets/filter"));
            if (assetList.contains(name)) {
                bitmap = EncryptShaderUtil.instance.getImageFromAsset("dynamic_assets/filter/" + name);
            } else {
                bitmap = EncryptShaderUtil.instance.getImageFromFullPath(ResourceDownloader.getInstance().getFilterFile(name).getPath());
            }
        } catch (IOException e) {
            e.printStackTrace();
        }
        // If reading fails, the bitmap stays null and the filter keeps no lookup bitmap from here.
        if (bitmap != null) {
            gpuFilter.setBitmap(bitmap);
            gpuImageView.requestRender();
        }
        contentView.addView(frameLayout);
        // Created here on the main thread, so its messages are handled on the main thread even
        // when onItemClick sends them from a background thread.
        animHandler = new AnimHandler(this, gpuFilter, gpuImageView);
    }

    /**
     * Must run before initPreview and initLists, which use sourceBitmap, gpuFilter, filters and
     * filterGroups.
     */
    private void loadBitmapAndFilters() {
        sourceBitmap = BitmapUtils.loadScaledBitmap(imagePath);
        // finish() does not return from this method, so filters, filterGroups and gpuFilter are
        // still set; initLists checks sourceBitmap again and stops there.
        if (sourceBitmap == null) {
            Toast.makeText(this, "Image Error Try Again.", Toast.LENGTH_SHORT).show();
            finish();
        }
        filters = ConfigManager.getInstance().getFilters();
        filterGroups = ConfigManager.getInstance().getFilterGroups();
        gpuFilter = new LookupFilter();
    }

    /**
     * Sets up the horizontal filter list, keeps the group list in step with its scroll position,
     * and sets up the group list with centered smooth scrolling and edge margins.
     */
    private void initLists() {
        if (sourceBitmap == null) {
            ToastUtils.showToast("the picture load failed");
            finish();
            return;
        }
        // filters[0] is the no-filter entry handled by ivNone, so the adapter starts at
        // filters[1].
        List<Filter> filteredBackgrounds = filters.subList(1, filters.size());
        // The adapter is given its selected position as selectedIndex - 1, i.e. -1 when no filter
        // is chosen.
        filterAdapter = new FilterAdapter(this, sourceBitmap, selectedIndex - 1, filteredBackgrounds);
        filterAdapter.setOnItemClickListener(this);
        filterList.setLayoutManager(new CenterLayoutManager1(this, LinearLayoutManager.HORIZONTAL, false));
        filterList.setAdapter(filterAdapter);
        // On each scroll, picks the group whose first item has reached the list's center and
        // selects it in the group list.
        filterList.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrolled(@NonNull RecyclerView recyclerView, int dx, int dy) {
                if (filterList.getLayoutManager() == null) {
                    return;
                }
                // Subtracting the first visible position turns an adapter position into a child
                // index, as getChildAt counts only laid-out children.
                int firstPos = ((LinearLayoutManager) filterList.getLayoutManager()).findFirstVisibleItemPosition();
                boolean moved = false;
                int pos = 0;
                // filterGroups is read when the scroll happens, after it has been replaced below
                // by the list without its first entry, so i is a position in groupAdapter.
                for (int i = 0; i < filterGroups.size(); i++) {
                    FilterGroup group = filterGroups.get(i);
                    // group.firstPos is a filters index; minus 1 gives its adapter position, and a
                    // null view means that group's first item is not laid out.
                    View view = recyclerView.getChildAt(group.firstPos - 1 - firstPos);
                    if (view != null) {
                        int left = view.getLeft();
                        // With width 1080 the center is 540: a group's first item at left 300
                        // picks that group, at left 700 the group before it. Later visible groups
                        // overwrite earlier ones.
                        if (recyclerView.getWidth() / 2 >= left) {
                            pos = i;
                        } else {
                            pos = i - 1;
                        }
                        moved = true;
                    }
                }
                // pos becomes -1 when the first group's first item is right of center, and no
                // group is selected then.
                if (moved && pos >= 0) {
                    groupList.smoothScrollToPosition(pos);
                    groupAdapter.setSelectedGroup(filterGroups.get(pos).group);
                }
                super.onScrolled(recyclerView, dx, dy);
            }
        });

        //init group adapter
        filterGroups = filterGroups.subList(1, filterGroups.size());
        // The first group is dropped, matching the filter list, which leaves out filters[0].
        groupAdapter = new FilterGroupAdapter(filterGroups, this);
        groupList.setLayoutManager(new LinearLayoutManager(this, LinearLayoutManager.HORIZONTAL, false) {
            @Override
            public void smoothScrollToPosition(RecyclerView recyclerView, RecyclerView.State state, int position) {
                RecyclerView.SmoothScroller smoothScroller = new CenterSmoothScroller(recyclerView.getContext());
                smoothScroller.setTargetPosition(position);
                startSmoothScroll(smoothScroller);
            }

            // Smooth scroller that brings the target's center to the box center, shifted by 20 dp.
            class CenterSmoothScroller extends LinearSmoothScroller {
                public CenterSmoothScroller(Context context) {
                    super(context);
                }

                @Override
                public int calculateDtToFit(int viewStart, int viewEnd, int boxStart, int boxEnd, int snapPreference) {
                    // E.g. box 0..1080 (center 540) and view 800..900 (center 850) at density 3
                    // gives 540 - 850 - 60 = -370 px.
                    return (boxStart + (boxEnd - boxStart) / 2) - (viewStart + (viewEnd - viewStart) / 2) - DisplayUtils.dp2px(20);
                }

                @Override
                protected float calculateSpeedPerPixel(DisplayMetrics displayMetrics) {
                    // Milliseconds per pixel: at 480 dpi this is about 0.21 ms, so 1000 px takes
                    // about 208 ms.
                    return 100f / displayMetrics.densityDpi;
                }
            }
        });
        groupList.setAdapter(groupAdapter);
        // Selects and scrolls to the group of the filter passed in, or position 0 if no group
        // matches its category.
        groupAdapter.setSelectedGroup(filters.get(selectedIndex).category);
        int pos = 0;
        for (FilterGroup group : filterGroups) {
            if (group.group.equals(filters.get(selectedIndex).category)) {
                pos = filterGroups.indexOf(group);
                break;
            }
        }
        groupList.scrollToPosition(pos);
        // Spacing is applied through each item's margins instead of outRect: 11 dp on the outer
        // side of the first and last items, 23 dp elsewhere.
        groupList.addItemDecoration(new RecyclerView.ItemDecoration() {
            @Override
            public void getItemOffsets(@NonNull Rect outRect, @NonNull View view, @NonNull RecyclerView parent, @NonNull RecyclerView.State state) {
                if (parent.getAdapter() == null) {
                    return;
                }
                int pos = parent.getChildAdapterPosition(view);
                int size = parent.getAdapter().getItemCount();
                RecyclerView.LayoutParams params = (RecyclerView.LayoutParams) view.getLayoutParams();
                if (pos == 0) {
                    params.setMargins(DisplayUtils.dp2px(11), 0, DisplayUtils.dp2px(23), 0);
                } else if (pos != --size) {
                    params.setMargins(DisplayUtils.dp2px(23), 0, DisplayUtils.dp2px(23), 0);
                } else {
                    params.setMargins(DisplayUtils.dp2px(23), 0, DisplayUtils.dp2px(11), 0);
                }
                view.setLayoutParams(params);
                super.getItemOffsets(outRect, view, parent, state);
            }
        });
    }

    private void bindClickListeners() {
        backBtn.setOnClickListener(this);
        doneBtn.setOnClickListener(this);
        ivNone.setOnClickListener(this);
        rotateBtn.setOnClickListener(this);
        previewBtn.setOnClickListener(this);
        previewBtn.setOnTouchListener(previewTouchListener);
        // No filter was passed in, so the none button starts selected.
        if (selectedIndex == 0) {
            ivNone.setSelected(true);
        }
    }

    /**
     * Holding the preview button shows the unfiltered image over the filtered one and releasing
     * hides it; this only works while a filter is selected.
     */
    private View.OnTouchListener previewTouchListener = new View.OnTouchListener() {
        @Override
        public boolean onTouch(View v, MotionEvent event) {
            if (selectedIndex > 0) {
                if (event.getAction() == MotionEvent.ACTION_UP || event.getAction() == MotionEvent.ACTION_CANCEL) {
                    previewImageView.setVisibility(View.INVISIBLE);
                    previewBtn.setPressed(false);
                } else {
                    previewImageView.setVisibility(View.VISIBLE);
                    previewBtn.setPressed(true);
                }
            }
            // Every event is consumed so the up or cancel that hides the overlay always arrives
            // here.
            return true;
        }
    };

    /**
     * Sizes and rotates both preview views for the current rotation; must run after initPreview
     * has created them.
     */
    private void updatePreviewLayout() {
        int targetWidth = previewWidth;
        int targetHeight = previewHeight;
        // Rotated a quarter turn, the GPU view takes the screen width and a height kept at the
        // preview's ratio: a 1080x1440 preview becomes 1080 x (1080*1080/1440) = 810.
        if (rotation == 90 || rotation == 270) {
            targetWidth = DisplayUtils.getScreenWidth();
            targetHeight = (int) ((float) (previewWidth * targetWidth) / previewHeight);
        }
        FrameLayout.LayoutParams flp = (FrameLayout.LayoutParams) gpuImageView.getLayoutParams();
        flp.width = targetWidth;
        flp.height = targetHeight;
        gpuImageView.setLayoutParams(flp);
        // The image view is rotated as a whole view, so it gets the swapped size, e.g. 810x1080,
        // and appears as 1080x810 after rotation.
        if (rotation == 90 || rotation == 270) {
            flp = new FrameLayout.LayoutParams(targetHeight, targetWidth);
        } else {
            flp = new FrameLayout.LayoutParams(targetWidth, targetHeight);
        }
        flp.gravity = Gravity.CENTER;
        previewImageView.setLayoutParams(flp);
        gpuImageView.requestRender();
        // The GPU view rotates what it renders, while the image view is rotated with
        // View.setRotation.
        gpuImageView.setRotation(RotationMode.fromInt(rotation));
        previewImageView.setRotation(rotation);
    }

    @Override
    public void onGroupSelected(int position) {
        try {
            String message = "onGroupClick: " + position;
            // position is a groupAdapter position; the list is scrolled so the group's first
            // filter (adapter position firstPos - 1) sits at the start, which can make the scroll
            // listener reselect a group.
            FilterGroup group = filterGroups.get(position);
            groupAdapter.setSelectedGroup(group.group);
            ((LinearLayoutManager) filterList.getLayoutManager()).scrollToPositionWithOffset(group.firstPos - 1, 0);
        } catch (NullPointerException e) {
            e.printStackTrace();
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.back_btn:
                finish();
                break;
            case R.id.done_btn:
                // A VIP filter is saved only if the "Filters" goods are unlocked; otherwise the
                // prompt is shown and nothing else happens.
                boolean isVip = ConfigManager.getInstance().getFilters().get(selectedIndex).isVip;
                if (isVip && !VipManager.getInstance().isGoodsUnlockedById("Filters")) {
                    StoryArtConfigManager.getInstance().tryShowRatingPrompt(this, "Filters");
                    break;
                }
                // From here flings and the filter adapter are marked busy until the activity
                // finishes.
                filterAdapter.setProcessing(true);
                processing = true;
                FileUtil.createDir(FileUtil.OUTPUT_DIR);
                // Output name is the current time in milliseconds plus .png inside OUTPUT_DIR.
                final String outputPath = FileUtil.OUTPUT_DIR + System.currentTimeMillis() + ".png";
                loadingGroup.setVisibility(View.VISIBLE);
                ThreadUtil.runInBackground(new Runnable() {
                    @Override
                    public void run() {
                        // With a filter chosen, the GPU view's filtered image is captured, rotated
                        // when needed and saved; the unrotated copy is recycled once a rotated one
                        // exists.
                        if (selectedIndex != 0) {
                            gpuImageView.prepareCapture();
                            Bitmap filtered = gpuImageView.getGPUImage().getBitmapWithFilterApplied();
                            Bitmap rotated = null;
                            if (rotation != 0) {
                                rotated = BitmapUtils.rotateBitmap(rotation, filtered);
                            }
                            if (rotated != null) {
                                filtered.recycle();
                                AssetBitmapUtils.saveBitmap(rotated, outputPath);
                            } else {
                                AssetBitmapUtils.saveBitmap(filtered, outputPath);
                            }
                        } else {
                            // With no filter, the source bitmap is saved only if it is rotated;
                            // with rotation 0 nothing is written, and the result still carries
                            // srcPath.
                            if (rotation != 0) {
                                Bitmap rotated = BitmapUtils.rotateBitmap(rotation, sourceBitmap);
                                if (rotated != null) {
                                    AssetBitmapUtils.saveBitmap(rotated, outputPath);
                                }
                            }
                        }
                        // Result extras carry the rotation, output path, source path, filter index
                        // and VIP flag back on the main thread, and the activity then finishes.
                        runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                try {
                                    loadingView.hide();
                                    loadingGroup.setVisibility(View.INVISIBLE);
                                    Intent intent = new Intent(PhotoFilterActivity.this, EditActivity.class);
                                    intent.putExtra("rotaion", rotation);
                                    intent.putExtra("resultPath", outputPath);
                                    intent.putExtra("srcPath", imagePath);
                                    intent.putExtra("filterPos", selectedIndex);
                                    intent.putExtra("isVip", filters.get(selectedIndex).isVip);
                                    setResult(RESULT_OK, intent);
                                    finish();
                                } catch (NullPointerException e) {
                                    e.printStackTrace();
                                }
                            }
                        });
                    }
                });
                break;
            case R.id.rotate_btn:
                // Steps a quarter turn clockwise: 270 wraps to 0.
                rotation += 90;
                rotation %= 360;
                updatePreviewLayout();
                break;
            // Same path as a list click, with -1 standing for no filter.
            case R.id.iv_none:
                ivNone.setSelected(true);
                onItemClick(-1);
                break;
        }
    }

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_photo_filter2);
        // Unregistered in onDestroy; needed for the download and VIP events below.
        EventBus.getDefault().register(this);
        unbinder = ButterKnife.bind(this);
        imagePath = getIntent().getStringExtra("imagePath");
        selectedIndex = getIntent().getIntExtra("selectPos", 0);
        // The "rotaion" key is also the one written back in the result intent.
        rotation = getIntent().getIntExtra("rotaion", 0);
        bindClickListeners();
        // The order matters: data first, then the preview (which creates gpuImageView), the lists
        // and the gestures.
        loadBitmapAndFilters();
        initPreview();
        initLists();
        initGestures();
        filterList.scrollToPosition(selectedIndex);

        // The tip is shown only while the firstTip preference is set, and the tip overlay's own
        // touch handler clears it.
        if (!AppPrefs.getBoolean("firstTip")) {
            tipView.setVisibility(View.INVISIBLE);
        }

        applyExifRotation();

        // Runs after EXIF rotation is added so the first layout already uses the final angle.
        updatePreviewLayout();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        EventBus.getDefault().unregister(this);
        if (gpuImageView != null) {
            // The filter chain and GPU image are released only if initPreview created the view.
            gpuImageView.getFilter().destroy();
            gpuImageView.getGPUImage().release();
        }
    }

    /**
     * index is a filter adapter position, or -1 for no filter; selectedIndex becomes index + 1.
     */
    @Override
    public void onItemClick(final int index) {
        if (index < 0) {
            filterAdapter.setSelectedPosition(-1);
        } else {
            ivNone.setSelected(false);
            filterList.smoothScrollToPosition(index);
        }
        // Pending fade steps from an earlier selection are dropped so they do not change the new
        // filter's intensity.
        if (animHandler != null) {
            animHandler.removeCallbacksAndMessages(null);
        }
        selectedIndex = index + 1;
        // No filter is shown by rendering with intensity 0.
        if (index < 0) {
            gpuFilter.setIntensity(0);
            gpuImageView.requestRender();
        } else {
            ThreadUtil.runInBackground(new Runnable() {
                @Override
                public void run() {
                    Bitmap bitmap = null;
                    // Lookup images are read off the main thread, from bundled assets or the
                    // downloaded file as in initPreview.
                    String name = filters.get(index + 1).lookUpImage;
                    try {
                        List<String> assetList = Arrays.asList(MyApplication.appContext.getResources().getAssets().list("dynamic_assets/filter"));
                        if (assetList.contains(name)) {
                            bitmap = EncryptShaderUtil.instance.getImageFromAsset("dynamic_assets/filter/" + name);
                        } else {
                            bitmap = EncryptShaderUtil.instance.getImageFromFullPath(ResourceDownloader.getInstance().getFilterFile(name).getPath());
                        }
                        if (bitmap != null) {
                            gpuFilter.setBitmap(bitmap);
                            gpuImageView.requestRender();
                            // The fade restarts from intensity 0; the handler runs its steps on
                            // the main thread.
                            animHandler.setProgress(0);
                            animHandler.sendEmptyMessage(0);
                        }
                    } catch (IOException e) {
                        e.printStackTrace();
                    }
                    if (groupAdapter != null) {
                        ThreadUtil.runOnMainThread(new Runnable() {
                            @Override
                            public void run() {
                                groupAdapter.setSelectedGroup(filters.get(index + 1).category);
                            }
                        });
                        // The group position is found here in the background; filterGroups is the
                        // list without its first entry, so pos matches groupAdapter, and 0 is used
                        // if no group matches.
                        int pos = 0;
                        for (FilterGroup group : filterGroups) {
                            if (group.group.equals(filters.get(index + 1).category)) {
                                pos = filterGroups.indexOf(group);
                                break;
                            }
                        }
                        // Copied into a final local so the main-thread runnable can read it.
                        int finalPos = pos;
                        ThreadUtil.runOnMainThread(new Runnable() {
                            @Override
                            public void run() {
                                // The scroll is skipped if the activity was destroyed while the
                                // lookup image loaded.
                                if (!isDestroyed()) {
                                    groupList.scrollToPosition(finalPos);
                                }
                            }
                        });
                    }
                }
            });
        }
    }

    /**
     * 接收事件
     */
    @org.greenrobot.eventbus.Subscribe(threadMode = org.greenrobot.eventbus.ThreadMode.MAIN)
    public void onReloadFilm(VipStateChangeEvent event) {
        // Runs on the main thread and redraws every filter item when the VIP state changes.
        if (isDestroyed()) {
            return;
        }

        if (filterAdapter != null) {
            filterAdapter.notifyDataSetChanged();
        }
    }

    @org.greenrobot.eventbus.Subscribe(threadMode = org.greenrobot.eventbus.ThreadMode.MAIN)
    public void onReloadFilter(FilterDownloadEvent event) {
        if (isDestroyed()) {
            return;
        }

        // The event carries a Filter from the filters list; its adapter position is its index
        // minus one.
        Filter filter = (Filter) event.target;
        if (filterAdapter != null) {
            int pos = filters.indexOf(filter);
            if (filter.downloadState == DownloadState.SUCCESS) {
                // The downloaded flag makes only the first success event update and select the
                // item.
                if (filter.downloaded) {
                    return;
                }
                // Payload 1 asks for a partial rebind of that item, and the new filter is then
                // made the selected position.
                filterAdapter.notifyItemChanged(pos - 1, 1);
                filter.downloaded = true;
                filterAdapter.setSelectedPosition(pos - 1);
            } else if (filter.downloadState == DownloadState.FAIL) {
                // A failed download shows a toast and rebinds the item with the same payload.
                ToastUtils.showLongToast("Network Error");
                filterAdapter.notifyItemChanged(pos - 1, 1);
            }
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        AppUtils.onActivityResumed(this);
    }

    /**
     * Fades the lookup filter in by raising its intensity 0.1 every 100 ms, starting from the
     * progress set before the first message.
     */
    private static class AnimHandler extends Handler {
        /**
         * Held weakly so pending delayed messages do not keep a finished activity alive.
         */
        private final WeakReference<Activity> activityRef;
        private LookupFilter filter;
        private GPUImageView gpuView;
        private float progress;

        public AnimHandler(Activity activity, LookupFilter filter, GPUImageView gpuView) {
            activityRef = new WeakReference<>(activity);
            this.filter = filter;
            this.progress = 0;
            this.gpuView = gpuView;
        }

        public void setProgress(float progress) {
            this.progress = progress;
        }

        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            Activity activity = activityRef.get();
            // Stops the chain once the activity is gone or finishing.
            if (activity == null || activity.isFinishing() || filter == null || gpuView == null) {
                return;
            }
            // The next step is queued before this one renders; starting from 0 this goes on for
            // about one second.
            if (progress <= 1) {
                sendEmptyMessageDelayed(msg.what, 100);
                filter.setIntensity(progress);
                gpuView.requestRender();
            }
            // The increment comes after the check, so the message that follows the last render
            // finds progress above 1 and ends the chain.
            progress += 0.1f;
        }
    }
}
