/*
 * Shows the user's saved projects in three tabs: story units in a two-column grid, highlight units
 * in a three-column grid, and custom folders in a two-column grid. reloadUserWorks copies the
 * UserWorkStore snapshot into three lists that the adapters hold by reference, so changes appear
 * after a clear, a refill and a notify. A long press or the select button starts a selection mode
 * that swaps the header for a select bar and bottom actions; their store work runs on a background
 * thread and returns to the UI thread to finish. When scoped storage is unusable, each store
 * change is also applied to UserWorkManager and both are saved. One shared scroll listener
 * collapses the header, and EventBus events trigger reloads.
 */
package com.prilaren.instories.fragment;

import android.Manifest;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Typeface;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.HorizontalScrollView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.Unbinder;

import com.prilaren.instories.R;
import com.prilaren.instories.acitivity.EditActivity;
import com.prilaren.instories.acitivity.FolderActivity;
import com.prilaren.instories.acitivity.HighlightEditActivity;
import com.prilaren.instories.acitivity.MainActivity;
import com.prilaren.instories.acitivity.billingsactivity.BllV4Activity;
import com.prilaren.instories.configmodel.Folder;
import com.prilaren.instories.configmodel.UserWork;
import com.prilaren.instories.configmodel.UserWorkUnit;
import com.prilaren.instories.dialog.DeleteProjectDialog;
import com.prilaren.instories.dialog.ProgressPieDialog;
import com.prilaren.instories.event.SdCardPermissionChangedEvent;
import com.prilaren.instories.event.UserWorkUpdatedEvent;
import com.prilaren.instories.event.UpdateColorCaptureRedPointEvent;
import com.prilaren.instories.event.NameHolder;
import com.prilaren.instories.fragment.adapter.FolderAdapter;
import com.prilaren.instories.fragment.adapter.MyHighlightStoryAdapter;
import com.prilaren.instories.fragment.adapter.MyStoryAdapter;
import com.prilaren.instories.manager.Analytics;
import com.prilaren.instories.manager.DataManager;
import com.prilaren.instories.manager.StoragePaths;
import com.prilaren.instories.manager.UserWorkManager;
import com.prilaren.instories.manager.UserWorkStore;
import com.prilaren.instories.mediaselector.config.PictureMimeType;
import com.prilaren.instories.mediaselector.PictureSelector;
import com.prilaren.instories.util.DisplayUtils;
import com.prilaren.instories.util.FileUtil;
import com.prilaren.instories.util.PermissionRequest;
import com.prilaren.instories.util.StorageUtils;
import com.prilaren.instories.util.ThreadUtils;
import com.prilaren.instories.util.ToastUtils;
import com.prilaren.instories.widget.ChooseFolderView;
import com.prilaren.instories.widget.LoadingDialog2;
import com.prilaren.instories.widget.RenameFolderView;
import com.prilaren.instories.widget.StoryChooseView;
import com.prilaren.utils.AppContextHolder;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

/**
 * Casts getContext() and getActivity() to MainActivity in many places, so the fragment must be
 * hosted by MainActivity or those calls throw ClassCastException. View fields are filled by
 * ButterKnife in onCreateView and are null before it runs, which is why selectTab checks
 * titleStory first.
 */
public class MyStoryFragment extends Fragment implements View.OnClickListener {
    private static final String TAG = "MyStoryFragment";
    @BindView(R.id.content_list)
    RecyclerView templateListView;
    @BindView(R.id.diy_btn)
    ImageView diyBtn;
    @BindView(R.id.fl_content)
    FrameLayout flContent;
    /**
     * Its measured height is the full collapse range of the header: applyScrollOffset clamps the
     * container's top margin to between minus this height and zero, and the scroll listener does
     * nothing while it is still zero.
     */
    @BindView(R.id.ll_top)
    LinearLayout lltop;
    @BindView(R.id.hsv_top)
    HorizontalScrollView hsvTop;
    /**
     * Its RelativeLayout top margin is the header's collapse state. It is zero when fully expanded
     * and minus lltop's height when fully collapsed; selectTab reads it back to line up a newly
     * shown list.
     */
    @BindView(R.id.ll_top_container)
    LinearLayout llTopContiner;
    @BindView(R.id.iv_select_image)
    ImageView ivSelectImage;
    @BindView(R.id.tv_folder)
    TextView tvFolder;
    @BindView(R.id.rv_folder)
    RecyclerView rvFolder;
    @BindView(R.id.v_red_point)
    View vRedPoint;
    @BindView(R.id.tv_num_of_selected)
    TextView tvNumOfSelected;
    @BindView(R.id.rl_select_top)
    RelativeLayout rlSelectTop;
    @BindView(R.id.rl_select_bottom)
    LinearLayout rlSelectBottom;
    @BindView(R.id.rl_add)
    RelativeLayout rlAdd;
    @BindView(R.id.rl_rename)
    RelativeLayout rlRename;
    @BindView(R.id.rl_copy)
    RelativeLayout rlCopy;
    @BindView(R.id.rl_delete)
    RelativeLayout rlDelete;
    @BindView(R.id.iv_add)
    ImageView ivAdd;
    @BindView(R.id.iv_copy)
    ImageView ivCopy;
    @BindView(R.id.iv_rename)
    ImageView ivRename;
    @BindView(R.id.iv_delete)
    ImageView ivDelete;
    /**
     * Holds the first ButterKnife binding made in onCreateView; onDestroyView releases it only if
     * it was set, since it is assigned only when the inflated view is non-null.
     */
    private Unbinder viewUnbinder;
    @BindView(R.id.rl_top)
    RelativeLayout rlTop;
    @BindView(R.id.rl_root)
    RelativeLayout rlRoot;
    @BindView(R.id.iv_menu)
    ImageView ivMenu;
    @BindView(R.id.tv_cancel)
    TextView tvCancel;
    @BindView(R.id.v_alpha_gradient_mask)
    View vAlphaGradientMask;
    /**
     * Holds a second binding of the same view made at the end of onCreateView. onDestroyView
     * unbinds it without a null check.
     */
    Unbinder rootUnbinder;
    @BindView(R.id.highlight_content_list)
    RecyclerView hightlightListView;
    @BindView(R.id.rl_hsv)
    RelativeLayout rlHsv;
    @BindView(R.id.tv_hsv_title)
    TextView tvHsvTitle;
    @BindView(R.id.tv_hsv_highlight)
    TextView tvHsvHighlight;
    @BindView(R.id.tv_hsv_folder)
    TextView tvHsvFolder;
    @BindView(R.id.tv_select)
    TextView tvSelect;
    @BindView(R.id.tv_title)
    TextView tvTitle;
    @BindView(R.id.add_btn)
    ImageView addBtn;
    @BindView(R.id.add_message)
    TextView addMessage;

    /**
     * Each of the three permission flows uses its own request code, so onRequestPermissionsResult
     * can send each grant result to the matching handler.
     */
    private static final int REQUEST_CODE_STORAGE = 1024;
    private static final int REQUEST_CODE_ADD_MEDIA = 1025;
    private static final int REQUEST_CODE_SELECT_IMAGE = 1026;

    @BindView(R.id.rl_android_11_warning)
    RelativeLayout rlAndroid11Warning;
    @BindView(R.id.empty_view)
    RelativeLayout emptyView;
    @BindView(R.id.title_story)
    TextView titleStory;
    @BindView(R.id.title_highlight)
    TextView titleHighlight;
    @BindView(R.id.under_line1)
    View underLine1;
    @BindView(R.id.under_line2)
    View underLine2;
    @BindView(R.id.under_line3)
    View underLine3;


    /**
     * Read but not filled in this class. While it holds any unit, permissionReloadData skips its
     * reload, and openPendingUnit indexes into it.
     */
    private List<UserWorkUnit> pendingUnits = new ArrayList<>();
    /**
     * The last snapshot taken from UserWorkStore. Null means nothing has been loaded yet, and
     * loadUserWorks reloads synchronously only in that case.
     */
    private UserWork userWork;
    private MyStoryAdapter storyAdapter;
    private MyHighlightStoryAdapter highlightAdapter;
    private FolderAdapter folderAdapter;
    /**
     * storyUnits, highlightUnits and customFolders are handed to the adapters by reference.
     * reloadUserWorks clears and refills them in place rather than replacing them, because a new
     * list would not be seen by the adapters.
     */
    private List<UserWorkUnit> storyUnits = new ArrayList<>();
    private List<UserWorkUnit> highlightUnits = new ArrayList<>();
    private List<Folder> customFolders = new ArrayList<>();
    /**
     * The three overlay views are added full-size to rlRoot. Each field is non-null while its
     * overlay is shown, and handleBackPressed uses that to decide what to remove.
     */
    private ChooseFolderView chooseFolderView;
    private StoryChooseView storyChooseView;
    private RenameFolderView renameFolderView;
    /**
     * Copied from the current tab's selection size by updateSelectButtons; the delete confirmation
     * text is built from it rather than from a fresh count.
     */
    private int selectedCount;
    /**
     * Both permission requests are created lazily and reused. Their onGranted callback is replaced
     * on each use, so only the latest action runs when permission is granted.
     */
    private PermissionRequest addMediaPermission;
    private PermissionRequest selectImagePermission;

    /**
     * One of TAB_STORY, TAB_HIGHLIGHT or TAB_FOLDER. It decides which list scrolls, which adapter
     * enters selection mode, and what delete, copy and the add icon act on.
     */
    private int currentTab = 0;
    public static final int TAB_STORY = 0;
    public static final int TAB_HIGHLIGHT = 1;
    public static final int TAB_FOLDER = 2;

    /**
     * Two-step create flow. A RenameFolderView asks for a name and creates the folder. A
     * StoryChooseView then lists the main folder's units so some can be copied into the new
     * folder. The main title bar stays hidden until an overlay closes through its onClose.
     */
    private void showCreateFolderView() {
        if (getContext() == null) {
            return;
        }
        hideMainTitleBar();
        // Starts with an empty name and the title shown to the user.
        renameFolderView = new RenameFolderView(getContext(), "", "Create a folder");
        renameFolderView.setCallback(new RenameFolderView.Callback() {
            @Override
            public void onClose() {
                if (renameFolderView != null) {
                    rlRoot.removeView(renameFolderView);
                    renameFolderView = null;
                }
                showMainTitleBar();
            }

            @Override
            public void onRename(String name) {
                rlRoot.removeView(renameFolderView);
                // The folder is created in the store first; the legacy UserWorkManager gets the
                // same Folder object only without scoped storage, so newFolder.id comes from the
                // store in both cases.
                Folder newFolder = UserWorkStore.getInstance().createCustomFolder(name);
                if (!StorageUtils.canUseScopedStorage()) {
                    UserWorkManager.getInstance().createCustomFolder(newFolder);
                }
                // Without a context or a loaded main folder there is no source to pick units from.
                // The flow stops here, and the new folder stays empty.
                if (getContext() == null || userWork == null || userWork.mainFolder == null) {
                    return;
                }
                storyChooseView = new StoryChooseView(getContext(), userWork.mainFolder.id);
                storyChooseView.setCallback(new StoryChooseView.Callback() {
                    @Override
                    public void onClose() {
                        if (storyChooseView != null) {
                            rlRoot.removeView(storyChooseView);
                            storyChooseView = null;
                        }
                        showMainTitleBar();
                    }

                    @Override
                    public void onConfirm(long fromFolderId, List<UserWorkUnit> units) {
                        // The copies write storage, so they run off the UI thread; closing the
                        // overlay is posted back afterwards because it touches views.
                        ThreadUtils.runInBackground(() -> {
                            // Walks the chosen units from last to first. Each copy goes into the
                            // store, and the matching UserWorkManager call runs only without
                            // scoped storage.
                            for (int i = units.size() - 1; i >= 0; i--) {
                                UserWorkUnit unit = units.get(i);
                                UserWorkUnit newUnit = UserWorkStore.getInstance().copyUnitToFolder(unit, fromFolderId, newFolder.id);
                                if (!StorageUtils.canUseScopedStorage()) {
                                    UserWorkManager.getInstance().moveWorkUnit(unit, newUnit, fromFolderId, newFolder.id);
                                }
                            }
                            // Both stores are saved once, after every copy, instead of once per
                            // unit.
                            UserWorkStore.getInstance().saveUserWork();
                            if (!StorageUtils.canUseScopedStorage()) {
                                UserWorkManager.getInstance().saveUserWork();
                            }
                            ThreadUtils.runOnUiThread(() -> {
                                // Calls the StoryChooseView callback's own onClose, which removes
                                // the picker overlay and gives the main title bar back to the
                                // activity.
                                this.onClose();
                            });
                        });
                    }
                });
                // The overlay covers the whole root layout.
                rlRoot.addView(storyChooseView, new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT));
            }
        });
        // The name dialog is the first overlay shown; the picker is added only after onRename
        // runs.
        rlRoot.addView(renameFolderView, new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT));
    }

    /**
     * Attached to all three lists. It reacts only to the visible list, and it turns each vertical
     * delta into a bottom-bar move and a header collapse.
     */
    private RecyclerView.OnScrollListener scrollListener = new RecyclerView.OnScrollListener() {
        @Override
        public void onScrolled(@NonNull RecyclerView recyclerView, int dx, int dy) {
            super.onScrolled(recyclerView, dx, dy);
            // Hidden lists can still report scroll events, for example from scrollCurrentListBy,
            // so those events are ignored here.
            if (recyclerView != getCurrentRecyclerView()) {
                return;
            }

            // The raw dy is passed to the activity so it can slide its bottom bar along with the
            // list.
            if (getContext() != null) {
                ((MainActivity) getContext()).moveBottomBarByOffset(dy);
            }

            // While the list is scrolled further than the header's height, scrolling back up
            // leaves the header collapsed. Example: header 200 px, offset 350, dy -30 returns at
            // once. The header starts opening only once the offset falls below 200.
            if (recyclerView.computeVerticalScrollOffset() >= lltop.getHeight() && lltop.getHeight() > 0 && dy < 0) {
                return;
            }

            // A zero height means the header has not been laid out, and applyScrollOffset would
            // divide by it.
            if (lltop.getHeight() > 0) {
                // The returned value is the collapsed fraction. Example: header 200 px with margin
                // -50 gives 0.25, so the header fades to alpha 0.75 and the big title stays
                // visible. At 1.0 the compact tab strip replaces the title.
                float alpha = applyScrollOffset(dy);
                if (alpha >= 0 && alpha < 1) {
                    lltop.setAlpha(1f - alpha);
                    llTopContiner.setVisibility(View.VISIBLE);
                    tvTitle.setVisibility(View.VISIBLE);
                    rlHsv.setVisibility(View.INVISIBLE);
                } else {
                    lltop.setAlpha(1f);
                    llTopContiner.setVisibility(View.INVISIBLE);
                    tvTitle.setVisibility(View.INVISIBLE);
                    rlHsv.setVisibility(View.VISIBLE);
                }
            }
        }
    };

    /**
     * Maps currentTab to its list; any value outside 0 to 2 falls back to the story list.
     */
    private RecyclerView getCurrentRecyclerView() {
        switch (currentTab) {
            case 0:
                return templateListView;
            case 1:
                return hightlightListView;
            case 2:
                return rvFolder;
        }
        return templateListView;
    }

    /**
     * Gives ChooseFolderView its own list, so the later clear and addAll on customFolders in
     * reloadUserWorks cannot change what the overlay is showing.
     */
    private List<Folder> getFolderCopy() {
        List<Folder> folders = new ArrayList<>();
        folders.addAll(customFolders);
        return folders;
    }

    /**
     * Requests storage and camera access. On grant it posts an SdCardPermissionChangedEvent, which reaches
     * permissionReloadData, and then opens the picture selector on the UI thread.
     */
    private void openPictureSelector() {
        if (addMediaPermission == null) {
            addMediaPermission = new PermissionRequest(REQUEST_CODE_ADD_MEDIA);
        }
        addMediaPermission.setOnGranted(new Runnable() {
            @Override
            public void run() {
                EventBus.getDefault().post(new SdCardPermissionChangedEvent());
                ThreadUtils.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        // Logs an analytics event only when the host activity's hasMultiple flag
                        // is set.
                        if (getActivity() != null && getActivity() instanceof MainActivity && ((MainActivity) getActivity()).hasMultiple) {
                            Analytics.logEditPageEvent("添加_保存_工程文件页_添加");
                        }
                        // Opens the gallery for every media type in four columns, requiring 3 to 9
                        // items, with previews, the camera and GIFs on. The result comes back
                        // under request code 188.
                        PictureSelector.create(MyStoryFragment.this)
                                .openGallery(PictureMimeType.ofAll())
                                .theme(R.style.picture_default_style)
                                .imageSpanCount(4).maxSelectNum(9).minSelectNum(3).selectionMode(2).previewImage(true).previewVideo(true)
                                .selectedImages(null)
                                .selectedVideos(null)
                                .isCamera(true)
                                .showGif(true).forResult(188);
                    }
                });
            }
        });
        addMediaPermission.requestPermissions(this, Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.CAMERA);
    }

    /**
     * Tells the activity it is in manage mode; the name suggests the activity hides its main title
     * bar in that mode.
     */
    private void hideMainTitleBar() {
        MainActivity activity = (MainActivity) getActivity();
        if (activity != null) {
            activity.setManageMode(true);
        }
    }

    /**
     * Builds the three adapters over the shared lists and attaches the layout managers and the
     * shared scroll listener. It has to run after the views are bound. loadUserWorks calls it
     * again only when some adapter is still null, so the listener is not added twice in normal
     * use.
     */
    private void initAdapters() {
        // The story adapter is built with the application context, while the other two use the
        // fragment's context.
        storyAdapter = new MyStoryAdapter(AppContextHolder.context, storyUnits);

        storyAdapter.setOnItemClickListener(new MyStoryAdapter.OnItemClickListener() {
            @Override
            public void onItemClick(int position, boolean isSelectionMode) {
                // In selection mode the adapter has already toggled the tapped item, so the count
                // and the action buttons only need to be recomputed.
                if (isSelectionMode) {
                    updateSelectedCount();
                    updateSelectButtons();
                } else {
                    UserWorkUnit unit = storyUnits.get(position);
                    // Dynamic projects are imported by the activity from their project JSON file
                    // instead of being opened in EditActivity.
                    if (unit.isDynamic) {
                        File file = new File(unit.projectJson);
                        ((MainActivity) getActivity()).importProjectFile(file);
                    } else {
                        openStoryEditor(position);
                    }
                }
            }

            @Override
            public void onItemLongClick(int position) {
                // enterSelectMode refreshes the counters before the long-pressed item is toggled,
                // so they are refreshed again afterwards to include it.
                enterSelectMode();
                storyAdapter.toggleSelection(position);
                updateSelectedCount();
                updateSelectButtons();
            }
        });
        // Story projects use two columns, highlights three and folders two.
        templateListView.setLayoutManager(new GridLayoutManager(getContext(), 2));
        templateListView.setAdapter(storyAdapter);
        templateListView.addOnScrollListener(scrollListener);

        highlightAdapter = new MyHighlightStoryAdapter(getContext(), highlightUnits);
        highlightAdapter.setOnItemClickListener(new MyHighlightStoryAdapter.OnItemClickListener() {
            @Override
            public void onItemClick(int i, boolean isSelectionMode) {
                if (isSelectionMode) {
                    updateSelectedCount();
                    updateSelectButtons();
                } else {
                    openHighlightItem(i);
                }
            }

            @Override
            public void onItemLongClick(int i) {
                enterSelectMode();
                highlightAdapter.toggleSelection(i);
                updateSelectedCount();
                updateSelectButtons();
            }
        });
        hightlightListView.setLayoutManager(new GridLayoutManager(getContext(), 3));
        hightlightListView.setAdapter(highlightAdapter);
        hightlightListView.addOnScrollListener(scrollListener);

        folderAdapter = new FolderAdapter(getContext(), customFolders);
        folderAdapter.setOnFolderActionListener(new FolderAdapter.OnFolderActionListener() {
            @Override
            public void onLongClick(int i) {
                enterSelectMode();
                folderAdapter.toggleSelection(i);
                updateSelectedCount();
                updateSelectButtons();
            }

            @Override
            public void onClick(int position, boolean isSelectionMode) {
                if (isSelectionMode) {
                    updateSelectedCount();
                    updateSelectButtons();
                } else {
                    // Out-of-range taps are ignored. A valid tap opens FolderActivity with the
                    // folder id as the only extra.
                    if (position >= 0 && position < customFolders.size()) {
                        Folder folder = customFolders.get(position);
                        Intent intent = new Intent(AppContextHolder.context, FolderActivity.class);
                        intent.putExtra("folderId", folder.id);
                        startActivity(intent);
                    }
                }
            }
        });

        rvFolder.setLayoutManager(new GridLayoutManager(getContext(), 2));
        rvFolder.setAdapter(folderAdapter);
        rvFolder.addOnScrollListener(scrollListener);
        // Makes the compact tab strip match currentTab once the lists exist.
        updateTabHeader();
    }

    /**
     * Registers this fragment as the click handler for every tab label, header button and
     * selection action, then marks the story title as selected and refreshes the red dot. It
     * begins by applying the empty state for the current tab.
     */
    private void bindClickListeners() {
        updateEmptyState();
        addBtn.setOnClickListener(this);
        diyBtn.setOnClickListener(this);
        titleHighlight.setOnClickListener(this);
        titleStory.setOnClickListener(this);
        tvFolder.setOnClickListener(this);
        ivMenu.setOnClickListener(this);
        tvCancel.setOnClickListener(this);
        ivSelectImage.setOnClickListener(this);
        tvHsvTitle.setOnClickListener(this);
        tvHsvHighlight.setOnClickListener(this);
        tvHsvFolder.setOnClickListener(this);
        tvSelect.setOnClickListener(this);
        rlAdd.setOnClickListener(this);
        rlRename.setOnClickListener(this);
        rlCopy.setOnClickListener(this);
        rlDelete.setOnClickListener(this);

        titleStory.setSelected(true);
        titleHighlight.setSelected(false);
        tvFolder.setSelected(false);
        updateRedPoint();
    }

    /**
     * Asks the activity to show its template page for the current tab index.
     */
    private void notifyMainTabChanged() {
        if (getContext() != null) {
            ((MainActivity) getContext()).showTemplateAt(currentTab);
        }
    }

    /**
     * Copies the selected story units from the main folder into the target folder in the
     * background, behind a LoadingDialog2. Both stores are saved only if something was selected.
     * When the target is the main folder itself, as with the story-tab copy action, the units are
     * duplicated in place.
     */
    private void copySelectedToFolder(Folder folder) {
        LoadingDialog2 loadingDialog2 = new LoadingDialog2(getActivity());
        loadingDialog2.show();
        ThreadUtils.runInBackground(() -> {
            // A null folder, snapshot or main folder skips the copy, but the UI step still runs,
            // so selection mode still ends and the dialog is still dismissed.
            if (folder != null && userWork != null && userWork.mainFolder != null) {
                List<UserWorkUnit> units = storyAdapter.getSelectedUnits();
                for (int i = units.size() - 1; i >= 0; i--) {
                    UserWorkUnit unit = units.get(i);
                    UserWorkUnit newUnit = UserWorkStore.getInstance().copyUnitToFolder(unit, userWork.mainFolder.id, folder.id);
                    if (!StorageUtils.canUseScopedStorage()) {
                        UserWorkManager.getInstance().moveWorkUnit(unit, newUnit, userWork.mainFolder.id, folder.id);
                    }
                }
                if (units.size() > 0) {
                    UserWorkStore.getInstance().saveUserWork();
                    if (!StorageUtils.canUseScopedStorage()) {
                        UserWorkManager.getInstance().saveUserWork();
                    }
                }
            }
            ThreadUtils.runOnUiThread(() -> {
                exitSelectMode();
                // Dismissing a dialog whose activity is finishing or destroyed can throw, so
                // dismissal is skipped then.
                if (getActivity() != null && !getActivity().isDestroyed() && !getActivity().isFinishing()) {
                    loadingDialog2.dismiss();
                }
            });
        });
    }

    /**
     * Deletes the current tab's selection on a background thread, then reloads and exits selection
     * mode on the UI thread. Project units lose their store entry, their project JSON and their
     * cover file; legacy entries and the files at their resolved legacy paths are removed only
     * without scoped storage. Folders are removed only from the store lists.
     */
    private void deleteSelected() {
        if (currentTab == TAB_STORY) {
            // Logs the story-tab delete analytics event before the work starts.
            Analytics.logEditPageEvent("工程文件_Story_Delete_点击");
            ThreadUtils.runInBackground(() -> {
                List<UserWorkUnit> selectedUnits = storyAdapter.getSelectedUnits();
                for (UserWorkUnit unit : selectedUnits) {
                    UserWorkStore.getInstance().removeMainUnit(unit.id);
                    FileUtil.deleteFile(unit.projectJson);
                    FileUtil.deleteFile(unit.cover);
                    if (!StorageUtils.canUseScopedStorage()) {
                        UserWorkManager.getInstance().deleteMainUnit(unit.id);
                        FileUtil.deleteFile(StoragePaths.getInstance().resolveConfigPath(unit.projectJson));
                        FileUtil.deleteFile(StoragePaths.getInstance().resolveCoverPath(unit.cover));
                    }
                }
                // Saving is skipped when nothing was selected, so an empty confirmation causes no
                // write.
                if (selectedUnits.size() > 0) {
                    UserWorkStore.getInstance().saveUserWork();
                    if (!StorageUtils.canUseScopedStorage()) {
                        UserWorkManager.getInstance().saveUserWork();
                    }
                }
                ThreadUtils.runOnUiThread(() -> {
                    reloadUserWorks();
                    // reloadUserWorks has already applied the empty state; this repeats it for the
                    // story list and turns the activity's preview off when the last project is
                    // gone.
                    if (storyUnits.size() <= 0) {
                        emptyView.setVisibility(View.VISIBLE);
                        if (getContext() != null) {
                            ((MainActivity) getContext()).onPreviewToggle(false);
                        }
                    }
                    exitSelectMode();
                });
            });
        } else if (currentTab == TAB_HIGHLIGHT){
            Analytics.logEditPageEvent("工程文件_Highlight_Delete_点击");
            ThreadUtils.runInBackground(() -> {
                List<UserWorkUnit> selectedUnits = highlightAdapter.getSelectedUnits();
                for (UserWorkUnit unit : selectedUnits) {
                    UserWorkStore.getInstance().removeHighlightUnit(unit.id);
                    FileUtil.deleteFile(unit.projectJson);
                    FileUtil.deleteFile(unit.cover);
                    if (!StorageUtils.canUseScopedStorage()) {
                        UserWorkManager.getInstance().deleteHighlightUnit(unit.id);
                        FileUtil.deleteFile(StoragePaths.getInstance().resolveConfigPath(unit.projectJson));
                        FileUtil.deleteFile(StoragePaths.getInstance().resolveCoverPath(unit.cover));
                    }
                }
                if (selectedUnits.size() > 0) {
                    UserWorkStore.getInstance().saveUserWork();
                    if (!StorageUtils.canUseScopedStorage()) {
                        UserWorkManager.getInstance().saveUserWork();
                    }
                }
                ThreadUtils.runOnUiThread(() -> {
                    reloadUserWorks();
                    if (highlightUnits.size() <= 0) {
                        emptyView.setVisibility(View.VISIBLE);
                        if (getContext() != null) {
                            ((MainActivity) getContext()).onPreviewToggle(false);
                        }
                    }
                    hightlightListView.scrollBy(0, -templateListView.computeVerticalScrollOffset());
                    exitSelectMode();
                });
            });
        } else if (currentTab == TAB_FOLDER) {
            Analytics.logEditPageEvent("工程文件_Folder_Delete_点击");
            ThreadUtils.runInBackground(() -> {
                // Deletes each selected folder from the store, and from UserWorkManager only
                // without scoped storage; the snapshot is then reloaded so the folder grid drops
                // them.
                List<Folder> selectedUnits = folderAdapter.getSelectedFolders();
                for (Folder folder : selectedUnits) {
                    UserWorkStore.getInstance().deleteCustomFolder(folder.id);
                    if (!StorageUtils.canUseScopedStorage()) {
                        UserWorkManager.getInstance().deleteCustomFolder(folder.id);
                    }
                }
                if (selectedUnits.size() > 0) {
                    UserWorkStore.getInstance().saveUserWork();
                    if (!StorageUtils.canUseScopedStorage()) {
                        UserWorkManager.getInstance().saveUserWork();
                    }
                }
                ThreadUtils.runOnUiThread(() -> {
                    reloadUserWorks();
                    exitSelectMode();
                });
            });
        }
    }

    /**
     * Starts a new highlight editing session from the DIY button, with templateType 0 and
     * selectPos -1.
     */
    private void openHighlightEditor() {
        if (getContext() != null) {
            Intent intent = new Intent(getContext(), HighlightEditActivity.class);
            intent.putExtra("templateType", 0);
            intent.putExtra("selectPos", -1);
            startActivity(intent);
        }
    }

    /**
     * Same flow as copySelectedToFolder, but the units move out of the main folder instead of
     * being copied. The legacy store uses transferUnitToFolder for the mirror step.
     */
    private void moveSelectedToFolder(Folder folder) {
        LoadingDialog2 loadingDialog2 = new LoadingDialog2(getActivity());
        loadingDialog2.show();
        ThreadUtils.runInBackground(() -> {
            if (folder != null && userWork != null && userWork.mainFolder != null) {
                List<UserWorkUnit> units = storyAdapter.getSelectedUnits();
                for (int i = units.size() - 1; i >= 0; i--) {
                    UserWorkUnit unit = units.get(i);
                    UserWorkStore.getInstance().moveUnitToFolder(unit, userWork.mainFolder.id, folder.id);
                    if (!StorageUtils.canUseScopedStorage()) {
                        UserWorkManager.getInstance().transferUnitToFolder(unit, userWork.mainFolder.id, folder.id);
                    }
                }
                if (units.size() > 0) {
                    UserWorkStore.getInstance().saveUserWork();
                    if (!StorageUtils.canUseScopedStorage()) {
                        UserWorkManager.getInstance().saveUserWork();
                    }
                }
            }
            ThreadUtils.runOnUiThread(() -> {
                exitSelectMode();
                if (getActivity() != null && !getActivity().isDestroyed() && !getActivity().isFinishing()) {
                    loadingDialog2.dismiss();
                }
            });
        });
    }

    /**
     * Replaces all three lists with the store's current snapshot and notifies the adapters that
     * exist. A null snapshot, or a null folder or unit list, leaves that list empty. It can run
     * before initAdapters, which is why each adapter is null-checked.
     */
    private void reloadUserWorks() {
        highlightUnits.clear();
        storyUnits.clear();
        customFolders.clear();
        userWork = UserWorkStore.getInstance().getUserWork();
        if (userWork != null) {
            if (userWork.mainFolder != null && userWork.mainFolder.workUnits != null) {
                storyUnits.addAll(userWork.mainFolder.workUnits);
            }

            if (userWork.highlightFolder != null && userWork.highlightFolder.workUnits != null) {
                highlightUnits.addAll(userWork.highlightFolder.workUnits);
            }

            if (userWork.customFolders != null) {
                customFolders.addAll(userWork.customFolders);
                // An open folder chooser is given a fresh copy so it shows the same folders as the
                // grid.
                if (chooseFolderView != null) {
                    chooseFolderView.notifyFolders(getFolderCopy());
                }
            }
        }
        if (storyAdapter != null) {
            storyAdapter.notifyDataSetChanged();
        }
        if (highlightAdapter != null) {
            highlightAdapter.notifyDataSetChanged();
        }
        if (folderAdapter != null) {
            folderAdapter.notifyDataSetChanged();
        }
        updateEmptyState();
    }

    /**
     * Ensures the current list is scrolled at least itemNum pixels, scrolling down only by the
     * shortfall and never up. Example: itemNum 120 and offset 40 scroll by 80; an offset of 150
     * leaves the list alone.
     */
    private void scrollCurrentListBy(int itemNum) {
        switch (currentTab) {
            case 0:
                int storyYOffset = templateListView.computeVerticalScrollOffset();
                if (storyYOffset < itemNum) {
                    templateListView.scrollBy(0, itemNum - storyYOffset);
                }
                break;
            case 1:
                int highlightYOffset = hightlightListView.computeVerticalScrollOffset();
                if (highlightYOffset < itemNum) {
                    hightlightListView.scrollBy(0, itemNum - highlightYOffset);
                }
                break;
            case 2:
                int folderYOffset = rvFolder.computeVerticalScrollOffset();
                if (folderYOffset < itemNum) {
                    rvFolder.scrollBy(0, itemNum - folderYOffset);
                }
                break;
        }
    }

    /**
     * Styles the compact tab strip. The current tab's label is selected, bold and 18sp; the others
     * are normal and 15sp. The strip is scrolled to a fixed x offset for each tab: 0, 20dp or
     * 100dp.
     */
    private void updateTabHeader() {
        switch (currentTab) {
            case TAB_STORY:
                hsvTop.scrollTo(0, 0);
                tvHsvTitle.setSelected(true);
                tvHsvTitle.setTextSize(18);
                tvHsvTitle.setTypeface(Typeface.defaultFromStyle(Typeface.BOLD));
                tvHsvHighlight.setSelected(false);
                tvHsvHighlight.setTextSize(15);
                tvHsvHighlight.setTypeface(Typeface.defaultFromStyle(Typeface.NORMAL));
                tvHsvFolder.setSelected(false);
                tvHsvFolder.setTextSize(15);
                tvHsvFolder.setTypeface(Typeface.defaultFromStyle(Typeface.NORMAL));
                break;
            case TAB_HIGHLIGHT:
                hsvTop.scrollTo(DisplayUtils.dpToPx(20), 0);
                tvHsvTitle.setSelected(false);
                tvHsvTitle.setTextSize(15);
                tvHsvTitle.setTypeface(Typeface.defaultFromStyle(Typeface.NORMAL));
                tvHsvHighlight.setSelected(true);
                tvHsvHighlight.setTextSize(18);
                tvHsvHighlight.setTypeface(Typeface.defaultFromStyle(Typeface.BOLD));
                tvHsvFolder.setSelected(false);
                tvHsvFolder.setTextSize(15);
                tvHsvFolder.setTypeface(Typeface.defaultFromStyle(Typeface.NORMAL));
                break;
            case TAB_FOLDER:
                hsvTop.scrollTo(DisplayUtils.dpToPx(100), 0);
                tvHsvTitle.setSelected(false);
                tvHsvTitle.setTextSize(15);
                tvHsvTitle.setTypeface(Typeface.defaultFromStyle(Typeface.NORMAL));
                tvHsvHighlight.setSelected(false);
                tvHsvHighlight.setTextSize(15);
                tvHsvHighlight.setTypeface(Typeface.defaultFromStyle(Typeface.NORMAL));
                tvHsvFolder.setSelected(true);
                tvHsvFolder.setTextSize(18);
                tvHsvFolder.setTypeface(Typeface.defaultFromStyle(Typeface.BOLD));
                break;
        }
    }

    /**
     * Clears the activity's manage mode, which pairs with hideMainTitleBar.
     */
    private void showMainTitleBar() {
        if (getContext() != null) {
            ((MainActivity) getContext()).setManageMode(false);
        }
    }

    /**
     * Runs only when scoped storage is unusable and UserWorkManager reports saved works. It then
     * moves those works in the background behind a progress dialog, and the dialog's cancel action
     * sets the manager's cancelled flag. Every callback posts its dialog update to the UI thread;
     * only success reloads the lists.
     */
    private void showSyncDialogIfNeeded() {
        if (!StorageUtils.canUseScopedStorage() && UserWorkManager.getInstance().hasSavedWorks()) {
            ProgressPieDialog progressDialog = new ProgressPieDialog(getContext(), () -> {
                UserWorkManager.getInstance().setCancelled(true);
            });
            progressDialog.show();
            progressDialog.setProgress(0);
            progressDialog.setProgressText("");
            ThreadUtils.runInBackground(() -> {
                UserWorkManager.getInstance().transferUserWorks(new UserWorkManager.SyncCallback() {
                    @Override
                    public void onProgress(int index, int total, String message) {
                        ThreadUtils.runOnUiThread(() -> {
                            // A total of zero or less is ignored, because it would divide by zero
                            // below.
                            if (total <= 0) {
                                return;
                            }
                            // Progress counts the current item as done. Example: index 2 of 5
                            // gives (2 + 1) / 5 = 0.6.
                            float progress = (index + 1.0f) / total;
                            progressDialog.setProgress(progress);
                            progressDialog.setProgressText(message);
                        });
                    }

                    @Override
                    public void onTransferSuccess() {
                        ThreadUtils.runOnUiThread(() -> {
                            progressDialog.setProgress(1);
                            progressDialog.setProgressText("");
                            // The lists are reloaded before the toast and dismissal, so the
                            // restored projects are in place when the dialog closes.
                            reloadUserWorks();
                            ToastUtils.show("Restore successfully.");
                            progressDialog.dismiss();
                        });
                    }

                    @Override
                    public void onTransferError() {
                        ThreadUtils.runOnUiThread(() -> {
                            progressDialog.setProgress(1);
                            progressDialog.setProgressText("");
                            ToastUtils.show("Restore error");
                            progressDialog.dismiss();
                        });
                    }

                    @Override
                    public void onTransferCancelled() {
                        ThreadUtils.runOnUiThread(() -> {
                            progressDialog.setProgress(1);
                            progressDialog.setProgressText("");
                            progressDialog.dismiss();
                        });
                    }
                });
            });
        }
    }

    /**
     * Shows the empty view and turns off the activity preview when the current tab's list is
     * empty; otherwise it hides the empty view and turns the preview on. The folder tab is left
     * unchanged. The scoped-storage warning banner is updated only for a non-empty story tab and
     * shows on Android R or later.
     */
    private void updateEmptyState() {
        if (currentTab == TAB_STORY) {
            if (storyUnits == null || storyUnits.size() == 0) {
                emptyView.setVisibility(View.VISIBLE);
                if (getContext() != null) {
                    ((MainActivity) getContext()).onPreviewToggle(false);
                }
            } else {
                if (emptyView != null) {
                    emptyView.setVisibility(View.INVISIBLE);
                }
                if (getContext() != null) {
                    ((MainActivity) getContext()).onPreviewToggle(true);
                }
                if (StorageUtils.isAndroidROrLater()) {
                    rlAndroid11Warning.setVisibility(View.VISIBLE);
                } else {
                    rlAndroid11Warning.setVisibility(View.GONE);
                }
            }
        } else if (currentTab == TAB_HIGHLIGHT) {
            if (highlightUnits == null || highlightUnits.size() == 0) {
                emptyView.setVisibility(View.VISIBLE);
                if (getContext() != null) {
                    ((MainActivity) getContext()).onPreviewToggle(false);
                }
            } else {
                if (emptyView != null) {
                    emptyView.setVisibility(View.INVISIBLE);
                }
                if (getContext() != null) {
                    ((MainActivity) getContext()).onPreviewToggle(true);
                }
            }
        }
    }

    /**
     * Zero and one both use the singular form, so no selection reads "0 item selected" and three
     * read "3 items selected". The folder tab counts folders, not projects.
     */
    private void updateSelectedCount() {
        if (currentTab == TAB_STORY) {
            int count = storyAdapter.getSelectedUnits().size();
            if (count <= 1) {
                tvNumOfSelected.setText(count + " item selected");
            } else {
                tvNumOfSelected.setText(count + " items selected");
            }
        } else if (currentTab == TAB_HIGHLIGHT) {
            int count = highlightAdapter.getSelectedUnits().size();
            if (count <= 1) {
                tvNumOfSelected.setText(count + " item selected");
            } else {
                tvNumOfSelected.setText(count + " items selected");
            }
        } else if (currentTab == TAB_FOLDER) {
            int count = folderAdapter.getSelectedFolders().size();
            if (count <= 1) {
                tvNumOfSelected.setText(count + " folder selected");
            } else {
                tvNumOfSelected.setText(count + " folders selected");
            }
        }
    }

    /**
     * Sets which actions the current tab offers and whether they are enabled. The rl_* click
     * handlers check the icons' enabled state, so this is the gate for each action. Story offers
     * add, copy and delete; highlight offers only delete; folder offers rename, copy and delete,
     * and rename is enabled only for exactly one folder.
     */
    private void updateSelectButtons() {
        if (currentTab == TAB_STORY) {
            int count = storyAdapter.getSelectedUnits().size();
            rlAdd.setVisibility(View.VISIBLE);
            rlCopy.setVisibility(View.VISIBLE);
            rlRename.setVisibility(View.GONE);
            if (count <= 0) {
                ivAdd.setEnabled(false);
                ivCopy.setEnabled(false);
                ivDelete.setEnabled(false);
            } else {
                ivAdd.setEnabled(true);
                ivCopy.setEnabled(true);
                ivDelete.setEnabled(true);
            }
            // selectedCount is written only here, so the delete dialog shows the count from the
            // last button refresh.
            selectedCount = count;
        } else if (currentTab == TAB_HIGHLIGHT) {
            int count = highlightAdapter.getSelectedUnits().size();
            rlAdd.setVisibility(View.GONE);
            rlCopy.setVisibility(View.GONE);
            rlRename.setVisibility(View.GONE);
            if (count <= 0) {
                ivDelete.setEnabled(false);
            } else {
                ivDelete.setEnabled(true);
            }
            selectedCount = count;
        } else if (currentTab == TAB_FOLDER) {
            int count = folderAdapter.getSelectedFolders().size();
            rlAdd.setVisibility(View.GONE);
            rlRename.setVisibility(View.VISIBLE);
            rlCopy.setVisibility(View.VISIBLE);
            if (count <= 0) {
                ivRename.setEnabled(false);
                ivCopy.setEnabled(false);
                ivDelete.setEnabled(false);
            } else if (count == 1) {
                ivRename.setEnabled(true);
                ivCopy.setEnabled(true);
                ivDelete.setEnabled(true);
            } else {
                // Example: two selected folders leave rename disabled while copy and delete stay
                // enabled.
                ivRename.setEnabled(false);
                ivCopy.setEnabled(true);
                ivDelete.setEnabled(true);
            }
            selectedCount = count;
        }
    }

    /**
     * Closes any open overlay and then leaves any selection mode. It returns true if anything was
     * handled, so the activity can skip its own back action. The header restoration matches
     * exitSelectMode step for step.
     */
    public boolean handleBackPressed() {
        boolean result = false;
        if (chooseFolderView != null) {
            rlRoot.removeView(chooseFolderView);
            chooseFolderView = null;
            result = true;
        }
        if (renameFolderView != null) {
            rlRoot.removeView(renameFolderView);
            renameFolderView = null;
            result = true;
        }
        if (storyChooseView != null) {
            rlRoot.removeView(storyChooseView);
            storyChooseView = null;
            result = true;
        }
        // 判断是否在编辑模式
        if (storyAdapter != null && storyAdapter.isEditMode()) {
            storyAdapter.setEditMode(false);
            showMainTitleBar();
            rlTop.setVisibility(View.VISIBLE);
            lltop.setVisibility(View.VISIBLE);
            rlSelectTop.setVisibility(View.GONE);
            rlSelectBottom.setVisibility(View.GONE);
            ivMenu.setVisibility(View.VISIBLE);
            ivSelectImage.setVisibility(View.VISIBLE);
            // removeRule runs before addRule so flContent keeps a single BELOW anchor, under the
            // normal top bar again.
            RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams) flContent.getLayoutParams();
            layoutParams.removeRule(RelativeLayout.BELOW);
            layoutParams.addRule(RelativeLayout.BELOW, R.id.rl_top);
            flContent.setLayoutParams(layoutParams);
            result = true;
        }
        if (highlightAdapter != null && highlightAdapter.isSelectionMode()) {
            highlightAdapter.setSelectionMode(false);
            showMainTitleBar();
            rlTop.setVisibility(View.VISIBLE);
            lltop.setVisibility(View.VISIBLE);
            rlSelectTop.setVisibility(View.GONE);
            rlSelectBottom.setVisibility(View.GONE);
            ivMenu.setVisibility(View.VISIBLE);
            ivSelectImage.setVisibility(View.VISIBLE);
            RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams) flContent.getLayoutParams();
            layoutParams.removeRule(RelativeLayout.BELOW);
            layoutParams.addRule(RelativeLayout.BELOW, R.id.rl_top);
            flContent.setLayoutParams(layoutParams);
            result = true;
        }
        if (folderAdapter != null && folderAdapter.isSelectionMode()) {
            folderAdapter.setSelectionMode(false);
            showMainTitleBar();
            rlTop.setVisibility(View.VISIBLE);
            lltop.setVisibility(View.VISIBLE);
            rlSelectTop.setVisibility(View.GONE);
            rlSelectBottom.setVisibility(View.GONE);
            ivMenu.setVisibility(View.VISIBLE);
            ivSelectImage.setVisibility(View.VISIBLE);
            RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams) flContent.getLayoutParams();
            layoutParams.removeRule(RelativeLayout.BELOW);
            layoutParams.addRule(RelativeLayout.BELOW, R.id.rl_top);
            flContent.setLayoutParams(layoutParams);
            result = true;
        }
        return result;
    }

    /**
     * Restores the normal header and content anchoring for each adapter that is in selection mode,
     * and returns whether any was. Outside selection mode it changes nothing and returns false,
     * which is why callers can run it without checking first.
     */
    public boolean exitSelectMode() {
        boolean result = false;
        if (storyAdapter != null && storyAdapter.isEditMode()) {
            storyAdapter.setEditMode(false);
            showMainTitleBar();
            rlTop.setVisibility(View.VISIBLE);
            lltop.setVisibility(View.VISIBLE);
            rlSelectTop.setVisibility(View.GONE);
            rlSelectBottom.setVisibility(View.GONE);
            ivMenu.setVisibility(View.VISIBLE);
            ivSelectImage.setVisibility(View.VISIBLE);
            RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams) flContent.getLayoutParams();
            layoutParams.removeRule(RelativeLayout.BELOW);
            layoutParams.addRule(RelativeLayout.BELOW, R.id.rl_top);
            flContent.setLayoutParams(layoutParams);
            result = true;
        }
        if (highlightAdapter != null && highlightAdapter.isSelectionMode()) {
            highlightAdapter.setSelectionMode(false);
            showMainTitleBar();
            rlTop.setVisibility(View.VISIBLE);
            lltop.setVisibility(View.VISIBLE);
            rlSelectTop.setVisibility(View.GONE);
            rlSelectBottom.setVisibility(View.GONE);
            ivMenu.setVisibility(View.VISIBLE);
            ivSelectImage.setVisibility(View.VISIBLE);
            RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams) flContent.getLayoutParams();
            layoutParams.removeRule(RelativeLayout.BELOW);
            layoutParams.addRule(RelativeLayout.BELOW, R.id.rl_top);
            flContent.setLayoutParams(layoutParams);
            result = true;
        }
        if (folderAdapter != null && folderAdapter.isSelectionMode()) {
            folderAdapter.setSelectionMode(false);
            showMainTitleBar();
            rlTop.setVisibility(View.VISIBLE);
            lltop.setVisibility(View.VISIBLE);
            rlSelectTop.setVisibility(View.GONE);
            rlSelectBottom.setVisibility(View.GONE);
            ivMenu.setVisibility(View.VISIBLE);
            ivSelectImage.setVisibility(View.VISIBLE);
            RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams) flContent.getLayoutParams();
            layoutParams.removeRule(RelativeLayout.BELOW);
            layoutParams.addRule(RelativeLayout.BELOW, R.id.rl_top);
            flContent.setLayoutParams(layoutParams);
            result = true;
        }
        return result;
    }

    /**
     * Switches the visible list, the underlines, the title selection and the empty-state message
     * for the chosen tab. Nothing changes when the tab is already current or the views are not yet
     * bound, but the exposure event is logged in every case.
     */
    public void selectTab(int tab) {
        if (currentTab != tab && titleStory != null) {
            currentTab = tab;
            updateTabHeader();
            if (tab == 0) {
                titleStory.setSelected(true);
                titleHighlight.setSelected(false);
                tvFolder.setSelected(false);
                underLine1.setVisibility(View.VISIBLE);
                underLine2.setVisibility(View.INVISIBLE);
                underLine3.setVisibility(View.INVISIBLE);
                templateListView.setVisibility(View.VISIBLE);
                hightlightListView.setVisibility(View.GONE);
                rvFolder.setVisibility(View.GONE);
                addMessage.setText("Make Your Story.");
                if (storyUnits == null || storyUnits.size() == 0) {
                    emptyView.setVisibility(View.VISIBLE);
                    if (getContext() != null) {
                        ((MainActivity) getContext()).onPreviewToggle(false);
                    }
                } else {
                    if (emptyView != null) {
                        emptyView.setVisibility(View.INVISIBLE);
                    }
                    if (getContext() != null) {
                        ((MainActivity) getContext()).onPreviewToggle(true);
                    }
                }
            } else if (tab == 1) {
                titleStory.setSelected(false);
                titleHighlight.setSelected(true);
                tvFolder.setSelected(false);
                underLine2.setVisibility(View.VISIBLE);
                underLine1.setVisibility(View.INVISIBLE);
                underLine3.setVisibility(View.INVISIBLE);
                templateListView.setVisibility(View.GONE);
                hightlightListView.setVisibility(View.VISIBLE);
                rvFolder.setVisibility(View.GONE);
                addMessage.setText("Make Your Highlight Cover.");
                if (highlightUnits == null || highlightUnits.size() == 0) {
                    emptyView.setVisibility(View.VISIBLE);
                    if (getContext() != null) {
                        ((MainActivity) getContext()).onPreviewToggle(false);
                    }
                } else {
                    if (emptyView != null) {
                        emptyView.setVisibility(View.INVISIBLE);
                    }
                    if (getContext() != null) {
                        ((MainActivity) getContext()).onPreviewToggle(true);
                    }
                }
            } else if (tab == 2) {
                titleStory.setSelected(false);
                titleHighlight.setSelected(false);
                tvFolder.setSelected(true);
                underLine3.setVisibility(View.VISIBLE);
                underLine2.setVisibility(View.INVISIBLE);
                underLine1.setVisibility(View.INVISIBLE);
                templateListView.setVisibility(View.GONE);
                hightlightListView.setVisibility(View.GONE);
                rvFolder.setVisibility(View.VISIBLE);
                // The folder tab never shows the empty view, even when there are no folders.
                if (emptyView != null) {
                    emptyView.setVisibility(View.INVISIBLE);
                }
            }
            // The header's top margin is zero or negative, so its negation is how many pixels are
            // collapsed; the new list is scrolled at least that far to match the header.
            RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams) llTopContiner.getLayoutParams();
            scrollCurrentListBy(-layoutParams.topMargin);
        }
        reportTabExposure();
    }

    /**
     * The counters and buttons are refreshed for the current tab before its adapter enters the
     * mode. The content is then anchored below the select bar, which takes the place of the top
     * bar and header.
     */
    public void enterSelectMode() {
        updateSelectedCount();
        updateSelectButtons();
        hideMainTitleBar();
        if (currentTab == 0 && storyAdapter != null) {
            storyAdapter.setEditMode(true);
            rlTop.setVisibility(View.GONE);
            lltop.setVisibility(View.GONE);
            ivMenu.setVisibility(View.GONE);
            ivSelectImage.setVisibility(View.INVISIBLE);
            rlSelectTop.setVisibility(View.VISIBLE);
            rlSelectBottom.setVisibility(View.VISIBLE);
            RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams) flContent.getLayoutParams();
            layoutParams.removeRule(RelativeLayout.BELOW);
            layoutParams.addRule(RelativeLayout.BELOW, R.id.rl_select_top);
            flContent.setLayoutParams(layoutParams);
        } else if (currentTab == 1 && highlightAdapter != null) {
            highlightAdapter.setSelectionMode(true);
            rlTop.setVisibility(View.GONE);
            lltop.setVisibility(View.GONE);
            ivMenu.setVisibility(View.GONE);
            ivSelectImage.setVisibility(View.INVISIBLE);
            rlSelectTop.setVisibility(View.VISIBLE);
            rlSelectBottom.setVisibility(View.VISIBLE);
            RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams) flContent.getLayoutParams();
            layoutParams.removeRule(RelativeLayout.BELOW);
            layoutParams.addRule(RelativeLayout.BELOW, R.id.rl_select_top);
            flContent.setLayoutParams(layoutParams);
        } else if (currentTab == 2 && folderAdapter != null) {
            folderAdapter.setSelectionMode(true);
            rlTop.setVisibility(View.GONE);
            lltop.setVisibility(View.GONE);
            ivMenu.setVisibility(View.GONE);
            ivSelectImage.setVisibility(View.INVISIBLE);
            rlSelectTop.setVisibility(View.VISIBLE);
            rlSelectBottom.setVisibility(View.VISIBLE);
            RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams) flContent.getLayoutParams();
            layoutParams.removeRule(RelativeLayout.BELOW);
            layoutParams.addRule(RelativeLayout.BELOW, R.id.rl_select_top);
            flContent.setLayoutParams(layoutParams);
        }
    }

    /**
     * Logs the exposure analytics event for the current tab; any other value logs nothing.
     */
    public void reportTabExposure() {
        if (currentTab == TAB_STORY) {
            Analytics.logEditPageEvent("工程文件_Story_曝光");
        } else if (currentTab == TAB_HIGHLIGHT) {
            Analytics.logEditPageEvent("工程文件_Highlight_曝光");
        } else if (currentTab == TAB_FOLDER) {
            Analytics.logEditPageEvent("工程文件_Folder_曝光");
        }
    }

    public int getCurrentTab() {
        return currentTab;
    }

    /**
     * Opens a pending unit by type. Highlight units open HighlightEditActivity, and this check
     * comes before isDynamic. Dynamic units are imported by the activity. All others open
     * EditActivity with the position and the template lock flag. Out-of-range positions and any
     * launch exception are ignored.
     */
    public void openPendingUnit(int position) {
        try {
            if (position >= 0 && position < pendingUnits.size()) {
                UserWorkUnit unit = pendingUnits.get(position);
                if (unit.isHighlight) {
                    Intent intent = new Intent(AppContextHolder.context, HighlightEditActivity.class);
                    intent.putExtra("templatePath", unit.projectJson);
                    intent.putExtra("type", 1);
                    startActivity(intent);
                } else if (unit.isDynamic) {
                    ((MainActivity) getActivity()).importProjectFile(new File(unit.projectJson));
                } else {
                    Intent intent = new Intent(AppContextHolder.context, EditActivity.class);
                    intent.putExtra("templatePath", unit.projectJson);
                    intent.putExtra("type", 1);
                    intent.putExtra("selectPos", position);
                    intent.putExtra("isLock", DataManager.getInstance().isTemplateLocked(unit.templateId));
                    startActivity(intent);
                }
            }
        } catch (Exception e) {
            // launch failures are ignored
        }
    }

    /**
     * Only units marked as highlights open. A locked template sends the user to BllV4Activity with
     * billingtype 5 instead of the editor.
     */
    public void openHighlightItem(int position) {
        try {
            if (position >= 0 && position < highlightUnits.size()) {
                UserWorkUnit unit = highlightUnits.get(position);
                if (unit.isHighlight) {
                    if (DataManager.getInstance().isTemplateLocked(unit.templateId)) {
                        Intent intent = new Intent(getContext(), BllV4Activity.class);
                        intent.putExtra("billingtype", 5);
                        startActivity(intent);
                    } else {
                        Intent intent = new Intent(getContext(), HighlightEditActivity.class);
                        intent.putExtra("templatePath", unit.projectJson);
                        intent.putExtra("type", 1);
                        startActivity(intent);
                    }
                }
            }
        } catch (Exception e) {
            // launch failures are ignored
        }
    }

    /**
     * Opens EditActivity for the story unit at this position, passing its project path, the
     * position and whether its template is locked. Any exception is swallowed.
     */
    public void openStoryEditor(int position) {
        try {
            if (position >= 0 && position < storyUnits.size()) {
                UserWorkUnit unit = storyUnits.get(position);
                Intent intent = new Intent(AppContextHolder.context, EditActivity.class);
                intent.putExtra("templatePath", unit.projectJson);
                intent.putExtra("type", 1);
                intent.putExtra("selectPos", position);
                intent.putExtra("isLock", DataManager.getInstance().isTemplateLocked(unit.templateId));
                startActivity(intent);
            }
        } catch (Exception e) {
            // launch failures are ignored
        }
    }

    // Moves the top header by the scroll delta and returns how far it is collapsed (0..1)
    public float applyScrollOffset(int dy) {
        // Subtracts dy from the current top margin and clamps the result to between minus the
        // header height and zero. Example: height 200, margin -150 and dy 80 give -230, clamped to
        // -200, so it returns 1.0. A dy of -40 from margin -20 gives 20, clamped to 0, so it
        // returns 0. The caller must make sure the height is positive.
        RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams) llTopContiner.getLayoutParams();
        int topMargin = layoutParams.topMargin - dy;
        layoutParams.topMargin = topMargin;
        if (topMargin > 0) {
            layoutParams.topMargin = 0;
        } else if (topMargin < -lltop.getHeight()) {
            layoutParams.topMargin = -lltop.getHeight();
        }
        llTopContiner.setLayoutParams(layoutParams);
        return (float) Math.abs(layoutParams.topMargin) / lltop.getHeight();
    }

    /**
     * Redraws the story grid without reloading its data.
     */
    public void notifyStoryChanged() {
        if (storyAdapter != null) {
            storyAdapter.notifyDataSetChanged();
        }
    }

    /**
     * The async path checks on a background thread whether the store wants a reload or nothing is
     * loaded yet, then rebuilds on the UI thread. The sync path rebuilds only when no snapshot
     * exists. In both paths adapters are created only if one is missing, so repeat calls do not
     * add scroll listeners again.
     */
    public void loadUserWorks(int index, boolean async) {
        if (async) {
            ThreadUtils.runInBackground(() -> {
                if (UserWorkStore.getInstance().needReload() || userWork == null) {
                    ThreadUtils.runOnUiThread(() -> {
                        reloadUserWorks();
                        bindClickListeners();
                        if (storyAdapter == null || highlightAdapter == null || folderAdapter == null) {
                            initAdapters();
                        }
                    });
                }
            });
        } else if (userWork == null) {
            reloadUserWorks();
            bindClickListeners();
            if (storyAdapter == null || highlightAdapter == null || folderAdapter == null) {
                initAdapters();
            }
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    public void onClick(View v) {
        // The large title labels and the compact strip labels map to the same tabs. exitSelectMode
        // runs first so the old tab's adapter leaves selection mode before another list is shown.
        switch (v.getId()) {
            case R.id.title_story:
            case R.id.tv_hsv_title:
                exitSelectMode();
                selectTab(TAB_STORY);
                break;
            case R.id.title_highlight:
            case R.id.tv_hsv_highlight:
                exitSelectMode();
                selectTab(TAB_HIGHLIGHT);
                break;
            case R.id.tv_folder:
            case R.id.tv_hsv_folder:
                exitSelectMode();
                selectTab(TAB_FOLDER);
                break;
            case R.id.add_btn:
                notifyMainTabChanged();
                break;
            case R.id.diy_btn:
                openHighlightEditor();
                break;
            case R.id.delete_btn:
                deleteSelected();
                break;
            case R.id.tv_select:
            // The delete icon here starts selection mode instead of deleting; the rl_delete
            // container is what opens the confirmation.
            case R.id.iv_delete:
                enterSelectMode();
                updateSelectedCount();
                updateSelectButtons();
                break;
            case R.id.cancel_btn:
                exitSelectMode();
                break;
            case R.id.tv_cancel:
                exitSelectMode();
                // After leaving selection mode, manage mode is also cleared on the activity, even
                // when no adapter was in selection mode.
                MainActivity activity = (MainActivity) getActivity();
                if (activity != null) {
                    activity.setManageMode(false);
                }
                break;
            case R.id.iv_menu:
                MainActivity mainActivity = (MainActivity) getActivity();
                if (mainActivity != null) {
                    mainActivity.openDrawer();
                }
                break;
            // The add icon does something different on each tab. The folder tab asks for storage
            // access and then starts the create-folder flow. The highlight tab opens a new
            // HighlightEditActivity with type 0 and highlightId 0. The story tab opens the picture
            // selector.
            case R.id.iv_select_image:
                if (currentTab == TAB_FOLDER) {
                    if (selectImagePermission == null) {
                        selectImagePermission = new PermissionRequest(REQUEST_CODE_SELECT_IMAGE);
                    }
                    selectImagePermission.setOnGranted(new Runnable() {
                        @Override
                        public void run() {
                            EventBus.getDefault().post(new SdCardPermissionChangedEvent());
                            // The permission callback may not run on the UI thread, so the overlay
                            // is added through runOnUiThread.
                            ThreadUtils.runOnUiThread(() -> showCreateFolderView());
                        }
                    });
                    selectImagePermission.requestPermissions(this, Manifest.permission.WRITE_EXTERNAL_STORAGE);
                } else if (currentTab == TAB_HIGHLIGHT) {
                    if (getContext() != null) {
                        Intent intent = new Intent(getContext(), HighlightEditActivity.class);
                        intent.putExtra("type", 0);
                        intent.putExtra("highlightId", 0);
                        getContext().startActivity(intent);
                    }
                } else {
                    Analytics.logEditPageEvent("添加_点击");
                    openPictureSelector();
                }
                break;
            case R.id.rl_add:
                // Works only on the story tab with at least one project selected, because
                // updateSelectButtons enables ivAdd only then.
                if (ivAdd.isEnabled() && getContext() != null) {
                    Analytics.logEditPageEvent("工程文件_Story_Addtofolder_点击");
                    chooseFolderView = new ChooseFolderView(getContext(), getFolderCopy());
                    chooseFolderView.setCallback(new ChooseFolderView.Callback() {
                        @Override
                        public void onCancel() {
                            // Cancelling also ends selection mode, while closing only removes the
                            // chooser.
                            onClose();
                            exitSelectMode();
                        }

                        @Override
                        public void onClose() {
                            if (chooseFolderView != null) {
                                rlRoot.removeView(chooseFolderView);
                                chooseFolderView = null;
                            }
                        }

                        @Override
                        public void onCopy(Folder folder) {
                            // The toast and the overlay removal happen at once, while the copy or
                            // move is still running in the background.
                            copySelectedToFolder(folder);
                            ToastUtils.show("Added to Folder");
                            onClose();
                        }

                        @Override
                        public void onMove(Folder folder) {
                            moveSelectedToFolder(folder);
                            ToastUtils.show("Added to Folder");
                            onClose();
                        }
                    });
                    rlRoot.addView(chooseFolderView, new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT));
                }
                break;
            case R.id.rl_rename:
                List<Folder> folders = folderAdapter.getSelectedFolders();
                // Rename needs exactly one selected folder, which matches the enabled state set by
                // updateSelectButtons.
                if (ivRename.isEnabled() && getContext() != null && folders.size() == 1) {
                    Analytics.logEditPageEvent("工程文件_Folder_Rename_点击");
                    renameFolderView = new RenameFolderView(getContext(), folders.get(0).name, "Rename folder");
                    renameFolderView.setCallback(new RenameFolderView.Callback() {
                        @Override
                        public void onClose() {
                            if (renameFolderView != null) {
                                rlRoot.removeView(renameFolderView);
                                renameFolderView = null;
                            }
                        }

                        @Override
                        public void onRename(String name) {
                            // The new name goes to the store, and to UserWorkManager only without
                            // scoped storage, and then selection mode ends.
                            UserWorkStore.getInstance().renameFolder(folders.get(0).id, name);
                            if (!StorageUtils.canUseScopedStorage()) {
                                UserWorkManager.getInstance().renameFolder(folders.get(0).id, name);
                            }
                            ToastUtils.show("Rename successfully");
                            onClose();
                            exitSelectMode();
                        }
                    });
                    rlRoot.addView(renameFolderView, new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT));
                }
                break;
            case R.id.rl_copy:
                if (ivCopy.isEnabled()) {
                    // On the story tab the selected units are copied into the main folder itself,
                    // which duplicates them. On the folder tab each selected folder is duplicated,
                    // and the legacy copy is inserted before its source only when the store
                    // returned a folder.
                    if (currentTab == TAB_STORY) {
                        Analytics.logEditPageEvent("工程文件_Story_Copy_点击");
                        if (userWork != null) {
                            copySelectedToFolder(userWork.mainFolder);
                        }
                    } else if (currentTab == TAB_FOLDER) {
                        Analytics.logEditPageEvent("工程文件_Folder_Copy_点击");
                        ThreadUtils.runInBackground(() -> {
                            List<Folder> selectedUnits = folderAdapter.getSelectedFolders();
                            for (Folder folder : selectedUnits) {
                                Folder newFolder = UserWorkStore.getInstance().duplicateCustomFolder(folder.id);
                                if (!StorageUtils.canUseScopedStorage() && newFolder != null) {
                                    UserWorkManager.getInstance().insertFolderBefore(folder.id, newFolder);
                                }
                            }
                            // Both stores are saved only when at least one folder was selected,
                            // then the lists are reloaded on the UI thread.
                            if (selectedUnits.size() > 0) {
                                UserWorkStore.getInstance().saveUserWork();
                                if (!StorageUtils.canUseScopedStorage()) {
                                    UserWorkManager.getInstance().saveUserWork();
                                }
                            }
                            ThreadUtils.runOnUiThread(() -> {
                                reloadUserWorks();
                                exitSelectMode();
                            });
                        });
                    }
                }
                break;
            case R.id.rl_delete:
                // The confirmation names folders or projects, using the stored selectedCount.
                // Example: three folders give "Delete 3 folders?". Cancelling keeps the selection;
                // confirming runs deleteSelected.
                if (ivDelete.isEnabled() && getContext() != null) {
                    String message;
                    if (currentTab == TAB_FOLDER) {
                        if (selectedCount <= 1) {
                            message = "Delete " + selectedCount + " folder?";
                        } else {
                            message = "Delete " + selectedCount + " folders?";
                        }
                    } else {
                        if (selectedCount <= 1) {
                            message = "Delete " + selectedCount + " project?";
                        } else {
                            message = "Delete " + selectedCount + " projects?";
                        }
                    }
                    DeleteProjectDialog dialog = new DeleteProjectDialog(getContext(), message);
                    dialog.setCallback(new DeleteProjectDialog.DeleteCallback() {
                        @Override
                        public void onCancel() {
                        }

                        @Override
                        public void onDelete() {
                            deleteSelected();
                        }
                    });
                    dialog.show();
                }
                break;
            default:
                break;
        }

    }

    /**
     * Registers for EventBus before anything loads, then binds the views, asks for storage
     * permission, loads the snapshot and wires the UI. reloadUserWorks runs before initAdapters so
     * the adapters start over filled lists, and bindClickListeners needs the views already bound.
     */
    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_mystory, container, false);
        EventBus.getDefault().register(this);
        if (view != null) {
            viewUnbinder = ButterKnife.bind(this, view);
            requestStoragePermission();
            reloadUserWorks();
            bindClickListeners();
            initAdapters();
        }
        rootUnbinder = ButterKnife.bind(this, view);
        return view;
    }

    /**
     * Releases both view bindings and unregisters from EventBus, so events posted after the view
     * is gone are not delivered here.
     */
    @Override
    public void onDestroyView() {
        super.onDestroyView();
        if (viewUnbinder != null) {
            viewUnbinder.unbind();
        }
        EventBus.getDefault().unregister(this);
        rootUnbinder.unbind();
    }

    /**
     * Any UserWorkUpdatedEvent triggers a full reload on the main thread.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onReceiveUserWorkUpdatedEvent(UserWorkUpdatedEvent event) {
        reloadUserWorks();
    }

    /**
     * Redraws the story and highlight grids when a NameHolder event arrives, without reloading
     * data; the folder grid is not refreshed.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onReloadPurchase(NameHolder holder) {
        if (storyAdapter != null) {
            storyAdapter.notifyDataSetChanged();
        }
        if (highlightAdapter != null) {
            highlightAdapter.notifyDataSetChanged();
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);

        // Storage counts as granted only when the result array is non-empty and every entry is
        // granted. Example: {GRANTED, DENIED} fails. An empty array, as when the request is
        // interrupted, passes the loop but fails the length check.
        if (requestCode == REQUEST_CODE_STORAGE) {
            boolean granted = true;
            for (int result : grantResults) {
                granted &= (result == PackageManager.PERMISSION_GRANTED);
            }

            if (grantResults.length > 0 && granted) {
                // Posting this event also reaches permissionReloadData in this fragment, which
                // reloads the lists asynchronously, and then a legacy-data restore may start.
                EventBus.getDefault().post(new SdCardPermissionChangedEvent());
                showSyncDialogIfNeeded();
            }
        }
        // The add-media and create-folder flows hand the raw results to their PermissionRequest,
        // which decides whether to run its onGranted callback.
        if (requestCode == REQUEST_CODE_ADD_MEDIA) {
            if (addMediaPermission != null) {
                addMediaPermission.onRequestPermissionsResult(grantResults);
            }
        }
        if (requestCode == REQUEST_CODE_SELECT_IMAGE) {
            if (selectImagePermission != null) {
                selectImagePermission.onRequestPermissionsResult(grantResults);
            }
        }
    }

    /**
     * Redraws both project grids on every resume, so changes made in the editors show when the
     * user comes back.
     */
    @Override
    public void onResume() {
        super.onResume();
        if (storyAdapter != null) {
            storyAdapter.notifyDataSetChanged();
        }
        if (highlightAdapter != null) {
            highlightAdapter.notifyDataSetChanged();
        }
    }

    /**
     * Reloads asynchronously when storage access changes, unless pending units are waiting to be
     * opened.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void permissionReloadData(SdCardPermissionChangedEvent event) {
        if (pendingUnits == null || pendingUnits.size() <= 0) {
            loadUserWorks(-1, true);
        }
    }

    /**
     * Asks only for write storage access; the answer reaches onRequestPermissionsResult under
     * REQUEST_CODE_STORAGE.
     */
    public void requestStoragePermission() {
        requestPermissions(new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE}, REQUEST_CODE_STORAGE);
    }

    public void scrollToTop() {
        if (templateListView != null) {
            // Scrolling by the negative current offset brings the story list back to the top. The
            // first item is then rebound, and storyAdapter is assumed to exist whenever the list
            // view is bound.
            templateListView.scrollBy(0, -templateListView.computeVerticalScrollOffset());
            storyAdapter.notifyItemChanged(0);
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void receiveUpdateColorCaptureRedPointEvent(UpdateColorCaptureRedPointEvent event) {
        updateRedPoint();
    }

    /**
     * The red dot follows the DataManager flag. It is shown at bind time and again whenever an
     * UpdateColorCaptureRedPointEvent arrives.
     */
    public void updateRedPoint() {
        if (vRedPoint != null) {
            vRedPoint.setVisibility(DataManager.getInstance().needShowColorCaptureRedPoint() ? View.VISIBLE : View.INVISIBLE);
        }
    }
}
