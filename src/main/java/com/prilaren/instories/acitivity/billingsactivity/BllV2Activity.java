/*
 * Shows a limited-time subscription offer with monthly and yearly buttons, their prices and a
 * countdown driven by BillingManager.timeOffset. onCreate first charges timeOffset for the time
 * passed since BillingManager.offsetUpdateTime, then starts a one-second CountDownTimer. Each tick
 * lowers timeOffset and redraws the countdown text, so the remaining time lives in shared static
 * state that outlasts this screen. onDestroy cancels the timer and clears the bound views.
 */
package com.prilaren.instories.acitivity.billingsactivity;

import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.Unbinder;

import com.prilaren.instories.R;
import com.prilaren.instories.billing.BillingManager;
import com.prilaren.instories.manager.DataManager;

public class BllV2Activity extends AppCompatActivity {
    @BindView(R.id.sub_year_btn)
    LinearLayout subYearBtn;
    @BindView(R.id.sub_month_btn)
    LinearLayout subMonthBtn;
    @BindView(R.id.unlockall_btn)
    RelativeLayout unlockAllBtn;
    @BindView(R.id.back_btn)
    ImageView backBtn;
    @BindView(R.id.tip)
    TextView timeTip;
    private Unbinder unbinder;

    @BindView(R.id.limit_year_price)
    TextView yearPrice;
    @BindView(R.id.limit_month_price)
    TextView monthPrice;
    @BindView(R.id.limit_all_price)
    TextView allPrice;

    private CountDownTimer countDownTimer;
    /**
     * 86,400,000 and 3,600,000 ms; both products fit in int before being widened to long.
     */
    private long dayMillis = 24 * 3600 * 1000;
    private long hourMillis = 3600 * 1000;


    /**
     * 隐藏底部栏
     */
    private void hideSystemUi() {
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.KITKAT) {
            getWindow().getDecorView().setSystemUiVisibility(View.GONE);
        } else if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            getWindow().getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_FULLSCREEN | View.SYSTEM_UI_FLAG_HIDE_NAVIGATION | View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY);
        }
    }

    /**
     * Splits milliseconds into whole days, hours, minutes and seconds by division and subtraction;
     * 90,061,000 ms gives 1 day leaving 3,661,000, then 1 hour leaving 61,000, then 1 minute
     * leaving 1,000, then 1 second, so the text is Countdown: 1D 1H 1Min 1S.
     */
    private String formatCountdown(long time) {
        int day = (int) ((float) time / dayMillis);
        time = time - day * dayMillis;
        int hour = (int) ((float) time / hourMillis);
        time = time - hour * hourMillis;
        int min = (int) (((float) time / (60 * 1000)));
        time = time - min * 60 * 1000;
        int sec = (int) (((float) time / 1000));

        return String.format("Countdown: %sD %sH %sMin %sS", day + "", hour + "", min + "", sec + "");
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        BillingManager.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_limit_time_purchase);
        unbinder = ButterKnife.bind(this);

        backBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                finish();
            }
        });

        unlockAllBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
            }
        });

        subMonthBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The two subscription buttons pass the same 7 and empty string arguments as the
                // one-off purchase in BllV1Activity.
                BillingManager.buySubscription(BllV2Activity.this, "com.garviria.instories.monthly", 7, "");
            }
        });

        subYearBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                BillingManager.buySubscription(BllV2Activity.this, "com.garviria.instories.yearly", 7, "");
            }
        });

        // Shows timeOffset before it is brought up to date below.
        timeTip.setText(formatCountdown(BillingManager.timeOffset));

        // Stored prices, or $2.99 and $9.99 when none are known.
        String monthPriceStr = DataManager.getInstance().getPrice("com.garviria.instories.monthly", "$2.99");
        monthPrice.setText(monthPriceStr + "/Month");
        String yearPriceStr = DataManager.getInstance().getPrice("com.garviria.instories.yearly", "$9.99");
        yearPrice.setText(yearPriceStr + "/Year");

        // Subtracts the wall-clock time since the last update, so time spent away from this screen
        // also counts down; the timestamp is then reset so that interval is not charged twice.
        BillingManager.timeOffset -= (System.currentTimeMillis() - BillingManager.offsetUpdateTime);
        BillingManager.offsetUpdateTime = System.currentTimeMillis();

        // Runs for the remaining offset in one-second steps; with zero or less left it finishes at
        // once without ticking.
        countDownTimer = new CountDownTimer(BillingManager.timeOffset, 1000) {

            @Override
            public void onTick(long l) {
                // Lowers the shared value by a fixed second rather than using the time passed in,
                // so BllV1Activity reads the same countdown.
                BillingManager.timeOffset -= 1000;
                timeTip.setText(formatCountdown(BillingManager.timeOffset));
            }

            @Override
            public void onFinish() {

            }
        };

        countDownTimer.start();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        if (unbinder != null) {
            unbinder.unbind();
        }

        if (countDownTimer != null) {
            // Stops ticks, which would otherwise keep changing timeOffset and write to the unbound
            // text view.
            countDownTimer.cancel();
            countDownTimer = null;
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Reapplied on each resume.
        hideSystemUi();
    }
}
