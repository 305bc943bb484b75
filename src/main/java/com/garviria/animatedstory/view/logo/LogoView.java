/*
 * Shows one logo: a FrameLayout whose single child, an ImageView set to MATCH_PARENT, displays the
 * bitmap passed to setBitmap and so follows whatever size LogoLayer gives this view. logoInfo
 * carries the data LogoLayer reads for the aspect ratio and the visible time window. The bitmap
 * reference is held so recycle can free it, and LogoLayer calls recycle just before removing the
 * view.
 */
package com.garviria.animatedstory.view.logo;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.util.AttributeSet;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.ImageView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.welmerel.hgy.view.StrokeView;

public class LogoView extends FrameLayout {
    private ImageView imageView;
    private ImageButton deleteBtn;
    private ImageButton rotateBtn;
    private ImageButton scaleBtn;
    private StrokeView strokeView;

    public LogoInfo logoInfo;

    private Bitmap bitmap;
    private boolean active;

    public LogoView(@NonNull Context context) {
        this(context, null);
    }

    public LogoView(@NonNull Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    private ImageButton createImageButton(){
        ImageButton imageButton = new ImageButton(getContext());
        imageButton.setBackgroundColor(Color.TRANSPARENT);
        return imageButton;
    }

    @SuppressLint("RtlHardcoded")
    private void init(){
        imageView = new ImageView(getContext());
        FrameLayout.LayoutParams imageViewLL = new FrameLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
        addView(imageView, imageViewLL);
    }

    public void recycle(){
        // Clearing the reference after recycling makes a second call do nothing.
        if (bitmap != null){
            bitmap.recycle();
            bitmap = null;
        }
    }

    public void setBitmap(Bitmap bitmap) {
        this.bitmap = bitmap;
        imageView.setImageBitmap(bitmap);
    }
}
