/*
 * Builds a 120 dp tall, full-width bar of five image buttons from R.layout.panel_diy, adds it to
 * the given parent hidden, and moves it sideways with value animators. The back button calls
 * hide(); the other four buttons forward to DiyPanelCallback, and the call is skipped when no
 * callback was supplied. show() slides the panel in from the right edge to X = 0. hide() slides it
 * off to the left, then parks it invisible at the right edge, which is where the next show()
 * starts. Both animations run 300 ms, and the panel stays disabled until the animation ends.
 */
package com.prilaren.instories.panels.diypanel;

import android.animation.Animator;
import android.animation.ValueAnimator;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.prilaren.instories.R;
import com.prilaren.instories.util.DisplayUtils;

public class DiyPanel implements View.OnClickListener {
    private Context context;
    private RelativeLayout panelView;

    private ImageView backBtn;
    private ImageView addImageBtn;
    private ImageView addTextBtn;
    private ImageView addStickerBtn;
    private ImageView changeColorBtn;

    private DiyPanelCallback callback;

    public DiyPanel(Context context, RelativeLayout parentView, DiyPanelCallback callback){
        this.context = context;
        this.callback = callback;
        // Inflated without a parent, so the layout root's own layout_ attributes are ignored; the
        // panel gets the parent's default params on addView and is sized below.
        panelView = (RelativeLayout) LayoutInflater.from(context).inflate(R.layout.panel_diy,null,false);
        // Starts invisible; only show() makes it visible.
        panelView.setVisibility(View.INVISIBLE);
        parentView.addView(panelView);

        // Width and height are written into the params object the parent assigned, with 120 dp
        // converted to pixels by DisplayUtils.
        RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) panelView.getLayoutParams();
        params.width = ViewGroup.LayoutParams.MATCH_PARENT;
        params.height = DisplayUtils.dpToPx(120.0F);

        backBtn = panelView.findViewById(R.id.diy_back);
        addImageBtn = panelView.findViewById(R.id.add_image);
        addTextBtn = panelView.findViewById(R.id.add_text);
        addStickerBtn = panelView.findViewById(R.id.add_sticker);
        changeColorBtn = panelView.findViewById(R.id.change_color);

        // All five buttons share this listener, and onClick tells them apart by view id.
        backBtn.setOnClickListener(this);
        addImageBtn.setOnClickListener(this);
        addTextBtn.setOnClickListener(this);
        addStickerBtn.setOnClickListener(this);
        changeColorBtn.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        int vId = v.getId();

        switch (vId){
            // Back is handled inside the panel and never reaches the callback.
            case R.id.diy_back:
                hide();
                break;
            case R.id.add_image:
                if (callback != null) {
                    callback.diyAddImageClick();
                }
                break;
            case R.id.add_text:
                if (callback != null) {
                    callback.diyAddTextClick();
                }
                break;
            case R.id.add_sticker:
                if (callback != null) {
                    callback.diyAddStickerClick();
                }
                break;
            case R.id.change_color:
                if (callback != null) {
                    callback.diyChangeColorClick();
                }
                break;
        }
    }

    // Slides the panel out to the left, then parks it off-screen on the right
    public void hide() {
        // Resets to X = 0 and visible first, so the slide always starts from the on-screen
        // position, even if the panel was parked off-screen.
        panelView.setX(0);
        panelView.setVisibility(View.VISIBLE);
        // Example: on a 1080 px wide screen, X goes from 0 to -1080 over 300 ms.
        final ValueAnimator enterValueAni = ValueAnimator.ofInt(0, -DisplayUtils.getScreenWidth());
        enterValueAni.setDuration(300);
        panelView.setEnabled(false);
        enterValueAni.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                // ofInt produces Integer values, so parsing their text gives the same pixel offset
                // for setX.
                int animatedValue = Integer.parseInt(animation.getAnimatedValue().toString());
                panelView.setX(animatedValue);
            }
        });
        enterValueAni.addListener(new Animator.AnimatorListener() {
            @Override
            public void onAnimationStart(Animator animation) {
            }
            @Override
            public void onAnimationEnd(Animator animation) {
                panelView.setEnabled(true);
                // Hidden and moved to X = screen width, the same spot show() starts from.
                panelView.setVisibility(View.INVISIBLE);
                panelView.setX(DisplayUtils.getScreenWidth());
            }
            @Override
            public void onAnimationCancel(Animator animation) {
            }
            @Override
            public void onAnimationRepeat(Animator animation) {
            }
        });
        enterValueAni.start();
    }

    public void show() {
        // Starts just past the right edge, for example X = 1080 on a 1080 px screen, and slides to
        // 0.
        panelView.setX(DisplayUtils.getScreenWidth());
        panelView.setVisibility(View.VISIBLE);
        final ValueAnimator enterValueAni = ValueAnimator.ofInt(DisplayUtils.getScreenWidth(), 0);
        enterValueAni.setDuration(300);
        panelView.setEnabled(false);
        enterValueAni.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                int animatedValue = Integer.parseInt(animation.getAnimatedValue().toString());
                panelView.setX(animatedValue);
            }
        });
        enterValueAni.addListener(new Animator.AnimatorListener() {
            @Override
            public void onAnimationStart(Animator animation) {
            }
            @Override
            public void onAnimationEnd(Animator animation) {
                // Only re-enables the panel, which stays visible at X = 0.
                panelView.setEnabled(true);
            }
            @Override
            public void onAnimationCancel(Animator animation) {
            }
            @Override
            public void onAnimationRepeat(Animator animation) {
            }
        });
        enterValueAni.start();
    }

    /**
     * Implemented by the owner to react to the four action buttons; the back button never calls
     * it.
     */
    public interface DiyPanelCallback{
        void diyAddImageClick();
        void diyAddTextClick();
        void diyAddStickerClick();
        void diyChangeColorClick();
    }
}
