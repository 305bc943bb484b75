/*
 * Shows a picture for one named file, with a spinner and a percentage label while that file
 * downloads. Callers set fileName and call showLoading. Download events from the default EventBus
 * update the label while the download runs. On success they load the file through ResManager and
 * hide the loading views. Events for other files or other types are ignored. The view registers
 * itself on the bus when constructed, so unregister must be called once it is no longer used.
 */
package com.prilaren.instories.widget;

import android.app.Activity;
import android.content.Context;
import android.graphics.Color;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.bumptech.glide.request.RequestOptions;
import com.prilaren.instories.download.DownloadState;
import com.prilaren.instories.download.DownloadTask2;
import com.prilaren.instories.event.ScaleTask;
import com.prilaren.instories.manager.ResManager;
import com.prilaren.instories.util.DisplayUtils;

import java.io.File;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class PreviewView extends FrameLayout {

    private Context context;
    private ProgressBar loadingView;
    private TextView loadingProgress;
    private ImageView imageView;
    /**
     * Name of the file this view waits for. Events are matched against it, and while it is null no
     * event changes the view.
     */
    private String fileName;


    public PreviewView(@NonNull Context context) {
        this(context, null);
    }

    public PreviewView(@NonNull Context context, @Nullable AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public PreviewView(@NonNull Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        this.context = context;
        init();
        // Registration happens on every constructor path, since the shorter constructors delegate
        // here.
        EventBus.getDefault().register(this);
    }


    /**
     * Builds the three children in code. Later children draw on top, so the image covers the
     * spinner and label when visible.
     */
    private void init() {
        loadingView = new ProgressBar(context);
        LayoutParams layoutParams = new LayoutParams(200, 200);
        loadingView.setLayoutParams(layoutParams);
        // Centres the 200-pixel spinner horizontally: on a 1080-pixel-wide screen x is 540 − 100 =
        // 440. Positions use the real screen size, not this view's size.
        loadingView.setX(DisplayUtils.getRealScreenWidth() / 2 - 100);
        loadingView.setY(DisplayUtils.getRealScreenHeight() / 2 - 300);
        addView(loadingView);

        loadingProgress = new TextView(context);
        layoutParams = new LayoutParams(DisplayUtils.dpToPx(100), ViewGroup.LayoutParams.WRAP_CONTENT);
        loadingProgress.setLayoutParams(layoutParams);
        // Same centring for the 100 dp label, shifted left by half its width. It sits 200 pixels
        // below the spinner's top.
        loadingProgress.setX(DisplayUtils.getRealScreenWidth() / 2 - DisplayUtils.dpToPx(50));
        loadingProgress.setY(DisplayUtils.getRealScreenHeight() / 2 - 100);
        loadingProgress.setTextColor(Color.parseColor("#000000"));
        loadingProgress.setGravity(Gravity.CENTER);
        loadingProgress.setTextSize(16);
        loadingProgress.setText("0%");
        addView(loadingProgress);

        imageView = new ImageView(context);
        layoutParams = new LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.MATCH_PARENT);
        imageView.setLayoutParams(layoutParams);
        imageView.setScaleType(ImageView.ScaleType.FIT_CENTER);
        addView(imageView);
    }

    public String getFileName() {
        return fileName;
    }

    /**
     * Delivered on the main thread. Expects extra to be a non-null String naming the type; only
     * the two listed values are handled.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onReceiveDownloadEvent(ScaleTask event) {
        String type = (String) event.extra;
        if (type.equals("template_instories/") || (type.equals("storyartist/"))) {
            if (event.state == DownloadState.SUCCESS) {
                DownloadTask2 config = (DownloadTask2) event.target;
                // Acts only when the finished task's file name equals the one this view was given.
                if (imageView != null && fileName != null && fileName.equals(config.fileName)) {
                    imageView.postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            // The file is resolved by the task's file name when the delayed
                            // runnable runs, 50 ms after the event.
                            File file = ResManager.getInstance().getWidgetFile(
                                    config.fileName);
                            setImage(file.getPath());
                            loadingView.setVisibility(View.INVISIBLE);
                            loadingProgress.setVisibility(View.INVISIBLE);
                        }
                    }, 50);
                }
            } else if (event.state == DownloadState.ING) {
                // Progress events are checked to be DownloadTask2 before the cast.
                if (event.target instanceof DownloadTask2) {
                    DownloadTask2 config = (DownloadTask2) event.target;
                    if (imageView != null && fileName != null && fileName.equals(config.fileName))
                        imageView.post(new Runnable() {
                            @Override
                            public void run() {
                                DownloadTask2 target = (DownloadTask2) event.target;
                                // Percent is read when the posted runnable runs, so it may be
                                // newer than when the event arrived.
                                loadingProgress.setText(target.getPercent() + "%");
                            }
                        });
                }
            }
        }
    }

    public void setFileName(String fileName) {
        this.fileName = fileName;
    }

    /**
     * Needs context to be an Activity. The load is skipped once that Activity is destroyed, but
     * the image is still made visible.
     */
    public void setImage(String path) {
        imageView.setVisibility(View.VISIBLE);
        if (context != null && !((Activity)context).isDestroyed()) {
            Glide
                    .with(context)
                    .load(path)
                    .into(imageView);
        }
    }


    /**
     * Same as setImage, but Glide's disk and memory caches are bypassed, so a file rewritten at
     * the same path is read afresh instead of served from cache.
     */
    public void setLocalImage(String path) {
        imageView.setVisibility(View.VISIBLE);
        if (context != null && !((Activity)context).isDestroyed()) {
            RequestOptions options =
                    new RequestOptions().diskCacheStrategy(DiskCacheStrategy.NONE).skipMemoryCache(true);
            Glide
                    .with(context)
                    .load(path)
                    .apply(options)
                    .into(imageView);
        }
    }

    /**
     * Resets the label to 0% and hides the image so the spinner and label show through.
     */
    public void showLoading() {
        loadingProgress.setVisibility(View.VISIBLE);
        loadingProgress.setText("0%");
        loadingView.setVisibility(View.VISIBLE);
        imageView.setVisibility(View.INVISIBLE);
    }

    public void unregister() {
        EventBus.getDefault().unregister(this);
    }
}
