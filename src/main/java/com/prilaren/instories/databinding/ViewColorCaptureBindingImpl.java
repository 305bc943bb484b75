/*
 * Connects the color capture view layout: it finds 40 views by id plus the root, and passes them,
 * cast to their widget types, to the superclass constructor. These include a CircleStrokeView and
 * a ColorCapturePresetView. The static table assigns slots, mapBindings fills 41 slots with the
 * root at slot 0, and the private constructor reads them back out. There are no variables or
 * observed fields, so invalidateAll, executeBindings and hasPendingBindings only set, clear and
 * test mDirtyFlags.
 */
package com.prilaren.instories.databinding;

import android.view.View;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.databinding.ViewDataBinding;

import com.prilaren.instories.R;

public class ViewColorCaptureBindingImpl extends ViewColorCaptureBinding  {

    @Nullable
    private static final ViewDataBinding.IncludedLayouts sIncludes = null;
    /**
     * The four palette entries each take five consecutive slots (color, border frame, border, edit
     * icon, text), so entry n starts at slot 2 + 5(n - 1); for example, entry 3 starts at slot 12
     * with v_color_3. Preset views take slots 36 to 39, and the preset view widget takes slot 40.
     */
    @Nullable
    private static final android.util.SparseIntArray sViewsWithIds;
    static {
        sViewsWithIds = new android.util.SparseIntArray();
        sViewsWithIds.put(R.id.ll_palette, 1);
        sViewsWithIds.put(R.id.v_color_1, 2);
        sViewsWithIds.put(R.id.fl_border_1, 3);
        sViewsWithIds.put(R.id.v_border_1, 4);
        sViewsWithIds.put(R.id.iv_edit_1, 5);
        sViewsWithIds.put(R.id.tv_color_1, 6);
        sViewsWithIds.put(R.id.v_color_2, 7);
        sViewsWithIds.put(R.id.fl_border_2, 8);
        sViewsWithIds.put(R.id.v_border_2, 9);
        sViewsWithIds.put(R.id.iv_edit_2, 10);
        sViewsWithIds.put(R.id.tv_color_2, 11);
        sViewsWithIds.put(R.id.v_color_3, 12);
        sViewsWithIds.put(R.id.fl_border_3, 13);
        sViewsWithIds.put(R.id.v_border_3, 14);
        sViewsWithIds.put(R.id.iv_edit_3, 15);
        sViewsWithIds.put(R.id.tv_color_3, 16);
        sViewsWithIds.put(R.id.v_color_4, 17);
        sViewsWithIds.put(R.id.fl_border_4, 18);
        sViewsWithIds.put(R.id.v_border_4, 19);
        sViewsWithIds.put(R.id.iv_edit_4, 20);
        sViewsWithIds.put(R.id.tv_color_4, 21);
        sViewsWithIds.put(R.id.ll_add, 22);
        sViewsWithIds.put(R.id.iv_add, 23);
        sViewsWithIds.put(R.id.tv_preset, 24);
        sViewsWithIds.put(R.id.iv_content, 25);
        sViewsWithIds.put(R.id.cl_center_operation, 26);
        sViewsWithIds.put(R.id.iv_take_photo, 27);
        sViewsWithIds.put(R.id.iv_select_photo, 28);
        sViewsWithIds.put(R.id.cl_color_capture, 29);
        sViewsWithIds.put(R.id.circle_stroke_view, 30);
        sViewsWithIds.put(R.id.cl_right_operation, 31);
        sViewsWithIds.put(R.id.iv_right_take_photo, 32);
        sViewsWithIds.put(R.id.iv_right_select_photo, 33);
        sViewsWithIds.put(R.id.iv_right_color_absorption, 34);
        sViewsWithIds.put(R.id.ll_preset, 35);
        sViewsWithIds.put(R.id.v_preset_1, 36);
        sViewsWithIds.put(R.id.v_preset_2, 37);
        sViewsWithIds.put(R.id.v_preset_3, 38);
        sViewsWithIds.put(R.id.v_preset_4, 39);
        sViewsWithIds.put(R.id.color_capture_preset_view, 40);
    }

    public ViewColorCaptureBindingImpl(@Nullable androidx.databinding.DataBindingComponent bindingComponent, @NonNull View root) {
        // The 41 is the root plus the 40 table entries. The count must grow with the table, or
        // slots past the end are not filled.
        this(bindingComponent, root, mapBindings(bindingComponent, root, 41, sIncludes, sViewsWithIds));
    }
    private ViewColorCaptureBindingImpl(androidx.databinding.DataBindingComponent bindingComponent, View root, Object[] bindings) {
        // The order follows the superclass constructor: CircleStrokeView from slot 30 comes first,
        // and the root from slot 0 is passed among the ConstraintLayouts. A layout change that
        // swaps a widget type under one of these ids makes its cast throw ClassCastException.
        super(bindingComponent, root, 0
            , (com.welmerel.hgy.view.CircleStrokeView) bindings[30]
            , (androidx.constraintlayout.widget.ConstraintLayout) bindings[26]
            , (androidx.constraintlayout.widget.ConstraintLayout) bindings[29]
            , (androidx.constraintlayout.widget.ConstraintLayout) bindings[31]
            , (androidx.constraintlayout.widget.ConstraintLayout) bindings[0]
            , (com.prilaren.instories.widget.colorcapture.ColorCapturePresetView) bindings[40]
            , (android.widget.FrameLayout) bindings[3]
            , (android.widget.FrameLayout) bindings[8]
            , (android.widget.FrameLayout) bindings[13]
            , (android.widget.FrameLayout) bindings[18]
            , (android.widget.ImageView) bindings[23]
            , (android.widget.ImageView) bindings[25]
            , (android.widget.ImageView) bindings[5]
            , (android.widget.ImageView) bindings[10]
            , (android.widget.ImageView) bindings[15]
            , (android.widget.ImageView) bindings[20]
            , (android.widget.ImageView) bindings[34]
            , (android.widget.ImageView) bindings[33]
            , (android.widget.ImageView) bindings[32]
            , (android.widget.ImageView) bindings[28]
            , (android.widget.ImageView) bindings[27]
            , (android.widget.RelativeLayout) bindings[22]
            , (android.widget.LinearLayout) bindings[1]
            , (android.widget.LinearLayout) bindings[35]
            , (android.widget.TextView) bindings[6]
            , (android.widget.TextView) bindings[11]
            , (android.widget.TextView) bindings[16]
            , (android.widget.TextView) bindings[21]
            , (android.widget.TextView) bindings[24]
            , (android.view.View) bindings[4]
            , (android.view.View) bindings[9]
            , (android.view.View) bindings[14]
            , (android.view.View) bindings[19]
            , (android.view.View) bindings[2]
            , (android.view.View) bindings[7]
            , (android.view.View) bindings[12]
            , (android.view.View) bindings[17]
            , (android.view.View) bindings[36]
            , (android.view.View) bindings[37]
            , (android.view.View) bindings[38]
            , (android.view.View) bindings[39]
            );
        // Clears rootLayout's tag; setRootTag then stores this binding on root.
        this.rootLayout.setTag(null);
        setRootTag(root);
        // The first pass scheduled here only clears the flags, since no expressions touch the
        // views.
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
            // Stays true from construction until the first executeBindings pass has run.
            if (mDirtyFlags != 0) {
                return true;
            }
        }
        return false;
    }

    @Override
    public boolean setVariable(int variableId, @Nullable Object variable)  {
        // No variables exist, so every variableId is accepted without storing anything.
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
            mDirtyFlags = 0;
        }
    }
    // dirty flag
    private  long mDirtyFlags = 0xffffffffffffffffL;
}
