/*
 * Entry screen for shared-template links: it logs the open, starts MainActivity in a fresh task,
 * forwards the link's data string as the "shareOpen" extra when one is present, and then finishes
 * itself.
 */
package com.prilaren.instories.acitivity;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;

import androidx.appcompat.app.AppCompatActivity;

import com.prilaren.instories.R;
import com.prilaren.instories.manager.Analytics;

public class ShareOpenActivity extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_share_open);

        Analytics.logEvent("分享模板_通过链接打开应用");

        Intent intent = new Intent(this, MainActivity.class);
        // NEW_TASK together with CLEAR_TASK removes any existing task, so MainActivity becomes its
        // only activity.
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
        String s = ShareOpenActivity.this.getIntent().getDataString();
        // A null or empty data string is not forwarded, so MainActivity gets no "shareOpen" extra.
        if (!TextUtils.isEmpty(s)) {
            intent.putExtra("shareOpen", s);
        }
        startActivity(intent);

        finish();
    }
}
