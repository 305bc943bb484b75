/*
 * Card for one TemplateGroup: it inflates a layout with a preview image, a placeholder, a lock
 * badge and a name, and reports taps to a CollectionListener with the bound group.
 * setTemplateGroup fills in the name and shows the lock when the group is among the configured
 * tags but not yet unlocked. showWebp and hideWebp swap between the placeholder and a webp preview
 * of the group's first template. That preview loads from bundled assets when a matching file is
 * listed there, and otherwise from the downloader's home file.
 */
package com.garviria.animatedstory.view;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Outline;
import android.graphics.Rect;
import android.os.Build;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewOutlineProvider;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.garviria.animatedstory.bean.TemplateGroup;
import com.garviria.instories.R;
import com.prilaren.instories.MyApplication;
import com.prilaren.utils.AppContextHolder;

import app.cache.ConfigManager;
import app.cache.ResourceDownloader;
import app.cache.VipManager;

import java.io.File;
import java.io.IOException;
import java.util.Arrays;

public class CollectionView extends RelativeLayout {
    /**
     * Kept for inflating the layout in init.
     */
    private Context context;
    private CollectionListener listener;
    private FrameLayout flContain;
    private ImageView ivNone;
    private ImageView ivContent;
    private ImageView ivLock;
    private TextView tvName;

    /**
     * Set by setTemplateGroup and null until then; every click path passes it on as is, so a
     * listener can receive null before binding.
     */
    private TemplateGroup templateGroup;

    public CollectionView(Context context) {
        this(context,null);
    }
    public CollectionView(Context context, AttributeSet attrs) {
        this(context, attrs,0);
    }

    public CollectionView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        this.context = context;
        init();
    }

    private void init() {
        // Inflated with no parent and attached afterwards by addView with explicit match-parent
        // params, so root layout params from the XML are not applied.
        @SuppressLint("InflateParams")
        FrameLayout view = (FrameLayout) LayoutInflater.from(context).inflate(R.layout.view_collection, null, false);
        ivContent = view.findViewById(R.id.iv_content);
        ivLock = view.findViewById(R.id.iv_lock);
        tvName = view.findViewById(R.id.tv_name);
        ivNone =view.findViewById(R.id.iv_none);
        flContain = (FrameLayout) view.findViewById(R.id.fl_contain);
        // Starts in the placeholder state until showWebp is called.
        ivContent.setVisibility(GONE);
        ivNone.setVisibility(VISIBLE);
        // Elevation plus a rectangular outline give the card container a shadow. The lock and name
        // get higher translation Z than the container (20 and 15 versus 10) so they are raised
        // above it.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {//API 21 设置边框阴影
            flContain.setTranslationZ(10);
            flContain.setOutlineProvider(new ViewOutlineProvider() {
                @SuppressLint("NewApi")
                @Override
                public void getOutline(View view, Outline outline) {
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                        // The outline covers the full view bounds, so the shadow is a plain
                        // rectangle.
                        Rect rect = new Rect(0, 0, view.getWidth(), view.getHeight());
                        outline.setRect(rect);
                    }
                }
            });
            ivLock.setTranslationZ(20);
            tvName.setTranslationZ(15);
        }
        // Both the inflated root and this layout route taps to the same listener call; since the
        // root fills this view, it normally receives the tap.
        view.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View view) {
                if (listener != null){
                    listener.onItemClick(templateGroup);
                }
            }
        });
        setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View view) {
                if (listener != null){
                    listener.onItemClick(templateGroup);
                }
            }
        });
        addView(view,new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,ViewGroup.LayoutParams.MATCH_PARENT));
    }

    public void hideWebp() {
        ivContent.setVisibility(GONE);
        ivNone.setVisibility(VISIBLE);
    }

    /**
     * Fires the same callback as a tap, for selecting an item from code.
     */
    public void selectItem(){
        if (listener != null){
            listener.onItemClick(templateGroup);
        }
    }

    public void setListener(CollectionListener listener){
        this.listener = listener;
    }

    public void setTemplateGroup(TemplateGroup templateGroup){
        // A null group is ignored, leaving the previous binding and display untouched.
        if (templateGroup == null){
            return;
        }
        this.templateGroup = templateGroup;
        // The lock shows only when both hold: the group name is in ConfigManager's tags and
        // VipManager reports it not unlocked. A group that is not among the tags never shows the
        // lock.
        if (ConfigManager.getInstance().getTags().contains(this.templateGroup.group)
                && !VipManager.getInstance().isGoodsUnlockedById(this.templateGroup.group)) {
            ivLock.setVisibility(VISIBLE);
        }else {
            ivLock.setVisibility(GONE);
        }
        // The group string doubles as the visible name.
        tvName.setText(this.templateGroup.group);
    }

    @SuppressLint("CheckResult")
    public void showWebp() {
        // Needs a bound group with at least one template id; only the first id is used.
        try {
            ivNone.setVisibility(GONE);
            ivContent.setVisibility(VISIBLE);
            // Bundled assets are listed on every call to test whether the preview ships with the
            // app.
            String[] filenames = MyApplication.appContext.getResources().getAssets().list("dynamic_assets/home");
            // For a first id of "t1" this looks for "t1.webp" in dynamic_assets/home: if it is
            // listed, the asset URI is loaded, otherwise the downloader's home file with the same
            // name.
            if (Arrays.asList(filenames).contains(templateGroup.templateIds.get(0) + ".webp")) {
                String file = "file:///android_asset/dynamic_assets/home/" + templateGroup.templateIds.get(0) + ".webp";
                Glide.with(AppContextHolder.appContext)
                        .load(file)
                        .into(ivContent);
            } else {
                File homeFile = ResourceDownloader.getInstance().getHomeFile(templateGroup.templateIds.get(0) + ".webp");
                Glide.with(AppContextHolder.appContext)
                        .load(homeFile.getAbsolutePath())
                        .into(ivContent);
            }
        } catch (IOException e) {
            // If listing assets fails, the visibility swap above has already run, so the content
            // image shows with nothing loaded.
            e.printStackTrace();
        }
    }

    /**
     * Receives the bound group on each tap or selectItem call.
     */
    public interface CollectionListener{
        void onItemClick(TemplateGroup templateGroup);
    }
}
