/*
 * Builds a fixed 160 by 290 dp card with a shadow background, a centred Lottie loading animation
 * underneath and an image view inset 2 dp on top. Every constructor ends in the three-argument
 * one, which registers the card on the default EventBus, and it stays registered until
 * unregisterEvent is called. The caller sets a file name first. When a successful "storyartist/"
 * ScaleTask whose target carries that same file name arrives on the main thread, the card loads
 * the matching widget file from ResManager and hides the animation, and showLoading puts the card
 * back into its loading state.
 */
package com.prilaren.instories.widget;

import android.app.Activity;
import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.airbnb.lottie.LottieAnimationView;
import com.bumptech.glide.Glide;
import com.prilaren.instories.R;
import com.prilaren.instories.download.DownloadState;
import com.prilaren.instories.download.DownloadTask2;
import com.prilaren.instories.event.ScaleTask;
import com.prilaren.instories.manager.ResManager;
import com.prilaren.instories.util.DisplayUtils;

import java.io.File;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class ArtistCardView extends FrameLayout {
    private Context context;
    private ImageView imageView;
    private LottieAnimationView loadingView;
    private String fileName;

    public ArtistCardView(@NonNull Context context) {
        this(context,null);
    }

    public ArtistCardView(@NonNull Context context, @Nullable AttributeSet attrs) {
        this(context, attrs,0);
    }

    public ArtistCardView(@NonNull Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        this.context = context;
        init();
        EventBus.getDefault().register(this);
    }

    private void init(){
        // The card's own size is set in dp here, and the child sizes below are derived from the
        // same 160 and 290 dp.
        setLayoutParams(new ViewGroup.LayoutParams(DisplayUtils.dpToPx(160),DisplayUtils.dpToPx(290)));
        setBackground(context.getResources().getDrawable(R.drawable.template_shadow));

        loadingView = new LottieAnimationView(context);
        LayoutParams params = new LayoutParams(100,100);
        loadingView.setLayoutParams(params);
        // Centres the 100 px animation by taking half the card size in px minus 50; where
        // dpToPx(160) is 320, x comes out as 110.
        loadingView.setX(DisplayUtils.dpToPx(160)/2 - 50);
        loadingView.setY(DisplayUtils.dpToPx(290)/2-50);
        loadingView.setAnimation("data_black.json");
        // Once playAnimation starts it, the animation repeats 100000 times, so it keeps looping
        // while the card waits.
        loadingView.setRepeatCount(100000);
        addView(loadingView);

        imageView = new ImageView(context);
        // The image is 2 dp smaller than the card on each axis and offset by 2 dp, so it sits
        // inside the shadow.
        LayoutParams params1 = new LayoutParams(DisplayUtils.dpToPx(158),DisplayUtils.dpToPx(287));
        imageView.setLayoutParams(params1);
        imageView.setY(DisplayUtils.dpToPx(2));
        imageView.setX(DisplayUtils.dpToPx(2));
        imageView.setScaleType(ImageView.ScaleType.FIT_CENTER);
        addView(imageView);
    }

    public String getFileName() {
        return fileName;
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onReceiveDownloadEvent(ScaleTask task){
        // Every registered card sees every ScaleTask; task.extra must be a String for this cast,
        // and only successful tasks tagged "storyartist/" go on.
        if (((String) task.extra).equals("storyartist/") && task.state == DownloadState.SUCCESS){
            // The task's target is taken to be a DownloadTask2 whose fileName names the finished
            // file.
            DownloadTask2 config = (DownloadTask2) task.target;
            // Only the card whose file name matches the download reacts, and a card with no file
            // name ignores every event.
            if (imageView == null
                    || fileName == null
                    || !fileName.equals(config.fileName))
                return;

            // Runs on the main thread 50 ms later, through the image view's message queue.
            imageView.postDelayed(new Runnable() {
                @Override
                public void run() {
                    File file = ResManager.getInstance().getWidgetFile(config.fileName);
                    // setImage also hides the animation but skips that when the Activity is
                    // destroyed; the next two lines hide it either way.
                    setImage(file.getPath());
                    loadingView.setVisibility(View.INVISIBLE);
                    loadingView.cancelAnimation();
                }
            },50);


        }
    }

    public void setFileName(String fileName) {
        this.fileName = fileName;
    }

    public void setImage(String bytesPath){
        imageView.setVisibility(VISIBLE);
        // The cast requires the card to be built with an Activity context, and Glide is not
        // started for a destroyed Activity.
        if (context!=null && !((Activity)context).isDestroyed()){
            Glide.with(context).load(bytesPath).into(imageView);
            loadingView.setVisibility(View.INVISIBLE);
            loadingView.cancelAnimation();
        }
    }

    /**
     * Reverses setImage: the animation is shown and playing, and the image stays hidden until the
     * next successful load.
     */
    public void showLoading(){
        loadingView.setVisibility(VISIBLE);
        loadingView.playAnimation();
        imageView.setVisibility(INVISIBLE);
    }

    public void unregisterEvent(){
        EventBus.getDefault().unregister(this);
    }
}
