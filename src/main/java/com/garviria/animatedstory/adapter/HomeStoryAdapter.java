/*
 * Shows the templates of one template group as preview tiles, each with a lock badge, a name and
 * an image. A full bind registers the template id and sets the lock from the configured tags and
 * the VIP unlock state. It then asks the resource downloader whether the template's .webp preview
 * is ready. A ready preview is loaded with Glide, from the bundled assets when the file is listed
 * there and otherwise from the downloaded file. A preview that is not ready shows a placeholder,
 * and a download starts unless one is already in progress. Partial binds with an int payload
 * refresh part of a tile: 0 recomputes the lock, and any other value re-checks the preview without
 * starting a download. A tap passes the group and the tapped position to the listener.
 */
package com.garviria.animatedstory.adapter;

import android.content.Context;
import android.graphics.Outline;
import android.os.Build;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewOutlineProvider;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.garviria.animatedstory.bean.HomeImageConfig;
import com.garviria.animatedstory.bean.TemplateGroup;
import com.garviria.instories.R;
import com.prilaren.instories.MyApplication;
import com.prilaren.utils.AppContextHolder;

import app.download.DownloadState;
import app.cache.UrlRegistry;
import app.cache.ConfigManager;
import app.cache.ResourceDownloader;
import app.cache.VipManager;

import java.io.IOException;
import java.util.Arrays;
import java.util.List;

public class HomeStoryAdapter extends RecyclerView.Adapter<HomeStoryAdapter.StoryViewHolder> implements View.OnClickListener {
    private OnStoryClickListener listener;
    private TemplateGroup templateGroup;
    private Context context;
    private boolean editMode = false;

    public final static int ITEM_TYPE_DEFAULT = 0;
    public final static int ITEM_TYPE_ALT = 1;

    public HomeStoryAdapter(TemplateGroup templateGroup, OnStoryClickListener l, Context context) {
        this.listener = l;
        this.templateGroup = templateGroup;
        this.context = context;
    }


    @NonNull
    @Override
    public StoryViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(MyApplication.appContext).inflate(viewType, parent, false);
        // A single adapter-wide listener; the tapped position comes from the tag written in
        // onBindViewHolder.
        view.setOnClickListener(this);
        return new StoryViewHolder(view);
    }

    @Override
    public void onBindViewHolder(@NonNull StoryViewHolder holder, int position) {
        // Each entry is a template id; the id plus ".webp" names its preview file.
        String t = templateGroup.templateIds.get(position);
        // The tag is refreshed on every bind so that onClick reads the current position of a
        // recycled view.
        holder.itemView.setTag(position);
        holder.setData(t, position);
    }

    @Override
    public void onBindViewHolder(@NonNull StoryViewHolder holder, int position, @NonNull List<Object> payloads) {
        // An empty payload list means a full rebind, which is passed on to the two-argument
        // overload.
        if (payloads.isEmpty()) {
            onBindViewHolder(holder, position);
        } else {
            // Only the first payload is read, and it must be an Integer or the cast throws.
            int payload = (int) payloads.get(0);
            if (payload == 0) {
                //更新锁状态
                List<String> tags = ConfigManager.getInstance().getTags();
                // The tile is locked when the group's name is among the configured tags and the
                // VIP manager has not unlocked goods with that id; a tag that is present but
                // unlocked hides the badge.
                if (tags.contains(templateGroup.group) && !VipManager.getInstance().isGoodsUnlockedById(templateGroup.group)) {
                    holder.lockIv.setVisibility(View.VISIBLE);
                } else {
                    holder.lockIv.setVisibility(View.GONE);
                }
            } else {
                final String t = templateGroup.templateIds.get(position);

                // Unlike setData, this path starts no download when the preview is missing; it
                // only reflects the state of work begun elsewhere.
                DownloadState state = ResourceDownloader.getInstance().ensureHomeImage(t + ".webp");
                if (state == DownloadState.SUCCESS) {
                    try {
                        holder.noneIv.setVisibility(View.GONE);
                        holder.contentImage.setVisibility(View.VISIBLE);
                        // Lists the bundled home previews on every refresh; if listing throws
                        // IOException, the trace is printed and the image views keep the
                        // visibility set just above.
                        String[] homeNames = MyApplication.appContext.getResources().getAssets().list("dynamic_assets/home");
                        // A bundled preview is used before the downloaded copy when both exist.
                        if (Arrays.asList(homeNames).contains(t + ".webp")) {
                            String path = "file:///android_asset/dynamic_assets/home/" + t + ".webp";

                            Glide.with(AppContextHolder.appContext)
                                    .load(path)
                                    .into(holder.contentImage);
                        } else {
                            Glide.with(AppContextHolder.appContext)
                                    .load(ResourceDownloader.getInstance().getHomeFile(t + ".webp").getPath())
                                    .into(holder.contentImage);
                        }
                    } catch (IOException e) {
                        e.printStackTrace();
                    }
                } else if (state == DownloadState.ING) {
                    holder.contentImage.setVisibility(View.GONE);
                    holder.noneIv.setVisibility(View.VISIBLE);
                } else {
                    holder.contentImage.setVisibility(View.GONE);
                    holder.noneIv.setVisibility(View.VISIBLE);
                }
            }
        }
    }

    @Override
    public int getItemCount() {
        return templateGroup.templateIds.size();
    }

    @Override
    public void onClick(View v) {
        // The position is the one stored at the last bind, not looked up again.
        int pos  = (int) v.getTag();
         if (listener != null) {
             listener.onStoryClick(templateGroup , pos);
         }
    }

    @Override
    public int getItemViewType(int position) {
        return R.layout.item_home_adapter;
    }

    public void setEditMode(boolean b) {
        editMode = b;
    }


    public class StoryViewHolder extends RecyclerView.ViewHolder {
        private ImageView contentImage;
        private ImageView lockIv;
        private TextView nameTv;
        private ImageView noneIv;
        private FrameLayout flContain;

        public StoryViewHolder(@NonNull View itemView) {
            super(itemView);
            contentImage = itemView.findViewById(R.id.iv_content);
            lockIv = itemView.findViewById(R.id.iv_lock);
            nameTv = itemView.findViewById(R.id.tv_name);
            noneIv = itemView.findViewById(R.id.iv_none);
            flContain = itemView.findViewById(R.id.fl_contain);
            // Elevation and the outline exist only from API 21 on. The lock badge (20) sits above
            // the name (15), which sits above the container (10), so both draw over the preview.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                flContain.setTranslationZ(10);
                flContain.setOutlineProvider(new ViewOutlineProvider() {
                    @Override
                    public void getOutline(View view, Outline outline) {
                        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                            // A rectangle the size of the view, used as the shape of the shadow
                            // its elevation casts.
                            outline.setRect(0, 0, view.getWidth(), view.getHeight());
                        }
                    }
                });
                lockIv.setTranslationZ(20);
                nameTv.setTranslationZ(15);
            }
        }

        public void setData(String t, int position) {
            // Registers the template id with the URL registry before its preview is checked or
            // fetched.
            UrlRegistry.getInstance().tryRegister(t);
            List<String> tags = ConfigManager.getInstance().getTags();
            if (tags.contains(templateGroup.group) && !VipManager.getInstance().isGoodsUnlockedById(templateGroup.group)) {
                lockIv.setVisibility(View.VISIBLE);
            } else {
                lockIv.setVisibility(View.GONE);
            }

            // The download state decides what shows: SUCCESS shows the image, ING shows the
            // placeholder, and any other state shows the placeholder and starts a download.
            DownloadState state = ResourceDownloader.getInstance().ensureHomeImage(t + ".webp");
            if (state == DownloadState.SUCCESS) {
                try {
                    noneIv.setVisibility(View.GONE);
                    contentImage.setVisibility(View.VISIBLE);
                    String[] homeNames = MyApplication.appContext.getResources().getAssets().list("dynamic_assets/home");
                    if (Arrays.asList(homeNames).contains(t + ".webp")) {
                        String path = "file:///android_asset/dynamic_assets/home/" + t + ".webp";

                        Glide.with(AppContextHolder.appContext)
                                .load(path)
                                .into(contentImage);
                    } else {
                        Glide.with(AppContextHolder.appContext)
                                .load(ResourceDownloader.getInstance().getHomeFile(t + ".webp").getPath())
                                .into(contentImage);
                    }
                } catch (IOException e) {
                    e.printStackTrace();
                }
            } else if (state == DownloadState.ING) {
                contentImage.setVisibility(View.GONE);
                noneIv.setVisibility(View.VISIBLE);
            } else {
                contentImage.setVisibility(View.GONE);
                noneIv.setVisibility(View.VISIBLE);
                // The only place in this adapter that starts a preview download; a later bind with
                // a non-zero payload can swap in the image once the file is ready.
                ResourceDownloader.getInstance().downloadHomeImage(new HomeImageConfig(t + ".webp"));
            }
        }

    }


    public interface OnStoryClickListener {
        void onStoryClick(TemplateGroup templateGroup, int pos);
    }

}
