/*
 * Shows the saved works of one folder in a two-column grid and lets the user open, preview,
 * rename, copy, move, delete or import them. The folder is looked up in UserWorkStore by the id
 * passed in the launching intent, and its units are copied into the list the grid adapter draws
 * from. Every change goes to UserWorkStore first; when scoped storage is not usable, the same
 * change is repeated in UserWorkManager, and both are saved once after the loop. Store and file
 * work runs on a background thread, and view updates are posted back to the main thread. Each
 * UserWorkUpdatedEvent reloads the folder. Dynamic projects pass through loadProjectFile, which
 * parses the project JSON, gathers missing remote assets, and then opens the editor, either
 * directly or after a download dialog.
 */
package com.prilaren.instories.acitivity;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.Nullable;
import androidx.appcompat.app.AppCompatActivity;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.garviria.animatedstory.animation.entity.AnimationPagerConfig;
import com.garviria.animatedstory.animation.entity.ParamDic;
import com.garviria.animatedstory.animation.entity.Project;
import com.garviria.animatedstory.animation.entity.TextAnimationConfig;
import com.garviria.animatedstory.attachment.entity.SoundAttachment;
import com.garviria.animatedstory.attachment.entity.TextSticker;
import com.garviria.animatedstory.bean.Filter;
import com.garviria.animatedstory.bean.Shader;
import com.garviria.animatedstory.bean.SoundConfig;
import com.garviria.animatedstory.bean.element.BaseElement;
import com.garviria.animatedstory.bean.element.MediaElement;
import com.garviria.animatedstory.bean.element.WidgetElement;
import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.prilaren.instories.R;
import com.prilaren.instories.configmodel.Folder;
import com.prilaren.instories.configmodel.UserWork;
import com.prilaren.instories.configmodel.UserWorkUnit;
import com.prilaren.instories.dialog.DeleteProjectDialog;
import com.prilaren.instories.event.UserWorkUpdatedEvent;
import com.prilaren.instories.fragment.adapter.MyStoryAdapter;
import com.prilaren.instories.manager.Analytics;
import com.prilaren.instories.manager.DataManager;
import com.prilaren.instories.manager.StoragePaths;
import com.prilaren.instories.manager.StoragePaths2;
import com.prilaren.instories.manager.UserWorkManager;
import com.prilaren.instories.manager.UserWorkStore;
import com.prilaren.instories.util.DisplayUtils;
import com.prilaren.instories.util.StatusBarHelper;
import com.prilaren.instories.util.StorageUtils;
import com.prilaren.instories.util.ThreadUtils;
import com.prilaren.instories.util.ToastUtils;
import com.prilaren.instories.widget.ChooseFolderView;
import com.prilaren.instories.widget.FolderEtcView;
import com.prilaren.instories.widget.PreviewMyStoryView;
import com.prilaren.instories.widget.RenameFolderView;
import com.prilaren.instories.widget.StoryChooseView;
import com.prilaren.utils.FileUtils;
import com.wang.avi.AVLoadingIndicatorView;

import com.annimon.stream.Stream;
import app.dialog.AssetsDownloadDialog;
import app.download.DownloadState;
import app.download.StoryAssetsDownloadProgress;
import app.cache.ConfigManager;
import app.cache.ResourceDownloader;
import app.cache.RuntimeTypeAdapter;
import app.work.WorkManager;
import app.util.AppUtils;
import app.util.FontWhitelist;
import app.util.ThreadUtil;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

/**
 * Acts as the click listener for every button wired in initViews, and onClick dispatches on the
 * view id, so a new button needs both a setOnClickListener call and a matching case.
 */
public class FolderActivity extends AppCompatActivity implements View.OnClickListener {

    /**
     * Passed to both editor launches through startActivityForResult. onActivityResult only
     * forwards to super, so no branch compares against this code.
     */
    private static final int REQUEST_CODE_EDIT = 222;
    private ConstraintLayout rootLayout;
    private ConstraintLayout topBar;
    private ImageView backButton;
    private TextView folderNameView;
    private TextView projectCountView;
    private TextView previewButton;
    private ImageView moreButton;
    private RecyclerView worksRecyclerView;

    /**
     * The select-mode bars are made visible by enterSelectMode and hidden by exitSelectMode, in
     * swap with topBar.
     */
    private RelativeLayout selectTopBar;
    private TextView selectedCountView;
    private TextView cancelButton;

    private LinearLayout selectBottomBar;
    /**
     * updateActionButtons enables or disables the three icons together. onClick checks the enabled
     * state of the add and delete icons before acting.
     */
    private ImageView addIcon;
    private RelativeLayout addButton;
    private ImageView copyIcon;
    private RelativeLayout copyButton;
    private ImageView deleteIcon;
    private RelativeLayout deleteButton;

    /**
     * Opens StoryChooseView to import works from the main folder. It is hidden while select mode
     * is active.
     */
    private ImageView selectImageButton;

    private AVLoadingIndicatorView loadingIndicator;

    /**
     * Read from the intent with a default of 0. It is the key for every store lookup, rename,
     * copy, move and delete in this screen.
     */
    private long folderId;
    /**
     * The latest snapshot from UserWorkStore, replaced by refreshFolder. If initData cannot find
     * it, the activity finishes.
     */
    private Folder folder;

    /**
     * The list instance passed to MyStoryAdapter. initData and refreshFolder clear and refill this
     * same instance instead of assigning a new list.
     */
    private List<UserWorkUnit> workUnits = new ArrayList<>();
    private MyStoryAdapter adapter;

    /**
     * Overlays held only while shown. Each callback's onClose removes the overlay from rootLayout
     * and sets the field back to null.
     */
    private FolderEtcView folderEtcView;
    private ChooseFolderView chooseFolderView;

    /**
     * Written only by updateActionButtons and read only when the delete confirmation text is
     * built.
     */
    private int selectedCount;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        StatusBarHelper.setupWindow(this);
        setContentView(R.layout.activity_folder);
        // Registration happens before initData. refreshFolder checks the adapter for null, so an
        // event that arrives before the grid exists only updates the texts.
        EventBus.getDefault().register(this);

        // Order matters: folderId must be read before initData looks it up, and the views must be
        // bound before initData writes text into them.
        readIntent();
        initViews();
        initData();
    }

    @Override
    protected void onDestroy() {
        // Balances the register call in onCreate. Without it, EventBus keeps a reference to the
        // destroyed activity and still delivers events to its detached views.
        EventBus.getDefault().unregister(this);
        super.onDestroy();
    }

    /**
     * Any UserWorkUpdatedEvent is delivered on the main thread and reloads the folder from UserWorkStore, so
     * views can be touched directly.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onReceiveUserWorkUpdatedEvent(UserWorkUpdatedEvent event) {
        refreshFolder();
    }

    private void readIntent() {
        // A missing extra gives 0. Whether the screen stays open then depends only on
        // findFolderById(0).
        folderId = getIntent().getLongExtra("folderId", 0);
    }

    private void initViews() {
        rootLayout = findViewById(R.id.cl_root);
        topBar = findViewById(R.id.cl_top);
        backButton = findViewById(R.id.iv_back);
        folderNameView = findViewById(R.id.tv_folder_name);
        projectCountView = findViewById(R.id.tv_project_num);
        previewButton = findViewById(R.id.tv_preview);
        moreButton = findViewById(R.id.iv_etc);
        worksRecyclerView = findViewById(R.id.rv_works);
        selectTopBar = findViewById(R.id.rl_select_top);
        selectedCountView = findViewById(R.id.tv_num_of_selected);
        cancelButton = findViewById(R.id.tv_cancel);
        selectBottomBar = findViewById(R.id.rl_select_bottom);
        addIcon = findViewById(R.id.iv_add);
        addButton = findViewById(R.id.rl_add);
        copyIcon = findViewById(R.id.iv_copy);
        copyButton = findViewById(R.id.rl_copy);
        deleteIcon = findViewById(R.id.iv_delete);
        deleteButton = findViewById(R.id.rl_delete);

        selectImageButton = findViewById(R.id.iv_select_image);

        loadingIndicator = findViewById(R.id.avi);

        // Every button listed here is routed to the single onClick switch.
        backButton.setOnClickListener(this);
        previewButton.setOnClickListener(this);
        moreButton.setOnClickListener(this);
        cancelButton.setOnClickListener(this);
        deleteButton.setOnClickListener(this);
        addButton.setOnClickListener(this);
        copyButton.setOnClickListener(this);
        selectImageButton.setOnClickListener(this);
    }

    @Override
    protected void onResume() {
        // Reapplies the StatusBarHelper window setup each time the screen comes back, in addition
        // to setupWindow in onCreate.
        StatusBarHelper.refreshWindow(this);
        super.onResume();
    }

    /**
     * An unknown id finishes the activity and returns before the adapter is created. That is why
     * enterSelectMode and exitSelectMode test the adapter for null.
     */
    private void initData() {
        folder = UserWorkStore.getInstance().findFolderById(folderId);
        if (folder == null) {
            finish();
            return;
        }
        folderNameView.setText(folder.name);
        if (folder.workUnits != null) {
            // Sizes of 1 or less use the singular word. For example, 1 gives "1 project", 3 gives
            // "3 projects", and a null list gives "0 project".
            projectCountView.setText(folder.workUnits.size() + " " + (folder.workUnits.size() <= 1 ? "project" : "projects"));
        } else {
            projectCountView.setText("0 project");
        }

        // A null unit list leaves workUnits empty, because the field starts as a new ArrayList.
        if (folder.workUnits != null) {
            workUnits.clear();
            workUnits.addAll(folder.workUnits);
        }
        adapter = new MyStoryAdapter(FolderActivity.this, workUnits);
        adapter.setOnItemClickListener(new MyStoryAdapter.OnItemClickListener() {
            @Override
            public void onItemClick(int pos, boolean selectMode) {
                // In select mode a tap only refreshes the counter and the action buttons.
                // Otherwise the tapped position is read from folder.workUnits, which has the same
                // order as the adapter list because workUnits was filled from it.
                if (selectMode) {
                    updateSelectedCountText();
                    updateActionButtons();
                } else {
                    UserWorkUnit unit = folder.workUnits.get(pos);
                    // Dynamic units are parsed here and go to the animated-story editor. Other
                    // units open this package's EditActivity with the template path, type 1, the
                    // grid position, and a lock flag taken from the paywall check on the template
                    // id.
                    if (unit.isDynamic) {
                        FolderActivity.this.loadProjectFile(new File(unit.projectJson));
                    } else {
                        Intent intent = new Intent(FolderActivity.this, EditActivity.class);
                        intent.putExtra("templatePath", unit.projectJson);
                        intent.putExtra("type", 1);
                        intent.putExtra("selectPos", pos);
                        intent.putExtra("isLock", DataManager.getInstance().shouldShowGroupPaywall(unit.templateId));
                        startActivityForResult(intent, REQUEST_CODE_EDIT);
                    }
                }
            }

            @Override
            public void onItemLongClick(int pos) {
                // Select mode is entered before the toggle, so the adapter is already in edit mode
                // when the pressed item becomes selected. A first long press then shows "1 item
                // selected" and enables the icons.
                enterSelectMode();
                adapter.toggleSelection(pos);
                updateSelectedCountText();
                updateActionButtons();
            }
        });
        // Two columns per row.
        worksRecyclerView.setLayoutManager(new GridLayoutManager(FolderActivity.this, 2));
        worksRecyclerView.setAdapter(adapter);
    }

    private void exitSelectMode() {
        // Does nothing unless an adapter exists and is in edit mode, so later calls from
        // background callbacks after the user has cancelled change nothing.
        if (adapter != null && adapter.isEditMode()) {
            adapter.setEditMode(false);
            selectTopBar.setVisibility(View.GONE);
            selectBottomBar.setVisibility(View.GONE);
            topBar.setVisibility(View.VISIBLE);
            selectImageButton.setVisibility(View.VISIBLE);
            // Sets the bottom padding back to 0, removing the 49dp that enterSelectMode reserves
            // for the bottom bar.
            worksRecyclerView.setPadding(DisplayUtils.dpToPx(5.0f), DisplayUtils.dpToPx(13.0f), DisplayUtils.dpToPx(5.0f), 0);
        }
    }

    private void enterSelectMode() {
        if (null != adapter) {
            adapter.setEditMode(true);
            // topBar becomes INVISIBLE and keeps its layout space, while the select bars are
            // switched between VISIBLE and GONE.
            topBar.setVisibility(View.INVISIBLE);
            selectTopBar.setVisibility(View.VISIBLE);
            selectBottomBar.setVisibility(View.VISIBLE);
            selectImageButton.setVisibility(View.INVISIBLE);
            // The extra 49dp of bottom padding lets the last grid row scroll clear of the select
            // bottom bar.
            worksRecyclerView.setPadding(DisplayUtils.dpToPx(5.0f), DisplayUtils.dpToPx(13.0f), DisplayUtils.dpToPx(5.0f), DisplayUtils.dpToPx(49.0f));
        }
    }

    @SuppressLint("SetTextI18n")
    private void refreshFolder() {
        // When the folder is no longer found, the old folder, texts and list are kept as they are.
        Folder newFolder = UserWorkStore.getInstance().findFolderById(folderId);
        if (newFolder != null) {
            folder = newFolder;
            folderNameView.setText(folder.name);
            if (folder.workUnits != null) {
                projectCountView.setText(folder.workUnits.size() + " " + (folder.workUnits.size() <= 1 ? "project" : "projects"));
            } else {
                projectCountView.setText("0 project");
            }

            // The adapter list is refilled in place and the adapter is notified. Without
            // notifyDataSetChanged the grid would keep drawing the old rows.
            if (folder.workUnits != null) {
                workUnits.clear();
                workUnits.addAll(folder.workUnits);
            }
            if (adapter != null) {
                adapter.notifyDataSetChanged();
            }
        }
    }

    private void openEditor() {
        // Reached only from loadProjectFile, after the parsed project has been given to
        // WorkManager.setCurrentProject. The intent targets the EditActivity from the
        // animated-story package, not the one in this package, and passes formWork=true.
        WorkManager.getInstance().clearEditing();

        Intent intent = new Intent(FolderActivity.this, com.garviria.animatedstory.activity.EditActivity.class);
        intent.putExtra("formWork", true);
        startActivityForResult(intent, REQUEST_CODE_EDIT);
    }

    private void updateSelectedCountText() {
        // 0 or 1 uses the singular form. For example, 0 gives "0 item selected" and 2 gives "2
        // items selected".
        int num = adapter.getSelectedUnits().size();
        if (num <= 1) {
            selectedCountView.setText(num + " item selected");
        } else {
            selectedCountView.setText(num + " items selected");
        }
    }

    private void updateActionButtons() {
        int num = adapter.getSelectedUnits().size();
        // With nothing selected, all three icons are disabled, which makes the add and delete
        // clicks do nothing.
        if (num <= 0) {
            addIcon.setEnabled(false);
            copyIcon.setEnabled(false);
            deleteIcon.setEnabled(false);
        } else {
            addIcon.setEnabled(true);
            copyIcon.setEnabled(true);
            deleteIcon.setEnabled(true);
        }
        // Cached so the delete dialog can word its message without asking the adapter again.
        selectedCount = num;
    }

    private List<Folder> getTargetFolders() {
        // Builds the destinations for "add to folder": the main folder first, then each custom
        // folder whose id differs from folderId. With no user work loaded, the list is empty.
        UserWork userWork = UserWorkStore.getInstance().getUserWork();
        List<Folder> list = new ArrayList<>();
        if (userWork != null) {
            if (userWork.mainFolder != null) {
                list.add(userWork.mainFolder);
            }

            if (userWork.customFolders != null) {
                for (Folder f : userWork.customFolders) {
                    if (f.id != folderId) {
                        list.add(f);
                    }
                }
            }
        }
        return list;
    }
    private void copyToFolder(Folder targetFolder) {
        // The selection is read from the adapter on the background thread. Each unit is copied
        // through UserWorkStore, and the copy is also mirrored into UserWorkManager when scoped
        // storage is unusable.
        ThreadUtils.runInBackground(() -> {
            if (targetFolder != null) {
                List<UserWorkUnit> selectedUnits = adapter.getSelectedUnits();
                for (int i = selectedUnits.size() - 1; i >= 0; i--) {
                    UserWorkUnit unit = selectedUnits.get(i);
                    UserWorkUnit newUnit = UserWorkStore.getInstance().copyUnitToFolder(unit, folderId, targetFolder.id);
                    if (!StorageUtils.canUseScopedStorage()) {
                        UserWorkManager.getInstance().moveWorkUnit(unit, newUnit, folderId, targetFolder.id);
                    }
                }

                // Both stores are saved once after the loop, and only when something was selected.
                // A null target skips all of this, but select mode still exits.
                if (selectedUnits.size() > 0) {
                    UserWorkStore.getInstance().saveUserWork();
                    if (!StorageUtils.canUseScopedStorage()) {
                        UserWorkManager.getInstance().saveUserWork();
                    }
                }
            }
            ThreadUtils.runOnMainThread(() -> exitSelectMode());
        });
    }

    private void deleteSelected() {
        // For each selected unit, the record is removed from the store and its project JSON and
        // cover files are deleted. On legacy storage the same unit is removed from
        // UserWorkManager, and the paths that StoragePaths resolves from those two values are
        // deleted as well.
        ThreadUtils.runInBackground(() -> {
            List<UserWorkUnit> selectedUnits = adapter.getSelectedUnits();
            for (UserWorkUnit unit : selectedUnits) {
                UserWorkStore.getInstance().removeCustomUnit(folderId, unit.id);
                FileUtils.deleteFile(unit.projectJson);
                FileUtils.deleteFile(unit.cover);

                if (!StorageUtils.canUseScopedStorage()) {
                    UserWorkManager.getInstance().deleteCustomFolderUnit(folderId, unit.id);
                    FileUtils.deleteFile(StoragePaths.getInstance().resolveConfigPath(unit.projectJson));
                    FileUtils.deleteFile(StoragePaths.getInstance().resolveCoverPath(unit.cover));
                }
            }

            if (selectedUnits.size() > 0) {
                UserWorkStore.getInstance().saveUserWork();

                if (!StorageUtils.canUseScopedStorage()) {
                    UserWorkManager.getInstance().saveUserWork();
                }
            }

            // The list is refreshed before select mode exits, so the deleted rows are gone by the
            // time the bars switch back.
            ThreadUtils.runOnMainThread(() -> {
                refreshFolder();
                exitSelectMode();
            });
        });
    }

    private void moveToFolder(Folder targetFolder) {
        // Each selected unit is moved in the store, with the legacy store kept in step. The loop
        // walks the selection from the end to the start, and the save runs once afterwards.
        ThreadUtils.runInBackground(() -> {
            if (targetFolder != null) {
                List<UserWorkUnit> selectedUnits = adapter.getSelectedUnits();
                for (int i = selectedUnits.size() - 1; i >= 0; i--) {
                    UserWorkUnit unit = selectedUnits.get(i);
                    UserWorkStore.getInstance().moveUnitToFolder(unit, folderId, targetFolder.id);
                    if (!StorageUtils.canUseScopedStorage()) {
                        UserWorkManager.getInstance().transferUnitToFolder(unit, folderId, targetFolder.id);
                    }
                }

                if (selectedUnits.size() > 0) {
                    UserWorkStore.getInstance().saveUserWork();

                    if (!StorageUtils.canUseScopedStorage()) {
                        UserWorkManager.getInstance().saveUserWork();
                    }
                }
            }

            // On the main thread this only leaves select mode. It does not call refreshFolder.
            ThreadUtils.runOnMainThread(() -> exitSelectMode());
        });
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, @Nullable Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    public void onClick(View v) {
        // Click dispatch. Each case beyond back and cancel either opens an overlay added to
        // rootLayout or starts background store work.
        switch (v.getId()) {
            case R.id.iv_back:
                finish();
                break;

            case R.id.tv_preview:
                Analytics.logEditPageEvent("工程文件_文件夹页面_预览_点击");
                // Preview opens only when the folder has at least one unit. It is a full-size
                // PreviewMyStoryView overlay that removes itself through onClose.
                if (folder != null && folder.workUnits != null && folder.workUnits.size() > 0) {
                    PreviewMyStoryView view = new PreviewMyStoryView(FolderActivity.this, folderId);
                    view.setCallback(new PreviewMyStoryView.Callback() {
                        @Override
                        public void onClose() {
                            rootLayout.removeView(view);
                        }

                        @Override
                        public void onEdit(UserWorkUnit unit) {
                            // The overlay is closed before the chosen unit is opened. Non-dynamic
                            // units use startActivity here, without a request code and without the
                            // selectPos extra that the grid tap sends.
                            onClose();

                            if (unit.isDynamic) {
                                FolderActivity.this.loadProjectFile(new File(unit.projectJson));
                            } else {
                                Intent intent = new Intent(FolderActivity.this, EditActivity.class);
                                intent.putExtra("templatePath", unit.projectJson);
                                intent.putExtra("type", 1);
                                intent.putExtra("isLock", DataManager.getInstance().shouldShowGroupPaywall(unit.templateId));
                                startActivity(intent);
                            }
                        }
                    });
                    rootLayout.addView(view, new ConstraintLayout.LayoutParams(ConstraintLayout.LayoutParams.MATCH_PARENT, ConstraintLayout.LayoutParams.MATCH_PARENT));
                }
                break;

            case R.id.iv_etc:
                // A new menu overlay is created on every click, and its onClose drops the
                // reference.
                folderEtcView = new FolderEtcView(this);
                folderEtcView.setCallback(new FolderEtcView.Callback() {
                    @Override
                    public void onRename() {
                        RenameFolderView view = new RenameFolderView(FolderActivity.this, folder.name, "Rename folder");
                        view.setCallback(new RenameFolderView.Callback() {
                            @Override
                            public void onClose() {
                                rootLayout.removeView(view);
                            }

                            @Override
                            public void onRename(String name) {
                                // Renames the folder in UserWorkStore and, on legacy storage, in
                                // UserWorkManager. The onClose that follows resolves to the rename
                                // overlay's own callback.
                                UserWorkStore.getInstance().renameFolder(folderId, name);

                                if (!StorageUtils.canUseScopedStorage()) {
                                    UserWorkManager.getInstance().renameFolder(folder.id, name);
                                }
                                onClose();
                            }
                        });
                        rootLayout.addView(view, new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT));

                        // This call is inside the menu callback, so it removes the menu overlay
                        // while the rename overlay stays on screen.
                        onClose();
                    }

                    @Override
                    public void onSelect() {
                        // Closes the menu and enters select mode. The counter and buttons are
                        // updated from whatever the adapter currently reports as selected.
                        onClose();
                        enterSelectMode();
                        updateSelectedCountText();
                        updateActionButtons();
                    }

                    @Override
                    public void onClose() {
                        rootLayout.removeView(folderEtcView);
                        folderEtcView = null;
                    }
                });

                rootLayout.addView(folderEtcView, new ConstraintLayout.LayoutParams(ConstraintLayout.LayoutParams.MATCH_PARENT, ConstraintLayout.LayoutParams.MATCH_PARENT));
                break;

            case R.id.tv_cancel:
                exitSelectMode();
                break;

            case R.id.rl_add:
                // Gated by the add icon, which updateActionButtons disables when the selection is
                // empty.
                if (addIcon.isEnabled()) {
                    Analytics.logEditPageEvent("工程文件_文件夹页面_Addtofolder_点击");
                    chooseFolderView = new ChooseFolderView(this, getTargetFolders());
                    chooseFolderView.setCallback(new ChooseFolderView.Callback() {
                        @Override
                        public void onCopy(Folder folder) {
                            // The toast and the overlay close happen at once. The background copy
                            // or move exits select mode on its own once the store work is done.
                            copyToFolder(folder);
                            ToastUtils.showToast("Added to Folder");
                            onClose();
                        }

                        @Override
                        public void onMove(Folder folder) {
                            moveToFolder(folder);
                            ToastUtils.showToast("Added to Folder");
                            onClose();
                        }

                        @Override
                        public void onCancel() {
                            // Cancelling the folder chooser also ends select mode.
                            onClose();
                            exitSelectMode();
                        }

                        @Override
                        public void onClose() {
                            rootLayout.removeView(chooseFolderView);
                            chooseFolderView = null;
                        }
                    });

                    rootLayout.addView(chooseFolderView, new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT));
                }
                break;

            case R.id.rl_copy:
                if (copyButton.isEnabled()) {
                    Analytics.logEditPageEvent("工程文件_文件夹页面_Copy_点击");
                    ThreadUtils.runInBackground(() -> {
                        List<UserWorkUnit> selectedUnits = adapter.getSelectedUnits();
                        for (UserWorkUnit unit : selectedUnits) {
                            // The source and target folders are both folderId, so each selected
                            // unit is duplicated inside this folder. That is why this path calls
                            // refreshFolder before exiting select mode, so the new copies appear
                            // in the grid.
                            UserWorkUnit newUnit = UserWorkStore.getInstance().copyUnitToFolder(unit, folderId, folderId);
                            if (!StorageUtils.canUseScopedStorage()) {
                                UserWorkManager.getInstance().moveWorkUnit(unit, newUnit, folderId, folderId);
                            }
                        }

                        if (selectedUnits.size() > 0) {
                            UserWorkStore.getInstance().saveUserWork();
                            if (!StorageUtils.canUseScopedStorage()) {
                                UserWorkManager.getInstance().saveUserWork();
                            }
                        }

                        ThreadUtils.runOnMainThread(() -> {
                            refreshFolder();
                            exitSelectMode();
                        });
                    });
                }
                break;

            case R.id.rl_delete:
                if (deleteIcon.isEnabled()) {
                    Analytics.logEditPageEvent("工程文件_文件夹页面_Delete_点击");
                    String message;
                    // The wording uses the count cached by updateActionButtons. For example, 1
                    // gives "Delete 1 project?" and 4 gives "Delete 4 projects?".
                    if (selectedCount <= 1) {
                        message = "Delete " + selectedCount + " project?";
                    } else {
                        message = "Delete " + selectedCount + " projects?";
                    }

                    DeleteProjectDialog dialog = new DeleteProjectDialog(FolderActivity.this, message);
                    dialog.setCallback(new DeleteProjectDialog.DeleteCallback() {
                        @Override
                        public void onDelete() {
                            // Deletion starts only after the user confirms. Cancelling leaves the
                            // selection and select mode unchanged.
                            deleteSelected();
                        }

                        @Override
                        public void onCancel() {

                        }
                    });
                    dialog.show();
                }
                break;

            case R.id.iv_select_image:
                UserWork work = UserWorkStore.getInstance().getUserWork();
                // Import is offered only when a main folder exists. The chooser lists that
                // folder's works, and the confirmed units are copied from sourceFolderId into this
                // folder.
                if (work != null && work.mainFolder != null) {
                    StoryChooseView view = new StoryChooseView(this, work.mainFolder.id);
                    view.setCallback(new StoryChooseView.Callback() {
                        @Override
                        public void onClose() {
                            rootLayout.removeView(view);
                        }

                        @Override
                        public void onConfirm(long sourceFolderId, List<UserWorkUnit> selectedUnits) {
                            ThreadUtils.runInBackground(() -> {
                                // Each unit is copied from the last to the first, and the current
                                // folder.id is read when each copy runs. The save happens even
                                // when the confirmed list is empty, and afterwards only the
                                // chooser is closed.
                                for (int i = selectedUnits.size() - 1; i >= 0; i--) {
                                    UserWorkUnit unit = selectedUnits.get(i);
                                    UserWorkUnit newUnit = UserWorkStore.getInstance().copyUnitToFolder(unit, sourceFolderId, folder.id);
                                    if (!StorageUtils.canUseScopedStorage()) {
                                        UserWorkManager.getInstance().moveWorkUnit(unit, newUnit, sourceFolderId, folder.id);
                                    }
                                }

                                UserWorkStore.getInstance().saveUserWork();

                                if (!StorageUtils.canUseScopedStorage()) {
                                    UserWorkManager.getInstance().saveUserWork();
                                }

                                ThreadUtils.runOnMainThread(() -> onClose());
                            });
                        }
                    });

                    rootLayout.addView(view, new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT));
                }
                break;

            default:
                break;
        }
    }

    public void loadProjectFile(File file) {
        // The indicator is shown on the calling thread. Every path through the background work
        // hides it again on the main thread, whether parsing fails or the editor is about to open.
        loadingIndicator.show();
        ThreadUtil.runInBackground(() -> {
            String json = FileUtils.readText(file.getPath());

            // Elements are chosen by their "type" field: "media" becomes MediaElement and "widget"
            // becomes WidgetElement. Because BaseElement is registered with a null label, any
            // other value falls back to the base class.
            RuntimeTypeAdapter<BaseElement> elementAdapter = RuntimeTypeAdapter.of(BaseElement.class, "type")
                    .registerSubtype(MediaElement.class, "media")
                    .registerSubtype(WidgetElement.class, "widget")
                    .registerSubtype(BaseElement.class, null);

            Gson gson = new GsonBuilder()
                    .setExclusionStrategies(new MainGsonExclusionStrategy(FolderActivity.this))
                    .registerTypeAdapterFactory(elementAdapter)
                    .create();
            Project project = null;
            try {
                // A read or parse failure is caught and printed, which leaves project null and
                // takes the early return below.
                project = gson.fromJson(json, Project.class);
            } catch (Exception e) {
                e.printStackTrace();
            }
            if (project == null) {
                // A project that does not parse is left on disk, and no editor opens.
                ThreadUtil.runOnMainThread(() -> loadingIndicator.hide());
                return;
            }

            if (project != null) {
                // Sets each element's type string to match the class Gson actually built, so media
                // and widget elements carry their labels even when the JSON's value differed.
                for (AnimationPagerConfig apc : project.pages) {
                    if (apc.elements != null && apc.elements.size() > 0) {
                        for (BaseElement e : apc.elements) {
                            if (e instanceof MediaElement) {
                                e.type = "media";
                            } else if (e instanceof WidgetElement) {
                                e.type = "widget";
                            }
                        }
                    }
                }
            }

            for (AnimationPagerConfig cp : project.pages) {
                if (cp.elements != null && cp.elements.size() > 0) {
                    for (BaseElement e : cp.elements) {
                        if (e instanceof MediaElement) {
                            e.type = "media";
                        } else if (e instanceof WidgetElement) {
                            e.type = "widget";
                        }
                    }
                }
            }

            // The project is handed to WorkManager before the asset scan. openEditor later relies
            // on it being set.
            WorkManager.getInstance().setCurrentProject(project);

            // 初始化下载进度
            StoryAssetsDownloadProgress downloadProgress = new StoryAssetsDownloadProgress();

            //不能空指针
            downloadProgress.filesByName = new HashMap<>();

            // filter
            for (AnimationPagerConfig cp : project.pages) {
                // For each page, every element is checked for a remote asset that is not yet
                // available. An asset counts as missing when its name is non-empty and the
                // matching ensure call returns anything other than SUCCESS.
                Stream
                        .of(cp.elements)
                        .forEach(e -> {
                            if (e instanceof WidgetElement) {
                                String name = ((WidgetElement) e).name;
                                if (!TextUtils.isEmpty(name) && !(ResourceDownloader.getInstance().ensureAirbnb(name) == DownloadState.SUCCESS)) {
                                    String url = ResourceDownloader.getInstance().getAirbnbUrl(name);
                                    File file1 = ResourceDownloader.getInstance().getAirbnbFile(name);
                                    // The map is keyed by URL, so an asset used by several
                                    // elements is queued once. For example, two widgets sharing
                                    // one missing name produce a single entry.
                                    if (!downloadProgress.filesByName.keySet().contains(url)) {
                                        downloadProgress.filesByName.put(url, file1);
                                    }
                                }
                            } else if (e instanceof MediaElement) {
                                //filter
                                List<Filter> filters = ConfigManager.getInstance().getFilters();
                                MediaElement mediaElement = (MediaElement) e;
                                // filterPos selects an entry in ConfigManager's filter list. A
                                // filter whose lookUpImage is empty needs no download.
                                String lookUpImage = filters.get(mediaElement.filterPos).lookUpImage;
                                if (!TextUtils.isEmpty(lookUpImage) && !(ResourceDownloader.getInstance().ensureFilter(lookUpImage) == DownloadState.SUCCESS)) {
                                    String url = ResourceDownloader.getInstance().getFilterUrl(lookUpImage);
                                    File file1 = ResourceDownloader.getInstance().getFilterFile(lookUpImage);
                                    if (!downloadProgress.filesByName.keySet().contains(url)) {
                                        downloadProgress.filesByName.put(url, file1);
                                    }
                                }

                                //mask
                                String maskName = mediaElement.maskName;
                                // Mask names go through the same ensure, URL and file calls as
                                // widget names.
                                if (!TextUtils.isEmpty(maskName) && !(ResourceDownloader.getInstance().ensureAirbnb(maskName) == DownloadState.SUCCESS)) {
                                    String url = ResourceDownloader.getInstance().getAirbnbUrl(maskName);
                                    File file1 = ResourceDownloader.getInstance().getAirbnbFile(maskName);
                                    if (!downloadProgress.filesByName.keySet().contains(url)) {
                                        downloadProgress.filesByName.put(url, file1);
                                    }
                                }
                            }
                        });

                // shader
                List<Shader> shaders = project.shaders;
                // The shader, text and sound scans sit inside the page loop, so they run once per
                // page. The URL key keeps repeats to a single entry.
                if (shaders != null && shaders.size() > 0) {
                    for (Shader shader : project.shaders) {
                        // Only textures typed "sticker" can need a download, and their image name
                        // goes through the same calls as widget names.
                        Stream.of(shader.textures)
                                .filter(t -> "sticker".equals(t.type))
                                .forEach(t -> {
                                    String sticker = t.image;
                                    if (!TextUtils.isEmpty(sticker) && !(ResourceDownloader.getInstance().ensureAirbnb(sticker) == DownloadState.SUCCESS)) {
                                        String url = ResourceDownloader.getInstance().getAirbnbUrl(sticker);
                                        File file1 = ResourceDownloader.getInstance().getAirbnbFile(sticker);
                                        if (!downloadProgress.filesByName.keySet().contains(url)) {
                                            downloadProgress.filesByName.put(url, file1);
                                        }
                                    }
                                });
                    }
                }

                // text
                ArrayList<TextSticker> texts = project.texts;
                if (texts != null && texts.size() > 0) {
                    Stream.of(project.texts)
                            .forEach(v -> {
                                // 字体
                                final String fontFamily = v.fontName;
                                // A font is queued only if all of the following hold: ensureFont
                                // does not report SUCCESS, no file with that name exists in the
                                // font directory, and the name is not in FontWhitelist. Only font
                                // URLs are also added to pendingUrls, once each.
                                if (fontFamily != null) {
                                    //字体文件
                                    File fontFile = new File(StoragePaths2.getInstance().getFontDir() + fontFamily);
                                    //字体是有效的
                                    if (!TextUtils.isEmpty(fontFamily) && !(ResourceDownloader.getInstance().ensureFont(fontFamily) == DownloadState.SUCCESS)) {
                                        //并且文件本地不存在, 并且也不在打进包里的名单里
                                        if (!fontFile.exists() && !FontWhitelist.names.contains(fontFamily)) {
                                            //缺字体网络文件
                                            String url = ResourceDownloader.getInstance().getFontUrl(fontFamily);
                                            File file1 = ResourceDownloader.getInstance().getFontFile(fontFamily);
                                            if (!downloadProgress.filesByName.keySet().contains(url)) {
                                                downloadProgress.filesByName.put(url, file1);
                                                if (!downloadProgress.pendingUrls.contains(url)) {
                                                    downloadProgress.pendingUrls.add(url);
                                                }
                                            }
                                        }
                                    }
                                }

                                // sticker
                                TextAnimationConfig textAnimationConfig = v.textAnimation;
                                // A text animation may name a sticker image in its parameters.
                                // That image is checked like a widget asset.
                                if (textAnimationConfig != null) {
                                    ParamDic paramDic = textAnimationConfig.paramDic;
                                    if (paramDic != null) {
                                        String sticker = paramDic.imageName;
                                        if (!TextUtils.isEmpty(sticker) && !(ResourceDownloader.getInstance().ensureAirbnb(sticker) == DownloadState.SUCCESS)) {
                                            String url = ResourceDownloader.getInstance().getAirbnbUrl(sticker);
                                            File file1 = ResourceDownloader.getInstance().getAirbnbFile(sticker);
                                            if (!downloadProgress.filesByName.keySet().contains(url)) {
                                                downloadProgress.filesByName.put(url, file1);
                                            }
                                        }
                                    }
                                }
                            });
                }

                SoundAttachment attachment = project.soundAttachment;
                if (attachment != null && attachment.soundConfig != null) {
                    SoundConfig soundConfig = attachment.soundConfig;
                    // Native and imported sounds never trigger a download. Note that ensure is
                    // called before the filename is tested for emptiness.
                    if (!soundConfig.isNative && !soundConfig.isImported) {
                        String filename = soundConfig.filename;
                        DownloadState downloadState;
                        // newMusic selects the m4a set, otherwise the plain sound set, as in the
                        // editor's music list. The same flag selects the URL and file below.
                        if (!soundConfig.newMusic) {
                            downloadState = ResourceDownloader.getInstance().ensureSound(filename);
                        } else {
                            downloadState = ResourceDownloader.getInstance().ensureSoundM4a(filename);
                        }
                        if (!TextUtils.isEmpty(filename) && downloadState != DownloadState.SUCCESS) {
                            String url;
                            File file1;
                            if (!project.soundAttachment.soundConfig.newMusic) {
                                url = ResourceDownloader.getInstance().getSoundUrl(project.soundAttachment.soundConfig.filename);
                                file1 = ResourceDownloader.getInstance().getSoundFile(project.soundAttachment.soundConfig.filename);
                            } else {
                                url = ResourceDownloader.getInstance().getSoundM4aUrl(project.soundAttachment.soundConfig.filename);
                                file1 = ResourceDownloader.getInstance().getSoundM4aFile(project.soundAttachment.soundConfig.filename);
                            }
                            if (!downloadProgress.filesByName.keySet().contains(url)) {
                                downloadProgress.filesByName.put(url, file1);
                            }
                        }
                    }
                }
            }

            ThreadUtil.runOnMainThread(() -> {
                // The activity may have been closed while the file was parsed. In that case
                // nothing is shown and the editor is not opened.
                if (isDestroyed() || isFinishing()) {
                    return;
                }
                loadingIndicator.hide();
                // With missing assets, the map goes to downloadAll and AssetsDownloadDialog is
                // shown. The dialog's callback hides the system UI and opens the editor. With
                // nothing missing, the editor opens at once.
                if (downloadProgress.filesByName.size() > 0) {
                    ResourceDownloader.getInstance().downloadAll(downloadProgress);
                    new AssetsDownloadDialog(this, () -> {
                        AppUtils.hideSystemUi(this);
                        openEditor();
                    }).show();
                } else {
                    openEditor();
                }
            });
        });
    }
}
