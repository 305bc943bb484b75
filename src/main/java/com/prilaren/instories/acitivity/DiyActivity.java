/*
 * Drives the editor for one highlight cover. It loads a template description: a bundled config for
 * a new work, a saved project for a re-edit, or an empty one for a free-form design. It fetches
 * the backgrounds, sticker images and fonts the template needs, then turns each element into a
 * draggable view on a canvas of fixed proportions. Image and shape stickers become DiyStickerView
 * wrappers and text becomes OKStickerView wrappers; stickerViews, the container's child order and
 * highlightTemplate.elements are kept in step so that stacking on screen and element order agree.
 * Panels and dialogs report back through the callback interfaces, and download completions arrive
 * as EventBus events that must be counted down before restoreElements builds the views. Saving
 * copies every view's position back into its element, then either rebuilds the elements at 1080 by
 * 1920 in a hidden container and writes that as an image, or serializes the template as JSON with
 * a cover picture.
 */
package com.prilaren.instories.acitivity;

import android.Manifest;
import android.animation.Animator;
import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.GradientDrawable;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AppCompatActivity;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.Unbinder;

import com.airbnb.lottie.LottieAnimationView;
import com.alibaba.fastjson.JSON;
import com.bumptech.glide.Glide;
import com.prilaren.instories.R;
import com.prilaren.instories.acitivity.billingsactivity.BllOnlyProActivity;
import com.prilaren.instories.acitivity.billingsactivity.BllV3Activity;
import com.prilaren.instories.configmodel.FilterList;
import com.prilaren.instories.configmodel.FontBack;
import com.prilaren.instories.configmodel.FontFx;
import com.prilaren.instories.configmodel.SingleTemplate;
import com.prilaren.instories.configmodel.Sticker;
import com.prilaren.instories.configmodel.StickerFx;
import com.prilaren.instories.configmodel.TemplateGroup;
import com.prilaren.instories.configmodel.UserWorkUnit;
import com.prilaren.instories.dialog.FirstSaveTipDialog;
import com.prilaren.instories.dialog.DialogCallback;
import com.prilaren.instories.dialog.SaveShareDialog;
import com.prilaren.instories.dialog.FollowTipDialog;
import com.prilaren.instories.dialog.HighlightTipDialog;
import com.prilaren.instories.dialog.RateTipDialog;
import com.prilaren.instories.dialog.rateus.RateUsDialog;
import com.prilaren.instories.enums.ShareType;
import com.prilaren.instories.download.DownloadState;
import com.prilaren.instories.download.DownloadTask2;
import com.prilaren.instories.event.NameHolder;
import com.prilaren.instories.event.IndexHolder;
import com.prilaren.instories.event.ReloadFavoriteEvent;
import com.prilaren.instories.event.ScaleTask;
import com.prilaren.instories.manager.FontManager;
import com.prilaren.instories.manager.UserDataManager;
import com.prilaren.instories.manager.TemplateManager;
import com.prilaren.instories.manager.DataManager;
import com.prilaren.instories.manager.StoragePaths2;
import com.prilaren.instories.manager.Analytics;
import com.prilaren.instories.mediaselector.config.PictureMimeType;
import com.prilaren.instories.mediaselector.entity.LocalMedia;
import com.prilaren.instories.mediaselector.PictureSelector;
import com.prilaren.instories.parser.TemplateJsonParser;
import com.prilaren.instories.panels.backcolorchangepanel.BackColorChangePanel;
import com.prilaren.instories.panels.backcolorchangepanel.NewBackColorChangePanel;
import com.prilaren.instories.panels.diypanel.DiyPanel;
import com.prilaren.instories.panels.fontlistpanel.FontListPanel;
import com.prilaren.instories.panels.savepanel.SingleTemplateSavePanel;
import com.prilaren.instories.panels.sharepanel.ShareTipPanel;
import com.prilaren.instories.panels.stickerpanel.StickerEditPanel;
import com.prilaren.instories.panels.textpanel.TextEditPanel;
import com.prilaren.instories.manager.SelectedMedia;
import com.prilaren.instories.manager.ResManager;
import com.prilaren.instories.util.MediaRectUtils;
import com.prilaren.instories.util.DisplayUtils;
import com.prilaren.instories.util.PermissionRequest;
import com.prilaren.instories.util.ShareHelper;
import com.prilaren.instories.util.BitmapUtils;
import com.prilaren.instories.util.ImageBlendUtils;
import com.prilaren.instories.util.ToastUtils;
import com.prilaren.instories.util.ThreadUtils;
import com.prilaren.instories.util.BitmapCapture;
import com.prilaren.instories.util.FileUtil;
import com.prilaren.instories.util.SoftKeyboardWatcher;
import com.prilaren.instories.util.InputMethodUtils;
import com.prilaren.instories.util.AppUtil;
import com.prilaren.instories.template.entity.FavoriteTemplate;
import com.prilaren.instories.template.entity.HighlightBaseElement;
import com.prilaren.instories.template.entity.HighlightConstraints;
import com.prilaren.instories.template.entity.HighlightTemplate;
import com.prilaren.instories.template.entity.HighlightTextElement;
import com.prilaren.instories.template.entity.MediaElement;
import com.prilaren.instories.template.entity.StickerElement;
import com.prilaren.instories.template.entity.StickerModel;
import com.prilaren.instories.widget.CircleMaskView;
import com.prilaren.instories.widget.DiyStickerView;
import com.prilaren.instories.widget.HighlightShaderTextView;
import com.prilaren.instories.widget.OKCurvesValue;
import com.prilaren.instories.widget.OKStickerView;
import com.prilaren.instories.widget.StickerImageView;
import com.prilaren.instories.widget.TopControllView;

import java.io.File;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class DiyActivity extends AppCompatActivity implements View.OnClickListener, DiyPanel.DiyPanelCallback,
        StickerEditPanel.StickerEditPanelCallback, BackColorChangePanel.BackColorChangeCallback,
        TextEditPanel.TextEditPanelCallback,
        DiyStickerView.OnOperationListener, TopControllView.TopControllViewCallback, OKStickerView.OnOperationListener,
        SaveShareDialog.SaveShareListener, FollowTipDialog.FollowTipListener, TextWatcher,
        HighlightTipDialog.HighlightTipListener,
        FontListPanel.FontListPanelCallback, RateTipDialog.RateTipListener,
        SingleTemplateSavePanel.SavePanelCallback, ShareTipPanel.ShareTipPanelCallback,
        NewBackColorChangePanel.NewBackColorChangeCallback {
    /**
     * Request code for the purchase page opened from trySave; its result in onActivityResult may
     * open the rating tip when the group is still not bought.
     */
    public static final int REQUEST_BILLING = 1099;

    /**
     * Template kinds read from the templateType extra and stored in the template. TYPE_DIY starts
     * from an empty element list and hides the favorite button and the highlight circle;
     * TYPE_LOCAL only changes how the sticker panel is built.
     */
    public final static int TYPE_DIY = 100;
    public final static int TYPE_LOCAL = 200;
    /**
     * Request code shared by openFilterEditor and openFilterEditorForImage; onActivityResult hands
     * the result to applyFilterResult.
     */
    public final static int REQUEST_PHOTO_FILTER = 0x440;

    /**
     * Static, so these counts run across every editor opened in the same process; they only number
     * the analytics events sent in onCreate and onSave.
     */
    private static int saveCount;
    private static int enterCount;

    @BindView(R.id.main_view)
    RelativeLayout mainView;
    @BindView(R.id.lock_flag)
    ImageView lockFlag;

    @BindView(R.id.content_view)
    RelativeLayout contentView;
    private FrameLayout stickerContainer;
    private FrameLayout renderContainer;
    @BindView(R.id.resutlt_container)
    FrameLayout resultContainer;

    @BindView(R.id.diy_container)
    RelativeLayout diyPanelContainer;

    @BindView(R.id.diy_add)
    ImageView diyAdd;
    @BindView(R.id.edit_back)
    ImageView backBtn;
    @BindView(R.id.edit_save)
    ImageView saveBtn;
    @BindView(R.id.preview_btn)
    ImageView previewBtn;
    @BindView(R.id.favorite_btn)
    ImageView favoriteBtn;

    @BindView(R.id.loading_view)
    LottieAnimationView loadingIndicatorView;

    @BindView(R.id.preview_group)
    RelativeLayout previewGroup;
    @BindView(R.id.preview_imageview)
    ImageView previewImageView;
    @BindView(R.id.preview_circle_view)
    CircleMaskView circleMaskView;
    @BindView(R.id.preview_mask)
    View previewMask;

    private Unbinder unbinder;
    private ShareHelper shareHelper;

    /**
     * Every editable sticker view on the canvas, in creation order; addedViews holds only those
     * the user added in this session, and its size is one sign that the project changed.
     */
    private List<View> stickerViews = new ArrayList<>();
    private List<View> addedViews = new ArrayList<>();
    //触摸过的view，用于切换选择
    private List<View> touchedViews = new ArrayList<>();
    /**
     * Chosen share target. It is set just before onShare or the share tip panel, read by onSave to
     * decide whether to share the written file, and reset to NONE when onSave ends.
     */
    private ShareType shareType = ShareType.NONE;

    /**
     * Two-pixel lines through the canvas centre, shown only while a dragged sticker is snapped to
     * that axis.
     */
    private View horizontalGuide;
    private View verticalGuide;

    private int templateId;
    private String templatePath;
    private String groupName;
    private int templateType;

    /**
     * 0 opens a new work from a bundled template, 1 re-edits a saved project at templatePath; a
     * re-edit counts as edited from the start and overwrites its project file on save.
     */
    private int workType;
    /**
     * Passed back unchanged in the IndexHolder event posted after the cover file is written; -1
     * when the extra is absent.
     */
    private int selectPos;

    private HighlightTemplate highlightTemplate;

    private PermissionRequest permissionHelper;

    /**
     * Canvas size in screen pixels, fixed in initCanvas; centre snapping, default sticker sizes
     * and the layout of new works all use these.
     */
    private int canvasWidth;
    private int canvasHeight;
    /**
     * canvasWidth divided by 750, handed to every on-canvas text view so that font sizes follow
     * the canvas width.
     */
    private float scale;

    private TopControllView topControlView;
    /**
     * Current selection. The tap handlers set one and clear the other, and most callbacks act only
     * on the view held here.
     */
    private DiyStickerView selectedDiyView;
    private OKStickerView selectedOKView;

    /**
     * Set from the group's product identifier in gotoSelectPhoto; onSave reads it to choose
     * between the paid and free save counters.
     */
    private boolean isPaidGroup;
    /**
     * Crop option given to the photo picker; it starts true and diyAddImageClick turns it off.
     */
    private boolean enableCrop = true;

    private StickerEditPanel stickerEditPanel;

    private DiyPanel diyPanel;
    private TextEditPanel textEditPanel;
    private FontListPanel fontListPanel;

    private BackColorChangePanel backColorPanel;

    /**
     * While true, the save button opens a purchase page instead, saveWork writes nothing and
     * preview is hidden; a purchase seen in onResume or onReloadPurchase clears it.
     */
    private boolean isLocked;
    /**
     * Becomes true at the end of restoreElements. Before that, sticker and font download events
     * count toward the initial load; afterwards they refresh the panels and re-apply pending
     * choices.
     */
    private boolean templateLoaded;
    /**
     * Set when a photo sticker's replace control opens the gallery, so the picked image replaces
     * the selected photo instead of being added as a new one; onActivityResult clears it.
     */
    private boolean replacingImage;
    /**
     * Keeps onHide and stickerOnHide from opening the purchase page more than once; onResume
     * clears it, so the prompt can show once more after each return.
     */
    private boolean billingShown;
    /**
     * Set when the rating prompt sends the user to the store; the next onResume treats the return
     * as the unlock step for this group.
     */
    private boolean openedMarket;
    /**
     * Tells the color panel callbacks whether a picked color goes to the text background (true) or
     * to the text color (false).
     */
    private boolean colorfulBackMode = false;
    /**
     * True once the user has changed the work; exitEditor saves only when this is set or the work
     * is a re-edit.
     */
    private boolean edited;

    private SingleTemplateSavePanel savePanel;
    private ShareTipPanel shareTipPanel;
    private NewBackColorChangePanel newBackColorPanel;

    private boolean isFavorite;

    /**
     * Finger Y at ACTION_DOWN on the preview mask, the origin for measuring the drag distance.
     */
    private float touchStartY;

    private boolean isMaskWhite;
    /**
     * Last font picked in either font panel, kept so that a font download finishing later can
     * still be applied to the selected text.
     */
    private String selectedFontName;
    /**
     * Text effect, text background or sticker texture waiting on a texture download; the download
     * handler re-applies whichever matches the arriving file. Picking one of these three kinds
     * clears the other two, while the pending sticker is cleared by none of them.
     */
    private FontFx pendingFontFx;
    private FontBack pendingFontBack;
    private Sticker pendingSticker;
    private String pendingStickerGroup;
    /**
     * Circle as wide as the canvas, centred over it, shown only while a sticker is dragged or
     * scaled; it is attached to the layout for non-DIY templates only.
     */
    private View highlightCircle;

    private String stickerFxGroup;
    private String stickerFxName;

    /**
     * Set in prepareElements when a saved photo's filtered copy and its source file are both gone;
     * restoreElements then shows a toast.
     */
    private boolean srcMissing;

    /**
     * File names already requested for the initial load, so each is fetched once. The count drops
     * as each requested file is reported done, and the first layout runs when it reaches zero.
     */
    private Set<String> pendingDownloads = new HashSet<>();
    private int pendingDownloadCount = 0;

    /**
     * Reads the launch extras, builds the canvas and starts loading the elements. EventBus is
     * registered before prepareElements because the downloads it starts report back through
     * onReceiveDownloadEvent; a failed template load shows an error and finishes before any view
     * is built.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_diy);

        unbinder = ButterKnife.bind(this);

        // This id only picks the bundled config file in loadTemplate; once a template is loaded it
        // is replaced by the template's own templateId.
        templateId = getIntent().getIntExtra("templateId", 0);
        templatePath = getIntent().getStringExtra("templatePath");
        groupName = getIntent().getStringExtra("groupName");
        templateType = getIntent().getIntExtra("templateType", 0);
        workType = getIntent().getIntExtra("workType", 0);
        selectPos = getIntent().getIntExtra("selectPos", -1);
        isFavorite = getIntent().getBooleanExtra("isFavorite", false);
        isLocked = getIntent().getBooleanExtra("isLock", false);
        isMaskWhite = getIntent().getBooleanExtra("isMaskWhite", false);

        EventBus.getDefault().register(this);

        // A null template here means the config could not be parsed or workType was neither 0 nor
        // 1.
        if (templateType != TYPE_DIY) {
            loadTemplate();
            if (highlightTemplate == null) {
                ToastUtils.show(getString(R.string.diy_error));
                finish();
                return;
            }
        } else {
            // The field is still null on a fresh start, so a DIY session always begins with an
            // empty, DIY-typed element list.
            if (highlightTemplate == null) {
                highlightTemplate = new HighlightTemplate();
                highlightTemplate.templateType = TYPE_DIY;
                highlightTemplate.elements = new ArrayList<>();
            }
        }
        templateId = highlightTemplate.templateId;
        // initViews wires the buttons; the steps after it need initCanvas first, since it sets
        // canvasWidth and canvasHeight and creates stickerContainer, which the guide lines, the
        // control bar and every element view are added to.
        initViews();
        initCanvas();
        addGuideLines();
        addTopControl();

        prepareElements();
        setupPreviewDrag();
        setupKeyboardListener();

        shareHelper = new ShareHelper(this);

        // Counted per group before anything is edited, so opening the editor alone already counts
        // as one edit for that group.
        UserDataManager.getInstance().increaseEditTimes(groupName);

        // A re-edit is marked edited at once so that leaving through the back button always writes
        // the project again.
        if (workType == 0) {
            Analytics.sendEvent("Highlight完成率_新进入编辑_新进入编辑");
        } else if (workType == 1) {
            Analytics.sendEvent("Mystory_二次编辑_二次编辑");
            edited = true;
        }

        Analytics.sendEvent("Highlight完成率_总进入编辑_总进入编辑");
        Analytics.sendEvent("模板展示情况_模板编辑_" + groupName + "_cover");
        // enterCount is static, so the event number grows with every editor opened in this
        // process.
        enterCount++;
        Analytics.sendEvent("多次编辑_进入highlight编辑_" + enterCount);
    }

    /**
     * Drops the image selection, hides every edit panel, hides all borders and icons and turns off
     * text input on every text view, then moves the canvas back to its resting position. The text
     * selection is cleared only when the text panel reports hidden; the getTextEditPanel call here
     * also makes sure that panel exists, which the color callbacks rely on.
     */
    private void clearSelection() {
        selectedDiyView = null;
        // With no image selected, updateSelection calls setSelect(true) on every image view.
        updateSelection();

        if (textEditPanel != null && !textEditPanel.isHide()) {
            textEditPanel.hide();
        }
        if (stickerEditPanel != null && !stickerEditPanel.isHide()) {
            stickerEditPanel.hide();
        }
        if (newBackColorPanel != null && !newBackColorPanel.isHide()) {
            newBackColorPanel.hide();
        }

        // Text content views are disabled here, so text takes no typing until a second tap on the
        // selected text enables it again in onStickerClick.
        for (View view : stickerViews) {
            if (view instanceof DiyStickerView) {
                DiyStickerView diyStickerView = (DiyStickerView) view;
                diyStickerView.setShowBorderAndIcon(false);
            } else if (view instanceof OKStickerView) {
                OKStickerView okStickerView = (OKStickerView) view;
                okStickerView.setShowBorderAndIcon(false);
                okStickerView.getContentView().setEnabled(false);
            }
        }

        if (textEditPanel != null && !textEditPanel.isHide()) {
            getTextEditPanel(0).hide();
        }
        if (fontListPanel != null && !fontListPanel.isHide()) {
            getFontListPanel().hide();
        }
        if (getTextEditPanel(0).isHide()) {
            selectedOKView = null;
        }
        // Undoes the upward shift applied while the keyboard or text panel covered the selected
        // text.
        contentView.setY(0);
    }

    /**
     * Called again after resume, keyboard changes and dialog closes, because those can bring the
     * bars back. From KitKat on it hides both the navigation and status bars in sticky immersive
     * mode, so a swipe shows them only briefly.
     */
    private void hideSystemUi() {
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.KITKAT) { // lower api
            getWindow().getDecorView().setSystemUiVisibility(View.GONE);

        } else if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            //for new api versions.
            int uiOptions = View.SYSTEM_UI_FLAG_HIDE_NAVIGATION | View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY | View.SYSTEM_UI_FLAG_FULLSCREEN;
            getWindow().getDecorView().setSystemUiVisibility(uiOptions);
        }
    }

    /**
     * Each guide is two pixels thick and placed one pixel before the centre so that it straddles
     * it; with canvasHeight 1654 the horizontal guide sits at y 826 and covers rows 826 and 827.
     * Both start invisible and the move callbacks show them while snapping.
     */
    private void addGuideLines() {
        horizontalGuide = new View(this);
        FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, 2);
        horizontalGuide.setBackgroundColor(0xffcccccc);
        horizontalGuide.setLayoutParams(params);
        horizontalGuide.setX(0);
        horizontalGuide.setY(canvasHeight / 2 - 1);
        stickerContainer.addView(horizontalGuide);

        verticalGuide = new View(this);
        FrameLayout.LayoutParams params2 = new FrameLayout.LayoutParams(2, ViewGroup.LayoutParams.MATCH_PARENT);
        verticalGuide.setBackgroundColor(0xffcccccc);
        verticalGuide.setY(0);
        verticalGuide.setX(canvasWidth / 2 - 1);
        verticalGuide.setLayoutParams(params2);
        stickerContainer.addView(verticalGuide);

        horizontalGuide.setVisibility(View.INVISIBLE);
        verticalGuide.setVisibility(View.INVISIBLE);
    }

    /**
     * Fits a canvas whose width-to-height ratio is 0.5622189 on screen, limited by width on narrow
     * screens and by height otherwise, and centres the shadow image, the white canvas and the
     * circle in contentView. Example on a 1080 by 2340 screen with dp2px(40) equal to 110:
     * 1080/2340 is 0.46, below the ratio, so containerWidth is 970, canvasWidth 930, canvasHeight
     * 930 / 0.5622189 = 1654 and containerHeight 970 / 0.5846373 = 1659.
     */
    private void initCanvas() {
        // containerWidth/containerHeight size the shadow behind the canvas
        int containerWidth;
        int containerHeight;
        if ((float) DisplayUtils.getScreenWidth() / DisplayUtils.screenHeight() < 0.5622189f) {
            containerWidth = DisplayUtils.getScreenWidth() - DisplayUtils.dp2px(40f);
            canvasWidth = containerWidth - 40;
            canvasHeight = (int) (canvasWidth / 0.5622189f);
            containerHeight = (int) (containerWidth / 0.5846373f);
        } else {
            containerHeight = DisplayUtils.screenHeight() - DisplayUtils.dp2px(130f);
            canvasHeight = containerHeight - 40;
            canvasWidth = (int) (canvasHeight * 0.5622189f);
            containerWidth = (int) (containerHeight * 822 / 1406.0f);
        }

        // Example: canvasWidth 930 gives scale 1.24, so text of size 24 in the template is drawn
        // 1.24 times as large.
        scale = canvasWidth / 750f;
        // The shadow is added before the canvas so that it draws behind it.
        ImageView imageView = new ImageView(this);
        RelativeLayout.LayoutParams relaLayoutParams = new RelativeLayout.LayoutParams(containerWidth, containerHeight);
        relaLayoutParams.addRule(RelativeLayout.CENTER_IN_PARENT);
        imageView.setLayoutParams(relaLayoutParams);
        imageView.setBackground(getResources().getDrawable(R.drawable.template_shadow));
        contentView.addView(imageView);

        stickerContainer = new FrameLayout(this);
        RelativeLayout.LayoutParams relativeLayoutParams = new RelativeLayout.LayoutParams(canvasWidth,
                canvasHeight);
        relativeLayoutParams.addRule(RelativeLayout.CENTER_IN_PARENT);
        stickerContainer.setLayoutParams(relativeLayoutParams);
        stickerContainer.setBackgroundColor(0xffffffff);
        contentView.addView(stickerContainer);

        contentView.setOnClickListener(this);

        highlightCircle = new View(this);
        // A square of canvasWidth with a corner radius of half its side, so the drawable becomes a
        // circle filling the canvas width.
        RelativeLayout.LayoutParams relativeLayoutParams2 = new RelativeLayout.LayoutParams(canvasWidth, canvasWidth);
        relativeLayoutParams2.addRule(RelativeLayout.CENTER_IN_PARENT);
        highlightCircle.setLayoutParams(relativeLayoutParams2);
        highlightCircle.setBackground(getResources().getDrawable(R.drawable.shape_highlight_circle));
        ((GradientDrawable) highlightCircle.getBackground()).setCornerRadius(canvasWidth / 2);
        // DIY templates never attach the circle; later visibility changes still reach the detached
        // view but show nothing.
        if (templateType != TYPE_DIY) {
            contentView.addView(highlightCircle);
        }
        highlightCircle.setVisibility(View.INVISIBLE);

        // Keeps the loading animation above the views just added to contentView.
        contentView.bringChildToFront(loadingIndicatorView);

        // Fixed 1080 by 1920 container inside the hidden result container; renderHighlight
        // rebuilds the elements here at that size and onSave captures it as the saved image.
        renderContainer = new FrameLayout(this);
        FrameLayout.LayoutParams frameLayoutParams = new FrameLayout.LayoutParams(1080, 1920);
        renderContainer.setLayoutParams(frameLayoutParams);
        renderContainer.setBackgroundColor(0xffffffff);
        resultContainer.addView(renderContainer);
        resultContainer.setVisibility(View.INVISIBLE);
    }

    /**
     * Reads the template for the current workType: a bundled config named after templateId for a
     * new work, or the saved project file for a re-edit. Any other workType leaves the template
     * null, which onCreate treats as a load failure.
     */
    private void loadTemplate() {
        if (workType == 0) {
            // 新开
            highlightTemplate = TemplateJsonParser.parseHighlightTemplate("config/highlight_template/HighlightStory" + templateId + ".json", true);
        } else if (workType == 1) {
            //二次编辑
            highlightTemplate = TemplateJsonParser.parseHighlightTemplate(templatePath, false);
        }

        if (highlightTemplate == null) {
            return;
        }
        // On success, the group found by the template's id overrides groupName and isMaskWhite
        // taken from the intent; when no group matches, the intent values stay.
        TemplateGroup templateGroup = TemplateManager.getInstance().getGroupByTemplateId(highlightTemplate.templateId);
        if (templateGroup != null) {
            groupName = templateGroup.groupName;
            isMaskWhite = templateGroup.isMaskWhite;
        }
    }

    /**
     * Lets the preview be flicked away. While dragging, the group follows the finger and the mask
     * fades by the share of screen height moved, so a 400 pixel drag on a 2000 pixel screen leaves
     * alpha 0.8. Returning true consumes every event so nothing below the preview reacts.
     */
    private void setupPreviewDrag() {
        previewMask.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                switch (event.getAction()) {
                    case MotionEvent.ACTION_DOWN: {
                        touchStartY = event.getY();
                        break;
                    }
                    case MotionEvent.ACTION_MOVE: {
                        float move = event.getY() - touchStartY;
                        previewMask.setAlpha(1.0f - Math.abs(move) / DisplayUtils.screenHeight());
                        previewGroup.setY(move);
                        break;
                    }
                    case MotionEvent.ACTION_UP: {
                        float move = event.getY() - touchStartY;
                        // Less than a quarter of the screen height, 500 pixels on a 2000 pixel
                        // screen, snaps back; more slides the group off in the direction of the
                        // drag.
                        if (Math.abs(move) < DisplayUtils.screenHeight() / 4f) {
                            //回到最初
                            previewGroup.animate().setDuration(300).y(0);
                            previewMask.animate().alpha(1.0f).setDuration(300);
                        } else {
                            previewMask.animate().alpha(0.0f).setDuration(300);

                            previewGroup.animate().setDuration(300).y(move > 0 ? DisplayUtils.screenHeight() : -DisplayUtils.screenHeight())
                                    .setListener(new Animator.AnimatorListener() {
                                        @Override
                                        public void onAnimationStart(Animator animator) {

                                        }

                                        @Override
                                        public void onAnimationEnd(Animator animator) {
                                            previewGroup.setVisibility(View.INVISIBLE);
                                            previewMask.setVisibility(View.INVISIBLE);
                                            // Removes this listener so later animations of the
                                            // group, such as the one in showPreview, do not run
                                            // this end handler again.
                                            previewGroup.animate().setListener(null);

                                            // After a short delay the mask alpha and the
                                            // below-screen start position are restored, so the
                                            // next showPreview starts from the bottom at full
                                            // opacity.
                                            ThreadUtils.postDelayed(new Runnable() {
                                                @Override
                                                public void run() {
                                                    previewMask.setAlpha(1.0f);
                                                    previewGroup.setY(DisplayUtils.screenHeight());
                                                }
                                            }, 50);
                                        }

                                        @Override
                                        public void onAnimationCancel(Animator animator) {

                                        }

                                        @Override
                                        public void onAnimationRepeat(Animator animator) {

                                        }
                                    });
                        }
                        break;
                    }
                }
                return true;
            }
        });
    }

    /**
     * Starts one download for the initial load, keyed by file name only, so the same name in two
     * folders is fetched once. pendingDownloadCount is raised first and lowered at once when the
     * download manager reports SUCCESS straight away; otherwise the file is queued 100 ms later
     * and onReceiveDownloadEvent lowers the count when it completes.
     */
    private void requestDownload(String folder, String filename) {
        if (pendingDownloads.contains(filename)) {
            return;
        }

        pendingDownloads.add(filename);
        pendingDownloadCount++;

        DownloadTask2 downloadTask = new DownloadTask2(folder, filename);
        DownloadState state = ResManager.getInstance().downloadWidget(downloadTask);
        if (state == DownloadState.SUCCESS) {
            pendingDownloadCount--;
        } else {
            backBtn.postDelayed(new Runnable() {
                @Override
                public void run() {
                    ResManager.getInstance().enqueueFile(downloadTask);
                }
            }, 100);
        }
    }

    /**
     * Floating control bar for the selected sticker. It starts hidden, updateTopControl positions
     * it, and its layer buttons call layerUp and layerDown here.
     */
    private void addTopControl() {
        topControlView = new TopControllView(this);
        stickerContainer.addView(topControlView);
        stickerContainer.bringChildToFront(topControlView);
        topControlView.setVisibility(View.INVISIBLE);
        topControlView.setCallback(this);
    }

    /**
     * Wires the header buttons and sets the states that come from the intent: mask color, lock
     * badge, preview visibility and favorite state. The favorite button is hidden for DIY work,
     * which has no bundled template to favorite.
     */
    private void initViews() {
        backBtn.setOnClickListener(this);
        diyAdd.setOnClickListener(this);
        saveBtn.setOnClickListener(this);
        previewBtn.setOnClickListener(this);
        favoriteBtn.setOnClickListener(this);
        // White or black mask behind the preview, matching the circle color used in showPreview.
        previewMask.setBackgroundColor(isMaskWhite ? 0xffffffff : 0xff000000);

        lockFlag.setVisibility(isLocked ? View.VISIBLE : View.INVISIBLE);

        if (isLocked) {
            previewBtn.setVisibility(View.INVISIBLE);
        }

        if (templateType != TYPE_DIY) {
            if (UserDataManager.getInstance().isFavoriteTemplate(templateId)) {
                favoriteBtn.setSelected(true);
            } else {
                favoriteBtn.setSelected(false);
            }
        } else {
            favoriteBtn.setVisibility(View.INVISIBLE);
        }
    }

    /**
     * Runs before any child sees a press. A press that misses the current selection calls
     * setAllSelected(false), which gives every sticker setSelect(true); a press on the selection
     * gives it alone setSelect(true). isTouchingSticker also records which stickers lie under the
     * finger, for diyStickerClick.
     */
    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        if (ev.getAction() == MotionEvent.ACTION_DOWN) {
            if (!isTouchingSticker(ev.getRawX(), ev.getRawY())) {
                setAllSelected(false);
            } else {
                setAllSelected(true);
            }
        }
        return super.dispatchTouchEvent(ev);
    }

    /**
     * Fills touchedViews with every sticker under the point, in container child order from bottom
     * to top, then reports whether the point falls inside the selected view.
     */
    public boolean isTouchingSticker(float touchX, float touchY) {
        touchedViews.clear();
        for (int i = 0; i < stickerContainer.getChildCount(); ++i) {
            View itemView = stickerContainer.getChildAt(i);
            if (!(itemView instanceof OKStickerView || itemView instanceof DiyStickerView)) {
                continue;
            }
            if (isPointInView(itemView, touchX, touchY)) {
                touchedViews.add(itemView);
            }
        }
        // With nothing selected the answer is false; a selected text view is checked in preference
        // to a selected image view.
        if (selectedOKView == null && selectedDiyView == null) {
            return false;
        }
        if (selectedOKView != null) {
            if (isPointInView(selectedOKView, touchX, touchY)) {
                return true;
            }
        } else {
            if (isPointInView(selectedDiyView, touchX, touchY)) {
                return true;
            }
        }
        return false;
    }

    /**
     * Tests the point against the view's width and height placed at its on-screen position, edges
     * included; both the point and the position are raw screen coordinates.
     */
    private boolean isPointInView(View view, float x, float y) {
        int[] location = new int[2];
        view.getLocationOnScreen(location);
        if (!(x < location[0]) && !(x > location[0] + view.getWidth())) {
            return !(y < (float) location[1]) && !(y > (float) location[1] + view.getHeight());
        }
        return false;
    }

    /**
     * Builds the picture that onSave writes. First it copies each view's current state back into
     * its element, then it recreates every element as a non-interactive view in renderContainer,
     * scaled from canvas pixels to a 1080 pixel width. Elements are added in list order, which is
     * their stacking order.
     */
    private void renderHighlight() {
        //刷新highlight element
        for (View stickerView : stickerViews) {
            // Text views save their own text and position through saveText and
            // saveHighLightLocation; image views have their frame and rotation written into the
            // element's constraints, which are created when missing.
            for (HighlightBaseElement element : highlightTemplate.elements) {
                if (stickerView instanceof OKStickerView) {
                    OKStickerView okView = (OKStickerView) stickerView;
                    HighlightShaderTextView contentView = (HighlightShaderTextView) okView.getContentView();
                    if (contentView.getTextElement() == element) {
                        contentView.saveText();
                        okView.saveHighLightLocation();
                    }
                } else if (stickerView instanceof DiyStickerView) {
                    DiyStickerView diyView = (DiyStickerView) stickerView;
                    StickerImageView contentView = (StickerImageView) diyView.getContentView();
                    if (contentView.stickerElement == element) {
                        if (contentView.stickerElement.constraints == null) {
                            contentView.stickerElement.constraints = new HighlightConstraints();
                        }
                        contentView.stickerElement.constraints.x = (int) diyView.getX();
                        contentView.stickerElement.constraints.y = (int) diyView.getY();
                        contentView.stickerElement.constraints.w = diyView.getWidth();
                        contentView.stickerElement.constraints.h = diyView.getHeight();
                        contentView.stickerElement.constraints.rotation = diyView.getRotation();
                    }
                }
            }
        }

        //渲染生成的View
        renderContainer.removeAllViewsInLayout();

        // Views from an earlier save were removed just above. The factor maps canvas pixels to
        // output pixels: with a 930 pixel canvas it is about 1.161, so an element at x 100 with
        // width 300 is drawn at x 116 with width 348.
        float rs = 1080f / stickerContainer.getWidth();

        //应用到container中渲染
        for (HighlightBaseElement element : highlightTemplate.elements) {
            HighlightConstraints constraints = element.constraints;
            MediaRectUtils.FloatRect floatRect = new MediaRectUtils.FloatRect(
                    constraints.x * rs, constraints.y * rs, constraints.w * rs, constraints.h * rs);
            float rotate = element.constraints.rotation;
            // The branch order decides how a sticker is drawn: a background image name wins and is
            // drawn as an image from its widget file; otherwise a model with a usePath and noColor
            // false is drawn as an image, then a stickerName as a shape, and finally originalImg
            // is copied into stickerName and drawn as a shape.
            if (element instanceof StickerElement) {
                StickerElement stickerElement = (StickerElement) element;
                if (!TextUtils.isEmpty(stickerElement.imageName)){
                    stickerElement.stickerModel = new StickerModel();
                    stickerElement.stickerModel.usePath = ResManager.getInstance().getWidgetFile(stickerElement.imageName).getPath();
                    stickerElement.stickerModel.srcPath = ResManager.getInstance().getWidgetFile(stickerElement.imageName).getPath();
                    stickerElement.stickerModel.type = 2;

                    addRenderSticker((int) floatRect.x, (int) floatRect.y, (int) floatRect.width,
                            (int) floatRect.height, rotate, stickerElement, false, 2, false);
                    continue;
                }

                if (stickerElement.stickerModel != null) {
                    // A hex string such as ff0000 parses to 16711680; subtracting 16777216 gives
                    // -65536, which is 0xFFFF0000, the same color fully opaque. This runs only
                    // when the stored int is not positive and a string exists.
                    if (stickerElement.stickerModel.stickerColor <= 0
                            && !TextUtils.isEmpty(stickerElement.stickerModel.stickerColorStr)) {
                        stickerElement.stickerModel.stickerColor = Integer.valueOf(stickerElement.stickerModel.stickerColorStr, 16) - 16777216;
                    }

                    if (!TextUtils.isEmpty(stickerElement.stickerModel.usePath) && !stickerElement.stickerModel.noColor) {
                        stickerElement.stickerModel.type = 2;
                        addRenderSticker((int) floatRect.x, (int) floatRect.y, (int) floatRect.width,
                                (int) floatRect.height, rotate, stickerElement, false, 2, false);
                    } else if (!TextUtils.isEmpty(stickerElement.stickerModel.stickerName)) {
                        stickerElement.stickerModel.type = 1;
                        addRenderSticker((int) floatRect.x, (int) floatRect.y, (int) floatRect.width,
                                (int) floatRect.height, rotate, stickerElement, false, 1, false);
                    } else if (!TextUtils.isEmpty(stickerElement.stickerModel.originalImg)) {
                        stickerElement.stickerModel.stickerName = stickerElement.stickerModel.originalImg;
                        stickerElement.stickerModel.type = 1;
                        addRenderSticker((int) floatRect.x, (int) floatRect.y, (int) floatRect.width, (int) floatRect.height, rotate, stickerElement, false, 1, false);
                    }
                }
            }

            if (element instanceof HighlightTextElement) {
                HighlightTextElement highlightTextElement = (HighlightTextElement) element;
                // Text is drawn with scale 1.44, which is 1080/750, the same rule by which scale
                // is canvasWidth/750 on the screen canvas.
                addRenderText((int) floatRect.x, (int) floatRect.y, (int) floatRect.width,
                        (int) floatRect.height, rotate, highlightTextElement);
            }
        }

    }

    /**
     * Back button. An unedited new work just closes; otherwise storage permission is requested
     * and, once granted, the work is saved and the screen closes.
     */
    private void exitEditor() {
        clearSelection();
        if (highlightTemplate == null) {
            finish();
            return;
        }
        // workType 1 is also marked edited in onCreate, so any re-edit goes on to save.
        if (!edited && workType != 1) {
            finish();
            return;
        }

        if (permissionHelper == null) {
            permissionHelper = new PermissionRequest(10);
        }
        permissionHelper.setOnGranted(new Runnable() {
            @Override
            public void run() {
                DiyActivity.this.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        saveWork();
                        finish();
                    }
                });
            }
        });
        permissionHelper.request(this, Manifest.permission.WRITE_EXTERNAL_STORAGE);
    }

    /**
     * Flips the favorite button and the stored favorite for this template under type code 200. The
     * first favorite of a template is also recorded separately, with one analytics event, and
     * unfavoriting does not undo that record.
     */
    private void toggleFavorite() {
        if (!UserDataManager.getInstance().isFavorited(templateId, 200)) {
            Analytics.sendEvent("功能使用_收藏页面_添加收藏");
            UserDataManager.getInstance().addFavorited(templateId, 200);
        }

        if (favoriteBtn.isSelected()) {
            favoriteBtn.setSelected(false);
            UserDataManager.getInstance().removeFavoriteTemplate(templateId, 200);
        } else {
            favoriteBtn.setSelected(true);
            FavoriteTemplate favoriteTemplate = new FavoriteTemplate();
            favoriteTemplate.templateId = templateId;
            favoriteTemplate.groupName = groupName;
            favoriteTemplate.templateType = 200;
            favoriteTemplate.favoriteTime = System.currentTimeMillis();
            // A favorite is stored only when groupName is known, although the button shows
            // selected either way; every toggle posts ReloadFavoriteEvent so other screens reload
            // their lists.
            if (!TextUtils.isEmpty(groupName)) {
                UserDataManager.getInstance().addFavoriteTemplate(favoriteTemplate);
            }
        }
        EventBus.getDefault().post(new ReloadFavoriteEvent());
    }

    /**
     * Adds a picked photo as a new image sticker without going through the filter editor. The
     * settings are neutral: no filter name, full intensities, default curves, and the same
     * adjustment values applyFilterResult falls back to when the editor returns none.
     */
    private void addPhotoSticker(String path) {
        if (TextUtils.isEmpty(path)) {
            return;
        }

        OKCurvesValue curvesValue = new OKCurvesValue();
        float[] allValues = curvesValue.getValues();
        float[] redValues = curvesValue.getValues();
        float[] greenValues = curvesValue.getValues();
        float[] blueValues = curvesValue.getValues();

        StickerElement stickerElement = new StickerElement();

        stickerElement.stickerModel = new StickerModel();
        stickerElement.stickerModel.type = 2;
        stickerElement.type = "sticker";
        stickerElement.stickerModel.srcPath = path;
        stickerElement.stickerModel.usePath = path;

        stickerElement.stickerModel.filterName = "";
        stickerElement.stickerModel.radio = 0.5625f;
        stickerElement.stickerModel.lutIntensity = 1.0f;
        stickerElement.stickerModel.leaksIntensity = 1.0f;

        stickerElement.stickerModel.allValues = allValues;
        stickerElement.stickerModel.redValues = redValues;
        stickerElement.stickerModel.greenValues = greenValues;
        stickerElement.stickerModel.blueValues = blueValues;

        stickerElement.stickerModel.exposureVlaue = 0.0f;
        stickerElement.stickerModel.contrastValue = 1.0f;
        stickerElement.stickerModel.saturationValue = 1.0f;

        stickerElement.stickerModel.seWenValue = 5000f;
        stickerElement.stickerModel.seDiaoValue = 0f;

        stickerElement.stickerModel.vignetteValue = 0.75f;
        stickerElement.stickerModel.gaoGuangValue = 0.0f;
        stickerElement.stickerModel.yinYingValue = 0.0f;
        stickerElement.stickerModel.fenWeiValue = 0.0f;
        stickerElement.stickerModel.liangDuValue = 0.0f;
        stickerElement.stickerModel.keliValue = 0.0f;

        stickerElement.stickerModel.ruiDuValue = 0.0f;

        // The last path segment, the file name, is kept as gaBack, which onStickerDone checks for
        // a .jpg name.
        String[] images = path.split("/");
        if (images.length > 0) {
            stickerElement.stickerModel.gaBack = images[images.length - 1];
        }

        if (highlightTemplate.elements == null) {
            highlightTemplate.elements = new ArrayList<>();
        }
        highlightTemplate.elements.add(stickerElement);

        //根据返回的数据在界面上生成图片
        int margin = canvasWidth / 12;
        // Sizing: the margin is a twelfth of the canvas and the width five sixths; 80 pixels are
        // left out of the ratio and added back, so with canvasWidth 930 the margin is 77, the
        // width 775 and the height (695 / 0.5625) + 80 = 1315. The top is fixed at 200.
        int width = canvasWidth / 6 * 5;
        int height = (int) ((width - 80) / 0.5625f) + 80;
        int rotation = 0;
        // The new view is selected, then reorderLayers puts it below every text and above nothing
        // but other photos.
        selectedDiyView = addStickerView(margin, 200, width, height, rotation,
                stickerElement, true, 2, true);

        updateSelection();
        reorderLayers(selectedDiyView);
    }

    /**
     * Applies a result from the filter editor, or the one built by addPhotoFromPath. With a photo
     * sticker selected, its model takes every value, its bitmap is reloaded and its height
     * recomputed from radio at the same width; with nothing selected a new photo sticker is
     * created. A selected shape sticker leaves the result unused.
     */
    private void applyFilterResult(Intent intent) {
        String resultPath = intent.getStringExtra("resultPath");
        String imagePath = intent.getStringExtra("srcPath");
        String name = intent.getStringExtra("name");
        float lutintensity = intent.getFloatExtra("lutintensity", 1.0f);
        float leaksintensity = intent.getFloatExtra("leaksintensity", 1.0f);
        float radio = intent.getFloatExtra("radio", 1f);
        float[] allvalues = intent.getFloatArrayExtra("allvalues");
        float[] redvalues = intent.getFloatArrayExtra("redvalues");
        float[] greenvalues = intent.getFloatArrayExtra("greenvalues");
        float[] bluevalues = intent.getFloatArrayExtra("bluevalues");
        float exposureVlaue = intent.getFloatExtra("exposureVlaue", 0.0f);
        float contrastValue = intent.getFloatExtra("contrastValue", 1.0f);
        float saturationValue = intent.getFloatExtra("saturationValue", 1.0f);
        float seWenValue = intent.getFloatExtra("seWenValue", 5000.0f);
        float seDiaoValue = intent.getFloatExtra("seDiaoValue", 0.0f);
        float vignetteValue = intent.getFloatExtra("vignetteValue", 0.75f);
        float gaoGuangValue = intent.getFloatExtra("gaoGuangValue", 0.0f);
        float yinYingValue = intent.getFloatExtra("yinYingValue", 0.0f);
        float fenWeiValue = intent.getFloatExtra("fenWeiValue", 0.0f);
        float liangDuValue = intent.getFloatExtra("liangDuValue", 0.0f);
        float keliValue = intent.getFloatExtra("keliValue", 0.0f);
        float ruiDuValue = intent.getFloatExtra("ruiDuValue", 0.0f);
        intent.getIntExtra("rotaion", 0);

        // getType 2 marks a photo sticker; shape stickers are type 1.
        if (selectedDiyView != null && selectedDiyView.getType() == 2) {
            StickerImageView staticperimagem = (StickerImageView) selectedDiyView.getContentView();
            if (staticperimagem != null && staticperimagem.stickerElement != null) {
                StickerElement stickerElement = staticperimagem.stickerElement;

                stickerElement.stickerModel.filterName = name;

                stickerElement.stickerModel.srcPath = imagePath;
                stickerElement.stickerModel.usePath = resultPath;
                stickerElement.stickerModel.lutIntensity = lutintensity;
                stickerElement.stickerModel.leaksIntensity = leaksintensity;
                stickerElement.stickerModel.allValues = allvalues;
                stickerElement.stickerModel.redValues = redvalues;
                stickerElement.stickerModel.radio = radio;
                stickerElement.stickerModel.greenValues = greenvalues;
                stickerElement.stickerModel.blueValues = bluevalues;
                stickerElement.stickerModel.exposureVlaue = exposureVlaue;
                stickerElement.stickerModel.contrastValue = contrastValue;
                stickerElement.stickerModel.saturationValue = saturationValue;
                stickerElement.stickerModel.seWenValue = seWenValue;
                stickerElement.stickerModel.seDiaoValue = seDiaoValue;
                stickerElement.stickerModel.vignetteValue = vignetteValue;
                stickerElement.stickerModel.gaoGuangValue = gaoGuangValue;
                stickerElement.stickerModel.yinYingValue = yinYingValue;
                stickerElement.stickerModel.fenWeiValue = fenWeiValue;
                stickerElement.stickerModel.liangDuValue = liangDuValue;
                stickerElement.stickerModel.keliValue = keliValue;
                stickerElement.stickerModel.ruiDuValue = ruiDuValue;

                //根据返回的数据在界面上生成图片
                Bitmap bitmap = BitmapUtils.loadBitmap(resultPath);
                staticperimagem.setImageBitmap(bitmap);

                FrameLayout.LayoutParams rp = (FrameLayout.LayoutParams) selectedDiyView.getLayoutParams();
                // Same rule as creation, 80 pixels outside the ratio: width 775 with radio 1.0
                // gives height 775, and with radio 0.5625 gives 1315.
                rp.height = (int) ((rp.width - 80) / radio) + 80;
                selectedDiyView.setLayoutParams(rp);
                selectedDiyView.updateFrame();

                // SelectedMedia keeps a copy of these settings only when they include a filter;
                // otherwise its entry is cleared. The same happens for a new sticker below.
                MediaElement mediaElement = new MediaElement();
                mediaElement.copyStickerModel(stickerElement.stickerModel);
                if (MediaRectUtils.hasFilter(mediaElement)) {
                    SelectedMedia.getInstance().mediaElement = mediaElement;
                } else {
                    SelectedMedia.getInstance().mediaElement = null;
                }
            }
        } else {
            if (selectedDiyView == null) {
                //根据返回的数据生成贴纸
                StickerElement stickerElement = new StickerElement();

                stickerElement.stickerModel = new StickerModel();
                stickerElement.stickerModel.type = 2;
                stickerElement.type = "sticker";
                stickerElement.stickerModel.srcPath = imagePath;
                stickerElement.stickerModel.usePath = resultPath;

                stickerElement.stickerModel.filterName = name;
                stickerElement.stickerModel.radio = radio;
                stickerElement.stickerModel.lutIntensity = lutintensity;
                stickerElement.stickerModel.leaksIntensity = leaksintensity;

                stickerElement.stickerModel.allValues = allvalues;
                stickerElement.stickerModel.redValues = redvalues;
                stickerElement.stickerModel.greenValues = greenvalues;
                stickerElement.stickerModel.blueValues = bluevalues;

                stickerElement.stickerModel.exposureVlaue = exposureVlaue;
                stickerElement.stickerModel.contrastValue = contrastValue;
                stickerElement.stickerModel.saturationValue = saturationValue;

                stickerElement.stickerModel.seWenValue = seWenValue;
                stickerElement.stickerModel.seDiaoValue = seDiaoValue;

                stickerElement.stickerModel.vignetteValue = vignetteValue;
                stickerElement.stickerModel.gaoGuangValue = gaoGuangValue;
                stickerElement.stickerModel.yinYingValue = yinYingValue;
                stickerElement.stickerModel.fenWeiValue = fenWeiValue;
                stickerElement.stickerModel.liangDuValue = liangDuValue;
                stickerElement.stickerModel.keliValue = keliValue;

                stickerElement.stickerModel.ruiDuValue = ruiDuValue;

                if (highlightTemplate.elements == null) {
                    highlightTemplate.elements = new ArrayList<>();
                }
                highlightTemplate.elements.add(stickerElement);

                //根据返回的数据在界面上生成图片
                int margin = canvasWidth / 12;
                int width = canvasWidth / 6 * 5;
                // radio defaults to 1 when the intent lacks it, which gives a square content area.
                int height = (int) ((width - 80) / radio) + 80;
                selectedDiyView = addStickerView(margin, 200, width, height, 0, stickerElement, true, 2, true);

                updateSelection();
                reorderLayers(selectedDiyView);

                MediaElement mediaElement = new MediaElement();
                mediaElement.copyStickerModel(stickerElement.stickerModel);
                if (MediaRectUtils.hasFilter(mediaElement)) {
                    SelectedMedia.getInstance().mediaElement = mediaElement;
                } else {
                    SelectedMedia.getInstance().mediaElement = null;
                }
            }
        }
    }

    /**
     * Save button. A locked template opens the subscription-only page for groups flagged that way,
     * otherwise the rating guide when it is enabled, otherwise the purchase page for a result. An
     * unlocked one asks for storage permission, then renderHighlight prepares the 1080 by 1920
     * output and the save panel opens.
     */
    private void trySave() {
        if (isLocked) {
            TemplateGroup templateGroup = TemplateManager.getInstance().getGroupByName(groupName);
            if (templateGroup != null && templateGroup.isOnlySub) {
                Intent intent = new Intent(DiyActivity.this, BllOnlyProActivity.class);
                intent.putExtra("templatename", groupName);
                startActivity(intent);
            } else {
                if (DataManager.getInstance().isRateGuideEnabled()) {
                    startActivity(new Intent(this, NewRateGuideActivity.class));
                    return;
                }

                if (!TextUtils.isEmpty(templateGroup.productIdentifier)) {
                    String unlockIdentifier = templateGroup.productIdentifier;
                    // The product identifier is split on dots, and its last part without the word
                    // unlock names the analytics event.
                    String[] temps = unlockIdentifier.split("\\.");
                    if (temps.length > 0) {
                        Analytics.sendEvent("普通内购页面_弹出_" + temps[temps.length - 1].replace("unlock", ""));
                    }
                }

                Intent intent = new Intent(DiyActivity.this, BllV3Activity.class);
                intent.putExtra("billingtype", 4);
                intent.putExtra("templateName", groupName);
                startActivityForResult(intent, REQUEST_BILLING);
            }
        } else {
            if (permissionHelper == null) {
                permissionHelper = new PermissionRequest(10);
            }
            permissionHelper.setOnGranted(new Runnable() {
                @Override
                public void run() {
                    DiyActivity.this.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            Analytics.sendEvent("Highlight完成率_点击保存_点击保存");
                            Analytics.sendEvent("new_Highlight完成率_点击保存_点击保存");

                            boolean isProjectChanged = addedViews.size() > 0
                                    || edited;
                            if (!isProjectChanged) {
                                int type = workType;
                            }

                            // The panel's save and share buttons lead to onSave, which captures
                            // renderContainer, so rendering must happen before the panel is shown.
                            renderHighlight();
                            getSavePanel().show();
                        }
                    });
                }
            });
            permissionHelper.request(this, Manifest.permission.WRITE_EXTERNAL_STORAGE);
        }
    }

    /**
     * Prepares the loaded template before any view is built. A first pass rebuilds filtered photos
     * whose output file is gone; a second pass requests every background, sticker image and font
     * the elements use. With nothing left pending the layout runs at once; otherwise the download
     * handler starts it. The return value is not used by onCreate.
     */
    private boolean prepareElements() {
        if (highlightTemplate == null) {
            return false;
        }

        // Editing buttons stay disabled and the loader plays until restoreElements runs, so
        // nothing can act on a half-built canvas.
        diyAdd.setEnabled(false);
        saveBtn.setEnabled(false);
        previewBtn.setEnabled(false);
        favoriteBtn.setEnabled(false);
        loadingIndicatorView.setVisibility(View.VISIBLE);
        loadingIndicatorView.playAnimation();

        //stickers
        for (HighlightBaseElement element : highlightTemplate.elements) {
            if (element instanceof StickerElement) {
                StickerElement stickerElement = (StickerElement) element;
                StickerModel model = stickerElement.stickerModel;
                // Only elements whose usePath no longer exists but which record a srcPath are
                // rebuilt: the named lookup filter, plus its light-leak image when the filter has
                // one, is applied to the source photo and written to usePath.
                if (model != null && !TextUtils.isEmpty(model.usePath) && !FileUtil.exists(model.usePath) && !TextUtils.isEmpty(model.srcPath)) {
                    if (FileUtil.exists(model.srcPath)) {
                        if (!TextUtils.isEmpty(model.filterName) && model.filterName != null) {
                            FilterList.Filter filter = TemplateManager.getInstance().getFilterByName(model.filterName);
                            if (filter != null) {
                                Bitmap filterBit = FileUtil.decodeBitmap(filter.getLutImgPath());
                                Bitmap src = BitmapUtils.loadBitmap(model.srcPath);
                                Bitmap rt = ImageBlendUtils.applyLut(src, filterBit);

                                if (filter.isLightleaks) {
                                    Bitmap leakbit = BitmapFactory.decodeFile(filter.getLeakImgPath());
                                    if (leakbit != null) {
                                        rt = ImageBlendUtils.blendLightLeak(rt, leakbit);
                                    }
                                }

                                // This decoding, blending and writing all run on the main thread
                                // inside onCreate; the three bitmaps are recycled once the file is
                                // written.
                                FileUtil.saveBitmap(rt, model.usePath);
                                if (filterBit != null) {
                                    filterBit.recycle();
                                }
                                if (src != null) {
                                    src.recycle();
                                }
                                rt.recycle();
                                System.gc();
                            }
                        }
                    } else {
                        // With the source gone as well the element is left as it is, and
                        // restoreElements shows a toast after layout.
                        srcMissing = true;
                    }
                }
            }
        }

        //background stickers text and other downloads
        for (HighlightBaseElement baseElement : highlightTemplate.elements) {
            // Backgrounds come from the highlightback folder, sticker originals from
            // highlightsticker and fonts from font; onReceiveDownloadEvent tells completions apart
            // by these same folder names.
            if (baseElement instanceof StickerElement) {
                final StickerElement stickerElement = (StickerElement) baseElement;
                if (!TextUtils.isEmpty(stickerElement.imageName)){
                    requestDownload("highlightback/", stickerElement.imageName);
                } else if (stickerElement.stickerModel != null && !TextUtils.isEmpty(stickerElement.stickerModel.originalImg)) {
                    requestDownload("highlightsticker/", stickerElement.stickerModel.originalImg);
                }
            } else if (baseElement instanceof HighlightTextElement) {
                HighlightTextElement element = (HighlightTextElement) baseElement;
                if (!TextUtils.isEmpty(element.fontName)) {
                    requestDownload("font/", FontManager.getInstance().getFontFileName(element.fontName));
                }
            }
        }

        // When every file was already present no completion event will arrive, so the loader stops
        // and the layout runs here.
        if (pendingDownloadCount == 0) {
            loadingIndicatorView.setVisibility(View.INVISIBLE);
            loadingIndicatorView.cancelAnimation();
            restoreElements();
        }

        return true;
    }

    /**
     * Shows a full-screen preview. The mask is pierced by a circle of half the group's width at
     * its centre, in the mask color, and the captured canvas slides up from below over 300 ms.
     * captureBitmap clears the selection, so borders and icons do not appear.
     */
    private void showPreview() {
        circleMaskView.setPiercePosition(previewGroup.getWidth() / 2, previewGroup.getHeight() / 2,
                previewGroup.getWidth() / 2, isMaskWhite ? 0xffffffff : 0xff000000);
        Bitmap captureBitmap = captureBitmap();
        if (captureBitmap != null) {
            Glide.with(previewImageView)
                    .load(captureBitmap)
                    .into(previewImageView);
        }

        // The mask starts transparent and fades in alongside the slide, both over 300 ms.
        previewMask.setAlpha(0);
        previewMask.setVisibility(View.VISIBLE);

        previewGroup.setY(DisplayUtils.screenHeight());
        previewGroup.setVisibility(View.VISIBLE);
        previewGroup.animate().setDuration(300).y(0);
        previewMask.animate().alpha(1.0f).setDuration(300);
    }

    /**
     * When the text panel is visible, shifts the canvas up so the selected text stays above a
     * 210dp panel. Example with screenHeight 2000, panel 578, status bar 70 and dp2px(50) 137: the
     * free area ends at 1352, so a text whose bottom is at 1500 gives an offset of -148 - 137 =
     * -285. Any failure is ignored and the canvas stays where it is.
     */
    private void adjustContentOffset() {
        try {
            int panelHeight = DisplayUtils.dp2px(210f);
            int contenOffset = 0;

            if (selectedOKView != null &&
                    selectedOKView.getY() + selectedOKView.getHeight() > (DisplayUtils.screenHeight() - panelHeight - DisplayUtils.statusBarHeight())) {
                //需要偏移
                contenOffset = (int) -(selectedOKView.getY() + selectedOKView.getHeight() -
                        (DisplayUtils.screenHeight() - panelHeight - DisplayUtils.statusBarHeight())) - DisplayUtils.dp2px(50f);
            }

            // With no overflow the offset stays 0, which also puts the canvas back to rest.
            if (textEditPanel != null && !textEditPanel.isHide()) {
                textEditPanel.setH(DisplayUtils.dp2px(210f));
                contentView.setY(contenOffset);
            }
        } catch (Exception e) {

        }
    }

    /**
     * Reacts to the soft keyboard. When it opens, the text panel is sized to the screen height
     * less the keyboard and the status bar plus 40dp, and opened for the selected text; the canvas
     * is raised when that text would be covered. When it closes, the offset is recomputed for the
     * 210dp panel instead.
     */
    private void setupKeyboardListener() {
        SoftKeyboardWatcher.attach(this, new SoftKeyboardWatcher.KeyboardListener2() {
            @Override
            public void onKeyboardChanged(int height, boolean isShown, View keyboard) {
                if (isShown) {
                    int containerHeight = DisplayUtils.screenHeight() - height + DisplayUtils.dp2px(50f - 10f) - DisplayUtils.statusBarHeight();
                    if (textEditPanel != null) {
                        textEditPanel.setH(containerHeight);
                        textEditPanel.updateKeyboardUI(true);
                    }

                    if (selectedOKView != null) {
                        getTextEditPanel(containerHeight).show(
                                (HighlightShaderTextView) selectedOKView.getContentView());
                        // The text's bottom is in canvas coordinates, so the container's Y and the
                        // status bar are added before comparing it with screen positions; the
                        // canvas then moves up by the overlap plus 50dp.
                        if (selectedOKView.getY() + selectedOKView.getHeight() + stickerContainer.getY() + DisplayUtils.statusBarHeight() >
                                DisplayUtils.screenHeight() - containerHeight) {
                            int contenOffset = (int) (selectedOKView.getY() + selectedOKView.getHeight() + stickerContainer.getY() + DisplayUtils.statusBarHeight() -
                                    DisplayUtils.screenHeight() + containerHeight + DisplayUtils.statusBarHeight());
                            contentView.setY(-contenOffset - DisplayUtils.dp2px(50f));
                        }
                    }
                } else {
                    adjustContentOffset();
                    if (textEditPanel != null) {
                        textEditPanel.updateKeyboardUI(false);
                    }
                }

                // The keyboard can bring the system bars back, so they are hidden again after
                // every change.
                hideSystemUi();
            }
        });
    }

    /**
     * Calls setSelect(true) only on the selected image view and false on the other image views;
     * with no image selected, every image view gets setSelect(true). Text views are left
     * untouched.
     */
    private void updateSelection() {
        if (selectedDiyView != null) {
            for (View view : stickerViews) {
                if (view instanceof DiyStickerView) {
                    DiyStickerView stickerView = (DiyStickerView) view;
                    stickerView.setSelect(false);
                    if (stickerView == selectedDiyView) {
                        stickerView.setSelect(true);
                    }
                }
            }
        } else {
            for (View view : stickerViews) {
                if (view instanceof DiyStickerView) {
                    DiyStickerView stickerView = (DiyStickerView) view;
                    stickerView.setSelect(true);
                }
            }
        }
    }

    /**
     * With true, every sticker gets setSelect(false) and then only the current selection, image
     * first, gets true; with false, every sticker gets true.
     */
    private void setAllSelected(boolean selected) {
        if (selected) {
            for (View view : stickerViews) {
                if (view instanceof OKStickerView) {
                    OKStickerView okStickerView = (OKStickerView) view;
                    okStickerView.setSelect(false);
                }
                if (view instanceof DiyStickerView) {
                    DiyStickerView stickerView = (DiyStickerView) view;
                    stickerView.setSelect(false);
                }
            }
            if (selectedDiyView != null) {
                selectedDiyView.setSelect(true);
            } else if (selectedOKView != null) {
                selectedOKView.setSelect(true);
            }
        } else {
            for (View view : stickerViews) {
                if (view instanceof OKStickerView) {
                    OKStickerView okStickerView = (OKStickerView) view;
                    okStickerView.setSelect(true);
                }
                if (view instanceof DiyStickerView) {
                    DiyStickerView stickerView = (DiyStickerView) view;
                    stickerView.setSelect(true);
                }
            }
        }
    }

    /**
     * Sends the share target's click event and then saves without the album flag; onSave shares
     * the written file because shareType is not NONE.
     */
    @Override
    public void onShare() {
        switch (shareType) {
            case INSTAGRAM:
                Analytics.sendEvent("Highlight完成率_分享insta_点击");
                Analytics.sendEvent("new_Highlight完成率_分享insta_点击");
                break;
            case SNAPCHAT:
                Analytics.sendEvent("Highlight完成率_分享snapcha_点击");
                Analytics.sendEvent("new_Highlight完成率_分享snapcha_点击");
                break;
            case OTHER_PLATFORM:
                Analytics.sendEvent("Highlight完成率_分享other_点击");
                Analytics.sendEvent("new_Highlight完成率_分享other_点击");
                break;
            default:
                break;
        }
        onSave(false);
    }

    /**
     * Hands the saved image to ShareHelper for the chosen target, using its numeric target code or
     * the generic share; NONE does nothing.
     */
    private void shareToPlatform(String path) {
        switch (shareType) {
            case INSTAGRAM:
                shareHelper.shareImage(path, 0);
                break;
            case SNAPCHAT:
                shareHelper.shareImage(path, 1);
                break;
            case OTHER_PLATFORM:
                shareHelper.shareToOthers(path);
                break;
            default:
                break;
        }
    }

    /**
     * Left-bottom control of an image sticker. A photo sticker opens the gallery with
     * replacingImage set, so the pick replaces this photo; a shape sticker opens the sticker panel
     * for it when the panel is hidden.
     */
    @Override
    public void diyLeftBottomClick(DiyStickerView stickerView) {
        selectedDiyView = stickerView;
        StickerImageView staticImgView = (StickerImageView) stickerView.getContentView();
        StickerElement stickerElement = staticImgView.stickerElement;
        if (stickerElement != null) {
            if (stickerView.getType() == 2) {
                replacingImage = true;
                gotoSelectPhoto();
            } else if (stickerView.getType() == 1) {
                if (getStickerEditPanel().isHide()) {
                    getStickerEditPanel().show(stickerElement);
                }
            }
        }
    }

    /**
     * Right-bottom control: a photo opens the filter editor with its current settings; a shape
     * opens the sticker panel on its color tab unless the sticker is marked noColor.
     */
    @Override
    public void diyRightBottomClick(DiyStickerView stickerView) {
        selectedDiyView = stickerView;
        StickerImageView staticImgView = (StickerImageView) stickerView.getContentView();
        StickerElement stickerElement = staticImgView.stickerElement;
        if (stickerElement != null) {
            if (stickerView.getType() == 2) {
                openFilterEditor(stickerElement.stickerModel);

            } else {
                if (stickerElement.stickerModel.noColor) {
                    return;
                }
                getStickerEditPanel().show(stickerElement);
                getStickerEditPanel().onClickStickerBgColor();
            }
        }
    }

    /**
     * Removes the sticker's element from the template, the view from both lists and from the
     * container, and hides the control bar; an open sticker panel is closed.
     */
    @Override
    public void diyDeleteClick(DiyStickerView stickerView) {
        highlightTemplate.elements.remove(((StickerImageView) stickerView.getContentView()).stickerElement);
        stickerViews.remove(stickerView);
        addedViews.remove(stickerView);
        stickerContainer.removeView(stickerView);
        updateTopControl(stickerView, false);

        if (stickerEditPanel != null && !stickerEditPanel.isHide()) {
            getStickerEditPanel().hide();
        }
    }

    /**
     * Tap on an image sticker. Both purchase checks must pass first, otherwise the tap is dropped.
     * A tap on a different sticker selects it; a tap on the sticker already selected passes the
     * selection to the next sticker beneath the finger, from the list isTouchingSticker gathered
     * on the press.
     */
    @Override
    public void diyStickerClick(DiyStickerView view) {
        if (!onHide()) {
            return;
        }

        if (!stickerOnHide()) {
            return;
        }

        // A new selection counts as an edit, clears the previous one and drops any text selection.
        if (view != selectedDiyView) {
            edited = true;

            clearSelection();
            view.setShowBorderAndIcon(true);
            selectedOKView = null;
            selectedDiyView = view;

            updateSelection();
        } else {
            //切换选择
            if (touchedViews.size() > 1) {
                // Cycles downward through overlapping stickers and wraps to the top: with
                // touchedViews [A, B, C] from bottom to top, tapping selected B selects A, and
                // tapping selected A selects C. The recursive call then sees a different view and
                // selects it.
                int index = touchedViews.indexOf(view);
                if (index != -1) {
                    View targetView;
                    if (index == 0) {
                        targetView = touchedViews.get(touchedViews.size() - 1);
                    } else {
                        targetView = touchedViews.get(index - 1);
                    }
                    if (targetView instanceof OKStickerView) {
                        onStickerClick((OKStickerView) targetView);
                    } else if (targetView instanceof DiyStickerView) {
                        diyStickerClick((DiyStickerView) targetView);
                    }
                    highlightCircle.setVisibility(View.INVISIBLE);
                    horizontalGuide.setVisibility(View.INVISIBLE);
                    verticalGuide.setVisibility(View.INVISIBLE);
                }
            }
        }
    }

    @Override
    public void diyShowBorder(DiyStickerView stickerView, boolean showBorder) {
        updateTopControl(stickerView, showBorder);
    }

    @Override
    public void diyStickerDoubleClick(DiyStickerView stickerView) {

    }

    /**
     * Drag of the selected image sticker. The circle shows and the control bar follows; on each
     * axis a sticker whose centre lies within 20 pixels of the canvas centre is snapped to it and
     * that guide shown. Example: canvasWidth 930, sticker width 300 and x 300 put the centre at
     * 450, 15 pixels from 465, so x becomes 315.
     */
    @Override
    public void diyMove(DiyStickerView stickerView, float x, float y) {
        if (selectedDiyView != stickerView) {
            return;
        }

        highlightCircle.setVisibility(View.VISIBLE);

        updateTopControl(stickerView, true);
        int distanceY = (int) Math.abs((y + stickerView.getHeight() / 2) - (canvasHeight / 2));
        int distanceX = (int) Math.abs((x + stickerView.getWidth() / 2) - (canvasWidth / 2));
        if (distanceX < 20) {  //最短距离const
            verticalGuide.setVisibility(View.VISIBLE);
            stickerContainer.bringChildToFront(verticalGuide);
            stickerView.setX((canvasWidth - stickerView.getWidth()) / 2);
        } else {
            verticalGuide.setVisibility(View.INVISIBLE);
        }
        if (distanceY < 20) {  //最短距离const
            horizontalGuide.setVisibility(View.VISIBLE);
            stickerContainer.bringChildToFront(horizontalGuide);
            stickerView.setY((canvasHeight - stickerView.getHeight()) / 2);
        } else {
            horizontalGuide.setVisibility(View.INVISIBLE);
        }
    }

    /**
     * Shows the circle and moves the control bar while an image sticker is scaled or rotated.
     */
    @Override
    public void diyScale(DiyStickerView stickerView, float rotation) {
        highlightCircle.setVisibility(View.VISIBLE);
        updateTopControl(stickerView, true);
    }

    /**
     * End of a drag of the selected image sticker: hides the circle and both guides and places the
     * control bar at the final position.
     */
    @Override
    public void diyTouchUp(DiyStickerView stickerView) {
        if (selectedDiyView != stickerView) {
            return;
        }

        highlightCircle.setVisibility(View.INVISIBLE);
        updateTopControl(stickerView, true);
        horizontalGuide.setVisibility(View.INVISIBLE);
        verticalGuide.setVisibility(View.INVISIBLE);
    }

    /**
     * Tap on a text sticker; it marks the work edited before the purchase checks. Any tap selects
     * the text and shows its control bar; a tap on the text already selected also enables input,
     * opens the keyboard and focuses it. Open panels are hidden either way, and the keyboard
     * listener reopens the text panel once the keyboard appears.
     */
    @Override
    public void onStickerClick(OKStickerView view) {
        edited = true;

        if (!onHide()) {
            return;
        }

        if (!stickerOnHide()) {
            return;
        }

        selectedDiyView = null;
        view.setShowBorderAndIcon(true);
        if (selectedOKView == view) {
            view.getContentView().setEnabled(true);
            InputMethodUtils.showKeyboard(view.getContentView(), this);
            view.getContentView().requestFocus();

            for (View v : stickerViews) {
                if (v instanceof OKStickerView && v != view) {
                    OKStickerView okView = (OKStickerView) v;
                    okView.setShowBorderAndIcon(false);
                    okView.getContentView().setEnabled(false);
                }
            }
        } else {
            selectedOKView = view;
        }
        // Every other text loses its border and input, and every image sticker its border.
        for (View v : stickerViews) {
            if (v instanceof OKStickerView) {
                if (v != view) {
                    OKStickerView okView = (OKStickerView) v;
                    okView.setShowBorderAndIcon(false);
                    okView.getContentView().setEnabled(false);
                }
            } else if (v instanceof DiyStickerView) {
                DiyStickerView diyView = (DiyStickerView) v;
                diyView.setShowBorderAndIcon(false);
            }
        }

        if (textEditPanel != null && !textEditPanel.isHide()) {
            textEditPanel.hide();
        }
        if (stickerEditPanel != null && !stickerEditPanel.isHide()) {
            stickerEditPanel.hide();
        }
        if (backColorPanel != null && !backColorPanel.isHide()) {
            backColorPanel.hide();
        }

        if (selectedOKView != view) {
            return;
        }

        updateTopControl(view, true);
        // Brings the text panel's options in line with the selected text.
        getTextEditPanel(0).resetSelect((HighlightShaderTextView) selectedOKView.getContentView());
    }

    @Override
    public void onShowBorder(OKStickerView stickerView, boolean showBorder) {
        updateTopControl(stickerView, showBorder);
    }

    /**
     * Removes a text sticker and its element. The keyboard is hidden first, while the selected
     * view is still known, because clearSelection may clear it afterwards.
     */
    @Override
    public void onDeleteClick(OKStickerView stickerView) {
        if (selectedOKView != null) {
            InputMethodUtils.hideKeyboard(selectedOKView.getContentView(), this);
        }
        highlightTemplate.elements.remove(((HighlightShaderTextView) stickerView.getContentView()).getTextElement());
        stickerViews.remove(stickerView);
        addedViews.remove(stickerView);
        stickerContainer.removeView(stickerView);
        updateTopControl(stickerView, false);

        clearSelection();
    }

    @Override
    public void onStickerExtraClick(OKStickerView okStickerView) {

    }

    @Override
    public void onStickerCropClick(OKStickerView okStickerView) {

    }

    @Override
    public void onStickerDoubleClick(OKStickerView stickerView) {

    }

    /**
     * Same snapping as diyMove for the selected text: within 20 pixels of the centre on an axis,
     * the text is centred there and that guide shown; the control bar moves after snapping.
     */
    @Override
    public void onMove(OKStickerView stickerView, float x, float y) {
        if (selectedOKView != stickerView) {
            return;
        }

        highlightCircle.setVisibility(View.VISIBLE);

        int distanceY = (int) Math.abs((y + stickerView.getHeight() / 2) - (canvasHeight / 2));
        int distanceX = (int) Math.abs((x + stickerView.getWidth() / 2) - (canvasWidth / 2));
        if (distanceX < 20) {  //最短距离const
            verticalGuide.setVisibility(View.VISIBLE);
            stickerContainer.bringChildToFront(verticalGuide);
            stickerView.setX((canvasWidth - stickerView.getWidth()) / 2);
        } else {
            verticalGuide.setVisibility(View.INVISIBLE);
        }
        if (distanceY < 20) {  //最短距离const
            horizontalGuide.setVisibility(View.VISIBLE);
            stickerContainer.bringChildToFront(horizontalGuide);
            stickerView.setY((canvasHeight - stickerView.getHeight()) / 2);
        } else {
            horizontalGuide.setVisibility(View.INVISIBLE);
        }

        updateTopControl(stickerView, true);
    }

    /**
     * Keeps the control bar aligned with the selected text while it rotates.
     */
    @Override
    public void onRotation(OKStickerView stickerView) {
        if (selectedOKView != stickerView) {
            return;
        }

        updateTopControl(stickerView, true);
    }

    /**
     * End of a drag of the selected text: hides the circle and guides and settles the control bar.
     */
    @Override
    public void onTouchUp(OKStickerView stickerView) {
        if (selectedOKView != stickerView) {
            return;
        }

        highlightCircle.setVisibility(View.INVISIBLE);
        updateTopControl(stickerView, true);
        horizontalGuide.setVisibility(View.INVISIBLE);
        verticalGuide.setVisibility(View.INVISIBLE);
    }


    /**
     * Scaling the selected text shows the circle and moves the control bar.
     */
    @Override
    public void onScale(OKStickerView stickerView, float rotation) {
        if (selectedOKView != stickerView) {
            return;
        }

        highlightCircle.setVisibility(View.VISIBLE);
        updateTopControl(stickerView, true);
    }

    /**
     * Places the control bar over a sticker and picks its icons: photo stickers get image icons,
     * shape stickers sticker icons plus color icons when they allow color, and text gets text
     * icons. The bar sits 55 pixels above the view and 75 pixels smaller than its layout size.
     * Example: a 300 by 200 sticker at (100, 400) puts the bar at (100, 345) with size 225 by 125.
     */
    private void updateTopControl(View stickerView, boolean show) {
        boolean isDiySticker = stickerView instanceof DiyStickerView;
        // last argument of setSize: 1 for text stickers, 0 otherwise
        int textFlag = 1;
        boolean isTextStik;

        if (isDiySticker) {
            isTextStik = ((DiyStickerView) stickerView).getType() != 2;
            topControlView.changeIconToSticker(isTextStik);
        } else {
            if (stickerView instanceof OKStickerView) {
                topControlView.changeIconToText();
            }
            isTextStik = true;
        }

        // setSize receives 1 for text and 0 for image stickers, as the field comment above says.
        if (!(stickerView instanceof OKStickerView)) {
            if (isDiySticker) {
                View content = ((DiyStickerView) stickerView).getContentView();
                if (content instanceof StickerImageView
                        && !((StickerImageView) content).stickerElement.stickerModel.noColor) {
                    topControlView.changeIconToHasColor();
                }
            }
            textFlag = 0;
        }

        if (show) {
            float x = stickerView.getX();
            float y = stickerView.getY() - 55;
            int width = stickerView.getLayoutParams().width -75;
            // A text with wrap-content height has a negative layout height, so 64 is used instead.
            int height = stickerView.getLayoutParams().height > 0 ? stickerView.getLayoutParams().height - 75 : 64;

            topControlView.setX(x);
            topControlView.setY(y);
            topControlView.setSize(width, height, stickerView.getRotation(), textFlag);
            topControlView.setVisibility(View.VISIBLE);

            // One row of buttons is hidden depending on whether the view's centre, using the
            // already raised Y, lies below the canvas middle; the choice flips when the rotation
            // is between 90 and 270 degrees. Example: canvasHeight 1654, raised Y 345 and height
            // 200 give 445, above 827, so an unrotated sticker loses its top row.
            if (stickerView.getRotation() > 90 && stickerView.getRotation() < 270) {
                if (y + stickerView.getLayoutParams().height / 2 > canvasHeight / 2) {
                    topControlView.hideTopBtn(isTextStik);
                } else {
                    topControlView.hideBottomBtn(isTextStik);
                }
            } else {
                if (y + stickerView.getLayoutParams().height / 2 > canvasHeight / 2) {
                    topControlView.hideBottomBtn(isTextStik);
                } else {
                    topControlView.hideTopBtn(isTextStik);
                }
            }
        } else {
            topControlView.setVisibility(View.INVISIBLE);
        }

        // The bar is raised last so it stays above every child, including views just moved by
        // layer changes.
        stickerContainer.bringChildToFront(topControlView);
    }

    /**
     * Hides the system bars, re-arms the purchase prompt and restores the selection's borders and
     * text offset. After a return from the store opened by the rating prompt, it unlocks the
     * group's product and posts NameHolder so listeners, including onReloadPurchase here, refresh.
     */
    @Override
    protected void onResume() {
        super.onResume();
        hideSystemUi();
        billingShown = false;

        if (openedMarket) {
            openedMarket = false;
            // This local name shadows the field: the map is looked up by the field's groupName and
            // yields the product to unlock.
            String groupName = (String) TemplateManager.getInstance().getUnlockIdMap().get(this.groupName);
            if (!TextUtils.isEmpty(groupName)) {
                DataManager.getInstance().unlockProduct(groupName);
                isLocked = false;
                lockFlag.setVisibility(View.INVISIBLE);
                previewBtn.setVisibility(View.VISIBLE);
                NameHolder holder = new NameHolder(groupName);
                EventBus.getDefault().post(holder);
            }
        }

        if (selectedOKView != null) {
            selectedOKView.setShowBorderAndIcon(true);
            adjustContentOffset();
        }
        if (selectedDiyView != null) {
            selectedDiyView.setShowBorderAndIcon(true);
        }
    }

    /**
     * Layer button: sends the selected sticker to the bottom of the stack, both its view and its
     * element.
     */
    @Override
    public void layerDown() {
        if (selectedDiyView != null) {
            sendToBack(selectedDiyView);
        }
        if (selectedOKView != null) {
            sendToBack(selectedOKView);
        }
    }

    /**
     * Layer button: brings the selected sticker to the top, then the control bar above it.
     */
    @Override
    public void layerUp() {
        if (selectedDiyView != null) {
            bringToFront(selectedDiyView);
        }
        if (selectedOKView != null) {
            stickerContainer.bringChildToFront(selectedOKView);
        }
        stickerContainer.bringChildToFront(topControlView);
    }

    /**
     * Adds this template to the recent list as a still highlight, with the group's product
     * identifier as sku when it has one.
     */
    private void saveSingleTemplate() {
        SingleTemplate singleTemplate = new SingleTemplate();
        singleTemplate.templateId = templateId;
        singleTemplate.groupName = groupName;
        TemplateGroup templateGroup = TemplateManager.getInstance().getGroupByName(groupName);
        String unlockId = templateGroup.productIdentifier;
        if (unlockId != null) {
            singleTemplate.sku = unlockId;
        }
        singleTemplate.isHighlight = true;
        singleTemplate.isAnimation = false;
        UserDataManager.getInstance().addRecentTemplate(singleTemplate);
    }

    /**
     * Writes the project. A locked template is never written. Each view's state is first copied
     * back into its element, as in renderHighlight, and the template is then serialized with
     * fastjson.
     */
    private void saveWork() {
        if (isLocked) {
            return;
        }

        //刷新highlight element
        for (View stickerView : stickerViews) {
            // Same copy-back as in renderHighlight, so the JSON holds the positions currently on
            // screen.
            for (HighlightBaseElement element : highlightTemplate.elements) {
                if (stickerView instanceof OKStickerView) {
                    OKStickerView okView = (OKStickerView) stickerView;
                    HighlightShaderTextView contentView = (HighlightShaderTextView) okView.getContentView();
                    if (contentView.getTextElement() == element) {
                        contentView.saveText();
                        okView.saveHighLightLocation();
                    }
                } else if (stickerView instanceof DiyStickerView) {
                    DiyStickerView diyView = (DiyStickerView) stickerView;
                    StickerImageView contentView = (StickerImageView) diyView.getContentView();
                    if (contentView.stickerElement == element) {
                        if (contentView.stickerElement.constraints == null) {
                            contentView.stickerElement.constraints = new HighlightConstraints();
                        }
                        contentView.stickerElement.constraints.x = (int) diyView.getX();
                        contentView.stickerElement.constraints.y = (int) diyView.getY();
                        contentView.stickerElement.constraints.w = diyView.getWidth();
                        contentView.stickerElement.constraints.h = diyView.getHeight();
                        contentView.stickerElement.constraints.rotation = diyView.getRotation();
                    }
                }
            }
        }

        String projectJSONStr = JSON.toJSONString(highlightTemplate);
        if (projectJSONStr.equals("")) {
            return;
        }

        // One timestamp names both files of a new work, highwork_<id> and highcover_<id>; a
        // re-edit writes over templatePath and takes the cover name from the text after the last
        // underscore, so highwork_12345 keeps highcover_12345.
        long id = System.currentTimeMillis();
        String projectPath = StoragePaths2.getInstance().getWorksDir() + "highwork_" + id;
        if (workType == 1) {
            projectPath = templatePath;
        }

        String coverPath = StoragePaths2.getInstance().getCoverDir() + "highcover_" + id;
        if (workType == 1) {
            String[] split = projectPath.split("_");
            coverPath = StoragePaths2.getInstance().getCoverDir() + "highcover_" + split[split.length - 1];
        }
        FileUtil.writeString(projectJSONStr, projectPath);

        //保存作品信息
        if (workType != 1) {
            // Only a new work gets a UserWorkUnit, inserted at the head of the works list and
            // saved; a re-edit already has one.
            UserWorkUnit unit = new UserWorkUnit();
            unit.id = System.currentTimeMillis();
            unit.templateId = templateId;
            unit.cover = coverPath;
            unit.projectJson = projectPath;
            unit.isDir = false;
            unit.isHighlight = true;
            unit.saveDate = System.currentTimeMillis();
            UserDataManager.getInstance().getWorks().add(0, unit);
            UserDataManager.getInstance().saveWorks();
        }

        //保存封面
        Bitmap cover = captureBitmap();
        // The cover is captured here on the main thread, which clears the selection; the file
        // write runs in the background, so exitEditor can finish the screen while it is still
        // being written. IndexHolder with selectPos is posted after the write.
        if (cover != null) {
            final String finalCoverPath = coverPath;
            ThreadUtils.runAsync(new Runnable() {
                @Override
                public void run() {
                    FileUtil.saveBitmap(cover, finalCoverPath);
                    cover.recycle();
                    EventBus.getDefault().post(new IndexHolder(selectPos));
                }
            });
        }
    }

    /**
     * Raises the view and moves its element to the end of the list, so render and saved order
     * match the screen.
     */
    private void bringToFront(View view) {
        if (view == null) {
            return;
        }
        stickerContainer.bringChildToFront(view);
        HighlightBaseElement element = null;
        if (view instanceof OKStickerView) {
            element = ((HighlightShaderTextView) ((OKStickerView) view).getContentView()).getTextElement();
        } else if (view instanceof DiyStickerView) {
            element = ((StickerImageView) ((DiyStickerView) view).getContentView()).stickerElement;
        }

        if (element != null) {
            highlightTemplate.elements.remove(element);
            highlightTemplate.elements.add(element);
        }
    }

    /**
     * Reinserting at index 0 puts the view below every other child of the container; its element
     * moves to the head of the list.
     */
    private void sendToBack(View view) {
        if (view == null) {
            return;
        }
        stickerContainer.removeView(view);
        stickerContainer.addView(view, 0);
        HighlightBaseElement element = null;
        if (view instanceof OKStickerView) {
            element = ((HighlightShaderTextView) ((OKStickerView) view).getContentView()).getTextElement();
        } else if (view instanceof DiyStickerView) {
            element = ((StickerImageView) ((DiyStickerView) view).getContentView()).stickerElement;
        }
        if (element != null) {
            highlightTemplate.elements.remove(element);
            highlightTemplate.elements.add(0, element);
        }
    }

    /**
     * Clears the shared SelectedMedia entry, releases the view bindings and stops event delivery.
     */
    @Override
    protected void onDestroy() {
        super.onDestroy();
        SelectedMedia.getInstance().mediaElement = null;
        if (unbinder != null) {
            unbinder.unbind();
        }
        EventBus.getDefault().unregister(this);
    }

    /**
     * Handles picker, filter and purchase results; any result other than RESULT_OK is ignored.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (resultCode != RESULT_OK){
            return;
        }
        // 188 is the request code gotoSelectPhoto gives the picker; only the first picked item is
        // used.
        if (requestCode == 188) {
            LocalMedia localMedia = PictureSelector.obtainMultipleResult(data).get(0);

            // A replace goes straight to applyFilterResult through addPhotoFromPath, skipping the
            // filter editor.
            if (replacingImage) {
                addPhotoFromPath(localMedia.getPath());
                replacingImage = false;
            } else {
                // Pictures with mime type code 4 are added directly as a sticker; every other
                // picture goes to the filter editor first.
                if (PictureMimeType.isPictureType(localMedia.getPictureType()) == 1) {
                    if (localMedia.getMimeType() == 4) {
                        addPhotoSticker(localMedia.getPath());
                    } else {
                        openFilterEditorForImage(localMedia.getPath(), "", 1.0f, 1.0f);
                    }
                }
            }
        } else if (requestCode == REQUEST_PHOTO_FILTER) {
            applyFilterResult(data);
        } else if (requestCode == REQUEST_BILLING) {
            // After the purchase page, the rating tip shows when the group has an unlock id, the
            // tip state is at most 100, it has not passed its show limit and the product is still
            // not bought; setting the state to 10000 keeps it from showing again.
            String unlockIdentifier = (String) TemplateManager.getInstance().getUnlockIdMap().get(groupName);
            if (!TextUtils.isEmpty(unlockIdentifier)
                    &&
                    (DataManager.getInstance().getRateTipState() <= 100 &&
                            DataManager.getInstance().getRateTipShownTimes() <= DataManager.getInstance().getRateTipMaxTimes())) {
                if (!DataManager.getInstance().isPurchased(unlockIdentifier)) {
                    new RateTipDialog(this, groupName, this).show();
                    DataManager.getInstance().setRateTipState(10000);
                }
            }
        }
    }

    /**
     * Builds the same extras the filter editor returns, with both paths set to the picked image,
     * radio from its real proportions and curve points 0, 25, 50, 75, 100 for each channel; no
     * filter name is set. With the photo being replaced still selected, applyFilterResult swaps it
     * in place.
     */
    private void addPhotoFromPath(String path) {
        //根据返回的数据生成贴纸
        Intent intent = new Intent();
        intent.putExtra("resultPath", path);
        intent.putExtra("srcPath", path);
        intent.putExtra("radio", BitmapUtils.getImageRatio(path));
        intent.putExtra("allvalues", new float[]{0, 25, 50, 75, 100});
        intent.putExtra("redvalues", new float[]{0, 25, 50, 75, 100});
        intent.putExtra("greenvalues", new float[]{0, 25, 50, 75, 100});
        intent.putExtra("bluevalues", new float[]{0, 25, 50, 75, 100});

        applyFilterResult(intent);
    }

    /**
     * Opens the single-photo picker, with camera option, once storage and camera permission are
     * granted, using the group's background path and the enableCrop value read when the picker is
     * built. It also records whether the group is paid.
     */
    private void gotoSelectPhoto() {
        String path = null;
        TemplateGroup templateGroup = TemplateManager.getInstance().getGroupByName(groupName);
        if (templateGroup != null) {
            path = templateGroup.bgFilePath;
            isPaidGroup = !TextUtils.isEmpty(templateGroup.productIdentifier);
        }

        if (permissionHelper == null) {
            permissionHelper = new PermissionRequest(10);
        }
        String finalPath = path;
        permissionHelper.setOnGranted(new Runnable() {
            @Override
            public void run() {
                DiyActivity.this.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        PictureSelector.create(DiyActivity.this)
                                .openGallery(PictureMimeType.ofImage())
                                .theme(R.style.picture_default_style)
                                .imageSpanCount(4)
                                .maxSelectNum(1)
                                .selectionMode(1)
                                .previewImage(true)
                                .isCamera(true)
                                .selectedImages(null)
                                .isZoomAnim(true)
                                .backgroundPath(finalPath)
                                .enableCrop(enableCrop)
                                .forResult(188); //结果回调onActivityResult code
                    }
                });
            }
        });
        permissionHelper.request(this, Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.CAMERA);
    }

    /**
     * Opens the filter editor on a photo sticker's source image with every stored setting; the
     * editor returns the same keys to applyFilterResult, with the source under srcPath. Nothing
     * happens for a null model.
     */
    private void openFilterEditor(StickerModel model) {
        if (model != null) {
            Intent intent = new Intent(DiyActivity.this, PhotoFilterActivity.class);
            intent.putExtra("enterType", 100);
            intent.putExtra("imagePath", model.srcPath);
            intent.putExtra("name", model.filterName);
            intent.putExtra("lutintensity", model.lutIntensity);
            intent.putExtra("leaksintensity", model.leaksIntensity);
            intent.putExtra("allvalues", model.allValues);
            intent.putExtra("redvalues", model.redValues);
            intent.putExtra("greenvalues", model.greenValues);
            intent.putExtra("bluevalues", model.blueValues);

            intent.putExtra("exposureVlaue", model.exposureVlaue);
            intent.putExtra("contrastValue", model.contrastValue);
            intent.putExtra("saturationValue", model.saturationValue);

            intent.putExtra("seWenValue", model.seWenValue);
            intent.putExtra("seDiaoValue", model.seDiaoValue);

            intent.putExtra("vignetteValue", model.vignetteValue);
            intent.putExtra("gaoGuangValue", model.gaoGuangValue);
            intent.putExtra("yinYingValue", model.yinYingValue);
            intent.putExtra("fenWeiValue", model.fenWeiValue);
            intent.putExtra("liangDuValue", model.liangDuValue);
            intent.putExtra("keliValue", model.keliValue);

            intent.putExtra("ruiDuValue", model.ruiDuValue);

            startActivityForResult(intent, REQUEST_PHOTO_FILTER);
        }
    }

    /**
     * Opens the filter editor on a newly picked image with only a filter name and two intensities;
     * no other settings are sent.
     */
    private void openFilterEditorForImage(String path, String filterName, float lutIntensity, float leakIntensity) {
        Intent intent = new Intent(DiyActivity.this, PhotoFilterActivity.class);
        intent.putExtra("enterType", 100);
        intent.putExtra("imagePath", path);
        intent.putExtra("name", filterName);
        intent.putExtra("lutintensity", lutIntensity);
        intent.putExtra("leaksintensity", leakIntensity);

        startActivityForResult(intent, REQUEST_PHOTO_FILTER);
    }

    /**
     * Clears the selection first so borders, icons and panels are not captured; callers lose the
     * current selection as a side effect.
     */
    private Bitmap captureBitmap() {
        clearSelection();
        return BitmapCapture.capture(stickerContainer);
    }

    /**
     * Creates an interactive image sticker on the canvas. Type 1 loads the shape from its widget
     * file into mSrc and an optional texture from fxName; type 2 loads the photo from usePath.
     * Load errors are printed and leave the image empty.
     */
    private DiyStickerView addStickerView(int x, int y, int width, int height, float rotation,
                                          StickerElement element, boolean isSelect, int type,
                                          boolean isAdd) {
        final DiyStickerView stickerView = new DiyStickerView(this, type);
        FrameLayout.LayoutParams layoutParams = new FrameLayout.LayoutParams(width, height);
        stickerView.setLayoutParams(layoutParams);
        stickerView.setX(x);
        stickerView.setY(y);
        stickerView.setRotation(rotation);

        stickerView.setShowBorderAndIcon(true);
        stickerView.setOperationListener(this);

        StickerImageView staticImageView = new StickerImageView(this, width, height);
        staticImageView.stickerElement = element;
        if (type == 1) {
            if (!TextUtils.isEmpty(element.stickerModel.stickerName)) {
                try {
                    staticImageView.mSrc = BitmapUtils.loadBitmap(ResManager.getInstance().getWidgetFile(element.stickerModel.stickerName).getPath());
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
            if (element.stickerModel.isFx && !TextUtils.isEmpty(element.stickerModel.fxName)) {
                try {
                    staticImageView.setMaterail(BitmapFactory.decodeFile(ResManager.getInstance().getWidgetFile(element.stickerModel.fxName).getPath()));
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }

        } else if (type == 2) {
            staticImageView.setImageBitmap(BitmapUtils.loadBitmap(element.stickerModel.usePath));
        }
        stickerView.addContentView(staticImageView);

        // Every view joins stickerViews; addedViews only when isAdd is true, which marks it as
        // added in this session.
        stickerViews.add(stickerView);
        if (isAdd) {
            addedViews.add(stickerView);
        }
        stickerContainer.addView(stickerView);
        // The final border state follows isSelect; a selected view also becomes selectedDiyView.
        stickerView.setShowBorderAndIcon(isSelect);
        if (isSelect) {
            selectedDiyView = stickerView;
            updateSelection();
        }
        return stickerView;
    }

    /**
     * Same content as addStickerView but for renderContainer: no listener, no border and no list
     * tracking, since the view exists only to be captured.
     */
    private void addRenderSticker(int x, int y, int width, int height, float rotation,
                                  StickerElement imageElement, boolean isSelect,
                                  int stickerType, boolean isAdd) {
        final DiyStickerView stickerView = new DiyStickerView(this, stickerType);
        RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(width, height);
        stickerView.setLayoutParams(layoutParams);
        stickerView.setX(x);
        stickerView.setY(y);
        stickerView.setRotation(rotation);
        stickerView.setShowBorderAndIcon(false);

        StickerImageView staticImageView = new StickerImageView(this, width, height);
        staticImageView.stickerElement = imageElement;
        if (stickerType == 1) {
            if (!TextUtils.isEmpty(imageElement.stickerModel.stickerName)) {
                try {
                    staticImageView.mSrc = BitmapUtils.loadBitmap(ResManager.getInstance().getWidgetFile(imageElement.stickerModel.stickerName).getPath());
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
            if (imageElement.stickerModel.isFx && !TextUtils.isEmpty(imageElement.stickerModel.fxName)) {
                try {
                    staticImageView.setMaterail(BitmapFactory.decodeFile(ResManager.getInstance().getWidgetFile(imageElement.stickerModel.fxName).getPath()));
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }

        } else if (stickerType == 2) {
            staticImageView.setImageBitmap(BitmapUtils.loadBitmap(imageElement.stickerModel.usePath));
        }
        stickerView.addContentView(staticImageView);
        renderContainer.addView(stickerView);
    }

    /**
     * Builds the editable views once every needed file is present. Sticker elements follow the
     * same branch order as renderHighlight and text elements become text views; they are added in
     * list order, so the element list fixes the stacking. Finally the buttons are enabled and
     * templateLoaded switches download handling to editing mode.
     */
    private void restoreElements() {
        if (srcMissing) {
            backBtn.postDelayed(new Runnable() {
                @Override
                public void run() {
                    ToastUtils.show(getString(R.string.delete_photo_tip));
                }
            }, 300);
        }

        int backColor = highlightTemplate.bgColor;
        // Integer.MIN_VALUE marks the background color as unset, leaving both containers white.
        if (backColor != Integer.MIN_VALUE) {
            stickerContainer.setBackgroundColor(backColor);
            renderContainer.setBackgroundColor(highlightTemplate.bgColor);
        }

        for (HighlightBaseElement element : highlightTemplate.elements) {
            MediaRectUtils.FloatRect floatRect;
            // A re-edit stores canvas pixels, so its constraints are used as they are; a new work
            // maps the template's layout onto this canvas through getHighlightRect.
            if (workType == 1) {
                //读取已存的对应位置
                HighlightConstraints constraints = element.constraints;
                floatRect = new MediaRectUtils.FloatRect(
                        constraints.x, constraints.y, constraints.w, constraints.h);
            } else {
                floatRect = DisplayUtils.getHighlightRect(element, canvasWidth, canvasHeight);
            }
            float rotate = element.constraints.rotation;
            if (element instanceof StickerElement) {
                StickerElement stickerElement = (StickerElement) element;
                if (!TextUtils.isEmpty(stickerElement.imageName)) {
                    stickerElement.stickerModel = new StickerModel();
                    stickerElement.stickerModel.usePath = ResManager.getInstance().getWidgetFile(stickerElement.imageName).getPath();
                    stickerElement.stickerModel.srcPath = ResManager.getInstance().getWidgetFile(stickerElement.imageName).getPath();
                    stickerElement.stickerModel.type = 2;

                    addStickerView((int) floatRect.x, (int) floatRect.y, (int) floatRect.width,
                            (int) floatRect.height, rotate, stickerElement, false, 2, false);
                } else if (stickerElement.stickerModel != null) {
                    if (stickerElement.stickerModel.stickerColor <= 0
                            && !TextUtils.isEmpty(stickerElement.stickerModel.stickerColorStr)) {
                        stickerElement.stickerModel.stickerColor = Integer.valueOf(stickerElement.stickerModel.stickerColorStr, 16) - 16777216;
                    }
                    if (!TextUtils.isEmpty(stickerElement.stickerModel.usePath) && !stickerElement.stickerModel.noColor) {
                        stickerElement.stickerModel.type = 2;
                        addStickerView((int) floatRect.x, (int) floatRect.y, (int) floatRect.width,
                                (int) floatRect.height, rotate, stickerElement, false, 2, false);
                    } else if (!TextUtils.isEmpty(stickerElement.stickerModel.stickerName)) {
                        stickerElement.stickerModel.type = 1;
                        addStickerView((int) floatRect.x, (int) floatRect.y, (int) floatRect.width,
                                (int) floatRect.height, rotate, stickerElement, false, 1, false);
                    } else if (!TextUtils.isEmpty(stickerElement.stickerModel.originalImg)) {
                        stickerElement.stickerModel.stickerName = stickerElement.stickerModel.originalImg;
                        stickerElement.stickerModel.type = 1;
                        addStickerView((int) floatRect.x, (int) floatRect.y, (int) floatRect.width,
                                (int) floatRect.height, rotate, stickerElement, false, 1, false);
                    }
                }
            }

            if (element instanceof HighlightTextElement) {
                HighlightTextElement highlightTextElement = (HighlightTextElement) element;
                addTextView((int) floatRect.x, (int) floatRect.y, (int) floatRect.width,
                        (int) floatRect.height, rotate, highlightTextElement, false, false);
            }
        }

        diyAdd.setEnabled(true);
        saveBtn.setEnabled(true);
        previewBtn.setEnabled(true);
        favoriteBtn.setEnabled(true);
        templateLoaded = true;
    }

    /**
     * Creates an interactive text sticker. A height of -100000 or less is treated as unset and
     * becomes wrap-content, which diyAddTextClick relies on. The text starts disabled, so it takes
     * no input until a second tap enables it, and this activity watches its text through
     * onTextChanged.
     */
    private OKStickerView addTextView(int x, int y, int width, int height, float rotation,
                                      HighlightTextElement textElement, boolean isSelect,
                                      boolean isAdd) {
        final OKStickerView stickerView = new OKStickerView(this);
        RelativeLayout.LayoutParams relativeLayoutParams = new RelativeLayout.LayoutParams(width, height);
        if (!isValidHeight(height)) {
            relativeLayoutParams.height = RelativeLayout.LayoutParams.WRAP_CONTENT;
        }
        stickerView.setLayoutParams(relativeLayoutParams);
        stickerView.setX(x);
        stickerView.setY(y);
        stickerView.setRotation(rotation);

        stickerView.setOperationListener(this);
        stickerView.setShowBorderAndIcon(isSelect);

        HighlightShaderTextView editText = new HighlightShaderTextView(this);
        editText.setElement(textElement, scale);
        editText.setEnabled(false);
        editText.addTextChangedListener(this);

        stickerView.addContentView(editText);
        stickerView.diyHideControView();

        stickerViews.add(stickerView);
        if (isAdd) {
            addedViews.add(stickerView);
        }
        stickerContainer.addView(stickerView);

        return stickerView;
    }

    /**
     * Text copy for renderContainer at scale 1.44 for the 1080 pixel width, without listeners or
     * list tracking.
     */
    private void addRenderText(int x, int y, int width, int height, float rotation,
                               HighlightTextElement textElement) {
        final OKStickerView stickerView = new OKStickerView(this);

        RelativeLayout.LayoutParams relativeLayoutParams = new RelativeLayout.LayoutParams(width, height);
        if (!isValidHeight(height)) {
            relativeLayoutParams.height = RelativeLayout.LayoutParams.WRAP_CONTENT;
        }
        stickerView.setLayoutParams(relativeLayoutParams);
        stickerView.setX(x);
        stickerView.setY(y);
        stickerView.setRotation(rotation);

        stickerView.setShowBorderAndIcon(false);

        HighlightShaderTextView editText = new HighlightShaderTextView(this);
        editText.setElement(textElement, 1.44f);
        editText.setEnabled(false);

        stickerView.addContentView(editText);
        stickerView.diyHideControView();
        renderContainer.addView(stickerView);
    }

    /**
     * -100000 is the sentinel for a wrap-content height; any value above it is taken as a real
     * height.
     */
    private boolean isValidHeight(int height) {
        return height > -100000;
    }

    /**
     * Follow dialog: opens a page through AppUtil.
     */
    @Override
    public void onFollow2() {
        AppUtil.openPage(this);
    }

    /**
     * Follow dialog: opens another app by its package name.
     */
    @Override
    public void onFollow() {
        AppUtil.openApp(this, "com.ryzenrise.storyhighlightmaker");
    }

    /**
     * Share tip panel button. When the panel was opened by shareToOtherPlatform, the work is saved
     * and the file shared; otherwise shareType is not OTHER_PLATFORM, and a share link for this
     * group and template is sent as text when one exists.
     */
    @Override
    public void btnShareOnClick() {
        if (shareType == ShareType.OTHER_PLATFORM) {
            if (shareTipPanel != null) {
                shareTipPanel.hide();
            }
            onShare();
        } else {
            if (shareTipPanel != null) {
                shareTipPanel.hide();
            }
            String appUrl = DataManager.getInstance().getShareUrl(0, 0, groupName, templateId);
            if (!TextUtils.isEmpty(appUrl)) {
                ShareHelper shareHelper = new ShareHelper(this);
                shareHelper.shareText(appUrl);
            }
        }
    }

    @Override
    public void closeSavePanel() {

    }

    /**
     * Adds an empty text with a hint, centred: x 40, width canvasWidth - 80, top 60 pixels above
     * the middle and a wrap-content height. It becomes the selected text, goes above the other
     * stickers and marks the work edited.
     */
    @Override
    public void diyAddTextClick() {
        Analytics.sendEvent("功能使用_文字_单击添加文字");

        clearSelection();
        HighlightTextElement textElement = new HighlightTextElement();
        textElement.type = "text";
        textElement.fontSize = 24;
        textElement.palceHolder = "";
        textElement.hasHint = true;
        textElement.isNewAdd = true;
        textElement.textColor = "000000";
        textElement.fontName = "Comic Sans MS";
        textElement.lineSpacing = 10;
        textElement.textAlignment = "center";

        selectedDiyView = null;
        selectedOKView = addTextView(40, canvasHeight / 2 - 60, canvasWidth - 80, -100000, 0,
                textElement, true, true);

        if (highlightTemplate.elements == null) {
            highlightTemplate.elements = new ArrayList<>();
        }
        highlightTemplate.elements.add(textElement);
        reorderLayers(selectedOKView);
        edited = true;

        // The control bar waits 50 ms so the wrap-content height is laid out; a late run after the
        // screen is gone returns early, and errors are ignored.
        backBtn.postDelayed(new Runnable() {
            @Override
            public void run() {
                if (isDestroyed()) {
                    return;
                }
                try {
                    updateTopControl(selectedOKView, true);
                } catch (Exception e) {
                }
            }
        }, 50);
    }

    /**
     * Opens the picker for a new photo, then turns the crop option off.
     */
    @Override
    public void diyAddImageClick() {
        clearSelection();
        gotoSelectPhoto();
        edited = true;
        enableCrop = false;
    }

    /**
     * Opens the sticker panel with no element; clearSelection left no image selected, so the
     * chosen sticker reaches onStickerClick and is added as new.
     */
    @Override
    public void diyAddStickerClick() {
        clearSelection();
        getStickerEditPanel().show(null);
        edited = true;
    }

    /**
     * Opens the color panel on the canvas background color. The text panel is hidden after
     * clearSelection, so picked colors go to the background in onNewBackColorChange.
     */
    @Override
    public void diyChangeColorClick() {
        clearSelection();
        int color = 0;
        if (highlightTemplate != null) {
            color = highlightTemplate.bgColor;
        }
        getNewBackColorPanel().setHeight(210);
        getNewBackColorPanel().show(color);
        edited = true;
    }

    /**
     * Normalises stacking after an add: photo stickers go to the bottom in their stickerViews
     * order, texts to the top in theirs, and shape stickers stay between; the element list is
     * rearranged the same way. Example: with views [shape S, photo P1, text T, photo P2], P1 and
     * P2 take view indices 0 and 1 and the head of the list, then T is raised and moved to the end
     * of the list.
     */
    private void reorderLayers(View addedView) {
        if (addedView == null) {
            return;
        }
        List<DiyStickerView> diyStickerViewList = new ArrayList<>();
        List<OKStickerView> okStickerViewList = new ArrayList<>();
        for (View view : stickerViews) {
            if (view instanceof DiyStickerView) {
                DiyStickerView diyStickerView = (DiyStickerView) view;
                if (diyStickerView.getType() == 2) {
                    diyStickerViewList.add(diyStickerView);
                }
            } else if (view instanceof OKStickerView) {
                okStickerViewList.add((OKStickerView) view);
            }
        }

        for (int i = 0; i < diyStickerViewList.size(); i ++){
            DiyStickerView diyStickerView = diyStickerViewList.get(i);
            stickerContainer.removeView(diyStickerView);
            stickerContainer.addView(diyStickerView, i);
            StickerElement stickerElement = ((StickerImageView) diyStickerView.getContentView()).stickerElement;
            if (stickerElement != null) {
                highlightTemplate.elements.remove(stickerElement);
                highlightTemplate.elements.add(i, stickerElement);
            }
        }
        for (int i = 0; i < okStickerViewList.size(); i ++){
            OKStickerView okStickerView = okStickerViewList.get(i);
            stickerContainer.bringChildToFront(okStickerView);
            HighlightTextElement textElement = ((HighlightShaderTextView) okStickerView.getContentView()).getTextElement();
            if (textElement != null) {
                highlightTemplate.elements.remove(textElement);
                highlightTemplate.elements.add(textElement);
            }
        }
    }

    @Override
    public void afterTextChanged(Editable editable) {

    }

    @Override
    public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {

    }

    /**
     * Rating tip accepted: opens this app's store page, falling back to the store's web page when
     * no app handles it, and sets openedMarket so onResume performs the unlock.
     */
    @Override
    public void onConfirm() {
        openedMarket = true;
        Uri uri = Uri.parse("market://details?id=" + getPackageName());
        Intent intent = new Intent(Intent.ACTION_VIEW, uri);
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        try {
            startActivity(intent);
        } catch (ActivityNotFoundException anfe) {
            Uri uris = Uri.parse("https://play.google.com/store/apps/details?id=" + getPackageName());
            Intent gotoGp = new Intent(Intent.ACTION_VIEW, uris);
            gotoGp.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            startActivity(gotoGp);
        }
    }

    /**
     * Typing in the selected text drops its hint and, 50 ms later, moves the control bar to fit
     * the text's new size.
     */
    @Override
    public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {
        if (selectedOKView != null) {
            selectedOKView.getContentView().setHint("");
            backBtn.postDelayed(new Runnable() {
                @Override
                public void run() {
                    if (isDestroyed()) {
                        return;
                    }
                    try {
                        updateTopControl(selectedOKView, true);
                    } catch (Exception e) {
                    }
                }
            }, 50);
        }
    }

    /**
     * Writes the rendered output as a jpg and runs the follow-ups. It captures renderContainer, so
     * renderHighlight must have run. After a successful write the file is announced to the media
     * scanner, a toast shows the path, usage events are sent, counters rise, and either the file
     * is shared or one prompt may show. shareType returns to NONE afterwards, and any exception is
     * printed and ignored.
     */
    @Override
    public void onSave(boolean isAfterSave) {
        try {
            Analytics.sendEvent("文件夹详情页_highlight编辑_保存及分享");
            if (isAfterSave) {
                Analytics.sendEvent("Highlight完成率_保存相册_点击");
                Analytics.sendEvent("new_Highlight完成率_保存相册_点击");
            }

            Bitmap bitmap = BitmapCapture.capture(renderContainer);
            if (bitmap == null) {
                Toast.makeText(this, "Image Error!", Toast.LENGTH_SHORT).show();
                return;
            }

            // Each save gets a new file named by the current time in the media directory.
            String resultPath = StoragePaths2.getInstance().getMediaDir() + "story_" + System.currentTimeMillis() + ".jpg";

            if (FileUtil.saveBitmap(bitmap, resultPath)) {
                bitmap.recycle();

                //插入相册
                Intent intent = new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE);
                Uri uri = Uri.fromFile(new File(resultPath));
                intent.setData(uri);
                sendBroadcast(intent);
                ToastUtils.show(String.format(getString(R.string.edit_save_to_new), resultPath));

                logStickerUsage();
                Analytics.sendEvent("模板展示情况_模板保存_" + groupName + "_cover");
                Analytics.sendEvent("Highlight模板保存_" + groupName + "_" + templateId);

                // useTime is the global save count including this one; it picks the prompt below.
                int useTime = DataManager.getInstance().getSaveTimes() + 1;
                DataManager.getInstance().setSaveTimes(useTime);

                saveCount++;
                int secondPosTime = DataManager.getInstance().getLaunchTimes();
                // A launch count of 1 to 9 together with a save count of 1 to 9 sends an event
                // numbered by both.
                if (secondPosTime >= 1 && secondPosTime < 10) {
                    String front = String.format("第%s次_", secondPosTime);
                    if (useTime > 0 && useTime < 10) {
                        Analytics.sendEvent(String.format(front + "保存highlight模板_%s", saveCount));
                    }
                }
                Analytics.sendEvent("多次编辑_保存highlight模板_" + saveCount);

                if (shareType != ShareType.NONE) {
                    Analytics.sendEvent("Highlight完成率_分享story_成功");
                    Analytics.sendEvent("new_Highlight完成率_分享story_成功");
                    shareToPlatform(resultPath);
                } else {
                    // Without sharing, at most one follow-up shows, in this order: the rating
                    // guide when due, the first-save tip once, the follow dialog on the 4th and
                    // 7th save, the rating dialog on the 3rd. Example: two earlier saves make
                    // useTime 3, so the rating dialog shows when neither of the first two is due.
                    if (DataManager.getInstance().shouldShowSaveRateGuide()) {
                        DataManager.getInstance().setSaveRateGuideState(10000);
                        startActivity(new Intent(this, NewRateGuideActivity.class));
                        Analytics.sendEvent("Highlight完成率_保存相册_成功保存");
                        Analytics.sendEvent("new_Highlight完成率_保存相册_成功保存");
                    } else {
                        Analytics.sendEvent("Highlight完成率_保存相册_成功保存");
                        Analytics.sendEvent("new_Highlight完成率_保存相册_成功保存");
                        if (DataManager.getInstance().shouldShowFirstSaveTip()) {
                            new FirstSaveTipDialog(this, new DialogCallback() {
                                @Override
                                public void onConfirm() {
                                    Intent intent = new Intent(DiyActivity.this, HighlightGuideActivity.class);
                                    startActivity(intent);
                                }
                            }, new DialogCallback() {
                                @Override
                                public void onConfirm() {
                                    hideSystemUi();
                                }
                            }).show();

                            DataManager.getInstance().setFirstSaveTipShown();
                        } else {
                            if (useTime == 4 || useTime == 7) {
                                FollowTipDialog followTipDialog = new FollowTipDialog(this, false, this);
                                followTipDialog.show();
                            } else if (useTime == 3) {
                                RateUsDialog dialog = new RateUsDialog(this, "FROM_THIRD_SAVE");
                                dialog.show();
                            } else if (!DataManager.getInstance().isSaveTipRecorded()) {
                                DataManager.getInstance().setSaveTipRecorded();
                            }
                        }
                    }
                }

                // 计费模板保存次数
                if (isPaidGroup) {
                    // Paid and free saves are counted separately according to isPaidGroup.
                    int count = DataManager.getInstance().getPaidSaveTimes() + 1;
                    DataManager.getInstance().setPaidSaveTimes(count);
                } else {
                    int count = DataManager.getInstance().getFreeSaveTimes() + 1;
                    DataManager.getInstance().setFreeSaveTimes(count);
                }

                // Also counts the save for this group and adds the template to the recent list.
                UserDataManager.getInstance().increaseSaveTimes(groupName);
                saveSingleTemplate();
            }

            shareType = ShareType.NONE;
        } catch (Exception e) {
            e.printStackTrace();
        }
    }


    /**
     * Sends one event for each newly added text and, for each image sticker, events naming its
     * texture and, when both are set, its sticker group and image.
     */
    private void logStickerUsage() {
        if (stickerViews == null) {
            return;
        }
        for (View view : stickerViews) {
            if (view instanceof OKStickerView) {
                OKStickerView okStickerView = (OKStickerView) view;
                HighlightTextElement textElement = ((HighlightShaderTextView) okStickerView.getContentView()).getTextElement();
                if (textElement != null) {
                    if (textElement.isNewAdd) {
                        Analytics.sendEvent("功能使用_文字_确认添加文字 ");
                    }
                }
            } else if (view instanceof DiyStickerView) {
                StickerImageView stickerImageView = (StickerImageView) ((DiyStickerView) view).getContentView();
                if (stickerImageView != null) {
                    StickerElement element = stickerImageView.stickerElement;
                    if (element != null && element.stickerModel != null) {
                        StickerModel model = element.stickerModel;

                        String frontGroupName = model.fxName;
                        if (!TextUtils.isEmpty(frontGroupName)) {
                            Analytics.sendEvent("素材使用_贴纸材质_" + frontGroupName);
                        }

                        String ga = model.gaStickerGroup;
                        if (!TextUtils.isEmpty(ga) && !TextUtils.isEmpty(model.stickerName)) {
                            String gaValue = String.format("素材使用_%s Cover_%s", ga, model.stickerName);
                            Analytics.sendEvent(gaValue);
                        }
                    }
                }
            }
        }
    }

    /**
     * Re-hides the system bars on the UI thread when a dialog closes.
     */
    @Override
    public void onClose() {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                hideSystemUi();
            }
        });
    }

    /**
     * Header buttons, plus taps on the empty area around the stickers.
     */
    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.edit_back: {
                exitEditor();
                break;
            }

            // An empty-area tap clears the selection, but only after both purchase checks pass.
            case R.id.content_view: {
                if (!onHide()) {
                    return;
                }

                if (!stickerOnHide()) {
                    return;
                }

                clearSelection();
                break;
            }

            case R.id.diy_add: {
                getDiyPanel().show();
                break;
            }
            case R.id.edit_save: {
                trySave();
                break;
            }

            case R.id.preview_btn: {
                showPreview();
                break;
            }

            case R.id.favorite_btn: {
                toggleFavorite();
                break;
            }
            default: {

            }
        }
    }

    /**
     * The panels below are created on first use and kept for the life of the screen.
     */
    private DiyPanel getDiyPanel() {
        if (diyPanel == null) {
            diyPanel = new DiyPanel(this, diyPanelContainer, this);
        }
        return diyPanel;
    }

    /**
     * h is used only when the panel is first created; later heights are set through setH, so
     * callers pass 0.
     */
    public TextEditPanel getTextEditPanel(int h) {
        if (textEditPanel == null) {
            textEditPanel = new TextEditPanel(this, mainView, h, this);
        }
        return textEditPanel;
    }

    private BackColorChangePanel getBackColorPanel() {
        if (backColorPanel == null) {
            backColorPanel = new BackColorChangePanel(this, mainView, this);
        }
        return backColorPanel;
    }

    /**
     * Built once, with the group's sticker JSON when the group is known and a flag for TYPE_LOCAL
     * templates.
     */
    private StickerEditPanel getStickerEditPanel() {
        if (stickerEditPanel == null) {
            String json = null;
            TemplateGroup templateGroup = TemplateManager.getInstance().getGroupByName(groupName);
            if (templateGroup != null) {
                json = templateGroup.stickerJson;
            }
            stickerEditPanel = new StickerEditPanel(this, mainView, this, highlightTemplate.templateType == TYPE_LOCAL, json);
        }
        return stickerEditPanel;
    }

    public FontListPanel getFontListPanel() {
        if (fontListPanel == null) {
            fontListPanel = new FontListPanel(this, mainView,  this);
        }
        return fontListPanel;
    }

    public SingleTemplateSavePanel getSavePanel() {
        if (savePanel == null) {
            savePanel = new SingleTemplateSavePanel(this, mainView, this);
        }
        return savePanel;
    }

    /**
     * Null while mainView is unbound; the panel's picture is the thumbnail file named after
     * templateId.
     */
    public ShareTipPanel getShareTipPanel() {
        if (shareTipPanel == null && mainView != null) {
            shareTipPanel = new ShareTipPanel(this, mainView, this);
            shareTipPanel.setCenterImage(String.format("highlight_thumbnail_%s.jpg", templateId));
        }
        return shareTipPanel;
    }

    /**
     * Null while mainView is unbound; one panel serves both background and text colors.
     */
    public NewBackColorChangePanel getNewBackColorPanel() {
        if (newBackColorPanel == null && mainView != null){
            newBackColorPanel = new NewBackColorChangePanel(this, mainView, this);
        }
        return newBackColorPanel;
    }

    /**
     * Save-panel share buttons: the first two set the target and save at once.
     */
    @Override
    public void shareToInstagram() {
        shareType = ShareType.INSTAGRAM;
        onShare();
    }

    @Override
    public void shareToSnapchat() {
        shareType = ShareType.SNAPCHAT;
        onShare();
    }

    /**
     * Sets OTHER_PLATFORM before opening the tip panel, so its button saves and shares the file.
     */
    @Override
    public void shareToOtherPlatform() {
        //分享弹窗
        shareType = ShareType.OTHER_PLATFORM;
        getShareTipPanel().show();
        Analytics.sendEvent("分享模板_模板编辑页_弹窗弹出");
    }

    @Override
    public void saveToAlbum() {
        onSave(true);
    }

    /**
     * Opens the same tip panel without changing shareType, so its button shares a link instead of
     * a file.
     */
    @Override
    public void shareTemplateToFriend() {
        Analytics.sendEvent("分享模板_模板编辑页_单击");
        Analytics.sendEvent("分享模板_模板编辑页_弹窗弹出");
        getShareTipPanel().show();
    }

    @Override
    public void showPrompt(String prompt) {

    }

    /**
     * Purchase check for text effects. It returns false when any text uses an effect or background
     * marked VIP while the texture product is not bought and no prompt was shown since the last
     * resume; it then opens the rating guide when enabled, or else the purchase page. Every other
     * case returns true, including a locked effect once the prompt has been shown.
     */
    @Override
    public boolean onHide() {
        boolean hidden = true;
        for (View view : stickerViews) {
            if (!(view instanceof OKStickerView)) {
                continue;
            }
            OKStickerView okStickerView = (OKStickerView) view;
            HighlightShaderTextView textView = (HighlightShaderTextView) okStickerView.getContentView();
            HighlightTextElement textElement = textView.getTextElement();
            if (textElement == null) {
                continue;
            }

            if (textElement.fontFx != null) {
                FontFx fx = TemplateManager.getInstance().getFontFx(textElement.fontFx);
                if (fx != null && fx.isVip && !DataManager.getInstance().isPurchased("com.garviria.instories.texture")) {
                    hidden = false;
                    break;
                }
            }
            if (textElement.fontBack != null) {
                FontBack back = TemplateManager.getInstance().getFontBack(textElement.fontBack);
                if (back != null && back.isVip && !DataManager.getInstance().isPurchased("com.garviria.instories.texture")) {
                    hidden = false;
                    break;
                }
            }
        }

        if (!hidden && !billingShown) {
            billingShown = true;
            if (DataManager.getInstance().isRateGuideEnabled()) {
                startActivity(new Intent(this, NewRateGuideActivity.class));
                return false;
            }
            Analytics.sendEvent("普通内购页面_弹出_fontfx");
            Intent intent = new Intent(this, BllV3Activity.class);
            intent.putExtra("billingtype", 3);
            intent.putExtra("templateName", "Font Fx");
            startActivity(intent);
            return false;
        }

        return true;
    }

    /**
     * Back closes an open save panel first; other keys, and a back press with no save panel open,
     * go to the default handling.
     */
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            if (savePanel != null && !savePanel.isHide()) {
                savePanel.hide();
                return true;
            }
        }
        return super.onKeyDown(keyCode, event);
    }

    /**
     * Same check for sticker textures: a sticker whose fxName names a VIP texture that is not
     * bought blocks the action once per resume and opens the same prompt.
     */
    @Override
    public boolean stickerOnHide() {
        boolean hidden = true;
        for (View view : stickerViews) {
            if (!(view instanceof DiyStickerView)) {
                continue;
            }
            DiyStickerView stickerView = (DiyStickerView) view;
            StickerImageView imageView = (StickerImageView) stickerView.getContentView();
            if (imageView == null) {
                continue;
            }

            StickerModel model = imageView.stickerElement.stickerModel;
            if (model == null || model.fxName == null) {
                continue;
            }

            StickerFx fx = TemplateManager.getInstance().getStickerFx(model.fxName);
            if (fx != null && fx.isVip && !DataManager.getInstance().isPurchased("com.garviria.instories.texture")) {
                hidden = false;
                break;
            }
        }

        if (!hidden && !billingShown) {
            billingShown = true;
            if (DataManager.getInstance().isRateGuideEnabled()) {
                startActivity(new Intent(this, NewRateGuideActivity.class));
                return false;
            }

            Analytics.sendEvent("普通内购页面_弹出_fontfx");
            Intent intent = new Intent(this, BllV3Activity.class);
            intent.putExtra("billingtype", 3);
            intent.putExtra("templateName", "Font Fx");
            startActivity(intent);
            return false;
        }

        return true;
    }

    /**
     * Stores the picked font so a later download can apply it; with the file ready, download true,
     * the font is set and after 50 ms, once laid out, the frame and control bar are refitted.
     */
    @Override
    public void onFontSelect(String font, boolean download) {
        selectedFontName = font;
        if (selectedOKView != null && download) {
            ((HighlightShaderTextView) selectedOKView.getContentView()).setTypeface(font);

            ThreadUtils.postDelayed(new Runnable() {
                @Override
                public void run() {
                    if (selectedOKView != null) {
                        selectedOKView.setLocation();
                        updateTopControl(selectedOKView, true);
                    }
                }
            }, 50);
        }
    }

    /**
     * Each style change refits the sticker frame with setLocation and moves the control bar to
     * match.
     */
    @Override
    public void onFontSpaceChange(float spaceX) {
        if (selectedOKView != null) {
            ((HighlightShaderTextView) selectedOKView.getContentView()).setMyLetterSpacing(spaceX);
            selectedOKView.setLocation();
            updateTopControl(selectedOKView, true);
        }
    }

    @Override
    public void onLineSpaceChange(int space) {
        if (selectedOKView != null) {
            ((HighlightShaderTextView) selectedOKView.getContentView()).setLineSpace(space);
            selectedOKView.setLocation();
            updateTopControl(selectedOKView, true);
        }
    }

    @Override
    public void onFontSizeChange(int fontSize) {
        if (selectedOKView != null) {
            ((HighlightShaderTextView) selectedOKView.getContentView()).setTextSize(fontSize);
            updateTopControl(selectedOKView, true);
            selectedOKView.setLocation();
        }
    }

    /**
     * left maps to 0, right to 2, and any other value, such as center, to 1.
     */
    @Override
    public void onAlignClick(String align) {
        if (selectedOKView != null) {
            int al = align.equals("left") ? 0 : (align.equals("right") ? 2 : 1);
            ((HighlightShaderTextView) selectedOKView.getContentView()).setAlignment(al);
            selectedOKView.setLocation();
            updateTopControl(selectedOKView, true);
        }
    }

    /**
     * Text background choice. It becomes the pending choice for texture downloads and clears the
     * other pending kinds. colorful opens the color panel in background mode with the current back
     * color; any other value is applied only when use is true, and the download handler calls
     * again with true once the file arrives.
     */
    @Override
    public void onFontBackChange(FontBack back, boolean use) {
        if (selectedOKView != null) {
            pendingFontBack = back;
            pendingFontFx = null;
            stickerFxGroup = null;
            stickerFxName = null;
            if (back.back.equalsIgnoreCase("colorful")) {
                colorfulBackMode = true;
                getNewBackColorPanel().setHeight(210);
                getNewBackColorPanel().show(((HighlightShaderTextView) selectedOKView.getContentView()).getBackColor());
            } else {
                if (use) {
                    ((HighlightShaderTextView) selectedOKView.getContentView()).setFontBack(back.back);
                }
            }
        }
    }

    /**
     * Text effect choice. A .jpg value is a texture, applied when use is true and otherwise left
     * pending for the download handler; colorful opens the color panel for the text color; any
     * other value is used directly as the text color.
     */
    @Override
    public void onFontFxChange(FontFx fx, boolean use) {
        if (fx.fx.contains(".jpg")) {
            if (selectedOKView != null) {
                pendingFontFx = fx;
                pendingFontBack = null;
                stickerFxGroup = null;
                stickerFxName = null;

                if (use) {
                    ((HighlightShaderTextView) selectedOKView.getContentView()).setMaterialBitmap(fx.fx);
                    updateTopControl(selectedOKView, true);
                }
            }
        } else if (fx.fx.equalsIgnoreCase("colorful")) {
            if (selectedOKView != null) {
                colorfulBackMode = false;
                getNewBackColorPanel().setHeight(210);
                getNewBackColorPanel().show(((HighlightShaderTextView) selectedOKView.getContentView()).getTextColor());
            }
        } else {
            if (selectedOKView != null) {
                ((HighlightShaderTextView) selectedOKView.getContentView()).setTextColor(fx.fx);
                updateTopControl(selectedOKView, true);
            }
        }
    }

    /**
     * Closing the old color panel drops the selection.
     */
    @Override
    public void onBackColorDone() {
        clearSelection();
    }

    /**
     * Toggles the font list, opened on the selected text's font; with no text selected nothing
     * opens.
     */
    @Override
    public void onFontListBtnClick() {
        if (getFontListPanel().isHide()) {
            if (selectedOKView != null) {
                getFontListPanel().show(((HighlightShaderTextView) selectedOKView.getContentView()).getTextElement().fontName);
            }
        } else {
            getFontListPanel().hide();
        }
    }

    /**
     * Like onFontSelect, but only the frame is refitted; the control bar is left where it is.
     */
    @Override
    public void onFontListPanelSelect(String font, boolean download) {
        selectedFontName = font;
        if (selectedOKView != null && download) {
            ((HighlightShaderTextView) selectedOKView.getContentView()).setTypeface(font);

            ThreadUtils.postDelayed(new Runnable() {
                @Override
                public void run() {
                    if (selectedOKView != null) {
                        selectedOKView.setLocation();
                    }
                }
            }, 50);
        }
    }

    /**
     * Shows the font finally chosen in the text panel's own list.
     */
    @Override
    public void onFontListPanelDone() {
        if (selectedOKView != null) {
            getTextEditPanel(0).updateFontList(((HighlightShaderTextView) selectedOKView.getContentView()).getTextElement().fontName);
        }
    }

    /**
     * Sticker chosen in the panel. It is kept as pending so that a finished download can call this
     * again with downloaded true. With no image selected a new shape sticker is added a quarter of
     * the canvas from the left, half its width wide, height from the sticker's radio and top 200;
     * with canvasWidth 930 and radio 1.5 that is x 232, width 465, height 310.
     */
    @Override
    public void onStickerClick(Sticker sticker, String stickerCategoryName, boolean downloaded) {
        pendingSticker = sticker;
        pendingStickerGroup = stickerCategoryName;

        if (!downloaded) {
            return;
        }

        edited = true;
        if (selectedDiyView == null) {
            //根据返回的数据生成贴纸
            StickerElement element = new StickerElement();
            element.stickerModel = new StickerModel();
            element.stickerModel.type = 1;
            element.stickerModel.noColor = sticker.noColor;
            element.type = "sticker";
            element.stickerModel.stickerName = sticker.stickerImage;
            element.stickerModel.gaStickerGroup = stickerCategoryName;

            // These two image names start white, all others black.
            if (sticker.stickerImage.contains("highlight_sticker_16") || sticker.stickerImage.contains("highlight_sticker_17")) {
                element.stickerModel.stickerColor = 0xffffffff;
            } else {
                element.stickerModel.stickerColor = 0xff000000;
            }

            if (highlightTemplate.elements == null) {
                highlightTemplate.elements = new ArrayList<>();
            }
            highlightTemplate.elements.add(element);

            //根据返回的数据在界面上生成图片
            int margin = canvasWidth / 4;
            int width = canvasWidth / 2;
            int height = (int) (width / sticker.radio);
            int rotation = 0;
            selectedDiyView = addStickerView(margin, 200, width, height, rotation,
                    element, true, 1, true);

            updateSelection();
            reorderLayers(selectedDiyView);
        } else {
            // With a shape selected its image is swapped and the frame refitted to the new radio;
            // a selected photo is left alone.
            if (selectedDiyView.getType() == 1) {
                StickerImageView staticImgView = (StickerImageView) selectedDiyView.getContentView();
                StickerElement element = staticImgView.stickerElement;

                element.stickerModel.stickerName = sticker.stickerImage;
                element.stickerModel.noColor = sticker.noColor;

                // An existing color string is kept; only a sticker without one gets black.
                if (TextUtils.isEmpty(element.stickerModel.stickerColorStr)) {
                    element.stickerModel.stickerColorStr = "000000";
                    element.stickerModel.stickerColor = 0xff000000;
                }

                element.stickerModel.gaStickerGroup = stickerCategoryName;

                String filePath = null;
                try {
                    filePath = ResManager.getInstance().getWidgetFile(sticker.stickerImage).getPath();
                    staticImgView.mSrc = BitmapUtils.loadBitmap(filePath);
                } catch (Exception e) {
                    e.printStackTrace();
                }
                selectedDiyView.resetLocationWidthContentViewSize(sticker.radio);
            }
        }
    }

    /**
     * Sticker texture or color, stored as pending for the download handler. With use true, a .jpg
     * name sets the texture on the selected sticker; any other value is a hex color, parsed to an
     * opaque int as in renderHighlight, so ff0000 gives 0xFFFF0000, and applied through
     * onStickerColorChange. Without an image selected nothing happens.
     */
    @Override
    public void onStickerFxChange(String sticker, String color, boolean use) {
        if (selectedDiyView == null) {
            return;
        }
        stickerFxGroup = color;
        stickerFxName = sticker;
        pendingFontFx = null;
        pendingFontBack = null;

        if (use) {
            if (sticker.contains(".jpg")) {
                ((StickerImageView) selectedDiyView.getContentView()).stickerElement.stickerModel.isFx = true;
                ((StickerImageView) selectedDiyView.getContentView()).stickerElement.stickerModel.fxName = sticker;
                ((StickerImageView) selectedDiyView.getContentView()).stickerElement.stickerModel.fxGroup = color;

                try {
                    Bitmap bitmap = BitmapFactory.decodeFile(ResManager.getInstance().getWidgetFile(sticker).getPath());
                    if (bitmap != null) {
                        ((StickerImageView) selectedDiyView.getContentView()).setMaterail(bitmap);
                    }
                } catch (Exception e) {
                }
            } else {
                int color1 = Integer.valueOf(sticker, 16) - 16777216;
                onStickerColorChange(color1);
            }
        }
    }

    /**
     * Solid color for the selected sticker: the texture is cleared, the int stored and the hex
     * string kept without its alpha pair, so 0xFFFF0000 is stored as ff0000, then the view is
     * redrawn.
     */
    @Override
    public void onStickerColorChange(int color) {
        //底色
        if (selectedDiyView != null) {
            ((StickerImageView) selectedDiyView.getContentView()).stickerElement.stickerModel.isFx = false;
            ((StickerImageView) selectedDiyView.getContentView()).stickerElement.stickerModel.fxName = "";
            ((StickerImageView) selectedDiyView.getContentView()).stickerElement.stickerModel.fxGroup = "";
            ((StickerImageView) selectedDiyView.getContentView()).stickerElement.stickerModel.stickerColor = color;
            ((StickerImageView) selectedDiyView.getContentView()).stickerElement.stickerModel.stickerColorStr = Integer.toHexString(color).substring(2);
            ((StickerImageView) selectedDiyView.getContentView()).invalidate();
        }
    }

    /**
     * Reopens the keyboard on the selected text.
     */
    @Override
    public void onKeyboardClick() {
        if (selectedOKView != null) {
            InputMethodUtils.showKeyboard(selectedOKView.getContentView(), this);
        }
    }

    /**
     * Finishes text editing once the purchase check passes: hides the keyboard, refits the frame,
     * puts the canvas back and clears the selection.
     */
    @Override
    public void onDoneClick() {
        if (selectedOKView == null) {
            return;
        }
        if (textEditPanel == null) {
            return;
        }

        if (!onHide()) {
            return;
        }

        Analytics.sendEvent("功能使用_文字_完成文字编辑");
        String fontBack = ((HighlightShaderTextView) selectedOKView.getContentView()).getTextElement().fontBack;
        if (!TextUtils.isEmpty(fontBack)) {
            if (!fontBack.equalsIgnoreCase("transparent")) {
                Analytics.sendEvent("功能使用_文字_文字带背景");
            } else if (fontBack.contains(".jpg")) {
                Analytics.sendEvent("功能使用_文字_文字带材质");
            }
        }

        InputMethodUtils.hideKeyboard(selectedOKView.getContentView(), this);
        selectedOKView.setLocation();
        contentView.setY(0);
        clearSelection();
    }

    /**
     * Hides the keyboard; the keyboard listener then recomputes the canvas offset for the panel.
     */
    @Override
    public void onStyleClick() {
        if (selectedOKView != null) {
            InputMethodUtils.hideKeyboard(selectedOKView.getContentView(), this);
        }
    }

    /**
     * Closes the sticker panel once the texture check passes, after sending an event when the
     * sticker has a texture or a .jpg background name.
     */
    @Override
    public void onStickerDone() {
        if (stickerEditPanel == null || stickerEditPanel.isHide()) {
            return;
        }

        if (!stickerOnHide()) {
            return;
        }

        Analytics.sendEvent("功能使用_贴纸样式_完成贴纸编辑");

        if (selectedDiyView != null) {
            StickerImageView staticImageView = (StickerImageView) selectedDiyView.getContentView();
            if (staticImageView != null) {
                StickerElement element = staticImageView.stickerElement;
                if (element != null && element.stickerModel != null) {
                    StickerModel model = element.stickerModel;
                    if (!TextUtils.isEmpty(model.fxName)) {
                        Analytics.sendEvent("功能使用_贴纸样式_贴纸带材质");
                    }
                    if (!TextUtils.isEmpty(model.gaBack)) {
                        if (model.gaBack.contains(".jpg")) {
                            Analytics.sendEvent("功能使用_贴纸样式_贴纸带材质");
                        }
                    }
                }
            }
        }

        stickerEditPanel.hide();
    }

    /**
     * Closing the new color panel hides it and drops the selection.
     */
    @Override
    public void onNewBackColorDone() {
        getNewBackColorPanel().hide();
        clearSelection();
    }

    /**
     * Color from the new color panel. While the text panel shows with a text selected, the color
     * becomes a hex string without its alpha pair and goes to the text background or text color by
     * colorfulBackMode; 0xFF0000FF becomes 0000ff. Otherwise it becomes the canvas background,
     * stored in the template and applied to both containers. textEditPanel is read directly;
     * clearSelection has created it by then.
     */
    @Override
    public void onNewBackColorChange(int color) {
        if (!textEditPanel.isHide()) {
            if (selectedOKView != null){
                String colorStr = Integer.toHexString(color);
                if (!TextUtils.isEmpty(colorStr)){
                    if (colorStr.length() > 6){
                        colorStr = colorStr.substring(2);
                    }
                    if (colorfulBackMode) {
                        ((HighlightShaderTextView) selectedOKView.getContentView()).setFontBack(colorStr);
                    } else {
                        ((HighlightShaderTextView) selectedOKView.getContentView()).setTextColor(colorStr);
                    }
                }
            }
        } else {
            if (stickerContainer != null) {
                if (highlightTemplate != null) {
                    highlightTemplate.bgColor = color;
                }
                stickerContainer.setBackgroundColor(color);
                if (renderContainer != null) {
                    renderContainer.setBackgroundColor(color);
                }
            }
        }
    }

    /**
     * Same handling for the older color panel.
     */
    @Override
    public void onBackColorChange(int color) {
        if (!textEditPanel.isHide()) {
            if (selectedOKView != null){
                String colorStr = Integer.toHexString(color);
                if (!TextUtils.isEmpty(colorStr)){
                    if (colorStr.length() > 6){
                        colorStr = colorStr.substring(2);
                    }
                    if (colorfulBackMode) {
                        ((HighlightShaderTextView) selectedOKView.getContentView()).setFontBack(colorStr);
                    } else {
                        ((HighlightShaderTextView) selectedOKView.getContentView()).setTextColor(colorStr);
                    }
                }
            }
        } else {
            if (stickerContainer != null) {
                if (highlightTemplate != null) {
                    highlightTemplate.bgColor = color;
                }
                stickerContainer.setBackgroundColor(color);
                if (renderContainer != null) {
                    renderContainer.setBackgroundColor(color);
                }
            }
        }
    }

    /**
     * Download completions, delivered on the main thread and sorted by folder. Backgrounds always
     * count toward the initial load; sticker images and fonts count only before templateLoaded and
     * afterwards refresh the panels and re-apply the pending choice; textures re-apply whichever
     * pending text effect, text background or sticker texture matches the file name.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onReceiveDownloadEvent(ScaleTask event) {
        if (isDestroyed()) {
            return;
        }

        DownloadTask2 task = (DownloadTask2) event.target;
        if (task.folder.equals("highlightback/")) {
            if (event.state == DownloadState.SUCCESS) {
                if (!pendingDownloads.contains(task.filename)) {
                    return;
                }
                // The last pending file starts the layout 50 ms later; the loader is stopped
                // before the destroyed check.
                if (--pendingDownloadCount == 0) {
                    backBtn.postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            if (loadingIndicatorView != null){
                                loadingIndicatorView.setVisibility(View.INVISIBLE);
                                loadingIndicatorView.cancelAnimation();
                            }
                            if (isDestroyed()) {
                                return;
                            }
                            restoreElements();
                        }
                    }, 50);
                }
            } else {
                // A failed background download closes the editor after 500 ms.
                backBtn.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        finish();
                    }
                }, 500);
            }

        } else if (task.folder.equalsIgnoreCase("fonttexture/")) {
            // Picking one pending kind clears the others, so at most one of these three branches
            // applies; the event's state is not checked here.
            if (pendingFontFx != null) {
                getTextEditPanel(0).updateDownloadFxUI();
                String fxName = event.filename;
                if (pendingFontFx.fx.equalsIgnoreCase(fxName)) {
                    onFontFxChange(pendingFontFx, true);
                }
            } else if (pendingFontBack != null) {
                getTextEditPanel(0).updateDownloadBackUI();
                String backName = event.filename;
                if (pendingFontBack.back.equalsIgnoreCase(backName)) {
                    onFontBackChange(pendingFontBack, true);
                }
            } else if (stickerFxName != null && stickerFxGroup != null) {
                if (stickerEditPanel != null && !stickerEditPanel.isHide()) {
                    String fxName = event.filename;
                    getStickerEditPanel().updateStickerFxUI();
                    if (stickerFxName.equalsIgnoreCase(fxName)) {
                        onStickerFxChange(stickerFxName, stickerFxGroup, true);
                    }
                }
            }

        } else if (task.folder.equalsIgnoreCase("highlightsticker/")) {
            // Once loaded, a finished sticker image refreshes the panel and retries the last
            // chosen sticker.
            if (templateLoaded) {
                if (event.state == DownloadState.SUCCESS) {
                    getStickerEditPanel().updateStickerDownloadState();
                    if (!TextUtils.isEmpty(pendingStickerGroup) && pendingSticker != null) {
                        onStickerClick(pendingSticker, pendingStickerGroup, true);
                    }
                }
            } else {
                if (event.state == DownloadState.SUCCESS) {
                    if (!pendingDownloads.contains(task.filename)) {
                        return;
                    }
                    if (--pendingDownloadCount == 0) {
                        backBtn.postDelayed(new Runnable() {
                            @Override
                            public void run() {
                                if (loadingIndicatorView != null){
                                    loadingIndicatorView.setVisibility(View.INVISIBLE);
                                    loadingIndicatorView.cancelAnimation();
                                }
                                if (isDestroyed()) {
                                    return;
                                }
                                restoreElements();
                            }
                        }, 50);
                    }
                } else {
                    backBtn.postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            finish();
                        }
                    }, 500);
                }
            }

        } else if (task.folder.equalsIgnoreCase("font/")) {
            // Once loaded, a font download refreshes both font lists and applies the chosen font
            // when its file name matches.
            if (templateLoaded) {
                if (event.state == DownloadState.SUCCESS) {
                    getTextEditPanel(0).updateDownloadFontUI();
                    if (fontListPanel != null) {
                        fontListPanel.updateDownloadFontUI();
                    }
                    if (selectedOKView != null && !TextUtils.isEmpty(selectedFontName)) {
                        String fontName = FontManager.getInstance().getFontFileName(selectedFontName);
                        if (!TextUtils.isEmpty(fontName)) {
                            if (fontName.equalsIgnoreCase(task.filename)) {
                                onFontSelect(selectedFontName, true);
                            }
                        }
                    }
                }
            } else {
                // Before loading, only fonts requested in prepareElements count; a failed one
                // closes the editor after 500 ms.
                if (pendingDownloads.contains(task.filename)) {
                    if (event.state == DownloadState.SUCCESS) {
                        if (--pendingDownloadCount == 0) {
                            backBtn.postDelayed(new Runnable() {
                                @Override
                                public void run() {
                                    if (loadingIndicatorView != null){
                                        loadingIndicatorView.setVisibility(View.INVISIBLE);
                                        loadingIndicatorView.cancelAnimation();
                                    }
                                    if (isDestroyed()) {
                                        return;
                                    }
                                    restoreElements();
                                }
                            }, 50);
                        }
                    } else {
                        backBtn.postDelayed(new Runnable() {
                            @Override
                            public void run() {
                                finish();
                            }
                        }, 500);
                    }
                }
            }
        }
    }

    /**
     * Purchase change broadcast. The group is looked up among highlight groups first, then among
     * all groups, and a bought product unlocks the editor. A bought texture product refreshes and
     * hides the text panel and drops the text selection. Errors are swallowed.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onReloadPurchase(NameHolder nameHolder) {
        if (isDestroyed()) {
            return;
        }

        try {
            TemplateGroup templateGroup = TemplateManager.getInstance().getHighlightGroupByName(groupName);
            if (templateGroup == null) {
                templateGroup = TemplateManager.getInstance().getGroupByName(groupName);
            }

            if (templateGroup != null && !TextUtils.isEmpty(templateGroup.productIdentifier) && DataManager.getInstance().isPurchased(templateGroup.productIdentifier)) {
                isLocked = false;
                lockFlag.setVisibility(View.INVISIBLE);
                previewBtn.setVisibility(View.VISIBLE);
            }

            if (DataManager.getInstance().isPurchased("com.garviria.instories.texture")) {
                TextEditPanel textEditPanel = getTextEditPanel(0);
                textEditPanel.refresh();
                textEditPanel.hide();

                if (selectedOKView != null) {
                    selectedOKView.setShowBorderAndIcon(false);
                }
                selectedOKView = null;
            }
        } catch (Exception e) {
        }
    }

    /**
     * Forwards grant results to the shared PermissionRequest, which runs the onGranted action set
     * by whichever of exitEditor, trySave or gotoSelectPhoto asked last.
     */
    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        if (permissionHelper != null) {
            permissionHelper.onResult(grantResults);
        }
    }
}
