/*
 * Builds the view_etc binding by collecting the root and the id-carrying views into a four-slot
 * array and passing the slots to the base constructor. The layout declares no variables or
 * observable fields, so the dirty flag only tracks whether the single initial binding pass has
 * run: invalidateAll sets it, executeBindings clears it, and hasPendingBindings reports it.
 */
package com.prilaren.instories.databinding;

import android.util.SparseIntArray;
import android.view.View;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.databinding.DataBindingComponent;
import androidx.databinding.ViewDataBinding;

import com.prilaren.instories.R;

public class ViewEtcBindingImpl extends ViewEtcBinding {

    @Nullable
    private static final ViewDataBinding.IncludedLayouts sIncludes;
    @Nullable
    private static final SparseIntArray sViewsWithIds;
    static {
        sIncludes = null;
        sViewsWithIds = new SparseIntArray();
        // Each id maps to its slot in the bindings array; slot 0 holds the root, so ids start at 1
        // and mapBindings is asked for 4 slots.
        sViewsWithIds.put(R.id.rl_container, 1);
        sViewsWithIds.put(R.id.iv_top_touch, 2);
        sViewsWithIds.put(R.id.ll_text_container, 3);
    }

    public ViewEtcBindingImpl(@Nullable DataBindingComponent bindingComponent, @NonNull View root) {
        this(bindingComponent, root, mapBindings(bindingComponent, root, 4, sIncludes, sViewsWithIds));
    }
    private ViewEtcBindingImpl(DataBindingComponent bindingComponent, View root, Object[] bindings) {
        // Slots must match sViewsWithIds: 0 root, 1 rl_container, 2 iv_top_touch, 3
        // ll_text_container; a mismatch gives a ClassCastException.
        super(bindingComponent, root, 0
            , (androidx.constraintlayout.widget.ConstraintLayout) bindings[0]
            , (android.widget.ImageView) bindings[2]
            , (android.widget.LinearLayout) bindings[3]
            , (android.widget.RelativeLayout) bindings[1]
            );
        // Clears any tag left on the root before setRootTag attaches this binding to it.
        this.root.setTag(null);
        setRootTag(root);
        invalidateAll();
    }

    @Override
    public void invalidateAll() {
        synchronized(this) {
                mDirtyFlags = 0x1L;
        }
        requestRebind();
    }

    @Override
    public boolean hasPendingBindings() {
        synchronized(this) {
            if (mDirtyFlags != 0) {
                return true;
            }
        }
        return false;
    }

    @Override
    public boolean setVariable(int variableId, @Nullable Object variable)  {
        boolean variableSet = true;
        return variableSet;
    }

    @Override
    protected boolean onFieldChange(int localFieldId, Object object, int fieldId) {
        return false;
    }

    @Override
    protected void executeBindings() {
        synchronized(this) {
            // Clearing the flag is the whole pass here, and it makes hasPendingBindings return
            // false afterwards.
            mDirtyFlags = 0;
        }
    }

    // dirty flag
    private  long mDirtyFlags = 0xffffffffffffffffL;
}
