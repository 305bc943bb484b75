/*
 * Builds one page of a story preview. It inflates the item layout into itself and binds its views.
 * Taps on the close button, the left and right tap areas and the edit label are forwarded to a
 * Callback, and the content image is exposed for the caller to load into.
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
import androidx.constraintlayout.widget.ConstraintLayout;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.prilaren.instories.R;
import com.prilaren.instories.widget.guide.SegmentProgressBar;

public class PreviewMyStoryItemView extends FrameLayout implements View.OnClickListener {
    private static final String TAG = "PreviewMyStoryView";


    @BindView(R.id.iv_close_preview)
    ImageView ivClosePreview;
    @BindView(R.id.tv_edit)
    TextView tvEdit;
    @BindView(R.id.v_left)
    View vLeft;
    @BindView(R.id.v_right)
    View vRight;
    @BindView(R.id.iv_content)
    ImageView ivContent;
    @BindView(R.id.cl_root)
    ConstraintLayout clRoot;


    private Context mContext;
    private Callback callback;

    private SegmentProgressBar segmentProgressBar;

    private int segmentNum;

    /**
     * mContext must be set before init, which inflates with it.
     */
    public PreviewMyStoryItemView(@NonNull Context context, int segmentNum) {
        super(context);
        mContext = context;
        this.segmentNum = segmentNum;
        init();
    }

    @SuppressLint("ClickableViewAccessibility")
    private void init() {
        LayoutInflater from = LayoutInflater.from(mContext);

        // Passing this as root attaches the inflated layout as a child of this frame, so the bound
        // views are found under it.
        View view = from.inflate(R.layout.view_preview_mystory_item, this);
        ButterKnife.bind(this, view);


        ivClosePreview.setOnClickListener(this);
        vLeft.setOnClickListener(this);
        vRight.setOnClickListener(this);
        tvEdit.setOnClickListener(this);
    }

    public ImageView getIvContent() {
        return ivContent;
    }

    /**
     * Dispatches by view id, with the left area going to onLast and the right area to onNext; with
     * no callback set, every tap is ignored.
     */
    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.iv_close_preview:
                if (callback != null) {
                    callback.onClose();
                }
                break;
            case R.id.v_left:
                if (callback != null) {
                    callback.onLast();
                }
                break;
            case R.id.v_right:
                if (callback != null) {
                    callback.onNext();
                }
                break;
            case R.id.tv_edit:
                if (callback != null) {
                    callback.onEdit();
                }
                break;
        }
    }

    public void setCallback(Callback callback) {
        this.callback = callback;
    }

    /**
     * Implemented by the pager adapter, which sends close, previous and next to the parent view
     * and edit to the unit at this page's position.
     */
    public interface Callback {
        void onClose();

        void onEdit();

        void onLast();

        void onNext();
    }
}
