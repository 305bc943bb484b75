/*
 * Holds the root frame and the preset RecyclerView of the colour capture preset layout as final
 * fields. The subclass sets them once, in slot order.
 */
package com.prilaren.instories.databinding;

import android.view.View;

import androidx.annotation.NonNull;
import androidx.databinding.ViewDataBinding;

/**
 * Binding of the views of layout view_color_capture_preset.
 */
public abstract class ViewColorCapturePresetBinding extends ViewDataBinding {
    @NonNull
    public final android.widget.FrameLayout rootLayout;

    @NonNull
    public final androidx.recyclerview.widget.RecyclerView presetList;

    /**
     * Parameter order must match the subclass's casts of bindings[0] and bindings[1].
     */
    protected ViewColorCapturePresetBinding(Object _bindingComponent, View _root, int _localFieldCount
        , android.widget.FrameLayout rootLayout
        , androidx.recyclerview.widget.RecyclerView presetList) {
        super(_bindingComponent, _root, _localFieldCount);
        this.rootLayout = rootLayout;
        this.presetList = presetList;
    }
}
