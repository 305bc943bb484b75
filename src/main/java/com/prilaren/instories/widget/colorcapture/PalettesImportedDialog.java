/*
 * Full-screen dialog that shows an animated demonstration image from the app assets and closes
 * when its button is tapped. The window's navigation and status bars are hidden in immersive
 * sticky mode before the content is set.
 */
package com.prilaren.instories.widget.colorcapture;

import android.app.Dialog;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;

import androidx.annotation.NonNull;
import androidx.databinding.DataBindingUtil;

import com.bumptech.glide.Glide;
import com.prilaren.instories.R;
import com.prilaren.instories.databinding.DialogPalettesImportedBinding;

import java.util.Objects;

public class PalettesImportedDialog extends Dialog {

    private Context mContext;


    public PalettesImportedDialog(@NonNull Context context) {
        super(context, R.style.Dialog_Fullscreen);
        hideBottomUIMenu();

        mContext = context;
        init();
    }

    private void hideBottomUIMenu() {
        // requireNonNull fails fast if the dialog has no window; sticky immersive mode lets bars
        // that were swiped in hide again on their own.
        Objects.requireNonNull(getWindow()).getDecorView().setSystemUiVisibility(
                View.SYSTEM_UI_FLAG_HIDE_NAVIGATION
                        | View.SYSTEM_UI_FLAG_FULLSCREEN
                        | View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY);
    }

    private void init() {
        DialogPalettesImportedBinding binding = DataBindingUtil.inflate(LayoutInflater.from(mContext),
                R.layout.dialog_palettes_imported, null, false);

        setContentView(binding.getRoot());

        // Glide loads the webp from the asset folder through a file URL.
        Glide.with(mContext).load("file:///android_asset/webp/palettes_imported/palettes_imported.webp")
                .into(binding.demonstrationImage);

        binding.getItText.setOnClickListener(v -> dismiss());
    }
}
