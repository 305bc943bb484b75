/*
 * Shows saved story works from WorkManager's works directory in a two-column grid, newest first,
 * and lets the user select and delete them. loadWorkFiles keeps only files whose name before the
 * first dot is a number. bindWorkList and reloadWorkList pass that list to WorkAdapter and toggle
 * the empty label and the show-delete button. Opening the delete panel puts the adapter in edit
 * mode. Deleting runs on a background thread that removes each file and its cover, then refreshes
 * the grid on the main thread and posts WorkUpdateEvent. Tapping a work in a locked tag group may
 * show a rating prompt.
 */
package com.garviria.animatedstory.fragment;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;
import butterknife.Unbinder;

import com.garviria.animatedstory.adapter.OGridLayoutManager;
import com.garviria.animatedstory.adapter.WorkAdapter;
import com.garviria.animatedstory.animation.entity.Project;
import com.garviria.animatedstory.bean.event.VipStateChangeEvent;
import com.garviria.animatedstory.bean.event.WorkUpdateEvent;
import com.garviria.instories.R;

import app.cache.ConfigManager;
import app.cache.StoryArtConfigManager;
import app.cache.VipManager;
import com.prilaren.instories.util.DisplayUtils;
import app.util.ThreadUtil;
import com.prilaren.instories.util.ToastUtils;
import app.work.WorkManager;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class WorkFragment extends Fragment implements WorkAdapter.WorkActionListener {

    private final static String TAG = "WorkFragment";

    private WorkAdapter workAdapter;
    @BindView(R.id.bt_show_delete)
    ImageView btShowDelete;
    @BindView(R.id.btn_delete)
    TextView btnDelete;
    @BindView(R.id.recycle_work)
    RecyclerView recycleWork;
    @BindView(R.id.rl_delete_view)
    RelativeLayout rlDeleteView;
    @BindView(R.id.tv_empty)
    TextView tvEmpty;

    private Unbinder unbinder;

    /**
     * A missing file or a null config only shows a hint. A rating prompt is offered when the
     * work's group is among ConfigManager's tags and is not unlocked in VipManager.
     */
    @Override
    public void onItemClick(File workFile, Project animeConfig) {
        if (!workFile.exists() || animeConfig == null) {
            ToastUtils.showToast(getString(R.string.work_not_exist_hint));

            return;
        }
        String workGroup = null;

        boolean shouldRate = false;

        if (ConfigManager.getInstance().getTags().contains(animeConfig.group) && !VipManager.getInstance().isGoodsUnlockedById(animeConfig.group)) {
            shouldRate = true;
            workGroup = animeConfig.group;
        }
        if (shouldRate) {
            StoryArtConfigManager.getInstance().tryShowRatingPrompt(getActivity(), workGroup);
        }

    }

    @Override
    public void onSelectionChanged() {
        // The label follows the count: 0 gives "Delete 0 Story", 1 gives "Delete 1 Story", and 3
        // gives "Delete 3 Stories".
        int fileCount = workAdapter.getSelectedFiles().size();
        if (fileCount <= 1) {
            btnDelete.setText("Delete " + fileCount + " Story");
        } else {
            btnDelete.setText("Delete " + fileCount + " Stories");
        }
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_my_story, container, false);
        if (view != null) {
            unbinder = ButterKnife.bind(this, view);
            initWorkList();
        }
        // Paired with the unregister in onDestroyView.
        EventBus.getDefault().register(this);
        return view;
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onReceiveVipUpdateEvent(VipStateChangeEvent event) {
        if (workAdapter != null) {
            workAdapter.refreshVipBadges();
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onReceiveWorkUpdateEvent(WorkUpdateEvent event) {
        // deleteSelectedWorks posts this event itself, so every delete also triggers a reload from
        // here.
        reloadWorkList();
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        if (unbinder != null) {
            unbinder.unbind();
        }
        EventBus.getDefault().unregister(this);
    }

    private void initWorkList() {
        bindWorkList();
    }

    private void bindWorkList() {
        List<File> workFiles = loadWorkFiles();
        workAdapter = new WorkAdapter(workFiles, this);
        // Lays the works out in two columns per row.
        OGridLayoutManager OGridLayoutManager = new OGridLayoutManager(getContext(), 2);
        recycleWork.setLayoutManager(OGridLayoutManager);
        recycleWork.setAdapter(workAdapter);
        // loadWorkFiles returns null for a missing or empty directory. Both null and an empty list
        // show the empty label and hide the show-delete button.
        if (workFiles != null && workFiles.size() > 0) {
            tvEmpty.setVisibility(View.GONE);
            btShowDelete.setVisibility(View.VISIBLE);
        } else {
            tvEmpty.setVisibility(View.VISIBLE);
            btShowDelete.setVisibility(View.GONE);
        }
    }

    /**
     * Does nothing until bindWorkList has created the adapter.
     */
    public void reloadWorkList() {
        if (workAdapter != null) {
            List<File> workFiles = loadWorkFiles();
            workAdapter.setWorks(workFiles);
            if (workFiles != null && workFiles.size() > 0) {
                tvEmpty.setVisibility(View.GONE);
                btShowDelete.setVisibility(View.VISIBLE);
            } else {
                tvEmpty.setVisibility(View.VISIBLE);
                btShowDelete.setVisibility(View.GONE);
            }
        }
    }

    private List<File> loadWorkFiles() {
        File workDir = WorkManager.getInstance().worksDir;
        if (workDir == null) {
            return null;
        }
        // listFiles returns null when the path is not a readable directory, and that case is
        // treated like an empty one.
        File[] files = workDir.listFiles();
        if (files == null || files.length == 0) {
            return null;
        }
        List<File> works = new ArrayList<>();
        // Removals happen on this copy while the loop walks the original array, so the loop is not
        // disturbed.
        works.addAll(Arrays.asList(files));

        for (File file : files) {
            if (!file.exists()) {
                works.remove(file);
            } else {
                // Only the part before the first dot must parse as a long: "12345.mp4" is kept and
                // "draft.mp4" is removed. If nothing passes, the result is an empty list, not
                // null.
                String fileName = file.getName().split("\\.")[0];
                try {
                    Long.parseLong(fileName);
                } catch (Exception e) {
                    // only files named by a number are kept as works
                    works.remove(file);
                }
            }
        }

        try {
            // Sorts by lastModified, newest first. If sorting throws IllegalArgumentException, the
            // error is printed and the list is returned as it stands.
            Collections.sort(works, new Comparator<File>() {
                @Override
                public int compare(File file0, File file1) {
                    return file0.lastModified() > file1.lastModified() ? -1 : 1;
                }
            });
        } catch (IllegalArgumentException e) {
            e.printStackTrace();
        }
        return works;
    }

    @OnClick(R.id.bt_settings)
    public void onSettingClick() {
        hideDeleteView();
    }

    @OnClick(R.id.bt_show_delete)
    public void onShowDeleteClick() {
        // Taps are ignored while the panel is already open.
        if (rlDeleteView.getVisibility() == View.VISIBLE) {
            return;
        }
        rlDeleteView.setVisibility(View.VISIBLE);
        // Adds 170 dp of bottom padding while the panel is open; hideDeleteView resets it to 0.
        recycleWork.setPadding(0, 0, 0, DisplayUtils.dpToPx(170.0f));
        btnDelete.setText("Delete 0" + " Story");
        workAdapter.setEditMode(true);
    }

    @OnClick(R.id.btn_delete)
    public void onDeleteClick() {
        deleteSelectedWorks();
    }

    @OnClick(R.id.btn_cancel)
    public void onDeleteCancelClick() {
        hideDeleteView();
    }

    private void deleteSelectedWorks() {
        // With nothing selected, the panel just closes and no thread is started.
        if (workAdapter.getSelectedFiles() == null || workAdapter.getSelectedFiles().size() == 0) {
            hideDeleteView();
            return;
        }
        showDeleteLoading();
        //后台线程删除数据
        ThreadUtil.runInBackground(new Runnable() {
            @Override
            public void run() {
                //文件删除
                for (File workFile : workAdapter.getSelectedFiles()) {
                    if (workFile.exists()) {
                        workFile.delete();
                    }
                    //图片删除
                    String fileName = workFile.getName();
                    // The cover is located from the numeric name: "12345.mp4" passes 12345 to
                    // getCoverFile. A non-numeric name skips the cover.
                    fileName = fileName.split("\\.")[0];
                    try {
                        long date = Long.parseLong(fileName);
                        File coverFile = WorkManager.getInstance().getCoverFile(date);
                        if (coverFile != null && coverFile.exists()) {
                            coverFile.delete();
                        }
                    } catch (Exception e) {
                        // name is not a number, so there is no cover to delete
                    }
                }

                ThreadUtil.runOnMainThread(new Runnable() {
                    @Override
                    public void run() {
                        // The UI refresh is skipped if the fragment was detached or its view was
                        // destroyed while the files were deleted.
                        if (isDetached() || getView() == null) {
                            return;
                        }
                        clearSelection();
                        List<File> workFiles = loadWorkFiles();
                        if (workFiles != null && workFiles.size() > 0) {
                            tvEmpty.setVisibility(View.GONE);
                            btShowDelete.setVisibility(View.VISIBLE);
                        } else {
                            tvEmpty.setVisibility(View.VISIBLE);
                            btShowDelete.setVisibility(View.GONE);
                        }
                        if (workAdapter != null) {
                            workAdapter.setWorks(workFiles);
                        }
                        hideDeleteView();
                    }
                });

                // EventBus delivers this event to MAIN-mode subscribers on the main thread,
                // including this fragment's onReceiveWorkUpdateEvent.
                EventBus.getDefault().post(new WorkUpdateEvent());
            }
        });
    }

    private void showDeleteLoading() {
    }

    private void hideDeleteView() {
        // Called from settings, cancel and after deletes. It returns early when the panel is
        // already hidden.
        if (rlDeleteView.getVisibility() == View.GONE) {
            return;
        }
        workAdapter.setEditMode(false);
        recycleWork.setPadding(0, 0, 0, 0);
        rlDeleteView.setVisibility(View.GONE);
    }

    private void clearSelection() {
    }
}
