/*
 * Copies the eight TextViews of a BackgroundInfoDialog's layout into its fields, and clears them
 * on unbind(). The one-argument constructor searches the dialog window's decor view. The dialog's
 * content must be set first, or each required lookup throws.
 */
package com.prilaren.instories.widget;

import android.view.View;
import android.widget.TextView;

import androidx.annotation.CallSuper;
import androidx.annotation.UiThread;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.prilaren.instories.R;

public class BackgroundInfoDialog_ViewBinding implements Unbinder {
    private BackgroundInfoDialog target;

    @UiThread
    public BackgroundInfoDialog_ViewBinding(BackgroundInfoDialog target) {
        // getWindow() must be non-null here, and its decor view must already hold the dialog's
        // layout.
        this(target, target.getWindow().getDecorView());
    }

    @UiThread
    public BackgroundInfoDialog_ViewBinding(BackgroundInfoDialog target, View source) {
        this.target = target;

        target.tvTitle = Utils.findRequiredViewAsType(source, R.id.tv_title, "field 'tvTitle'", TextView.class);
        target.tvBy = Utils.findRequiredViewAsType(source, R.id.tv_by, "field 'tvBy'", TextView.class);
        target.tvArtistName = Utils.findRequiredViewAsType(source, R.id.tv_artist_name, "field 'tvArtistName'", TextView.class);
        target.tvSource = Utils.findRequiredViewAsType(source, R.id.tv_source, "field 'tvSource'", TextView.class);
        target.tvSourceContent = Utils.findRequiredViewAsType(source, R.id.tv_source_content, "field 'tvSourceContent'", TextView.class);
        target.tvLicence = Utils.findRequiredViewAsType(source, R.id.tv_licence, "field 'tvLicence'", TextView.class);
        target.tvLicenceContent = Utils.findRequiredViewAsType(source, R.id.tv_licence_content, "field 'tvLicenceContent'", TextView.class);
        target.tvOk = Utils.findRequiredViewAsType(source, R.id.tv_ok, "field 'tvOk'", TextView.class);
    }

    @CallSuper
    @Override
    public void unbind() {
        BackgroundInfoDialog target = this.target;
        // A second unbind() call throws, because target was set to null before the fields were
        // cleared.
        if (target == null) throw new IllegalStateException("Bindings already cleared.");
        this.target = null;

        // Nulling every field lets the dialog drop its views, and any later use of these fields
        // fails with a NullPointerException.
        target.tvTitle = null;
        target.tvBy = null;
        target.tvArtistName = null;
        target.tvSource = null;
        target.tvSourceContent = null;
        target.tvLicence = null;
        target.tvLicenceContent = null;
        target.tvOk = null;
    }
}
