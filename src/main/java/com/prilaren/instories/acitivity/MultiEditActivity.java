/*
 * Lets the user pick local photos from a grid and then pick a template for that many photos before
 * opening the editor. The media loader fills the grid after storage permission is granted. Each
 * selection change goes through onChange, which stores the picks in the SelectedMedia singleton
 * and calls selectFrame to fill the horizontal template strip for the chosen count. Template,
 * manage and editor screens are started for result, and onActivityResult updates the strip and the
 * shared frames model in TemplateManager. Templates this screen adds to that shared model are
 * tracked in recordedTemplates and taken out again in onDestroy unless the editor reports them
 * saved.
 */
package com.prilaren.instories.acitivity;

import android.Manifest;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.view.View;
import android.view.animation.Animation;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.recyclerview.widget.SimpleItemAnimator;

import com.prilaren.instories.R;
import com.prilaren.instories.acitivity.adapter.MultiEditAdapter;
import com.prilaren.instories.configmodel.FramesModel;
import com.prilaren.instories.configmodel.TemplateGroup;
import com.prilaren.instories.event.ScaleTask;
import com.prilaren.instories.manager.SelectedMedia;
import com.prilaren.instories.manager.UserDataManager;
import com.prilaren.instories.manager.TemplateManager;
import com.prilaren.instories.manager.DataManager;
import com.prilaren.instories.manager.Analytics;
import com.prilaren.instories.mediaselector.PictureBaseActivity;
import com.prilaren.instories.mediaselector.PictureSelector;
import com.prilaren.instories.mediaselector.adapter.PictureAlbumDirectoryAdapter;
import com.prilaren.instories.mediaselector.adapter.PictureImageGridAdapter;
import com.prilaren.instories.mediaselector.config.PictureMimeType;
import com.prilaren.instories.mediaselector.decoration.GridSpacingItemDecoration;
import com.prilaren.instories.mediaselector.entity.EventEntity;
import com.prilaren.instories.mediaselector.entity.LocalMedia;
import com.prilaren.instories.mediaselector.entity.LocalMediaFolder;
import com.prilaren.instories.mediaselector.session.MediaSelectorSession;
import com.prilaren.instories.mediaselector.permissions.PermissionRequester;
import com.prilaren.instories.mediaselector.tools.DensityUtil;
import com.prilaren.instories.mediaselector.tools.ImageLoadUtils;
import com.prilaren.instories.util.ToastUtils;
import com.prilaren.instories.mediaselector.model.LocalMediaLoader;
import com.prilaren.instories.mediaselector.rxbus2.RxBus;
import com.prilaren.instories.mediaselector.widget.FolderPopWindow;
import com.prilaren.instories.util.RandomUtils;
import com.prilaren.instories.template.entity.RecordFrameTemplate;
import com.prilaren.instories.download.DownloadState;

import io.reactivex.Observer;
import io.reactivex.disposables.Disposable;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class MultiEditActivity extends PictureBaseActivity implements View.OnClickListener,
        PictureAlbumDirectoryAdapter.AlbumItemClickListener,
        PictureImageGridAdapter.OnPhotoSelectChangedListener, MultiEditAdapter.ActionListener {

    /**
     * Request codes for the three screens started for result; onActivityResult dispatches on them.
     */
    public static final int REQUEST_TEMPLATE_SELECT = 10110;
    public static final int REQUEST_FRAME_MANAGE = 10111;
    public static final int REQUEST_EDIT = 10112;

    /**
     * Created in onCreate before initViews, which uses it to ask for storage read permission.
     */
    private PermissionRequester rxPermissions;

    private RelativeLayout titleBar;
    private TextView backButton;
    private TextView titleView;
    private RecyclerView pictureRecycler;
    private TextView editButton;
    private TextView clearButton;
    private TextView emptyView;

    /**
     * Despite its name, holds the media shown in the grid: loadMedia replaces it with the first
     * folder's images, and onClick only opens the folder popup while it is non-empty.
     */
    private List<LocalMedia> selectedMedias = new ArrayList<>();
    //多个文件夹 文件对象数据
    private List<LocalMediaFolder> folders = new ArrayList<>();
    private Animation animation = null;
    private boolean hasMedia = false;
    private PictureImageGridAdapter gridAdapter;
    private FolderPopWindow folderPopWindow;
    private ImageView selectButton;
    private RecyclerView contentRecycler;
    private TextView emptyTip;

    /**
     * Template that openEditor opens; set by onTemplateClick, selectFrame and template-select
     * results.
     */
    private int templateId;
    private MultiEditAdapter frameAdapter;
    /**
     * Template ids shown in the strip for the current frame: a copy of the frames-model list, with
     * a feature id at index 0 when hasFeature is true.
     */
    private List<Integer> frameTemplateIds = new ArrayList<>();
    private LocalMediaLoader mediaLoader;
    /**
     * Frame and template pairs this screen inserted into the shared frames model, to be removed
     * again in onDestroy.
     */
    private Set<RecordFrameTemplate> recordedTemplates = new HashSet<>();
    /**
     * Every template id in the frames model when initFrameList ran, flattened across all frame
     * lists; REQUEST_EDIT results use it to drop records.
     */
    private List<Integer> allFrameTemplateIds = new ArrayList<>();
    /**
     * Zero-based index into the frames model, one less than the photo count (a count of 3 gives
     * 2); the initial value 1 applies before any selection is made.
     */
    private int frameIndex = 1;
    /**
     * Strip position of the last clicked template; onResume scrolls back to it.
     */
    private int scrollPosition;
    /**
     * Makes the folder-pick analytics event fire once per screen instance.
     */
    private boolean hasPickedImage;
    /**
     * True when selectFrame put a feature template at the head of frameTemplateIds, which shifts
     * insert and select positions by one.
     */
    private boolean hasFeature;
    private int featureId;

    /**
     * Maps a photo count to frameIndex (count minus one, with 0 kept as 0) and rebuilds the strip
     * from the frames-model list at that index. When pickFeatureId finds a feature, it goes to
     * index 0 and the first regular template, now at index 1, is marked clicked; otherwise index 0
     * is. Example: 3 photos give frameIndex 2; with feature 42 prepended to [7, 9] the strip
     * becomes [42, 7, 9] and template 7 is clicked. Returns without changes if that frame has no
     * list.
     */
    private void selectFrame(int frame) {
        frameIndex = (frame == 0 ? 0 : frame - 1);
        List<Integer> templateIds = TemplateManager.getInstance().getFramesModel().frames.get(frameIndex);
        if (templateIds == null) {
            return;
        }
        frameTemplateIds.clear();
        frameTemplateIds.addAll(templateIds);
        hasFeature = false;
        // This local shadows the field; the field is only updated when a feature is found, so
        // otherwise it keeps the previous value.
        int featureId = pickFeatureId(frameIndex, frameTemplateIds);
        if (featureId > 0) {
            frameTemplateIds.add(0, featureId);
            hasFeature = true;
            this.featureId = featureId;
        }
        if (frameAdapter != null) {
            // Selection index 0 is passed to the adapter; the onTemplateClick call below only
            // moves templateId and scrollPosition.
            frameAdapter.updateData(frameTemplateIds, hasFeature, 0);
        }
        if (hasFeature) {
            onTemplateClick(frameTemplateIds.get(1), 1);
        } else {
            onTemplateClick(frameTemplateIds.get(0), 0);
        }

        // Runs after onTemplateClick, so templateId ends as the list head, which is the feature id
        // when one was prepended.
        templateId = frameTemplateIds.get(0);
    }

    /**
     * Collects the feature ids for this frame index that are not already in the strip and returns
     * the one at an index RandomUtils draws between 0 and size minus one, or -1 when none remain.
     * Example: features [5, 7] against strip [7, 9] leave only 5, which is returned.
     */
    private int pickFeatureId(int frameIndex, List<Integer> frameTemplateIds) {
        List<Integer> featureIds = TemplateManager.getInstance().getFeaturesModel().features.get(frameIndex);

        List<Integer> availableIds = new ArrayList<>();
        for (Integer integer : featureIds) {
            if (!frameTemplateIds.contains(integer)) {
                availableIds.add(integer);
            }
        }

        if (!availableIds.isEmpty()) {
            int index = RandomUtils.randomInt(0, availableIds.size() - 1);
            return availableIds.get(index);
        }

        return -1;
    }

    /**
     * Does nothing when templateId has no template group. A group counts as locked when it has a
     * non-empty product identifier that DataManager does not report as purchased; the lock flag,
     * group name and frameIndex go to the editor, whose result comes back as REQUEST_EDIT.
     */
    private void openEditor() {
        TemplateGroup t = TemplateManager.getInstance().getTemplateGroup(templateId);
        if (t == null) {
            return;
        }
        String proId = t.productIdentifier;
        boolean locked = proId != null
                && !proId.equals("")
                && !DataManager.getInstance().isPurchased(proId);
        Intent intent = new Intent(MultiEditActivity.this, EditActivity.class);
        intent.putExtra("templateId", templateId);
        intent.putExtra("groupName", t.groupName);
        intent.putExtra("type", 2);
        intent.putExtra("frame", frameIndex);
        intent.putExtra("isLock", locked);
        startActivityForResult(intent, REQUEST_EDIT);

        // Analytics: the editor was opened, the number of selected photos, and a separate event
        // when the chosen template is this screen's feature.
        Analytics.sendEvent("快速选择页面_页面操作_选择完图片");
        Analytics.sendEvent("快速选择页面_选择图片框_" + SelectedMedia.getInstance().getSelected().size());
        if (hasFeature && featureId == templateId) {
            Analytics.sendEvent("快速选择页面_页面操作_点击feature");
        }
    }

    /**
     * Called from onResume so the immersive fullscreen flags are applied again each time the
     * screen returns.
     */
    private void hideSystemUi() {
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.KITKAT) {
            getWindow().getDecorView().setSystemUiVisibility(View.GONE);
        } else if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            getWindow().getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY
                    | View.SYSTEM_UI_FLAG_FULLSCREEN
                    | View.SYSTEM_UI_FLAG_HIDE_NAVIGATION); // hide nav bar
        }
    }

    /**
     * The strip starts empty and selectFrame fills it later. The flattened id list is a snapshot
     * of the frames model at creation, taken before this screen adds any template to it.
     */
    private void initFrameList() {
        contentRecycler.setLayoutManager(new LinearLayoutManager(context, LinearLayoutManager.HORIZONTAL, false));
        frameAdapter = new MultiEditAdapter(context, new ArrayList<>(), false, this);
        contentRecycler.setAdapter(frameAdapter);

        FramesModel framesModel = TemplateManager.getInstance().getFramesModel();
        for (List<Integer> frame : framesModel.frames) {
            // Null frame lists are skipped.
            if (frame == null) {
                continue;
            }
            for (Integer id : frame) {
                allFrameTemplateIds.add(id);
            }
        }
    }

    /**
     * Binds views and listeners, sets the title from the media type, and builds the folder popup
     * and a photo grid with config.imageSpanCount columns and 2 dp spacing. Grid content arrives
     * asynchronously through loadMedia once read permission is granted; a denial only shows a
     * toast and leaves the grid empty.
     */
    private void initViews(Bundle savedInstanceState) {
        titleBar = (RelativeLayout) findViewById(R.id.rl_picture_title);
        backButton = (TextView) findViewById(R.id.picture_left_back);
        titleView = (TextView) findViewById(R.id.picture_title);
        pictureRecycler = (RecyclerView) findViewById(R.id.picture_recycler);
        emptyView = (TextView) findViewById(R.id.tv_empty);
        emptyTip = (TextView) findViewById(R.id.empty_tip);
        contentRecycler = (RecyclerView) findViewById(R.id.content_recyclerview);

        editButton = (TextView) findViewById(R.id.edit_btn);
        selectButton = (ImageView) findViewById(R.id.select_btn);
        clearButton = (TextView) findViewById(R.id.clear_btn);

        clearButton.setOnClickListener(this);
        selectButton.setOnClickListener(this);
        backButton.setOnClickListener(this);
        titleView.setOnClickListener(this);
        editButton.setOnClickListener(this);
        // Hidden until onChange sees at least one selected photo.
        contentRecycler.setVisibility(View.INVISIBLE);
        boolean isAudio = config.mimeType == PictureMimeType.ofAudio();
        String title = isAudio ? getString(R.string.picture_all_audio)
                : getString(R.string.picture_camera_roll);
        titleView.setText(title);

        folderPopWindow = new FolderPopWindow(this, config.mimeType);
        folderPopWindow.setPictureTitleView(titleView);
        folderPopWindow.setOnItemClickListener(this);
        pictureRecycler.setHasFixedSize(true);

        pictureRecycler.addItemDecoration(new GridSpacingItemDecoration(config.imageSpanCount,
                DensityUtil.dpToPx(this, 2), false));
        pictureRecycler.setLayoutManager(new GridLayoutManager(this, config.imageSpanCount));
        // 解决调用 notifyItemChanged 闪烁问题,取消默认动画
        ((SimpleItemAnimator) pictureRecycler.getItemAnimator()).setSupportsChangeAnimations(false);

        // The loader filters by the configured mime type, the GIF flag and the video length
        // bounds.
        mediaLoader = new LocalMediaLoader(this, config.mimeType, config.isGif, config.videoMaxSecond, config.videoMinSecond);
        rxPermissions.request(Manifest.permission.READ_EXTERNAL_STORAGE)
                .subscribe(new Observer<Boolean>() {
                    @Override
                    public void onSubscribe(Disposable d) {

                    }

                    @Override
                    public void onNext(Boolean aBoolean) {
                        if (aBoolean) {
                            loadMedia();
                        } else {
                            ToastUtils.show(getString(R.string.picture_jurisdiction));
                        }
                    }

                    @Override
                    public void onError(Throwable e) {

                    }

                    @Override
                    public void onComplete() {

                    }
                });

        emptyView.setText(isAudio ? getString(R.string.picture_audio_empty)
                : getString(R.string.picture_empty));
        ImageLoadUtils.updateEmptyView(emptyView, config.mimeType);
        // After recreation the selection saved by onSaveInstanceState is restored, otherwise the
        // base class value is kept; the grid adapter is bound to it.
        selectionMedias = (savedInstanceState != null) ? PictureSelector.obtainSelectorList(savedInstanceState) : selectionMedias;
        gridAdapter = new PictureImageGridAdapter(context, config);
        gridAdapter.setOnPhotoSelectChangedListener(this);
        gridAdapter.bindSelectImages(selectionMedias);
        pictureRecycler.setAdapter(gridAdapter);

        // The camera option stays on only if the current title names a camera folder; onResume
        // turns it off again.
        title = titleView.getText().toString().trim();
        if (config.isCamera) {
            config.isCamera = ImageLoadUtils.isCameraFolder(title);
        }
    }

    /**
     * Opens the template picker for the current photo count (frameIndex plus one); the pick comes
     * back as REQUEST_TEMPLATE_SELECT.
     */
    @Override
    public void onAddClick() {
        Intent intent = new Intent(this, TemplateSelectActivity2.class);
        intent.putExtra("frameNum", frameIndex + 1);
        startActivityForResult(intent, REQUEST_TEMPLATE_SELECT);
        Analytics.sendEvent("快速选择页面_模板选择页面_进入");
    }

    /**
     * Opens template management for this frame; on return, selectFrame rebuilds the strip from the
     * possibly changed frames model.
     */
    @Override
    public void onManageClick() {
        Intent intent = new Intent(this, FrameNumManageActivity.class);
        intent.putExtra("frameIndex", frameIndex);
        intent.putExtra("hasFeature", hasFeature);
        startActivityForResult(intent, REQUEST_FRAME_MANAGE);
        Analytics.sendEvent("快速选择页面_管理页面_进入");
    }

    @Override
    public void onPictureClick(LocalMedia media, int previewSelectPosition) {

    }

    /**
     * Called by the grid adapter on every selection change. The edit button is hidden first and
     * only shown again for a non-empty selection, and selectFrame then picks the frame list
     * matching the number of photos.
     */
    @Override
    public void onChange(List<LocalMedia> selectedList) {
        editButton.setVisibility(View.INVISIBLE);
        SelectedMedia.getInstance().setSelected(selectedList);
        if (selectedList.size() > 0) {
            contentRecycler.setVisibility(View.VISIBLE);
            emptyTip.setVisibility(View.INVISIBLE);
            editButton.setVisibility(View.VISIBLE);
            selectFrame(selectedList.size());
        } else {
            contentRecycler.setVisibility(View.INVISIBLE);
            emptyTip.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Handles two event codes. The first returns the given media as the result, compressing first
     * when config.isCompress is set and the first item's mime type starts with "image"; an empty
     * list does nothing. The second rebinds the grid selection and redraws only the item at the
     * given position.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void eventBus(EventEntity eventEntity) {
        int what = eventEntity.what;
        switch (what) {
            case 2771:

                // This local shadows the field of the same name.
                List<LocalMedia> selectedMedias = eventEntity.medias;
                if (selectedMedias.size() > 0) {
                    LocalMedia media = selectedMedias.get(0);
                    String mimeType = media.getPictureType();
                    boolean eqImage = config.isCompress;
                    // 如果是视频/音频不压缩
                    boolean isImage = mimeType.startsWith("image");
                    if (eqImage && isImage) {
                        compressImage(selectedMedias);
                    } else {
                        onResult(selectedMedias);
                    }
                }

                break;
            case 2774:
                hasMedia = eventEntity.medias.size() > 0;
                int position = eventEntity.position;
                List<LocalMedia> mediaList = eventEntity.medias;
                gridAdapter.bindSelectImages(mediaList);
                gridAdapter.notifyItemChanged(position);
                break;
        }
    }

    /**
     * Strip callback; records the template and its position so the edit button and onResume
     * scrolling use them.
     */
    @Override
    public void onTemplateClick(int templateId, int position) {
        scrollPosition = position;
        editButton.setVisibility(View.VISIBLE);
        this.templateId = templateId;
    }

    /**
     * Same as onAddClick: opens the picker for the current photo count.
     */
    @Override
    public void onMoreClick() {
        Intent intent = new Intent(this, TemplateSelectActivity2.class);
        intent.putExtra("frameNum", frameIndex + 1);
        startActivityForResult(intent, REQUEST_TEMPLATE_SELECT);
        Analytics.sendEvent("快速选择页面_模板选择页面_进入");
    }

    /**
     * Any result other than RESULT_OK is ignored. A manage result rebuilds the strip. An editor
     * result drops the recorded pair so onDestroy keeps that template in the model.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (resultCode != RESULT_OK) {
            return;
        }
        if (requestCode == REQUEST_TEMPLATE_SELECT) {
            // Only positive ids are handled; -1 means the extra was absent.
            int templateId = data.getIntExtra("selectId", -1);
            if (templateId > 0) {
                Analytics.sendEvent("快速选择页面_模板选择页面_选择模板");

                // The frames-model list is shared through TemplateManager, so the insert below is
                // seen outside this screen and is persisted by saveFrameNum.
                List<Integer> frameTemplates = TemplateManager.getInstance().getFramesModel().frames.get(frameIndex);
                boolean addedToFrame = !frameTemplates.contains(templateId);
                if (addedToFrame) {
                    frameTemplates.add(0, templateId);
                }
                UserDataManager.getInstance().saveFrameNum();

                int selectIndex = 0;
                if (frameTemplateIds != null) {
                    if (frameTemplateIds.contains(templateId)) {
                        selectIndex = frameTemplateIds.indexOf(templateId);
                        this.templateId = templateId;
                        frameAdapter.setSelectedIndex(selectIndex);
                        contentRecycler.scrollToPosition(selectIndex + 2);
                    } else {
                        // A new pick goes just after the feature slot (index 1 with a feature, 0
                        // without). Example: strip [42, 7, 9] with a feature and pick 11 becomes
                        // [42, 11, 7, 9] with index 1 selected.
                        selectIndex = hasFeature ? 1 : 0;
                        frameTemplateIds.add(selectIndex, templateId);
                        this.templateId = templateId;
                        UserDataManager.getInstance().saveFrameNum();
                        frameAdapter.updateData(frameTemplateIds, hasFeature, selectIndex);
                    }
                }

                // Each (frame, template) pair added here is recorded. onDestroy removes recorded
                // pairs from the frames model again, unless an editor result clears the record
                // first.
                if (recordedTemplates != null && addedToFrame) {
                    recordedTemplates.add(new RecordFrameTemplate(frameIndex, templateId));
                }
                // The picked template is opened in the editor at once.
                openEditor();
            }
        } else {
            if (requestCode == REQUEST_FRAME_MANAGE) {
                if (frameAdapter != null) {
                    // frameIndex plus one because selectFrame subtracts one again.
                    selectFrame(frameIndex + 1);
                }
            }
            // A record is removed when the editor reports a save with a valid frame, or when the
            // returned template was already in the frames model at creation; the second removal
            // uses the returned frame even if it is -1.
            if (requestCode == REQUEST_EDIT) {
                boolean hasSave = data.getBooleanExtra("hasSave", false);
                int templateId = data.getIntExtra("templateId", -1);
                int frame = data.getIntExtra("frame", -1);
                if (templateId > 0) {
                    if (hasSave && frame > -1) {
                        recordedTemplates.remove(new RecordFrameTemplate(frame, templateId));
                    }
                }
                if (allFrameTemplateIds.contains(templateId)) {
                    recordedTemplates.remove(new RecordFrameTemplate(frame, templateId));
                }
            }
        }
    }

    /**
     * closeActivity comes from the base class and runs after the default back handling.
     */
    @Override
    public void onBackPressed() {
        super.onBackPressed();
        closeActivity();
    }

    @Override
    public void onClick(View v) {

        int id = v.getId();
        // Back first closes an open folder popup; only a second press leaves the screen.
        if (id == R.id.picture_left_back || id == R.id.back_btn) {
            if (folderPopWindow.isShowing()) {
                folderPopWindow.dismiss();
            } else {
                closeActivity();
            }
        }

        // The folder popup opens only once the grid has media, and it is given the images
        // currently selected in the grid.
        if (id == R.id.picture_title || id == R.id.select_btn) {
            if (folderPopWindow.isShowing()) {
                folderPopWindow.dismiss();
            } else {
                if (selectedMedias != null && selectedMedias.size() > 0) {
                    folderPopWindow.showAsDropDown(titleBar);
                    List<LocalMedia> images = gridAdapter.getSelectedImages();
                    folderPopWindow.notifyDataCheckedStatus(images);
                }
            }
        }

        if (id == R.id.edit_btn) {
            openEditor();
        }

        // Clears the selection in both the singleton and the grid adapter and returns the screen
        // to its empty-tip state.
        if (id == R.id.clear_btn) {
            contentRecycler.setVisibility(View.INVISIBLE);
            editButton.setVisibility(View.INVISIBLE);
            emptyTip.setVisibility(View.VISIBLE);

            SelectedMedia.getInstance().clearSelected();
            gridAdapter.clearSelection();
        }

    }

    /**
     * rxPermissions must exist before initViews asks for permission, and initViews must run before
     * initFrameList, which uses the recycler it finds. The screen registers with both RxBus and
     * EventBus; onDestroy unregisters both.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (!RxBus.getDefault().isRegistered(this)) {
            RxBus.getDefault().register(this);
        }

        rxPermissions = new PermissionRequester(this);
        setContentView(R.layout.activity_multi_edit);
        initViews(savedInstanceState);
        initFrameList();
        EventBus.getDefault().register(this);

        // The count is incremented before it is read, so the first entry reports 1; per-entry
        // events are sent only for counts 1 through 9.
        DataManager.getInstance().addMultiEditEnterCount();
        int count = DataManager.getInstance().getMultiEditEnterCount();
        if (count >= 1 && count < 10) {
            Analytics.sendEvent(String.format("第%s次_", count) + "快速编辑_进入");
        }
        Analytics.sendEvent("快速选择页面_页面操作_新进入");
    }

    /**
     * Undoes this screen's additions to the shared frames model: each recorded pair with a frame
     * below 4 has its template id removed from that frame's list. Then it unregisters from both
     * buses and clears the media session and the SelectedMedia singleton.
     */
    @Override
    protected void onDestroy() {
        super.onDestroy();

        if (recordedTemplates.size() > 0) {
            FramesModel framesModel = TemplateManager.getInstance().getFramesModel();
            for (RecordFrameTemplate t : recordedTemplates) {
                int frame = t.frame;
                if (frame < 4) {
                    List<Integer> temp = framesModel.frames.get(frame);
                    // Integer.valueOf makes this remove by value instead of by position.
                    temp.remove(Integer.valueOf(t.templateId));
                }
            }
        }

        if (RxBus.getDefault().isRegistered(this)) {
            RxBus.getDefault().unregister(this);
        }
        MediaSelectorSession.getInstance().clear();
        SelectedMedia.getInstance().clearSelected();

        EventBus.getDefault().unregister(this);
    }

    /**
     * Folder popup callback: binds the folder's media to the grid, and shows the camera tile only
     * for a camera folder with the camera option on.
     */
    @Override
    public void onItemClick(String folderName, List<LocalMedia> medias) {
        if (!hasPickedImage) {
            hasPickedImage = true;
            Analytics.sendEvent("快速选择页面_页面操作_选择图片");
        }
        boolean isCameraFolder = ImageLoadUtils.isCameraFolder(folderName);
        gridAdapter.setShowCamera(config.isCamera && isCameraFolder);
        titleView.setText(folderName);
        gridAdapter.bindImagesData(medias);
        folderPopWindow.dismiss();
    }

    /**
     * Refreshes the strip's images when a download tagged with the list-cover path succeeds;
     * events arriving after destruction are dropped.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onReceiveDownloadEvent(ScaleTask event) {
        if (isDestroyed()) {
            return;
        }
        switch ((String) event.extra) {
            case "listcover_instories/":
                if (event.state == DownloadState.SUCCESS) {
                    if (frameAdapter != null) {
                        frameAdapter.notifyDataSetChanged();
                    }
                }
                break;
        }
    }

    /**
     * The first loaded folder is marked checked, and its images replace the grid list only when
     * there are at least as many as now, so a smaller reload does not shrink the grid; the folder
     * popup is bound in that same case. The empty view shows when the final list is empty.
     */
    protected void loadMedia() {
        mediaLoader.loadAllMedia(new LocalMediaLoader.LocalMediaLoadListener() {
            @Override
            public void loadComplete(List<LocalMediaFolder> folders) {
                if (folders.size() > 0) {
                    MultiEditActivity.this.folders = folders;
                    LocalMediaFolder folder = folders.get(0);
                    folder.setChecked(true);
                    List<LocalMedia> localImg = folder.getImages();
                    // 查询到的图片不少于当前列表时才替换
                    if (localImg.size() >= selectedMedias.size()) {
                        selectedMedias = localImg;
                        folderPopWindow.bindFolder(folders);
                    }
                }
                if (gridAdapter != null) {
                    if (selectedMedias == null) {
                        selectedMedias = new ArrayList<>();
                    }
                    gridAdapter.bindImagesData(selectedMedias);
                    emptyView.setVisibility(selectedMedias.size() > 0
                            ? View.INVISIBLE : View.VISIBLE);
                }
            }
        });
    }

    /**
     * config.isCamera is forced off on every resume, and the strip scrolls back to the last
     * clicked template.
     */
    @Override
    protected void onResume() {
        super.onResume();
        hideSystemUi();
        config.isCamera = false;
        if (contentRecycler != null) {
            contentRecycler.scrollToPosition(scrollPosition);
        }
    }

    /**
     * Saves the grid selection so initViews can restore it after recreation.
     */
    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        if (gridAdapter != null) {
            PictureSelector.saveSelectorList(outState, gridAdapter.getSelectedImages());
        }
    }

    @Override
    public void onTakePhoto() {

    }
}
