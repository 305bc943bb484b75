/*
 * Shows a subscription-only purchase screen with monthly and yearly buttons, a back button and a
 * help dialog. onCreate binds the views, and initViews fills the prices and sizes the banner. Taps
 * start BillingManager subscription purchases, and onActivityResult forwards results back to it.
 * Immersive mode is re-applied on every resume and after the help dialog is confirmed.
 */
package com.prilaren.instories.acitivity.billingsactivity;

import android.content.Intent;
import android.graphics.Paint;
import android.os.Build;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.Unbinder;

import com.prilaren.instories.R;
import com.prilaren.instories.billing.BillingManager;
import com.prilaren.instories.dialog.DialogCallback;
import com.prilaren.instories.dialog.TitleTipDialog;
import com.prilaren.instories.manager.DataManager;
import com.prilaren.instories.util.DisplayUtils;

public class SubscriptionActivity extends AppCompatActivity implements View.OnClickListener{

    @BindView(R.id.banner_image)
    ImageView bannerImage;
    @BindView(R.id.sub_month_price)
    TextView subMonthPrice;
    @BindView(R.id.sub_month_btn)
    RelativeLayout subMonthBtn;
    @BindView(R.id.sub_year_title)
    TextView subYearTitle;
    @BindView(R.id.sub_year_price)
    TextView subYearPrice;
    @BindView(R.id.sub_year_btn)
    RelativeLayout subYearBtn;
    @BindView(R.id.back_btn)
    ImageView backBtn;
    @BindView(R.id.help_btn)
    ImageView helpBtn;

    private Unbinder unbinder;

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // Results of the purchase flows are forwarded unfiltered to BillingManager.
        BillingManager.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()){
            case R.id.back_btn:
                finish();
                break;
            case R.id.sub_month_btn:
                // Both subscriptions pass 7 and an empty tag, unlike BllV3Activity, which passes a
                // template name or "multi_edit" as the tag.
                BillingManager.buySubscription(this, "com.garviria.instories.monthly", 7, "");

                break;
            case R.id.sub_year_btn:
                BillingManager.buySubscription(this, "com.garviria.instories.yearly", 7, "");
                break;
            case R.id.help_btn:
                // Confirming the dialog calls hideSystemUi again to restore the full-screen flags.
                new TitleTipDialog(this, getString(R.string.attention), getString(R.string.attentiontip), new DialogCallback() {
                    @Override
                    public void onConfirm() {
                        hideSystemUi();
                    }
                }).show();
                break;

        }

    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_subcription);
        // Binding must follow setContentView because views are looked up in the window's decor
        // view. initViews then uses the bound fields.
        unbinder = ButterKnife.bind(this);
        initViews();

    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // unbind clears the bound view fields, and the Unbinder allows only one call.
        if (unbinder != null){
            unbinder.unbind();
        }
    }

    /**
     * Same immersive routine as in BllV3Activity: hides the status and navigation bars with sticky
     * immersive mode from KitKat on.
     */
    private void hideSystemUi(){
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.KITKAT) {
            getWindow().getDecorView().setSystemUiVisibility(View.GONE);
        } else if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            getWindow().getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_HIDE_NAVIGATION | View.SYSTEM_UI_FLAG_FULLSCREEN | View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY);
        }
    }

    private void initViews(){
        backBtn.setOnClickListener(this);
        subYearBtn.setOnClickListener(this);
        subMonthBtn.setOnClickListener(this);
        helpBtn.setOnClickListener(this);

        // The yearly title is drawn with a strike-through.
        subYearTitle.getPaint().setFlags(Paint.STRIKE_THRU_TEXT_FLAG);
        // Prices are read from DataManager by product id, with a literal price as the second
        // argument. The unit suffix is appended with no space, unlike the " / Month" format in
        // BllV3Activity.
        String monthPrice = DataManager.getInstance().getPrice("com.garviria.instories.monthly", "$2.99");
        subMonthPrice.setText(monthPrice +"/Month");
        String yearPrice = DataManager.getInstance().getPrice("com.garviria.instories.yearly", "$9.99");
        subYearPrice.setText(yearPrice +"/Year");
        // The existing layout params are edited in place to a square of screen width. This runs in
        // onCreate, before the first layout pass, so that size is used when the banner is first
        // measured.
        RelativeLayout.LayoutParams rlLp = (RelativeLayout.LayoutParams) bannerImage.getLayoutParams();
        rlLp.width = DisplayUtils.getScreenWidth();
        rlLp.height = DisplayUtils.getScreenWidth();
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Re-applies the immersive flags every time the screen returns to the foreground.
        hideSystemUi();
    }
}
