/*
 * Fills LogoCutActivity's view fields by looking up each one by resource id under a root view and
 * casting it to the field's type, and clears them all again in unbind. The activity's content
 * layout must be in place before construction, and unbind may run once per binding. The target
 * field is the state the constructor and unbind share.
 */
package com.prilaren.instories.acitivity;

import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.CallSuper;
import androidx.annotation.UiThread;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.prilaren.instories.R;

public class LogoCutActivity_ViewBinding implements Unbinder {
  /**
   * Activity whose fields this binding fills. unbind sets it to null, and that null is how a
   * second unbind is detected.
   */
  private LogoCutActivity target;

  @UiThread
  public LogoCutActivity_ViewBinding(LogoCutActivity target) {
    // Searches from the window's decor view, so the activity's layout must already be set;
    // otherwise the required lookups below throw.
    this(target, target.getWindow().getDecorView());
  }

  @UiThread
  public LogoCutActivity_ViewBinding(LogoCutActivity target, View source) {
    this.target = target;

    // Each lookup throws if source has no view with this id or the view is not of the given class,
    // and the quoted field name appears in that error. A failure partway through leaves the fields
    // bound before it assigned.
    target.ivBack = Utils.findRequiredViewAsType(source, R.id.iv_back, "field 'ivBack'", ImageView.class);
    target.ivReset = Utils.findRequiredViewAsType(source, R.id.iv_reset, "field 'ivReset'", ImageView.class);
    target.ivConfirm = Utils.findRequiredViewAsType(source, R.id.iv_confirm, "field 'ivConfirm'", ImageView.class);
    target.flContentContainer = Utils.findRequiredViewAsType(source, R.id.fl_content_container, "field 'flContentContainer'", FrameLayout.class);
    target.ivOriginal = Utils.findRequiredViewAsType(source, R.id.iv_original, "field 'ivOriginal'", ImageView.class);
    target.tvOriginal = Utils.findRequiredViewAsType(source, R.id.tv_original, "field 'tvOriginal'", TextView.class);
    target.rlOriginal = Utils.findRequiredViewAsType(source, R.id.rl_original, "field 'rlOriginal'", RelativeLayout.class);
    target.ivSquare = Utils.findRequiredViewAsType(source, R.id.iv_square, "field 'ivSquare'", ImageView.class);
    target.tvSquare = Utils.findRequiredViewAsType(source, R.id.tv_square, "field 'tvSquare'", TextView.class);
    target.rlSquare = Utils.findRequiredViewAsType(source, R.id.rl_square, "field 'rlSquare'", RelativeLayout.class);
    target.ivRound = Utils.findRequiredViewAsType(source, R.id.iv_round, "field 'ivRound'", ImageView.class);
    target.tvRound = Utils.findRequiredViewAsType(source, R.id.tv_round, "field 'tvRound'", TextView.class);
    target.rlRound = Utils.findRequiredViewAsType(source, R.id.rl_round, "field 'rlRound'", RelativeLayout.class);
    target.flBorderContainer = Utils.findRequiredViewAsType(source, R.id.fl_border_container, "field 'flBorderContainer'", FrameLayout.class);
    target.flGraduatedScaleContainer = Utils.findRequiredViewAsType(source, R.id.fl_graduated_scale_container, "field 'flGraduatedScaleContainer'", FrameLayout.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    LogoCutActivity target = this.target;
    // Guard against a repeated unbind: the first call leaves target null, so any later call lands
    // here.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    // Cleared before the fields so a second unbind throws here rather than nulling the fields
    // again.
    this.target = null;

    // Nulling every field means the activity holds none of these views after unbind.
    target.ivBack = null;
    target.ivReset = null;
    target.ivConfirm = null;
    target.flContentContainer = null;
    target.ivOriginal = null;
    target.tvOriginal = null;
    target.rlOriginal = null;
    target.ivSquare = null;
    target.tvSquare = null;
    target.rlSquare = null;
    target.ivRound = null;
    target.tvRound = null;
    target.rlRound = null;
    target.flBorderContainer = null;
    target.flGraduatedScaleContainer = null;
  }
}
