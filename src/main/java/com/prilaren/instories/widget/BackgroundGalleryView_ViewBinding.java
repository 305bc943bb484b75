/*
 * Copies the three views of a BackgroundGalleryView's layout (the album title, the fold arrow and
 * the grid) into its fields, and clears them on unbind(). A missing id or wrong view class fails
 * at construction.
 */
package com.prilaren.instories.widget;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.CallSuper;
import androidx.annotation.UiThread;
import androidx.recyclerview.widget.RecyclerView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.prilaren.instories.R;

public class BackgroundGalleryView_ViewBinding implements Unbinder {
    private BackgroundGalleryView target;

    @UiThread
    public BackgroundGalleryView_ViewBinding(BackgroundGalleryView target) {
        this(target, target);
    }

    @UiThread
    public BackgroundGalleryView_ViewBinding(BackgroundGalleryView target, View source) {
        this.target = target;

        target.tvGalleryFold = Utils.findRequiredViewAsType(source, R.id.tv_gallery_fold, "field 'tvGalleryFold'", TextView.class);
        target.ivFold = Utils.findRequiredViewAsType(source, R.id.iv_fold, "field 'ivFold'", ImageView.class);
        target.rvGallery = Utils.findRequiredViewAsType(source, R.id.rv_gallery, "field 'rvGallery'", RecyclerView.class);
    }

    @CallSuper
    @Override
    public void unbind() {
        BackgroundGalleryView target = this.target;
        // A second call throws, because target was set to null before the fields were cleared;
        // nulling the fields releases the views.
        if (target == null) throw new IllegalStateException("Bindings already cleared.");
        this.target = null;

        target.tvGalleryFold = null;
        target.ivFold = null;
        target.rvGallery = null;
    }
}
