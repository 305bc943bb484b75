/*
 * Shows a static guide screen. It binds eleven text views, sizes a banner to the screen width,
 * hides the system bars and fills the text views from string resources, most of them with a
 * hanging indent. The binding made in onCreate is kept in unbinder and released in onDestroy, and
 * the back button simply finishes the activity.
 */
package com.prilaren.instories.acitivity;

import android.os.Build;
import android.os.Bundle;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.style.LeadingMarginSpan;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.Unbinder;

import com.prilaren.instories.R;
import com.prilaren.instories.util.DisplayUtils;

public class OperatingActivity extends AppCompatActivity {

    /**
     * Holds the binding created in onCreate; it stays null only if onCreate never reached the bind
     * call.
     */
    private Unbinder unbinder;
    /**
     * Looked up with findViewById rather than bound, so unbinding does not clear it.
     */
    private ImageView banner;

    @BindView(R.id.how1)
    TextView how1;

    @BindView(R.id.how2)
    TextView how2;

    @BindView(R.id.how3)
    TextView how3;

    @BindView(R.id.selection1)
    TextView selection1;

    @BindView(R.id.selection2)
    TextView selection2;

    @BindView(R.id.selection3)
    TextView selection3;

    @BindView(R.id.reward1)
    TextView reward1;

    @BindView(R.id.more_info1)
    TextView moreInfo1;

    @BindView(R.id.more_info2)
    TextView moreInfo2;

    @BindView(R.id.more_info3)
    TextView moreInfo3;

    @BindView(R.id.more_info4)
    TextView moreInfo4;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_operating);
        unbinder = ButterKnife.bind(this);
        banner = findViewById(R.id.banner);
        findViewById(R.id.back_btn).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        // The cast requires the banner to sit in a RelativeLayout. The height keeps a 750:440
        // ratio against the screen width: on a 1080 px wide screen that is 1080 * 440 / 750 =
        // 633.6, truncated to 633 px.
        RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) banner.getLayoutParams();
        params.height = (int) (DisplayUtils.getScreenWidth() * 440f / 750f);
        banner.setLayoutParams(params);
        setFullscreen();
        fillTextViews();
    }


    private void setFullscreen() {
        if(Build.VERSION.SDK_INT < Build.VERSION_CODES.KITKAT) {
            this.getWindow().getDecorView().setSystemUiVisibility(View.GONE);
        } else if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            // From KitKat on, sticky immersive mode hides both the status bar and the navigation
            // bar, and they reappear only briefly after a swipe from the screen edge.
            this.getWindow().getDecorView().setSystemUiVisibility(
                    View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY | View.SYSTEM_UI_FLAG_FULLSCREEN
                            | View.SYSTEM_UI_FLAG_HIDE_NAVIGATION
            );
        }
    }

    private void fillTextViews() {
        Spannable item1 = new SpannableString(getString(R.string.how1));
        // The first line starts at the margin and every following line is indented by 16 dp, which
        // gives a hanging indent; this one span object is attached to each indented text below.
        LeadingMarginSpan lms = new LeadingMarginSpan.Standard(0, DisplayUtils.dp2px(16.0f));
        // Spanning from 0 to the full length covers the whole string, and the inclusive ends let
        // the span also cover text inserted at either edge.
        item1.setSpan(lms, 0, item1.length(), Spanned.SPAN_INCLUSIVE_INCLUSIVE);
        how1.setText(item1);


        Spannable item2 = new SpannableString(getString(R.string.how2));
        item2.setSpan(lms, 0, item2.length(), Spanned.SPAN_INCLUSIVE_INCLUSIVE);
        how2.setText(item2);

        Spannable item3 = new SpannableString(getString(R.string.how3));
        item3.setSpan(lms, 0, item3.length(), Spanned.SPAN_INCLUSIVE_INCLUSIVE);
        how3.setText(item3);


        // These locals share their names with the bound fields, so the fields are reached through
        // this.
        Spannable selection1 = new SpannableString(getString(R.string.selection1));
        selection1.setSpan(lms, 0, selection1.length(), Spanned.SPAN_INCLUSIVE_INCLUSIVE);
        this.selection1.setText(selection1);


        Spannable selection2 = new SpannableString(getString(R.string.selection2));
        selection2.setSpan(lms, 0, selection2.length(), Spanned.SPAN_INCLUSIVE_INCLUSIVE);
        this.selection2.setText(selection2);


        Spannable selection3 = new SpannableString(getString(R.string.selection3));
        selection3.setSpan(lms, 0, selection3.length(), Spanned.SPAN_INCLUSIVE_INCLUSIVE);
        this.selection3.setText(selection3);

        // The reward text is set straight from the resource, with no indent.
        this.reward1.setText(R.string.reward1);


        Spannable moreInfo1 = new SpannableString(getString(R.string.more_info_1));
        moreInfo1.setSpan(lms, 0, moreInfo1.length(), Spanned.SPAN_INCLUSIVE_INCLUSIVE);
        this.moreInfo1.setText(moreInfo1);

        Spannable moreInfo2 = new SpannableString(getString(R.string.more_info_2));
        moreInfo2.setSpan(lms, 0, moreInfo2.length(), Spanned.SPAN_INCLUSIVE_INCLUSIVE);
        this.moreInfo2.setText(moreInfo2);

        Spannable moreInfo3 = new SpannableString(getString(R.string.more_info_3));
        moreInfo3.setSpan(lms, 0, moreInfo3.length(), Spanned.SPAN_INCLUSIVE_INCLUSIVE);
        this.moreInfo3.setText(moreInfo3);

        Spannable moreInfo4 = new SpannableString(getString(R.string.more_info_4));
        moreInfo4.setSpan(lms, 0, moreInfo4.length(), Spanned.SPAN_INCLUSIVE_INCLUSIVE);
        this.moreInfo4.setText(moreInfo4);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Unbinding clears every bound field. A second call would throw, so it happens only here.
        if (unbinder != null) {
            unbinder.unbind();
        }
    }
}
