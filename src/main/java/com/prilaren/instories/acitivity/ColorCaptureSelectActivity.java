/*
 * Shows all stored color captures in a two-column staggered grid and lets the user choose which
 * are selected for one of two callers, named by the "enterFrom" extra. Captures and the current
 * selection load on a background thread and are handed to ColorCapturePaletteAdapter on the UI
 * thread. Confirm saves the adapter's selection as either the panel or the palette selection and
 * closes.
 */
package com.prilaren.instories.acitivity;

import android.graphics.Rect;
import android.os.Bundle;
import android.view.View;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AppCompatActivity;
import androidx.databinding.DataBindingUtil;
import androidx.recyclerview.widget.RecyclerView;
import androidx.recyclerview.widget.StaggeredGridLayoutManager;

import com.prilaren.instories.R;
import com.prilaren.instories.acitivity.adapter.ColorCapturePaletteAdapter;
import com.prilaren.instories.configmodel.ColorCapture;
import com.prilaren.instories.databinding.ActivityColorCaptureSelectBinding;
import com.prilaren.instories.manager.ColorCaptureManager;
import com.prilaren.instories.util.DisplayUtils;
import com.prilaren.instories.util.StatusBarHelper;
import com.prilaren.instories.util.ThreadUtils;

import java.util.ArrayList;
import java.util.List;

public class ColorCaptureSelectActivity extends AppCompatActivity {

    /**
     * Values of the "enterFrom" extra; any other value loads nothing and makes confirm do nothing.
     */
    public static final String FROM_PANEL = "ENTER_FROM_COLOR_PALETTE_PANEL";
    public static final String FROM_PALETTE = "ENTER_FROM_COLOR_PALETTE";

    private ColorCapturePaletteAdapter paletteAdapter;

    /**
     * Passed to the adapter's constructor and then refilled on the UI thread once loading
     * finishes.
     */
    private List<ColorCapture> allColors = new ArrayList<>();
    private List<ColorCapture> selectedColors = new ArrayList<>();
    private String enterFrom;

    private boolean isFromPalette() {
        return FROM_PALETTE.equals(enterFrom);
    }

    private boolean isFromPanel() {
        return FROM_PANEL.equals(enterFrom);
    }

    private void loadColors() {
        if (isFromPanel()) {
            ThreadUtils.runInBackground(() -> {
                List<ColorCapture> allCaptures = ColorCaptureManager.getInstance().getCaptures();
                List<ColorCapture> selectedCaptures = ColorCaptureManager.getInstance().getPanelSelectCaptures();
                ThreadUtils.runOnUiThread(() -> {
                    allColors.clear();
                    allColors.addAll(allCaptures);
                    selectedColors.clear();
                    selectedColors.addAll(selectedCaptures);
                    paletteAdapter.updateData(allCaptures, selectedColors);
                });
            });

        } else if (isFromPalette()) {
            ThreadUtils.runInBackground(() -> {
                List<ColorCapture> allCaptures = ColorCaptureManager.getInstance().getCaptures();
                List<ColorCapture> selectedCaptures = ColorCaptureManager.getInstance().getPaletteSelectCaptures();
                ThreadUtils.runOnUiThread(() -> {
                    allColors.clear();
                    allColors.addAll(allCaptures);
                    selectedColors.clear();
                    selectedColors.addAll(selectedCaptures);
                    // From the palette, an empty selection falls back to the first capture, if
                    // there is one.
                    if (selectedColors.isEmpty() && !allColors.isEmpty()) {
                        selectedColors.add(allColors.get(0));
                    }
                    paletteAdapter.updateData(allCaptures, selectedColors);
                });
            });
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        StatusBarHelper.setup(this);
        ActivityColorCaptureSelectBinding binding = DataBindingUtil.setContentView(this, R.layout.activity_color_capture_select);
        enterFrom = getIntent().getStringExtra("enterFrom");
        // enterFrom must be read first, because the adapter receives the palette flag at
        // construction.
        paletteAdapter = new ColorCapturePaletteAdapter(this, allColors, selectedColors, isFromPalette());
        StaggeredGridLayoutManager layoutManager = new StaggeredGridLayoutManager(2, RecyclerView.VERTICAL);
        binding.paletteList.setLayoutManager(layoutManager);
        binding.paletteList.setAdapter(paletteAdapter);
        // Pads the item view by span: the left column gets 8dp outside and 4dp inside, the right
        // column the reverse, so edges and the middle gap are all 8dp, with 9dp below each item.
        binding.paletteList.addItemDecoration(new RecyclerView.ItemDecoration() {
            @Override
            public void getItemOffsets(@NonNull Rect outRect, @NonNull View view, @NonNull RecyclerView parent, @NonNull RecyclerView.State state) {
                super.getItemOffsets(outRect, view, parent, state);
                StaggeredGridLayoutManager.LayoutParams params = (StaggeredGridLayoutManager.LayoutParams) view.getLayoutParams();
                int index = params.getSpanIndex();
                if (index == 0) {
                    view.setPadding(DisplayUtils.dpToPx(8.0f), 0, DisplayUtils.dpToPx(4.0f), DisplayUtils.dpToPx(9.0f));
                } else {
                    view.setPadding(DisplayUtils.dpToPx(4.0f), 0, DisplayUtils.dpToPx(8.0f), DisplayUtils.dpToPx(9.0f));
                }
            }
        });
        binding.paletteList.setAdapter(paletteAdapter);

        // The selection is read on the UI thread, then saved to the matching manager list in the
        // background before closing.
        binding.confirmImage.setOnClickListener(view -> {
            if (isFromPanel()) {
                List<ColorCapture> captures = paletteAdapter.getSelectedCaptures();
                ThreadUtils.runInBackground(() -> {
                    ColorCaptureManager.getInstance().setPanelSelectCaptures(captures);
                    finish();
                });
            } else if (isFromPalette()) {
                List<ColorCapture> captures = paletteAdapter.getSelectedCaptures();
                ThreadUtils.runInBackground(() -> {
                    ColorCaptureManager.getInstance().setPaletteSelectCaptures(captures);
                    finish();
                });
            }
        });
        // Runs after the adapter is set, since the load callback calls paletteAdapter.updateData.
        loadColors();
    }

    @Override
    protected void onResume() {
        super.onResume();
        StatusBarHelper.refresh(this);
    }
}
