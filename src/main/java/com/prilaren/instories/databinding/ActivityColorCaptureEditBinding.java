/*
 * Gives typed access to the views of layout activity_color_capture_edit: buttons, an ImageButton,
 * a CircleStrokeView, containers, frames, an HSVLayer, an HSVSeekBar, images, linear layouts,
 * texts and dividers. A subclass passes every view to the protected constructor, which stores each
 * one in a final field. Inflate overloads end in ViewDataBinding.inflateInternal with that layout
 * id, and bind overloads end in ViewDataBinding.bind. The overloads without a component use
 * DataBindingUtil.getDefaultComponent().
 */
package com.prilaren.instories.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.databinding.DataBindingUtil;
import androidx.databinding.ViewDataBinding;

import com.prilaren.instories.R;
import com.prilaren.instories.panels.color.HSVLayer;
import com.prilaren.instories.panels.color.HSVSeekBar;
import com.welmerel.hgy.view.CircleStrokeView;

public abstract class ActivityColorCaptureEditBinding extends ViewDataBinding {
  /**
   * Buttons are named by position only; the layout, not these names, decides which widget each one
   * is.
   */
  @NonNull
  public final Button firstButton;

  @NonNull
  public final Button secondButton;

  @NonNull
  public final Button thirdButton;

  @NonNull
  public final Button fourthButton;

  @NonNull
  public final Button fifthButton;

  @NonNull
  public final Button sixthButton;

  @NonNull
  public final Button seventhButton;

  @NonNull
  public final Button eighthButton;

  @NonNull
  public final Button ninthButton;

  @NonNull
  public final Button tenthButton;

  @NonNull
  public final Button eleventhButton;

  @NonNull
  public final Button twelfthButton;

  @NonNull
  public final Button thirteenthButton;

  @NonNull
  public final Button fourteenthButton;

  /**
   * Declared, and passed to the constructor, between fourteenthButton and fifteenthButton. As a
   * result, the sixteen Button arguments are not contiguous.
   */
  @NonNull
  public final ImageButton imageButton;

  @NonNull
  public final Button fifteenthButton;

  @NonNull
  public final Button sixteenthButton;

  /**
   * Typed as CircleStrokeView, so the view supplied here must be of that class or a subclass of
   * it.
   */
  @NonNull
  public final CircleStrokeView strokeCircle;

  /**
   * The six containers are ConstraintLayouts; hexPreviewContainer and rootLayout take the third
   * and fifth positions in this group.
   */
  @NonNull
  public final ConstraintLayout firstContainer;

  @NonNull
  public final ConstraintLayout secondContainer;

  @NonNull
  public final ConstraintLayout hexPreviewContainer;

  @NonNull
  public final ConstraintLayout fourthContainer;

  /**
   * Held apart from the root passed to the superclass constructor; the subclass decides which view
   * fills it.
   */
  @NonNull
  public final ConstraintLayout rootLayout;

  @NonNull
  public final ConstraintLayout sixthContainer;

  /**
   * The three FrameLayouts are each set only in the constructor.
   */
  @NonNull
  public final FrameLayout firstFrame;

  @NonNull
  public final FrameLayout secondFrame;

  @NonNull
  public final FrameLayout thirdFrame;

  /**
   * Holds a view of the app's HSVLayer type from the color panel package. The argument must
   * already be of that type when the subclass calls the constructor.
   */
  @NonNull
  public final HSVLayer hsvLayer;

  /**
   * Likewise typed to the app's color panel class HSVSeekBar rather than to a platform widget.
   */
  @NonNull
  public final HSVSeekBar hsvSeekBar;

  /**
   * Four ImageViews, kept separate from the ImageButton above.
   */
  @NonNull
  public final ImageView firstImage;

  @NonNull
  public final ImageView secondImage;

  @NonNull
  public final ImageView thirdImage;

  @NonNull
  public final ImageView fourthImage;

  /**
   * Six LinearLayouts, assigned by the constructor in declaration order.
   */
  @NonNull
  public final LinearLayout firstLinear;

  @NonNull
  public final LinearLayout secondLinear;

  @NonNull
  public final LinearLayout thirdLinear;

  @NonNull
  public final LinearLayout fourthLinear;

  @NonNull
  public final LinearLayout fifthLinear;

  @NonNull
  public final LinearLayout sixthLinear;

  /**
   * Eight TextViews; as with the buttons, their ordinal names say nothing about their content.
   */
  @NonNull
  public final TextView firstText;

  @NonNull
  public final TextView secondText;

  @NonNull
  public final TextView thirdText;

  @NonNull
  public final TextView fourthText;

  @NonNull
  public final TextView fifthText;

  @NonNull
  public final TextView sixthText;

  @NonNull
  public final TextView seventhText;

  @NonNull
  public final TextView eighthText;

  /**
   * Thirteen views typed only as View, so any view class in the layout can fill them.
   */
  @NonNull
  public final View firstDivider;

  @NonNull
  public final View secondDivider;

  @NonNull
  public final View thirdDivider;

  @NonNull
  public final View fourthDivider;

  @NonNull
  public final View fifthDivider;

  @NonNull
  public final View sixthDivider;

  @NonNull
  public final View seventhDivider;

  @NonNull
  public final View eighthDivider;

  @NonNull
  public final View ninthDivider;

  @NonNull
  public final View tenthDivider;

  @NonNull
  public final View eleventhDivider;

  @NonNull
  public final View twelfthDivider;

  @NonNull
  public final View thirteenthDivider;

  /**
   * Assigns each argument to the field of the same name and does nothing more. Many arguments
   * share a type, such as the sixteen Buttons, so a swapped pair still compiles but binds the
   * wrong widget. Callers must keep this exact order.
   */
  protected ActivityColorCaptureEditBinding(Object _bindingComponent, View _root,
      int _localFieldCount, Button firstButton, Button secondButton, Button thirdButton,
      Button fourthButton, Button fifthButton, Button sixthButton, Button seventhButton,
      Button eighthButton, Button ninthButton, Button tenthButton, Button eleventhButton,
      Button twelfthButton, Button thirteenthButton, Button fourteenthButton,
      ImageButton imageButton, Button fifteenthButton, Button sixteenthButton,
      CircleStrokeView strokeCircle, ConstraintLayout firstContainer,
      ConstraintLayout secondContainer, ConstraintLayout hexPreviewContainer,
      ConstraintLayout fourthContainer, ConstraintLayout rootLayout,
      ConstraintLayout sixthContainer, FrameLayout firstFrame, FrameLayout secondFrame,
      FrameLayout thirdFrame, HSVLayer hsvLayer, HSVSeekBar hsvSeekBar, ImageView firstImage,
      ImageView secondImage, ImageView thirdImage, ImageView fourthImage, LinearLayout firstLinear,
      LinearLayout secondLinear, LinearLayout thirdLinear, LinearLayout fourthLinear,
      LinearLayout fifthLinear, LinearLayout sixthLinear, TextView firstText, TextView secondText,
      TextView thirdText, TextView fourthText, TextView fifthText, TextView sixthText,
      TextView seventhText, TextView eighthText, View firstDivider, View secondDivider,
      View thirdDivider, View fourthDivider, View fifthDivider, View sixthDivider,
      View seventhDivider, View eighthDivider, View ninthDivider, View tenthDivider,
      View eleventhDivider, View twelfthDivider, View thirteenthDivider) {
    // Must run first, because Java requires the superclass call before any field assignment.
    super(_bindingComponent, _root, _localFieldCount);
    this.firstButton = firstButton;
    this.secondButton = secondButton;
    this.thirdButton = thirdButton;
    this.fourthButton = fourthButton;
    this.fifthButton = fifthButton;
    this.sixthButton = sixthButton;
    this.seventhButton = seventhButton;
    this.eighthButton = eighthButton;
    this.ninthButton = ninthButton;
    this.tenthButton = tenthButton;
    this.eleventhButton = eleventhButton;
    this.twelfthButton = twelfthButton;
    this.thirteenthButton = thirteenthButton;
    this.fourteenthButton = fourteenthButton;
    this.imageButton = imageButton;
    this.fifteenthButton = fifteenthButton;
    this.sixteenthButton = sixteenthButton;
    this.strokeCircle = strokeCircle;
    this.firstContainer = firstContainer;
    this.secondContainer = secondContainer;
    this.hexPreviewContainer = hexPreviewContainer;
    this.fourthContainer = fourthContainer;
    this.rootLayout = rootLayout;
    this.sixthContainer = sixthContainer;
    this.firstFrame = firstFrame;
    this.secondFrame = secondFrame;
    this.thirdFrame = thirdFrame;
    this.hsvLayer = hsvLayer;
    this.hsvSeekBar = hsvSeekBar;
    this.firstImage = firstImage;
    this.secondImage = secondImage;
    this.thirdImage = thirdImage;
    this.fourthImage = fourthImage;
    this.firstLinear = firstLinear;
    this.secondLinear = secondLinear;
    this.thirdLinear = thirdLinear;
    this.fourthLinear = fourthLinear;
    this.fifthLinear = fifthLinear;
    this.sixthLinear = sixthLinear;
    this.firstText = firstText;
    this.secondText = secondText;
    this.thirdText = thirdText;
    this.fourthText = fourthText;
    this.fifthText = fifthText;
    this.sixthText = sixthText;
    this.seventhText = seventhText;
    this.eighthText = eighthText;
    this.firstDivider = firstDivider;
    this.secondDivider = secondDivider;
    this.thirdDivider = thirdDivider;
    this.fourthDivider = fourthDivider;
    this.fifthDivider = fifthDivider;
    this.sixthDivider = sixthDivider;
    this.seventhDivider = seventhDivider;
    this.eighthDivider = eighthDivider;
    this.ninthDivider = ninthDivider;
    this.tenthDivider = tenthDivider;
    this.eleventhDivider = eleventhDivider;
    this.twelfthDivider = twelfthDivider;
    this.thirteenthDivider = thirteenthDivider;
  }

  @NonNull
  public static ActivityColorCaptureEditBinding inflate(@NonNull LayoutInflater inflater) {
    // Inflates without a parent using the default component, through the two-argument overload.
    return inflate(inflater, DataBindingUtil.getDefaultComponent());
  }

  @NonNull
  public static ActivityColorCaptureEditBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup group, boolean attachToParent) {
    // Inflates under group, attaching when attachToParent is true, with the default component.
    return inflate(inflater, group, attachToParent, DataBindingUtil.getDefaultComponent());
  }

  /**
   * Deprecated form that takes an explicit component; every other inflate overload ends here or in
   * the next one.
   */
  @Deprecated
  @NonNull
  public static ActivityColorCaptureEditBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup group, boolean attachToParent, @Nullable Object component) {
    return ViewDataBinding.<ActivityColorCaptureEditBinding>inflateInternal(inflater, R.layout.activity_color_capture_edit, group, attachToParent, component);
  }

  /**
   * Deprecated form with an explicit component that inflates with a null parent and no attachment.
   */
  @Deprecated
  @NonNull
  public static ActivityColorCaptureEditBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable Object component) {
    return ViewDataBinding.<ActivityColorCaptureEditBinding>inflateInternal(inflater, R.layout.activity_color_capture_edit, null, false, component);
  }

  public static ActivityColorCaptureEditBinding bind(@NonNull View view) {
    // Binds an existing view hierarchy with the default component; the view must be the root of
    // activity_color_capture_edit.
    return bind(view, DataBindingUtil.getDefaultComponent());
  }

  /**
   * Deprecated form that passes the component straight to ViewDataBinding.bind and casts the
   * result to this type.
   */
  @Deprecated
  public static ActivityColorCaptureEditBinding bind(@NonNull View view, @Nullable Object component) {
    return (ActivityColorCaptureEditBinding)ViewDataBinding.bind(component, view, R.layout.activity_color_capture_edit);
  }
}
