/*
 * Text view whose every constructor loads a bundled TrueType font from the app's assets and
 * applies a fixed text color. These calls run after the superclass has applied any XML attributes,
 * so they override any font or color given there.
 */
package com.prilaren.instories.widget;

import android.content.Context;
import android.graphics.Color;
import android.graphics.Typeface;
import android.util.AttributeSet;

import androidx.annotation.Nullable;
import androidx.appcompat.widget.AppCompatTextView;

import com.prilaren.utils.AppContextHolder;

public class SourceHanSanFontTextView extends AppCompatTextView {

    public SourceHanSanFontTextView(Context context) {
        super(context);
        // Assets are read through AppContextHolder.context rather than the passed context, and
        // each instance creates its own Typeface from the file.
        setTypeface(Typeface.createFromAsset(AppContextHolder.context.getAssets(), "font/B612-Regular.ttf"));
        setTextColor(Color.parseColor("#4D4D4D"));
    }

    public SourceHanSanFontTextView(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        setTypeface(Typeface.createFromAsset(AppContextHolder.context.getAssets(), "font/B612-Regular.ttf"));
        setTextColor(Color.parseColor("#4D4D4D"));
    }

    public SourceHanSanFontTextView(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        setTypeface(Typeface.createFromAsset(AppContextHolder.context.getAssets(), "font/B612-Regular.ttf"));
        setTextColor(Color.parseColor("#4D4D4D"));
    }
}
