/*
 * Fills the view fields of a MusicPopupView from its inflated layout and clears them again. A
 * binding is created with a target and a root view; each field is looked up by resource id below
 * that root, type-checked, and assigned in one pass. The target reference is the only state kept,
 * and it lets unbind run once: after that the fields are null, and a second call throws.
 */
package com.garviria.animatedstory.view;

import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.CallSuper;
import androidx.annotation.UiThread;
import androidx.recyclerview.widget.RecyclerView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.garviria.instories.R;

/**
 * Holds the binding between one MusicPopupView and its layout from construction until unbind.
 */
public class MusicPopupView_ViewBinding implements Unbinder {
    /**
     * Non-null from construction until unbind; unbind checks it to tell whether it has already
     * run.
     */
    private MusicPopupView target;

    /**
     * Uses the target as its own search root, so this suits a custom view that has already
     * inflated its layout into itself.
     */
    @UiThread
    public MusicPopupView_ViewBinding(MusicPopupView target) {
        this(target, target);
    }

    /**
     * Binds each field by searching below source, which may differ from target when the layout
     * lives in a separate view tree.
     */
    @UiThread
    public MusicPopupView_ViewBinding(MusicPopupView target, View source) {
        // Stored first so unbind can find the target later, even if a lookup below throws partway
        // through.
        this.target = target;

        // findRequiredViewAsType fails with an exception naming the field when the id is missing
        // or the view has another type, so a layout change shows up here rather than as a later
        // null pointer.
        target.tvRemoveAllImport = Utils.findRequiredViewAsType(source, R.id.tv_remove_all_import, "field 'tvRemoveAllImport'", TextView.class);
        target.tvSelectMusic = Utils.findRequiredViewAsType(source, R.id.tv_select_music, "field 'tvSelectMusic'", TextView.class);
        target.rlCurrentMusic = Utils.findRequiredViewAsType(source, R.id.rl_current_music, "field 'rlCurrentMusic'", RelativeLayout.class);
        target.ivMusicPlay = Utils.findRequiredViewAsType(source, R.id.iv_music_play, "field 'ivMusicPlay'", ImageView.class);
        target.tvMusicName = Utils.findRequiredViewAsType(source, R.id.tv_music_name, "field 'tvMusicName'", TextView.class);
        target.ivRemoveMusic = Utils.findRequiredViewAsType(source, R.id.iv_remove_music, "field 'ivRemoveMusic'", ImageView.class);
        // The three underline fields are bound as plain View with no cast, so any view type is
        // accepted under those ids.
        target.vRecommendedUnderline = Utils.findRequiredView(source, R.id.v_recommended_underline, "field 'vRecommendedUnderline'");
        target.rlRecommended = Utils.findRequiredViewAsType(source, R.id.rl_recommended, "field 'rlRecommended'", RelativeLayout.class);
        target.vFavoritesUnderline = Utils.findRequiredView(source, R.id.v_favorites_underline, "field 'vFavoritesUnderline'");
        target.rlFavorites = Utils.findRequiredViewAsType(source, R.id.rl_favorites, "field 'rlFavorites'", RelativeLayout.class);
        target.vImportedUnderline = Utils.findRequiredView(source, R.id.v_imported_underline, "field 'vImportedUnderline'");
        target.rlImported = Utils.findRequiredViewAsType(source, R.id.rl_imported, "field 'rlImported'", RelativeLayout.class);
        target.ivFilter = Utils.findRequiredViewAsType(source, R.id.iv_filter, "field 'ivFilter'", ImageView.class);
        target.rvMusic = Utils.findRequiredViewAsType(source, R.id.rv_music, "field 'rvMusic'", RecyclerView.class);
        target.rlRecommendedMusic = Utils.findRequiredViewAsType(source, R.id.rl_recommended_music, "field 'rlRecommendedMusic'", RelativeLayout.class);
        target.rvFavoritesMusic = Utils.findRequiredViewAsType(source, R.id.rv_favorites_music, "field 'rvFavoritesMusic'", RecyclerView.class);
        target.rlFavoritesMusic = Utils.findRequiredViewAsType(source, R.id.rl_favorites_music, "field 'rlFavoritesMusic'", RelativeLayout.class);
        target.tvNoFavorites = Utils.findRequiredViewAsType(source, R.id.tv_no_favorites, "field 'tvNoFavorites'", TextView.class);
        target.rlSelectFromFile = Utils.findRequiredViewAsType(source, R.id.rl_select_from_file, "field 'rlSelectFromFile'", RelativeLayout.class);
        target.rvImportedMusic = Utils.findRequiredViewAsType(source, R.id.rv_imported_music, "field 'rvImportedMusic'", RecyclerView.class);
        target.rlImportedMusic = Utils.findRequiredViewAsType(source, R.id.rl_imported_music, "field 'rlImportedMusic'", RelativeLayout.class);
        target.rlAndroid11Warning = Utils.findRequiredViewAsType(source, R.id.rl_android_11_warning, "field 'rlAndroid11Warning'", RelativeLayout.class);
        target.rlTempo = Utils.findRequiredViewAsType(source, R.id.rl_tempo, "field 'rlTempo'", RelativeLayout.class);
        target.rlMood = Utils.findRequiredViewAsType(source, R.id.rl_mood, "field 'rlMood'", RelativeLayout.class);
        target.rlGenre = Utils.findRequiredViewAsType(source, R.id.rl_genre, "field 'rlGenre'", RelativeLayout.class);
        target.tvGenre = Utils.findRequiredViewAsType(source, R.id.tv_genre, "field 'tvGenre'", TextView.class);
        target.tvTempo = Utils.findRequiredViewAsType(source, R.id.tv_tempo, "field 'tvTempo'", TextView.class);
        target.ivTempoClose = Utils.findRequiredViewAsType(source, R.id.iv_tempo_close, "field 'ivTempoClose'", ImageView.class);
        target.tvMood = Utils.findRequiredViewAsType(source, R.id.tv_mood, "field 'tvMood'", TextView.class);
        target.ivMoodClose = Utils.findRequiredViewAsType(source, R.id.iv_mood_close, "field 'ivMoodClose'", ImageView.class);
        target.ivGenreClose = Utils.findRequiredViewAsType(source, R.id.iv_genre_close, "field 'ivGenreClose'", ImageView.class);
        target.tvNoRelative = Utils.findRequiredViewAsType(source, R.id.tv_no_relative, "field 'tvNoRelative'", TextView.class);
        target.tvNoFavoritesRelative = Utils.findRequiredViewAsType(source, R.id.tv_no_favorites_relative, "field 'tvNoFavoritesRelative'", TextView.class);
        // Every field set in this constructor is cleared again in unbind, so a new binding needs a
        // matching line in both places.
        target.llFavoritesFilterSelect = Utils.findRequiredViewAsType(source, R.id.ll_favorites_filter_select, "field 'llFavoritesFilterSelect'", LinearLayout.class);
    }

    /**
     * Releases the layout views so the target no longer keeps them reachable; the view hierarchy
     * itself is left as it is.
     */
    @Override
    @CallSuper
    public void unbind() {
        // Copied to a local so the field can be nulled before the clearing starts, which makes a
        // repeated call fail at the check below.
        MusicPopupView target = this.target;
        // A second call, or any call after a failed one, ends here instead of silently doing
        // nothing.
        if (target == null) throw new IllegalStateException("Bindings already cleared.");
        // Cleared before the fields, so the binding counts as used even if something below throws.
        this.target = null;

        // After this point any access from the target to these fields reads null, so target code
        // running after unbind has to check for null.
        target.tvRemoveAllImport = null;
        target.tvSelectMusic = null;
        target.rlCurrentMusic = null;
        target.ivMusicPlay = null;
        target.tvMusicName = null;
        target.ivRemoveMusic = null;
        target.vRecommendedUnderline = null;
        target.rlRecommended = null;
        target.vFavoritesUnderline = null;
        target.rlFavorites = null;
        target.vImportedUnderline = null;
        target.rlImported = null;
        target.ivFilter = null;
        target.rvMusic = null;
        target.rlRecommendedMusic = null;
        target.rvFavoritesMusic = null;
        target.rlFavoritesMusic = null;
        target.tvNoFavorites = null;
        target.rlSelectFromFile = null;
        target.rvImportedMusic = null;
        target.rlImportedMusic = null;
        target.rlAndroid11Warning = null;
        target.rlTempo = null;
        target.rlMood = null;
        target.rlGenre = null;
        target.tvGenre = null;
        target.tvTempo = null;
        target.ivTempoClose = null;
        target.tvMood = null;
        target.ivMoodClose = null;
        target.ivGenreClose = null;
        target.tvNoRelative = null;
        target.tvNoFavoritesRelative = null;
        target.llFavoritesFilterSelect = null;
    }
}
