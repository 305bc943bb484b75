/*
 * Shows a tips screen with a banner, a tall tip image and up to four cover template groups laid
 * out as tiles, each with a thumbnail, title and lock badge. onCreate binds the views,
 * loadTemplateGroups resolves the group names into templateGroups, and setupViews then sizes and
 * fills the tiles from that list. The order matters because the tiles read the list. One onClick
 * handles every click: a tile opens StoryDetailActivity for the group at the index stored in its
 * tag, the more button posts an event and closes the screen, and the text link opens the highlight
 * guide.
 */
package com.prilaren.instories.business.tips;

import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.Unbinder;

import com.bumptech.glide.Glide;
import com.prilaren.instories.R;
import com.prilaren.instories.acitivity.HighlightGuideActivity;
import com.prilaren.instories.acitivity.StoryDetailActivity;
import com.prilaren.instories.configmodel.TemplateGroup;
import com.prilaren.instories.event.TipMoreHighlightCoverEvent;
import com.prilaren.instories.manager.Analytics;
import com.prilaren.instories.manager.DataManager;
import com.prilaren.instories.manager.TemplateManager;
import com.prilaren.instories.util.DisplayUtils;

import java.util.ArrayList;
import java.util.List;

import org.greenrobot.eventbus.EventBus;

public class TipsActivity extends AppCompatActivity implements View.OnClickListener {

    /**
     * The order here sets the tile order, since groups are appended in this order and tile i shows
     * list entry i.
     */
    private static final String[] coverGroupNames = new String[]{
            "Basic Cover",
            "Watercolor Cover",
            "Neon Cover",
            "Cartoon Cover"
    };

    @BindView(R.id.more_btn)
    TextView moreBtn;
    @BindView(R.id.tip_image)
    ImageView tipImage;
    @BindView(R.id.back_btn)
    ImageView backBtn;
    @BindView(R.id.top_banner)
    ImageView topBanner;
    @BindView(R.id.text7)
    TextView moreText;

    /**
     * Four parallel id arrays: index i of each names the container, image, title and lock badge of
     * tile i.
     */
    private int[] templateIds = new int[]{
            R.id.template1, R.id.template2, R.id.template3, R.id.template4
    };
    private int[] imageIds = new int[]{
            R.id.image1, R.id.image2, R.id.image3, R.id.image4
    };
    private int[] titleIds = new int[]{
            R.id.title_name1, R.id.title_name2, R.id.title_name3, R.id.title_name4
    };
    private int[] lockFlagIds = new int[]{
            R.id.lock_flag1, R.id.lock_flag2, R.id.lock_flag3, R.id.lock_flag4
    };

    private List<TemplateGroup> templateGroups = new ArrayList<>();

    private Unbinder unbinder;

    private void hideSystemUi() {
        int version = Build.VERSION.SDK_INT;
        if (version < 19) {
            getWindow().getDecorView().setSystemUiVisibility(View.GONE);
        } else if (version >= 19) {
            getWindow().getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY
                    | View.SYSTEM_UI_FLAG_FULLSCREEN
                    | View.SYSTEM_UI_FLAG_HIDE_NAVIGATION);
        }
    }

    /**
     * Each name is tried first as a highlight group, then as a template group. A name found as
     * neither is skipped, so later groups shift to earlier tiles and the list can hold fewer than
     * four entries.
     */
    private void loadTemplateGroups() {
        for (String name : coverGroupNames) {
            TemplateGroup group = TemplateManager.getInstance().getHighlightGroupByName(name);
            if (group == null) {
                group = TemplateManager.getInstance().getTemplateGroupByName(name);
            }
            if (group != null) {
                templateGroups.add(group);
            }
        }
    }

    private void setupViews() {
        RelativeLayout.LayoutParams lp1 = new RelativeLayout.LayoutParams(DisplayUtils.getScreenWidth(), (int) (420 * DisplayUtils.getScreenWidth() / 750f));
        topBanner.setLayoutParams(lp1);

        RelativeLayout.LayoutParams lp2 = (RelativeLayout.LayoutParams) tipImage.getLayoutParams();
        // The tip image spans the screen minus 40 dp and keeps a 750:1334 ratio. With a 1080 px
        // screen and 40 dp equal to 120 px, the width is 960 and the height is 960 * 1334 / 750 =
        // 1707.52, truncated to 1707.
        lp2.width = DisplayUtils.getScreenWidth() - DisplayUtils.dpToPx(40);
        lp2.height = (int) ((DisplayUtils.getScreenWidth() - DisplayUtils.dpToPx(40)) * 1334 / 750f);
        tipImage.setLayoutParams(lp2);

        Glide.with(this).load("file:///android_asset/businessimage/banner_socialmediatrend_1.jpg").into(topBanner);
        Glide.with(this).load("file:///android_asset/businessimage/banner_socialmediatrend_2.jpg").into(tipImage);

        // Two tiles share the screen width minus 55 dp and keep a 176:256 ratio. With 1080 px and
        // 165 px, 915 / 2 = 457 by integer division, and the height is 457 * 256 / 176 = 664.7,
        // truncated to 664.
        int width = (DisplayUtils.getScreenWidth() - DisplayUtils.dpToPx(55))/2;
        int height = (int) (width * 256 / 176f);
        for (int i = 0; i < 4; i++) {
            RelativeLayout imageLayout = findViewById(templateIds[i]);
            ImageView imageView = findViewById(imageIds[i]);
            TextView textView = findViewById(titleIds[i]);
            ImageView lockFlag = findViewById(lockFlagIds[i]);
            imageLayout.getLayoutParams().width = width;
            imageLayout.getLayoutParams().height = height;
            // Every tile gets the listener and its index as a tag, even when no group fills it.
            // onClick ignores indexes past the list size.
            imageLayout.setOnClickListener(this);
            imageLayout.setTag(i);

            if (i < templateGroups.size()) {
                TemplateGroup group = templateGroups.get(i);
                if (group != null) {
                    String coverAssetName = String.format("collection_template_thumbnail_%s.png", group.groupId);
                    // Highlight groups use the highlight thumbnail name pattern and others the
                    // template pattern, both keyed by groupId.
                    if (group.isHighlight) {
                        coverAssetName = String.format("collection_highlight_thumbnail_%s.png", group.groupId);
                    }
                    String coverUrl = "file:///android_asset/collection_thumbnail/" + coverAssetName;

                    Glide.with(this).load(coverUrl).into(imageView);
                    textView.setText(group.groupName);

                    // The badge is hidden when the group has no product identifier or DataManager
                    // counts it as a VIP product, and shown otherwise.
                    if (TextUtils.isEmpty(group.productIdentifier) || DataManager.getInstance().isVipProduct(group.productIdentifier)) {
                        lockFlag.setVisibility(View.INVISIBLE);
                    } else {
                        lockFlag.setVisibility(View.VISIBLE);
                    }
                }
            }
        }

        backBtn.setOnClickListener(this);
        moreBtn.setOnClickListener(this);
        moreText.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        switch (id) {
            case R.id.more_btn:
                // Logs the tap, posts the event on the default EventBus for whichever subscriber
                // handles it, then closes this screen.
                Analytics.logEvent("场景教程_Highlight_cover_See more");
                EventBus.getDefault().post(new TipMoreHighlightCoverEvent());
                finish();
                break;
            case R.id.back_btn:
                finish();
                break;
            case R.id.template1:
            case R.id.template2:
            case R.id.template3:
            case R.id.template4:
                // The tag is the tile index set in setupViews, so this cast depends on setupViews
                // having run for every tile id handled here.
                int position = (int) v.getTag();
                if (position < templateGroups.size()) {
                    TemplateGroup group = templateGroups.get(position);
                    if (group != null) {
                        Intent intent = new Intent(this, StoryDetailActivity.class);
                        intent.putExtra("groupName", group.groupName);
                        // Animation takes precedence, so a group flagged both animated and
                        // highlight opens as template_animated.
                        if (group.isAnimation) {
                            intent.putExtra("groupType", "template_animated");
                        } else if (group.isHighlight) {
                            intent.putExtra("groupType", "template_highlight");
                        } else {
                            intent.putExtra("groupType", "template_normal");
                        }
                        startActivity(intent);
                    }
                }
                break;
            case R.id.text7:
                startActivity(new Intent(this, HighlightGuideActivity.class));
                break;
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_tips);
        unbinder = ButterKnife.bind(this);

        loadTemplateGroups();
        setupViews();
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
        hideSystemUi();
    }

}
