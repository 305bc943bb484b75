/*
 * Shows the subscription screen with a back button that closes it and a status line filled from
 * DataManager. A member sees the subscription type and the membership end date, in the default
 * date style of the device's locale. Anyone without a subscription sees a fixed text instead.
 */
package com.prilaren.instories.acitivity.billingsactivity;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.prilaren.instories.R;
import com.prilaren.instories.manager.DataManager;

import java.text.DateFormat;
import java.util.Date;

/**
 * The subscription details: the terms of the plans, and for a member the plan held and when it
 * ends.
 */
public class VipSubscriptionActivity extends Activity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_vip_subscription);
        findViewById(R.id.back_btn).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        TextView statusText = findViewById(R.id.status_text);
        if (DataManager.getInstance().hasSubscription()) {
            // The end time is passed to Date, so it must be in ms since the epoch.
            statusText.setText(getString(R.string.store_vip_status,
                    DataManager.getInstance().getSubscriptionType(),
                    DateFormat.getDateInstance().format(new Date(DataManager.getInstance().getMembershipEndTime()))));
        } else {
            statusText.setText(R.string.store_vip_none);
        }
    }
}
