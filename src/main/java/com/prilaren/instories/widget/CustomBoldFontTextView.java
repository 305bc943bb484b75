/*
 * Text view that sets its typeface to the bundled LSANSD font in every constructor, so
 * code-created views and XML-inflated views look the same. The font file is read through the
 * application-wide context holder, not the context passed in.
 */
package com.prilaren.instories.widget;

import android.content.Context;
import android.graphics.Typeface;
import android.util.AttributeSet;

import androidx.annotation.Nullable;
import androidx.appcompat.widget.AppCompatTextView;

import com.prilaren.utils.AppContextHolder;

public class CustomBoldFontTextView extends AppCompatTextView {

    public CustomBoldFontTextView(Context context) {
        super(context);
        // Each construction builds a new Typeface from the asset, which fails at runtime if the
        // font file is missing.
        setTypeface(Typeface.createFromAsset(AppContextHolder.context.getAssets(), "font/LSANSD.TTF"));
    }

    public CustomBoldFontTextView(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        setTypeface(Typeface.createFromAsset(AppContextHolder.context.getAssets(), "font/LSANSD.TTF"));
    }

    public CustomBoldFontTextView(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        setTypeface(Typeface.createFromAsset(AppContextHolder.context.getAssets(), "font/LSANSD.TTF"));
    }
}
