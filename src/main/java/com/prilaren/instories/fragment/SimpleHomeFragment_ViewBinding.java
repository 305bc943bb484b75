/*
 * Connects SimpleHomeFragment's view fields to views found by ID under the inflated root, and
 * nulls them again in unbind. Each lookup throws IllegalStateException naming the field when the
 * ID is missing or the view is of the wrong class. unbind may run once per instance, and a second
 * call throws.
 */
package com.prilaren.instories.fragment;

import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;

import androidx.annotation.CallSuper;
import androidx.annotation.UiThread;
import androidx.recyclerview.widget.RecyclerView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.prilaren.instories.R;
import com.prilaren.instories.widget.PagerScrollView;
import com.prilaren.instories.widget.SourceHanSanFontTextView;

public class SimpleHomeFragment_ViewBinding implements Unbinder {
    private SimpleHomeFragment target;

    /**
     * Every field assigned here is nulled in unbind, so the two lists must stay in step. The two
     * View-typed underline fields accept any view class.
     */
    @UiThread
    public SimpleHomeFragment_ViewBinding(SimpleHomeFragment target, View source) {
        this.target = target;

        target.loadingView = Utils.findRequiredViewAsType(source, R.id.loading_view, "field 'loadingView'", ProgressBar.class);
        target.templateRecycler = Utils.findRequiredViewAsType(source, R.id.template_recycler, "field 'templateRecycler'", RecyclerView.class);
        target.titleStory = Utils.findRequiredViewAsType(source, R.id.title_story, "field 'titleStory'", SourceHanSanFontTextView.class);
        target.titleHighlight = Utils.findRequiredViewAsType(source, R.id.title_highlight, "field 'titleHighlight'", SourceHanSanFontTextView.class);
        target.underLine1 = Utils.findRequiredView(source, R.id.under_line1, "field 'underLine1'");
        target.underLine2 = Utils.findRequiredView(source, R.id.under_line2, "field 'underLine2'");
        target.contentView = Utils.findRequiredViewAsType(source, R.id.content_view, "field 'contentView'", LinearLayout.class);
        target.highlightScrollview = Utils.findRequiredViewAsType(source, R.id.highlight_scrollview, "field 'highlightScrollview'", PagerScrollView.class);
        target.redPoint = Utils.findRequiredViewAsType(source, R.id.iv_red_point, "field 'redPoint'", ImageView.class);
    }

    @Override
    @CallSuper
    public void unbind() {
        // target is cleared before the fields, so a repeated call throws instead of nulling them
        // again.
        SimpleHomeFragment target = this.target;
        if (target == null) throw new IllegalStateException("Bindings already cleared.");
        this.target = null;

        target.loadingView = null;
        target.templateRecycler = null;
        target.titleStory = null;
        target.titleHighlight = null;
        target.underLine1 = null;
        target.underLine2 = null;
        target.contentView = null;
        target.highlightScrollview = null;
        target.redPoint = null;
    }
}
