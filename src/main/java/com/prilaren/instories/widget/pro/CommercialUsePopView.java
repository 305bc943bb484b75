/*
 * Builds a white vertical panel in code from five centered black text rows, in order: a close
 * label, a larger title, the body text, then the monthly and yearly plan labels. Only the close,
 * month and year rows get the shared click listener, which matches the tapped view against the
 * stored fields and calls the matching Callback method. Nothing happens on a tap until a non-null
 * callback has been set.
 */
package com.prilaren.instories.widget.pro;

import android.content.Context;
import android.graphics.Color;
import android.view.Gravity;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.prilaren.instories.R;
import com.prilaren.instories.util.DisplayUtils;

/**
 * Popup on the Pro page that explains commercial use and offers the monthly and yearly plans.
 * Every button only reports to the callback; the host removes the view.
 */
public class CommercialUsePopView extends LinearLayout implements View.OnClickListener {

    private Callback callback;
    private final TextView closeBtn;
    private final TextView monthBtn;
    private final TextView yearBtn;

    public CommercialUsePopView(Context context) {
        super(context);
        setOrientation(VERTICAL);
        setGravity(Gravity.CENTER_HORIZONTAL);
        setBackgroundColor(Color.WHITE);
        // The 16 dp is converted to pixels, so the inset scales with screen density.
        int pad = DisplayUtils.dpToPx(16);
        setPadding(pad, pad, pad, pad);

        closeBtn = addText(R.string.home_commercial_close);
        TextView title = addText(R.string.home_commercial_title);
        title.setTextSize(18);
        addText(R.string.home_commercial_content);
        monthBtn = addText(R.string.home_commercial_month);
        yearBtn = addText(R.string.home_commercial_year);

        closeBtn.setOnClickListener(this);
        monthBtn.setOnClickListener(this);
        yearBtn.setOnClickListener(this);
    }

    /**
     * Appends a wrap-content row to this layout and returns it, so the constructor can style it or
     * attach a listener.
     */
    private TextView addText(int resId) {
        TextView textView = new TextView(getContext());
        textView.setText(resId);
        textView.setTextColor(Color.BLACK);
        textView.setGravity(Gravity.CENTER);
        int pad = DisplayUtils.dpToPx(8);
        textView.setPadding(pad, pad, pad, pad);
        addView(textView, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT));
        return textView;
    }

    public void setCallback(Callback callback) {
        this.callback = callback;
    }

    @Override
    public void onClick(View v) {
        // Taps before setCallback are dropped, not queued.
        if (callback == null) {
            return;
        }
        // Matching is by object identity with the three fields, so the title and body rows can
        // never reach these branches.
        if (v == closeBtn) {
            callback.onClose();
        } else if (v == monthBtn) {
            callback.onMonthPro();
        } else if (v == yearBtn) {
            callback.onYearPro();
        }
    }

    public interface Callback {
        void onClose();

        void onMonthPro();

        void onYearPro();
    }
}
