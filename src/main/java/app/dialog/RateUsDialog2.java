/*
 * Asks the user for a store rating, with a second button that opens the feedback screen instead.
 * The message text carries inline emoji images set through RichTextUtil. A successful rating
 * launch is remembered in AppPrefs under has_rate_five.
 */
package app.dialog;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.TextView;

import com.garviria.instories.R;
import com.prilaren.feedback.FeedbackActivity;
import com.prilaren.instories.MyApplication;

import app.util.AppPrefs;
import app.util.AppUtils;
import app.util.RichTextUtil;
import lib.market.rate.MarketHelper;

public class RateUsDialog2 extends com.flyco.dialog.widget.base.BaseDialog<RateUsDialog2> {
    private Activity activity;
    private TextView contentText;
    private TextView laterButton;
    private TextView rateButton;

    public RateUsDialog2(Activity activity) {
        super(activity);
        this.activity = activity;
    }

    @Override
    public void dismiss() {
        superDismiss();
        AppUtils.hideSystemUi(this.activity);
    }

    @Override
    public View onCreateView() {
        View inflate = View.inflate(MyApplication.appContext, R.layout.dialog_rateus, null);
        // The message view's id comes from the com.sunchen.netbus R class rather than the app's
        // own.
        this.contentText = (TextView) inflate.findViewById(com.sunchen.netbus.R.id.content);
        this.laterButton = (TextView) inflate.findViewById(R.id.btn_later);
        this.rateButton = (TextView) inflate.findViewById(R.id.btn_rate_us);
        return inflate;
    }

    @Override
    public void setUiBeforShow() {
        setCanceledOnTouchOutside(false);
        // The img tags name emoji image paths that are handed to RichTextUtil along with the text.
        RichTextUtil.setEmojiText("Your rating will make us more\n motivative <img src= emoji/emoji_1.png > .Come and talk to us <img src= emoji/emoji_2.png > .", this.contentText);
        this.rateButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                try {
                    new MarketHelper(RateUsDialog2.this.activity).openMarket(RateUsDialog2.this.activity.getPackageName());
                    // Set only when openMarket returns without throwing. A thrown exception is
                    // printed and the flag stays unset, but the dialog still closes below.
                    AppPrefs.putBoolean("has_rate_five", true);
                } catch (Exception e) {
                    e.printStackTrace();
                }
                RateUsDialog2.this.dismiss();
            }
        });
        this.laterButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent intent = new Intent(RateUsDialog2.this.activity, FeedbackActivity.class);
                // The launch is flagged FLAG_ACTIVITY_NEW_TASK, and the dialog closes only after
                // startActivity returns.
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                RateUsDialog2.this.activity.startActivity(intent);
                RateUsDialog2.this.dismiss();
            }
        });
    }
}
