/*
 * Shows a 127 dp, full-width strength panel pinned to the top of the given parent, with a 0–100
 * seek bar, a value label and close and done buttons. show() records the starting value, sets the
 * bar and title, brings the panel to the front and makes it visible. Each drag on the bar then
 * reports the new value through filterChange(value, false). Close restores the starting value
 * through filterChange(defaultValue, true), and done calls onFilterChangeDone. Both buttons hide
 * the panel without animation.
 */
package com.prilaren.instories.panels.filterchangepanel;

import android.animation.ObjectAnimator;
import android.annotation.SuppressLint;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.TextView;

import com.prilaren.instories.R;
import com.prilaren.instories.manager.Analytics;
import com.prilaren.instories.util.DisplayUtils;

public class FilterChangePanel implements View.OnClickListener {
    private Context mContext;
    private RelativeLayout parentView;
    private RelativeLayout panelView;

    private ImageView closeBtn;
    private ImageView doneBtn;
    private SeekBar filterBar;
    private TextView title;
    private TextView progressText;

    private FilterChangeCallback callback;
    /**
     * Value given to the last show(); close sends it back and resets the label to it.
     */
    private int defaultValue;
    /**
     * When true, done skips the analytics event.
     */
    private boolean isVideo;

    @SuppressLint("ClickableViewAccessibility")
    public FilterChangePanel(Context mContext, RelativeLayout parentView, boolean isVideo, FilterChangeCallback callback){
        this.mContext = mContext;
        this.callback = callback;
        this.isVideo = isVideo;
        this.parentView = parentView;
        // Inflated without a parent; the parent's default params are replaced below.
        panelView = (RelativeLayout) LayoutInflater.from(mContext).inflate(R.layout.panel_filter_change,null,false);
        panelView.setVisibility(View.INVISIBLE);
        parentView.addView(panelView);

        RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) panelView.getLayoutParams();
        params.width = ViewGroup.LayoutParams.MATCH_PARENT;
        params.height = DisplayUtils.dpToPx(127.0F);
        // ALIGN_PARENT_TOP pins the panel to the parent's top edge, and setLayoutParams applies
        // the changed params.
        params.addRule(RelativeLayout.ALIGN_PARENT_TOP);
        panelView.setLayoutParams(params);

        closeBtn = (ImageView) panelView.findViewById(R.id.close_btn);
        doneBtn = (ImageView) panelView.findViewById(R.id.done_btn);
        filterBar = (SeekBar) panelView.findViewById(R.id.filter_bar);
        progressText = panelView.findViewById(R.id.progress_text);
        title = (TextView) panelView.findViewById(R.id.title);
        // Placeholder label and title until show() sets the real ones.
        progressText.setText("100");
        title.setText("Preset Strength");

        // panelView itself is registered too, but onClick only acts on the close and done ids.
        panelView.setOnClickListener(this);
        closeBtn.setOnClickListener(this);
        doneBtn.setOnClickListener(this);
        // Consume touches so they don't reach the views underneath the panel
        panelView.setOnTouchListener((v,event)->{return true;});

        initSeekBar();
    }

    private void initSeekBar() {
        // The range is 0–100, and done treats 100 as the default strength when logging.
        filterBar.setMax(100);
        filterBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                // fromUser filters out the setProgress call in show(), so opening the panel does
                // not fire filterChange; the label below still updates in both cases.
                if(callback != null && fromUser){
                    callback.filterChange(progress,false);
                }
                progressText.setText(progress + "");
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {

            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {

            }
        });
    }

    public interface FilterChangeCallback{
        /**
         * cancel is true only when close restores the starting value.
         */
        void filterChange(int value, boolean cancel);
        void onFilterChangeDone(int value);
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.close_btn) {
            if (callback != null) {
                // The value from show() goes back with cancel = true, and the label is reset to
                // match it.
                callback.filterChange(defaultValue,true);
            }
            progressText.setText(defaultValue + "");
            hideNoAnim();
        }else if (v.getId() == R.id.done_btn) {
            // For photos only, logs one of two events depending on whether the bar was left at 100
            // or moved.
            if(!isVideo){
                if(filterBar.getProgress() == 100){
                    Analytics.logEvent("功能使用_滤镜强度调节_默认值");
                }else {
                    Analytics.logEvent("功能使用_滤镜强度调节_非默认值");
                }
            }
            if (callback != null) {
                callback.onFilterChangeDone(defaultValue);
            }
            hideNoAnim();
        }
    }

    public void hide(){
        // Slides down by its own height over 300 ms and leaves visibility unchanged; show() resets
        // translationY to 0.
        ObjectAnimator objectAnimator = ObjectAnimator.ofFloat(panelView, View.TRANSLATION_Y, 0.0F,panelView.getHeight());
        objectAnimator.setDuration(300);
        objectAnimator.start();
    }

    public void hideNoAnim(){
        panelView.setVisibility(View.INVISIBLE);
    }

    /**
     * label picks the title; defaultValue becomes the starting bar position and the value that
     * close restores.
     */
    public void show(int defaultValue,String label) {
        Analytics.logEvent("功能使用_滤镜细调_单击");
        // Brought to front so the panel draws above sibling views added after it.
        parentView.bringChildToFront(panelView);
        this.defaultValue = defaultValue;
        filterBar.setProgress(defaultValue);
        // Use a localized string resource named after the label when one exists
        int resId = mContext.getResources().getIdentifier(label.toLowerCase(), "string", mContext.getPackageName());
        // getIdentifier returns 0 when no resource matches. For example, label "Contrast" looks
        // for a string named "contrast"; if there is none, "Contrast" is shown as is.
        if(resId == 0) {
            title.setText(label);
        } else {
            String name = mContext.getResources().getString(resId);
            title.setText(name);
        }
        progressText.setText(defaultValue + "");
        // Clears any offset left by the animated hide().
        panelView.setTranslationY(0);
        panelView.setVisibility(View.VISIBLE);
    }
}
