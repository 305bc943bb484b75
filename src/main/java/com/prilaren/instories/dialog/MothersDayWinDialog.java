/*
 * Shows a promotion dialog with buy, win and close buttons and three thumbnails loaded from app
 * assets, reporting to an optional MothersDayWinListener. onCreateView binds the views, starts the
 * image loads and marks a popup as shown in DataManager; setUiBeforShow wires the buttons. Each
 * button ends in dismiss, and the dismiss listener reports onClose on every dismissal. So buy
 * gives onBuy then onClose, and win gives onWin then onClose.
 */
package com.prilaren.instories.dialog;

import android.content.Context;
import android.content.DialogInterface;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.flyco.dialog.widget.base.BaseDialog;
import com.prilaren.instories.R;
import com.prilaren.instories.manager.DataManager;

public class MothersDayWinDialog extends BaseDialog<MothersDayWinDialog> {

    private Context context;
    private ImageView closeButton;
    private TextView buyButton;
    private TextView winButton;

    private ImageView image1View;
    private ImageView image2View;
    private ImageView image3View;

    private MothersDayWinListener listener;

    public MothersDayWinDialog(Context context, MothersDayWinListener listener) {
        super(context);
        this.context = context;
        this.listener = listener;
        // onClose fires for every way out, including after buy and win, so callers should not
        // treat it as a plain close-icon tap.
        setOnDismissListener(new DialogInterface.OnDismissListener() {
            @Override
            public void onDismiss(DialogInterface dialog) {
                if (listener != null) {
                    listener.onClose();
                }
            }
        });
        setCanceledOnTouchOutside(false);
    }

    @Override
    public View onCreateView() {
        // attachToRoot is false because the base class attaches the returned view;
        // mLlControlHeight only resolves the root's layout parameters.
        View inflate = LayoutInflater.from(context).inflate(R.layout.dialog_mothersday_win_tip, mLlControlHeight, false);
        buyButton = inflate.findViewById(R.id.buy_btn);
        winButton = inflate.findViewById(R.id.win_btn);
        closeButton = inflate.findViewById(R.id.close_btn);

        image1View = inflate.findViewById(R.id.image1);
        image2View = inflate.findViewById(R.id.image2);
        image3View = inflate.findViewById(R.id.image3);

        Glide.with(context)
                .load("file:///android_asset/listcover/animated_thumbnail_1.jpg")
                .into(image2View);
        Glide.with(context)
                .load("file:///android_asset/listcover/animated_thumbnail_2.jpg")
                .into(image1View);
        Glide.with(context)
                .load("file:///android_asset/listcover/animated_thumbnail_3.jpg")
                .into(image3View);

        // The popup flag is set when the view is built, before the user has acted, so it holds
        // even if the dialog is closed at once.
        DataManager.getInstance().setPopupShown(true);
        return inflate;
    }

    @Override
    public void setUiBeforShow() {
        closeButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
            }
        });

        buyButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Buy and win each report their own callback before dismissing, so that callback
                // always comes ahead of onClose. With no listener the buttons just close the
                // dialog.
                if (listener != null) {
                    listener.onBuy();
                }
                dismiss();
            }
        });

        winButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (listener != null) {
                    listener.onWin();
                }
                dismiss();
            }
        });
    }

    public interface MothersDayWinListener {
        void onBuy();

        void onWin();

        void onClose();
    }
}
