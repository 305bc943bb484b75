/*
 * Color picker overlay with two modes: HSV controls (a hue seek bar plus a saturation/value layer)
 * and a hex keypad that edits a six-digit text field. Every change ends up in the shared color
 * field and the rounded swatch. HSV drags go through applyHSVChanged and updateColor, which also
 * writes the hex text. Typed digits go through the text watcher, which parses the text back into a
 * color. The done key confirms only from HSV mode; from hex mode it first returns to HSV. setColor
 * seeds both the swatch and the HSV controls, and the Callback reports close, cancel and confirm
 * to the host.
 */
package com.prilaren.instories.widget.colorcapture;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ShapeDrawable;
import android.graphics.drawable.shapes.RoundRectShape;
import android.text.Editable;
import android.text.SpannableStringBuilder;
import android.text.TextWatcher;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.FrameLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.databinding.DataBindingUtil;

import com.prilaren.instories.R;
import com.prilaren.instories.databinding.ViewCustomSingleColorBinding;
import com.prilaren.instories.util.ColorUtils;
import com.prilaren.instories.util.DisplayUtils;

public class CustomSingleColorView extends FrameLayout implements View.OnClickListener {
    /**
     * Corner radius of the swatch: 6dp converted to pixels once, when the class loads.
     */
    private static final int RADIUS = DisplayUtils.dpToPx(6.0F);

    /**
     * RoundRectShape takes eight values, an x and a y radius for each of the four corners, so
     * every corner gets the same rounding.
     */
    private static final float[] COLOR_PALETTE_RADIUS = new float[]{
            RADIUS,
            RADIUS,
            RADIUS,
            RADIUS,
            RADIUS,
            RADIUS,
            RADIUS,
            RADIUS
    };

    private Context mContext;
    private ViewCustomSingleColorBinding binding;

    /**
     * Scratch buffer of hue (0-360), saturation and value (0-1), shared by applyHSVChanged and
     * setColor.
     */
    private float[] hsv = new float[3];

    /**
     * Current picked color and the value onConfirm reports; both the HSV path and the hex text
     * watcher overwrite it.
     */
    private int color;

    private Callback callback;

    public interface Callback {

        void onClose();

        void onConfirm(int newColor);

        void onCancel();

    }

    public CustomSingleColorView(@NonNull Context context) {
        this(context, null);
    }

    public CustomSingleColorView(@NonNull Context context, @Nullable AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public CustomSingleColorView(@NonNull Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);

        this.mContext = context;
        init();
    }

    @SuppressLint("ClickableViewAccessibility")
    private void init() {
        binding = DataBindingUtil.inflate(LayoutInflater.from(mContext), R.layout.view_custom_single_color, this, true);
        // The swatch background must be a ShapeDrawable before any text change, because the text
        // watcher and updateColor cast it to ShapeDrawable.
        initColorView();
        initColorTextView();
        initHsv();
        // The picker starts in HSV mode with the keypad hidden.
        showHsv();

        // Any touch that reaches the outer layout closes the picker, on every event rather than
        // only on release; returning true consumes it.
        binding.rootLayout.setOnTouchListener((view, event) -> {

            if (callback != null) {
                callback.onClose();
            }

            return true;
        });

        // The inner panel consumes its own touches, so taps inside it never fall through to the
        // outer layout's close handler.
        binding.containerLayout.setOnTouchListener((view, motionEvent) -> true);
        binding.hexBackground.setOnClickListener(this);
        binding.cancelText.setOnClickListener(this);
        binding.doneText.setOnClickListener(this);
        binding.key0.setOnClickListener(this);
        binding.key1.setOnClickListener(this);
        binding.key2.setOnClickListener(this);
        binding.key3.setOnClickListener(this);
        binding.key4.setOnClickListener(this);
        binding.key5.setOnClickListener(this);
        binding.key6.setOnClickListener(this);
        binding.key7.setOnClickListener(this);
        binding.key8.setOnClickListener(this);
        binding.key9.setOnClickListener(this);
        binding.keyA.setOnClickListener(this);
        binding.keyB.setOnClickListener(this);
        binding.keyC.setOnClickListener(this);
        binding.keyD.setOnClickListener(this);
        binding.keyE.setOnClickListener(this);
        binding.keyF.setOnClickListener(this);
        binding.deleteKey.setOnClickListener(this);
    }

    private void initColorTextView() {

        binding.colorText.addTextChangedListener(new TextWatcher() {

            @Override
            public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {

            }

            @Override
            public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {
                // Rebuilds a #RRGGBB string from whatever is typed: an empty field becomes #000000
                // and F0 becomes #0000F0. The keypad appends only while fewer than six characters
                // are present.
                StringBuilder hexColor = new StringBuilder(charSequence.toString());

                // left-pad to six hex digits
                while (hexColor.length() < 6) {
                    hexColor.insert(0, "0");
                }

                hexColor.insert(0, "#");
                int color = Color.parseColor(hexColor.toString());
                // Typed input updates the color and the swatch but not the HSV controls.
                CustomSingleColorView.this.color = color;
                ((ShapeDrawable) binding.colorView.getBackground()).getPaint().setColor(color);
                binding.colorView.invalidate();
            }

            @Override
            public void afterTextChanged(Editable editable) {

            }
        });
    }

    private void initColorView() {
        RoundRectShape roundRectShape = new RoundRectShape(COLOR_PALETTE_RADIUS, null, null);
        ShapeDrawable shapeDrawable = new ShapeDrawable(roundRectShape);
        shapeDrawable.getPaint().setColor(Color.WHITE);
        binding.colorView.setBackground(shapeDrawable);

    }

    private void initHsv() {
        binding.hsvSeekBar.setOnChangeListener((seekBar, progress, fromUser) -> {
            binding.hsvLayer.setHue(progress);
            if (fromUser) {
                applyHSVChanged();
            }
        });
        binding.hsvLayer.setOnChangeListener((hsvLayer, s, v, fromUser) -> {
            if (fromUser) {
                applyHSVChanged();
            }
        });
        binding.hsvLayer.setTouchable(true);
    }

    /**
     * Focusing the field selects all its digits, so the next key press replaces the whole value
     * instead of being blocked by the six-character cap.
     */
    private void setTvColorSelectAll() {
        binding.colorText.setTextIsSelectable(true);
        binding.colorText.setSelectAllOnFocus(true);
        binding.colorText.requestFocus();
    }

    private void setTvColorUnSelectAll() {
        binding.colorText.setTextIsSelectable(false);
        binding.colorText.setSelectAllOnFocus(false);
        binding.colorText.requestFocus();
    }

    /**
     * HSV mode and hex mode swap the visibility of the same screen area; the done handler tells
     * the modes apart by the seek bar's visibility.
     */
    private void showHsv() {
        binding.hsvSeekBar.setVisibility(VISIBLE);
        binding.hsvLayer.setVisibility(VISIBLE);
        binding.keyboardLayout1.setVisibility(INVISIBLE);
        binding.keyboardLayout2.setVisibility(INVISIBLE);
        setTvColorUnSelectAll();
    }

    private void showInputHex() {
        binding.hsvSeekBar.setVisibility(INVISIBLE);
        binding.hsvLayer.setVisibility(INVISIBLE);
        binding.keyboardLayout1.setVisibility(VISIBLE);
        binding.keyboardLayout2.setVisibility(VISIBLE);
        setTvColorSelectAll();
    }

    /**
     * Shared exit for HSV-driven and external changes: it stores the color, repaints the swatch
     * and rewrites the hex text. Rewriting the text also fires the text watcher, which reparses
     * the same color.
     */
    private void updateColor(int color) {
        this.color = color;
        ((ShapeDrawable) binding.colorView.getBackground()).getPaint().setColor(color);
        binding.colorView.invalidate();
        binding.colorText.setText(ColorUtils.toHexStringNoHash(color));
    }

    private void applyHSVChanged() {
        // The seek bar progress is a fraction of the hue circle, so progress 0.5 gives hue 180;
        // setColor divides by 360 for the reverse mapping.
        hsv[0] = binding.hsvSeekBar.getProgress() * 360.0F;
        hsv[1] = binding.hsvLayer.getSaturation();
        hsv[2] = binding.hsvLayer.getValue();
        updateColor(Color.HSVToColor(hsv));
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.btn_0:
            case R.id.btn_1:
            case R.id.btn_2:
            case R.id.btn_3:
            case R.id.btn_4:
            case R.id.btn_5:
            case R.id.btn_6:
            case R.id.btn_7:
            case R.id.btn_8:
            case R.id.btn_9:
            case R.id.btn_a:
            case R.id.btn_b:
            case R.id.btn_c:
            case R.id.btn_d:
            case R.id.btn_e:
            case R.id.btn_f:
                CharSequence text = binding.colorText.getText();

                int selectionStart = binding.colorText.getSelectionStart();
                int selectionEnd = binding.colorText.getSelectionEnd();
                // A selection is replaced by the key's label: 12AB with 2A selected and F pressed
                // gives 1FB. With no selection, the label is appended only while the text is
                // shorter than six; otherwise the text is set back unchanged.
                if (selectionEnd > selectionStart) {
                    text = SpannableStringBuilder.valueOf(text).replace(selectionStart, selectionEnd, ((Button) view).getText());
                } else if (text.length() < 6) {
                    text = SpannableStringBuilder.valueOf(text).append(((Button) view).getText());
                }

                binding.colorText.setText(text);
                break;
            case R.id.btn_delete:
                text = binding.colorText.getText();
                if (text.length() > 0) {
                    int start = binding.colorText.getSelectionStart();
                    int end = binding.colorText.getSelectionEnd();

                    // Deletes the selected range, or else the last character; an empty field is
                    // left alone.
                    if (end > start) {
                        text = SpannableStringBuilder.valueOf(text).delete(start, end);
                    } else {
                        text = SpannableStringBuilder.valueOf(text).subSequence(0, text.length() - 1);
                    }
                    binding.colorText.setText(text);
                }
                break;
            case R.id.fl_hex_bg:
                showInputHex();
                break;
            case R.id.tv_cancel:
                if (callback != null) {
                    callback.onCancel();
                }
                break;
            case R.id.tv_done:
                // In HSV mode the current color is confirmed. In hex mode the first press only
                // returns to HSV, so confirming takes a second press.
                if (binding.hsvSeekBar.getVisibility() == VISIBLE) {
                    if (callback != null) {
                        callback.onConfirm(color);
                    }
                } else {
                    showHsv();
                }
                break;
        }

    }

    public void setCallback(Callback callback) {
        this.callback = callback;
    }

    /**
     * Seeds the picker from outside: updateColor sets the swatch and hex text, then the same
     * color, converted into hsv, drives the HSV controls.
     */
    public void setColor(int color) {
        updateColor(color);
        Color.colorToHSV(color, hsv);

        binding.hsvSeekBar.setProgress(hsv[0] / 360f);
        binding.hsvLayer.setSaturation(hsv[1]);
        binding.hsvLayer.setValue(hsv[2]);
    }

}
