/*
 * Collapsible tutorial panel made of a header with the title and an arrow, followed by a list of
 * steps. The constructor fills the list with one TutorialStepView per step, in order, plus a
 * bottom bar. Expanded or collapsed state lives only in the step list's visibility. The arrow's
 * selected flag mirrors it. The header, the arrow and the bottom bar all drive collapse/expand,
 * which report each change through the optional Callback.
 */
package com.prilaren.instories.widget;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;

import com.prilaren.instories.R;
import com.prilaren.instories.configmodel.Tutorial;
import com.prilaren.instories.configmodel.TutorialStep;
import com.prilaren.instories.util.DisplayUtils;

public class TutorialsView extends FrameLayout {
    private Context mContext;
    private Tutorial tutorial;

    private RelativeLayout rlTop;
    private TextView tvTitle;
    private ImageView ivCollapse;
    private LinearLayout llTutorialStep;
    private View bottomView;

    private Callback callback;

    public TutorialsView(@NonNull Context context, Tutorial tutorial) {
        super(context);
        this.mContext = context;
        this.tutorial = tutorial;
        init();
    }

    private void init() {
        View rootView = LayoutInflater.from(mContext).inflate(R.layout.view_tutorials, this);
        rlTop = rootView.findViewById(R.id.rl_top);
        tvTitle = rootView.findViewById(R.id.tv_title);
        ivCollapse = rootView.findViewById(R.id.iv_collapse);
        llTutorialStep = rootView.findViewById(R.id.ll_tutorial_step);

        // Header and arrow both toggle; any visibility other than VISIBLE, including INVISIBLE,
        // leads to expand.
        rlTop.setOnClickListener(v -> {
            if (llTutorialStep.getVisibility() == VISIBLE) {
                collapse();
            } else {
                expand();
            }
        });

        ivCollapse.setOnClickListener(v -> {
            if (llTutorialStep.getVisibility() == VISIBLE) {
                collapse();
            } else {
                expand();
            }
        });
        tvTitle.setText(tutorial.title);
        for(TutorialStep tutorialStep : tutorial.steps) {
            TutorialStepView stepView = new TutorialStepView(mContext, tutorialStep);
            llTutorialStep.addView(stepView);
        }

        // Inflated without a parent, so its root layout attributes are not applied; addView gives
        // it default LinearLayout params, and adding it last keeps it after every step.
        bottomView = LayoutInflater.from(mContext).inflate(R.layout.view_tutorials_collapse_bottom, null);
        llTutorialStep.addView(bottomView);
        bottomView.setOnClickListener(v -> collapse());

        // Center the collapse icon vertically on the title once it is laid out.
        tvTitle.post(() -> {
            // With density 3, 33dp is 99px; a title at y=10 with height 150 puts the icon at 10 +
            // (150 - 99) / 2 = 35.5.
            ivCollapse.setY(tvTitle.getY() + (tvTitle.getHeight() - DisplayUtils.dpToPx(33.0F))* 1.0f/2);
        });
    }

    /**
     * Notifies the callback even when the list was already collapsed; expand behaves the same way.
     */
    public void collapse() {
        llTutorialStep.setVisibility(GONE);
        ivCollapse.setSelected(false);
        if (callback!=null){
            callback.updateCollapse();
        }
    }

    public void expand() {
        llTutorialStep.setVisibility(VISIBLE);
        ivCollapse.setSelected(true);
        if (callback!=null){
            callback.updateCollapse();
        }
    }

    /**
     * isCollapse and isExpand both read visibility, so they are opposites only while it is VISIBLE
     * or GONE.
     */
    public boolean isCollapse() {
        return llTutorialStep.getVisibility() == GONE;
    }

    public boolean isExpand() {
        return llTutorialStep.getVisibility() == VISIBLE;
    }

    public void setCallback(Callback callback) {
        this.callback = callback;
    }

    /**
     * updateCollapse carries no state; a listener reads it back through isCollapse or isExpand.
     */
    public interface Callback{
        void updateCollapse();
    }
}
