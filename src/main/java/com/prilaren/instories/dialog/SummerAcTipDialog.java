/*
 * Shows a promotional tip with three cover thumbnails, a learn-more button and a close button, and
 * reports to a SummerTipListener. Building the view loads three fixed thumbnails through
 * GlideLoader from URLs that ResManager builds from one folder. It also records in DataManager
 * that this popup has been shown. The dismiss listener calls onClose on every dismissal. Learn
 * more calls onLearnMore and then dismisses, so onClose follows it.
 */
package com.prilaren.instories.dialog;

import android.content.Context;
import android.content.DialogInterface;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.flyco.dialog.widget.base.BaseDialog;
import com.prilaren.instories.R;
import com.prilaren.instories.glide.GlideLoader;
import com.prilaren.instories.manager.DataManager;
import com.prilaren.instories.manager.ResManager;

public class SummerAcTipDialog extends BaseDialog<SummerAcTipDialog> {

    private Context context;
    private SummerTipListener listener;
    private TextView learnMoreButton;
    private ImageView closeButton;
    private ImageView coverImage1;
    private ImageView coverImage2;
    private ImageView coverImage3;

    public SummerAcTipDialog(Context context, SummerTipListener listener) {
        super(context);
        this.context = context;
        this.listener = listener;

        setOnDismissListener(new OnDismissListener() {
            @Override
            public void onDismiss(DialogInterface dialog) {
                if (listener != null) {
                    listener.onClose();
                }
            }
        });
        // Touching outside does not close the dialog, so onClose comes from the buttons or from a
        // dismiss call made elsewhere.
        setCanceledOnTouchOutside(false);
    }

    @Override
    public View onCreateView() {
        View rootView = LayoutInflater.from(context).inflate(R.layout.dialog_summer_ac_tip, mLlControlHeight, false);
        learnMoreButton = rootView.findViewById(R.id.learn_more_btn);
        closeButton = rootView.findViewById(R.id.close_btn);

        coverImage1 = rootView.findViewById(R.id.image1);
        coverImage2 = rootView.findViewById(R.id.image2);
        coverImage3 = rootView.findViewById(R.id.image3);

        // The slots do not follow the order of the view ids: thumbnail 1090 goes to image2, 1089
        // to image1 and 1079 to image3. Reordering these lines changes which cover appears in
        // which slot.
        String coverUrl = ResManager.getInstance().buildUrl("listcover_instories/", "listcover_thumbnail_1090.jpg");
        GlideLoader.loadImage(context, coverUrl, coverImage2);
        coverUrl = ResManager.getInstance().buildUrl("listcover_instories/", "listcover_thumbnail_1089.jpg");
        GlideLoader.loadImage(context, coverUrl, coverImage1);
        coverUrl = ResManager.getInstance().buildUrl("listcover_instories/", "listcover_thumbnail_1079.jpg");
        GlideLoader.loadImage(context, coverUrl, coverImage3);

        // The flag is set as the view is built, before any button is pressed, so it is recorded
        // even if the user only closes the dialog.
        DataManager.getInstance().setSummerACPop(true);

        return rootView;
    }

    @Override
    public void setUiBeforShow() {

        closeButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
            }
        });

        learnMoreButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (listener != null) {
                    listener.onLearnMore();
                }
                dismiss();
            }
        });
    }

    /**
     * onLearnMore comes only from its button. onClose follows every dismissal, including the one
     * after onLearnMore.
     */
    public interface SummerTipListener {
        void onLearnMore();

        void onClose();
    }
}
