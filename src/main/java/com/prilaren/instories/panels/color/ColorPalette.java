/*
 * A bottom-sheet style dialog lets the user choose a color from a preset strip, a hue bar with a
 * saturation/value field, a hex text overlay or a pick-from-bitmap overlay. Every source funnels
 * into setColor(int, boolean), which stores the single current color and reports it to the
 * Callback, and reloadHSV then pushes that color back into the hue and saturation/value controls.
 * The preset strip is filled asynchronously from the presets plus captured colors, and it is
 * refilled whenever a ColorPaletteSelectUpdateEvent arrives on EventBus. Overlays are added on top
 * of mainView and removed when they end, and the panel itself slides in on show and out before the
 * real dismiss.
 */
package com.prilaren.instories.panels.color;

import android.annotation.SuppressLint;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.TranslateAnimation;
import android.widget.FrameLayout;
import android.widget.LinearLayout;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.prilaren.instories.R;
import com.prilaren.instories.acitivity.ColorCaptureSelectActivity;
import com.prilaren.instories.acitivity.adapter.CenterLayoutManager;
import com.prilaren.instories.configmodel.ColorCapture;
import com.prilaren.instories.event.ColorPaletteSelectUpdateEvent;
import com.prilaren.instories.manager.ColorCaptureManager;

import com.prilaren.instories.util.DisplayUtils;
import com.prilaren.instories.util.ThreadUtils;

import java.util.ArrayList;
import java.util.List;
import java.util.Objects;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

@SuppressLint("ViewConstructor")
public class ColorPalette extends Dialog {
    private static final String TAG = "ColorPalette";

    /**
     * Preset colors as packed ARGB ints, in display order; both the adapter's initial list and the
     * deduplication in updateColors are built from this array.
     */
    static int[] colors = new int[]{-1, -3289651, -5723992, -11250604, -4144960, -16777216, -65536, -16711936, -16776961, -65281, -16711681, -256, -10734825, -9380973, -6332513, -4872638, -2500327, -5866179, -7571373, -10510433, -2521319, -4689101, -33024, -12434833, -13676753, -11897234, -11579601, -6737203, -7921800, -9755762, -13676721, -6854321, -9399333, -8036798, -8035485, -3042699, -7462109, -14447069, -3309774, -2368656, -11370634, -7087248, -14590431, -11653329, -6316193, -4138535, -7368771, -1457498, -13447886, -1804237, -7462037, -13447783, -13487411, -9728477, -1381714, -7114533, -12423358, -8453889, -8388864, -9380901, -2396013, -5865372, -13684913, -14474354, -11710977, -37177, -16777060, -1325154, -3164869, -56320, -2395941, -7357297, -4419697, -1397270, -2500109, -10921557, -9485758, -4450537, -14447000, -9747930, -7443677, -1644294, -13461044, -16744449, -58194, -16711809, -14455922, -13061922, -2387088, -2572328, -5379350, -10731469, -11587761, -3394919, -2565953, -6697934};
    @BindView(R.id.main_view)
    FrameLayout mainView;
    @BindView(R.id.ll_panel)
    LinearLayout llPanel;
    @BindView(R.id.item_preview)
    ColorListItemView itemPreview;
    @BindView(R.id.recycler_view)
    RecyclerView recyclerView;

    @BindView(R.id.hsv_seek_bar)
    HSVSeekBar hsvSeekBar;
    @BindView(R.id.hsv_layer)
    HSVLayer hsvLayer;

    /**
     * Height given to llPanel, and also the slide distance used by show, dismiss and the hex
     * overlay animations.
     */
    private int panelHeight;

    /**
     * The one current color; it is written only through setColor(int, boolean).
     */
    private int color;
    /**
     * Scratch hue/saturation/value triple reused by applyHSVChanged and reloadHSV, with hue in
     * degrees 0..360 and the other two as read from or written to the HSV controls.
     */
    private float[] hsv = new float[3];

    ColorListAdapter colorListAdapter;
    Callback callback;
    BitmapProvider bitmapProvider;
    /**
     * Written on a background thread in onFetchBtnClick and recycled after a pick unless
     * retainBitmapForPick is set, so a later pick asks the provider again.
     */
    Bitmap bitmapForPick;

    /**
     * When true the pick bitmap survives the end of a pick, but onDetachedFromWindow still
     * recycles it.
     */
    boolean retainBitmapForPick = false;

    public ColorPalette(@NonNull Context context, int panelHeight) {
        super(context, R.style.Dialog_Fullscreen);
        hideBottomUIMenu();
        init(panelHeight);
    }

    /**
     * Rebuilds the color from the controls; seek bar progress 0..1 is scaled to a hue in degrees,
     * so progress 0.5 gives hue 180.
     */
    private void applyHSVChanged() {
        hsv[0] = hsvSeekBar.getProgress() * 360f;
        hsv[1] = hsvLayer.getSaturation();
        hsv[2] = hsvLayer.getValue();
        int c = Color.HSVToColor(hsv);
        setColor(c, true);
        itemPreview.setColor(c);
        itemPreview.setSelected(true);
        colorListAdapter.setCurrentColor(0);
    }

    private void hideBottomUIMenu() {
        //隐藏虚拟按键，并且全屏
        View decorView = Objects.requireNonNull(getWindow()).getDecorView();
        int uiOptions = View.SYSTEM_UI_FLAG_HIDE_NAVIGATION
                | View.SYSTEM_UI_FLAG_FULLSCREEN
                | View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY;
        decorView.setSystemUiVisibility(uiOptions);
    }

    @SuppressLint({"InflateParams", "ClickableViewAccessibility"})
    private void init(int panelHeight) {
        this.panelHeight = panelHeight;

        setContentView(R.layout.panel_color_palette);

        ButterKnife.bind(this);

        EventBus.getDefault().register(this);

        // Consumes every touch that reaches the root, so none falls through to the dialog's own
        // touch handling.
        mainView.setOnTouchListener((v, event) -> true);


        FrameLayout.LayoutParams params = (FrameLayout.LayoutParams) llPanel.getLayoutParams();
        params.height = panelHeight;
        llPanel.setLayoutParams(params);

        itemPreview.setSelected(false);

        initColorListView();


        // The hue is always forwarded to the saturation/value layer so it matches programmatic
        // changes from reloadHSV too, but only user drags recompute the color; otherwise reloadHSV
        // would feed back into setColor.
        hsvSeekBar.setOnChangeListener((hsvSeekBar, progress, fromUser) -> {
            hsvLayer.setHue(progress);
            if (fromUser) {
                applyHSVChanged();
            }
        });
        hsvLayer.setOnChangeListener((hsvLayer, saturation, value, fromUser) -> {
            if (fromUser) {
                applyHSVChanged();
            }
        });
        hsvLayer.setTouchable(true);

    }

    /**
     * Starts the strip with presets only; updateColors later replaces its contents with the merged
     * list.
     */
    private void initColorListView() {

        LinearLayoutManager layoutManager = new CenterLayoutManager(getContext());
        layoutManager.setOrientation(LinearLayoutManager.HORIZONTAL);
        recyclerView.setLayoutManager(layoutManager);
        List<Integer> l = new ArrayList<>();
        for (int c : colors) {
            l.add(c);
        }
        colorListAdapter = new ColorListAdapter(l, presetColor -> {
            setColor(presetColor, true);
            reloadHSV();
            itemPreview.setSelected(false);
            // Index is looked up in the preset list only, so a color not found there gives -1 and
            // no scroll happens.
            int index = l.indexOf(presetColor);
            if (index >= 0) {
                recyclerView.smoothScrollToPosition(index);
            }
        });
        recyclerView.setAdapter(colorListAdapter);

        updateColors();

    }

    /**
     * Separate helper because dismiss is overridden to animate first; calling dismiss from the
     * animation listener would start the slide again instead of closing.
     */
    private void internalDismiss() {
        super.dismiss();
    }

    /**
     * Inverse of applyHSVChanged: splits the current color into hsv and divides hue by 360 to get
     * seek bar progress.
     */
    private void reloadHSV() {
        Color.colorToHSV(color, hsv);
        hsvSeekBar.setProgress(hsv[0] / 360f);
        hsvLayer.setSaturation(hsv[1]);
        hsvLayer.setValue(hsv[2]);
    }

    /**
     * isFromUser is false only when reached through the public setColor(int).
     */
    private void setColor(int color, boolean isFromUser) {
        this.color = color;
        if (callback != null) callback.onColorChanged(color, isFromUser);
    }

    /**
     * Does nothing while no pick bitmap exists, which is the case when no BitmapProvider was set.
     */
    private void toFetch() {
        if (bitmapForPick == null) {
            return;
        }
        // Captured so that cancelling the pick restores the color held before the overlay opened.
        int preColor = color;
        ColorFetchView v = new ColorFetchView(getContext(), DisplayUtils.dp2px(201.0f), bitmapForPick);
        // The pick view covers the whole dialog.
        mainView.addView(v, new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT));
        v.setColor(preColor);
        v.setCallback(new ColorFetchView.Callback() {
            @Override
            public void onCancel() {
                mainView.removeView(v);
                itemPreview.setColor(preColor);
                setColor(preColor, true);
                reloadHSV();
                if (!retainBitmapForPick) {
                    recycleBitmapForPick();
                }
            }

            @Override
            public void onDone() {
                mainView.removeView(v);
                itemPreview.setSelected(true);
                colorListAdapter.setCurrentColor(0);
                if (!retainBitmapForPick) {
                    recycleBitmapForPick();
                }
            }

            @Override
            public void onColorChanged(int color) {
                itemPreview.setColor(color);
                setColor(color, true);
                reloadHSV();
            }
        });
    }

    /**
     * Builds the strip contents on a background thread as captured colors first, then
     * Integer.MIN_VALUE, then all presets; for captured colors A, B, A where B is a preset, the
     * result is A, MIN_VALUE, presets. The marker is added only when captures exist, and
     * Color.parseColor throws IllegalArgumentException on a string it cannot parse.
     */
    private void updateColors() {
        ThreadUtils.runAsync(() -> {
            // 取色器中选过、且不在预设里的颜色，排在预设颜色之前
            List<ColorCapture> list = ColorCaptureManager.getInstance().getPaletteSelectCaptures();

            List<Integer> display = new ArrayList<>();

            List<Integer> all = new ArrayList<>();
            for (int allColor : colors) {
                all.add(allColor);
            }

            if (list != null && !list.isEmpty()) {
                ColorCapture colorCapture;
                for (int i = 0; i < list.size(); i++) {
                    colorCapture = list.get(i);
                    if (colorCapture.colors != null) {
                        for (String colorStr : colorCapture.colors) {
                            int color = Color.parseColor(colorStr);
                            if (!all.contains(color) && !display.contains(color)) {
                                display.add(color);
                            }
                        }
                    }
                }

                //标识分割线
                display.add(Integer.MIN_VALUE);
            }
            display.addAll(all);

            // The finished list is handed to the adapter on the main thread, since views may only
            // be touched there.
            ThreadUtils.runOnMain(() -> colorListAdapter.notifyData(display));
        });

    }


    /**
     * Slides the panel down by panelHeight over 250 ms and closes the dialog only when the
     * animation ends.
     */
    @Override
    public void dismiss() {
        TranslateAnimation animation = new TranslateAnimation(0, 0, 0, panelHeight);
        animation.setDuration(250);
        animation.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {

            }

            @Override
            public void onAnimationEnd(Animation animation) {
                internalDismiss();
            }

            @Override
            public void onAnimationRepeat(Animation animation) {

            }
        });
        llPanel.startAnimation(animation);
    }

    @OnClick(R.id.iv_unfold)
    void onUnfold() {
        Intent intent = new Intent(getContext(), ColorCaptureSelectActivity.class);
        intent.putExtra("enterFrom", "ENTER_FROM_COLOR_PALETTE");
        getContext().startActivity(intent);
    }

    /**
     * With no bitmap but a provider, the bitmap is created off the main thread as BitmapProvider
     * requires, then the overlay opens on the main thread; otherwise toFetch runs at once and
     * returns early if there is still no bitmap.
     */
    @OnClick(R.id.fetch_btn)
    void onFetchBtnClick() {
        if (bitmapForPick == null && bitmapProvider != null) {
            ThreadUtils.runAsync(() -> {
                bitmapForPick = bitmapProvider.createBitmap();
                ThreadUtils.runOnMain(this::toFetch);
            });
        } else {
            toFetch();
        }
    }

    /**
     * Opens a hex entry overlay that slides up from panelHeight; each edit is applied live, cancel
     * restores the color from before the overlay, and done keeps the last applied color.
     */
    @OnClick(R.id.btn_input_text)
    void onInputHexBtnClick() {
        int preColor = color;
        HexInputView v = new HexInputView(getContext(), panelHeight);
        mainView.addView(v, new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT));
        v.setColor(preColor);
        v.selectAll();

        TranslateAnimation inputViewComeInAnimation = new TranslateAnimation(0, 0, panelHeight, 0);
        inputViewComeInAnimation.setDuration(250);
        v.startAnimation(inputViewComeInAnimation);

        v.setCallback(new HexInputView.Callback() {
            // The overlay is removed only after its slide-out ends, so it stays visible while it
            // animates.
            private void dismissInputView() {
                TranslateAnimation animation = new TranslateAnimation(0, 0, 0, panelHeight);
                animation.setDuration(250);
                animation.setAnimationListener(new Animation.AnimationListener() {
                    @Override
                    public void onAnimationStart(Animation animation) {

                    }

                    @Override
                    public void onAnimationEnd(Animation animation) {
                        mainView.removeView(v);
                    }

                    @Override
                    public void onAnimationRepeat(Animation animation) {

                    }
                });
                v.startAnimation(animation);
            }

            @Override
            public void onCancel() {
                dismissInputView();
                setColor(preColor, true);
                reloadHSV();
            }

            @Override
            public void onDone() {
                dismissInputView();
                itemPreview.setColor(color);
                itemPreview.setSelected(true);
                colorListAdapter.setCurrentColor(0);
            }

            @Override
            public void onColorChanged(int color) {
                setColor(color, true);
                reloadHSV();
            }
        });
    }

    /**
     * Touch on the HSV layer is switched off before the callback runs; show turns it back on.
     */
    @OnClick(R.id.cancel_btn)
    void onCancelBtnClick() {
        hsvLayer.setTouchable(false);
        if (callback != null) callback.onCancel();
    }

    @OnClick(R.id.done_btn)
    void onDoneBtnClick() {
        hsvLayer.setTouchable(false);
        if (callback != null) callback.onDone();
    }

    @OnClick(R.id.item_preview)
    void onItemPreviewClick() {
        itemPreview.setSelected(true);
        colorListAdapter.setCurrentColor(0);
        setColor(itemPreview.getColor(), true);
        reloadHSV();
    }

    /**
     * Runs on the main thread, and each event triggers a full asynchronous rebuild of the strip.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void receiveColorPaletteSelectUpdateEvent(ColorPaletteSelectUpdateEvent event) {
        updateColors();
    }

    public int getColor() {
        return color;
    }

    public void recycleBitmapForPick() {
        if (bitmapForPick != null) {
            bitmapForPick.recycle();
            bitmapForPick = null;
        }
    }

    /**
     * Registers again after a detach unregistered it; the isRegistered check avoids a double
     * registration, since init already registered.
     */
    @Override
    public void onAttachedToWindow() {
        super.onAttachedToWindow();
        if (!EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().register(this);
        }
    }

    /**
     * Frees the pick bitmap regardless of retainBitmapForPick and stops event delivery while
     * detached.
     */
    @Override
    public void onDetachedFromWindow() {
        recycleBitmapForPick();
        if (EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().unregister(this);
        }
        super.onDetachedFromWindow();
    }

    public void setBackgroundColor(int color) {
        mainView.setBackgroundColor(color);
    }

    public void setBitmapProvider(BitmapProvider provider) {
        this.bitmapProvider = provider;
    }

    public void setCallback(Callback callback) {
        this.callback = callback;
    }

    /**
     * Programmatic entry point: reports the change with isFromUser false, syncs the HSV controls
     * and shows the color in the preview as the selected item.
     */
    public void setColor(int color) {
        setColor(color, false);
        reloadHSV();
        itemPreview.setColor(color);
        itemPreview.setSelected(true);
        colorListAdapter.setCurrentColor(0);
    }

    public void setRetainBitmapForPick(boolean retainBitmapForPick) {
        this.retainBitmapForPick = retainBitmapForPick;
    }

    /**
     * Slides the panel up from panelHeight after the dialog is shown and re-enables HSV touch that
     * the cancel or done buttons turned off.
     */
    @Override
    public void show() {
        super.show();
        TranslateAnimation animation = new TranslateAnimation(0, 0, panelHeight, 0);
        animation.setDuration(250);
        llPanel.startAnimation(animation);
        if (hsvLayer != null)
            hsvLayer.setTouchable(true);
    }

    /**
     * Supplies the image the pick overlay samples colors from; the dialog keeps the returned
     * bitmap and recycles it itself.
     */
    public interface BitmapProvider {
        /**
         * Called from a background thread.
         */
        Bitmap createBitmap();
    }

    /**
     * Receives color updates from every input path; onDone and onCancel come only from the done
     * and cancel buttons.
     */
    public interface Callback {
        void onDone();

        void onCancel();

        void onColorChanged(int color, boolean isFromUser);
    }
}
