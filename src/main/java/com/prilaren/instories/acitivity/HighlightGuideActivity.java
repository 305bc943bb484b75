/*
 * Shows a guide screen with a back button and two cover images, each sized to the screen width
 * less a 30dp margin at a fixed 750:1334 proportion, and hides the status and navigation bars.
 */
package com.prilaren.instories.acitivity;

import android.os.Build;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;

import androidx.appcompat.app.AppCompatActivity;

import com.prilaren.instories.R;
import com.prilaren.instories.util.DisplayUtils;

public class HighlightGuideActivity extends AppCompatActivity {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_highlight_guide);
        findViewById(R.id.back_btn).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        ImageView coverImage1=findViewById(R.id.cover_image1);
        ImageView coverImage2=findViewById(R.id.cover_image2);

        LinearLayout.LayoutParams params1= (LinearLayout.LayoutParams) coverImage1.getLayoutParams();
        // Width is screen width minus 30dp; the height keeps 750:1334, e.g. a 1080px screen where
        // dpToPx(30) gives 90 yields width 990 and height 1334*990/750 = 1760.88, truncated to
        // 1760.
        params1.width=DisplayUtils.getScreenWidth()-DisplayUtils.dpToPx(30.0F);
        params1.height=(int)(1334f*(DisplayUtils.getScreenWidth()-DisplayUtils.dpToPx(30.0F))/750f);
        coverImage1.setLayoutParams(params1);

        // The second cover gets the same size as the first.
        LinearLayout.LayoutParams params2= (LinearLayout.LayoutParams) coverImage2.getLayoutParams();
        params2.width=DisplayUtils.getScreenWidth()-DisplayUtils.dpToPx(30.0F);
        params2.height=(int)(1334f*(DisplayUtils.getScreenWidth()-DisplayUtils.dpToPx(30.0F))/750f);
        coverImage2.setLayoutParams(params2);

        // Runs only at creation, so the hidden bars are not set again on resume here.
        setImmersiveMode();
    }

    private void setImmersiveMode(){
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.KITKAT) {
            getWindow().getDecorView().setSystemUiVisibility(View.GONE);
        } else {//for new api versions.
            // Sticky immersive together with fullscreen and hide-navigation keeps both system bars
            // hidden; a swipe shows them briefly before they hide again.
            getWindow().getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY
                    | View.SYSTEM_UI_FLAG_FULLSCREEN
                    | View.SYSTEM_UI_FLAG_HIDE_NAVIGATION);
        }
    }
}
