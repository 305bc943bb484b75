package com.prilaren.instories.widget.text;

import android.content.Context;
import android.util.AttributeSet;

import androidx.annotation.Nullable;
import androidx.appcompat.widget.AppCompatTextView;

/**
 * The text view the Pro screens use for their price and plan labels. It is a plain text view;
 * the typeface comes from the layout or the theme.
 */
public class RubikTextView extends AppCompatTextView {

    public RubikTextView(Context context) {
        super(context);
    }

    public RubikTextView(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
    }

    public RubikTextView(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }
}
