/*
 * A FrameLayout cell that shows one media item described by a MediaElement, either a decoded
 * bitmap or a video drawn by VideoPlayer2 into a VideoTextureView. The user can pan and pinch the
 * content inside the cell, and a separate ImageEditBorderView moves, rotates and resizes the cell
 * itself. The setMediaElement overloads store the cell size, build the child views and load the
 * content, and they must run before other calls, since most methods read mediaElement and that
 * size. Image placement is kept in tempMatrix and copied into mediaElement.imagePos after each
 * touch event, while video placement lives in the player's MVP matrix and is copied into
 * mediaElement.videoPos. saveLocation writes outer and inner view geometry back to the element,
 * and ImageEditListener callbacks report taps, deletion and every change that needs saving.
 */
package com.prilaren.instories.widget;

import android.animation.ValueAnimator;
import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Point;
import android.graphics.RectF;
import android.os.Handler;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.ProgressBar;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.app.AppCompatActivity;

import com.bumptech.glide.Glide;
import com.prilaren.instories.R;
import com.prilaren.instories.configmodel.FilterList;
import com.prilaren.instories.download.DownloadState;
import com.prilaren.instories.download.DownloadTask2;
import com.prilaren.instories.event.LockState;
import com.prilaren.instories.event.TrackMarker;
import com.prilaren.instories.manager.ResManager;
import com.prilaren.instories.manager.TemplateManager;
import com.prilaren.instories.colorgrade.ColorGradeFilter;
import com.prilaren.instories.util.BitmapUtils;
import com.prilaren.instories.util.DisplayUtils;
import com.prilaren.instories.util.FileUtil;
import com.prilaren.instories.util.GeometryUtils;
import com.prilaren.instories.util.MediaRectUtils;
import com.prilaren.instories.util.ThreadUtils;
import com.prilaren.instories.template.entity.MediaElement;
import com.prilaren.instories.video.player.VideoPlayer2;
import com.prilaren.instories.video.player.VideoTextureView;

import java.nio.FloatBuffer;
import java.util.concurrent.CountDownLatch;

import org.greenrobot.eventbus.EventBus;

/**
 * Implements the player's progress listener, so playback position flows into playedTime and on to
 * the optional PlayCallback, and end of playback either loops the clip or is reported.
 */
public class ImageEditView extends FrameLayout implements VideoPlayer2.PlayProgressListener {

    /**
     * Time of the previous single-finger ACTION_UP in the image and video touch listeners; an up
     * within 200 ms of it counts as the second tap of a double tap.
     */
    private long lastClickTime;
    /**
     * Position of ACTION_DOWN; a single-finger move further than FLIP_DISTANCE (30 px) from it on
     * either axis marks the gesture as a drag, which suppresses the click callbacks on ACTION_UP.
     */
    private float startX, startY;
    /**
     * Pointer positions from the previous event: index 1 is the first finger, index 2 the second,
     * which is set on ACTION_POINTER_DOWN and after each two-finger move. Pinch zoom is the
     * current finger distance divided by the distance between these, e.g. 100 px growing to 120 px
     * gives 1.2.
     */
    private float prevX1, prevX2, prevY1, prevY2;
    private boolean isMove;
    /**
     * Set on every ACTION_DOWN and every pinch move; when true, ACTION_UP skips all tap handling.
     */
    private float currentAngle;
    private boolean isTwoFinger;
    /**
     * Screen coordinates of the previous event. Image panning uses raw deltas because raw
     * coordinates are screen based and stay unaffected when the view under the finger is itself
     * moved during the drag.
     */
    private float lastRawX;
    private float lastRawY;
    /**
     * Pointer id of pointer 0 in the previous event, kept as a float. A single-finger move is
     * applied only when pointer 0 still has this id, so when the first finger lifts during a pinch
     * and another pointer becomes index 0, that event produces no jump.
     */
    private float touch1Id;
    /**
     * Last playback position reported by the player; play() and seekToSkipBlack resume from it,
     * and it is reset to mediaElement.startTime on loop, stop and playFromHead.
     */
    long playedTime;
    public FloatBuffer videoPosition;
    /**
     * exportPosition and exportRect are cleared together by exportPrepare.
     */
    public FloatBuffer exportPosition;
    public FloatBuffer maskPosition;
    public FloatBuffer outerPosition;

    /**
     * Returns the color last given to setClearColor, white until then.
     */
    public int getClearColor() {
        return clearColor;
    }

    /**
     * Host callbacks. needSave follows each geometry change; onSelect fires for taps on an empty
     * cell; onEditViewClick(true) fires for single taps on filled content; onDoubleClick and
     * onCrop come from double taps on the frame and on the border; onEditDelete and loadingFinish
     * come from deleteAction; onReEdit and onSoundBtnAction come from the edit and sound buttons.
     */
    public interface ImageEditListener {
        void onDoubleClick(ImageEditView imageEditView);

        void onSelect(ImageEditView imageEditView);

        void onReEdit(ImageEditView imageEditView);

        void onEditDelete();

        void onCrop(ImageEditView imageEditView);

        void needSave();

        void hideIcon(ImageEditView imageEditView);

        void showIcon(ImageEditView imageEditView);

        void onEditViewClick(boolean showBorder, ImageEditView imageEditView);

        void onSoundBtnAction(boolean isHasAudio);

        void loadingFinish();
    }

    /**
     * Handed through initPlayer to VideoPlayerSetup; resumePlayer invokes it directly when the
     * surface already exists and no setup is needed.
     */
    public interface PlayerInitCompleteListener {
        void playerInitComplete();
    }

    /**
     * Receives progress together with mediaElement.endTime, and receives OnPlayEnd only while the
     * view is in preview mode; outside preview the clip loops instead.
     */
    public interface PlayCallback {
        void OnPlayProgressChange(long playedTime, long endTime);

        void OnPlayEnd();
    }

    /**
     * Number of taps counted by onTouchEvent inside one 200 ms window; the delayed runnable reads
     * it, dispatches a single or double tap, then sets it back to zero.
     */
    private int clickCount;
    /**
     * Created by the (Context, Point) constructor, which the (Context) constructor also reaches;
     * the three-argument constructor leaves it null, yet onTouchEvent posts to it on ACTION_UP.
     */
    private Handler handler;
    /**
     * Volatile because it is read by a runnable posted with a delay. The video listener sets it on
     * the second quick tap, and the pending single-click runnable then returns without calling the
     * listener.
     */
    private volatile boolean isDoubleClick;

    /**
     * Border drawn beside this frame and supplied through setBorderView; its visibility is what
     * isBorderShow reports and what showControView toggles.
     */
    private ImageEditBorderView borderView;
    /**
     * Plus marker shown while the cell is empty; it also serves as the View whose postDelayed runs
     * the loop restart, the brief play in seekToSkipBlack and the error dialog.
     */
    ImageView addFlag;
    private ImageView editBtn;
    private ImageView deleteBtn;
    ImageView soundBtn;
    /**
     * Each button is an 80 px square; LINE_W (2 dp) insets the buttons from the right and bottom
     * edges.
     */
    private final int ICON_W = 80;
    private final int LINE_W = DisplayUtils.dpToPx(2.0F);
    Context context;
    /**
     * Longer side of the screen in pixels; a resize step that would reach this length on either
     * side is dropped when it also makes the frame wider (for the single-edge handles, larger on
     * the dragged axis).
     */
    public static final int MAX_LENGTH = Math.max(DisplayUtils.getScreenWidth(), DisplayUtils.getRealScreenHeight());
    /**
     * Cell size used for all placement math. setMediaElement sets it from its arguments,
     * swapDelete and reset take it from the layout params, and deleteAction takes it from the
     * measured size.
     */
    private int width, height;
    /**
     * Marker position requested by the constructor; when null the marker is centred in the cell.
     */
    private Point addPos;
    MediaElement mediaElement;
    /**
     * Size of the content in source pixels: bitmap dimensions for images, and video dimensions
     * once setVideoScale or setVideoCenterCrop has run, the latter with width and height swapped
     * for 90 and 270 degree rotation.
     */
    int imageWidth, imageHeight;
    /**
     * Built lazily by initCenterCropRect from the cell and content aspect ratio; minScaleX and
     * minScaleY are its size divided by the content size.
     */
    private MediaRectUtils.FloatRect centerCropRect;
    /**
     * Set by initVideoMinScale, even when there is no controller; the pinch path computes the
     * minimums on its first use only when this is still false.
     */
    private boolean hasInitVideoScale;
    /**
     * True after setImageCenter or setVideoCenter, false after either center-crop placement;
     * reported by isCenter().
     */
    private boolean isCenter = true;
    /**
     * Maps bitmap pixels to cell coordinates: scale sits in entries 0 and 4 and translation in
     * entries 2 and 5. It is the placement that gets copied into mediaElement.imagePos after each
     * touch event.
     */
    private Matrix tempMatrix = new Matrix();
    /**
     * Smallest image scale allowed by pinch; a zoom that would bring either axis to or below it is
     * replaced by 1.
     */
    private float minScaleX, minScaleY;
    /**
     * Smallest allowed values of the video MVP diagonal entries 0 (x) and 5 (y), from
     * initVideoMinScale or setVideoCenterCrop.
     */
    private float minVideoScaleX, minVideoScaleY;
    /**
     * Shows the bitmap, or the video cover while the player is released; its layout size and
     * position follow tempMatrix after each placement.
     */
    private BlendImageView imageView;
    /**
     * Copy of the content view whose size, rotation and position updateImageViewLocation syncs to
     * the visible content view; showScreenShotImageView swaps it in and getImageView returns it.
     */
    private ScreenShotImageView screenShotImageView;
    /**
     * Running pinch zoom of the video; single-finger drags divide pixel deltas by these so a drag
     * moves the content at finger speed whatever the zoom.
     */
    private float totalScaleX = 1, totalScaleY = 1;
    /**
     * Movement threshold in pixels separating a tap from a drag.
     */
    private static final float FLIP_DISTANCE = 30;
    ProgressBar loadingView;
    private PlayCallback playCallback;
    private boolean isWork;
    private boolean isPreview;
    private boolean isMultiCardEdit;
    /**
     * One LockState instance, mutated and reposted on the EventBus: locked is true on ACTION_DOWN
     * while the border shows, and false on ACTION_UP or ACTION_CANCEL.
     */
    private LockState stateEvent = new LockState(false);
    /**
     * Color passed to the player's color override; white until setClearColor changes it.
     */
    int clearColor = Color.WHITE;
    /**
     * Shows maskBitmap stretched to the cell (FIT_XY) while the cell is empty; hidden once content
     * exists.
     */
    private ImageView blendBlankImageView;
    /**
     * Mask decoded from mediaElement.maskImage fitted to the cell size; when present it is handed
     * to both the image view and the screenshot view.
     */
    Bitmap maskBitmap;
    /**
     * Scratch matrix used to test a pinch on a copy of tempMatrix before deciding whether to apply
     * it.
     */
    private Matrix matrix = new Matrix();
    /**
     * Nine-value buffer for reading matrix entries.
     */
    private float[] temp = new float[9];
    /**
     * Bitmap bounds (0, 0, imageWidth, imageHeight) mapped through tempMatrix to find which cell
     * edge the image no longer covers.
     */
    private RectF imageRect = new RectF();
    /**
     * Output of multiplyMV: a transformed corner as x, y, z, w in clip space.
     */
    private float[] result = new float[4];
    /**
     * The four corners of the full video quad in clip space (x, y, z, w); multiplying them by the
     * MVP matrix shows where each edge of the video lands relative to the edges at -1 and +1.
     */
    private float[] rightTop = new float[]{1, 1, 0, 1};
    private float[] rightBottom = new float[]{1, -1, 0, 1};
    private float[] leftTop = new float[]{-1, 1, 0, 1};
    private float[] leftBottom = new float[]{-1, -1, 0, 1};
    /**
     * Scratch 4x4 matrices for testing a zoom and for building the correcting translation.
     */
    private float[] videoTemp = new float[16];
    private float[] videoTemp2 = new float[16];
    /**
     * Frames captured on the render thread and returned by the two capture methods; each keeps its
     * last capture until overwritten.
     */
    private Bitmap currentVideoFrameBitmap;
    private Bitmap currentVideoFrameNoBlendMaskBitmap;
    public MediaRectUtils.FloatRect videoRect;
    public MediaRectUtils.FloatRect maskRect;
    public MediaRectUtils.FloatRect exportRect;
    public MediaRectUtils.FloatRect outerRect;
    /**
     * Content view size recorded when a border drag starts; side handles will not shrink the
     * content below it.
     */
    private int lastImageWidth;
    private int lastImageHeight;
    /**
     * Video player; null for images and after release(), and video methods check it before use.
     */
    VideoPlayer2 controller;
    /**
     * Texture view that shows the video; created by initPlayer and set back to null when the
     * player is released and removed, which isJustReleasePlayer reports.
     */
    VideoTextureView videoSurfaceView;
    /**
     * When true, dispatchTouchEvent returns false, so neither this frame nor its children receive
     * touches; showControView sets it while the border is hidden and the cell has content.
     */
    private boolean isDragEditView;
    /**
     * Chooses between the video and image paths in placement, resizing and deletion; getDstView
     * returns the surface when true.
     */
    private boolean isVideo;
    ImageEditListener editListener;
    /**
     * Whether the cell holds an image or video; it decides between selecting an empty cell and
     * clicking the content, and between empty and filled visuals.
     */
    private boolean hasContent;

    /**
     * Kept for the player setup started by initPlayer; setAutoPlay changes it directly.
     */
    boolean autoPlay = true;
    /**
     * Frame size and content size captured in the border's onDown; the right-bottom handle keeps
     * the frame at this aspect ratio, and zoomInnerView scales the content by the frame's change
     * from it.
     */
    private int downWidth, downHeight;
    private int downImageWidth, downImageHeight;
    private long downTime;

    public boolean isSoundSelected() {
        return soundBtn.isSelected();
    }

    /**
     * Stores the position and forwards it with the clip end time, so the callback can show
     * progress over the trimmed range.
     */
    @Override
    public void onPlayProgressChanged(long playedTime) {
        this.playedTime = playedTime;
        if (playCallback != null) {
            playCallback.OnPlayProgressChange(playedTime, mediaElement.endTime);
        }
    }

    @Override
    public void onPlayToEnd() {
        // Outside preview the clip loops: the position is reset to the start, and after 100 ms the
        // trimmed range plays again if the player still exists.
        if (!isPreview) {
            playedTime = mediaElement.startTime;
            addFlag.postDelayed(new Runnable() {
                @Override
                public void run() {
                    if (controller != null) {
                        controller.play(mediaElement.startTime, mediaElement.endTime);
                    }
                }
            }, 100);
        } else {
            if (playCallback != null) {
                playCallback.OnPlayEnd();
            }
        }
    }

    /**
     * The null argument resolves to the (Context, Point) overload, so this path also creates the
     * handler and leaves addPos null, which centres the marker.
     */
    public ImageEditView(@NonNull Context context) {
        this(context, null);
    }

    /**
     * Delegates to the three-argument constructor, then records the marker position and creates
     * the tap-counting handler on the calling thread's looper.
     */
    public ImageEditView(@NonNull Context context, Point pos) {
        this(context, null, 0);
        addPos = pos;
        handler = new Handler();
    }

    /**
     * Stores the context used to create every child view; no handler is made on this path.
     */
    public ImageEditView(@NonNull Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        this.context = context;
    }

    /**
     * Adds the 40x40 add marker. Without addPos it is centred by subtracting half its size from
     * the cell centre, e.g. a 400x300 cell puts it at (180, 130).
     */
    private void initEmptyView() {
        addFlag = new ImageView(context);
        LayoutParams flagParams = new LayoutParams(40, 40);
        addFlag.setLayoutParams(flagParams);
        if (addPos != null) {
            addFlag.setX(addPos.x);
            addFlag.setY(addPos.y);
        } else {
            addFlag.setX(width / 2f - 20);
            addFlag.setY(height / 2f - 20);
        }
        addFlag.setImageDrawable(getResources().getDrawable(R.drawable.template_icon_add));
        addView(addFlag);
    }

    /**
     * Creates the three hidden 80 px buttons: edit reports onReEdit, delete runs deleteAction, and
     * sound toggles mute through setSilent and then reports the new selected state.
     */
    private void initIconView() {
        editBtn = new ImageView(context);
        deleteBtn = new ImageView(context);
        soundBtn = new ImageView(context);
        LayoutParams iconParams = new LayoutParams(ICON_W, ICON_W);
        editBtn.setLayoutParams(iconParams);
        deleteBtn.setLayoutParams(iconParams);
        soundBtn.setLayoutParams(iconParams);
        editBtn.setScaleType(ImageView.ScaleType.CENTER);
        deleteBtn.setScaleType(ImageView.ScaleType.CENTER);
        soundBtn.setScaleType(ImageView.ScaleType.CENTER);
        editBtn.setImageDrawable(getResources().getDrawable(R.drawable.btn_edit));
        deleteBtn.setImageDrawable(getResources().getDrawable(R.drawable.btn_cancel2));
        soundBtn.setImageDrawable(getResources().getDrawable(R.drawable.selector_sound));

        editBtn.setVisibility(INVISIBLE);
        deleteBtn.setVisibility(INVISIBLE);
        soundBtn.setVisibility(INVISIBLE);

        editBtn.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (editListener != null) {
                    editListener.onReEdit(ImageEditView.this);
                }
            }
        });
        deleteBtn.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                deleteAction();
            }
        });
        soundBtn.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                setSilent();
                if (editListener != null) {
                    editListener.onSoundBtnAction(soundBtn.isSelected());
                }
            }
        });
    }

    private void initBorderView() {

    }

    /**
     * Edit goes bottom-right, delete top-right and sound bottom-left, inset by LINE_W from the
     * right or bottom edge; for a 400x300 cell with a 2 px line the edit button sits at (318,
     * 218).
     */
    private void setIconLocation() {
        editBtn.setX(width - ICON_W - LINE_W);
        editBtn.setY(height - ICON_W - LINE_W);
        deleteBtn.setX(width - ICON_W - LINE_W);
        deleteBtn.setY(0);
        soundBtn.setX(0);
        soundBtn.setY(height - ICON_W - LINE_W);
    }

    /**
     * Creates the content view and the screenshot copy once each; both start invisible and
     * cell-sized, and the mask is attached only when maskBitmap was decoded before this call.
     */
    private void initImageView() {
        if (imageView != null) {
            return;
        }
        imageView = new BlendImageView(context);
        imageView.setScaleType(ImageView.ScaleType.CENTER_CROP);
        LayoutParams lp = new LayoutParams(width, height);
        imageView.setLayoutParams(lp);
        imageView.setBackgroundColor(Color.TRANSPARENT);
        imageView.setVisibility(INVISIBLE);
        if (maskBitmap != null) {
            imageView.setSrcBitmap(maskBitmap);
            imageView.setImageEditView(this);
        }
        addView(imageView);

        // Reached only when the image view was just created, so an existing screenshot view is
        // kept as it is.
        if (screenShotImageView != null) {
            return;
        }
        screenShotImageView = new ScreenShotImageView(context);
        screenShotImageView.setScaleType(ImageView.ScaleType.CENTER_CROP);
        LayoutParams lp2 = new LayoutParams(width, height);
        screenShotImageView.setLayoutParams(lp2);
        screenShotImageView.setBackgroundColor(Color.TRANSPARENT);
        if (maskBitmap != null) {
            screenShotImageView.setSrcBitmap(maskBitmap);
            screenShotImageView.setImageEditView(this);
        }
        screenShotImageView.setVisibility(INVISIBLE);
        addView(screenShotImageView);
    }

    /**
     * Adds a 100x100 spinner centred by offsetting half its size, hidden until initPlayer shows
     * it.
     */
    private void initLoadingView() {
        loadingView = new ProgressBar(context);
        LayoutParams pbParams = new LayoutParams(100, 100);
        loadingView.setLayoutParams(pbParams);
        loadingView.setX(width / 2f - 50);
        loadingView.setY(height / 2f - 50);
        loadingView.setVisibility(View.INVISIBLE);
        addView(loadingView);
    }

    /**
     * Runs only when mediaElement.maskImage is set. A failed decode leaves maskBitmap null and
     * adds no blank view, so empty cells fall back to the grey background.
     */
    private void initBlendImageView() {
        if (!TextUtils.isEmpty(mediaElement.maskImage)) {
            maskBitmap = BitmapUtils.decodeFileFit(ResManager.getInstance().getWidgetFile(mediaElement.maskImage).getPath(), width, height);
            if (maskBitmap == null) {
                return;
            }
            if (blendBlankImageView == null) {
                blendBlankImageView = new ImageView(context);
            }
            blendBlankImageView.setImageBitmap(maskBitmap);
            blendBlankImageView.setScaleType(ImageView.ScaleType.FIT_XY);
            FrameLayout.LayoutParams lp = new FrameLayout.LayoutParams(width, height);
            blendBlankImageView.setLayoutParams(lp);
            blendBlankImageView.setVisibility(INVISIBLE);
            addView(blendBlankImageView);
        }
    }

    /**
     * Computes the smallest MVP scale for the video from the cell and video aspect ratios, with
     * the video sides swapped for 90 and 270 degrees. For a 400x300 cell and 1920x1080 video the
     * cell ratio 1.33 is below 1.78, so the minimums are x = 711/400*300/400 = 1.33 and y = 1. For
     * a 400x400 cell and 1080x1920 video the cell is wider, giving x = 1 and y = 711/400 = 1.78.
     */
    private void initVideoMinScale() {
        if (controller != null) {
            float ratio = (float) width / height;
            float w = controller.getVideoWidth();
            float h = controller.getVideoHeight();
            if (mediaElement.angle == 90 || mediaElement.angle == 270) {
                w = controller.getVideoHeight();
                h = controller.getVideoWidth();
            }
            float videoRatio = w / h;
            if (ratio > videoRatio) {
                int videoHeight = height;
                int videoWidth = (int) (h / w * width);
                float scaleX = 1;
                float scaleY = (float) videoWidth / videoHeight;
                minVideoScaleX = scaleX;
                minVideoScaleY = scaleY;
            } else {
                int videoHeight = (int) (videoRatio * width);
                int videoWidth = width;
                float scaleX = (float) videoHeight / videoWidth * height / width;
                float scaleY = 1;
                minVideoScaleX = scaleX;
                minVideoScaleY = scaleY;
            }
        }
        hasInitVideoScale = true;
    }

    /**
     * Euclidean distance between two points; used for the pinch zoom ratio.
     */
    private float distance(float x1, float y1, float x2, float y2) {
        float x = x1 - x2;
        float y = y1 - y2;
        return (float) Math.sqrt(x * x + y * y);
    }

    /**
     * Handles touches that land on the frame rather than on a child. Only single-finger drags move
     * the image here. On ACTION_UP taps are counted and, 200 ms later, one tap sends onSelect for
     * an empty cell or onEditViewClick(true) if the finger did not drag, while two taps send
     * onDoubleClick for content or onSelect when empty. Every event ends by copying tempMatrix
     * into mediaElement.imagePos, so mediaElement must be set.
     */
    @Override
    @SuppressLint("ClickableViewAccessibility")
    public boolean onTouchEvent(MotionEvent event) {
        float x = event.getX();
        float y = event.getY();
        float rawX = event.getRawX();
        float rawY = event.getRawY();
        if (event.getActionMasked() == MotionEvent.ACTION_DOWN) {
            // While the border is visible the pager is told to lock, so a drag edits this cell
            // instead of scrolling pages.
            if (isBorderShow()) {
                postViewPagerScrollEvent(true);
            }
            startX = event.getX();
            startY = event.getY();

            isMove = false;
            isTwoFinger = false;
            isDoubleClick = false;
        } else if (event.getActionMasked() == MotionEvent.ACTION_POINTER_DOWN) {
            // Starting point of the second finger, needed for the first pinch distance.
            prevX2 = event.getX(1);
            prevY2 = event.getY(1);
        } else if (event.getActionMasked() == MotionEvent.ACTION_MOVE) {

            if (event.getPointerCount() <= 1) {
                if (event.getPointerId(0) == touch1Id) {
                    if (Math.abs(x - startX) > FLIP_DISTANCE || Math.abs(y - startY) > FLIP_DISTANCE) {
                        isMove = true;
                    }
                    if (centerCropRect == null) {
                        initCenterCropRect();
                    }
                    // Raw deltas move the matrix, which is then clamped so the image keeps
                    // covering the cell.
                    float offsetX = rawX - lastRawX;
                    float offsetY = rawY - lastRawY;
                    tempMatrix.postTranslate(offsetX, offsetY);
                    constraintImageTranslation();
                    if (imageView != null) {
                        imageView.setX(imageView.getX() + offsetX);
                        imageView.setY(imageView.getY() + offsetY);
                    }
                }
            }
            if (editListener != null) {
                editListener.needSave();
            }
        } else if (event.getActionMasked() == MotionEvent.ACTION_UP) {
            // Pinch gestures end without any tap handling.
            if (!isTwoFinger) {
                clickCount++;
                handler.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        if (editListener != null) {
                            if (clickCount == 1) {
                                if (!hasContent) {
                                    editListener.onSelect(ImageEditView.this);
                                } else {
                                    if (!isMove) {
                                        editListener.onEditViewClick(true, ImageEditView.this);
                                    }
                                }
                            } else if (clickCount == 2) {
                                if (hasContent) {
                                    editListener.onDoubleClick(ImageEditView.this);
                                } else {
                                    editListener.onSelect(ImageEditView.this);
                                }
                            }
                        }
                        // Clears every other pending runnable on the handler, so a burst of taps
                        // produces one dispatch per window before the count resets.
                        handler.removeCallbacksAndMessages(null);
                        clickCount = 0;
                    }
                }, 200);
            }
            postViewPagerScrollEvent(false);
        } else if (event.getActionMasked() == MotionEvent.ACTION_CANCEL) {
            postViewPagerScrollEvent(false);
        }
        prevX1 = x;
        prevY1 = y;
        lastRawX = rawX;
        lastRawY = rawY;
        // Remembered so the next move can confirm the same finger is still pointer 0.
        touch1Id = event.getPointerId(0);
        tempMatrix.getValues(mediaElement.imagePos);
        return true;
    }

    /**
     * Angle in degrees of the vector from the second point to the first, from atan2 and so within
     * -180 to 180; e.g. (0, 1) relative to (0, 0) gives 90.
     */
    private float vectorAngle(float x1, float y1, float x2, float y2) {
        double atan2X = Math.atan2(y1 - y2, x1 - x2);
        return (float) (atan2X * 180 / Math.PI);
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        // While the frame is in drag mode (border hidden, content present), returning false leaves
        // the whole gesture to the parent, and children never see it.
        if (isDragEditView) {
            return false;
        }
        return super.dispatchTouchEvent(ev);
    }


    /**
     * Pushes the decoder's SurfaceTexture to the texture view so it redraws the current frame
     * after a matrix or color change.
     */
    public void requestRender() {
        if (videoSurfaceView != null) {
            if(controller!=null) {
                videoSurfaceView.sendTexture(controller.getDecoder().getSurfaceTexture());
            }
        }
    }

    /**
     * Shortcut that runs the full player setup instead of the init-only path.
     */
    private void initPlayer(String path, int maxZ, boolean autoPlay, PlayerInitCompleteListener completeListener) {
        initPlayer(path, maxZ, autoPlay, false, completeListener);
    }

    /**
     * Stores the path and maxZ in the element, builds the four curve sets from its stored values,
     * creates the texture view once with the video touch listener, shows the spinner, then hands
     * everything to VideoPlayerSetup on a background thread together with isWork and onlyInit.
     */
    private void initPlayer(String path, int maxZ, boolean autoPlay, boolean onlyInit, PlayerInitCompleteListener completeListener) {
        mediaElement.videoPath = path;
        mediaElement.maxZ = maxZ;
        // One combined curve and one per colour channel, each filled from the element's saved
        // values.
        OKCurvesValue values = new OKCurvesValue();
        OKCurvesValue redValues = new OKCurvesValue();
        OKCurvesValue greenValues = new OKCurvesValue();
        OKCurvesValue blueValues = new OKCurvesValue();
        values.setValues(mediaElement.allValues);
        redValues.setValues(mediaElement.redValues);
        greenValues.setValues(mediaElement.greenValues);
        blueValues.setValues(mediaElement.blueValues);

        if (videoSurfaceView == null) {
            videoSurfaceView = new VideoTextureView(context);
            LayoutParams lp = new LayoutParams(width, height);
            videoSurfaceView.setX(0);
            videoSurfaceView.setY(0);
            videoSurfaceView.setLayoutParams(lp);
            videoSurfaceView.setOpaque(false);
            videoSurfaceView.setOnTouchListener(videoSurfaceTouchListener);
            addView(videoSurfaceView);
        }
        if (videoSurfaceView == null) {
            return;
        }
        // The spinner stays until setup finishes; it is raised above the surface that may just
        // have been added.
        loadingView.setVisibility(View.VISIBLE);
        bringChildToFront(loadingView);
        // The surface was added after the buttons and would cover them.
        bringChildToFront(deleteBtn);
        bringChildToFront(editBtn);
        bringChildToFront(soundBtn);
        // Stored before the background setup starts, which receives this view.
        this.autoPlay = autoPlay;
        ThreadUtils.runBackground(new VideoPlayerSetup(this, path, values, redValues, greenValues, blueValues, isWork, onlyInit, completeListener));
    }

    /**
     * Empty cells show the stretched mask on a transparent background when a mask exists, else a
     * light grey background, plus the add marker, and the border is hidden; filled cells hide the
     * mask and marker and turn the background transparent.
     */
    private void setViewVisible() {
        if (!hasContent) {
            if (blendBlankImageView != null) {
                blendBlankImageView.setVisibility(VISIBLE);
                setBackgroundColor(Color.TRANSPARENT);
            } else {
                setBackgroundColor(0xFFF2F2F2);
            }
            if (addFlag != null) {
                addFlag.setVisibility(View.VISIBLE);
            }
            showControView(false);
        } else {
            if (blendBlankImageView != null) {
                blendBlankImageView.setVisibility(INVISIBLE);
            }
            if (addFlag != null) {
                addFlag.setVisibility(INVISIBLE);
            }
            setBackgroundColor(Color.TRANSPARENT);
        }
    }

    /**
     * Decodes a scaled bitmap from path off the UI thread. On failure it posts to the UI thread an
     * error dialog shown 300 ms later and a deleteAction that clears the cell, then returns null;
     * the dialog needs the context to be an AppCompatActivity.
     */
    private Bitmap getBitmap(String src, String path) {
        Bitmap result = BitmapUtils.loadScaledBitmap(path);
        if (result == null) {
            ThreadUtils.runOnUiThread(() -> {
                addFlag.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        ExceptionDialogFragment.newInstance("当前文件不可用", "").show(((AppCompatActivity) context).getSupportFragmentManager(), "");
                    }
                }, 300);
                deleteAction();
            });
        } else {
            // EXIF rotation is applied only when the displayed file is the source file itself; any
            // other path is drawn as decoded.
            if (!TextUtils.isEmpty(src) && src.equals(path)) {
                int exifRotation = BitmapUtils.getExifRotation(path);
                if (exifRotation != 0) {
                    result = BitmapUtils.rotateBitmap(exifRotation, result);
                }
            }
        }
        return result;
    }

    /**
     * Places the bitmap in the rect MediaRectUtils.fitInside gives for the cell and bitmap aspect:
     * matrix scale is rect size over bitmap size and translation is the rect origin, and the same
     * rect sizes and positions imageView. Since initCenterCropRect uses the same rect, this resets
     * the image to its minimum allowed scale. With a 600x300 rect at (-100, 0) and an 800x400
     * bitmap the scale is 0.75 on both axes.
     */
    private void setImageCenterCrop() {
        isCenter = false;
        MediaRectUtils.FloatRect rect = MediaRectUtils.fitInside(width, height, (float) imageWidth / imageHeight);
        tempMatrix.reset();
        tempMatrix.postScale(rect.width / imageWidth, rect.height / imageHeight);
        tempMatrix.postTranslate(rect.x, rect.y);
        // Unlike setImageCenter, this writes the placement into imagePos at once and asks the host
        // to save.
        tempMatrix.getValues(mediaElement.imagePos);
        ViewGroup.LayoutParams lp = imageView.getLayoutParams();
        lp.width = (int) rect.width;
        lp.height = (int) rect.height;
        imageView.setLayoutParams(lp);
        imageView.setX(rect.x);
        imageView.setY(rect.y);
        // The minimum scale is rebuilt because the content or cell size may have changed.
        initCenterCropRect();
        saveLocation();
        if (editListener != null) {
            editListener.needSave();
        }
    }

    /**
     * Same placement using MediaRectUtils.fitOutside; imagePos is not written here, so it changes
     * on the next touch event or saveLocation reader.
     */
    private void setImageCenter() {
        isCenter = true;
        MediaRectUtils.FloatRect rect = MediaRectUtils.fitOutside(width, height, (float) imageWidth / imageHeight);
        tempMatrix.reset();
        tempMatrix.postScale(rect.width / imageWidth, rect.height / imageHeight);
        tempMatrix.postTranslate(rect.x, rect.y);
        ViewGroup.LayoutParams lp = imageView.getLayoutParams();
        lp.width = (int) rect.width;
        lp.height = (int) rect.height;
        imageView.setLayoutParams(lp);
        imageView.setX(rect.x);
        imageView.setY(rect.y);
        saveLocation();
    }

    /**
     * Maps the bitmap bounds through the matrix and shifts it so no gap opens at a cell edge. The
     * left edge is checked before the right, so when the image is narrower than the cell it is
     * aligned left. E.g. in a 400 px cell, mapped left 10 and right 610 give dx = -10; left -300
     * and right 380 give dx = 20.
     */
    private void constraintImageTranslation() {
        if (imageRect != null) {
            imageRect.left = 0;
            imageRect.top = 0;
            imageRect.right = imageWidth;
            imageRect.bottom = imageHeight;
            tempMatrix.mapRect(imageRect);
            float dx = 0, dy = 0;
            if (imageRect.left > 0) {
                dx = -imageRect.left;
            } else if (imageRect.right < width) {
                dx = getWidth() - imageRect.right;
            }
            if (imageRect.top > 0) {
                dy = -imageRect.top;
            } else if (imageRect.bottom < height) {
                dy = getHeight() - imageRect.bottom;
            }
            tempMatrix.postTranslate(dx, dy);
        }
    }

    /**
     * When either scale entry is at or below its minimum, the whole matrix is replaced by a pure
     * minimum scale, which also drops any translation.
     */
    private void constraintImageScale() {
        if (centerCropRect == null) {
            initCenterCropRect();
        }
        tempMatrix.getValues(temp);
        if (temp[0] <= minScaleX || temp[4] <= minScaleY) {
            tempMatrix.setScale(minScaleX, minScaleY);
        }
    }

    /**
     * True when the matrix scale is below the minimum on either axis, or the mapped bitmap leaves
     * a gap on any side of the cell; setScale then falls back to setImageCenterCrop.
     */
    private boolean imageNeedBeCenterCrop() {
        if (centerCropRect == null) {
            initCenterCropRect();
        }
        tempMatrix.getValues(temp);
        if (temp[0] < minScaleX || temp[4] < minScaleY) {
            return true;
        } else {
            if (imageRect != null) {
                imageRect.left = 0;
                imageRect.top = 0;
                imageRect.right = imageWidth;
                imageRect.bottom = imageHeight;
                tempMatrix.mapRect(imageRect);
                if (imageRect.left > 0) {
                    return true;
                } else if (imageRect.right < width) {
                    return true;
                } else if (imageRect.top > 0) {
                    return true;
                } else if (imageRect.bottom < height) {
                    return true;
                }
            }
        }
        return false;
    }

    /**
     * Minimum scales come from the fitInside rect; e.g. a 600x300 rect for an 800x400 bitmap gives
     * 0.75 and 0.75.
     */
    private void initCenterCropRect() {
        centerCropRect = MediaRectUtils.fitInside(width, height, (float) imageWidth / imageHeight);
        minScaleX = centerCropRect.width / imageWidth;
        minScaleY = centerCropRect.height / imageHeight;
    }

    /**
     * Written on a background thread by the content loaders and read on the UI thread by setImage.
     */
    private Bitmap bitmap;

    /**
     * Returns false and marks the cell empty when the bitmap or image view is missing. Otherwise
     * it records both paths, takes the size from the bitmap and shows it, also feeding the
     * screenshot view when a mask exists. The automatic center crop runs only when hasContent was
     * still false and the cell is neither a work nor a multi-card edit; setContent and the
     * seven-argument setMediaElement set hasContent beforehand and place the image themselves.
     */
    private boolean setImage(String src, String real) {
        if (bitmap != null && imageView != null) {
            mediaElement.srcImage = src;
            mediaElement.useImage = real;
            imageView.setVisibility(VISIBLE);
            imageWidth = bitmap.getWidth();
            imageHeight = bitmap.getHeight();
            initCenterCropRect();
            if (imageView == null) {
                hasContent = false;
                return false;
            }
            imageView.setImageBitmap(bitmap);
            if (maskBitmap != null) {
                if (screenShotImageView != null) {
                    screenShotImageView.setImageBitmap(bitmap);
                }
            }
            if (!hasContent) {
                if (!isWork && !isMultiCardEdit) {
                    setImageCenterCrop();
                }
            }
            hasContent = true;
            setViewVisible();
            return true;
        } else {
            hasContent = false;
            return false;
        }
    }

    public Bitmap getBitmap() {
        return bitmap;
    }

    public ImageEditBorderView getBorderView() {
        return borderView;
    }

    public boolean isHasContent() {
        return hasContent;
    }

    /**
     * True whenever no texture view exists, both after justReleasePlayer and for cells that never
     * had a video.
     */
    public boolean isJustReleasePlayer() {
        return (videoSurfaceView == null);
    }

    /**
     * Keeps a still in place of the video: the cover is loaded into imageView by Glide, then the
     * player is released and the surface removed. resumePlayer rebuilds it later from the stored
     * path.
     */
    public void justReleasePlayer() {
        if (videoSurfaceView == null) {
            return;
        }
        pause();
        Glide.with(context).load(mediaElement.videoCoverPath).into(imageView);
        imageView.setVisibility(View.VISIBLE);
        release();
        if (videoSurfaceView != null && videoSurfaceView.getParent() != null) {
            removeView(videoSurfaceView);
            videoSurfaceView = null;
        }
    }

    /**
     * Acts only for a video cell with content. If the surface still exists the player is live and
     * the callback fires at once; otherwise the cover is cleared and the player is rebuilt in
     * init-only mode from mediaElement.videoPath and maxZ.
     */
    public void resumePlayer(PlayerInitCompleteListener onlyInit) {
        if (isVideo && hasContent) {
            if (videoSurfaceView != null) {
                if (onlyInit != null) {
                    onlyInit.playerInitComplete();
                }
            } else {
                imageView.setImageBitmap(null);
                imageView.setVisibility(INVISIBLE);
                initPlayer(mediaElement.videoPath, mediaElement.maxZ, true, true, onlyInit);
            }
        }
    }

    /**
     * Moves the current MVP scale into the surface size: width and height are the video size times
     * diagonal entries 0 and 5, and the position comes from entries 3 and 7. E.g. a 1920x1080
     * video with entries 0.2 and 0.3 gives a 384x324 surface. Both branches of the aspect test run
     * the same steps. imageWidth and imageHeight take the unswapped video size.
     */
    final void setVideoScale() {
        if (controller != null) {
            float ratio = (float) width / height;
            float w = controller.getVideoWidth();
            float h = controller.getVideoHeight();
            imageWidth = (int) w;
            imageHeight = (int) h;
            if (mediaElement.angle == 90 || mediaElement.angle == 270) {
                w = controller.getVideoHeight();
                h = controller.getVideoWidth();
            }
            float videoRatio = w / h;
            float[] array = controller.getMvpMatrix();
            if (ratio > videoRatio) {
                ViewGroup.LayoutParams lp = videoSurfaceView.getLayoutParams();
                lp.width = (int) (w * array[0]);
                lp.height = (int) (h * array[5]);
                videoSurfaceView.setLayoutParams(lp);
                videoSurfaceView.setX(array[3]);
                videoSurfaceView.setY(array[7]);
                // The scale now lives in the surface size, so the matrix is reset to only the
                // rotation about z by mediaElement.angle before redrawing.
                android.opengl.Matrix.setIdentityM(controller.getMvpMatrix(), 0);
                android.opengl.Matrix.rotateM(controller.getMvpMatrix(), 0, mediaElement.angle, 0, 0, 1);
                videoSurfaceView.sendTexture(controller.getDecoder().getSurfaceTexture());
            } else {
                ViewGroup.LayoutParams lp = videoSurfaceView.getLayoutParams();
                lp.width = (int) (w * array[0]);
                lp.height = (int) (h * array[5]);
                videoSurfaceView.setLayoutParams(lp);
                videoSurfaceView.setX(array[3]);
                videoSurfaceView.setY(array[7]);
                android.opengl.Matrix.setIdentityM(controller.getMvpMatrix(), 0);
                android.opengl.Matrix.rotateM(controller.getMvpMatrix(), 0, mediaElement.angle, 0, 0, 1);
                videoSurfaceView.sendTexture(controller.getDecoder().getSurfaceTexture());
            }
            if (editListener != null) {
                editListener.needSave();
            }
            saveLocation();
        }
    }

    /**
     * Fills the cell with the video: it sets totalScale and the minimum scales, sizes the surface
     * to the fitInside rect, and resets the MVP to rotation only. For a 400x300 cell and 1920x1080
     * video the else branch runs: videoHeight 711, totalScaleX 1.33, totalScaleY 300/1080 = 0.28,
     * minimums 1.33 and 1.
     */
    public void setVideoCenterCrop() {
        isCenter = false;
        if (controller != null) {
            float ratio = (float) width / height;
            float w = controller.getVideoWidth();
            float h = controller.getVideoHeight();
            if (mediaElement.angle == 90 || mediaElement.angle == 270) {
                w = controller.getVideoHeight();
                h = controller.getVideoWidth();
            }
            imageWidth = (int) w;
            imageHeight = (int) h;
            float videoRatio = w / h;
            if (ratio > videoRatio) {
                int videoHeight = height;
                int videoWidth = (int) (h / w * width);
                totalScaleY = (float) videoWidth / videoHeight;
                totalScaleX = (float) width / w;
                minVideoScaleX = 1;
                minVideoScaleY = totalScaleY;
                MediaRectUtils.FloatRect rect = MediaRectUtils.fitInside(width, videoHeight, videoRatio);
                ViewGroup.LayoutParams lp = videoSurfaceView.getLayoutParams();
                lp.width = (int) rect.width;
                lp.height = (int) rect.height;
                videoSurfaceView.setLayoutParams(lp);
                videoSurfaceView.setX(rect.x);
                videoSurfaceView.setY(rect.y);
                android.opengl.Matrix.setIdentityM(controller.getMvpMatrix(), 0);
                android.opengl.Matrix.rotateM(controller.getMvpMatrix(), 0, mediaElement.angle, 0, 0, 1);
                videoSurfaceView.sendTexture(controller.getDecoder().getSurfaceTexture());
            } else {
                int videoHeight = (int) (videoRatio * width);
                int videoWidth = width;
                totalScaleX = (float) videoHeight / videoWidth * height / width;
                totalScaleY = (float) height / h;
                minVideoScaleX = totalScaleX;
                minVideoScaleY = 1;
                MediaRectUtils.FloatRect rect = MediaRectUtils.fitInside(width, height, videoRatio);
                ViewGroup.LayoutParams lp = videoSurfaceView.getLayoutParams();
                lp.width = (int) rect.width;
                lp.height = (int) rect.height;
                videoSurfaceView.setLayoutParams(lp);
                videoSurfaceView.setX(rect.x);
                videoSurfaceView.setY(rect.y);
                android.opengl.Matrix.setIdentityM(controller.getMvpMatrix(), 0);
                android.opengl.Matrix.rotateM(controller.getMvpMatrix(), 0, mediaElement.angle, 0, 0, 1);
                videoSurfaceView.sendTexture(controller.getDecoder().getSurfaceTexture());
            }
            saveLocation();
        }
        // The host is asked to save even when no player exists yet.
        if (editListener != null) {
            editListener.needSave();
        }
    }

    /**
     * Animates the MVP over 200 ms from scale 1 to the fitting scale on one axis, rebuilding
     * identity, scale and rotation on each frame and copying the result into videoPos. For a
     * 400x400 cell and 1080x1920 video the cell is wider, videoWidth is 225 and x scales from 1 to
     * 0.5625; for a 400x300 cell and 1920x1080 video y scales from 1 to 225/300 = 0.75.
     */
    public void setVideoCenter() {
        isCenter = true;
        if (controller != null) {
            float ratio = (float) width / height;
            float w = this.controller.getVideoWidth();
            float h = this.controller.getVideoHeight();
            if (mediaElement.angle == 90 || mediaElement.angle == 270) {
                w = this.controller.getVideoHeight();
                h = this.controller.getVideoWidth();
            }
            float videoRatio = w / h;
            if (ratio > videoRatio) {
                int videoWidth = (int) (videoRatio * width);
                totalScaleX = (float) videoWidth / width * height / width;
                totalScaleY = (float) height / h;
                ValueAnimator animator = ValueAnimator.ofFloat(1, totalScaleX);
                animator.setDuration(200);
                animator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
                    @Override
                    public void onAnimationUpdate(ValueAnimator animation) {
                        // The animated Float is read back through its string form.
                        float s = Float.parseFloat(animation.getAnimatedValue().toString());
                        android.opengl.Matrix.setIdentityM(controller.getMvpMatrix(), 0);
                        android.opengl.Matrix.scaleM(controller.getMvpMatrix(), 0, s, 1, 1);
                        android.opengl.Matrix.rotateM(controller.getMvpMatrix(), 0, mediaElement.angle, 0, 0, 1);
                        float[] videoPos = controller.getMvpMatrix();
                        System.arraycopy(videoPos, 0, mediaElement.videoPos, 0, controller.getMvpMatrix().length);
                        videoSurfaceView.sendTexture(controller.getDecoder().getSurfaceTexture());
                    }
                });
                animator.start();
            } else {
                int videoHeight = height;
                int videoWidth = (int) (h / w * width);
                totalScaleX = (float) width / w;
                totalScaleY = (float) videoWidth / videoHeight;
                ValueAnimator animator = ValueAnimator.ofFloat(1, totalScaleY);
                animator.setDuration(200);
                animator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
                    @Override
                    public void onAnimationUpdate(ValueAnimator animation) {
                        float s = Float.parseFloat(animation.getAnimatedValue().toString());
                        android.opengl.Matrix.setIdentityM(controller.getMvpMatrix(), 0);
                        android.opengl.Matrix.scaleM(controller.getMvpMatrix(), 0, 1, s, 1);
                        android.opengl.Matrix.rotateM(controller.getMvpMatrix(), 0, mediaElement.angle, 0, 0, 1);
                        float[] videoPos = controller.getMvpMatrix();
                        System.arraycopy(videoPos, 0, mediaElement.videoPos, 0, controller.getMvpMatrix().length);
                        videoSurfaceView.sendTexture(controller.getDecoder().getSurfaceTexture());
                    }
                });
                animator.start();
            }
        }
    }

    /**
     * Refreshes the minimums, then reports true if either MVP diagonal entry is at or below its
     * minimum. Otherwise it maps the corner that ends at the top right after rotation and the one
     * that ends at the bottom left, and returns true when the gaps they leave do not cancel. Only
     * multiples of 90 degrees select a corner; any other angle leaves result from an earlier call.
     * Needs a controller.
     */
    final boolean videoNeedBeCenterCrop() {
        initVideoMinScale();
        float[] videoPos = controller.getMvpMatrix();
        System.arraycopy(videoPos, 0, videoTemp, 0, videoTemp.length);
        if (videoTemp[0] <= minVideoScaleX || videoTemp[5] <= minVideoScaleY) {
            return true;
        }
        if (mediaElement.angle % 360 == 0) {
            android.opengl.Matrix.multiplyMV(result, 0, controller.getMvpMatrix(), 0, rightTop, 0);
        } else if (mediaElement.angle % 360 == 90) {
            android.opengl.Matrix.multiplyMV(result, 0, controller.getMvpMatrix(), 0, rightBottom, 0);
        } else if (mediaElement.angle % 360 == 180) {
            android.opengl.Matrix.multiplyMV(result, 0, controller.getMvpMatrix(), 0, leftBottom, 0);
        } else if (mediaElement.angle % 360 == 270) {
            android.opengl.Matrix.multiplyMV(result, 0, controller.getMvpMatrix(), 0, leftTop, 0);
        }
        // Positive when the top-right corner falls short of the +1 edge, i.e. a gap on the right
        // or top.
        float startX = Math.max(1 - result[0], 0);
        float startY = Math.max(1 - result[1], 0);
        if (mediaElement.angle % 360 == 0) {
            android.opengl.Matrix.multiplyMV(result, 0, controller.getMvpMatrix(), 0, leftBottom, 0);
        } else if (mediaElement.angle % 360 == 90) {
            android.opengl.Matrix.multiplyMV(result, 0, controller.getMvpMatrix(), 0, leftTop, 0);
        } else if (mediaElement.angle % 360 == 180) {
            android.opengl.Matrix.multiplyMV(result, 0, controller.getMvpMatrix(), 0, rightTop, 0);
        } else if (mediaElement.angle % 360 == 270) {
            android.opengl.Matrix.multiplyMV(result, 0, controller.getMvpMatrix(), 0, rightBottom, 0);
        }
        // Negative when the bottom-left corner falls short of -1. E.g. corners at x = 1.2 and -0.8
        // give startX 0 and endX -0.2, a sum of -0.2, so a gap exists.
        float endX = Math.min(-1 - result[0], 0);
        float endY = Math.min(-1 - result[1], 0);

        if (startX + endX != 0 || startY + endY != 0) {
            return true;
        }
        return false;
    }

    /**
     * Copies the MVP into videoTemp and, when either diagonal entry is at or below its minimum,
     * sets both entries of that copy to the minimums.
     */
    private void constraintVideoScale() {
        initVideoMinScale();
        System.arraycopy(controller.getMvpMatrix(), 0, videoTemp, 0, 16);
        if (videoTemp[0] <= minVideoScaleX || videoTemp[5] <= minVideoScaleY) {
            videoTemp[0] = minVideoScaleX;
            videoTemp[5] = minVideoScaleY;
        }
    }

    /**
     * Closes gaps after a pan or pinch using the same corner test as videoNeedBeCenterCrop. The
     * shift startX + endX is put in a translation that is multiplied on the left of the MVP, so it
     * acts in clip units after rotation and scale. E.g. top-right x 0.9 and bottom-left x -1.1
     * give startX 0.1 and endX 0, moving the right edge to exactly 1.
     */
    private void constraintVideoTranslation() {
        if (mediaElement.angle % 360 == 0) {
            android.opengl.Matrix.multiplyMV(result, 0, controller.getMvpMatrix(), 0, rightTop, 0);
        } else if (mediaElement.angle % 360 == 90) {
            android.opengl.Matrix.multiplyMV(result, 0, controller.getMvpMatrix(), 0, rightBottom, 0);
        } else if (mediaElement.angle % 360 == 180) {
            android.opengl.Matrix.multiplyMV(result, 0, controller.getMvpMatrix(), 0, leftBottom, 0);
        } else if (mediaElement.angle % 360 == 270) {
            android.opengl.Matrix.multiplyMV(result, 0, controller.getMvpMatrix(), 0, leftTop, 0);
        }
        float startX = Math.max(1 - result[0], 0);
        float startY = Math.max(1 - result[1], 0);

        if (mediaElement.angle % 360 == 0) {
            android.opengl.Matrix.multiplyMV(result, 0, controller.getMvpMatrix(), 0, leftBottom, 0);
        } else if (mediaElement.angle % 360 == 90) {
            android.opengl.Matrix.multiplyMV(result, 0, controller.getMvpMatrix(), 0, leftTop, 0);
        } else if (mediaElement.angle % 360 == 180) {
            android.opengl.Matrix.multiplyMV(result, 0, controller.getMvpMatrix(), 0, rightTop, 0);
        } else if (mediaElement.angle % 360 == 270) {
            android.opengl.Matrix.multiplyMV(result, 0, controller.getMvpMatrix(), 0, rightBottom, 0);
        }
        float endX = Math.min(-1 - result[0], 0);
        float endY = Math.min(-1 - result[1], 0);

        // Building translate times MVP in videoTemp2 and copying it back keeps the multiplication
        // from reading a matrix it is writing.
        android.opengl.Matrix.setIdentityM(videoTemp, 0);
        android.opengl.Matrix.translateM(videoTemp, 0, startX + endX, startY + endY, 0);
        android.opengl.Matrix.multiplyMM(videoTemp2, 0, videoTemp, 0, controller.getMvpMatrix(), 0);
        System.arraycopy(videoTemp2, 0, controller.getMvpMatrix(), 0, 16);
    }

    /**
     * Shows the add marker again after an export was abandoned; the image view background is also
     * kept transparent.
     */
    public void cancelExportPrepare() {
        if (imageView != null) {
            imageView.setBackgroundColor(Color.TRANSPARENT);
        }
        addFlag.setVisibility(VISIBLE);
    }

    /**
     * Hides the add marker so it is not captured in the export, and drops any export rect and
     * position from a previous run.
     */
    public void exportPrepare() {
        if (imageView != null) {
            imageView.setBackgroundColor(Color.TRANSPARENT);
        }
        addFlag.setVisibility(INVISIBLE);
        exportRect = null;
        exportPosition = null;
    }

    /**
     * Seeks to the clip start without changing playedTime or playing state.
     */
    public void seekToHead() {
        if (controller != null) {
            controller.seekTo(mediaElement.startTime, 0);
        }
    }

    /**
     * Mutates the shared LockState and posts it, so subscribers read locked at delivery time.
     */
    private void postViewPagerScrollEvent(boolean lock) {
        stateEvent.locked = lock;
        EventBus.getDefault().post(stateEvent);
    }

    public void stopSeekThread() {
        if (controller != null) {
            controller.pauseSyncLoop();
        }
    }

    public void launchSeekThread() {
        if (controller != null) {
            controller.startSyncLoop();
        }
    }

    /**
     * Plays from playedTime and pauses 100 ms later, leaving the surface on a decoded frame at
     * that position instead of just seeking.
     */
    public void seekToSkipBlack() {
        if (controller != null) {
            controller.play(playedTime, mediaElement.endTime);
            addFlag.postDelayed(new Runnable() {
                @Override
                public void run() {
                    pause();
                }
            }, 100);
        }
    }

    /**
     * Starts from the clip start only when idle, so an ongoing playback is not restarted.
     */
    public void playFromHead() {
        playedTime = mediaElement.startTime;
        if (controller != null) {
            if (!controller.isPlaying()) {
                controller.play(playedTime, mediaElement.endTime);
            }
        }
    }

    /**
     * Reattaches the controller as the surface's renderer, for when the surface needs it set
     * again.
     */
    public void resetRenderer() {
        if (videoSurfaceView != null) {
            if(controller!=null) {
                videoSurfaceView.setRenderer(controller);
            }
        }
    }

    public void pause() {
        if (controller == null) {
            return;
        }
        if (controller.isPlaying()) {
            controller.stopPlaying();
        }
    }

    /**
     * Toggles: stops when playing, else plays the trimmed range from playedTime.
     */
    public void play() {
        if (controller != null) {
            if (controller.isPlaying()) {
                controller.stopPlaying();
            } else {
                controller.play(playedTime, mediaElement.endTime);
            }
        }
    }

    /**
     * Rewinds playedTime and seeks to the start; stopPlaying is not called, so a running clip is
     * only repositioned.
     */
    public void stop() {
        playedTime = mediaElement.startTime;
        if (controller != null) {
            controller.seekTo(playedTime, 0);
        }
    }

    /**
     * Pauses first, releases the surface and then the player, and nulls the controller so later
     * video calls become no-ops. The surface reference is kept; callers that want it gone remove
     * it themselves.
     */
    public void release() {
        pause();
        if (videoSurfaceView != null) {
            videoSurfaceView.release();
        }
        if (controller != null) {
            controller.release();
            controller = null;
        }
    }

    public boolean isVideo() {
        return isVideo;
    }

    /**
     * Writes the frame's position, layout size and rotation, and those of the visible content
     * view, into the element and flags newCoordinate. On the next setMediaElement that flag makes
     * the image restore from these values before any other placement rule.
     */
    public void saveLocation() {
        //保存了新位置
        mediaElement.newCoordinate = true;
        mediaElement.outerX = getX();
        mediaElement.outerY = getY();
        mediaElement.outerWidth = getLayoutParams().width;
        mediaElement.outerHeight = getLayoutParams().height;
        mediaElement.outerRotation = getRotation();
        if (getDstView() != null) {
            mediaElement.innerX = getDstView().getX();
            mediaElement.innerY = getDstView().getY();
            mediaElement.innerWidth = getDstView().getLayoutParams().width;
            mediaElement.innerHeight = getDstView().getLayoutParams().height;
            mediaElement.innerRotation = getDstView().getRotation();
        }
    }

    /**
     * Detaches the content view before a swap without resetting the element or telling the
     * listener, unlike deleteAction. A removed image view is rebuilt by initImageView in the
     * following setContent; the cell size is refreshed so the marker and spinner recentre.
     */
    public void swapDelete() {
        width = getLayoutParams().width;
        height = getLayoutParams().height;
        if (isVideo) {
            release();
            if (videoSurfaceView != null) {
                removeView(videoSurfaceView);
                videoSurfaceView = null;
            }
            isVideo = false;
        } else {
            if (imageView != null) {
                removeView(imageView);
                imageView = null;
            }
        }
        updateAddFlagLocation();
        updateLoadingViewLocation();
    }

    /**
     * Clears the cell in order: stop playback, take the measured size, mark empty, release and
     * remove a video surface, reset the element, show the empty visuals and tell the listener. The
     * image view is only hidden, so it can be reused.
     */
    public void deleteAction() {
        pause();
        width = getWidth();
        height = getHeight();
        hasContent = false;
        if (imageView != null) {
            imageView.setVisibility(INVISIBLE);
        }
        if (isVideo) {
            release();
            if (videoSurfaceView != null) {
                removeView(videoSurfaceView);
                videoSurfaceView = null;
            }
            isVideo = false;
        }
        mediaElement.deleteReset();
        setViewVisible();
        if (editListener != null) {
            editListener.onEditDelete();
        }
        // A visible spinner means a video load was still pending, so it is hidden and
        // loadingFinish is sent for the abandoned load.
        if (loadingView.getVisibility() == View.VISIBLE) {
            loadingView.setVisibility(View.INVISIBLE);
            if (editListener != null) {
                editListener.loadingFinish();
            }
        }
        updateAddFlagLocation();
        updateLoadingViewLocation();
    }

    /**
     * Recentres the 40 px marker in the current cell size.
     */
    private void updateAddFlagLocation() {
        if (addFlag != null) {
            addFlag.setX(width / 2f - 20);
            addFlag.setY(height / 2f - 20);
        }
    }

    /**
     * Recentres the 100 px spinner in the current cell size.
     */
    private void updateLoadingViewLocation() {
        if (loadingView != null) {
            loadingView.setX(width / 2f - 50);
            loadingView.setY(height / 2f - 50);
        }
    }

    public void setAutoPlay(boolean autoPlay) {
        this.autoPlay = autoPlay;
    }

    /**
     * Hiding the border on a filled cell turns on drag mode, in which this view refuses touches;
     * content can be panned or pinched only while its border shows.
     */
    public void showControView(boolean show) {
        if (borderView != null) {
            borderView.setVisibility(show ? VISIBLE : INVISIBLE);
        }
        if (!show && hasContent) {
            isDragEditView = true;
        } else {
            isDragEditView = false;
        }
    }

    /**
     * Shortcut without a completion listener.
     */
    public void setContent(boolean isVideo, String srcPath, String useImage, int maxZ, boolean hasAnim) {
        setContent(isVideo, srcPath, useImage, maxZ, hasAnim, null);
    }

    /**
     * Loads new content into this cell, as used by swapMediaContent. Videos go through initPlayer
     * without autoplay. Images are decoded off the UI thread, then setImage runs on the UI thread;
     * on failure the image view is removed, otherwise the image is center-cropped unless hasAnim
     * is set and the buttons are raised above the content.
     */
    public void setContent(boolean isVideo, String srcPath, String useImage, int maxZ, boolean hasAnim, PlayerInitCompleteListener listener) {
        this.isVideo = isVideo;
        initImageView();
        if (isVideo) {
            hasContent = true;
            initPlayer(srcPath, maxZ, false, listener);
        } else {
            hasContent = true;
            imageView.setVisibility(VISIBLE);
            ThreadUtils.runBackground(() -> {
                bitmap = getBitmap(srcPath, useImage);
                ThreadUtils.runOnUiThread(() -> {
                    if (!setImage(srcPath, useImage)) {
                        if (imageView != null) {
                            removeView(imageView);
                            imageView = null;
                        }
                        return;
                    }
                    if (!hasAnim) {
                        setImageCenterCrop();
                    }
                    setViewVisible();
                    bringChildToFront(deleteBtn);
                    bringChildToFront(editBtn);
                    bringChildToFront(soundBtn);
                });
            });
        }
    }

    /**
     * Returns the screenshot copy, not the view that shows the content.
     */
    public ImageView getImageView() {
        return screenShotImageView;
    }

    public void scaleVideoSurfaceView(float scaleX) {

    }

    /**
     * Pans and pinches the video by editing the player's MVP matrix in clip space and redrawing;
     * every event ends by copying the MVP into mediaElement.videoPos. Ignores everything until a
     * player exists.
     */
    private OnTouchListener videoSurfaceTouchListener = new OnTouchListener() {
        @Override
        public boolean onTouch(View v, MotionEvent event) {
            if (controller == null) {
                return false;
            }
            float x = event.getX();
            float y = event.getY();

            if (event.getActionMasked() == MotionEvent.ACTION_DOWN) {
                if (isBorderShow()) {
                    postViewPagerScrollEvent(true);
                }
                isMove = false;
                isTwoFinger = false;
                isDoubleClick = false;
                startX = event.getX();
                startY = event.getY();
            } else if (event.getActionMasked() == MotionEvent.ACTION_POINTER_DOWN) {
                prevX2 = event.getX(1);
                prevY2 = event.getY(1);
            } else if (event.getActionMasked() == MotionEvent.ACTION_MOVE) {
                // Pinch: finger centres are taken relative to the frame position, the zoom is
                // tested on a copy of the MVP, applied with the centre movement as a translation,
                // and the edges are then clamped.
                if (event.getPointerCount() > 1) {
                    isTwoFinger = true;
                    float x2 = event.getX(1);
                    float y2 = event.getY(1);

                    float mPrevCenterX = (prevX1 + prevX2) / 2 - getX();
                    float mPrevCenterY = (prevY1 + prevY2) / 2 - getY();
                    float mCurrentCenterX = (x + x2) / 2 - getX();
                    float mCurrentCenterY = (y + y2) / 2 - getY();
                    float distance = distance(prevX1, prevY1, prevX2, prevY2);
                    float zoom = distance(x, y, x2, y2) / distance;
                    if (!hasInitVideoScale) {
                        initVideoMinScale();
                    }
                    System.arraycopy(controller.getMvpMatrix(), 0, videoTemp, 0, videoTemp.length);
                    android.opengl.Matrix.scaleM(videoTemp, 0, zoom, zoom, 1);
                    // A zoom that would bring either diagonal entry to or below its minimum
                    // becomes 1, so the matrix still takes the translation but no scale.
                    if (videoTemp[0] <= minVideoScaleX || videoTemp[5] <= minVideoScaleY) {
                        zoom = 1;
                    }
                    totalScaleX *= zoom;
                    totalScaleY *= zoom;
                    android.opengl.Matrix.scaleM(controller.getMvpMatrix(), 0, zoom, zoom, 1f);
                    // The centre movement is divided by the cell size to get clip-ish units;
                    // translateM multiplies on the right, so the shift is in the matrix's local
                    // units before scale and rotation.
                    android.opengl.Matrix.translateM(controller.getMvpMatrix(), 0, -((mCurrentCenterX - mPrevCenterX) / width), -((mCurrentCenterY - mPrevCenterY) / height), 0);
                    constraintVideoTranslation();
                    videoSurfaceView.sendTexture(controller.getDecoder().getSurfaceTexture());
                    prevX2 = x2;
                    prevY2 = y2;
                } else {
                    if (event.getPointerId(0) == touch1Id) {
                        if (Math.abs(x - startX) > FLIP_DISTANCE || Math.abs(y - startY) > FLIP_DISTANCE) {
                            isMove = true;
                        }
                        float curX = x;
                        float curY = y;
                        // Pixel delta is converted to local matrix units by dividing by the zoomed
                        // cell size; y is negated because screen y grows downward and GL y upward.
                        // E.g. 40 px on a 400 px cell at zoom 1 gives 0.1.
                        float offsetX = (curX - prevX1) / (totalScaleX * width);
                        float offsetY = -(curY - prevY1) / (totalScaleY * height);

                        // translateM applies after the rotation already in the matrix, so the
                        // offset is turned back into the video's local axes; at 90 degrees (x, y)
                        // becomes (y, -x), at 180 both are negated.
                        if (mediaElement.angle == 90) {
                            float oldOffsetX = offsetX;
                            offsetX = offsetY;
                            offsetY = -oldOffsetX;
                        } else if (mediaElement.angle == 180) {
                            offsetX = -offsetX;
                            offsetY = -offsetY;
                        } else if (mediaElement.angle == 270) {
                            float oldOffsetX = offsetX;
                            offsetX = -offsetY;
                            offsetY = oldOffsetX;
                        }

                        android.opengl.Matrix.translateM(controller.getMvpMatrix(), 0, offsetX, offsetY, 0);
                        constraintVideoTranslation();
                        videoSurfaceView.sendTexture(controller.getDecoder().getSurfaceTexture());
                    }
                }
                if (editListener != null) {
                    editListener.needSave();
                }
            } else if (event.getActionMasked() == MotionEvent.ACTION_UP) {
                if (!isTwoFinger) {
                    // A first tap that did not drag schedules onEditViewClick(true) after 250 ms;
                    // a second tap within 200 ms sets isDoubleClick and that pending click is
                    // dropped.
                    long currentTime = System.currentTimeMillis();
                    if (currentTime - lastClickTime > 200) {
                        if (!isMove) {
                            if (editListener != null) {
                                ThreadUtils.runOnUiThreadDelayed(new Runnable() {
                                    @Override
                                    public void run() {
                                        if (isDoubleClick) {
                                            return;
                                        }
                                        editListener.onEditViewClick(true, ImageEditView.this);
                                    }
                                }, 250);
                            }
                        }
                    } else {
                        // A double tap shows the border, turning off drag mode so the content can
                        // be edited.
                        isDoubleClick = true;
                        if (!isBorderShow()) {
                            showControView(true);
                        }
                        if (!isMove) {
                            if (editListener != null) {
                            }
                        }
                    }
                    lastClickTime = currentTime;
                }
                postViewPagerScrollEvent(false);
            } else if (event.getActionMasked() == MotionEvent.ACTION_CANCEL) {
                postViewPagerScrollEvent(false);
            }
            prevX1 = x;
            prevY1 = y;
            touch1Id = event.getPointerId(0);

            // Persists the video placement after every event.
            System.arraycopy(controller.getMvpMatrix(), 0, mediaElement.videoPos, 0, controller.getMvpMatrix().length);
            return true;
        }
    };

    /**
     * Image counterpart of the video listener working on tempMatrix in pixels. Pinch scales about
     * the current finger centre and then follows the centre's movement; single-finger drags use
     * raw deltas; both are clamped so the bitmap keeps covering the cell.
     */
    private OnTouchListener imageViewTouchListener = new OnTouchListener() {
        @Override
        public boolean onTouch(View v, MotionEvent event) {
            float x = event.getX();
            float y = event.getY();
            float rawX = event.getRawX();
            float rawY = event.getRawY();
            if (event.getActionMasked() == MotionEvent.ACTION_DOWN) {
                if (isBorderShow()) {
                    postViewPagerScrollEvent(true);
                }
                startX = event.getX();
                startY = event.getY();

                isMove = false;
                isTwoFinger = false;
                isDoubleClick = false;
            } else if (event.getActionMasked() == MotionEvent.ACTION_POINTER_DOWN) {
                prevX2 = event.getX(1);
                prevY2 = event.getY(1);
            } else if (event.getActionMasked() == MotionEvent.ACTION_MOVE) {
                if (event.getPointerCount() > 1) {
                    isTwoFinger = true;
                    float x2 = event.getX(1);
                    float y2 = event.getY(1);
                    float mPrevCenterX = (prevX1 + prevX2) / 2;
                    float mPrevCenterY = (prevY1 + prevY2) / 2;
                    float mCurrentCenterX = (x + x2) / 2;
                    float mCurrentCenterY = (y + y2) / 2;
                    float distance = distance(prevX1, prevY1, prevX2, prevY2);
                    float zoom = distance(x, y, x2, y2) / distance;
                    if (centerCropRect == null) {
                        initCenterCropRect();
                    }

                    // The zoom is first tried on a copy so a rejected step leaves tempMatrix
                    // unchanged.
                    tempMatrix.getValues(temp);
                    matrix.reset();
                    matrix.setValues(temp);
                    matrix.postScale(zoom, zoom, mCurrentCenterX, mCurrentCenterY);
                    matrix.getValues(temp);
                    if (temp[0] <= minScaleX || temp[4] <= minScaleY) {
                        zoom = 1;
                    }
                    tempMatrix.postScale(zoom, zoom, mCurrentCenterX, mCurrentCenterY);
                    float translateX = mCurrentCenterX - mPrevCenterX;
                    float translateY = mCurrentCenterY - mPrevCenterY;
                    tempMatrix.postTranslate(translateX, translateY);
                    constraintImageTranslation();
                    ViewGroup.LayoutParams params = imageView.getLayoutParams();
                    params.width *= zoom;
                    params.height *= zoom;
                    setLayoutParams(params);
                    imageView.setX(getX() + mCurrentCenterX - mPrevCenterX);
                    imageView.setY(getY() + mCurrentCenterY - mPrevCenterY);
                    prevX2 = x2;
                    prevY2 = y2;
                    if (editListener != null && hasContent) {
                        editListener.needSave();
                    }
                } else {
                    if (event.getPointerId(0) == touch1Id) {
                        if (Math.abs(x - startX) > FLIP_DISTANCE || Math.abs(y - startY) > FLIP_DISTANCE) {
                            isMove = true;
                        }
                        if (centerCropRect == null) {
                            initCenterCropRect();
                        }
                        float offsetX = rawX - lastRawX;
                        float offsetY = rawY - lastRawY;
                        tempMatrix.postTranslate(offsetX, offsetY);
                        constraintImageTranslation();
                        imageView.setX(getX() + offsetX);
                        imageView.setY(getY() + offsetY);
                    }
                }
                if (editListener != null) {
                    editListener.needSave();
                }
            } else if (event.getActionMasked() == MotionEvent.ACTION_UP) {
                if (!isTwoFinger) {
                    long currentTime = System.currentTimeMillis();
                    // Unlike the video listener, the first tap is dispatched at once, so a double
                    // tap sends onEditViewClick(true) and then onEditViewClick(false) and shows
                    // the border.
                    if (currentTime - lastClickTime > 200) {
                        if (!hasContent) {
                            if (editListener != null) {
                                editListener.onSelect(ImageEditView.this);
                            }
                        } else {
                            if (!isMove) {
                                if (editListener != null) {
                                    editListener.onEditViewClick(true, ImageEditView.this);
                                }
                            }
                        }
                    } else {
                        isDoubleClick = true;
                        if (!isBorderShow()) {
                            showControView(true);
                        }
                        if (!isMove) {
                            if (editListener != null) {
                                editListener.onEditViewClick(false, ImageEditView.this);
                            }
                        }
                    }
                    lastClickTime = currentTime;
                }
                postViewPagerScrollEvent(false);
            } else if (event.getActionMasked() == MotionEvent.ACTION_CANCEL) {
                postViewPagerScrollEvent(false);
            }
            prevX1 = x;
            prevY1 = y;
            lastRawX = rawX;
            lastRawY = rawY;
            touch1Id = event.getPointerId(0);
            tempMatrix.getValues(mediaElement.imagePos);
            return true;
        }
    };

    /**
     * Swaps the screenshot copy in for the live content view; invalidate makes it redraw with its
     * current image.
     */
    public void showScreenShotImageView() {
        if (screenShotImageView != null) {
            if (isVideo()) {
                screenShotImageView.setVisibility(View.VISIBLE);
                if (videoSurfaceView != null) {
                    videoSurfaceView.setVisibility(INVISIBLE);
                }
            } else {
                screenShotImageView.setVisibility(View.VISIBLE);
                if (imageView != null) {
                    imageView.setVisibility(View.INVISIBLE);
                }
            }
            screenShotImageView.invalidate();
        }
    }

    /**
     * Reverses showScreenShotImageView, bringing back the surface or image view.
     */
    public void showOriginView() {
        if (screenShotImageView != null) {
            if (isVideo()) {
                screenShotImageView.setVisibility(INVISIBLE);
                if (videoSurfaceView != null) {
                    videoSurfaceView.setVisibility(View.VISIBLE);
                }
            } else {
                screenShotImageView.setVisibility(INVISIBLE);
                if (imageView != null) {
                    imageView.setVisibility(View.VISIBLE);
                }
            }
        }
    }

    /**
     * Same action as the sound button, for callers outside this view.
     */
    public void soundClick() {
        setSilent();
        if (editListener != null) {
            editListener.onSoundBtnAction(soundBtn.isSelected());
        }
    }

    /**
     * Flips the element's audio flag, the button's selected state and the player's mute together;
     * without a player nothing changes, so the three stay in step.
     */
    public void setSilent() {
        if (controller != null) {
            mediaElement.hasAudio = !mediaElement.hasAudio;
            soundBtn.setSelected(!soundBtn.isSelected());
            controller.toggleMute();
        }
    }

    /**
     * Stored even without a player, so getClearColor reflects it; with a player the override is
     * applied and the frame redrawn.
     */
    public void setClearColor(int clearColor) {
        this.clearColor = clearColor;
        if (controller != null) {
            controller.setColorOverride(clearColor);
            if (videoSurfaceView != null) {
                videoSurfaceView.sendTexture(controller.getDecoder().getSurfaceTexture());
            }
        }
    }

    public String getImageSrcPath() {
        return mediaElement.srcImage;
    }

    public String getVideoPath() {
        return mediaElement.videoPath;
    }

    public VideoTextureView getVideoSurfaceView() {
        return videoSurfaceView;
    }

    public Bitmap getMaskBitmap() {
        return maskBitmap;
    }

    /**
     * Blocks the caller until a capture posted to the render thread has run. Without a player or
     * surface it returns whatever the last capture left (null at first); an interrupt returns
     * null.
     */
    public Bitmap getCurrentVideoFrameBitmap() {
        CountDownLatch countDownLatch = new CountDownLatch(1);
        if (controller != null && videoSurfaceView != null) {
            videoSurfaceView.runOnRenderThread(() -> {
                currentVideoFrameBitmap = controller.captureBitmapWithOverlay();
                countDownLatch.countDown();
            });
        } else {
            countDownLatch.countDown();
        }
        try {
            countDownLatch.await();
        } catch (InterruptedException e) {
            return null;
        }
        return currentVideoFrameBitmap;
    }

    /**
     * Same blocking capture, but using captureBitmap, which omits the overlay used by the blended
     * variant.
     */
    public Bitmap getCurrentVideoFrameNoBlendMaskBitmap() {
        CountDownLatch countDownLatch = new CountDownLatch(1);
        if (controller != null && videoSurfaceView != null) {
            videoSurfaceView.runOnRenderThread(() -> {
                currentVideoFrameNoBlendMaskBitmap = controller.captureBitmap();
                countDownLatch.countDown();
            });
        } else {
            countDownLatch.countDown();
        }
        try {
            countDownLatch.await();
        } catch (InterruptedException e) {
            return null;
        }
        return currentVideoFrameNoBlendMaskBitmap;
    }

    public MediaElement getMediaElement() {
        return mediaElement;
    }

    public VideoPlayer2 getController() {
        return controller;
    }

    /**
     * False when no player exists, whatever the media file holds.
     */
    public boolean isVideoHasAudio() {
        if (controller != null) {
            return controller.hasAudioTrack();
        }
        return false;
    }

    public void setEditListener(ImageEditListener editListener) {
        this.editListener = editListener;
    }

    /**
     * Lets the host seed the double-tap timer, e.g. so the next tap is not taken as a second tap.
     */
    public void setLastClickTime(long lastClickTime) {
        this.lastClickTime = lastClickTime;
    }

    public void setPlayCallback(PlayCallback playCallback) {
        this.playCallback = playCallback;
    }

    public void setPreview(boolean preview) {
        isPreview = preview;
    }

    /**
     * Shortcut for a cell that is not part of a multi-card edit.
     */
    public void setMediaElement(int width, int height, MediaElement mediaElement, float scale, boolean hasAnim, boolean isWork) {
        setMediaElement(width, height, mediaElement, scale, hasAnim, isWork, false);
    }

    /**
     * Re-applies the element's filter and colour settings to a live player. The filter is set only
     * when its lookup asset reports SUCCESS and a LUT path exists; otherwise the previous filter
     * stays. Curves and adjustments are pushed to the screen renderer when there is one. The video
     * is re-cropped unless only is true and the cell already has content.
     */
    public void updateVideoParams(boolean only) {
        if (controller == null) {
            return;
        }
        FilterList.Filter filter = TemplateManager.getInstance().getFilterByName(mediaElement.filterName);
        if (filter != null) {
            DownloadTask2 task = new DownloadTask2("dynamic/filter_en/", filter.lookUpImg);
            if (ResManager.getInstance().downloadWidget(task) == DownloadState.SUCCESS) {
                if (!TextUtils.isEmpty(filter.getLutImgPath())) {
                    controller.setFilter(filter);
                }
            }
        }
        ColorGradeFilter screenFilter = controller.getScreenRenderer();
        if (screenFilter != null) {
            OKCurvesValue values = new OKCurvesValue();
            OKCurvesValue redValues = new OKCurvesValue();
            OKCurvesValue greenValues = new OKCurvesValue();
            OKCurvesValue blueValues = new OKCurvesValue();
            values.setValues(mediaElement.allValues);
            redValues.setValues(mediaElement.redValues);
            greenValues.setValues(mediaElement.greenValues);
            blueValues.setValues(mediaElement.blueValues);
            screenFilter.setRgbCurveValues(values.getCacheDataPoints());
            screenFilter.setRedCurveValues(redValues.getCacheDataPoints());
            screenFilter.setGreenCurveValues(greenValues.getCacheDataPoints());
            screenFilter.setBlueCurveValues(blueValues.getCacheDataPoints());
            screenFilter.setExposure(mediaElement.exposureVlaue);
            screenFilter.setContrast(mediaElement.contrastValue);
            screenFilter.setSaturation(mediaElement.saturationValue);
            screenFilter.setTemperature(mediaElement.seWenValue);
            screenFilter.setTint(mediaElement.seDiaoValue);
            screenFilter.setVignetteStart(mediaElement.vignetteValue);
            screenFilter.setHighlights(mediaElement.gaoGuangValue);
            screenFilter.setShadows(mediaElement.yinYingValue);
            screenFilter.setBrightness(mediaElement.liangDuValue);
            screenFilter.setAmbiance(mediaElement.fenWeiValue);
            screenFilter.setGrain(mediaElement.keliValue);
        }
        if (!only || !hasContent) {
            setVideoCenterCrop();
        }
    }

    /**
     * Main entry: builds the child views in order, then loads content. Images are decoded off the
     * UI thread and placed by the first rule that holds: saved coordinates (newCoordinate), center
     * crop when hasAnim, first-time centring when the element's scale is at least -1 and the
     * passed scale is negative, else the stored imagePos (all zeros centres it). Videos get a
     * filter name from filterPos if needed and show only the cover in multi-card edit, otherwise
     * start the player with autoplay unless hasAnim.
     */
    public void setMediaElement(int width, int height, MediaElement mediaElement, float scale, boolean hasAnim, boolean isWork, boolean isMultiCardEdit) {
        this.mediaElement = mediaElement;
        this.width = width;
        this.height = height;
        this.isWork = isWork;
        this.isMultiCardEdit = isMultiCardEdit;

        // Runs before initImageView because that method hands maskBitmap to the image views.
        initBlendImageView();

        setBackgroundColor(0xFFF2F2F2);
        initEmptyView();
        initIconView();
        setIconLocation();
        initImageView();
        initLoadingView();
        setViewVisible();

        if (mediaElement != null) {
            if (!TextUtils.isEmpty(mediaElement.useImage) && FileUtil.fileExists(mediaElement.useImage)) {
                hasContent = true;
                ThreadUtils.runBackground(() -> {
                    bitmap = getBitmap(mediaElement.srcImage, mediaElement.useImage);
                    ThreadUtils.runOnUiThread(() -> {
                        float usedScale = scale;
                        if (!setImage(mediaElement.srcImage, mediaElement.useImage)) {
                            if (imageView != null) {
                                removeView(imageView);
                                imageView = null;
                            }
                        } else if (mediaElement.newCoordinate) {
                            // !(usedScale > 0) also catches NaN, so a zero, negative or NaN scale
                            // falls back to 1.
                            if (!(usedScale > 0)) {
                                usedScale = 1;
                            }
                            ViewGroup.LayoutParams lp = imageView.getLayoutParams();
                            // Saved inner geometry is scaled to this cell; e.g. innerWidth 300 at
                            // scale 1.5 gives 450 px.
                            lp.width = (int) (mediaElement.innerWidth * usedScale);
                            lp.height = (int) (mediaElement.innerHeight * usedScale);
                            imageView.setLayoutParams(lp);
                            imageView.setRotation(mediaElement.innerRotation);
                            imageView.setX(mediaElement.innerX * usedScale);
                            imageView.setY(mediaElement.innerY * usedScale);
                            updateImageViewLocation();
                        } else if (hasAnim) {
                            setImageCenterCrop();
                        } else if (mediaElement.scale >= -1 && usedScale < 0) {
                            setImageCenter();
                            // -100 makes the scale >= -1 test fail next time, so the first-time
                            // centring happens once.
                            mediaElement.scale = -100;
                        } else {
                            if (mediaElement.imagePos != null) {
                                boolean allZero = true;
                                for (float f : mediaElement.imagePos) {
                                    if (f != 0) {
                                        allZero = false;
                                        break;
                                    }
                                }
                                if (allZero) {
                                    //全是0的情况就进行居中处理
                                    setImageCenter();
                                } else {
                                    setScale(mediaElement.imagePos, usedScale);
                                }
                            }
                        }
                        // Posted after placement on the image path, and at once when the element
                        // has no usable content.
                        EventBus.getDefault().post(new TrackMarker());
                        showControView(false);
                    });
                });
            } else if (!TextUtils.isEmpty(mediaElement.videoPath) && FileUtil.fileExists(mediaElement.videoPath)) {
                if (TextUtils.isEmpty(mediaElement.filterName)) {
                    if (mediaElement.filterPos >= 0) {
                        mediaElement.filterName = TemplateManager.getInstance().getFilters().get(mediaElement.filterPos).name;
                    }
                }
                isVideo = true;
                if (isMultiCardEdit) {
                    Glide.with(context).load(mediaElement.videoCoverPath).into(imageView);
                    imageView.setVisibility(View.VISIBLE);
                } else {
                    initPlayer(mediaElement.videoPath, mediaElement.maxZ, !hasAnim, null);
                }
                hasContent = true;
            } else {
                EventBus.getDefault().post(new TrackMarker());
            }
        }

        showControView(false);
    }

    /**
     * Same as the seven-argument form, except the image is decoded and placed synchronously on the
     * calling thread, and hasContent is not set before setImage, so setImage's first-load center
     * crop may run before the placement rules.
     */
    public void setMediaElement(int width, int height, MediaElement mediaElement, float scale, boolean hasAnim, boolean isWork, boolean isMultiCardEdit, boolean isCrop) {
        this.mediaElement = mediaElement;
        this.width = width;
        this.height = height;
        this.isWork = isWork;
        this.isMultiCardEdit = isMultiCardEdit;

        initBlendImageView();

        setBackgroundColor(0xFFF2F2F2);
        initEmptyView();
        initIconView();
        setIconLocation();
        initImageView();
        initLoadingView();
        setViewVisible();

        if (mediaElement != null) {
            if (!TextUtils.isEmpty(mediaElement.useImage) && FileUtil.fileExists(mediaElement.useImage)) {
                bitmap = getBitmap(mediaElement.srcImage, mediaElement.useImage);
                if (!setImage(mediaElement.srcImage, mediaElement.useImage)) {
                    if (imageView != null) {
                        removeView(imageView);
                        imageView = null;
                    }
                } else if (mediaElement.newCoordinate) {
                    if (!(scale > 0)) {
                        scale = 1;
                    }
                    ViewGroup.LayoutParams lp = imageView.getLayoutParams();
                    lp.width = (int) (mediaElement.innerWidth * scale);
                    lp.height = (int) (mediaElement.innerHeight * scale);
                    imageView.setLayoutParams(lp);
                    imageView.setRotation(mediaElement.innerRotation);
                    imageView.setX(mediaElement.innerX * scale);
                    imageView.setY(mediaElement.innerY * scale);
                    updateImageViewLocation();
                } else if (hasAnim) {
                    setImageCenterCrop();
                } else if (mediaElement.scale >= -1 && scale < 0) {
                    setImageCenter();
                    mediaElement.scale = -100;
                } else {
                    if (mediaElement.imagePos != null) {
                        boolean allZero = true;
                        for (float f : mediaElement.imagePos) {
                            if (f != 0) {
                                allZero = false;
                                break;
                            }
                        }
                        if (allZero) {
                            //全是0的情况就进行居中处理
                            setImageCenter();
                        } else {
                            setScale(mediaElement.imagePos, scale);
                        }
                    }
                }
                EventBus.getDefault().post(new TrackMarker());
                showControView(false);
            } else if (!TextUtils.isEmpty(mediaElement.videoPath) && FileUtil.fileExists(mediaElement.videoPath)) {
                if (TextUtils.isEmpty(mediaElement.filterName)) {
                    if (mediaElement.filterPos >= 0) {
                        mediaElement.filterName = TemplateManager.getInstance().getFilters().get(mediaElement.filterPos).name;
                    }
                }
                isVideo = true;
                if (isMultiCardEdit) {
                    Glide.with(context).load(mediaElement.videoCoverPath).into(imageView);
                    imageView.setVisibility(View.VISIBLE);
                } else {
                    initPlayer(mediaElement.videoPath, mediaElement.maxZ, !hasAnim, null);
                }
                hasContent = true;
            } else {
                EventBus.getDefault().post(new TrackMarker());
            }
        }

        showControView(false);
    }

    /**
     * Swaps only the element reference; no views are rebuilt and no content is loaded.
     */
    public void setMediaElement(MediaElement mediaElement) {
        this.mediaElement = mediaElement;
    }

    /**
     * Sizes the border to the frame plus CORNER_RADIUS on every side, copies the frame's rotation
     * and offsets it by outX and outY; a 400x300 frame with radius 20 gets a 440x340 border at x -
     * 20.
     */
    public void updateBorderLocation(float outX, float outY) {
        if (borderView != null) {
            int offset = ImageEditBorderView.CORNER_RADIUS;
            ViewGroup.LayoutParams lp = borderView.getLayoutParams();
            lp.width = getLayoutParams().width + 2 * offset;
            lp.height = getLayoutParams().height + 2 * offset;
            borderView.setLayoutParams(lp);
            borderView.setRotation(getRotation());
            borderView.setX(getX() - offset + outX);
            borderView.setY(getY() - offset + outY);
        }
    }

    /**
     * Copies size, rotation and position of the visible content view onto the screenshot copy, so
     * swapping them shows no jump.
     */
    public void updateImageViewLocation() {
        if (isVideo()) {
            if (videoSurfaceView != null) {
                ViewGroup.LayoutParams lp = screenShotImageView.getLayoutParams();
                lp.width = videoSurfaceView.getLayoutParams().width;
                lp.height = videoSurfaceView.getLayoutParams().height;
                screenShotImageView.setLayoutParams(lp);
                screenShotImageView.setRotation(videoSurfaceView.getRotation());
                screenShotImageView.setX(videoSurfaceView.getX());
                screenShotImageView.setY(videoSurfaceView.getY());
            }
        } else {
            if (imageView != null) {
                if (screenShotImageView != null) {
                    ViewGroup.LayoutParams lp = screenShotImageView.getLayoutParams();
                    lp.width = imageView.getLayoutParams().width;
                    lp.height = imageView.getLayoutParams().height;
                    screenShotImageView.setLayoutParams(lp);
                    screenShotImageView.setRotation(imageView.getRotation());
                    screenShotImageView.setX(imageView.getX());
                    screenShotImageView.setY(imageView.getY());
                }
            }
        }
    }

    /**
     * Keeps the stretched mask the same size as the frame after a resize.
     */
    public void updateBlendImageViewLocation() {
        if (blendBlankImageView != null) {
            ViewGroup.LayoutParams lp = blendBlankImageView.getLayoutParams();
            lp.width = getLayoutParams().width;
            lp.height = getLayoutParams().height;
            blendBlankImageView.setLayoutParams(lp);
        }
    }

    /**
     * The view that shows the content: the surface for videos, the image view otherwise; may be
     * null after deletion or release.
     */
    public View getDstView() {
        return isVideo() ? videoSurfaceView : imageView;
    }

    public boolean isBorderShow() {
        return borderView != null && borderView.getVisibility() == VISIBLE;
    }

    /**
     * Wires the border gestures to this frame: onDown snapshots sizes and rotated corners, the
     * handle callbacks resize and refit content, translation and rotation move the frame, and onUp
     * resyncs, saves and resumes video.
     */
    public void setBorderView(ImageEditBorderView borderView) {
        this.borderView = borderView;
        if (borderView != null) {
            borderView.setCallback(new ImageEditBorderView.Callback() {
                @Override
                public void onDown() {
                    if (isVideo()) {
                        pause();
                    }
                    ViewGroup.LayoutParams lastParams;
                    if (isVideo()) {
                        lastParams = videoSurfaceView.getLayoutParams();
                    } else {
                        lastParams = imageView.getLayoutParams();
                    }
                    lastImageWidth = lastParams.width;
                    lastImageHeight = lastParams.height;
                    downImageWidth = lastParams.width;
                    downImageHeight = lastParams.height;

                    downWidth = getLayoutParams().width;
                    downHeight = getLayoutParams().height;

                    // The four frame corners rotated about the frame centre by the current
                    // rotation, in parent coordinates; each handle later keeps the corner opposite
                    // it at the position recorded here.
                    float[] rectCenter = {getX() + getWidth() / 2f, getY() + getHeight() / 2f};
                    downRealLeftTop = GeometryUtils.rotatePointAroundPivot(new float[]{getX(), getY()}, rectCenter, getRotation());
                    downRealRightBottom = GeometryUtils.rotatePointAroundPivot(new float[]{getX() + getWidth(), getY() + getHeight()}, rectCenter, getRotation());
                    downRealLeftBottom = GeometryUtils.rotatePointAroundPivot(new float[]{getX(), getY() + getHeight()}, rectCenter, getRotation());
                    downRealRightTop = GeometryUtils.rotatePointAroundPivot(new float[]{getX() + getWidth(), getY()}, rectCenter, getRotation());
                }

                @Override
                public void onClick() {
                    if (editListener != null) {
                        editListener.onEditViewClick(true, ImageEditView.this);
                    }
                }

                @Override
                public void onDoubleClick() {
                    if (editListener != null) {
                        editListener.onCrop(ImageEditView.this);
                    }
                }

                @Override
                public void onRotation(float angle) {
                    setRotation(getRotation() + angle);
                }

                @Override
                public void onTranslation(float offsetX, float offsetY) {
                    setX(getX() + offsetX);
                    setY(getY() + offsetY);
                }

                // Grows or shrinks the frame symmetrically about its centre; e.g. width 400
                // growing by 20 moves x left by 10. The content view is scaled with it.
                @Override
                public void onZoom(float offsetX, float offsetY) {
                    ViewGroup.LayoutParams lp = getLayoutParams();
                    int w = lp.width;
                    int h = lp.height;
                    int newWidth = (int) (w + offsetX);
                    int newHeight = (int) (h + offsetY);

                    // Once either side reaches MAX_LENGTH, a step that widens the frame is
                    // dropped.
                    if (newWidth >= MAX_LENGTH || newHeight >= MAX_LENGTH) {
                        if (newWidth > w) {
                            return;
                        }
                    }
                    lp.width = newWidth;
                    lp.height = newHeight;
                    setLayoutParams(lp);
                    setX(getX() - (lp.width - w) / 2f);
                    setY(getY() - (lp.height - h) / 2f);
                    zoomInnerView();
                    updateBlendImageViewLocation();
                }

                @Override
                public void onTop(float offsetX, float offsetY) {
                    moveHandleTop(offsetX, offsetY);
                    updateBlendImageViewLocation();
                }

                @Override
                public void onBottom(float offsetX, float offsetY) {
                    moveHandleBottom(offsetX, offsetY);
                    updateBlendImageViewLocation();
                }

                @Override
                public void onLeft(float offsetX, float offsetY) {
                    moveHandleLeft(offsetX, offsetY);
                    updateBlendImageViewLocation();
                }

                @Override
                public void onRight(float offsetX, float offsetY) {
                    moveHandleRight(offsetX, offsetY);
                    updateBlendImageViewLocation();
                }

                @Override
                public void onLeftBottom(float offsetX, float offsetY) {
                    moveHandleLeftBottom(offsetX, offsetY);
                    updateBlendImageViewLocation();
                }

                @Override
                public void onRightBottom(float offsetX, float offsetY) {
                    moveHandleRightBottom(offsetX, offsetY);
                    updateBlendImageViewLocation();
                }

                @Override
                public void onRightTop(float offsetX, float offsetY) {
                    moveHandleRightTop(offsetX, offsetY);
                    updateBlendImageViewLocation();
                }

                @Override
                public void onLeftTop(float offsetX, float offsetY) {
                    moveHandleLeftTop(offsetX, offsetY);
                    updateBlendImageViewLocation();
                }

                @Override
                public void onUp() {
                    // The border is the frame's sibling, so no offset lines it up.
                    updateBorderLocation(0, 0);
                    if (editListener != null) {
                        editListener.needSave();
                    }
                    // onDown paused the video and play() toggles, so this restarts playback from
                    // playedTime.
                    if (isVideo()) {
                        play();
                    }
                    updateImageViewLocation();
                }
            });
        }
    }

    /**
     * Frame corners at border touch-down, in parent coordinates after rotation.
     */
    private float[] downRealLeftTop = new float[2];
    private float[] downRealRightBottom = new float[2];
    private float[] downRealLeftBottom = new float[2];
    private float[] downRealRightTop = new float[2];

    /**
     * Top edge: height changes by -offsetY and the frame is repositioned so the bottom-right
     * corner stays at its touch-down place. The content moves down by the height change so it
     * stays still on screen, then checkScaleTop refits it.
     */
    private void moveHandleTop(float offsetX, float offsetY) {
        View v = getDstView();
        if (v == null) {
            return;
        }
        ViewGroup.LayoutParams lp = getLayoutParams();
        int h = lp.height;
        int newHeight = (int) (h - offsetY);
        if (newHeight >= MAX_LENGTH || newHeight >= MAX_LENGTH) {
            if (newHeight > h) {
                return;
            }
        }

        lp.height = newHeight;
        setLayoutParams(lp);
        float[] rotatePoint = GeometryUtils.rotatePointAboutCenterNegated(lp.width, lp.height, downRealRightBottom, getRotation());
        setX(rotatePoint[0] - lp.width);
        setY(rotatePoint[1] - lp.height);
        // E.g. a 20 px taller frame moves its content down by 20 px inside it.
        v.setY(v.getY() + (lp.height - h));

        checkScaleTop(lp.height - h);

        if (isVideo()) {
            videoSurfaceView.sendTexture(controller.getDecoder().getSurfaceTexture());
        }
    }

    /**
     * Bottom edge: the top-left corner stays fixed, so the content needs no shift before
     * checkScaleBottom refits it.
     */
    private void moveHandleBottom(float offsetX, float offsetY) {
        View v = getDstView();
        if (v == null) {
            return;
        }
        ViewGroup.LayoutParams lp = getLayoutParams();
        int h = lp.height;
        int newHeight = (int) (h + offsetY);
        if (newHeight >= MAX_LENGTH || newHeight >= MAX_LENGTH) {
            if (newHeight > h) {
                return;
            }
        }
        lp.height = newHeight;
        setLayoutParams(lp);
        float[] rotatePoint = GeometryUtils.rotatePointAboutCenterReverse(lp.width, lp.height, downRealLeftTop, getRotation());
        setX(rotatePoint[0]);
        setY(rotatePoint[1]);

        checkScaleBottom(lp.height - h);

        if (isVideo()) {
            videoSurfaceView.sendTexture(controller.getDecoder().getSurfaceTexture());
        }
    }

    /**
     * Right edge: the top-left corner stays fixed, then checkScaleRight refits the content.
     */
    private void moveHandleRight(float offsetX, float offsetY) {
        View v = getDstView();
        if (v == null) {
            return;
        }
        ViewGroup.LayoutParams lp = getLayoutParams();
        int w = lp.width;
        int newWidth = (int) (w + offsetX);
        if (newWidth >= MAX_LENGTH || newWidth >= MAX_LENGTH) {
            if (newWidth > w) {
                return;
            }
        }
        lp.width = newWidth;
        setLayoutParams(lp);
        float[] rotatePoint = GeometryUtils.rotatePointAboutCenterReverse(lp.width, lp.height, downRealLeftTop, getRotation());
        setX(rotatePoint[0]);
        setY(rotatePoint[1]);
        checkScaleRight(lp.width - w);

        if (isVideo()) {
            if (videoSurfaceView != null) {
                videoSurfaceView.sendTexture(controller.getDecoder().getSurfaceTexture());
            }
        }
    }

    /**
     * Left edge: the bottom-right corner stays fixed and the content moves right by the width
     * change so it stays still on screen.
     */
    private void moveHandleLeft(float offsetX, float offsetY) {
        View v = getDstView();
        if (v == null) {
            return;
        }
        ViewGroup.LayoutParams lp = getLayoutParams();
        int w = lp.width;
        int newWidth = (int) (w - offsetX);
        if (newWidth >= MAX_LENGTH || newWidth >= MAX_LENGTH) {
            if (newWidth > w) {
                return;
            }
        }

        lp.width = newWidth;
        setLayoutParams(lp);
        float[] rotatePoint = GeometryUtils.rotatePointAboutCenterNegated(lp.width, lp.height, downRealRightBottom, getRotation());
        setX(rotatePoint[0] - lp.width);
        setY(rotatePoint[1] - lp.height);
        v.setX(v.getX() + (lp.width - w));

        checkScaleLeft(lp.width - w);

        if (isVideo()) {
            videoSurfaceView.sendTexture(controller.getDecoder().getSurfaceTexture());
        }
    }

    /**
     * Top-right handle: both sides change freely with the bottom-left corner fixed. Below
     * MIN_LENGTH on either side, steps that narrow the frame are dropped; the content then scales
     * with the frame.
     */
    private void moveHandleRightTop(float offsetX, float offsetY) {
        ViewGroup.LayoutParams lp = getLayoutParams();
        int w = lp.width;
        int h = lp.height;
        int newWidth = (int) (w + offsetX);
        int newHeight = (int) (h - offsetY);
        if (newWidth >= MAX_LENGTH || newHeight >= MAX_LENGTH) {
            if (newWidth > w) {
                return;
            }
        }
        if (newWidth < MIN_LENGTH || newHeight < MIN_LENGTH) {
            if (newWidth < w) {
                return;
            }
        }
        lp.width = newWidth;
        lp.height = newHeight;
        setLayoutParams(lp);
        float[] rotatePoint = GeometryUtils.rotatePointAboutCenter(lp.width, lp.height, downRealLeftBottom, getRotation());

        setX(rotatePoint[0]);
        setY(rotatePoint[1] - lp.height);
        zoomInnerView();
    }

    /**
     * Bottom-right handle keeps the touch-down aspect ratio; e.g. a 400x300 frame dragged to 440
     * wide becomes 440x330.
     */
    private void moveHandleRightBottom(float offsetX, float offsetY) {
        ViewGroup.LayoutParams lp = getLayoutParams();
        int w = lp.width;
        int h = lp.height;
        int newWidth = (int) (w + offsetX);
        int newHeight = (int) (newWidth * (downHeight / (float) downWidth));
        if (newWidth >= MAX_LENGTH || newHeight >= MAX_LENGTH) {
            if (newWidth > w) {
                return;
            }
        }
        if (newWidth < MIN_LENGTH || newHeight < MIN_LENGTH) {
            if (newWidth < w) {
                return;
            }
        }
        lp.width = newWidth;
        lp.height = newHeight;
        setLayoutParams(lp);
        float[] rotatePoint = GeometryUtils.rotatePointAboutCenterReverse(lp.width, lp.height, downRealLeftTop, getRotation());
        setX(rotatePoint[0]);
        setY(rotatePoint[1]);
        zoomInnerView();
    }

    /**
     * Bottom-left handle: the top-right corner stays fixed.
     */
    private void moveHandleLeftBottom(float offsetX, float offsetY) {
        ViewGroup.LayoutParams lp = getLayoutParams();
        int w = lp.width;
        int h = lp.height;
        int newWidth = (int) (w - offsetX);
        int newHeight = (int) (h + offsetY);
        if (newWidth >= MAX_LENGTH || newHeight >= MAX_LENGTH) {
            if (newWidth > w) {
                return;
            }
        }
        if (newWidth < MIN_LENGTH || newHeight < MIN_LENGTH) {
            if (newWidth < w) {
                return;
            }
        }
        lp.width = newWidth;
        lp.height = newHeight;
        setLayoutParams(lp);
        float[] rotatePoint = GeometryUtils.rotatePointAboutCenterInverse(lp.width, lp.height, downRealRightTop, getRotation());
        setX(rotatePoint[0] - lp.width);
        setY(rotatePoint[1]);
        zoomInnerView();
    }

    /**
     * Top-left handle: the bottom-right corner stays fixed.
     */
    private void moveHandleLeftTop(float offsetX, float offsetY) {
        ViewGroup.LayoutParams lp = getLayoutParams();
        int w = lp.width;
        int h = lp.height;
        int newWidth = (int) (w - offsetX);
        int newHeight = (int) (h - offsetY);
        if (newWidth >= MAX_LENGTH || newHeight >= MAX_LENGTH) {
            if (newWidth > w) {
                return;
            }
        }
        if (newWidth < MIN_LENGTH || newHeight < MIN_LENGTH) {
            if (newWidth < w) {
                return;
            }
        }
        lp.width = newWidth;
        lp.height = newHeight;
        setLayoutParams(lp);
        float[] rotatePoint = GeometryUtils.rotatePointAboutCenterNegated(lp.width, lp.height, downRealRightBottom, getRotation());
        setX(rotatePoint[0] - lp.width);
        setY(rotatePoint[1] - lp.height);
        zoomInnerView();
    }

    /**
     * Scales the content view by the frame's size change since touch-down, each axis separately;
     * both branches of the aspect test compute the same. E.g. frame 400x300 to 440x330 with
     * content 600x450 gives 660x495, and an x of -100 becomes -110.
     */
    private void zoomInnerView() {
        View v = getDstView();
        if (v == null) {
            return;
        }
        ViewGroup.LayoutParams lp = getLayoutParams();
        if (isVideo()) {
            ViewGroup.LayoutParams lp2 = videoSurfaceView.getLayoutParams();
            int w = lp2.width;
            int h = lp2.height;
            if (lp.width * imageHeight > lp.height * imageWidth) {
                lp2.width = (int) ((float) (downImageWidth * lp.width) / downWidth);
                lp2.height = (int) ((float) (downImageHeight * lp.height) / downHeight);
            } else {
                lp2.width = (int) ((float) (downImageWidth * lp.width) / downWidth);
                lp2.height = (int) ((float) (downImageHeight * lp.height) / downHeight);
            }
            videoSurfaceView.setX(videoSurfaceView.getX() * lp2.width / w);
            videoSurfaceView.setY(videoSurfaceView.getY() * lp2.height / h);
        } else {
            ViewGroup.LayoutParams lp2 = imageView.getLayoutParams();
            int w = lp2.width;
            int h = lp2.height;
            if (lp.width * imageHeight > lp.height * imageWidth) {
                lp2.width = (int) ((float) (downImageWidth * lp.width) / downWidth);
                lp2.height = (int) ((float) (downImageHeight * lp.height) / downHeight);
            } else {
                lp2.width = (int) ((float) (downImageWidth * lp.width) / downWidth);
                lp2.height = (int) ((float) (downImageHeight * lp.height) / downHeight);
            }
            imageView.setX(imageView.getX() * lp2.width / w);
            imageView.setY(imageView.getY() * lp2.height / h);
        }
    }

    /**
     * Smallest frame side (20 dp) that corner handles shrink to.
     */
    private static final int MIN_LENGTH = DisplayUtils.dpToPx(20.0F);

    /**
     * After the left edge moves, the frame's corners are expressed in the content view's local
     * coordinates and rotated with it. If the frame narrowed and the content is still wider than
     * at touch-down, the content shrinks by the same amount keeping its aspect, pinned so the
     * point under the frame's right edge stays put. Otherwise, if the left gap exceeds the right
     * overhang, the content grows just enough to close it.
     */
    private void checkScaleLeft(int offset) {
        View v = getDstView();
        if (v == null) {
            return;
        }
        float[] point1 = new float[]{-v.getX(), -v.getY()};
        float[] point2 = new float[]{-v.getX(), -v.getY() + getLayoutParams().height};
        float[] point3 = new float[]{-v.getX() + getLayoutParams().width, -v.getY()};
        float[] point4 = new float[]{-v.getX() + getLayoutParams().width, -v.getY() + getLayoutParams().height};
        float[] referencePoint = {0, 0};
        point1 = GeometryUtils.rotatePointAroundPivot(point1, referencePoint, v.getRotation());
        point2 = GeometryUtils.rotatePointAroundPivot(point2, referencePoint, v.getRotation());
        point3 = GeometryUtils.rotatePointAroundPivot(point3, referencePoint, v.getRotation());
        point4 = GeometryUtils.rotatePointAroundPivot(point4, referencePoint, v.getRotation());

        ViewGroup.LayoutParams lp = v.getLayoutParams();
        int w = lp.width;
        int h = lp.height;
        if (offset < 0 && w > lastImageWidth) {
            // Distance from the content's left edge to the frame's right edge; shifting x by the
            // width change times this over w keeps that point fixed.
            float offsetX = Math.max(point3[0], point4[0]);
            lp.width = w + offset;
            lp.height = (int) (lp.width * ((float) imageHeight / imageWidth));
            v.setLayoutParams(lp);
            v.setX(v.getX() - (lp.width - w) * (offsetX / w));
            v.setY(v.getY() - (lp.height - h) / 2f);
        } else {
            float offsetX1 = 0;
            if (point1[0] < 0 || point2[0] < 0) {
                offsetX1 = Math.max(-point1[0], -point2[0]);
            }
            float offsetX2 = 0;
            if (point3[0] > v.getWidth() || point4[0] > v.getWidth()) {
                offsetX2 = Math.max(point3[0] - v.getWidth(), point4[0] - v.getWidth());
            }
            // Growth is gap * w / offsetX, since the pinned right point means the left side grows
            // by offsetX/w of any width change.
            if (offsetX1 > offsetX2) {
                float offsetX = Math.max(point3[0], point4[0]);
                lp.width += offsetX1 / (offsetX / w);
                lp.height = (int) (lp.width * ((float) imageHeight / imageWidth));
                v.setLayoutParams(lp);
                v.setX(v.getX() - (lp.width - w) * (offsetX / w));
                v.setY(v.getY() - (lp.height - h) / 2f);
            }
        }
    }

    /**
     * Mirror of checkScaleLeft for the right edge: shrinking or growing keeps the point under the
     * frame's left edge fixed, and growth closes a right-side overhang that exceeds the left gap.
     */
    private void checkScaleRight(int offset) {
        View v = getDstView();
        if (v == null) {
            return;
        }
        float[] point1 = new float[]{-v.getX(), -v.getY()};
        float[] point2 = new float[]{-v.getX(), -v.getY() + getLayoutParams().height};
        float[] point3 = new float[]{-v.getX() + getLayoutParams().width, -v.getY()};
        float[] point4 = new float[]{-v.getX() + getLayoutParams().width, -v.getY() + getLayoutParams().height};
        float[] referencePoint = {0, 0};
        point1 = GeometryUtils.rotatePointAroundPivot(point1, referencePoint, v.getRotation());
        point2 = GeometryUtils.rotatePointAroundPivot(point2, referencePoint, v.getRotation());
        point3 = GeometryUtils.rotatePointAroundPivot(point3, referencePoint, v.getRotation());
        point4 = GeometryUtils.rotatePointAroundPivot(point4, referencePoint, v.getRotation());

        ViewGroup.LayoutParams lp = v.getLayoutParams();
        int w = lp.width;
        int h = lp.height;
        if (offset < 0 && w > lastImageWidth) {
            float offsetX = w - Math.min(point1[0], point2[0]);
            lp.width = w + offset;
            lp.height = (int) (lp.width * ((float) imageHeight / imageWidth));
            v.setLayoutParams(lp);
            v.setX(v.getX() - (lp.width - w) * (1 - offsetX / w));
            v.setY(v.getY() - (lp.height - h) / 2f);
        } else {
            float offsetX1 = 0;
            if (point1[0] < 0 || point2[0] < 0) {
                offsetX1 = Math.max(-point1[0], -point2[0]);
            }
            float offsetX2 = 0;
            if (point3[0] > v.getWidth() || point4[0] > v.getWidth()) {
                offsetX2 = Math.max(point3[0] - v.getWidth(), point4[0] - v.getWidth());
            }
            if (offsetX1 < offsetX2) {
                float offsetX = w - Math.min(point1[0], point2[0]);
                lp.width += offsetX2 / (offsetX / w);
                lp.height = (int) (lp.width * ((float) imageHeight / imageWidth));
                v.setLayoutParams(lp);
                v.setX(v.getX() - (lp.width - w) * (1 - offsetX / w));
                v.setY(v.getY() - (lp.height - h) / 2f);
            }
        }
    }

    /**
     * Vertical version for the top edge: shrinking never goes below the touch-down height, width
     * follows the content aspect, the point under the frame's bottom edge stays fixed, and growth
     * closes a top gap larger than the bottom overhang.
     */
    private void checkScaleTop(int offset) {
        View v = getDstView();
        if (v == null) {
            return;
        }
        float[] point1 = new float[]{-v.getX(), -v.getY()};
        float[] point2 = new float[]{-v.getX(), -v.getY() + getLayoutParams().height};
        float[] point3 = new float[]{-v.getX() + getLayoutParams().width, -v.getY()};
        float[] point4 = new float[]{-v.getX() + getLayoutParams().width, -v.getY() + getLayoutParams().height};
        float[] referencePoint = {0, 0};
        point1 = GeometryUtils.rotatePointAroundPivot(point1, referencePoint, v.getRotation());
        point2 = GeometryUtils.rotatePointAroundPivot(point2, referencePoint, v.getRotation());
        point3 = GeometryUtils.rotatePointAroundPivot(point3, referencePoint, v.getRotation());
        point4 = GeometryUtils.rotatePointAroundPivot(point4, referencePoint, v.getRotation());

        ViewGroup.LayoutParams lp = v.getLayoutParams();
        int w = lp.width;
        int h = lp.height;
        if (offset < 0 && h > offset) {
            float offsetY = Math.max(point2[1], point4[1]);
            lp.height += offset;
            lp.height = Math.max(lp.height, lastImageHeight);
            lp.width = (int) (lp.height / ((float) imageHeight / imageWidth));
            v.setLayoutParams(lp);
            v.setX(v.getX() - (lp.width - w) / 2f);
            v.setY(v.getY() - (lp.height - h) * (offsetY / h));
        } else {
            float offsetY1 = 0;
            if (point1[1] < 0 || point3[1] < 0) {
                offsetY1 = Math.max(-point1[1], -point3[1]);
            }
            float offsetY2 = 0;
            if (point2[1] > v.getHeight() || point4[1] > v.getHeight()) {
                offsetY2 = Math.max(point2[1] - v.getHeight(), point4[1] - v.getHeight());
            }
            if (offsetY1 > offsetY2) {
                float offsetY = Math.max(point2[1], point4[1]);
                lp.height += offsetY1 / (offsetY / h);
                lp.width = (int) (lp.height / ((float) imageHeight / imageWidth));
                v.setLayoutParams(lp);
                v.setX(v.getX() - (lp.width - w) / 2f);
                v.setY(v.getY() - (lp.height - h) * (offsetY / h));
            }
        }
    }

    /**
     * Vertical version for the bottom edge, pinned at the frame's top edge.
     */
    private void checkScaleBottom(int offset) {
        View v = getDstView();
        if (v == null) {
            return;
        }
        float[] point1 = new float[]{-v.getX(), -v.getY()};
        float[] point2 = new float[]{-v.getX(), -v.getY() + getLayoutParams().height};
        float[] point3 = new float[]{-v.getX() + getLayoutParams().width, -v.getY()};
        float[] point4 = new float[]{-v.getX() + getLayoutParams().width, -v.getY() + getLayoutParams().height};
        float[] referencePoint = {0, 0};
        point1 = GeometryUtils.rotatePointAroundPivot(point1, referencePoint, v.getRotation());
        point2 = GeometryUtils.rotatePointAroundPivot(point2, referencePoint, v.getRotation());
        point3 = GeometryUtils.rotatePointAroundPivot(point3, referencePoint, v.getRotation());
        point4 = GeometryUtils.rotatePointAroundPivot(point4, referencePoint, v.getRotation());

        ViewGroup.LayoutParams lp = v.getLayoutParams();
        int w = lp.width;
        int h = lp.height;
        if (offset < 0 && h > offset) {
            float offsetY = h - Math.min(point1[1], point3[1]);
            lp.height += offset;
            lp.height = Math.max(lp.height, lastImageHeight);
            lp.width = (int) (lp.height / ((float) imageHeight / imageWidth));
            v.setLayoutParams(lp);
            v.setX(v.getX() - (lp.width - w) / 2f);
            v.setY(v.getY() - (lp.height - h) * (1 - offsetY / h));
        } else {
            float offsetY1 = 0;
            if (point1[1] < 0 || point3[1] < 0) {
                offsetY1 = Math.max(-point1[1], -point3[1]);
            }
            float offsetY2 = 0;
            if (point2[1] > v.getHeight() || point4[1] > v.getHeight()) {
                offsetY2 = Math.max(point2[1] - v.getHeight(), point4[1] - v.getHeight());
            }
            if (offsetY1 < offsetY2) {
                float offsetY = h - Math.min(point1[1], point3[1]);
                lp.height += offsetY2 / (offsetY / h);
                lp.width = (int) (lp.height / ((float) imageHeight / imageWidth));
                v.setLayoutParams(lp);
                v.setX(v.getX() - (lp.width - w) / 2f);
                v.setY(v.getY() - (lp.height - h) * (1 - offsetY / h));
            }
        }
    }

    /**
     * Rebuilds tempMatrix from saved values, multiplying the scale and translation entries by
     * scale for a cell drawn at another size; e.g. scale 0.5 and offset 20 with scale 2 become 1.0
     * and 40. A placement that leaves gaps falls back to center crop, and the image view is then
     * sized and moved from the matrix.
     */
    public void setScale(float[] imagePos, float scale) {
        if (imageView == null) {
            return;
        }
        tempMatrix.reset();
        if (scale > 0) {
            float[] dst = new float[9];
            System.arraycopy(imagePos, 0, dst, 0, 9);
            dst[0] = dst[0] * scale;
            dst[2] = dst[2] * scale;
            dst[4] = dst[4] * scale;
            dst[5] = dst[5] * scale;
            tempMatrix.setValues(dst);
        } else {
            tempMatrix.setValues(imagePos);
        }

        if (imageNeedBeCenterCrop()) {
            setImageCenterCrop();
        }
        tempMatrix.getValues(temp);
        ViewGroup.LayoutParams lp = imageView.getLayoutParams();
        lp.width = (int) (imageWidth * temp[0]);
        lp.height = (int) (imageHeight * temp[4]);
        imageView.setLayoutParams(lp);
        imageView.setX(temp[2]);
        imageView.setY(temp[5]);
        if (editListener != null) {
            editListener.needSave();
        }
        saveLocation();
    }

    /**
     * Adopts the current layout size as the cell size after an outside resize, resyncs the child
     * views and the border (offset by x and y), and re-crops any content.
     */
    public void reset(float x, float y) {
        width = getLayoutParams().width;
        height = getLayoutParams().height;
        updateImageViewLocation();
        updateBlendImageViewLocation();
        updateBorderLocation(x, y);
        if (isHasContent()) {
            if (isVideo()) {
                setVideoCenterCrop();
            } else {
                setImageCenterCrop();
            }
        }
        if (editListener != null) {
            editListener.needSave();
        }
    }

    public boolean isCenter() {
        return isCenter;
    }

    public boolean soundBtnIsSelected() {
        return soundBtn.isSelected();
    }

    /**
     * Swaps content with another cell. If the other cell is empty, the elements are swapped, this
     * content is loaded there and this cell is cleared. If both hold content, both views are
     * detached, and after 300 ms the element fields and z-indexes are exchanged and each cell
     * loads the other's original paths.
     */
    public void swapMediaContent(ImageEditView imageEditView) {
        if (imageEditView == null) {
            return;
        }
        MediaElement firstMedia = mediaElement;
        if (firstMedia == null) {
            return;
        }
        boolean isVideoFirst = isVideo();
        String pathFirst, realFirst = null;
        if (isVideoFirst) {
            pathFirst = firstMedia.videoPath;
        } else {
            pathFirst = firstMedia.srcImage;
            realFirst = firstMedia.useImage;
        }
        if (!imageEditView.isHasContent()) {
            MediaElement secondMedia = imageEditView.getMediaElement();
            secondMedia.swapElement(firstMedia);
            imageEditView.setContent(isVideoFirst, pathFirst, realFirst, firstMedia.maxZ, false);
            deleteAction();
        } else {
            MediaElement secondMedia = imageEditView.getMediaElement();
            if (secondMedia == null) {
                return;
            }
            boolean isVideoSecond = imageEditView.isVideo();
            String pathSecond, realSecond = null;
            if (isVideoSecond) {
                pathSecond = secondMedia.videoPath;
            } else {
                pathSecond = secondMedia.srcImage;
                realSecond = secondMedia.useImage;
            }

            swapDelete();
            imageEditView.swapDelete();

            // Paths are read up front and held in final locals for the delayed runnable.
            String finalPathSecond = pathSecond;
            String finalRealSecond = realSecond;
            String finalPathFirst = pathFirst;
            String finalRealFirst = realFirst;
            ThreadUtils.runOnUiThreadDelayed(new Runnable() {
                @Override
                public void run() {
                    firstMedia.swapElement(secondMedia);
                    // z-index is exchanged separately from swapElement.
                    int zIndex = firstMedia.zIndex;
                    firstMedia.zIndex = secondMedia.zIndex;
                    secondMedia.zIndex = zIndex;

                    setContent(isVideoSecond, finalPathSecond, finalRealSecond, secondMedia.maxZ, false);
                    imageEditView.setContent(isVideoFirst, finalPathFirst, finalRealFirst, firstMedia.maxZ, false);
                    showControView(false);
                    imageEditView.showControView(false);
                }
            }, 300);
        }
        // Both borders are hidden now, and again after the delayed reload in the two-content case.
        showControView(false);
        imageEditView.showControView(false);
    }
}
