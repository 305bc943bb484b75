/*
 * Shows a TipView centred above an anchor view inside parent, points its icon at the anchor, then
 * fades the tip out and removes it. Positioning waits until the tip has been laid out, because it
 * needs the tip's width. The tip stays fully visible for 3 s and then fades over 1 s.
 */
package com.prilaren.instories.guide;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.ObjectAnimator;
import android.content.Context;
import android.view.View;
import android.view.ViewGroup;

import com.prilaren.instories.widget.guide.TipView;

import com.prilaren.instories.util.DisplayUtils;
import com.prilaren.instories.util.GuideHelper;

public class TipHelper {

  public static void showTip(Context context, ViewGroup parent, View anchorView, String title,
      String content) {
    TipView tipView = new TipView(context);
    tipView.setTitle(title);
    tipView.setContent(content);

    parent.addView(tipView);
    // Until this runnable runs, the tip has not been laid out and getWidth would return 0.
    tipView.post(() -> {
      float[] location = new float[2];
      GuideHelper.getRelativeLocation(location, anchorView, parent);
      // Centres the tip on the anchor: an anchor at x 100 with width 60 and a tip width of 200
      // gives 100 + 30 - 100 = 30.
      tipView.setX(location[0] + anchorView.getWidth() / 2f - tipView.getWidth() / 2f);
      // The tip's top sits its content height above the anchor's top.
      tipView.setY(location[1] - tipView.getContentHeight());

      location[0] = 0;
      location[1] = 0;
      // This time the location is measured against the tip itself, so the icon coordinates are in
      // the tip's own space. The icon sits 8 dp right of the anchor's right edge and is vertically
      // centred on the anchor for a 17 dp height.
      GuideHelper.getRelativeLocation(location, anchorView, tipView);
      tipView.setTipIconX(location[0] + anchorView.getWidth() + DisplayUtils.dp2px(8f));
      tipView.setTipIconY(
          location[1] + anchorView.getHeight() / 2f - DisplayUtils.dp2px(17f) / 2f);

      tipView.setAlpha(1f);
      ObjectAnimator objectAnimator = ObjectAnimator.ofFloat(tipView, "alpha", 1f, 0f);
      objectAnimator.addListener(new AnimatorListenerAdapter() {
        @Override
        public void onAnimationEnd(Animator animation) {
          super.onAnimationEnd(animation);
          parent.removeView(tipView);
        }
      });
      objectAnimator.setDuration(1000);
      objectAnimator.setStartDelay(3000);
      objectAnimator.start();
    });
  }

}
