/*
 * Two-column staggered grid of the user's colour palettes, from which some are chosen for import.
 * updateColorCaptureList reads all captures and the panel's selected captures from
 * ColorCaptureManager on a background thread. It then rebuilds both lists on the main thread, with
 * a leading null entry, hands them to the adapter and sets the description text. The adapter's
 * create, show-etc and import actions are forwarded to the Callback. getSelectColorCaptureList
 * returns a copy of the adapter's current selection.
 */
package com.prilaren.instories.widget.colorcapture;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.databinding.DataBindingUtil;
import androidx.recyclerview.widget.RecyclerView;
import androidx.recyclerview.widget.StaggeredGridLayoutManager;

import com.prilaren.instories.R;
import com.prilaren.instories.acitivity.adapter.ColorCapturePaletteAdapter;
import com.prilaren.instories.configmodel.ColorCapture;
import com.prilaren.instories.databinding.ViewColorCapturePaletteBinding;
import com.prilaren.instories.manager.ColorCaptureManager;
import com.prilaren.instories.util.DisplayUtils;
import com.prilaren.instories.util.ThreadUtils;

import java.util.ArrayList;
import java.util.List;

public class ColorCapturePaletteView extends FrameLayout implements View.OnClickListener {
    private Context mContext;

    private ViewColorCapturePaletteBinding binding;
    private ColorCapturePaletteAdapter paletteAdapter;

    /**
     * Both lists are handed to the adapter in init and later cleared and refilled in place on the
     * main thread, so adapter and view keep the same instances.
     */
    private List<ColorCapture> colorCaptureList = new ArrayList<>();
    private List<ColorCapture> selectColorCaptureList = new ArrayList<>();


    private Callback callback;

    public ColorCapturePaletteView(@NonNull Context context) {
        this(context, null);
    }

    public ColorCapturePaletteView(@NonNull Context context, @Nullable AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public ColorCapturePaletteView(@NonNull Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        this.mContext = context;
        init();
    }


    private void init() {
        binding = DataBindingUtil.inflate(LayoutInflater.from(mContext), R.layout.view_color_capture_palette, this, true);
        paletteAdapter = new ColorCapturePaletteAdapter(mContext, colorCaptureList, selectColorCaptureList);
        StaggeredGridLayoutManager layoutManager = new StaggeredGridLayoutManager(2,StaggeredGridLayoutManager.VERTICAL);
        // Each adapter action is forwarded unchanged; with no callback set it is dropped.
        paletteAdapter.setListener(new ColorCapturePaletteAdapter.OnPaletteActionListener() {
            @Override
            public void onCreatePalette() {
                if (callback!=null){
                    callback.onCreatePalette();
                }
            }

            @Override
            public void onShowEtc(ColorCapture capture) {
                if (callback != null) {
                    callback.onShowEtc(capture);
                }
            }

            @Override
            public void onUpdateImport(List<ColorCapture> captureList) {
                if (callback != null) {
                    callback.onUpdateImport(captureList);
                }
            }
        });
        binding.palette.setLayoutManager(layoutManager);
        binding.palette.setAdapter(paletteAdapter);
        binding.palette.addItemDecoration(new RecyclerView.ItemDecoration() {
            @Override
            public void getItemOffsets(@NonNull Rect outRect, @NonNull View view, @NonNull RecyclerView parent, @NonNull RecyclerView.State state) {
                super.getItemOffsets(outRect, view, parent, state);
                // Span 0 is the left column: it gets 8dp outside and 4dp inside, and the right
                // column mirrors that, so the two inner sides add up to an 8dp gap between
                // columns. Spacing is applied as item padding; outRect is left as the superclass
                // sets it.
                int index = ((StaggeredGridLayoutManager.LayoutParams) view.getLayoutParams()).getSpanIndex();
                if (index == 0){
                    view.setPadding(DisplayUtils.dpToPx(8.0F), 0, DisplayUtils.dpToPx(4.0F), DisplayUtils.dpToPx(9.0F));
                } else {
                    view.setPadding(DisplayUtils.dpToPx(4.0F), 0, DisplayUtils.dpToPx(8.0F), DisplayUtils.dpToPx(9.0F));
                }
            }
        });

        // Loads asynchronously, so right after construction the grid is still empty until the
        // main-thread post runs.
        updateColorCaptureList();
    }

    /**
     * Copies so callers cannot change the adapter's list; a null selection yields an empty list.
     */
    public List<ColorCapture> getSelectColorCaptureList() {
        List<ColorCapture> colorCaptureList = paletteAdapter.getSelectedCaptures();
        if (colorCaptureList != null){
            return new ArrayList<>(colorCaptureList);
        } else {
            return new ArrayList<>();
        }
    }

    @Override
    public void onClick(View v) {
    }

    public void setCallback(Callback callback) {
        this.callback = callback;
    }

    @SuppressLint("SetTextI18n")
    public void updateColorCaptureList() {
        // Manager reads happen off the main thread; the fields and the adapter are touched only
        // inside runOnMain.
        ThreadUtils.runOnBackground(() -> {
            List<ColorCapture> colorCaptureList = ColorCaptureManager.getInstance().getCaptures();
            List<ColorCapture> selectColorCaptureList = ColorCaptureManager.getInstance().getPanelSelectCaptures();
            ThreadUtils.runOnMain(() -> {
                this.colorCaptureList.clear();
                // The first item (null) is the "create palette" entry.
                this.colorCaptureList.add(null);
                this.colorCaptureList.addAll(colorCaptureList);

                this.selectColorCaptureList.clear();
                this.selectColorCaptureList.addAll(selectColorCaptureList);

                paletteAdapter.updateData(this.colorCaptureList, this.selectColorCaptureList);
                // A size of 1 means only the null create entry is present, so no palettes exist;
                // e.g. 3 stored palettes give size 4 and the import prompt.
                if (this.colorCaptureList.size() <= 1) {
                    binding.description.setText("You haven't created any palette. \nClick [+] to create a new palette now.");
                } else {
                    binding.description.setText("Select the palettes you want to import.");
                }
            });

        });
    }


    /**
     * onUpdateImport receives the list as the adapter passes it, not a copy made here.
     */
    public interface Callback{
        void onCreatePalette();
        void onShowEtc(ColorCapture info);
        void onUpdateImport(List<ColorCapture> captureList);
    }

}
