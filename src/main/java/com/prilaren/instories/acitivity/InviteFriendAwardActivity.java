/*
 * Shows the reward screen that opens after five invites and logs an analytics event on entry.
 * ButterKnife binds a back button and a free_month_sub_btn layout in onCreate and releases them in
 * onDestroy. The back button closes the screen. The bars are hidden again on each resume, and
 * activity results are passed on to BillingManager.
 */
package com.prilaren.instories.acitivity;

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
import com.prilaren.instories.billing.BillingManager;
import com.prilaren.instories.manager.Analytics;

public class InviteFriendAwardActivity extends AppCompatActivity {
    @BindView(R.id.back_btn)
    ImageView backBtn;
    @BindView(R.id.free_month_sub_btn)
    RelativeLayout subBtn;

    private Unbinder unbinder;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_invite_friend_award);
        // Binding must come before setupListeners, which dereferences backBtn and subBtn.
        unbinder=ButterKnife.bind(this);
        setupListeners();

        Analytics.logEvent("邀请活动_兑换奖励_进入");
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // The unbinder is only released if binding took place.
        if(unbinder!=null){
            unbinder.unbind();
        }
    }

    private void setupListeners(){
        backBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });

        subBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
            }
        });
    }

    private void setImmersiveMode() {
        // Sticky immersive with fullscreen and hide-navigation keeps both system bars hidden; a
        // swipe shows them briefly.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.KITKAT) {
            getWindow().getDecorView().setSystemUiVisibility(View.GONE);
        } else {//for new api versions.
            getWindow().getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY
                    | View.SYSTEM_UI_FLAG_FULLSCREEN
                    | View.SYSTEM_UI_FLAG_HIDE_NAVIGATION);
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Set again on every resume, so the bars stay hidden after returning from another screen.
        setImmersiveMode();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // The superclass handles the result first; BillingManager then receives the same request
        // code, result code and data.
        BillingManager.onActivityResult(requestCode,resultCode,data);
    }
}
