/*
 * Holds typed references to the views of one layout, for code that would otherwise look each one
 * up. A generated subclass resolves the views and passes them to the protected constructor in a
 * fixed order, and the constructor stores each one in a public final field. The int count goes
 * straight to ViewDataBinding. Nothing here reads or changes a view; the fields only give callers
 * direct access.
 */
package com.prilaren.instories.databinding;

import android.view.View;

import androidx.annotation.NonNull;
import androidx.databinding.ViewDataBinding;

/**
 * Binding of the views of layout view_color_capture.
 */
public abstract class ViewColorCaptureBinding extends ViewDataBinding {
    @NonNull
    public final com.welmerel.hgy.view.CircleStrokeView circleStrokeView;

    /**
     * Three ConstraintLayout fields come before rootLayout; rootLayout is declared as a
     * ConstraintLayout as well.
     */
    @NonNull
    public final androidx.constraintlayout.widget.ConstraintLayout clLeftOperation;

    @NonNull
    public final androidx.constraintlayout.widget.ConstraintLayout flAbsorption;

    @NonNull
    public final androidx.constraintlayout.widget.ConstraintLayout clRightOperation;

    @NonNull
    public final androidx.constraintlayout.widget.ConstraintLayout rootLayout;

    @NonNull
    public final com.prilaren.instories.widget.colorcapture.ColorCapturePresetView presetView;

    /**
     * First of four FrameLayout fields numbered 1 to 4.
     */
    @NonNull
    public final android.widget.FrameLayout flBorder1;

    @NonNull
    public final android.widget.FrameLayout flBorder2;

    @NonNull
    public final android.widget.FrameLayout flBorder3;

    @NonNull
    public final android.widget.FrameLayout flBorder4;

    @NonNull
    public final android.widget.ImageView ivAdd;

    @NonNull
    public final android.widget.ImageView ivContent;

    /**
     * First of four ImageView fields numbered 1 to 4; the other ImageView fields around it are
     * unnumbered.
     */
    @NonNull
    public final android.widget.ImageView ivColorMark1;

    @NonNull
    public final android.widget.ImageView ivColorMark2;

    @NonNull
    public final android.widget.ImageView ivColorMark3;

    @NonNull
    public final android.widget.ImageView ivColorMark4;

    @NonNull
    public final android.widget.ImageView ivRightColorAbsorption;

    @NonNull
    public final android.widget.ImageView ivRightSelectPhoto;

    @NonNull
    public final android.widget.ImageView ivRightTakePhoto;

    @NonNull
    public final android.widget.ImageView ivSelectPhoto;

    @NonNull
    public final android.widget.ImageView ivTakePhoto;

    @NonNull
    public final android.widget.RelativeLayout llAdd;

    @NonNull
    public final android.widget.LinearLayout llColors;

    @NonNull
    public final android.widget.LinearLayout llPreset;

    /**
     * First of four TextView fields numbered 1 to 4; tvPreset follows as a fifth, unnumbered
     * TextView.
     */
    @NonNull
    public final android.widget.TextView tvColor1;

    @NonNull
    public final android.widget.TextView tvColor2;

    @NonNull
    public final android.widget.TextView tvColor3;

    @NonNull
    public final android.widget.TextView tvColor4;

    @NonNull
    public final android.widget.TextView tvPreset;

    /**
     * The plain View fields fall into three numbered sets of four: vColorBorder, vColor and
     * vPreset.
     */
    @NonNull
    public final android.view.View vColorBorder1;

    @NonNull
    public final android.view.View vColorBorder2;

    @NonNull
    public final android.view.View vColorBorder3;

    @NonNull
    public final android.view.View vColorBorder4;

    @NonNull
    public final android.view.View vColor1;

    @NonNull
    public final android.view.View vColor2;

    @NonNull
    public final android.view.View vColor3;

    @NonNull
    public final android.view.View vColor4;

    @NonNull
    public final android.view.View vPreset1;

    @NonNull
    public final android.view.View vPreset2;

    @NonNull
    public final android.view.View vPreset3;

    @NonNull
    public final android.view.View vPreset4;

    /**
     * Parameters are positional and listed in the same order as the fields, so a subclass must
     * pass them in exactly this order; a swapped pair of the same type would compile but bind the
     * wrong views.
     */
    protected ViewColorCaptureBinding(Object _bindingComponent, View _root, int _localFieldCount
        , com.welmerel.hgy.view.CircleStrokeView circleStrokeView
        , androidx.constraintlayout.widget.ConstraintLayout clLeftOperation
        , androidx.constraintlayout.widget.ConstraintLayout flAbsorption
        , androidx.constraintlayout.widget.ConstraintLayout clRightOperation
        , androidx.constraintlayout.widget.ConstraintLayout rootLayout
        , com.prilaren.instories.widget.colorcapture.ColorCapturePresetView presetView
        , android.widget.FrameLayout flBorder1
        , android.widget.FrameLayout flBorder2
        , android.widget.FrameLayout flBorder3
        , android.widget.FrameLayout flBorder4
        , android.widget.ImageView ivAdd
        , android.widget.ImageView ivContent
        , android.widget.ImageView ivColorMark1
        , android.widget.ImageView ivColorMark2
        , android.widget.ImageView ivColorMark3
        , android.widget.ImageView ivColorMark4
        , android.widget.ImageView ivRightColorAbsorption
        , android.widget.ImageView ivRightSelectPhoto
        , android.widget.ImageView ivRightTakePhoto
        , android.widget.ImageView ivSelectPhoto
        , android.widget.ImageView ivTakePhoto
        , android.widget.RelativeLayout llAdd
        , android.widget.LinearLayout llColors
        , android.widget.LinearLayout llPreset
        , android.widget.TextView tvColor1
        , android.widget.TextView tvColor2
        , android.widget.TextView tvColor3
        , android.widget.TextView tvColor4
        , android.widget.TextView tvPreset
        , android.view.View vColorBorder1
        , android.view.View vColorBorder2
        , android.view.View vColorBorder3
        , android.view.View vColorBorder4
        , android.view.View vColor1
        , android.view.View vColor2
        , android.view.View vColor3
        , android.view.View vColor4
        , android.view.View vPreset1
        , android.view.View vPreset2
        , android.view.View vPreset3
        , android.view.View vPreset4) {
        // The binding component, the root view and the count go to ViewDataBinding before any view
        // field is set.
        super(_bindingComponent, _root, _localFieldCount);
        this.circleStrokeView = circleStrokeView;
        this.clLeftOperation = clLeftOperation;
        this.flAbsorption = flAbsorption;
        this.clRightOperation = clRightOperation;
        this.rootLayout = rootLayout;
        this.presetView = presetView;
        this.flBorder1 = flBorder1;
        this.flBorder2 = flBorder2;
        this.flBorder3 = flBorder3;
        this.flBorder4 = flBorder4;
        this.ivAdd = ivAdd;
        this.ivContent = ivContent;
        this.ivColorMark1 = ivColorMark1;
        this.ivColorMark2 = ivColorMark2;
        this.ivColorMark3 = ivColorMark3;
        this.ivColorMark4 = ivColorMark4;
        this.ivRightColorAbsorption = ivRightColorAbsorption;
        this.ivRightSelectPhoto = ivRightSelectPhoto;
        this.ivRightTakePhoto = ivRightTakePhoto;
        this.ivSelectPhoto = ivSelectPhoto;
        this.ivTakePhoto = ivTakePhoto;
        this.llAdd = llAdd;
        this.llColors = llColors;
        this.llPreset = llPreset;
        this.tvColor1 = tvColor1;
        this.tvColor2 = tvColor2;
        this.tvColor3 = tvColor3;
        this.tvColor4 = tvColor4;
        this.tvPreset = tvPreset;
        this.vColorBorder1 = vColorBorder1;
        this.vColorBorder2 = vColorBorder2;
        this.vColorBorder3 = vColorBorder3;
        this.vColorBorder4 = vColorBorder4;
        this.vColor1 = vColor1;
        this.vColor2 = vColor2;
        this.vColor3 = vColor3;
        this.vColor4 = vColor4;
        this.vPreset1 = vPreset1;
        this.vPreset2 = vPreset2;
        this.vPreset3 = vPreset3;
        this.vPreset4 = vPreset4;
    }
}
