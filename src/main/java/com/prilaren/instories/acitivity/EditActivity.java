/*
 * Edits one story page. onCreate reads the intent, loadTemplate builds the Template model and the
 * UserWorkUnit it is stored under, and createPage builds the CompositionView over that model. The
 * page then reports back through the EditViewCallback methods, and onCreateFinish lays the saved
 * background and logo stickers on it. Taps, the lazily made panels and the sub-activity results
 * (routed by request code in onActivityResult) all edit the shared template through the current
 * frame or text selection. Saving goes saveStory, storeWork, then a JPEG write or exportVideo,
 * then onStorySaved, which shares the file or opens the success page.
 */
package com.prilaren.instories.acitivity;

import android.app.Activity;
import android.content.ComponentName;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.ColorMatrix;
import android.graphics.ColorMatrixColorFilter;
import android.graphics.Paint;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;
import android.text.TextUtils;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import butterknife.ButterKnife;
import butterknife.Unbinder;

import com.bumptech.glide.Glide;
import com.prilaren.instories.R;
import com.prilaren.instories.acitivity.billingsactivity.BllV3Activity;
import com.prilaren.instories.configmodel.Background;
import com.prilaren.instories.configmodel.FontBack;
import com.prilaren.instories.configmodel.FontFx;
import com.prilaren.instories.configmodel.TemplateGroup;
import com.prilaren.instories.configmodel.UserWorkUnit;
import com.prilaren.instories.download.DownloadState;
import com.prilaren.instories.download.DownloadTask2;
import com.prilaren.instories.event.ReloadFavoriteEvent;
import com.prilaren.instories.event.ScaleTask;
import com.prilaren.instories.export2.VideoExporter;
import com.prilaren.instories.imagesource.BackgroundImageHelper;
import com.prilaren.instories.manager.ElementListManager;
import com.prilaren.instories.manager.FontManager;
import com.prilaren.instories.manager.SelectedMedia;
import com.prilaren.instories.manager.StoragePaths2;
import com.prilaren.instories.manager.TemplateManager;
import com.prilaren.instories.manager.UserDataManager;
import com.prilaren.instories.manager.UserWorkStore;
import com.prilaren.instories.mediaselector.PictureSelector;
import com.prilaren.instories.mediaselector.config.PictureMimeType;
import com.prilaren.instories.mediaselector.entity.LocalMedia;
import com.prilaren.instories.panels.fontlistpanel.FontListPanel;
import com.prilaren.instories.panels.huechangepanel.HueChangePanel;
import com.prilaren.instories.panels.savepanel.SavePanel;
import com.prilaren.instories.panels.textpanel.TextEditPanel;
import com.prilaren.instories.parser.TemplateJsonParser;
import com.prilaren.instories.template.entity.BaseElement;
import com.prilaren.instories.template.entity.FavoriteTemplate;
import com.prilaren.instories.template.entity.ImageElement;
import com.prilaren.instories.template.entity.LogoElement;
import com.prilaren.instories.template.entity.MediaElement;
import com.prilaren.instories.template.entity.Template;
import com.prilaren.instories.template.entity.TextElement;
import com.prilaren.instories.util.BitmapUtils;
import com.prilaren.instories.util.DisplayUtils;
import com.prilaren.instories.util.FileUtil;
import com.prilaren.instories.util.InputMethodUtils;
import com.prilaren.instories.util.ShareHelper;
import com.prilaren.instories.util.ThreadUtils;
import com.prilaren.instories.util.ToastUtils;
import com.prilaren.instories.widget.BackgroundPopView;
import com.prilaren.instories.widget.CompositionView;
import com.prilaren.instories.widget.ImageEditBorderLayer;
import com.prilaren.instories.widget.ImageEditView;
import com.prilaren.instories.widget.LogoEditPanel;
import com.prilaren.instories.widget.LogoStickerView;
import com.prilaren.instories.widget.OKStickerView;
import com.prilaren.instories.widget.ShaderTextView;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

import java.util.ArrayList;
import java.util.List;

/**
 * Edits one story template. Callers open it with "type": 0 a template from its group ("templateId",
 * "groupName", "isLock", "isMaskWhite"), 1 a saved work ("templatePath" is its project json), 2 a
 * template to be filled with the media picked in MultiEditActivity ("frame" is handed back in the
 * result). The page is a CompositionView; saving writes the page image to the media directory and
 * the project into the works store, then opens SaveSuccessfullyActivity.
 */
public class EditActivity extends AppCompatActivity implements View.OnClickListener,
        CompositionView.EditViewCallback, TextEditPanel.TextEditPanelCallback, FontListPanel.FontListPanelCallback {

    /**
     * Values of the "type" extra. TYPE_WORK also makes resetTemplate re-read the project file
     * instead of the asset, and it is passed to CompositionView.init as the reopened-work flag.
     */
    public static final int TYPE_TEMPLATE = 0;
    public static final int TYPE_WORK = 1;
    public static final int TYPE_MULTI_EDIT = 2;

    /**
     * Request codes must stay distinct because onActivityResult tells results apart by code alone.
     * The package-private ones are used by the static helpers (pickMedia, openVideoCrop,
     * openPhotoFilter), which start the sub-activity on whatever Activity they are given.
     */
    static final int REQUEST_PICK_MEDIA = 188;
    private static final int REQUEST_PICK_LOGO = 189;
    private static final int REQUEST_BILLING = 190;
    static final int REQUEST_VIDEO_CROP = 191;
    private static final int REQUEST_TAKE_BACKGROUND = 192;
    private static final int REQUEST_SAVE_SUCCESS = 195;
    /**
     * Shared by the highlight editor and LogoCutActivity, so one result branch refreshes the logo
     * panel after either.
     */
    private static final int REQUEST_MAKE_LOGO = 193;
    static final int REQUEST_PHOTO_FILTER = 194;

    /**
     * No line of this class assigns these view fields. Every use of them comes after the
     * ButterKnife.bind call in onCreate.
     */
    RelativeLayout rlRoot;
    RelativeLayout contentView;
    ImageEditBorderLayer imageEditBorderLayer;
    FrameLayout resultContainer;
    ImageView ivReset;
    ImageView backBtn;
    RelativeLayout saveBtn;
    RelativeLayout editHueLayout;
    ImageView textBtn;
    ImageView hueBtn;
    ImageView ivLogo;
    ImageView ivBackground;
    ImageView ivAddPhoto;
    ImageView previewBtn;
    ImageView favoriteBtn;
    ImageView previewImageView;
    RelativeLayout loadingIndicatorView;
    ProgressBar previewLoadingView;
    RelativeLayout previewGroup;
    View loadingBack;
    LinearLayout controllView;
    RelativeLayout topView;
    RelativeLayout hueContainer;
    View previewVideoMask;
    ProgressBar progressBar;
    TextView progressText;
    TextView cancelBtn;
    RelativeLayout exportView;
    RelativeLayout topLoadingGroup;
    ProgressBar topLoadingView;
    TextView downloadPercent;
    ImageView netError;
    ProgressBar loadingView;
    TextView sizeText;
    RelativeLayout rlColorPaletteContainer;
    ImageView imageSave;
    RelativeLayout rlLogoEditPanelContainer;
    RelativeLayout rlPreview;
    ProgressBar progressBarPreview;
    ImageView ivClosePreview;
    ImageView ivSave;
    View previewMask;
    FrameLayout flContent;
    View vImageEditCropBottom;

    private Unbinder unbinder;

    /**
     * Copied from the intent in onCreate. For a saved work, loadTemplate replaces templateId and
     * groupName with the values of the parsed project.
     */
    private int type;
    private int templateId;
    private String groupName;
    private boolean isLock;
    private boolean isMaskWhite;
    /**
     * Only handed back in the result of a multi-edit save.
     */
    private int frame;

    /**
     * The live model the page edits. resetTemplate swaps in a freshly parsed one and rebuilds the
     * page around it.
     */
    private Template template;
    /**
     * The work entry the page is saved under. Its id, project json and cover paths come from
     * newUnit, or from the works store for a reopened work.
     */
    private UserWorkUnit unit;
    /**
     * True once the unit is in the works store: always for a saved work, after the first save for a
     * new one.
     */
    private boolean unitStored;

    /**
     * Replaced by createPage, which releases the previous one first. onDestroy releases the last
     * one.
     */
    private CompositionView compositionView;
    /**
     * The frame that media pickers, crops and filters apply to. A picker result goes to whichever
     * frame is current when it arrives. onEditViewClick and resetTemplate clear it.
     */
    private ImageEditView currentImageView;
    /**
     * The text sticker the text panel edits. Every text-panel callback checks it for null before
     * calling editedText.
     */
    private OKStickerView currentStickerView;
    /**
     * Each panel is created on first use and then reused for the life of the activity.
     */
    private HueChangePanel hueChangePanel;
    private SavePanel savePanel;
    private LogoEditPanel logoEditPanel;
    private BackgroundPopView backgroundPopView;
    private TextEditPanel textEditPanel;
    private FontListPanel fontListPanel;
    /** The font, effect and background last picked for the selected text; one still downloading is applied when it arrives. */
    private String selectedFontName;
    private FontFx pendingFontFx;
    private FontBack pendingFontBack;
    /** The page's background when the background panel opened; cancelling puts it back. */
    private Background backgroundBeforePanel;
    /**
     * Made again in createPage over the current template's element list, so texts and logos it
     * creates land in the template that is on screen.
     */
    private ElementListManager elementListManager;

    /**
     * Blocks a second save while one is running. It is cleared in onStorySaved, on a failed
     * capture and on a cancelled export.
     */
    private boolean saving;
    /**
     * The last exporter made. Cancel stops it, and onStorySaved reads its duration for the success
     * page.
     */
    private VideoExporter videoExporter;
    /**
     * The file of the last successful save. shareStory reuses it while the page is unedited. A
     * result from the success page clears it.
     */
    private String lastSavedPath;
    /** Where a share that had to save the page first goes once it is saved; null is any app. */
    private ShareHelper.SharePlatform pendingSharePlatform;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_edit);
        unbinder = ButterKnife.bind(this);
        // Needed for onReceiveDownloadEvent. onDestroy unregisters it, and because registration
        // comes before loadTemplate, that also holds on the early-finish path.
        EventBus.getDefault().register(this);

        Intent intent = getIntent();
        // A missing "type" opens the activity as a template from assets.
        type = intent.getIntExtra("type", TYPE_TEMPLATE);
        templateId = intent.getIntExtra("templateId", 0);
        groupName = intent.getStringExtra("groupName");
        isLock = intent.getBooleanExtra("isLock", false);
        isMaskWhite = intent.getBooleanExtra("isMaskWhite", false);
        frame = intent.getIntExtra("frame", 0);

        // On failure the activity finishes before any listener is bound or page built. onDestroy
        // then finds compositionView null and only unbinds and unregisters.
        if (!loadTemplate(intent)) {
            ToastUtils.showToast(getString(R.string.edit_template_load_failed));
            finish();
            return;
        }
        bindClickListeners();
        // Templates whose artwork must keep its colours offer no hue.
        editHueLayout.setVisibility(TemplateManager.getInstance().getNoChangeHueTemplates().contains(templateId) ? View.GONE : View.VISIBLE);
        favoriteBtn.setSelected(UserDataManager.getInstance().isFavoriteTemplate(template.templateId));
        // Last, because it needs the template, the unit and the bound content view.
        createPage();
    }

    /**
     * Reads the template from assets (types 0 and 2) or the saved project json (type 1) and makes
     * the work unit the page is saved under.
     */
    private boolean loadTemplate(Intent intent) {
        if (type == TYPE_WORK) {
            String path = intent.getStringExtra("templatePath");
            if (TextUtils.isEmpty(path)) {
                return false;
            }
            // The flag is false for a project file path here and true for the asset path in the
            // template branch below.
            template = TemplateJsonParser.parseTemplate(path, false);
            if (template == null) {
                return false;
            }
            // Favourites, the hue exemption and the billing check then all key on the work's own
            // template.
            templateId = template.templateId;
            // billing and favourites look the template up by its group's name
            TemplateGroup workGroup = TemplateManager.getInstance().getTemplateGroupByTemplateId(templateId);
            groupName = workGroup != null ? workGroup.groupName : "";
            // Looks up the store entry whose projectJson equals this path. If there is none, a new
            // unit is made but keeps this project path, and unitStored stays false so the first
            // storeWork adds it to the main folder.
            unit = findStoredUnit(path);
            unitStored = unit != null;
            if (unit == null) {
                unit = newUnit();
                unit.projectJson = path;
            }
            return true;
        }
        // For example, templateId 12 reads config/template/Template12.json.
        template = TemplateJsonParser.parseTemplate(templateAssetPath(templateId), true);
        // An asset that is missing or unreadable parses to a template without elements.
        if (template == null || template.elements == null || template.elements.isEmpty()) {
            return false;
        }
        // The id from the intent overrides whatever the asset holds, so the favourites lookup, the
        // unit and a later reset all agree.
        template.templateId = templateId;
        template.isNewAdd = true;
        if (TextUtils.isEmpty(groupName)) {
            TemplateGroup group = TemplateManager.getInstance().getTemplateGroupByTemplateId(templateId);
            groupName = group != null ? group.groupName : "";
        }
        if (type == TYPE_MULTI_EDIT) {
            // Runs before newUnit, so the picked media are already in the template's elements when
            // the page is built.
            fillSelectedMedia(SelectedMedia.getInstance().getSelected());
        }
        unit = newUnit();
        unitStored = false;
        return true;
    }

    private static String templateAssetPath(int templateId) {
        return "config/template/Template" + templateId + ".json";
    }

    private UserWorkUnit newUnit() {
        // One millisecond value serves as the unit id, the saveDate and both file names. For now =
        // 123 the files are project_123.json and cover_123.jpg.
        long now = System.currentTimeMillis();
        UserWorkUnit unit = new UserWorkUnit();
        unit.id = now;
        unit.templateId = templateId;
        unit.projectJson = StoragePaths2.getInstance().getWorksDir() + "project_" + now + ".json";
        unit.cover = StoragePaths2.getInstance().getCoverDir() + "cover_" + now + ".jpg";
        unit.isDir = false;
        unit.isHighlight = false;
        unit.isDynamic = false;
        unit.saveDate = now;
        return unit;
    }

    private UserWorkUnit findStoredUnit(String projectJson) {
        com.prilaren.instories.configmodel.Folder folder = UserWorkStore.getInstance().findFolderByProjectJson(projectJson);
        // A folder with a null unit list counts as not found. Otherwise the exact projectJson
        // match is returned, or null if no unit has it.
        if (folder == null || folder.workUnits == null) {
            return null;
        }
        for (UserWorkUnit u : folder.workUnits) {
            if (projectJson.equals(u.projectJson)) {
                return u;
            }
        }
        return null;
    }

    /**
     * Media frames take the picked media in order; frames beyond the list stay empty.
     */
    private void fillSelectedMedia(List<LocalMedia> medias) {
        if (medias == null) {
            return;
        }
        // index counts media used, and it advances only on media elements. With elements [text, A,
        // B, C] and two picks, A gets the first and B the second, and the loop stops at C.
        int index = 0;
        for (BaseElement element : template.elements) {
            if (!(element instanceof MediaElement)) {
                continue;
            }
            if (index >= medias.size()) {
                break;
            }
            putMedia((MediaElement) element, medias.get(index++));
        }
    }

    private static void putMedia(MediaElement mediaElement, LocalMedia media) {
        String path = media.getPath();
        // Each kind clears the other's fields, so a frame never keeps a stale image beside a video
        // or the reverse. Both image paths are the raw path because no filter has been applied
        // yet.
        if (PictureMimeType.isPictureType(media.getPictureType()) == PictureMimeType.ofVideo()) {
            mediaElement.videoPath = path;
            mediaElement.srcImage = null;
            mediaElement.useImage = null;
        } else {
            mediaElement.videoPath = null;
            mediaElement.srcImage = path;
            mediaElement.useImage = path;
        }
    }

    /**
     * The page keeps the 9:16 story ratio and fits the content area, with a shadow 6 dp wider.
     */
    private void createPage() {
        // A rebuild, as in resetTemplate, releases the old page and removes it from the layout
        // before the new one is added.
        if (compositionView != null) {
            compositionView.release();
            contentView.removeView(compositionView);
        }
        int screenW = DisplayUtils.getScreenWidth();
        int screenH = DisplayUtils.getScreenHeight();
        // The width starts at 80% of the screen and the height follows at 16:9, capped at screen
        // height minus 150 dp. On a 1080x1920 screen, if dpToPx(150) is 450 then maxH is 1470. w =
        // 864 gives h = 1536, which is over the cap, so h becomes 1470 and w becomes 826.
        int maxH = screenH - DisplayUtils.dpToPx(150);
        int w = (int) (screenW * 0.8f);
        int h = (int) (w * 16f / 9f);
        // When the screen is shorter than 150 dp, maxH is not positive and the width-based size is
        // kept.
        if (maxH > 0 && h > maxH) {
            h = maxH;
            w = (int) (h * 9f / 16f);
        }
        int shadow = DisplayUtils.dpToPx(6);
        compositionView = new CompositionView(this);
        compositionView.setLayoutParams(new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT));
        contentView.addView(compositionView);
        // Created before init, so it already exists by the time the page's callbacks can trigger
        // addText or addLogoSticker.
        elementListManager = new ElementListManager(template.elements, null);
        // Takes the page size, the size including the shadow, and whether this is a reopened work.
        // The page reports when it is ready through onCreateFinish.
        compositionView.init(w, h, w + shadow, h + shadow, template, unit, type == TYPE_WORK, this);
        // The VIP mask shows while the template is locked. A billing result updates it again.
        compositionView.setVipMaskVisible(isLock);
    }

    private void bindClickListeners() {
        backBtn.setOnClickListener(this);
        saveBtn.setOnClickListener(this);
        textBtn.setOnClickListener(this);
        hueBtn.setOnClickListener(this);
        ivLogo.setOnClickListener(this);
        ivBackground.setOnClickListener(this);
        ivAddPhoto.setOnClickListener(this);
        ivReset.setOnClickListener(this);
        previewBtn.setOnClickListener(this);
        favoriteBtn.setOnClickListener(this);
        ivClosePreview.setOnClickListener(this);
        ivSave.setOnClickListener(this);
        imageSave.setOnClickListener(this);
        cancelBtn.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        // Buttons are told apart by identity, since every listener bound in bindClickListeners is
        // this activity.
        if (v == backBtn) {
            onBackPressed();
        } else if (v == saveBtn || v == imageSave) {
            showSavePanel();
        } else if (v == textBtn) {
            // addText returns null while the page is not yet created, which leaves no text
            // selected.
            currentStickerView = addText(compositionView, elementListManager);
        } else if (v == hueBtn) {
            showHuePanel();
        } else if (v == ivLogo) {
            showLogoPanel();
        } else if (v == ivBackground) {
            showBackgroundPanel();
        } else if (v == ivAddPhoto) {
            // A picked photo goes into currentImageView, so a frame must be selected first.
            if (currentImageView != null) {
                pickMedia(this, REQUEST_PICK_MEDIA);
            } else {
                ToastUtils.showToast(getString(R.string.edit_select_frame_tip));
            }
        } else if (v == ivReset) {
            resetTemplate();
        } else if (v == previewBtn) {
            showPreview();
        } else if (v == ivClosePreview) {
            rlPreview.setVisibility(View.GONE);
        } else if (v == ivSave) {
            // The preview's save button closes the preview and saves without sharing.
            rlPreview.setVisibility(View.GONE);
            saveStory(false);
        } else if (v == favoriteBtn) {
            toggleFavorite();
        } else if (v == cancelBtn) {
            // Disabled so one export is cancelled once. exportVideo enables it again for the next
            // export.
            cancelBtn.setEnabled(false);
            if (videoExporter != null) {
                videoExporter.cancel();
            }
        }
    }

    // ---- text ----

    /**
     * A new text goes to the page centre with its border shown, ready for typing.
     */
    static OKStickerView addText(CompositionView compositionView, ElementListManager elementListManager) {
        // Before creation finishes the page has no size to centre the text in.
        if (compositionView == null || !compositionView.isCreated()) {
            return null;
        }
        TextElement textElement = elementListManager.createTextElement();
        textElement.palceHolder = compositionView.getContext().getString(R.string.edit_text_default);
        textElement.isNewAdd = true;
        int w = DisplayUtils.dpToPx(160);
        int h = DisplayUtils.dpToPx(40);
        com.prilaren.instories.template.entity.Constraints constraints = new com.prilaren.instories.template.entity.Constraints();
        constraints.w = w;
        constraints.h = h;
        textElement.constraints = constraints;
        elementListManager.addText(textElement);
        // Centred horizontally and one third of the way down the free height. On an 826x1470 page
        // with a 480x120 sticker, x is 173 and y is 450. Math.max clamps to 0 when the sticker is
        // larger than the page.
        int x = (compositionView.getWidth() - w) / 2;
        int y = (compositionView.getHeight() - h) / 3;
        OKStickerView sticker = compositionView.createTextElement(Math.max(x, 0), Math.max(y, 0), w, h, 0, textElement, true);
        compositionView.setEdited(true);
        return sticker;
    }

    // ---- logo sticker ----

    private void showLogoPanel() {
        // Built once. Its callbacks capture this activity, and the panel is added to its container
        // only on this first call.
        if (logoEditPanel == null) {
            logoEditPanel = new LogoEditPanel(this);
            logoEditPanel.setCallback(new LogoEditPanel.Callback() {
                @Override
                public void onCloseLogoEdit() {
                    rlLogoEditPanelContainer.setVisibility(View.GONE);
                }

                @Override
                public void onLogoSelected(String logoPath) {
                    addLogoSticker(logoPath);
                }

                @Override
                public void onUploadClick() {
                    // REQUEST_PICK_LOGO makes pickMedia offer images only. The picked image is
                    // then cut in LogoCutActivity before it becomes a logo.
                    pickMedia(EditActivity.this, REQUEST_PICK_LOGO);
                }

                @Override
                public void onMakeClick() {
                    // A logo is made on the highlight editor's logo cover and cut there; it comes
                    // back as the newest recent logo.
                    Intent intent = new Intent(EditActivity.this, HighlightEditActivity.class);
                    intent.putExtra("type", HighlightEditActivity.TYPE_TEMPLATE);
                    intent.putExtra("highlightId", LogoEditPanel.DEFAULT_MAKE_LOGO_HIGHLIGHT_TEMPLATE_ID);
                    intent.putExtra("makeLogo", true);
                    intent.putExtra("fromType", HighlightEditActivity.FROM_LOGO_MAKE);
                    startActivityForResult(intent, REQUEST_MAKE_LOGO);
                }
            });
            rlLogoEditPanelContainer.addView(logoEditPanel, new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.WRAP_CONTENT));
        }
        rlLogoEditPanelContainer.setVisibility(View.VISIBLE);
    }

    /**
     * Puts an image sticker on the page; it is kept in the template as a logo element, so it is
     * saved with the work and drawn into the saved page.
     */
    private void addLogoSticker(String path) {
        // A path whose file does not exist adds nothing, and the panel stays open.
        if (compositionView == null || !compositionView.isCreated() || !FileUtil.fileExists(path)) {
            return;
        }
        LogoElement logoElement = elementListManager.createLogoElement(path);
        elementListManager.addLogo(logoElement);
        // a new logo shows its handles and follows a drag at once
        showLogoSticker(logoElement).setShowBorder();
        compositionView.setEdited(true);
        rlLogoEditPanelContainer.setVisibility(View.GONE);
    }

    /**
     * Puts the logo element's sticker on the page where its constraints place it: a new logo, or
     * one of a reopened work (the page itself draws no logo elements).
     */
    private LogoStickerView showLogoSticker(LogoElement logoElement) {
        LogoStickerView stickerView = new LogoStickerView(this);
        stickerView.setLogoElement(logoElement);
        // Size comes from the layout params, while position and rotation are view properties. All
        // four come from the element's constraints.
        stickerView.setLayoutParams(new FrameLayout.LayoutParams(logoElement.constraints.w, logoElement.constraints.h));
        stickerView.setX(logoElement.constraints.x);
        stickerView.setY(logoElement.constraints.y);
        stickerView.setRotation(logoElement.constraints.rotation);
        Glide.with(this).load(logoElement.logoImagePath).into(stickerView.getIvLogo());
        stickerView.setCallback(new LogoStickerView.Callback() {
            @Override
            public void onDelete() {
                // Removes both the element from the template and the view from the page, so a
                // deleted logo is neither saved nor drawn.
                elementListManager.removeLogo(logoElement);
                compositionView.getEditView().removeView(stickerView);
                compositionView.setEdited(true);
            }

            @Override
            public void onConstraintsUpdate() {
                // Copies the sticker's current geometry back into the element, so what is saved
                // matches what is shown.
                logoElement.constraints.x = (int) stickerView.getX();
                logoElement.constraints.y = (int) stickerView.getY();
                logoElement.constraints.w = stickerView.getWidth();
                logoElement.constraints.h = stickerView.getHeight();
                logoElement.constraints.rotation = stickerView.getRotation();
                compositionView.setEdited(true);
            }
        });
        // the page hides the handles with its borders; a tap on the logo brings them back
        stickerView.setOnClickListener(v -> stickerView.setShowBorder());
        compositionView.getEditView().addView(stickerView);
        return stickerView;
    }

    // ---- background ----

    /**
     * The background panel slides up over the lower half of the editor; a pick shows on the page
     * at once, Apply keeps it, Cancel puts the previous background back.
     */
    private void showBackgroundPanel() {
        if (compositionView == null || !compositionView.isCreated()) {
            return;
        }
        // Added once, at half the root's height as it is when the panel first opens.
        if (backgroundPopView == null) {
            backgroundPopView = new BackgroundPopView(this);
            backgroundPopView.setCallback(new BackgroundPopView.Callback() {
                @Override
                public void onCancel() {
                    applyBackground(backgroundBeforePanel);
                }

                @Override
                public void onApply() {
                    compositionView.setEdited(true);
                }

                @Override
                public void onSelect(Background bg) {
                    applyBackground(bg);
                }

                @Override
                public void onTakePhoto(ComponentName cn, Uri photoUri, String failPath) {
                    Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
                    intent.setComponent(cn);
                    intent.putExtra(MediaStore.EXTRA_OUTPUT, photoUri);
                    startActivityForResult(intent, REQUEST_TAKE_BACKGROUND);
                }

                @Override
                public Bitmap createBitmap() {
                    return compositionView.createNoVideoWorkCover();
                }

                @Override
                public int getHeight() {
                    return rlRoot.getHeight();
                }
            });
            RelativeLayout.LayoutParams lp = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, rlRoot.getHeight() / 2);
            lp.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
            rlRoot.addView(backgroundPopView, lp);
        }
        // Captured each time the panel opens, so Cancel returns to the background at opening. If
        // there was none, Cancel turns the page plain white.
        backgroundBeforePanel = template.background instanceof ImageElement ? ((ImageElement) template.background).background : null;
        backgroundPopView.showUp();
    }

    /**
     * The page's background is the template's background element, saved with the work: a colour,
     * or an image file as BackgroundImageHelper loads it (a free photo or preset not yet in the
     * background folder is downloaded first). None is the page's plain white.
     */
    private void applyBackground(Background bg) {
        FrameLayout page = compositionView.getEditView();
        // Clearing keeps the background element but empties its background.
        if (bg == null) {
            if (template.background instanceof ImageElement) {
                ((ImageElement) template.background).background = null;
            }
            page.setBackgroundColor(Color.WHITE);
            return;
        }
        // Creates a background element when the template has none, so from here on
        // template.background is an ImageElement.
        ImageElement element = template.background instanceof ImageElement
                ? (ImageElement) template.background : ElementListManager.createBackgroundImage(false);
        element.background = bg;
        template.background = element;
        // The callbacks may fire after a download. They capture the page view, the element and
        // this pick.
        BackgroundImageHelper.INSTANCE.loadBackgroundImage(bg, new BackgroundImageHelper.LoadCallback() {
            @Override
            public void onLoading() {
            }

            @Override
            public void onSuccess(String path) {
                Bitmap image = BitmapUtils.loadScaledBitmap(path);
                // a download that ends after another pick leaves the page to that pick
                if (image != null && element.background == bg) {
                    page.setBackground(new BitmapDrawable(getResources(), image));
                }
            }

            @Override
            public void onError() {
            }

            @Override
            public void onColor(String color) {
                // An empty colour string leaves the page as it is.
                if (!TextUtils.isEmpty(color)) {
                    page.setBackgroundColor(Color.parseColor(color));
                }
            }
        });
    }

    // ---- hue ----

    private void showHuePanel() {
        if (hueChangePanel == null) {
            hueChangePanel = new HueChangePanel(this, hueContainer, new HueChangePanel.HueChangeCallback() {
                @Override
                public void hueChange(int hue) {
                    applyHue(hue);
                }
            });
        }
        // The hue button toggles the panel.
        if (hueChangePanel.isHide()) {
            // Integer.MIN_VALUE marks a template with no hue set, so the panel starts at 0.
            float hue = template.hue == Integer.MIN_VALUE ? 0 : template.hue;
            hueChangePanel.show(hue);
        } else {
            hueChangePanel.hide();
        }
    }

    /**
     * Hue 0..100 turns the template's artwork round the colour wheel (0..360 degrees).
     */
    private void applyHue(int hue) {
        // The value is stored and the page marked edited even when there is no bitmap to redraw.
        template.hue = hue;
        compositionView.setEdited(true);
        Bitmap widget = compositionView.getWidgetBitmap();
        if (widget == null || widget.isRecycled()) {
            return;
        }
        // Each change turns the widget bitmap by the full angle for the new value. For example, 25
        // gives 90 degrees and 50 gives 180.
        compositionView.setHueChangeBitmap(rotateHue(widget, hue * 3.6f));
    }

    /**
     * Turns colours about the grey axis with luminance weights 0.213, 0.715 and 0.072. Each row
     * sums to 1, so greys stay grey. At 0 degrees (c = 1, s = 0) the matrix is the identity, and
     * alpha is copied unchanged.
     */
    private static Bitmap rotateHue(Bitmap src, float degrees) {
        double a = Math.toRadians(degrees);
        float c = (float) Math.cos(a);
        float s = (float) Math.sin(a);
        float lr = 0.213f, lg = 0.715f, lb = 0.072f;
        ColorMatrix m = new ColorMatrix(new float[]{
                lr + c * (1 - lr) + s * (-lr), lg + c * (-lg) + s * (-lg), lb + c * (-lb) + s * (1 - lb), 0, 0,
                lr + c * (-lr) + s * 0.143f, lg + c * (1 - lg) + s * 0.140f, lb + c * (-lb) + s * (-0.283f), 0, 0,
                lr + c * (-lr) + s * (-(1 - lr)), lg + c * (-lg) + s * lg, lb + c * (1 - lb) + s * lb, 0, 0,
                0, 0, 0, 1, 0});
        // Draws into a new ARGB_8888 bitmap of the same size and leaves the source as it was.
        Bitmap out = Bitmap.createBitmap(src.getWidth(), src.getHeight(), Bitmap.Config.ARGB_8888);
        Paint paint = new Paint();
        paint.setColorFilter(new ColorMatrixColorFilter(m));
        new Canvas(out).drawBitmap(src, 0, 0, paint);
        return out;
    }

    // ---- favourite, reset, preview ----

    private void toggleFavorite() {
        int id = template.templateId;
        // The button's selected state is the toggle's source of truth. It was set from
        // UserDataManager in onCreate.
        if (favoriteBtn.isSelected()) {
            favoriteBtn.setSelected(false);
            UserDataManager.getInstance().removeFavoriteTemplate(id, 0);
        } else {
            favoriteBtn.setSelected(true);
            FavoriteTemplate favoriteTemplate = new FavoriteTemplate();
            favoriteTemplate.templateId = id;
            favoriteTemplate.groupName = groupName;
            // Type 0 matches the 0 passed to removeFavoriteTemplate above.
            favoriteTemplate.templateType = 0;
            favoriteTemplate.favoriteTime = System.currentTimeMillis();
            UserDataManager.getInstance().addFavoriteTemplate(favoriteTemplate);
        }
        // the favourites list, when it opened this editor, reloads on it
        EventBus.getDefault().post(new ReloadFavoriteEvent());
    }

    /**
     * Puts the template back as it came: a template is read again from assets, a saved work from
     * its project file.
     */
    private void resetTemplate() {
        // For a saved work, unit.projectJson is the project path it was opened from. Any other
        // type re-reads the asset and gets the same id and isNewAdd as in loadTemplate.
        Template fresh = type == TYPE_WORK
                ? TemplateJsonParser.parseTemplate(unit.projectJson, false)
                : TemplateJsonParser.parseTemplate(templateAssetPath(templateId), true);
        // If parsing fails, the current page is left as it is.
        if (fresh == null) {
            return;
        }
        if (type != TYPE_WORK) {
            fresh.templateId = templateId;
            fresh.isNewAdd = true;
        }
        template = fresh;
        // Cleared because these views belong to the page that createPage releases.
        currentImageView = null;
        currentStickerView = null;
        createPage();
    }

    private void showPreview() {
        if (compositionView == null || !compositionView.isCreated()) {
            return;
        }
        // The same capture saveStory writes or uses as the export overlay, so the preview shows
        // what a save produces.
        Bitmap bitmap = compositionView.createNoVideoWorkCover();
        previewImageView.setImageBitmap(bitmap);
        rlPreview.setVisibility(View.VISIBLE);
    }

    // ---- media ----

    static void pickMedia(Activity activity, int requestCode) {
        // Only a logo pick is limited to images. Every pick is a single item, with the camera
        // offered and no crop.
        PictureSelector.create(activity)
                .openGallery(requestCode == REQUEST_PICK_LOGO ? PictureMimeType.ofImage() : PictureMimeType.ofAll())
                .theme(R.style.picture_default_style)
                .imageSpanCount(4)
                .maxSelectNum(1)
                .selectionMode(1)
                .previewImage(true)
                .isCamera(true)
                .isZoomAnim(true)
                .enableCrop(false)
                .forResult(requestCode);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // The first four codes are handled before the RESULT_OK check, because each one reacts to
        // its own result codes or to any result.
        if (requestCode == REQUEST_SAVE_SUCCESS) {
            // The success page removes the page file it was handed: a later share saves anew.
            lastSavedPath = null;
            // Home on the save-success page (RESULT_OK) leaves the editor as well.
            if (resultCode == RESULT_OK) {
                finish();
            }
            return;
        }
        if (requestCode == REQUEST_BILLING) {
            // Re-queried whatever the result code, since a purchase may have happened. With no
            // page the lock is treated as off.
            isLock = compositionView != null && TemplateManager.getInstance().isTemplateLocked(templateId);
            if (compositionView != null) {
                compositionView.setVipMaskVisible(isLock);
            }
            return;
        }
        if (requestCode == REQUEST_TAKE_BACKGROUND) {
            // The camera writes to the file it was given and returns no data.
            if (resultCode == RESULT_OK) {
                backgroundPopView.takePhotoSuccess();
            }
            return;
        }
        if (requestCode == REQUEST_MAKE_LOGO) {
            // The highlight editor and the cut page hand back no logo; the cut one heads the recent list.
            if (resultCode == RESULT_OK && logoEditPanel != null) {
                logoEditPanel.notifyData();
                logoEditPanel.selectFirstLogo();
            }
            return;
        }
        // Every code below needs a successful result that carries data.
        if (resultCode != RESULT_OK || data == null) {
            return;
        }
        if (requestCode == REQUEST_VIDEO_CROP) {
            putCroppedVideoIntoFrame(compositionView, currentImageView, data);
            return;
        }
        if (requestCode == REQUEST_PHOTO_FILTER) {
            putFilteredPhotoIntoFrame(compositionView, currentImageView, data);
            return;
        }
        // All remaining codes are picker results.
        List<LocalMedia> medias = PictureSelector.obtainMultipleResult(data);
        if (medias == null || medias.isEmpty()) {
            return;
        }
        if (requestCode == REQUEST_PICK_MEDIA) {
            putMediaIntoFrame(this, compositionView, currentImageView, medias.get(0));
        } else if (requestCode == REQUEST_PICK_LOGO) {
            // An uploaded image is cut on the logo cut page first; like a made logo, the cut one
            // comes back as the newest recent logo.
            Intent intent = new Intent(this, LogoCutActivity.class);
            intent.putExtra("imagePath", medias.get(0).getPath());
            intent.putExtra("fromType", LogoCutActivity.FROM_LOGO_UPLOAD_TYPE);
            // Reuses REQUEST_MAKE_LOGO, so the cut page's result refreshes the logo panel just as
            // the highlight editor's does.
            startActivityForResult(intent, REQUEST_MAKE_LOGO);
        }
    }

    /**
     * A picked photo replaces the frame's content and is kept in its media element. A picked video
     * first goes to VideoCropActivity, which hands back its trim, rotation and grading.
     */
    static void putMediaIntoFrame(Activity activity, CompositionView compositionView, ImageEditView frameView, LocalMedia media) {
        // With no frame selected or no media there is nothing to fill.
        if (frameView == null || media == null) {
            return;
        }
        if (PictureMimeType.isPictureType(media.getPictureType()) == PictureMimeType.ofVideo()) {
            // A video does not change the frame yet. The crop result later fills whichever frame
            // is current then.
            openVideoCrop(activity, media.getPath(), null);
            return;
        }
        MediaElement element = frameView.getMediaElement();
        putMedia(element, media);
        frameView.setContent(false, media.getPath(), media.getPath(), compositionView.getMaxZ(), false);
        compositionView.setEdited(true);
    }

    /**
     * lastEdit is the frame's element when a video already in it is edited again ("Last Edits").
     */
    static void openVideoCrop(Activity activity, String videoPath, MediaElement lastEdit) {
        // Holds the element being re-edited, or null for a new video, in the SelectedMedia
        // singleton. putCroppedVideoIntoFrame clears it again.
        SelectedMedia.getInstance().mediaElement = lastEdit;
        Intent intent = new Intent(activity, VideoCropActivity.class);
        intent.putExtra("videoCount", 1);
        intent.putExtra("videoPath", videoPath);
        if (lastEdit != null) {
            intent.putExtra("videoCoverPath", lastEdit.videoCoverPath);
            intent.putExtra("startTime", lastEdit.startTime);
            intent.putExtra("endTime", lastEdit.endTime);
            intent.putExtra("angle", lastEdit.angle);
            // Grading extras are passed only for a re-edit, so a new video opens without earlier
            // edits.
            putGradingExtras(intent, lastEdit);
        }
        activity.startActivityForResult(intent, REQUEST_VIDEO_CROP);
    }

    /** The filter, its intensities and the curves, for VideoCropActivity and PhotoFilterActivity. */
    private static void putGradingExtras(Intent intent, MediaElement e) {
        intent.putExtra("name", e.filterName);
        intent.putExtra("lutintensity", e.lutIntensity);
        intent.putExtra("leaksintensity", e.leaksIntensity);
        intent.putExtra("allvalues", e.allValues);
        intent.putExtra("redvalues", e.redValues);
        intent.putExtra("greenvalues", e.greenValues);
        intent.putExtra("bluevalues", e.blueValues);
    }

    /**
     * Takes the trimmed, rotated and graded video VideoCropActivity returns into the frame.
     */
    static void putCroppedVideoIntoFrame(CompositionView compositionView, ImageEditView frameView, Intent data) {
        // Cleared before the early return, so the re-edited element is dropped even when no video
        // comes back.
        SelectedMedia.getInstance().mediaElement = null;
        String path = data.getStringExtra("srcPath");
        if (frameView == null || TextUtils.isEmpty(path)) {
            return;
        }
        MediaElement e = frameView.getMediaElement();
        e.videoPath = path;
        e.srcImage = null;
        e.useImage = null;
        e.videoCoverPath = data.getStringExtra("videoCoverPath");
        e.startTime = data.getLongExtra("startTime", 0);
        e.endTime = data.getLongExtra("endTime", 0);
        e.angle = data.getIntExtra("angle", 0);
        e.videoW = data.getIntExtra("videoW", 0);
        // A result without the size extras leaves both at 0.
        e.videoH = data.getIntExtra("videoH", 0);
        putFilterValues(e, data);
        frameView.setContent(true, path, null, compositionView.getMaxZ(), false);
        compositionView.setEdited(true);
    }

    /**
     * The filter, intensities, curves and adjustments VideoCropActivity and PhotoFilterActivity
     * hand back.
     */
    private static void putFilterValues(MediaElement e, Intent data) {
        float[] values = data.getFloatArrayExtra("allvalues");
        // A curve array is replaced only when the result carries it. Every other value below falls
        // back to its default when its extra is missing.
        if (values != null) e.allValues = values;
        values = data.getFloatArrayExtra("redvalues");
        if (values != null) e.redValues = values;
        values = data.getFloatArrayExtra("greenvalues");
        if (values != null) e.greenValues = values;
        values = data.getFloatArrayExtra("bluevalues");
        if (values != null) e.blueValues = values;
        e.filterName = data.getStringExtra("name");
        // Reads "lutintensity" first, then the "lutinensity" spelling, then 1.0. A result with
        // only "lutinensity" = 0.5 gives 0.5.
        e.lutIntensity = data.getFloatExtra("lutintensity", data.getFloatExtra("lutinensity", 1.0f));
        e.leaksIntensity = data.getFloatExtra("leaksintensity", data.getFloatExtra("leaksinensity", 1.0f));
        e.exposureVlaue = data.getFloatExtra("exposureVlaue", 0.0f);
        e.contrastValue = data.getFloatExtra("contrastValue", 1.0f);
        e.saturationValue = data.getFloatExtra("saturationValue", 1.0f);
        e.seWenValue = data.getFloatExtra("seWenValue", 5000.0f);
        e.seDiaoValue = data.getFloatExtra("seDiaoValue", 0.0f);
        e.vignetteValue = data.getFloatExtra("vignetteValue", 0.75f);
        e.gaoGuangValue = data.getFloatExtra("gaoGuangValue", 0.0f);
        e.yinYingValue = data.getFloatExtra("yinYingValue", 0.0f);
        e.fenWeiValue = data.getFloatExtra("fenWeiValue", 0.0f);
        e.liangDuValue = data.getFloatExtra("liangDuValue", 0.0f);
        e.keliValue = data.getFloatExtra("keliValue", 0.0f);
        e.ruiDuValue = data.getFloatExtra("ruiDuValue", 0.0f);
    }

    /**
     * A photo in a frame is filtered from its source image with the edits it already has.
     */
    static void openPhotoFilter(Activity activity, MediaElement e) {
        Intent intent = new Intent(activity, PhotoFilterActivity.class);
        intent.putExtra("imagePath", e.srcImage);
        // The key is spelled "rotaion", the same as putFilteredPhotoIntoFrame reads back.
        intent.putExtra("rotaion", e.imageRotation);
        putGradingExtras(intent, e);
        intent.putExtra("exposureVlaue", e.exposureVlaue);
        intent.putExtra("contrastValue", e.contrastValue);
        intent.putExtra("saturationValue", e.saturationValue);
        intent.putExtra("seWenValue", e.seWenValue);
        intent.putExtra("seDiaoValue", e.seDiaoValue);
        intent.putExtra("vignetteValue", e.vignetteValue);
        intent.putExtra("gaoGuangValue", e.gaoGuangValue);
        intent.putExtra("yinYingValue", e.yinYingValue);
        intent.putExtra("fenWeiValue", e.fenWeiValue);
        intent.putExtra("liangDuValue", e.liangDuValue);
        intent.putExtra("keliValue", e.keliValue);
        intent.putExtra("ruiDuValue", e.ruiDuValue);
        activity.startActivityForResult(intent, REQUEST_PHOTO_FILTER);
    }

    /**
     * The filtered image PhotoFilterActivity renders is shown in the frame and saved as its
     * useImage; the source and the edits stay in the element for the next re-edit.
     */
    static void putFilteredPhotoIntoFrame(CompositionView compositionView, ImageEditView frameView, Intent data) {
        String path = data.getStringExtra("resultPath");
        if (frameView == null || TextUtils.isEmpty(path)) {
            return;
        }
        MediaElement e = frameView.getMediaElement();
        e.srcImage = data.getStringExtra("srcPath");
        e.useImage = path;
        e.imageRotation = data.getIntExtra("rotaion", 0);
        putFilterValues(e, data);
        // The frame gets the source path and the filtered path, so it shows the filtered image
        // while keeping the source for a re-edit.
        frameView.setContent(false, e.srcImage, path, compositionView.getMaxZ(), false);
        compositionView.setEdited(true);
    }

    // ---- save and share ----

    private void showSavePanel() {
        // A locked template opens billing instead of the save panel.
        if (isLock) {
            openBilling();
            return;
        }
        if (savePanel == null) {
            savePanel = new SavePanel(this, rlRoot, new SavePanel.SavePanelCallback() {
                @Override
                public void saveToAlbum() {
                    saveStory(false);
                }

                @Override
                public void shareToInstagram() {
                    shareStory(ShareHelper.SharePlatform.INSTAGRAM);
                }

                @Override
                public void shareToSnapchat() {
                    shareStory(ShareHelper.SharePlatform.SNAPCHAT);
                }

                @Override
                public void shareToOtherPlatform() {
                    shareStory(null);
                }

                @Override
                public void shareTemplateToFriend() {
                    new ShareHelper(EditActivity.this).shareText(getString(R.string.edit_share_template_text));
                }
            });
        }
        savePanel.show();
    }

    private void openBilling() {
        Intent intent = new Intent(this, BllV3Activity.class);
        intent.putExtra("billingtype", 0);
        intent.putExtra("templateName", groupName);
        startActivityForResult(intent, REQUEST_BILLING);
    }

    /**
     * Shares the last saved page; a page not yet saved is saved first.
     */
    private void shareStory(ShareHelper.SharePlatform platform) {
        // Saves first when nothing has been saved yet or the page has changed since. storeWork
        // clears the edited flag, so an unchanged page shares the same file again. The platform is
        // remembered for onStorySaved.
        if (lastSavedPath == null || compositionView.isEdited()) {
            pendingSharePlatform = platform;
            saveStory(true);
            return;
        }
        share(lastSavedPath, platform);
    }

    private void share(String path, ShareHelper.SharePlatform platform) {
        ShareHelper helper = new ShareHelper(this);
        // The extension decides between video and image sharing. saveStory only names files .jpg
        // or .mp4.
        boolean video = path.endsWith(".mp4");
        if (platform == null) {
            if (video) helper.shareVideo(path); else helper.shareImage(path);
        } else if (video) {
            helper.shareVideoToPlatform(path, platform);
        } else {
            helper.shareImageToPlatform(path, platform);
        }
    }

    /**
     * Captures the page, writes it as story_<millis>.jpg in the media directory off the UI thread
     * (a page with video as story_<millis>.mp4 through exportVideo), stores the work (project json
     * and cover) in the works store, then opens the save-success
     * page. A locked template is not saved: the billing page opens instead.
     */
    private void saveStory(boolean thenShare) {
        // Ignored while a save is running or before the page exists.
        if (saving || compositionView == null || !compositionView.isCreated()) {
            return;
        }
        if (isLock) {
            openBilling();
            return;
        }
        saving = true;
        loadingIndicatorView.setVisibility(View.VISIBLE);
        // Captured on the UI thread before any background work. For a video page the same bitmap
        // becomes the export overlay.
        final Bitmap page = compositionView.createNoVideoWorkCover();
        if (page == null) {
            saving = false;
            loadingIndicatorView.setVisibility(View.GONE);
            ToastUtils.showToast("Image Error!");
            return;
        }
        // The work is stored before the file is written, so the project is kept even if writing
        // the file fails.
        storeWork();
        if (compositionView.getVideoCount().totalCount > 0) {
            exportVideo(page, thenShare);
            return;
        }
        // For example, a save at millis 123 writes story_123.jpg.
        final String path = StoragePaths2.getInstance().getMediaDir() + "story_" + System.currentTimeMillis() + ".jpg";
        ThreadUtils.runInBackground(new Runnable() {
            @Override
            public void run() {
                final boolean saved = FileUtil.saveBitmapJpeg(page, path);
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        // Posted back to the UI thread because onStorySaved changes views and
                        // starts activities.
                        onStorySaved(saved, path, thenShare);
                    }
                });
            }
        });
    }

    /**
     * A page with video is exported as a 720x1280 MP4 off the UI thread, the captured page drawn
     * over the video frames, with its progress shown; Cancel stops it.
     */
    private void exportVideo(Bitmap page, boolean thenShare) {
        loadingIndicatorView.setVisibility(View.GONE);
        // Progress arrives as a fraction and is shown as a whole percent. 0.375 shows as 37%,
        // because the int cast truncates.
        final VideoExporter exporter = new VideoExporter(videoFrames(compositionView), progress -> runOnUiThread(() -> {
            progressBar.setProgress((int) (progress * 100));
            progressText.setText((int) (progress * 100) + "%");
        }), 1);
        videoExporter = exporter;
        exporter.setOverlayBitmap(page);
        progressBar.setProgress(0);
        progressText.setText("0%");
        cancelBtn.setEnabled(true);
        exportView.setVisibility(View.VISIBLE);
        final String path = StoragePaths2.getInstance().getMediaDir() + "story_" + System.currentTimeMillis() + ".mp4";
        ThreadUtils.runInBackground(() -> {
            final boolean saved = exporter.runExport(path, 720, 1280);
            runOnUiThread(() -> {
                exportView.setVisibility(View.INVISIBLE);
                // A cancelled export clears saving here, because onStorySaved is not called. The
                // file result is ignored.
                if (exporter.isCancelled()) {
                    saving = false;
                    ToastUtils.showToast(getString(R.string.export_cancel));
                    return;
                }
                onStorySaved(saved, path, thenShare);
            });
        });
    }

    /**
     * The frames holding a video: the exporter decodes each view it is given.
     */
    static List<ImageEditView> videoFrames(CompositionView page) {
        List<ImageEditView> frames = new ArrayList<>();
        for (ImageEditView e : page.getImageEditViews()) {
            // A frame counts only when it has content and that content is a video. Empty frames
            // and photos are left out.
            if (e.isHasContent() && e.isVideo()) {
                frames.add(e);
            }
        }
        return frames;
    }

    private void storeWork() {
        compositionView.saveProjectWork(true);
        // Refreshes the date and template id on every save. The unit joins the main folder only
        // once, and then the whole store is saved.
        unit.saveDate = System.currentTimeMillis();
        unit.templateId = template.templateId;
        if (!unitStored) {
            UserWorkStore.getInstance().addToMainFolder(unit);
            unitStored = true;
        }
        UserWorkStore.getInstance().saveUserWork();
        // Cleared so that back does not store the work again and shareStory can reuse the saved
        // file.
        compositionView.setEdited(false);
    }

    private void onStorySaved(boolean saved, String path, boolean thenShare) {
        saving = false;
        // saving is cleared first, even when the activity went away during the background write.
        if (isFinishing() || isDestroyed()) {
            return;
        }
        loadingIndicatorView.setVisibility(View.GONE);
        if (!saved) {
            ToastUtils.showToast(getString(R.string.edit_save_failed));
            return;
        }
        // Set only after a successful write, so a failed save leaves the previous file for
        // sharing.
        lastSavedPath = path;
        StoragePaths2.scanMediaFile(this, path);
        ToastUtils.showToast(String.format(getString(R.string.edit_save_to_new), path));
        if (thenShare) {
            // A share ends here, with no success page and no result set.
            share(path, pendingSharePlatform);
            return;
        }
        // A multi-edit caller is told which frame and template were saved. The result is delivered
        // when this activity finishes.
        if (type == TYPE_MULTI_EDIT) {
            Intent result = new Intent();
            result.putExtra("frame", frame);
            result.putExtra("templateId", templateId);
            result.putExtra("hasSave", true);
            setResult(RESULT_OK, result);
        }
        Intent intent = new Intent(this, SaveSuccessfullyActivity.class);
        intent.putExtra("isVideo", path.endsWith(".mp4"));
        // 0 when no exporter has run.
        intent.putExtra("videoDuration", videoExporter != null ? videoExporter.getDurationMs() : 0);
        intent.putExtra("resultPath", path);
        intent.putExtra("editType", 0);
        intent.putExtra("enterFrom", SaveSuccessfullyActivity.ENTER_FROM_STATIC);
        startActivityForResult(intent, REQUEST_SAVE_SUCCESS);
    }

    // ---- back ----

    /**
     * An open panel or preview closes first. Leaving keeps the user's changes: an edited page is
     * stored in the works store, so it can be continued from the works list.
     */
    @Override
    public void onBackPressed() {
        // Back closes only the topmost layer, in this order: preview, logo panel, save panel, hue
        // panel, background panel, text panel. Only when none is open does it leave.
        if (rlPreview.getVisibility() == View.VISIBLE) {
            rlPreview.setVisibility(View.GONE);
            return;
        }
        if (rlLogoEditPanelContainer.getVisibility() == View.VISIBLE) {
            rlLogoEditPanelContainer.setVisibility(View.GONE);
            return;
        }
        if (savePanel != null && !savePanel.isHide()) {
            savePanel.hide();
            return;
        }
        if (hueChangePanel != null && !hueChangePanel.isHide()) {
            hueChangePanel.hide();
            return;
        }
        if (backgroundPopView != null && backgroundPopView.getVisibility() == View.VISIBLE) {
            backgroundPopView.dismissDown(false);
            return;
        }
        if (textEditPanel != null && !textEditPanel.isHide()) {
            // Goes through onEditViewClick, which also hides borders, clears the selection and
            // closes the font list.
            onEditViewClick();
            return;
        }
        // A locked template is never stored, matching saveStory's refusal to save it.
        if (compositionView != null && compositionView.isCreated() && compositionView.isEdited() && !isLock) {
            storeWork();
        }
        super.onBackPressed();
    }

    @Override
    protected void onPause() {
        super.onPause();
        if (compositionView != null) {
            // Videos on the page stop while the activity is not in the foreground.
            compositionView.pauseAllVideo();
        }
    }

    @Override
    protected void onDestroy() {
        if (compositionView != null) {
            compositionView.release();
        }
        if (unbinder != null) {
            unbinder.unbind();
        }
        EventBus.getDefault().unregister(this);
        super.onDestroy();
    }

    // ---- CompositionView.EditViewCallback ----

    @Override
    public void onImageEditViewSelect(ImageEditView e) {
        // Selecting an empty frame opens the picker straight away.
        currentImageView = e;
        if (!e.isHasContent()) {
            pickMedia(this, REQUEST_PICK_MEDIA);
        }
    }

    @Override
    public void onEditViewClick() {
        if (compositionView != null) {
            compositionView.hideAllBorder();
        }
        currentImageView = null;
        currentStickerView = null;
        if (textEditPanel != null && !textEditPanel.isHide()) {
            textEditPanel.hide();
        }
        if (fontListPanel != null && !fontListPanel.isHide()) {
            fontListPanel.hide();
        }
    }

    @Override
    public void onSelect(ImageEditView e) {
        currentImageView = e;
        // Unlike onImageEditViewSelect, this always opens the picker, even for a frame with
        // content.
        pickMedia(this, REQUEST_PICK_MEDIA);
    }

    @Override
    public void onReEdit(ImageEditView e) {
        currentImageView = e;
        // A video re-opens the crop page with its last edits, a photo opens the filter page with
        // its edits, and an empty frame opens the picker.
        if (e.isHasContent() && e.isVideo()) {
            openVideoCrop(this, e.getVideoPath(), e.getMediaElement());
        } else if (e.isHasContent()) {
            openPhotoFilter(this, e.getMediaElement());
        } else {
            pickMedia(this, REQUEST_PICK_MEDIA);
        }
    }

    @Override
    public void onErrorNeedFinish() {
        ToastUtils.showToast(getString(R.string.edit_template_load_failed));
        finish();
    }

    @Override
    public void onCreateFinish(CompositionView view) {
        loadingIndicatorView.setVisibility(View.GONE);
        // A saved background is applied only once the page exists. Logo stickers are added here
        // because the page itself draws no logo elements.
        if (template.background instanceof ImageElement && ((ImageElement) template.background).background != null) {
            applyBackground(((ImageElement) template.background).background);
        }
        for (BaseElement element : template.elements) {
            if (element instanceof LogoElement) {
                showLogoSticker((LogoElement) element);
            }
        }
    }

    @Override
    public void onStickerClick(OKStickerView view) {
        currentStickerView = view;
        currentImageView = null;
        // The 210 dp height counts only when the panel is first created, since getTextEditPanel
        // returns an existing panel unchanged.
        getTextEditPanel(DisplayUtils.dpToPx(210)).show((ShaderTextView) view.getContentView());
    }

    @Override
    public void onPlayerStartResume() {
        loadingIndicatorView.setVisibility(View.VISIBLE);
    }

    @Override
    public void onPlayerResumeEnd() {
        loadingIndicatorView.setVisibility(View.GONE);
    }

    @Override
    public void onManageViewClick() {
    }

    @Override
    public void onManageDelete() {
    }

    @Override
    public void onManageMoveNext() {
    }

    @Override
    public void onManageMovePre() {
    }

    // ---- text panel: the selected text's font, colour, background, size, spacing and alignment ----

    public TextEditPanel getTextEditPanel(int h) {
        // h is used only on first creation. Later calls return the same panel whatever h is.
        if (textEditPanel == null) {
            textEditPanel = new TextEditPanel(this, rlRoot, h, this);
        }
        return textEditPanel;
    }

    public FontListPanel getFontListPanel() {
        if (fontListPanel == null) {
            fontListPanel = new FontListPanel(this, rlRoot, this);
        }
        return fontListPanel;
    }

    /** The selected text, about to be changed by the text panel: the page counts as edited. */
    private ShaderTextView editedText() {
        // Precondition: currentStickerView is non-null. Every caller checks this before calling.
        compositionView.setEdited(true);
        return (ShaderTextView) currentStickerView.getContentView();
    }

    @Override
    public void onAlignClick(String align) {
        if (currentStickerView != null) {
            // "left" maps to 0, "right" to 2, and any other value to 1.
            editedText().setAlignment(align.equals("left") ? 0 : (align.equals("right") ? 2 : 1));
            currentStickerView.setLocation();
        }
    }

    @Override
    public void onDoneClick() {
        // When onHide returns false, billing was opened instead, so the panel, keyboard and
        // selection stay as they are.
        if (currentStickerView != null && onHide()) {
            InputMethodUtils.hideKeyboard(currentStickerView.getContentView(), this);
            currentStickerView.setLocation();
            onEditViewClick();
        }
    }

    @Override
    public void onKeyboardClick() {
        if (currentStickerView != null) {
            InputMethodUtils.showKeyboard(currentStickerView.getContentView(), this);
        }
    }

    @Override
    public void onStyleClick() {
        if (currentStickerView != null) {
            InputMethodUtils.hideKeyboard(currentStickerView.getContentView(), this);
        }
    }

    @Override
    public void onFontListBtnClick() {
        // The font list button toggles the list, showing it with the selected text's current font.
        if (!getFontListPanel().isHide()) {
            getFontListPanel().hide();
        } else if (currentStickerView != null) {
            getFontListPanel().show(((ShaderTextView) currentStickerView.getContentView()).getTextElement().fontName);
        }
    }

    /** "colorful" opens a colour picker in the other editors; this one has none. */
    @Override
    public void onFontBackChange(FontBack back, boolean use) {
        pendingFontBack = back;
        // With use false the background is only remembered. onReceiveDownloadEvent applies it once
        // its texture file arrives.
        if (currentStickerView != null && use && !back.back.equalsIgnoreCase("colorful")) {
            editedText().setFontBack(back.back);
        }
    }

    /** A texture (".jpg") once it is on the device, else a colour; "colorful" as in onFontBackChange. */
    @Override
    public void onFontFxChange(FontFx fx, boolean use) {
        pendingFontFx = fx;
        if (currentStickerView == null || fx.fx.equalsIgnoreCase("colorful")) {
            return;
        }
        // A value without ".jpg" is applied at once as a colour. A texture is applied only when
        // use says its file is present.
        if (!fx.fx.contains(".jpg")) {
            editedText().setTextColor(fx.fx);
        } else if (use) {
            editedText().setMaterialBitmap(fx.fx);
        }
    }

    /** A font still downloading is applied when it arrives; the sticker fits the new typeface 50 ms later. */
    @Override
    public void onFontSelect(String font, boolean download) {
        selectedFontName = font;
        // With download false the font is only remembered. When the matching font file arrives,
        // onReceiveDownloadEvent calls this again with true.
        if (currentStickerView != null && download) {
            editedText().setTypeface(font);
            currentStickerView.postDelayed(currentStickerView::setLocation, 50);
        }
    }

    @Override
    public void onFontSizeChange(int size) {
        if (currentStickerView != null) {
            editedText().setTextSize(size);
            currentStickerView.setLocation();
        }
    }

    @Override
    public void onFontSpaceChange(float size) {
        if (currentStickerView != null) {
            editedText().setMyLetterSpacing(size);
            currentStickerView.setLocation();
        }
    }

    @Override
    public void onLineSpaceChange(int size) {
        if (currentStickerView != null) {
            editedText().setLineSpace(size);
            currentStickerView.setLocation();
        }
    }

    /** A VIP effect or background on a text, not bought, opens the billing page and keeps the panel open. */
    @Override
    public boolean onHide() {
        // True when no billing page is needed, which lets the text panel close.
        return !compositionView.shouldPopBillingActivity();
    }

    @Override
    public void onFontListPanelSelect(String fontName, boolean isChange) {
        onFontSelect(fontName, isChange);
    }

    @Override
    public void onFontListPanelDone() {
        if (currentStickerView != null) {
            getTextEditPanel(0).updateFontList(((ShaderTextView) currentStickerView.getContentView()).getTextElement().fontName);
        }
    }

    /** A font or texture the text panel asked the CDN for has arrived: the lists show it and the selected text takes it. */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onReceiveDownloadEvent(ScaleTask event) {
        DownloadTask2 task = (DownloadTask2) event.target;
        // Events that did not succeed are ignored, as is every event before the text panel exists.
        if (event.state != DownloadState.SUCCESS || textEditPanel == null) {
            return;
        }
        // The task's folder tells a font download from a texture download. Names are compared
        // without case throughout.
        if (task.dir.equalsIgnoreCase("font/")) {
            textEditPanel.updateDownloadFontUI();
            if (fontListPanel != null) {
                fontListPanel.updateDownloadFontUI();
            }
            // The selected font's file name is compared with the downloaded file, so only the font
            // the user is waiting for is applied.
            if (selectedFontName != null && FontManager.getInstance().getFontFileName(selectedFontName).equalsIgnoreCase(task.fileName)) {
                onFontSelect(selectedFontName, true);
            }
        } else if (task.dir.equalsIgnoreCase("fonttexture/")) {
            textEditPanel.updateDownloadFxUI();
            textEditPanel.updateDownloadBackUI();
            // One texture download can satisfy both the pending effect and the pending background.
            if (pendingFontFx != null && pendingFontFx.fx.equalsIgnoreCase(task.fileName)) {
                onFontFxChange(pendingFontFx, true);
            }
            if (pendingFontBack != null && pendingFontBack.back.equalsIgnoreCase(task.fileName)) {
                onFontBackChange(pendingFontBack, true);
            }
        }
    }
}
