/*
 * Concrete binding for activity_color_capture. A static table assigns nine view ids to slots 1
 * through 9, and ViewDataBinding.mapBindings fills a ten-slot array with slot 0 for the root. The
 * private constructor then casts each slot into the parent's fields. The layout has no variables
 * or observed fields, so the dirty flag only tracks whether a rebind is pending, and
 * executeBindings just clears it.
 */
package com.prilaren.instories.databinding;

import android.util.SparseIntArray;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.databinding.DataBindingComponent;
import androidx.databinding.ViewDataBinding;
import androidx.viewpager.widget.ViewPager;

import com.prilaren.instories.R;

public class ActivityColorCaptureBindingImpl extends ActivityColorCaptureBinding {

    @Nullable
    private static final ViewDataBinding.IncludedLayouts sIncludes;
    @Nullable
    private static final SparseIntArray sViewsWithIds;

    private long mDirtyFlags = -1L;

    static {
        sIncludes = null;
        // These slot numbers decide which array index each view lands in. For example, view_pager
        // maps to 4, so bindings[4] becomes viewPager.
        sViewsWithIds = new SparseIntArray();
        sViewsWithIds.put(R.id.iv_back, 1);
        sViewsWithIds.put(R.id.tv_title, 2);
        sViewsWithIds.put(R.id.ll_import, 3);
        sViewsWithIds.put(R.id.view_pager, 4);
        sViewsWithIds.put(R.id.ll_bottom, 5);
        sViewsWithIds.put(R.id.tv_capture, 6);
        sViewsWithIds.put(R.id.v_bottom_divide_line, 7);
        sViewsWithIds.put(R.id.tv_palette, 8);
        sViewsWithIds.put(R.id.fl_pop_container, 9);
    }

    public ActivityColorCaptureBindingImpl(@Nullable DataBindingComponent bindingComponent, @NonNull View root) {
        // Size 10 covers the root at index 0 plus the nine mapped ids.
        this(bindingComponent, root, ViewDataBinding.mapBindings(bindingComponent, root, 10, sIncludes, sViewsWithIds));
    }

    private ActivityColorCaptureBindingImpl(DataBindingComponent bindingComponent, View root, Object[] bindings) {
        super(bindingComponent, root, 0
                , (ConstraintLayout) bindings[0]
                , (FrameLayout) bindings[9]
                , (ImageView) bindings[1]
                , (LinearLayout) bindings[5]
                , (LinearLayout) bindings[3]
                , (TextView) bindings[6]
                , (TextView) bindings[8]
                , (TextView) bindings[2]
                , (View) bindings[7]
                , (ViewPager) bindings[4]
        );
        // Clears the root layout's tag and records this binding on the root view. The call to
        // invalidateAll then schedules the first bind after construction.
        this.rootLayout.setTag(null);
        setRootTag(root);
        invalidateAll();
    }

    @Override
    public void invalidateAll() {
        synchronized(this) {
                // Any nonzero value marks a pending rebind, and hasPendingBindings tests only for
                // nonzero. The field is guarded by this object's lock so the three methods that
                // touch it see one consistent value.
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
    public boolean setVariable(int variableId, @Nullable Object variable) {
        boolean variableSet = true;
        return variableSet;
    }

    @Override
    protected boolean onFieldChange(int localFieldId, Object object, int fieldId) {
        // The local field count is 0, so no observable field exists and no change triggers a
        // rebind.
        return false;
    }

    @Override
    protected void executeBindings() {
        synchronized(this) {
            // There is nothing to bind, so execution only clears the pending state under the same
            // lock.
            mDirtyFlags = 0;
        }
    }
}
