/*
 * Exposes the views of the custom single-colour layout as final fields: a colour preview, an
 * editable text, a hex background, an HSVLayer and HSVSeekBar pair, cancel and done texts, two
 * rows of keys and a delete image. The subclass passes all of them in the order it casts them from
 * the mapped bindings, and the constructor only stores them. Callers therefore reach every view
 * without findViewById.
 */
package com.prilaren.instories.databinding;

import android.view.View;

import androidx.annotation.NonNull;
import androidx.databinding.ViewDataBinding;

/**
 * Binding of the views of layout view_custom_single_color.
 */
public abstract class ViewCustomSingleColorBinding extends ViewDataBinding {
    /**
     * The layout root. The subclass clears its tag after mapping.
     */
    @NonNull
    public final androidx.constraintlayout.widget.ConstraintLayout rootLayout;

    @NonNull
    public final androidx.constraintlayout.widget.ConstraintLayout containerLayout;

    /**
     * Typed as a plain View, so only View methods are available on it without a cast.
     */
    @NonNull
    public final android.view.View colorView;

    /**
     * The only editable widget among these fields.
     */
    @NonNull
    public final android.widget.EditText colorText;

    @NonNull
    public final android.view.View hexBackground;

    /**
     * These are custom view classes cast directly from the mapped slot, so the layout must declare
     * exactly these types at hsv_layer and hsv_seek_bar, or construction fails with
     * ClassCastException.
     */
    @NonNull
    public final com.prilaren.instories.panels.color.HSVLayer hsvLayer;

    @NonNull
    public final com.prilaren.instories.panels.color.HSVSeekBar hsvSeekBar;

    @NonNull
    public final android.widget.TextView cancelText;

    @NonNull
    public final android.widget.TextView doneText;

    /**
     * Two LinearLayout rows, mapped from ll_hex_keyboard_1 and ll_hex_keyboard_2 at slots 9 and
     * 10.
     */
    @NonNull
    public final android.widget.LinearLayout keyboardLayout1;

    @NonNull
    public final android.widget.LinearLayout keyboardLayout2;

    /**
     * key0 to key9 and keyA to keyF are sixteen TextViews mapped from btn_0 to btn_9 and btn_a to
     * btn_f, in that order, at slots 11 to 26.
     */
    @NonNull
    public final android.widget.TextView key0;

    @NonNull
    public final android.widget.TextView key1;

    @NonNull
    public final android.widget.TextView key2;

    @NonNull
    public final android.widget.TextView key3;

    @NonNull
    public final android.widget.TextView key4;

    @NonNull
    public final android.widget.TextView key5;

    @NonNull
    public final android.widget.TextView key6;

    @NonNull
    public final android.widget.TextView key7;

    @NonNull
    public final android.widget.TextView key8;

    @NonNull
    public final android.widget.TextView key9;

    @NonNull
    public final android.widget.TextView keyA;

    @NonNull
    public final android.widget.TextView keyB;

    @NonNull
    public final android.widget.TextView keyC;

    @NonNull
    public final android.widget.TextView keyD;

    @NonNull
    public final android.widget.TextView keyE;

    @NonNull
    public final android.widget.TextView keyF;

    /**
     * An ImageView rather than a TextView, mapped from btn_delete at the last slot, 27.
     */
    @NonNull
    public final android.widget.ImageView deleteKey;

    /**
     * Twenty-eight views arrive in slot order 0 to 27 and are stored unchanged. Reordering these
     * parameters without changing the subclass's casts would put views into the wrong fields, or
     * throw where the types differ.
     */
    protected ViewCustomSingleColorBinding(Object _bindingComponent, View _root, int _localFieldCount
        , androidx.constraintlayout.widget.ConstraintLayout rootLayout
        , androidx.constraintlayout.widget.ConstraintLayout containerLayout
        , android.view.View colorView
        , android.widget.EditText colorText
        , android.view.View hexBackground
        , com.prilaren.instories.panels.color.HSVLayer hsvLayer
        , com.prilaren.instories.panels.color.HSVSeekBar hsvSeekBar
        , android.widget.TextView cancelText
        , android.widget.TextView doneText
        , android.widget.LinearLayout keyboardLayout1
        , android.widget.LinearLayout keyboardLayout2
        , android.widget.TextView key0
        , android.widget.TextView key1
        , android.widget.TextView key2
        , android.widget.TextView key3
        , android.widget.TextView key4
        , android.widget.TextView key5
        , android.widget.TextView key6
        , android.widget.TextView key7
        , android.widget.TextView key8
        , android.widget.TextView key9
        , android.widget.TextView keyA
        , android.widget.TextView keyB
        , android.widget.TextView keyC
        , android.widget.TextView keyD
        , android.widget.TextView keyE
        , android.widget.TextView keyF
        , android.widget.ImageView deleteKey) {
        super(_bindingComponent, _root, _localFieldCount);
        this.rootLayout = rootLayout;
        this.containerLayout = containerLayout;
        this.colorView = colorView;
        this.colorText = colorText;
        this.hexBackground = hexBackground;
        this.hsvLayer = hsvLayer;
        this.hsvSeekBar = hsvSeekBar;
        this.cancelText = cancelText;
        this.doneText = doneText;
        this.keyboardLayout1 = keyboardLayout1;
        this.keyboardLayout2 = keyboardLayout2;
        this.key0 = key0;
        this.key1 = key1;
        this.key2 = key2;
        this.key3 = key3;
        this.key4 = key4;
        this.key5 = key5;
        this.key6 = key6;
        this.key7 = key7;
        this.key8 = key8;
        this.key9 = key9;
        this.keyA = keyA;
        this.keyB = keyB;
        this.keyC = keyC;
        this.keyD = keyD;
        this.keyE = keyE;
        this.keyF = keyF;
        this.deleteKey = deleteKey;
    }
}
