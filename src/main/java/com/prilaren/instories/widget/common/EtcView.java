/*
 * Overlay menu that builds one text row per string in the given list and reports which row is
 * tapped. Taps on the surrounding area close it when the finger lifts. The inner container
 * swallows its own touches, so they never count as a close. The list is read only once, during
 * construction, so later changes to it are not shown.
 */
package com.prilaren.instories.widget.common;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Color;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.databinding.DataBindingUtil;

import com.prilaren.instories.R;
import com.prilaren.instories.databinding.ViewEtcBinding;
import com.prilaren.instories.util.DisplayUtils;

import java.util.List;

@SuppressLint("ViewConstructor")
public class EtcView extends FrameLayout {

    private Context mContext;
    private List<String> items;

    private Callback callback;

    public interface Callback {
        void onItemClick(String item);

        void onClose();
    }

    public EtcView(@NonNull Context context, List<String> text) {
        super(context);

        mContext = context;
        items = text;

        init();
    }

    @SuppressLint({"ClickableViewAccessibility", "RtlHardcoded"})
    private void init() {
        ViewEtcBinding binding = DataBindingUtil.inflate(LayoutInflater.from(mContext), R.layout.view_etc,
                this, true);

        // A null list leaves the menu empty rather than failing.
        if (items != null) {
            for (String item : items) {
                TextView textView = new TextView(mContext);
                textView.setText(item);
                textView.setTextColor(Color.parseColor("#FF333333"));
                // Size is in sp; the margins below are dp converted to pixels, giving a 63dp left
                // indent and 10dp above and below each row.
                textView.setTextSize(18);
                textView.setGravity(Gravity.LEFT);

                LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(
                        LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
                params.leftMargin = DisplayUtils.dpToPx(63.0F);
                params.topMargin = DisplayUtils.dpToPx(10.0F);
                params.bottomMargin = DisplayUtils.dpToPx(10.0F);
                textView.setLayoutParams(params);

                // The lambda captures this row's string, so each row reports its own label. The
                // callback is read at tap time, so setCallback may be called after construction.
                textView.setOnClickListener(view -> {
                    if (callback != null) {
                        callback.onItemClick(item);
                    }
                });

                binding.llTextContainer.addView(textView);
            }
        }

        binding.root.setOnTouchListener((view, motionEvent) -> {
            // Only ACTION_UP closes the menu, but every event is consumed so the whole touch
            // sequence stays with this view.
            if (callback != null && motionEvent.getAction() == MotionEvent.ACTION_UP) {
                callback.onClose();
            }
            return true;
        });

        binding.rlContainer.setOnTouchListener((view, motionEvent) -> true);
    }

    public void setCallback(Callback callback) {
        this.callback = callback;
    }

}
