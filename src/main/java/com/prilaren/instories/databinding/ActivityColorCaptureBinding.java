/*
 * Gives typed access to the views of layout activity_color_capture through final fields that a
 * concrete subclass fills once in the constructor. Every inflate overload ends in
 * ViewDataBinding.inflateInternal with that layout id, and both bind overloads end in
 * ViewDataBinding.bind. The overloads without a component argument pass
 * DataBindingUtil.getDefaultComponent(). The class is abstract and its constructor protected, so
 * callers obtain instances through these static factories.
 */
package com.prilaren.instories.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.databinding.DataBindingUtil;
import androidx.databinding.ViewDataBinding;
import androidx.viewpager.widget.ViewPager;

import com.prilaren.instories.R;

public abstract class ActivityColorCaptureBinding extends ViewDataBinding {
  @NonNull
  public final ConstraintLayout rootLayout;

  @NonNull
  public final FrameLayout popContainer;

  @NonNull
  public final ImageView backImage;

  @NonNull
  public final LinearLayout bottomLayout;

  @NonNull
  public final LinearLayout importLayout;

  @NonNull
  public final TextView captureText;

  @NonNull
  public final TextView paletteText;

  @NonNull
  public final TextView titleText;

  @NonNull
  public final View bottomDivider;

  @NonNull
  public final ViewPager viewPager;

  /**
   * Takes each view already located by the subclass. Arguments of the same type, such as the three
   * TextViews, can be swapped without a compile error, so argument order must match the field each
   * one feeds.
   */
  protected ActivityColorCaptureBinding(Object _bindingComponent, View _root, int _localFieldCount,
      ConstraintLayout rootLayout, FrameLayout popContainer, ImageView backImage,
      LinearLayout bottomLayout, LinearLayout importLayout, TextView captureText,
      TextView paletteText, TextView titleText, View bottomDivider, ViewPager viewPager) {
    super(_bindingComponent, _root, _localFieldCount);
    this.rootLayout = rootLayout;
    this.popContainer = popContainer;
    this.backImage = backImage;
    this.bottomLayout = bottomLayout;
    this.importLayout = importLayout;
    this.captureText = captureText;
    this.paletteText = paletteText;
    this.titleText = titleText;
    this.bottomDivider = bottomDivider;
    this.viewPager = viewPager;
  }

  @NonNull
  public static ActivityColorCaptureBinding inflate(@NonNull LayoutInflater inflater) {
    // Inflates without a parent, routed through the overload that takes a component.
    return inflate(inflater, DataBindingUtil.getDefaultComponent());
  }

  @NonNull
  public static ActivityColorCaptureBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup group, boolean attachToParent) {
    // Inflates under group and attaches only when attachToParent is true.
    return inflate(inflater, group, attachToParent, DataBindingUtil.getDefaultComponent());
  }

  @Deprecated
  @NonNull
  public static ActivityColorCaptureBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup group, boolean attachToParent, @Nullable Object component) {
    // Both deprecated overloads pass the layout id directly, so this binding only fits
    // activity_color_capture.
    return ViewDataBinding.<ActivityColorCaptureBinding>inflateInternal(inflater, R.layout.activity_color_capture, group, attachToParent, component);
  }

  @Deprecated
  @NonNull
  public static ActivityColorCaptureBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable Object component) {
    // Inflates with a null parent and no attachment, so no parent layout parameters are applied to
    // the root.
    return ViewDataBinding.<ActivityColorCaptureBinding>inflateInternal(inflater, R.layout.activity_color_capture, null, false, component);
  }

  public static ActivityColorCaptureBinding bind(@NonNull View view) {
    // Binds an already inflated view, which must come from activity_color_capture.
    return bind(view, DataBindingUtil.getDefaultComponent());
  }

  @Deprecated
  public static ActivityColorCaptureBinding bind(@NonNull View view, @Nullable Object component) {
    // Casts the result of ViewDataBinding.bind to this type; this deprecated form lets the caller
    // choose the component.
    return (ActivityColorCaptureBinding)ViewDataBinding.bind(component, view, R.layout.activity_color_capture);
  }
}
