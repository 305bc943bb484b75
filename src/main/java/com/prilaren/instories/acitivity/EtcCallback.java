/*
 * Handles choices from the per-palette etc menu and acts on the single ColorCapture it was built
 * for. It reaches the activity through PaletteCallback. A choice is matched by its index in
 * PaletteCallback.etcItems, so the case numbers depend on that list's order: rename, duplicate,
 * edit, delete. Store changes run on a background thread and then close the menu on the main
 * thread.
 */
package com.prilaren.instories.acitivity;

import android.content.Intent;
import android.view.ViewGroup;

import androidx.constraintlayout.widget.ConstraintLayout;

import com.prilaren.instories.configmodel.ColorCapture;
import com.prilaren.instories.manager.ColorCaptureManager;
import com.prilaren.instories.util.ThreadUtils;
import com.prilaren.instories.widget.common.EtcView;
import com.prilaren.instories.widget.common.InputTextView;

class EtcCallback implements EtcView.Callback {

    final PaletteCallback paletteCallback;
    final ColorCapture capture;

    EtcCallback(PaletteCallback paletteCallback, ColorCapture capture) {
        this.paletteCallback = paletteCallback;
        this.capture = capture;
    }

    @Override
    public void onClose() {
        paletteCallback.activity.removeEtcView();
    }

    @Override
    public void onItemClick(String item) {
        // An item not in the list gives -1, which matches no case and leaves the menu open.
        int position = paletteCallback.etcItems.indexOf(item);
        switch (position) {
            case 0: {
                // The menu closes before the rename box opens, so a back press then dismisses only
                // the box. The box is prefilled with the palette's current name.
                onClose();
                paletteCallback.activity.renameInputView = new InputTextView(paletteCallback.activity, "Rename", null, capture.name);
                paletteCallback.activity.renameInputView.setCallback(new RenameCallback(this));
                ConstraintLayout.LayoutParams params = new ConstraintLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
                paletteCallback.activity.binding.popContainer.addView(paletteCallback.activity.renameInputView, params);
                break;
            }
            case 1: {
                // Duplicate and delete keep the menu on screen until the store call returns.
                ThreadUtils.runBackground(() -> {
                    ColorCaptureManager.getInstance().duplicateCapture(capture);
                    ThreadUtils.runOnMain(this::onClose);
                });
                break;
            }
            case 2: {
                onClose();
                Intent intent = new Intent(paletteCallback.activity, ColorCaptureEditActivity.class);
                // Only the palette id is passed to the edit screen.
                intent.putExtra("colorCaptureId", capture.id);
                paletteCallback.activity.startActivity(intent);
                break;
            }
            case 3: {
                ThreadUtils.runBackground(() -> {
                    ColorCaptureManager.getInstance().removeCapture(capture);
                    ThreadUtils.runOnMain(this::onClose);
                });
                break;
            }
        }
    }
}
