/*
 * Keeps one color in three synchronized forms: a packed int, an RGB triple and an HSV triple.
 * Three sliders edit it in either RGB or HSV mode, chosen by a radio group. A slider move writes
 * its channel into the active model; updateColor then recomputes the packed color and the other
 * model, notifies the callback, and refreshes the labels and slider gradients. Switching mode or
 * calling setColor refreshes the labels and gradients at once and posts the slider positions.
 * Slider progress is 0–100; hue is held in degrees 0–360, saturation and value in 0–1, and RGB
 * channels in 0–255.
 */
package com.prilaren.instories.panels.backcolorchangepanel;

import android.graphics.Color;
import android.view.View;
import android.widget.RadioGroup;
import android.widget.TextView;

import com.prilaren.instories.R;

public class ColorSelectPanel implements View.OnClickListener, RadioGroup.OnCheckedChangeListener {

    /**
     * The three sliders are reused for both models: in HSV they edit hue, saturation and value,
     * and in RGB they edit red, green and blue, in that order.
     */
    private ColorSeekBar huSeek;
    private ColorSeekBar brSeek;
    private ColorSeekBar saSeek;
    private TextView tv_num_1;
    private TextView tv_num_2;
    private TextView tv_num_3;
    private TextView tv_color_1;
    private TextView tv_color_2;
    private TextView tv_color_3;
    private RadioGroup rg_color_type;

    private ColorType colorType = ColorType.RGB;

    /**
     * mColor, mRgb and mHsv describe the same color; each update path recomputes the two that were
     * not edited so they stay in step.
     */
    private int mColor = Color.WHITE;
    private int[] mRgb = new int[3];
    private float[] mHsv = new float[3];

    private ColorSelectCallback callback;

    public ColorSelectPanel(View view, int initColor, ColorSelectCallback callback) {
        this.callback = callback;
        huSeek = view.findViewById(R.id.seek_hu);
        saSeek = view.findViewById(R.id.seek_sa);
        brSeek = view.findViewById(R.id.seek_br);
        tv_num_1 = view.findViewById(R.id.tv_num_1);
        tv_num_2 = view.findViewById(R.id.tv_num_2);
        tv_num_3 = view.findViewById(R.id.tv_num_3);
        rg_color_type = view.findViewById(R.id.rg_color_type);
        rg_color_type.setOnCheckedChangeListener(this);

        huSeek.setOnStateChangeListener(new ColorSeekBar.OnStateChangeListener() {
            @Override
            public void OnStateChangeListener(float progress) {
                // Progress is on a 0–100 scale. Example: progress 50 gives percent 0.5, so hue
                // becomes 180 degrees in HSV mode, or red becomes (int) 127.5 = 127 in RGB mode.
                float percent = progress / 100f;
                if (colorType == ColorType.HSV) {
                    mHsv[0] = percent * 360;
                } else {
                    mRgb[0] = (int) (percent * 255);
                }
                updateColor();
            }

            @Override
            public void onStopTrackingTouch(float percent) {
            }
        });

        saSeek.setOnStateChangeListener(new ColorSeekBar.OnStateChangeListener() {
            @Override
            public void OnStateChangeListener(float progress) {
                float percent = progress / 100f;
                if (colorType == ColorType.HSV) {
                    // Saturation and value stay in the 0–1 range that Color.HSVToColor expects, so
                    // no scaling is applied here.
                    mHsv[1] = percent;
                } else {
                    mRgb[1] = (int) (percent * 255);
                }
                updateColor();
            }

            @Override
            public void onStopTrackingTouch(float percent) {
            }
        });

        brSeek.setOnStateChangeListener(new ColorSeekBar.OnStateChangeListener() {
            @Override
            public void OnStateChangeListener(float progress) {
                float percent = progress / 100f;
                if (colorType == ColorType.HSV) {
                    mHsv[2] = percent;
                } else {
                    mRgb[2] = (int) (percent * 255);
                }
                updateColor();
            }

            @Override
            public void onStopTrackingTouch(float percent) {
            }
        });

        // Runs last so the listeners and views found above exist before labels, gradients and
        // positions are set.
        setColor(initColor);
    }

    /**
     * Rebuilds the packed color from whichever model is active and derives the other model from
     * it. Slider positions are left alone since the user just moved them; only labels and
     * gradients refresh. The callback receives mHsv itself, not a copy.
     */
    private void updateColor() {
        if (colorType == ColorType.HSV) {
            mColor = Color.HSVToColor(mHsv);
            mRgb[0] = Color.red(mColor);
            mRgb[1] = Color.green(mColor);
            mRgb[2] = Color.blue(mColor);
        } else {
            mColor = Color.rgb(mRgb[0], mRgb[1], mRgb[2]);
            Color.colorToHSV(mColor, mHsv);
        }
        if (callback != null) {
            callback.colorSelect(mColor, mHsv);
        }
        updateSeekbar();
    }

    /**
     * Positions are posted to brSeek's message queue, so they are applied on the UI thread after
     * the current call returns. Hue is divided by 360 and RGB channels by 255 to get the 0–1
     * fraction.
     */
    private void updatePercent() {
        brSeek.post(new Runnable() {
            @Override
            public void run() {
                if (colorType == ColorType.HSV) {
                    huSeek.setPercent(mHsv[0] / 360f);
                    saSeek.setPercent(mHsv[1]);
                    brSeek.setPercent(mHsv[2]);
                } else {
                    huSeek.setPercent(mRgb[0] / 255f);
                    saSeek.setPercent(mRgb[1] / 255f);
                    brSeek.setPercent(mRgb[2] / 255f);
                }
            }
        });
    }

    /**
     * Writes the numeric labels and, for each slider, the colors at its channel's minimum and
     * maximum, while the other two channels keep their current values.
     */
    private void updateSeekbar() {
        if (colorType == ColorType.HSV) {
            // Hue is shown in whole degrees and saturation and value as 0–100; for example,
            // {210.7, 0.456, 1} shows 210, 45, 100.
            tv_num_1.setText("" + (int) mHsv[0]);
            tv_num_2.setText("" + (int) (mHsv[1] * 100));
            tv_num_3.setText("" + (int) (mHsv[2] * 100));

            // Separate copies are needed because each slider varies a different channel and mHsv
            // itself must not change.
            float[] hsv1 = new float[3];
            float[] hsv2 = new float[3];
            float[] hsv3 = new float[3];
            for (int i = 0; i < 3; i++) {
                hsv1[i] = mHsv[i];
                hsv2[i] = mHsv[i];
                hsv3[i] = mHsv[i];
            }
            // Hue endpoints are 0 and 360 degrees.
            hsv1[0] = 0;
            int color1 = Color.HSVToColor(hsv1);
            hsv1[0] = 360;
            int color2 = Color.HSVToColor(hsv1);
            huSeek.setColor(color1, color2);
            hsv2[1] = 0;
            color1 = Color.HSVToColor(hsv2);
            hsv2[1] = 1;
            color2 = Color.HSVToColor(hsv2);
            saSeek.setColor(color1, color2);
            hsv3[2] = 0;
            color1 = Color.HSVToColor(hsv3);
            hsv3[2] = 1;
            color2 = Color.HSVToColor(hsv3);
            brSeek.setColor(color1, color2);

        } else {
            tv_num_1.setText("" + (mRgb[0]));
            tv_num_2.setText("" + (mRgb[1]));
            tv_num_3.setText("" + (mRgb[2]));

            // Same scheme in RGB, with each channel's ends at 0 and 255.
            int[] rgb1 = new int[3];
            int[] rgb2 = new int[3];
            int[] rgb3 = new int[3];
            for (int i = 0; i < 3; i++) {
                rgb1[i] = mRgb[i];
                rgb2[i] = mRgb[i];
                rgb3[i] = mRgb[i];
            }
            rgb1[0] = 0;
            int color1 = Color.rgb(rgb1[0], rgb1[1], rgb1[2]);
            rgb1[0] = 255;
            int color2 = Color.rgb(rgb1[0], rgb1[1], rgb1[2]);
            huSeek.setColor(color1, color2);
            rgb2[1] = 0;
            color1 = Color.rgb(rgb2[0], rgb2[1], rgb2[2]);
            rgb2[1] = 255;
            color2 = Color.rgb(rgb2[0], rgb2[1], rgb2[2]);
            saSeek.setColor(color1, color2);
            rgb3[2] = 0;
            color1 = Color.rgb(rgb3[0], rgb3[1], rgb3[2]);
            rgb3[2] = 255;
            color2 = Color.rgb(rgb3[0], rgb3[1], rgb3[2]);
            brSeek.setColor(color1, color2);
        }
    }

    @Override
    public void onCheckedChanged(RadioGroup group, int checkedId) {
        // Only reacts to the type group. It switches the model the sliders edit, then refreshes
        // labels and slider positions from the stored values.
        if (group == rg_color_type) {
            colorType = checkedId == R.id.rb_hsv ? ColorType.HSV : ColorType.RGB;
            updateSeekbar();
            updatePercent();
        }
    }

    @Override
    public void onClick(View v) {
        switch (colorType) {
            case RGB:
                v.getId();
                break;
            case HSV:
                v.getId();
                break;
        }
        updateColor();
        updatePercent();
    }

    /**
     * Derives HSV from the int color and delegates, so RGB is recomputed from HSV and mColor is
     * overwritten there with the round-tripped value.
     */
    public void setColor(int color) {
        mColor = color;
        Color.colorToHSV(color, mHsv);
        setColor(mHsv);
    }

    /**
     * Adopts the given array as mHsv without copying it, so later slider edits write into the
     * caller's array. Labels and gradients update immediately and positions follow via a post; the
     * callback is not called.
     */
    public void setColor(float[] hsv) {
        mHsv = hsv;
        mColor = Color.HSVToColor(hsv);
        mRgb[0] = Color.red(mColor);
        mRgb[1] = Color.green(mColor);
        mRgb[2] = Color.blue(mColor);
        updateSeekbar();
        updatePercent();
    }

    public enum ColorType {
        RGB,
        HSV
    }

    public interface ColorSelectCallback {
        /**
         * Called on every slider change with the packed color and the live HSV array.
         */
        void colorSelect(int color, float[] hsv);
    }
}
