/*
 * Connects the color capture edit layout to typed view references: it finds 59 views by id, plus
 * the root, and passes them to the superclass constructor. The static table gives each view id a
 * slot. mapBindings fills a 60-slot array using those slots, with the root at slot 0, and the
 * private constructor reads the slots back out. The layout has no variables and no observed
 * fields, so rebinding only sets and clears mDirtyFlags: invalidateAll sets it and asks for a
 * rebind, executeBindings clears it, and hasPendingBindings reports whether it is still set.
 */
package com.prilaren.instories.databinding;

import android.view.View;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.databinding.ViewDataBinding;

import com.prilaren.instories.R;

public class ActivityColorCaptureEditBindingImpl extends ActivityColorCaptureEditBinding  {

    /**
     * A null value here tells mapBindings that there are no included layouts and so no nested
     * bindings to create.
     */
    @Nullable
    private static final ViewDataBinding.IncludedLayouts sIncludes = null;
    /**
     * Maps each view id to its slot in the array that mapBindings returns. Slots run from 1 to 59,
     * and slot 0 is kept for the root. Adding a view therefore means adding an entry here, raising
     * the 60 in the public constructor and adding a matching cast argument below.
     */
    @Nullable
    private static final android.util.SparseIntArray sViewsWithIds;
    static {
        sViewsWithIds = new android.util.SparseIntArray();
        sViewsWithIds.put(R.id.iv_back, 1);
        sViewsWithIds.put(R.id.tv_palette_name, 2);
        sViewsWithIds.put(R.id.iv_confirm, 3);
        sViewsWithIds.put(R.id.ll_tab, 4);
        sViewsWithIds.put(R.id.fl_picture, 5);
        sViewsWithIds.put(R.id.fl_swatches, 6);
        sViewsWithIds.put(R.id.ll_palette, 7);
        sViewsWithIds.put(R.id.v_color_1, 8);
        sViewsWithIds.put(R.id.v_border_1, 9);
        sViewsWithIds.put(R.id.tv_color_1, 10);
        sViewsWithIds.put(R.id.v_color_2, 11);
        sViewsWithIds.put(R.id.v_border_2, 12);
        sViewsWithIds.put(R.id.tv_color_2, 13);
        sViewsWithIds.put(R.id.v_color_3, 14);
        sViewsWithIds.put(R.id.v_border_3, 15);
        sViewsWithIds.put(R.id.tv_color_3, 16);
        sViewsWithIds.put(R.id.v_color_4, 17);
        sViewsWithIds.put(R.id.v_border_4, 18);
        sViewsWithIds.put(R.id.tv_color_4, 19);
        sViewsWithIds.put(R.id.cl_picture, 20);
        sViewsWithIds.put(R.id.iv_content, 21);
        sViewsWithIds.put(R.id.iv_right_color_absorption, 22);
        sViewsWithIds.put(R.id.cl_color_capture, 23);
        sViewsWithIds.put(R.id.circle_stroke_view, 24);
        sViewsWithIds.put(R.id.ll_preset, 25);
        sViewsWithIds.put(R.id.v_preset_1, 26);
        sViewsWithIds.put(R.id.v_preset_2, 27);
        sViewsWithIds.put(R.id.v_preset_3, 28);
        sViewsWithIds.put(R.id.v_preset_4, 29);
        sViewsWithIds.put(R.id.cl_swatches, 30);
        sViewsWithIds.put(R.id.fl_hex_bg, 31);
        sViewsWithIds.put(R.id.ll_hex, 32);
        sViewsWithIds.put(R.id.tv_color, 33);
        sViewsWithIds.put(R.id.cl_hsv, 34);
        sViewsWithIds.put(R.id.hsv_seek_bar, 35);
        sViewsWithIds.put(R.id.hsv_layer, 36);
        sViewsWithIds.put(R.id.cl_input_hex, 37);
        sViewsWithIds.put(R.id.ll_keyboard_1, 38);
        sViewsWithIds.put(R.id.btn_1, 39);
        sViewsWithIds.put(R.id.btn_2, 40);
        sViewsWithIds.put(R.id.btn_3, 41);
        sViewsWithIds.put(R.id.btn_4, 42);
        sViewsWithIds.put(R.id.btn_5, 43);
        sViewsWithIds.put(R.id.btn_6, 44);
        sViewsWithIds.put(R.id.btn_7, 45);
        sViewsWithIds.put(R.id.btn_8, 46);
        sViewsWithIds.put(R.id.btn_9, 47);
        sViewsWithIds.put(R.id.btn_0, 48);
        sViewsWithIds.put(R.id.ll_keyboard_2, 49);
        sViewsWithIds.put(R.id.btn_a, 50);
        sViewsWithIds.put(R.id.btn_b, 51);
        sViewsWithIds.put(R.id.btn_c, 52);
        sViewsWithIds.put(R.id.btn_d, 53);
        sViewsWithIds.put(R.id.btn_e, 54);
        sViewsWithIds.put(R.id.btn_f, 55);
        sViewsWithIds.put(R.id.btn_delete, 56);
        sViewsWithIds.put(R.id.tv_cancel, 57);
        sViewsWithIds.put(R.id.v_bottom_divide_line, 58);
        sViewsWithIds.put(R.id.tv_done, 59);
    }

    public ActivityColorCaptureEditBindingImpl(@Nullable androidx.databinding.DataBindingComponent bindingComponent, @NonNull View root) {
        // mapBindings walks the view tree under root and fills 60 slots, one for the root and one
        // for each table entry; for example, the view with id btn_0 lands in slot 48.
        this(bindingComponent, root, mapBindings(bindingComponent, root, 60, sIncludes, sViewsWithIds));
    }
    private ActivityColorCaptureEditBindingImpl(androidx.databinding.DataBindingComponent bindingComponent, View root, Object[] bindings) {
        // Slots are cast and passed in the order the superclass constructor takes them, not in
        // slot order: the first view argument is slot 48 (btn_0), then slots 39 to 47 (btn_1 to
        // btn_9). Each cast throws ClassCastException if the layout puts a different widget type
        // under that id. The 0 is the number of locally observed fields.
        super(bindingComponent, root, 0
            , (android.widget.Button) bindings[48]
            , (android.widget.Button) bindings[39]
            , (android.widget.Button) bindings[40]
            , (android.widget.Button) bindings[41]
            , (android.widget.Button) bindings[42]
            , (android.widget.Button) bindings[43]
            , (android.widget.Button) bindings[44]
            , (android.widget.Button) bindings[45]
            , (android.widget.Button) bindings[46]
            , (android.widget.Button) bindings[47]
            , (android.widget.Button) bindings[50]
            , (android.widget.Button) bindings[51]
            , (android.widget.Button) bindings[52]
            , (android.widget.Button) bindings[53]
            , (android.widget.ImageButton) bindings[56]
            , (android.widget.Button) bindings[54]
            , (android.widget.Button) bindings[55]
            , (com.welmerel.hgy.view.CircleStrokeView) bindings[24]
            , (androidx.constraintlayout.widget.ConstraintLayout) bindings[23]
            , (androidx.constraintlayout.widget.ConstraintLayout) bindings[34]
            , (androidx.constraintlayout.widget.ConstraintLayout) bindings[37]
            , (androidx.constraintlayout.widget.ConstraintLayout) bindings[20]
            , (androidx.constraintlayout.widget.ConstraintLayout) bindings[0]
            , (androidx.constraintlayout.widget.ConstraintLayout) bindings[30]
            , (android.widget.FrameLayout) bindings[31]
            , (android.widget.FrameLayout) bindings[5]
            , (android.widget.FrameLayout) bindings[6]
            , (com.prilaren.instories.panels.color.HSVLayer) bindings[36]
            , (com.prilaren.instories.panels.color.HSVSeekBar) bindings[35]
            , (android.widget.ImageView) bindings[1]
            , (android.widget.ImageView) bindings[3]
            , (android.widget.ImageView) bindings[21]
            , (android.widget.ImageView) bindings[22]
            , (android.widget.LinearLayout) bindings[32]
            , (android.widget.LinearLayout) bindings[38]
            , (android.widget.LinearLayout) bindings[49]
            , (android.widget.LinearLayout) bindings[7]
            , (android.widget.LinearLayout) bindings[25]
            , (android.widget.LinearLayout) bindings[4]
            , (android.widget.TextView) bindings[57]
            , (android.widget.TextView) bindings[33]
            , (android.widget.TextView) bindings[10]
            , (android.widget.TextView) bindings[13]
            , (android.widget.TextView) bindings[16]
            , (android.widget.TextView) bindings[19]
            , (android.widget.TextView) bindings[59]
            , (android.widget.TextView) bindings[2]
            , (android.view.View) bindings[9]
            , (android.view.View) bindings[12]
            , (android.view.View) bindings[15]
            , (android.view.View) bindings[18]
            , (android.view.View) bindings[58]
            , (android.view.View) bindings[8]
            , (android.view.View) bindings[11]
            , (android.view.View) bindings[14]
            , (android.view.View) bindings[17]
            , (android.view.View) bindings[26]
            , (android.view.View) bindings[27]
            , (android.view.View) bindings[28]
            , (android.view.View) bindings[29]
            );
        // Clears rootLayout's tag. setRootTag then stores this binding on root, so a later bind or
        // getBinding call on that view can return it.
        this.rootLayout.setTag(null);
        setRootTag(root);
        // At this point the field initializer has already set mDirtyFlags to all ones; this call
        // narrows it to 0x1 and schedules the first binding pass.
        invalidateAll();
    }

    @Override
    public void invalidateAll() {
        // The lock keeps this write from interleaving with the read in hasPendingBindings and the
        // clear in executeBindings.
        synchronized(this) {
                mDirtyFlags = 0x1L;
        }
        // requestRebind schedules executeBindings instead of running it now, so hasPendingBindings
        // stays true until that pass runs.
        requestRebind();
    }

    @Override
    public boolean hasPendingBindings() {
        synchronized(this) {
            // Any nonzero value counts as pending, including the all-ones value the field starts
            // with.
            if (mDirtyFlags != 0) {
                return true;
            }
        }
        return false;
    }

    @Override
    public boolean setVariable(int variableId, @Nullable Object variable)  {
        // The layout declares no variables, so the value is not stored and the result is true for
        // every variableId.
        boolean variableSet = true;
            return variableSet;
    }

    @Override
    protected boolean onFieldChange(int localFieldId, Object object, int fieldId) {
        // There are no observed fields, so no field change reported here causes a rebind.
        return false;
    }

    @Override
    protected void executeBindings() {
        // There are no expressions to apply to the views, so a pass only clears the flags;
        // hasPendingBindings then returns false until invalidateAll sets them again.
        synchronized(this) {
            mDirtyFlags = 0;
        }
    }
    // dirty flag
    private  long mDirtyFlags = 0xffffffffffffffffL;
}
