/*
 * Resizable sheet showing preset colour palettes in a two-column staggered grid. Presets are read
 * from ColorCaptureManager on a background thread and shown on the main thread. The constructor
 * registers the view with the default EventBus, so a succeeded preset download refreshes its item.
 * release() must be called once the view is no longer used, so the bus stops holding it. Dragging
 * on the view changes its height, clamped to the callback's minHeight and maxHeight.
 */
package com.prilaren.instories.widget.colorcapture;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.databinding.DataBindingUtil;
import androidx.recyclerview.widget.RecyclerView;
import androidx.recyclerview.widget.StaggeredGridLayoutManager;

import com.prilaren.instories.R;
import com.prilaren.instories.acitivity.adapter.ColorCapturePaletteAdapter;
import com.prilaren.instories.configmodel.ColorCapture;
import com.prilaren.instories.databinding.ViewColorCapturePresetBinding;
import com.prilaren.instories.download.CollectionRes;
import com.prilaren.instories.download.DownloadState;
import com.prilaren.instories.event.ColorCapturePresetDownloadEvent;
import com.prilaren.instories.manager.ColorCaptureManager;
import com.prilaren.instories.util.DisplayUtils;
import com.prilaren.instories.util.ThreadUtils;

import java.util.ArrayList;
import java.util.List;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class ColorCapturePresetView extends FrameLayout {
    private Context mContext;

    private List<ColorCapture> presetColorCaptureList = new ArrayList<>();
    private ColorCapturePaletteAdapter colorCapturePaletteAdapter;

    private Callback callback;

    /**
     * Height and raw Y captured on ACTION_DOWN; every later move is measured from them.
     */
    private int downHeight;
    private float downRawY;

    public ColorCapturePresetView(@NonNull Context context) {
        this(context, null);
    }

    public ColorCapturePresetView(@NonNull Context context, @Nullable AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public ColorCapturePresetView(@NonNull Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        this.mContext = context;
        init();
    }

    private void init() {
        ViewColorCapturePresetBinding binding = DataBindingUtil.inflate(LayoutInflater.from(mContext),
                R.layout.view_color_capture_preset, this,true);

        EventBus.getDefault().register(this);

        // Passes no selection list, and item clicks go straight to the callback.
        colorCapturePaletteAdapter = new ColorCapturePaletteAdapter(mContext,presetColorCaptureList, null);
        colorCapturePaletteAdapter.setItemClickListener(info -> {
            if (callback!=null){
                callback.onItemClick(info);
            }
        });
        StaggeredGridLayoutManager layoutManager = new StaggeredGridLayoutManager(2,StaggeredGridLayoutManager.VERTICAL);
        binding.presetList.setLayoutManager(layoutManager);
        binding.presetList.setAdapter(colorCapturePaletteAdapter);
        binding.presetList.addItemDecoration(new RecyclerView.ItemDecoration() {
            @Override
            public void getItemOffsets(@NonNull Rect outRect, @NonNull View view, @NonNull RecyclerView parent, @NonNull RecyclerView.State state) {
                super.getItemOffsets(outRect, view, parent, state);
                // Left column gets 8dp outside and 4dp inside, right column the mirror, giving an
                // 8dp gap between columns and 9dp below each item.
                int index = ((StaggeredGridLayoutManager.LayoutParams) view.getLayoutParams()).getSpanIndex();
                if (index == 0){
                    view.setPadding(DisplayUtils.dpToPx(8.0F), 0, DisplayUtils.dpToPx(4.0F), DisplayUtils.dpToPx(9.0F));
                } else {
                    view.setPadding(DisplayUtils.dpToPx(4.0F), 0, DisplayUtils.dpToPx(8.0F), DisplayUtils.dpToPx(9.0F));
                }
            }
        });

        updatePresetColorCaptureList();
    }

    /**
     * Reads off the main thread, then refills the shared list in place and hands it to the adapter
     * on the main thread.
     */
    private void updatePresetColorCaptureList() {
        ThreadUtils.runOnBackground(() -> {
            List<ColorCapture> imageInfoList = ColorCaptureManager.getInstance().getPresetCaptures();
            ThreadUtils.runOnMain(() -> {
                presetColorCaptureList.clear();
                presetColorCaptureList.addAll(imageInfoList);
                colorCapturePaletteAdapter.notifyData(presetColorCaptureList);
            });
        });

    }

    /**
     * Delivered on the main thread, so the adapter is touched there. Only a successful download
     * whose target is a CollectionRes refreshes the item with that collection's id; other states
     * and targets are ignored.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onReceiveColorCapturePresetDownloadEvent(ColorCapturePresetDownloadEvent task){
        if (task.state == DownloadState.SUCCESS){
            if (task.target instanceof CollectionRes) {
                CollectionRes collection = (CollectionRes) task.target;
                if (colorCapturePaletteAdapter != null) {
                    colorCapturePaletteAdapter.refreshItemById(collection.id);
                }
            }
        }
    }

    // Dragging resizes the view's height, clamped by the callback's bounds.
    @Override
    @SuppressLint("ClickableViewAccessibility")
    public boolean onTouchEvent(MotionEvent event) {
        // Raw Y is screen-relative, so the measurement is unaffected by the view moving as it
        // resizes.
        switch (event.getAction()) {
            case MotionEvent.ACTION_MOVE: {
                float offsetY = event.getRawY() - downRawY;
                ViewGroup.LayoutParams layoutParams = getLayoutParams();
                // Dragging up gives a negative offset and a taller view; e.g. downHeight 600 with
                // a finger moving from 1000 to 900 gives 700, which a maxHeight of 650 clamps to
                // 650.
                int height = (int) (downHeight - offsetY);
                // minHeight is checked first; with no callback the height is not clamped.
                if (callback != null) {
                    if (height < callback.minHeight()) {
                        height = callback.minHeight();
                    } else if (height > callback.maxHeight()) {
                        height = callback.maxHeight();
                    }
                }
                layoutParams.height = height;
                setLayoutParams(layoutParams);
            }
            break;

            case MotionEvent.ACTION_DOWN:
                downHeight = getHeight();
                downRawY = event.getRawY();
                break;
        }
        // Consuming every event, including ACTION_DOWN, is what makes the later ACTION_MOVE events
        // arrive here.
        return true;
    }

    public void release() {
        EventBus.getDefault().unregister(this);
    }

    public void setCallback(Callback callback) {
        this.callback = callback;
    }

    /**
     * minHeight and maxHeight are queried again on every move, so they may change during a drag.
     */
    public interface Callback{
        void onItemClick(ColorCapture colorCapture);

        int minHeight();
        int maxHeight();
    }
}
