/*
 * Shows one card of the story picker: a cover image, a group title, a version label and a lock
 * badge. It is fed either a single template through setTemplate or a template group through
 * setMoStoryTemplateGroup. Each setter stores its source, then runs updateVip to set the lock and
 * showImage to load the cover. When both sources are set, the template wins in both methods.
 * Covers come from bundled assets when present, otherwise from a remote thumbnail or a downloaded
 * file.
 */
package com.garviria.animatedstory.view;

import android.content.Context;
import android.content.res.AssetManager;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.bumptech.glide.Glide;
import com.garviria.animatedstory.bean.ArtStoryTemplate;
import com.garviria.animatedstory.bean.HomeImageConfig;
import com.garviria.animatedstory.bean.TemplateGroup;
import com.garviria.instories.R;
import com.prilaren.instories.glide.GlideLoader;
import com.prilaren.utils.AppContextHolder;
import com.meetsl.scardview.SCardView;
import com.prilaren.instories.util.DisplayUtils;

import app.cache.ConfigManager;
import app.cache.ResourceDownloader;
import app.cache.VipManager;
import app.download.DownloadState;
import app.util.TypefaceCache;

import java.io.IOException;

public class ArtStoryView extends FrameLayout {
    private Context context;
    private ImageView ivContent;
    private ImageView ivLock;
    /**
     * Only one of templateGroup and artStoryTemplate drives the display. artStoryTemplate is
     * checked first everywhere, so once it is set, any group set earlier is no longer shown.
     */
    private TemplateGroup templateGroup;
    private ArtStoryTemplate artStoryTemplate;
    private TextView tvGroup;
    private SCardView flContain;
    private TextView tvVersionCode;


    public ArtStoryView(Context context) {
        this(context,null);
    }

    public ArtStoryView(@NonNull Context context, @Nullable AttributeSet attrs) {
        this(context, attrs,0);
    }

    public ArtStoryView(@NonNull Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        this.context = context;
        init();
    }

    private void init(){


        // The layout is inflated with no parent, so its root's XML layout params are dropped. It
        // is added at the end with centered wrap-content params instead.
        RelativeLayout relativeLayout = (RelativeLayout) LayoutInflater.from(context).inflate(R.layout.view_art_story, null, false);

        ivContent = relativeLayout.findViewById(R.id.iv_content);

        ivLock = relativeLayout.findViewById(R.id.iv_lock);
        // Hidden until showImage has a source to load.
        ivContent.setVisibility(GONE);
        tvVersionCode = relativeLayout.findViewById(R.id.tv_version_code);
        tvGroup = relativeLayout.findViewById(R.id.tv_group);
        tvGroup.setTypeface(TypefaceCache.getInstance().getTypeface("Lucida Sans"));
         flContain = relativeLayout.findViewById(R.id.fl_contain);
         ViewGroup.LayoutParams layoutParams = flContain.getLayoutParams();
         // Scales the card from a 375dp-wide design to the real screen: size = screenPx /
         // px(375dp) * px(design dp). At 1080px and density 3, the width is 1080 / 1125 * 390 =
         // 374.4, truncated to 374px, and the height is 1080 / 1125 * 690 = 662px.
         layoutParams.width= (int) (DisplayUtils.getScreenWidth()*1.0f/DisplayUtils.dpToPx(375.0f)*DisplayUtils.dpToPx(130.0f));
         layoutParams.height= (int) (DisplayUtils.getScreenWidth()*1.0f/DisplayUtils.dpToPx(375.0f)*DisplayUtils.dpToPx(230.0f));
         flContain.setLayoutParams(layoutParams);

        // Lifts the lock badge and version label above the card's elevation, so the card does not
        // draw over them.
        ivLock.setTranslationZ(25.0f);
        tvVersionCode.setTranslationZ(25.0f);

        LayoutParams relativeParams = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
        relativeParams.gravity = Gravity.CENTER;
        // Lets the card's shadow and raised children draw past this frame's bounds.
        setClipChildren(false);

        addView(relativeLayout,relativeParams);

    }

    public SCardView getFlContain(){
        return flContain;
    }

    /**
     * Group id of the current template, or null when only a group or nothing was set.
     */
    public String getGroupId(){

        if (artStoryTemplate!=null){
            return artStoryTemplate.getGroupId();
        }
        return null;

    }

    public void setIvLock(boolean isLocked) {
        if (isLocked){
            ivLock.setVisibility(VISIBLE);
        }else{
            ivLock.setVisibility(GONE);
        }

    }

    public void setMoStoryTemplateGroup(TemplateGroup moendTemplateGroup) {
        if (moendTemplateGroup == null) {
            return;
        }
        this.templateGroup = moendTemplateGroup;
        updateVip();
        showImage();

    }


    public void setTemplate(ArtStoryTemplate artStoryTemplate){
        // Null input is ignored, and the previous template stays in place.
        if (artStoryTemplate==null) return;
        this.artStoryTemplate = artStoryTemplate;
        tvVersionCode.setText(artStoryTemplate.getGroupId()+"");
        updateVip();
        showImage();

    }
    /**
     * Redraws from the current source; with neither source set it changes nothing.
     */
    public void showImage() {
        if (artStoryTemplate!=null){

            ivContent.setSelected(false);
            tvGroup.setText(artStoryTemplate.getGroupName());
            ivContent.setVisibility(VISIBLE);

            // Prefer the bundled asset; fall back to the remote thumbnail when it is missing
            try {
                AssetManager am = context.getAssets();
                // Opening the asset serves as an existence check: a missing file throws
                // IOException, which sends control to the remote thumbnail below.
                am.open("home/" + artStoryTemplate.getCoverImg());

                String url = "file:///android_asset/home/" + artStoryTemplate.getCoverImg();
                Glide.with(AppContextHolder.context).load(url).placeholder(R.drawable.art_story_home_list_default).into(ivContent);

            } catch (IOException e) {
                e.printStackTrace();
                GlideLoader.loadWithPlaceholder(
                        AppContextHolder.context,
                        ResourceDownloader.getInstance().getHomeThumbnailUrl(artStoryTemplate.getCoverImg())
                        , R.drawable.art_story_home_list_default, ivContent);
            }

        }else if (templateGroup!=null){
            // The group's first template id names its cover, so templateIds must not be empty.
            final String templateId = templateGroup.templateIds.get(0);
            tvGroup.setText(templateGroup.group);

            ivContent.setSelected(true);
            ivContent.setVisibility(VISIBLE);

            // SUCCESS loads the image. ING means a download is running, and nothing is loaded yet.
            // Any other state starts a download here, and nothing in this method loads the image
            // once that download ends.
            DownloadState homeImageState = ResourceDownloader.getInstance().ensureHomeImage(templateId + ".webp");

            if (homeImageState == DownloadState.SUCCESS) {
                try {
                    AssetManager am = context.getAssets();
                    am.open("home/" + templateId + ".webp");

                    String url = "file:///android_asset/home/" + templateId + ".webp";
                    Glide.with(AppContextHolder.context).load(url).placeholder(R.drawable.mostory_placeholder).into(ivContent);

                } catch (IOException e) {
                    e.printStackTrace();
                    // The asset is absent, so the cover is read from the local file the downloader
                    // manages.
                    Glide.with(AppContextHolder.context).load(
                            ResourceDownloader.getInstance().getHomeFile(templateId + ".webp").getPath()
                    )
                            .placeholder(R.drawable.mostory_placeholder)
                            .into(ivContent);
                }
            } else if (homeImageState != DownloadState.ING) {
                ResourceDownloader.getInstance().downloadHomeImage(new HomeImageConfig(templateId + ".webp"));
            }
        }
    }


    /**
     * In template mode, a VIP template is locked until its group name is unlocked. In group mode,
     * a group listed in the config tags is locked until its goods id is unlocked.
     */
    public void updateVip() {
        if (artStoryTemplate!=null){
            if (artStoryTemplate.isVip()&& !VipManager.getInstance().isGroupUnlocked(artStoryTemplate.getGroupName())){
                setIvLock(true);
            }else{
                setIvLock(false);
            }
        }else if (templateGroup!=null){
            if (ConfigManager.getInstance().getTags().contains(templateGroup.group) && !VipManager.getInstance().isGoodsUnlockedById(templateGroup.group)) {
                ivLock.setVisibility(VISIBLE);
            } else {
                ivLock.setVisibility(GONE);
            }
        }
    }
}
