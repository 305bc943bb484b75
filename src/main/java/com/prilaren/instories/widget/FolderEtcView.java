/*
 * Overlay view that inflates a folder options layout into itself. It forwards taps on select, on
 * rename and on the area around the panel to a Callback set by the owner.
 */
package com.prilaren.instories.widget;

import android.annotation.SuppressLint;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.constraintlayout.widget.ConstraintLayout;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.prilaren.instories.R;

public class FolderEtcView extends FrameLayout implements View.OnClickListener {
    private static final String TAG = "FolderEtcView";
    @BindView(R.id.tv_select)
    TextView tvSelect;
    @BindView(R.id.tv_rename)
    TextView tvRename;
    @BindView(R.id.cl_root)
    ConstraintLayout clRoot;
    @BindView(R.id.rl_container)
    RelativeLayout rlContainer;

    private Context mContext;
    private Callback callback;

    public FolderEtcView(@NonNull Context context) {
        super(context);
        mContext = context;
        init();
    }

    @SuppressLint("ClickableViewAccessibility")
    private void init() {
        // Inflates into this view, then binds the fields from it; the touch listeners below need
        // those bound fields.
        ButterKnife.bind(this, LayoutInflater.from(mContext).inflate(R.layout.view_folder_etc, this));

        // Consumes every touch on the root so nothing underneath reacts. The tap's lift calls
        // onClose, so it fires once per gesture.
        clRoot.setOnTouchListener((v, event) -> {
            if (callback != null && event.getAction() == MotionEvent.ACTION_UP) callback.onClose();
            return true;
        });
        // Swallowing touches on the inner container keeps taps on the panel from reaching clRoot,
        // so they don't close the overlay.
        rlContainer.setOnTouchListener((v, event) -> true);
        // Each listener checks for null because setCallback may not have been called yet.
        tvSelect.setOnClickListener(v -> {
            if (callback != null) callback.onSelect();
        });
        tvRename.setOnClickListener(v -> {
            if (callback != null) callback.onRename();
        });

    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
        }
    }

    public void setCallback(Callback callback) {
        this.callback = callback;
    }

    /**
     * onClose comes from a lift anywhere on the root outside the panel; onSelect and onRename come
     * from their text views.
     */
    public interface Callback {
        void onClose();

        void onSelect();

        void onRename();
    }
}
