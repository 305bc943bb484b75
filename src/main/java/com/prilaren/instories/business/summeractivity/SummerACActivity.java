/*
 * Shows a promotional screen for the template group with id 66: a sized top banner, three fixed
 * asset thumbnails, a back button, an Instagram follow button and a full-preview button. onCreate
 * binds the views and runs setupViews, which also decides whether the group is locked. The preview
 * button starts PreviewActivity for a result, and onActivityResult turns the returned position
 * into an EditActivity launch through openTemplateEditor, passing on the lock state worked out at
 * setup.
 */
package com.prilaren.instories.business.summeractivity;

import android.app.Activity;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.Unbinder;

import com.bumptech.glide.Glide;
import com.prilaren.instories.R;
import com.prilaren.instories.acitivity.EditActivity;
import com.prilaren.instories.acitivity.PreviewActivity;
import com.prilaren.instories.configmodel.TemplateGroup;
import com.prilaren.instories.manager.DataManager;
import com.prilaren.instories.manager.TemplateManager;
import com.prilaren.instories.util.AppUtil;
import com.prilaren.instories.util.DisplayUtils;

public class SummerACActivity extends AppCompatActivity {

    @BindView(R.id.full_preview)
    TextView previewBtn;
    @BindView(R.id.follow_ins_btn)
    LinearLayout followInsBtn;
    @BindView(R.id.back_btn)
    ImageView backBtn;
    @BindView(R.id.top_banner)
    ImageView topBanner;
    @BindView(R.id.image1)
    ImageView image1;
    @BindView(R.id.image2)
    ImageView image2;
    @BindView(R.id.image3)
    ImageView image3;

    private TemplateGroup templateGroup;
    private boolean isLocked;

    private Unbinder unbinder;

    /**
     * Takes the template id at selectPos from the group's list and sends it, with the group name,
     * type 0, the lock flag and the mask flag, to EditActivity. selectPos must be a valid index
     * into templateIds. Does nothing while templateGroup is null.
     */
    private void openTemplateEditor(int selectPos, boolean isGroupLocked) {
        if (templateGroup != null) {
            Intent intent = new Intent(this, EditActivity.class);
            intent.putExtra("templateId", templateGroup.templateIds.get(selectPos));
            intent.putExtra("groupName", templateGroup.groupName);
            intent.putExtra("type", 0);
            intent.putExtra("isLock", isGroupLocked);
            intent.putExtra("isMaskWhite", templateGroup.isMaskWhite);
            startActivity(intent);
        }
    }

    /**
     * Called from onResume, so the sticky-immersive fullscreen state with hidden navigation is
     * applied again each time the screen returns to the foreground, for example after the preview
     * or editor closes.
     */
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

    private void setupViews() {
        templateGroup = TemplateManager.getInstance().getGroupById(66);

        // Locked by default. It is unlocked when the group's product identifier is null or empty,
        // or when DataManager reports the product as usable.
        isLocked = true;
        if (templateGroup.productIdentifier == null || templateGroup.productIdentifier.equals("")
                || DataManager.getInstance().canUseProduct(templateGroup.productIdentifier)) {
            isLocked = false;
        }

        // The banner fills the screen width at a 750:320 width-to-height ratio. On a 1080 px
        // screen the height is 1080 * 320 / 750 = 460.8, truncated to 460.
        RelativeLayout.LayoutParams lp1 = new RelativeLayout.LayoutParams(DisplayUtils.getScreenWidth(), (int) (320 * DisplayUtils.getScreenWidth() / 750f));
        topBanner.setLayoutParams(lp1);

        Glide.with(this)
                .load("file:///android_asset/listcover/listcover_thumbnail_1090.jpg")
                .into(image1);
        Glide.with(this)
                .load("file:///android_asset/listcover/listcover_thumbnail_1089.jpg")
                .into(image2);
        Glide.with(this)
                .load("file:///android_asset/listcover/listcover_thumbnail_1079.jpg")
                .into(image3);

        backBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });

        followInsBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                AppUtil.openInstagram(SummerACActivity.this);
            }
        });

        // The preview gets a fixed group name and type 1, not values from templateGroup. Its
        // answer comes back in onActivityResult under request code 1012.
        previewBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(SummerACActivity.this, PreviewActivity.class);
                intent.putExtra("groupName", "Summer Vibe");
                intent.putExtra("type", 1);
                startActivityForResult(intent, 1012);
            }
        });
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // A cancelled or other non-OK result changes nothing, and so does any request code other
        // than 1012.
        if (resultCode != Activity.RESULT_OK) {
            return;
        }
        if (requestCode == 1012) {
            if (templateGroup != null) {
                // The editor opens unless the group is a highlight group that is still locked. A
                // locked non-highlight group still opens, with isLock telling the editor. A
                // missing selectPos extra falls back to position 0.
                if (!templateGroup.isHighlight || !isLocked) {
                    int selectPos = data.getIntExtra("selectPos", 0);
                    openTemplateEditor(selectPos, isLocked);
                }
            }
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_summer_ac);
        unbinder = ButterKnife.bind(this);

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
