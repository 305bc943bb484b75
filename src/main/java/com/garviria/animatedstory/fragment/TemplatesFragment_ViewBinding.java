/*
 * Connects a TemplatesFragment to its inflated layout and undoes that link on unbind. The
 * constructor looks up each required view by id, stores it in the fragment's fields, and wires the
 * VIP, title and settings clicks to the fragment's handlers. unbind reverses all of this. An
 * instance of this class is the Unbinder returned by the fragment's ButterKnife.bind call and
 * released in onDestroyView.
 */
package com.garviria.animatedstory.fragment;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.CallSuper;
import androidx.annotation.UiThread;
import androidx.recyclerview.widget.RecyclerView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.garviria.animatedstory.view.ArtStroySliding;
import com.garviria.instories.R;

public class TemplatesFragment_ViewBinding implements Unbinder {
  private TemplatesFragment target;

  /**
   * Views that received click listeners are kept here so unbind can remove those listeners.
   */
  private View viewBtVip;

  private View viewTvTitle;

  private View viewBtSettings;

  @UiThread
  public TemplatesFragment_ViewBinding(final TemplatesFragment target, View source) {
    this.target = target;

    View view;
    // The required-view lookups throw with the given description when an id is missing, so every
    // listed view must exist in the layout.
    target.homeRecycle = Utils.findRequiredViewAsType(source, R.id.home_recycle, "field 'homeRecycle'", RecyclerView.class);
    view = Utils.findRequiredView(source, R.id.bt_vip, "field 'btVip' and method 'onVipClick'");
    target.btVip = Utils.castView(view, R.id.bt_vip, "field 'btVip'", ImageView.class);
    viewBtVip = view;
    // DebouncingOnClickListener drops clicks that arrive in quick succession, so a rapid double
    // tap calls onVipClick only once.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onVipClick();
      }
    });
    target.artStroySliding = Utils.findRequiredViewAsType(source, R.id.art_story_sliding, "field 'artStroySliding'", ArtStroySliding.class);
    target.tvArtStoryStatic = Utils.findRequiredViewAsType(source, R.id.tv_artstory_static, "field 'tvArtStoryStatic'", TextView.class);
    target.view2 = Utils.findRequiredView(source, R.id.view2, "field 'view2'");
    target.moStoryCollectionSliding = Utils.findRequiredViewAsType(source, R.id.mostory_collection_sliding, "field 'moStoryCollectionSliding'", ArtStroySliding.class);
    // tv_title and bt_settings are bound only for clicks; the fragment has no fields for them.
    view = Utils.findRequiredView(source, R.id.tv_title, "method 'onTitleClick'");
    viewTvTitle = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onTitleClick();
      }
    });
    view = Utils.findRequiredView(source, R.id.bt_settings, "method 'onSettingClick'");
    viewBtSettings = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onSettingClick();
      }
    });
  }

  @Override
  @CallSuper
  public void unbind() {
    TemplatesFragment target = this.target;
    // A second unbind throws, since target is cleared on the first call.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    // Clearing these fields is what makes the fragment's null checks, in its posted runnables, see
    // a released view.
    target.homeRecycle = null;
    target.btVip = null;
    target.artStroySliding = null;
    target.tvArtStoryStatic = null;
    target.view2 = null;
    target.moStoryCollectionSliding = null;

    // Listeners are removed so these views no longer call back into the fragment.
    viewBtVip.setOnClickListener(null);
    viewBtVip = null;
    viewTvTitle.setOnClickListener(null);
    viewTvTitle = null;
    viewBtSettings.setOnClickListener(null);
    viewBtSettings = null;
  }
}
