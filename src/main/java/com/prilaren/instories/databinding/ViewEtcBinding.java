/*
 * Exposes the four views of the view_etc layout as typed final fields and offers static inflate
 * and bind entry points that produce a binding for that layout. Each overload without a component
 * argument passes DataBindingUtil's default component on to the matching overload that takes one.
 * Those overloads hand the layout id to ViewDataBinding.inflateInternal or bind, which build the
 * concrete binding and fill these fields.
 */
package com.prilaren.instories.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.databinding.DataBindingUtil;
import androidx.databinding.ViewDataBinding;

import com.prilaren.instories.R;

public abstract class ViewEtcBinding extends ViewDataBinding {
  @NonNull
  public final ConstraintLayout root;

  @NonNull
  public final ImageView ivTopTouch;

  @NonNull
  public final LinearLayout llTextContainer;

  @NonNull
  public final RelativeLayout rlContainer;

  /**
   * Only stores the views it is given; the subclass finds them in the inflated tree and passes
   * them in.
   */
  protected ViewEtcBinding(Object _bindingComponent, View _root, int _localFieldCount,
      ConstraintLayout root, ImageView ivTopTouch, LinearLayout llTextContainer,
      RelativeLayout rlContainer) {
    super(_bindingComponent, _root, _localFieldCount);
    this.root = root;
    this.ivTopTouch = ivTopTouch;
    this.llTextContainer = llTextContainer;
    this.rlContainer = rlContainer;
  }

  @NonNull
  public static ViewEtcBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, DataBindingUtil.getDefaultComponent());
  }

  @NonNull
  public static ViewEtcBinding inflate(@NonNull LayoutInflater inflater, @Nullable ViewGroup root,
      boolean attachToRoot) {
    return inflate(inflater, root, attachToRoot, DataBindingUtil.getDefaultComponent());
  }

  @Deprecated
  @NonNull
  public static ViewEtcBinding inflate(@NonNull LayoutInflater inflater, @Nullable ViewGroup root,
      boolean attachToRoot, @Nullable Object component) {
    // With a null root and attachToRoot false, the tree is inflated without being added to any
    // parent.
    return ViewDataBinding.<ViewEtcBinding>inflateInternal(inflater, R.layout.view_etc, root, attachToRoot, component);
  }

  @Deprecated
  @NonNull
  public static ViewEtcBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable Object component) {
    return ViewDataBinding.<ViewEtcBinding>inflateInternal(inflater, R.layout.view_etc, null, false, component);
  }

  public static ViewEtcBinding bind(@NonNull View view) {
    return bind(view, DataBindingUtil.getDefaultComponent());
  }

  @Deprecated
  public static ViewEtcBinding bind(@NonNull View view, @Nullable Object component) {
    // The layout id decides which binding is built, so view should be the root of a view_etc
    // layout for this cast to hold.
    return (ViewEtcBinding)bind(component, view, R.layout.view_etc);
  }
}
