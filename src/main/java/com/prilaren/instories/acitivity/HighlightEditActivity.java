/*
 * Runs the full-screen editor for one highlight cover on a 9:16 canvas. The template comes from a
 * home cover entry for TYPE_TEMPLATE, or from a saved JSON file for other types. Loading queues
 * every missing background, texture, sticker image and font, and builds the background, sticker
 * views and text views only once the pending count reaches zero; DownloadEvent messages from
 * EventBus drive that count. Taps on views and toolbar buttons open lazily created panels that
 * call back here, and those callbacks change the selected view's element in place. A panel's back
 * action restores a snapshot taken when it opened. Saving writes the template as JSON plus a
 * square cover image, or exports a canvas capture to the gallery, each behind a storage permission
 * request.
 */
package com.prilaren.instories.acitivity;

import android.animation.Animator;
import android.animation.ObjectAnimator;
import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Point;
import android.graphics.PointF;
import android.graphics.drawable.ShapeDrawable;
import android.graphics.drawable.shapes.RoundRectShape;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.text.Editable;
import android.text.StaticLayout;
import android.text.TextPaint;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.PopupWindow;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.app.AppCompatActivity;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.Unbinder;

import com.alibaba.fastjson.JSON;
import com.bumptech.glide.Glide;
import com.garviria.animatedstory.attachment.entity.TextSticker;
import com.garviria.animatedstory.textedit.TextEditView;
import com.prilaren.instories.R;
import com.prilaren.instories.acitivity.billingsactivity.BllV4Activity;
import com.prilaren.instories.billing.BillingManager;
import com.prilaren.instories.configmodel.FontBack;
import com.prilaren.instories.configmodel.FontFx;
import com.prilaren.instories.configmodel.Sticker;
import com.prilaren.instories.configmodel.StickerGroup;
import com.prilaren.instories.configmodel.UserWorkUnit;
import com.prilaren.instories.dialog.ColorPickerHexInputDialog;
import com.prilaren.instories.dialog.DialogCallback;
import com.prilaren.instories.dialog.TitleTipDialog;
import com.prilaren.instories.download.DownloadState;
import com.prilaren.instories.download.DownloadTarget;
import com.prilaren.instories.download.DownloadTask;
import com.prilaren.instories.event.DownloadEvent;
import com.prilaren.instories.event.SdCardPermissionChangedEvent;
import com.prilaren.instories.event.IndexHolder;
import com.prilaren.instories.event.NameHolder;
import com.prilaren.instories.manager.Analytics;
import com.prilaren.instories.manager.DataManager;
import com.prilaren.instories.manager.FontManager;
import com.prilaren.instories.manager.ResManager;
import com.prilaren.instories.manager.StoragePaths;
import com.prilaren.instories.manager.StoragePaths2;
import com.prilaren.instories.manager.TemplateManager;
import com.prilaren.instories.manager.UserDataManager;
import com.prilaren.instories.manager.UserWorkManager;
import com.prilaren.instories.manager.UserWorkStore;
import com.prilaren.instories.mediaselector.PictureSelector;
import com.prilaren.instories.mediaselector.config.PictureMimeType;
import com.prilaren.instories.mediaselector.entity.LocalMedia;
import com.prilaren.instories.panels.color.ColorPalette;
import com.prilaren.instories.panels.fontlistpanel.FontListPanel;
import com.prilaren.instories.panels.highlightpanel.BackgroundEditPanel;
import com.prilaren.instories.panels.highlightpanel.HighlightColorSelectPanel;
import com.prilaren.instories.panels.highlightpanel.StickerEditPanel;
import com.prilaren.instories.panels.highlightpanel.StickerFrameEditPanel;
import com.prilaren.instories.panels.savepanel.SingleTemplateSavePanel;
import com.prilaren.instories.panels.textpanel.TextEditPanel;
import com.prilaren.instories.template.entity.BaseElement;
import com.prilaren.instories.template.entity.Constraints;
import com.prilaren.instories.template.entity.HighlightContent;
import com.prilaren.instories.template.entity.HighlightHomeStoryCover;
import com.prilaren.instories.template.entity.HighlightStickerElement;
import com.prilaren.instories.template.entity.NewHighlightTemplate;
import com.prilaren.instories.template.entity.NewHighlightTextElement;
import com.prilaren.instories.util.BitmapCapture;
import com.prilaren.instories.util.BitmapUtils;
import com.prilaren.instories.util.BitmapUtils2;
import com.prilaren.instories.util.ColorUtil;
import com.prilaren.instories.util.DisplayUtils;
import com.prilaren.instories.util.FileUtil;
import com.prilaren.instories.util.HighlightVipChecks;
import com.prilaren.instories.util.InputMethodUtils;
import com.prilaren.instories.util.NetworkUtil;
import com.prilaren.instories.util.PermissionRequest;
import com.prilaren.instories.util.StorageUtils;
import com.prilaren.instories.util.TextLayoutUtil;
import com.prilaren.instories.util.ThreadUtils;
import com.prilaren.instories.util.ToastUtils;
import com.prilaren.instories.util.UriUtils;
import com.prilaren.instories.widget.CircleMaskView;
import com.prilaren.instories.widget.HelperView;
import com.prilaren.instories.widget.HighlightOKStickerView;
import com.prilaren.instories.widget.HighlightStickerImageView;
import com.prilaren.instories.widget.NewHighlightShaderTextView;
import com.prilaren.instories.widget.StrokeTextView;
import com.prilaren.instories.widget.TextColorPickerView;
import com.prilaren.utils.EncryptShaderUtil;
import com.prilaren.utils.PrefKeys;

import app.util.FontWhitelist;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class HighlightEditActivity extends AppCompatActivity implements View.OnClickListener,
        HighlightOKStickerView.OnOperationListener, BackgroundEditPanel.BckgroundEditPanelCallback,
        StickerFrameEditPanel.StickerFramePanelCallback, StickerEditPanel.StickerEditPanelCallback,
        TextWatcher, TextEditPanel.TextEditPanelCallback, FontListPanel.FontListPanelCallback,
        HighlightColorSelectPanel.ColorSelectCallback, SingleTemplateSavePanel.SavePanelCallback, View.OnFocusChangeListener {

    private static final String logTag = "HighlightEditActivity";

    /**
     * Value of the fromType extra that marks entry from the logo-making flow; it switches
     * analytics event names and the enterFrom extras passed to the purchase screen.
     */
    public final static String FROM_LOGO_MAKE = "FROM_LOGO_MAKE";

    /**
     * Request code for LogoCutActivity. On RESULT_OK, onActivityResult finishes this editor with
     * RESULT_OK; any other result re-enables the cut button.
     */
    public static final int REQUEST_CODE_LOGO_CUT = 1023;

    /**
     * Values of the type extra. TYPE_TEMPLATE builds the template from a home cover looked up by
     * highlightId, and TYPE_WORK reloads a saved JSON file and places views at its stored
     * constraints. TYPE_OTHER also reads JSON, but populateElements adds no sticker or text views
     * for it, only the background.
     */
    public final static int TYPE_TEMPLATE = 0;
    public final static int TYPE_WORK = 1;
    public final static int TYPE_OTHER = 2;

    /**
     * Values stored in template.backgroundType: a gallery file path, a solid color held in
     * backgroundColor, or a named bundled or downloaded background together with its group.
     */
    public final static int BG_TYPE_IMAGE = 105;
    public final static int BG_TYPE_COLOR = 106;
    public final static int BG_TYPE_TEMPLATE = 107;

    /**
     * Values stored in a sticker element's type: tinted with stickerColor, filled with the texture
     * named by materialName, or drawn with neither.
     */
    public final static int STICKER_TYPE_COLOR = 200;
    public final static int STICKER_TYPE_MATERIAL = 201;
    public final static int STICKER_TYPE_NONE = 202;

    private static final int DEFAULT_TIMEOUT_MS = 1000;
    /**
     * Values of colorSelectMode. colorSelect and onBack use the mode to send the shared color
     * panel's result to the background, the selected text or the selected sticker.
     */
    public final static int MODE_BACKGROUND_COLOR = 110;
    public final static int MODE_TEXT_COLOR = 111;
    public final static int MODE_STICKER_COLOR = 112;

    /**
     * Extra space around each view's content for its border icons. Sizes add the whole margin and
     * x positions subtract half of it, so the content lands where the plain width percentages put
     * it. isTouchOnDeleteIcon also uses it as the size of the icon hit square.
     */
    public final static int ICON_MARGIN = DisplayUtils.dpToPx(40);

    private float downloadPer;
    /**
     * One of the TYPE_ constants read from the intent; it decides how the template is loaded, how
     * views are placed and where saveWork writes.
     */
    private int templateType;
    private HighlightHomeStoryCover homeStoryCover;
    /**
     * JSON file read for every type except TYPE_TEMPLATE; for TYPE_WORK, saveWork writes back to
     * this same path.
     */
    private String templatePath;
    /**
     * Id of the home cover to load. It is also stored as a new work's templateId, and
     * addTemplateTextElement uses it to pick text placement offsets.
     */
    private int highlightId;
    @BindView(R.id.bt_back)
    ImageView btBack;
    @BindView(R.id.bt_preview)
    ImageView btPreview;
    @BindView(R.id.bt_download)
    ImageView btDownload;
    @BindView(R.id.rl_main)
    RelativeLayout rlMain;
    @BindView(R.id.main_view)
    RelativeLayout mainView;

    /**
     * Canvas of fixed size created in initCanvas. It holds the background image, the guide view,
     * every sticker and text view and the tip, and it is the view captured for saving, preview and
     * the eyedropper.
     */
    private FrameLayout canvasLayout;
    @BindView(R.id.container)
    RelativeLayout container;

    @BindView(R.id.fl_top)
    RelativeLayout flTop;
    @BindView(R.id.bt_background)
    ImageView btBackground;
    @BindView(R.id.bt_text)
    ImageView btText;

    @BindView(R.id.bt_sticker)
    ImageView btSticker;
    @BindView(R.id.bt_frame)
    ImageView btFrame;
    @BindView(R.id.loading_avi)
    RelativeLayout avi;
    @BindView(R.id.top_loading_view)
    ProgressBar loadingBar;
    @BindView(R.id.iv_net_error)
    ImageView netError;
    @BindView(R.id.download_percent)
    TextView downloadPercent;
    Unbinder unbinder;
    /**
     * Canvas size in screen pixels, set in initCanvas; every default sticker and text placement is
     * derived from these two values.
     */
    private int editWidth;
    private int editHeight;
    private ImageView backgroundImage;

    /**
     * 1242 divided by editWidth, for example 1.15 on a 1080-pixel canvas. Cover text sizes are
     * divided by it to get screen sizes, and text views receive it through setElement.
     */
    private float editScale;
    /**
     * Current solid background color, copied into template.backgroundColor whenever a color
     * background is chosen or restored.
     */
    private int backgroundColor = Color.parseColor("#ffffff");
    private int groupType;
    /**
     * Model being edited. Views write into its element objects in place, and saveWork serializes
     * the whole object.
     */
    private NewHighlightTemplate template;

    /**
     * Every view on the canvas. Text views are included, because addTextElementView adds them both
     * here and to textViews. Used by deselect loops and by the checks that shift new views off an
     * occupied spot.
     */
    private List<HighlightOKStickerView> stickerViews = new ArrayList<>();
    /**
     * Text views only. After each sticker is added they are raised again, so text always draws
     * above stickers.
     */
    private List<HighlightOKStickerView> textViews = new ArrayList<>();//文字图层
    /**
     * Sticker views added with forceAddToEnd false. They are raised above the rest after every
     * sticker add, so frame stickers added with true stay behind ordinary stickers.
     */
    private List<HighlightOKStickerView> nonFrameViews = new ArrayList<>();
    /**
     * Elements in the order their views were added; kept alongside the view lists on add and
     * delete.
     */
    private List<BaseElement> elements = new ArrayList<>();
    /**
     * Set by edits and toolbar actions. saveAndExit saves only when this is still true after its
     * VIP scan, which can clear it.
     */
    private boolean hasChanges = false;
    /**
     * Current selection. Tapping a sticker clears selectedTextView and tapping text clears
     * selectedStickerView, hidePanels clears both, and most panel callbacks do nothing while the
     * matching one is null.
     */
    private HighlightOKStickerView selectedStickerView;
    private HighlightOKStickerView selectedTextView;

    /**
     * Guide overlay shown while a view is moved or scaled and hidden on touch up. onMove and
     * onScale raise it above the views each time, because later views are added on top of it.
     */
    private HelperView helperView;

    /**
     * Logo flow flags from the intent: makeLogo shows the cut button, and fromType selects
     * analytics names and purchase extras.
     */
    private String fromType;
    private boolean makeLogo;
    @BindView(R.id.preview_circle_view)
    CircleMaskView circleMaskView;
    @BindView(R.id.preview_group)
    RelativeLayout previewGroup;
    @BindView(R.id.image_preview_turn)
    ImageView imageViewPreviewTurn;
    @BindView(R.id.ins_pager)
    RelativeLayout relativeLayoutPreViewIns;
    @BindView(R.id.image_icon)
    ImageView imageViewPreviewInsIcon;
    @BindView(R.id.preview_imageview)
    ImageView previewImageView;
    @BindView(R.id.preview_mask)
    View previewMask;

    @BindView(R.id.edit_save)
    RelativeLayout editSave;
    private TextView tipView;
    @BindView(R.id.iv_to_cut)
    ImageView ivToCut;
    @BindView(R.id.rl_bottom)
    RelativeLayout rlBottom;

    /**
     * Set by saveToGallery; after that, a save on exit opens MainActivity instead of just
     * finishing.
     */
    private boolean openMainAfterSave;

    /**
     * exportDone becomes true once a granted callback has run. permissionGranted is set by
     * onRequestPermissionsResult while permissionRequester exists and exportDone is false, and it
     * makes the granted callbacks post SdCardPermissionChangedEvent.
     */
    private boolean exportDone;
    private boolean permissionGranted;

    /**
     * 0 shows the circular mask preview and 1 the alternate layout; togglePreviewMode flips it and
     * showPreview resets it to 0.
     */
    private int previewMode;

    /**
     * Snapshot of the background taken when the color tile opens, so onBack can put back the
     * previous template or gallery background.
     */
    private int selectedBgType = 0;
    private String selectedBgName;
    private String selectedBgGroup;
    /**
     * Last background picked in the panel. When its download finishes, onReceiveDownloadEvent
     * clicks it again so that it is applied.
     */
    private String selectedBgNameTemp;
    private String selectedBgGroupTemp;
    private PopupWindow popupWindow;
    /**
     * Views under the point of the last ACTION_DOWN, in canvas child order with the bottom view
     * first. isTouchOnSticker fills it and onStickerClick uses it to cycle through stacked views.
     */
    private List<HighlightOKStickerView> overlappingViews = new ArrayList<>();
    private BackgroundEditPanel backgroundPanel;
    private HighlightColorSelectPanel colorSelectPanel;
    private TextEditPanel textEditPanel;
    private StickerEditPanel stickerEditPanel;
    private FontListPanel fontListPanel;
    private StickerFrameEditPanel stickerFramePanel;

    /**
     * Shared requester for storage and camera permissions; each caller sets its own onGranted
     * action right before requesting.
     */
    private PermissionRequest permissionRequester;
    private PermissionRequest secondPermissionRequester;

    private SingleTemplateSavePanel savePanel;
    private View popupAnchor;

    /**
     * Set by rateApp. On return, onResume clears it, records the rate time, posts NameHolder so
     * the panels refresh, and shows the unlock dialog.
     */
    private boolean rateRequested;

    /**
     * Full-screen text editor shown while typing; kept in a field so onActivityResult can pass its
     * request code's result to it.
     */
    private TextEditView textEditView;

    /**
     * colorSelectMode decides where a picked color goes. In text mode, isFontBackColor sends the
     * color to the text background instead of the text color.
     */
    private int colorSelectMode;
    private boolean isFontBackColor;

    /**
     * Snapshot of the selected sticker's element, taken when the sticker or frame panel opens;
     * applyStickerEdit writes it back on panel back. A null selectedStickerName means the panel
     * was opened to add a new sticker, and backing out then removes that sticker.
     */
    private int selectedStickerType;
    private int selectedStickerColor;
    private String selectedMaterialGroup;
    private String selectedMaterialName;
    private String selectedStickerGroup;
    private String selectedStickerName;

    /**
     * Group and name of the sticker last selected or applied; set when a sticker is tapped and
     * after a sticker image is replaced.
     */
    private String lastStickerName;
    private String lastStickerGroup;
    /**
     * Last frame and sticker tapped in the panels, with their groups; when that image's download
     * finishes, the panel click is replayed.
     */
    private String lastFrameGroup;
    private Sticker lastFrameSticker;
    private Sticker lastSticker;
    private String lastStickerCategory;

    /**
     * Sticker fill saved when the colorful option opens in sticker mode, so onBack can restore the
     * texture or the color.
     */
    private int frameFxType;
    private String frameMaterialName;
    private int frameColor;
    /**
     * Last chosen text texture, sticker material, frame texture, font and text background. The
     * download handler applies them again when their files arrive.
     */
    private FontFx selectedFontFx;
    private FontFx selectedMaterialFx;
    private FontFx selectedFrameFx;
    private String selectedFontName;
    private FontBack selectedFontBack;

    /**
     * Background saved when the background panel opens; restoreBackground applies it when the
     * panel is backed out.
     */
    private int prevBgType;
    private int prevBgColor;
    private String prevBgName;
    private String prevBgGroup;

    /**
     * Raised for every view added. An element keeps its non-zero id; one with id 0 takes the
     * counter value.
     */
    private int elementIdCounter = 0;
    /**
     * True from the start of loading until populateElements runs. While true, download events feed
     * the loading percent and the pending count; afterwards they refresh panels and apply the
     * user's last pick again.
     */
    private boolean templateLoaded;
    private int editMode = 0;
    /**
     * Names queued during loading, how many are still missing, and per-file percents averaged for
     * the overlay text. A name is counted only once even when several elements use it.
     */
    private Set<String> pendingDownloads = new HashSet<>();
    private int pendingDownloadCount;
    private Map<String, Integer> downloadProgressMap = new HashMap<>();
    private int downloadPercentValue;

    /**
     * Canvas snapshot read by the eyedropper; recycled and cleared on touch up.
     */
    private Bitmap dyeBitmap;
    private Bitmap cachedBitmap;

    /**
     * Start point and time of a drag on the preview, used to tell a tap from a swipe.
     */
    private float touchDownY;
    private float touchDownX;
    private long touchDownTime = 0L;

    /**
     * Time of the previous onClick call, used for a 200 ms debounce.
     */
    private long lastClickTime;
    /**
     * Makes onDownloadFailed finish the activity only once, even when several downloads fail.
     */
    private boolean exitScheduled = false;
    /**
     * Blocks repeated taps on the cut button; reset only when the cut screen returns without
     * RESULT_OK.
     */
    private boolean cutAllowed = true;

    /**
     * Reads the intent extras, builds the canvas, starts loading, then registers with EventBus.
     * initCanvas has to run before loadTemplate, because loading builds views right away when
     * nothing needs downloading. Download requests are posted with a 100 ms delay, so they start
     * after register has run.
     */
    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Full-screen window plus immersive flags. The visibility listener applies them again
        // whenever the system bars come back.
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
        hideSystemUi();
        getWindow().getDecorView().setOnSystemUiVisibilityChangeListener(visibility -> hideSystemUi());
        setContentView(R.layout.activity_highlight_edit);
        // Fields marked BindView are null until this call, so every step below that touches them
        // has to come after it.
        unbinder = ButterKnife.bind(this);
        // Defaults when an extra is missing: type is TYPE_TEMPLATE, highlightId is -1, groupType
        // is 0 and makeLogo is false.
        templateType = getIntent().getIntExtra("type", TYPE_TEMPLATE);
        highlightId = getIntent().getIntExtra("highlightId", -1);
        groupType = getIntent().getIntExtra("groupType", 0);
        templatePath = getIntent().getStringExtra("templatePath");
        makeLogo = getIntent().getBooleanExtra("makeLogo", false);
        fromType = getIntent().getStringExtra("fromType");
        initLogoCutButton();

        bindClickListeners();
        initCanvas();
        loadTemplate();
        initPreviewTouch();
        EventBus.getDefault().register(this);

        if (FROM_LOGO_MAKE.equals(fromType)) {
            Analytics.logEditPageEvent("Logo_Make_Highlight_进入");
        }
    }

    /**
     * In the logo flow, shows the cut button and moves the save group to its left with a 4 dp gap
     * in place of its right-edge alignment.
     */
    private void initLogoCutButton() {
        if (makeLogo) {
            ivToCut.setVisibility(View.VISIBLE);
            ivToCut.setOnClickListener(this);
            RelativeLayout.LayoutParams lp = (RelativeLayout.LayoutParams) editSave.getLayoutParams();
            lp.removeRule(RelativeLayout.ALIGN_PARENT_RIGHT);
            lp.addRule(RelativeLayout.LEFT_OF, R.id.iv_to_cut);
            lp.rightMargin = DisplayUtils.dpToPx(4);
            editSave.setLayoutParams(lp);
        }
    }

    /**
     * Toolbar buttons, the container and the preview toggle all go through the debounced onClick.
     */
    private void bindClickListeners() {
        btBack.setOnClickListener(this);
        btPreview.setOnClickListener(this);
        btDownload.setOnClickListener(this);
        btBackground.setOnClickListener(this);
        btText.setOnClickListener(this);
        btSticker.setOnClickListener(this);
        btFrame.setOnClickListener(this);
        container.setOnClickListener(this);
        imageViewPreviewTurn.setOnClickListener(this);
    }

    private void enterEditMode() {
        editMode = 1;
    }

    /**
     * Sizes the canvas as the largest 9:16 box that fits the screen width and the height left
     * after 144 dp of bars (and the status bar on long screens). It then stacks the background
     * image and the guide view on it. Example at 1080 wide: 1900 px left gives ratio 0.57, above
     * 0.5625, so the canvas is 1068 x 1900; 2000 px left gives 0.54, so it is 1080 x 1920.
     */
    private void initCanvas() {

        float screenHeight = 0;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1) {
            screenHeight = DisplayUtils.getScreenHeight(this) - DisplayUtils.dpToPx(80 + 64);
            if(DisplayUtils.isLongScreen()){
                screenHeight = DisplayUtils.getScreenHeight(this) -  DisplayUtils.getStatusBarHeight(this) - DisplayUtils.dpToPx(80 + 64);
            }
        } else {
            screenHeight = DisplayUtils.getRealScreenHeight() - DisplayUtils.dpToPx(80 + 64);
        }
        //计算编辑画面尺寸
        float screenWidth = DisplayUtils.getScreenWidth();
        float ratio = screenWidth / screenHeight;
        float widthProportion = 9f;
        float heightProportion = 16f;
        float whRatio = widthProportion / heightProportion;
        if (ratio > whRatio) {    //比实际的宽
            editWidth = (int) (widthProportion * screenHeight / heightProportion);
            editHeight = (int) screenHeight;
        } else if (ratio < whRatio) {
            editWidth = DisplayUtils.getScreenWidth();
            editHeight = (int) (DisplayUtils.getScreenWidth() * heightProportion / widthProportion);
        } else {
            editWidth = DisplayUtils.getScreenWidth();
            editHeight = (int) screenHeight;
        }

        // Children are not clipped, so a view placed partly outside the canvas, such as one at x =
        // -ICON_MARGIN / 2, still draws the part that overhangs.
        canvasLayout = new FrameLayout(this);
        RelativeLayout.LayoutParams canvasLayoutLayoutParams = new RelativeLayout.LayoutParams(editWidth, editHeight);
        canvasLayoutLayoutParams.addRule(RelativeLayout.CENTER_HORIZONTAL);
        canvasLayout.setLayoutParams(canvasLayoutLayoutParams);
        canvasLayout.setBackgroundColor(Color.WHITE);
        canvasLayout.setClipChildren(false);
        backgroundImage = new ImageView(this);
        backgroundImage.setScaleType(ImageView.ScaleType.CENTER_CROP);
        FrameLayout.LayoutParams bgParams = new FrameLayout.LayoutParams(editWidth, editHeight);
        canvasLayout.addView(backgroundImage, bgParams);

        // The guide is added after the background and before any sticker, so it starts below them;
        // dragging raises it to the front.
        helperView = new HelperView(this);
        FrameLayout.LayoutParams helperParams = new FrameLayout.LayoutParams(editWidth, editHeight);
        canvasLayout.addView(helperView, helperParams);
        helperView.setVisibility(View.INVISIBLE);

        container.addView(canvasLayout);

        editScale = 1242f / (float) editWidth;

        // A tap on empty canvas closes panels only while a view is selected or the background
        // panel is open; otherwise it does nothing.
        canvasLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (selectedStickerView != null || selectedTextView != null) {
                    hideAllPanels();

                } else {
                    if (backgroundPanel != null && backgroundPanel.isShow) {
                        hideAllPanels();

                    }
                }
            }
        });
    }

    private void slideContainerDown() {
        ObjectAnimator animator = ObjectAnimator.ofFloat(container, View.TRANSLATION_Y, -DisplayUtils.dpToPx(54), 0f);
        animator.setDuration(500);
        animator.start();
    }

    private void slideContainerUp(int offset) {
        ObjectAnimator animator = ObjectAnimator.ofFloat(container, View.TRANSLATION_Y, 0f, -DisplayUtils.dpToPx(54));
        animator.setDuration(500);
        animator.start();
    }

    /**
     * Drag-to-dismiss for the preview overlay. Moving shifts the group by the vertical drag and
     * fades the mask in proportion to the drag over the screen height. On release: a tap shorter
     * than 300 ms, moved less than 10 px, and inside the central circle slides the group away; a
     * drag under a quarter of the screen snaps back; a longer drag slides the group out in its
     * direction.
     */
    private void initPreviewTouch() {
        previewMask.setBackgroundColor(Color.WHITE);
        previewMask.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                switch (event.getAction()) {
                    case MotionEvent.ACTION_DOWN:
                        touchDownY = event.getY();
                        touchDownX = event.getX();
                        touchDownTime = System.currentTimeMillis();
                        break;

                    case MotionEvent.ACTION_MOVE:
                        float offsetY = event.getY() - touchDownY;

                        // Example: a 600 px drag on a 2400 px screen gives mask alpha 0.75.
                        previewMask.setAlpha(1f - Math.abs(offsetY) / DisplayUtils.getRealScreenHeight());
                        previewGroup.setY(offsetY);
                        break;

                    case MotionEvent.ACTION_UP:
                        offsetY = event.getY() - touchDownY;

                        // Only a quick tap inside isInsideCircle closes the preview here; any
                        // other tap falls through to the snap-back check below.
                        if (System.currentTimeMillis() - touchDownTime < 300) {
                            float touchX = event.getX() - touchDownX;
                            float touchY = offsetY;
                            if (touchX < 10 && touchY < 10) {
                                if (isInsideCircle(touchDownX, touchDownY)) {
                                    previewMask.animate().alpha(0f).setDuration(300);
                                    previewGroup.animate()
                                            .setDuration(300)
                                            .y(DisplayUtils.getRealScreenHeight())
                                            .setListener(new Animator.AnimatorListener() {
                                                @Override
                                                public void onAnimationStart(Animator animation) {

                                                }

                                                @Override
                                                public void onAnimationEnd(Animator animation) {
                                                    previewGroup.setVisibility(View.INVISIBLE);
                                                    previewMask.setVisibility(View.INVISIBLE);
                                                    previewGroup.animate().setListener(null);
                                                    // The reset runs 50 ms after hiding, so the next
                                                    // opening starts with a fully opaque mask and the
                                                    // group below the screen.
                                                    ThreadUtils.runDelayed(new Runnable() {
                                                        @Override
                                                        public void run() {
                                                            previewMask.setAlpha(1f);
                                                            previewGroup.setY(DisplayUtils.getRealScreenHeight());
                                                        }
                                                    }, 50);
                                                }

                                                @Override
                                                public void onAnimationCancel(Animator animation) {

                                                }

                                                @Override
                                                public void onAnimationRepeat(Animator animation) {

                                                }
                                            });
                                    return true;
                                }
                            }
                        }

                        // Example: on a 2400 px screen the limit is 600, so a 500 px drag snaps
                        // back and a -700 px drag slides the group up to -2400.
                        if (Math.abs(offsetY) < DisplayUtils.getRealScreenHeight() / 4f) {
                            previewGroup.animate().setDuration(300).y(0);
                            previewMask.animate().alpha(1f).setDuration(300);
                        } else {
                            previewMask.animate().alpha(0f).setDuration(300);
                            previewGroup.animate()
                                    .setDuration(300)
                                    .y(offsetY > 0 ? DisplayUtils.getRealScreenHeight() : -DisplayUtils.getRealScreenHeight())
                                    .setListener(new Animator.AnimatorListener() {
                                        @Override
                                        public void onAnimationStart(Animator animation) {

                                        }

                                        @Override
                                        public void onAnimationEnd(Animator animation) {
                                            previewGroup.setVisibility(View.INVISIBLE);
                                            previewMask.setVisibility(View.INVISIBLE);
                                            previewGroup.animate().setListener(null);
                                            ThreadUtils.runDelayed(new Runnable() {
                                                @Override
                                                public void run() {
                                                    previewMask.setAlpha(1f);
                                                    previewGroup.setY(DisplayUtils.getRealScreenHeight());
                                                }
                                            }, 50);
                                        }

                                        @Override
                                        public void onAnimationCancel(Animator animation) {

                                        }

                                        @Override
                                        public void onAnimationRepeat(Animator animation) {

                                        }
                                    });
                        }
                        break;
                }

                return true;
            }
        });
    }

    /**
     * Disables the toolbar, shows the loading overlay, builds or reads the template, then queues
     * missing resources. When nothing has to be downloaded, the pending count is already zero and
     * the views are built here; otherwise onReceiveDownloadEvent calls populateElements when the
     * last file arrives.
     */
    private void loadTemplate() {
        btDownload.setEnabled(false);
        btBackground.setEnabled(false);
        btText.setEnabled(false);
        btSticker.setEnabled(false);
        btFrame.setEnabled(false);
        btPreview.setEnabled(false);

        avi.setVisibility(View.VISIBLE);

        if (templateType == TYPE_TEMPLATE) {
            template = new NewHighlightTemplate();
            // An unknown highlightId has no cover, so the editor closes at once.
            homeStoryCover = TemplateManager.getInstance().getHomeStoryCover(highlightId);
            if (homeStoryCover == null) {
                finish();
                return;
            }
            fillTemplateFromCover();
        } else {
            // Works and other types are stored as template JSON and parsed with fastjson.
            String s = FileUtil.readFileAsString(templatePath);
            template = JSON.parseObject(s, NewHighlightTemplate.class);

            if (template == null) {
                template = new NewHighlightTemplate();

                return;
            }
        }

        if (template == null) {
            finish();
            return;
        }

        // Puts the download handler in loading mode until populateElements clears the flag.
        templateLoaded = true;
        //逻辑处理下载资源
        preloadTemplateResources();

        if (pendingDownloadCount == 0)
            populateElements();
    }

    /**
     * Queues a template background, sticker textures and images, text textures and fonts. Each
     * font name is first mapped to its current name, and the result is written back into the
     * element. Whitelisted local fonts, fonts already on disk and names seen before are not waited
     * for. A missing font with no network shows the error state and ends the whole scan.
     */
    private void preloadTemplateResources() {
        // Only template backgrounds are downloaded; color and gallery backgrounds need no file.
        if (!TextUtils.isEmpty(template.background) && template.backgroundType == BG_TYPE_TEMPLATE) {
            downloadResource("insta_highlightbackground/", template.background);
        }
        List<HighlightStickerElement> stickerList = template.highlightStickerElements;
        if (stickerList != null) {
            for (HighlightStickerElement stickerElement : stickerList) {
                if (stickerElement.type == STICKER_TYPE_MATERIAL && stickerElement.materialName != null) {
                    downloadResource("fonttexture/", stickerElement.materialName);
                }
                if (!TextUtils.isEmpty(stickerElement.stickerName)) {
                    downloadResource("insta_highlightsticker/", stickerElement.stickerName);
                }
            }
        }
        List<NewHighlightTextElement> textList = template.highlightTextElements;
        if (textList != null) {
            for (NewHighlightTextElement textElement : textList) {
                if (textElement.textType == 1 && !TextUtils.isEmpty(textElement.fontFx)) {
                    downloadResource("fonttexture/", textElement.fontFx);
                }
                if (!TextUtils.isEmpty(textElement.fontName)) {
                    String fontName = FontManager.getInstance().getMappedFontName(textElement.fontName);
                    if (TextUtils.isEmpty(fontName)) {
                        fontName = textElement.fontName;
                    }
                    textElement.fontName = fontName;
                    // Each font is counted once. A font already present is counted and then
                    // uncounted straight away, which leaves the total unchanged.
                    if (!pendingDownloads.contains(fontName) && !FontWhitelist.LOCAL_FONTS.contains(fontName)) {
                        pendingDownloads.add(fontName);
                        pendingDownloadCount++;
                        DownloadTarget target = new DownloadTarget("font/", fontName);
                        DownloadState state = ResManager.getInstance().getFontDownloadState(target);
                        File fontFile = new File(StoragePaths2.getInstance().getFontDir() + fontName);
                        if (state != DownloadState.SUCCESS && !fontFile.exists()) {
                            if (!NetworkUtil.isConnected(this)) {
                                avi.setVisibility(View.VISIBLE);
                                netError.setVisibility(View.VISIBLE);
                                downloadPercent.setText("Network Error");
                                downloadPercent.setTextColor(Color.parseColor("#666666"));
                                loadingBar.setVisibility(View.INVISIBLE);
                                return;
                            }
                            // Starts the download 100 ms later and records a 0 percent entry, so
                            // the overlay average includes this font from the start.
                            btBack.postDelayed(() -> {
                                ResManager.getInstance().downloadFont(target);
                                if (downloadProgressMap != null) {
                                    downloadProgressMap.put(target.filename, 0);
                                }
                            }, 100);
                        } else {
                            pendingDownloadCount--;
                        }
                    }
                }
            }
        }
    }

    /**
     * Queues one named file from a directory unless it is already queued. downloadWidget reports
     * SUCCESS for a file that is already present, which undoes the count. Otherwise the image is
     * enqueued after 100 ms and tracked at 0 percent. With no network it shows the error state and
     * leaves the count raised, so loading does not complete.
     */
    private void downloadResource(String dir, String name) {
        if (pendingDownloads.contains(name)) {
            return;
        }
        pendingDownloads.add(name);
        pendingDownloadCount++;
        DownloadTarget target = new DownloadTarget(dir, name);
        if (ResManager.getInstance().downloadWidget(target) == DownloadState.SUCCESS) {
            pendingDownloadCount--;
        } else {
            if (!NetworkUtil.isConnected(this)) {
                avi.setVisibility(View.VISIBLE);
                netError.setVisibility(View.VISIBLE);
                downloadPercent.setText("Network Error");
                downloadPercent.setTextColor(Color.parseColor("#666666"));
                loadingBar.setVisibility(View.INVISIBLE);
                return;
            }
            btBack.postDelayed(() -> {
                ResManager.getInstance().enqueueImage(target);
                if (downloadProgressMap != null) {
                    downloadProgressMap.put(target.filename, 0);
                }
            }, 100);
        }
    }

    /**
     * Shows the network error on the loading overlay and closes the editor 1.5 s later. Both
     * checks run again inside the delayed task, because the activity may be finishing or destroyed
     * by then.
     */
    private void onDownloadFailed() {
        if (exitScheduled) {
            return;
        }
        if (isDestroyed()) {
            return;
        }
        avi.setVisibility(View.VISIBLE);
        netError.setVisibility(View.VISIBLE);
        downloadPercent.setText("Network Error");
        downloadPercent.setTextColor(Color.parseColor("#666666"));
        loadingBar.setVisibility(View.INVISIBLE);
        ThreadUtils.runDelayed(new Runnable() {
            @Override
            public void run() {
                if (!isDestroyed() && !exitScheduled) {
                    exitScheduled = true;
                    finish();
                }
            }
        }, 1500);
    }

    /**
     * Creates a text view in mode 2 at canvas position x, y with size w by h, binds its element at
     * editScale and adds it on top of the canvas. The text starts disabled; onStickerClick enables
     * it on a second tap of the selected text. The activity listens for its focus and text
     * changes.
     */
    private HighlightOKStickerView addTextElementView(int x, int y, int w, int h, NewHighlightTextElement textElement, boolean showFrame) {

        elementIdCounter = elementIdCounter + 1;
        if (textElement.elementId == 0) {
            textElement.elementId = elementIdCounter;
        }

        // mode 2: text
        HighlightOKStickerView textStickerView = new HighlightOKStickerView(this, 2);
        RelativeLayout.LayoutParams layoutparams = new RelativeLayout.LayoutParams(w, h);
        textStickerView.setLayoutParams(layoutparams);
        textStickerView.setX(x);
        textStickerView.setY(y);
        textStickerView.setRotation(textElement.roration);
        textStickerView.setShowBorderAndIcon(showFrame);
        textStickerView.setOperationListener(this);

        NewHighlightShaderTextView shaderTextView = new NewHighlightShaderTextView(this);
        shaderTextView.setOnFocusChangeListener(this);
        shaderTextView.setEnabled(false);
        shaderTextView.setElement(textElement, editScale);
        shaderTextView.addTextChangedListener(this);

        textStickerView.addContentView(shaderTextView);

        textViews.add(textStickerView);
        stickerViews.add(textStickerView);
        elements.add(textElement);
        canvasLayout.addView(textStickerView);
        canvasLayout.bringChildToFront(textStickerView);

        return textStickerView;
    }

    /**
     * Creates a sticker view in mode 1 and loads its image and optional texture, sampled to the
     * view size less 20 dp. With forceAddToEnd true the view stays out of nonFrameViews, so after
     * the raising below it sits under ordinary stickers; text views are raised last and stay on
     * top. isSelected shows the border and makes the view the selected sticker.
     */
    private HighlightOKStickerView addStickerView(int x, int y, int w, int h, HighlightStickerElement stickerElement, boolean isSelected, boolean forceAddToEnd) {

        elementIdCounter = elementIdCounter + 1;
        if (stickerElement.elementId == 0) {
            stickerElement.elementId = elementIdCounter;
        }
        // mode 1: sticker
        HighlightOKStickerView stickerView = new HighlightOKStickerView(this, 1);
        RelativeLayout.LayoutParams layoutparams = new RelativeLayout.LayoutParams(w, h);
        stickerView.setLayoutParams(layoutparams);
        stickerView.setX(x);
        stickerView.setY(y);
        stickerView.setRotation(stickerElement.roration);
        stickerView.setShowBorderAndIcon(true);
        stickerView.setOperationListener(HighlightEditActivity.this);


        Bitmap iconBitmap;
        // WC1 images can be encrypted. Names starting with en try the encrypted asset, then the
        // encrypted downloaded file, then a plain decode. Other names try a plain decode, then
        // take the encrypt_ prefix, which stays in the element and is saved, and try the encrypted
        // asset under that name.
        if ("WC1".equals(stickerElement.stickerGroup)) {
            if ("en".equals(stickerElement.stickerName.substring(0, 2))) {
                iconBitmap = EncryptShaderUtil.instance.getImageFromAsset("sticker/" + stickerElement.stickerName);
                if (iconBitmap == null) {
                    iconBitmap = EncryptShaderUtil.instance.getImageFromFullPath(ResManager.getInstance().getWidgetFile(stickerElement.stickerName).getPath());
                }
                if (iconBitmap == null) {
                    iconBitmap = BitmapUtils2.decodeSampledFile(ResManager.getInstance().getWidgetFile(stickerElement.stickerName).getPath(), w - DisplayUtils.dpToPx(20), h - DisplayUtils.dpToPx(20));
                }
            } else {
                iconBitmap = BitmapUtils2.decodeSampledFile(ResManager.getInstance().getWidgetFile(stickerElement.stickerName).getPath(), w - DisplayUtils.dpToPx(20), h - DisplayUtils.dpToPx(20));
                stickerElement.stickerName = "encrypt_" + stickerElement.stickerName;
                if (iconBitmap == null) {
                    iconBitmap = EncryptShaderUtil.instance.getImageFromAsset("sticker/" + stickerElement.stickerName);
                }
            }
        } else {
            // Other groups try the bundled asset under sticker/ first, then the downloaded file.
            iconBitmap = BitmapUtils2.loadSampledAssetBitmap("sticker/" + stickerElement.stickerName, w - DisplayUtils.dpToPx(20), h - DisplayUtils.dpToPx(20));
            if (iconBitmap == null) {
                iconBitmap = BitmapUtils2.decodeSampledFile(ResManager.getInstance().getWidgetFile(stickerElement.stickerName).getPath(), w - DisplayUtils.dpToPx(20), h - DisplayUtils.dpToPx(20));
            }
        }

        Bitmap materialBitmap = null;
        // A texture is loaded only for material stickers, from the materail/ asset folder or else
        // from the downloaded file.
        if (stickerElement.type == STICKER_TYPE_MATERIAL && stickerElement.materialName != null) {
            materialBitmap = BitmapUtils2.loadSampledAssetBitmap("materail/" + stickerElement.materialName, w - DisplayUtils.dpToPx(20), h - DisplayUtils.dpToPx(20));
            if (materialBitmap == null) {
                materialBitmap = BitmapUtils2.decodeSampledFile(ResManager.getInstance().getWidgetFile(stickerElement.materialName).getPath(), w - DisplayUtils.dpToPx(20), h - DisplayUtils.dpToPx(20));
            }
        }
        HighlightStickerImageView stickerImageView = new HighlightStickerImageView(HighlightEditActivity.this, iconBitmap, materialBitmap);
        stickerImageView.stickerElement = stickerElement;

        stickerView.addContentView(stickerImageView);

        stickerViews.add(stickerView);
        elements.add(stickerElement);

        canvasLayout.addView(stickerView);
        canvasLayout.bringChildToFront(stickerView);

        if (!forceAddToEnd) {
            nonFrameViews.add(stickerView);
        }

        if (nonFrameViews != null && nonFrameViews.size() > 0) {
            for (HighlightOKStickerView view : nonFrameViews) {
                canvasLayout.bringChildToFront(view);
            }
        }

        if (textViews != null && textViews.size() > 0) {
            for (HighlightOKStickerView view : textViews) {
                canvasLayout.bringChildToFront(view);
            }
        }

        stickerView.setShowBorderAndIcon(isSelected);
        if (isSelected) {
            selectedStickerView = stickerView;
        }
        return stickerView;
    }

    /**
     * Builds the canvas from the loaded template: enables the toolbar, applies the background, and
     * adds sticker views then text views. Template covers get fixed placements derived from the
     * canvas width, and works reuse their saved constraints. A work element without constraints
     * gets no view, and neither does any element of TYPE_OTHER.
     */
    private void populateElements() {

        if (template == null) {
            template = new NewHighlightTemplate();

            return;
        }


        avi.setVisibility(View.GONE);
        btBack.setEnabled(true);
        btDownload.setEnabled(true);
        btBackground.setEnabled(true);
        btText.setEnabled(true);
        btSticker.setEnabled(true);
        btFrame.setEnabled(true);
        btPreview.setEnabled(true);

        // From here on, download events count as panel downloads rather than loading progress.
        templateLoaded = false;

        // 设置背景
        applyTemplateBackground();


        List<HighlightStickerElement> stickerList = template.highlightStickerElements;
        if (stickerList != null && stickerList.size() > 0) {

            for (HighlightStickerElement stickerElement : stickerList) {

                // Circle, Wreaths and Brush groups count as frames; they are added with
                // forceAddToEnd so they stay behind other stickers.
                boolean b = false;
                if (!TextUtils.isEmpty(stickerElement.stickerGroup) && (
                        stickerElement.stickerGroup.equals("Circle Cover") ||
                                stickerElement.stickerGroup.equals("Wreaths Cover") ||
                                stickerElement.stickerGroup.equals("Brush Cover"))) {
                    b = true;
                }


                if (templateType == TYPE_TEMPLATE) {
                    if (b) {
                        // Frame placement: content 80% of the canvas width, starting at 10% and
                        // centered vertically. Example with editWidth 1000, editHeight 1778 and
                        // ICON_MARGIN 110: the view is 910 square at x 45 and y 434.
                        int stickW = (int) (editWidth * 0.8f + ICON_MARGIN);
                        int stickH = (int) (editWidth * 0.8f + ICON_MARGIN);
                        int stickerCenterX = (int) (editWidth * 0.1f - ICON_MARGIN / 2);
                        int stickerCenterY = (int) (editHeight - editWidth * 0.8f - ICON_MARGIN) / 2;
                        addStickerView(stickerCenterX, stickerCenterY, stickW, stickH, stickerElement, false, true);
                    } else {
                        //emoji
                        if ("Emoji Cover".equalsIgnoreCase(stickerElement.stickerGroup)) {
                            // Emoji covers take 44% of the width starting at 28%, so 28 + 44 + 28
                            // = 100 keeps them centered.
                            int stickW = (int) (editWidth * 0.44f + ICON_MARGIN);
                            int stickH = (int) (editWidth * 0.44f + ICON_MARGIN);
                            int stickerCenterX = (int) (editWidth * 0.28f - ICON_MARGIN / 2);
                            int stickerCenterY = (int) (editHeight - editWidth * 0.44f - ICON_MARGIN) / 2;
                            addStickerView(stickerCenterX, stickerCenterY, stickW, stickH, stickerElement, false, false);
                            //普通的
                        } else {
                            // Other stickers take 54% of the width starting at 23%, which again
                            // centers them on both axes.
                            int stickW = (int) (editWidth * 0.54f + ICON_MARGIN);
                            int stickH = (int) (editWidth * 0.54f + ICON_MARGIN);
                            int stickerCenterX = (int) (editWidth * 0.23f - ICON_MARGIN / 2);
                            int stickerCenterY = (int) (editHeight - editWidth * 0.54f - ICON_MARGIN) / 2;
                            addStickerView(stickerCenterX, stickerCenterY, stickW, stickH, stickerElement, false, false);

                        }

                    }

                } else if (templateType == TYPE_WORK) {
                    // Works place stickers at their stored constraints and keep frames behind by
                    // passing the frame flag as forceAddToEnd.
                    if (stickerElement.constraints != null) {
                        Constraints constraints = stickerElement.constraints;
                        addStickerView(constraints.x, constraints.y, constraints.w,
                                constraints.h, stickerElement, false, b);
                    }
                }
            }
        }


        List<NewHighlightTextElement> textList = template.highlightTextElements;
        if (textList != null && textList.size() > 0) {

            for (NewHighlightTextElement textElement : textList) {
                if (templateType == TYPE_TEMPLATE) {
                    addTemplateTextElement(textElement);
                } else if (templateType == TYPE_WORK) {
                    if (textElement.constraints != null) {
                        Constraints c = textElement.constraints;
                        addTextElementView(c.x, c.y, c.w, c.h, textElement, false);
                    }
                }
            }
        }
    }

    /**
     * Measures the cover text with its font size and font, then centers a view as wide as the
     * longest line plus ICON_MARGIN. Covers 32 to 35 move it 10 dp up; 33 and 34 widen it by 20
     * and 50 dp, and 34 also moves it 20 dp left. Example: a 1000-wide canvas, 300 px of text and
     * a margin of 110 give x = (1000 - 410) / 2 = 295.
     */
    private void addTemplateTextElement(NewHighlightTextElement textElement) {
        TextPaint textPaint = new TextPaint();
        textPaint.setTextSize(DisplayUtils.spToPx(textElement.fontSize));
        textPaint.setTypeface(FontManager.getInstance().getTypeface(textElement.fontName));
        StaticLayout layout = TextLayoutUtil.createStaticLayout(textPaint, textElement.text, 0, 1.0f, 0);
        if(highlightId == 32 || highlightId == 35){
            addTextElementView((int) ((editWidth - (Math.ceil(TextLayoutUtil.getMaxLineWidth(layout)) + ICON_MARGIN)) / 2),
                    (editHeight - (layout.getHeight() + ICON_MARGIN)) / 2 - DisplayUtils.dpToPx(10),
                    (int) (Math.ceil(TextLayoutUtil.getMaxLineWidth(layout)) + ICON_MARGIN), layout.getHeight() + ICON_MARGIN,textElement, false);
        }else if(highlightId == 33){
            addTextElementView((int) ((editWidth - (Math.ceil(TextLayoutUtil.getMaxLineWidth(layout)) + ICON_MARGIN)) / 2) - DisplayUtils.dpToPx(0),
                    (editHeight - (layout.getHeight() + ICON_MARGIN)) / 2 - DisplayUtils.dpToPx(10),
                    (int) (Math.ceil(TextLayoutUtil.getMaxLineWidth(layout)) + ICON_MARGIN) + DisplayUtils.dpToPx(20),
                    layout.getHeight() + ICON_MARGIN,textElement, false);
        }else if(highlightId == 34){
            addTextElementView((int) ((editWidth - (Math.ceil(TextLayoutUtil.getMaxLineWidth(layout)) + ICON_MARGIN)) / 2) - DisplayUtils.dpToPx(20),
                    (editHeight - (layout.getHeight() + ICON_MARGIN)) / 2 - DisplayUtils.dpToPx(10),
                    (int) (Math.ceil(TextLayoutUtil.getMaxLineWidth(layout)) + ICON_MARGIN) + DisplayUtils.dpToPx(50),
                    layout.getHeight() + ICON_MARGIN,textElement, false);
        } else {
            addTextElementView((int) ((editWidth - (Math.ceil(TextLayoutUtil.getMaxLineWidth(layout)) + ICON_MARGIN)) / 2),
                    (editHeight - (layout.getHeight() + ICON_MARGIN)) / 2,
                    (int) (Math.ceil(TextLayoutUtil.getMaxLineWidth(layout)) + ICON_MARGIN), layout.getHeight() + ICON_MARGIN,textElement, false);
        }
    }

    /**
     * Panels are created on first use and reused afterwards.
     */
    public FontListPanel getFontListPanel() {
        if (fontListPanel == null) {
            fontListPanel = new FontListPanel(this, rlMain, this);
        }
        return fontListPanel;
    }

    /**
     * Stays null while rlMain is null, as it is after ButterKnife unbinds.
     */
    public HighlightColorSelectPanel getColorSelectPanel() {
        if (colorSelectPanel == null && rlMain != null) {
            colorSelectPanel = new HighlightColorSelectPanel(rlMain, DisplayUtils.dpToPx(222), this);
        }
        return colorSelectPanel;
    }

    private void hideTopBar(int animTime) {
        if (flTop != null) {
            flTop.setVisibility(View.GONE);
        }
    }

    public void showTopBar() {
        if (flTop != null) {
            flTop.setVisibility(View.VISIBLE);
        }
    }

    /**
     * The save panel is built once, with hideIns applied.
     */
    public SingleTemplateSavePanel getSavePanel() {
        if (savePanel == null) {
            savePanel = new SingleTemplateSavePanel(this, rlMain, this);
            savePanel.hideIns();
        }

        return savePanel;
    }

    /**
     * Shows the frame panel for a view, or for a new frame when the view is null, and snapshots
     * the selected sticker's element for a later revert. The snapshot is read from
     * selectedStickerView, not from the argument.
     */
    private void showFrameEditPanel(HighlightOKStickerView stickerView, boolean isNewAdd) {
        if (stickerFramePanel == null) {
            stickerFramePanel = new StickerFrameEditPanel(rlMain, DisplayUtils.dpToPx(222), this, this);
        }
        stickerFramePanel.showFrameStickerEditPanel(stickerView, isNewAdd);
        if (selectedStickerView != null && ((HighlightStickerImageView) selectedStickerView.getContentView()).stickerElement != null) {
            HighlightStickerElement stickerElement = ((HighlightStickerImageView) selectedStickerView.getContentView()).stickerElement;
            selectedStickerName = stickerElement.stickerName;
            selectedStickerGroup = stickerElement.stickerGroup;
            selectedStickerType = stickerElement.type;
            selectedStickerColor = stickerElement.stickerColor;
            selectedMaterialName = stickerElement.materialName;
            selectedMaterialGroup = stickerElement.materialGroup;
        }

        hideTopBar(DisplayUtils.dpToPx(64));
    }

    /**
     * Same as showFrameEditPanel, except that the snapshot is read from the stickerView argument.
     */
    private void showStickerEditPanel(HighlightOKStickerView stickerView, boolean isNewAdd) {


        if (stickerEditPanel == null) {
            stickerEditPanel = new StickerEditPanel(rlMain, DisplayUtils.dpToPx(222), this, this);
        }
        stickerEditPanel.showStickerEditPanel(stickerView, isNewAdd);

        if (stickerView != null && ((HighlightStickerImageView) stickerView.getContentView()).stickerElement != null) {
            HighlightStickerElement stickerElement = ((HighlightStickerImageView) stickerView.getContentView()).stickerElement;
            selectedStickerName = stickerElement.stickerName;
            selectedStickerGroup = stickerElement.stickerGroup;
            selectedStickerType = stickerElement.type;
            selectedStickerColor = stickerElement.stickerColor;
            selectedMaterialName = stickerElement.materialName;
            selectedMaterialGroup = stickerElement.materialGroup;
        }

        hideTopBar(DisplayUtils.dpToPx(64));
    }


    /**
     * Opens the background panel, preselecting the current background only when it is a template
     * background. It also saves the current background so that backing out can restore it.
     */
    private void openBackgroundPanel() {
        if (backgroundPanel == null) {
            backgroundPanel = new BackgroundEditPanel(rlMain, DisplayUtils.dpToPx(222), this, this);
        }

        if (template.backgroundType == BG_TYPE_TEMPLATE) {
            backgroundPanel.showBackgroundPanel(template.backgroundGroup, template.background);
        } else {
            backgroundPanel.showBackgroundPanel(null, null);
        }

        prevBgType = template.backgroundType;
        prevBgColor = template.backgroundColor;
        prevBgGroup = template.backgroundGroup;
        prevBgName = template.background;

        hideTopBar(DisplayUtils.dpToPx(64));

    }

    /**
     * Clears all selection, then opens the frame panel with no target and a null sticker name. A
     * frame the panel then adds is removed again if the panel is backed out, because
     * applyStickerEdit sees the null name.
     */
    private void openFramePanel() {

        if (template == null) {
            return;
        }

        hideAllPanels();
        if (stickerFramePanel == null)
            stickerFramePanel = new StickerFrameEditPanel(rlMain, DisplayUtils.dpToPx(222), this, this);
        selectedStickerName = null;
        showFrameEditPanel(null, true);

    }

    /**
     * Sticker counterpart of openFramePanel, with the same null-name rule for stickers added while
     * the panel is open.
     */
    private void openStickerPanel() {

        if (template == null) {
            return;
        }

        hideAllPanels();

        if (stickerEditPanel == null) {
            stickerEditPanel = new StickerEditPanel(rlMain, DisplayUtils.dpToPx(222), this, this);
        }
        selectedStickerName = null;
        showStickerEditPanel(null, true);
    }

    /**
     * Adds an empty text element with a hint, sized to fit Tap to Edit at 40 dp in the LSANS font
     * and centered. The posted onStickerClick runs after layout. Because the view is already
     * selectedTextView, that call enables and focuses the text, and the focus opens the
     * full-screen editor through onFocusChange.
     */
    private void addNewTextElement() {
        if (template == null) {
            return;
        }
        hideAllPanels();

        NewHighlightTextElement textElement = new NewHighlightTextElement();
        textElement.textType = 0;
        textElement.fontSize = 40;
        textElement.fontName = "LSANS";
        textElement.text = "";
        textElement.hasHint = true;

        TextPaint textPaint = new TextPaint();
        textPaint.setTextSize(DisplayUtils.dpToPx(40));
        textPaint.setTypeface(FontManager.getInstance().getTypeface(textElement.fontName));
        StaticLayout layout = TextLayoutUtil.createStaticLayout(textPaint, "Tap to Edit", 0, 1.0f, 0);
        int startX = (int) ((editWidth - (Math.ceil(TextLayoutUtil.getMaxLineWidth(layout)) + ICON_MARGIN)) / 2);
        int startY = (editHeight - (layout.getHeight() + ICON_MARGIN)) / 2;

        // Float positions must match exactly; each view sitting at the start point pushes it 20 dp
        // right and down, and the loop checks later views against the shifted point.
        if (stickerViews != null) {

            for (HighlightOKStickerView stickerView : stickerViews) {
                if (stickerView.getX() == startX && stickerView.getY() == startY) {
                    startX += DisplayUtils.dpToPx(20);
                    startY += DisplayUtils.dpToPx(20);
                }
            }
        }
        int width = (int) (Math.ceil(TextLayoutUtil.getMaxLineWidth(layout)) + ICON_MARGIN);
        int height = layout.getHeight() + ICON_MARGIN;
        selectedTextView = addTextElementView(startX, startY, width, height, textElement, false);
        selectedTextView.post(() -> onStickerClick(selectedTextView));
        selectedTextView.setShowBorderAndIcon(true);
        if (template.highlightTextElements == null) {
            template.highlightTextElements = new ArrayList<>();
        }
        template.highlightTextElements.add(textElement);
    }

    /**
     * Requests storage and camera permissions, then opens the gallery for images with request code
     * 188; onActivityResult applies the first chosen image as the background.
     */
    private void gotoSelectPhoto() {

        if (permissionRequester == null) {
            permissionRequester = new PermissionRequest(10);
        }
        permissionRequester.setOnGranted(new Runnable() {
            @Override
            public void run() {
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        PictureSelector.create(HighlightEditActivity.this)
                                .openGallery(PictureMimeType.ofImage())
                                .theme(R.style.picture_default_style)
                                .maxSelectNum(4)
                                .minSelectNum(1)
                                .previewImage(false)
                                .selectionMode(1)
                                .compress(true)
                                .cropOptions(null)
                                .freeStyleCrop(true)
                                .forResult(188);
                    }
                });
            }
        });
        permissionRequester.requestPermissions(this, "android.permission.WRITE_EXTERNAL_STORAGE", "android.permission.CAMERA");
    }

    /**
     * Handles the logo cut result first. Success closes this editor with RESULT_OK, any other
     * result re-enables the cut button, and the temporary capture is deleted in the background
     * either way. After that only RESULT_OK results continue. Request codes other than 188, the
     * text editor's included, are passed to BillingManager.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        if (requestCode == REQUEST_CODE_LOGO_CUT) {
            if (resultCode == RESULT_OK) {
                setResult(RESULT_OK);
                finish();
            } else {
                cutAllowed = true;
            }
            if (data != null) {
                final String imagePath = data.getStringExtra("imagePath");
                ThreadUtils.runAsync(() -> FileUtil.deleteFile(imagePath));
            }
        }

        if (resultCode != RESULT_OK) {
            return;
        }

        if (requestCode == 188) {
            List<LocalMedia> selectList = PictureSelector.obtainMultipleResult(data);
            // Only the first chosen item is used; isPictureType must yield 1 for it to become the
            // background and clear the panel's highlight.
            LocalMedia media = selectList.get(0);
            int mediaType = PictureMimeType.isPictureType(media.getPictureType());
            if (mediaType == 1) {
                hasChanges = true;
                backgroundImage.setImageBitmap(BitmapUtils.loadScaledBitmap(media.getPath()));
                template.background = media.getPath();
                template.backgroundType = BG_TYPE_IMAGE;

                if (backgroundPanel != null) {
                    backgroundPanel.clearSelect();
                }
            }
        } else {
            BillingManager.onActivityResult(requestCode, resultCode, data);
        }

        // Runs only for RESULT_OK, because other results returned earlier.
        if(requestCode == TextEditView.REQUEST_CODE){
            if(textEditView != null){
                textEditView.handleActivityResult(data);
            }
        }
    }

    /**
     * Called from onCreate, from onResume and from the visibility listener, so the bars stay
     * hidden.
     */
    private void hideSystemUi() {
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.KITKAT) {
            getWindow().getDecorView().setSystemUiVisibility(View.GONE);
        } else if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            getWindow().getDecorView().setSystemUiVisibility(
                    View.SYSTEM_UI_FLAG_HIDE_NAVIGATION | View.SYSTEM_UI_FLAG_FULLSCREEN | View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY);
        }
    }

    /**
     * A pending rating request completes here on return: the rate time is saved, NameHolder is
     * posted, which also reaches onReloadPurchase in this activity, and the unlock dialog is
     * shown.
     */
    @Override
    public void onResume() {
        super.onResume();
        hideSystemUi();

        if (rateRequested) {
            rateRequested = false;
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
     * Passes the grant results to both requesters. permissionGranted is set before the first
     * requester runs its callback, as long as no export has run yet.
     */
    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);

        if (permissionRequester != null && !exportDone) {
            permissionGranted = true;
            permissionRequester.onRequestPermissionsResult(grantResults);
        }

        if (secondPermissionRequester != null) {
            secondPermissionRequester.onRequestPermissionsResult(grantResults);
        }
    }

    //文字事件
    @Override
    public void onDeleteClick(HighlightOKStickerView stickerView) {
        // Deletes a view. A text view in mode 2 leaves textViews, the canvas, the template and
        // elements, and closes the text panel. A sticker view in mode 1 leaves stickerViews, the
        // canvas, the template and elements, and closes whichever sticker or frame panel is open.
        hasChanges = true;
        if (stickerView.mode == 2) {
            selectedTextView = null;
            textViews.remove(stickerView);
            canvasLayout.removeView(stickerView);

            template.highlightTextElements.remove(((NewHighlightShaderTextView) stickerView.getContentView()).getTextElement());
            elements.remove(((NewHighlightShaderTextView) stickerView.getContentView()).getTextElement());
            if (textEditPanel != null && !textEditPanel.isHide()) {
                textEditPanel.deleteHide();
                showTopBar();
            }
        } else if (stickerView.mode == 1) {
            selectedStickerView = null;
            stickerViews.remove(stickerView);
            canvasLayout.removeView(stickerView);

            template.highlightStickerElements.remove(((HighlightStickerImageView) stickerView.getContentView()).stickerElement);
            elements.remove(((HighlightStickerImageView) stickerView.getContentView()).stickerElement);

            //删除表情后自动关闭当前表情选项窗口
            if (stickerEditPanel != null && stickerEditPanel.isShow) {
                stickerEditPanel.hideStickerEditPanel(true);
                showTopBar();
            }
            if (stickerFramePanel != null && stickerFramePanel.isShow) {
                stickerFramePanel.hideFrameStickerEditPanel(true);
                showTopBar();
            }
        }
    }

    /**
     * Snaps the dragged view to the canvas center line on each axis when its center is within 20
     * px. Example: a 300-wide view dragged to x 345 on a 1000-wide canvas gives 345 + 150 - 500 =
     * -5, so it snaps to x 350.
     */
    @Override
    public void onMove(HighlightOKStickerView stickerView, float eventX, float eventY) {
        hasChanges = true;

        //对齐中心线检查
        int verticalOffset = (int) Math.abs(eventY + stickerView.getHeight() / 2 - editHeight / 2);
        int horizontalOffset = (int) Math.abs(eventX + stickerView.getWidth() / 2 - editWidth / 2);
        if (horizontalOffset < 20) {
            helperView.showLine = true;
            stickerView.setX((editWidth - stickerView.getWidth()) / 2);
        }
        if (verticalOffset < 20) {
            helperView.showLine = true;
            stickerView.setY((editHeight - stickerView.getHeight()) / 2);
        }

        helperView.setVisibility(View.VISIBLE);
        //保证能够显示在canvas的前面
        canvasLayout.bringChildToFront(helperView);
    }

    /**
     * Any scale other than exactly 1 counts as a change; the guide shows either way.
     */
    @Override
    public void onScale(HighlightOKStickerView stickerView, float scale) {
        if (scale != 1f) {
            hasChanges = true;
        }
        helperView.showLine = true;
        helperView.setVisibility(View.VISIBLE);
        canvasLayout.bringChildToFront(helperView);
    }


    /**
     * Hides the guide when the gesture ends.
     */
    @Override
    public void onTouchUp() {
        helperView.setVisibility(View.INVISIBLE);
    }

    @Override
    public void onStickerExtraClick(HighlightOKStickerView stickerView) {

    }

    /**
     * Handles download events on the main thread, split by directory. While loading, each event
     * updates the percent as the average of all tracked files (files at 40 and 80 show 60%). Each
     * SUCCESS of a pending name lowers the count, the last one builds the views 50 ms later, and a
     * FAIL closes the editor through onDownloadFailed. After loading, events refresh the panels
     * and apply the user's last pick again.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onReceiveDownloadEvent(DownloadEvent event) {
        if (isDestroyed()) {
            return;
        }
        DownloadTarget target = (DownloadTarget) event.target;
        // Backgrounds after loading: when the arrived file matches the last pick and the panel is
        // still open, the pick is clicked again with fromUser false, so onBackgroundSelect applies
        // it.
        if (target.dir.equals("insta_highlightbackground/")) {
            if (!templateLoaded) {
                if (event.state == DownloadState.SUCCESS) {
                    if (backgroundPanel != null) {
                        backgroundPanel.updateStickerDownloadState();
                        if (!TextUtils.isEmpty(selectedBgNameTemp) && event.filename.contains(selectedBgNameTemp)) {
                            if (backgroundPanel.isShow) {
                                backgroundPanel.onClickBackgroundItem(selectedBgNameTemp, selectedBgGroupTemp, false);
                            }
                        }
                    }
                }
            } else {
                if (downloadProgressMap.containsKey(target.filename)) {
                    downloadProgressMap.put(target.filename, target.getPercent());
                    if (event.state == DownloadState.ING) {
                        downloadPercentValue = 0;
                        for (Integer percent : downloadProgressMap.values()) {
                            downloadPercentValue += percent;
                        }
                        downloadPercentValue /= downloadProgressMap.size();
                        if (downloadPercent != null) {
                            downloadPercent.setText(downloadPercentValue + "%");
                        }
                    }
                }
                DownloadState state = event.state;
                if (state == DownloadState.SUCCESS) {
                    // Names not queued by this load, or already counted, are ignored so the count
                    // cannot drop twice.
                    if (!pendingDownloads.contains(target.filename)) {
                        return;
                    }
                    pendingDownloads.remove(target.filename);
                    // Views are built 50 ms later, after checking isDestroyed again, since the
                    // activity may close in between.
                    if (--pendingDownloadCount == 0) {
                        btBack.postDelayed(() -> {
                            if (avi != null && downloadPercent != null) {
                                avi.setVisibility(View.GONE);
                            }
                            if (!isDestroyed()) {
                                populateElements();
                            }
                        }, 50);
                    }
                } else if (state == DownloadState.FAIL) {
                    btBack.postDelayed(() -> onDownloadFailed(), 500);
                }
            }
        } else if (target.dir.equalsIgnoreCase("fonttexture/")) {
            if (!templateLoaded) {
                if (selectedFontFx != null) {
                    String filename = event.filename;
                    if (selectedFontFx.fx.equalsIgnoreCase(filename)) {
                        onFontFxChange(selectedFontFx, true);
                    }
                }
                if (selectedFontBack != null) {
                    String filename = event.filename;
                    if (selectedFontBack.back.equalsIgnoreCase(filename)) {
                        onFontBackChange(selectedFontBack, true);
                    }
                }
                if (selectedMaterialFx != null || selectedFrameFx != null) {
                    if (selectedMaterialFx != null && stickerEditPanel != null && stickerEditPanel.isShow
                            && event.filename.contains(selectedMaterialFx.fx)) {
                        String filename = event.filename;
                        stickerEditPanel.updateStickerFxUI(filename);
                        if (selectedMaterialFx.fx.equalsIgnoreCase(filename)) {
                            stickerEditPanel.updateSelectStickerFxUI(filename);
                            onSelectMaterail(selectedMaterialFx, false);
                        }
                        // Returning here means a matching sticker material takes the event and any
                        // frame texture is not checked for it.
                        return;
                    }
                    if (selectedFrameFx != null && stickerFramePanel != null && stickerFramePanel.isShow
                            && event.filename.contains(selectedFrameFx.fx)) {
                        String filename = event.filename;
                        stickerFramePanel.updateFrameFxUI(filename);
                        if (selectedFrameFx.fx.equalsIgnoreCase(filename)) {
                            stickerFramePanel.updateSelectFrameFxUI(filename);
                            onFrameFxChange(selectedFrameFx, false);
                        }
                    }
                }
            } else {
                if (downloadProgressMap.containsKey(target.filename)) {
                    downloadProgressMap.put(target.filename, target.getPercent());
                    if (event.state == DownloadState.ING) {
                        downloadPercentValue = 0;
                        for (Integer percent : downloadProgressMap.values()) {
                            downloadPercentValue += percent;
                        }
                        downloadPercentValue /= downloadProgressMap.size();
                        if (downloadPercent != null) {
                            downloadPercent.setText(downloadPercentValue + "%");
                        }
                    }
                }
                DownloadState state = event.state;
                if (state == DownloadState.SUCCESS) {
                    if (!pendingDownloads.contains(target.filename)) {
                        return;
                    }
                    pendingDownloads.remove(target.filename);
                    if (--pendingDownloadCount == 0) {
                        btBack.postDelayed(() -> {
                            if (avi != null) {
                                avi.setVisibility(View.GONE);
                            }
                            if (!isDestroyed()) {
                                populateElements();
                            }
                        }, 50);
                    }
                } else if (state == DownloadState.FAIL) {
                    btBack.postDelayed(() -> onDownloadFailed(), 500);
                }
            }
        } else if (target.dir.equalsIgnoreCase("insta_highlightsticker/")) {
            if (!templateLoaded) {
                if (event.state == DownloadState.SUCCESS) {
                    if (stickerEditPanel != null && stickerEditPanel.isShow) {
                        stickerEditPanel.updateStickerDownloadState();
                        if (!TextUtils.isEmpty(lastStickerCategory) && lastSticker != null) {
                            String stickerImage = lastSticker.stickerImage;
                            if (stickerImage != null && stickerEditPanel.isShow && event.filename.contains(stickerImage)) {
                                stickerEditPanel.onClickStickerItem(lastSticker, lastStickerCategory, false);
                            }
                        }
                    } else if (stickerFramePanel != null && stickerFramePanel.isShow) {
                        stickerFramePanel.updateFrameDownloadState();
                        if (!TextUtils.isEmpty(lastFrameGroup) && lastFrameSticker != null) {
                            String stickerImage = lastFrameSticker.stickerImage;
                            if (stickerImage != null && stickerFramePanel.isShow && event.filename.contains(stickerImage)) {
                                stickerFramePanel.onClickStickerItem(lastFrameSticker, lastFrameGroup, false);
                            }
                        }
                    }
                }
            } else {
                if (downloadProgressMap.containsKey(target.filename)) {
                    downloadProgressMap.put(target.filename, target.getPercent());
                    if (event.state == DownloadState.ING) {
                        downloadPercentValue = 0;
                        for (Integer percent : downloadProgressMap.values()) {
                            downloadPercentValue += percent;
                        }
                        downloadPercentValue /= downloadProgressMap.size();
                        if (downloadPercent != null) {
                            downloadPercent.setText(downloadPercentValue + "%");
                        }
                    }
                }
                DownloadState state = event.state;
                if (state == DownloadState.SUCCESS) {
                    if (!pendingDownloads.contains(target.filename)) {
                        return;
                    }
                    pendingDownloads.remove(target.filename);
                    if (--pendingDownloadCount == 0) {
                        btBack.postDelayed(() -> {
                            if (avi != null) {
                                avi.setVisibility(View.GONE);
                            }
                            if (!isDestroyed()) {
                                populateElements();
                            }
                        }, 50);
                    }
                } else if (state == DownloadState.FAIL) {
                    btBack.postDelayed(() -> onDownloadFailed(), 500);
                }
            }
        } else if (target.dir.equalsIgnoreCase("font/")) {
            if (!templateLoaded) {
                DownloadState state = event.state;
                if (state == DownloadState.SUCCESS || state == DownloadState.FAIL) {
                    if (fontListPanel != null) {
                        fontListPanel.updateDownloadFontUI();
                    }
                    if (selectedTextView != null && !TextUtils.isEmpty(selectedFontName)) {
                        String fontFileName = FontManager.getInstance().getFontFileName(selectedFontName);
                        if (!TextUtils.isEmpty(fontFileName) && fontFileName.equalsIgnoreCase(target.filename)) {
                            onFontSelect(selectedFontName, true);
                        }
                    }
                }
            } else if (pendingDownloads.contains(target.filename)) {
                if (downloadProgressMap.containsKey(target.filename)) {
                    downloadProgressMap.put(target.filename, target.getPercent());
                    if (event.state == DownloadState.ING) {
                        downloadPercentValue = 0;
                        for (Integer percent : downloadProgressMap.values()) {
                            downloadPercentValue += percent;
                        }
                        downloadPercentValue /= downloadProgressMap.size();
                        if (downloadPercent != null) {
                            downloadPercent.setText(downloadPercentValue + "%");
                        }
                    }
                }
                DownloadState state = event.state;
                if (state == DownloadState.SUCCESS) {
                    pendingDownloads.remove(target.filename);
                    if (--pendingDownloadCount == 0) {
                        btBack.postDelayed(() -> {
                            if (avi != null && downloadPercent != null) {
                                avi.setVisibility(View.GONE);
                            }
                            if (!isDestroyed()) {
                                populateElements();
                            }
                        }, 50);
                    }
                } else if (state == DownloadState.FAIL) {
                    btBack.postDelayed(() -> onDownloadFailed(), 500);
                }
            }
        }
    }

    /**
     * Refreshes the text, frame and sticker panels when a NameHolder event arrives, such as the
     * one onResume posts after a rating; any error is ignored.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onReloadPurchase(NameHolder nh) {
        if (isDestroyed()) {
            return;
        }
        try {
            if (textEditPanel != null) {
                textEditPanel.refresh();
            }

            if (stickerFramePanel != null) {
                stickerFramePanel.refresh();
            }

            if (stickerEditPanel != null) {
                stickerEditPanel.refresh();
            }
        } catch (Exception e) {
            // ignored
        }
    }

    /**
     * Releases the view bindings and stops event delivery; delayed tasks and handlers also check
     * isDestroyed.
     */
    @Override
    public void onDestroy() {
        super.onDestroy();
        if (unbinder != null) {
            unbinder.unbind();
        }
        EventBus.getDefault().unregister(this);
    }

    /**
     * Closing keeps sticker edits; the back callback below reverts them through applyStickerEdit
     * before hiding.
     */
    @Override
    public void onHideFrameEditPanel() {
        showTopBar();
        hideAllPanels();
    }

    @Override
    public void onBackFrameEditPanel() {
        showTopBar();
        applyStickerEdit();
        hideAllPanels();
    }

    @Override
    public void onHideBgEditPanel() {
        showTopBar();
        hideAllPanels();
    }

    /**
     * Hides panels first, then restores the background saved when the panel opened.
     */
    @Override
    public void onBackBgEditPanel() {
        showTopBar();
        hideAllPanels();
        restoreBackground();
    }

    /**
     * Text fill choice. A name containing .jpg is a texture, applied only when fromUser is true.
     * colorful opens the color panel for the text color, starting at the current color. Any other
     * value is used as a color string and sets textType 0.
     */
    @Override
    public void onFontFxChange(FontFx fontFx, boolean fromUser) {
        if (fontFx.fx.contains(".jpg")) {
            if (selectedTextView != null) {
                selectedFontFx = fontFx;
                if (fromUser) {
                    ((NewHighlightShaderTextView) selectedTextView.getContentView()).setMaterialBitmap(fontFx.fx);
                    ((NewHighlightShaderTextView) selectedTextView.getContentView()).getTextElement().textType = 1;
                }
            }
        } else {
            if (fontFx.fx.equalsIgnoreCase("colorful")) {
                if (selectedTextView != null) {
                    isFontBackColor = false;
                    colorSelectMode = MODE_TEXT_COLOR;
                    getColorSelectPanel().showColorSelectPanel(MODE_TEXT_COLOR);
                    int textColor = ((NewHighlightShaderTextView) selectedTextView.getContentView()).getTextElement().textColor;
                    getColorSelectPanel().initColor(textColor);
                }
            } else {
                if (selectedTextView != null) {
                    ((NewHighlightShaderTextView) selectedTextView.getContentView()).setTextColor(fontFx.fx);
                    ((NewHighlightShaderTextView) selectedTextView.getContentView()).getTextElement().textType = 0;
                }
            }
        }
    }

    @Override
    public void gotoSelectAlbumBg() {
        gotoSelectPhoto();
    }

    @Override
    public void showStickerColorSelect() {

    }

    @Override
    public void onShowBgColorSelect() {

    }

    /**
     * Toggles the font list, opening it at the selected text's font; nothing opens while no text
     * is selected.
     */
    @Override
    public void onFontListBtnClick() {
        if (getFontListPanel().isHide()) {
            if (selectedTextView != null) {
                getFontListPanel().show(((NewHighlightShaderTextView) selectedTextView.getContentView()).getTextElement().fontName);
            }
        } else {
            getFontListPanel().hide();
        }
    }

    @Override
    public void onDone() {
        getColorSelectPanel().hideColorSelectPanel();
    }

    /**
     * Applies a picked color according to colorSelectMode. Text gets the hex without alpha:
     * 0xff112233 becomes ff112233 and then 112233, while a six-digit string is kept. A sticker
     * switches to color fill and drops its material; the background clears its image and shows the
     * color. hasChanges is set even when no branch matched.
     */
    @Override
    public void colorSelect(int color) {
        String colorStr = Integer.toHexString(color);
        if (!TextUtils.isEmpty(colorStr)) {
            if (colorStr.length() > 6) {
                colorStr = colorStr.substring(2);
            }
        }
        // Text colors apply only while the text panel is showing; textType 0 and the Color group
        // mark the text as color filled.
        if (textEditPanel != null && !textEditPanel.isHide() && colorSelectMode == MODE_TEXT_COLOR) {
            if (selectedTextView != null) {

                ((NewHighlightShaderTextView) selectedTextView.getContentView()).getTextElement().textType = 0;
                ((NewHighlightShaderTextView) selectedTextView.getContentView()).getTextElement().materialGroup = "Color";

                if (isFontBackColor) {
                    ((NewHighlightShaderTextView) selectedTextView.getContentView()).setFontBack(colorStr);
                } else {
                    ((NewHighlightShaderTextView) selectedTextView.getContentView()).setTextColor(colorStr);
                }
            }
        } else if (selectedStickerView != null && colorSelectMode == MODE_STICKER_COLOR) {
            ((HighlightStickerImageView) selectedStickerView.getContentView()).stickerElement.stickerColor = color;
            ((HighlightStickerImageView) selectedStickerView.getContentView()).stickerElement.type = STICKER_TYPE_COLOR;
            ((HighlightStickerImageView) selectedStickerView.getContentView()).stickerElement.materialName = null;
            ((HighlightStickerImageView) selectedStickerView.getContentView()).stickerElement.materialGroup = "Color";
            ((HighlightStickerImageView) selectedStickerView.getContentView()).invalidate();
        } else if (colorSelectMode == MODE_BACKGROUND_COLOR) {
            backgroundColor = color;
            backgroundImage.setImageBitmap(null);
            backgroundImage.setBackgroundColor(backgroundColor);

            template.backgroundType = BG_TYPE_COLOR;
            template.backgroundColor = color;
        }
        hasChanges = true;
    }

    /**
     * Eyedropper: snapshots the canvas and lays a picker over it at the canvas's scaled size.
     * Touch positions arrive as fractions and are mapped to snapshot pixels, clamped to its
     * bounds. Release applies the color through colorSelect and frees the snapshot.
     */
    @Override
    public void onClickBtnDye() {
        TextColorPickerView pickerView = new TextColorPickerView(this);
        RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams((int) (editWidth * canvasLayout.getScaleX()),
                (int) (editHeight * canvasLayout.getScaleY()));
        params.addRule(RelativeLayout.CENTER_HORIZONTAL);
        dyeBitmap = BitmapCapture.capture(canvasLayout);
        container.addView(pickerView, params);
        pickerView.listener = new TextColorPickerView.TextColorPickerListener() {
            @Override
            public void onTouchDown(Point point, PointF percent) {
                if (dyeBitmap == null) {
                    return;
                }
                // Example: on a snapshot 1000 pixels wide, a fraction of 1.0 gives x 1000, which
                // is clamped to 999.
                int x = (int) (dyeBitmap.getWidth() * percent.x);
                int y = (int) (dyeBitmap.getHeight() * percent.y);
                if (x < 0) {
                    x = 0;
                }
                if (y < 0) {
                    y = 0;
                }
                if (x >= dyeBitmap.getWidth()) {
                    x = dyeBitmap.getWidth() - 1;
                }
                if (y >= dyeBitmap.getHeight()) {
                    y = dyeBitmap.getHeight() - 1;
                }
                int pixel = dyeBitmap.getPixel(x, y);
                pickerView.changeCurrentColor(pixel);
            }

            @Override
            public void onTouchMove(Point point, PointF percent) {
                if (dyeBitmap == null) {
                    return;
                }
                int x = (int) (dyeBitmap.getWidth() * percent.x);
                int y = (int) (dyeBitmap.getHeight() * percent.y);
                if (x < 0) {
                    x = 0;
                }
                if (y < 0) {
                    y = 0;
                }
                if (x >= dyeBitmap.getWidth()) {
                    x = dyeBitmap.getWidth() - 1;
                }
                if (y >= dyeBitmap.getHeight()) {
                    y = dyeBitmap.getHeight() - 1;
                }
                int pixel = dyeBitmap.getPixel(x, y);
                pickerView.changeCurrentColor(pixel);
            }

            @Override
            public void onTouchUp(Point point, PointF percent) {
                // The picker is removed first, so it goes away even when the snapshot is already
                // null.
                container.removeView(pickerView);
                if (dyeBitmap == null) {
                    return;
                }
                int x = (int) (dyeBitmap.getWidth() * percent.x);
                int y = (int) (dyeBitmap.getHeight() * percent.y);
                if (x < 0) {
                    x = 0;
                }
                if (y < 0) {
                    y = 0;
                }
                if (x >= dyeBitmap.getWidth()) {
                    x = dyeBitmap.getWidth() - 1;
                }
                if (y >= dyeBitmap.getHeight()) {
                    y = dyeBitmap.getHeight() - 1;
                }
                int pixel = dyeBitmap.getPixel(x, y);
                if (colorSelectPanel != null) {
                    colorSelectPanel.hidePickerHint();
                    colorSelectPanel.setColor(pixel);
                }
                colorSelect(pixel);
                dyeBitmap.recycle();
                dyeBitmap = null;
            }
        };
    }

    /**
     * Opens the hex input dialog. Dye switches to the eyedropper, and both cancel and pick apply
     * the hex with a leading # added.
     */
    @Override
    public void onClickColorMessage(String color) {
        ColorPickerHexInputDialog dialog = new ColorPickerHexInputDialog(this, color);
        dialog.listener = new ColorPickerHexInputDialog.ColorPickerListener() {
            @Override
            public void onClickDty() {
                onClickBtnDye();
                if (colorSelectPanel != null) {
                    colorSelectPanel.showPickerHint();
                }
            }

            @Override
            public void onColorCancel(String hex) {
                colorSelect(Color.parseColor("#" + hex));
                if (colorSelectPanel != null) {
                    colorSelectPanel.setColor(Color.parseColor("#" + hex));
                }
            }

            @Override
            public void onColorPicked(String hex) {
                colorSelect(Color.parseColor("#" + hex));
                if (colorSelectPanel != null) {
                    colorSelectPanel.setColor(Color.parseColor("#" + hex));
                }
            }
        };
        dialog.show();
    }

    /**
     * Resizes a text view to its measured text, the longest line rounded up by the layout height,
     * through the centered variant; empty text gets 150 by 100 dp. fitTextView below does the same
     * with the non-centered call.
     */
    private void fitCenteredTextView(HighlightOKStickerView stickerView) {
        if (stickerView != null && ((StrokeTextView) stickerView.getContentView()).getTextElement().text != null) {

            TextPaint textPaint = new TextPaint(((StrokeTextView) stickerView.getContentView()).getPaint());
            textPaint.setTextSize(DisplayUtils.spToPx(((StrokeTextView) stickerView.getContentView()).getTextSize()));
            StaticLayout layout;

            if (((StrokeTextView) stickerView.getContentView()).getTextElement().text != null && !"".equals(((StrokeTextView) stickerView.getContentView()).getTextElement().text)) {
                layout = TextLayoutUtil.createStaticLayout(textPaint, ((StrokeTextView) stickerView.getContentView()).getTextElement().text,
                        0, ((StrokeTextView) stickerView.getContentView()).getLineSpacingMultiplier(), ((StrokeTextView) stickerView.getContentView()).getLineSpacingExtra());
                int w = (int) Math.ceil(TextLayoutUtil.getMaxLineWidth(layout));
                int h = layout.getHeight();
                stickerView.resetLocationWidthCenterContentViewSize(w, h);
            } else {
                stickerView.resetLocationWidthContentViewSize(DisplayUtils.dpToPx(150), DisplayUtils.dpToPx(100));
            }
        }
    }

    /**
     * Closes text editing only if onHide passes its VIP check; then it hides the keyboard, refits
     * the view and closes the panels.
     */
    @Override
    public void onDoneClick() {
        if (selectedTextView != null && textEditPanel != null) {
            if (onHide()) {
                InputMethodUtils.hideKeyboard((NewHighlightShaderTextView) selectedTextView.getContentView(), HighlightEditActivity.this);
                selectedTextView.setLocation();
                hideAllPanels();
            }
        }
    }

    /**
     * Gaining focus, as after a second tap on the selected text, opens the full-screen text
     * editor.
     */
    @Override
    public void onFocusChange(View view, boolean hasFocus) {
        if (hasFocus) {
            showTextEditView();
        }
    }

    @Override
    public void onStyleClick() {
        if (selectedTextView != null) {
            InputMethodUtils.hideKeyboard((NewHighlightShaderTextView) selectedTextView.getContentView(), HighlightEditActivity.this);
        }
    }

    @Override
    public void onKeyboardClick() {

        if (selectedTextView != null) {
            InputMethodUtils.showKeyboard((NewHighlightShaderTextView) selectedTextView.getContentView(), HighlightEditActivity.this);
        }
    }

    /**
     * left maps to 0, right to 2 and anything else to 1; the view is then refit.
     */
    @Override
    public void onAlignClick(String textAlignment) {
        if (selectedTextView != null) {

            int textAlinement = 1;

            if (textAlignment.equals("left")) {
                textAlinement = 0;
            } else if (textAlignment.equals("right")) {
                textAlinement = 2;
            }
            ((NewHighlightShaderTextView) selectedTextView.getContentView()).setAlignment(textAlinement);
            selectedTextView.setLocation();
        }
    }

    /**
     * Each style change is followed by setLocation, so the view's frame follows the new text size.
     */
    @Override
    public void onFontSizeChange(int progress) {
        if (selectedTextView != null) {
            ((NewHighlightShaderTextView) selectedTextView.getContentView()).setTextSize(progress);
            selectedTextView.setLocation();
        }
    }

    @Override
    public void onFontSpaceChange(float progress) {
        if (selectedTextView != null) {
            ((NewHighlightShaderTextView) selectedTextView.getContentView()).setMyLetterSpacing(progress);
            selectedTextView.setLocation();
        }
    }

    @Override
    public void onLineSpaceChange(int progress) {
        if (selectedTextView != null) {
            ((NewHighlightShaderTextView) selectedTextView.getContentView()).setLineSpace(progress);
            selectedTextView.setLocation();
        }
    }

    /**
     * Records the font name and applies it only when fromUser is true. The view is refit 50 ms
     * later, after checking the selection again because it may have been cleared in between.
     */
    @Override
    public void onFontListPanelSelect(String font, boolean fromUser) {

        selectedFontName = font;
        if (selectedTextView != null && fromUser) {
            ((NewHighlightShaderTextView) selectedTextView.getContentView()).setTypeface(font);
            ThreadUtils.runDelayed(new Runnable() {
                @Override
                public void run() {
                    if (selectedTextView != null) {
                        selectedTextView.setLocation();
                    }
                }
            }, 50);
        }
    }

    @Override
    public void onFontListPanelDone() {

    }

    /**
     * Same as onFontListPanelSelect; the download handler calls it with fromUser true once the
     * font file arrives.
     */
    @Override
    public void onFontSelect(String font, boolean fromUser) {

        selectedFontName = font;
        if (selectedTextView != null && fromUser) {
            ((NewHighlightShaderTextView) selectedTextView.getContentView()).setTypeface(font);
            ThreadUtils.runDelayed(new Runnable() {
                @Override
                public void run() {
                    if (selectedTextView != null) {
                        selectedTextView.setLocation();
                    }
                }
            }, 50);
        }
    }

    /**
     * Text background. colorful opens the color panel in text mode with isFontBackColor set, so
     * colorSelect changes the background. Other values apply only when fromUser is true. The pick
     * is remembered so it can be applied again after its download.
     */
    @Override
    public void onFontBackChange(FontBack fontBack, boolean fromUser) {
        if (selectedTextView != null) {
            selectedFontBack = fontBack;
            if (fontBack.back.equalsIgnoreCase("colorful")) {
                isFontBackColor = true;
                colorSelectMode = MODE_TEXT_COLOR;

                getColorSelectPanel().showColorSelectPanel(MODE_TEXT_COLOR);
                int textColor = ((NewHighlightShaderTextView) selectedTextView.getContentView()).getTextElement().textColor;
                getColorSelectPanel().initColor(textColor);
            } else {
                if (fromUser) {
                    ((NewHighlightShaderTextView) selectedTextView.getContentView()).setFontBack(fontBack.back);
                }
            }
        }
    }

    /**
     * Typing clears the hint and refits the view 50 ms later; errors from that refit are ignored.
     */
    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {
        if (selectedTextView != null) {
            ((NewHighlightShaderTextView) selectedTextView.getContentView()).setHint("");
            btBack.postDelayed(new Runnable() {
                @Override
                public void run() {
                    if(isDestroyed()){
                        return;
                    }
                    try {
                        selectedTextView.setLocation();
                    } catch (Exception e) {
                        // ignored
                    }
                }
            }, 50);
        }
    }

    @Override
    public void beforeTextChanged(CharSequence s, int start, int count, int after) {

    }

    @Override
    public void afterTextChanged(Editable s) {

    }

    /**
     * Opens the full-screen TextEditView for the selected text, seeded from its element and width,
     * with canvas captures supplied through the bitmap provider. Done copies every field back,
     * mapping #00000000 to transparent and the alignment string to 0, 1 or 2, the reverse of
     * convertToTextSticker; it then refits and disables the text. Cancel only disables the text
     * and hides the keyboard.
     */
    private void showTextEditView() {
        textEditView = new TextEditView(this);
        textEditView.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        mainView.addView(textEditView);
        TextSticker textSticker = convertToTextSticker((NewHighlightShaderTextView) selectedTextView.getContentView());
        textEditView.setAnimatable(false);
        textEditView.setTextSticker(textSticker, selectedTextView.getWidth());
        textEditView.setBitmapProvider(new ColorPalette.BitmapProvider() {
            @Override
            public Bitmap createBitmap() {
                return BitmapCapture.capture(canvasLayout);
            }
        });
        textEditView.setCallback(new TextEditView.Callback() {
            @Override
            public void onDone(TextSticker sticker) {
                mainView.requestFocus();
                mainView.removeView(textEditView);
                if (selectedTextView != null) {
                    InputMethodUtils.hideKeyboard((EditText) selectedTextView.getContentView(), HighlightEditActivity.this);
                    NewHighlightShaderTextView contentView = (NewHighlightShaderTextView) selectedTextView.getContentView();
                    contentView.setText(sticker.text);
                    contentView.setTypeface(sticker.fontName);
                    contentView.setTextColor(ColorUtil.formatColor(sticker.textColor));
                    contentView.setTextSize(sticker.fontSize);
                    contentView.setFontBack("#00000000".equals(sticker.textBgColor) ? "transparent"
                            : ColorUtil.formatColor(sticker.textBgColor));
                    contentView.setAlignment("left".equals(sticker.textAlignmentStr) ? 0
                            : "right".equals(sticker.textAlignmentStr) ? 2 : 1);
                    contentView.setMyLetterSpacing(sticker.wordSpacing);
                    contentView.setLineSpace((int) sticker.lineSpacing);
                    selectedTextView.setLocation();
                    selectedTextView.getContentView().setEnabled(false);
                    hasChanges = true;
                }
            }

            @Override
            public void onCancel() {
                mainView.requestFocus();
                mainView.removeView(textEditView);
                if (selectedTextView != null) {
                    selectedTextView.getContentView().setEnabled(false);
                    InputMethodUtils.hideKeyboard((EditText) selectedTextView.getContentView(), HighlightEditActivity.this);
                }
            }
        });
    }

    /**
     * Copies the element into a TextSticker. The text comes from the view, so unsaved typing is
     * included, and a transparent background becomes #00000000.
     */
    private TextSticker convertToTextSticker(NewHighlightShaderTextView textView) {
        NewHighlightTextElement textElement = textView.getTextElement();
        TextSticker sticker = new TextSticker();
        sticker.elementId = textElement.elementId;
        sticker.text = textView.getText().toString();
        sticker.fontName = textElement.fontName;
        sticker.textColor = ColorUtil.toHexString(textElement.textColor);
        sticker.textBgColor = "transparent".equals(textElement.fontBack) ? "#00000000" : textElement.fontBack;
        sticker.fontSize = textElement.fontSize;
        sticker.textAlignmentStr = textElement.textAlignment;
        sticker.wordSpacing = textElement.wordSpacing;
        sticker.lineSpacing = textElement.lineSpacing;
        return sticker;
    }

    //编辑template原始图层点击icon后的反应
    @Override
    public void onStickerCropClick(HighlightOKStickerView stickerView) {

        //保存当前图层位置
        stickerView.saveLocation();
        //保存当前文字
        NewHighlightShaderTextView currentTextView = (NewHighlightShaderTextView) stickerView.getContentView();
        // Duplicates the text layer. Location and text are saved into the element first, so the
        // copy carries the current state. The copy takes the lowest id not used by sticker
        // elements and moves 20 dp right and down for each view found exactly at its position;
        // every other view is then deselected.
        currentTextView.saveText();
        NewHighlightTextElement textElement = currentTextView.getTextElement().copy();
        textElement.elementId = nextFreeElementId();

        Constraints c = textElement.constraints;
        int startX = c.x;
        int startY = c.y;

        if (stickerViews != null) {
            for (HighlightOKStickerView sv : stickerViews) {
                if ((int) sv.getX() == startX && (int) sv.getY() == startY) {
                    startX += DisplayUtils.dpToPx(20);
                    startY += DisplayUtils.dpToPx(20);
                }
            }
        }

        selectedTextView = addTextElementView(startX, startY, c.w, c.h, textElement, false);

        for (HighlightOKStickerView okca : stickerViews) {
            okca.setShowBorderAndIcon(false);
            okca.getContentView().setEnabled(false);
        }
        selectedTextView.setShowBorderAndIcon(true);
        if (template.highlightTextElements == null) {
            template.highlightTextElements = new ArrayList<>();
        }
        template.highlightTextElements.add(textElement);
    }

    /**
     * A double tap on text clears panels without touching the text panel or running its VIP check,
     * then selects that text; stickers ignore it.
     */
    @Override
    public void onStickerDoubleClick(HighlightOKStickerView stickerView) {
        if (stickerView.mode == 2) {
            if(!hidePanels(false)){
                return;
            }
            selectedTextView = stickerView;
            stickerView.setShowBorderAndIcon(true);
        }
    }

    /**
     * Handles a tap on a view. Tapping the selected sticker again cycles through overlapping
     * views: the first jumps to the last, a middle one moves to the next, and the last stays. A
     * second tap on the selected text enables and focuses it. Otherwise the panels must close, and
     * then the view is selected and its panel opened, with the keyboard for text.
     */
    @Override
    public void onStickerClick(HighlightOKStickerView stickerView) {
        //处理重叠图层的点击
        if (stickerView == selectedStickerView) {
            if (overlappingViews.size() > 1) {
                int index = overlappingViews.indexOf(stickerView);
                if (index == -1) {
                    return;
                }
                if (index == 0) {
                    onStickerClick(overlappingViews.get(overlappingViews.size() - 1));
                } else if (index <= overlappingViews.size() - 2 && index > 0) {
                    onStickerClick(overlappingViews.get(index + 1));
                }
            }
            return;
        }
        if (stickerView.mode == 2) {
            if (stickerView == selectedTextView) {
                stickerView.getContentView().setEnabled(true);
                stickerView.getContentView().requestFocus();
                for (HighlightOKStickerView okca : stickerViews) {
                    if (okca == stickerView) {
                        continue;
                    }
                    okca.setShowBorderAndIcon(false);
                    okca.getContentView().setEnabled(false);
                }
            } else {

                if (!hideAllPanels()) {
                    return;
                }
                stickerView.setShowBorderAndIcon(true);
                selectedTextView = stickerView;
                selectedStickerView = null;

                if (textEditPanel == null) {
                    textEditPanel = new TextEditPanel(this, rlMain, DisplayUtils.dpToPx(222), this);
                }
                textEditPanel.show((NewHighlightShaderTextView) stickerView.getContentView());
                textEditPanel.showKeyboard();
            }
        } else if (stickerView.mode == 1) {
            if (!hideAllPanels()) {
                return;
            }
            stickerView.setShowBorderAndIcon(true);
            selectedStickerView = stickerView;
            selectedTextView = null;

            // A sticker whose group matches a TemplateManager sticker group category opens the
            // frame panel; any other opens the sticker panel. A missing group is set to Basic
            // first.
            boolean isFrameGroup = false;
            Iterator<StickerGroup> iterator = TemplateManager.getInstance().getStickerGroups().iterator();
            while (iterator.hasNext()) {
                if (iterator.next().categoryName.equals(((HighlightStickerImageView) selectedStickerView.getContentView()).stickerElement.stickerGroup)) {
                    isFrameGroup = true;
                    break;
                }
            }
            if (isFrameGroup) {
                if (stickerFramePanel == null) {
                    stickerFramePanel = new StickerFrameEditPanel(rlMain, DisplayUtils.dpToPx(222), this, this);
                }
                if (((HighlightStickerImageView) selectedStickerView.getContentView()).stickerElement != null) {
                    if (((HighlightStickerImageView) selectedStickerView.getContentView()).stickerElement.stickerGroup == null) {
                        ((HighlightStickerImageView) selectedStickerView.getContentView()).stickerElement.stickerGroup = "Basic";
                    }
                    lastStickerGroup = ((HighlightStickerImageView) selectedStickerView.getContentView()).stickerElement.stickerGroup != null ? ((HighlightStickerImageView) selectedStickerView.getContentView()).stickerElement.stickerGroup : "Basic";
                    lastStickerName = ((HighlightStickerImageView) selectedStickerView.getContentView()).stickerElement.stickerName;
                }
                showFrameEditPanel(selectedStickerView, true);
            } else {
                if (stickerEditPanel == null) {
                    stickerEditPanel = new StickerEditPanel(rlMain, DisplayUtils.dpToPx(222), this, this);
                }
                if (((HighlightStickerImageView) selectedStickerView.getContentView()).stickerElement != null) {
                    if (((HighlightStickerImageView) selectedStickerView.getContentView()).stickerElement.stickerGroup == null) {
                        ((HighlightStickerImageView) selectedStickerView.getContentView()).stickerElement.stickerGroup = "Basic";
                    }

                    lastStickerGroup = ((HighlightStickerImageView) selectedStickerView.getContentView()).stickerElement.stickerGroup != null ? ((HighlightStickerImageView) selectedStickerView.getContentView()).stickerElement.stickerGroup : "Basic";
                    lastStickerName = ((HighlightStickerImageView) selectedStickerView.getContentView()).stickerElement.stickerName;
                }
                showStickerEditPanel(selectedStickerView, false);
            }
        }

        // Every other view loses its border and is disabled.
        for (HighlightOKStickerView okca : stickerViews) {
            if (okca == stickerView) {
                continue;
            }
            okca.setShowBorderAndIcon(false);
            okca.getContentView().setEnabled(false);
        }
    }

    /**
     * Records the picked background. The color tile opens the color panel and saves the current
     * template or gallery background for onBack. Any other name is applied only when fromUser is
     * false, trying the highlightback/ asset first and then the downloaded file.
     */
    @Override
    public void onBackgroundSelect(String name, String group, boolean fromUser) {
        selectedBgGroupTemp = group;
        selectedBgNameTemp = name;

        if (name.equalsIgnoreCase("text_btn_color.png")) {
            colorSelectMode = MODE_BACKGROUND_COLOR;
            getColorSelectPanel().showColorSelectPanel(MODE_BACKGROUND_COLOR);

            int color = template.backgroundColor;
            getColorSelectPanel().initColor(color);

            if (template.backgroundType == BG_TYPE_TEMPLATE) {
                selectedBgType = BG_TYPE_TEMPLATE;
                selectedBgName = template.background;
                selectedBgGroup = template.backgroundGroup;
            } else if (template.backgroundType == BG_TYPE_IMAGE) {
                selectedBgType = BG_TYPE_IMAGE;
                selectedBgName = template.background;
            } else {
                selectedBgType = 0;
            }

        } else if (!fromUser){
            hasChanges = true;
            Bitmap backImage = BitmapUtils2.loadSampledAssetBitmap("highlightback/" + name, editWidth, editHeight);
            if (backImage != null) {
                backgroundImage.setImageBitmap(backImage);
            } else {
                backgroundImage.setImageBitmap(BitmapUtils2.decodeSampledFile(ResManager.getInstance().getWidgetFile(name).getPath(), editWidth, editHeight));
            }

            template.background = name;
            template.backgroundGroup = group;
            template.backgroundType = BG_TYPE_TEMPLATE;
        }

    }

    /**
     * Back from the color panel. In background mode it restores the saved template or gallery
     * background; in sticker mode it applies the saved texture or color again through the open
     * sticker or frame panel and reinitializes that panel. The panel then closes, except when a
     * template or gallery snapshot has no name.
     */
    @Override
    public void onBack() {

        if (colorSelectMode == MODE_BACKGROUND_COLOR) {

            if (selectedBgType == BG_TYPE_TEMPLATE) {
                if (TextUtils.isEmpty(selectedBgName) || TextUtils.isEmpty(selectedBgGroup)) {
                    return;
                }
                Bitmap backImage = BitmapUtils2.loadSampledAssetBitmap("highlightback/" + selectedBgName, editWidth, editHeight);
                if (backImage != null) {
                    backgroundImage.setImageBitmap(backImage);
                } else {

                    backgroundImage.setImageBitmap(BitmapUtils2.decodeSampledFile(ResManager.getInstance().getWidgetFile(selectedBgName).getPath(), editWidth, editHeight));
                }
                template.background = selectedBgName;
                template.backgroundGroup = selectedBgGroup;
                template.backgroundType = BG_TYPE_TEMPLATE;

                if (backgroundPanel != null) {
                    backgroundPanel.initBackPanel(selectedBgGroup, selectedBgName);
                }
            } else if (selectedBgType == BG_TYPE_IMAGE) {
                if (TextUtils.isEmpty(selectedBgName)) {
                    return;
                }
                backgroundImage.setImageBitmap(BitmapUtils.loadScaledBitmap(selectedBgName));
                template.background = selectedBgName;
                if (backgroundPanel != null) {
                    backgroundPanel.clearSelect();
                }
                template.backgroundType = BG_TYPE_IMAGE;
            }
        } else if (colorSelectMode == MODE_STICKER_COLOR) {

            if (selectedStickerView != null) {
                if (frameFxType == STICKER_TYPE_MATERIAL) {
                    FontFx fontFx = new FontFx();
                    fontFx.fx = frameMaterialName;
                    if (stickerEditPanel != null && stickerEditPanel.isShow) {
                        onSelectMaterail(fontFx, false);
                        stickerEditPanel.initPanel(selectedStickerView, false);
                    } else {
                        if (stickerFramePanel != null && stickerFramePanel.isShow) {
                            onFrameFxChange(fontFx, false);
                            stickerFramePanel.initPanel(selectedStickerView, false);
                        }
                    }
                } else if (frameFxType == STICKER_TYPE_COLOR) {
                    if (stickerEditPanel != null && stickerEditPanel.isShow) {
                        onSelectStickerColor(frameColor);
                        stickerEditPanel.initPanel(selectedStickerView, false);
                    } else {
                        if (stickerFramePanel != null && stickerFramePanel.isShow) {
                            onFrameColorChange(frameColor);
                            stickerFramePanel.initPanel(selectedStickerView, false);
                        }
                    }
                }
            }
        }
        getColorSelectPanel().hideColorSelectPanel();
    }

    /**
     * Color fill for the selected sticker; clearing the remembered material stops a later download
     * from applying it.
     */
    @Override
    public void onSelectStickerColor(int color) {

        if (selectedStickerView != null) {
            selectedMaterialFx = null;
            hasChanges = true;
            ((HighlightStickerImageView) selectedStickerView.getContentView()).stickerElement.type = STICKER_TYPE_COLOR;
            ((HighlightStickerImageView) selectedStickerView.getContentView()).stickerElement.materialGroup = "Color";
            ((HighlightStickerImageView) selectedStickerView.getContentView()).stickerElement.stickerColor = color;
            ((HighlightStickerImageView) selectedStickerView.getContentView()).invalidate();
        }
    }

    /**
     * Frame counterpart of onSelectStickerColor; it leaves materialName and the material group as
     * they are.
     */
    @Override
    public void onFrameColorChange(int color) {

        if (selectedStickerView != null) {
            selectedFrameFx = null;
            hasChanges = true;
            ((HighlightStickerImageView) selectedStickerView.getContentView()).stickerElement.type = STICKER_TYPE_COLOR;
            ((HighlightStickerImageView) selectedStickerView.getContentView()).stickerElement.stickerColor = color;
            ((HighlightStickerImageView) selectedStickerView.getContentView()).invalidate();
        }
    }

    /**
     * Sticker texture. colorful opens the color panel and saves the current fill for onBack.
     * Otherwise a call with fromUser true only records the pick; a call with false sets material
     * fill and loads the texture from fontfx/ assets, or from the downloaded file at the content
     * view's size.
     */
    @Override
    public void onSelectMaterail(FontFx fontFx, boolean fromUser) {
        selectedMaterialFx = fontFx;
        if (selectedStickerView != null) {

            if (fontFx.fx.equalsIgnoreCase("colorful")) {
                colorSelectMode = MODE_STICKER_COLOR;
                getColorSelectPanel().showColorSelectPanel(MODE_STICKER_COLOR);
                getColorSelectPanel().initColor(((HighlightStickerImageView) selectedStickerView.getContentView()).stickerElement.stickerColor);
                frameFxType = ((HighlightStickerImageView) selectedStickerView.getContentView()).stickerElement.type;
                frameMaterialName = ((HighlightStickerImageView) selectedStickerView.getContentView()).stickerElement.materialName;
                frameColor = ((HighlightStickerImageView) selectedStickerView.getContentView()).stickerElement.stickerColor;

            } else {
                if (fromUser) {
                    return;
                }
                hasChanges = true;

                ((HighlightStickerImageView) selectedStickerView.getContentView()).stickerElement.type = STICKER_TYPE_MATERIAL;
                ((HighlightStickerImageView) selectedStickerView.getContentView()).stickerElement.materialName = fontFx.fx;
                ((HighlightStickerImageView) selectedStickerView.getContentView()).stickerElement.materialGroup = null;

                BitmapUtils2.isValidImageFile(ResManager.getInstance().getWidgetFile(fontFx.fx).getPath());
                if (BitmapUtils2.loadAssetBitmap("fontfx/" + fontFx.fx) != null) {
                    ((HighlightStickerImageView) selectedStickerView.getContentView()).setMaterail(BitmapUtils2.loadAssetBitmap("fontfx/" + fontFx.fx));
                } else {
                    ((HighlightStickerImageView) selectedStickerView.getContentView()).setMaterail(BitmapUtils2.decodeSampledFile(ResManager.getInstance().getWidgetFile(fontFx.fx).getPath(), selectedStickerView.getContentView().getWidth(), selectedStickerView.getContentView().getHeight()));
                }
            }
        }
    }

    /**
     * Frame counterpart of onSelectMaterail; here hasChanges is set even for colorful, and the
     * material group is kept.
     */
    @Override
    public void onFrameFxChange(FontFx fontFx, boolean fromUser) {

        if (selectedStickerView != null) {
            hasChanges = true;
            selectedFrameFx = fontFx;
            if (fontFx.fx.equalsIgnoreCase("colorful")) {
                colorSelectMode = MODE_STICKER_COLOR;
                getColorSelectPanel().showColorSelectPanel(MODE_STICKER_COLOR);
                getColorSelectPanel().initColor(((HighlightStickerImageView) selectedStickerView.getContentView()).stickerElement.stickerColor);
                frameFxType = ((HighlightStickerImageView) selectedStickerView.getContentView()).stickerElement.type;
                frameMaterialName = ((HighlightStickerImageView) selectedStickerView.getContentView()).stickerElement.materialName;
                frameColor = ((HighlightStickerImageView) selectedStickerView.getContentView()).stickerElement.stickerColor;

            } else {
                if (fromUser) {
                    return;
                }
                ((HighlightStickerImageView) selectedStickerView.getContentView()).stickerElement.type = STICKER_TYPE_MATERIAL;
                ((HighlightStickerImageView) selectedStickerView.getContentView()).stickerElement.materialName = fontFx.fx;

                BitmapUtils2.isValidImageFile(ResManager.getInstance().getWidgetFile(fontFx.fx).getPath());
                if (BitmapUtils2.loadAssetBitmap("fontfx/" + fontFx.fx) != null) {
                    ((HighlightStickerImageView) selectedStickerView.getContentView()).setMaterail(BitmapUtils2.loadAssetBitmap("fontfx/" + fontFx.fx));
                } else {
                    ((HighlightStickerImageView) selectedStickerView.getContentView()).setMaterail(BitmapUtils2.decodeSampledFile(ResManager.getInstance().getWidgetFile(fontFx.fx).getPath(), selectedStickerView.getContentView().getWidth(), selectedStickerView.getContentView().getHeight()));
                }
            }
        }
    }

    /**
     * Back reverts sticker edits through applyStickerEdit; hide keeps them.
     */
    @Override
    public void onStickerEditBack() {
        showTopBar();
        applyStickerEdit();
        hideAllPanels();
    }

    @Override
    public void onStickerEditHide() {
        showTopBar();
        hideAllPanels();
    }

    /**
     * A pick with fromUser false and no selected sticker first adds a default black Basic Cover
     * sticker at the 54% placement and selects it. A pick with fromUser false then replaces the
     * image: noColor resets the fill to none, and the view is resized by group or image. A pick
     * with fromUser true only records the sticker and group.
     */
    @Override
    public void onStickerClick(Sticker sticker, String group, boolean fromUser) {
        lastSticker = sticker;
        lastStickerCategory = group;
        if (selectedStickerView == null && !fromUser) {
            HighlightStickerElement stickerElement = new HighlightStickerElement();
            stickerElement.stickerName = "highlight_sticker_ori_basic_1.png";
            stickerElement.stickerGroup = "Basic Cover";
            stickerElement.type = STICKER_TYPE_COLOR;
            stickerElement.stickerColor = 0xff000000;

            int stickW = (int) (editWidth * 0.54f + ICON_MARGIN);
            int stickH = (int) (editWidth * 0.54f + ICON_MARGIN);
            int stickerCenterX = (int) (editWidth * 0.23f - ICON_MARGIN / 2);
            int stickerCenterY = (int) (editHeight - editWidth * 0.54f - ICON_MARGIN) / 2;

            if (stickerViews != null) {
                for (HighlightOKStickerView stickerView : stickerViews) {
                    if (stickerView.getX() == stickerCenterX && stickerView.getY() == stickerCenterY) {
                        stickerCenterX += DisplayUtils.dpToPx(20);
                        stickerCenterY += DisplayUtils.dpToPx(20);
                    }
                }
            }
            selectedStickerView = addStickerView(stickerCenterX, stickerCenterY, stickW, stickH, stickerElement, true, false);
            selectedStickerView.setShowBorderAndIcon(true);
            if (((HighlightStickerImageView) selectedStickerView.getContentView()).stickerElement != null) {
                lastStickerGroup = ((HighlightStickerImageView) selectedStickerView.getContentView()).stickerElement.stickerGroup == null ? "Basic" : ((HighlightStickerImageView) selectedStickerView.getContentView()).stickerElement.stickerGroup;
                lastStickerName = ((HighlightStickerImageView) selectedStickerView.getContentView()).stickerElement.stickerName;
            }

            if (template.highlightStickerElements == null) {
                template.highlightStickerElements = new ArrayList<>();
            }
            template.highlightStickerElements.add(stickerElement);
        }


        if (selectedStickerView != null) {
            if (fromUser) {
                return;
            }
            hasChanges = true;

            if (sticker.noColor) {
                ((HighlightStickerImageView) selectedStickerView.getContentView()).stickerElement.type = STICKER_TYPE_NONE;
                ((HighlightStickerImageView) selectedStickerView.getContentView()).stickerElement.materialName = null;
                ((HighlightStickerImageView) selectedStickerView.getContentView()).stickerElement.materialGroup = null;
                ((HighlightStickerImageView) selectedStickerView.getContentView()).stickerElement.stickerColor = 0xff000000;
            }

            // Wreaths Cover uses 80% of the width from 10%, highlight_sticker_circle_3 spans the
            // width at 30% height, and others use 54% from 23%.
            if ("Wreaths Cover".equals(group)) {
                selectedStickerView.resetLocationWidthContentViewSize((int) (editWidth * 0.8f - ICON_MARGIN), (int) (editWidth * 0.8f - ICON_MARGIN));
                selectedStickerView.setX((int) (editWidth * 0.1f));
                selectedStickerView.setY((int) (editHeight - editWidth * 0.8f) / 2);
            } else if (sticker.stickerImage.equals("highlight_sticker_circle_3")) {
                selectedStickerView.resetLocationWidthContentViewSize(editWidth, (int) (editWidth * 0.3));
                selectedStickerView.setX(-ICON_MARGIN / 2);
                selectedStickerView.setY((int) (editHeight - editWidth * 0.3f) / 2);
            } else {
                selectedStickerView.resetLocationWidthContentViewSize((int) (editWidth * 0.54f), (int) (editWidth * 0.54f));
                selectedStickerView.setX((int) (editWidth * 0.23f - ICON_MARGIN / 2));
                selectedStickerView.setY((int) (editHeight - editWidth * 0.54f - ICON_MARGIN) / 2);
            }

            ((HighlightStickerImageView) selectedStickerView.getContentView()).stickerElement.stickerGroup = group;
            ((HighlightStickerImageView) selectedStickerView.getContentView()).stickerElement.stickerName = sticker.stickerImage;
            Bitmap bm = BitmapUtils2.loadAssetBitmap("sticker/" + sticker.stickerImage);
            if (bm == null) {
                bm = BitmapUtils.loadScaledBitmap(ResManager.getInstance().getWidgetFile(sticker.stickerImage).getPath());
            }
            ((HighlightStickerImageView) selectedStickerView.getContentView()).setBitmap(bm);

            lastStickerGroup = group;
            lastStickerName = ((HighlightStickerImageView) selectedStickerView.getContentView()).stickerElement.stickerName;
        }
    }

    /**
     * Frame version of onStickerClick: the default is a white Circle Cover at 72% of the width,
     * centered and added behind other stickers. Replacements use 80% for Wreaths Cover, the full
     * width by 30% for the circle_3 thumbnail, and otherwise 60% plus the margin, placed 40 px
     * left of the 20% mark.
     */
    @Override
    public void onFrameClick(Sticker sticker, String group, boolean fromUser) {
        lastFrameSticker = sticker;
        lastFrameGroup = group;
        if (!fromUser && selectedStickerView == null) {

            HighlightStickerElement stickerElement = new HighlightStickerElement();
            stickerElement.stickerName = "highlight_sticker_ori_circle_1.png";
            stickerElement.stickerGroup = "Circle Cover";
            stickerElement.type = STICKER_TYPE_COLOR;
            stickerElement.stickerColor = 0xffffffff;

            int stickW = (int) (editWidth * 0.72f + ICON_MARGIN);
            // Example with editWidth 1000 and a margin of 110: the view is 830 wide at x (1000 -
            // 830) / 2 = 85.
            int stickerCenterX = (editWidth - stickW) / 2;
            int stickerCenterY = (int) (editHeight - editWidth * 0.72f - ICON_MARGIN) / 2;
            if (stickerViews != null) {

                for (HighlightOKStickerView stickerView : stickerViews) {
                    if (stickerView.getX() == stickerCenterX && stickerView.getY() == stickerCenterY) {
                        stickerCenterX += DisplayUtils.dpToPx(20);
                        stickerCenterY += DisplayUtils.dpToPx(20);
                    }
                }
            }
            selectedStickerView = addStickerView(stickerCenterX, stickerCenterY, (int) (editWidth * 0.72f + ICON_MARGIN), (int) (editWidth * 0.72f + ICON_MARGIN), stickerElement, true, true);
            selectedStickerView.setShowBorderAndIcon(true);
            if (template.highlightStickerElements == null) {
                template.highlightStickerElements = new ArrayList<>();
            }
            template.highlightStickerElements.add(stickerElement);
        }

        if (selectedStickerView != null) {
            if (fromUser) {
                return;
            }
            hasChanges = true;

            if (sticker.noColor) {
                ((HighlightStickerImageView) selectedStickerView.getContentView()).stickerElement.type = STICKER_TYPE_NONE;
                ((HighlightStickerImageView) selectedStickerView.getContentView()).stickerElement.materialName = null;
                ((HighlightStickerImageView) selectedStickerView.getContentView()).stickerElement.materialGroup = null;
                ((HighlightStickerImageView) selectedStickerView.getContentView()).stickerElement.stickerColor = 0xff000000;
            }

            if ("Wreaths Cover".equals(group)) {
                selectedStickerView.resetLocationWidthContentViewSize((int) (editWidth * 0.8f - ICON_MARGIN), (int) (editWidth * 0.8f - ICON_MARGIN));
                selectedStickerView.setX((int) (editWidth * 0.1f));
                selectedStickerView.setY((int) (editHeight - editWidth * 0.8f) / 2);
            } else if ("highlight_sticker_circle_3.png".equals(sticker.thumb)) {
                selectedStickerView.resetLocationWidthContentViewSize(editWidth, (int) (editWidth * 0.3));
                selectedStickerView.setX(-ICON_MARGIN / 2.0f + 15);
                selectedStickerView.setY((int) (editHeight - editWidth * (float) 0.3) / 2);
            } else {
                selectedStickerView.resetLocationWidthContentViewSize((int) (editWidth * 0.6 + ICON_MARGIN), (int) (editWidth * (float) 0.6 + ICON_MARGIN));
                selectedStickerView.setX(editWidth * 0.2f - ICON_MARGIN / 2.0f - 40);
                selectedStickerView.setY((int) (editHeight - editWidth * (float) 0.6 - ICON_MARGIN) / 2);
            }

            ((HighlightStickerImageView) selectedStickerView.getContentView()).stickerElement.stickerGroup = group;
            ((HighlightStickerImageView) selectedStickerView.getContentView()).stickerElement.stickerName = sticker.stickerImage;
            Bitmap bm = BitmapUtils2.loadAssetBitmap("sticker/" + sticker.stickerImage);
            if (bm == null) {
                bm = BitmapUtils.loadScaledBitmap(ResManager.getInstance().getWidgetFile(sticker.stickerImage).getPath());
            }
            ((HighlightStickerImageView) selectedStickerView.getContentView()).setBitmap(bm);

            lastStickerGroup = group;
            lastStickerName = ((HighlightStickerImageView) selectedStickerView.getContentView()).stickerElement.stickerName;
        }
    }

    /**
     * Gate for closing the text panel. If any text uses a VIP texture or background without the
     * texture product, it opens the rate guide when a rating is due, or the purchase screen
     * otherwise, and returns false so the panel stays open.
     */
    @Override
    public boolean onHide() {

        boolean vipFontUsed = false;
        for (View vk : textViews) {
            if (vk instanceof HighlightOKStickerView) {
                NewHighlightTextElement textElement = ((NewHighlightShaderTextView) ((HighlightOKStickerView) vk).getContentView()).getTextElement();
                if (textElement != null && textElement.fontFx != null) {
                    FontFx fontFx = TemplateManager.getInstance().getFontFx(textElement.fontFx);
                    if (fontFx != null && fontFx.isVip) {
                        if (!DataManager.getInstance().isVipProduct("com.garviria.instories.texture")) {
                            vipFontUsed = true;
                            break;
                        }
                    }
                }

                if (textElement != null && textElement.fontBack != null) {
                    FontBack fontBack = TemplateManager.getInstance().getFontBack(textElement.fontBack);
                    if (fontBack != null && fontBack.isVip) {
                        if (!DataManager.getInstance().isVipProduct("com.garviria.instories.texture")) {
                            vipFontUsed = true;
                            break;
                        }
                    }
                }
            }
        }
        if (vipFontUsed) {
            if (DataManager.getInstance().isRateUsDue()) {
                startActivity(new Intent(this, NewRateGuideActivity.class));
                return false;
            } else {
                Intent intent = new Intent(this, BllV4Activity.class);
                Analytics.logEvent("highlight_付费情况_内购页进入_FontFx");

                intent.putExtra("billingtype", 3);
                intent.putExtra("templateName", "Font Fx");
                intent.putExtra("enterType", 2);
                startActivity(intent);
                return false;
            }
        }
        showTopBar();
        return true;
    }


    /**
     * Reverts the selected sticker to the snapshot taken when the panel opened. A null snapshot
     * name means this panel session added the sticker, so it is removed from the canvas, the lists
     * and the template. Otherwise the element fields, the image and, for material stickers, the
     * texture are reloaded.
     */
    private void applyStickerEdit() {

        if (selectedStickerName == null) {
            HighlightOKStickerView removedView = selectedStickerView;
            if (removedView != null) {
                selectedStickerView = null;
                stickerViews.remove(removedView);
                canvasLayout.removeView(removedView);

                template.highlightStickerElements.remove(((HighlightStickerImageView) removedView.getContentView()).stickerElement);
                elements.remove(((HighlightStickerImageView) removedView.getContentView()).stickerElement);
                return;
            }
        }

        if (selectedStickerView != null) {
            if (((HighlightStickerImageView) selectedStickerView.getContentView()).stickerElement != null) {
                ((HighlightStickerImageView) selectedStickerView.getContentView()).stickerElement.type = selectedStickerType;
                ((HighlightStickerImageView) selectedStickerView.getContentView()).stickerElement.materialName = selectedMaterialName;
                ((HighlightStickerImageView) selectedStickerView.getContentView()).stickerElement.materialGroup = selectedMaterialGroup;
                ((HighlightStickerImageView) selectedStickerView.getContentView()).stickerElement.stickerColor = selectedStickerColor;
                ((HighlightStickerImageView) selectedStickerView.getContentView()).stickerElement.stickerGroup = selectedStickerGroup;
                ((HighlightStickerImageView) selectedStickerView.getContentView()).stickerElement.stickerName = selectedStickerName;

                ((HighlightStickerImageView) selectedStickerView.getContentView()).invalidate();
            } else {
                return;
            }

            Bitmap stickerBitmap = BitmapUtils2.loadAssetBitmap("sticker/" + selectedStickerName);

            if (stickerBitmap == null) {
                stickerBitmap = BitmapUtils.loadScaledBitmap(ResManager.getInstance().getWidgetFile(selectedStickerName).getPath());
            }

            ((HighlightStickerImageView) selectedStickerView.getContentView()).setBitmap(stickerBitmap);

            if (selectedStickerType == STICKER_TYPE_MATERIAL) {
                Bitmap fxBitmap = BitmapUtils2.loadAssetBitmap("fontfx/" + selectedMaterialName);
                if (fxBitmap == null) {
                    ((HighlightStickerImageView) selectedStickerView.getContentView()).setMaterail(BitmapUtils2.decodeSampledFile(ResManager.getInstance().getWidgetFile(selectedMaterialName).getPath(), selectedStickerView.getContentView().getWidth(), selectedStickerView.getContentView().getHeight()));
                } else {
                    ((HighlightStickerImageView) selectedStickerView.getContentView()).setMaterail(BitmapUtils2.loadAssetBitmap("fontfx/" + selectedMaterialName));
                }
            }
        }
    }

    /**
     * Applies the background saved by openBackgroundPanel again; gallery and template snapshots
     * without a name are skipped.
     */
    private void restoreBackground() {
        if (prevBgType == BG_TYPE_COLOR) {
            backgroundColor = prevBgColor;
            backgroundImage.setImageBitmap(null);
            backgroundImage.setBackgroundColor(backgroundColor);
            template.backgroundType = BG_TYPE_COLOR;
            template.backgroundColor = prevBgColor;
        } else if (prevBgType == BG_TYPE_IMAGE) {
            if (TextUtils.isEmpty(prevBgName)) {
                return;
            }
            backgroundImage.setImageBitmap(BitmapUtils.loadScaledBitmap(prevBgName));
            template.background = prevBgName;
            if (backgroundPanel != null) {
                backgroundPanel.clearSelect();
            }
            template.backgroundType = BG_TYPE_IMAGE;
        } else if (prevBgType == BG_TYPE_TEMPLATE && !TextUtils.isEmpty(prevBgName) && !TextUtils.isEmpty(prevBgGroup)) {
            Bitmap backImage = BitmapUtils2.loadSampledAssetBitmap("highlightback/" + prevBgName, editWidth, editHeight);
            if (backImage != null) {
                backgroundImage.setImageBitmap(backImage);
            } else {
                backgroundImage.setImageBitmap(BitmapUtils2.decodeSampledFile(ResManager.getInstance().getWidgetFile(prevBgName).getPath(), editWidth, editHeight));
            }
            template.background = prevBgName;
            template.backgroundGroup = prevBgGroup;
            template.backgroundType = BG_TYPE_TEMPLATE;
        }
    }

    /**
     * Saves the template. Panels are hidden and every view writes its text and location into its
     * element, then fastjson serializes the template. A work overwrites its file, and a new cover
     * gets highwork_<millis>. The cover is the capture cropped to a centered square, named with
     * the same suffix, so highwork_12345 pairs with highcover_12345.
     */
    private void saveWork() {
        hideAllPanels();
        if (template == null) {
            return;
        }
        for (HighlightOKStickerView view : textViews) {
            ((NewHighlightShaderTextView) view.getContentView()).saveText();
            view.saveLocation();
        }

        for (HighlightOKStickerView view : stickerViews) {
            view.saveLocation();
        }

        String templateString = "";
        try {
            templateString = JSON.toJSONString(template);
        } catch (Exception e) {
            e.printStackTrace();
        }
        // An empty string means serialization failed, so nothing is written.
        if (templateString.equals("")) {
            return;
        }

        long id = System.currentTimeMillis();
        String configPath = StoragePaths2.getInstance().getConfigDir() + "highwork_" + id;

        if (templateType == TYPE_WORK) {
            configPath = templatePath;
            FileUtil.writeStringToFile(templateString, configPath);
        } else {
            FileUtil.writeStringToFile(templateString, configPath);
        }

        String coverPath = StoragePaths2.getInstance().getCoverDir() + "highcover_" + id;
        if (templateType == TYPE_WORK) {
            String[] parts = configPath.split("_");
            coverPath = StoragePaths2.getInstance().getCoverDir() + "highcover_" + parts[parts.length - 1];
        }

        FileUtil.writeStringToFile(templateString, configPath);
        Bitmap bitmap = captureCanvasBitmap();
        Bitmap squareBitmap = BitmapUtils.cropCenterSquare(bitmap);

        // A work only updates its files. A new cover also adds a record to the highlight folder,
        // and that record is mirrored into UserWorkManager when legacy storage paths are in use.
        if (templateType == TYPE_WORK) {
            if (!StorageUtils.canUseScopedStorage()) {
                String resolvedCover = StoragePaths.getInstance().resolveCoverPath(coverPath);
                String resolvedConfig = StoragePaths.getInstance().resolveConfigPath(configPath);
                FileUtil.writeStringToFile(templateString, resolvedConfig);
                BitmapUtils2.saveAsPng(squareBitmap, resolvedCover);
            }
        } else {
            UserWorkUnit unit = new UserWorkUnit();
            unit.id = System.currentTimeMillis();
            unit.templateId = highlightId;
            unit.cover = coverPath;
            unit.projectJson = configPath;
            unit.isDir = false;
            unit.isHighlight = true;
            unit.saveDate = System.currentTimeMillis();
            UserWorkStore.getInstance().addToHighlightFolder(unit);
            UserWorkStore.getInstance().saveUserWork();
            if (!StorageUtils.canUseScopedStorage()) {
                UserWorkUnit unit2 = unit.copy();
                String resolvedCover = StoragePaths.getInstance().resolveCoverPath(coverPath);
                String resolvedConfig = StoragePaths.getInstance().resolveConfigPath(configPath);
                unit2.cover = resolvedCover;
                unit2.projectJson = resolvedConfig;
                FileUtil.writeStringToFile(templateString, resolvedConfig);
                BitmapUtils2.saveAsPng(squareBitmap, resolvedCover);
                UserWorkManager.getInstance().addToHighlightFolder(unit2);
                UserWorkManager.getInstance().saveUserWork();
            }
        }


        // IndexHolder(-1) is posted only when a cover image was produced and written.
        if (squareBitmap != null) {
            BitmapUtils2.saveAsPng(squareBitmap, coverPath);
            bitmap.recycle();
            squareBitmap.recycle();
            EventBus.getDefault().post(new IndexHolder(-1));
        }
    }

    /**
     * Exports a capture. With scoped storage it goes to a temp file that is copied into a new
     * gallery entry whose URI is remembered; otherwise it is written as a jpg in the media dir and
     * announced to the media scanner. Success re-enables download after 1 s, shows the path and
     * logs usage; failure re-enables it at once. openMainAfterSave is set first, so a later save
     * on exit opens MainActivity.
     */
    private void saveToGallery() {
        if (templateType == TYPE_WORK) {
            Analytics.logEvent("highlight_\u529f\u80fd\u4f7f\u7528\u7387_\u5de5\u7a0b\u6587\u4ef6_\u70b9\u51fb\u4fdd\u5b58");
        } else if (templateType != TYPE_OTHER && templateType == TYPE_TEMPLATE) {
            Analytics.logEvent("highlight_\u529f\u80fd\u4f7f\u7528\u7387_\u6a21\u677f\u7f16\u8f91_\u70b9\u51fb\u4fdd\u5b58");
        }
        openMainAfterSave = true;
        hideAllPanels();
        Bitmap bitmap = captureCanvasBitmap();
        boolean scopedStorage = StorageUtils.canUseScopedStorage();
        boolean saved = false;
        String savePath;
        if (scopedStorage) {
            savePath = StoragePaths2.getTempImagePath();
            if (BitmapUtils2.saveBitmap(bitmap, savePath) != null) {
                saved = true;
            }
            try {
                Uri uri = StoragePaths2.insertImageToGallery(this);
                // saved stays true only if both the temp write and the copy succeed; the toast
                // then shows the entry's file path.
                saved &= FileUtil.copyToUri(savePath, uri);
                if (saved) {
                    savePath = UriUtils.getPath(this, uri);
                } else {
                    savePath = null;
                }
                if (saved) {
                    StoragePaths2.saveString(PrefKeys.LAST_SAVED_URI, uri.toString());
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        } else {
            savePath = StoragePaths2.getInstance().getMediaDir() + "highlight_" + System.currentTimeMillis() + ".jpg";
            if (BitmapUtils2.saveBitmap(bitmap, savePath) != null) {
                saved = true;
            }
            if (saved) {
                Intent intent = new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE);
                intent.setData(Uri.fromFile(new File(savePath)));
                sendBroadcast(intent);
            }
        }
        if (saved) {
            rlMain.postDelayed(() -> {
                if (!isDestroyed()) {
                    if (btDownload != null) {
                        btDownload.setEnabled(true);
                    }
                }
            }, 1000);
            ToastUtils.show("save to:" + savePath);
            if (templateType == TYPE_WORK) {
                Analytics.logEvent("highlight_\u529f\u80fd\u4f7f\u7528\u7387_\u5de5\u7a0b\u6587\u4ef6_\u4fdd\u5b58\u6210\u529f");
            } else if (templateType != TYPE_OTHER && templateType == TYPE_TEMPLATE) {
                Analytics.logEvent("highlight_\u529f\u80fd\u4f7f\u7528\u7387_\u6a21\u677f\u7f16\u8f91_\u4fdd\u5b58\u6210\u529f");
            }
            logResourceUsage();
        } else {
            btDownload.setEnabled(true);
            ToastUtils.show("save fail");
        }
        bitmap.recycle();
    }

    /**
     * Logs texture, frame group, icon group and template background usage; any error is ignored so
     * that logging cannot break the save.
     */
    private void logResourceUsage() {
        try {
            if (textViews != null) {
                for (HighlightOKStickerView view : textViews) {
                    if (view != null && view.getContentView() != null
                            && view.getContentView() instanceof NewHighlightShaderTextView) {
                        NewHighlightTextElement textElement = ((NewHighlightShaderTextView) view.getContentView()).getTextElement();
                        if (textElement != null && !TextUtils.isEmpty(textElement.fontFx)) {
                            Analytics.logEvent("highlight_\u8d44\u6e90\u4f7f\u7528\u60c5\u51b5_texture_" + textElement.fontFx);
                        }
                    }
                }
            }
            if (nonFrameViews != null) {
                for (HighlightOKStickerView view : stickerViews) {
                    if (view != null && view.getContentView() != null
                            && view.getContentView() instanceof HighlightStickerImageView) {
                        HighlightStickerElement stickerElement = ((HighlightStickerImageView) view.getContentView()).stickerElement;
                        if (stickerElement.stickerGroup != null
                                && (stickerElement.stickerGroup.equalsIgnoreCase("Circle Cover")
                                || stickerElement.stickerGroup.equalsIgnoreCase("Wreaths Cover")
                                || stickerElement.stickerGroup.equalsIgnoreCase("Brush Cover"))) {
                            Analytics.logEvent("highlight_\u8d44\u6e90\u4f7f\u7528\u60c5\u51b5_frame_" + stickerElement.stickerGroup);
                            continue;
                        }
                        if (!TextUtils.isEmpty(stickerElement.stickerGroup)) {
                            Analytics.logEvent("highlight_\u8d44\u6e90\u4f7f\u7528\u60c5\u51b5_icon_" + stickerElement.stickerGroup);
                        }
                    }
                }
            }
            if (template != null && template.backgroundType == BG_TYPE_TEMPLATE && !TextUtils.isEmpty(template.background)) {
                Analytics.logEvent("highlight_\u8d44\u6e90\u4f7f\u7528\u60c5\u51b5_background_" + template.background);
            }
        } catch (Exception e) {
            // ignored
        }
    }

    /**
     * Lowest non-negative id not used by any sticker element; ids 0, 1 and 3 give 2.
     */
    private int nextFreeElementId() {
        Set<Integer> elementIdSet = new HashSet<>();
        for (HighlightStickerElement element : template.highlightStickerElements) {
            int elementId = element.elementId;
            elementIdSet.add(elementId);
        }
        int elementId = 0;
        while (elementIdSet.contains(elementId)) elementId++;
        return elementId;
    }

    //更新图层选择的状态
    private void updateStickerSelection(boolean isShown) {
        // A touch on the selected view sets select false on every view except the selected ones; a
        // touch elsewhere sets select true on every view.
        if (isShown) {
            for (HighlightOKStickerView stickerView : stickerViews) {
                stickerView.setSelect(false);
            }
            if (selectedStickerView != null) {
                selectedStickerView.setSelect(true);
            }
            if (selectedTextView != null) {
                selectedTextView.setSelect(true);
            }
        } else {
            for (HighlightOKStickerView stickerView : stickerViews) {
                stickerView.setSelect(true);
            }
        }
    }

    /**
     * Closes panels in order and clears the selection. The background, sticker and frame panels
     * can refuse to close, which returns false and keeps the selection. With ifShowTextEditPanel
     * true the text panel closes only after onHide's VIP check passes; with false it is left open.
     */
    private boolean hidePanels(boolean ifShowTextEditPanel) {
        if (backgroundPanel != null && backgroundPanel.isShow) {
            if (!backgroundPanel.hideBackgroundPanel()) {
                return false;
            }
        }
        if (colorSelectPanel != null && colorSelectPanel.isShow) {
            colorSelectPanel.hideColorSelectPanel();
        }
        if (textEditPanel != null && !textEditPanel.isHide()) {
            if(ifShowTextEditPanel){
                if(!onHide()){
                    return false;
                }
                textEditPanel.hide();
            }

        }

        if (stickerEditPanel != null && stickerEditPanel.isShow) {
            if (!stickerEditPanel.hideStickerEditPanel(false)) {
                return false;
            }
        }

        if (stickerFramePanel != null && stickerFramePanel.isShow) {
            if (!stickerFramePanel.hideFrameStickerEditPanel(false)) {
                return false;
            }
        }
        for (HighlightOKStickerView okca : textViews) {
            okca.setShowBorderAndIcon(false);
            okca.getContentView().setEnabled(false);
        }
        for (HighlightOKStickerView okca : stickerViews) {
            okca.setShowBorderAndIcon(false);
            okca.getContentView().setEnabled(false);
        }
        selectedTextView = null;
        selectedStickerView = null;
        return true;
    }

    /**
     * Full close, text panel included.
     */
    private boolean hideAllPanels() {
        return hidePanels(true);
    }

    /**
     * Non-centered twin of fitCenteredTextView, with the same 150 by 100 dp size for empty text.
     */
    private void fitTextView(HighlightOKStickerView stickerView) {

        if (stickerView != null && ((StrokeTextView) stickerView.getContentView()).getTextElement().text != null) {

            TextPaint textPaint = new TextPaint(((StrokeTextView) stickerView.getContentView()).getPaint());
            textPaint.setTextSize(DisplayUtils.spToPx(((StrokeTextView) stickerView.getContentView()).getTextSize()));
            StaticLayout layout;

            if (((StrokeTextView) stickerView.getContentView()).getTextElement().text != null && !"".equals(((StrokeTextView) stickerView.getContentView()).getTextElement().text)) {
                layout = TextLayoutUtil.createStaticLayout(textPaint, ((StrokeTextView) stickerView.getContentView()).getTextElement().text,
                        0, ((StrokeTextView) stickerView.getContentView()).getLineSpacingMultiplier(), ((StrokeTextView) stickerView.getContentView()).getLineSpacingExtra());
                int w = (int) Math.ceil(TextLayoutUtil.getMaxLineWidth(layout));
                int h = layout.getHeight();
                stickerView.resetLocationWidthContentViewSize(w, h);
            } else {
                stickerView.resetLocationWidthContentViewSize(DisplayUtils.dpToPx(150), DisplayUtils.dpToPx(100));
            }
        }
    }

    /**
     * Exit path. A sticker in a locked store group, or a VIP sticker texture, text texture or text
     * background, clears hasChanges, so the editor finishes without saving. With changes, it
     * requests storage permission, saves on the UI thread and then either finishes or, after a
     * gallery export, opens MainActivity.
     */
    private void saveAndExit() {

        if (template == null) {
            return;
        }

        List<HighlightStickerElement> stickerList = template.highlightStickerElements;
        if (stickerList != null && stickerList.size() > 0) {
            for (HighlightStickerElement sticker : stickerList) {
                if (sticker.stickerGroup != null && HighlightVipChecks.isHighlightStoreLocked(sticker.stickerGroup)) {
                    hasChanges = false;
                    break;
                }
                if (sticker.materialName != null && sticker.type == 201 && HighlightVipChecks.isVipFont(sticker.materialName)) {
                    hasChanges = false;
                    break;
                }
            }
        }


        List<NewHighlightTextElement> textList = template.highlightTextElements;
        if (textList != null && textList.size() > 0) {
            for (NewHighlightTextElement text : textList) {
                if (text.fontFx != null && text.textType == 1) {
                    if (HighlightVipChecks.isVipFont(text.fontFx)) {
                        hasChanges = false;
                        break;
                    }
                }

                if (text.fontBack != null) {
                    if (HighlightVipChecks.isVipFont(text.fontBack)) {
                        hasChanges = false;
                        break;
                    }
                }
            }
        }

        if (hasChanges) {
            if (permissionRequester == null) {
                permissionRequester = new PermissionRequest(10);
            }
            permissionRequester.setOnGranted(new Runnable() {
                @Override
                public void run() {
                    if (permissionGranted) {
                        EventBus.getDefault().post(new SdCardPermissionChangedEvent());
                    }

                    exportDone = true;

                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            saveWork();

                            if (openMainAfterSave) {
                                Intent intent = new Intent(HighlightEditActivity.this, MainActivity.class);
                                intent.putExtra("showType", 23);
                                startActivity(intent);
                            } else {
                                finish();
                            }
                        }

                    });

                }
            });
            permissionRequester.requestPermissions(this, "android.permission.WRITE_EXTERNAL_STORAGE");
        } else {
            finish();
        }

    }

    /**
     * Shows a fading tip at the top of the canvas. The view is created once, and its padding and
     * rounded white background are set after layout, when its height is known, with a radius of
     * half that height. Each call fades it out over 1 s after a 500 ms delay.
     */
    private void showTip(String tip) {
        if (tipView == null) {
            tipView = new TextView(this);
            FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.WRAP_CONTENT, FrameLayout.LayoutParams.WRAP_CONTENT);
            params.gravity = Gravity.CENTER_HORIZONTAL;
            params.topMargin = DisplayUtils.dpToPx(10);
            tipView.setLayoutParams(params);
            tipView.setTextSize(15);
            tipView.setTextColor(Color.BLACK);
            tipView.setBackgroundColor(Color.WHITE);
            canvasLayout.addView(tipView);
            tipView.post(() -> {
                tipView.setPadding((int) (tipView.getHeight() / 2.0f), 0, (int) (tipView.getHeight() / 2.0f), 0);
                // 圆角背景，半径为高度的一半
                int radius = (int) (tipView.getHeight() / 2.0f);
                float[] radii = new float[8];
                for (int i = 0; i < radii.length; i++) {
                    radii[i] = radius;
                }
                RoundRectShape shape = new RoundRectShape(radii, null, null);
                ShapeDrawable drawable = new ShapeDrawable(shape);
                drawable.getPaint().setColor(Color.WHITE);
                drawable.getPaint().setStyle(Paint.Style.FILL);
                tipView.setBackground(drawable);
            });
        }
        tipView.setText(tip);
        tipView.setAlpha(1f);
        ObjectAnimator animator = ObjectAnimator.ofFloat(tipView, "alpha", 1f, 0f);
        animator.setDuration(1000);
        animator.setStartDelay(500);
        animator.start();
    }

    /**
     * Back closes the topmost open panel through that panel's own back path; with no panel open it
     * runs saveAndExit.
     */
    @Override
    public void onBackPressed() {
        if (backgroundPanel != null && backgroundPanel.isShow) {
            backgroundPanel.backHideBackgroundPanel();
            return;
        }
        if (colorSelectPanel != null && colorSelectPanel.isShow) {
            onBack();
            return;
        }

        if (stickerEditPanel != null && stickerEditPanel.isShow) {
            stickerEditPanel.hideStickerEditPanel(true);
            return;
        }
        if (stickerFramePanel != null && stickerFramePanel.isShow) {
            stickerFramePanel.backFrameStickerEditPanel();
            return;
        }
        saveAndExit();
    }


    /**
     * Debounce: every call updates lastClickTime, so of taps at 0, 150 and 300 ms only the first
     * runs, because each later tap comes less than 200 ms after the one before.
     */
    @Override
    public void onClick(View v) {
        long curTime = System.currentTimeMillis();
        long lastTime = lastClickTime;
        lastClickTime = curTime;
        if (curTime - lastTime < 200) {
            return;
        }
        switch (v.getId()) {
            case R.id.bt_back:
                saveAndExit();
                break;
            case R.id.bt_preview:

                showPreview();
                break;
            case R.id.bt_download:

                getSavePanel().show();
                break;
            case R.id.bt_background:
                openBackgroundPanel();
                break;
            case R.id.bt_text:
                hasChanges = true;
                addNewTextElement();
                break;
            case R.id.bt_sticker:
                hasChanges = true;
                openStickerPanel();
                break;
            case R.id.bt_frame:
                hasChanges = true;
                openFramePanel();
                break;
            case R.id.container:
                hideAllPanels();

                break;
            case R.id.image_preview_turn:
                togglePreviewMode();
                break;
            // Cut: blocked until the cut screen returns without success. After permission, the
            // canvas is captured on a background thread, saved as a temporary png in the user temp
            // dir, and passed to LogoCutActivity; its result deletes the file.
            case R.id.iv_to_cut:
                if (!cutAllowed) {
                    return;
                }
                cutAllowed = false;
                hideAllPanels();
                if (permissionRequester == null) {
                    permissionRequester = new PermissionRequest();
                }
                permissionRequester.setOnGranted(() -> {
                    if (permissionGranted) {
                        EventBus.getDefault().post(new SdCardPermissionChangedEvent());
                    }

                    exportDone = true;

                    if (FROM_LOGO_MAKE.equals(fromType)) {
                        Analytics.logEditPageEvent("Logo_Make_Highlight_完成");
                    }

                    ThreadUtils.runAsync(() -> {

                        Bitmap capture = BitmapCapture.capture(canvasLayout);

                        String imageName = "highlight_temp_" + System.currentTimeMillis() + ".png";
                        String imagePath = UserDataManager.getInstance().getTempDir() + imageName;
                        FileUtil.saveBitmapPng(capture, imagePath);

                        Analytics.logEditPageEvent("Logo_Make_裁剪页_进入");
                        Intent intent = new Intent(this, LogoCutActivity.class);
                        intent.putExtra("imagePath", imagePath);
                        intent.putExtra("fromType", "From_LOGO_MAKE");
                        startActivityForResult(intent, REQUEST_CODE_LOGO_CUT);
                    });
                });
                permissionRequester.requestPermissions(this, "android.permission.WRITE_EXTERNAL_STORAGE");
                break;
            default:
                break;
        }

    }


    /**
     * Collects every view under the screen point into overlappingViews, then reports whether the
     * point hits the selected sticker or, when no sticker is selected, the selected text.
     */
    public boolean isTouchOnSticker(float x, float y) {
        overlappingViews.clear();
        for (int i = 0; i < canvasLayout.getChildCount(); i++) {
            View view = canvasLayout.getChildAt(i);
            if (view instanceof HighlightOKStickerView && isPointInView(view, x, y)) {
                overlappingViews.add((HighlightOKStickerView) view);
            }
        }
        if (selectedStickerView == null && selectedTextView == null) {
            return false;
        }
        if (selectedStickerView != null) {
            if (isPointInView(selectedStickerView, x, y)) {
                return true;
            }
        } else if (selectedTextView != null) {
            if (isPointInView(selectedTextView, x, y)) {
                return true;
            }
        }
        return false;
    }

    /**
     * True when the point lies in the top-left or top-right ICON_MARGIN square of the selected
     * sticker.
     */
    public boolean isTouchOnDeleteIcon(float x, float y) {
        if (selectedStickerView == null) {
            return false;
        }

        int[] location = new int[2];
        selectedStickerView.getLocationOnScreen(location);

        // 左上角图标区域
        if (x >= location[0] && x <= location[0] + ICON_MARGIN && y >= location[1] && y <= location[1] + ICON_MARGIN) {
            return true;
        }

        // 右上角图标区域
        if (x >= location[0] + selectedStickerView.getWidth() - ICON_MARGIN && x <= location[0] + selectedStickerView.getWidth() && y >= location[1] + ICON_MARGIN - ICON_MARGIN && y <= location[1] + ICON_MARGIN) {
            return true;
        }

        return false;
    }

    /**
     * Screen-space bounds test using the view's on-screen position and its layout width and
     * height.
     */
    private boolean isPointInView(View view, float x, float y) {
        int[] location = new int[2];
        view.getLocationOnScreen(location);
        return x >= location[0] && x <= location[0] + view.getWidth() && y >= location[1] && y <= location[1] + view.getHeight();
    }


    /**
     * Before normal dispatch, each ACTION_DOWN updates the selection marks, and a down on the
     * selected sticker's icon squares also unmarks text views; ACTION_UP marks text views again.
     * An exception from dispatch is swallowed and the event reported as unhandled.
     */
    @Override
    public boolean dispatchTouchEvent(MotionEvent event) {
        if (event.getAction() == MotionEvent.ACTION_DOWN) {
            if (isTouchOnSticker(event.getRawX(), event.getRawY())) {
                updateStickerSelection(true);
            } else {
                updateStickerSelection(false);
            }
            if (isTouchOnDeleteIcon(event.getRawX(), event.getRawY())) {
                for (HighlightOKStickerView stickerView : textViews) {
                    stickerView.setSelect(false);
                }
            }
        } else if (event.getAction() == MotionEvent.ACTION_UP) {
            for (HighlightOKStickerView stickerView : textViews) {
                stickerView.setSelect(true);
            }
        }
        try {
            return super.dispatchTouchEvent(event);
        } catch (Exception e) {
            return false;
        }
    }


    /**
     * Circle centered on the screen with a radius of half the screen width; a quick tap inside it
     * dismisses the preview.
     */
    public boolean isInsideCircle(float x, float y) {
        float radius = DisplayUtils.getScreenWidth() / 2f;
        float centerX = DisplayUtils.getScreenWidth() / 2f;
        float centerY = DisplayUtils.getRealScreenHeight() / 2f;
        return Math.pow(x - centerX, 2) + Math.pow(y - centerY, 2) < radius * radius;
    }


    /**
     * Scales the canvas to the 9:16 box that fits the height left above snapHeightPx, or above the
     * default bars when it is 0, pivoting at the top edge. Example: a 1000 x 1778 canvas with 1600
     * px left on a 1080 screen targets 900 x 1600, a scale of about 0.9 on both axes.
     */
    private void updateCanvasScale(int snapHeightPx) {
        float screenHeight;
        if (snapHeightPx != 0) {
            screenHeight = Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1 ? DisplayUtils.getScreenHeight(this) : DisplayUtils.getRealScreenHeight();
            screenHeight -= snapHeightPx;

        } else {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1) {
                screenHeight = DisplayUtils.getScreenHeight(this) - DisplayUtils.dpToPx(80 + 64);
            } else {
                screenHeight = DisplayUtils.getRealScreenHeight() - DisplayUtils.dpToPx(80 + 64);
            }
        }

        float screenWidth = DisplayUtils.getScreenWidth();

        float ratio = screenWidth / screenHeight;
        float widthProportion = 9f;
        float heightProportion = 16f;
        float whRatio = widthProportion / heightProportion;
        if (ratio > whRatio) {    //比实际的宽
            screenWidth = (int) (widthProportion * screenHeight / heightProportion);
        } else if (ratio < whRatio) {
            screenWidth = DisplayUtils.getScreenWidth();
            screenHeight = DisplayUtils.getScreenWidth() * heightProportion / widthProportion;
        } else {
            screenWidth = DisplayUtils.getScreenWidth();
        }

        canvasLayout.setPivotY(0);
        canvasLayout.setScaleX(screenWidth / editWidth);
        canvasLayout.setScaleY((int) screenHeight / (float) editHeight);
    }

    /**
     * Applies the template background: a gallery path, a solid color, or a template image from
     * background/ assets, falling back to the downloaded file.
     */
    private void applyTemplateBackground() {

        if (template.backgroundType == BG_TYPE_IMAGE) {
            backgroundImage.setImageBitmap(BitmapUtils2.decodeSampledFile(template.background, editWidth, editHeight));
        } else if (template.backgroundType == BG_TYPE_COLOR) {
            backgroundColor = template.backgroundColor;
            backgroundImage.setImageBitmap(null);
            backgroundImage.setBackgroundColor(backgroundColor);
        } else if (template.backgroundType == BG_TYPE_TEMPLATE) {
            Bitmap backImage = BitmapUtils2.loadSampledAssetBitmap("background/" + template.background, editWidth, editHeight);
            if (backImage != null) {
                backgroundImage.setImageBitmap(backImage);
            } else {
                backgroundImage.setImageBitmap(BitmapUtils2.decodeSampledFile(ResManager.getInstance().getWidgetFile(template.background).getPath(), editWidth, editHeight));
            }
        }
    }

    /**
     * Turns a home cover into a template. bgColor takes priority over a named background. An
     * optional circle sticker gets material, color or no fill. An optional sticker gets no fill in
     * black when its group is unavailable, and otherwise material or color, black by default.
     * Optional text uses material or color, black by default.
     */
    private void fillTemplateFromCover() {
        if (!TextUtils.isEmpty(homeStoryCover.content.bgColor)) {
            template.backgroundColor = Color.parseColor(homeStoryCover.content.bgColor);
            template.backgroundType = BG_TYPE_COLOR;
        } else {
            HighlightContent content = homeStoryCover.content;
            template.background = content.bg;
            template.backgroundGroup = content.bgGroup;
            template.backgroundType = BG_TYPE_TEMPLATE;
        }
        template.backgroundLock = homeStoryCover.backgroundLock;

        List<HighlightStickerElement> stickerList = new ArrayList<>();
        if (homeStoryCover.content.circleSticker != null) {
            HighlightStickerElement circleSticker = new HighlightStickerElement();
            circleSticker.stickerName = homeStoryCover.content.circleSticker;
            circleSticker.stickerGroup = homeStoryCover.content.circleStickerGroup;
            if (homeStoryCover.content.circleMaterail != null) {
                circleSticker.type = STICKER_TYPE_MATERIAL;
                circleSticker.materialName = homeStoryCover.content.circleMaterail;
                circleSticker.materialGroup = homeStoryCover.content.circleMaterailGroup;
            } else if (homeStoryCover.content.circleColor != null) {
                circleSticker.type = STICKER_TYPE_COLOR;
                circleSticker.stickerColor = Color.parseColor(homeStoryCover.content.circleColor);
            } else {
                circleSticker.type = STICKER_TYPE_NONE;
            }
            stickerList.add(circleSticker);
        }

        if (homeStoryCover.content.sticker != null && !"".equals(homeStoryCover.content.sticker)) {
            HighlightStickerElement stickerElement = new HighlightStickerElement();
            stickerElement.stickerName = homeStoryCover.content.sticker;
            stickerElement.stickerGroup = homeStoryCover.content.stickerGroup;

            if (stickerElement.stickerGroup != null && !TemplateManager.getInstance().isGroupAvailable(homeStoryCover.content.stickerGroup)) {
                stickerElement.type = STICKER_TYPE_NONE;
                stickerElement.stickerColor = 0xff000000;
            } else {
                if (homeStoryCover.content.stickerMaterail != null && !"".equals(homeStoryCover.content.stickerMaterail)) {
                    stickerElement.type = STICKER_TYPE_MATERIAL;
                    stickerElement.materialName = homeStoryCover.content.stickerMaterail;
                    stickerElement.materialGroup = homeStoryCover.content.materailGroup;
                } else {
                    stickerElement.type = STICKER_TYPE_COLOR;
                    stickerElement.stickerColor = TextUtils.isEmpty(homeStoryCover.content.stickerColor) ? 0xff000000 : Color.parseColor(homeStoryCover.content.stickerColor);
                }
            }
            stickerList.add(stickerElement);
        }
        template.highlightStickerElements = stickerList;

        if (homeStoryCover.content.text != null && !"".equals(homeStoryCover.content.text)) {
            List<NewHighlightTextElement> textList = new ArrayList<>();
            NewHighlightTextElement textElement = new NewHighlightTextElement();
            textElement.text = homeStoryCover.content.text;
            textElement.fontName = homeStoryCover.content.fontName;
            int defaultFontSize = 25;
            // A zero size falls back to 25 sp. Otherwise template pixels are divided by
            // editScale and turned into rounded sp. Example: 120 / 1.2 = 100 px, which at scale
            // density 2.5 is 40 sp.
            textElement.fontSize = homeStoryCover.content.textSize == 0 ? defaultFontSize : DisplayUtils.pxToSpRounded(Float.valueOf(homeStoryCover.content.textSize) / editScale);
            if (homeStoryCover.content.textMaterail != null && !"".equals(homeStoryCover.content.textMaterail)) {
                textElement.fontFx = homeStoryCover.content.textMaterail;
                textElement.textType = 1;
                textElement.materialGroup = homeStoryCover.content.materailGroup;
            } else {
                textElement.textColor = TextUtils.isEmpty(homeStoryCover.content.textColor) ? 0xff000000 : Color.parseColor(homeStoryCover.content.textColor);
                textElement.textType = 0;
            }
            textList.add(textElement);
            template.highlightTextElements = textList;
        }
    }

    /**
     * Hides panels and selection borders before capturing, so they are left out of the image.
     */
    private Bitmap captureCanvasBitmap() {
        hideAllPanels();

        return BitmapCapture.capture(canvasLayout);
    }

    /**
     * Opens the preview. It captures the canvas and shows it behind a circular mask whose radius
     * is half the group width, makes a 55 dp circular icon for the alternate layout, and slides
     * the group up from below the screen over 300 ms.
     */
    private void showPreview() {
        previewMode = 0;
        circleMaskView.setPiercePosition(previewGroup.getWidth() / 2, previewGroup.getHeight() / 2,
                previewGroup.getWidth() / 2, Color.BLACK);

        Bitmap previewImgBitmap = captureCanvasBitmap();
        if (previewImgBitmap != null) {
            Glide.with(previewImageView).load(previewImgBitmap).into(previewImageView);
        }
        Bitmap previewIconBitmap = BitmapUtils.cropToCircle(previewImgBitmap, DisplayUtils.dpToPx(55));
        if (previewIconBitmap != null) {
            Glide.with(imageViewPreviewInsIcon).load(previewIconBitmap).into(imageViewPreviewInsIcon);
        }

        relativeLayoutPreViewIns.setVisibility(View.INVISIBLE);
        circleMaskView.setVisibility(View.VISIBLE);
        imageViewPreviewTurn.setImageResource(R.drawable.preview_btn_preview);

        previewMask.setAlpha(0f);
        previewMask.setVisibility(View.VISIBLE);
        previewGroup.setY(DisplayUtils.getRealScreenHeight());
        previewGroup.setVisibility(View.VISIBLE);
        previewGroup.animate().setDuration(300).y(0);
        previewMask.animate().alpha(1f).setDuration(300);
    }

    /**
     * Switches between the circle mask and the alternate layout, along with their toggle icons.
     */
    private void togglePreviewMode() {
        if (previewMode == 0) {
            previewMode = 1;
            relativeLayoutPreViewIns.setVisibility(View.VISIBLE);
            circleMaskView.setVisibility(View.INVISIBLE);
            imageViewPreviewTurn.setImageResource(R.drawable.ins_btn_change);
        } else if (previewMode == 1) {
            previewMode = 0;
            relativeLayoutPreViewIns.setVisibility(View.INVISIBLE);
            circleMaskView.setVisibility(View.VISIBLE);
            imageViewPreviewTurn.setImageResource(R.drawable.preview_btn_preview);
        }
    }

    /**
     * Marks the rating as requested so onResume can complete it, then opens the store app page for
     * this package, or the web page when no app handles the first intent.
     */
    private void rateApp() {

        DataManager.getInstance().setRateUsFlag(100000);
        rateRequested = true;

        Uri uri = Uri.parse("market://details?id=" + getPackageName());
        Intent intent = new Intent(Intent.ACTION_VIEW, uri);
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        try {
            startActivity(intent);
        } catch (ActivityNotFoundException exp) {
            Uri storeUri = Uri.parse("https://play.google.com/store/apps/details?id=" + getPackageName());
            Intent storeIntent = new Intent(Intent.ACTION_VIEW, storeUri);
            storeIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            startActivity(storeIntent);
        }


    }

    @Override
    public void oneBgPurchase(String templateName) {

    }

    /**
     * Opens the purchase screen for a locked sticker or frame group. enterFrom depends on the type
     * and on the logo flow, and a null name does nothing.
     */
    @Override
    public void onePurchase(String templateName, StickerEditPanel.Type type) {
        if (templateName == null) {
            return;
        }
        Intent intent = new Intent(this, BllV4Activity.class);
        if (type == StickerEditPanel.Type.STICKER) {
            if (FROM_LOGO_MAKE.equals(fromType)) {
                intent.putExtra("enterFrom", "enter_from_highlight_logo_icon");
            } else {
                intent.putExtra("enterFrom", "enter_from_highlight_icon");
            }
        } else if (type == StickerEditPanel.Type.FRAME) {
            if (FROM_LOGO_MAKE.equals(fromType)) {
                intent.putExtra("enterFrom", "enter_from_highlight_logo_frame");
            } else {
                intent.putExtra("enterFrom", "enter_from_highlight_frame");
            }
        }
        intent.putExtra("enterType", 2);
        intent.putExtra("templateName", templateName);
        startActivity(intent);
    }

    public void onTipMessage(String message) {

    }

    /**
     * Requests storage permission, then exports to the gallery on the UI thread.
     */
    @Override
    public void saveToAlbum() {
        if (permissionRequester == null) {
            permissionRequester = new PermissionRequest(10);
        }
        permissionRequester.setOnGranted(new Runnable() {
            @Override
            public void run() {
                if (permissionGranted) {
                    EventBus.getDefault().post(new SdCardPermissionChangedEvent());
                }
                exportDone = true;
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        saveToGallery();
                    }
                });
            }
        });
        permissionRequester.requestPermissions(this, "android.permission.WRITE_EXTERNAL_STORAGE");
    }

    @Override
    public void closeSavePanel() {

    }

    @Override
    public void shareTemplateToFriend() {

    }

    @Override
    public void shareToInstagram() {

    }

    @Override
    public void shareToOtherPlatform() {

    }

    @Override
    public void shareToSnapchat() {

    }

    /**
     * Prompts from panels appear as the fading canvas tip.
     */
    @Override
    public void showPrompt(String prompt) {
        showTip(prompt);
    }
}
