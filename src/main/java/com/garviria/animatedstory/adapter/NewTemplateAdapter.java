/*
 * Shows the template ids of a NewTemplateCollection as rows that each have a cover image and a
 * looping preview video over it. The cover comes from a bundled asset, a downloaded file or a
 * remote thumbnail URL, depending on the download state. Binding only stores the id and sets up
 * the video listeners. Playback starts when a row is attached to the window and its video is
 * downloaded, and stops when the row is detached, so only rows on screen play. A tap reports the
 * template id kept in the row's tag.
 */
package com.garviria.animatedstory.adapter;

import android.content.Context;
import android.media.MediaPlayer;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.garviria.animatedstory.bean.NewTemplateCollection;
import com.garviria.animatedstory.bean.VideoConfig;
import com.garviria.instories.R;
import com.prilaren.instories.MyApplication;
import com.prilaren.instories.glide.GlideLoader;
import com.prilaren.utils.AppContextHolder;
import com.sprylab.android.widget.TextureVideoView;

import app.cache.ResourceDownloader;
import app.download.DownloadState;

import java.io.File;
import java.io.IOException;
import java.util.Arrays;
import java.util.List;

/**
 * The adapter itself is the click listener for every row view.
 */
public class NewTemplateAdapter extends RecyclerView.Adapter<NewTemplateAdapter.NewTemplateViewHolder> implements View.OnClickListener {
    private TemplateClickListener clickListener;
    private Context context;

    private NewTemplateCollection templateCollection;

    private static final String TAG = "NewTemplateAdapter";

    public NewTemplateAdapter(NewTemplateCollection collection, Context context, TemplateClickListener clickListener) {
        this.context = context;
        this.templateCollection = collection;
        this.clickListener = clickListener;
    }

    @Override
    public int getItemCount() {
        // The collection must be non-null; a null id list gives zero rows.
        return templateCollection.getTemplateIds() == null ? 0 : templateCollection.getTemplateIds().size();
    }

    @Override
    public int getItemViewType(int position) {
        // The layout id doubles as the only view type and is inflated directly.
        return R.layout.item_new_template;
    }

    @Override
    public void onBindViewHolder(@NonNull NewTemplateViewHolder holder, int position) {
        String templateId = templateCollection.getTemplateIds().get(position);
        // The tag carries the id that onClick reports, so a recycled view always reports its
        // current template.
        holder.itemView.setTag(templateId);
        holder.setData(templateId, position);
    }

    @Override
    public void onBindViewHolder(@NonNull NewTemplateViewHolder holder, int position, @NonNull List payloads) {
        // Non-empty payloads leave the row unchanged.
        if (payloads.isEmpty()) {
            onBindViewHolder(holder, position);
        }
    }

    @NonNull
    @Override
    public NewTemplateViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(context).inflate(viewType, parent, false);
        // One listener is set per view at creation; the id is read from the tag at click time.
        view.setOnClickListener(this);

        return new NewTemplateViewHolder(view);
    }

    @Override
    public void onViewAttachedToWindow(@NonNull NewTemplateViewHolder holder) {
        // Reads the templateId stored by the bind, so it depends on the holder having been bound
        // before it is attached.
        holder.showVideo();
    }

    @Override
    public void onViewDetachedFromWindow(@NonNull NewTemplateViewHolder holder) {
        // Stops and hides the video when the row leaves the window, so off-screen rows don't keep
        // playing.
        holder.releaseVideo();
    }

    @Override
    public void onClick(View v) {
        // The tag is always the String id set in onBindViewHolder.
        String tag = (String) v.getTag();
        if (clickListener != null) {
            clickListener.onTemplateClick(tag);
        }
    }

    public interface TemplateClickListener {
        void onTemplateClick(String templateId);
    }

    public class NewTemplateViewHolder extends RecyclerView.ViewHolder {
        private ImageView coverImage;
        public TextureVideoView videoView;

        public String templateId;

        public NewTemplateViewHolder(@NonNull View itemView) {
            super(itemView);

            coverImage = itemView.findViewById(R.id.iv_content);

            videoView = itemView.findViewById(R.id.videoView);
        }

        private void releaseVideo() {
            videoView.stopPlayback();
            videoView.setVisibility(View.GONE);
        }

        /**
         * Only stores the id and sets up the listeners; playback is left to showVideo when the row
         * is attached. Audio focus is not requested, so a preview doesn't take focus from other
         * audio.
         */
        private void bindVideo(String id) {
            this.templateId = id;
            videoView.setShouldRequestAudioFocus(false);
            videoView.setOnErrorListener(new MediaPlayer.OnErrorListener() {
                @Override
                public boolean onError(MediaPlayer mp, int what, int extra) {
                    videoView.stopPlayback();

                    // Returning true marks the error as handled, so MediaPlayer does not also call
                    // the completion listener.
                    return true;
                }
            });

            videoView.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
                @Override
                public void onCompletion(MediaPlayer mp) {
                    if (mp != null) {
                        // Restarting on completion makes the preview loop.
                        mp.start();
                    }
                }
            });
        }

        private void showVideo() {
            // The file name is built from the id, e.g. id "12" gives
            // "animated_story_video_12.mp4".
            DownloadState videoDS = ResourceDownloader.getInstance().ensureVideo("animated_story_video_" + templateId + ".mp4");

            // Only a finished download is played. FAIL starts a new download, and any other state
            // leaves the row with just its cover until a later attach finds the file ready.
            if (videoDS == DownloadState.SUCCESS) {
                videoView.setVisibility(View.VISIBLE);
                videoView.setVideoPath(ResourceDownloader.getInstance().getVideoFile("animated_story_video_" + templateId + ".mp4").getPath());
                videoView.start();

                String message = "showVideo: SUCCESS:  " + templateId;
            } else if (videoDS == DownloadState.FAIL) {
                //下载失败 重新下载视频
                ResourceDownloader.getInstance().downloadVideo(new VideoConfig(templateId));

                String message = "showVideo: " + templateId;
            }

        }


        /**
         * Once the cover's download state is SUCCESS, a copy bundled under the app assets is
         * preferred over the downloaded file.
         */
        public void setData(String templateId, int index) {

            if (ResourceDownloader.getInstance().getTemplateCoverState(templateId + ".webp") == DownloadState.SUCCESS) {
                try {
                    // The assets folder is listed again on every bind to check for a bundled
                    // cover. An IOException is printed and the cover is not loaded.
                    List<String> strings = Arrays.asList(MyApplication.appContext.getResources().getAssets().list("dynamic_assets/home"));
                    if (strings.contains(templateId + ".webp")) {
                        String coverImagePath = "file:///android_asset/dynamic_assets/home/" + templateId + ".webp";

                        Glide.with(AppContextHolder.context).load(coverImagePath).into(coverImage);
                    }else {
                        File templateWebp = ResourceDownloader.getInstance().getTemplateCoverFile(templateId + ".webp");
                        Glide.with(AppContextHolder.context).load(templateWebp).into(coverImage);
                    }
                } catch (IOException e) {
                    e.printStackTrace();
                }
            } else {
                // Until the cover counts as downloaded, the remote thumbnail URL is loaded
                // instead.
                GlideLoader.loadImage(AppContextHolder.context, ResourceDownloader.getInstance().getHomeThumbnailUrl(templateId + ".webp"), coverImage);
            }

            // Marks the video surface as not opaque, so the cover below can show through where no
            // video has been drawn.
            videoView.setOpaque(false);
            bindVideo(templateId);

        }
    }
}
