/*
 * Shows each template id of one TemplateGroup as a RecyclerView row, with a JPEG thumbnail from
 * the app assets and, depending on a flag fixed at construction, a lock badge. Binding stores the
 * adapter position in the row view's tag. The adapter is the click listener for every row it
 * inflates, so a tap reads that tag back and passes the group and position to the story listener.
 */
package com.garviria.animatedstory.adapter;

import android.content.Context;
import android.graphics.Bitmap;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.garviria.animatedstory.bean.TemplateGroup;
import com.garviria.instories.R;
import com.prilaren.instories.MyApplication;
import com.wang.avi.AVLoadingIndicatorView;

import app.player.VideoPlayer;
import app.util.AssetBitmapUtils;

import java.util.ArrayList;
import java.util.List;

public class AnimationAdapter extends RecyclerView.Adapter<AnimationAdapter.AnimationViewHolder> implements View.OnClickListener {

    private static final String TAG = "AnimationAdapter";
    private HomeStoryAdapter.OnStoryClickListener listener;
    private TemplateGroup templateGroup;
    /**
     * When true, every row shows the lock icon; there is no per-template decision.
     */
    private boolean showLock;

    public List<VideoPlayer> items;

    private Context context;

    public AnimationAdapter(TemplateGroup templateGroup, boolean showLock, HomeStoryAdapter.OnStoryClickListener listener, Context context) {
        this.listener = listener;
        this.context = context;
        this.templateGroup = templateGroup;
        this.showLock = showLock;
        items = new ArrayList<>();
    }

    @Override
    public void onBindViewHolder(AnimationViewHolder holder, int position) {
        String templateId = templateGroup.templateIds.get(position);
        // onClick reads this tag, so it is set on every bind; otherwise a recycled view would
        // report the position it was first bound to.
        holder.itemView.setTag(position);
        holder.setData(templateId, position);
    }

    @Override
    public AnimationViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // The layout id arrives as viewType from getItemViewType. The view is inflated against the
        // parent but not attached, because RecyclerView attaches it itself.
        View v = LayoutInflater.from(MyApplication.appContext).inflate(viewType, parent, false);
        v.setOnClickListener(this);
        return new AnimationViewHolder(v);
    }

    @Override
    public int getItemCount() {
        // One row per template id; an empty list yields no rows.
        return templateGroup.templateIds.size();
    }

    @Override
    public int getItemViewType(int position) {
        // Every row uses the same layout, and that layout resource id also serves as the view type
        // that onCreateViewHolder inflates.
        return R.layout.item_animation;
    }

    @Override
    public void onClick(View v) {
        // The cast relies on the Integer tag set in onBindViewHolder.
        int position = (int) v.getTag();
        if (listener != null) {
            listener.onStoryClick(templateGroup, position);
        }
    }

    public class AnimationViewHolder extends RecyclerView.ViewHolder {
        private ImageView lockView;
        private TextView nameView;
        private ImageView contentView;
        private AVLoadingIndicatorView loadingView;
        private View maskView;
        public AnimationViewHolder(View itemView) {
            super(itemView);
            lockView = itemView.findViewById(R.id.iv_lock);
            nameView = itemView.findViewById(R.id.tv_name);
            contentView = itemView.findViewById(R.id.iv_content);
            loadingView = itemView.findViewById(R.id.avi);
            maskView = itemView.findViewById(R.id.mask_view);
        }

        public void setData(String templateId, int position) {

            // For example, template id "abc" gives "dynamic_assets/home/abc.jpg".
            String thumbnailPath = "dynamic_assets/home/" + templateId + ".jpg";
            if (position <= 3) {
                String message = "setData: " + position;
            }

            if (!showLock) {
                lockView.setVisibility(View.GONE);
            } else {
                lockView.setVisibility(View.VISIBLE);

            }
            // Resets visibility for a recycled row: content shown, mask and loading indicator
            // hidden.
            contentView.setVisibility(View.VISIBLE);
            maskView.setVisibility(View.GONE);
            loadingView.hide();
            Bitmap bitmap = AssetBitmapUtils.getBitmapFromAsset(thumbnailPath);
            // If no bitmap comes back, the image view keeps whatever it showed before, which may
            // be another template's thumbnail on a recycled row.
            if (bitmap != null) {
                contentView.setImageBitmap(bitmap);
            }

        }
    }

}
