/*
 * Shows one decoded, downsampled photo and re-renders a GPU preview of it after each filter or
 * adjustment change. Each render builds a fresh FilterGroup2 and GpuRenderer on a background
 * thread, and renderGeneration discards results that a newer request has replaced. Four lazily
 * created panels share contentListView and are swapped in and out: the filter list, the adjustment
 * list, a value slider and the curves panel. currentAdjust tells the slider what it controls.
 * Rotation turns only the view until Done, when the full-size image is rendered, turned, saved and
 * returned.
 */
package com.prilaren.instories.acitivity;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.PointF;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;

import androidx.appcompat.app.AppCompatActivity;

import butterknife.ButterKnife;
import butterknife.Unbinder;

import com.prilaren.instories.R;
import com.prilaren.instories.configmodel.FilterList;
import com.prilaren.instories.configmodel.FilterParam;
import com.prilaren.instories.gpuimage.AmbianceFilter;
import com.prilaren.instories.gpuimage.BrightnessFilter;
import com.prilaren.instories.gpuimage.ContrastFilter;
import com.prilaren.instories.gpuimage.ExposureFilter;
import com.prilaren.instories.gpuimage.FilterGroup2;
import com.prilaren.instories.gpuimage.GPUImageLightLeaksFilter;
import com.prilaren.instories.gpuimage.GPUImageLookupFilter;
import com.prilaren.instories.gpuimage.GpuRenderer;
import com.prilaren.instories.gpuimage.GrainFilter;
import com.prilaren.instories.gpuimage.HighlightShadowFilter;
import com.prilaren.instories.gpuimage.SaturationFilter;
import com.prilaren.instories.gpuimage.TemperatureFilter;
import com.prilaren.instories.gpuimage.VignetteFilter;
import com.prilaren.instories.manager.DataManager;
import com.prilaren.instories.manager.StoragePaths2;
import com.prilaren.instories.manager.TemplateManager;
import com.prilaren.instories.panels.curvespanel.CurvesPanel;
import com.prilaren.instories.panels.filterchangepanel.FilterChangePanel;
import com.prilaren.instories.panels.filterspanel.FiltersPanel;
import com.prilaren.instories.panels.filtertrimpanel.FilterTrimPanel;
import com.prilaren.instories.util.BitmapUtils;
import com.prilaren.instories.util.FileUtil;
import com.prilaren.instories.util.MediaRectUtils;
import com.prilaren.instories.util.ThreadUtils;
import com.prilaren.instories.util.ToastUtils;
import com.prilaren.instories.widget.OKCurvesValue;
import com.prilaren.instories.widget.OKCurvesView;
import com.prilaren.utils.EncryptShaderUtil;

/**
 * Filters one photo: a catalogue filter and its intensity, the adjustments (exposure to
 * sharpness), the tone curves and a quarter-turn rotation. Callers (DiyActivity, EditActivity,
 * BackgroundImageHelper) pass the photo as "imagePath" with its current edits under the keys they
 * read back. Done renders the photo through the filter and adjustments into a new file and
 * returns it as "resultPath", with the edits, "srcPath", "radio" (width / height) and "index".
 */
public class PhotoFilterActivity extends AppCompatActivity implements View.OnClickListener,
        FiltersPanel.FiltersPanelCallback, FilterChangePanel.FilterChangeCallback,
        FilterTrimPanel.FilterTrimCallback, CurvesPanel.CurvesCallback, OKCurvesView.OKCurvesCallback {

    /** The preview is rendered on a copy at most this many pixels wide. */
    private static final int PREVIEW_WIDTH = 720;

    ImageView backBtn;
    ImageView doneBtn;
    RelativeLayout contentView;
    RelativeLayout tipView;
    RelativeLayout contentListView;
    RelativeLayout loadingGroup;
    ProgressBar loadingView;
    ImageView previewBtn;
    OKCurvesView curvesView;
    ImageView rotateBtn;
    ImageView ivFilter;
    ImageView ivAdjust;

    private Unbinder unbinder;
    private ImageView photoView;

    private String imagePath;
    /**
     * Returned unchanged in the result so the caller knows which item was edited.
     */
    private int index;
    /**
     * Degrees, stepped by 90 with the rotate button. It turns only the view until the result is
     * saved.
     */
    private int rotation;
    private String filterName;
    /**
     * Slider value divided by 100, e.g. 60 gives 0.6.
     */
    private float lutIntensity;
    private float leaksIntensity;
    private FilterList.Filter currentFilter;
    private final FilterParam filterParams = new FilterParam();
    /**
     * Snapshot of filterParams taken when the adjust panel opens. Close restores it, and undo
     * swaps it with the live values.
     */
    private final FilterParam savedFilterParams = new FilterParam();
    /**
     * "normal" means the slider sets the filter strength; any other value names the adjustment the
     * slider edits.
     */
    private String currentAdjust = "normal";

    private final OKCurvesValue luminanceCurve = new OKCurvesValue();
    private final OKCurvesValue redCurve = new OKCurvesValue();
    private final OKCurvesValue greenCurve = new OKCurvesValue();
    private final OKCurvesValue blueCurve = new OKCurvesValue();
    /**
     * Curve values copied when the curve tool opens, restored by onCurvesClose.
     */
    private float[] allCurveValues;
    private float[] redCurveValues;
    private float[] greenCurveValues;
    private float[] blueCurveValues;

    private Bitmap sourceBitmap;
    /**
     * The latest render shown; null until the first render arrives.
     */
    private Bitmap previewBitmap;
    /** Counts preview renders, so a late render does not replace a newer one. */
    private int renderGeneration;
    private boolean saving;

    private FiltersPanel filtersPanel;
    private FilterTrimPanel filterTrimPanel;
    private FilterChangePanel filterChangePanel;
    private CurvesPanel curvesPanel;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_photo_filter);
        unbinder = ButterKnife.bind(this);
        readIntentExtras();

        // Decoded within a 720 x 1440 request, so preview renders stay small; the full file is
        // loaded only on Done.
        sourceBitmap = TextUtils.isEmpty(imagePath) ? null
                : BitmapUtils.decodeSampledBitmap(imagePath, PREVIEW_WIDTH, PREVIEW_WIDTH * 2);
        if (sourceBitmap == null) {
            ToastUtils.showToast("Image Error!");
            finish();
            return;
        }
        photoView = new ImageView(this);
        photoView.setScaleType(ImageView.ScaleType.FIT_CENTER);
        // Rotation is applied to the view here and not to the pixels.
        photoView.setRotation(rotation);
        contentView.addView(photoView, new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT));
        photoView.setImageBitmap(sourceBitmap);

        curvesView.setCurvesCallback(this);
        curvesView.setVisibility(View.INVISIBLE);
        curvesView.setLuminanceCurve(luminanceCurve);
        curvesView.setRedCurve(redCurve);
        curvesView.setGreenCurve(greenCurve);
        curvesView.setBlueCurve(blueCurve);

        backBtn.setOnClickListener(this);
        doneBtn.setOnClickListener(this);
        rotateBtn.setOnClickListener(this);
        ivFilter.setOnClickListener(this);
        ivAdjust.setOnClickListener(this);
        // Holding the preview button shows the photo as it came in.
        previewBtn.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                if (event.getAction() == MotionEvent.ACTION_DOWN) {
                    photoView.setImageBitmap(sourceBitmap);
                } else if (event.getAction() == MotionEvent.ACTION_UP || event.getAction() == MotionEvent.ACTION_CANCEL) {
                    // On release the latest render is shown, or the source if no render has
                    // arrived yet.
                    photoView.setImageBitmap(previewBitmap != null ? previewBitmap : sourceBitmap);
                }
                return true;
            }
        });
        loadingGroup.setVisibility(View.GONE);
        showFilterPanel();
        // The first render applies the edits that came with the intent.
        renderPreview();
    }

    private void readIntentExtras() {
        Intent intent = getIntent();
        imagePath = intent.getStringExtra("imagePath");
        index = intent.getIntExtra("index", 0);
        // Read and written back in onRendered under the key "rotaion", exactly as spelled.
        rotation = intent.getIntExtra("rotaion", 0);
        filterName = intent.getStringExtra("name");
        lutIntensity = intent.getFloatExtra("lutintensity", 1.0f);
        // BackgroundImageHelper spells this key "leaksIntensity", DiyActivity "leaksintensity".
        leaksIntensity = intent.getFloatExtra("leaksintensity", intent.getFloatExtra("leaksIntensity", 1.0f));
        // Each default is used only when the caller passes no value for that adjustment.
        filterParams.exposureVlaue = intent.getFloatExtra("exposureVlaue", 0.0f);
        filterParams.contrastValue = intent.getFloatExtra("contrastValue", 1.0f);
        filterParams.saturationValue = intent.getFloatExtra("saturationValue", 1.0f);
        filterParams.seWenValue = intent.getFloatExtra("seWenValue", 5000.0f);
        filterParams.seDiaoValue = intent.getFloatExtra("seDiaoValue", 0.0f);
        filterParams.vignetteValue = intent.getFloatExtra("vignetteValue", 0.75f);
        filterParams.gaoGuangValue = intent.getFloatExtra("gaoGuangValue", 0.0f);
        filterParams.yinYingValue = intent.getFloatExtra("yinYingValue", 0.0f);
        filterParams.fenWeiValue = intent.getFloatExtra("fenWeiValue", 0.0f);
        filterParams.liangDuValue = intent.getFloatExtra("liangDuValue", 0.0f);
        filterParams.keliValue = intent.getFloatExtra("keliValue", 0.0f);
        filterParams.ruiDuValue = intent.getFloatExtra("ruiDuValue", 0.0f);
        // A curve is overwritten only when its array is present; otherwise it keeps its initial
        // values.
        setCurve(luminanceCurve, intent.getFloatArrayExtra("allvalues"));
        setCurve(redCurve, intent.getFloatArrayExtra("redvalues"));
        setCurve(greenCurve, intent.getFloatArrayExtra("greenvalues"));
        setCurve(blueCurve, intent.getFloatArrayExtra("bluevalues"));

        // A VIP filter not bought, or one not in the catalogue, opens as "None".
        currentFilter = TextUtils.isEmpty(filterName) ? null : TemplateManager.getInstance().getFilterByName(filterName);
        // currentFilter can be null here when the name is empty or not in the catalogue, so the
        // null check comes first.
        if (currentFilter != null && currentFilter.vip && !DataManager.getInstance().isVipProduct("com.garviria.instories.fliter")) {
            currentFilter = null;
        }
        // filterName is normalised, so the panels and the result see "None" whenever no filter is
        // in effect.
        filterName = currentFilter != null ? currentFilter.name : "None";
    }

    private static void setCurve(OKCurvesValue curve, float[] values) {
        if (values != null) {
            curve.setValues(values);
        }
    }

    @Override
    public void onClick(View v) {
        // Every button is ignored while the full-size render is running.
        if (saving) {
            return;
        }
        if (v == backBtn) {
            finish();
        } else if (v == doneBtn) {
            confirmAndReturn();
        } else if (v == rotateBtn) {
            // Wraps at a full turn, e.g. 270 + 90 gives 0.
            rotation = (rotation + 90) % 360;
            photoView.setRotation(rotation);
        } else if (v == ivFilter) {
            showFilterPanel();
        } else if (v == ivAdjust) {
            showAdjustPanel();
        }
    }

    // ---- panels ----

    private FiltersPanel getFiltersPanel() {
        // Built once on first use, with the source bitmap and the filter name current at that
        // time.
        if (filtersPanel == null) {
            filtersPanel = new FiltersPanel(this, sourceBitmap, filterName, contentListView, this);
        }
        return filtersPanel;
    }

    private FilterTrimPanel getFilterTrimPanel() {
        if (filterTrimPanel == null) {
            filterTrimPanel = new FilterTrimPanel(this, contentListView, this, true);
        }
        return filterTrimPanel;
    }

    private FilterChangePanel getFilterChangePanel() {
        if (filterChangePanel == null) {
            filterChangePanel = new FilterChangePanel(this, contentListView, false, this);
        }
        return filterChangePanel;
    }

    private CurvesPanel getCurvesPanel() {
        if (curvesPanel == null) {
            curvesPanel = new CurvesPanel(this, contentListView, this);
        }
        return curvesPanel;
    }

    /**
     * The slider and adjust panels are hidden without animation before the filter list shows.
     */
    private void showFilterPanel() {
        ivFilter.setSelected(true);
        ivAdjust.setSelected(false);
        getFilterChangePanel().hideNoAnim();
        getFilterTrimPanel().hideNoAnim();
        getFiltersPanel().show(false);
    }

    private void showAdjustPanel() {
        ivAdjust.setSelected(true);
        ivFilter.setSelected(false);
        // The snapshot is taken on every opening, so Close and undo refer to the state at the
        // latest opening.
        savedFilterParams.copy(filterParams);
        getFilterChangePanel().hideNoAnim();
        getFiltersPanel().hideNoAnim();
        getFilterTrimPanel().show(filterParams);
    }

    // ---- FiltersPanel ----

    @Override
    public void onFilterSelect(FilterList.Filter filter, boolean current, boolean origin) {
        // When origin is set, the tap opens the adjust tools and leaves the filter unchanged.
        if (origin) {
            showAdjustPanel();
            return;
        }
        // Compared before currentFilter is overwritten, ignoring case.
        boolean sameFilter = currentFilter != null && currentFilter.name.equalsIgnoreCase(filter.name);
        currentFilter = filter;
        filterName = filter.name;
        // Intensities change only for a current tap on a filter other than "none". A new filter
        // resets both to 1. A repeat tap opens the slider at the active intensity, e.g.
        // lutIntensity 0.6 starts it at 60.
        if (current && !filter.name.equalsIgnoreCase("none")) {
            if (!sameFilter) {
                // A newly chosen filter starts at full strength.
                lutIntensity = 1.0f;
                leaksIntensity = 1.0f;
            } else {
                // A second tap on the chosen filter opens its strength slider.
                currentAdjust = "normal";
                getFilterChangePanel().show((int) ((filter.isLightleaks ? leaksIntensity : lutIntensity) * 100),
                        getString(R.string.filter_change));
                getFiltersPanel().hideNoAnim();
            }
        }
        // Every selection starts a new preview render, even when nothing changed.
        renderPreview();
    }

    // ---- FilterTrimPanel ----

    @Override
    public void onTrimFunctionSelect(String function) {
        currentAdjust = function;
        // The curve tool keeps its own snapshot for Close and shows the curve view over the photo,
        // so the trim panel stays as it is.
        if ("curve".equals(function)) {
            allCurveValues = luminanceCurve.getValues();
            redCurveValues = redCurve.getValues();
            greenCurveValues = greenCurve.getValues();
            blueCurveValues = blueCurve.getValues();
            curvesView.setVisibility(View.VISIBLE);
            getCurvesPanel().show();
            return;
        }
        // The slider starts at the stored value converted to a percent for that adjustment.
        getFilterChangePanel().show(MediaRectUtils.filterValueToPercent(function, adjustValue(function)), function);
        getFilterTrimPanel().hideNoAnim();
    }

    @Override
    public void onTrimFunctionReset() {
        // The adjustment levels are refreshed so the list shows the reset values.
        filterParams.reset();
        getFilterTrimPanel().updateLevels();
        renderPreview();
    }

    @Override
    public void onTrimFunctionClose() {
        // Close drops the changes of this session by restoring the snapshot, then re-renders and
        // returns to the filter list.
        filterParams.copy(savedFilterParams);
        renderPreview();
        showFilterPanel();
    }

    @Override
    public void onTrimFunctionDone() {
        showFilterPanel();
    }

    /** Each adjust session keeps one step: undo goes back to where the panel opened. */
    @Override
    public void onUndo() {
        // Swaps the live and snapshot values, e.g. snapshot exposure 0 and live 0.5 become live 0
        // and snapshot 0.5. A second call swaps them back, which is why redo reuses this method.
        FilterParam current = new FilterParam();
        current.copy(filterParams);
        filterParams.copy(savedFilterParams);
        savedFilterParams.copy(current);
        getFilterTrimPanel().updateLevels();
        renderPreview();
    }

    @Override
    public void onRedo() {
        onUndo();
    }

    // ---- FilterChangePanel ----

    @Override
    public void filterChange(int value, boolean end) {
        // In "normal" mode the value sets the light-leak strength for a light-leak filter and the
        // LUT strength for any other filter. Otherwise it is converted from a percent into the
        // named adjustment.
        if ("normal".equals(currentAdjust)) {
            if (currentFilter != null && currentFilter.isLightleaks) {
                leaksIntensity = value / 100f;
            } else {
                lutIntensity = value / 100f;
            }
        } else {
            setAdjustValue(currentAdjust, MediaRectUtils.filterPercentToValue(currentAdjust, value));
        }
        renderPreview();
        // A slider move that reports its end also returns to the panel that opened the slider.
        if (end) {
            returnFromSlider();
        }
    }

    @Override
    public void onFilterChangeDone(int value) {
        getFilterTrimPanel().updateLevels();
        returnFromSlider();
    }

    /**
     * The panel to return to follows from currentAdjust: the filter list for "normal", the adjust
     * list for anything else.
     */
    private void returnFromSlider() {
        if ("normal".equals(currentAdjust)) {
            getFiltersPanel().show(false);
        } else {
            getFilterTrimPanel().show();
        }
    }

    /**
     * Maps an adjustment name to its field; an unknown name reads as 0.
     */
    private float adjustValue(String function) {
        switch (function) {
            case "Exposure": return filterParams.exposureVlaue;
            case "Contrast": return filterParams.contrastValue;
            case "Saturation": return filterParams.saturationValue;
            case "Temp": return filterParams.seWenValue;
            case "Tone": return filterParams.seDiaoValue;
            case "Vignette": return filterParams.vignetteValue;
            case "Highlights": return filterParams.gaoGuangValue;
            case "Shadows": return filterParams.yinYingValue;
            case "Ambiance": return filterParams.fenWeiValue;
            case "Brightness": return filterParams.liangDuValue;
            case "Grain": return filterParams.keliValue;
            case "Sharpness": return filterParams.ruiDuValue;
            default: return 0;
        }
    }

    /**
     * An unknown name changes nothing.
     */
    private void setAdjustValue(String function, float value) {
        switch (function) {
            case "Exposure": filterParams.exposureVlaue = value; break;
            case "Contrast": filterParams.contrastValue = value; break;
            case "Saturation": filterParams.saturationValue = value; break;
            case "Temp": filterParams.seWenValue = value; break;
            case "Tone": filterParams.seDiaoValue = value; break;
            case "Vignette": filterParams.vignetteValue = value; break;
            case "Highlights": filterParams.gaoGuangValue = value; break;
            case "Shadows": filterParams.yinYingValue = value; break;
            case "Ambiance": filterParams.fenWeiValue = value; break;
            case "Brightness": filterParams.liangDuValue = value; break;
            case "Grain": filterParams.keliValue = value; break;
            case "Sharpness": filterParams.ruiDuValue = value; break;
            default: break;
        }
    }

    // ---- curves ----

    @Override
    public void onCurvesTypeSelect(OKCurvesView.OKCurvesColor type) {
        // The view always edits the curve passed to setLuminanceCurve, so choosing a colour swaps
        // which curve object its touches change.
        curvesView.setCurvesColor(type);
        switch (type) {
            case Red: curvesView.setLuminanceCurve(redCurve); break;
            case Green: curvesView.setLuminanceCurve(greenCurve); break;
            case Blue: curvesView.setLuminanceCurve(blueCurve); break;
            default: curvesView.setLuminanceCurve(luminanceCurve); break;
        }
        curvesView.updateCurvesPath();
        curvesView.invalidate();
    }

    @Override
    public void onCurvesClose() {
        // Close drops the curve edits made since the curve tool opened.
        luminanceCurve.setValues(allCurveValues);
        redCurve.setValues(redCurveValues);
        greenCurve.setValues(greenCurveValues);
        blueCurve.setValues(blueCurveValues);
        // Close restores the snapshot and then leaves the tool the same way Done does.
        onCurvesDone();
    }

    @Override
    public void onCurvesReset() {
        luminanceCurve.reset();
        redCurve.reset();
        greenCurve.reset();
        blueCurve.reset();
        // After resetting, the view goes back to editing the luminance curve.
        onCurvesTypeSelect(OKCurvesView.OKCurvesColor.AllColor);
    }

    @Override
    public void onCurvesDone() {
        // The curve view is hidden, and the adjust list is shown again.
        curvesView.setVisibility(View.INVISIBLE);
        curvesView.updateCurvesPath();
        getFilterTrimPanel().show();
    }

    @Override
    public void onOKCurvesPointChanged(OKCurvesView.OKCurvesColor colorType, OKCurvesValue curvesValue) {
        // Redraws the curve after a point moves.
        curvesView.updateCurvesPath();
        curvesView.invalidate();
    }

    // ---- rendering and result ----

    /**
     * The filter chain for the current filter and adjustments, or null when it cannot be built.
     * The caller destroys the group.
     */
    private FilterGroup2 buildFilterGroup() {
        // The order is the LUT, then the light leaks, then the adjustments in a fixed sequence. A
        // LUT or leak image that fails to load leaves that stage out, and the adjustments are
        // always added.
        FilterGroup2 group = new FilterGroup2();
        if (currentFilter != null && !currentFilter.name.equalsIgnoreCase("none")) {
            Bitmap lookup = EncryptShaderUtil.instance.getImageFromFullPath(currentFilter.getLutImgPath());
            if (lookup != null) {
                GPUImageLookupFilter lut = new GPUImageLookupFilter(lutIntensity);
                lut.setBitmap(lookup);
                group.addFilter(lut);
            }
            if (currentFilter.isLightleaks) {
                Bitmap leak = BitmapFactory.decodeFile(currentFilter.getLeakImgPath());
                if (leak != null) {
                    GPUImageLightLeaksFilter leaks = new GPUImageLightLeaksFilter(leaksIntensity);
                    leaks.setBitmap(leak);
                    group.addFilter(leaks);
                }
            }
        }
        group.addFilter(new ExposureFilter(filterParams.exposureVlaue));
        group.addFilter(new ContrastFilter(filterParams.contrastValue));
        group.addFilter(new SaturationFilter(filterParams.saturationValue));
        group.addFilter(new TemperatureFilter(filterParams.seWenValue, filterParams.seDiaoValue));
        group.addFilter(new VignetteFilter(new PointF(0.5f, 0.5f), new float[]{0, 0, 0}, filterParams.vignetteValue, 0.75f));
        group.addFilter(new HighlightShadowFilter(filterParams.yinYingValue, filterParams.gaoGuangValue));
        group.addFilter(new AmbianceFilter(filterParams.fenWeiValue));
        group.addFilter(new BrightnessFilter(filterParams.liangDuValue));
        group.addFilter(new GrainFilter(filterParams.keliValue));
        return group;
    }

    /**
     * A new renderer is used on each call, and the group is destroyed once the bitmap has been
     * produced. Both callers run this on a background thread.
     */
    private Bitmap render(Bitmap input) {
        FilterGroup2 group = buildFilterGroup();
        GpuRenderer renderer = new GpuRenderer(this);
        renderer.setImage(input);
        renderer.setFilter(group);
        Bitmap out = renderer.render();
        group.destroy();
        return out;
    }

    private void renderPreview() {
        // The counter is raised on the UI thread, and a result is shown only if no newer render
        // started and the activity is alive, e.g. render 3 finishing after render 4 began is
        // dropped.
        final int generation = ++renderGeneration;
        // The source is captured before the background work starts, and only this copy is passed
        // to render.
        final Bitmap input = sourceBitmap;
        ThreadUtils.runInBackground(new Runnable() {
            @Override
            public void run() {
                final Bitmap out = render(input);
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        if (generation != renderGeneration || isDestroyed()) {
                            return;
                        }
                        previewBitmap = out;
                        photoView.setImageBitmap(out);
                    }
                });
            }
        });
    }

    /**
     * Renders the full photo, turned by the chosen rotation, into a new jpg and hands it back
     * with the edits.
     */
    private void confirmAndReturn() {
        // saving stays true until onRendered, so clicks are ignored while the file is written.
        saving = true;
        loadingGroup.setVisibility(View.VISIBLE);
        final String resultPath = StoragePaths2.getTempImagePath();
        ThreadUtils.runInBackground(new Runnable() {
            @Override
            public void run() {
                // The full image is loaded rather than the preview copy; a load failure leads to a
                // not-saved result.
                Bitmap full = BitmapUtils.loadScaledBitmap(imagePath);
                Bitmap out = full == null ? null : render(full);
                // The rotation shown on the view is now applied to the pixels.
                if (out != null && rotation != 0) {
                    out = BitmapUtils.rotateBitmap(rotation, out);
                }
                final boolean saved = out != null && FileUtil.saveBitmapJpeg(out, resultPath);
                // Width over height of the output, e.g. 1080 x 1920 gives 0.5625; 1 when there is
                // no output.
                final float radio = out == null ? 1f : out.getWidth() / (float) out.getHeight();
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        onRendered(saved, resultPath, radio);
                    }
                });
            }
        });
    }

    private void onRendered(boolean saved, String resultPath, float radio) {
        saving = false;
        // A result that arrives after the activity has been destroyed is dropped.
        if (isDestroyed()) {
            return;
        }
        loadingGroup.setVisibility(View.GONE);
        // On failure the screen stays open with its edits, so Done can be pressed again.
        if (!saved) {
            ToastUtils.showToast("Image Error!");
            return;
        }
        Intent intent = new Intent();
        intent.putExtra("index", index);
        intent.putExtra("resultPath", resultPath);
        intent.putExtra("srcPath", imagePath);
        intent.putExtra("radio", radio);
        intent.putExtra("rotaion", rotation);
        intent.putExtra("name", filterName);
        intent.putExtra("lutintensity", lutIntensity);
        intent.putExtra("leaksintensity", leaksIntensity);
        intent.putExtra("allvalues", luminanceCurve.getValues());
        intent.putExtra("redvalues", redCurve.getValues());
        intent.putExtra("greenvalues", greenCurve.getValues());
        intent.putExtra("bluevalues", blueCurve.getValues());
        intent.putExtra("exposureVlaue", filterParams.exposureVlaue);
        intent.putExtra("contrastValue", filterParams.contrastValue);
        intent.putExtra("saturationValue", filterParams.saturationValue);
        intent.putExtra("seWenValue", filterParams.seWenValue);
        intent.putExtra("seDiaoValue", filterParams.seDiaoValue);
        intent.putExtra("vignetteValue", filterParams.vignetteValue);
        intent.putExtra("gaoGuangValue", filterParams.gaoGuangValue);
        intent.putExtra("yinYingValue", filterParams.yinYingValue);
        intent.putExtra("fenWeiValue", filterParams.fenWeiValue);
        intent.putExtra("liangDuValue", filterParams.liangDuValue);
        intent.putExtra("keliValue", filterParams.keliValue);
        intent.putExtra("ruiDuValue", filterParams.ruiDuValue);
        // Every edit goes back so the caller can reopen this screen with the same state.
        setResult(RESULT_OK, intent);
        finish();
    }

    @Override
    protected void onDestroy() {
        if (unbinder != null) {
            unbinder.unbind();
        }
        super.onDestroy();
    }
}
