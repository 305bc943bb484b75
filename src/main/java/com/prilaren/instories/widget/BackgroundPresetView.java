/*
 * A scrolling list of preset background categories (colours and images), with a user-made custom
 * colour and a "Recent" category. Presets and recent items are loaded on a background thread and
 * then handed to the adapter on the UI thread. Choosing a preset is forwarded to Callback. The
 * custom-colour entry opens a ColorPalette whose result is inserted into the custom colour
 * category and selected. onApplyClick records the selected item in a JSON file of recent items,
 * and the Recent category is then refreshed. dispatchTouchEvent tracks each gesture and stops
 * dispatching vertical drags that the list cannot scroll any further.
 */
package com.prilaren.instories.widget;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.PointF;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.widget.FrameLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.alibaba.fastjson.JSON;
import com.prilaren.instories.R;
import com.prilaren.instories.acitivity.adapter.BackgroundPresetAdapter;
import com.prilaren.instories.configmodel.PresetBackground;
import com.prilaren.instories.configmodel.PresetBackgroundItem;
import com.prilaren.instories.download.DownloadState;
import com.prilaren.instories.download.DownloadTask3;
import com.prilaren.instories.event.PresetBackgroundDownloadEvent;
import com.prilaren.instories.manager.StoragePaths2;
import com.prilaren.instories.manager.TemplateManager;
import com.prilaren.instories.panels.color.ColorPalette;
import com.prilaren.instories.util.DisplayUtils;
import com.prilaren.instories.util.ColorUtils;
import com.prilaren.instories.util.ThreadUtils;
import com.prilaren.instories.util.FileUtil;

import java.util.ArrayList;
import java.util.List;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

import com.prilaren.instories.util.GuideHelper;

/**
 * Function: 背景预设view
 */
public class BackgroundPresetView extends FrameLayout {

    /**
     * Assigned by ButterKnife.bind in init; it is null before that call.
     */
    @BindView(R.id.rv_preset)
    RecyclerView rvPreset;

    private Context mContext;
    private BackgroundPresetAdapter backgroundPresetAdapter;
    private Callback callback;

    //判定滑动冲突完整Point
    private PointF point = new PointF();

    /**
     * Position of the last ACTION_DOWN in this view's coordinates; ACTION_MOVE measures drag
     * distance from here.
     */
    private float downX;
    private float downY;
    /**
     * Whether the last ACTION_DOWN landed inside rvPreset. Only those gestures check whether the
     * list can still scroll.
     */
    private boolean downInRecycler;
    /**
     * When true, dispatchTouchEvent returns false and children get no event. The flag is reset
     * only on ACTION_DOWN, so it holds for the rest of the gesture, including ACTION_UP.
     */
    private boolean requestParent;

    /**
     * Created on the first custom-colour tap and reused afterwards, so its listeners are attached
     * once.
     */
    private ColorPalette colorPalette;
    /**
     * Last colour reported by the palette. It is read when the user presses done and is 0 until a
     * change is reported.
     */
    private int currentColor;

    public BackgroundPresetView(@NonNull Context context) {
        this(context, null);
    }

    public BackgroundPresetView(@NonNull Context context, @Nullable AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public BackgroundPresetView(@NonNull Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init(context);
    }

    /**
     * The order matters: the layout must be inflated and bound before initRecyclerView touches
     * rvPreset.
     */
    private void init(Context context) {
        this.mContext = context;

        View view = LayoutInflater.from(context).inflate(R.layout.view_background_preset, this);
        ButterKnife.bind(this, view);

        initRecyclerView();
        // Registration happens in the constructor and again on attach, because detach unregisters.
        // The isRegistered checks prevent registering twice, which EventBus rejects with an
        // exception.
        EventBus.getDefault().register(this);
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        if (!EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().register(this);
        }
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        if (EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().unregister(this);
        }
    }

    private void initRecyclerView() {
        // Adapter callbacks come in two kinds: a preset pick goes straight to Callback, and a
        // custom-colour request opens the palette.
        backgroundPresetAdapter = new BackgroundPresetAdapter(mContext);
        backgroundPresetAdapter.setListener(new BackgroundPresetAdapter.PresetListener() {
            @Override
            public void onPresetSelect(PresetBackgroundItem presetBackgroundItem) {
                if (callback != null) {
                    callback.onPresetSelect(presetBackgroundItem);
                }
            }

            @Override
            public void onCustomColor() {
                if (colorPalette == null) {
                    colorPalette = new ColorPalette(mContext, DisplayUtils.dpToPx(201));
                    colorPalette.setBackgroundColor(0x99999999);
                    colorPalette.setOnDismissListener(dialog -> { });
                    // Supplies the palette's bitmap from Callback; without a callback the palette
                    // receives null.
                    colorPalette.setBitmapProvider(new ColorPalette.BitmapProvider() {
                        @Override
                        public Bitmap createBitmap() {
                            if (callback != null){
                                return callback.createBitmap();
                            }
                            return null;
                        }
                    });
                    colorPalette.setCallback(new ColorPalette.Callback() {
                        @Override
                        public void onDone() {
                            colorPalette.dismiss();
                            if (backgroundPresetAdapter != null) {
                                // Inserts the new colour at index 1 of the custom colour
                                // category's item list, so that list must already hold at least
                                // one item or add throws IndexOutOfBoundsException.
                                PresetBackground customColorsConfig = TemplateManager.getInstance().getCustomColorBackground();
                                String colorStr = ColorUtils.toHexStringWithHash(currentColor);
                                PresetBackgroundItem presetItem = new PresetBackgroundItem();
                                presetItem.type = "color";
                                presetItem.color = colorStr;
                                customColorsConfig.items.add(1, presetItem);

                                //有最近使用分类时，自定义颜色分类排在第二位
                                if (backgroundPresetAdapter.hasRecentCategory()) {
                                    backgroundPresetAdapter.updateCategoryItems(customColorsConfig.items);
                                    backgroundPresetAdapter.selectCategoryItem(1, 1);
                                } else {
                                    backgroundPresetAdapter.updateCategoryItems(customColorsConfig.items);
                                    backgroundPresetAdapter.selectCategoryItem(0, 1);
                                }
                            }
                        }

                        @Override
                        public void onCancel() {
                            colorPalette.dismiss();
                        }

                        @Override
                        public void onColorChanged(int color, boolean fromUser) {
                            currentColor = color;
                        }
                    });
                }
                colorPalette.show();
            }
        });
        rvPreset.setAdapter(backgroundPresetAdapter);
        rvPreset.setLayoutManager(new LinearLayoutManager(mContext, RecyclerView.VERTICAL, false));

        // Preset and recent loading does file I/O, so it runs off the UI thread. The list is
        // copied so adding Recent does not change the list held by TemplateManager.
        ThreadUtils.runBackground(() -> {
            List<PresetBackground> categories = new ArrayList<>(TemplateManager.getInstance().getPresetBackgrounds());
            List<PresetBackgroundItem> recentItems = getRecentPresetBackgroundItems();
            // Recent is added only when it has items, and then it always becomes category 0. The
            // adapter and the custom-colour code depend on that index.
            if (!recentItems.isEmpty()) {
                PresetBackground recentCategory = new PresetBackground();
                recentCategory.id = "-1";
                recentCategory.title = "Recent";
                recentCategory.items = recentItems;
                categories.add(0, recentCategory);
            }
            // The adapter is updated only on the UI thread.
            ThreadUtils.runUI(() -> backgroundPresetAdapter.setPresets(categories));
        });
    }

    /**
     * Only successful downloads whose target is a DownloadTask3 are handled. The category and
     * position recorded on the task are selected once the file is ready.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onReceivePresetBackgroundDownEvent(PresetBackgroundDownloadEvent event) {
        Object o = event.target;
        if (event.state == DownloadState.SUCCESS && o instanceof DownloadTask3) {
            DownloadTask3 c = (DownloadTask3) o;
            if (backgroundPresetAdapter != null) {
                backgroundPresetAdapter.setCategorySelection(c.categoryId, c.position);
            }
        }
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        switch (ev.getAction()) {
            case MotionEvent.ACTION_DOWN: {
                downX = ev.getX();
                downY = ev.getY();
                requestParent = false;

                point.x = ev.getX();
                point.y = ev.getY();
                // The touch point is converted with GuideHelper before it is tested against
                // rvPreset's bounds.
                GuideHelper.transformPoint(point, this, rvPreset);
                downInRecycler = GuideHelper.isPointInView(rvPreset, point.x, point.y);
                break;
            }

            case MotionEvent.ACTION_MOVE: {
                float dx = ev.getX() - downX;
                float dy = ev.getY() - downY;
                // Starts as "dragged vertically at least one touch slop". Example: with a slop of
                // 8 px, dy = 3 stays false and dy = 20 is true.
                requestParent = Math.abs(dy) >= ViewConfiguration.get(mContext).getScaledTouchSlop();
                // For gestures that began in the list, the flag stays true only for a mostly
                // vertical downward drag while the list is at its top, or an upward drag while the
                // list is at its bottom. In every other case it is cleared so the RecyclerView
                // keeps scrolling.
                if (downInRecycler) {
                    if ((Math.abs(dx) < Math.abs(dy) && dy > 0f && !rvPreset.canScrollVertically(-1))
                            || (dy < 0f && !rvPreset.canScrollVertically(1))) {
                        requestParent &= true;
                    } else {
                        requestParent &= false;
                    }
                }
                break;
            }
        }

        // Returning false reports the event as unhandled to the caller, and this view's children
        // never see it.
        if (requestParent) {
            return false;
        }
        return super.dispatchTouchEvent(ev);
    }

    public void allScrollToFirst() {
        if (backgroundPresetAdapter != null) {
            backgroundPresetAdapter.scrollAllToStart();
        }
    }

    /**
     * Lets an enclosing view read whether this gesture is being given up.
     */
    public boolean isRequestParent() {
        return requestParent;
    }

    /**
     * Lets an enclosing view reset the flag, for example after it takes over a gesture.
     */
    public void setRequestParent(boolean requestParent) {
        this.requestParent = requestParent;
    }

    public void setCallback(Callback callback) {
        this.callback = callback;
    }

    public void setNoSelect() {
        if (backgroundPresetAdapter != null) {
            backgroundPresetAdapter.clearSelections();
        }
    }

    public RecyclerView getRvPreset() {
        return rvPreset;
    }

    public void onApplyClick() {
        // findSelectedItem may return null; addRecentItem then does nothing.
        addRecentItem(backgroundPresetAdapter.findSelectedItem());
    }

    /**
     * Moves the applied item to the front of the recent list and drops an older duplicate. Colours
     * match on equal type and colour string, and images match on equal type and image string.
     * Example: recent [A, B, C] and B applied gives [B, A, C]. Items with an empty colour or image
     * never match and are just prepended.
     */
    private void addRecentItem(PresetBackgroundItem selectedItem) {
        if (selectedItem != null) {
            ThreadUtils.runBackground(() -> {
                String recentFilePath = StoragePaths2.getInstance().getBackgroundDir() + "backgroundPresetRecent.json";
                List<PresetBackgroundItem> items = getRecentPresetBackgroundItems();
                PresetBackgroundItem crashItem = null;
                for (PresetBackgroundItem item : items) {
                    if (("color".equals(selectedItem.type) && "color".equals(item.type)
                            && !TextUtils.isEmpty(selectedItem.color) && selectedItem.color.equals(item.color)) ||
                            ("image".equals(selectedItem.type) && "image".equals(item.type)
                                    && !TextUtils.isEmpty(selectedItem.image) && selectedItem.image.equals(item.image))) {
                        crashItem = item;
                        break;
                    }
                }
                if (crashItem != null) {
                    items.remove(crashItem);
                }
                items.add(0, selectedItem);
                if (items.size() > 12){
                    items = items.subList(0, 11);
                }

                String outStr = JSON.toJSONString(items);
                FileUtil.writeStringToFile(outStr, recentFilePath);
                // items is reassigned above, so the lambda needs this separate effectively final
                // variable.
                List<PresetBackgroundItem> recentItems = items;
                ThreadUtils.runUI(() -> {
                    if (backgroundPresetAdapter != null) {
                        backgroundPresetAdapter.addRecentItems(recentItems);
                        // Selects item 0 of category 0, which is the just-applied item at the
                        // front of Recent.
                        backgroundPresetAdapter.selectCategoryItem(0, 0);
                    }
                });
            });
        }
    }

    /**
     * Never returns null. A missing file is created, and empty content or a failed parse gives an
     * empty list. Every shown caller runs it on a background thread because it reads a file.
     */
    private List<PresetBackgroundItem> getRecentPresetBackgroundItems() {
        List<PresetBackgroundItem> items = null;
        String recentFilePath = StoragePaths2.getInstance().getBackgroundDir() + "backgroundPresetRecent.json";
        if (!FileUtil.fileExists(recentFilePath)) {
            FileUtil.ensureFileExists(recentFilePath);
        }
        String result = FileUtil.readFileAsString(recentFilePath);
        if (!TextUtils.isEmpty(result)) {
            items = JSON.parseArray(result, PresetBackgroundItem.class);
        }
        if (items == null) {
            items = new ArrayList<>();
        }
        return items;
    }

    /**
     * createBitmap supplies the image the colour palette works from; onPresetSelect receives each
     * preset the user taps.
     */
    public interface Callback {
        void onPresetSelect(PresetBackgroundItem presetBackgroundItem);

        Bitmap createBitmap();
    }
}
