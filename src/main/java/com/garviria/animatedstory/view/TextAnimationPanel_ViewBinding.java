/*
 * Binds the panel's views and button clicks by id, as the ButterKnife.bind call in
 * TextAnimationPanel needs: the constructor fills the seven view fields and attaches click
 * listeners for Cancel and Done, keeping the two buttons so unbind can detach them. unbind clears
 * the fields and listeners and may run only once.
 */
package com.garviria.animatedstory.view;

import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;

import androidx.annotation.CallSuper;
import androidx.annotation.UiThread;
import androidx.recyclerview.widget.RecyclerView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.garviria.instories.R;

public class TextAnimationPanel_ViewBinding implements Unbinder {
    /**
     * Set to null by unbind; a second unbind then throws IllegalStateException.
     */
    private TextAnimationPanel target;

    private View view7f0800ba;
    private View view7f0800c0;

    @UiThread
    public TextAnimationPanel_ViewBinding(final TextAnimationPanel target, View source) {
        this.target = target;

        View view;
        target.flContain = Utils.findRequiredViewAsType(source, R.id.fl_contain, "field 'flContain'", FrameLayout.class);
        target.flTextBg = Utils.findRequiredViewAsType(source, R.id.fl_text_bg, "field 'flTextBg'", FrameLayout.class);
        target.textStickView = Utils.findRequiredViewAsType(source, R.id.text_animation, "field 'textStickView'", TextStickView.class);
        target.recycleCategory = Utils.findRequiredViewAsType(source, R.id.recycle_category, "field 'recycleCategory'", RecyclerView.class);
        target.viewPager = Utils.findRequiredViewAsType(source, R.id.view_pager, "field 'viewPager'", NoScrollViewPager.class);
        target.bg = Utils.findRequiredViewAsType(source, R.id.bg, "field 'bg'", FrameLayout.class);
        target.ivVip = Utils.findRequiredViewAsType(source, R.id.iv_vip, "field 'ivVip'", ImageView.class);
        // findRequiredView fails when the id is not found in the layout; clicks go through
        // DebouncingOnClickListener, which drops rapid repeat clicks.
        view = Utils.findRequiredView(source, R.id.btn_cancel, "method 'onCancelClick'");
        view7f0800ba = view;
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View v) {
                target.onCancelClick();
            }
        });
        view = Utils.findRequiredView(source, R.id.btn_done, "method 'onDoneClick'");
        view7f0800c0 = view;
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View v) {
                target.onDoneClick();
            }
        });
    }

    @Override
    @CallSuper
    public void unbind() {
        TextAnimationPanel target = this.target;
        if (target == null) throw new IllegalStateException("Bindings already cleared.");
        this.target = null;

        target.flContain = null;
        target.flTextBg = null;
        target.textStickView = null;
        target.recycleCategory = null;
        target.viewPager = null;
        target.bg = null;
        target.ivVip = null;

        // Listeners are removed so the buttons no longer reference the panel.
        view7f0800ba.setOnClickListener(null);
        view7f0800ba = null;
        view7f0800c0.setOnClickListener(null);
        view7f0800c0 = null;
    }
}
