/*
 * Binds six views of TemplateGroupActivity by id into the activity's fields: the back, home and
 * back-to-top icons, the group name text, the main container and the template RecyclerView. unbind
 * sets them back to null. The one-argument constructor searches the window's decor view, so the
 * content view must be set first.
 */
package com.prilaren.instories.acitivity;

import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.CallSuper;
import androidx.annotation.UiThread;
import androidx.recyclerview.widget.RecyclerView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.prilaren.instories.R;

public class TemplateGroupActivity_ViewBinding implements Unbinder {
  private TemplateGroupActivity target;

  @UiThread
  public TemplateGroupActivity_ViewBinding(TemplateGroupActivity target) {
    this(target, target.getWindow().getDecorView());
  }

  @UiThread
  public TemplateGroupActivity_ViewBinding(TemplateGroupActivity target, View source) {
    this.target = target;

    // Each required lookup fails with a message naming the field when the id is absent or the view
    // type differs.
    target.ivBack = Utils.findRequiredViewAsType(source, R.id.iv_back, "field 'ivBack'", ImageView.class);
    target.tvGroupName = Utils.findRequiredViewAsType(source, R.id.tv_group_name, "field 'tvGroupName'", TextView.class);
    target.rlMainContainer = Utils.findRequiredViewAsType(source, R.id.rl_main_container, "field 'rlMainContainer'", RelativeLayout.class);
    target.rvTemplates = Utils.findRequiredViewAsType(source, R.id.rv_templates, "field 'rvTemplates'", RecyclerView.class);
    target.ivHome = Utils.findRequiredViewAsType(source, R.id.iv_home, "field 'ivHome'", ImageView.class);
    target.ivBackToTop = Utils.findRequiredViewAsType(source, R.id.iv_back_to_top, "field 'ivBackToTop'", ImageView.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    TemplateGroupActivity target = this.target;
    // Calling unbind twice throws, since target is set to null on the first call.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.ivBack = null;
    target.tvGroupName = null;
    target.rlMainContainer = null;
    target.rvTemplates = null;
    target.ivHome = null;
    target.ivBackToTop = null;
  }
}
