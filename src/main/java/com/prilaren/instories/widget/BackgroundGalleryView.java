/*
 * Shows the phone's images in a four-column grid with an album picker, and reports a tapped
 * picture or a camera request to a Callback. The constructor inflates and binds the layout and
 * builds the selection config. It then creates the grid adapter and the album popup, which both
 * read that config, and starts a background album load whose result reaches the popup and the grid
 * on the UI thread. The camera flow spans two calls: the take-photo tap asks for permission,
 * creates a target and stores its path in cameraPath, and takePhotoSuccess later reads that path.
 * dispatchTouchEvent decides for each gesture whether vertical drags stay with the grid or are
 * left to the parent, and exposes that choice through requestParent.
 */
package com.prilaren.instories.widget;

import android.app.Activity;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.PointF;
import android.net.Uri;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.prilaren.instories.R;
import com.prilaren.instories.acitivity.adapter.BackgroundGalleryAdapter;
import com.prilaren.instories.mediaselector.config.PictureMimeType;
import com.prilaren.instories.mediaselector.config.PictureSelectionConfig;
import com.prilaren.instories.mediaselector.decoration.GridSpacingItemDecoration;
import com.prilaren.instories.mediaselector.permissions.PermissionRequester;
import com.prilaren.instories.mediaselector.tools.CaptureFileFactory;
import com.prilaren.instories.mediaselector.tools.IntentUtils;
import com.prilaren.instories.phonemedia.PhoneAlbumDirectoryAdapter;
import com.prilaren.instories.phonemedia.PhoneMedia;
import com.prilaren.instories.phonemedia.PhoneMediaAlbum;
import com.prilaren.instories.phonemedia.PhoneMediaLoader;
import com.prilaren.instories.phonemedia.FolderPopupWindow;
import com.prilaren.instories.util.DisplayUtils;
import com.prilaren.instories.util.StorageUtils;
import com.prilaren.instories.util.ToastUtils;
import com.prilaren.instories.util.ThreadUtils;

import com.prilaren.instories.util.GuideHelper;

import io.reactivex.Observer;
import io.reactivex.disposables.Disposable;

import java.io.File;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class BackgroundGalleryView extends FrameLayout implements View.OnClickListener {

    private static final String TAG = "BackgroundGalleryView";
    @BindView(R.id.tv_gallery_fold)
    TextView tvGalleryFold;
    @BindView(R.id.iv_fold)
    ImageView ivFold;
    @BindView(R.id.rv_gallery)
    RecyclerView rvGallery;

    /**
     * May stay null; picture taps and camera requests are then dropped.
     */
    private Callback callback;
    private BackgroundGalleryAdapter backgroundGalleryAdapter;
    private Context mContext;
    private FolderPopupWindow folderWindow;
    /**
     * The list last handed to the adapter by loadData or takePhotoSuccess. It may be the same
     * object as the first album's media list, so insertions show up there too.
     */
    private List<PhoneMedia> images;
    /**
     * The grid shows its camera tile only for the album with this name.
     */
    private static final String ALL_ALBUM_FOLD_NAME = "All";

    private PictureSelectionConfig config;
    private PermissionRequester rxPermissions;

    /**
     * Y of the last ACTION_DOWN in this view's coordinates; it is the base for the drag distance.
     */
    private float downY;

    /**
     * Reused buffer for the down point, converted into rvGallery's coordinates for the hit test.
     */
    private PointF point = new PointF();

    /**
     * Set on each ACTION_DOWN; only gestures that start inside the grid can keep a drag for it.
     */
    private boolean downInRecycler;
    /**
     * When true, the current gesture is left to the parent: dispatchTouchEvent returns false
     * without passing the event to the children.
     */
    private boolean requestParent;

    public BackgroundGalleryView(@NonNull Context context) {
        this(context, null);
    }

    public BackgroundGalleryView(@NonNull Context context, @Nullable AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public BackgroundGalleryView(@NonNull Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init(context);
    }

    private void init(Context context) {
        this.mContext = context;
        View view = LayoutInflater.from(context).inflate(R.layout.view_background_gallery, this);
        ButterKnife.bind(this, view);
        tvGalleryFold.setOnClickListener(this);
        ivFold.setOnClickListener(this);
        // The config is built first because the adapter, the grid spans and the popup all read it.
        // The popup must exist before loadData, whose UI-thread step writes the albums into it.
        initPictureSelectionConfig();
        initRecyclerView();
        initFolderWindow();
        loadData();
        // The cast throws ClassCastException unless this view is created with an Activity context.
        rxPermissions = new PermissionRequester((Activity) mContext);
    }

    private void initFolderWindow() {
        folderWindow = new FolderPopupWindow(mContext, config.mimeType);
        folderWindow.setTitleView(tvGalleryFold);
        // Clears the arrow's selected state however the popup closes, matching setSelected(true)
        // in onClick.
        folderWindow.setOnDismissListener(() -> ivFold.setSelected(false));
        folderWindow.setOnItemClickListener(new PhoneAlbumDirectoryAdapter.OnAlbumClickListener() {
            @Override
            public void onItemClick(String folderName, List<PhoneMedia> newImages) {
                // The new list replaces the grid contents, but the images field keeps its old
                // list, so takePhotoSuccess and the fold check still use the list from loadData.
                backgroundGalleryAdapter.setShowCamera(ALL_ALBUM_FOLD_NAME.equals(folderName));
                tvGalleryFold.setText(folderName);
                backgroundGalleryAdapter.setMedias(newImages);
                folderWindow.dismiss();
            }
        });
    }

    private void initPictureSelectionConfig() {
        config = PictureSelectionConfig.getNewInstance();
        config.mimeType = PictureMimeType.ofImage();
        config.themeStyleId = R.style.picture_default_style;
        // imageSpanCount also sets the GridLayoutManager columns and the spacing decoration.
        // maxSelectNum 1 allows a single pick.
        config.imageSpanCount = 4;
        config.maxSelectNum = 1;
        config.selectionMode = 1;
        config.isCamera = true;
    }

    private void initRecyclerView() {
        backgroundGalleryAdapter = new BackgroundGalleryAdapter(mContext, config);
        backgroundGalleryAdapter.setListener(new BackgroundGalleryAdapter.GalleryListener() {
            @Override
            public void onPictureSelect(String path) {
                if (callback != null) {
                    callback.onGallerySelect(path);
                }
            }

            @Override
            public void onTakePhoto() {
                // A denial (false) does nothing, and errors are ignored.
                rxPermissions.request("android.permission.CAMERA")
                        .subscribe(new Observer<Boolean>() {
                            @Override
                            public void onSubscribe(Disposable d) {

                            }

                            @Override
                            public void onNext(Boolean aBoolean) {
                                if (aBoolean) {
                                    if (callback != null) {
                                        // Without a component for image capture, the flow stops
                                        // with a toast and cameraPath keeps its previous value.
                                        ComponentName componentName = IntentUtils.findCameraComponent("android.media.action.IMAGE_CAPTURE");
                                        if (componentName == null) {
                                            ToastUtils.showLongToast("Camera not found");
                                            return;
                                        }
                                        File cameraFile = null;
                                        Uri fileUri;
                                        // With scoped storage the target is a Uri from
                                        // CaptureFileFactory and cameraFile stays null. Otherwise
                                        // a .JPEG file is created and turned into a Uri by
                                        // IntentUtils.
                                        if (StorageUtils.canUseScopedStorage()) {
                                            fileUri = CaptureFileFactory.createMediaUri(getContext(), 1);
                                        } else {
                                            cameraFile = CaptureFileFactory.createCameraFile(getContext(), 1, null, ".JPEG");
                                            fileUri = IntentUtils.getUriForFile(getContext(), cameraFile);
                                        }
                                        if (fileUri == null) {
                                            ToastUtils.showLongToast("File create failed");
                                            return;
                                        }
                                        // Uses the file path when a file was created, else a path
                                        // resolved back from the Uri. takePhotoSuccess reads this
                                        // later, so it is set before the callback receives the
                                        // request.
                                        cameraPath = cameraFile != null ? cameraFile.getPath() : IntentUtils.getPathFromUri(getContext(), fileUri);

                                        callback.onTakePhoto(componentName, fileUri, cameraPath);
                                    }
                                }
                            }

                            @Override
                            public void onError(Throwable e) {

                            }

                            @Override
                            public void onComplete() {

                            }
                        });
            }
        });
        rvGallery.setHasFixedSize(true);
        // Uses the same span count as the layout manager, so the decoration's column spacing
        // matches the grid; the 2 dp gap is converted to pixels.
        rvGallery.addItemDecoration(new GridSpacingItemDecoration(config.imageSpanCount,
                DisplayUtils.dpToPx(2.0F), false));
        rvGallery.setLayoutManager(new GridLayoutManager(mContext, config.imageSpanCount));
        rvGallery.setAdapter(backgroundGalleryAdapter);
    }

    /**
     * Relies on cameraPath from an earlier camera request. It asks the media scanner to index the
     * new file, corrects the picture's rotation on disk, then puts the picture at the front of the
     * grid.
     */
    public void takePhotoSuccess() {
        File cameraFile = new File(cameraPath);
        mContext.sendBroadcast(new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE, Uri.fromFile(cameraFile)));
        if (config.mimeType != PictureMimeType.ofAudio()) {
            // The rotation read from the saved picture is applied to the file in place by
            // rotateImage.
            int orientation = CaptureFileFactory.readPictureDegree(cameraFile.getAbsolutePath());
            rotateImage(orientation, cameraFile);
        }
        PhoneMedia media = new PhoneMedia();
        media.uri = cameraPath;
        if (backgroundGalleryAdapter != null) {
            // Creates the list when no album load has filled it yet, so the first capture still
            // appears.
            if (images == null) {
                images = new ArrayList<>();
            }
            images.add(0, media);
            backgroundGalleryAdapter.setMedias(images);
        }
    }

    private String cameraPath;

    /**
     * Rewrites the file only for positive degrees. Decoding with inSampleSize 2 halves each side,
     * so a 4000x3000 photo is saved back rotated at 2000x1500. Any exception is caught and its
     * stack trace printed.
     */
    protected void rotateImage(int degree, File file) {
        if (degree > 0) {
            // 针对相片有旋转问题的处理方式
            try {
                BitmapFactory.Options opts = new BitmapFactory.Options();
                opts.inSampleSize = 2;
                Bitmap bitmap = BitmapFactory.decodeFile(file.getAbsolutePath(), opts);
                Bitmap rotateBitmap = CaptureFileFactory.rotateBitmap(degree, bitmap);
                CaptureFileFactory.saveBitmap(rotateBitmap, file);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        switch (ev.getAction()) {
            case MotionEvent.ACTION_DOWN:
                // Every gesture starts with requestParent false, so the down event always reaches
                // the children.
                downY = ev.getY();
                requestParent = false;
                point.x = ev.getX();
                point.y = ev.getY();
                // Maps the down point into the grid's coordinates before testing whether it lies
                // inside.
                GuideHelper.convertPoint(point, this, rvGallery);
                downInRecycler = GuideHelper.isInView(rvGallery, point.x, point.y);
                break;
            case MotionEvent.ACTION_MOVE:
                float distanceY = ev.getY() - downY;
                // Any drag that reaches the touch slop goes to the parent at first. With a 24 px
                // slop, a 40 px drag sets requestParent and a 10 px drag does not.
                requestParent = Math.abs(distanceY) >= ViewConfiguration.get(mContext).getScaledTouchSlop();
                // Inside the grid, the drag stays with the grid while it can still scroll that
                // way. Dragging down 40 px with rows above resets requestParent; at the top it
                // stays true and the parent gets the drag.
                if (downInRecycler) {
                    if (distanceY > 0) {
                        if (rvGallery.canScrollVertically(-1)) {
                            requestParent = false;
                        }
                    } else if (distanceY < 0) {
                        if (rvGallery.canScrollVertically(1)) {
                            requestParent = false;
                        }
                    } else {
                        // A move with no vertical distance inside the grid always stays with the
                        // children.
                        requestParent = false;
                    }
                }
                break;
        }
        // ACTION_UP and other actions keep the last decision, so a gesture handed to the parent
        // stays with it to the end.
        if (requestParent) {
            return false;
        } else {
            return super.dispatchTouchEvent(ev);
        }
    }

    public RecyclerView getRvGallery() {
        return rvGallery;
    }

    /**
     * Lets the parent read the decision for the current gesture; setRequestParent can override it
     * until the next ACTION_DOWN resets it.
     */
    public boolean isRequestParent() {
        return requestParent;
    }

    public void setRequestParent(boolean requestParent) {
        this.requestParent = requestParent;
    }

    public void loadData() {
        // The folder scan runs on a background thread and the result is applied on the UI thread.
        // The first album's media fill the grid, with null replaced by an empty list. With no
        // albums, the popup still gets the empty list but the grid and images stay unchanged.
        ThreadUtils.runBackground(() -> {
            List<PhoneMediaAlbum> albums = PhoneMediaLoader.getInstance().loadImageFolders(true);
            ThreadUtils.runUI(() -> {
                folderWindow.setFolders(albums);
                if (albums.size() > 0 && backgroundGalleryAdapter != null) {
                    images = albums.get(0).media;
                    if (images == null) {
                        images = new ArrayList<>();
                    }
                    backgroundGalleryAdapter.setMedias(images);
                }
            });
        });
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        switch (id) {
            case R.id.iv_fold:
            case R.id.tv_gallery_fold:
                // A tap while the popup is open closes it. Otherwise the popup opens only when
                // images holds at least one entry, so taps do nothing before loadData has filled
                // it.
                if (folderWindow.isShowing()) {
                    folderWindow.dismiss();
                    return;
                }
                if (null != images && images.size() > 0) {
                    ivFold.setSelected(true);
                    folderWindow.showAsDropDown(tvGalleryFold);
                    PhoneMedia selectedMedia = backgroundGalleryAdapter.getSelectedMedia();
                    // The popup gets a one-item list holding the grid's selected media, or an
                    // empty list when nothing is selected.
                    folderWindow.updateSelectedCounts(selectedMedia == null ? new ArrayList<>() : Collections.singletonList(selectedMedia));
                }
                break;
            default:
                break;
        }
    }

    public void setCallback(Callback callback) {
        this.callback = callback;
    }


    /**
     * onTakePhoto receives the camera component, the target Uri and the path also kept in
     * cameraPath. takePhotoSuccess expects that path to still be there when it runs.
     */
    public interface Callback {

        void onTakePhoto(ComponentName comName, Uri fileUri, String videoCameraPath);

        void onGallerySelect(String path);

    }

    /**
     * Does nothing before the adapter exists; otherwise it hands the adapter an empty path and
     * null media.
     */
    public void setNoSelect() {
        if (backgroundGalleryAdapter != null) {
            backgroundGalleryAdapter.selectMedia("", null);
        }
    }
}
