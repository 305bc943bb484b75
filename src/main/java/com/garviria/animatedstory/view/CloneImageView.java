/*
 * Image view that can produce a plain ImageView copy of itself, showing the same bitmap with the
 * same layout params, for code that works through the CloneableView interface.
 */
package com.garviria.animatedstory.view;

import android.content.Context;
import android.graphics.drawable.BitmapDrawable;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ImageView;

import androidx.annotation.Nullable;

import app.util.CloneableView;

public class CloneImageView extends ImageView implements CloneableView {
    public CloneImageView(Context context) {
        super(context);
    }

    public CloneImageView(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
    }

    public CloneImageView(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    @Override
    public View clone(Context context) {
        ImageView imageView = new ImageView(context);
        imageView.setImageBitmap(((BitmapDrawable)this.getDrawable()).getBitmap());
        imageView.setLayoutParams(this.getLayoutParams());
        return imageView;
    }
}
