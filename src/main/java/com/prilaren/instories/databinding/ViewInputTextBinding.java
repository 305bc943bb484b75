/*
 * Exposes the six views of the view_input_text layout as typed final fields and offers static
 * inflate and bind entry points that produce a binding for it. Each overload without a component
 * argument passes DataBindingUtil's default component to the matching overload that takes one.
 * Those overloads give the layout id to ViewDataBinding.inflateInternal or bind, which build the
 * concrete binding that fills these fields.
 */
package com.prilaren.instories.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.databinding.DataBindingUtil;
import androidx.databinding.ViewDataBinding;

import com.prilaren.instories.R;

public abstract class ViewInputTextBinding extends ViewDataBinding {
  @NonNull
  public final ConstraintLayout root;

  @NonNull
  public final EditText etInput;

  @NonNull
  public final RelativeLayout rlInput;

  @NonNull
  public final TextView tvCancel;

  @NonNull
  public final TextView tvDone;

  @NonNull
  public final TextView tvTitle;

  /**
   * Parameters come in field order, which differs from the slot order the subclass uses, so the
   * subclass maps each slot to its parameter explicitly.
   */
  protected ViewInputTextBinding(Object _bindingComponent, View _root, int _localFieldCount,
      ConstraintLayout root, EditText etInput, RelativeLayout rlInput, TextView tvCancel,
      TextView tvDone, TextView tvTitle) {
    super(_bindingComponent, _root, _localFieldCount);
    this.root = root;
    this.etInput = etInput;
    this.rlInput = rlInput;
    this.tvCancel = tvCancel;
    this.tvDone = tvDone;
    this.tvTitle = tvTitle;
  }

  @NonNull
  public static ViewInputTextBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, DataBindingUtil.getDefaultComponent());
  }

  @NonNull
  public static ViewInputTextBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup root, boolean attachToRoot) {
    return inflate(inflater, root, attachToRoot, DataBindingUtil.getDefaultComponent());
  }

  @Deprecated
  @NonNull
  public static ViewInputTextBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup root, boolean attachToRoot, @Nullable Object component) {
    // A non-null root supplies layout parameters; the view is added to it only when attachToRoot
    // is true.
    return ViewDataBinding.<ViewInputTextBinding>inflateInternal(inflater, R.layout.view_input_text, root, attachToRoot, component);
  }

  @Deprecated
  @NonNull
  public static ViewInputTextBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable Object component) {
    // Inflates without a parent, so the caller must add the returned root view to a hierarchy
    // itself.
    return ViewDataBinding.<ViewInputTextBinding>inflateInternal(inflater, R.layout.view_input_text, null, false, component);
  }

  public static ViewInputTextBinding bind(@NonNull View view) {
    return bind(view, DataBindingUtil.getDefaultComponent());
  }

  @Deprecated
  public static ViewInputTextBinding bind(@NonNull View view, @Nullable Object component) {
    // The layout id selects the binding that is built, so view should be the root of a
    // view_input_text layout for this cast to hold.
    return (ViewInputTextBinding)bind(component, view, R.layout.view_input_text);
  }
}
