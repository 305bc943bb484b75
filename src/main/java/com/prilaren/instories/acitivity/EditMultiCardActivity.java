/*
 * Loads the plain work units of one folder, skipping highlight, dynamic and directory units, and
 * builds one CompositionView per unit. Each page is kept in three parallel lists (templates,
 * pages, units), and the pager shows the pages followed by addPageView. Frame edits go to static
 * EditActivity helpers. currentImageView holds the target frame from the callback that launches
 * the picker, crop or filter screen until onActivityResult puts the result into it. An export run
 * goes exportAll, then exportPage for each index through posted ExportStepTask steps, then
 * onExportFinished, which opens the save-success screen; an OK result from that screen closes the
 * editor.
 */
package com.prilaren.instories.acitivity;

import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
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

import com.airbnb.lottie.LottieAnimationView;
import com.prilaren.instories.R;
import com.prilaren.instories.acitivity.adapter.EditPagerAdapter;
import com.prilaren.instories.configmodel.Folder;
import com.prilaren.instories.configmodel.SingleTemplate;
import com.prilaren.instories.configmodel.TemplateGroup;
import com.prilaren.instories.configmodel.UserWorkUnit;
import com.prilaren.instories.export2.VideoExporter;
import com.prilaren.instories.manager.ElementListManager;
import com.prilaren.instories.manager.StoragePaths2;
import com.prilaren.instories.manager.TemplateManager;
import com.prilaren.instories.manager.UserDataManager;
import com.prilaren.instories.manager.UserWorkStore;
import com.prilaren.instories.mediaselector.PictureSelector;
import com.prilaren.instories.mediaselector.entity.LocalMedia;
import com.prilaren.instories.parser.TemplateJsonParser;
import com.prilaren.instories.template.entity.Template;
import com.prilaren.instories.util.DisplayUtils;
import com.prilaren.instories.util.ThreadUtils;
import com.prilaren.instories.util.ToastUtils;
import com.prilaren.instories.widget.CompositionView;
import com.prilaren.instories.widget.ImageEditView;
import com.prilaren.instories.widget.NoScrollViewPager;
import com.prilaren.instories.widget.OKStickerView;

import java.util.ArrayList;
import java.util.List;

/**
 * Edits the story pages of one works folder side by side in a pager ("type" 1, "unitId" the folder
 * id, "selectPos" the page shown first). The trailing pager item adds a page through
 * AddEditCardActivity. Saving exports every page in turn (ExportStepTask), a page with video as MP4
 * and the others as JPEG; the manage mode moves and deletes pages.
 */
public class EditMultiCardActivity extends AppCompatActivity implements View.OnClickListener,
        CompositionView.EditViewCallback {

    /**
     * onActivityResult checks these two codes alongside EditActivity's crop, filter and pick
     * codes, so each launched screen is answered by its own branch.
     */
    private static final int REQUEST_ADD_CARD = 301;
    private static final int REQUEST_SAVE_SUCCESS = 302;

    RelativeLayout mainView;
    RelativeLayout contentView;
    FrameLayout resultContainer;
    ImageView backBtn;
    ImageView textBtn;
    ImageView saveBtn;
    ImageView hueBtn;
    RelativeLayout editHueLayout;
    ImageView lockFlag;
    ImageView previewBtn;
    ImageView manageCardBtn;
    ImageView previewImageView;
    View previewMask;
    LottieAnimationView previewLoadingView;
    RelativeLayout previewGroup;
    View loadingBack;
    LinearLayout controlView;
    RelativeLayout hueContainer;
    View previewVideoMask;
    ProgressBar progressBar;
    TextView progressText;
    TextView cancelBtn;
    RelativeLayout exportView;
    RelativeLayout topLoadingGroup;
    LottieAnimationView topLoadingView;
    NoScrollViewPager editViewPager;
    View allMask;

    private Unbinder unbinder;

    /**
     * One template per page, index-aligned with pages and units.
     */
    final List<Template> templates = new ArrayList<>();
    private final List<CompositionView> pages = new ArrayList<>();
    private final List<UserWorkUnit> units = new ArrayList<>();
    private EditPagerAdapter pagerAdapter;
    private View addPageView;

    /**
     * The edit area of the page being exported; ExportPageTask and ExportStepTask capture it.
     */
    FrameLayout pageContainer;
    /**
     * Created by startVideoExport for each video page; the cancel button cancels it only when one
     * has been created.
     */
    VideoExporter cardExporter;
    /**
     * True from exportAll until onExportFinished or onSingleExportSuccess; it blocks a second run
     * and the back button. Volatile so a write on one thread is seen by reads on another.
     */
    volatile boolean exporting;
    volatile boolean exportCancelled;
    /**
     * Reset to 0 at the start of every run in exportAll.
     */
    int exportedCount;
    /**
     * Pages whose export failed in the current run.
     */
    int initialPageCount;

    /**
     * -1 when the intent carries no "unitId".
     */
    private long folderId;
    /**
     * Edit area size: 80% of the screen width with a 9:16 height, e.g. a 1080 px screen gives 864
     * x 1536.
     */
    private int editW;
    private int editH;
    private boolean manageMode;
    /** The frame the picked media or the trimmed video goes into. */
    private ImageEditView currentImageView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_edit_multi_card);
        unbinder = ButterKnife.bind(this);

        // selectPos counts pages, not folder units, because skipped units get no page.
        folderId = getIntent().getLongExtra("unitId", -1);
        int selectPos = getIntent().getIntExtra("selectPos", 0);

        int screenW = DisplayUtils.getScreenWidth();
        // The cast truncates, e.g. 1080 * 0.8 = 864 and 864 * 16 / 9 = 1536.
        editW = (int) (screenW * 0.8f);
        editH = (int) (editW * 16f / 9f);

        // addPageView is a plain View used as the trailing pager item; tapping it opens the
        // add-page screen.
        addPageView = new View(this);
        addPageView.setBackgroundResource(R.drawable.editor_add_card);
        addPageView.setOnClickListener(v -> openAddCard());

        Folder folder = UserWorkStore.getInstance().findFolderById(folderId);
        if (folder != null && folder.workUnits != null) {
            for (UserWorkUnit unit : folder.workUnits) {
                if (unit.isHighlight || unit.isDynamic || unit.isDir) {
                    continue;
                }
                // A unit whose project file does not parse gets no page, and the following pages
                // shift down by one.
                Template template = TemplateJsonParser.parseTemplate(unit.projectJson, false);
                if (template != null) {
                    addPage(template, unit, true);
                }
            }
        }
        // The adapter is set only after every page has been added, so onCreate needs no
        // notifyDataSetChanged call.
        pagerAdapter = new EditPagerAdapter(pages, addPageView);
        editViewPager.setAdapter(pagerAdapter);
        // An out-of-range selectPos leaves the pager on its first item.
        if (selectPos >= 0 && selectPos < pages.size()) {
            editViewPager.setCurrentItem(selectPos);
        }
        bindClickListeners();
    }

    private void bindClickListeners() {
        backBtn.setOnClickListener(this);
        saveBtn.setOnClickListener(this);
        previewBtn.setOnClickListener(this);
        manageCardBtn.setOnClickListener(this);
        cancelBtn.setOnClickListener(this);
        textBtn.setOnClickListener(this);
    }

    /**
     * Appends to all three lists in the same step so that index i names the same page in each. The
     * page's outer box is the edit size plus 6 dp. Callers that run after the adapter exists must
     * call notifyDataSetChanged themselves.
     */
    private CompositionView addPage(Template template, UserWorkUnit unit, boolean isMyWork) {
        CompositionView page = new CompositionView(this);
        page.init(editW, editH, editW + DisplayUtils.dpToPx(6), editH + DisplayUtils.dpToPx(6),
                template, unit, isMyWork, this);
        templates.add(template);
        units.add(unit);
        pages.add(page);
        return page;
    }

    @Override
    public void onClick(View v) {
        if (v == backBtn) {
            onBackPressed();
        } else if (v == saveBtn) {
            exportAll();
        } else if (v == previewBtn) {
            showPreview();
        } else if (v == manageCardBtn) {
            setManageMode(!manageMode);
        } else if (v == cancelBtn) {
            // The flag is set first so that the next exportPage call ends the run. The button is
            // disabled so it cannot be pressed twice, and a running video export is cancelled at
            // once.
            exportCancelled = true;
            cancelBtn.setEnabled(false);
            if (cardExporter != null) {
                cardExporter.cancel();
            }
        } else if (v == textBtn) {
            CompositionView page = currentPage();
            if (page != null) {
                page.hideAllBorder();
                // Borders are hidden before the text tool opens. The ElementListManager wraps the
                // current page's template element list.
                EditActivity.addText(page, new ElementListManager(page.getTemplate().elements, null));
            }
        }
    }

    private CompositionView currentPage() {
        int index = editViewPager.getCurrentItem();
        // Null when the pager shows the trailing add item, whose index equals pages.size().
        return index >= 0 && index < pages.size() ? pages.get(index) : null;
    }

    // ---- pages ----

    private void openAddCard() {
        startActivityForResult(new Intent(this, AddEditCardActivity.class), REQUEST_ADD_CARD);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // A save-success OK is checked before everything else. Each editing result needs a
        // non-null data Intent and RESULT_OK; any result that matches no branch falls through to
        // the add-page check and is ignored there.
        if (requestCode == REQUEST_SAVE_SUCCESS && resultCode == RESULT_OK) {
            // Home on the save-success page leaves the editor as well.
            finish();
            return;
        }
        if (resultCode == RESULT_OK && data != null && requestCode == EditActivity.REQUEST_VIDEO_CROP) {
            // currentImageView was set by onReEdit before the crop screen was launched.
            EditActivity.putCroppedVideoIntoFrame(currentPage(), currentImageView, data);
            return;
        }
        if (resultCode == RESULT_OK && data != null && requestCode == EditActivity.REQUEST_PHOTO_FILTER) {
            EditActivity.putFilteredPhotoIntoFrame(currentPage(), currentImageView, data);
            return;
        }
        if (resultCode == RESULT_OK && data != null && requestCode == EditActivity.REQUEST_PICK_MEDIA) {
            // Only the first picked media item is used.
            List<LocalMedia> medias = PictureSelector.obtainMultipleResult(data);
            if (medias != null && !medias.isEmpty()) {
                EditActivity.putMediaIntoFrame(this, currentPage(), currentImageView, medias.get(0));
            }
            return;
        }
        if (requestCode != REQUEST_ADD_CARD || resultCode != RESULT_OK || data == null) {
            return;
        }
        int templateId = data.getIntExtra("selectTemplateId", -1);
        // Templates for new pages come from the bundled config path built from the chosen id.
        Template template = TemplateJsonParser.parseTemplate("config/template/Template" + templateId + ".json", true);
        if (template == null) {
            return;
        }
        template.templateId = templateId;
        template.isNewAdd = true;
        // One timestamp serves as the unit id and in both file names, e.g. now = 123 gives
        // project_123.json and cover_123.jpg.
        long now = System.currentTimeMillis();
        UserWorkUnit unit = new UserWorkUnit();
        unit.id = now;
        unit.templateId = templateId;
        unit.projectJson = StoragePaths2.getInstance().getWorksDir() + "project_" + now + ".json";
        unit.cover = StoragePaths2.getInstance().getCoverDir() + "cover_" + now + ".jpg";
        unit.saveDate = now;
        // isMyWork is false for a new page, while pages loaded from the folder pass true.
        addPage(template, unit, false);
        Folder folder = UserWorkStore.getInstance().findFolderById(folderId);
        // When the folder is not found, the page exists only in the editor and is not stored.
        if (folder != null) {
            if (folder.workUnits == null) {
                folder.workUnits = new ArrayList<>();
            }
            folder.workUnits.add(unit);
            UserWorkStore.getInstance().saveUserWork();
        }
        pagerAdapter.notifyDataSetChanged();
        // Shows the new page, which is the last real item just before the add item.
        editViewPager.setCurrentItem(pages.size() - 1);
    }

    /**
     * Each page is told whether it is the only page, the first page and the last page, and is
     * redrawn for that state.
     */
    private void setManageMode(boolean manage) {
        manageMode = manage;
        manageCardBtn.setSelected(manage);
        editViewPager.setNoScroll(false);
        for (int i = 0; i < pages.size(); i++) {
            if (manage) {
                pages.get(i).hideAllBorder();
                pages.get(i).showManageView(pages.size() <= 1, i == 0, i == pages.size() - 1);
            } else {
                pages.get(i).hideManageView();
            }
        }
    }

    private void movePage(int from, int to) {
        // Moving the first page back or the last page forward gives -1 or size, and the call does
        // nothing.
        if (from < 0 || to < 0 || from >= pages.size() || to >= pages.size()) {
            return;
        }
        // Remove, then insert at the target index, in all three lists, e.g. [A,B,C] with from 1
        // and to 2 becomes [A,C,B].
        pages.add(to, pages.remove(from));
        templates.add(to, templates.remove(from));
        units.add(to, units.remove(from));
        Folder folder = UserWorkStore.getInstance().findFolderById(folderId);
        if (folder != null && folder.workUnits != null) {
            // The folder's stored unit list becomes exactly the editor's units in their new order.
            folder.workUnits.clear();
            folder.workUnits.addAll(units);
            UserWorkStore.getInstance().saveUserWork();
        }
        pagerAdapter.notifyDataSetChanged();
        editViewPager.setCurrentItem(to);
        // Manage mode is shown again so that the first and last flags match the new order.
        setManageMode(true);
    }

    private void deleteCurrentPage() {
        int index = editViewPager.getCurrentItem();
        // The last remaining page cannot be deleted.
        if (index < 0 || index >= pages.size() || pages.size() <= 1) {
            return;
        }
        CompositionView page = pages.remove(index);
        templates.remove(index);
        UserWorkUnit unit = units.remove(index);
        page.release();
        // The main folder and custom folders are stored through different UserWorkStore removal
        // calls.
        if (folderId == UserWorkStore.MAIN_FOLDER_ID) {
            UserWorkStore.getInstance().removeMainUnit(unit.id);
        } else {
            UserWorkStore.getInstance().removeCustomUnit(folderId, unit.id);
        }
        UserWorkStore.getInstance().saveUserWork();
        pagerAdapter.notifyDataSetChanged();
        // After deletion the pager index now points at the following page, or at the add item if
        // the last page was removed.
        setManageMode(true);
    }

    private void showPreview() {
        CompositionView page = currentPage();
        if (page == null || !page.isCreated()) {
            return;
        }
        // A second press hides the preview.
        if (previewGroup.getVisibility() == View.VISIBLE) {
            previewGroup.setVisibility(View.GONE);
            return;
        }
        // The preview is a still cover made without video.
        previewImageView.setImageBitmap(page.createNoVideoWorkCover());
        previewGroup.setVisibility(View.VISIBLE);
    }

    // ---- export ----

    /**
     * Exports every page, from the first, one after the other; each finished page calls
     * exportPage with the next index.
     */
    private void exportAll() {
        if (exporting || pages.isEmpty()) {
            return;
        }
        exporting = true;
        exportCancelled = false;
        exportedCount = 0;
        initialPageCount = 0;
        cancelBtn.setEnabled(true);
        progressBar.setProgress(0);
        // Progress starts as "0/N", where N is the page count.
        progressText.setText(String.format("%s/%s", 0, templates.size()));
        exportView.setVisibility(View.VISIBLE);
        // Every page's project is saved before any page is exported.
        for (CompositionView page : pages) {
            page.saveProjectWork(false);
        }
        exportPage(0);
    }

    /**
     * Shows page pageIndex and exports it once drawn. Past the last page the run ends.
     */
    void exportPage(int pageIndex) {
        // Cancellation or an index past the last page ends the run through onExportFinished.
        if (exportCancelled || pageIndex >= pages.size()) {
            onExportFinished();
            return;
        }
        // The page is switched without animation, so it is already in place when the posted step
        // captures it.
        editViewPager.setCurrentItem(pageIndex, false);
        CompositionView page = pages.get(pageIndex);
        page.hideAllBorder();
        // Shared with the step tasks, which read it while they run.
        pageContainer = page.getEditView();
        boolean useVideo = page.getVideoCount().totalCount > 0;
        // Posting queues the step behind the pending layout and draw of the newly shown page.
        page.post(new ExportStepTask(this, useVideo, pageIndex));
    }

    private void onExportFinished() {
        exporting = false;
        // A cancelled run ends here with no result screen.
        exportView.setVisibility(View.INVISIBLE);
        if (exportCancelled) {
            return;
        }
        if (initialPageCount > 0) {
            ToastUtils.showToast(getString(R.string.edit_multi_failed_pages, initialPageCount));
        }
        Intent intent = new Intent(this, SaveSuccessfullyActivity.class);
        intent.putExtra("isVideo", false);
        intent.putExtra("editType", 1);
        intent.putExtra("enterFrom", "enter_from_multi_card");
        // Requested with REQUEST_SAVE_SUCCESS so that an OK from that screen also finishes this
        // activity.
        startActivityForResult(intent, REQUEST_SAVE_SUCCESS);
    }

    /**
     * Exports the page as MP4 off the UI thread, with the captured page drawn over the video frames.
     */
    void startVideoExport(int pageIndex, Bitmap bitmap, boolean singleExport) {
        // The exporter works on the page's video frames, and the captured page bitmap is laid over
        // them.
        List<ImageEditView> editViews = EditActivity.videoFrames(pages.get(pageIndex));
        cardExporter = new VideoExporter(editViews, new VideoExporter.ProgressListener() {
            @Override
            public void onProgress(float progress) {
                // Progress can arrive off the UI thread, so the text is set through runOnUiThread,
                // e.g. 0.456 shows "45%".
                runOnUiThread(() -> progressText.setText((int) (progress * 100) + "%"));
            }
        }, 1);
        cardExporter.setOverlayBitmap(bitmap);
        topLoadingGroup.setVisibility(View.VISIBLE);
        topLoadingView.setVisibility(View.VISIBLE);
        topLoadingView.playAnimation();
        // The encode runs on a background thread inside VideoExportTask.
        ThreadUtils.runInBackground(new VideoExportTask(this, pageIndex, singleExport));
    }

    /**
     * A single page was saved on its own; the run is over.
     */
    void onSingleExportSuccess(String path, boolean singleExport, int pageIndex) {
        // This also ends the run; the flag set here is the one that blocks the back button.
        exporting = false;
        recordTemplateUsage(pageIndex);
        Intent intent = new Intent(this, SaveSuccessfullyActivity.class);
        intent.putExtra("isVideo", singleExport);
        intent.putExtra("resultPath", path);
        intent.putExtra("editType", 1);
        startActivityForResult(intent, REQUEST_SAVE_SUCCESS);
    }

    /**
     * The page's template goes to the front of the recently used templates.
     */
    void recordTemplateUsage(int pageIndex) {
        // An index outside the template list records nothing.
        if (pageIndex < 0 || pageIndex >= templates.size()) {
            return;
        }
        int templateId = templates.get(pageIndex).templateId;
        SingleTemplate singleTemplate = new SingleTemplate();
        singleTemplate.templateId = templateId;
        TemplateGroup group = TemplateManager.getInstance().getTemplateGroupByTemplateId(templateId);
        // A template in no known group is stored with an empty group name.
        singleTemplate.groupName = group != null ? group.groupName : "";
        UserDataManager.getInstance().addRecentTemplate(singleTemplate);
    }

    @Override
    public void onBackPressed() {
        // Back does nothing during export, and in manage mode it only leaves manage mode.
        // Otherwise only edited pages are saved before the activity closes.
        if (exporting) {
            return;
        }
        if (manageMode) {
            setManageMode(false);
            return;
        }
        for (CompositionView page : pages) {
            if (page.isEdited()) {
                page.saveProjectWork(true);
            }
        }
        super.onBackPressed();
    }

    @Override
    protected void onDestroy() {
        // Every page is released before the views are unbound.
        for (CompositionView page : pages) {
            page.release();
        }
        if (unbinder != null) {
            unbinder.unbind();
        }
        super.onDestroy();
    }

    // ---- CompositionView.EditViewCallback ----

    @Override
    public void onImageEditViewSelect(ImageEditView e) {
        // The frame is always remembered. The picker opens only when the frame is empty.
        currentImageView = e;
        if (!e.isHasContent()) {
            EditActivity.pickMedia(this, EditActivity.REQUEST_PICK_MEDIA);
        }
    }

    @Override
    public void onEditViewClick() {
        CompositionView page = currentPage();
        if (page != null) {
            page.hideAllBorder();
        }
    }

    @Override
    public void onSelect(ImageEditView e) {
        currentImageView = e;
        EditActivity.pickMedia(this, EditActivity.REQUEST_PICK_MEDIA);
    }

    @Override
    public void onReEdit(ImageEditView e) {
        currentImageView = e;
        // A video frame opens the crop screen, a photo frame opens the filter screen and an empty
        // frame opens the picker. Each result comes back to onActivityResult.
        if (e.isHasContent() && e.isVideo()) {
            EditActivity.openVideoCrop(this, e.getVideoPath(), e.getMediaElement());
        } else if (e.isHasContent()) {
            EditActivity.openPhotoFilter(this, e.getMediaElement());
        } else {
            EditActivity.pickMedia(this, EditActivity.REQUEST_PICK_MEDIA);
        }
    }

    @Override
    public void onErrorNeedFinish() {
        finish();
    }

    @Override
    public void onCreateFinish(CompositionView view) {
    }

    @Override
    public void onStickerClick(OKStickerView view) {
    }

    @Override
    public void onPlayerStartResume() {
        // allMask covers the editor while a player is resuming and is removed in
        // onPlayerResumeEnd.
        allMask.setVisibility(View.VISIBLE);
    }

    @Override
    public void onPlayerResumeEnd() {
        allMask.setVisibility(View.GONE);
    }

    @Override
    public void onManageViewClick() {
        setManageMode(false);
    }

    @Override
    public void onManageDelete() {
        deleteCurrentPage();
    }

    @Override
    public void onManageMoveNext() {
        int index = editViewPager.getCurrentItem();
        // On the last page index + 1 equals pages.size(), so movePage ignores the move.
        movePage(index, index + 1);
    }

    @Override
    public void onManageMovePre() {
        int index = editViewPager.getCurrentItem();
        movePage(index, index - 1);
    }
}
