/*
 * Shows a panel for picking or creating a folder, then choosing to copy or move into it. Three
 * stacked panels are switched by visibility: the folder list, the create-folder form and the
 * copy/move panel. Choosing a list row or finishing the form sets chooseFolder and shows the
 * copy/move panel, whose buttons hand that folder to the Callback. A tap outside the panels asks
 * the Callback to close, and while attached a layout listener lifts the form above the soft
 * keyboard.
 */
package com.prilaren.instories.widget;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Rect;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewTreeObserver;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.prilaren.instories.R;
import com.prilaren.instories.acitivity.adapter.ChooseFolderAdapter;
import com.prilaren.instories.configmodel.Folder;
import com.prilaren.instories.manager.Analytics;
import com.prilaren.instories.manager.UserWorkManager;
import com.prilaren.instories.manager.UserWorkStore;
import com.prilaren.instories.util.DisplayUtils;
import com.prilaren.instories.util.InputMethodUtils;
import com.prilaren.instories.util.StorageUtils;

import java.util.List;

public class ChooseFolderView extends FrameLayout implements View.OnClickListener {
    private static final String TAG = "ChooseFolderDialog";

    private Context mContext;
    @BindView(R.id.cl_root)
    ConstraintLayout clRoot;
    @BindView(R.id.rv_folder)
    RecyclerView rvFolder;
    @BindView(R.id.rl_choose_folder)
    RelativeLayout rlChooseFolder;
    @BindView(R.id.tv_cancel)
    TextView tvCancel;
    @BindView(R.id.tv_done)
    TextView tvDone;
    @BindView(R.id.rl_create_folder)
    RelativeLayout rlCreateFolder;
    @BindView(R.id.et_folder_name)
    EditText etFolderName;
    @BindView(R.id.ll_copy)
    LinearLayout llCopy;
    @BindView(R.id.ll_move)
    LinearLayout llMove;
    @BindView(R.id.tv_cancel_add)
    TextView tvCancelAdd;
    @BindView(R.id.rl_adding)
    RelativeLayout rlAdding;

    /**
     * List handed to the adapter; notifyFolders replaces it and refreshes the adapter.
     */
    private List<Folder> folders;
    private ChooseFolderAdapter chooseFolderAdapter;
    /**
     * Target of copy or move, set either by a list choice or by creating a folder, and null until
     * one of these happens.
     */
    private Folder chooseFolder;

    /**
     * Gap between the real screen bottom and the visible frame bottom above which the keyboard is
     * taken to be open; smaller gaps leave the form's margin at 0.
     */
    private static final int MIN_KEYBOARD_HEIGHT = 200;
    private ViewTreeObserver.OnGlobalLayoutListener globalLayoutListener;

    public ChooseFolderView(@NonNull Context context, List<Folder> folders) {
        super(context);
        mContext = context;
        this.folders = folders;
        init();
    }

    @SuppressLint("ClickableViewAccessibility")
    private void init() {
        View view = LayoutInflater.from(mContext).inflate(R.layout.dialog_choose_folder, this);
        ButterKnife.bind(this, view);
        chooseFolderAdapter = new ChooseFolderAdapter(mContext, folders);
        chooseFolderAdapter.setListener(new ChooseFolderAdapter.FolderListener() {
            @Override
            public void onChooseFolder(Folder folder) {
                chooseFolder = folder;
                showAddingFolder();
            }

            @Override
            public void onCreateFolder() {
                Analytics.logEditPageEvent("工程文件_Story_新建文件夹_点击");
                showCreateFolder();
            }
        });
        rvFolder.setLayoutManager(new LinearLayoutManager(mContext, LinearLayoutManager.VERTICAL, false));
        rvFolder.setAdapter(chooseFolderAdapter);

        etFolderName.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {

            }

            @Override
            public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {
                // The selected state of tvDone acts as its enabled flag: onClick only creates a
                // folder when it is set, so an empty field cannot be submitted.
                if (TextUtils.isEmpty(etFolderName.getText())) {
                    tvDone.setSelected(false);
                } else {
                    tvDone.setSelected(true);
                }
            }

            @Override
            public void afterTextChanged(Editable editable) {

            }
        });

        tvCancel.setOnClickListener(this);
        tvDone.setOnClickListener(this);
        llCopy.setOnClickListener(this);
        llMove.setOnClickListener(this);
        tvCancelAdd.setOnClickListener(this);

        // A touch reaching the root means it landed outside every panel, so the keyboard is hidden
        // and the callback is asked to close.
        clRoot.setOnTouchListener((v, event) -> {
            InputMethodUtils.hideKeyboard(etFolderName, mContext);
            if (callback != null) {
                callback.onClose();
            }
            return true;
        });
        // Each panel consumes its own touches so taps inside it never fall through to the root's
        // close handler.
        rlChooseFolder.setOnTouchListener((v, event) -> true);
        rlCreateFolder.setOnTouchListener((v, event) -> true);
        rlAdding.setOnTouchListener((v, event) -> true);
    }

    private void showAddingFolder() {
        rlChooseFolder.setVisibility(View.INVISIBLE);
        rlCreateFolder.setVisibility(View.INVISIBLE);
        rlAdding.setVisibility(View.VISIBLE);
    }

    private void showChooseFolder() {
        rlChooseFolder.setVisibility(View.VISIBLE);
        rlCreateFolder.setVisibility(View.INVISIBLE);
        rlAdding.setVisibility(View.INVISIBLE);
    }

    private void showCreateFolder() {
        rlChooseFolder.setVisibility(View.INVISIBLE);
        rlCreateFolder.setVisibility(View.VISIBLE);
        rlAdding.setVisibility(View.INVISIBLE);
        // Focusing and selecting all lets typing replace any earlier name before the keyboard is
        // raised.
        etFolderName.requestFocus();
        etFolderName.selectAll();
        InputMethodUtils.showKeyboard(etFolderName, mContext);
    }

    public void notifyFolders(List<Folder> folders) {
        this.folders = folders;
        if (chooseFolderAdapter != null) {
            chooseFolderAdapter.notifyData(folders);
        }
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        // The null check keeps a repeated attach from registering a second listener.
        if (globalLayoutListener == null) {
            globalLayoutListener = () -> {
                Rect r = new Rect();
                getWindowVisibleDisplayFrame(r);
                // Worked: with a real screen height of 2400 and a visible frame ending at 1500 the
                // gap is 900, above 200, so the form's bottom margin becomes 900 and it sits above
                // the keyboard; a gap of 120 resets the margin to 0.
                int bottomBarHeight = DisplayUtils.getRealScreenHeight() - r.bottom;
                if (bottomBarHeight > MIN_KEYBOARD_HEIGHT) {
                    ConstraintLayout.LayoutParams lp = (ConstraintLayout.LayoutParams) rlCreateFolder.getLayoutParams();
                    lp.bottomMargin = bottomBarHeight;
                    rlCreateFolder.setLayoutParams(lp);
                } else {
                    ConstraintLayout.LayoutParams lp = (ConstraintLayout.LayoutParams) rlCreateFolder.getLayoutParams();
                    lp.bottomMargin = 0;
                    rlCreateFolder.setLayoutParams(lp);
                }
            };
            getViewTreeObserver().addOnGlobalLayoutListener(globalLayoutListener);
        }
    }

    @Override
    protected void onDetachedFromWindow() {
        if (globalLayoutListener != null) {
            getViewTreeObserver().removeOnGlobalLayoutListener(globalLayoutListener);
            // Clearing the field lets onAttachedToWindow build and register a fresh listener if
            // the view is attached again.
            globalLayoutListener = null;
        }
        super.onDetachedFromWindow();
    }

    private Callback callback;

    public void setCallback(Callback callback) {
        this.callback = callback;
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.tv_cancel:
                InputMethodUtils.hideKeyboard(etFolderName, mContext);
                showChooseFolder();
                break;
            case R.id.tv_done:
                if (tvDone.isSelected()) {
                    Analytics.logEditPageEvent("工程文件_Story_新建文件夹_成功");
                    // The store creates the folder from the trimmed name and that result becomes
                    // the target; when scoped storage cannot be used, UserWorkManager is also
                    // handed the new folder.
                    chooseFolder = UserWorkStore.getInstance().createCustomFolder(etFolderName.getText().toString().trim());
                    if (!StorageUtils.canUseScopedStorage()) {
                        UserWorkManager.getInstance().createCustomFolder(chooseFolder);
                    }
                    InputMethodUtils.hideKeyboard(etFolderName, mContext);
                    // The new folder skips the list and goes straight to the copy/move choice.
                    showAddingFolder();
                }
                break;
            case R.id.tv_cancel_add:
                // Backing out of the copy/move panel goes through the callback with no folder; the
                // copy and move rows pass chooseFolder.
                if (callback != null) {
                    callback.onCancel();
                }
                break;
            case R.id.ll_copy:
                if (callback != null) {
                    callback.onCopy(chooseFolder);
                }
                break;
            case R.id.ll_move:
                if (callback != null) {
                    callback.onMove(chooseFolder);
                }
                break;
        }
    }

    /**
     * Hooks for the host: onClose for taps outside the panels, onCancel from the copy/move panel,
     * and onCopy and onMove with the chosen folder.
     */
    public interface Callback {
        void onClose();

        void onCancel();

        void onMove(Folder folder);

        void onCopy(Folder folder);
    }
}
