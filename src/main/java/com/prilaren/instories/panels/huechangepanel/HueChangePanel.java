/*
 * Shows a hue slider panel inside a given RelativeLayout and reports slider moves to a
 * HueChangeCallback as whole numbers. The constructor inflates the panel, attaches it hidden, and
 * wires the slider and close button. show and hide then slide the panel vertically by its own
 * height over 200 ms, while a flag records which of the two was called last. Callers seed the
 * slider through show or updateProgress, and the close button is the only control inside the panel
 * that hides it.
 */
package com.prilaren.instories.panels.huechangepanel;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.TranslateAnimation;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.prilaren.instories.R;
import com.prilaren.instories.util.DisplayUtils;
import com.prilaren.instories.widget.SeekBar;

public class HueChangePanel implements View.OnClickListener {

    private Context mContext;
    private HueChangeCallback callback;

    /**
     * Starts true to match the INVISIBLE state set in the constructor. Only show and hide change
     * it, so it does not follow the view's actual visibility.
     */
    private boolean isHide = true;

    private RelativeLayout panelView;
    private ImageView closeBtn;
    private SeekBar hueBar;

    public HueChangePanel(Context context, RelativeLayout rootView, HueChangeCallback callback) {
        this.mContext = context;
        this.callback = callback;

        this.panelView = (RelativeLayout) LayoutInflater.from(context).inflate(R.layout.panel_hue_change, null, false);
        this.panelView.setVisibility(View.INVISIBLE);
        rootView.addView(this.panelView);
        // The panel was inflated without a parent, so it only gets layout params when addView
        // supplies the RelativeLayout defaults; reading them before addView would give null and
        // fail the cast.
        RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams) panelView.getLayoutParams();
        // The height is fixed at 123 dp, which is also the distance the show and hide slides
        // travel.
        layoutParams.width = RelativeLayout.LayoutParams.MATCH_PARENT;
        layoutParams.height = DisplayUtils.dpToPx(123.0F);

        this.closeBtn = this.panelView.findViewById(R.id.close_btn);
        this.hueBar = this.panelView.findViewById(R.id.hue_bar);

        // Listening on the panel itself makes it clickable, so taps on its background are consumed
        // here and, having no matching id in onClick, do nothing.
        this.panelView.setOnClickListener(this);
        this.closeBtn.setOnClickListener(this);
        initSeekBar();
    }

    private void initSeekBar(){
        this.hueBar.setRange(0.0F, 100.0F);
        // The track is the screen width less 126 dp; for example, 1080 px minus 378 px at density
        // 3 gives 702 px.
        this.hueBar.setW(DisplayUtils.getScreenWidth() - DisplayUtils.dpToPx(126.0F));
        this.hueBar.setListener(new SeekBar.SeekValueChangedListener() {
            @Override
            public void onSeekValueChanged(SeekBar seekBar, float value) {
                if (callback != null) {
                    // The slider value runs from 0 to 100 and is truncated, so 42.9 arrives as hue
                    // 42.
                    callback.hueChange((int)value);
                }
            }
        });
    }

    public void hide() {
        // The flag and the view switch to hidden at once; the listener sets INVISIBLE again when
        // the 200 ms slide down by the panel's full height ends.
        this.isHide = true;
        panelView.setVisibility(View.INVISIBLE);
        TranslateAnimation animation = new TranslateAnimation(Animation.RELATIVE_TO_SELF, 0, Animation.RELATIVE_TO_SELF, 0, Animation.RELATIVE_TO_SELF, 0, Animation.RELATIVE_TO_SELF, 1);
        animation.setDuration(200);
        animation.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {
            }

            @Override
            public void onAnimationEnd(Animation animation) {
                panelView.setVisibility(View.INVISIBLE);
            }

            @Override
            public void onAnimationRepeat(Animation animation) {
            }
        });
        panelView.startAnimation(animation);
    }

    public boolean isHide(){
        return this.isHide;
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.close_btn) {
            hide();
        }
    }

    public void show(float unifiedLocalCoord) {
        this.isHide = false;
        // The slider is set before the panel becomes visible, so it slides in already showing the
        // new value.
        hueBar.setShownValue(unifiedLocalCoord);
        panelView.setVisibility(View.VISIBLE);
        // Starts one panel height below its laid-out position and slides up into place.
        TranslateAnimation animation = new TranslateAnimation(Animation.RELATIVE_TO_SELF, 0, Animation.RELATIVE_TO_SELF, 0, Animation.RELATIVE_TO_SELF, 1, Animation.RELATIVE_TO_SELF, 0);
        animation.setDuration(200);
        animation.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {
                panelView.setVisibility(View.VISIBLE);
            }

            @Override
            public void onAnimationEnd(Animation animation) {
            }

            @Override
            public void onAnimationRepeat(Animation animation) {
            }
        });
        panelView.startAnimation(animation);
    }

    public void updateProgress(float v) {
        hueBar.setShownValue(v);
    }

    public interface HueChangeCallback {
        void hueChange(int hue);
    }
}
