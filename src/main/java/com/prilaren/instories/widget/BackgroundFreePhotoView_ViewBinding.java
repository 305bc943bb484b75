/*
 * Copies the views of a BackgroundFreePhotoView's inflated layout into its fields, and clears them
 * again later. The constructor looks up fifteen views by resource id: two tab labels with their
 * underlines, a search box with two icons, and for each of the two tabs a container, a
 * RecyclerView, a loading overlay and a progress bar. unbind() undoes the constructor, so the two
 * must run in that order, once each.
 */
package com.prilaren.instories.widget;

import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.CallSuper;
import androidx.annotation.UiThread;
import androidx.recyclerview.widget.RecyclerView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.prilaren.instories.R;

public class BackgroundFreePhotoView_ViewBinding implements Unbinder {
    /**
     * Holds the view only between construction and unbind(); null afterwards marks the bindings as
     * cleared.
     */
    private BackgroundFreePhotoView target;

    @UiThread
    public BackgroundFreePhotoView_ViewBinding(BackgroundFreePhotoView target) {
        // Searches the view itself, so its layout must already be inflated as its children.
        this(target, target);
    }

    @UiThread
    public BackgroundFreePhotoView_ViewBinding(BackgroundFreePhotoView target, View source) {
        // Each typed lookup throws if the id is missing under source or the found view is not of
        // the requested class, and the quoted field name goes into the message. The plain View
        // fields use findRequiredView, which skips the type check.
        this.target = target;

        target.tvUnsplash = Utils.findRequiredViewAsType(source, R.id.tv_unsplash, "field 'tvUnsplash'", TextView.class);
        target.vUnsplashUnderline = Utils.findRequiredView(source, R.id.v_unsplash_underline, "field 'vUnsplashUnderline'");
        target.tvPixabay = Utils.findRequiredViewAsType(source, R.id.tv_pixabay, "field 'tvPixabay'", TextView.class);
        target.vPixabayUnderline = Utils.findRequiredView(source, R.id.v_pixabay_underline, "field 'vPixabayUnderline'");
        target.ivSearch = Utils.findRequiredViewAsType(source, R.id.iv_search, "field 'ivSearch'", ImageView.class);
        target.etSearch = Utils.findRequiredViewAsType(source, R.id.et_search, "field 'etSearch'", EditText.class);
        target.ivDeleteSearch = Utils.findRequiredViewAsType(source, R.id.iv_delete_search, "field 'ivDeleteSearch'", ImageView.class);
        target.rlUnsplash = Utils.findRequiredViewAsType(source, R.id.rl_unsplash, "field 'rlUnsplash'", RelativeLayout.class);
        target.rvFreePhotos = Utils.findRequiredViewAsType(source, R.id.rv_free_photos, "field 'rvFreePhotos'", RecyclerView.class);
        target.rlLoading = Utils.findRequiredViewAsType(source, R.id.rl_loading, "field 'rlLoading'", RelativeLayout.class);
        target.pbRecyclerLoading = Utils.findRequiredViewAsType(source, R.id.pb_recycler_loading, "field 'pbRecyclerLoading'", ProgressBar.class);
        target.rlPixabay = Utils.findRequiredViewAsType(source, R.id.rl_pixabay, "field 'rlPixabay'", RelativeLayout.class);
        target.rvPixabayPhotos = Utils.findRequiredViewAsType(source, R.id.rv_pixabay_photos, "field 'rvPixabayPhotos'", RecyclerView.class);
        target.pbRecyclerLoadingPixabay = Utils.findRequiredViewAsType(source, R.id.pb_recycler_loading_pixabay, "field 'pbRecyclerLoadingPixabay'", ProgressBar.class);
        target.rlLoadingPixabay = Utils.findRequiredViewAsType(source, R.id.rl_loading_pixabay, "field 'rlLoadingPixabay'", RelativeLayout.class);
    }

    @CallSuper
    @Override
    public void unbind() {
        BackgroundFreePhotoView target = this.target;
        // A second unbind() call throws here, because the first call set target to null before
        // clearing the fields.
        if (target == null) throw new IllegalStateException("Bindings already cleared.");
        this.target = null;

        // Dropping every reference lets detached views be collected, and any later use of these
        // fields fails fast with a NullPointerException.
        target.tvUnsplash = null;
        target.vUnsplashUnderline = null;
        target.tvPixabay = null;
        target.vPixabayUnderline = null;
        target.ivSearch = null;
        target.etSearch = null;
        target.ivDeleteSearch = null;
        target.rlUnsplash = null;
        target.rvFreePhotos = null;
        target.rlLoading = null;
        target.pbRecyclerLoading = null;
        target.rlPixabay = null;
        target.rvPixabayPhotos = null;
        target.pbRecyclerLoadingPixabay = null;
        target.rlLoadingPixabay = null;
    }
}
