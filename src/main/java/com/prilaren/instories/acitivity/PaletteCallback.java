/*
 * Receives events from the saved-palettes page and drives the activity's import button, etc menu
 * and switch to the create page. For each menu it opens, it builds an EtcCallback and passes
 * itself, so the menu can reach the activity and the shared item list.
 */
package com.prilaren.instories.acitivity;

import android.view.ViewGroup;

import androidx.constraintlayout.widget.ConstraintLayout;

import com.prilaren.instories.configmodel.ColorCapture;
import com.prilaren.instories.widget.colorcapture.ColorCapturePaletteView;
import com.prilaren.instories.widget.common.EtcView;

import java.util.Arrays;
import java.util.List;

class PaletteCallback implements ColorCapturePaletteView.Callback {

    final ColorCaptureActivity activity;
    List<String> etcItems;

    PaletteCallback(ColorCaptureActivity activity) {
        this.activity = activity;
        // The order matters, because EtcCallback maps the index of a clicked item to its action.
        etcItems = Arrays.asList("Rename", "Duplicate", "Edit", "Delete");
    }

    @Override
    public void onUpdateImport(List<ColorCapture> captures) {
        // The selected state acts as the import button's enabled flag; both null and empty
        // selections clear it.
        if (captures == null || captures.isEmpty()) {
            activity.binding.importLayout.setSelected(false);
        } else {
            activity.binding.importLayout.setSelected(true);
        }
    }


    @Override
    public void onShowEtc(ColorCapture capture) {
        // The menu fills popContainer, and removeEtcView takes it down again.
        activity.etcView = new EtcView(activity, etcItems);
        activity.etcView.setCallback(new EtcCallback(this, capture));
        ConstraintLayout.LayoutParams params = new ConstraintLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        activity.binding.popContainer.addView(activity.etcView, params);
    }

    @Override
    public void onCreatePalette() {
        activity.showCreatePage(true);
    }
}
