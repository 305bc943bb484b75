/*
 * Shows a bottom panel with hue, saturation and brightness sliders that edit one background color
 * and report each change through a callback. All three sliders write into the shared hsv array.
 * Each change rebuilds the color with Color.HSVToColor, sends it to onBackColorChange, and then
 * calls updateSeekbar to repaint the saturation and brightness gradients from the new hsv. show
 * loads a starting color into hsv and the sliders, and the done button slides the panel away and
 * fires onBackColorDone.
 */
package com.prilaren.instories.panels.backcolorchangepanel;

import android.animation.ObjectAnimator;
import android.content.Context;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.SeekBar;

import androidx.appcompat.widget.AppCompatSeekBar;

import com.prilaren.instories.R;
import com.prilaren.instories.util.DisplayUtils;
import com.prilaren.instories.panels.backcolorchangepanel.ColorSeekBar;

public class BackColorChangePanel implements View.OnClickListener, SeekBar.OnSeekBarChangeListener {
    public interface BackColorChangeCallback {
        void onBackColorChange(int color);
        void onBackColorDone();
    }

    private Context context;
    private BackColorChangeCallback callback;

    private RelativeLayout panelView;

    //控件
    private ImageView doneBtn;
    private AppCompatSeekBar huSeek;
    private ColorSeekBar saSeek;
    private ColorSeekBar brSeek;

    /**
     * Only show sets this flag and only hide clears it, so isHide reads true until show is first
     * called.
     */
    private boolean isShow = false;

    private int mColor = Color.parseColor("#ffffff");
    /**
     * Holds hue in degrees and saturation and brightness in 0–1; hsva and hsvbr are scratch
     * copies, so the gradient endpoints can be computed without changing hsv.
     */
    private float[] hsv = new float[3];
    private float[] hsva = new float[3];
    private float[] hsvbr = new float[3];
    private int startSa,startBr;
    private int endBr,endSa;


    public BackColorChangePanel(Context context, RelativeLayout rootView, BackColorChangeCallback callback) {
        this.context = context;
        this.callback = callback;

        panelView = (RelativeLayout) LayoutInflater.from(context).inflate(R.layout.panel_bakc_color_change_view, null, false);
        rootView.addView(panelView);
        RelativeLayout.LayoutParams lp = (RelativeLayout.LayoutParams) panelView.getLayoutParams();
        lp.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
        lp.width = ViewGroup.LayoutParams.MATCH_PARENT;
        lp.height = DisplayUtils.dpToPx(225);
        panelView.setLayoutParams(lp);

        // Having a click listener makes the panel consume taps, so they do not fall through to
        // views behind it; onClick ignores any id but the done button.
        panelView.setOnClickListener(this);

        //获取控件

        doneBtn = panelView.findViewById(R.id.done_btn);
        huSeek = panelView.findViewById(R.id.seek_hu);
        saSeek = panelView.findViewById(R.id.seek_sa);
        brSeek = panelView.findViewById(R.id.seek_br);

        //给控件添加监听器
        doneBtn.setOnClickListener(this);
        huSeek.setOnSeekBarChangeListener(this);
        //饱和度
        saSeek.setOnStateChangeListener(new ColorSeekBar.OnStateChangeListener() {
            @Override
            public void OnStateChangeListener(float progress) {
                // The bar reports 0–100, so a progress of 50 becomes a saturation of 0.5.
                hsv[1] = progress/100f;
                mColor = Color.HSVToColor(hsv);

                //通知背景颜色变化
                if (BackColorChangePanel.this.callback != null){
                    BackColorChangePanel.this.callback.onBackColorChange(mColor);
                }
                updateSeekbar();

            }

            @Override
            public void onStopTrackingTouch(float progress) {

            }
        });
        //亮度
        brSeek.setOnStateChangeListener(new ColorSeekBar.OnStateChangeListener() {
            @Override
            public void OnStateChangeListener(float progress) {
                hsv[2] = progress/100f;
                mColor = Color.HSVToColor(hsv);

                //通知背景颜色变化
                if (BackColorChangePanel.this.callback != null){
                    BackColorChangePanel.this.callback.onBackColorChange(mColor);
                }

                updateSeekbar();

            }

            @Override
            public void onStopTrackingTouch(float progress) {

            }
        });
    }

    /**
     * The saturation bar runs from the current hue and brightness at zero saturation up to full
     * saturation, and the brightness bar runs from black up to full brightness; for pure red
     * {0,1,1} that gives white to red and black to red.
     */
    private void updateSeekbar(){



        for (int i = 0 ; i < 3 ; i++){
            hsva[i] = hsv[i];
            hsvbr[i] = hsv[i];
        }
        //对饱和度拖动条的颜色效果进行更改
        hsva[1] = 0;
        startSa = Color.HSVToColor(hsva);
        hsva[1] = 1;
        endSa = Color.HSVToColor(hsva);
        saSeek.setColor(startSa,endSa);

        hsvbr[2] = 0;
        startBr = Color.HSVToColor(hsvbr);
        hsvbr[2] = 1;
        endBr = Color.HSVToColor(hsvbr);
        brSeek.setColor(startBr,endBr);



    }

    //隐藏，显示
    public void hide(){
        isShow = false;
        ObjectAnimator objectAnimator = ObjectAnimator.ofFloat(panelView, "translationY", 0, panelView.getHeight());
        objectAnimator.setDuration(300);
        objectAnimator.start();
    }

    public boolean isHide(){
        return !isShow;
    }

    /**
     * Slides in from 225 dp below its resting place, then loads color into hsv; the hue bar gets
     * the hue truncated to whole degrees, so 200.7 becomes 200.
     */
    public void show(int color){
        ObjectAnimator objectAnimator = ObjectAnimator.ofFloat(panelView, "translationY", DisplayUtils.dpToPx(225),0);
        objectAnimator.setDuration(300);
        objectAnimator.start();
        isShow = true;
        this.mColor = color;
        Color.colorToHSV(color,hsv);
        // Setting the progress calls onProgressChanged when the value changes, which rebuilds
        // mColor from hsv and reports it to the callback.
        huSeek.setProgress((int) hsv[0]);

        try {
            // The saturation and brightness bars are set 100 ms later on the UI thread, scaled
            // back to 0–100; any exception thrown while posting is swallowed.
            doneBtn.postDelayed(new Runnable() {
                @Override
                public void run() {
                    saSeek.setProgerss(hsv[1]*100);
                    brSeek.setProgerss(hsv[2]*100);
                }
            },100);
        }catch (Exception e){
        }

    }



    /**
     * Takes dp and converts it to pixels, keeping the bottom alignment and full width set in the
     * constructor.
     */
    public void setHeight(int heightDp){
        RelativeLayout.LayoutParams lp = (RelativeLayout.LayoutParams) panelView.getLayoutParams();
        lp.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
        lp.width = ViewGroup.LayoutParams.MATCH_PARENT;
        lp.height = DisplayUtils.dpToPx(heightDp);
        panelView.setLayoutParams(lp);
    }

    //点击事件
    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.done_btn){
            hide();
            if (callback != null){
                callback.onBackColorDone();
            }
        }
    }

    //横向seekbar改变事件
    @Override
    public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
        //色相变化，其余两项不变，红色到红色
        hsv[0] = progress;
        mColor = Color.HSVToColor(hsv);

        //通知背景颜色变化
        if (callback != null){
            callback.onBackColorChange(mColor);
        }

        //更新显示信息
        updateSeekbar();

    }

    @Override
    public void onStartTrackingTouch(SeekBar seekBar) { }

    @Override
    public void onStopTrackingTouch(SeekBar seekBar) { }
}
