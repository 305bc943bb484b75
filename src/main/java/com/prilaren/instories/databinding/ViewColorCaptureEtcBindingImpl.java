/*
 * Binds a layout with four views and no variables. The public constructor collects the views
 * through mapBindings and passes them to the base constructor. invalidateAll marks the binding
 * dirty and requests a rebind. executeBindings only clears the dirty flags, because there is no
 * data to push into the views.
 */
package com.prilaren.instories.databinding;

import android.util.SparseIntArray;
import android.view.View;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.databinding.DataBindingComponent;

import com.prilaren.instories.R;

/**
 * Binding of layout view_color_capture_etc as the data binding compiler would generate it: the root is found by
 * its tag "layout/view_color_capture_etc_0", the other views by id.
 */
public class ViewColorCaptureEtcBindingImpl extends ViewColorCaptureEtcBinding {
    /**
     * Null because the layout includes no other layouts.
     */
    @Nullable
    private static final IncludedLayouts sIncludes = null;
    @Nullable
    private static final SparseIntArray sViewsWithIds;

    static {
        // Maps each view id to its slot in the bindings array: slots 1 to 3 are filled by id, and
        // slot 0 holds the root.
        sViewsWithIds = new SparseIntArray();
        sViewsWithIds.put(R.id.iv_etc_image, 1);
        sViewsWithIds.put(R.id.rl_etc, 2);
        sViewsWithIds.put(R.id.tv_etc_text, 3);
    }

    /**
     * All bits start set, so hasPendingBindings is true from construction until executeBindings
     * runs.
     */
    private long mDirtyFlags = 0xffffffffffffffffL;

    public ViewColorCaptureEtcBindingImpl(@Nullable DataBindingComponent bindingComponent, @NonNull View root) {
        // The 4 is the size of the bindings array: the root plus the three ids mapped above.
        this(bindingComponent, root, mapBindings(bindingComponent, root, 4, sIncludes, sViewsWithIds));
    }

    private ViewColorCaptureEtcBindingImpl(DataBindingComponent bindingComponent, View root, Object[] bindings) {
        super(bindingComponent, root, 0
                , (androidx.constraintlayout.widget.ConstraintLayout) bindings[0]
                , (android.widget.ImageView) bindings[1]
                , (android.widget.RelativeLayout) bindings[2]
                , (android.widget.TextView) bindings[3]);
        // The root's tag is cleared once the root has been found, and setRootTag then attaches
        // this binding to the root.
        this.rootLayout.setTag(null);
        setRootTag(root);
        invalidateAll();
    }

    @Override
    public void invalidateAll() {
        synchronized (this) {
            // One bit is enough, since this binding has nothing else to track.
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
        // Accepts any variable id and ignores the value, because the layout declares no variables.
        return true;
    }

    @Override
    protected boolean onFieldChange(int localFieldId, Object object, int fieldId) {
        // No observable fields are bound, so a change never triggers a rebind.
        return false;
    }

    @Override
    protected void executeBindings() {
        synchronized (this) {
            // Clearing the flags is the whole of executeBindings, and it ends the pending state.
            mDirtyFlags = 0;
        }
    }
}
