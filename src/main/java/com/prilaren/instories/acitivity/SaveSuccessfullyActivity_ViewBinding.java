/*
 * Binds and unbinds the views of SaveSuccessfullyActivity by writing its view fields directly. The
 * constructor looks up each id in the given root view, and unbind sets the same fields back to
 * null and can run only once.
 */
package com.prilaren.instories.acitivity;

import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import androidx.annotation.CallSuper;
import androidx.annotation.UiThread;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.prilaren.instories.R;
import com.sprylab.android.widget.TextureVideoView;

public class SaveSuccessfullyActivity_ViewBinding implements Unbinder {
    /**
     * Held until unbind so the same fields can be cleared; null means the bindings are already
     * cleared.
     */
    private SaveSuccessfullyActivity target;

    @UiThread
    public SaveSuccessfullyActivity_ViewBinding(SaveSuccessfullyActivity target) {
        // With no root given, the activity's whole window decor view is searched.
        this(target, target.getWindow().getDecorView());
    }

    @UiThread
    public SaveSuccessfullyActivity_ViewBinding(SaveSuccessfullyActivity target, View source) {
        this.target = target;

        // Each lookup throws if the id is missing or the view has a different type, so layout and
        // field types must stay in step.
        target.ivBack = Utils.findRequiredViewAsType(source, R.id.iv_back, "field 'ivBack'", ImageView.class);
        target.ivHome = Utils.findRequiredViewAsType(source, R.id.iv_home, "field 'ivHome'", ImageView.class);
        target.ivInstagram = Utils.findRequiredViewAsType(source, R.id.iv_instagram, "field 'ivInstagram'", ImageView.class);
        target.ivFacebook = Utils.findRequiredViewAsType(source, R.id.iv_facebook, "field 'ivFacebook'", ImageView.class);
        target.ivSnapchat = Utils.findRequiredViewAsType(source, R.id.iv_snapchat, "field 'ivSnapchat'", ImageView.class);
        target.ivWhatapp = Utils.findRequiredViewAsType(source, R.id.iv_whatapp, "field 'ivWhatapp'", ImageView.class);
        target.ivSave = Utils.findRequiredViewAsType(source, R.id.iv_save, "field 'ivSave'", ImageView.class);
        target.ivEtc = Utils.findRequiredViewAsType(source, R.id.iv_etc, "field 'ivEtc'", ImageView.class);
        target.rlBilling = Utils.findRequiredViewAsType(source, R.id.rl_billing, "field 'rlBilling'", RelativeLayout.class);
        target.ivContent = Utils.findRequiredViewAsType(source, R.id.iv_content, "field 'ivContent'", ImageView.class);
        target.tvvContent = Utils.findRequiredViewAsType(source, R.id.tvv_content, "field 'tvvContent'", TextureVideoView.class);
        target.advertisePlugin = Utils.findRequiredViewAsType(source, R.id.advertise_plugin, "field 'advertisePlugin'", RelativeLayout.class);
    }

    @Override
    @CallSuper
    public void unbind() {
        SaveSuccessfullyActivity target = this.target;
        // A second unbind throws instead of passing silently.
        if (target == null) {
            throw new IllegalStateException("Bindings already cleared.");
        }
        this.target = null;

        // Once these are null, the null check on tvvContent inside setupPreview's posted runnable
        // stops a late preview setup.
        target.ivBack = null;
        target.ivHome = null;
        target.ivInstagram = null;
        target.ivFacebook = null;
        target.ivSnapchat = null;
        target.ivWhatapp = null;
        target.ivSave = null;
        target.ivEtc = null;
        target.rlBilling = null;
        target.ivContent = null;
        target.tvvContent = null;
        target.advertisePlugin = null;
    }
}
