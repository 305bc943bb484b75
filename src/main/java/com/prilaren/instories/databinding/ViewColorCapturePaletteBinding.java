/*
 * Holds the three views of the colour capture palette layout as final fields. The subclass fills
 * them once through the constructor, from the views it mapped, so callers read the description
 * text and the palette list directly, with no lookups.
 */
package com.prilaren.instories.databinding;

import android.view.View;

import androidx.annotation.NonNull;
import androidx.databinding.ViewDataBinding;

/**
 * Binding of the views of layout view_color_capture_palette.
 */
public abstract class ViewColorCapturePaletteBinding extends ViewDataBinding {
    @NonNull
    public final androidx.constraintlayout.widget.ConstraintLayout rootLayout;

    @NonNull
    public final android.widget.TextView description;

    @NonNull
    public final androidx.recyclerview.widget.RecyclerView palette;

    /**
     * The views arrive in the order the subclass casts them from its bindings array.
     * _localFieldCount is passed to the base class unchanged.
     */
    protected ViewColorCapturePaletteBinding(Object _bindingComponent, View _root, int _localFieldCount
        , androidx.constraintlayout.widget.ConstraintLayout rootLayout
        , android.widget.TextView description
        , androidx.recyclerview.widget.RecyclerView palette) {
        super(_bindingComponent, _root, _localFieldCount);
        this.rootLayout = rootLayout;
        this.description = description;
        this.palette = palette;
    }
}
