/*
 * Holds the root, confirm image and palette list of the color capture select layout, and offers
 * static helpers that inflate that layout or bind a view already inflated from it. The two helpers
 * without a component argument pass DataBindingUtil's default component to the two that take one.
 * Every inflate and bind path casts its result to this type, so the layout has to resolve to a
 * subclass of it or the cast throws.
 */
package com.prilaren.instories.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.databinding.DataBindingUtil;
import androidx.databinding.ViewDataBinding;
import androidx.recyclerview.widget.RecyclerView;

import com.prilaren.instories.R;

public abstract class ActivityColorCaptureSelectBinding extends ViewDataBinding {

    @NonNull
    public final ImageView confirmImage;

    @NonNull
    public final RecyclerView paletteList;

    @NonNull
    public final ConstraintLayout rootLayout;

    /**
     * Stores the views a subclass has already located; _localFieldCount goes to ViewDataBinding
     * unchanged.
     */
    protected ActivityColorCaptureSelectBinding(Object _bindingComponent, View _root, int _localFieldCount
        , ConstraintLayout rootLayout, ImageView confirmImage, RecyclerView paletteList
    ) {
        super(_bindingComponent, _root, _localFieldCount);
        this.rootLayout = rootLayout;
        this.confirmImage = confirmImage;
        this.paletteList = paletteList;
    }

    @NonNull
    public static ActivityColorCaptureSelectBinding inflateDefault(@NonNull LayoutInflater inflater) {
        return inflateNoParent(inflater, DataBindingUtil.getDefaultComponent());
    }
    @NonNull
    public static ActivityColorCaptureSelectBinding inflateWithParent(@NonNull LayoutInflater inflater,
        @Nullable ViewGroup parent, boolean attachToParent) {
        return inflateWithComponent(inflater, parent, attachToParent, DataBindingUtil.getDefaultComponent());
    }
    @Deprecated
    @NonNull
    public static ActivityColorCaptureSelectBinding inflateNoParent(@NonNull LayoutInflater inflater,
        @Nullable Object component) {
        return (ActivityColorCaptureSelectBinding)ViewDataBinding.inflateInternal(inflater, R.layout.activity_color_capture_select, null, false, component);
    }

    @Deprecated
    @NonNull
    public static ActivityColorCaptureSelectBinding inflateWithComponent(@NonNull LayoutInflater inflater,
        @Nullable ViewGroup parent, boolean attachToParent, @Nullable Object component) {
        return (ActivityColorCaptureSelectBinding)ViewDataBinding.inflateInternal(inflater, R.layout.activity_color_capture_select, parent, attachToParent, component);
    }
    /**
     * For a view already inflated from activity_color_capture_select: this returns its binding
     * instead of inflating the layout again.
     */
    public static ActivityColorCaptureSelectBinding bindDefault(@NonNull View view) {
        return bindWithComponent(view, DataBindingUtil.getDefaultComponent());
    }
    @Deprecated
    public static ActivityColorCaptureSelectBinding bindWithComponent(@NonNull View view, @Nullable Object component) {
        return (ActivityColorCaptureSelectBinding)bind(component, view, R.layout.activity_color_capture_select);
    }
}
