/*
 * A tip card inflated from a layout, with a title, a text body and an icon that callers can place
 * anywhere through setTipIconX and setTipIconY.
 */
package com.prilaren.instories.widget.guide;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.prilaren.instories.R;
import com.prilaren.instories.util.DisplayUtils;

public class TipView extends FrameLayout {

    @BindView(R.id.tv_title)
    TextView tvTitle;
    @BindView(R.id.tv_content)
    TextView tvContent;
    @BindView(R.id.cl_content)
    ConstraintLayout clContent;
    @BindView(R.id.iv_tip_icon)
    ImageView ivTipIcon;

    private Context mContext;

    public TipView(@NonNull Context context) {
        this(context, null);
    }

    public TipView(@NonNull Context context, @Nullable AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public TipView(@NonNull Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init(context);
    }

    private void init(Context context) {
        mContext = context;
        View.inflate(context, R.layout.view_tip, this);
        ButterKnife.bind(this);
        // Lets children, such as a repositioned tip icon, draw outside this view's bounds instead
        // of being clipped.
        setClipChildren(false);
    }

    /**
     * Returns the height minus a fixed 17dp; the result is only meaningful after layout, because
     * getHeight is 0 before that.
     */
    public int getContentHeight() {
        return getHeight() - DisplayUtils.dpToPx(17f);
    }

    public void setContent(String content) {
        tvContent.setText(content);
    }

    public void setTipIconX(float x) {
        ivTipIcon.setX(x);
    }

    public void setTipIconY(float y) {
        ivTipIcon.setY(y);
    }

    public void setTitle(String title) {
        tvTitle.setText(title);
    }
}
