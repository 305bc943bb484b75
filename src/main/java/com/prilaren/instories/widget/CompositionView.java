/*
 * Builds and edits one story page from a Template on a fixed-size canvas. init stores sizes and
 * data and adds the shadow, the white editView and the loading animation. prepare then regenerates
 * missing filtered photos, counts missing resource files in resRef and queues their downloads.
 * When resRef reaches zero, either at once or later in onReceiveDownloadEvent, createTemplate adds
 * media frames, widget images and text stickers, followed by guide lines, frame buttons and the
 * manage overlay. Touch, sticker and frame callbacks then drive selection, long-press content
 * swaps and the edited flags; saveProjectWork writes JSON and a cover, and release ends EventBus
 * delivery.
 */
package com.prilaren.instories.widget;

import android.animation.ValueAnimator;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Point;
import android.graphics.PointF;
import android.graphics.drawable.BitmapDrawable;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.MotionEvent;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import androidx.annotation.NonNull;

import com.airbnb.lottie.LottieAnimationView;
import com.alibaba.fastjson.JSON;
import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.bumptech.glide.request.RequestOptions;
import com.prilaren.instories.R;
import com.prilaren.instories.acitivity.NewRateGuideActivity;
import com.prilaren.instories.acitivity.billingsactivity.BllV3Activity;
import com.prilaren.instories.configmodel.FilterList;
import com.prilaren.instories.configmodel.FontBack;
import com.prilaren.instories.configmodel.FontFx;
import com.prilaren.instories.configmodel.TemplateGroup;
import com.prilaren.instories.configmodel.UserWorkUnit;
import com.prilaren.instories.configmodel.VideoCountInfo;
import com.prilaren.instories.download.DownloadState;
import com.prilaren.instories.download.DownloadTask2;
import com.prilaren.instories.event.IndexHolder;
import com.prilaren.instories.event.LockState;
import com.prilaren.instories.event.ReloadFavoriteEvent;
import com.prilaren.instories.event.ScaleTask;
import com.prilaren.instories.manager.DataManager;
import com.prilaren.instories.manager.FontManager;
import com.prilaren.instories.manager.ResManager;
import com.prilaren.instories.manager.StoragePaths2;
import com.prilaren.instories.manager.TemplateManager;
import com.prilaren.instories.manager.UserDataManager;
import com.prilaren.instories.template.entity.BaseElement;
import com.prilaren.instories.template.entity.FavoriteTemplate;
import com.prilaren.instories.template.entity.ImageElement;
import com.prilaren.instories.template.entity.MediaElement;
import com.prilaren.instories.template.entity.Template;
import com.prilaren.instories.template.entity.TextElement;
import com.prilaren.instories.util.BitmapCapture;
import com.prilaren.instories.util.BitmapUtils;
import com.prilaren.instories.util.DisplayUtils;
import com.prilaren.instories.util.FileUtil;
import com.prilaren.instories.util.ImageBlendUtils;
import com.prilaren.instories.util.InputMethodUtils;
import com.prilaren.instories.util.MediaRectUtils;
import com.prilaren.instories.util.ThreadUtils;
import com.prilaren.instories.util.ToastUtils;
import com.prilaren.utils.EncryptShaderUtil;

import java.io.File;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

/**
 * Acts as the listener for every sticker and frame it creates, so events from those children come
 * back here to update selection, button placement and the edited flags before the host callback is
 * told.
 */
public class CompositionView extends RelativeLayout implements OKStickerView.OnOperationListener, ImageEditView.ImageEditListener {

    /**
     * Implemented by the hosting screen; every call site checks callback for null first, so a view
     * without a callback still builds and edits, and the host simply hears nothing.
     */
    public interface EditViewCallback {
        void onImageEditViewSelect(ImageEditView e);
        void onEditViewClick();
        void onSelect(ImageEditView e);
        void onReEdit(ImageEditView e);
        void onErrorNeedFinish();
        void onCreateFinish(CompositionView view);
        void onStickerClick(OKStickerView view);
        void onPlayerStartResume();
        void onPlayerResumeEnd();
        void onManageViewClick();
        void onManageDelete();
        void onManageMoveNext();
        void onManageMovePre();
    }

    /**
     * Frame whose edit, delete and sound buttons are currently placed; hideAllBorder resets it to
     * null, and the shared button handlers act on whatever it holds when tapped.
     */
    private ImageEditView currentImageView;
    /**
     * Sticker tapped last; a second tap on this same sticker opens text editing in onStickerClick.
     * Cleared by hideAllBorder and onSelect, and read by the text watcher to know which sticker to
     * update.
     */
    private OKStickerView curStickerView;

    /**
     * Shared frame buttons, created once by initIcon and moved by showIcon onto the selected
     * frame; they stay null until the template is built, which is why hideAllBorder checks them
     * for null.
     */
    private ImageView deleteBtn;
    private ImageView editBtn;
    private ImageView soundBtn;

    /**
     * Buttons on the manage overlay built by initManageView; delete and move only forward to the
     * callback, while favorite is handled here in onFavoriteAction.
     */
    private ImageView manageDeleteBtn;
    private ImageView manageMovePreBtn;
    private ImageView manageMoveNextBtn;
    private ImageView manageFavoriteBtn;
    private RelativeLayout manageContainView;


    /**
     * Center guide lines inside editView, shown while onMove snaps a sticker to the canvas middle
     * and hidden again by onTouchUp.
     */
    private View lineHor;
    private View lineVer;

    /**
     * Drives the long-press shrink of dragImageView from 0 to 100 over 200 ms; created on the
     * first drag and reused afterwards.
     */
    private ValueAnimator valueAnimator;
    /**
     * Created only for VIP templates in initContentView, so setVipMaskVisible must check it for
     * null.
     */
    private ImageView vipMaskImage;

    private LottieAnimationView loadingView;

    /**
     * Canvas and shadow sizes in pixels as passed to init; all element frames are computed inside
     * editViewW by editViewH.
     */
    private int editViewW;
    private int editViewH;
    private int shadowW;
    private int shadowH;
    private EditViewCallback callback;
    private Context context;
    private Template template;
    /**
     * Canvas width divided by 750, handed to each ShaderTextView; for example a 1500 px wide
     * canvas gives 2.0 and a 375 px one gives 0.5.
     */
    private float scale;
    private UserWorkUnit unit;
    private FrameLayout editView;
    /**
     * Resources still awaited. prepare adds one per distinct requested file and takes it back when
     * the file is already available, onReceiveDownloadEvent takes one per pending success, and the
     * template is built when it reaches zero.
     */
    private volatile int resRef = 0;
    /**
     * Players still initializing during resumeAllVideoPlayer; each completion lowers it and the
     * caller's listener fires once it reaches zero.
     */
    private volatile int videoCount = 0;
    private volatile int elementRef = 0;
    /**
     * Number of media elements in the template, counted in the second pass of prepare.
     */
    private volatile int mediaCount = 0;
    /**
     * Frames in creation order, which is also their drawing order in editView; hit tests walk it
     * from the end so that the topmost frame wins.
     */
    private List<ImageEditView> imageEditViews = new ArrayList<>();
    private List<OKStickerView> okStickerViews = new ArrayList<>();
    /**
     * One white cover ImageView per frame at the same index as imageEditViews;
     * createVideoWorkCover relies on that pairing to paint each video's cover under its hidden
     * frame.
     */
    private List<ImageView> coverImageViews = new ArrayList<>();
    /**
     * Filled together with imageElements in createImageElement, so index i of one matches index i
     * of the other in setHueChangeBitmap.
     */
    private List<ImageView> widgetImageViews = new ArrayList<>();
    private List<ImageElement> imageElements = new ArrayList<>();
    /**
     * Glide options that skip the disk and memory caches, so an image whose file changed on disk
     * is read again instead of served from a cache.
     */
    private RequestOptions options;
    /**
     * Last z index handed out; each media element receives the next value in createMediaElement,
     * so the first gets 1.
     */
    private int maxZ = 0;
    /**
     * Floating thumbnail of the frame being dragged; it is editView's first child and is brought
     * to the front when a drag starts.
     */
    private ImageView dragImageView;
    /**
     * Frame picked up by the long press; null when no drag is in progress, which makes ACTION_UP
     * skip the swap.
     */
    private ImageEditView dragEditView;
    /**
     * Set in prepare when a source photo or video file no longer exists; createTemplate then shows
     * a toast about it.
     */
    private boolean isSrcDelete;

    /**
     * Every resource file name this view requested, used both to skip duplicate requests and to
     * ignore download events meant for other views.
     */
    private Set<String> downloadFileNames = new HashSet<>();
    /**
     * Names queued for download and not yet reported; removing a name on success lets each file
     * lower resRef at most once.
     */
    private Set<String> pendingFileNames = new HashSet<>();

    /**
     * Set by release; download events and the delayed build runnables check it so nothing is built
     * after teardown.
     */
    private boolean isRelease;
    /**
     * True once createTemplate has run; saveProjectWork returns without writing before that.
     */
    private boolean isCreated = false;
    private boolean isEdited = false;
    private boolean isMyWork;
    /**
     * Bitmap of the widget image built last; release recycles it.
     */
    private Bitmap widgetBitmap;
    /**
     * Guards against overlapping saves; stays true until the background cover write finishes or
     * the save is abandoned.
     */
    private volatile boolean isSaved = false;

    /**
     * Registers with EventBus right away so download events posted during init are delivered;
     * release must be called to unregister.
     */
    public CompositionView(@NonNull Context context) {
        super(context);
        this.context = context;
        EventBus.getDefault().register(this);
    }

    /**
     * Must be called once after construction: it stores sizes and data, builds the fixed views and
     * starts prepare, which may build the whole template before returning. A template flagged
     * isNewAdd makes isEdited report true before any change.
     */
    public void init(int width, int height, int sWidth, int sHeight,
                     Template template, UserWorkUnit unit,
                     boolean isMyWork,
                     EditViewCallback callback) {
        editViewW = width;
        editViewH = height;
        shadowW = sWidth;
        shadowH = sHeight;
        this.template = template;
        this.unit = unit;
        this.isMyWork = isMyWork;
        this.callback = callback;
        scale = width / 750.0f;
        if (template.isNewAdd) {
            isEdited = true;
        }
        options = new RequestOptions().diskCacheStrategy(DiskCacheStrategy.NONE)
                .skipMemoryCache(true);
        // initContentView must run before prepare, because prepare starts loadingView and the
        // build adds children to editView.
        initContentView();
        prepare();
    }

    /**
     * Runs two passes over template.elements. The first regenerates missing filtered photos and
     * flags missing sources; the second requests every widget, media and font file. Returns false
     * only when the template or its element list is null, and true otherwise even if downloads are
     * still pending.
     */
    private boolean prepare() {
        //首先先去判断下载
        loadingView.setVisibility(View.VISIBLE);
        // The loading animation keeps playing until resRef reaches zero, here or in
        // onReceiveDownloadEvent.
        loadingView.playAnimation();
        if (template != null) {
            if (template.elements != null) {
                for (BaseElement element : template.elements) {
                    if (element instanceof MediaElement) {
                        MediaElement mediaElement = (MediaElement) element;
                        if (!TextUtils.isEmpty(mediaElement.useImage)) {
                            // Regeneration happens only when useImage is missing while srcImage
                            // still exists; a filter stored only by position above 0 is first
                            // resolved to a name from the filter list.
                            if (!FileUtil.fileExists(mediaElement.useImage)) {
                                if (!TextUtils.isEmpty(mediaElement.srcImage)) {
                                    if (FileUtil.fileExists(mediaElement.srcImage)) {
                                        // rebuild the filtered image from the source image
                                        if (TextUtils.isEmpty(mediaElement.filterName) && mediaElement.filterPos > 0) {
                                            mediaElement.filterName = TemplateManager.getInstance().getFilters().get(mediaElement.filterPos).name;
                                        }
                                        // The filter's lookup image is requested through
                                        // downloadWidget; only when it reports SUCCESS is the
                                        // source colour-mapped and, for light-leak filters with a
                                        // readable leak image, screen-blended on top.
                                        if (!TextUtils.isEmpty(mediaElement.filterName)) {
                                            FilterList.Filter filter = TemplateManager.getInstance().getFilterByName(mediaElement.filterName);
                                            DownloadTask2 task = new DownloadTask2("dynamic/filter_en/", filter.lookUpImg);
                                            if (ResManager.getInstance().downloadWidget(task) == DownloadState.SUCCESS) {
                                                Bitmap lutBitmap = FileUtil.loadAssetBitmap(filter.getLutImgPath());
                                                Bitmap src = BitmapUtils.loadScaledBitmap(mediaElement.srcImage);
                                                Bitmap target = ImageBlendUtils.applyColorLookup(src, lutBitmap);
                                                if (filter.isLightleaks) {
                                                    Bitmap blend = BitmapFactory.decodeFile(filter.getLeakImgPath());
                                                    if (blend != null) {
                                                        Bitmap finalBitmap = ImageBlendUtils.applyScreenBlend(target, blend);
                                                        target = finalBitmap;
                                                    }
                                                }
                                                // Saved as JPEG to the useImage path so later loads
                                                // find the filtered file; the bitmaps used for it
                                                // are then recycled and a GC is requested.
                                                FileUtil.saveBitmapJpeg(target, mediaElement.useImage);
                                                if (lutBitmap != null) {
                                                    lutBitmap.recycle();
                                                }
                                                if (src != null) {
                                                    src.recycle();
                                                }
                                                target.recycle();
                                                System.gc();
                                            }
                                        }
                                    } else {
                                        // The source photo is gone too, so nothing can be rebuilt;
                                        // the flag triggers the toast in createTemplate.
                                        isSrcDelete = true;
                                    }
                                }
                            }
                        } else if (!TextUtils.isEmpty(mediaElement.videoPath)) {
                            if (!FileUtil.fileExists(mediaElement.videoPath)) {
                                isSrcDelete = true;
                            }
                        }
                    }
                }

                // Second pass: each element type maps to its own resource folder, and
                // initResDownload drops names already requested.
                for (BaseElement element : template.elements) {
                    if (element instanceof ImageElement) {
                        initResDownload("encrypt_instories/widget/", ((ImageElement) element).imageName, true);
                    } else if (element instanceof MediaElement) {
                        MediaElement mediaElement = (MediaElement) element;
                        if (!TextUtils.isEmpty(mediaElement.mediaFileName)) {
                            // For a saved work both srcImage and useImage are replaced with the
                            // path of the downloaded media file, whatever paths the stored JSON
                            // held.
                            if (isMyWork) {
                                mediaElement.srcImage = ResManager.getInstance().getWidgetFile(mediaElement.mediaFileName).getPath();
                                mediaElement.useImage = ResManager.getInstance().getWidgetFile(mediaElement.mediaFileName).getPath();
                            }
                            initResDownload("default_image/", mediaElement.mediaFileName, false);
                        }
                        if (isMyWork) {
                            elementRef++;
                        }
                        mediaCount++;
                    } else if (element instanceof TextElement) {
                        TextElement textElement = (TextElement) element;
                        if (!TextUtils.isEmpty(textElement.fontName)) {
                            initResDownload("font/", FontManager.getInstance().getFontFileName(textElement.fontName), false);
                        }
                    }
                }
                // Every file was already available, so the template is built synchronously;
                // otherwise onReceiveDownloadEvent builds it when the last pending file arrives.
                if (resRef == 0) {
                    loadingView.setVisibility(View.INVISIBLE);
                    loadingView.cancelAnimation();


                    // Order matters: guide lines and frame buttons are added after the elements so
                    // they stack above them in editView, and the manage overlay goes onto this
                    // layout above editView.
                    createTemplate();
                    initAlignLines();
                    initIcon();
                    initManageView();
                }
                return true;
            }
        }
        return false;
    }

    /**
     * Requests one resource at most once per view. A new name raises resRef; an immediate SUCCESS
     * lowers it again, otherwise the name is recorded as pending and queued for
     * onReceiveDownloadEvent to count down. Example: two text elements with the same font raise
     * resRef by one, not two.
     */
    private void initResDownload(String path, String filename, boolean local) {
        //去重
        if (downloadFileNames.contains(filename)) {
            // Already counted once, so a duplicate name adds nothing to resRef.
            return;
        }

        downloadFileNames.add(filename);
        resRef++;
        DownloadTask2 task = new DownloadTask2(path, filename);
        // already available: nothing to wait for, otherwise queue the download
        if (ResManager.getInstance().downloadWidget(task) == DownloadState.SUCCESS) {
            resRef--;
        } else {
            pendingFileNames.add(filename);
            ResManager.getInstance().enqueueFile(task);
        }
    }


    /**
     * Raw screen coordinates of the last ACTION_DOWN on editView; the click and long-click
     * handlers hit-test with them because those callbacks carry no position.
     */
    private PointF point = new PointF();
    /**
     * Starts a drag only when there are at least two frames to swap between and one lies under
     * point. The pressed frame's picture, its video cover for video frames, is loaded into the
     * thumbnail sized like the frame, and LockState(true) is posted; ACTION_UP posts the matching
     * false.
     */
    private View.OnLongClickListener editViewLongClickListener = new View.OnLongClickListener() {
        @Override
        public boolean onLongClick(View v) {
            if (imageEditViews.size() > 1) {
                dragEditView = findTouchEditView(point.x, point.y);
                if (dragEditView != null) {
                    pauseAllVideo();
                    //拖拽动画
                    int w = dragEditView.getWidth();
                    // Frame size captured once so every animation step shrinks from the original
                    // size.
                    int h = dragEditView.getHeight();
                    FrameLayout.LayoutParams layoutParams = (FrameLayout.LayoutParams) dragImageView.getLayoutParams();
                    layoutParams.width = dragEditView.getWidth();
                    layoutParams.height = dragEditView.getHeight();
                    dragImageView.setLayoutParams(layoutParams);
                    if (dragEditView.isVideo()) {
                        Glide.with(dragImageView).load(dragEditView.getMediaElement().videoCoverPath)
                                .into(dragImageView);
                    } else {
                        Glide.with(dragImageView).load(dragEditView.getImageSrcPath())
                                .into(dragImageView);
                    }
                    if (valueAnimator == null) {
                        valueAnimator = ValueAnimator.ofFloat(0, 100);
                        valueAnimator.setDuration(200);
                    }
                    valueAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
                        @Override
                        public void onAnimationUpdate(ValueAnimator animation) {
                            float f = Float.parseFloat(valueAnimator.getAnimatedValue().toString());
                            FrameLayout.LayoutParams p = (FrameLayout.LayoutParams) dragImageView.getLayoutParams();
                            // At f = 100 a 400 by 300 frame becomes 200 by 150 with alpha 0.5; the
                            // thumbnail stays centered on point throughout.
                            p.width = (int) (w - w / 2f * f / 100f);
                            p.height = (int) (h - h / 2f * f / 100f);
                            dragImageView.setLayoutParams(p);
                            dragImageView.setX(point.x - p.width / 2f);
                            dragImageView.setY(point.y - p.height / 2f);
                            dragImageView.setAlpha(1 - f * 0.5f / 100f);
                        }
                    });
                    // Brought to front so the thumbnail draws over every frame, sticker and button
                    // while dragging.
                    editView.bringChildToFront(dragImageView);
                    dragImageView.setVisibility(View.VISIBLE);
                    valueAnimator.start();
                    EventBus.getDefault().post(new LockState(true));
                }
            }
            // Returning true consumes the long press, so no click follows it.
            return true;
        }
    };

    /**
     * Clears every selection, then selects the topmost frame under point and tells the callback.
     * If the frame's border shows, the buttons move onto it and a video with content starts: a
     * player released by justReleasePlayer is rebuilt between onPlayerStartResume and
     * onPlayerResumeEnd, otherwise it just plays.
     */
    private View.OnClickListener editViewClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            hideAllBorder();
            pauseAllVideo();
            //find touch
            for (int i = imageEditViews.size() - 1; i >= 0; i--) {
                // Walks from the last frame down so overlapping frames resolve to the one drawn on
                // top, and stops at the first hit.
                ImageEditView imageEditView = imageEditViews.get(i);
                if (isTouchView(imageEditView, point.x, point.y)) {
                    currentImageView = imageEditView;
                    if (callback != null) {
                        callback.onImageEditViewSelect(imageEditView);
                    }
                    imageEditView.showControView(true);
                    if (!imageEditView.isBorderShow()) {
                        hideIcon(imageEditView);
                    } else {
                        //show icon
                        showIcon(imageEditView);
                        if (imageEditView.isHasContent() && imageEditView.isVideo()) {
                            if (imageEditView.isJustReleasePlayer()) {
                                if (callback != null) {
                                    callback.onPlayerStartResume();
                                }
                                imageEditView.resumePlayer(new ImageEditView.PlayerInitCompleteListener() {
                                    @Override
                                    public void playerInitComplete() {
                                        if (callback != null) {
                                            callback.onPlayerResumeEnd();
                                        }
                                    }
                                });
                            } else {
                                imageEditView.play();
                            }
                        }
                    }
                    imageEditView.setLastClickTime(System.currentTimeMillis());
                    break;
                }
            }

        }
    };
    /**
     * Returns false for every event so editView's own click and long-click detection still runs.
     * DOWN keeps raw coordinates for hit tests, while MOVE uses view-local ones because
     * dragImageView is positioned inside editView.
     */
    private View.OnTouchListener editviewTouchListener = new View.OnTouchListener() {
        @Override
        public boolean onTouch(View v, MotionEvent event) {
            switch (event.getAction()) {
                case MotionEvent.ACTION_DOWN:
                    point.x = event.getRawX();
                    point.y = event.getRawY();
                    break;
                case MotionEvent.ACTION_MOVE:
                    dragImageView.setX(event.getX() - dragImageView.getWidth() / 2f);
                    dragImageView.setY(event.getY() - dragImageView.getHeight() / 2f);
                    break;
                case MotionEvent.ACTION_UP:
                case MotionEvent.ACTION_CANCEL:
                    // On release the animation stops and the thumbnail hides; if the finger ends
                    // over a different frame the two swap content and the template is marked
                    // edited. dragEditView is cleared in every case, including a plain tap.
                    if (valueAnimator != null) {
                        valueAnimator.cancel();
                    }
                    dragImageView.setAlpha(1f);
                    dragImageView.setVisibility(INVISIBLE);
                    ImageEditView imageEditView = findTouchEditView(event.getRawX(), event.getRawY());
                    if (imageEditView != null && dragEditView != null && (imageEditView != dragEditView)) {
                        dragEditView.swapMediaContent(imageEditView);
                        isEdited = true;
                        template.isEdited = true;
                    }
                    EventBus.getDefault().post(new LockState(false));
                    dragEditView = null;
                    break;
            }
            return false;
        }
    };

    /**
     * Returns the topmost frame containing the raw screen point, searching from the last-added
     * frame down, or null when none contains it.
     */
    private ImageEditView findTouchEditView(float x, float y) {
        for (int i = imageEditViews.size() - 1; i >= 0; i--) {
            ImageEditView imageEditView = imageEditViews.get(i);
            if (isTouchView(imageEditView, x, y)) {
                return imageEditView;
            }
        }
        return null;
    }


    /**
     * Rotation-aware hit test: the touch point is rotated about the view's on-screen top-left by
     * the view's rotation and then compared with the unrotated bounds there. With rotation 0 this
     * is a plain rectangle test, and a point exactly on an edge counts as inside.
     */
    private boolean isTouchView(View view, float x, float y) {
        int[] location = new int[2];
        view.getLocationOnScreen(location);
        Matrix m = new Matrix();
        m.setRotate(view.getRotation(), location[0], location[1]);
        float[] pts = new float[]{x, y};
        m.mapPoints(pts);
        return (pts[0] >= location[0]) && (pts[0] <= location[0] + view.getWidth()) &&
                (pts[1] >= location[1]) && (pts[1] <= location[1] + view.getHeight());
    }

    /**
     * create template view
     */
    private void createTemplate() {
        // Builds one view per element in element order, so later elements stack above earlier
        // ones. After the loop isCreated is set and onCreateFinish is called immediately; the
        // hideAllBorder posted just before it runs 200 ms later.
        if (isSrcDelete) {
            postDelayed(new Runnable() {
                @Override
                public void run() {
                    ToastUtils.showToast(context.getString(R.string.edit_delete_photo_tip));
                }
            }, 500);
        }
        //创建布局
        for (BaseElement element : template.elements) {
            // Elements without constraints get no view, but they stay in template.elements and are
            // still written by saveProjectWork.
            if (element.constraints == null) {
                continue;
            }
            MediaRectUtils.FloatRect floatRect;
            if ((isMyWork && element instanceof TextElement && !template.isNewAdd) ||
                    (element instanceof TextElement && template.isEdited)
            ) {
                // keep the stored text position as it is
                floatRect = new MediaRectUtils.FloatRect(element.constraints.x, element.constraints.y,
                        element.constraints.w, element.constraints.h);
            } else {
                // Stored constraints are mapped through DisplayUtils.getConstraintRect to canvas
                // pixels; text keeps its stored rectangle for edited templates and for saved works
                // that are not newly added.
                floatRect = DisplayUtils.getConstraintRect(element, editViewW, editViewH);
            }

            // Only text stickers receive the rotation; media frames and widget images are placed
            // unrotated.
            float rotation = element.constraints.rotation;

            if (element instanceof MediaElement) {
                MediaElement mediaElement = (MediaElement) element;
                createMediaElement((int) floatRect.x, (int) floatRect.y, (int) floatRect.width,
                        (int) floatRect.height, mediaElement);
            }
            if (element instanceof ImageElement) {
                ImageElement imageElement = (ImageElement) element;
                createImageElement((int) floatRect.x, (int) floatRect.y, (int) floatRect.width,
                        (int) floatRect.height, imageElement);
            }
            if (element instanceof TextElement) {
                TextElement textElement = (TextElement) element;
                createTextElement((int) floatRect.x, (int) floatRect.y, (int) floatRect.width,
                        (int) floatRect.height, rotation, textElement, false);
            }
        }
        postDelayed(new Runnable() {
            @Override
            public void run() {
                hideAllBorder();
            }
        }, 200);
        isCreated = true;
        if (callback != null) {
            callback.onCreateFinish(this);
        }
    }

    /**
     * Wraps a ShaderTextView in an OKStickerView ICON_WIDTH wider than the text box, and
     * ICON_WIDTH taller when a height is set, shifted 40 px up and left; callers choose whether
     * the border shows at once. Example: x = 100 and w = 300 put the sticker at 60 with width 300
     * plus ICON_WIDTH.
     */
    public OKStickerView createTextElement(int x, int y, int w,
                                           int h, float rotation, TextElement textElement, boolean showBorder) {
        OKStickerView sticker = new OKStickerView(context);
        RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(
                w + OKStickerView.ICON_WIDTH,
                h
        );
        if (hasValue(h)) {
            layoutParams.height = h + OKStickerView.ICON_WIDTH;
        } else {
            layoutParams.height = LayoutParams.WRAP_CONTENT;
        }
        sticker.setLayoutParams(layoutParams);
        sticker.setX(x - 40);
        sticker.setY(y - 40);
        sticker.setShowBorderAndIcon(showBorder);
        sticker.setOperationListener(this);
        sticker.setSelect(true);

        ShaderTextView view = new ShaderTextView(context);
        view.setElement(textElement, scale);
        // Text stays read-only until onStickerClick on the current sticker or onStickerDoubleClick
        // enables it.
        view.setEnabled(false);
        // One shared watcher serves all text views; it acts only while a sticker is current.
        view.addTextChangedListener(textWatcher);

        sticker.addContentView(view);
        sticker.setRotation(rotation);
        okStickerViews.add(sticker);
        editView.addView(sticker);
        return sticker;
    }

    // values at or below -100000 mean "not set"
    private boolean hasValue(int value) {
        // For example -100000 and -200000 count as unset, while -99999 counts as a value.
        return value > -100000;
    }

    /**
     * Runs after every text edit: clears the current sticker's hint, marks the template edited
     * and, 50 ms later, moves that sticker's icons and border to match its new size.
     */
    private TextWatcher textWatcher = new TextWatcher() {
        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {

        }

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {

        }

        @Override
        public void afterTextChanged(Editable s) {
            if (curStickerView != null) {
                curStickerView.getContentView().setHint("");
                // Captured in a final local because curStickerView may be cleared or changed
                // before the delayed runnable runs.
                final OKStickerView stickerView = curStickerView;
                postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        stickerView.setIconLocation();
                        stickerView.setBorderviewLocation();
                    }
                }, 50);
                isEdited = true;
                template.isEdited = true;
            }
        }
    };

    /**
     * Adds an overlay the size of the canvas, centered above editView, holding the favorite,
     * delete, next and previous buttons; it starts hidden until showManageView reveals it. Taps on
     * empty overlay space go to onManageViewClick.
     */
    private void initManageView() {
        manageContainView = new RelativeLayout(context);
        RelativeLayout.LayoutParams layoutParams = new LayoutParams(editViewW, editViewH);
        layoutParams.addRule(CENTER_IN_PARENT);
        manageContainView.setLayoutParams(layoutParams);
        manageContainView.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                //空白处点击
                if (callback != null) {
                    callback.onManageViewClick();
                }
            }
        });
        addView(manageContainView);


        //上下左右交由外部处理
        manageFavoriteBtn = new ImageView(context);
        // All four buttons are 45 dp squares placed only by RelativeLayout rules: favorite top
        // center, delete bottom center, next right middle, previous left middle.
        RelativeLayout.LayoutParams layoutParamsFa = new LayoutParams(DisplayUtils.dpToPx(45), DisplayUtils.dpToPx(45));
        layoutParamsFa.addRule(CENTER_HORIZONTAL);
        manageFavoriteBtn.setLayoutParams(layoutParamsFa);
        manageFavoriteBtn.setBackground(context.getResources().getDrawable(R.drawable.selector_favorite_btn));
        manageFavoriteBtn.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                onFavoriteAction();
            }
        });
        // The selected state mirrors the stored favorite flag at build time; onFavoriteAction then
        // uses it as the current value.
        if (UserDataManager.getInstance().isFavoriteTemplate(template.templateId)) {
            manageFavoriteBtn.setSelected(true);
        } else {
            manageFavoriteBtn.setSelected(false);
        }
        manageContainView.addView(manageFavoriteBtn);

        //delete btn
        manageDeleteBtn = new ImageView(context);
        RelativeLayout.LayoutParams layoutParams1 = new LayoutParams(DisplayUtils.dpToPx(45), DisplayUtils.dpToPx(45));
        layoutParams1.addRule(CENTER_HORIZONTAL);
        layoutParams1.addRule(ALIGN_PARENT_BOTTOM);
        manageDeleteBtn.setLayoutParams(layoutParams1);
        manageDeleteBtn.setBackground(context.getResources().getDrawable(R.drawable.manage_btn_cdelect));
        manageDeleteBtn.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (callback != null) {
                    callback.onManageDelete();
                }
            }
        });
        manageContainView.addView(manageDeleteBtn);

        //move to next btn
        manageMoveNextBtn = new ImageView(context);
        RelativeLayout.LayoutParams layoutParams2 = new LayoutParams(DisplayUtils.dpToPx(45), DisplayUtils.dpToPx(45));
        layoutParams2.addRule(CENTER_VERTICAL);
        layoutParams2.addRule(ALIGN_PARENT_RIGHT);
        manageMoveNextBtn.setLayoutParams(layoutParams2);
        manageMoveNextBtn.setBackground(context.getResources().getDrawable(R.drawable.manage_btn_next));
        manageMoveNextBtn.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (callback != null) {
                    callback.onManageMoveNext();
                }
            }
        });
        manageContainView.addView(manageMoveNextBtn);

        //move to pre btn
        manageMovePreBtn = new ImageView(context);
        RelativeLayout.LayoutParams layoutParams3 = new LayoutParams(DisplayUtils.dpToPx(45), DisplayUtils.dpToPx(45));
        layoutParams3.addRule(CENTER_VERTICAL);
        manageMovePreBtn.setLayoutParams(layoutParams3);
        manageMovePreBtn.setBackground(context.getResources().getDrawable(R.drawable.manage_btn_last));
        manageMovePreBtn.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (callback != null) {
                    callback.onManageMovePre();
                }
            }
        });
        manageContainView.addView(manageMovePreBtn);
        hideManageView();
    }

    /**
     * Toggles the favorite using the button's selected state as the current value. Adding builds a
     * FavoriteTemplate with the template's group name and stores it only when that name is
     * non-empty; removing needs no group. ReloadFavoriteEvent is posted in both cases.
     */
    private void onFavoriteAction() {
        int templateId = template.templateId;
        if (!UserDataManager.getInstance().isFavorited(templateId, 0)) {
            UserDataManager.getInstance().addFavorited(templateId, 0);
        }
        if (manageFavoriteBtn.isSelected()) {
            manageFavoriteBtn.setSelected(false);
            UserDataManager.getInstance().removeFavoriteTemplate(templateId, 0);
        } else {
            manageFavoriteBtn.setSelected(true);
            FavoriteTemplate favoriteTemplate = new FavoriteTemplate();
            favoriteTemplate.templateId = templateId;
            TemplateGroup group = TemplateManager.getInstance().getTemplateGroup(templateId);
            String groupName = group != null ? group.groupName : "";
            favoriteTemplate.groupName = groupName;
            favoriteTemplate.templateType = 0;
            favoriteTemplate.favoriteTime = System.currentTimeMillis();
            if (!TextUtils.isEmpty(groupName)) {
                UserDataManager.getInstance().addFavoriteTemplate(favoriteTemplate);
            }
        }
        EventBus.getDefault().post(new ReloadFavoriteEvent());
    }

    /**
     * Two 2 px light gray lines through the canvas center; the -1 centers the 2 px thickness on
     * the midpoint. Example: editViewH = 1334 puts the horizontal line at y = 666, covering rows
     * 666 and 667.
     */
    private void initAlignLines() {
        lineHor = new View(context);
        RelativeLayout.LayoutParams horParams = new RelativeLayout.LayoutParams(editViewW, 2);
        lineHor.setBackgroundColor(Color.LTGRAY);
        lineHor.setLayoutParams(horParams);
        lineHor.setX(0);
        lineHor.setY(editViewH / 2 - 1);
        editView.addView(lineHor);

        lineVer = new View(context);
        RelativeLayout.LayoutParams verParams = new RelativeLayout.LayoutParams(2, editViewH);
        lineVer.setBackgroundColor(Color.LTGRAY);
        lineVer.setY(0);
        lineVer.setX(editViewW / 2 - 1);
        lineVer.setLayoutParams(verParams);
        editView.addView(lineVer);

        lineHor.setVisibility(View.INVISIBLE);
        lineVer.setVisibility(View.INVISIBLE);
    }

    /**
     * Creates the three shared 80 px frame buttons, hidden until showIcon places them. Their
     * handlers act on currentImageView, which showIcon requires to be the frame being shown.
     */
    private void initIcon() {
        editBtn = new ImageView(context);
        deleteBtn = new ImageView(context);
        soundBtn = new ImageView(context);
        // The three buttons share one LayoutParams object, so they always keep the same size.
        FrameLayout.LayoutParams layoutParams = new FrameLayout.LayoutParams(80, 80);
        editBtn.setLayoutParams(layoutParams);
        deleteBtn.setLayoutParams(layoutParams);
        soundBtn.setLayoutParams(layoutParams);

        editBtn.setScaleType(ImageView.ScaleType.CENTER);
        deleteBtn.setScaleType(ImageView.ScaleType.CENTER);
        soundBtn.setScaleType(ImageView.ScaleType.CENTER);

        editBtn.setImageDrawable(getResources().getDrawable(R.drawable.btn_edit));
        deleteBtn.setImageDrawable(getResources().getDrawable(R.drawable.btn_cancel));
        soundBtn.setImageDrawable(getResources().getDrawable(R.drawable.selector_sound));

        editView.addView(editBtn);
        editView.addView(deleteBtn);
        editView.addView(soundBtn);

        editBtn.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // Goes through onReEdit so the billing check and video pause apply to the button
                // too.
                onReEdit(currentImageView);
            }
        });

        deleteBtn.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // After deleteAction the frame is deselected through hideAllBorder, which also
                // hides these buttons.
                currentImageView.deleteAction();
                hideAllBorder();
            }
        });
        soundBtn.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // The button flips its own state while setSilent switches the frame;
                // onSoundBtnAction lets the frame set the button from its side.
                soundBtn.setSelected(!soundBtn.isSelected());
                currentImageView.setSilent();
            }
        });
        editView.bringChildToFront(editBtn);
        editView.bringChildToFront(deleteBtn);
        editView.bringChildToFront(soundBtn);
        editBtn.setVisibility(View.INVISIBLE);
        deleteBtn.setVisibility(View.INVISIBLE);
        soundBtn.setVisibility(INVISIBLE);
    }

    /**
     * Stacks the children of this layout in order: the shadow, the white editView centered at
     * canvas size, the loading animation, and for VIP templates a watermark that reuses editView's
     * layout params so it covers exactly the canvas. editView gets the touch, long-click and click
     * listeners; taps outside it reach onEditViewClick.
     */
    private void initContentView() {

        ImageView shadowView = new ImageView(context);
        RelativeLayout.LayoutParams parampsShadow = new RelativeLayout.LayoutParams(shadowW, shadowH);
        parampsShadow.addRule(CENTER_IN_PARENT);
        shadowView.setLayoutParams(parampsShadow);
        shadowView.setBackground(getResources().getDrawable(R.drawable.template_shadow));
        addView(shadowView);

        editView = new FrameLayout(context);
        RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(editViewW, editViewH);
        params.addRule(RelativeLayout.CENTER_IN_PARENT);
        editView.setLayoutParams(params);
        editView.setBackgroundColor(Color.WHITE);
        editView.setOnTouchListener(editviewTouchListener);
        editView.setOnLongClickListener(editViewLongClickListener);
        editView.setOnClickListener(editViewClickListener);
        addView(editView);

        dragImageView = new ImageView(context);
        dragImageView.setScaleType(ImageView.ScaleType.CENTER_CROP);
        // First child of editView; the long press brings it to the front before showing it.
        editView.addView(dragImageView);

        editView.bringChildToFront(dragImageView);


        loadingView = new LottieAnimationView(context);
        LayoutParams loadingViewLayoutParams = new LayoutParams(DisplayUtils.dpToPx(80), DisplayUtils.dpToPx(80));
        loadingViewLayoutParams.addRule(CENTER_IN_PARENT);
        loadingView.setLayoutParams(loadingViewLayoutParams);
        loadingView.setAnimation("data_black.json");
        loadingView.setRepeatCount(10000);
        addView(loadingView);

        if (TemplateManager.getInstance().isVipTemplate(template.templateId)) {
            vipMaskImage = new ImageView(context);
            vipMaskImage.setLayoutParams(params);
            vipMaskImage.setVisibility(INVISIBLE);
            Glide.with(this).load("file:///android_asset/watermark.png").into(vipMaskImage);
            addView(vipMaskImage);
        }

        setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (callback != null) {
                    callback.onEditViewClick();
                }
            }
        });
    }

    /**
     * Adds, in stacking order, a white cover ImageView, an initially hidden border view and the
     * ImageEditView, all with the same position and size. The frame and cover are appended at
     * matching indices. Example outside the id range: x = 100 and w = 300 give views at 96, 308
     * wide; template 10 with a custom icon and w = 300, h = 200 gets Point(230, 80).
     */
    private void createMediaElement(int x, int y, int w, int h, MediaElement mediaElement) {
        // zIndex follows creation order, so elements later in the list get higher values.
        mediaElement.zIndex = ++maxZ;

        ImageEditView imageEditView;
        if (template.templateId == 10 && mediaElement.customIconId != null) {
            imageEditView = new ImageEditView(context, new Point(w - 70, h / 2 - 20));
        } else {
            imageEditView = new ImageEditView(context, null);
        }
        ImageView imageView = new ImageView(context);
        RelativeLayout.LayoutParams layoutParams;
        // templates in this id range use the exact frame, the others get a 4px margin on each side
        if (template.templateId >= 154 && template.templateId <= 328) {
            layoutParams = new RelativeLayout.LayoutParams(w, h);
            imageEditView.setX(x);
            imageEditView.setY(y);

            imageView.setX(x);
            imageView.setY(y);
        } else {
            layoutParams = new RelativeLayout.LayoutParams(w + 8, h + 8);
            imageEditView.setX(x - 4);
            imageEditView.setY(y - 4);

            imageView.setX(x - 4);
            imageView.setY(y - 4);
        }
        imageEditView.setLayoutParams(layoutParams);
        imageEditView.setEditListener(this);

        imageEditView.setMediaElement(layoutParams.width, layoutParams.height,
                mediaElement, -100.0f, false, isMyWork, true);
        imageEditViews.add(imageEditView);

        imageView.setLayoutParams(layoutParams);
        imageView.setScaleType(ImageView.ScaleType.CENTER_CROP);
        imageView.setBackgroundColor(Color.WHITE);

        coverImageViews.add(imageView);
        editView.addView(imageView);

        // The frame's border sits under it, so the frame and the buttons above keep their taps.
        ImageEditBorderView borderView = new ImageEditBorderView(context);
        // Hidden until the frame shows its controls; updateBorderLocation(0, 0) aligns it with the
        // frame once.
        borderView.setVisibility(INVISIBLE);
        editView.addView(borderView);
        imageEditView.setBorderView(borderView);
        imageEditView.updateBorderLocation(0, 0);

        editView.addView(imageEditView);

    }


    /**
     * Adds a widget image at its frame. A plain image file is decoded directly, anything else
     * through EncryptShaderUtil; if that fails the file is deleted, onErrorNeedFinish is called
     * and no view is added. A hue image already on disk is displayed instead, but widgetBitmap is
     * set either way.
     */
    private void createImageElement(int x, int y, int w, int h, ImageElement imageElement) {
        ImageView imageView = new ImageView(context);
        imageView.setLayoutParams(new RelativeLayout.LayoutParams(w, h));
        imageView.setX(x);
        imageView.setY(y);
        imageView.setScaleType(ImageView.ScaleType.CENTER_CROP);
        File file = null;
        if (!TextUtils.isEmpty(imageElement.hueImagePath)) {
            file = new File(imageElement.hueImagePath);
        }
        String fullPath = ResManager.getInstance().getWidgetFile(imageElement.imageName).getPath();
        if (BitmapUtils.isValidImage(fullPath)) {
            widgetBitmap = BitmapUtils.loadScaledBitmap(fullPath);
        } else {
            Bitmap decryptedBitmap = EncryptShaderUtil.instance.getImageFromFullPath(fullPath);
            if (decryptedBitmap == null) {
                FileUtil.deleteFile(fullPath);
                if (callback != null) {
                    callback.onErrorNeedFinish();
                }
                return;
            }
            widgetBitmap = decryptedBitmap;
        }

        if (file != null && file.exists()) {
            Glide.with(CompositionView.this).load(imageElement.hueImagePath).apply(options).into(imageView);
        } else {
            Glide.with(CompositionView.this).load(widgetBitmap).apply(options).into(imageView);
        }

        // Element and view are recorded only after a successful load, keeping the two lists
        // aligned.
        imageElements.add(imageElement);
        widgetImageViews.add(imageView);
        editView.addView(imageView);
    }

    /**
     * Captures editView as drawn after hiding all borders and buttons; used when no frame holds
     * video.
     */
    public Bitmap createNoVideoWorkCover() {
        hideAllBorder();
        return BitmapCapture.captureView(editView);
    }

    /**
     * Hides each frame holding video and shows its cover in the matching cover ImageView
     * underneath, then captures editView. The caller must make those frames visible again, as
     * saveProjectWork does. index advances for every frame so it stays aligned with
     * coverImageViews.
     */
    public Bitmap createVideoWorkCover() {
        hideAllBorder();
        int index = 0;
        for (ImageEditView imageEditView : imageEditViews) {
            if (imageEditView.isHasContent() && imageEditView.isVideo()) {
                imageEditView.setVisibility(INVISIBLE);
                String coverPath = imageEditView.getMediaElement().videoCoverPath;
                if (!TextUtils.isEmpty(coverPath)) {
                    Bitmap coverBitmap = BitmapUtils.loadScaledBitmap(coverPath);
                    if (coverBitmap != null) {
                        ImageView coverImageView = coverImageViews.get(index);
                        coverImageView.setImageBitmap(coverBitmap);
                    }
                }

            }
            index++;
        }
        return BitmapCapture.captureView(editView);
    }

    public Template getTemplate() {
        return template;
    }

    public FrameLayout getEditView() {
        return editView;
    }

    public List<ImageEditView> getImageEditViews() {
        return imageEditViews;
    }

    public Bitmap getWidgetBitmap() {
        return widgetBitmap;
    }

    public int getMaxZ() {
        return maxZ;
    }

    /**
     * Stops only frames that are video and hold content; image frames and empty frames are left
     * alone.
     */
    public void pauseAllVideo() {
        for (ImageEditView imageEditView : imageEditViews) {
            if (imageEditView.isVideo() && imageEditView.isHasContent()) {
                imageEditView.stop();
            }
        }
    }

    /**
     * Restarts every video frame with content from its beginning rather than from where it
     * stopped.
     */
    public void playAllVideo() {
        for (ImageEditView imageEditView : imageEditViews) {
            if (imageEditView.isVideo() && imageEditView.isHasContent()) {
                imageEditView.playFromHead();
            }
        }
    }

    /**
     * Classifies each video frame with content by its larger side: 1920 or more counts as 1080,
     * 1280 or more as 720, anything smaller only in totalCount. Example: 1080 by 1920 counts as
     * 1080, 720 by 1280 as 720, 640 by 480 only in the total.
     */
    public VideoCountInfo getVideoCount() {
        VideoCountInfo videoCountInfo = new VideoCountInfo();
        for (ImageEditView e : imageEditViews) {
            if (e.isHasContent() && e.isVideo()) {
                videoCountInfo.totalCount++;
                int w = e.getMediaElement().videoW;
                int h = e.getMediaElement().videoH;
                if (w >= 1920 || h >= 1920) {
                    videoCountInfo._1080Count++;
                } else if (w >= 1280 || h >= 1280) {
                    videoCountInfo._720Count++;
                }
            }
        }
        return videoCountInfo;
    }

    /**
     * Resumes every video player with content and calls the listener when videoCount, raised once
     * per player, drops to zero again. With no video frames the count stays 0 and the listener is
     * called directly after the loop.
     */
    public void resumeAllVideoPlayer(ImageEditView.PlayerInitCompleteListener initCompleteListener) {
        for (ImageEditView e : imageEditViews) {
            if (e.isVideo() && e.isHasContent()) {
                videoCount++;
                e.resumePlayer(new ImageEditView.PlayerInitCompleteListener() {
                    @Override
                    public void playerInitComplete() {
                        videoCount--;
                        if (videoCount <= 0) {
                            if (initCompleteListener != null) {
                                initCompleteListener.playerInitComplete();
                            }
                        }
                    }
                });
            }
        }
        if (videoCount <= 0) {
            if (initCompleteListener != null) {
                initCompleteListener.playerInitComplete();
            }
        }
    }

    /**
     * Frees the players of video frames with content while keeping that content; the click handler
     * and resumeAllVideoPlayer rebuild them later.
     */
    public void justReleaseAllVideoPlayer() {
        for (ImageEditView e : imageEditViews) {
            if (e.isVideo() && e.isHasContent()) {
                e.justReleasePlayer();
            }
        }
    }

    /**
     * Writes the template JSON to unit.projectJson and a cover to unit.cover. Synchronized and
     * guarded by isSaved, so overlapping calls return at once. Text stickers first copy their
     * current text, position and rotation into their TextElement so the JSON matches the screen.
     * The cover is captured on the calling thread and scaled in the background; with needPost,
     * IndexHolder(-1) is posted after the write.
     */
    public synchronized void saveProjectWork(boolean needPost) {
        if (!isCreated) {  //既然没创建 那么就不需要保存了
            return;
        }
        if (isSaved)
            return;
        isSaved = true;
        long startTime = System.currentTimeMillis();
        boolean hasVideo = false;
        for (ImageEditView e : imageEditViews) {
            if (e.isHasContent() && e.isVideo()) {
                hasVideo = true;
            }
        }
        // Each sticker is matched to its element by identity, so only elements still in
        // template.elements are saved from the screen.
        for (View view : okStickerViews) {
            OKStickerView stickerView = (OKStickerView) view;
            for (BaseElement element : template.elements) {
                ShaderTextView textView = (ShaderTextView) stickerView.getContentView();
                if (textView.getTextElement() == element) {
                    //保存文字相关资料
                    textView.saveText();
                    //保存点位与旋转角度
                    stickerView.saveLocation();
                }
            }
        }
        String json = JSON.toJSONString(template);
        // An empty JSON string abandons the save and releases the guard so a later call can retry.
        if (json.equals("")) {
            isSaved = false;
            return;
        }
        //将json写入文件
        String jsonPath = unit.projectJson;
        final String coverPath = unit.cover;
        FileUtil.writeStringToFile(json, jsonPath);

        Bitmap coverBitmap;
        // Video frames are hidden during the capture and their covers painted underneath, then
        // shown again here.
        if (hasVideo) {
            coverBitmap = createVideoWorkCover();
            for (ImageEditView i : imageEditViews) {
                if (i.isHasContent() && i.isVideo()) {
                    i.setVisibility(VISIBLE);
                }
            }
        } else {
            coverBitmap = createNoVideoWorkCover();
        }
        long endTime = System.currentTimeMillis();
        String timeCost = "t:" + (endTime - startTime);
        if (coverBitmap != null) {
            Bitmap cover = coverBitmap;
            ThreadUtils.runInBackground(new Runnable() {
                @Override
                public void run() {
                    // Scaled to 300 by 534 off the main thread; the capture is recycled only when
                    // the copy succeeded, and isSaved resets whether or not a file was written.
                    Bitmap newBitmap = BitmapUtils.copyToSize(cover, 300, 534);

                    if (newBitmap != null) {
                        cover.recycle();
                        FileUtil.saveBitmapJpeg(newBitmap, coverPath);
                        newBitmap.recycle();
                        if (needPost) {
                            EventBus.getDefault().post(new IndexHolder(-1));
                        }
                    }
                    isSaved = false;
                }
            });
        } else {
            isSaved = false;
        }
    }

    /**
     * 暂停编辑模式
     */
    public void hideAllBorder() {
        // Leaves every frame, sticker and logo sticker unselected: pauses video, hides the frame
        // buttons, borders and sticker icons, disables text input and clears both current
        // selections. The null checks on the buttons cover calls made before initIcon has run.
        pauseAllVideo();
        if (deleteBtn != null) {
            deleteBtn.setVisibility(View.INVISIBLE);
        }
        if (editBtn != null) {
            editBtn.setVisibility(View.INVISIBLE);
        }
        if (soundBtn != null) {
            soundBtn.setVisibility(View.INVISIBLE);
        }

        for (ImageEditView imageEditView : imageEditViews) {
            imageEditView.showControView(false);
        }
        for (OKStickerView stickerView : okStickerViews) {
            stickerView.setShowBorderAndIcon(false);
            stickerView.getContentView().setEnabled(false);
        }
        // The editor puts the logo stickers on the canvas.
        for (int i = 0; i < editView.getChildCount(); i++) {
            if (editView.getChildAt(i) instanceof LogoStickerView) {
                ((LogoStickerView) editView.getChildAt(i)).setHideBorder();
            }
        }

        currentImageView = null;
        curStickerView = null;
    }

    @Override
    public void loadingFinish() {

    }

    /**
     * Acts only for the current frame, so events from other frames leave the buttons alone.
     */
    @Override
    public void hideIcon(ImageEditView imageEditView) {
        if (currentImageView == imageEditView) {
            deleteBtn.setVisibility(View.INVISIBLE);
            editBtn.setVisibility(View.INVISIBLE);
            soundBtn.setVisibility(INVISIBLE);
        }
    }

    /**
     * Places delete at the top-right corner, edit at the bottom-right and sound at the bottom-left
     * of the current frame, each 80 px and inset 2 dp from the right or bottom edge. Example: a
     * frame at x = 100 and width 400 puts delete at 420 minus 2 dp. Sound shows only for video
     * frames.
     */
    @Override
    public void showIcon(ImageEditView imageEditView) {
        if (currentImageView == imageEditView) {
            deleteBtn.setX(imageEditView.getX() + imageEditView.getWidth() - 80.0f - DisplayUtils.dpToPx(2));
            deleteBtn.setY(imageEditView.getY());

            editBtn.setX(imageEditView.getX() + imageEditView.getWidth() - 80.0f - DisplayUtils.dpToPx(2));
            editBtn.setY(imageEditView.getY() + imageEditView.getHeight() - 80.0f - DisplayUtils.dpToPx(2));

            soundBtn.setX(imageEditView.getX());
            soundBtn.setY(imageEditView.getY() + imageEditView.getHeight() - 80.0f - DisplayUtils.dpToPx(2));
            deleteBtn.setVisibility(View.VISIBLE);
            editBtn.setVisibility(View.VISIBLE);
            soundBtn.setVisibility(imageEditView.isVideo() ? VISIBLE : INVISIBLE);
            // texts and logos added later lie above the buttons in editView; a shown button takes its tap
            editView.bringChildToFront(editBtn);
            editView.bringChildToFront(deleteBtn);
            editView.bringChildToFront(soundBtn);

            soundBtn.setSelected(imageEditView.soundBtnIsSelected());
        }
    }

    /**
     * Refused while a VIP text effect is in use, in which case shouldPopBillingActivity opens the
     * billing or rating screen instead. Otherwise hides the keyboard of a sticker being edited,
     * clears all borders and tells the callback.
     */
    @Override
    public void onSelect(ImageEditView imageEditView) {
        if (shouldPopBillingActivity()) return;

        currentImageView = imageEditView;
        if (curStickerView != null) {
            InputMethodUtils.hideKeyboard(curStickerView.getContentView(), context);
        }
        curStickerView = null;
        hideAllBorder();

        if (callback != null) {
            callback.onSelect(imageEditView);
        }
    }

    /**
     * Pauses video before the billing check, so videos stop even when the edit is refused.
     */
    @Override
    public void onReEdit(ImageEditView imageEditView) {
        pauseAllVideo();

        if (shouldPopBillingActivity()) return;

        currentImageView = imageEditView;
        if (callback != null) {
            callback.onReEdit(imageEditView);
        }
    }

    @Override
    public void showPrompt(String prompt) {
    }

    /**
     * Marks both this view and the template edited; isEdited reports it and the flag is written
     * with the next save.
     */
    @Override
    public void needSave() {
        isEdited = true;
        template.isEdited = true;
    }

    /**
     * A tap inside a frame clears every selection and stops video whatever processed says.
     */
    @Override
    public void onEditViewClick(boolean processed, ImageEditView imageEditView) {
        hideAllBorder();
        pauseAllVideo();
    }

    @Override
    public void onCrop(ImageEditView imageEditView) {

    }

    /**
     * On every ACTION_DOWN, before children see it: a touch on the current sticker sets select
     * false on all stickers and true on that one, while any other touch sets select true on all
     * stickers. Dispatch then continues normally.
     */
    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        if (ev.getAction() == MotionEvent.ACTION_DOWN) {
            if (isSelectedViewTouch(ev.getRawX(), ev.getRawY())) {
                setStickerSelect(true);
            } else {
                setStickerSelect(false);
            }
        }
        return super.dispatchTouchEvent(ev);
    }

    private void setStickerSelect(boolean add) {
        if (add) {
            for (View view : okStickerViews) {
                if (view instanceof OKStickerView) {
                    ((OKStickerView) view).setSelect(false);
                }
            }

            if (curStickerView != null) {
                curStickerView.setSelect(true);
            }
        } else {
            for (View view : okStickerViews) {
                if (view instanceof OKStickerView) {
                    ((OKStickerView) view).setSelect(true);
                }
            }
        }
    }

    /**
     * False when no sticker is current; otherwise a rotation-aware hit test in raw screen
     * coordinates against that sticker.
     */
    public boolean isSelectedViewTouch(float rawX, float rawY) {
        OKStickerView selectView = curStickerView;
        if (selectView == null) {
            return false;
        }
        return curStickerView != null && isTouchView(curStickerView, rawX, rawY);
    }

    /**
     * Refused while a VIP text effect needs purchase. A first tap makes the sticker current and
     * shows its border; a second tap on the current sticker enables its text, opens the keyboard
     * and focuses it. Either way other stickers lose border and input, frame controls hide and
     * videos stop before the callback is told.
     */
    @Override
    public void onStickerClick(OKStickerView stickerView) {
        if (shouldPopBillingActivity()) return;

        stickerView.setShowBorderAndIcon(true);
        if (curStickerView == stickerView) {
            stickerView.getContentView().setEnabled(true);
            InputMethodUtils.showKeyboard(stickerView.getContentView(), context);
            stickerView.getContentView().requestFocus();

            for (OKStickerView otherView : okStickerViews) {
                if (otherView != stickerView) {
                    otherView.setShowBorderAndIcon(false);
                    otherView.getContentView().setEnabled(false);
                }
            }
        } else {
            curStickerView = stickerView;
        }

        for (OKStickerView otherView : okStickerViews) {
            if (otherView != stickerView) {
                otherView.setShowBorderAndIcon(false);
                otherView.getContentView().setEnabled(false);
            }
        }

        for (ImageEditView imageEditView : imageEditViews) {
            imageEditView.showControView(false);
            if (imageEditView.isVideo() && imageEditView.isHasContent()) {
                imageEditView.stop();
            }
        }

        if (callback != null) {
            callback.onStickerClick(stickerView);
        }
    }


    @Override
    public void onStickerExtraClick(OKStickerView stickerView) {

    }

    @Override
    public void onStickerCropClick(OKStickerView stickerView) {

    }

    @Override
    public void onShowBorder(OKStickerView stickerView, boolean show) {

    }

    /**
     * Makes the sticker current and opens text editing in one step; other stickers lose their
     * border and input.
     */
    @Override
    public void onStickerDoubleClick(OKStickerView stickerView) {
        curStickerView = stickerView;
        stickerView.getContentView().setEnabled(true);
        InputMethodUtils.showKeyboard(stickerView.getContentView(), context);
        stickerView.getContentView().requestFocus();

        for (OKStickerView otherView : okStickerViews) {
            if (otherView != stickerView) {
                otherView.setShowBorderAndIcon(false);
                otherView.getContentView().setEnabled(false);
            }
        }
    }

    @Override
    public void onDoubleClick(ImageEditView imageEditView) {

    }

    @Override
    public void onEditDelete() {

    }

    public boolean isEdited() {
        return isEdited;
    }

    /**
     * Removes the sticker's TextElement from template.elements too, so the next save no longer
     * contains it, then clears every selection and marks the template edited.
     */
    @Override
    public void onDeleteClick(OKStickerView stickerView) {
        if (curStickerView != null) {
            InputMethodUtils.hideKeyboard(curStickerView.getContentView(), context);
        }
        template.elements.remove(((ShaderTextView) stickerView.getContentView()).getTextElement());
        okStickerViews.remove(stickerView);
        editView.removeView(stickerView);
        hideAllBorder();
        isEdited = true;
        template.isEdited = true;
    }

    @Override
    public void onScale(OKStickerView stickerView, float scaleFactor) {
        isEdited = true;
        template.isEdited = true;
    }

    /**
     * Snaps the sticker to the canvas center on each axis within 20 px. Example: canvas 750 wide,
     * sticker 200 wide at x = 270: its center 370 is 5 px from 375, so it snaps to x = 275 and the
     * vertical line shows.
     */
    @Override
    public void onMove(OKStickerView stickerView, float x, float y) {

        // snap to the center lines when the sticker center is within 20px of them
        int offsetY = (int) Math.abs(y + stickerView.getHeight() / 2 - editViewH / 2);
        int offsetX = (int) Math.abs(x + stickerView.getWidth() / 2 - editViewW / 2);

        if (offsetX < 20) {
            lineVer.setVisibility(View.VISIBLE);
            stickerView.setX((editViewW - stickerView.getWidth()) / 2);
        } else {
            lineVer.setVisibility(View.INVISIBLE);
        }
        if (offsetY < 20) {
            lineHor.setVisibility(View.VISIBLE);
            stickerView.setY((editViewH - stickerView.getHeight()) / 2);
        } else {
            lineHor.setVisibility(View.INVISIBLE);
        }
        isEdited = true;
        template.isEdited = true;
    }

    @Override
    public void onRotation(OKStickerView stickerView) {
        isEdited = true;
        template.isEdited = true;
    }

    /**
     * Ends any snap indication when the finger lifts; the snapped position itself stays.
     */
    @Override
    public void onTouchUp(OKStickerView stickerView) {
        lineHor.setVisibility(View.INVISIBLE);
        lineVer.setVisibility(View.INVISIBLE);
    }

    /**
     * Counts down resRef for files this view requested. Widget and media files share one branch
     * and fonts another, with the same logic: a success for a still pending name lowers resRef,
     * and at zero the template is built 50 ms later unless released meanwhile. Any other state
     * calls onErrorNeedFinish after 500 ms; events for other folders or names are ignored and
     * exceptions are swallowed.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onReceiveDownloadEvent(ScaleTask event) {
        if (isRelease) return;
        try {
            DownloadTask2 task2 = (DownloadTask2) event.target;
            if (task2.dir.equals("default_image/") || task2.dir.equalsIgnoreCase("encrypt_instories/widget/")) {
                if (downloadFileNames.contains(task2.fileName)) {
                    if (event.state == DownloadState.SUCCESS) {
                        // remove returns false for a repeated success event, so a duplicate cannot
                        // decrement resRef twice.
                        if (pendingFileNames.remove(task2.fileName) && --resRef == 0) {
                            postDelayed(new Runnable() {
                                @Override
                                public void run() {
                                    if (loadingView != null) {
                                        loadingView.setVisibility(View.INVISIBLE);
                                        loadingView.cancelAnimation();
                                    }
                                    if (!isRelease) {
                                        // Same build order as in prepare, so the guide lines and
                                        // buttons land above the elements.
                                        createTemplate();
                                        initAlignLines();

                                        initIcon();

                                        initManageView();
                                    }
                                }
                            }, 50);
                        }
                    } else {
                        postDelayed(new Runnable() {
                            @Override
                            public void run() {
                                if (callback != null) {
                                    callback.onErrorNeedFinish();
                                }
                            }
                        }, 500);
                    }
                }
            } else if (task2.dir.equalsIgnoreCase("font/")) {
                if (downloadFileNames.contains(task2.fileName)) {
                    if (event.state == DownloadState.SUCCESS) {
                        if (pendingFileNames.remove(task2.fileName) && --resRef == 0) {
                            postDelayed(new Runnable() {
                                @Override
                                public void run() {
                                    if (loadingView != null) {
                                        loadingView.setVisibility(View.INVISIBLE);
                                        loadingView.cancelAnimation();
                                    }
                                    if (!isRelease) {
                                        createTemplate();
                                        initAlignLines();

                                        initIcon();

                                        initManageView();
                                    }
                                }
                            }, 50);
                        }
                    } else {
                        postDelayed(new Runnable() {
                            @Override
                            public void run() {
                                if (callback != null) {
                                    callback.onErrorNeedFinish();
                                }
                            }
                        }, 500);
                    }
                }
            }
        } catch (Exception e) {
        }
    }

    /**
     * Ends the view's life: later download events and delayed builds see isRelease and stop,
     * EventBus stops delivering, players are released and the widget bitmap is recycled. Clearing
     * isNewAdd means a later init with this template no longer marks it edited from the start.
     */
    public void release() {
        template.isNewAdd = false;
        isRelease = true;
        EventBus.getDefault().unregister(this);
        for (ImageEditView imageEditView : imageEditViews) {
            imageEditView.release();
        }
        if (widgetBitmap != null && !widgetBitmap.isRecycled()) {
            widgetBitmap.recycle();
            widgetBitmap = null;
        }
        System.gc();
    }

    /**
     * Sets the view's flag and the template's flag together so isEdited and the saved JSON agree.
     */
    public void setEdited(boolean edited) {
        template.isEdited = edited;
        this.isEdited = edited;
    }

    /**
     * Detaches an ImageView's bitmap and recycles it; the drawable must be a BitmapDrawable, since
     * it is cast without a check.
     */
    private void releaseImageViewBitmap(ImageView imageView) {
        if (imageView == null || imageView.getDrawable() == null) {
            return;
        }
        BitmapDrawable canvasDrawable = (BitmapDrawable) imageView.getDrawable();
        imageView.setImageDrawable(null);
        if (canvasDrawable != null) {
            Bitmap bitmap = canvasDrawable.getBitmap();
            if (bitmap != null) {
                bitmap.recycle();
            }
        }
    }

    /**
     * Scans every text sticker for a font effect or font background marked VIP while the required
     * product is not owned. On the first hit it opens the rating guide when a rating is due,
     * otherwise the billing screen with type 3, and returns true so the caller drops the action.
     */
    public boolean shouldPopBillingActivity() {
        boolean fontFxBilling = false;
        for(OKStickerView okStickerView : okStickerViews) {
            ShaderTextView shaderTextView = (ShaderTextView) okStickerView.getContentView();
            TextElement textElement = shaderTextView.getTextElement();
            if (textElement == null) {
                continue;
            }
            if (textElement.fontFx != null) {
                FontFx fontFx = TemplateManager.getInstance().getFontFx(textElement.fontFx);
                if (fontFx != null && fontFx.isVip) {
                    if (!DataManager.getInstance().isVipProduct("com.garviria.instories.texture")) {
                        fontFxBilling = true;
                        break;
                    }
                }
            }
            if (textElement.fontBack != null) {
                FontBack fontBack = TemplateManager.getInstance().getFontBack(textElement.fontBack);
                if (fontBack != null && fontBack.isVip) {
                    if (!DataManager.getInstance().isVipProduct("com.garviria.instories.texture")) {
                        fontFxBilling = true;
                        break;
                    }
                }
            }
        }
        if (fontFxBilling) {
            if (DataManager.getInstance().isRateUsDue()) {
                Intent intent = new Intent(context, NewRateGuideActivity.class);
                context.startActivity(intent);
            } else {
                Intent intent = new Intent(context, BllV3Activity.class);
                intent.putExtra("billingtype", 3);
                intent.putExtra("templateName", "Font Fx");
                context.startActivity(intent);
            }
            return true;
        }
        return false;
    }

    /**
     * Shows the same bitmap in every widget image view and writes it as PNG in the background to
     * each element's hue path, creating a timestamped path the first time so later calls overwrite
     * that same file. unit.hueCover is set to each element's path in turn.
     */
    public void setHueChangeBitmap(Bitmap bitmap) {
        for (int i = 0; i < widgetImageViews.size(); i++) {
            ImageView imageView = widgetImageViews.get(i);
            Glide.with(CompositionView.this).load(bitmap).into(imageView);
            ImageElement imageElement = imageElements.get(i);
            ThreadUtils.runInBackground(new Runnable() {
                @Override
                public void run() {
                    if (TextUtils.isEmpty(imageElement.hueImagePath)) {
                        imageElement.hueImagePath = StoragePaths2.getInstance().getImagesDir() + "hue_" + System.currentTimeMillis();
                    }
                    unit.hueCover = imageElement.hueImagePath;
                    FileUtil.saveBitmapPng(bitmap, imageElement.hueImagePath);
                }
            });
        }
    }

    /**
     * Changes where saveProjectWork writes the JSON and cover and where setHueChangeBitmap records
     * hueCover.
     */
    public void setUnit(UserWorkUnit userWorkUnit) {
        this.unit = userWorkUnit;
    }

    /**
     * Keeps the shared sound button in step when the frame's mute state changes on its own side.
     */
    @Override
    public void onSoundBtnAction(boolean isMute) {
        soundBtn.setSelected(isMute);
    }

    /**
     * Shows the overlay if it exists. When canDel is true the delete and both move buttons are
     * hidden; otherwise delete shows and each move button shows only when its flag is false.
     */
    public void showManageView(boolean canDel, boolean canPre, boolean canNext) {
        if (manageContainView != null) {
            manageContainView.setVisibility(VISIBLE);
            if (canDel) {
                manageDeleteBtn.setVisibility(INVISIBLE);
                manageMovePreBtn.setVisibility(INVISIBLE);
                manageMoveNextBtn.setVisibility(INVISIBLE);
            } else {
                manageDeleteBtn.setVisibility(VISIBLE);
                manageMovePreBtn.setVisibility(canPre ? INVISIBLE : VISIBLE);
                manageMoveNextBtn.setVisibility(canNext ? INVISIBLE : VISIBLE);
            }
        }
    }

    /**
     * Safe to call before initManageView has run, since the overlay is checked for null.
     */
    public void hideManageView() {
        if (manageContainView != null) {
            manageContainView.setVisibility(INVISIBLE);
        }
    }

    /**
     * Does nothing for templates without a watermark, since vipMaskImage is created only for VIP
     * templates.
     */
    public void setVipMaskVisible(boolean visible) {
        if (vipMaskImage != null) {
            vipMaskImage.setVisibility(visible ? VISIBLE : INVISIBLE);
        }
    }

    public boolean isCreated() {
        return isCreated;
    }

}
