/*
 * Connects MainActivity's fields to the views of its inflated layout by resource id: tab controls,
 * the drawer and its menu rows, the pager, the loading indicator, the ad container and several
 * indicator images. The constructor does every lookup in one pass from a root view, and each
 * lookup fails fast when a view is missing or has the wrong class. unbind later nulls the same set
 * of fields and forgets the activity, so the activity and this binding share the field state. The
 * binding supports exactly one unbind; a second call throws.
 */
package com.prilaren.instories.acitivity;

import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.CallSuper;
import androidx.annotation.UiThread;
import androidx.drawerlayout.widget.DrawerLayout;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.prilaren.instories.R;
import com.prilaren.instories.widget.NoScrollViewPager;
import com.wang.avi.AVLoadingIndicatorView;

public class MainActivity_ViewBinding implements Unbinder {
  /**
   * Non-null from construction until unbind. A null value marks the binding as already cleared.
   */
  private MainActivity target;

  @UiThread
  public MainActivity_ViewBinding(MainActivity target) {
    // The default root is the window's decor view, which holds the content only after the activity
    // has set its layout. Calling this earlier makes the first required lookup throw.
    this(target, target.getWindow().getDecorView());
  }

  @UiThread
  public MainActivity_ViewBinding(MainActivity target, View source) {
    this.target = target;

    // Every call in this block requires the id under source and casts the view to the class given.
    // A missing id or mismatched class throws with the quoted field name. Fields assigned before
    // the failing line stay set, and the rest stay untouched.
    target.dlMain = Utils.findRequiredViewAsType(source, R.id.dl_main, "field 'dlMain'", DrawerLayout.class);
    target.rlCenter = Utils.findRequiredViewAsType(source, R.id.rl_center, "field 'rlCenter'", RelativeLayout.class);
    target.ivTemplateTab = Utils.findRequiredViewAsType(source, R.id.iv_template_tab, "field 'ivTemplateTab'", ImageView.class);
    target.tvTemplateTab = Utils.findRequiredViewAsType(source, R.id.tv_template_tab, "field 'tvTemplateTab'", TextView.class);
    target.rlTemplateTab = Utils.findRequiredViewAsType(source, R.id.rl_template_tab, "field 'rlTemplateTab'", RelativeLayout.class);
    target.ivMystoryTab = Utils.findRequiredViewAsType(source, R.id.iv_mystory_tab, "field 'ivMystoryTab'", ImageView.class);
    target.tvMystoryTab = Utils.findRequiredViewAsType(source, R.id.tv_mystory_tab, "field 'tvMystoryTab'", TextView.class);
    target.rlMystoryTab = Utils.findRequiredViewAsType(source, R.id.rl_mystory_tab, "field 'rlMystoryTab'", RelativeLayout.class);
    target.ivProTab = Utils.findRequiredViewAsType(source, R.id.iv_pro_tab, "field 'ivProTab'", ImageView.class);
    target.tvProTab = Utils.findRequiredViewAsType(source, R.id.tv_pro_tab, "field 'tvProTab'", TextView.class);
    target.rlProTab = Utils.findRequiredViewAsType(source, R.id.rl_pro_tab, "field 'rlProTab'", RelativeLayout.class);
    target.llCenterBottom = Utils.findRequiredViewAsType(source, R.id.ll_center_bottom, "field 'llCenterBottom'", LinearLayout.class);
    // Field and id names differ here: avi is bound to R.id.loading. Renaming either the field or
    // the layout id means updating this line.
    target.avi = Utils.findRequiredViewAsType(source, R.id.loading, "field 'avi'", AVLoadingIndicatorView.class);
    target.manageNavView = Utils.findRequiredViewAsType(source, R.id.manage_nav_view, "field 'manageNavView'", RelativeLayout.class);
    target.mangeCancelBtn = Utils.findRequiredViewAsType(source, R.id.manage_cancel_btn, "field 'mangeCancelBtn'", TextView.class);
    // The field favoriteBtn is bound to id favorite_btn_btn, so lookups go by the id string, not
    // the field name.
    target.favoriteBtn = Utils.findRequiredViewAsType(source, R.id.favorite_btn_btn, "field 'favoriteBtn'", ImageView.class);
    // Bound with the project's NoScrollViewPager class. The layout must declare that class, or a
    // subclass of it, at this id, or the cast check throws.
    target.homeViewPager = Utils.findRequiredViewAsType(source, R.id.home_page_view_pager, "field 'homeViewPager'", NoScrollViewPager.class);
    target.shadowView = Utils.findRequiredViewAsType(source, R.id.shadow_view, "field 'shadowView'", ImageView.class);
    target.settingNotifyPoint = Utils.findRequiredViewAsType(source, R.id.setting_btn_notify_point, "field 'settingNotifyPoint'", ImageView.class);
    target.mainFavorite = Utils.findRequiredViewAsType(source, R.id.main_favorite, "field 'mainFavorite'", ImageView.class);
    target.topTemplateChange = Utils.findRequiredViewAsType(source, R.id.top_template_change, "field 'topTemplateChange'", ImageView.class);
    target.rlLeftDrawer = Utils.findRequiredViewAsType(source, R.id.rl_left_drawer, "field 'rlLeftDrawer'", RelativeLayout.class);
    target.tvLeftTitle = Utils.findRequiredViewAsType(source, R.id.tv_left_title, "field 'tvLeftTitle'", TextView.class);
    target.rlStore = Utils.findRequiredViewAsType(source, R.id.rl_store, "field 'rlStore'", RelativeLayout.class);
    target.rlRestoreGuide = Utils.findRequiredViewAsType(source, R.id.rl_restore_guide, "field 'rlRestoreGuide'", RelativeLayout.class);
    target.rlFeedback = Utils.findRequiredViewAsType(source, R.id.rl_feedback, "field 'rlFeedback'", RelativeLayout.class);
    target.feedbackRedPoint = Utils.findRequiredViewAsType(source, R.id.feedback_red_point, "field 'feedbackRedPoint'", ImageView.class);
    target.rlRateUs = Utils.findRequiredViewAsType(source, R.id.rl_rate_us, "field 'rlRateUs'", RelativeLayout.class);
    target.rlColorCapture = Utils.findRequiredViewAsType(source, R.id.rl_color_capture, "field 'rlColorCapture'", RelativeLayout.class);
    // Uses findRequiredView with no class argument, so vRedPoint is only required to exist and is
    // kept as a plain View.
    target.vRedPoint = Utils.findRequiredView(source, R.id.v_red_point, "field 'vRedPoint'");
    target.rlTutorials = Utils.findRequiredViewAsType(source, R.id.rl_tutorials, "field 'rlTutorials'", RelativeLayout.class);
    target.rlShare = Utils.findRequiredViewAsType(source, R.id.rl_share, "field 'rlShare'", RelativeLayout.class);
    target.tvPrivacyPolicy = Utils.findRequiredViewAsType(source, R.id.tv_privacy_policy, "field 'tvPrivacyPolicy'", TextView.class);
    target.tvVersionName = Utils.findRequiredViewAsType(source, R.id.tv_version_name, "field 'tvVersionName'", TextView.class);
    // Last lookup. Construction completes only if all of the ids above resolve in source.
    target.mainAdLayout = Utils.findRequiredViewAsType(source, R.id.main_ad_layout, "field 'mainAdLayout'", RelativeLayout.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    MainActivity target = this.target;
    // Reached on any unbind after the first, because the first call clears target.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    // Cleared before the fields so that an exception later in this method still leaves a second
    // unbind rejected.
    this.target = null;

    // Each field set in the constructor is nulled here, so the two lists must change together when
    // a view is added or removed.
    target.dlMain = null;
    target.rlCenter = null;
    target.ivTemplateTab = null;
    target.tvTemplateTab = null;
    target.rlTemplateTab = null;
    target.ivMystoryTab = null;
    target.tvMystoryTab = null;
    target.rlMystoryTab = null;
    target.ivProTab = null;
    target.tvProTab = null;
    target.rlProTab = null;
    target.llCenterBottom = null;
    target.avi = null;
    target.manageNavView = null;
    target.mangeCancelBtn = null;
    target.favoriteBtn = null;
    target.homeViewPager = null;
    target.shadowView = null;
    target.settingNotifyPoint = null;
    target.mainFavorite = null;
    target.topTemplateChange = null;
    target.rlLeftDrawer = null;
    target.tvLeftTitle = null;
    target.rlStore = null;
    target.rlRestoreGuide = null;
    target.rlFeedback = null;
    target.feedbackRedPoint = null;
    target.rlRateUs = null;
    target.rlColorCapture = null;
    // vRedPoint is nulled like the typed fields even though it was bound without a class check.
    target.vRedPoint = null;
    target.rlTutorials = null;
    target.rlShare = null;
    target.tvPrivacyPolicy = null;
    target.tvVersionName = null;
    target.mainAdLayout = null;
  }
}
