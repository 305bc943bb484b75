/*
 * Builds a top-aligned panel, 127 dp high, for choosing a curves channel and reporting close,
 * reset and done through CurvesCallback. The constructor inflates the panel into the given parent,
 * starts it invisible and selects the all-colors tab, which already fires onCurvesTypeSelect
 * before the caller holds the object. show() and hide() slide the panel vertically over 300 ms and
 * share the isShow flag, which decides whether a finished hide slide may still make the panel
 * invisible.
 */
package com.prilaren.instories.panels.curvespanel;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.ObjectAnimator;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.prilaren.instories.R;
import com.prilaren.instories.util.DisplayUtils;
import com.prilaren.instories.widget.OKCurvesView;

public class CurvesPanel implements View.OnClickListener{

    private RelativeLayout panelView;
    private Context context;
    private CurvesCallback callback;

    private ImageView closeBtn;
    private ImageView resetBtn;
    private ImageView doneBtn;

    private TextView allType;
    private TextView redType;
    private TextView greenType;
    private TextView blueType;

    /**
     * Set at the start of show() and hide(); read only by hide's end listener.
     */
    private boolean isShow = false;

    public CurvesPanel(Context mContext, RelativeLayout parentView, CurvesCallback callback) {
        this.context = mContext;
        this.callback = callback;
        panelView = (RelativeLayout) LayoutInflater.from(context).inflate(R.layout.panel_curves_view,null,false);
        panelView.setVisibility(View.INVISIBLE);
        // Inflated with no root, the view has no layout params until this call, when the
        // RelativeLayout parent supplies its default RelativeLayout.LayoutParams; reading them
        // before adding would give null and fail the cast below.
        parentView.addView(panelView);
        RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) panelView.getLayoutParams();
        params.width = RelativeLayout.LayoutParams.MATCH_PARENT;
        // show() starts its slide at 130 dp, just over this 127 dp height, so the panel comes up
        // from one full height below its resting place.
        params.height = DisplayUtils.dpToPx(127.0F);
        params.addRule(RelativeLayout.ALIGN_PARENT_TOP);
        panelView.setLayoutParams(params);

        closeBtn = panelView.findViewById(R.id.close_btn);
        resetBtn = panelView.findViewById(R.id.reset_btn);
        doneBtn = panelView.findViewById(R.id.done_btn);
        allType = panelView.findViewById(R.id.all_type);
        redType = panelView.findViewById(R.id.red_type);
        greenType = panelView.findViewById(R.id.green_type);
        blueType = panelView.findViewById(R.id.blue_type);

        // Registering the listener makes the mask clickable, so taps on it are consumed; onClick
        // has no case for its id, so they do nothing else.
        panelView.findViewById(R.id.mask_view).setOnClickListener(this);
        closeBtn.setOnClickListener(this);
        resetBtn.setOnClickListener(this);
        doneBtn.setOnClickListener(this);
        allType.setOnClickListener(this);
        redType.setOnClickListener(this);
        greenType.setOnClickListener(this);
        blueType.setOnClickListener(this);
        //默认第一个
        onClick(allType);
    }

    /**
     * Keeps the four channel tabs exclusive: each type case clears all four and then selects
     * exactly one.
     */
    private void clearSelect(){
        allType.setSelected(false);
        redType.setSelected(false);
        greenType.setSelected(false);
        blueType.setSelected(false);
    }


    /**
     * The panel is moved down by its measured height, then made invisible once the slide ends.
     */
    public void hide() {
        isShow = false;

        // getHeight() is the laid-out height, about 127 dp here; before the first layout pass it
        // is 0 and the slide covers no distance.
        ObjectAnimator animator = ObjectAnimator.ofFloat(panelView, View.TRANSLATION_Y,
                0, panelView.getHeight());
        animator.setDuration(300);
        animator.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationEnd(Animator animation) {
                // If show() ran while this slide was playing, isShow is true again and the panel
                // is left visible.
                if (!isShow) {
                    panelView.setVisibility(View.INVISIBLE);
                }
            }
        });
        animator.start();
    }

    public void show(){
        isShow = true;
        // Made visible before sliding so the whole animation is drawn; setting isShow first stops
        // a pending hide end callback from hiding it again.
        panelView.setVisibility(View.VISIBLE);

        ObjectAnimator animator = ObjectAnimator.ofFloat(panelView, View.TRANSLATION_Y,
                DisplayUtils.dpToPx(130.0F), 0);
        animator.setDuration(300);
        animator.start();
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()){
            case R.id.close_btn:
                // callback may be null; every case checks it before calling, and the panel's own
                // change (hide or tab selection) still happens.
                if (callback != null) {
                    callback.onCurvesClose();
                }
                hide();
                break;
            // Reset leaves the panel open; only close and done call hide(), each after notifying
            // the callback.
            case R.id.reset_btn:
                if (callback != null) {
                    callback.onCurvesReset();
                }
                break;
            case R.id.done_btn:
                if (callback != null) {
                    callback.onCurvesDone();
                }
                hide();
                break;
            case R.id.all_type:
                clearSelect();
                allType.setSelected(true);
                if (callback != null) {
                    callback.onCurvesTypeSelect(OKCurvesView.OKCurvesColor.AllColor);
                }
                break;
            case R.id.red_type:
                clearSelect();
                redType.setSelected(true);
                if (callback != null) {
                    callback.onCurvesTypeSelect(OKCurvesView.OKCurvesColor.Red);
                }
                break;
            case R.id.green_type:
                clearSelect();
                greenType.setSelected(true);
                if (callback != null) {
                    callback.onCurvesTypeSelect(OKCurvesView.OKCurvesColor.Green);
                }
                break;
            case R.id.blue_type:
                clearSelect();
                blueType.setSelected(true);
                if (callback != null) {
                    callback.onCurvesTypeSelect(OKCurvesView.OKCurvesColor.Blue);
                }
                break;
        }

    }

    /**
     * onCurvesTypeSelect receives AllColor, Red, Green or Blue from the matching tab, including
     * once from the constructor; the other three methods fire once per tap on their button.
     */
    public interface CurvesCallback{
        void onCurvesTypeSelect(OKCurvesView.OKCurvesColor type);
        void onCurvesClose();
        void onCurvesReset();
        void onCurvesDone();
    }
}
