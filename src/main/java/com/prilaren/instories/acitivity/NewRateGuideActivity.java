/*
 * Shows a rating prompt with two ways forward: the review button opens the app's store listing,
 * and the other button starts a monthly subscription purchase through BillingManager. openMarket
 * sets returnedFromMarket, and the next onResume consumes it to store the rate time, post a
 * NameHolder event and show a dialog that closes the screen on confirm. Billing results are
 * forwarded to BillingManager.
 */
package com.prilaren.instories.acitivity;

import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import androidx.appcompat.app.AppCompatActivity;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.Unbinder;

import com.prilaren.instories.R;
import com.prilaren.instories.billing.BillingManager;
import com.prilaren.instories.dialog.TitleTipDialog;
import com.prilaren.instories.dialog.DialogCallback;
import com.prilaren.instories.event.NameHolder;
import com.prilaren.instories.manager.DataManager;

import org.greenrobot.eventbus.EventBus;

public class NewRateGuideActivity extends AppCompatActivity {

    @BindView(R.id.back_btn)
    ImageView backBtn;
    @BindView(R.id.review_btn)
    RelativeLayout previewBtn;
    @BindView(R.id.sub_month_btn)
    LinearLayout subBtn;

    private Unbinder unbinder;

    /**
     * Set by openMarket and cleared in the next onResume, so the unlock dialog shows once per
     * store visit.
     */
    private boolean returnedFromMarket;

    private void hideSystemUi() {
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.KITKAT) {
            getWindow().getDecorView().setSystemUiVisibility(View.GONE);
        } else if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            getWindow().getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY
                    | View.SYSTEM_UI_FLAG_FULLSCREEN
                    | View.SYSTEM_UI_FLAG_HIDE_NAVIGATION); // hide nav bar
        }
    }

    /**
     * Stores a rate-us flag in DataManager before leaving. The market URI is tried first; when no
     * app handles it, ActivityNotFoundException falls back to the store's web page in a browser.
     */
    public void openMarket() {
        DataManager.getInstance().setRateUsFlag(100000);
        returnedFromMarket = true;
        Uri uri = Uri.parse("market://details?id=" + getPackageName());
        Intent intent = new Intent(Intent.ACTION_VIEW, uri);
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        try {
            startActivity(intent);
        } catch (ActivityNotFoundException e) {
            //启动googlePlay失败转为web页面
            Uri webUri = Uri.parse("https://play.google.com/store/apps/details?id=" + getPackageName());
            Intent webIntent = new Intent(Intent.ACTION_VIEW, webUri);
            webIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            startActivity(webIntent);
        }
    }

    /**
     * Passes every result to BillingManager so purchases started here can complete.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        BillingManager.onActivityResult(requestCode, resultCode, data);
    }

    /**
     * ButterKnife binding must happen after setContentView so the annotated views exist.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_new_rate_guide);
        unbinder = ButterKnife.bind(this);

        backBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        previewBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                openMarket();
            }
        });
        subBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                BillingManager.buySubscription(NewRateGuideActivity.this, "com.garviria.instories.monthly", 7, "");
            }
        });
    }

    /**
     * Releases the ButterKnife binding made in onCreate.
     */
    @Override
    protected void onDestroy() {
        super.onDestroy();
        if (unbinder != null) {
            unbinder.unbind();
        }
    }

    /**
     * Immersive mode is reapplied on every resume. After a store visit, the rate time is stored
     * and a NameHolder with an empty name is posted before the dialog appears.
     */
    @Override
    protected void onResume() {
        super.onResume();
        hideSystemUi();
        if (returnedFromMarket) {
            returnedFromMarket = false;
            DataManager.getInstance().setRateTime(System.currentTimeMillis());
            EventBus.getDefault().post(new NameHolder(""));
            TitleTipDialog dialog = new TitleTipDialog(this, getString(R.string.new_rate_unlock_title), getString(R.string.new_rate_unlock_tip), new DialogCallback() {
                @Override
                public void onConfirm() {
                    finish();
                }
            });
            dialog.show();
        }
    }

}
