/*
 * Wraps a RulerView with a header that shows the current angle, plus reset, flip and rotation
 * buttons, and relays their events to one Callback. Ruler changes flow through onDegreeChange,
 * which updates the header first and then forwards the angle. Flip and rotation clicks go straight
 * to the callback. The header stays hidden while the angle is exactly zero and after a reset.
 */
package com.prilaren.instories.widget;

import android.annotation.SuppressLint;
import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.prilaren.instories.R;

import java.text.DecimalFormat;

public class GraduatedScaleView extends RelativeLayout {

    /**
     * Single listener, null until setCallback; every forward checks for null, so events that
     * arrive before then are dropped.
     */
    private Callback callback;

    private RelativeLayout rlTop;
    private TextView tvDegree;
    private ImageView ivResetDegree;
    private ImageView ivFlip;
    private ImageView ivRotation;
    private RulerView rulerView;

    public GraduatedScaleView(@NonNull Context context) {
        this(context, null);
    }

    public GraduatedScaleView(@NonNull Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        initView(context);
    }

    private void initView(Context context) {
        RelativeLayout grag = (RelativeLayout) LayoutInflater.from(context).inflate(R.layout.view_graduated_scale, this, true);
        rlTop = grag.findViewById(R.id.rl_top);
        tvDegree = grag.findViewById(R.id.tv_degree);
        ivResetDegree = grag.findViewById(R.id.iv_reset_degree);
        ivFlip = grag.findViewById(R.id.iv_flip);
        ivRotation = grag.findViewById(R.id.iv_rotation);
        rulerView = grag.findViewById(R.id.ruler_view);

        ivResetDegree.setOnClickListener(v -> {
            rlTop.setVisibility(INVISIBLE);
            rulerView.reset();
        });

        ivFlip.setOnClickListener(v -> {
            // Toggles the selected state before notifying, so the icon's state already shows the
            // new flip when the callback runs.
            ivFlip.setSelected(!ivFlip.isSelected());
            if (callback != null) {
                callback.onFlipClick();
            }
        });

        ivRotation.setOnClickListener(v -> {
            if (callback != null) {
                callback.onRotationClick();
            }
        });

        rulerView.setCallback(this::onDegreeChange);
    }

    @SuppressLint("SetTextI18n")
    private void onDegreeChange(float degree) {
        // Only an exact zero hides the header; any other value shows it with one decimal, e.g.
        // 12.34 becomes "12.3°" and -3 becomes "-3.0°".
        if (degree == 0) {
            rlTop.setVisibility(INVISIBLE);
        } else {
            if (rlTop.getVisibility() == INVISIBLE) {
                rlTop.setVisibility(VISIBLE);
            }

            DecimalFormat decimalFormat = new DecimalFormat("0.0");
            tvDegree.setText(decimalFormat.format(degree) + "°");
        }

        if (callback != null) {
            callback.onDegreeChange(degree);
        }
    }

    /**
     * Unlike the reset button, this also clears the flip selection, and it never notifies the
     * callback.
     */
    public void reset() {
        rlTop.setVisibility(INVISIBLE);
        rulerView.reset();
        ivFlip.setSelected(false);
    }

    public void setCallback(Callback callback) {
        this.callback = callback;
    }

    public interface Callback {
        void onDegreeChange(float degree);

        void onFlipClick();

        void onRotationClick();
    }
}
