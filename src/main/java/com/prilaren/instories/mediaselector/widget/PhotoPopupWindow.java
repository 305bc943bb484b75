/*
 * Full-screen dimmed popup offering photo, video and cancel. A tap on photo reports 0 and on video
 * 1 to the listener, and any of the three taps then dismisses the window.
 */
package com.prilaren.instories.mediaselector.widget;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.PopupWindow;

import com.prilaren.instories.R;

/**
 * Asks whether to take a photo (position 0) or record a video (position 1).
 */
public class PhotoPopupWindow extends PopupWindow implements View.OnClickListener {
    private OnItemClickListener onItemClickListener;

    public PhotoPopupWindow(Context context) {
        View view = LayoutInflater.from(context).inflate(R.layout.picture_camera_pop_layout, null);
        setContentView(view);
        setWidth(ViewGroup.LayoutParams.MATCH_PARENT);
        setHeight(ViewGroup.LayoutParams.MATCH_PARENT);
        setBackgroundDrawable(new ColorDrawable(Color.argb(123, 0, 0, 0)));
        setFocusable(true);
        setOutsideTouchable(true);
        view.findViewById(R.id.picture_tv_photo).setOnClickListener(this);
        view.findViewById(R.id.picture_tv_video).setOnClickListener(this);
        view.findViewById(R.id.picture_tv_cancel).setOnClickListener(this);
    }

    public void setOnItemClickListener(OnItemClickListener onItemClickListener) {
        this.onItemClickListener = onItemClickListener;
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        // Without a listener the tap still closes the window; cancel never reaches the listener.
        if (onItemClickListener != null) {
            if (id == R.id.picture_tv_photo) {
                onItemClickListener.onItemClick(0);
            } else if (id == R.id.picture_tv_video) {
                onItemClickListener.onItemClick(1);
            }
        }
        // Dismissal comes after the callback, so the listener runs while the popup is still
        // showing.
        dismiss();
    }

    public interface OnItemClickListener {
        void onItemClick(int position);
    }
}
