/*
 * A TextView that applies a typeface loaded from the asset font/LSANS.TTF in every constructor.
 * The asset comes from AppContextHolder.context, not the passed context, so that holder must be
 * set before inflation. Each instance builds a new Typeface.
 */
package com.prilaren.instories.widget;

import android.content.Context;
import android.graphics.Typeface;
import android.util.AttributeSet;

import androidx.annotation.Nullable;
import androidx.appcompat.widget.AppCompatTextView;

import com.prilaren.utils.AppContextHolder;

public class CustomFontTextView extends AppCompatTextView {
    public CustomFontTextView(Context context) {
        super(context);
        Typeface typeface = Typeface.createFromAsset(AppContextHolder.context.getAssets(), "font/LSANS.TTF");
        setTypeface(typeface);
    }

    public CustomFontTextView(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        Typeface typeface = Typeface.createFromAsset(AppContextHolder.context.getAssets(), "font/LSANS.TTF");
        setTypeface(typeface);
    }

    public CustomFontTextView(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        Typeface typeface = Typeface.createFromAsset(AppContextHolder.context.getAssets(), "font/LSANS.TTF");
        setTypeface(typeface);
    }

}
