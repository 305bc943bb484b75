/*
 * Full-screen text entry overlay with a title, an edit field and cancel/done actions; it reports
 * either the trimmed text or a close to its Callback. The done action is armed through its
 * selected state, which the text watcher keeps true only while the field is non-empty. While
 * attached, a global layout listener measures how much of the screen the soft keyboard covers and
 * pushes the input panel up by that amount. The listener is registered on attach and removed on
 * detach.
 */
package com.prilaren.instories.widget.common;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Rect;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewTreeObserver;
import android.widget.FrameLayout;

import androidx.annotation.NonNull;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.databinding.DataBindingUtil;

import com.prilaren.instories.R;
import com.prilaren.instories.databinding.ViewInputTextBinding;
import com.prilaren.instories.util.DisplayUtils;
import com.prilaren.instories.util.InputMethodUtils;

@SuppressLint("ViewConstructor")
public class InputTextView extends FrameLayout implements View.OnClickListener {
    /**
     * Pixel threshold below which the hidden part of the screen is treated as system bars rather
     * than a keyboard.
     */
    private static final int MIN_KEYBOARD_HEIGHT = 200;
    private Context mContext;
    private String title;
    private String hint;
    private String originText;
    private ViewInputTextBinding binding;
    private Callback callback;
    /**
     * Held so the same instance can be removed on detach; null means it is not registered.
     */
    private ViewTreeObserver.OnGlobalLayoutListener globalLayoutListener;

    public interface Callback {

        void onClose();
        void onConfirm(String newText);

    }

    public InputTextView(@NonNull Context context, String title, String hint, String originText) {
        super(context);

        mContext = context;
        this.title = title;
        this.hint = hint;
        this.originText = originText;

        init();
    }

    @SuppressLint("ClickableViewAccessibility")
    private void init() {
        binding = DataBindingUtil.inflate(LayoutInflater.from(mContext), R.layout.view_input_text, this, true);

        binding.etInput.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // The done action is enabled exactly when the field has text.
                if (TextUtils.isEmpty(binding.etInput.getText())) {
                    binding.tvDone.setSelected(false);
                } else {
                    binding.tvDone.setSelected(true);
                }
            }

            @Override
            public void afterTextChanged(Editable s) {

            }
        });

        // Original text wins over the hint; the hint is set only when there is no original text.
        if (!TextUtils.isEmpty(originText)) {
            binding.etInput.setText(originText);
        } else if (!TextUtils.isEmpty(hint)) {
            binding.etInput.setHint(hint);
        }

        // Posted so that focus, select-all and the keyboard request run after the view is laid
        // out; select-all lets the first keystroke replace the original text.
        binding.etInput.post(() -> {
            binding.etInput.requestFocus();
            binding.etInput.selectAll();
            InputMethodUtils.showKeyboard(binding.etInput, mContext);
        });

        binding.tvTitle.setText(title);

        binding.tvCancel.setOnClickListener(this);
        binding.tvDone.setOnClickListener(this);
        binding.root.setOnTouchListener((view, motionEvent) -> true);
        binding.rlInput.setOnTouchListener((view, motionEvent) -> true);
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();

        if (globalLayoutListener == null) {
            // lift the input area above the soft keyboard when it is shown
            globalLayoutListener = () -> {
                Rect rect = new Rect();
                getWindowVisibleDisplayFrame(rect);

                // Height hidden below the visible frame. A 2400px real screen with the frame
                // ending at 1500 gives 900, which exceeds the threshold and becomes the input
                // panel's bottom margin; a smaller gap resets the margin to 0.
                int keyboardLayHeight = DisplayUtils.getRealScreenHeight() - rect.bottom;

                String str = "onAttachedToWindow: " + getRootView().getHeight() + " " + rect.bottom + " " + rect.top;

                if (keyboardLayHeight > MIN_KEYBOARD_HEIGHT) {
                    ConstraintLayout.LayoutParams layoutParams = (ConstraintLayout.LayoutParams) binding.rlInput.getLayoutParams();
                    layoutParams.bottomMargin = keyboardLayHeight;
                    binding.rlInput.setLayoutParams(layoutParams);
                } else {
                    ConstraintLayout.LayoutParams layoutParams = (ConstraintLayout.LayoutParams) binding.rlInput.getLayoutParams();
                    layoutParams.bottomMargin = 0;
                    binding.rlInput.setLayoutParams(layoutParams);
                }

            };

            getViewTreeObserver().addOnGlobalLayoutListener(globalLayoutListener);
        }
    }

    @Override
    public void onClick(View view) {

        switch (view.getId()) {
            case R.id.tv_cancel:
                InputMethodUtils.hideKeyboard(binding.etInput, mContext);
                if (callback != null) {
                    callback.onClose();
                }
                break;
            case R.id.tv_done:
                // Done does nothing while the field is empty; text made only of spaces passes this
                // check and is confirmed as an empty string after trim.
                if (binding.tvDone.isSelected()) {
                    InputMethodUtils.hideKeyboard(binding.etInput, mContext);
                    if (callback != null) {
                        callback.onConfirm(binding.etInput.getText().toString().trim());
                    }
                }
                break;
        }

    }

    @Override
    protected void onDetachedFromWindow() {

        // Removed before super so the listener stops firing once detached; clearing the field lets
        // a later attach register a fresh one.
        if (globalLayoutListener != null) {
            getViewTreeObserver().removeOnGlobalLayoutListener(globalLayoutListener);
            globalLayoutListener = null;
        }

        super.onDetachedFromWindow();
    }

    public void setCallback(Callback callback) {
        this.callback = callback;
    }

}
