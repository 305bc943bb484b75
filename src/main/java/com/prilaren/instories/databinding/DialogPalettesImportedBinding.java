/*
 * Exposes the demonstration image and the two text views of the dialog_palettes_imported layout,
 * and offers static helpers to inflate it or bind a view already inflated from it. Inflating goes
 * through ViewDataBinding.inflateInternal with this layout id, binding goes through bind, and each
 * result is cast to this type. The two helpers without a component argument supply
 * DataBindingUtil's default component.
 */
package com.prilaren.instories.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.databinding.DataBindingUtil;
import androidx.databinding.ViewDataBinding;

import com.prilaren.instories.R;

public abstract class DialogPalettesImportedBinding extends ViewDataBinding {

    @NonNull
    public final ImageView demonstrationImage;

    @NonNull
    public final TextView descriptionText;

    @NonNull
    public final TextView getItText;

    /**
     * Keeps the three views a subclass located; the root is not among them, so this type holds no
     * root field.
     */
    protected DialogPalettesImportedBinding(Object _bindingComponent, View _root, int _localFieldCount
        , ImageView demonstrationImage, TextView descriptionText, TextView getItText
    ) {
        super(_bindingComponent, _root, _localFieldCount);
        this.demonstrationImage = demonstrationImage;
        this.descriptionText = descriptionText;
        this.getItText = getItText;
    }

    @NonNull
    public static DialogPalettesImportedBinding inflateDefault(@NonNull LayoutInflater inflater) {
        return inflateNoParent(inflater, DataBindingUtil.getDefaultComponent());
    }
    @NonNull
    public static DialogPalettesImportedBinding inflateWithParent(@NonNull LayoutInflater inflater,
        @Nullable ViewGroup parent, boolean attachToParent) {
        return inflateWithComponent(inflater, parent, attachToParent, DataBindingUtil.getDefaultComponent());
    }
    @Deprecated
    @NonNull
    public static DialogPalettesImportedBinding inflateNoParent(@NonNull LayoutInflater inflater,
        @Nullable Object component) {
        return (DialogPalettesImportedBinding)ViewDataBinding.inflateInternal(inflater, R.layout.dialog_palettes_imported, null, false, component);
    }

    @Deprecated
    @NonNull
    public static DialogPalettesImportedBinding inflateWithComponent(@NonNull LayoutInflater inflater,
        @Nullable ViewGroup parent, boolean attachToParent, @Nullable Object component) {
        return (DialogPalettesImportedBinding)ViewDataBinding.inflateInternal(inflater, R.layout.dialog_palettes_imported, parent, attachToParent, component);
    }
    /**
     * Binds a view already inflated from dialog_palettes_imported instead of inflating a new one.
     */
    public static DialogPalettesImportedBinding bindDefault(@NonNull View view) {
        return bindWithComponent(view, DataBindingUtil.getDefaultComponent());
    }
    @Deprecated
    public static DialogPalettesImportedBinding bindWithComponent(@NonNull View view, @Nullable Object component) {
        return (DialogPalettesImportedBinding)bind(component, view, R.layout.dialog_palettes_imported);
    }
}
