/*
 * Overlay with a panel over a backdrop, reporting two user actions through an optional Callback.
 * Touching the backdrop requests closing, and touches on the panel are consumed so they never
 * reach it. Tapping the text view requests a custom single colour. With no callback set, every
 * action is ignored.
 */
package com.prilaren.instories.widget.colorcapture;

import android.annotation.SuppressLint;
import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.widget.FrameLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.databinding.DataBindingUtil;

import com.prilaren.instories.R;
import com.prilaren.instories.databinding.ViewColorCaptureEtcBinding;

public class ColorCaptureEtcView extends FrameLayout {
    private Context mContext;

    private Callback callback;

    public ColorCaptureEtcView(@NonNull Context context) {
        this(context, null);
    }

    public ColorCaptureEtcView(@NonNull Context context, @Nullable AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public ColorCaptureEtcView(@NonNull Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        this.mContext = context;
        init();
    }

    @SuppressLint("ClickableViewAccessibility")
    private void init() {
        ViewColorCaptureEtcBinding binding = DataBindingUtil.inflate(
                LayoutInflater.from(mContext),R.layout.view_color_capture_etc,this,true);

        // Returning true keeps delivering the rest of the gesture, so down, move and up each call
        // onClose; a single tap can report it more than once.
        binding.rootLayout.setOnTouchListener((v, event) -> {
            if (callback!=null){
                callback.onClose();
            }
            return true;
        });

        // Swallow touches so they don't reach the closing background.
        binding.relativeLayout.setOnTouchListener((v, event) -> true);

        // Needs a callback set beforehand; clicks with none are dropped.
        binding.textView.setOnClickListener(v -> {
            if (callback!=null){
                callback.onCustomSingleColor();
            }
        });
    }

    public void setCallback(Callback callback) {
        this.callback = callback;
    }

    public interface Callback{
        void onClose();
        void onCustomSingleColor();
    }

}
