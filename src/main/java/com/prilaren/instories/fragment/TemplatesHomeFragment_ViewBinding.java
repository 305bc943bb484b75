/*
 * Binds the view fields of TemplatesHomeFragment to views looked up by id in a root view, and
 * nulls them again on unbind, following ButterKnife's Unbinder contract. The constructor needs an
 * already inflated layout. Each lookup throws if the id is absent or, for typed lookups, if the
 * view has a different class, and the message names the field. The target reference is the only
 * bound state: unbind clears it, so a second unbind fails.
 */
package com.prilaren.instories.fragment;

import android.view.View;
import android.widget.HorizontalScrollView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.CallSuper;
import androidx.annotation.UiThread;
import androidx.recyclerview.widget.RecyclerView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.prilaren.instories.R;
import com.prilaren.instories.widget.PagerScrollView;

public class TemplatesHomeFragment_ViewBinding implements Unbinder {
  /**
   * The bound fragment; null once unbind has run.
   */
  private TemplatesHomeFragment target;

  @UiThread
  public TemplatesHomeFragment_ViewBinding(TemplatesHomeFragment target, View source) {
    this.target = target;

    // Typed lookups check the view against the given class, so a layout change that swaps a widget
    // type fails here with the field name instead of later in the fragment.
    target.ivMenu = Utils.findRequiredViewAsType(source, R.id.iv_menu, "field 'ivMenu'", ImageView.class);
    // Untyped lookup for fields that accept any View.
    target.vRedPoint = Utils.findRequiredView(source, R.id.v_red_point, "field 'vRedPoint'");
    target.ivShop = Utils.findRequiredViewAsType(source, R.id.iv_shop, "field 'ivShop'", ImageView.class);
    target.tvTitle = Utils.findRequiredViewAsType(source, R.id.tv_title, "field 'tvTitle'", TextView.class);
    target.titleStory = Utils.findRequiredViewAsType(source, R.id.title_story, "field 'titleStory'", TextView.class);
    target.titleHighlight = Utils.findRequiredViewAsType(source, R.id.title_highlight, "field 'titleHighlight'", TextView.class);
    target.underLine1 = Utils.findRequiredView(source, R.id.under_line1, "field 'underLine1'");
    target.underLine2 = Utils.findRequiredView(source, R.id.under_line2, "field 'underLine2'");
    target.redPoint = Utils.findRequiredViewAsType(source, R.id.iv_red_point, "field 'redPoint'", ImageView.class);
    target.loadingView = Utils.findRequiredViewAsType(source, R.id.loading_view, "field 'loadingView'", ProgressBar.class);
    target.storyCategoryRecycler = Utils.findRequiredViewAsType(source, R.id.story_category_recycler, "field 'storyCategoryRecycler'", RecyclerView.class);
    target.contentView = Utils.findRequiredViewAsType(source, R.id.content_view, "field 'contentView'", LinearLayout.class);
    target.highlightScrollview = Utils.findRequiredViewAsType(source, R.id.highlight_scrollview, "field 'highlightScrollview'", PagerScrollView.class);
    target.ivSelectImage = Utils.findRequiredViewAsType(source, R.id.iv_select_image, "field 'ivSelectImage'", ImageView.class);
    target.llTop = Utils.findRequiredViewAsType(source, R.id.ll_top, "field 'llTop'", LinearLayout.class);
    target.rlHsv = Utils.findRequiredViewAsType(source, R.id.rl_hsv, "field 'rlHsv'", RelativeLayout.class);
    target.tvHsvTitle = Utils.findRequiredViewAsType(source, R.id.tv_hsv_title, "field 'tvHsvTitle'", TextView.class);
    target.tvHsvHighlight = Utils.findRequiredViewAsType(source, R.id.tv_hsv_highlight, "field 'tvHsvHighlight'", TextView.class);
    target.hsvTop = Utils.findRequiredViewAsType(source, R.id.hsv_top, "field 'hsvTop'", HorizontalScrollView.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    // A local copy is kept because the field is nulled before the views are cleared.
    TemplatesHomeFragment target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    // Clearing the reference first makes any later unbind hit the exception above.
    this.target = null;

    // Dropping every view reference lets the fragment outlive its view hierarchy without holding
    // it in memory.
    target.ivMenu = null;
    target.vRedPoint = null;
    target.ivShop = null;
    target.tvTitle = null;
    target.titleStory = null;
    target.titleHighlight = null;
    target.underLine1 = null;
    target.underLine2 = null;
    target.redPoint = null;
    target.loadingView = null;
    target.storyCategoryRecycler = null;
    target.contentView = null;
    target.highlightScrollview = null;
    target.ivSelectImage = null;
    target.llTop = null;
    target.rlHsv = null;
    target.tvHsvTitle = null;
    target.tvHsvHighlight = null;
    target.hsvTop = null;
  }
}
