/*
 * Full-screen panel for editing a name, with a title, a text field, and cancel and done buttons.
 * It starts with the given name selected and the keyboard shown. Done is enabled only while the
 * field has text, and close or the trimmed name is reported through a Callback. While attached,
 * the panel watches layout changes and sets the input box's bottom margin to lift it above the
 * on-screen keyboard.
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
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.constraintlayout.widget.ConstraintLayout;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.prilaren.instories.R;
import com.prilaren.instories.util.DisplayUtils;
import com.prilaren.instories.util.InputMethodUtils;

public class RenameFolderView extends FrameLayout implements View.OnClickListener {
    private static final String TAG = "RenameFolderView";
    /**
     * Pixels of screen hidden below the visible frame that count as a keyboard. Smaller gaps leave
     * the box at the bottom.
     */
    private static final int MIN_KEYBOARD_HEIGHT = 200;

    @BindView(R.id.cl_root)
    ConstraintLayout clRoot;

    @BindView(R.id.tv_cancel)
    TextView tvCancel;

    @BindView(R.id.tv_done)
    TextView tvDone;

    @BindView(R.id.rl_create_folder)
    RelativeLayout rlCreateFolder;

    @BindView(R.id.et_folder_name)
    EditText etFolderName;

    @BindView(R.id.tv_title)
    TextView tvTitle;

    private Context mContext;
    private String originName;
    private String title;

    /**
     * May be null; clicks then only hide the keyboard.
     */
    private Callback callback;
    private ViewTreeObserver.OnGlobalLayoutListener globalLayoutListener;

    public RenameFolderView(@NonNull Context context, String originName, String title) {
        super(context);
        this.mContext = context;
        this.originName = originName;
        this.title = title;
        init();
    }

    @SuppressLint("ClickableViewAccessibility")
    private void init() {
        LayoutInflater inflater = LayoutInflater.from(mContext);
        // Inflates the layout into this view, then assigns the @BindView fields. Every later step
        // in init needs them bound.
        ButterKnife.bind(this, inflater.inflate(R.layout.view_rename_folder, this));

        etFolderName.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // Done's selected state acts as its enabled flag and is read back in onClick. Text
                // made only of spaces counts as non-empty here.
                if (TextUtils.isEmpty(etFolderName.getText())) {
                    tvDone.setSelected(false);
                } else {
                    tvDone.setSelected(true);
                }
            }

            @Override
            public void afterTextChanged(Editable s) {

            }
        });

        // Set after the watcher is added, so the starting name also selects done.
        etFolderName.setText(originName);
        // Posted so focus, select-all and the keyboard request run from the message queue after
        // construction rather than during it.
        etFolderName.post(() -> {
            etFolderName.requestFocus();
            etFolderName.selectAll();
            InputMethodUtils.showKeyboard(etFolderName, mContext);
        });

        tvTitle.setText(title);

        tvCancel.setOnClickListener(this);
        tvDone.setOnClickListener(this);

        // Both listeners consume every touch, so touches on the panel do not reach views
        // underneath.
        clRoot.setOnTouchListener((v, event) -> true);
        rlCreateFolder.setOnTouchListener((v, event) -> true);
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        // The guard keeps one listener per attachment. Detach removes it and clears the field, so
        // a later attach adds a fresh one.
        if (globalLayoutListener == null) {
            globalLayoutListener = () -> {
                Rect r = new Rect();
                getWindowVisibleDisplayFrame(r);

                // Height of screen below the visible frame. With a 2340 px screen and r.bottom
                // 1500 this is 840, which is above 200, so the box's bottom margin becomes 840.
                int screenInvisibleHeight = DisplayUtils.getRealScreenHeight() - r.bottom;

                String s = "onAttachedToWindow: " + getRootView().getHeight() + " " + r.bottom + " " + r.top;

                if (screenInvisibleHeight > MIN_KEYBOARD_HEIGHT) {
                    MarginLayoutParams params = (ConstraintLayout.LayoutParams) rlCreateFolder.getLayoutParams();
                    params.bottomMargin = screenInvisibleHeight;
                    rlCreateFolder.setLayoutParams(params);
                } else {
                    MarginLayoutParams params = (ConstraintLayout.LayoutParams) rlCreateFolder.getLayoutParams();
                    // Puts the box back at the bottom when the gap is 200 px or less.
                    params.bottomMargin = 0;
                    rlCreateFolder.setLayoutParams(params);
                }
            };
            this.getViewTreeObserver().addOnGlobalLayoutListener(globalLayoutListener);
        }
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        if (id == R.id.tv_cancel) {
            InputMethodUtils.hideKeyboard(etFolderName, mContext);
            if(callback != null) {
                callback.onClose();
            }
        } else if (id == R.id.tv_done) {
            // Ignores taps while done is not selected, so an empty field is never reported.
            if (tvDone.isSelected()) {
                InputMethodUtils.hideKeyboard(etFolderName, mContext);
                if(callback != null) {
                    // The text is trimmed, so a name made only of spaces arrives as an empty
                    // string.
                    callback.onRename(etFolderName.getText().toString().trim());
                }
            }
        }
    }

    @Override
    protected void onDetachedFromWindow() {
        if (globalLayoutListener != null) {
            this.getViewTreeObserver().removeOnGlobalLayoutListener(globalLayoutListener);
            globalLayoutListener = null;
        }
        super.onDetachedFromWindow();
    }

    public void setCallback(Callback callback) {
        this.callback = callback;
    }

    public interface Callback {
        void onClose();

        void onRename(String folderName);
    }
}
