/*
 * Shows a horizontal strip of colour palettes and, once openCustom() is called, a second tab of
 * custom colours. The palette list is rebuilt off the main thread from colour captures and
 * template palettes, behind a few fixed leading entries, and handed to ColorPaletteAdapter on the
 * main thread. Tapping an entry loads its colours into a ColorPaletteRotator, and the Callback
 * receives the rotator's next palette. A static map keeps each palette's rotation index so that
 * returning to a palette resumes where it stopped. The EventBus registration made at construction
 * stays until release() is called.
 */
package com.prilaren.instories.widget;

import android.annotation.SuppressLint;
import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.prilaren.instories.R;
import com.prilaren.instories.acitivity.adapter.CenterLayoutManager;
import com.prilaren.instories.acitivity.adapter.ColorPaletteAdapter;
import com.prilaren.instories.acitivity.adapter.CustomPaletteAdapter;
import com.prilaren.instories.configmodel.ColorCapture;
import com.prilaren.instories.configmodel.ColorPaletteColor;
import com.prilaren.instories.event.ColorPalettePanelSelectUpdateEvent;
import com.prilaren.instories.manager.ColorCaptureManager;
import com.prilaren.instories.manager.ColorPaletteRotator;
import com.prilaren.instories.manager.Analytics;
import com.prilaren.instories.manager.DataManager;
import com.prilaren.instories.manager.TemplateManager;
import com.prilaren.instories.util.AppUtil;
import com.prilaren.instories.util.DisplayUtils;
import com.prilaren.instories.util.ThreadUtils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.CopyOnWriteArrayList;

import org.greenrobot.eventbus.ThreadMode;
import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;

public class ColorPalettePanel extends RelativeLayout implements View.OnClickListener, ColorPaletteAdapter.OnSelectListener, CustomPaletteAdapter.PaletteItemListener {
    private Callback callback;
    private CustomPaletteCallback customPaletteCallback;

    private RelativeLayout colorPaletteView;
    private RecyclerView recyclerColorPalette;
    private ImageView ivClose;
    private ImageView ivConfirm;


    private LinearLayout llPaletteCustomContainer;
    private RelativeLayout rlPaletteContainer;
    private TextView tvPalette;
    private View paletteUnderline;
    private RelativeLayout rlCustomContainer;
    private TextView tvCustom;
    private View customUnderline;
    private RecyclerView recyclerCustomPalete;

    private CustomPaletteAdapter customPaletteAdapter;
    private ColorPaletteAdapter colorPaletteAdapter;
    private ColorPaletteRotator colorPaletteManager;

    /**
     * Position 0 always holds the "none" entry with id -1; later positions follow the order built
     * by updateColorPaletteColors().
     */
    private List<ColorPaletteColor> colorPaletteColors = new CopyOnWriteArrayList<>();
    /**
     * Index into colorPaletteColors: 0 means no palette colours, and -1 means nothing is
     * highlighted.
     */
    private int currentPosition = 0;
    private Context mContext;
    /**
     * Counts repeat taps on the already-selected entry for analytics; only values up to 5 are
     * logged.
     */
    private int clickNum = 1;
    /**
     * Chooses which analytics event prefix onItemClick() uses.
     */
    private boolean fromDynamic;
    private boolean hasShowCustomGuide;

    /**
     * Distinct non-zero positions tapped since the panel was last closed or confirmed;
     * checkIfNeedShowCustomGuide() reads it.
     */
    private Set<Integer> clickPositionSet = new HashSet<>();
    private boolean openCustom;



    /**
     * Static, so it is shared by every panel instance and outlives any one panel until
     * clearColorIdToNum() runs; maps a palette colorId to the rotator's rotation index.
     */
    private static Map<Long, Integer> colorIdToTypeNum = new HashMap<>();

    public static void clearColorIdToNum() {
        colorIdToTypeNum.clear();
    }

    public ColorPalettePanel(Context context) {
        super(context);
        init(context);
    }

    public ColorPalettePanel(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    @SuppressLint("InflateParams")
    private void init(Context context) {
        // Registration happens here, so every panel must later call release(); otherwise the bus
        // keeps a reference to it.
        EventBus.getDefault().register(this);

        this.colorPaletteManager = new ColorPaletteRotator();
        this.mContext = context;

        // Inflated without a parent, so the addView() call at the end is what attaches the layout
        // to this panel.
        colorPaletteView = (RelativeLayout) LayoutInflater.from(context).inflate(R.layout.view_color_palette, null, false);
        ivClose = colorPaletteView.findViewById(R.id.iv_close);
        ivConfirm = colorPaletteView.findViewById(R.id.iv_confirm);
        recyclerColorPalette = colorPaletteView.findViewById(R.id.recycler_color_palette);
        initRecyclerColorPalette();

        ivClose.setOnClickListener(this);
        ivConfirm.setOnClickListener(this);

        addView(colorPaletteView);
    }

    //可以开关
    private void initCustom(){
        // Binds the tab views. The custom-tab fields stay null until this runs, so selectCustom(),
        // resetCustom() and getCustomTextView() depend on openCustom() having been called.
        llPaletteCustomContainer = colorPaletteView.findViewById(R.id.ll_palette_custom_container);
        rlPaletteContainer = colorPaletteView.findViewById(R.id.rl_palete_container);
        tvPalette = colorPaletteView.findViewById(R.id.tv_palette);
        paletteUnderline = colorPaletteView.findViewById(R.id.palette_underline);
        rlCustomContainer = colorPaletteView.findViewById(R.id.rl_custom_container);
        tvCustom = colorPaletteView.findViewById(R.id.tv_custom);
        customUnderline = colorPaletteView.findViewById(R.id.custom_underline);
        recyclerCustomPalete = colorPaletteView.findViewById(R.id.recycler_custom_palette);
        initRecyclerCustomPalette();

        rlPaletteContainer.setOnClickListener(this);
        rlCustomContainer.setOnClickListener(this);

        llPaletteCustomContainer.setVisibility(VISIBLE);
    }


    private void initRecyclerColorPalette() {
        colorPaletteAdapter = new ColorPaletteAdapter(mContext);
        colorPaletteAdapter.setOnSelectListener(this);
        RecyclerView.LayoutManager layoutManager = new CenterLayoutManager(mContext, LinearLayoutManager.HORIZONTAL, false);
        recyclerColorPalette.setAdapter(colorPaletteAdapter);
        recyclerColorPalette.setLayoutManager(layoutManager);

        // Builds the list off the main thread, then passes it to the adapter on the main thread.
        ThreadUtils.runInBackground(() -> {
            updateColorPaletteColors();
            ThreadUtils.runOnMainThread(() -> colorPaletteAdapter.setColors(colorPaletteColors));
        });
    }

    private void initRecyclerCustomPalette(){
        customPaletteAdapter = new CustomPaletteAdapter(mContext);
        customPaletteAdapter.setItemClickListener(this);
        RecyclerView.LayoutManager layoutManager = new CenterLayoutManager(mContext, LinearLayoutManager.HORIZONTAL, false);

        recyclerCustomPalete.setLayoutManager(layoutManager);
        recyclerCustomPalete.setAdapter(customPaletteAdapter);

        // The items are read from customPaletteCallback at run time, so the list stays empty if no
        // callback is set yet; notifyCustomData() refills it later.
        ThreadUtils.runOnMainThread(()->{
            if (customPaletteCallback != null){
                List<String> colors = customPaletteCallback.getCustomColors();
                customPaletteAdapter.setItems(colors);
            }
        });
    }

    /**
     * Shows the custom-tab guide at most once per opening of the panel. It is skipped if the user
     * has already opened the custom tab or guides are disabled. For example, tapping positions 3,
     * 5, 3, 7, 8, 9, 10 reaches six distinct positions on the seventh tap and fires
     * onShowCustomGuide().
     */
    private void checkIfNeedShowCustomGuide(int position){
        if (hasShowCustomGuide){
            return;
        }
        if (DataManager.getInstance().hasClickCustom()){
            return;
        }
        if (!AppUtil.isGuideEnabled()){
            return;
        }
        clickPositionSet.add(position);
        if (clickPositionSet.size() >= 6){
            // 展示教程
            if (callback != null){
                callback.onShowCustomGuide();
            }
            hasShowCustomGuide = true;
        }
    }

    private void rememberAndSetColors(int position) {
        // The outgoing palette's rotation must be saved before currentPosition is overwritten, or
        // it would be stored under the new palette's id.
        rememberCurrentColor();
        currentPosition = position;
        if (currentPosition == 0) {
            colorPaletteManager.setColors(null);
        } else {
            // Fixed entries such as ids -2, -3 and -4 are built with no colour array, so their
            // colours come through as null here.
            List<String> colors = colorPaletteColors.get(currentPosition).colorArray;
            long colorId = colorPaletteColors.get(currentPosition).colorId;
            Integer index = colorIdToTypeNum.get(colorId);
            if (index != null) {
                // Resumes from the index saved by rememberCurrentColor(), passed one lower than
                // the stored value.
                colorPaletteManager.setColorsWithIndex(colors, index - 1);
            } else {
                colorPaletteManager.setColors(colors);
            }
        }
        recyclerColorPalette.smoothScrollToPosition(currentPosition);
        if (position > 0){
            checkIfNeedShowCustomGuide(position);
        }
    }

    private void rememberCurrentColor() {
        // Skips position 0 (no colours) and -1 (nothing selected), and guards against a list that
        // shrank after a rebuild.
        if (currentPosition > 0 && currentPosition < colorPaletteColors.size() ) {
            long colorId = colorPaletteColors.get(currentPosition).colorId;
            colorIdToTypeNum.put(colorId, colorPaletteManager.getRotationIndex());
        }
    }


    /**
     * 更新调色板的颜色数据，返回模板色卡之前的固定项数量
     */
    private int updateColorPaletteColors() {
        // Returns the number of leading entries placed before the template palettes. If the guide
        // is enabled and the manage entry has not been shown yet, the flag is set and only "none"
        // is added, so the count is 1 and the next rebuild takes the other branch. Otherwise
        // "none", -2 and -4 are added, then each capture with exactly four colours, then -3 if any
        // captures exist. For example, two valid captures give 1 + 2 + 2 + 1 = 6, and no captures
        // give 3. Captures that are null or do not have four colours are left out but still cause
        // -3 to be added.
        List<ColorCapture> colorCaptures = ColorCaptureManager.getInstance().getPanelSelectCaptures();
        List<ColorPaletteColor> colorPaletteColors = TemplateManager.getInstance().getColorPalettes();

        List<ColorPaletteColor> tempList = new ArrayList<>();
        ColorPaletteColor none = new ColorPaletteColor();
        none.colorId = -1L;
        tempList.add(none);

        if (AppUtil.isGuideEnabled() && !DataManager.getInstance().hasShowColorPaletteManage()) {
            DataManager.getInstance().setShowColorPaletteManage();
        } else {
            ColorPaletteColor colorPaletteColor = new ColorPaletteColor();
            colorPaletteColor.colorId = -2;
            tempList.add(colorPaletteColor);

            ColorPaletteColor dynamicColor = new ColorPaletteColor();
            dynamicColor.colorId = -4;
            tempList.add(dynamicColor);

            if (!colorCaptures.isEmpty()) {
                for (ColorCapture colorCapture : colorCaptures) {
                    if (colorCapture != null && colorCapture.colors != null && colorCapture.colors.size() == 4) {
                        ColorPaletteColor colorPaletteColor1 = new ColorPaletteColor();
                        colorPaletteColor1.colorId = colorCapture.id;
                        colorPaletteColor1.colorArray = colorCapture.colors;
                        tempList.add(colorPaletteColor1);
                    }
                }
                ColorPaletteColor add = new ColorPaletteColor();
                add.colorId = -3;
                tempList.add(add);
            }

        }
        int ret = tempList.size();

        tempList.addAll(colorPaletteColors);
        // The whole list is replaced rather than edited in place.
        this.colorPaletteColors = tempList;
        return ret;
    }

    public int getCurrentPosition() {
        return currentPosition;
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.iv_close:
                if (callback != null) {
                    callback.onCloseColorPalette();
                }
                // Closing and confirming both clear the guide state, so the six-position count
                // starts again the next time the panel is used.
                hasShowCustomGuide = false;
                clickPositionSet.clear();
                break;
            case R.id.iv_confirm:
                if (callback != null) {
                    callback.onConfirmColorPalette();
                }
                hasShowCustomGuide = false;
                clickPositionSet.clear();
                break;
            case R.id.rl_custom_container:
                selectCustom();
                // Recording the custom-tab visit also stops checkIfNeedShowCustomGuide() from ever
                // firing again.
                if (!DataManager.getInstance().hasClickCustom()){
                    DataManager.getInstance().setClickCustom();
                }
                break;
            case R.id.rl_palete_container:
                selectPalette();
                break;
        }
    }

    private void selectCustom(){
        customUnderline.setVisibility(VISIBLE);

        paletteUnderline.setVisibility(INVISIBLE);
        recyclerCustomPalete.setVisibility(VISIBLE);
        recyclerColorPalette.setVisibility(INVISIBLE);

        ThreadUtils.runOnMainThread(()->{
            if (customPaletteCallback != null){
                List<String> colors = customPaletteCallback.getCustomColors();
                customPaletteAdapter.setItems(colors);

                // When the tab opens with nothing selected, the first item is selected and
                // reported as a first click, so the caller always has a custom colour applied.
                if (customPaletteAdapter.isNoneSelected()){
                    customPaletteAdapter.setSelect(0);
                    if (customPaletteCallback != null){
                        customPaletteCallback.onCustomPaletteItemFirstClick(0);
                    }
                    recyclerCustomPalete.scrollToPosition(0);
                }

            }
        });
    }

    private void selectPalette(){
        paletteUnderline.setVisibility(VISIBLE);
        customUnderline.setVisibility(INVISIBLE);
        recyclerColorPalette.setVisibility(VISIBLE);
        recyclerCustomPalete.setVisibility(INVISIBLE);
    }

    @Override
    public void onCustomPaletteItemFirstClick(int position){
        // The click is forwarded and the list scrolled only while a custom callback is set.
        if (customPaletteCallback != null){
            customPaletteCallback.onCustomPaletteItemFirstClick(position);
            recyclerCustomPalete.smoothScrollToPosition(position);
        }
    }

    @Override
    public void onCustomPaletteItemSecondClick(int position, String color){
        if (customPaletteCallback != null){
            customPaletteCallback.onCustomPaletteItemSecondClick(position, color);
            recyclerCustomPalete.smoothScrollToPosition(position);
        }
    }

    @Override
    public void onItemClick(int position) {
        // Choosing a new entry loads its colours and logs its position. Tapping the current entry
        // again keeps the same colours and only logs the repeat count: clickNum starts at 1, so
        // repeats log _2 through _5, and later repeats log nothing. In both cases the rotator
        // advances once and the result goes to the callback.
        if (position != currentPosition) {
            rememberAndSetColors(position);

            if (fromDynamic) {
                Analytics.logEditPageEvent("功能使用_动态模板_调色板_色卡_" + position);
            } else {
                Analytics.logEditPageEvent("功能使用_调色板_色卡_" + position);
            }
        } else {
            if (clickNum < 5) {
                ++clickNum;
                if (fromDynamic) {
                    Analytics.logEditPageEvent("功能使用_动态模板_调色板_色卡_" + position + "_" + clickNum);
                } else {
                    Analytics.logEditPageEvent("功能使用_调色板_色卡_" + position + "_" + clickNum);
                }
            }
        }
        if (callback != null) {
            callback.onColorPaletteItemClick(this.colorPaletteManager.nextPalette());
        }
    }

    @Override
    public void onItemSelect(int position) {
        // Same as a new selection in onItemClick() but with no analytics logging, and it reloads
        // colours even when the position does not change.
        rememberAndSetColors(position);
        if (callback != null) {
            callback.onColorPaletteItemClick(this.colorPaletteManager.nextPalette());
        }
    }

    public void setCallback(Callback callback) {
        this.callback = callback;
    }

    public void setCustomPaletteCallback(CustomPaletteCallback customPaletteCallback){
        this.customPaletteCallback =  customPaletteCallback;
    }

    /**
     * Rebuilds the list whenever a ColorPalettePanelSelectUpdateEvent is posted. The count of fixed items is passed to
     * restoreSelection() because it moves with the number of captures.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void receiveColorPalettePanelSelectUpdateEvent(ColorPalettePanelSelectUpdateEvent event) {
        // The selected entry is remembered by id, because a rebuild can change the number of
        // leading items and move it to a different index. If it is no longer in the new list,
        // currentPosition becomes -1; if the old index was already out of range, currentPosition
        // is left as it was.
        final Long selectedColorId = currentPosition >= 0 && currentPosition < colorPaletteColors.size()
                ? colorPaletteColors.get(currentPosition).colorId : null;
        ThreadUtils.runInBackground(() -> {
            int notifyIndex = updateColorPaletteColors();
            ThreadUtils.runOnMainThread(() -> {
                if (selectedColorId != null) {
                    currentPosition = -1;
                    for (int i = 0; i < colorPaletteColors.size(); i++) {
                        if (selectedColorId.equals(colorPaletteColors.get(i).colorId)) {
                            currentPosition = i;
                            break;
                        }
                    }
                }
                colorPaletteAdapter.setColors(colorPaletteColors);
                colorPaletteAdapter.restoreSelection(notifyIndex);
            });
        });
    }

    public TextView getCustomTextView() {
        return tvCustom;
    }

    public void notifyCustomData(){
        ThreadUtils.runOnMainThread(()->{
            if (customPaletteCallback != null && customPaletteAdapter != null){
                customPaletteAdapter.setItems(customPaletteCallback.getCustomColors());
            }
        });
    }

    public void openCustom() {
        this.openCustom = true;
        // Must run before any custom-tab method, since it binds those views and sets their click
        // listeners.
        initCustom();
        selectPalette();
    }

    public void reset() {
        // Saves the current palette's rotation before resetPalette() sets currentPosition to 0.
        rememberCurrentColor();
        resetPalette();
        resetCustom();
    }

    public void resetCustom(){
        // Without this check customPaletteAdapter would be null, because it is only created by
        // openCustom().
        if (openCustom){
            selectPalette();
            customPaletteAdapter.clearSelection();
        }
    }

    public void resetPalette() {
        if (colorPaletteAdapter != null && colorPaletteManager != null) {
            currentPosition = 0;
            colorPaletteAdapter.setSelect(0);
            colorPaletteManager.setColors(null);
        }
    }

    public void resetPaletteToNoSelect() {
        if (colorPaletteAdapter != null && colorPaletteManager != null) {
            currentPosition = -1;
            colorPaletteAdapter.setSelect(-1);
            colorPaletteManager.setColors(null);
        }
    }

    public void release() {
        EventBus.getDefault().unregister(this);
    }

    /**
     * Rebuilds the list, then on the main thread highlights the first entry whose colorId matches
     * and scrolls it toward the centre. The offset assumes an item about 70dp wide: on a 1080px
     * screen at density 3 it is (1080 - 210) / 2 = 435px.
     */
    public void setSelectColorPaletteColorId(long colorPaletteColorId) {
        if (colorPaletteAdapter != null) {
            ThreadUtils.runInBackground(() -> {
                updateColorPaletteColors();
                recyclerColorPalette.post(() -> {
                    colorPaletteAdapter.setColors(colorPaletteColors);
                    int index = 0;
                    for (ColorPaletteColor paletteColor : colorPaletteColors) {
                        if (paletteColor.colorId == colorPaletteColorId) {
                            break;
                        }
                        ++index;
                    }
                    if (recyclerColorPalette.getLayoutManager() != null) {
                        ((LinearLayoutManager) recyclerColorPalette.getLayoutManager()).scrollToPositionWithOffset(index, (DisplayUtils.getScreenWidth() - DisplayUtils.dpToPx(70.0F)) / 2);
                    }
                    colorPaletteAdapter.setSelect(index);
                });
            });
        }
    }

    public void setFromDynamic(boolean fromDynamic) {
        this.fromDynamic = fromDynamic;
    }

    public interface Callback {
        void onCloseColorPalette();

        void onConfirmColorPalette();

        /**
         * Receives the rotator's nextPalette() result each time an entry is tapped or selected.
         */
        void onColorPaletteItemClick(List<String> rotatedColors);

        void onShowCustomGuide();
    }

    public interface CustomPaletteCallback {
        void onCustomPaletteItemFirstClick(int position);

        void onCustomPaletteItemSecondClick(int position, String currentSelectColor);

        /**
         * Provides the custom tab's items; it is read each time the tab opens and on
         * notifyCustomData().
         */
        List<String> getCustomColors();
    }

}
