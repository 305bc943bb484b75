/*
 * Shows a hex keypad panel for typing a colour as hex digits, with a preview swatch that follows
 * the text. Button handlers edit the text view, and a text watcher parses each change into a
 * colour, paints the preview and passes the colour to the callback. setColor fills the text from
 * an int colour, which also goes through the watcher. Cancel and done only forward to the
 * callback, which may be null.
 */
package com.prilaren.instories.panels.color;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Color;
import android.text.Editable;
import android.text.SpannableStringBuilder;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.prilaren.instories.R;

import com.prilaren.instories.util.ColorConverter;
import com.prilaren.instories.util.DisplayUtils;

public class HexInputView extends FrameLayout {
    @BindView(R.id.preview)
    View preview;
    @BindView(R.id.input_text_view)
    TextView textView;
    @BindView(R.id.panel)
    ViewGroup panel;

    private static final String TAG = "HexInputView";

    Callback callback;

    public HexInputView(@NonNull Context context) {
        // The default height of 201dp is below the 250dp threshold in init, so this constructor
        // always uses the compact layout.
        this(context, DisplayUtils.dpToPx(201f));
    }

    public HexInputView(@NonNull Context context, int height) {
        super(context);
        init(height);
    }

    @SuppressLint("ClickableViewAccessibility")
    private void init(int height) {
        // The requested height picks between the two keypad layouts and then becomes the panel's
        // height.
        if (height < DisplayUtils.dpToPx(250f)) {
            LayoutInflater.from(getContext()).inflate(R.layout.panel_input_hex, this);
        } else {
            LayoutInflater.from(getContext()).inflate(R.layout.panel_input_hex2, this);
        }

        ButterKnife.bind(this);
        // Returning true consumes touches that reach this view, so they do not fall through to
        // views behind the panel.
        setOnTouchListener((view, motionEvent) -> true);

        FrameLayout.LayoutParams lp = (LayoutParams) panel.getLayoutParams();
        lp.height = height;
        panel.setLayoutParams(lp);

        textView.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {

            }

            @Override
            public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {
                // Left-pad to six hex digits and parse as #RRGGBB
                StringBuilder sb = new StringBuilder(charSequence.toString());
                // Shorter input is padded on the left, so "ABC" becomes "#000ABC" and empty text
                // becomes "#000000", which is black.
                while (sb.length() < 6) {
                    sb.insert(0, "0");
                }
                sb.insert(0, "#");
                int color = Color.parseColor(sb.toString());
                preview.setBackgroundColor(color);
                // This runs on every text change, so edits from the keypad, from delete and from
                // setColor all reach the callback.
                if (callback != null) {
                    callback.onColorChanged(color);
                }
            }

            @Override
            public void afterTextChanged(Editable editable) {

            }
        });
    }

    @OnClick(R.id.cancel_btn)
    void onCancelBtnClick() {
        if (callback != null) {
            callback.onCancel();
        }
    }

    @OnClick(R.id.delete_btn)
    void onDeleteBtnClick() {
        CharSequence c = textView.getText();
        if (c.length() > 0) {
            // With a selection, the selected range is removed. Otherwise the last character is
            // removed, whatever the cursor position.
            int s = textView.getSelectionStart();
            int e = textView.getSelectionEnd();

            if (e > s) {
                SpannableStringBuilder ssb = SpannableStringBuilder.valueOf(c);
                c = ssb.delete(s, e);
            } else {
                SpannableStringBuilder ssb = SpannableStringBuilder.valueOf(c);
                c = ssb.subSequence(0, c.length() - 1);
            }

            textView.setText(c);
        }
    }

    @OnClick(R.id.done_btn)
    void onDoneBtnClick() {
        if (callback != null) {
            callback.onDone();
        }
    }

    @OnClick({
            R.id.input_0_btn,
            R.id.input_1_btn,
            R.id.input_2_btn,
            R.id.input_3_btn,
            R.id.input_4_btn,
            R.id.input_5_btn,
            R.id.input_6_btn,
            R.id.input_7_btn,
            R.id.input_8_btn,
            R.id.input_9_btn,
            R.id.input_a_btn,
            R.id.input_b_btn,
            R.id.input_c_btn,
            R.id.input_d_btn,
            R.id.input_e_btn,
            R.id.input_f_btn,
    })
    void onInputBtnClick(Button v) {
        CharSequence c = textView.getText();
        int s = textView.getSelectionStart();
        int e = textView.getSelectionEnd();

        // A selection is replaced by the pressed digit. Without a selection, the digit is appended
        // at the end, and only while fewer than six characters are present; for example "12AB"
        // plus C gives "12ABC", which previews as #012ABC.
        if (e > s) {
            SpannableStringBuilder ssb = SpannableStringBuilder.valueOf(c);
            c = ssb.replace(s, e, v.getText());
        } else {
            if (c.length() < 6) {
                SpannableStringBuilder ssb = SpannableStringBuilder.valueOf(c);
                c = ssb.append(v.getText());
            }
        }

        textView.setText(c);
    }

    /**
     * Makes the text selectable and focused with all of it selected, so the next keypad digit
     * replaces the whole value.
     */
    public void selectAll() {
        textView.setTextIsSelectable(true);
        textView.setSelectAllOnFocus(true);
        textView.requestFocus();
    }

    public void setCallback(Callback callback) {
        this.callback = callback;
    }

    public void setColor(int color) {
        // Drops the first three characters of the converter's string and upper-cases the rest
        // before showing it. Setting the text fires the watcher, so the preview and callback also
        // receive the colour.
        String r = ColorConverter.toArgbHex(color).substring(3).toUpperCase();
        textView.setText(r);
    }

    /**
     * onColorChanged fires on every text change, while onCancel and onDone fire only from their
     * buttons.
     */
    public interface Callback {
        void onColorChanged(int color);

        void onCancel();

        void onDone();
    }
}
