/*
 * Builds a style-editing panel for text by inflating a layout into itself, binding its alignment
 * buttons, font-style buttons and three seek bars, and forwarding user changes to a host callback.
 * Hosts push the current state in through setAlignment, setFontStyle and the three numeric
 * setters, which update the button selection or seek bar position without notifying anyone. User
 * clicks and drags update the stored fields and then notify the callback, if one is set. The
 * generated binding class wires the button clicks to the two click handlers.
 */
package com.garviria.animatedstory.textedit.subpanels.style;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.SeekBar;

import androidx.constraintlayout.widget.ConstraintLayout;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.garviria.animatedstory.textedit.TextInfo;
import com.garviria.instories.R;

public class TextStylePanel extends ConstraintLayout {
    private static final String TAG = "TextStylePanel";

    @BindView(R.id.btn_align_left)
    ImageView alignLeftBtn;

    @BindView(R.id.btn_align_center)
    ImageView alignCenterBtn;

    @BindView(R.id.btn_align_right)
    ImageView alignRightBtn;

    @BindView(R.id.btn_font_regular)
    ImageView fontRegularBtn;

    @BindView(R.id.btn_font_bold)
    ImageView fontBoldBtn;

    @BindView(R.id.btn_font_italic)
    ImageView fontItalicBtn;

    @BindView(R.id.seek_bar_text_size)
    SeekBar textSizeSeekBar;

    @BindView(R.id.seek_bar_word_space)
    SeekBar wordSpaceSeekBar;

    @BindView(R.id.seek_bar_line_space)
    SeekBar lineSpaceSeekBar;

    /**
     * Last alignment applied either by a button click or by setAlignment; it is the value reported
     * to the callback after a click.
     */
    private TextInfo.TextAlignment alignment;

    private TextInfo.FontStyle fontStyle;
    /**
     * These numeric fields hold whatever the matching setter stored, or the raw progress of the
     * last user drag.
     */
    private float textSize;
    private float wordSpacing;
    private float lineSpacing;

    /**
     * May stay null; every notification checks it first, so the panel works with no listener
     * attached.
     */
    private TextStyleCallback callback;

    public TextStylePanel(Context context) {
        super(context);
        inflateAndBind();
    }

    public TextStylePanel(Context context, AttributeSet attrs) {
        super(context, attrs);
        inflateAndBind();
    }

    /**
     * Runs from both constructors. Inflating with this as the root attaches the layout's views
     * directly to the panel, so ButterKnife.bind(this) can find their ids. initSeekBars must run
     * after binding because it uses the bound seek bar fields.
     */
    private void inflateAndBind() {
        LayoutInflater inflater = LayoutInflater.from(getContext());
        inflater.inflate(R.layout.textedit_text_style_panel, this);
        ButterKnife.bind(this);

        initSeekBars();
    }

    private void initSeekBars() {
        // These maxima cap the progress range. Under the setters' scaling, word spacing 5 gives
        // progress 50 and line spacing 20 gives progress 100.
        textSizeSeekBar.setMax(320);
        wordSpaceSeekBar.setMax(50);
        lineSpaceSeekBar.setMax(100);
        textSizeSeekBar.setOnSeekBarChangeListener(seekBarListener);
        wordSpaceSeekBar.setOnSeekBarChangeListener(seekBarListener);
        lineSpaceSeekBar.setOnSeekBarChangeListener(seekBarListener);
    }

    /**
     * Only a click notifies the callback. setAlignment alone does not, so a host can restore saved
     * state without triggering events.
     */
    @OnClick({R.id.btn_align_left, R.id.btn_align_center, R.id.btn_align_right})
    void onClickAlignBtn(View view) {
        switch (view.getId()) {
            case R.id.btn_align_left:
                setAlignment(TextInfo.TextAlignment.LEFT);
                break;
            case R.id.btn_align_center:
                setAlignment(TextInfo.TextAlignment.CENTER);
                break;
            case R.id.btn_align_right:
                setAlignment(TextInfo.TextAlignment.RIGHT);
                break;
        }
        // If the id matched no case, alignment keeps its previous value, and that value is still
        // reported.
        if (callback != null) {
            callback.onAlignmentChanged(alignment);
        }
    }

    @OnClick({R.id.btn_font_regular, R.id.btn_font_bold, R.id.btn_font_italic})
    void onClickFontStyleBtn(View view) {
        switch (view.getId()) {
            case R.id.btn_font_regular:
                setFontStyle(TextInfo.FontStyle.REGULAR);
                break;
            case R.id.btn_font_bold:
                setFontStyle(TextInfo.FontStyle.BOLD);
                break;
            case R.id.btn_font_italic:
                setFontStyle(TextInfo.FontStyle.ITALIC);
                break;
        }
        if (callback != null) {
            callback.onFontStyleChanged(fontStyle);
        }
    }

    /**
     * Clears all three buttons and then selects one, so exactly one alignment button is shown as
     * selected. A null argument throws a NullPointerException from the enum switch.
     */
    public void setAlignment(TextInfo.TextAlignment alignment) {
        this.alignment = alignment;
        alignLeftBtn.setSelected(false);
        alignRightBtn.setSelected(false);
        alignCenterBtn.setSelected(false);
        switch (alignment) {
            case LEFT:
                alignLeftBtn.setSelected(true);
                break;
            case RIGHT:
                alignRightBtn.setSelected(true);
                break;
            case CENTER:
                alignCenterBtn.setSelected(true);
                break;
        }
    }

    public void setCallback(TextStyleCallback callback) {
        this.callback = callback;
    }

    /**
     * Enabling or disabling a button only controls whether it can be clicked. It does not change
     * the selection or fontStyle.
     */
    public void setEnableBold(boolean enable) {
        fontBoldBtn.setEnabled(enable);
    }

    public void setEnableItalic(boolean enable) {
        fontItalicBtn.setEnabled(enable);
    }

    public void setEnableRegular(boolean enable) {
        fontRegularBtn.setEnabled(enable);
    }

    public void setFontStyle(TextInfo.FontStyle fontStyle) {
        this.fontStyle = fontStyle;
        fontRegularBtn.setSelected(false);
        fontBoldBtn.setSelected(false);
        fontItalicBtn.setSelected(false);
        switch (fontStyle) {
            case REGULAR:
                fontRegularBtn.setSelected(true);
                break;
            case BOLD:
                fontBoldBtn.setSelected(true);
                break;
            case ITALIC:
                fontItalicBtn.setSelected(true);
                break;
        }
    }

    public void setLineSpacing(float lineSpacing) {
        this.lineSpacing = lineSpacing;
        // The cast applies before the multiply, so 2.7f becomes 2 and then progress 10.
        // ProgressBar clamps the result to the 0..100 range.
        lineSpaceSeekBar.setProgress((int) (lineSpacing) * 5);
    }

    public void setTextSize(float textSize) {
        this.textSize = textSize;
        // The cast truncates before the subtraction: 20.5f becomes 20 and then progress 17.
        textSizeSeekBar.setProgress((int) (textSize) - 3);
    }

    public void setWordSpacing(float wordSpacing) {
        this.wordSpacing = wordSpacing;
        // The cast truncates before the multiply: 1.9f becomes 1 and then progress 10.
        wordSpaceSeekBar.setProgress((int) (wordSpacing) * 10);
    }

    /**
     * This field initializer runs after super() returns but before the rest of the constructor
     * body. It is therefore already set when inflateAndBind registers it on the seek bars.
     */
    SeekBar.OnSeekBarChangeListener seekBarListener = new SeekBar.OnSeekBarChangeListener() {
        @Override
        public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
            // Progress changes made by the setters arrive with fromUser false. Returning early
            // stops them from echoing back to the callback and from overwriting the stored value
            // with raw progress.
            if (!fromUser) return;
            if (seekBar == textSizeSeekBar) {
                // Dragging the bar down to 2 stores and reports a text size of 5.
                if (progress < 5) {
                    progress = 5;
                }
                textSize = progress;
                if (callback != null) {
                    callback.onTextSizeChanged(textSize);
                }
            } else if (seekBar == wordSpaceSeekBar) {
                // Raw progress is passed unscaled, so values run from 0 to 50.
                wordSpacing = progress;
                if (callback != null) {
                    callback.onWordSpacingChanged(wordSpacing);
                }
            } else if (seekBar == lineSpaceSeekBar) {
                lineSpacing = progress;
                if (callback != null) {
                    callback.onLineSpacingChanged(lineSpacing);
                }
            }
        }

        @Override
        public void onStartTrackingTouch(SeekBar seekBar) {

        }

        @Override
        public void onStopTrackingTouch(SeekBar seekBar) {

        }
    };

    /**
     * Implemented by the host. Each method is called only in response to user input on the panel.
     */
    public interface TextStyleCallback {
        void onAlignmentChanged(TextInfo.TextAlignment alignment);

        void onFontStyleChanged(TextInfo.FontStyle fontStyle);

        void onTextSizeChanged(float textSize);

        void onWordSpacingChanged(float wordSpacing);

        void onLineSpacingChanged(float lineSpacing);
    }
}
