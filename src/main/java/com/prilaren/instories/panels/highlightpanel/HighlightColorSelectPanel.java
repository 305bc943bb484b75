/*
 * Runs a bottom colour panel that it inflates into the given RelativeLayout with height h and
 * slides in and out by animating translationY by 222dp. Each HSV change from the picker is turned
 * into an opaque colour int, sent to the callback and shown on the swatch and as a six-digit
 * uppercase hex label. The done, dye, label and back controls each forward to their own callback
 * method; done also slides the panel away. isShow follows the latest show or hide call.
 */
package com.prilaren.instories.panels.highlightpanel;

import android.animation.ObjectAnimator;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.prilaren.instories.R;
import com.prilaren.instories.panels.backcolorchangepanel.ColorPickerView;
import com.prilaren.instories.util.DisplayUtils;

public class HighlightColorSelectPanel implements View.OnClickListener, ColorPickerView.OnColorChangedListener {
    private int color;
    private RelativeLayout panelView;
    private ColorPickerView colorPickerView;
    public boolean isShow = false;
    private float[] hsv = new float[3];
    private ImageView btnDye;
    private ColorSelectCallback callback;
    private TextView colorMessage;
    private RelativeLayout parentView;
    private View colorView;
    private ImageView btnDone;
    private RelativeLayout pickerHint;
    private ImageView btnBack;


    public HighlightColorSelectPanel(RelativeLayout view, int h, ColorSelectCallback colorSelectCallback) {
        this.callback = colorSelectCallback;
        this.parentView = view;
        // Inflated without a parent, so addView supplies default RelativeLayout params; the cast
        // then works, and those params are set to bottom-aligned, full width and height h.
        panelView = (RelativeLayout) LayoutInflater.from(view.getContext()).inflate(R.layout.highlight_panel_color_select, null, false);
        view.addView(panelView);
        RelativeLayout.LayoutParams lp = (RelativeLayout.LayoutParams) panelView.getLayoutParams();
        lp.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
        lp.width = RelativeLayout.LayoutParams.MATCH_PARENT;
        lp.height = h;
        panelView.setLayoutParams(lp);
        panelView.setY(0);
        btnDye = panelView.findViewById(R.id.bt_dye);
        btnDone = panelView.findViewById(R.id.bt_done);
        colorView = panelView.findViewById(R.id.color_view);
        colorMessage = panelView.findViewById(R.id.color_message);
        colorPickerView = panelView.findViewById(R.id.color_picker_view);
        pickerHint = panelView.findViewById(R.id.rlPickerHint);
        btnBack = panelView.findViewById(R.id.iv_back);
        btnDye.setOnClickListener(this);
        btnDone.setOnClickListener(this);
        btnBack.setOnClickListener(this);
        colorPickerView.setOnColorChangedListener(this);
        colorMessage.setOnClickListener(this);
    }

    private void updateColor() {
        if (callback != null) {
            callback.colorSelect(color);
        }
    }

    /**
     * Drops alpha and splits out the three channels; for example, 0xFF3366CC gives 51, 102 and
     * 204, which becomes "3366CC" with no leading '#'.
     */
    public String converArgbToRgb(int colorValue) {
        int red = (colorValue & 0xff0000) >> 16;
        int green = (colorValue & 0x00ff00) >> 8;
        int blue = (colorValue & 0x0000ff);
        int[] rgb = {red, green, blue};
        return rgb2Hex(rgb);
    }

    public void hideColorSelectPanel() {
        isShow = false;
        // Moves the panel 222dp below its resting place instead of removing it, so
        // showColorSelectPanel can slide it back.
        ObjectAnimator animator = ObjectAnimator.ofFloat(panelView, "translationY", 0, DisplayUtils.dpToPx(222));
        animator.setDuration(500);
        animator.start();
    }

    public void hidePickerHint() {
        if (pickerHint != null) {
            pickerHint.setVisibility(View.GONE);
        }
    }

    /**
     * Updates the picker, label and swatch without calling the callback, unlike setColor.
     */
    public void initColor(int color) {
        if (colorPickerView != null) {
            colorPickerView.setColor(color);
        }
        if (colorMessage != null) {
            colorMessage.setText(converArgbToRgb(color));
        }
        if (colorView != null) {
            colorView.setBackgroundColor(color);
        }
    }

    @Override
    public void onClick(View v) {
        if (btnDone == v) {
            hideColorSelectPanel();
            if (callback != null) {
                callback.onDone();
            }
        } else if (btnDye == v) {
            // The picker hint is shown only when a callback is set.
            if (callback != null) {
                callback.onClickBtnDye();
                if (pickerHint != null) {
                    pickerHint.setVisibility(View.VISIBLE);
                }
            }
        } else if (colorMessage == v) {
            if (callback != null && colorMessage != null) {
                callback.onClickColorMessage(colorMessage.getText().toString());
            }
        } else if (btnBack == v) {
            if (callback != null) {
                callback.onBack();
            }
        }

    }

    @Override
    public void onColorChanged(float[] hsv) {
        // HSVToColor returns a colour with full alpha, so the label and swatch always show an
        // opaque colour.
        int color = Color.HSVToColor(hsv);
        if (callback != null) {
            callback.colorSelect(color);
        }
        if (colorMessage != null) {
            colorMessage.setText(converArgbToRgb(color));
        }
        if (colorView != null) {
            colorView.setBackgroundColor(color);
        }
    }

    /**
     * Clamps each entry to 0..255 and writes it as two uppercase hex digits, high nibble first;
     * for example, 204 gives 12 and 12, which is "CC". The result has two characters per array
     * entry.
     */
    public String rgb2Hex(int[] rgb) {
        String strHex = "";
        for (int i = 0; i < rgb.length; i++) {
            int value = rgb[i];
            if (value < 0) {
                value = 0;
            } else if (value > 255) {
                value = 255;
            }
            String sHex = "0123456789ABCDEF";
            int R = value / 16;
            int L = value % 16;
            strHex += sHex.charAt(R);
            strHex += sHex.charAt(L);
        }
        return strHex;
    }

    /**
     * Same as initColor, but also reports the colour to the callback, and only when the label view
     * exists.
     */
    public void setColor(int color) {
        if (colorPickerView != null) {
            colorPickerView.setColor(color);
        }
        if (colorMessage != null) {
            colorMessage.setText(converArgbToRgb(color));
        }
        if (colorView != null) {
            colorView.setBackgroundColor(color);
        }
        if (callback != null && colorMessage != null) {
            callback.colorSelect(color);
        }
    }

    /**
     * Slides up from 222dp below to the resting place, brings the panel in front of its siblings
     * so it draws on top, and hides the picker hint.
     */
    public void showColorSelectPanel(int color) {
        ObjectAnimator animator = ObjectAnimator.ofFloat(panelView, "translationY", DisplayUtils.dpToPx(222), 0);
        animator.setDuration(500);
        animator.start();
        isShow = true;
        parentView.bringChildToFront(panelView);
        hidePickerHint();
    }

    public void showPickerHint() {
        if (pickerHint != null) {
            pickerHint.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Receives each colour change through colorSelect, and the label's current hex text through
     * onClickColorMessage.
     */
    public interface ColorSelectCallback {
        void colorSelect(int color);

        void onDone();

        void onClickBtnDye();

        void onClickColorMessage(String colorMessage);

        void onBack();
    }
}
