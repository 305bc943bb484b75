/*
 * Binds and unbinds the views of SettingActivity by writing its view fields. The constructor looks
 * up each id in the given root view, and unbind sets the same fields back to null and can run only
 * once.
 */
package com.prilaren.instories.acitivity;

import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.CallSuper;
import androidx.annotation.UiThread;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.prilaren.instories.R;

public class SettingActivity_ViewBinding implements Unbinder {
    /**
     * Kept until unbind; null marks the bindings as already cleared.
     */
    private SettingActivity target;

    @UiThread
    public SettingActivity_ViewBinding(SettingActivity target) {
        // With no root given, the activity's whole window decor view is searched.
        this(target, target.getWindow().getDecorView());
    }

    @UiThread
    public SettingActivity_ViewBinding(SettingActivity target, View source) {
        this.target = target;

        // Each lookup throws if the id is missing or the view has a different type, so the layout
        // and the field types must match.
        target.backBtn = Utils.findRequiredViewAsType(source, R.id.back_btn, "field 'backBtn'", ImageView.class);
        target.store = Utils.findRequiredViewAsType(source, R.id.store, "field 'store'", RelativeLayout.class);
        // storeLine is a plain View, so it is looked up without a type check.
        target.storeLine = Utils.findRequiredView(source, R.id.store_line, "field 'storeLine'");
        target.bestMoment = Utils.findRequiredViewAsType(source, R.id.best_moment,"field 'bestMoment'", RelativeLayout.class);
        target.highlightApp = Utils.findRequiredViewAsType(source,R.id.highlight_app, "field 'highlightApp'",RelativeLayout.class);
        target.ins = Utils.findRequiredViewAsType(source,R.id.ins,"field 'ins'", RelativeLayout.class);
        target.highlightUseBtn = Utils.findRequiredViewAsType(source, R.id.highlight_use, "field 'highlightUseBtn'", RelativeLayout.class);
        target.feedback = Utils.findRequiredViewAsType(source, R.id.feedback, "field 'feedback'", RelativeLayout.class);
        target.rateUs = Utils.findRequiredViewAsType(source, R.id.rateus, "field 'rateUs'", RelativeLayout.class);
        target.share = Utils.findRequiredViewAsType(source, R.id.share, "field 'share'", RelativeLayout.class);
        target.inviteBtn = Utils.findRequiredViewAsType(source, R.id.invite_friends, "field 'inviteBtn'", RelativeLayout.class);
        target.feedbackRedPoint = Utils.findRequiredViewAsType(source, R.id.feedback_red_point, "field 'feedbackRedPoint'", ImageView.class);
        target.inviteRedPoint = Utils.findRequiredViewAsType(source, R.id.invite_red_point, "field 'inviteRedPoint'", ImageView.class);
        target.privacyPolicy = Utils.findRequiredViewAsType(source, R.id.privacy_policy,"field 'privacyPolicy'",TextView.class);

    }

    @Override
    @CallSuper
    public void unbind() {
        SettingActivity target = this.target;
        // Calling unbind a second time throws instead of silently doing nothing.
        if (target == null) {
            throw new IllegalStateException("Bindings already cleared.");
        }
        // Clearing target before the fields makes later calls fail the check above.
        this.target = null;

        // After this, the activity's view fields are null; code that still runs after onDestroy
        // must not use them.
        target.backBtn = null;
        target.store = null;
        target.storeLine = null;
        target.bestMoment = null;
        target.highlightApp = null;
        target.ins = null;
        target.highlightUseBtn = null;
        target.feedback = null;
        target.rateUs = null;
        target.share = null;
        target.inviteBtn = null;
        target.feedbackRedPoint = null;
        target.inviteRedPoint = null;
        target.privacyPolicy = null;
    }
}
