/*
 * Shows a rating prompt with a gradient-painted title and two buttons. Cancel dismisses and then
 * calls onClose, while rate calls onRate and then dismisses without onClose. The dismiss listener
 * takes no action, so dismissals from anywhere else report nothing.
 */
package com.prilaren.instories.dialog;

import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Color;
import android.graphics.LinearGradient;
import android.graphics.Shader;
import android.text.TextPaint;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;

import com.flyco.dialog.widget.base.BaseDialog;
import com.prilaren.instories.R;

public class RateProDialog extends BaseDialog<RateProDialog> {

    private Context context;
    private RateProListener listener;

    private TextView cancelButton;
    private TextView rateButton;
    private TextView titleText;

    public RateProDialog(Context context, RateProListener listener) {
        super(context);
        this.context = context;
        this.listener = listener;

        setOnDismissListener( new OnDismissListener() {
            @Override
            public void onDismiss(DialogInterface dialog) {
                if (RateProDialog.this.listener != null) {
                }
            }
        });
        setCanceledOnTouchOutside(false);
    }

    @Override
    public View onCreateView() {
        View view = LayoutInflater.from(context).inflate(R.layout.dialog_rate_pro_tip, mLlControlHeight, false);
        cancelButton = view.findViewById(R.id.btn_cancel);
        titleText = view.findViewById(R.id.title_text);
        rateButton = view.findViewById(R.id.btn_rate_now);
        return view;
    }

    @Override
    public void setUiBeforShow() {
        cancelButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Dismisses first and then reports onClose. This is the only path in the class
                // that calls onClose.
                dismiss();

                if (listener != null) {
                    listener.onClose();
                }
            }
        });

        rateButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // onRate is the only callback on this path, since the dismiss listener does not
                // report anything.
                if (listener != null) {
                    listener.onRate();
                }

                dismiss();
            }
        });

        if (rateButton != null) {
            // title text gradient, applied once the title has been laid out
            rateButton.postDelayed(new Runnable() {
                @Override
                public void run() {
                    // The gradient runs diagonally from the top-left to (title width, text size).
                    // CLAMP extends the end colours beyond that span, so text lower than one text
                    // size takes the end colour.
                    LinearGradient linearGradient = new LinearGradient(0f, 0f,
                            titleText.getWidth(), titleText.getPaint().getTextSize(),
                            Color.parseColor("#FF8440"), Color.parseColor("#FE281C"),
                            Shader.TileMode.CLAMP);
                    TextPaint paint = titleText.getPaint();
                    paint.setShader(linearGradient);
                    titleText.invalidate();
                }
            }, 100);

            // The button text colour is set to white in code, whatever value the layout gives it.
            rateButton.setTextColor(Color.WHITE);
        }
    }



    public interface RateProListener {
        void onRate();
        void onClose();
    }
}
