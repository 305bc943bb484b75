/*
 * Maps the custom single-colour layout's twenty-eight views into the abstract binding. The static
 * table assigns each id a slot from 1 to 27, and mapBindings places the tagged root at 0 and each
 * found view at its slot. The private constructor then casts every slot into its typed field.
 * After that the binding only tracks a dirty flag: invalidateAll sets it and requests a rebind,
 * and executeBindings clears it, because no expressions write to the views.
 */
package com.prilaren.instories.databinding;

import android.util.SparseIntArray;
import android.view.View;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.databinding.DataBindingComponent;

import com.prilaren.instories.R;

/**
 * Binding of layout view_custom_single_color as the data binding compiler would generate it: the root is found by
 * its tag "layout/view_custom_single_color_0", the other views by id.
 */
public class ViewCustomSingleColorBindingImpl extends ViewCustomSingleColorBinding {
    /**
     * No layouts are included, so mapping has no include slots to fill.
     */
    @Nullable
    private static final IncludedLayouts sIncludes = null;
    @Nullable
    private static final SparseIntArray sViewsWithIds;

    static {
        sViewsWithIds = new SparseIntArray();
        // Each slot number here must equal the index cast for the matching field in the private
        // constructor. For example, R.id.et_single_color maps to 3, which is cast to EditText for
        // colorText.
        sViewsWithIds.put(R.id.cl_single_color_container, 1);
        sViewsWithIds.put(R.id.v_single_color, 2);
        sViewsWithIds.put(R.id.et_single_color, 3);
        sViewsWithIds.put(R.id.fl_hex_bg, 4);
        sViewsWithIds.put(R.id.hsv_layer, 5);
        sViewsWithIds.put(R.id.hsv_seek_bar, 6);
        sViewsWithIds.put(R.id.tv_cancel, 7);
        sViewsWithIds.put(R.id.tv_done, 8);
        sViewsWithIds.put(R.id.ll_hex_keyboard_1, 9);
        sViewsWithIds.put(R.id.ll_hex_keyboard_2, 10);
        // The sixteen digit and letter keys take slots 11 to 26 in the order 0 to 9, then a to f.
        sViewsWithIds.put(R.id.btn_0, 11);
        sViewsWithIds.put(R.id.btn_1, 12);
        sViewsWithIds.put(R.id.btn_2, 13);
        sViewsWithIds.put(R.id.btn_3, 14);
        sViewsWithIds.put(R.id.btn_4, 15);
        sViewsWithIds.put(R.id.btn_5, 16);
        sViewsWithIds.put(R.id.btn_6, 17);
        sViewsWithIds.put(R.id.btn_7, 18);
        sViewsWithIds.put(R.id.btn_8, 19);
        sViewsWithIds.put(R.id.btn_9, 20);
        sViewsWithIds.put(R.id.btn_a, 21);
        sViewsWithIds.put(R.id.btn_b, 22);
        sViewsWithIds.put(R.id.btn_c, 23);
        sViewsWithIds.put(R.id.btn_d, 24);
        sViewsWithIds.put(R.id.btn_e, 25);
        sViewsWithIds.put(R.id.btn_f, 26);
        // The delete key takes 27, the highest slot, so the array must be 28 long.
        sViewsWithIds.put(R.id.btn_delete, 27);
    }

    /**
     * All bits start set so the binding counts as pending until invalidateAll sets exactly 0x1.
     */
    private long mDirtyFlags = 0xffffffffffffffffL;

    public ViewCustomSingleColorBindingImpl(@Nullable DataBindingComponent bindingComponent, @NonNull View root) {
        // 28 is the array length: slot 0 for the root plus the 27 id-mapped views.
        this(bindingComponent, root, mapBindings(bindingComponent, root, 28, sIncludes, sViewsWithIds));
    }

    private ViewCustomSingleColorBindingImpl(DataBindingComponent bindingComponent, View root, Object[] bindings) {
        // Each cast must match the view class the layout declares at that slot. A mismatch, such
        // as a different widget at hsv_layer, throws ClassCastException here while the binding is
        // being created.
        super(bindingComponent, root, 0
                , (androidx.constraintlayout.widget.ConstraintLayout) bindings[0]
                , (androidx.constraintlayout.widget.ConstraintLayout) bindings[1]
                , (android.view.View) bindings[2]
                , (android.widget.EditText) bindings[3]
                , (android.view.View) bindings[4]
                , (com.prilaren.instories.panels.color.HSVLayer) bindings[5]
                , (com.prilaren.instories.panels.color.HSVSeekBar) bindings[6]
                , (android.widget.TextView) bindings[7]
                , (android.widget.TextView) bindings[8]
                , (android.widget.LinearLayout) bindings[9]
                , (android.widget.LinearLayout) bindings[10]
                , (android.widget.TextView) bindings[11]
                , (android.widget.TextView) bindings[12]
                , (android.widget.TextView) bindings[13]
                , (android.widget.TextView) bindings[14]
                , (android.widget.TextView) bindings[15]
                , (android.widget.TextView) bindings[16]
                , (android.widget.TextView) bindings[17]
                , (android.widget.TextView) bindings[18]
                , (android.widget.TextView) bindings[19]
                , (android.widget.TextView) bindings[20]
                , (android.widget.TextView) bindings[21]
                , (android.widget.TextView) bindings[22]
                , (android.widget.TextView) bindings[23]
                , (android.widget.TextView) bindings[24]
                , (android.widget.TextView) bindings[25]
                , (android.widget.TextView) bindings[26]
                , (android.widget.ImageView) bindings[27]);
        // Clears the layout tag used to find the root, then attaches this binding to the root
        // view.
        this.rootLayout.setTag(null);
        setRootTag(root);
        // Runs after super has stored every field, so a rebind triggered here sees all views set.
        invalidateAll();
    }

    @Override
    public void invalidateAll() {
        synchronized (this) {
            // Narrows the initial all-ones value to the one bit this binding uses.
            mDirtyFlags = 0x1L;
        }
        requestRebind();
    }

    @Override
    public boolean hasPendingBindings() {
        synchronized (this) {
            // Any nonzero value means executeBindings has not run since the last invalidation.
            return mDirtyFlags != 0;
        }
    }

    @Override
    public boolean setVariable(int variableId, @Nullable Object variable) {
        // Returns true for any id without storing the value, because no view depends on a
        // variable.
        return true;
    }

    @Override
    protected boolean onFieldChange(int localFieldId, Object object, int fieldId) {
        // No observables are watched, so this never requests a rebind.
        return false;
    }

    @Override
    protected void executeBindings() {
        synchronized (this) {
            // The only work is resetting the flags, which ends the pending state.
            mDirtyFlags = 0;
        }
    }
}
