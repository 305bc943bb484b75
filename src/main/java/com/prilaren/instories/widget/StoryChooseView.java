/*
 * Picker that lists the works of one folder in a two-column grid with selection enabled, and
 * reports the chosen works through a Callback. The constructor inflates the layout, binds the
 * views and looks up the folder by id; when the folder exists, it wires the adapter and the
 * buttons. Item clicks in select mode refresh the counter and the confirm button's enabled state.
 * Confirm passes the folder id and the adapter's selected units to the callback. Set the callback
 * with setCallback before any button is tapped, since clicks with no callback do nothing.
 */
package com.prilaren.instories.widget;

import android.annotation.SuppressLint;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.prilaren.instories.R;
import com.prilaren.instories.configmodel.Folder;
import com.prilaren.instories.configmodel.UserWorkUnit;
import com.prilaren.instories.fragment.adapter.MyStoryAdapter;
import com.prilaren.instories.manager.UserWorkStore;

import java.util.List;

/**
 * @function: 选择文件夹中的works
 */
@SuppressLint({"ViewConstructor"})
public class StoryChooseView extends FrameLayout {

    private Context mContext;
    private Callback callback;
    private long folderId;
    private Folder folder;
    private MyStoryAdapter myStoryAdapter;

    @BindView(R.id.iv_close)
    ImageView ivClose;
    @BindView(R.id.tv_num_of_selected)
    TextView tvNumOfSelected;
    @BindView(R.id.iv_confirm)
    ImageView ivConfirm;
    @BindView(R.id.rv_works)
    RecyclerView rvWorks;

    public StoryChooseView(@NonNull Context context, long folderId) {
        super(context);
        this.mContext = context;
        this.folderId = folderId;
        init();
    }

    @SuppressLint("ClickableViewAccessibility")
    private void init() {
        View view = LayoutInflater.from(mContext).inflate(R.layout.view_story_choose, this);
        ButterKnife.bind(this, view);

        // Consumes every touch on the inflated root, so touches do not pass through to views
        // underneath.
        view.setOnTouchListener((v, event) -> true);

        folder = UserWorkStore.getInstance().findFolderById(folderId);
        // With no folder for the id, the adapter, click handlers and counter are never set up, and
        // the grid stays empty.
        if (folder == null) {
            return;
        }

        myStoryAdapter = new MyStoryAdapter(mContext, folder.workUnits);
        myStoryAdapter.setOnItemClickListener(new MyStoryAdapter.OnItemClickListener() {
            @Override
            public void onItemClick(int pos, boolean isSelectMode) {
                if (isSelectMode) {
                    updateNumOfSelected();
                }
            }

            @Override
            public void onItemLongClick(int pos) {
            }
        });
        myStoryAdapter.setEditMode(true);
        rvWorks.setLayoutManager(new GridLayoutManager(mContext, 2));
        rvWorks.setAdapter(myStoryAdapter);

        ivClose.setOnClickListener(v -> {
            if (callback != null) {
                callback.onClose();
            }
        });
        ivConfirm.setOnClickListener(v -> {
            // The enabled check ties confirm to the counter logic, which disables it when nothing
            // is selected.
            if (callback != null && ivConfirm.isEnabled()) {
                callback.onConfirm(folderId, myStoryAdapter.getSelectedUnits());
            }
        });

        updateNumOfSelected();
    }

    // Example: zero selected shows "0 item selected" and disables confirm; three selected shows "3
    // items selected" and enables it.
    private void updateNumOfSelected() {
        int numOfSelected = myStoryAdapter.getSelectedUnits().size();
        if (numOfSelected <= 1) {
            tvNumOfSelected.setText(numOfSelected + " item selected");
        } else {
            tvNumOfSelected.setText(numOfSelected + " items selected");
        }
        if (numOfSelected <= 0) {
            ivConfirm.setEnabled(false);
        } else {
            ivConfirm.setEnabled(true);
        }
    }

    public void setCallback(Callback callback) {
        this.callback = callback;
    }

    // Implemented by the host to close the picker or to receive the folder id together with the
    // selected works.
    public interface Callback {
        void onClose();

        void onConfirm(long folderId, List<UserWorkUnit> selectedUnits);
    }

}
