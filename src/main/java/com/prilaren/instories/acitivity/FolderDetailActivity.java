/*
 * Shows one folder of user works as a two-column grid of its stories and highlights, and lets the
 * user rename the folder, preview or open an item, and, in manage mode, select items to delete or
 * move to another folder. onCreate finds the folder by the "unitId" extra in UserDataManager's
 * work list and drops entries whose project file is gone; it then wires the views and
 * FolderDetailAdapter, or finishes at once if the id is missing or unknown. storyWorks and
 * highlightWorks are the folder's own sub-lists, so editing them edits the stored model, which
 * saveWorks writes back. Each change is announced by posting IndexHolder(-1) on EventBus, and this
 * activity also receives that event to refresh its grid.
 */
package com.prilaren.instories.acitivity;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.ObjectAnimator;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.Unbinder;

import com.prilaren.instories.R;
import com.prilaren.instories.acitivity.adapter.FolderDetailAdapter;
import com.prilaren.instories.acitivity.adapter.FolderDetailHighlightAdapter;
import com.prilaren.instories.configmodel.UserWorkUnit;
import com.prilaren.instories.dialog.DeleteStoryDialog;
import com.prilaren.instories.dialog.DialogCallback;
import com.prilaren.instories.event.IndexHolder;
import com.prilaren.instories.manager.Analytics;
import com.prilaren.instories.manager.UserDataManager;
import com.prilaren.instories.parser.TemplateJsonParser;
import com.prilaren.instories.util.DisplayUtils;
import com.prilaren.instories.util.FileUtil;
import com.prilaren.instories.util.InputMethodUtils;
import com.prilaren.instories.util.SoftKeyboardWatcher;
import com.prilaren.instories.util.ToastUtils;
import com.prilaren.instories.template.entity.BaseElement;
import com.prilaren.instories.template.entity.MediaElement;
import com.prilaren.instories.template.entity.Template;
import com.prilaren.utils.AppContextHolder;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class FolderDetailActivity extends AppCompatActivity implements View.OnClickListener,
        FolderDetailAdapter.FolderDetailListener, FolderDetailHighlightAdapter.HighlightListener {

    /**
     * Request codes tell the folder-picker result apart from the preview result in
     * onActivityResult; they only need to differ from each other.
     */
    private static final int REQUEST_SELECT_FOLDER = 10231;
    private static final int REQUEST_EDIT_UNIT = 10321;

    @BindView(R.id.back_btn)
    ImageView backBtn;
    @BindView(R.id.dir_name)
    TextView dirName;
    @BindView(R.id.manage_btn)
    ImageView manageBtn;
    @BindView(R.id.manage_nav_view)
    RelativeLayout manageNavView;
    @BindView(R.id.manage_cancel_btn)
    TextView manageCancelBtn;
    @BindView(R.id.select_count_tip)
    TextView selectCountTip;
    @BindView(R.id.story_list)
    RecyclerView storyList;
    @BindView(R.id.manage_view)
    RelativeLayout manageView;
    @BindView(R.id.add_to_btn)
    LinearLayout addToBtn;
    @BindView(R.id.delete_btn)
    LinearLayout deleteBtn;
    @BindView(R.id.dir_name_input)
    EditText dirNameInput;

    private Unbinder unbinder;
    /**
     * Id from the launching intent. folderUnit is the matching folder and is non-null once
     * onCreate returns normally; the handlers below dereference it without checks.
     */
    private long unitId;
    private UserWorkUnit folderUnit;
    /**
     * Same list objects as folderUnit.subWorks and subHighlightWorks (assigned in loadFolderUnit)
     * and shared with the adapter, so removing from them changes both the grid and what saveWorks
     * persists.
     */
    private List<UserWorkUnit> storyWorks;
    private List<UserWorkUnit> highlightWorks;
    private FolderDetailAdapter adapter;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_folder_detail);
        unbinder = ButterKnife.bind(this);
        // Registered before the early finish() paths, so the unconditional unregister in onDestroy
        // always has a matching register.
        EventBus.getDefault().register(this);

        // A missing extra gives -1, which the check below rejects like any other negative id.
        unitId = getIntent().getLongExtra("unitId", -1l);
        if (unitId < 0) {
            ToastUtils.show("Error!");
            finish();
            return;
        }

        loadFolderUnit();
        if (folderUnit == null) {
            ToastUtils.show("Error!");
            finish();
            return;
        }

        setupListeners();
        setupAdapter();
        registerKeyboardListener();
        Analytics.sendEvent("文件夹详情页_进入");
    }

    @Override
    protected void onResume() {
        super.onResume();
        hideSystemUi();
    }

    @Override
    protected void onStop() {
        super.onStop();
        // Commits a half-typed folder name when the screen goes away; saveDirName returns early on
        // empty input, and input is empty unless an edit is in progress because every save clears
        // it.
        saveDirName();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();

        if (unbinder != null) {
            unbinder.unbind();
        }
        EventBus.getDefault().unregister(this);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // Cancelled results are ignored, so dismissing the picker or the preview changes nothing.
        if (resultCode != RESULT_OK) {
            return;
        }

        if (requestCode == REQUEST_SELECT_FOLDER) {
            onMoveResult(data);
        } else if (requestCode == REQUEST_EDIT_UNIT) {
            onUnitSelectedResult(data);
        }
    }

    @Override
    public void onClick(View v) {
        // onLongPress, deleteSelected and onMoveResult also call this directly with bound views,
        // to reuse the manage-mode enter and exit steps.
        switch (v.getId()) {
            case R.id.back_btn:
                InputMethodUtils.hideKeyboard(dirNameInput, this);
                finish();
                break;
            case R.id.dir_name:
                startEditDirName();
                break;
            case R.id.manage_btn:
                showManageNav();
                enterManageMode();
                break;
            case R.id.manage_cancel_btn:
                hideManageView();
                hideManageNav();
                exitManageMode();
                selectCountTip.setText("Click to select");
                break;
            case R.id.add_to_btn:
                openSelectFolder();
                break;
            case R.id.delete_btn:
                confirmDelete();
                break;
        }
    }

    /**
     * Runs on the main thread. It also receives the IndexHolder events this activity posts itself,
     * and skips the refresh once the activity is destroyed.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onReload(IndexHolder holder) {
        if (!this.isDestroyed()) {
            if (adapter != null) {
                adapter.notifyDataSetChanged();
            }
        }
    }

    @Override
    public void onStoryPreviewClick() {
        Analytics.sendEvent("文件夹详情页_preview");
        openPreview(true);
    }

    @Override
    public void onHighlightPreviewClick() {
        Analytics.sendEvent("文件夹详情页_preview");
        openPreview(false);
    }

    @Override
    public void onStoryClick(UserWorkUnit unit, int position) {
        Analytics.sendEvent("文件夹详情页_普通模板编辑_进入");
        Intent intent = new Intent(AppContextHolder.context, EditMultiCardActivity.class);
        intent.putExtra("type", 1);
        intent.putExtra("selectPos", position);
        intent.putExtra("unitId", folderUnit.id);
        startActivity(intent);
    }

    @Override
    public void onLongPress() {
        onClick(manageBtn);
        onSelectionChanged();
    }

    public void enterManageMode() {
        if (adapter != null) {
            adapter.setManageMode(true);
            adapter.notifyDataSetChanged();
        }
    }

    public void exitManageMode() {
        if (adapter != null && adapter.isManageMode()) {
            adapter.setManageMode(false);
            adapter.notifyDataSetChanged();
        }
    }

    @Override
    public void onSelectionChanged() {
        int selectedSize = 0;
        if (adapter != null) {
            selectedSize = selectedSize + adapter.getSelectedStories().size();
            selectedSize = selectedSize + adapter.getSelectedHighlights().size();
        }

        if (selectedSize > 0) {
            showManageView();
            if (selectedSize == 1) {
                selectCountTip.setText("1 Project Selected");
            } else {
                selectCountTip.setText(selectedSize + " Projects Selected");
            }
        } else {
            hideManageView();
            selectCountTip.setText("Click to select");
        }
    }

    @Override
    public void onHighlightClick(UserWorkUnit unit) {
        Analytics.sendEvent("文件夹详情页_highlight编辑_进入");
        Intent intent = new Intent(AppContextHolder.context, DiyActivity.class);
        intent.putExtra("templatePath", unit.projectJson);
        intent.putExtra("workType", 1);
        intent.putExtra("templateType", 200);
        startActivity(intent);
    }

    private void showManageView() {
        // The visibility check stops repeated selection changes from restarting the slide-in,
        // which moves the bar up from 66dp below its resting place over 300 ms.
        if (manageView.getVisibility() != View.VISIBLE) {
            manageView.setVisibility(View.VISIBLE);
            ObjectAnimator objectAnimator = ObjectAnimator.ofFloat(manageView, View.TRANSLATION_Y, DisplayUtils.dp2px(66.0f), DisplayUtils.dp2px(0.0f));
            objectAnimator.setDuration(300);
            objectAnimator.start();
        }
    }

    /**
     * Unlike showManageView this always animates. The view is set GONE only when the animation
     * ends or is cancelled, so it stays visible while sliding out.
     */
    private void hideManageView() {
        ObjectAnimator objectAnimator = ObjectAnimator.ofFloat(manageView, View.TRANSLATION_Y, DisplayUtils.dp2px(0.0f), DisplayUtils.dp2px(66.0f));
        objectAnimator.setDuration(300);
        objectAnimator.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationEnd(Animator animation) {
                super.onAnimationEnd(animation);
                if (manageView != null) {
                    manageView.setVisibility(View.GONE);
                }
            }

            @Override
            public void onAnimationCancel(Animator animation) {
                super.onAnimationCancel(animation);
                if (manageView != null) {
                    manageView.setVisibility(View.GONE);
                }
            }
        });
        objectAnimator.start();
    }

    /**
     * The top nav slides down from 75dp above. hideManageNav slides it back up but leaves its
     * visibility VISIBLE.
     */
    private void showManageNav() {
        manageNavView.setVisibility(View.VISIBLE);
        ObjectAnimator objectAnimator = ObjectAnimator.ofFloat(manageNavView, View.TRANSLATION_Y, DisplayUtils.dp2px(-75.0f), DisplayUtils.dp2px(0.0f));
        objectAnimator.setDuration(300);
        objectAnimator.start();
    }

    private void hideManageNav() {
        ObjectAnimator objectAnimator = ObjectAnimator.ofFloat(manageNavView, View.TRANSLATION_Y, DisplayUtils.dp2px(0.0f), DisplayUtils.dp2px(-75.0f));
        objectAnimator.setDuration(300);
        objectAnimator.start();
    }

    /**
     * Runs on every resume and again after a deletion is confirmed. From KITKAT on, it hides the
     * navigation and status bars with sticky immersive mode.
     */
    private void hideSystemUi() {
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.KITKAT) {
            getWindow().getDecorView().setSystemUiVisibility(View.GONE);
        } else if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            getWindow().getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_HIDE_NAVIGATION
                    | View.SYSTEM_UI_FLAG_FULLSCREEN
                    | View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY);
        }
    }

    /**
     * Linear search by id over the top-level works. folderUnit stays null if nothing matches, and
     * onCreate treats that as an error. Null sub-lists are replaced with empty ones so later code
     * can iterate over them and add to them directly.
     */
    private void loadFolderUnit() {
        List<UserWorkUnit> works = UserDataManager.getInstance().getWorks();
        for (UserWorkUnit unit : works) {
            if (unit.id == unitId) {
                folderUnit = unit;
                break;
            }
        }
        if (folderUnit == null) {
            return;
        }

        if (folderUnit.subWorks == null) {
            folderUnit.subWorks = new ArrayList<>();
        }
        if (folderUnit.subHighlightWorks == null) {
            folderUnit.subHighlightWorks = new ArrayList<>();
        }

        storyWorks = folderUnit.subWorks;
        highlightWorks = folderUnit.subHighlightWorks;

        // 清除工程文件不存在的作品
        List<UserWorkUnit> toRemoves = new ArrayList<>();
        for (UserWorkUnit unit : storyWorks) {
            if (TextUtils.isEmpty(unit.projectJson)) {
                toRemoves.add(unit);
            } else {
                File file = new File(unit.projectJson);
                if (!file.exists()) {
                    toRemoves.add(unit);
                }
            }
        }
        storyWorks.removeAll(toRemoves);

        toRemoves.clear();
        for (UserWorkUnit unit : highlightWorks) {
            if (TextUtils.isEmpty(unit.projectJson)) {
                toRemoves.add(unit);
            } else {
                File file = new File(unit.projectJson);
                if (!file.exists()) {
                    toRemoves.add(unit);
                }
            }
        }
        highlightWorks.removeAll(toRemoves);

        // The pruned lists are persisted right away, even when nothing was removed.
        UserDataManager.getInstance().saveWorks();
    }

    private void setupAdapter() {
        adapter = new FolderDetailAdapter(this, storyWorks, highlightWorks, this);
        storyList.setLayoutManager(new GridLayoutManager(this, 2));
        storyList.setAdapter(adapter);
    }

    private void setupListeners() {
        dirName.setText(folderUnit.dirName);
        dirName.setSelected(true);
        dirName.setOnClickListener(this);
        manageNavView.setOnClickListener(this);
        backBtn.setOnClickListener(this);
        manageBtn.setOnClickListener(this);
        manageCancelBtn.setOnClickListener(this);
        addToBtn.setOnClickListener(this);
        deleteBtn.setOnClickListener(this);

        // Pressing Done on the keyboard commits the name. Closing the keyboard and onStop also
        // commit it, so the name is saved however editing ends.
        dirNameInput.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                if (actionId == EditorInfo.IME_ACTION_DONE) {
                    saveDirName();
                    return true;
                }
                return false;
            }
        });
    }

    private void registerKeyboardListener() {
        SoftKeyboardWatcher.attach(this, new SoftKeyboardWatcher.KeyboardListener2() {
            @Override
            public void onKeyboardChanged(int keyboardHeight, boolean isOpen, View decorView) {
                if (!isOpen) {
                    saveDirName();
                }
            }
        });
    }

    /**
     * Swaps the label for the input field in place, filled with the current name and with the
     * cursor at its end.
     */
    private void startEditDirName() {
        Analytics.sendEvent("文件夹详情页_点击文件夹名");
        dirName.setVisibility(View.INVISIBLE);
        dirNameInput.setVisibility(View.VISIBLE);

        dirNameInput.setText(dirName.getText().toString());
        dirNameInput.setFocusable(true);
        dirNameInput.setFocusableInTouchMode(true);
        dirNameInput.requestFocus();
        dirNameInput.setSelection(dirName.getText().toString().length());

        InputMethodUtils.showKeyboard(dirNameInput, this);
    }

    private void saveDirName() {
        String inputName = dirNameInput.getText().toString();
        // An empty input means both "not editing" and "blank name", so a blank name is never saved
        // and the old name stays.
        if (TextUtils.isEmpty(inputName)) {
            return;
        }

        folderUnit.dirName = inputName;
        UserDataManager.getInstance().saveWorks();
        dirName.setText(inputName);
        dirName.setVisibility(View.VISIBLE);
        dirName.setSelected(true);
        dirNameInput.setText("");
        dirNameInput.setVisibility(View.INVISIBLE);
        InputMethodUtils.hideKeyboard(dirNameInput, this);
        // Tells other screens, and this one's onReload, that the works list changed.
        EventBus.getDefault().post(new IndexHolder(-1));

        Analytics.sendEvent("文件夹详情页_修改文件夹名");
    }

    private void openSelectFolder() {
        int storySize = 0;
        int highlightSize = 0;
        String coverPath = "";
        if (adapter != null) {
            storySize = storySize + adapter.getSelectedStories().size();
            storySize = storySize + adapter.getSelectedHighlights().size();
            // The picker's preview cover comes from the first selected story, or else the first
            // selected highlight; nothing is launched when nothing is selected.
            if (!adapter.getSelectedStories().isEmpty()) {
                coverPath = adapter.getSelectedStories().get(0).cover;
            } else if (!adapter.getSelectedHighlights().isEmpty()) {
                coverPath = adapter.getSelectedHighlights().get(0).cover;
            }
        }

        if (storySize + highlightSize <= 0) {
            return;
        }

        Intent intent = new Intent(this, FolderSelectActivity.class);
        intent.putExtra("coverPath", coverPath);
        intent.putExtra("storyCount", storySize);
        intent.putExtra("folderCount", highlightSize);
        // The current folder is passed so the picker knows where the items come from; the chosen
        // target comes back as the "unitId" extra in onMoveResult.
        intent.putExtra("selectDirId", folderUnit.id);
        startActivityForResult(intent, REQUEST_SELECT_FOLDER);

        overridePendingTransition(R.anim.bottom_in, R.anim.bottom_silent);
    }

    /**
     * Separate counts feed buildDeleteMessage. Nothing is deleted until the dialog's confirm
     * callback runs.
     */
    private void confirmDelete() {
        int storySize = 0;
        int highlightSize = 0;
        if (adapter != null) {
            storySize = storySize + adapter.getSelectedStories().size();
            highlightSize = highlightSize + adapter.getSelectedHighlights().size();
        }

        if (highlightSize == 0 && storySize == 0) {
            return;
        }

        DeleteStoryDialog dialog = new DeleteStoryDialog(this,
                buildDeleteMessage(highlightSize, storySize), new DialogCallback() {
            @Override
            public void onConfirm() {
                deleteSelected();
                hideSystemUi();
            }
        });
        dialog.show();
    }

    /**
     * Removes the selected items from the folder and deletes their files: project JSON and cover
     * for both kinds, plus hueCover for stories. An emptied folder is then removed from the
     * top-level works. Otherwise the folder cover is taken from the first remaining story, or from
     * the first highlight when no story is left, because the story assignment runs second and
     * overwrites it.
     */
    private void deleteSelected() {
        if (adapter != null) {
            List<UserWorkUnit> works = adapter.getSelectedStories();
            for (UserWorkUnit unit : works) {
                storyWorks.remove(unit);
                FileUtil.deleteFile(unit.projectJson);
                FileUtil.deleteFile(unit.cover);
                FileUtil.deleteFile(unit.hueCover);
            }
            folderUnit.subWorks.removeAll(works);

            List<UserWorkUnit> highlights = adapter.getSelectedHighlights();
            for (UserWorkUnit unit : highlights) {
                highlightWorks.remove(unit);
                FileUtil.deleteFile(unit.projectJson);
                FileUtil.deleteFile(unit.cover);
            }
            folderUnit.subWorks.removeAll(highlights);
        }

        if (highlightWorks.isEmpty() && storyWorks.isEmpty()) {
            UserDataManager.getInstance().getWorks().remove(folderUnit);
        } else {
            if (!highlightWorks.isEmpty()) {
                folderUnit.cover = highlightWorks.get(0).cover;
            }
            if (!storyWorks.isEmpty()) {
                folderUnit.cover = storyWorks.get(0).cover;
            }
        }
        // Saved before notifying, so listeners that read UserDataManager see the new state.
        UserDataManager.getInstance().saveWorks();

        adapter.notifyDataSetChanged();
        EventBus.getDefault().post(new IndexHolder(-1));
        // An emptied folder closes the screen; otherwise the cancel path leaves manage mode and
        // resets the bars and the tip.
        if (highlightWorks.isEmpty() && storyWorks.isEmpty()) {
            finish();
        } else {
            onClick(manageCancelBtn);
        }
    }

    /**
     * Chooses singular or plural for each kind. For example, highlight=2 and story=1 give "Are you
     * sure to delete 1 story, 2 highlights?". The placeholder text remains only when both counts
     * are zero or less, and confirmDelete never passes that.
     */
    private String buildDeleteMessage(int highlight, int story) {
        String message = "Are you sure to delete XX stories, XX highlights?";
        if (story <= 0 && highlight > 0) {
            if (highlight > 1) {
                message = String.format("Are you sure to delete %s highlights?", highlight);
            } else {
                message = String.format("Are you sure to delete %s highlight?", highlight);
            }
        } else if (highlight <= 0 && story > 0) {
            if (story > 1) {
                message = String.format("Are you sure to delete %s stories?", story);
            } else {
                message = String.format("Are you sure to delete %s story?", story);
            }
        } else if (highlight > 0 && story > 0) {
            if (highlight > 1 && story <= 1) {
                message = String.format("Are you sure to delete %s story, %s highlights?", story, highlight);
            } else if (highlight <= 1 && story > 1) {
                message = String.format("Are you sure to delete %s stories, %s highlight?", story, highlight);
            } else if (highlight > 1 && story > 1) {
                message = String.format("Are you sure to delete %s stories, %s highlights?", story, highlight);
            } else {
                message = String.format("Are you sure to delete %s story, %s highlight?", story, highlight);
            }
        }

        return message;
    }

    /**
     * type 5, with unitType 0 for stories and 1 for highlights. It is started for a result so that
     * an item picked in the preview comes back through onUnitSelectedResult.
     */
    private void openPreview(boolean story) {
        Intent intent = new Intent(this, PreviewActivity.class);
        intent.putExtra("type", 5);
        if (story) {
            intent.putExtra("unitType", 0);
        } else {
            intent.putExtra("unitType", 1);
        }
        intent.putExtra("unitId", folderUnit.id);
        startActivityForResult(intent, REQUEST_EDIT_UNIT);
    }

    /**
     * Opens the item picked in the preview in its editor. Missing extras default to 0, meaning the
     * first story, and an index not below the current list size is ignored.
     */
    private void onUnitSelectedResult(Intent intent) {
        int index = intent.getIntExtra("selectPos", 0);
        int type = intent.getIntExtra("unitType", 0);
        if (type == 1) {
            if (index < highlightWorks.size()) {
                onHighlightClick(highlightWorks.get(index));
            }
        } else {
            if (index < storyWorks.size()) {
                onStoryClick(storyWorks.get(index), index);
            }
        }
    }

    /**
     * If the target is this folder, it only leaves manage mode. Otherwise the selected stories and
     * highlights are appended to the target folder's lists, which are created if null, and removed
     * from this folder.
     */
    private void onMoveResult(Intent intent) {
        long targetId = intent.getLongExtra("unitId", -1l);
        if (targetId < 0) {
            return;
        }

        if (targetId == folderUnit.id) {
            onClick(manageCancelBtn);
            return;
        }

        if (adapter != null) {
            List<UserWorkUnit> works = adapter.getSelectedStories();
            List<UserWorkUnit> dirs = UserDataManager.getInstance().getWorks();
            for (UserWorkUnit unit : dirs) {
                if (unit.id == targetId) {
                    if (unit.subWorks == null) {
                        unit.subWorks = new ArrayList<>();
                    }
                    for (UserWorkUnit temp : works) {
                        Analytics.sendEvent("mystory_添加到文件夹");
                        unit.subWorks.add(temp);
                        storyWorks.remove(temp);
                    }
                    break;
                }
            }
            folderUnit.subWorks.removeAll(works);

            List<UserWorkUnit> highlights = adapter.getSelectedHighlights();
            for (UserWorkUnit unit : dirs) {
                if (unit.id == targetId) {
                    if (unit.subHighlightWorks == null) {
                        unit.subHighlightWorks = new ArrayList<>();
                    }
                    for (UserWorkUnit temp : highlights) {
                        Analytics.sendEvent("mystory_添加到文件夹");
                        unit.subHighlightWorks.add(temp);
                        highlightWorks.remove(temp);
                    }
                    break;
                }
            }
            folderUnit.subHighlightWorks.removeAll(highlights);
        }
        // If the folder is now empty it is removed; if not, its cover is first taken from the
        // first remaining story, or else the first highlight.
        if (highlightWorks.isEmpty() && storyWorks.isEmpty()) {
            UserDataManager.getInstance().getWorks().remove(folderUnit);
        } else if (!storyWorks.isEmpty()) {
            folderUnit.cover = storyWorks.get(0).cover;
        } else if (!highlightWorks.isEmpty()) {
            folderUnit.cover = highlightWorks.get(0).cover;
        }

        // The cover is then chosen again. It is the first story whose parsed template has a
        // MediaElement with useImage or, failing that, videoCoverPath. A story whose template has
        // elements but no such media sets the cover to null before the next story is tried. If no
        // story gives a cover, the first highlight with a non-empty cover is used, and otherwise
        // the cover is null.
        if (folderUnit.subWorks.isEmpty() && folderUnit.subHighlightWorks.isEmpty()) {
            UserDataManager.getInstance().getWorks().remove(folderUnit);
        } else {
            boolean set = false;

            for (UserWorkUnit unit : folderUnit.subWorks) {
                if (set) {
                    break;
                }
                Template template = TemplateJsonParser.parseTemplate(unit.projectJson, false);
                if (template.elements != null && !template.elements.isEmpty()) {
                    for (BaseElement item : template.elements) {
                        if (!(item instanceof MediaElement)) {
                            continue;
                        }
                        if (!TextUtils.isEmpty(((MediaElement) item).useImage)) {
                            folderUnit.cover = ((MediaElement) item).useImage;
                            set = true;
                            break;
                        } else if (!TextUtils.isEmpty(((MediaElement) item).videoCoverPath)) {
                            folderUnit.cover = ((MediaElement) item).videoCoverPath;
                            set = true;
                            break;
                        }
                    }

                    if (!set) {
                        folderUnit.cover = null;
                    }
                }
            }
            for (UserWorkUnit unit : folderUnit.subHighlightWorks) {
                if (set) {
                    break;
                }
                if (!TextUtils.isEmpty(unit.cover)) {
                    folderUnit.cover = unit.cover;
                    set = true;
                }
            }
            if (!set) {
                folderUnit.cover = null;
            }
        }
        UserDataManager.getInstance().saveWorks();
        EventBus.getDefault().post(new IndexHolder(-1));
        // As after deletion, an emptied folder closes the screen and anything else just leaves
        // manage mode.
        if (highlightWorks.isEmpty() && storyWorks.isEmpty()) {
            finish();
        } else {
            onClick(manageCancelBtn);
        }
    }

}
