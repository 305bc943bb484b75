/*
 * Shows a bottom-anchored dialog where a hex color is entered on on-screen 0-9 and A-F keys rather
 * than the soft keyboard, editing the string currentHex. Key presses change currentHex at the
 * EditText's selection and call refreshText. That method writes currentHex back, shows it red
 * until it has six digits, and at six paints the preview panel and calls listener.onColorPicked. A
 * TextWatcher guards direct edits by restoring lastValidText, captured before each change, when
 * the text becomes too long or holds non-hex characters. Cancel reports the original color, Done
 * reports only a full code, and the dye button forwards onClickDty; each of these then dismisses
 * the dialog.
 */
package com.prilaren.instories.dialog;

import android.content.Context;
import android.graphics.Color;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.Gravity;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;
import butterknife.OnLongClick;

import com.prilaren.instories.R;
import com.prilaren.instories.util.DisplayUtils;
import com.prilaren.instories.util.ToastUtils;

import java.lang.reflect.Method;

/**
 * Bottom dialog for entering a color as a six-digit hex code on a custom keypad.
 */
public class ColorPickerHexInputDialog extends SafeDialog {

    /**
     * ButterKnife fills these views from dialog_color_hex_input in setupViews; they are null
     * before that call.
     */
    @BindView(R.id.tv1)
    TextView tv1;
    @BindView(R.id.tv2)
    TextView tv2;
    @BindView(R.id.tv3)
    TextView tv3;
    @BindView(R.id.tv4)
    TextView tv4;
    @BindView(R.id.tv5)
    TextView tv5;
    @BindView(R.id.tv6)
    TextView tv6;
    @BindView(R.id.tv7)
    TextView tv7;
    @BindView(R.id.tv8)
    TextView tv8;
    @BindView(R.id.tv9)
    TextView tv9;
    @BindView(R.id.tv0)
    TextView tv0;
    @BindView(R.id.tvA)
    TextView tvA;
    @BindView(R.id.tvB)
    TextView tvB;
    @BindView(R.id.tvC)
    TextView tvC;
    @BindView(R.id.tvD)
    TextView tvD;
    @BindView(R.id.tvE)
    TextView tvE;
    @BindView(R.id.tvF)
    TextView tvF;
    @BindView(R.id.tvDelete)
    TextView tvDelete;
    @BindView(R.id.tvCancel)
    TextView tvCancel;
    @BindView(R.id.tvDone)
    ImageView tvDone;
    @BindView(R.id.color_message)
    EditText etHex;
    @BindView(R.id.rl_abcdrf)
    RelativeLayout rlabcdef;
    @BindView(R.id.color_view)
    View newColorPanel;
    @BindView(R.id.blank_space)
    View blankSpace;
    @BindView(R.id.bt_dye)
    ImageView btnDye;

    /**
     * Kept exactly as passed in and returned through onColorCancel, even when it is not six
     * characters long.
     */
    private String originalColor;
    /**
     * The code being edited, without a leading '#'; the key handlers edit it and refreshText
     * pushes it to etHex.
     */
    private String currentHex;

    /**
     * Text before the latest edit, used by the watcher to roll back rejected input; it only ever
     * holds up to six characters.
     */
    private String lastValidText = "";

    /**
     * Public and assigned after construction, so the refreshText call made while the constructor
     * runs never reaches it.
     */
    public ColorPickerListener listener;

    /**
     * onColorPicked may fire more than once per edit, because refreshText and the watcher it
     * triggers both report a six-digit code.
     */
    public interface ColorPickerListener {
        void onColorPicked(String color);

        void onColorCancel(String originalColor);

        void onClickDty();
    }

    /**
     * color must be non-null; a value whose length is not six is kept for cancel, but editing
     * starts from ffffff.
     */
    public ColorPickerHexInputDialog(@NonNull Context context, String color) {
        super(context, R.style.CommonDialog);

        if (getWindow() != null) {
            getWindow().setGravity(Gravity.BOTTOM);
            getWindow().setWindowAnimations(R.style.bottom_anim_style);
        }
        originalColor = color;
        currentHex = color;

        if (color.length() != 6) {
            currentHex = "ffffff";
        }

        setupViews();
        disableSoftInput(etHex);


        //set EditText change event
        etHex.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
                // Captures the pre-edit text only when it has at most six characters, so
                // lastValidText is always a safe rollback target.
                if (s.toString().length() > 6) {
                    if (lastValidText.length() > 6) {
                        lastValidText = "";
                    }
                } else {
                    lastValidText = s.toString();
                }
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable text) {
                // Keeps focus on the field so later key presses use the caret-based insert path in
                // onViewClicked.
                if (!etHex.hasFocus()) {
                    etHex.requestFocus();
                }

                boolean tag = isValidHex(text.toString());
                currentHex = text.toString();

                // Example: typing a seventh character after "12AB34" restores "12AB34" and shows a
                // toast; that setText runs this watcher again with the restored text.
                if (text.length() > 6 && lastValidText.length() < 7) {
                    etHex.setText(lastValidText);
                    ToastUtils.showToast("Invalid character");
                    return;
                }

                // The rollback's nested watcher run resets currentHex, which was just set to the
                // rejected text; isValidHex has already shown the toast.
                if (!tag) {
                    etHex.setText(lastValidText);
                    return;
                }

                if (currentHex.length() != 6) {
                    etHex.setTextColor(Color.RED);
                }
                if (currentHex.length() == 6) {
                    etHex.setTextColor(Color.BLACK);
                    newColorPanel.setBackgroundColor(Color.parseColor("#" + currentHex));
                    if (listener != null) {
                        listener.onColorPicked(currentHex);
                    }
                }
            }
        });
    }

    /**
     * Adds five 1dp by 15dp grey dividers, centred vertically in the letter row, at i/6 of the
     * screen width; on a 1080px screen they sit at 180, 360, 540, 720 and 900px.
     */
    private void addDividers() {
        for (int i = 1; i < 6; i++) {
            int leftMargin = (int) (DisplayUtils.getScreenWidth() / 6.0f * i);
            View divider = new View(getContext());
            RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(DisplayUtils.dpToPx(1.0f), DisplayUtils.dpToPx(15.0f));
            layoutParams.setMargins(leftMargin, 0, 0, 0);
            layoutParams.addRule(RelativeLayout.CENTER_VERTICAL);
            divider.setBackgroundColor(Color.parseColor("#8C8C8C"));
            divider.setLayoutParams(layoutParams);
            rlabcdef.addView(divider);
        }
    }

    /**
     * setText also runs the TextWatcher on the same text; an index past the end of currentHex
     * leaves the field untouched.
     */
    private void refreshText(int selectIndex) {
        if (selectIndex > currentHex.length()) {
            return;
        }
        etHex.setText(currentHex);
        etHex.setSelection(selectIndex);

        if (currentHex.length() != 6) {
            etHex.setTextColor(Color.RED);
        }
        if (currentHex.length() == 6) {
            etHex.setTextColor(Color.BLACK);
            newColorPanel.setBackgroundColor(Color.parseColor("#" + currentHex));
            if (listener != null) {
                listener.onColorPicked(currentHex);
            }
        }

        // Empty text shows black rather than the red used for other lengths below six.
        if (currentHex.length() == 0) {
            etHex.setTextColor(Color.BLACK);
        }
    }

    private void setupViews() {
        setContentView(getLayoutInflater().inflate(R.layout.dialog_color_hex_input, null));
        // Must run before refreshText, which reads etHex and newColorPanel.
        ButterKnife.bind(this);

        refreshText(currentHex.length());
        addDividers();
        etHex.setHint("input");
    }

    /**
     * Calls setShowSoftInputOnFocus(false) by reflection so that focusing the field does not raise
     * the system keyboard; any failure is swallowed and the default behaviour stays.
     */
    public void disableSoftInput(EditText mEditText) {
        try {
            Method setSoftInputShownOnFocus;
            setSoftInputShownOnFocus = EditText.class.getMethod("setShowSoftInputOnFocus", boolean.class);
            setSoftInputShownOnFocus.setAccessible(true);
            setSoftInputShownOnFocus.invoke(mEditText, false);
        } catch (Exception e) {
        }
    }

    /**
     * Empty text is valid so the field can be cleared; otherwise every character must be 0-9, a-f
     * or A-F, and a rejection also shows a toast.
     */
    public boolean isValidHex(String str) {
        if (str.length() == 0) {
            return true;
        }
        if (str.matches("^[A-Fa-f0-9]+$")) {
            return true;
        } else {
            ToastUtils.showToast("Invalid character");
            return false;
        }
    }

    @OnClick({R.id.tvCancel, R.id.tv1, R.id.tv2, R.id.tv3, R.id.tv4, R.id.tvDelete, R.id.tv5,
            R.id.tv6, R.id.tv7, R.id.tv8, R.id.tv9, R.id.tvDone, R.id.tv0, R.id.tvA, R.id.tvB, R.id.tvC, R.id.tvD,
            R.id.tvE, R.id.blank_space, R.id.tvF, R.id.bt_dye})
    public void onViewClicked(View view) {
        if (view.getId() == R.id.tvCancel) {
            if (listener != null) {
                listener.onColorCancel(originalColor);
            }
            dismiss();
            return;
        }

        // Without focus, later digits are appended to the end instead of going in at the caret.
        if (view.getId() == R.id.blank_space) {
            etHex.clearFocus();
            return;

        }

        if (view.getId() == R.id.tvDelete) {
            if (currentHex.length() == 0) {
                return;
            }

            if (etHex != null) {
                if (!etHex.hasFocus()) {
                    // Without focus the caret moves to the end, so delete removes the last digit.
                    etHex.setSelection(this.currentHex.length(), this.currentHex.length());
                }
                int start = etHex.getSelectionStart();
                int end = etHex.getSelectionEnd();
                if (start == 0 && end == start) {
                    return;
                }
                // Example: "12AB" with the caret at 2 becomes "1AB" with the caret at 1; a
                // selection from 1 to 3 instead removes "2A", leaving "1B" with the caret at 1.
                if (end == start) {
                    currentHex = currentHex.substring(0, start - 1) + currentHex.substring(start, currentHex.length());
                    refreshText(etHex.getSelectionStart() - 1);
                } else if (end != start) {
                    currentHex = currentHex.substring(0, start) + currentHex.substring(end, currentHex.length());
                    refreshText(etHex.getSelectionStart());
                }
            } else {
                currentHex = currentHex.substring(0, currentHex.length() - 1);
                refreshText(etHex.getSelectionStart() - 1);
            }
            return;
        }

        // A partial code closes the dialog without a callback, while a full code is reported once
        // more before it closes.
        if (view.getId() == R.id.tvDone) {
            if (currentHex.length() != 6) {
                dismiss();
            } else {
                if (listener != null) {
                    listener.onColorPicked(currentHex);
                }
                dismiss();
            }
            return;
        }

        if (view.getId() == R.id.bt_dye) {
            if (listener != null) {
                listener.onClickDty();
            }
            dismiss();
            return;
        }

        // A full code only accepts a new digit when it replaces a selection
        if (currentHex.length() == 6) {
            // Replacing a selection removes at least one digit before one is added, so key input
            // never pushes currentHex past six characters.
            if (etHex != null && etHex.getSelectionStart() == etHex.getSelectionEnd()) {
                return;
            }
        }


        String inputText = "";
        switch (view.getId()) {
            case R.id.tv0:
                inputText = "0";
                break;
            case R.id.tv1:
                inputText = "1";
                break;
            case R.id.tv2:
                inputText = "2";
                break;
            case R.id.tv3:
                inputText = "3";
                break;
            case R.id.tv4:
                inputText = "4";
                break;
            case R.id.tv5:
                inputText = "5";
                break;
            case R.id.tv6:
                inputText = "6";
                break;
            case R.id.tv7:
                inputText = "7";
                break;
            case R.id.tv8:
                inputText = "8";
                break;
            case R.id.tv9:
                inputText = "9";
                break;
            case R.id.tvA:
                inputText = "A";
                break;
            case R.id.tvB:
                inputText = "B";
                break;
            case R.id.tvC:
                inputText = "C";
                break;
            case R.id.tvD:
                inputText = "D";
                break;
            case R.id.tvE:
                inputText = "E";
                break;
            case R.id.tvF:
                inputText = "F";
                break;
        }
        // Example: "12AB" with the caret at 2 and key C gives "12CAB" with the caret at 3; without
        // focus, C is appended to give "12ABC".
        if (etHex.hasFocus()) {
            int start = etHex.getSelectionStart();
            int end = etHex.getSelectionEnd();
            if (start == end) {
                currentHex = currentHex.substring(0, start) + inputText + currentHex.substring(start, currentHex.length());
                refreshText(etHex.getSelectionStart() + 1);
            } else {
                currentHex = currentHex.substring(0, start) + inputText + currentHex.substring(end, currentHex.length());
                refreshText(etHex.getSelectionStart() + 1);
            }
        } else {
            currentHex = currentHex + inputText;
            refreshText(currentHex.length());
        }
    }

    /**
     * Clears the whole code; returning true consumes the long press so that no ordinary delete
     * click follows.
     */
    @OnLongClick({R.id.tvDelete})
    public boolean onDeleteLongClick() {
        currentHex = "";
        refreshText(0);
        return true;
    }
}
