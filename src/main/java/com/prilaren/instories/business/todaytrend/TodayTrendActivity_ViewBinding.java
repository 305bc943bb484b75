/*
 * Binds the eight view fields of TodayTrendActivity. The constructor finds each view by id under a
 * source view, which is the window's decor view in the one-argument form, and stores it in the
 * matching field. unbind clears the fields again and may run only once per binding.
 */
package com.prilaren.instories.business.todaytrend;

import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.CallSuper;
import androidx.annotation.UiThread;
import androidx.recyclerview.widget.RecyclerView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.prilaren.instories.R;

public class TodayTrendActivity_ViewBinding implements Unbinder {
    private TodayTrendActivity target;

    @UiThread
    public TodayTrendActivity_ViewBinding(TodayTrendActivity target) {
        // Uses the activity's whole decor view as the search root.
        this(target, target.getWindow().getDecorView());
    }

    @UiThread
    public TodayTrendActivity_ViewBinding(TodayTrendActivity target, View source) {
        this.target = target;

        // findRequiredViewAsType fails with an error that names the field when the id is missing
        // or the view has the wrong type.
        target.backBtn = Utils.findRequiredViewAsType(source, R.id.back_btn, "field 'backBtn'", ImageView.class);
        target.preview = Utils.findRequiredViewAsType(source, R.id.detail_preview, "field 'preview'", ImageView.class);
        target.detailTitle = Utils.findRequiredViewAsType(source, R.id.detail_title, "field 'detailTitle'", TextView.class);
        target.detailListView = Utils.findRequiredViewAsType(source, R.id.content_list, "field 'detailListView'", RecyclerView.class);
        target.shadowView = Utils.findRequiredViewAsType(source, R.id.shadow_view, "field 'shadowView'", ImageView.class);
        target.bottomView = Utils.findRequiredViewAsType(source, R.id.bottom_view, "field 'bottomView'", LinearLayout.class);
        target.priceTv = Utils.findRequiredViewAsType(source, R.id.price_text_view, "field 'priceTv'", TextView.class);
        target.freeTrialBtn = Utils.findRequiredViewAsType(source, R.id.free_trial_btn, "field 'freeTrialBtn'", TextView.class);
    }

    @Override
    @CallSuper
    public void unbind() {
        TodayTrendActivity target = this.target;
        // A second unbind throws, because target has already been set to null.
        if (target == null) throw new IllegalStateException("Bindings already cleared.");
        // The reference to the activity is cleared before its fields are, so this binding no
        // longer holds the activity.
        this.target = null;

        target.backBtn = null;
        target.preview = null;
        target.detailTitle = null;
        target.detailListView = null;
        target.shadowView = null;
        target.bottomView = null;
        target.priceTv = null;
        target.freeTrialBtn = null;
    }
}
