/*
 * Shows one tutorial step, built entirely in the constructor. It inflates the step layout and sets
 * the title. When the step names an image, it sizes the ImageView to screen width minus 80dp,
 * keeps the step's declared width/height ratio, and loads the image through Glide from a URL that
 * ResManager builds. Without an image, the ImageView is hidden.
 */
package com.prilaren.instories.widget;

import android.annotation.SuppressLint;
import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import com.prilaren.instories.R;
import com.prilaren.instories.configmodel.TutorialStep;
import com.prilaren.instories.glide.GlideLoader;
import com.prilaren.instories.manager.ResManager;
import com.prilaren.instories.util.DisplayUtils;

/**
 * The only constructor takes a TutorialStep, so this view cannot be inflated from XML; the lint
 * warning for that is suppressed.
 */
@SuppressLint("ViewConstructor")
public class TutorialStepView extends FrameLayout {
    private Context mContext;
    private TutorialStep tutorialStep;
    private TextView tvTitle;
    private ImageView ivImage;

    public TutorialStepView(Context context, TutorialStep tutorialStep) {
        super(context);
        this.mContext = context;
        this.tutorialStep = tutorialStep;
        init();
    }

    private void init() {
        View rootView = LayoutInflater.from(mContext).inflate(R.layout.view_tutorial_step, this);
        tvTitle = rootView.findViewById(R.id.tv_title);
        ivImage = rootView.findViewById(R.id.iv_image);

        tvTitle.setText(tutorialStep.title);
        if (!TextUtils.isEmpty(tutorialStep.image)) {
            ViewGroup.LayoutParams lp = ivImage.getLayoutParams();
            // Example: a 1080px screen at density 3 gives 1080 - 240 = 840px; a step of 600x900
            // then gets height 840 / 600 * 900 = 1260px. The 1.0f keeps the division in floating
            // point.
            int width = DisplayUtils.getScreenWidth() - DisplayUtils.dpToPx(80.0F);
            lp.width = width;
            lp.height = (int) (width * 1.0f / tutorialStep.width * tutorialStep.height);
            ivImage.setLayoutParams(lp);
            GlideLoader.loadImage(mContext, ResManager.getInstance().buildResUrl("tutorials/images/",(tutorialStep.image)), ivImage);
        } else {
            ivImage.setVisibility(GONE);
        }
    }
}
