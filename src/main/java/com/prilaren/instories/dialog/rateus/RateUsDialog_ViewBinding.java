/*
 * Connects RateUsDialog's annotated fields and click handlers to views found by id in the dialog's
 * window. The constructor looks up each id, fails if any is missing, assigns the typed fields and
 * attaches debounced click listeners that forward to onClickSubmit, onClickStar,
 * onClickFeedbackBtn or onClickCloseBtn. The clicked views are also kept here so unbind can detach
 * their listeners and clear every field, which may happen only once.
 */
package com.prilaren.instories.dialog.rateus;

import android.view.View;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.CallSuper;
import androidx.annotation.UiThread;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.prilaren.instories.R;

public class RateUsDialog_ViewBinding implements Unbinder {
  private RateUsDialog target;

  /**
   * Kept only so unbind can remove the listeners set on these views.
   */
  private View submitView;
  private View rateView;
  private View star1View;
  private View star2View;
  private View star3View;
  private View star4View;
  private View star5View;
  private View feedbackView;
  private View closeView;
  private View noView;

  @UiThread
  public RateUsDialog_ViewBinding(RateUsDialog target) {
    // Searches the whole decor view, so the dialog's content view must already be set.
    this(target, target.getWindow().getDecorView());
  }

  @UiThread
  public RateUsDialog_ViewBinding(final RateUsDialog target, View source) {
    this.target = target;

    View view;
    // findRequiredView throws when an id is absent, so a layout missing any of these ids fails at
    // bind time rather than leaving a null field.
    target.mainView = Utils.findRequiredView(source, R.id.main_view, "field 'mainView'");
    target.contentView = Utils.findRequiredView(source, R.id.content_view, "field 'contentView'");
    target.llStars = Utils.findRequiredViewAsType(source, R.id.ll_stars, "field 'llStars'", LinearLayout.class);
    target.ivTop = Utils.findRequiredViewAsType(source, R.id.top_image_view, "field 'ivTop'", ImageView.class);
    target.container1 = Utils.findRequiredViewAsType(source, R.id.fl_container_1, "field 'container1'", FrameLayout.class);
    target.container2 = Utils.findRequiredViewAsType(source, R.id.fl_container_2, "field 'container2'", FrameLayout.class);
    target.tvTitle = Utils.findRequiredViewAsType(source, R.id.tv_title, "field 'tvTitle'", TextView.class);
    // btn_submit and rl_rate_us both call onClickSubmit, so the button and the rating area submit
    // the same way.
    view = Utils.findRequiredView(source, R.id.btn_submit, "field 'btnSubmit' and method 'onClickSubmit'");
    target.btnSubmit = Utils.castView(view, R.id.btn_submit, "field 'btnSubmit'", Button.class);
    submitView = view;
    // DebouncingOnClickListener ignores clicks that arrive before the next main-thread message
    // after a handled click, across all debounced views, so a quick double tap does not submit
    // twice.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onClickSubmit();
      }
    });
    view = Utils.findRequiredView(source, R.id.rl_rate_us, "field 'rlRateUs' and method 'onClickSubmit'");
    target.rlRateUs = Utils.castView(view, R.id.rl_rate_us, "field 'rlRateUs'", RelativeLayout.class);
    rateView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onClickSubmit();
      }
    });
    target.tvBestForUs = Utils.findRequiredViewAsType(source, R.id.tv_best_for_us, "field 'tvBestForUs'", TextView.class);
    target.ivPointToFive = Utils.findRequiredViewAsType(source, R.id.iv_point_to_five, "field 'ivPointToFive'", ImageView.class);
    view = Utils.findRequiredView(source, R.id.star_1, "method 'onClickStar'");
    star1View = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        // castParam casts the clicked view to ImageView for onClickStar, which finds its position
        // in ivStars; all five stars share this path.
        target.onClickStar(Utils.castParam(p0, "doClick", 0, "onClickStar", 0, ImageView.class));
      }
    });
    view = Utils.findRequiredView(source, R.id.star_2, "method 'onClickStar'");
    star2View = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onClickStar(Utils.castParam(p0, "doClick", 0, "onClickStar", 0, ImageView.class));
      }
    });
    view = Utils.findRequiredView(source, R.id.star_3, "method 'onClickStar'");
    star3View = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onClickStar(Utils.castParam(p0, "doClick", 0, "onClickStar", 0, ImageView.class));
      }
    });
    view = Utils.findRequiredView(source, R.id.star_4, "method 'onClickStar'");
    star4View = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onClickStar(Utils.castParam(p0, "doClick", 0, "onClickStar", 0, ImageView.class));
      }
    });
    view = Utils.findRequiredView(source, R.id.star_5, "method 'onClickStar'");
    star5View = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onClickStar(Utils.castParam(p0, "doClick", 0, "onClickStar", 0, ImageView.class));
      }
    });
    view = Utils.findRequiredView(source, R.id.btn_ok, "method 'onClickFeedbackBtn'");
    feedbackView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        // Passes the clicked view through; the handler ignores it.
        target.onClickFeedbackBtn(p0);
      }
    });
    // btn_close and btn_no both only dismiss the dialog.
    view = Utils.findRequiredView(source, R.id.btn_close, "method 'onClickCloseBtn'");
    closeView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onClickCloseBtn();
      }
    });
    view = Utils.findRequiredView(source, R.id.btn_no, "method 'onClickCloseBtn'");
    noView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onClickCloseBtn();
      }
    });
    // Built from the same star ids in order, so list indexes 0 to 4 match star_1 to star_5;
    // required lookups never return null, so the list always holds five items.
    target.ivStars = Utils.listFilteringNull(
        Utils.findRequiredViewAsType(source, R.id.star_1, "field 'ivStars'", ImageView.class), 
        Utils.findRequiredViewAsType(source, R.id.star_2, "field 'ivStars'", ImageView.class), 
        Utils.findRequiredViewAsType(source, R.id.star_3, "field 'ivStars'", ImageView.class), 
        Utils.findRequiredViewAsType(source, R.id.star_4, "field 'ivStars'", ImageView.class), 
        Utils.findRequiredViewAsType(source, R.id.star_5, "field 'ivStars'", ImageView.class));
  }

  @Override
  @CallSuper
  public void unbind() {
    RateUsDialog target = this.target;
    // target is cleared first, so a second unbind throws instead of touching views that are
    // already cleared.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    // Nulling the dialog's fields drops its references to the views.
    target.mainView = null;
    target.contentView = null;
    target.llStars = null;
    target.ivTop = null;
    target.container1 = null;
    target.container2 = null;
    target.tvTitle = null;
    target.btnSubmit = null;
    target.rlRateUs = null;
    target.tvBestForUs = null;
    target.ivPointToFive = null;
    target.ivStars = null;

    // Each listener is removed before its view reference is dropped, so a late click cannot reach
    // the dialog.
    submitView.setOnClickListener(null);
    submitView = null;
    rateView.setOnClickListener(null);
    rateView = null;
    star1View.setOnClickListener(null);
    star1View = null;
    star2View.setOnClickListener(null);
    star2View = null;
    star3View.setOnClickListener(null);
    star3View = null;
    star4View.setOnClickListener(null);
    star4View = null;
    star5View.setOnClickListener(null);
    star5View = null;
    feedbackView.setOnClickListener(null);
    feedbackView = null;
    closeView.setOnClickListener(null);
    closeView = null;
    noView.setOnClickListener(null);
    noView = null;
  }
}
