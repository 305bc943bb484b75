/*
 * Binds FreePhotoDetailDialog's eight view fields by ID, each one required and type-checked by
 * ButterKnife, and nulls them all on unbind.
 */
package com.prilaren.instories.widget;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.CallSuper;
import androidx.annotation.UiThread;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.prilaren.instories.R;

public class FreePhotoDetailDialog_ViewBinding implements Unbinder {
  private FreePhotoDetailDialog target;

  @UiThread
  public FreePhotoDetailDialog_ViewBinding(FreePhotoDetailDialog target) {
    // Searches the window's decor view, which holds the layout passed to setContentView. Binding
    // must therefore run after setContentView, or the lookups find nothing and throw.
    this(target, target.getWindow().getDecorView());
  }

  @UiThread
  public FreePhotoDetailDialog_ViewBinding(FreePhotoDetailDialog target, View source) {
    this.target = target;

    // Each lookup throws if its ID is absent or its view is not of the given class, so a layout
    // change that drops or retypes one of these views fails at bind time.
    target.ivBack = Utils.findRequiredViewAsType(source, R.id.iv_back, "field 'ivBack'", ImageView.class);
    target.tvSelect = Utils.findRequiredViewAsType(source, R.id.tv_select, "field 'tvSelect'", TextView.class);
    target.tvImageBy = Utils.findRequiredViewAsType(source, R.id.tv_image_by, "field 'tvImageBy'", TextView.class);
    target.tvArtist = Utils.findRequiredViewAsType(source, R.id.tv_artist, "field 'tvArtist'", TextView.class);
    target.tvUnsplash = Utils.findRequiredViewAsType(source, R.id.tv_unsplash, "field 'tvUnsplash'", TextView.class);
    target.tvTerms = Utils.findRequiredViewAsType(source, R.id.tv_terms, "field 'tvTerms'", TextView.class);
    target.progressRingView = Utils.findRequiredViewAsType(source, R.id.progress_ring_view, "field 'progressRingView'", ProgressPieView.class);
    target.ivContent = Utils.findRequiredViewAsType(source, R.id.iv_content, "field 'ivContent'", ImageView.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    FreePhotoDetailDialog target = this.target;
    // Only the first unbind succeeds; a later call finds target null and throws.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.ivBack = null;
    target.tvSelect = null;
    target.tvImageBy = null;
    target.tvArtist = null;
    target.tvUnsplash = null;
    target.tvTerms = null;
    target.progressRingView = null;
    target.ivContent = null;
  }
}
