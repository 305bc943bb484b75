/*
 * Shows a two-template promotion page made of a full-width banner, a tall tip image and two
 * template cards. The cards' thumbnails and lock badges come from the groups named "Mother's Day"
 * and "Watercolor Pro". ButterKnife binds the views in onCreate and releases them in onDestroy,
 * initViews sets their sizes from the screen width, and the system bars are hidden again on every
 * onResume. Tapping a card opens StoryDetailActivity with that group's name, and the back button
 * finishes the page.
 */
package com.prilaren.instories.business.mothersday;

import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import androidx.appcompat.app.AppCompatActivity;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.Unbinder;

import com.bumptech.glide.Glide;
import com.prilaren.instories.R;
import com.prilaren.instories.acitivity.StoryDetailActivity;
import com.prilaren.instories.configmodel.TemplateGroup;
import com.prilaren.instories.manager.DataManager;
import com.prilaren.instories.manager.TemplateManager;
import com.prilaren.instories.util.DisplayUtils;

//母亲节 页面
public class CelebrateMothersdayActivity extends AppCompatActivity implements View.OnClickListener {

    @BindView(R.id.back_btn)
    ImageView backBtn;
    @BindView(R.id.top_banner)
    ImageView topBanner;
    @BindView(R.id.mothers_template)
    RelativeLayout mothersTemplate;
    @BindView(R.id.watercolor_pro_template)
    RelativeLayout watercolorTemplate;
    @BindView(R.id.tip_image)
    ImageView tipImage;
    @BindView(R.id.mother_image1)
    ImageView motherImage1;
    @BindView(R.id.mother_image2)
    ImageView motherImage2;
    @BindView(R.id.lock_flag1)
    ImageView lockFlag1;
    @BindView(R.id.lock_flag2)
    ImageView lockFlag2;

    /**
     * Kept so onDestroy can clear the bound fields.
     */
    private Unbinder unbinder;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_celebrate_mothersday);
        // Binding must come before initViews, which uses the bound views.
        unbinder = ButterKnife.bind(this);

        initViews();
    }

    /**
     * Called from onResume, so the bars are hidden again each time the page returns to the
     * foreground.
     */
    private void hideSystemUi() {
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.KITKAT) {
            View v = this.getWindow().getDecorView();
            v.setSystemUiVisibility(View.GONE);
        } else if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            //for new api versions.
            View decorView = getWindow().getDecorView();
            // Sticky immersive mode lets the bars reappear briefly on a swipe and then hide again
            // without clearing these flags.
            int uiOptions = View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY
                    | View.SYSTEM_UI_FLAG_HIDE_NAVIGATION
                    | View.SYSTEM_UI_FLAG_FULLSCREEN;
            decorView.setSystemUiVisibility(uiOptions);
        }
    }

    private void initViews() {
        //adjust ui
        RelativeLayout.LayoutParams ps = new RelativeLayout.LayoutParams(DisplayUtils.getScreenWidth(), (int) (DisplayUtils.getScreenWidth() * 420f / 750f));
        // The banner spans the full screen width at a 750:420 aspect ratio.
        topBanner.setLayoutParams(ps);

        RelativeLayout.LayoutParams lps = (RelativeLayout.LayoutParams) tipImage.getLayoutParams();
        // The tip image fills the width minus 40dp and keeps a 750:1334 aspect ratio.
        lps.width = DisplayUtils.getScreenWidth() - DisplayUtils.dpToPx(40f);
        lps.height = (int) ((DisplayUtils.getScreenWidth() - DisplayUtils.dpToPx(40f)) * 1334f / 750f);
        tipImage.setLayoutParams(lps);
        String url = "file:///android_asset/businessimage/banner_celebration_02.jpg";
        Glide.with(this).load(url).into(tipImage);

        // The two cards share the width minus 55dp; for example, 1080 px with dpToPx(55f) = 165
        // gives 457 px wide, and 457 * 256 / 176f = 664.7, cast to 664 px tall.
        int w = (DisplayUtils.getScreenWidth() - DisplayUtils.dpToPx(55f)) / 2;
        int h = (int) (w * 256 / 176f);
        mothersTemplate.getLayoutParams().width = w;
        mothersTemplate.getLayoutParams().height = h;
        watercolorTemplate.getLayoutParams().width = w;
        watercolorTemplate.getLayoutParams().height = h;

        //listen
        backBtn.setOnClickListener(this);
        mothersTemplate.setOnClickListener(this);
        watercolorTemplate.setOnClickListener(this);

        //load img
        TemplateGroup group1 = TemplateManager.getInstance().getGroupByName("Mother's Day");
        // If the group is missing, the card's thumbnail and badge stay as the layout defines them.
        if (group1 != null) {
            // The thumbnail name is built from the group id; for example, id 12 gives
            // collection_template_thumbnail_12.png.
            String url2 = "file:///android_asset/collection_thumbnail/" + String.format("collection_template_thumbnail_%s.png", group1.groupId);
            Glide.with(this).load(url2).into(motherImage1);
            // The lock shows only when the group has a product id that is not reported as VIP; an
            // empty id means no lock.
            if (!TextUtils.isEmpty(group1.productIdentifier) && !DataManager.getInstance().isVipProduct(group1.productIdentifier)) {
                //未购买 显示锁
                lockFlag1.setVisibility(View.VISIBLE);
            } else {
                lockFlag1.setVisibility(View.INVISIBLE);
            }
        }

        TemplateGroup group2 = TemplateManager.getInstance().getGroupByName("Watercolor Pro");
        if (group2 != null) {
            String url3 = "file:///android_asset/collection_thumbnail/" + String.format("collection_template_thumbnail_%s.png", group2.groupId);
            Glide.with(this).load(url3).into(motherImage2);
            if (!TextUtils.isEmpty(group2.productIdentifier) && !DataManager.getInstance().isVipProduct(group2.productIdentifier)) {
                //未购买 显示锁
                lockFlag2.setVisibility(View.VISIBLE);
            } else {
                lockFlag2.setVisibility(View.INVISIBLE);
            }
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.back_btn:
                finish();
                break;
            case R.id.mothers_template:
                Intent intent1 = new Intent(this, StoryDetailActivity.class);
                // Passes the same name used for the thumbnail lookup above, together with the type
                // template_normal.
                intent1.putExtra("groupName", "Mother's Day");
                intent1.putExtra("groupType", "template_normal");
                startActivity(intent1);
                break;
            case R.id.watercolor_pro_template:
                Intent intent2 = new Intent(this, StoryDetailActivity.class);
                intent2.putExtra("groupName", "Watercolor Pro");
                intent2.putExtra("groupType", "template_normal");
                startActivity(intent2);
                break;
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        hideSystemUi();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // unbinder is null only if onCreate never reached the bind call.
        if (unbinder != null) {
            unbinder.unbind();
        }
    }
}
