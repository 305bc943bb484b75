/*
 * Offers an in-app unlock and a route to a subscription screen, and closes with RESULT_OK when the
 * back button is pressed. Click handling is a single switch over the three bound views. Billing
 * results are forwarded to BillingManager in onActivityResult, and the system bars are hidden on
 * every resume.
 */
package com.prilaren.instories.acitivity.billingsactivity;

import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import androidx.appcompat.app.AppCompatActivity;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.Unbinder;

import com.prilaren.instories.R;
import com.prilaren.instories.acitivity.EditActivity;
import com.prilaren.instories.billing.BillingManager;

public class BllNewFxActivity extends AppCompatActivity implements View.OnClickListener {

    @BindView(R.id.back_btn)
    ImageView backBtn;
    /**
     * Kept so onDestroy can release the ButterKnife bindings.
     */
    private Unbinder unbinder;
    @BindView(R.id.unlock_btn)
    RelativeLayout unlockBtn;
    @BindView(R.id.sub_btn)
    RelativeLayout subBtn;

    private void setImmersiveMode() {
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.KITKAT) {
            View v = this.getWindow().getDecorView();
            v.setSystemUiVisibility(View.GONE);
        } else if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            View decorView = getWindow().getDecorView();
            int uiOptions = View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY
                    // Hide navigation bar
                    | View.SYSTEM_UI_FLAG_HIDE_NAVIGATION
                    // Hide status bar
                    | View.SYSTEM_UI_FLAG_FULLSCREEN;
            decorView.setSystemUiVisibility(uiOptions);
        }
    }

    private void setClickListeners() {
        backBtn.setOnClickListener(this);
        unlockBtn.setOnClickListener(this);
        subBtn.setOnClickListener(this);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Lets BillingManager see the outcome of the purchase started by the unlock button; this
        // screen reacts to it no further.
        BillingManager.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.back_btn:
                // The result intent names EditActivity as its component and carries no extras; it
                // is set before finish() so the caller receives RESULT_OK.
                Intent intent = new Intent(this, EditActivity.class);
                setResult(RESULT_OK, intent);
                finish();
                break;
            case R.id.sub_btn:
                // A positive BillingManager.timeOffset opens BllV2Activity; zero or negative opens
                // SubscriptionActivity. In both cases this activity stays on the back stack.
                if(BillingManager.timeOffset > 0L) {
                    startActivity(new Intent(BllNewFxActivity.this, BllV2Activity.class));
                }else {
                    startActivity(new Intent(BllNewFxActivity.this, SubscriptionActivity.class));
                }
                break;
            case R.id.unlock_btn:
                // Buys the in-app product, passing 7 and an empty string as the remaining
                // arguments.
                BillingManager.buyInApp(this, "com.garviria.instories.texture", 7, "");

                break;
            default:
                break;
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_billing_new_fx);
        unbinder = ButterKnife.bind(this);

        setClickListeners();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        if (unbinder != null) {
            unbinder.unbind();
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Runs on every resume so the bars are hidden again after returning from the purchase flow
        // or the subscription screen.
        setImmersiveMode();
    }
}
