/*
 * Holds the root, an image, a relative layout and a text view of the view_color_capture_etc
 * layout, and offers static helpers to inflate that layout or bind an existing view of it. The
 * helpers without a component argument delegate to those that take one, passing DataBindingUtil's
 * default component. Each inflate path calls ViewDataBinding.inflateInternal with this layout id,
 * each bind path calls bind, and each result is cast to this type.
 */
package com.prilaren.instories.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.databinding.DataBindingUtil;
import androidx.databinding.ViewDataBinding;

import com.prilaren.instories.R;

public abstract class ViewColorCaptureEtcBinding extends ViewDataBinding {

    @NonNull
    public final ImageView imageView;

    @NonNull
    public final RelativeLayout relativeLayout;

    @NonNull
    public final ConstraintLayout rootLayout;

    @NonNull
    public final TextView textView;

    /**
     * Stores the four views a subclass located; _localFieldCount goes to ViewDataBinding
     * unchanged.
     */
    protected ViewColorCaptureEtcBinding(Object _bindingComponent, View _root, int _localFieldCount
        , ConstraintLayout rootLayout, ImageView imageView, RelativeLayout relativeLayout,
        TextView textView
    ) {
        super(_bindingComponent, _root, _localFieldCount);
        this.rootLayout = rootLayout;
        this.imageView = imageView;
        this.relativeLayout = relativeLayout;
        this.textView = textView;
    }

    @NonNull
    public static ViewColorCaptureEtcBinding inflateDefault(@NonNull LayoutInflater inflater) {
        return inflateNoParent(inflater, DataBindingUtil.getDefaultComponent());
    }
    @NonNull
    public static ViewColorCaptureEtcBinding inflateWithParent(@NonNull LayoutInflater inflater,
        @Nullable ViewGroup parent, boolean attachToParent) {
        return inflateWithComponent(inflater, parent, attachToParent, DataBindingUtil.getDefaultComponent());
    }
    @Deprecated
    @NonNull
    public static ViewColorCaptureEtcBinding inflateNoParent(@NonNull LayoutInflater inflater,
        @Nullable Object component) {
        return (ViewColorCaptureEtcBinding)ViewDataBinding.inflateInternal(inflater, R.layout.view_color_capture_etc, null, false, component);
    }

    @Deprecated
    @NonNull
    public static ViewColorCaptureEtcBinding inflateWithComponent(@NonNull LayoutInflater inflater,
        @Nullable ViewGroup parent, boolean attachToParent, @Nullable Object component) {
        return (ViewColorCaptureEtcBinding)ViewDataBinding.inflateInternal(inflater, R.layout.view_color_capture_etc, parent, attachToParent, component);
    }
    /**
     * Looks up or creates the binding for a view already inflated from view_color_capture_etc
     * instead of inflating the layout again.
     */
    public static ViewColorCaptureEtcBinding bindDefault(@NonNull View view) {
        return bindWithComponent(view, DataBindingUtil.getDefaultComponent());
    }
    @Deprecated
    public static ViewColorCaptureEtcBinding bindWithComponent(@NonNull View view, @Nullable Object component) {
        return (ViewColorCaptureEtcBinding)bind(component, view, R.layout.view_color_capture_etc);
    }
}
