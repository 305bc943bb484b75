/*
 * Builds a horizontal row holding a TextView and an ImageView, and routes taps on the image to the
 * listener's onCancelClick. Every constructor calls initView, so both children exist before any
 * setter runs. showCanel and notShowCanel switch the image between 30dp and zero size and change
 * the padding to match. The text setters pass their values straight to the inner TextView.
 */
package com.prilaren.instories.widget;

import android.content.Context;
import android.graphics.Typeface;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.Nullable;

import com.prilaren.instories.R;
import com.prilaren.instories.util.DisplayUtils;
import com.prilaren.utils.AppContextHolder;

public class CustomFontText2View extends LinearLayout implements View.OnClickListener {

    private Context context;
    private TextView textView;
    private ImageView imageView;

    private CustomFontText2View.OnCustomFontText2ViewListener listener;

    public void setListener(CustomFontText2View.OnCustomFontText2ViewListener listener) {
        this.listener = listener;
    }

    public CustomFontText2View(Context context) {
        super(context);
        this.context = context;
        initView();
    }

    public CustomFontText2View(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        this.context = context;
        initView();
    }

    public CustomFontText2View(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        this.context = context;
        initView();
    }

    private void initView() {
        textView = new TextView(context);
        // The font is read from the assets of AppContextHolder.context, not the constructor's
        // context, and each instance creates its own Typeface.
        Typeface typeface = Typeface.createFromAsset(AppContextHolder.context.getAssets(), "font/LSANS.TTF");
        textView.setTypeface(typeface);

        imageView = new ImageView(context);

        // LinearLayout defaults to horizontal orientation, so adding the text first puts the image
        // at the right end.
        addView(textView);
        addView(imageView);

        imageView.setOnClickListener(this);
    }

    public void setTextSize(int size) {
        textView.setTextSize(size);
    }

    public void setTextColor(int color) {
        textView.setTextColor(color);
    }

    public void setText(String text) {
        textView.setText(text);
    }

    public void showCanel() {
        // The cast holds because addView gave the image LinearLayout.LayoutParams; it needs
        // initView to have run.
        LayoutParams layoutParams = (LayoutParams) imageView.getLayoutParams();
        layoutParams.width = DisplayUtils.dpToPx(30.0f);
        layoutParams.height = DisplayUtils.dpToPx(30.0f);
        imageView.setLayoutParams(layoutParams);
        imageView.setImageResource(R.drawable.search_btn_delect);
        setPadding(DisplayUtils.dpToPx(13.0f), 0, 0, 0);
    }

    public void notShowCanel() {
        LayoutParams layoutParams = (LayoutParams) imageView.getLayoutParams();
        // The image shrinks to nothing but keeps its drawable, so showCanel can restore it.
        layoutParams.width = DisplayUtils.dpToPx(0.0f);
        layoutParams.height = DisplayUtils.dpToPx(0.0f);
        imageView.setLayoutParams(layoutParams);
        setPadding(DisplayUtils.dpToPx(13.0f), 0, DisplayUtils.dpToPx(13.0f), 0);
    }


    @Override
    public void onClick(View view) {
        // This is an identity check: only the inner image view fires onCancelClick, and only when
        // a listener is set.
        if (view == imageView) {
            if (listener != null)
                listener.onCancelClick();
        }
    }

    public interface OnCustomFontText2ViewListener {
        void onCancelClick();
    }
}
