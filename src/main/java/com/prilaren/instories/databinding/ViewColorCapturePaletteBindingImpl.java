/*
 * Maps the palette layout's inflated views into the abstract binding. mapBindings walks the tree,
 * puts the tagged root at slot 0 and each view whose id is listed in sViewsWithIds at the slot it
 * maps to. The constructor casts the slots into fields, marks the binding dirty and requests a
 * rebind. executeBindings then only clears the flag, because no variables or expressions are
 * bound.
 */
package com.prilaren.instories.databinding;

import android.util.SparseIntArray;
import android.view.View;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.databinding.DataBindingComponent;

import com.prilaren.instories.R;

/**
 * Binding of layout view_color_capture_palette as the data binding compiler would generate it: the root is found by
 * its tag "layout/view_color_capture_palette_0", the other views by id.
 */
public class ViewColorCapturePaletteBindingImpl extends ViewColorCapturePaletteBinding {
    @Nullable
    private static final IncludedLayouts sIncludes = null;
    @Nullable
    private static final SparseIntArray sViewsWithIds;

    static {
        sViewsWithIds = new SparseIntArray();
        // These slot numbers must match the indexes cast in the private constructor: 1 is the
        // description text and 2 is the palette list.
        sViewsWithIds.put(R.id.tv_palette_description, 1);
        sViewsWithIds.put(R.id.rv_capture_palette, 2);
    }

    /**
     * Starts with every bit set, so the binding counts as pending until invalidateAll narrows it
     * to the single bit 0x1.
     */
    private long mDirtyFlags = 0xffffffffffffffffL;

    public ViewColorCapturePaletteBindingImpl(@Nullable DataBindingComponent bindingComponent, @NonNull View root) {
        // 3 is the length of the bindings array: the root plus the two id-mapped views.
        this(bindingComponent, root, mapBindings(bindingComponent, root, 3, sIncludes, sViewsWithIds));
    }

    private ViewColorCapturePaletteBindingImpl(DataBindingComponent bindingComponent, View root, Object[] bindings) {
        super(bindingComponent, root, 0
                , (androidx.constraintlayout.widget.ConstraintLayout) bindings[0]
                , (android.widget.TextView) bindings[1]
                , (androidx.recyclerview.widget.RecyclerView) bindings[2]);
        // Removes the layout tag that marked the root during mapping. setRootTag then links the
        // root view to this binding.
        this.rootLayout.setTag(null);
        setRootTag(root);
        invalidateAll();
    }

    @Override
    public void invalidateAll() {
        synchronized (this) {
            mDirtyFlags = 0x1L;
        }
        requestRebind();
    }

    @Override
    public boolean hasPendingBindings() {
        synchronized (this) {
            return mDirtyFlags != 0;
        }
    }

    @Override
    public boolean setVariable(int variableId, @Nullable Object variable) {
        // Returns true for any id but stores nothing, because nothing here reads a variable.
        return true;
    }

    @Override
    protected boolean onFieldChange(int localFieldId, Object object, int fieldId) {
        // No observable fields are registered, so a field change never causes a rebind.
        return false;
    }

    @Override
    protected void executeBindings() {
        synchronized (this) {
            // Nothing is applied to the views. Zeroing the flags is what makes hasPendingBindings
            // return false afterwards.
            mDirtyFlags = 0;
        }
    }
}
