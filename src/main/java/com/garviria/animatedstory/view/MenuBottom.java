/*
 * Inflates a bottom bar with cancel and done text views into this layout. It reports taps on them
 * through Callback.onCancel or Callback.onDone. The view is itself the click listener for both and
 * tells them apart by identity.
 */
package com.garviria.animatedstory.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.Nullable;

import com.garviria.instories.R;

public class MenuBottom extends LinearLayout implements View.OnClickListener {

    private Context mContext;
    private TextView tvCancel;
    private TextView tvDone;
    private Callback callback;

    public MenuBottom(Context context) {
        this(context, null);
    }

    public MenuBottom(Context context, @Nullable AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public MenuBottom(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        mContext = context;
        init();
    }

    private void init() {
        // Inflating with this as the root attaches the layout's children straight to this
        // LinearLayout, so the returned view is this view.
        View inflate = LayoutInflater.from(mContext).inflate(R.layout.view_menu_bottom, this);
        tvCancel = inflate.findViewById(R.id.tv_cancel);
        tvDone = inflate.findViewById(R.id.tv_done);

        tvCancel.setOnClickListener(this);
        tvDone.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        // If setCallback has not been called, taps on either button are ignored.
        if (v == tvCancel) {
            if (callback != null) callback.onCancel();
        } else if (v == tvDone) {
            if (callback != null) callback.onDone();
        }
    }

    public void setCallback(Callback callback) {
        this.callback = callback;
    }

    public interface Callback {
        void onCancel();

        void onDone();
    }
}
