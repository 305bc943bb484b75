/*
 * Shows a restore guide page whose only control is a back button that finishes the activity; the
 * status bar is set up before the layout is set and refreshed on every resume.
 */
package com.prilaren.instories.acitivity;

import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;

import androidx.appcompat.app.AppCompatActivity;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.prilaren.instories.R;
import com.prilaren.instories.util.StatusBarHelper;

public class RestoreGuideActivity extends AppCompatActivity implements View.OnClickListener {

    @BindView(R.id.iv_back)
    ImageView ivBack;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        StatusBarHelper.initWindow(this);
        setContentView(R.layout.activity_restore_guide);
        ButterKnife.bind(this);

        ivBack.setOnClickListener(this);
    }

    @Override
    protected void onResume() {
        super.onResume();
        StatusBarHelper.refresh(this);
    }

    @Override
    public void onClick(View v) {
        // The activity itself is the click listener, so the view id decides the action.
        int id = v.getId();
        if (id == R.id.iv_back) {
            finish();
        }
    }
}
