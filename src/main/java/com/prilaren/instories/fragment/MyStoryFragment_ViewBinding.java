/*
 * Connects a MyStoryFragment to the views in its layout through the Butterknife Unbinder contract.
 * The constructor looks up each layout id under a given root view and stores the result in the
 * matching field of the fragment. unbind() later sets those same fields back to null and drops the
 * reference to the fragment. The field target links the two steps: it is non-null only between
 * construction and the first unbind() call, so construction must come first and unbind() can
 * succeed just once.
 */
package com.prilaren.instories.fragment;

import android.view.View;
import android.widget.FrameLayout;
import android.widget.HorizontalScrollView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.CallSuper;
import androidx.annotation.UiThread;
import androidx.recyclerview.widget.RecyclerView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.prilaren.instories.R;

public class MyStoryFragment_ViewBinding implements Unbinder {
    /**
     * Holds the fragment whose fields were filled in; unbind() sets it to null, and that null
     * value is what marks the bindings as already cleared.
     */
    private MyStoryFragment target;

    /**
     * Runs on the UI thread, and source must be the root view that contains every id below. If any
     * lookup fails, the exception leaves the constructor and the fields assigned before it keep
     * their values.
     */
    @UiThread
    public MyStoryFragment_ViewBinding(MyStoryFragment target, View source) {
        this.target = target;

        // Each findRequiredViewAsType call searches source for the id and casts the view to the
        // given class; if the view is absent or has another type it throws, and the quoted field
        // text is used only to name the field in that error message.
        target.rlRoot = Utils.findRequiredViewAsType(source, R.id.rl_root, "field 'rlRoot'", RelativeLayout.class);
        target.flContent = Utils.findRequiredViewAsType(source, R.id.fl_content, "field 'flContent'", FrameLayout.class);
        target.templateListView = Utils.findRequiredViewAsType(source, R.id.content_list, "field 'templateListView'", RecyclerView.class);
        target.hightlightListView = Utils.findRequiredViewAsType(source, R.id.highlight_content_list, "field 'hightlightListView'", RecyclerView.class);
        target.rvFolder = Utils.findRequiredViewAsType(source, R.id.rv_folder, "field 'rvFolder'", RecyclerView.class);
        target.emptyView = Utils.findRequiredViewAsType(source, R.id.empty_view, "field 'emptyView'", RelativeLayout.class);
        target.addMessage = Utils.findRequiredViewAsType(source, R.id.add_message, "field 'addMessage'", TextView.class);
        target.addBtn = Utils.findRequiredViewAsType(source, R.id.add_btn, "field 'addBtn'", ImageView.class);
        target.diyBtn = Utils.findRequiredViewAsType(source, R.id.diy_btn, "field 'diyBtn'", ImageView.class);
        target.rlHsv = Utils.findRequiredViewAsType(source, R.id.rl_hsv, "field 'rlHsv'", RelativeLayout.class);
        target.rlTop = Utils.findRequiredViewAsType(source, R.id.rl_top, "field 'rlTop'", RelativeLayout.class);
        target.hsvTop = Utils.findRequiredViewAsType(source, R.id.hsv_top, "field 'hsvTop'", HorizontalScrollView.class);
        target.tvHsvTitle = Utils.findRequiredViewAsType(source, R.id.tv_hsv_title, "field 'tvHsvTitle'", TextView.class);
        // findRequiredView performs the same required lookup with no cast, so vAlphaGradientMask
        // is stored as a plain View.
        target.vAlphaGradientMask = Utils.findRequiredView(source, R.id.v_alpha_gradient_mask, "field 'vAlphaGradientMask'");
        target.tvHsvHighlight = Utils.findRequiredViewAsType(source, R.id.tv_hsv_highlight, "field 'tvHsvHighlight'", TextView.class);
        target.tvHsvFolder = Utils.findRequiredViewAsType(source, R.id.tv_hsv_folder, "field 'tvHsvFolder'", TextView.class);
        target.titleStory = Utils.findRequiredViewAsType(source, R.id.title_story, "field 'titleStory'", TextView.class);
        target.titleHighlight = Utils.findRequiredViewAsType(source, R.id.title_highlight, "field 'titleHighlight'", TextView.class);
        target.tvFolder = Utils.findRequiredViewAsType(source, R.id.tv_folder, "field 'tvFolder'", TextView.class);
        // The three underline views are bound without a cast as well, since only View methods are
        // needed on them here.
        target.underLine1 = Utils.findRequiredView(source, R.id.under_line1, "field 'underLine1'");
        target.underLine2 = Utils.findRequiredView(source, R.id.under_line2, "field 'underLine2'");
        target.underLine3 = Utils.findRequiredView(source, R.id.under_line3, "field 'underLine3'");
        target.lltop = Utils.findRequiredViewAsType(source, R.id.ll_top, "field 'lltop'", LinearLayout.class);
        target.llTopContiner = Utils.findRequiredViewAsType(source, R.id.ll_top_container, "field 'llTopContiner'", LinearLayout.class);
        target.ivMenu = Utils.findRequiredViewAsType(source, R.id.iv_menu, "field 'ivMenu'", ImageView.class);
        target.vRedPoint = Utils.findRequiredView(source, R.id.v_red_point, "field 'vRedPoint'");
        target.tvTitle = Utils.findRequiredViewAsType(source, R.id.tv_title, "field 'tvTitle'", TextView.class);
        target.tvSelect = Utils.findRequiredViewAsType(source, R.id.tv_select, "field 'tvSelect'", TextView.class);
        target.tvNumOfSelected = Utils.findRequiredViewAsType(source, R.id.tv_num_of_selected, "field 'tvNumOfSelected'", TextView.class);
        target.tvCancel = Utils.findRequiredViewAsType(source, R.id.tv_cancel, "field 'tvCancel'", TextView.class);
        target.rlSelectTop = Utils.findRequiredViewAsType(source, R.id.rl_select_top, "field 'rlSelectTop'", RelativeLayout.class);
        target.rlAdd = Utils.findRequiredViewAsType(source, R.id.rl_add, "field 'rlAdd'", RelativeLayout.class);
        target.rlCopy = Utils.findRequiredViewAsType(source, R.id.rl_copy, "field 'rlCopy'", RelativeLayout.class);
        target.rlDelete = Utils.findRequiredViewAsType(source, R.id.rl_delete, "field 'rlDelete'", RelativeLayout.class);
        target.rlRename = Utils.findRequiredViewAsType(source, R.id.rl_rename, "field 'rlRename'", RelativeLayout.class);
        target.ivRename = Utils.findRequiredViewAsType(source, R.id.iv_rename, "field 'ivRename'", ImageView.class);
        target.ivAdd = Utils.findRequiredViewAsType(source, R.id.iv_add, "field 'ivAdd'", ImageView.class);
        target.ivCopy = Utils.findRequiredViewAsType(source, R.id.iv_copy, "field 'ivCopy'", ImageView.class);
        target.ivDelete = Utils.findRequiredViewAsType(source, R.id.iv_delete, "field 'ivDelete'", ImageView.class);
        // Despite the rl prefix in its name, rlSelectBottom is looked up and cast as a
        // LinearLayout, so the view with this id in the layout has to be a LinearLayout.
        target.rlSelectBottom = Utils.findRequiredViewAsType(source, R.id.rl_select_bottom, "field 'rlSelectBottom'", LinearLayout.class);
        target.ivSelectImage = Utils.findRequiredViewAsType(source, R.id.iv_select_image, "field 'ivSelectImage'", ImageView.class);
        // This is the last lookup; the constructor does nothing after it, and in particular
        // attaches no listeners.
        target.rlAndroid11Warning = Utils.findRequiredViewAsType(source, R.id.rl_android_11_warning, "field 'rlAndroid11Warning'", RelativeLayout.class);
    }

    @Override
    @CallSuper
    public void unbind() {
        MyStoryFragment target = this.target;
        // A second call finds target already null and throws instead of silently doing nothing.
        if (target == null) throw new IllegalStateException("Bindings already cleared.");
        // The field is cleared before the views are, and the local copy is used for the rest of
        // the method.
        this.target = null;

        // Setting each bound field to null means the fragment no longer holds these views, so they
        // can be garbage-collected once nothing else refers to them. After this, the fragment must
        // not read any of these fields until a new binding fills them again.
        target.rlRoot = null;
        target.flContent = null;
        target.templateListView = null;
        target.hightlightListView = null;
        target.rvFolder = null;
        target.emptyView = null;
        target.addMessage = null;
        target.addBtn = null;
        target.diyBtn = null;
        target.rlHsv = null;
        target.rlTop = null;
        target.hsvTop = null;
        target.tvHsvTitle = null;
        target.vAlphaGradientMask = null;
        target.tvHsvHighlight = null;
        target.tvHsvFolder = null;
        target.titleStory = null;
        target.titleHighlight = null;
        target.tvFolder = null;
        target.underLine1 = null;
        target.underLine2 = null;
        target.underLine3 = null;
        target.lltop = null;
        target.llTopContiner = null;
        target.ivMenu = null;
        target.vRedPoint = null;
        target.tvTitle = null;
        target.tvSelect = null;
        target.tvNumOfSelected = null;
        target.tvCancel = null;
        target.rlSelectTop = null;
        target.rlAdd = null;
        target.rlCopy = null;
        target.rlDelete = null;
        target.rlRename = null;
        target.ivRename = null;
        target.ivAdd = null;
        target.ivCopy = null;
        target.ivDelete = null;
        target.rlSelectBottom = null;
        target.ivSelectImage = null;
        // This is the last bound field; the list of fields cleared here matches, one for one, the
        // list assigned in the constructor.
        target.rlAndroid11Warning = null;
    }
}
