/*
 * Lets the user trim a video to a time range, rotate it and grade its color, with a GPU renderer
 * previewing each change live. When Done is pressed, the choices go back to the caller as result
 * extras. Starting state arrives as intent extras, and the video's metadata sizes both the preview
 * surface and a thumbnail strip. A VideoPlayer built on a background thread draws frames through a
 * ColorGradeFilter; every slider, curve and filter choice writes to that filter and then asks the
 * surface to redraw. Color values live in filterParams for ordinary edits, or in the shared
 * MediaElement while the synthetic "Last Edits" filter is active, and each target keeps its own
 * undo and redo lists. The filter, adjust, single-slider and curves panels are built lazily inside
 * bottomView and call back into this activity.
 */
package com.prilaren.instories.acitivity;

import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.PointF;
import android.graphics.Rect;
import android.graphics.RectF;
import android.media.MediaMetadataRetriever;
import android.net.Uri;
import android.opengl.Matrix;
import android.os.Build;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.Unbinder;

import com.prilaren.instories.R;
import com.prilaren.instories.colorgrade.ColorGradeFilter;
import com.prilaren.instories.configmodel.FilterList;
import com.prilaren.instories.configmodel.FilterParam;
import com.prilaren.instories.dialog.DialogCallback;
import com.prilaren.instories.dialog.ResolutionLimitDialog;
import com.prilaren.instories.dialog.TitleTipDialog;
import com.prilaren.instories.dialog.WarningDialog;
import com.prilaren.instories.download.DownloadState;
import com.prilaren.instories.download.DownloadTask2;
import com.prilaren.instories.event.NameHolder;
import com.prilaren.instories.event.ScaleTask;
import com.prilaren.instories.event.TypedLabel;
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
import com.prilaren.instories.manager.Analytics;
import com.prilaren.instories.manager.DataManager;
import com.prilaren.instories.manager.ResManager;
import com.prilaren.instories.manager.SelectedMedia;
import com.prilaren.instories.manager.TemplateManager;
import com.prilaren.instories.panels.curvespanel.CurvesPanel;
import com.prilaren.instories.panels.filterchangepanel.FilterChangePanel;
import com.prilaren.instories.panels.filterspanel.FiltersPanel;
import com.prilaren.instories.panels.filtertrimpanel.FilterTrimPanel;
import com.prilaren.instories.panels.filtertrimpanel.OperateStep;
import com.prilaren.instories.template.entity.MediaElement;
import com.prilaren.instories.util.BitmapUtils;
import com.prilaren.instories.util.DisplayUtils;
import com.prilaren.instories.util.FileUtil;
import com.prilaren.instories.util.MediaRectUtils;
import com.prilaren.instories.util.ThreadUtils;
import com.prilaren.instories.util.ThrowableUtils;
import com.prilaren.instories.util.ToastUtils;
import com.prilaren.instories.video.player.VideoPlayer;
import com.prilaren.instories.video.player.VideoSurfaceView;
import com.prilaren.instories.widget.OKCurvesValue;
import com.prilaren.instories.widget.OKCurvesView;
import com.prilaren.utils.EncryptShaderUtil;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

/**
 * The activity is the callback for every panel it creates and for the player's progress events, so
 * panel actions land directly on the methods below.
 */
public class VideoCropActivity extends AppCompatActivity implements View.OnClickListener, VideoPlayer.PlayListener, FiltersPanel.FiltersPanelCallback, FilterChangePanel.FilterChangeCallback, OKCurvesView.OKCurvesCallback, FilterTrimPanel.FilterTrimCallback, CurvesPanel.CurvesCallback {
    private static final long MIN_DURATION_US = 2_000_000L;
    /**
     * Thirty seconds in microseconds; setupTrimFlags colors the total red above it, and the other
     * length checks write the same limit as a literal.
     */
    private static final long MAX_DURATION_US = 30_000_000L;
    /**
     * Holds the VideoSurfaceView, which loadMetadata adds at runtime and layoutPlayer sizes and
     * centers.
     */
    @BindView(R.id.content_view)
    RelativeLayout contentView;
    /**
     * Shared parent of every lazily built panel, so each show*Panel method hides the other panels
     * explicitly before showing its own.
     */
    @BindView(R.id.bottom_view)
    RelativeLayout bottomView;
    @BindView(R.id.iv_cut)
    ImageView ivCut;
    @BindView(R.id.iv_adjust)
    ImageView ivAdjust;
    @BindView(R.id.iv_filter)
    ImageView ivFilter;
    /**
     * Edits whichever OKCurvesValue onCurvesTypeSelect hands it, and stays invisible except while
     * the curve tool is open.
     */
    @BindView(R.id.curvesview)
    OKCurvesView curvesView;
    @BindView(R.id.preview_btn)
    ImageView previewBtn;
    @BindView(R.id.rotate_btn)
    ImageView rotateBtn;
    @BindView(R.id.loading_view)
    ProgressBar loadingView;
    @BindView(R.id.back_btn)
    ImageView backBtn;
    @BindView(R.id.done_btn)
    ImageView doneBtn;
    @BindView(R.id.play_btn)
    ImageView playBtn;
    @BindView(R.id.right_mask)
    View rightMask;
    @BindView(R.id.left_mask)
    View leftMask;
    /**
     * Play head marker; onPlayProgressChanged derives its x from playPositionUs, and taps on the
     * thumbnail strip move it directly.
     */
    @BindView(R.id.play_flag)
    View playFlag;
    /**
     * Trim handles whose layout margins encode startTimeUs and endTimeUs on the timeline;
     * setupTrimFlags holds the time-to-pixel mapping.
     */
    @BindView(R.id.cut_left_flag)
    ImageView leftFlag;
    @BindView(R.id.cut_right_flag)
    ImageView rightFlag;
    @BindView(R.id.total_time_text)
    TextView totalText;
    /**
     * Receives one ImageView per sampled frame from loadThumbnails and is also the touch target
     * for seeking.
     */
    @BindView(R.id.progress_thumbnail_container)
    LinearLayout thumbnailContainer;
    /**
     * Shown while the player loads; onClick receives its taps but ignores them while videoPlayer
     * is still null.
     */
    @BindView(R.id.loading_view_group)
    RelativeLayout loadingGroup;
    private String videoPath;
    private String videoCoverPath;
    /**
     * Preview rotation in degrees, read from the intent and advanced in steps of 90 by
     * rotateVideo; at 90 or 270, layoutPlayer swaps the aspect ratio.
     */
    private int angle;
    /**
     * LUT strength and light leak strength, both in 0..1; filterChange sets them to slider value /
     * 100, and onFilterSelect resets both to 1 when a different filter is chosen.
     */
    private float lutIntensity;
    private float leakIntensity;
    private Unbinder unbinder;
    /**
     * Count supplied by the caller; the 1920 px resolution limit in onCreate applies only when it
     * is above zero.
     */
    private int videoCount;
    /**
     * Trim range in microseconds; setupTrimFlags replaces an endTimeUs of zero or less from the
     * intent with durationUs.
     */
    private long startTimeUs;
    private long endTimeUs;
    private VideoSurfaceView surfaceView;
    private VideoPlayer videoPlayer;
    /**
     * Filter shown as selected; a Filter named "Last Edits" makes isLastEditMode true, which sends
     * every value read and write to mediaElement.
     */
    private FilterList.Filter currentFilter;
    /**
     * Copy of mediaElement's adjustment values, refreshed by copyLastEditParams; the adjust panel
     * displays it in Last Edits mode.
     */
    private FilterParam lastEditParams = new FilterParam();
    private int minFlagGap;

    /**
     * Full video length in microseconds: the metadata duration in milliseconds times 1000.
     */
    private long durationUs;
    /**
     * Width and height as displayed, already swapped when the metadata rotation is 90 or 270
     * degrees.
     */
    private int videoWidth;
    private int videoHeight;
    private int metadataRotation;
    /**
     * Last known play head time; startPlayback resumes from it only when it lies strictly inside
     * the trim range.
     */
    private long playPositionUs;
    /**
     * Filter named by mediaElement, or the template default when that name is unknown; the Last
     * Edits preview, playback and result all use it.
     */
    private FilterList.Filter elementFilter;
    private FilterChangePanel filterChangePanel;
    private FiltersPanel filtersPanel;
    private CurvesPanel curvesPanel;
    /**
     * Pixel width of the trim timeline, the screen width less 70 dp; every time-to-pixel
     * conversion scales by it.
     */
    private int timelineWidth;

    /**
     * Curve snapshots: first the values from the intent, then the values captured each time the
     * curve tool opens, which onCurvesClose puts back.
     */
    private float[] allCurveValues;
    private float[] redCurveValues;
    private float[] greenCurveValues;
    private float[] blueCurveValues;


    /**
     * Channel currently being edited in curvesView; onCurvesReset returns it to AllColor.
     */
    private OKCurvesView.OKCurvesColor curvesColor = OKCurvesView.OKCurvesColor.AllColor;
    /**
     * Live curve state per channel; the renderer reads each one's cached data points, and
     * confirmAndReturn returns their values.
     */
    private OKCurvesValue luminanceCurve = new OKCurvesValue();
    private OKCurvesValue redCurve = new OKCurvesValue();
    private OKCurvesValue greenCurve = new OKCurvesValue();
    private OKCurvesValue blueCurve = new OKCurvesValue();

    /**
     * Set by rateApp before it leaves for the store, so that onResume shows the unlock dialog
     * exactly once on return.
     */
    private boolean showRatePrompt;
    /**
     * Decides what slider events change: "normal" means filter intensity, any other value names an
     * adjustment such as "Exposure", or the curve tool.
     */
    private String currentAdjust = "normal";
    private FilterTrimPanel filterTrimPanel;
    /**
     * Snapshot of mediaElement taken when the adjust panel opens in Last Edits mode;
     * onTrimFunctionClose restores it to discard that session.
     */
    private MediaElement backupElement;
    /**
     * True when the intent carried a real filter name or any non-default adjustment; when it is
     * false and a media element exists, the screen starts in Last Edits mode.
     */
    private boolean hasFilterEdits;

    /**
     * Created on first use inside bottomView and reused afterwards, so the panel's state survives
     * hide and show.
     */
    public FilterChangePanel getFilterChangePanel() {
        if (filterChangePanel == null) {
            filterChangePanel = new FilterChangePanel(this, bottomView, true, this);
        }
        return filterChangePanel;
    }

    /**
     * Built once, and both the preview bitmap and the initially selected name are captured at that
     * moment; reassigning previewBitmap later does not change the reference this panel already
     * holds.
     */
    public FiltersPanel getFiltersPanel() {
        if (filtersPanel == null) {
            filtersPanel = new FiltersPanel(this, previewBitmap,
                    (hasMediaElement && !hasFilterEdits) ? "Last Edits" : filterName, bottomView, this);
        }
        return filtersPanel;
    }

    /**
     * Cancels the adjust session and returns to the filter list. Values go back to the snapshot
     * taken when the panel opened (backupElement or savedFilterParams), this session's steps leave
     * the undo history and every redo step is dropped. The restored values are then pushed to the
     * renderer.
     */
    @Override
    public void onTrimFunctionClose() {
        if (isLastEditMode()) {
            mediaElement = backupElement.cloneElement();
            copyLastEditParams();
            lastEditRedoSteps.clear();
            // Only steps added or undone during this session are removed, so edits from earlier
            // sessions stay undoable.
            lastEditUndoSteps.removeAll(lastEditSessionRedoSteps);
            lastEditUndoSteps.removeAll(lastEditSessionSteps);
            lastEditSessionSteps.clear();
            lastEditSessionRedoSteps.clear();
        } else {
            normalRedoSteps.clear();
            normalUndoSteps.removeAll(normalSessionRedoSteps);
            normalUndoSteps.removeAll(normalSessionSteps);
            normalSessionSteps.clear();
            normalSessionRedoSteps.clear();
            // Copies back the snapshot saved by showAdjustPanel or by onFilterSelect with origin
            // set.
            filterParams.copy(savedFilterParams);
        }
        updateUndoRedoState();

        // Pushes the active target's restored values, not the neutral ones, to the renderer and
        // redraws the frame.
        previewOriginal(false);

        getFiltersPanel().show(false);
    }

    /**
     * Commits the session: its steps stay in the undo history, redo is cleared, and the session
     * lists are emptied so that a later cancel cannot strip these steps.
     */
    @Override
    public void onTrimFunctionDone() {
        if (isLastEditMode()) {
            lastEditRedoSteps.clear();
            lastEditUndoSteps.removeAll(lastEditSessionRedoSteps);
            lastEditSessionSteps.clear();
            lastEditSessionRedoSteps.clear();
        } else {
            normalRedoSteps.clear();
            normalUndoSteps.removeAll(normalSessionRedoSteps);
            normalSessionSteps.clear();
            normalSessionRedoSteps.clear();
        }

        updateUndoRedoState();

        // Logs an analytics event only when the committed filterParams still equal the defaults.
        logColorUsage(false);

        getFiltersPanel().show(false);
    }

    /**
     * Pops the newest step of the active history (lastEdit* or normal*), moves it to redo,
     * restores its oldValue through applyStep and shows a toast naming it. Example: an Exposure
     * step with oldValue 0 and value 0.5 sets exposure back to 0 and makes redo available.
     */
    @Override
    public void onUndo() {
        if (isLastEditMode()) {
            if (lastEditUndoSteps == null || lastEditUndoSteps.isEmpty()) {
                updateUndoRedoState();
                // In Last Edits mode an empty history only shows the toast; nothing is reset.
                showOperationToast("Undo: All");
                return;
            }
            if (lastEditRedoSteps == null) {
                updateUndoRedoState();
                return;
            }
            // The history is a stack, so the step added last is undone first.
            OperateStep undo = lastEditUndoSteps.remove(lastEditUndoSteps.size() - 1);
            if (undo == null) {
                updateUndoRedoState();
                return;
            }
            lastEditRedoSteps.add(undo);
            // A step from the current session is tracked as undone within the session, so
            // onTrimFunctionClose can still account for it and onRedo can move it back.
            if (lastEditSessionSteps.contains(undo)) {
                lastEditSessionSteps.remove(undo);
                lastEditSessionRedoSteps.add(undo);
            }

            applyStep(undo, true);

            // operateName doubles as a string resource name; getIdentifier returns 0 when no such
            // resource exists, and the raw name is shown instead.
            int id = getResources().getIdentifier(undo.operateName, "string", getPackageName());
            showOperationToast(getString(R.string.undo) + (id != 0 ? getResources().getString(id) : undo.operateName));
        } else {
            if (normalUndoSteps == null || normalUndoSteps.isEmpty()) {
                // In normal mode, undoing past the first step resets the curves and every
                // filterParams value to its default.
                onTrimFunctionReset();
                updateUndoRedoState();
                showOperationToast("Undo: All");
                return;
            }
            if (normalRedoSteps == null) {
                updateUndoRedoState();
                return;
            }

            OperateStep undo = normalUndoSteps.remove(normalUndoSteps.size() - 1);
            if (undo == null) {
                updateUndoRedoState();
                return;
            }
            normalRedoSteps.add(undo);
            if (normalSessionSteps.contains(undo)) {
                normalSessionSteps.remove(undo);
                normalSessionRedoSteps.add(undo);
            }

            applyStep(undo, true);

            int id = getResources().getIdentifier(undo.operateName, "string", getPackageName());
            showOperationToast(getString(R.string.undo) + (id != 0 ? getResources().getString(id) : undo.operateName));
        }
        // Runs after either branch, refreshing the button states, the panel's copy of the element
        // values and the panel's level display.
        updateUndoRedoState();
        copyLastEditParams();
        getFilterTrimPanel().updateLevels();

    }

    /**
     * Mirror of onUndo: pops the newest redo step, pushes it back onto the undo history, reapplies
     * its value and restores its session membership. An undo followed by a redo therefore leaves
     * every list as it was.
     */
    @Override
    public void onRedo() {
        if (isLastEditMode()) {

            if (lastEditUndoSteps == null) {
                updateUndoRedoState();
                return;
            }

            if (lastEditRedoSteps == null || lastEditRedoSteps.isEmpty()) {
                updateUndoRedoState();
                return;
            }
            OperateStep redo = lastEditRedoSteps.remove(lastEditRedoSteps.size() - 1);
            if (redo == null) {
                updateUndoRedoState();
                return;
            }
            lastEditUndoSteps.add(redo);
            if (lastEditSessionRedoSteps.contains(redo)) {
                lastEditSessionRedoSteps.remove(redo);
                lastEditSessionSteps.add(redo);
            }

            // false selects step.value, the value after the change.
            applyStep(redo, false);

            int id = getResources().getIdentifier(redo.operateName, "string", getPackageName());
            showOperationToast(getString(R.string.redo) + (id != 0 ? getResources().getString(id) : redo.operateName));

        } else {
            if (normalUndoSteps == null) {
                updateUndoRedoState();
                return;
            }
            if (normalRedoSteps == null || normalRedoSteps.isEmpty()) {
                updateUndoRedoState();
                return;
            }

            OperateStep redo = normalRedoSteps.remove(normalRedoSteps.size() - 1);
            if (redo == null) {
                updateUndoRedoState();
                return;
            }
            normalUndoSteps.add(redo);
            if (normalSessionRedoSteps.contains(redo)) {
                normalSessionRedoSteps.remove(redo);
                normalSessionSteps.add(redo);
            }

            applyStep(redo, false);

            int id = getResources().getIdentifier(redo.operateName, "string", getPackageName());
            showOperationToast(getString(R.string.redo) + (id != 0 ? getResources().getString(id) : redo.operateName));
        }
        updateUndoRedoState();
        copyLastEditParams();
        getFilterTrimPanel().updateLevels();
    }

    /**
     * Resets all curves and filterParams to defaults; previewOriginal(false) then pushes the
     * active target's values to the renderer.
     */
    @Override
    public void onTrimFunctionReset() {
        onCurvesReset();
        filterParams.reset();
        previewOriginal(false);
    }

    /**
     * Opens the tool for one adjustment. "curve" shows the curves editor and snapshots all four
     * channel curves in case of a cancel. Each named adjustment opens the single slider at the
     * percent filterValueToPercent derives from the active target's current value, and hides the
     * adjust panel without animation. Any other name only updates currentAdjust.
     */
    @Override
    public void onTrimFunctionSelect(String function) {
        currentAdjust = function;
        switch (function) {
            case "curve":
                getCurvesPanel().show();
                curvesView.setVisibility(View.VISIBLE);
                // onCurvesClose hands these arrays back to setValues if the tool is cancelled.
                allCurveValues = luminanceCurve.getValues();
                redCurveValues = redCurve.getValues();
                greenCurveValues = greenCurve.getValues();
                blueCurveValues = blueCurve.getValues();
                break;
            case "Exposure":
                if (isLastEditMode()) {
                    getFilterChangePanel().show(MediaRectUtils.filterValueToPercent(function, mediaElement.exposureVlaue), function);
                    getFilterTrimPanel().hideNoAnim();
                } else {
                    getFilterChangePanel().show(MediaRectUtils.filterValueToPercent(function, filterParams.exposureVlaue), function);
                    getFilterTrimPanel().hideNoAnim();
                }
                break;
            case "Contrast":
                if (isLastEditMode()) {
                    getFilterChangePanel().show(MediaRectUtils.filterValueToPercent(function, mediaElement.contrastValue), function);
                    getFilterTrimPanel().hideNoAnim();
                } else {
                    getFilterChangePanel().show(MediaRectUtils.filterValueToPercent(function, filterParams.contrastValue), function);
                    getFilterTrimPanel().hideNoAnim();
                }
                break;
            case "Saturation":
                if (isLastEditMode()) {
                    getFilterChangePanel().show(MediaRectUtils.filterValueToPercent(function, mediaElement.saturationValue), function);
                    getFilterTrimPanel().hideNoAnim();
                } else {
                    getFilterChangePanel().show(MediaRectUtils.filterValueToPercent(function, filterParams.saturationValue), function);
                    getFilterTrimPanel().hideNoAnim();
                }
                break;
            case "Temp":
                if (isLastEditMode()) {
                    getFilterChangePanel().show(MediaRectUtils.filterValueToPercent(function, mediaElement.seWenValue), function);
                    getFilterTrimPanel().hideNoAnim();
                } else {
                    getFilterChangePanel().show(MediaRectUtils.filterValueToPercent(function, filterParams.seWenValue), function);
                    getFilterTrimPanel().hideNoAnim();
                }
                break;
            case "Tone":
                if (isLastEditMode()) {
                    getFilterChangePanel().show(MediaRectUtils.filterValueToPercent(function, mediaElement.seDiaoValue), function);
                    getFilterTrimPanel().hideNoAnim();
                } else {
                    getFilterChangePanel().show(MediaRectUtils.filterValueToPercent(function, filterParams.seDiaoValue), function);
                    getFilterTrimPanel().hideNoAnim();
                }
                break;
            case "Vignette":
                if (isLastEditMode()) {
                    getFilterChangePanel().show(MediaRectUtils.filterValueToPercent(function, mediaElement.vignetteValue), function);
                    getFilterTrimPanel().hideNoAnim();
                } else {
                    getFilterChangePanel().show(MediaRectUtils.filterValueToPercent(function, filterParams.vignetteValue), function);
                    getFilterTrimPanel().hideNoAnim();
                }
                break;
            case "Highlights":
                if (isLastEditMode()) {
                    getFilterChangePanel().show(MediaRectUtils.filterValueToPercent(function, mediaElement.gaoGuangValue), function);
                    getFilterTrimPanel().hideNoAnim();
                } else {
                    getFilterChangePanel().show(MediaRectUtils.filterValueToPercent(function, filterParams.gaoGuangValue), function);
                    getFilterTrimPanel().hideNoAnim();
                }
                break;
            case "Shadows":
                if (isLastEditMode()) {
                    getFilterChangePanel().show(MediaRectUtils.filterValueToPercent(function, mediaElement.yinYingValue), function);
                    getFilterTrimPanel().hideNoAnim();
                } else {
                    getFilterChangePanel().show(MediaRectUtils.filterValueToPercent(function, filterParams.yinYingValue), function);
                    getFilterTrimPanel().hideNoAnim();
                }
                break;
            case "Ambiance":
                if (isLastEditMode()) {
                    getFilterChangePanel().show(MediaRectUtils.filterValueToPercent(function, mediaElement.fenWeiValue), function);
                    getFilterTrimPanel().hideNoAnim();
                } else {
                    getFilterChangePanel().show(MediaRectUtils.filterValueToPercent(function, filterParams.fenWeiValue), function);
                    getFilterTrimPanel().hideNoAnim();
                }
                break;
            case "Brightness":
                if (isLastEditMode()) {
                    getFilterChangePanel().show(MediaRectUtils.filterValueToPercent(function, mediaElement.liangDuValue), function);
                    getFilterTrimPanel().hideNoAnim();
                } else {
                    getFilterChangePanel().show(MediaRectUtils.filterValueToPercent(function, filterParams.liangDuValue), function);
                    getFilterTrimPanel().hideNoAnim();
                }
                break;
            case "Grain":
                if (isLastEditMode()) {
                    getFilterChangePanel().show(MediaRectUtils.filterValueToPercent(function, mediaElement.keliValue), function);
                    getFilterTrimPanel().hideNoAnim();
                } else {
                    getFilterChangePanel().show(MediaRectUtils.filterValueToPercent(function, filterParams.keliValue), function);
                    getFilterTrimPanel().hideNoAnim();
                }
                break;
            case "Sharpness":
                if (isLastEditMode()) {
                    getFilterChangePanel().show(MediaRectUtils.filterValueToPercent(function, mediaElement.ruiDuValue), function);
                    getFilterTrimPanel().hideNoAnim();
                } else {
                    getFilterChangePanel().show(MediaRectUtils.filterValueToPercent(function, filterParams.ruiDuValue), function);
                    getFilterTrimPanel().hideNoAnim();
                }
                break;
            default:
                break;
        }
    }


    /**
     * Live slider handler. value is the slider percent; filterPercentToValue converts it to the
     * adjustment's own range, and the result is written to both the active target and the renderer
     * so the model keeps pace with the preview. Example in normal mode: value 75 on a LUT filter
     * sets lutIntensity to 0.75. Nothing happens until the player and its renderer exist.
     */
    @Override
    public void filterChange(int value, boolean end) {
        if (videoPlayer == null) {
            return;
        }
        ColorGradeFilter filter = videoPlayer.getScreenRenderer();
        if (filter == null) {
            return;
        }
        switch (currentAdjust) {
            case "normal":
                // Light leak filters are graded by leak strength, and all other filters by LUT
                // strength.
                if (currentFilter.isLightleaks) {
                    leakIntensity = value / 100f;
                    videoPlayer.setLeakIntensity(leakIntensity);
                } else {
                    lutIntensity = value / 100f;
                    videoPlayer.setFilterIntensity(lutIntensity);
                }
                break;
            case "Exposure":
                if (isLastEditMode()) {
                    mediaElement.exposureVlaue = MediaRectUtils.filterPercentToValue(currentAdjust, value);
                    filter.setExposure(mediaElement.exposureVlaue);
                } else {
                    filterParams.exposureVlaue = MediaRectUtils.filterPercentToValue(currentAdjust, value);
                    filter.setExposure(filterParams.exposureVlaue);
                }
                break;
            case "Contrast":
                if (isLastEditMode()) {
                    mediaElement.contrastValue = MediaRectUtils.filterPercentToValue(currentAdjust, value);
                    filter.setContrast(mediaElement.contrastValue);
                } else {
                    filterParams.contrastValue = MediaRectUtils.filterPercentToValue(currentAdjust, value);
                    filter.setContrast(filterParams.contrastValue);
                }
                break;
            case "Saturation":
                if (isLastEditMode()) {
                    mediaElement.saturationValue = MediaRectUtils.filterPercentToValue(currentAdjust, value);
                    filter.setSaturation(mediaElement.saturationValue);
                } else {
                    filterParams.saturationValue = MediaRectUtils.filterPercentToValue(currentAdjust, value);
                    filter.setSaturation(filterParams.saturationValue);
                }
                break;
            case "Temp":
                if (isLastEditMode()) {
                    mediaElement.seWenValue = MediaRectUtils.filterPercentToValue(currentAdjust, value);
                    filter.setTemperature(mediaElement.seWenValue);
                } else {
                    filterParams.seWenValue = MediaRectUtils.filterPercentToValue(currentAdjust, value);
                    filter.setTemperature(filterParams.seWenValue);
                }
                break;
            case "Tone":
                if (isLastEditMode()) {
                    mediaElement.seDiaoValue = MediaRectUtils.filterPercentToValue(currentAdjust, value);
                    filter.setTint(mediaElement.seDiaoValue);
                } else {
                    filterParams.seDiaoValue = MediaRectUtils.filterPercentToValue(currentAdjust, value);
                    filter.setTint(filterParams.seDiaoValue);
                }
                break;
            case "Vignette":
                if (isLastEditMode()) {
                    mediaElement.vignetteValue = MediaRectUtils.filterPercentToValue(currentAdjust, value);
                    filter.setVignetteStart(mediaElement.vignetteValue);
                } else {
                    filterParams.vignetteValue = MediaRectUtils.filterPercentToValue(currentAdjust, value);
                    filter.setVignetteStart(filterParams.vignetteValue);
                }
                break;
            case "Highlights":
                if (isLastEditMode()) {
                    mediaElement.gaoGuangValue = MediaRectUtils.filterPercentToValue(currentAdjust, value);
                    filter.setHighlights(mediaElement.gaoGuangValue);
                } else {
                    filterParams.gaoGuangValue = MediaRectUtils.filterPercentToValue(currentAdjust, value);
                    filter.setHighlights(filterParams.gaoGuangValue);
                }
                break;
            case "Shadows":
                if (isLastEditMode()) {
                    mediaElement.yinYingValue = MediaRectUtils.filterPercentToValue(currentAdjust, value);
                    filter.setShadows(mediaElement.yinYingValue);
                } else {
                    filterParams.yinYingValue = MediaRectUtils.filterPercentToValue(currentAdjust, value);
                    filter.setShadows(filterParams.yinYingValue);
                }
                break;
            case "Ambiance":
                if (isLastEditMode()) {
                    mediaElement.fenWeiValue = MediaRectUtils.filterPercentToValue(currentAdjust, value);
                    filter.setAmbiance(mediaElement.fenWeiValue);
                } else {
                    filterParams.fenWeiValue = MediaRectUtils.filterPercentToValue(currentAdjust, value);
                    filter.setAmbiance(filterParams.fenWeiValue);
                }
                break;
            case "Brightness":
                if (isLastEditMode()) {
                    mediaElement.liangDuValue = MediaRectUtils.filterPercentToValue(currentAdjust, value);
                    filter.setBrightness(mediaElement.liangDuValue);
                } else {
                    filterParams.liangDuValue = MediaRectUtils.filterPercentToValue(currentAdjust, value);
                    filter.setBrightness(filterParams.liangDuValue);
                }
                break;
            case "Grain":
                if (isLastEditMode()) {
                    mediaElement.keliValue = MediaRectUtils.filterPercentToValue(currentAdjust, value);
                    filter.setGrain(mediaElement.keliValue);
                } else {
                    filterParams.keliValue = MediaRectUtils.filterPercentToValue(currentAdjust, value);
                    filter.setGrain(filterParams.keliValue);
                }
                break;
            default:
                break;
        }

        // Re-sends the current surface texture so the change shows even while playback is paused.
        surfaceView.sendTexture(videoPlayer.getFrameRenderer().getSurfaceTexture());

        // end means the slider panel closed; control returns to the adjust panel for an
        // adjustment, or to the filter list for intensity.
        if (end) {
            if (!currentAdjust.equalsIgnoreCase("normal")) {
                getFilterTrimPanel().show();
            } else {
                getFiltersPanel().show(false);
            }
        }

    }

    /**
     * Records one undo step per finished slider gesture. The percent reported by the panel becomes
     * oldValue, and step.value is read from the target that filterChange already updated. A step
     * is stored only when the two differ in percent terms, and storing one clears redo, as every
     * new edit does.
     */
    @Override
    public void onFilterChangeDone(int value) {
        if (!currentAdjust.equalsIgnoreCase("normal")) {
            OperateStep step = new OperateStep();
            step.operateName = currentAdjust;
            step.oldValue = MediaRectUtils.filterPercentToValue(currentAdjust, value);
            switch (currentAdjust) {
                case "Exposure":
                    if (isLastEditMode()) {
                        step.value = mediaElement.exposureVlaue;
                    } else {
                        step.value = filterParams.exposureVlaue;
                    }
                    break;
                case "Contrast":
                    if (isLastEditMode()) {
                        step.value = mediaElement.contrastValue;
                    } else {
                        step.value = filterParams.contrastValue;
                    }
                    break;
                case "Saturation":
                    if (isLastEditMode()) {
                        step.value = mediaElement.saturationValue;
                    } else {
                        step.value = filterParams.saturationValue;
                    }
                    break;
                case "Temp":
                    if (isLastEditMode()) {
                        step.value = mediaElement.seWenValue;
                    } else {
                        step.value = filterParams.seWenValue;
                    }
                    break;
                case "Tone":
                    if (isLastEditMode()) {
                        step.value = mediaElement.seDiaoValue;
                    } else {
                        step.value = filterParams.seDiaoValue;
                    }
                    break;
                case "Vignette":
                    if (isLastEditMode()) {
                        step.value = mediaElement.vignetteValue;
                    } else {
                        step.value = filterParams.vignetteValue;
                    }
                    break;
                case "Highlights":
                    if (isLastEditMode()) {
                        step.value = mediaElement.gaoGuangValue;
                    } else {
                        step.value = filterParams.gaoGuangValue;
                    }
                    break;
                case "Shadows":
                    if (isLastEditMode()) {
                        step.value = mediaElement.yinYingValue;
                    } else {
                        step.value = filterParams.yinYingValue;
                    }
                    break;
                case "Ambiance":
                    if (isLastEditMode()) {
                        step.value = mediaElement.fenWeiValue;
                    } else {
                        step.value = filterParams.fenWeiValue;
                    }
                    break;
                case "Brightness":
                    if (isLastEditMode()) {
                        step.value = mediaElement.liangDuValue;
                    } else {
                        step.value = filterParams.liangDuValue;
                    }
                    break;
                case "Grain":
                    if (isLastEditMode()) {
                        step.value = mediaElement.keliValue;
                    } else {
                        step.value = filterParams.keliValue;
                    }
                    break;
                case "Sharpness":
                    if (isLastEditMode()) {
                        step.value = mediaElement.ruiDuValue;
                    } else {
                        step.value = filterParams.ruiDuValue;
                    }
                    break;
                case "curve":
                default:
                    break;
            }
            // Example: a slider opened at 50 and released at 50 gives equal percents, so no step
            // is recorded.
            if (value != MediaRectUtils.filterValueToPercent(currentAdjust, step.value)) {
                if (isLastEditMode()) {
                    lastEditUndoSteps.add(step);
                    lastEditSessionSteps.add(step);
                    lastEditSessionRedoSteps.clear();
                    lastEditRedoSteps.clear();
                } else {
                    normalUndoSteps.add(step);
                    normalSessionSteps.add(step);
                    normalSessionRedoSteps.clear();
                    normalRedoSteps.clear();
                }
            }
            updateUndoRedoState();
        }
        // Runs for intensity changes too, keeping the panel's copy and level display current.
        copyLastEditParams();
        getFilterTrimPanel().updateLevels();
        if (!currentAdjust.equalsIgnoreCase("normal")) {
            getFilterTrimPanel().show();
        } else {
            getFiltersPanel().show(false);
        }
    }


    /**
     * Handles three cases from the filter list. With origin true it opens the adjust panel for the
     * current filter, saving snapshots for a cancel. Choosing "Last Edits" reapplies the media
     * element. Any other filter reapplies filterParams; when current is also true, either both
     * intensities reset to 1 (a new filter) or the intensity slider opens (a second tap on the
     * selected filter).
     */
    @Override
    public void onFilterSelect(FilterList.Filter filter, boolean current, boolean origin) {


        if (origin) {
            // Taken before the panel shows, so a cancel returns the values to exactly this point.
            savedFilterParams.copy(filterParams);
            if (currentFilter.name.equalsIgnoreCase("Last Edits") && mediaElement != null) {
                backupElement = mediaElement.cloneElement();
                getFilterTrimPanel().show(lastEditParams);
                getFiltersPanel().hideNoAnim();
            } else {
                getFilterTrimPanel().show(filterParams);
                getFiltersPanel().hideNoAnim();
            }
            updateUndoRedoState();
            return;
        }
        if ("Last Edits".equalsIgnoreCase(filter.name)) {
            restoreLastEdit();
            currentFilter = filter;
            return;
        }

        // Compared before currentFilter changes, because this result decides between resetting
        // intensity and opening the slider.
        boolean sameFilter = currentFilter != null && currentFilter.name.equalsIgnoreCase(filter.name);
        currentFilter = filter;
        // Leaving Last Edits mode means the renderer must show filterParams again instead of the
        // element's values.
        applyFilterValues();

        if (current) {
            if (!filter.name.equalsIgnoreCase("none")) {
                // A preceding call with current false sets skipNextSelect, which forces a reset
                // even for the same filter, so this selection counts as new rather than as a
                // second tap.
                if (!sameFilter || skipNextSelect) {
                    leakIntensity = 1.0f;
                    lutIntensity = 1.0f;
                } else {
                    currentAdjust = "normal";
                    // Example: lutIntensity 0.6 opens the slider at 60, and currentAdjust "normal"
                    // routes its changes to the intensity setters in filterChange.
                    getFilterChangePanel().show((int) ((filter.isLightleaks ? leakIntensity : lutIntensity) * 100),
                            getString(R.string.filter_change));
                    getFiltersPanel().hideNoAnim();
                }
            }
            skipNextSelect = false;
            // The LUT reaches the player only once its image path is known; filters still
            // downloading are applied later from onReceiveDownloadEvent.
            if (!TextUtils.isEmpty(filter.getLutImgPath()) && videoPlayer != null) {
                videoPlayer.setFilter(filter);
                startPlayback();
            }
        } else {
            skipNextSelect = true;
        }
    }

    /**
     * Restores all four channel curves to their reset state and feeds their cached points to the
     * renderer; the editor view is redrawn only while it is bound.
     */
    @Override
    public void onCurvesReset() {
        if (videoPlayer == null) {
            return;
        }
        ColorGradeFilter filter = videoPlayer.getScreenRenderer();
        if (filter == null) {
            return;
        }
        // Only this field returns to AllColor; the editor's own channel selection is left as it
        // is.
        curvesColor = OKCurvesView.OKCurvesColor.AllColor;

        luminanceCurve.reset();
        redCurve.reset();
        greenCurve.reset();
        blueCurve.reset();

        filter.setRgbCurveValues(luminanceCurve.getCacheDataPoints());
        filter.setRedCurveValues(redCurve.getCacheDataPoints());
        filter.setGreenCurveValues(greenCurve.getCacheDataPoints());
        filter.setBlueCurveValues(blueCurve.getCacheDataPoints());

        if(curvesView!=null){
            curvesView.updateCurvesPath();
            curvesView.invalidate();
        }

        surfaceView.sendTexture(videoPlayer.getFrameRenderer().getSurfaceTexture());
    }

    /**
     * Cancels the curve tool by putting back the values snapshotted in onTrimFunctionSelect and
     * feeding them to the renderer. The view is hidden first, so it hides even when the player is
     * missing.
     */
    @Override
    public void onCurvesClose() {
        curvesView.setVisibility(View.INVISIBLE);

        if (videoPlayer == null) {
            return;
        }
        ColorGradeFilter filter = videoPlayer.getScreenRenderer();
        if (filter == null) {
            return;
        }

        luminanceCurve.setValues(allCurveValues);
        redCurve.setValues(redCurveValues);
        greenCurve.setValues(greenCurveValues);
        blueCurve.setValues(blueCurveValues);

        filter.setRgbCurveValues(luminanceCurve.getCacheDataPoints());
        filter.setRedCurveValues(redCurve.getCacheDataPoints());
        filter.setGreenCurveValues(greenCurve.getCacheDataPoints());
        filter.setBlueCurveValues(blueCurve.getCacheDataPoints());

        curvesView.updateCurvesPath();
        curvesView.invalidate();
    }

    /**
     * Keeps the edits: the curve objects were already changed live, so hiding the view is all that
     * remains.
     */
    @Override
    public void onCurvesDone() {
        curvesView.setVisibility(View.INVISIBLE);
    }

    /**
     * Points the editor at the chosen channel's value object; setLuminanceCurve receives whichever
     * channel is selected, so the editor's drags change that object.
     */
    @Override
    public void onCurvesTypeSelect(OKCurvesView.OKCurvesColor curvesColor) {
        this.curvesColor = curvesColor;
        curvesView.setCurvesColor(curvesColor);
        switch (curvesColor) {
            case AllColor:
                curvesView.setLuminanceCurve(luminanceCurve);
                break;
            case Red:
                curvesView.setLuminanceCurve(redCurve);
                break;
            case Green:
                curvesView.setLuminanceCurve(greenCurve);
                break;
            case Blue:
                curvesView.setLuminanceCurve(blueCurve);
                break;
        }
        curvesView.updateCurvesPath();
        curvesView.invalidate();
    }

    /**
     * Called while a curve point moves; sends the edited curve's cached points to the renderer
     * input for its channel, then redraws the frame.
     */
    @Override
    public void onOKCurvesPointChanged(OKCurvesView.OKCurvesColor color, OKCurvesValue value) {
        if (videoPlayer == null) {
            return;
        }
        ColorGradeFilter filter = videoPlayer.getScreenRenderer();
        if (filter == null) {
            return;
        }
        switch (color) {
            case AllColor:
                filter.setRgbCurveValues(value.getCacheDataPoints());
                break;
            case Red:
                filter.setRedCurveValues(value.getCacheDataPoints());
                break;
            case Green:
                filter.setGreenCurveValues(value.getCacheDataPoints());
                break;
            case Blue:
                filter.setBlueCurveValues(value.getCacheDataPoints());
                break;
        }
        surfaceView.sendTexture(videoPlayer.getFrameRenderer().getSurfaceTexture());
    }

    /**
     * Adjustment values used outside Last Edits mode, filled from the intent and returned on Done.
     */
    private FilterParam filterParams = new FilterParam();
    /**
     * Snapshot taken when the adjust panel opens; onTrimFunctionClose copies it back.
     */
    private FilterParam savedFilterParams = new FilterParam();
    private boolean seekPending;
    /**
     * True while a trim handle is held; onClick ignores taps during that time.
     */
    private boolean flagDragging;
    /**
     * Starts as the first thumbnail scaled down, then is replaced by its graded 120 px wide
     * version in updatePreviewBitmap; FiltersPanel receives it when that panel is built.
     */
    private Bitmap previewBitmap;
    /**
     * Filled by the loader thread and recycled in onDestroy; both sides lock on the list itself.
     */
    private List<Bitmap> thumbnails;

    /**
     * Set when onFilterSelect runs with current false; the next current selection then resets
     * intensity instead of opening the slider.
     */
    private boolean skipNextSelect;

    /**
     * Call order matters. Extras are read before loadInitialFilter, which depends on filterName
     * and hasFilterEdits. loadMetadata must succeed before setupTrimFlags and loadThumbnails,
     * which divide by durationUs and by the video size.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Whenever the system bars reappear, they are hidden again.
        getWindow().getDecorView().setOnSystemUiVisibilityChangeListener(
                visibility -> hideSystemUi());
        setContentView(R.layout.activity_video_edit);
        unbinder = ButterKnife.bind(this);
        EventBus.getDefault().register(this);

        readIntentExtras();

        if (TextUtils.isEmpty(filterName)) {
            filterName = "None";
        }

        if (TextUtils.isEmpty(videoPath) || !new File(videoPath).exists()) {
            ToastUtils.showToast(getString(R.string.video_not_exists));
            finish();
        }

        loadInitialFilter();

        bindClickListeners();

        if (loadMetadata()) {
            // Example: a 3840x2160 video with videoCount 1 shows the resolution dialog 300 ms
            // later and closes on confirm, so the player and thumbnails are never loaded.
            if (videoCount > 0 && (videoHeight > 1920 || videoWidth > 1920)) {
                backBtn.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        new ResolutionLimitDialog(VideoCropActivity.this,
                                videoWidth, videoHeight, new DialogCallback() {
                            @Override
                            public void onConfirm() {
                                finish();
                            }
                        }).show();
                    }
                }, 300);
            } else {
                // The trim handles are placed before the player exists; their touch listeners
                // ignore input until it does.
                setupTrimFlags();
                // The player is created 500 ms later, while thumbnail loading starts at once on
                // its own thread.
                backBtn.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        loadVideoPlayer();
                    }
                }, 500);
                loadThumbnails();

                ivCut.setSelected(true);

            }
        } else {
            finish();
        }
    }

    /**
     * Settles which filter the screen starts with. The intent's filter is kept only when the
     * template knows it, it is not VIP or the VIP product check passes, and downloadWidget reports
     * SUCCESS for its lookup image; otherwise the name becomes "None". When a media element was
     * selected, it also prepares Last Edits mode.
     */
    private void loadInitialFilter() {

        // 执行滤镜选择的相关操作
        FilterList.Filter select = TemplateManager.getInstance().getFilterByName(filterName);
        if (select != null && (!select.vip || DataManager.getInstance().isVipProduct("com.garviria.instories.fliter"))) {
            DownloadTask2 task = new DownloadTask2("dynamic/filter_en/", select.lookUpImg);
            if (ResManager.getInstance().downloadWidget(task) != DownloadState.SUCCESS) {
                filterName = "None";
            }
        } else {
            filterName = "None";
        }

        // 更新 filterCategory
        for (FilterList item : TemplateManager.getInstance().getFilterLists()) {
            // break leaves only the inner loop, so a name present in several lists takes the last
            // matching list's category.
            for (FilterList.Filter child : item.filters) {
                if (child.name.equalsIgnoreCase(filterName)){
                    filterCategory = item.categoryName;
                    break;
                }
            }
        }

        // The element is taken from the SelectedMedia singleton, so edits made in Last Edits mode
        // are written to that shared object directly.
        mediaElement = SelectedMedia.getInstance().mediaElement;

        if (mediaElement != null) {
            // Backup used to cancel adjust sessions in Last Edits mode.
            backupElement = mediaElement.cloneElement();
            hasMediaElement = true;

            elementFilter = TemplateManager.getInstance().getFilterByName(mediaElement.filterName);
            if (elementFilter == null) {
                elementFilter = TemplateManager.getInstance().getDefaultFilter();
            }

            copyLastEditParams();

            // With no edits carried in by the intent, the screen starts in Last Edits mode, using
            // a synthetic Filter that carries only the name.
            if (!hasFilterEdits) {
                filterName = mediaElement.filterName;
                currentFilter = new FilterList.Filter();
                currentFilter.name = "Last Edits";
            }

        }
    }

    /**
     * Copies the starting state from the intent. Missing adjustments fall back to the same neutral
     * values previewOriginal uses: exposure 0, contrast 1, saturation 1, temperature 5000,
     * vignette 0.75, and 0 for the rest. Each curve array is applied only when present, so a
     * missing extra leaves that OKCurvesValue in its initial state.
     */
    private void readIntentExtras() {
        Intent intent = getIntent();
        videoCount = intent.getIntExtra("videoCount", 0);
        videoPath = intent.getStringExtra("videoPath");
        videoCoverPath = intent.getStringExtra("videoCoverPath");
        filterName = intent.getStringExtra("name");
        startTimeUs = intent.getLongExtra("startTime", 0);
        endTimeUs = intent.getLongExtra("endTime", 0);
        angle = intent.getIntExtra("angle", 0);
        lutIntensity = intent.getFloatExtra("lutintensity", 1.0f);
        leakIntensity = intent.getFloatExtra("leaksintensity", 1.0f);
        allCurveValues = intent.getFloatArrayExtra("allvalues");
        redCurveValues = intent.getFloatArrayExtra("redvalues");
        greenCurveValues = intent.getFloatArrayExtra("greenvalues");
        blueCurveValues = intent.getFloatArrayExtra("bluevalues");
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


        if (TextUtils.isEmpty(filterName)) {
            filterName = "None";
        }

        if (allCurveValues != null) {
            luminanceCurve.setValues(allCurveValues);
        }
        if (redCurveValues != null) {
            redCurve.setValues(redCurveValues);
        }
        if (greenCurveValues != null) {
            greenCurve.setValues(greenCurveValues);
        }
        if (blueCurveValues != null) {
            blueCurve.setValues(blueCurveValues);
        }

        // Must follow the filterParams reads, because it compares them with the defaults.
        hasFilterEdits = checkFilterEdits();

    }

    /**
     * Example: the name "None" with exposure 0.3 counts one differing parameter and returns true;
     * "None" with all defaults returns false.
     */
    private boolean checkFilterEdits() {
        boolean edit = false;
        if (!TextUtils.isEmpty(filterName) && !filterName.equalsIgnoreCase("None")) {
            edit = true;
        } else {
            edit = MediaRectUtils.countDiffParams(new FilterParam(), filterParams) > 0;
        }
        return edit;
    }

    /**
     * Wires up the curves editor, then reads rotation, size and duration with
     * MediaMetadataRetriever. Any exception, or a missing size or duration, returns false, and
     * onCreate then finishes. On success it adds the surface view and sizes it.
     */
    private boolean loadMetadata() {
        curvesView.setCurvesCallback(this);
        curvesView.setVisibility(View.INVISIBLE);

        curvesView.setLuminanceCurve(luminanceCurve);
        curvesView.setRedCurve(redCurve);
        curvesView.setGreenCurve(greenCurve);
        curvesView.setBlueCurve(blueCurve);

        String rotation;
        String w;
        String h;
        String duration;
        try {
            MediaMetadataRetriever retriever = new MediaMetadataRetriever();
            retriever.setDataSource(videoPath);

            rotation = retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_VIDEO_ROTATION);
            w = retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_VIDEO_WIDTH);
            h = retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_VIDEO_HEIGHT);
            duration = retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_DURATION);

            retriever.release();
        } catch (Exception e) {
            e.printStackTrace();
            return false;
        }

        if (TextUtils.isEmpty(w) || TextUtils.isEmpty(h) || TextUtils.isEmpty(duration)) {
            ToastUtils.showToast(getString(R.string.video_error));
            return false;
        }

        // A missing rotation tag is treated as 0.
        if (TextUtils.isEmpty(rotation)) {
            metadataRotation = 0;
        } else {
            metadataRotation = Integer.parseInt(rotation);
        }
        // Example: a 1920x1080 file tagged 90 becomes videoWidth 1080 and videoHeight 1920, the
        // upright display size.
        if (metadataRotation == 90 || metadataRotation == 270) {
            //竖屏
            videoWidth = Integer.parseInt(h);
            videoHeight = Integer.parseInt(w);
        } else {
            videoWidth = Integer.parseInt(w);
            videoHeight = Integer.parseInt(h);
        }

        // Example: a duration of 12500 ms becomes 12,500,000 us.
        durationUs = Long.parseLong(duration) * 1000;

        if (surfaceView == null) {
            surfaceView = new VideoSurfaceView(this);
        }

        surfaceView.setOnTouchListener(previewTouchListener);
        contentView.addView(surfaceView);
        layoutPlayer();

        return true;
    }

    /**
     * Maps the trim range onto the timeline and installs touch handlers for seeking and for both
     * trim handles. Example at 1080 px wide and 3 px per dp: timelineWidth is 870 px. For start 0
     * and end equal to the duration, the left margin is 0 + 60 = 60 px and the right margin is
     * 1080 - 870 - 150 = 60 px.
     */
    private void setupTrimFlags() {
        timelineWidth = DisplayUtils.getScreenWidth() - DisplayUtils.dpToPx(70);
        minFlagGap = (int) (1.0f / durationUs * timelineWidth);
        long max = MAX_DURATION_US;
        if (endTimeUs <= 0) {
            endTimeUs = durationUs;
        }

        if (endTimeUs - startTimeUs > max) {
            totalText.setTextColor(Color.RED);
        } else {
            totalText.setTextColor(Color.BLACK);
        }

        totalText.setText(String.format("Total: %.2f", (endTimeUs - startTimeUs) / 1_000_000f));

        RelativeLayout.LayoutParams lLp = (RelativeLayout.LayoutParams) leftFlag.getLayoutParams();
        RelativeLayout.LayoutParams rLp = (RelativeLayout.LayoutParams) rightFlag.getLayoutParams();
        int leftMargin = (int) (startTimeUs / (float) durationUs * timelineWidth) + DisplayUtils.dpToPx(20);
        int rightMargin = DisplayUtils.getScreenWidth() - (int) (endTimeUs / (float) durationUs * timelineWidth) - DisplayUtils.dpToPx(50);
        lLp.leftMargin = leftMargin;
        leftFlag.setLayoutParams(lLp);
        rLp.rightMargin = rightMargin;
        rightFlag.setLayoutParams(rLp);

        playFlag.setX(leftFlag.getX());

        // The masks return false, so their touches are not consumed here.
        leftMask.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                return false;
            }
        });
        rightMask.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                return false;
            }
        });

        // Tapping or dragging on the strip pauses playback and moves the play head; touches left
        // of the left handle or right of the right handle are consumed without seeking.
        thumbnailContainer.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                if (videoPlayer == null) {
                    return false;
                }
                switch (event.getAction()) {
                    // There is no break, so ACTION_DOWN falls through to the move handling and the
                    // first touch also seeks.
                    case MotionEvent.ACTION_DOWN: {
                        pausePlayback();
                    }
                    case MotionEvent.ACTION_MOVE:
                    case MotionEvent.ACTION_UP: {
                        if (event.getX() < leftFlag.getX() + DisplayUtils.dpToPx(15) ||
                                event.getX() > rightFlag.getX()) {
                            return true;
                        }
                        playFlag.setX(event.getX());
                        // Pixel to time, the inverse of the play head placement. Example: x 540 px
                        // less 35 dp = 105 px on an 870 px timeline of a 60 s video seeks to 30 s.
                        long seek = (long) ((playFlag.getX() - DisplayUtils.dpToPx(35)) / timelineWidth * durationUs);
                        playPositionUs = seek;
                        videoPlayer.seekTo(seek, 0);
                    }
                    break;
                    default:
                        break;
                }
                return true;
            }
        });
        // Dragging moves the left handle, keeps it at least 20 dp from the screen edge and left of
        // the right handle, seeks to the new start and updates the total.
        leftFlag.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                if (videoPlayer == null) {
                    return false;
                }
                switch (event.getAction()) {
                    // Falls through to ACTION_MOVE, so pressing also positions the handle.
                    case MotionEvent.ACTION_DOWN: {
                        flagDragging = true;
                        pausePlayback();
                        playFlag.setVisibility(View.INVISIBLE);
                    }
                    case MotionEvent.ACTION_MOVE: {
                        float x = event.getRawX();
                        if (x <= DisplayUtils.dpToPx(20)) {
                            x = DisplayUtils.dpToPx(20);
                        }
                        // A move that would cross the right handle is consumed and ignored.
                        if (x > rightFlag.getX() - DisplayUtils.dpToPx(15) - minFlagGap) {
                            return true;
                        }
                        lLp.leftMargin = (int) x;
                        leftFlag.setLayoutParams(lLp);

                        // Example at 3 px per dp, with an 870 px timeline and a 60 s video: x 495
                        // gives (495 - 60) / 870 * 60 s = 30 s.
                        startTimeUs = (long) ((x - DisplayUtils.dpToPx(20)) / timelineWidth * durationUs);
                        endTimeUs = (long) ((rightFlag.getX() - DisplayUtils.dpToPx(35)) / timelineWidth * durationUs);
                        videoPlayer.seekTo(startTimeUs, 0);

                        // snap the selection to exactly 30 seconds when it is close to it
                        long diff = endTimeUs - startTimeUs;
                        // Example: an end of 45 s and a drag that gives a start of 16.5 s make a
                        // 28.5 s span, so the start becomes 15 s. The condition on the end keeps
                        // the snapped start from going negative.
                        if (diff > 28_000_000 && diff < 32_000_000
                                && endTimeUs - 0 > 30_000_000) {
                            startTimeUs = endTimeUs - 30_000_000;
                            lLp.leftMargin = (int) (startTimeUs / (float) durationUs * timelineWidth) + DisplayUtils.dpToPx(20);
                        } else {
                            // Otherwise the start is read again from the handle's laid-out x, not
                            // from the touch.
                            startTimeUs = (long) ((leftFlag.getX() - DisplayUtils.dpToPx(20)) / timelineWidth * durationUs);
                        }
                        updateTotalText(endTimeUs - startTimeUs);
                    }
                    break;
                    // On release, the play head reappears at the left handle.
                    case MotionEvent.ACTION_UP: {
                        flagDragging = false;
                        playFlag.setVisibility(View.VISIBLE);
                        playFlag.setX(leftFlag.getX() + DisplayUtils.dpToPx(17));
                    }
                    break;
                    case MotionEvent.ACTION_CANCEL: {
                        flagDragging = false;
                    }
                    break;
                }
                return true;
            }
        });
        // Mirror of the left handle: it stays at least 35 dp from the right edge and right of the
        // left handle, and it seeks to the new end.
        rightFlag.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                if (videoPlayer == null) {
                    return false;
                }
                switch (event.getAction()) {
                    case MotionEvent.ACTION_DOWN: {
                        flagDragging = true;
                        pausePlayback();
                        playFlag.setVisibility(View.INVISIBLE);
                    }
                    case MotionEvent.ACTION_MOVE: {
                        float x = event.getRawX();
                        if (x >= DisplayUtils.getScreenWidth() - DisplayUtils.dpToPx(35)) {
                            x = DisplayUtils.getScreenWidth() - DisplayUtils.dpToPx(35);
                        }
                        if (x < leftFlag.getX() + DisplayUtils.dpToPx(15) + minFlagGap) {
                            return true;
                        }
                        if (x > DisplayUtils.getScreenWidth() - DisplayUtils.dpToPx(35)) {
                            return true;
                        }
                        // Example at 1080 px and 3 px per dp: x 900 gives a right margin of 1080 -
                        // 900 - 45 = 135 px.
                        rLp.rightMargin = (int) (DisplayUtils.getScreenWidth() - x - DisplayUtils.dpToPx(15));
                        rightFlag.setLayoutParams(rLp);

                        startTimeUs = (long) ((leftFlag.getX() - DisplayUtils.dpToPx(20)) / timelineWidth * durationUs);
                        endTimeUs = (long) ((x - DisplayUtils.dpToPx(35)) / timelineWidth * durationUs);
                        videoPlayer.seekTo(endTimeUs, 0);

                        // snap the selection to exactly 30 seconds when it is close to it
                        long diff = endTimeUs - startTimeUs;
                        // Example: a start of 10 s and a drag that gives an end of 41 s span 31 s,
                        // so the end becomes 40 s, provided the video runs past start + 30 s.
                        if (diff > 28_000_000 && diff < 32_000_000
                                && durationUs - startTimeUs > 30_000_000) {
                            endTimeUs = startTimeUs + 30_000_000;
                            // Converts the snapped end back to a margin: end * timelineWidth /
                            // durationUs, measured from the timeline's right end, plus 15 dp.
                            rLp.rightMargin = timelineWidth - (int) ((float) (endTimeUs * timelineWidth) / durationUs) + DisplayUtils.dpToPx(15);
                        } else {
                            endTimeUs = (long) ((rightFlag.getX() - DisplayUtils.dpToPx(35)) / timelineWidth * durationUs);
                        }
                        updateTotalText(endTimeUs - startTimeUs);
                    }
                    break;
                    case MotionEvent.ACTION_UP: {
                        flagDragging = false;
                        playFlag.setVisibility(View.VISIBLE);
                        playFlag.setX(leftFlag.getX() + DisplayUtils.dpToPx(15));
                    }
                    break;
                    case MotionEvent.ACTION_CANCEL: {
                        flagDragging = false;
                    }
                    break;
                }
                return true;
            }
        });
    }

    /**
     * The preview button gets the same hold-to-compare touch listener as the surface view rather
     * than a click listener.
     */
    private void bindClickListeners() {
        backBtn.setOnClickListener(this);
        doneBtn.setOnClickListener(this);
        rotateBtn.setOnClickListener(this);
        playBtn.setOnClickListener(this);
        loadingGroup.setOnClickListener(this);
        previewBtn.setOnTouchListener(previewTouchListener);

        ivCut.setOnClickListener(this);
        ivAdjust.setOnClickListener(this);
        ivFilter.setOnClickListener(this);
    }

    /**
     * Shows the loader and builds the VideoPlayer on a background thread, then applies the
     * starting filter, intensities, rotation and play listener. After 600 ms it hides the loader
     * and starts playback. If construction fails, it posts a TypedLabel with the stack trace and
     * video size and ends the load there.
     */
    private void loadVideoPlayer() {
        loadingGroup.setVisibility(View.VISIBLE);
        loadingView.setVisibility(View.VISIBLE);
        if (surfaceView != null) {

            ThreadUtils.runInBackground(new Runnable() {
                @Override
                public void run() {
                    try {
                        videoPlayer = new VideoPlayer(videoPath,
                                surfaceView, true, true,
                                new VideoPlayer.OnSurfaceCreatedListener() {
                                    @Override
                                    public void onSurfaceViewCreateOK() {
                                        // Runs once the GL surface exists, because only then is
                                        // the renderer available to take the starting curves and
                                        // adjustments.
                                        ColorGradeFilter filter = videoPlayer.getScreenRenderer();
                                        if (filter != null) {
                                            filter.setRgbCurveValues(luminanceCurve.getCacheDataPoints());
                                            filter.setRedCurveValues(redCurve.getCacheDataPoints());
                                            filter.setGreenCurveValues(greenCurve.getCacheDataPoints());
                                            filter.setBlueCurveValues(blueCurve.getCacheDataPoints());

                                            filter.setExposure(filterParams.exposureVlaue);
                                            filter.setContrast(filterParams.contrastValue);
                                            filter.setSaturation(filterParams.saturationValue);
                                            filter.setTemperature(filterParams.seWenValue);
                                            filter.setTint(filterParams.seDiaoValue);
                                            filter.setVignetteStart(filterParams.vignetteValue);
                                            filter.setHighlights(filterParams.gaoGuangValue);
                                            filter.setShadows(filterParams.yinYingValue);
                                            filter.setAmbiance(filterParams.fenWeiValue);
                                            filter.setBrightness(filterParams.liangDuValue);
                                            filter.setGrain(filterParams.keliValue);

                                        }
                                    }
                                });
                        // The intent extra "index" picks the first tool: 0 for filters, 1 for
                        // adjust, 2 for cut; any other value opens none.
                        ThreadUtils.runOnMainThread(()->{
                            int index = getIntent().getIntExtra("index",0);
                            if (index == 0){
                                showFilterPanel();
                            }else if (index == 1){
                                showAdjustPanel();
                            }else if (index == 2){
                                showCutPanel();
                            }
                        });
                    } catch (Exception e) {
                        String s = videoWidth + "*" + videoHeight;
                        TypedLabel label = new TypedLabel(1, ThrowableUtils.getStackTrace(e));
                        label.value=s;
                        EventBus.getDefault().post(label);
                        ToastUtils.showToast(getString(R.string.create_me_error));
                        backBtn.post(new Runnable() {
                            @Override
                            public void run() {
                                loadingView.setVisibility(View.INVISIBLE);
                                loadingGroup.setVisibility(View.INVISIBLE);
                            }
                        });

                        return;
                    }

                    FilterList.Filter filter = TemplateManager.getInstance().getFilterByName(filterName);
                    if (filter!=null){
                        // In Last Edits mode the synthetic filter stays current, though the named
                        // filter is still loaded into the player.
                        if (!isLastEditMode()) {
                            currentFilter = filter;
                        }

                        DownloadTask2 task = new DownloadTask2("dynamic/filter_en/",filter.lookUpImg);
                        if (ResManager.getInstance().downloadWidget(task) == DownloadState.SUCCESS
                            && !TextUtils.isEmpty(filter.getLutImgPath())){
                            videoPlayer.setFilter(filter);
                        }

                        videoPlayer.setLeakIntensity(leakIntensity);
                        videoPlayer.setFilterIntensity(lutIntensity);
                    }

                    videoPlayer.setPlayListener(VideoCropActivity.this);
                    surfaceView.requestDraw();

                    // Applies the intent's rotation around the z axis to the player's MVP matrix.
                    Matrix.setRotateM(videoPlayer.getMvpMatrix(), 0, angle, 0, 0, 1);

                    backBtn.postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            if (loadingView != null) {
                                loadingView.setVisibility(View.INVISIBLE);
                            }
                            if (loadingGroup != null) {
                                loadingGroup.setVisibility(View.INVISIBLE);
                            }
                            // This delayed task can outlive the activity; the loader views are
                            // hidden first, and then it stops if the activity is destroyed.
                            if (isDestroyed()) {
                                return;
                            }
                            startPlayback();
                            // Without edits from the intent, the element's filter and values
                            // override what was just applied.
                            if (!hasFilterEdits) {
                                restoreLastEdit();
                            }
                        }
                    }, 600);
                }
            });
        }
    }

    /**
     * On a background thread, samples frames at even intervals and adds each one to the strip on
     * the UI thread. When a cover path was given, the first frame is saved as the cover JPEG. Each
     * frame is shrunk to at most 150 px on its long side, and any throwable from the worker is
     * rethrown unchecked.
     */
    private void loadThumbnails() {
        ThreadUtils.runInBackground(new Runnable() {
            @Override
            public void run() {
                try {
                    thumbnails = new ArrayList<>();
                    MediaMetadataRetriever retriever = new MediaMetadataRetriever();
                    retriever.setDataSource(videoPath);
                    Bitmap bt;

                    // Each slot is 40 dp tall, with its width set by the video's aspect. Example
                    // at 3 px per dp for 1080x1920: about 67 px wide. On a 1080 px screen the
                    // count is (1080 - 90) / 67 + 1, about 15.7, so frames i = 1..15 are taken at
                    // i * durationUs / 15.7.
                    float itemW = (DisplayUtils.dpToPx(40) * videoWidth / videoHeight);
                    float count = (DisplayUtils.getScreenWidth() - DisplayUtils.dpToPx(30)) / itemW + 1f;
                    float duration = (durationUs / count);

                    for (int i = 1; i < count; i++) {
                        float f = i * duration;
                        bt = retriever.getFrameAtTime((long) f, MediaMetadataRetriever.OPTION_PREVIOUS_SYNC);
                        // Sampling stops at the first frame that cannot be decoded.
                        if (bt == null) {
                            break;
                        }
                        if (isDestroyed()) {
                            bt.recycle();
                            break;
                        }
                        //封面
                        if (i==1 && !TextUtils.isEmpty(videoCoverPath)){
                            FileUtil.saveBitmapJpeg(bt,videoCoverPath);
                        }

                        // Example: a 1920x1080 frame gives scale 12.8 and becomes 150x84 in
                        // RGB_565; frames already within 150 px are kept as they are.
                        float scale = Math.max(bt.getWidth(), bt.getHeight()) / 150f;
                        if (scale > 1) {
                            int w = (int) (bt.getWidth() / scale);
                            int h = (int) (bt.getHeight() / scale);
                            Bitmap bmpTmp = Bitmap.createBitmap(w, h, Bitmap.Config.RGB_565);
                            Canvas bmpCanvas = new Canvas(bmpTmp);
                            Rect rect0 = new Rect(0, 0, bt.getWidth(), bt.getHeight());
                            RectF rect1 = new RectF(0, 0, w, h);
                            bmpCanvas.drawBitmap(bt, rect0, rect1, null);
                            bt.recycle();
                            bt = bmpTmp;

                            // The first scaled frame becomes the filter preview source, graded
                            // here on the worker thread.
                            if (i==1){
                                previewBitmap = bt;
                                updatePreviewBitmap();
                            }
                        }
                        // Locked because onDestroy recycles the list's bitmaps from the main
                        // thread.
                        synchronized (thumbnails) {
                            thumbnails.add(bt);
                        }
                        // bt is reassigned within the loop, so the runnable captures this final
                        // copy.
                        Bitmap finalBt = bt;
                        runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                ImageView imageView = new ImageView(VideoCropActivity.this);
                                imageView.setScaleType(ImageView.ScaleType.CENTER_CROP);
                                if (thumbnailContainer != null) {
                                    thumbnailContainer.addView(imageView, new LinearLayout.LayoutParams((int) itemW, LinearLayout.LayoutParams.MATCH_PARENT));
                                }
                                imageView.setImageBitmap(finalBt);
                            }
                        });
                    }
                    retriever.release();
                } catch (Throwable t) {
                    throw sneakyThrow(t);
                }
            }
        });
    }

    // rethrows any throwable unchanged without declaring it
    @SuppressWarnings("unchecked")
    private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
        // The cast to T is erased at runtime, so the original throwable propagates with its own
        // type even when it is a checked exception.
        throw (T) thrown;
    }

    /**
     * Runs only when a media element exists. It grades previewBitmap with the element's LUT and
     * leak at the element's intensities, plus the current filterParams adjustments. GpuRenderer
     * renders a 120 px wide copy, which replaces previewBitmap.
     */
    private void updatePreviewBitmap() {
        if (hasMediaElement) {
            FilterGroup2 group = new FilterGroup2();
            GPUImageLookupFilter lut = new GPUImageLookupFilter(1f);
            group.addFilter(lut);
            GPUImageLightLeaksFilter leak = new GPUImageLightLeaksFilter(0f);
            group.addFilter(leak);

            String lutPath = elementFilter.getLutImgPath();
            Bitmap modelLook = EncryptShaderUtil.instance.getImageFromFullPath(lutPath);
            lut.release();
            lut.setBitmap(modelLook);
            lut.setIntensity(mediaElement.lutIntensity);

            // The bundled leak image is the default. Only a light leak filter whose leak file
            // decodes replaces it; in that branch a failed decode sets the intensity to 0.
            leak.setBitmap(readAssetBitmap("lightleaksdd.png"));
            if (elementFilter.isLightleaks) {
                String leakPath = elementFilter.getLeakImgPath();
                Bitmap leakBitmap = BitmapFactory.decodeFile(leakPath);
                if (leakBitmap != null) {
                    leak.release();
                    leak.setBitmap(leakBitmap);
                    leak.setIntensity(mediaElement.leaksIntensity);
                } else {
                    leak.setIntensity(0);
                }
            }

            group.addFilter(new ExposureFilter(filterParams.exposureVlaue));
            group.addFilter(new ContrastFilter(filterParams.contrastValue));
            group.addFilter(new SaturationFilter(filterParams.saturationValue));
            group.addFilter(new TemperatureFilter(filterParams.seWenValue, filterParams.seDiaoValue));
            group.addFilter(new VignetteFilter(new PointF(0.5f, 0.5f),
                    new float[]{0, 0, 0}, filterParams.vignetteValue, 0.75f));
            group.addFilter(new HighlightShadowFilter(filterParams.yinYingValue, filterParams.gaoGuangValue));
            group.addFilter(new AmbianceFilter(filterParams.fenWeiValue));
            group.addFilter(new BrightnessFilter(filterParams.liangDuValue));
            group.addFilter(new GrainFilter(filterParams.keliValue));

            Bitmap imgin = previewBitmap;
            // Example: a 150x84 source becomes 120x67, keeping its aspect ratio.
            Bitmap input = BitmapUtils.copyToSize(imgin, 120, (int) (120 * (float) (imgin.getHeight()) / (float) (imgin.getWidth())));

            GpuRenderer glRender = new GpuRenderer(this);
            glRender.setImage(input);
            glRender.setFilter(group);
            previewBitmap = glRender.render();
            input.recycle();
            lut.release();
            leak.release();
            group.destroy();
        }
    }

    /**
     * Returns null when the asset cannot be opened or decoded, and closes the stream on every
     * path.
     */
    private Bitmap readAssetBitmap(String path) {
        InputStream is = null;
        Bitmap bitmap = null;
        try {
            is = getAssets().open(path);
            bitmap = BitmapFactory.decodeStream(is);
        } catch (IOException e) {
            e.printStackTrace();
        } finally {
            try {
                if (is != null) {
                    is.close();
                }
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
        return bitmap;
    }


    /**
     * The two branches cover every SDK level; from KitKat on, sticky immersive mode hides both the
     * status and navigation bars.
     */
    private void hideSystemUi() {
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.KITKAT) {
            getWindow().getDecorView().setSystemUiVisibility(View.GONE);
        } else if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            int uiOptions = View.SYSTEM_UI_FLAG_HIDE_NAVIGATION
                    | View.SYSTEM_UI_FLAG_FULLSCREEN
                    | View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY;
            getWindow().getDecorView().setSystemUiVisibility(uiOptions);
        }
    }

    /**
     * Ignored until the player exists, and also while a trim handle is being dragged.
     */
    @Override
    public void onClick(View v) {
        if (videoPlayer == null) {
            return;
        }
        if (flagDragging) {
            return;
        }
        switch (v.getId()) {
            case R.id.back_btn: {
                pausePlayback();
                finish();
            }
            break;
            case R.id.done_btn: {
                confirmAndReturn();
            }
            break;
            case R.id.rotate_btn: {
                rotateVideo();
            }
            break;
            case R.id.play_btn: {
                if (videoPlayer != null) {
                    if (videoPlayer.isPlaying()) {
                        pausePlayback();
                    } else {
                        startPlayback();
                    }
                }
            }
            break;
            case R.id.iv_adjust:{
                showAdjustPanel();
            }
                break;
            case R.id.iv_cut:{
                showCutPanel();
            }
                break;
            case R.id.iv_filter:{
                showFilterPanel();
            }
            break;
            default:
                break;
        }
    }

    /**
     * Consumes the hardware back key, so only the on-screen back button leaves this screen.
     */
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }

    /**
     * True only for exactly five values of 0, 25, 50, 75 and 100, each within 1e-5; null or any
     * other length gives false.
     */
    private boolean isDefaultCurve(float[] values) {
        return values != null && values.length == 5 && isNear(values[0], 0f) && isNear(values[1], 25f)
                && isNear(values[2], 50f) && isNear(values[3], 75f) && isNear(values[4], 100f);
    }

    private boolean isNear(float a, float b) {
        return Math.abs(a - b) < 1e-5f;
    }

    /**
     * Rejects a range longer than 30 s with a warning. Otherwise it logs usage, returns the trim
     * range, rotation, display size, curves, filter and adjustments through setResult, and
     * finishes. In Last Edits mode the values come from mediaElement and elementFilter; otherwise
     * from currentFilter, the two intensities and filterParams.
     */
    private void confirmAndReturn() {
        pausePlayback();
        long diff = endTimeUs - startTimeUs;

        // Example: a 30.5 s range shows the warning, while exactly 30,000,000 us is accepted.
        if (diff > 30_000_000) {
            new WarningDialog(this, "Video should be no longer than 30 seconds", new DialogCallback() {
                @Override
                public void onConfirm() {
                    hideSystemUi();
                }
            }).show();
            return;
        }
        String filterName1 = "";
        if (currentFilter != null){
            filterName1 = currentFilter.name;
            boolean vip = currentFilter.vip;
            Analytics.logEvent("功能使用_滤镜_视频添加滤镜");
        }
        logColorUsage(true);

        // This intent only carries extras back; keys such as name, startTime, angle and the
        // adjustment names match those readIntentExtras reads.
        Intent intent = new Intent(this, EditActivity.class);
        intent.putExtra("srcPath", videoPath);
        intent.putExtra("videoCoverPath", videoCoverPath);
        intent.putExtra("startTime", startTimeUs);
        intent.putExtra("endTime", endTimeUs);
        intent.putExtra("angle", angle);
        intent.putExtra("videoW", videoWidth);
        intent.putExtra("videoH", videoHeight);
        intent.putExtra("allvalues", luminanceCurve.getValues());
        intent.putExtra("redvalues", redCurve.getValues());
        intent.putExtra("greenvalues", greenCurve.getValues());
        intent.putExtra("bluevalues", blueCurve.getValues());

        if (isLastEditMode()) {
            intent.putExtra("name", elementFilter.name);
            intent.putExtra("lutintensity", mediaElement.lutIntensity);
            intent.putExtra("leaksintensity", mediaElement.leaksIntensity);

            intent.putExtra("exposureVlaue", mediaElement.exposureVlaue);
            intent.putExtra("contrastValue", mediaElement.contrastValue);
            intent.putExtra("saturationValue", mediaElement.saturationValue);
            intent.putExtra("seWenValue", mediaElement.seWenValue);
            intent.putExtra("seDiaoValue", mediaElement.seDiaoValue);
            intent.putExtra("vignetteValue", mediaElement.vignetteValue);
            intent.putExtra("gaoGuangValue", mediaElement.gaoGuangValue);
            intent.putExtra("yinYingValue", mediaElement.yinYingValue);
            intent.putExtra("fenWeiValue", mediaElement.fenWeiValue);
            intent.putExtra("liangDuValue", mediaElement.liangDuValue);
            intent.putExtra("keliValue", mediaElement.keliValue);
            intent.putExtra("ruiDuValue", mediaElement.ruiDuValue);
        } else {
            intent.putExtra("name", filterName1);
            intent.putExtra("lutintensity", lutIntensity);
            intent.putExtra("leaksintensity", leakIntensity);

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
        }

        setResult(RESULT_OK, intent);
        finish();
    }

    /**
     * Example: angle 270 advances to 0. Rebuilding the rotation, laying out again (90 and 270 swap
     * the aspect ratio) and resending the texture refresh a paused frame.
     */
    private void rotateVideo() {
        angle = (angle + 90) % 360;
        Matrix.setRotateM(videoPlayer.getMvpMatrix(), 0, angle, 0, 0, 1);

        layoutPlayer();
        surfaceView.sendTexture(videoPlayer.getFrameRenderer().getSurfaceTexture());
    }


    /**
     * Hides the system bars again. Once, after returning from the store page that rateApp opened,
     * it also records the time, posts an empty NameHolder and shows the unlock dialog.
     */
    @Override
    protected void onResume() {
        super.onResume();
        hideSystemUi();
        if (showRatePrompt) {
            showRatePrompt = false;

            DataManager.getInstance().setRateTime(System.currentTimeMillis());
            EventBus.getDefault().post(new NameHolder(""));

            new TitleTipDialog(this, getString(R.string.new_rate_unlock_title), getString(R.string.new_rate_unlock_tip), new DialogCallback() {
                @Override
                public void onConfirm() {
                }
            }).show();
        }

    }

    /**
     * Pausing here also stores the play position for a later resume.
     */
    @Override
    protected void onStop() {
        super.onStop();
        pausePlayback();
    }

    /**
     * Releases the player and surface, then recycles the thumbnails under the same lock the loader
     * uses; the loader and the delayed tasks check isDestroyed so they stop after this.
     */
    @Override
    protected void onDestroy() {
        super.onDestroy();
        EventBus.getDefault().unregister(this);
        if (unbinder != null) {
            unbinder.unbind();
        }
        if (videoPlayer != null) {
            videoPlayer.release();
            videoPlayer = null;
        }
        if (surfaceView != null) {
            surfaceView.requestRelease();
            surfaceView = null;
        }
        if (thumbnails != null) {
            synchronized (thumbnails) {
                for (Bitmap thumbnail : thumbnails) {
                    if (!thumbnail.isRecycled()) {
                        thumbnail.recycle();
                    }
                }
                thumbnails.clear();
            }
            System.gc();
        }
    }


    /**
     * Called off the UI thread with the current time; the play head x is time / duration *
     * timelineWidth + 35 dp. Example: 30 s of a 60 s video on an 870 px timeline at 3 px per dp
     * gives 435 + 105 = 540 px.
     */
    @Override
    public void onPlayProgressChanged(long time) {
        playPositionUs = time;
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if (isDestroyed()) {
                    return;
                }
                playFlag.setX((float) playPositionUs / durationUs * timelineWidth + DisplayUtils.dpToPx(35));
            }
        });
    }

    /**
     * Loops the trimmed range: the position returns to the start, and playback restarts after 100
     * ms.
     */
    @Override
    public void onPlayToEnd() {
        playPositionUs = startTimeUs;
        backBtn.postDelayed(new Runnable() {
            @Override
            public void run() {
                if (isDestroyed()) {
                    return;
                }
                startPlayback();
            }
        }, 100);

    }

    /**
     * Acts only while playing, and saves the position so startPlayback can resume from it.
     */
    public void pausePlayback() {
        if (videoPlayer != null) {
            if (videoPlayer.isPlaying()) {
                videoPlayer.pause();
                playPositionUs = videoPlayer.getPlayPositionUs();
                playBtn.setSelected(false);
            }
        }
    }

    /**
     * Plays up to endTimeUs, starting from the saved position when it lies strictly inside the
     * range and from the start otherwise. Example: with a range of 5 s to 20 s, a position of 12 s
     * plays 12 to 20 s, while a position of 25 s, or exactly 5 s, plays from 5 s.
     */
    private void startPlayback() {
        if (videoPlayer != null) {
            if (!videoPlayer.isPlaying()) {
                if (playPositionUs > startTimeUs && playPositionUs < endTimeUs) {
                    videoPlayer.play(playPositionUs, endTimeUs);
                } else {
                    videoPlayer.play(startTimeUs, endTimeUs);
                }
                playBtn.setSelected(true);
            }
        }
    }

    /**
     * Writes oldValue (undo) or value (redo) to the adjustment the step names, in the active
     * target and in the renderer, then redraws. "curve", and any name without a case, changes
     * nothing.
     */
    private void applyStep(OperateStep undo, boolean isUndo) {
        if (videoPlayer == null) {
            return;
        }
        ColorGradeFilter filter = videoPlayer.getScreenRenderer();
        if (filter == null) {
            return;
        }
        switch (undo.operateName) {
            case "Exposure":
                if (isLastEditMode()) {
                    mediaElement.exposureVlaue = isUndo ? undo.oldValue : undo.value;
                    filter.setExposure(mediaElement.exposureVlaue);
                } else {
                    filterParams.exposureVlaue = isUndo ? undo.oldValue : undo.value;
                    filter.setExposure(filterParams.exposureVlaue);
                }
                break;
            case "Contrast":
                if (isLastEditMode()) {
                    mediaElement.contrastValue = isUndo ? undo.oldValue : undo.value;
                    filter.setContrast(mediaElement.contrastValue);
                } else {
                    filterParams.contrastValue = isUndo ? undo.oldValue : undo.value;
                    filter.setContrast(filterParams.contrastValue);
                }
                break;
            case "Saturation":
                if (isLastEditMode()) {
                    mediaElement.saturationValue = isUndo ? undo.oldValue : undo.value;
                    filter.setSaturation(mediaElement.saturationValue);
                } else {
                    filterParams.saturationValue = isUndo ? undo.oldValue : undo.value;
                    filter.setSaturation(filterParams.saturationValue);
                }
                break;
            case "Temp":
                if (isLastEditMode()) {
                    mediaElement.seWenValue = isUndo ? undo.oldValue : undo.value;
                    filter.setTemperature(mediaElement.seWenValue);
                } else {
                    filterParams.seWenValue = isUndo ? undo.oldValue : undo.value;
                    filter.setTemperature(filterParams.seWenValue);
                }
                break;
            case "Tone":
                if (isLastEditMode()) {
                    mediaElement.seDiaoValue = isUndo ? undo.oldValue : undo.value;
                    filter.setTint(mediaElement.seDiaoValue);
                } else {
                    filterParams.seDiaoValue = isUndo ? undo.oldValue : undo.value;
                    filter.setTint(filterParams.seDiaoValue);
                }
                break;
            case "Vignette":
                if (isLastEditMode()) {
                    mediaElement.vignetteValue = isUndo ? undo.oldValue : undo.value;
                    filter.setVignetteStart(mediaElement.vignetteValue);
                } else {
                    filterParams.vignetteValue = isUndo ? undo.oldValue : undo.value;
                    filter.setVignetteStart(filterParams.vignetteValue);
                }
                break;
            case "Highlights":
                if (isLastEditMode()) {
                    mediaElement.gaoGuangValue = isUndo ? undo.oldValue : undo.value;
                    filter.setHighlights(mediaElement.gaoGuangValue);
                } else {
                    filterParams.gaoGuangValue = isUndo ? undo.oldValue : undo.value;
                    filter.setHighlights(filterParams.gaoGuangValue);
                }
                break;
            case "Shadows":
                if (isLastEditMode()) {
                    mediaElement.yinYingValue = isUndo ? undo.oldValue : undo.value;
                    filter.setShadows(mediaElement.yinYingValue);
                } else {
                    filterParams.yinYingValue = isUndo ? undo.oldValue : undo.value;
                    filter.setShadows(filterParams.yinYingValue);
                }
                break;
            case "Ambiance":
                if (isLastEditMode()) {
                    mediaElement.fenWeiValue = isUndo ? undo.oldValue : undo.value;
                    filter.setAmbiance(mediaElement.fenWeiValue);
                } else {
                    filterParams.fenWeiValue = isUndo ? undo.oldValue : undo.value;
                    filter.setAmbiance(filterParams.fenWeiValue);
                }
                break;
            case "Brightness":
                if (isLastEditMode()) {
                    mediaElement.liangDuValue = isUndo ? undo.oldValue : undo.value;
                    filter.setBrightness(mediaElement.liangDuValue);
                } else {
                    filterParams.liangDuValue = isUndo ? undo.oldValue : undo.value;
                    filter.setBrightness(filterParams.liangDuValue);
                }
                break;
            case "Grain":
                if (isLastEditMode()) {
                    mediaElement.keliValue = isUndo ? undo.oldValue : undo.value;
                    filter.setGrain(mediaElement.keliValue);
                } else {
                    filterParams.keliValue = isUndo ? undo.oldValue : undo.value;
                    filter.setGrain(filterParams.keliValue);
                }
                break;
            case "curve":
                break;
        }

        surfaceView.sendTexture(videoPlayer.getFrameRenderer().getSurfaceTexture());
    }


    /**
     * Fits the video into the space left by the status bar and 170 dp of controls, sized by its
     * aspect ratio and centered. Example: a 1080x1920 video in a 1080x1500 area has aspect 0.5625,
     * below 0.72, so it gets 1500 tall and 843 wide; a 1920x1080 video gets 1080 wide and 607
     * tall.
     */
    private void layoutPlayer() {
        int width = DisplayUtils.getScreenWidth();
        int height = DisplayUtils.getRealScreenHeight() - DisplayUtils.dpToPx(170) - DisplayUtils.getDefaultStatusBarHeight();
        float aspect;
        int surfaceWidth;
        int surfaceheight;


        if (angle % 180 == 0) {
            aspect = (float) videoWidth / (float) videoHeight;
        } else {
            aspect = (float) videoHeight / (float) videoWidth;
        }

        if (aspect > width / (float) height) {
            surfaceWidth = width;
            surfaceheight = (int) (surfaceWidth / aspect);
        } else {
            surfaceheight = height;
            surfaceWidth = (int) (surfaceheight * aspect);
        }

        RelativeLayout.LayoutParams lp = new RelativeLayout.LayoutParams(surfaceWidth, surfaceheight);
        lp.addRule(RelativeLayout.CENTER_IN_PARENT);
        surfaceView.setLayoutParams(lp);

    }

    /**
     * Hold-to-compare: any touch other than a release or cancel shows the ungraded frame with both
     * intensities at 0, and a release or cancel restores the current values and intensities. It
     * returns true so it receives the whole gesture; exceptions are swallowed.
     */
    private View.OnTouchListener previewTouchListener = new View.OnTouchListener() {
        @Override
        public boolean onTouch(View v, MotionEvent event) {
            if (videoPlayer != null) {
                try {
                    if (event.getAction() == MotionEvent.ACTION_UP
                            || event.getAction() == MotionEvent.ACTION_CANCEL) {
                        previewOriginal(false);
                        previewBtn.setSelected(false);
                        videoPlayer.setLeakIntensity(leakIntensity);
                        videoPlayer.setFilterIntensity(lutIntensity);
                    } else {
                        previewOriginal(true);
                        previewBtn.setSelected(true);
                        videoPlayer.setLeakIntensity(0);
                        videoPlayer.setFilterIntensity(0);
                    }
                } catch (Exception e) {
                }
            }
            return true;
        }
    };

    /**
     * Pushes filterParams, not the element's values, which switching away from Last Edits relies
     * on; the curves are left untouched.
     */
    private void applyFilterValues() {
        ColorGradeFilter filter = videoPlayer.getScreenRenderer();
        if (filter != null) {
            filter.setExposure(filterParams.exposureVlaue);
            filter.setContrast(filterParams.contrastValue);
            filter.setSaturation(filterParams.saturationValue);
            filter.setTemperature(filterParams.seWenValue);
            filter.setTint(filterParams.seDiaoValue);
            filter.setVignetteStart(filterParams.vignetteValue);
            filter.setHighlights(filterParams.gaoGuangValue);
            filter.setShadows(filterParams.yinYingValue);
            filter.setAmbiance(filterParams.fenWeiValue);
            filter.setBrightness(filterParams.liangDuValue);
            filter.setGrain(filterParams.keliValue);
        }


        surfaceView.sendTexture(videoPlayer.getFrameRenderer().getSurfaceTexture());
    }

    /**
     * Switches the bottom area to the adjust tool. It snapshots filterParams, and in Last Edits
     * mode also the element, so that Close can cancel the session.
     */
    private void showAdjustPanel() {
        ivAdjust.setSelected(true);
        ivFilter.setSelected(false);
        ivCut.setSelected(false);
        hideTrimViews();
        getFilterChangePanel().hideNoAnim();
        getFiltersPanel().hideNoAnim();
        savedFilterParams.copy(filterParams);
        if (isLastEditMode()) {
            backupElement = mediaElement.cloneElement();
            getFilterTrimPanel().show(lastEditParams);
        } else {
            getFilterTrimPanel().show(filterParams);
        }
        updateUndoRedoState();
    }

    /**
     * Shows the trim strip and handles after hiding every color panel without animation.
     */
    private void showCutPanel() {
        ivCut.setSelected(true);
        ivFilter.setSelected(false);
        ivAdjust.setSelected(false);
        getFilterChangePanel().hideNoAnim();
        getFilterTrimPanel().hideNoAnim();
        getFiltersPanel().hideNoAnim();
        showTrimViews();

    }

    private CurvesPanel getCurvesPanel() {
        if (curvesPanel == null) {
            curvesPanel = new CurvesPanel(this, bottomView, this);
        }
        return curvesPanel;
    }

    private FilterTrimPanel getFilterTrimPanel() {
        if (filterTrimPanel == null) {
            filterTrimPanel = new FilterTrimPanel(this, bottomView, this, true);
        }
        return filterTrimPanel;
    }

    /**
     * Hides the trim strip and the other panels, then shows the filter list.
     */
    private void showFilterPanel() {
        ivFilter.setSelected(true);
        ivAdjust.setSelected(false);
        ivCut.setSelected(false);
        hideTrimViews();
        getFilterChangePanel().hideNoAnim();
        getFilterTrimPanel().hideNoAnim();
        getFiltersPanel().show(false);
    }

    public void showTrimViews() {
        thumbnailContainer.setVisibility(View.VISIBLE);
        leftFlag.setVisibility(View.VISIBLE);
        rightFlag.setVisibility(View.VISIBLE);

        leftMask.setVisibility(View.VISIBLE);
        rightMask.setVisibility(View.VISIBLE);

        playFlag.setVisibility(View.VISIBLE);
        totalText.setVisibility(View.VISIBLE);
    }

    public void hideTrimViews() {
        thumbnailContainer.setVisibility(View.INVISIBLE);
        leftFlag.setVisibility(View.INVISIBLE);
        rightFlag.setVisibility(View.INVISIBLE);
        leftMask.setVisibility(View.INVISIBLE);
        rightMask.setVisibility(View.INVISIBLE);
        playFlag.setVisibility(View.INVISIBLE);
        totalText.setVisibility(View.INVISIBLE);
    }

    /**
     * true applies neutral values to the renderer; false reapplies the active target's values.
     * Curves and intensities are left to the callers.
     */
    private void previewOriginal(boolean original) {
        if (videoPlayer == null) {
            return;
        }
        ColorGradeFilter filter = videoPlayer.getScreenRenderer();
        if (filter != null) {
            if (original) {
                filter.setExposure(0f);
                filter.setContrast(1f);
                filter.setSaturation(1f);
                filter.setTemperature(5000f);
                filter.setTint(0f);
                filter.setVignetteStart(0.75f);
                filter.setHighlights(0f);
                filter.setShadows(0f);
                filter.setAmbiance(0f);
                filter.setBrightness(0f);
                filter.setGrain(0f);
            } else {
                filter.setExposure(isLastEditMode() ? mediaElement.exposureVlaue : filterParams.exposureVlaue);
                filter.setContrast(isLastEditMode() ? mediaElement.contrastValue : filterParams.contrastValue);
                filter.setSaturation(isLastEditMode() ? mediaElement.saturationValue : filterParams.saturationValue);
                filter.setTemperature(isLastEditMode() ? mediaElement.seWenValue : filterParams.seWenValue);
                filter.setTint(isLastEditMode() ? mediaElement.seDiaoValue : filterParams.seDiaoValue);
                filter.setVignetteStart(isLastEditMode() ? mediaElement.vignetteValue : filterParams.vignetteValue);
                filter.setHighlights(isLastEditMode() ? mediaElement.gaoGuangValue : filterParams.gaoGuangValue);
                filter.setShadows(isLastEditMode() ? mediaElement.yinYingValue : filterParams.yinYingValue);
                filter.setAmbiance(isLastEditMode() ? mediaElement.fenWeiValue : filterParams.fenWeiValue);
                filter.setBrightness(isLastEditMode() ? mediaElement.liangDuValue : filterParams.liangDuValue);
                filter.setGrain(isLastEditMode() ? mediaElement.keliValue : filterParams.keliValue);
            }
        }

        surfaceView.sendTexture(videoPlayer.getFrameRenderer().getSurfaceTexture());
    }

    /**
     * Fires when a file finishes downloading into the filter folder. It refreshes the filter list
     * and, if the file completes the current filter, selects that filter again as current so it is
     * applied. A light leak filter needs both its lookup image and its leak image, so each arrival
     * checks the other through downloadWidget.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onReceiveDownloadEvent(final ScaleTask event) {
        if (isDestroyed()) {
            return;
        }

        // event.extra is cast to String and compared with the folder prefix used for filter
        // DownloadTask2 jobs.
        String from = (String) event.extra;
        if (from.equals("dynamic/filter_en/")) {
            getFiltersPanel().updateDownloadUI();
            String fileName = event.filename;
            if (currentFilter.lookUpImg != null && currentFilter.lookUpImg.equalsIgnoreCase(fileName)) {
                if (currentFilter.isLightleaks) {
                    DownloadTask2 task = new DownloadTask2("dynamic/filter_en/",currentFilter.leakImg);
                    DownloadState downLeakState =  ResManager.getInstance().downloadWidget(task);
                    if(downLeakState == DownloadState.SUCCESS){
                        onFilterSelect(currentFilter, true, false);
                    }
                } else {
                    onFilterSelect(currentFilter, true, false);
                }
            }
            if (currentFilter.isLightleaks) {
                if (currentFilter.leakImg.equalsIgnoreCase(fileName)) {
                    DownloadTask2 task = new DownloadTask2("dynamic/filter_en/",currentFilter.lookUpImg);
                    DownloadState downLutState = ResManager.getInstance().downloadWidget(task);
                    if (downLutState == DownloadState.SUCCESS) {
                        onFilterSelect(currentFilter, true, false);
                    }
                }
            }

        }
    }

    /**
     * Refreshes the filter list's lock and download state when one of the three product names
     * checked here arrives.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onReloadFilm(NameHolder holder) {
        if (isDestroyed()) {
            return;
        }
        if (holder.name.equals("com.garviria.instories.fliter") || holder.name.equalsIgnoreCase("com.garviria.instories.monthly")||
            holder.name.equalsIgnoreCase("com.garviria.instories.yearly")) {
            getFiltersPanel().updateDownloadUI();
        }
    }

    /**
     * Shared element from SelectedMedia; it is null when none was selected, which keeps Last Edits
     * mode off.
     */
    private MediaElement mediaElement;
    /**
     * Category of the starting filter, found in loadInitialFilter.
     */
    private String filterCategory = "";
    private String filterName = "None";
    /**
     * Set when a media element was found at start; getFiltersPanel and updatePreviewBitmap read
     * it.
     */
    private boolean hasMediaElement;
    /**
     * Undo bookkeeping for filterParams edits: UndoSteps is the full history and RedoSteps holds
     * undone steps. SessionSteps are the steps added since the adjust panel opened, and
     * SessionRedoSteps are session steps currently undone.
     */
    private List<OperateStep> normalSessionRedoSteps = new ArrayList<>();
    private List<OperateStep> normalRedoSteps = new ArrayList<>();
    private List<OperateStep> normalSessionSteps = new ArrayList<>();
    private List<OperateStep> normalUndoSteps = new ArrayList<>();
    /**
     * The same four lists for edits made to mediaElement in Last Edits mode; isLastEditMode picks
     * which set each undo method uses.
     */
    private List<OperateStep> lastEditSessionRedoSteps = new ArrayList<>();
    private List<OperateStep> lastEditRedoSteps = new ArrayList<>();
    private List<OperateStep> lastEditSessionSteps = new ArrayList<>();
    private List<OperateStep> lastEditUndoSteps = new ArrayList<>();

    /**
     * Sets the rate flag and showRatePrompt, then opens the store page through the market scheme,
     * falling back to the https store page when no app handles that scheme.
     */
    private void rateApp() {
        DataManager.getInstance().setRateUsFlag(100000);
        showRatePrompt = true;
        Uri uri = Uri.parse("market://details?id=" + getPackageName());
        Intent goToMarket = new Intent(Intent.ACTION_VIEW, uri);
        goToMarket.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        try {
            startActivity(goToMarket);
        } catch (ActivityNotFoundException e) {
            Uri uri1 = Uri.parse("https://play.google.com/store/apps/details?id=" + getPackageName());
            Intent goToMarket1 = new Intent(Intent.ACTION_VIEW, uri1);
            goToMarket1.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            startActivity(goToMarket1);
        }
    }

    /**
     * All three conditions must hold, so the synthetic name alone never routes edits to a null
     * element.
     */
    private boolean isLastEditMode() {
        return currentFilter != null
                && "Last Edits".equalsIgnoreCase(currentFilter.name)
                && mediaElement != null;
    }

    /**
     * Mirrors the element's twelve adjustment values into lastEditParams; does nothing when there
     * is no element.
     */
    private void copyLastEditParams() {
        if (mediaElement != null) {
            lastEditParams.exposureVlaue = mediaElement.exposureVlaue;
            lastEditParams.contrastValue = mediaElement.contrastValue;
            lastEditParams.saturationValue = mediaElement.saturationValue;
            lastEditParams.seWenValue = mediaElement.seWenValue;
            lastEditParams.seDiaoValue = mediaElement.seDiaoValue;
            lastEditParams.vignetteValue = mediaElement.vignetteValue;
            lastEditParams.gaoGuangValue = mediaElement.gaoGuangValue;
            lastEditParams.yinYingValue = mediaElement.yinYingValue;
            lastEditParams.fenWeiValue = mediaElement.fenWeiValue;
            lastEditParams.liangDuValue = mediaElement.liangDuValue;
            lastEditParams.keliValue = mediaElement.keliValue;
            lastEditParams.ruiDuValue = mediaElement.ruiDuValue;
        }
    }

    /**
     * Example: 31,500,000 us shows "Total: 31.50" in red, while exactly 30 s stays black.
     */
    private void updateTotalText(long diff) {
        if (diff > 30_000_000) {
            totalText.setTextColor(Color.RED);
        } else {
            totalText.setTextColor(Color.BLACK);
        }

        totalText.setText(String.format("Total: %.2f", diff / 1_000_000f));
    }

    /**
     * Enables the buttons from the active pair of lists; before the adjust panel exists there is
     * nothing to update.
     */
    private void updateUndoRedoState() {
        final boolean undoEnable;
        final boolean redoEnable;

        if (isLastEditMode()) {
            undoEnable = lastEditUndoSteps != null && !lastEditUndoSteps.isEmpty();
        } else {
            undoEnable = normalUndoSteps != null && !normalUndoSteps.isEmpty();
        }
        if (isLastEditMode()) {
            redoEnable = lastEditRedoSteps != null && !lastEditRedoSteps.isEmpty();
        } else {
            redoEnable = normalRedoSteps != null && !normalRedoSteps.isEmpty();
        }

        if (filterTrimPanel != null) {
            filterTrimPanel.updateUndoRedoState(undoEnable, redoEnable);
        }
    }

    /**
     * Counts the filterParams values that differ from the defaults. Done with at least one
     * difference logs one event, and committing an adjust session with none logs the other.
     */
    private void logColorUsage(boolean isFinish) {
        int count = MediaRectUtils.countDiffParams(new FilterParam(), filterParams);
        if (isFinish) {
            if (count > 0) {
                Analytics.logEvent("功能使用_高级调色_非默认值");
            }
        } else {
            if (count == 0) {
                Analytics.logEvent("功能使用_高级调色_默认值");
            }
        }
    }

    /**
     * Custom-layout toast placed 100 dp below the top, used for undo and redo feedback.
     */
    private void showOperationToast(String string) {
        Toast toast = new Toast(this);
        View toastRoot = LayoutInflater.from(this).inflate(R.layout.toast_custom, null);
        ((TextView) toastRoot.findViewById(R.id.toast_textview)).setText(string);
        toast.setView(toastRoot);
        toast.setDuration(Toast.LENGTH_SHORT);
        toast.setGravity(Gravity.TOP, 0, DisplayUtils.dpToPx(100));
        toast.show();
    }

    /**
     * Loads the element's filter and intensities into the player and its adjustments into the
     * renderer, then redraws; without an element, only the redraw happens.
     */
    private void restoreLastEdit() {
        if (mediaElement != null) {
            videoPlayer.setFilter(elementFilter);
            videoPlayer.setLeakIntensity(mediaElement.leaksIntensity);
            videoPlayer.setFilterIntensity(mediaElement.lutIntensity);
            ColorGradeFilter filter = videoPlayer.getScreenRenderer();
            if (filter != null) {
                filter.setExposure(mediaElement.exposureVlaue);
                filter.setContrast(mediaElement.contrastValue);
                filter.setSaturation(mediaElement.saturationValue);
                filter.setTemperature(mediaElement.seWenValue);
                filter.setTint(mediaElement.seDiaoValue);
                filter.setVignetteStart(mediaElement.vignetteValue);
                filter.setHighlights(mediaElement.gaoGuangValue);
                filter.setShadows(mediaElement.yinYingValue);
                filter.setAmbiance(mediaElement.fenWeiValue);
                filter.setBrightness(mediaElement.liangDuValue);
                filter.setGrain(mediaElement.keliValue);
            }
        }
        surfaceView.sendTexture(videoPlayer.getFrameRenderer().getSurfaceTexture());
    }
}
