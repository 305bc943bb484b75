/*
 * Shows device media as a grid of thumbnails, with an optional camera tile in front, and tracks
 * which items are selected. The caller supplies items through setMedia and a listener through
 * setOnPhotoSelectChangedListener. Binding maps each adapter position back to an index in
 * allMedia, marks selected items by matching file paths against selectedMedia, and loads
 * thumbnails with Glide. Taps on the camera tile, and on media whose file still exists, go to the
 * listener. Adding a selection goes through canAddMedia, which applies count and resolution limits
 * before the item is added and numbered.
 */
package com.prilaren.instories.mediaselector.adapter;

import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.content.Context;
import android.graphics.drawable.Drawable;
import android.media.MediaMetadataRetriever;
import android.os.Build;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.bumptech.glide.request.RequestOptions;
import com.prilaren.instories.R;
import com.prilaren.instories.manager.SelectedMedia;
import com.prilaren.instories.manager.TemplateManager;
import com.prilaren.instories.mediaselector.anim.AnimationHelper;
import com.prilaren.instories.mediaselector.config.PictureMimeType;
import com.prilaren.instories.mediaselector.config.PictureSelectionConfig;
import com.prilaren.instories.mediaselector.entity.LocalMedia;
import com.prilaren.instories.mediaselector.tools.ImageLoadUtils;
import com.prilaren.instories.mediaselector.util.SoundUtils;
import com.prilaren.instories.mediaselector.tools.TimeFormatUtils;
import com.prilaren.instories.util.ToastUtils;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

public class AddPhotoGridAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
    private static final int ANIM_DURATION = 450;
    private Context context;
    private OnPhotoSelectListener selectListener;
    private PictureSelectionConfig config;

    /**
     * Turns on the 1.12x scale animations in animateScaleUp and animateScaleDown; when false, both
     * methods do nothing.
     */
    private boolean zoomAnim;
    /**
     * When true, position 0 is the camera tile and every media position is shifted by one;
     * getItemCount, getItemViewType and onBindViewHolder all rely on this offset.
     */
    private boolean showCamera = true;
    /**
     * Compared with PictureMimeType.ofAudio() to switch both the grid cells and the camera tile
     * title into audio mode.
     */
    private int mimeType;
    /**
     * Glide target size. If either this or overrideHeight is positive, both are passed to
     * override; otherwise sizeMultiplier scales the thumbnail.
     */
    private int overrideWidth;
    private int overrideHeight;
    private float sizeMultiplier;
    /**
     * 是否可以预览图片
     */
    private boolean enablePreview = false;
    /**
     * 是否可以预览视频
     */
    private boolean enablePreviewVideo = false;
    /**
     * 是否可以预览音频
     */
    private boolean enablePreviewAudio;
    /**
     * 是否可以点击声音
     */
    private boolean openClickSound;
    /**
     * 累加模式下 是否需要显示序列号
     */
    private boolean checkNumMode;
    /**
     * 最大选择数量
     */
    private int maxSelectNum;
    /**
     * 所有图片、视频资源
     */
    private List<LocalMedia> allMedia = new ArrayList<>();
    /**
     * 已选中的图片、视频资源
     */
    private List<LocalMedia> selectedMedia = new ArrayList<>();
    /**
     * A value of 1 makes selectMedia drop the previous pick before adding, so only one item stays
     * selected. The default of 2 is replaced by config.selectionMode in the constructor.
     */
    private int selectionMode = 2;
    private Animation modalInAnim;

    /**
     * Copies settings out of config once. Only isCamera (in clearSelected) and maxVideoNum (in
     * canAddMedia) are read from config again later.
     */
    public AddPhotoGridAdapter(Context context, PictureSelectionConfig config) {
        this.context = context;
        this.config = config;
        this.selectionMode = config.selectionMode;
        this.showCamera = config.isCamera;
        this.maxSelectNum = config.maxSelectNum;
        this.enablePreview = config.enablePreview;
        this.enablePreviewVideo = config.enPreviewVideo;
        this.enablePreviewAudio = config.enablePreviewAudio;
        this.checkNumMode = config.checkNumMode;
        this.overrideWidth = config.overrideWidth;
        this.overrideHeight = config.overrideHeight;
        this.openClickSound = config.openClickSound;
        this.sizeMultiplier = config.sizeMultiplier;
        this.mimeType = config.mimeType;
        this.zoomAnim = config.zoomAnim;
        modalInAnim = AnimationHelper.loadAnimation(context, R.anim.modal_in);
    }

    /**
     * Stores the caller's list itself rather than a copy, then rebinds the whole grid.
     */
    public void setMedia(List<LocalMedia> media) {
        this.allMedia = media;
        notifyDataSetChanged();
    }

    /**
     * 清空已选选中的图片
     */
    public void clearSelection() {
        // Only the selection is reset. The full rebind hides every badge, because indexOfSelected
        // then returns -1 for all items.
        selectedMedia.clear();
        notifyDataSetChanged();
    }

    @Override
    public int getItemCount() {
        // With the camera tile shown, 3 media give 4 items, and position 1 maps to allMedia[0].
        return showCamera ? allMedia.size() + 1 : allMedia.size();
    }

    @Override
    public int getItemViewType(int position) {
        // Type 1 is the camera tile and type 2 a media cell; onCreateViewHolder and
        // onBindViewHolder branch on the same two values.
        return showCamera && position == 0 ? 1 : 2;
    }


    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // 相机按钮
        if (viewType == 1) {
            View headerView = LayoutInflater.from(context).inflate(R.layout.picture_item_camera, parent, false);
            return new HeaderViewHolder(headerView);
        }
        View itemView = LayoutInflater.from(context).inflate(R.layout.picture_image_grid_item, parent, false);
        return new ViewHolder(itemView);
    }

    public List<LocalMedia> getMedia() {
        // Substitutes an empty list when setMedia was given null, so callers can iterate without a
        // null check.
        if (allMedia == null) {
            allMedia = new ArrayList<>();
        }
        return allMedia;
    }

    @Override
    public void onBindViewHolder(final RecyclerView.ViewHolder holder, int position) {
        // The camera click listener is reattached on every bind and does nothing until a listener
        // has been set.
        if (getItemViewType(position) == 1) {
            ((HeaderViewHolder) holder).itemRootView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (selectListener != null) {
                        selectListener.onTakePhoto();
                    }
                }
            });
        } else {
            final ViewHolder contentHolder = (ViewHolder) holder;
            // Removes the camera offset; for example, with the camera shown, position 5 reads
            // allMedia[4].
            final LocalMedia media = allMedia.get(showCamera ? position - 1 : position);
            // Stored so that updateSelectedNumbers and clearSelected can later refresh this row
            // with notifyItemChanged.
            media.position = contentHolder.getAdapterPosition();
            final String path = media.getPath();
            final String pictureType = media.getPictureType();
            // Copies the selection number from the matching selected entry onto this item before
            // the badge is drawn.
            if (checkNumMode) {
                notifyCheckChanged(contentHolder, media);
            }
            // indexOfSelected returns a 1-based index or -1, and the badge shows only for values
            // above zero.
            updateItemBadge(contentHolder, indexOfSelected(media));
			final int mediaType = PictureMimeType.isPictureType(pictureType);
			final boolean eqImg = PictureMimeType.isGif(pictureType);
			contentHolder.gifTag.setVisibility(eqImg ? View.VISIBLE : View.GONE);
			// In audio mode the duration label always shows, with an audio icon. Otherwise it
			// shows the video icon and appears only for type 2, which the code treats as video.
			if (mimeType == PictureMimeType.ofAudio()) {
				contentHolder.durationText.setVisibility(View.VISIBLE);
				Drawable drawable = ContextCompat.getDrawable(context, R.drawable.picture_audio);
				ImageLoadUtils.setTextDrawable(contentHolder.durationText, drawable, 0);
			} else {
				Drawable drawable = ContextCompat.getDrawable(context, R.drawable.video_icon);
				ImageLoadUtils.setTextDrawable(contentHolder.durationText, drawable, 0);
				contentHolder.durationText.setVisibility(mediaType == 2 ? View.VISIBLE : View.GONE);
			}
			final boolean isLongChartImg = PictureMimeType.isLongImg(media);
			contentHolder.longChartTag.setVisibility(isLongChartImg ? View.VISIBLE : View.GONE);
			long duration = media.getDuration();
			// The text is set for every item, even when the label is hidden.
			contentHolder.durationText.setText(TimeFormatUtils.formatDuration(duration));

			if (mimeType == PictureMimeType.ofAudio()) {
				contentHolder.image.setImageResource(R.drawable.audio_placeholder);
			} else {
				com.bumptech.glide.request.BaseRequestOptions<RequestOptions> options = new RequestOptions();
				// If either override dimension is positive, both go to override, for example 200
				// and 0. sizeMultiplier is used only when both are zero or negative.
				if (overrideWidth <= 0 && overrideHeight <= 0) {
					options.sizeMultiplier(sizeMultiplier);
				} else {
					options.override(overrideWidth, overrideHeight);
				}
				options.diskCacheStrategy(DiskCacheStrategy.ALL);
				options.centerCrop();
				options.placeholder(R.drawable.image_placeholder);

				// asBitmap makes animated GIFs show as a single still frame in the grid.
				Glide.with(context)
						.asBitmap()
						.load(path)
						.apply(options)
						.into(contentHolder.image);

			}
			//itemView 的点击事件
			contentHolder.itemRoot.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					// The file is checked on each tap, so an item deleted after the grid loaded
					// shows a missing-file toast instead of reaching the listener.
					String newPath = path;
					boolean isExists = new File(newPath).exists();
					if (!isExists) {
						ToastUtils.showToast(
								PictureMimeType.getMissingFileTip(context, mediaType));
						return;
					}
					// Uses the position captured at bind time, minus the camera offset, as the
					// index passed to onPhotoClick.
					int newPosition = showCamera ? position - 1 : position;
					selectListener.onPhotoClick(media, newPosition);
				}
			});
        }
    }

    /**
     * Order matters: limits are checked first, single mode then clears the old pick, and the
     * number is taken from the list size after adding, so the third pick gets 3. The sound, full
     * rebind and listener call follow only a successful add.
     */
    private void selectMedia(ViewHolder holder, LocalMedia media) {
        if (!canAddMedia(media)) {
            return;
        }
        if (selectionMode == 1) {
            clearSelected();
        }
        selectedMedia.add(media);
        media.setNum(selectedMedia.size());
        SoundUtils.playClickSound(context, openClickSound);
        notifyDataSetChanged();
        if (selectListener != null) {
            selectListener.onSelectChanged(selectedMedia);
        }
    }

    /**
     * Scales both axes together from 1 to 1.12 over ANIM_DURATION milliseconds; animateScaleDown
     * plays the reverse.
     */
    private void animateScaleUp(ImageView imageView) {
        if (zoomAnim) {
            AnimatorSet set = new AnimatorSet();
            set.playTogether(ObjectAnimator.ofFloat(imageView, "scaleX", 1, 1.12f),
                    ObjectAnimator.ofFloat(imageView, "scaleY", 1, 1.12f));
            set.setDuration(ANIM_DURATION);
            set.start();
        }
    }

    private void animateScaleDown(ImageView imageView) {
        if (zoomAnim) {
            AnimatorSet set = new AnimatorSet();
            set.playTogether(ObjectAnimator.ofFloat(imageView, "scaleX", 1.12f, 1),
                    ObjectAnimator.ofFloat(imageView, "scaleY", 1.12f, 1));
            set.setDuration(ANIM_DURATION);
            set.start();
        }
    }

    /**
     * For a type-2 (video) item, the current selection is scanned to count videos and how many
     * reach 1280 or 1920 pixels on either side. The new video is then checked against the
     * resolution limit, the API-level limit and maxVideoNum. Every item, video or not, must
     * finally fit under maxSelectNum.
     */
    private boolean canAddMedia(LocalMedia newMedia) {
        //当选中的是视频时
        if (PictureMimeType.isPictureType(newMedia.getPictureType()) == 2) {
            //当前选中视频数量
            int videoNum = 0;
            int video1080pCount = 0;
			int video720pCount = 0;
			for (LocalMedia media : selectedMedia) {
				if (PictureMimeType.isPictureType(media.getPictureType()) == 2) {
					videoNum++;

					// A video 1920 pixels wide or high raises both counters, because it also meets
					// the 1280 threshold. If the metadata cannot be read or parsed, the exception
					// is logged and that video counts toward videoNum only.
					try {
						MediaMetadataRetriever metadataRetriever = new MediaMetadataRetriever();
						metadataRetriever.setDataSource(media.getPath());
						String width = metadataRetriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_VIDEO_WIDTH);
						String height = metadataRetriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_VIDEO_HEIGHT);
						int newW = Integer.valueOf(width);
						int newH = Integer.valueOf(height);
						metadataRetriever.release();
						if (newW >= 1280 || newH >= 1280) {
							video720pCount++;
						}
						if (newW >= 1920 || newH >= 1920) {
							video1080pCount++;
						}
					} catch (Exception e) {
						e.printStackTrace();
					}
				}
			}

			// Example: with one 1920x1080 video selected, both counters are 1, so another
			// 1920-pixel video is refused, while a 1280x720 one passes because video720pCount is
			// below 2. If the new video's size cannot be read, this check is skipped.
			if (TemplateManager.getInstance().isVideoResolutionLimited()) {
				try {
					MediaMetadataRetriever metadataRetriever = new MediaMetadataRetriever();
					metadataRetriever.setDataSource(newMedia.getPath());
					String width = metadataRetriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_VIDEO_WIDTH);
					String height = metadataRetriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_VIDEO_HEIGHT);
					int newW = Integer.valueOf(width);
					int newH = Integer.valueOf(height);
					metadataRetriever.release();
					if ((newW >= 1920 || newH >= 1920) && video1080pCount >= 1
							|| (newW >= 1280 || newH >= 1280) && video720pCount >= 2) {
						ToastUtils.showToast("You can add one 1080P video at most.You can add two 720P videos at most.");
						return false;
					}
				} catch (Exception e) {
					e.printStackTrace();
				}
			}

            //api低于21时只能选择一个视频
            if (videoNum >= 1 && Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP) {
                ToastUtils.showToast(context.getString(R.string.fail_add_tip_new));
                return false;
            }
            //视频数量达到上限
            if (videoNum == config.maxVideoNum) {
                ToastUtils.showToast("You can add no more than " + config.maxVideoNum + " videos");
                return false;
            }
        }
        //是否选择到最大图片数量
        if (selectedMedia.size() >= maxSelectNum) {
            ToastUtils.showToast("No more than " + maxSelectNum + " items can be added");
            return false;
        }
        return true;
    }

    /**
     * Set to true by clearSelected once a non-empty selection has been dropped; nothing shown
     * resets it.
     */
    private boolean selectionCleared;

    /**
     * Refreshes only the row of the first selected item before emptying the list. In single mode
     * this covers the whole selection, because selectMedia calls this before every add.
     */
    private void clearSelected() {
        if (selectedMedia != null && selectedMedia.size() > 0) {
            selectionCleared = true;
            LocalMedia first = selectedMedia.get(0);
            int index = 0;
            // media.position is the adapter position recorded at bind time, which already includes
            // the camera offset, so it is refreshed as is.
            if (config.isCamera) {
                index = first.position;
            } else {
                index = selectionCleared ? first.position : first.position > 0 ? first.position - 1 : 0;
            }
            notifyItemChanged(index);
            selectedMedia.clear();
        }
    }

    // 重新给已选资源编号并刷新对应条目
    private void updateSelectedNumbers() {
        // Renumbers in list order; for example, after the first of three selected items is
        // removed, the other two become 1 and 2. Nothing happens unless checkNumMode is on.
        if (checkNumMode) {
            int size = selectedMedia.size();
            for (int i = 0; i < size; i++) {
                LocalMedia media = selectedMedia.get(i);
                media.setNum(i + 1);
                notifyItemChanged(media.position);
            }
        }
    }


    /**
     * update selected num and position of the matching selected item
     */
    private void notifyCheckChanged(final ViewHolder contentHolder, LocalMedia image) {
        // Matches by path rather than by object, so a selected entry that is a different
        // LocalMedia object with the same path still counts, as with entries restored from the
        // cache.
        for (LocalMedia media : selectedMedia) {
            if (media.getPath().equals(image.getPath())) {
                image.setNum(media.getNum());
                media.setPosition(image.getPosition());
            }
        }
    }

    /**
     * 获取资源在已选列表中的序号（从1开始），未选中返回-1
     */
    public int indexOfSelected(LocalMedia media) {
        // Counts before comparing, so the result is 1-based; for example, with [A, B] selected, B
        // gives 2.
        int index = 0;
        for (LocalMedia item : selectedMedia) {
            index++;
            if (item.getPath().equals(media.getPath())) {
                return index;
            }
        }
        return -1;
    }

    /**
     * 根据是否选中显示或隐藏遮罩和取消按钮
     */
    public void updateItemBadge(ViewHolder holder, int isChecked) {
        // Hides with INVISIBLE rather than GONE, so the cell layout does not shift when selection
        // changes.
        if (isChecked > 0) {
            holder.selectMask.setVisibility(View.VISIBLE);
            holder.cancelSelect.setVisibility(View.VISIBLE);
        } else {
            holder.selectMask.setVisibility(View.INVISIBLE);
            holder.cancelSelect.setVisibility(View.INVISIBLE);
        }
    }

    /**
     * Does not notify the adapter, so the item count and position offset change only once the grid
     * is next refreshed.
     */
    public void setShowCamera(boolean showCamera) {
        this.showCamera = showCamera;
    }

    public class ViewHolder extends RecyclerView.ViewHolder {
        View itemRoot;
        ImageView image;
        TextView durationText;
        TextView gifTag;
        TextView longChartTag;
        ImageView cancelSelect;
        View selectMask;

        public ViewHolder(View itemView) {
            super(itemView);
            this.itemRoot = itemView;
            image = itemView.findViewById(R.id.iv_picture);
            durationText = itemView.findViewById(R.id.tv_duration);
            gifTag = itemView.findViewById(R.id.tv_isGif);
            longChartTag = itemView.findViewById(R.id.tv_long_chart);
            cancelSelect = itemView.findViewById(R.id.cancel_select);
            selectMask = itemView.findViewById(R.id.select_mask);
        }
    }

    public class HeaderViewHolder extends RecyclerView.ViewHolder {
        View itemRootView;
        TextView titleText;

        /**
         * Reads mimeType and context from the enclosing adapter, so the title is fixed when the
         * holder is created: the tape string in audio mode, the take-picture string otherwise.
         */
        public HeaderViewHolder(View itemView) {
            super(itemView);
            this.itemRootView = itemView;
            titleText = itemView.findViewById(R.id.tv_title_camera);
            String text;
            if (mimeType == PictureMimeType.ofAudio()) {
                text = context.getString(R.string.picture_tape);
            } else {
                text = context.getString(R.string.picture_take_picture);
            }
            titleText.setText(text);
        }
    }

    public void restoreSelectedFromCache() {
        // An empty cache leaves the current selection unchanged rather than clearing it.
        if (SelectedMedia.getInstance().getSelected().size() > 0) {
            selectedMedia.clear();
            selectedMedia.addAll(SelectedMedia.getInstance().getSelected());
            notifyDataSetChanged();
        }
    }

    public void setOnPhotoSelectChangedListener(OnPhotoSelectListener listener) {
        this.selectListener = listener;
    }

    /**
     * Callbacks to the owning screen: onTakePhoto from the camera tile, onPhotoClick from a media
     * cell whose file exists, and onSelectChanged after selectMedia adds an item.
     */
    public interface OnPhotoSelectListener {

        void onTakePhoto();

        void onPhotoClick(LocalMedia media, int position);

        void onSelectChanged(List<LocalMedia> medias);
    }
}
