/*
 * Shows the invite explanation screen with a full-width banner, a back button and an invite
 * button. Tapping invite logs an analytics event and requests contacts access through one lazily
 * created PermissionRequest, whose grant callback hops to the UI thread and calls
 * redirectIfFewContacts. The activity forwards permission results to that same helper. It
 * registers itself on the default EventBus in onCreate, unregisters in onDestroy, and hides the
 * system bars again on every resume.
 */
package com.prilaren.instories.acitivity;

import android.Manifest;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AppCompatActivity;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.Unbinder;

import com.prilaren.instories.R;
import com.prilaren.instories.event.InviteCompletedEvent;
import com.prilaren.instories.manager.Analytics;
import com.prilaren.instories.manager.DataManager;
import com.prilaren.instories.util.DisplayUtils;
import com.prilaren.instories.util.PermissionRequest;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

/**
 * Explains the invite offer and asks for contacts permission. Once it is granted, the user is sent
 * to InviteFriendActivity if fewer than five numbers have been invited. An InviteCompletedEvent on
 * the bus closes this screen.
 */
public class InviteFriendInfoActivity extends AppCompatActivity {

    @BindView(R.id.back_btn)
    ImageView backBtn;
    @BindView(R.id.top_banner)
    ImageView topBanner;
    @BindView(R.id.invite_btn)
    TextView inviteBtn;

    private Unbinder unbinder;
    private PermissionRequest permissionHelper;

    /**
     * Redirects only while fewer than five numbers are stored as invited. With 4 it opens
     * InviteFriendActivity and closes this screen; with 5 or more nothing happens and the user
     * stays here.
     */
    private void redirectIfFewContacts() {
        if (DataManager.getInstance().getInvitedPhoneNumbers().size() < 5) {
            startActivity(new Intent(this, InviteFriendActivity.class));
            finish();
        }
    }

    private void hideSystemBars() {
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.KITKAT) {
            getWindow().getDecorView().setSystemUiVisibility(View.GONE);
        } else if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            getWindow().getDecorView().setSystemUiVisibility(
                    View.SYSTEM_UI_FLAG_HIDE_NAVIGATION
                            | View.SYSTEM_UI_FLAG_FULLSCREEN
                            | View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY);
        }
    }

    private void setupViews() {
        // The banner spans the full screen width with a 750:920 width-to-height shape; for a width
        // of 1080 the height is 1080 * 920 / 750 = 1324.8, truncated to 1324.
        RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(DisplayUtils.getScreenWidth(), (int) (DisplayUtils.getScreenWidth() * 920F / 750));
        topBanner.setLayoutParams(layoutParams);

        backBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });

        inviteBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Analytics.logEvent("邀请活动_页面操作_说明页邀请朋友");
                requestContactsPermission();
            }
        });
    }

    private void requestContactsPermission() {
        // The helper is built once and reused, so the results forwarded in
        // onRequestPermissionsResult reach the same instance that made the request.
        if (permissionHelper == null) {
            permissionHelper = new PermissionRequest(10);
        }
        // The grant action is replaced on every tap. It posts to the UI thread so the activity
        // start and finish run there, whatever thread the helper calls back on.
        permissionHelper.setOnGranted(new Runnable() {
            @Override
            public void run() {
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        redirectIfFewContacts();
                    }
                });
            }
        });
        permissionHelper.requestPermissions(this, Manifest.permission.READ_CONTACTS);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_invite_friend_info);
        // Views must be bound before setupViews, which uses backBtn, topBanner and inviteBtn.
        unbinder = ButterKnife.bind(this);
        setupViews();
        EventBus.getDefault().register(this);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Unbinding nulls the bound view fields again.
        if (unbinder != null) {
            unbinder.unbind();
        }
        // Unregistering stops further InviteCompletedEvent delivery to this finished instance.
        EventBus.getDefault().unregister(this);
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // permissionHelper stays null until the invite button is first tapped, so results arriving
        // before that are ignored.
        if (permissionHelper != null) {
            permissionHelper.onRequestPermissionsResult(grantResults);
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Re-applied on each resume so the bars stay hidden after the screen comes back to the
        // foreground.
        hideSystemBars();
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onSendSMS(InviteCompletedEvent event) {
        if (isDestroyed()) {
            return;
        }
        finish();
    }

}
