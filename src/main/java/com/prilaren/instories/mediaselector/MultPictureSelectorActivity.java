/*
 * Lets the user pick local images, videos or audio from a grid, capture new media with an outside
 * camera or recorder app, or pick a highlight background image, and hands the picks back through
 * onResult. onCreate either runs camera-only mode (storage permission, then onTakePhoto and
 * startOpenCamera) or builds the grid in initView, which asks for storage permission and fills
 * gridAdapter through readLocalMedia; FolderPopWindow and onItemClick switch folders. Selection
 * moves between gridAdapter and selectedAdapter through onChange and onSelectedChanged, both
 * ending in updateSelectedCount. Audio preview shares mediaPlayer, audioHandler and
 * progressUpdater, which onDestroy stops and releases.
 */
package com.prilaren.instories.mediaselector;

import android.Manifest;
import android.annotation.SuppressLint;
import android.content.ComponentName;
import android.content.Intent;
import android.graphics.Color;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.provider.MediaStore;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.TextUtils;
import android.text.style.ForegroundColorSpan;
import android.view.View;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.TextView;

import androidx.core.content.FileProvider;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.recyclerview.widget.SimpleItemAnimator;

import com.prilaren.instories.R;
import com.prilaren.instories.acitivity.ShowMediaNumTemplateActivity;
import com.prilaren.instories.configmodel.HighlightBackGroup;
import com.prilaren.instories.configmodel.HighlightBackImg;
import com.prilaren.instories.configmodel.TemplateGroup;
import com.prilaren.instories.dialog.TipsDialog;
import com.prilaren.instories.event.ScaleTask;
import com.prilaren.instories.manager.Analytics;
import com.prilaren.instories.manager.DataManager;
import com.prilaren.instories.manager.ResManager;
import com.prilaren.instories.manager.SelectedMedia;
import com.prilaren.instories.manager.TemplateManager;
import com.prilaren.instories.mediaselector.adapter.HighlightBackListAdapter;
import com.prilaren.instories.mediaselector.adapter.PictureImageGridAdapter;
import com.prilaren.instories.mediaselector.adapter.PictureAlbumDirectoryAdapter;
import com.prilaren.instories.mediaselector.adapter.PictureSelectedAdapter;
import com.prilaren.instories.mediaselector.config.PictureMimeType;
import com.prilaren.instories.mediaselector.decoration.GridSpacingItemDecoration;
import com.prilaren.instories.mediaselector.dialog.AudioPlayerDialog;
import com.prilaren.instories.mediaselector.entity.EventEntity;
import com.prilaren.instories.mediaselector.entity.LocalMedia;
import com.prilaren.instories.mediaselector.entity.LocalMediaFolder;
import com.prilaren.instories.mediaselector.session.MediaSelectorSession;
import com.prilaren.instories.mediaselector.permissions.PermissionRequester;
import com.prilaren.instories.mediaselector.tools.CameraAvailability;
import com.prilaren.instories.mediaselector.tools.CaptureFileFactory;
import com.prilaren.instories.mediaselector.tools.DensityUtil;
import com.prilaren.instories.mediaselector.tools.ImageLoadUtils;
import com.prilaren.instories.mediaselector.tools.TimeFormatUtils;
import com.prilaren.instories.mediaselector.tools.IntentUtils;
import com.prilaren.instories.mediaselector.model.LocalMediaLoader;
import com.prilaren.instories.mediaselector.rxbus2.RxBus;
import com.prilaren.instories.mediaselector.widget.FolderPopWindow;
import com.prilaren.instories.mediaselector.widget.PhotoPopupWindow;
import com.prilaren.instories.util.StatusBarHelper;
import com.prilaren.instories.util.StorageUtils;
import com.prilaren.instories.util.ToastUtils;

import io.reactivex.Observer;
import io.reactivex.disposables.Disposable;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

/**
 * des:图片选择
 */
public class MultPictureSelectorActivity extends PictureBaseActivity implements View.OnClickListener,
        PictureAlbumDirectoryAdapter.AlbumItemClickListener, PictureImageGridAdapter.OnPhotoSelectChangedListener,
        PhotoPopupWindow.OnItemClickListener, PictureSelectedAdapter.OnSelectedChangeListener {
    private static final String TAG = PictureSelectorActivity.class.getSimpleName();
    private RelativeLayout adLayout;
    private RelativeLayout titleLayout;
    private ImageView leftBackButton;
    private ImageView unfoldButton;
    private TextView titleText;
    private TextView addPictureText;
    private TextView rightText;
    private RecyclerView pictureRecycler;
    private TextView emptyText;
    private TextView cannotFindText;
    private View bottomLine;
    private LinearLayout bottomLayout;
    private RelativeLayout backgroundView;
    private ImageView backButton;
    private RecyclerView backgroundRecycler;
    private LinearLayout albumButton;
    private LinearLayout backgroundButton;
    private ImageView albumIcon;
    private ImageView backgroundIcon;
    private TextView albumText;
    private TextView backgroundText;
    private FolderPopWindow folderPopWindow;
    private PictureImageGridAdapter gridAdapter;
    private PermissionRequester permissionHelper;
    private PhotoPopupWindow photoPopupWindow;
    /**
     * Built in initView with the config's mime type, gif flag and video length limits, so every
     * folder it loads is already filtered.
     */
    private com.prilaren.instories.mediaselector.model.LocalMediaLoader localMediaLoader;
/**
 * Images of the first loaded folder. readLocalMedia replaces it only with a list at least as long,
 * and onActivityResult puts captures at index 0.
 */
private List<LocalMedia> localMediaList = new ArrayList<>();
/**
 * Folder list from the last load that returned at least one folder; the popup gets its own copy
 * through bindFolder.
 */
private List<LocalMediaFolder> folderList = new ArrayList<>();
private Animation animation = null;
    private boolean hasSelectedMedia = false;
    /**
     * Codes for messageHandler: MSG_SHOW_LIST shows the loading dialog before a load starts, and
     * MSG_LOAD_DONE dismisses it once the loader calls back.
     */
    private static final int MSG_SHOW_LIST = 0;
    private static final int MSG_LOAD_DONE = 1;
    /**
     * Read from the "hasSelect" intent extra in onCreate, before initView runs. When true,
     * initView binds the SelectedMedia singleton's selection after any restored one, so the
     * singleton's selection is bound last.
     */
    private boolean hasSelectExtra;
    /**
     * One player for every audio preview: initPlayer releases the old one before creating a new
     * one, stopAudio reloads it in place, and onDestroy releases it.
     */
    private MediaPlayer mediaPlayer;
    /**
     * Set to true only in playOrPause and never set back here, so only the first playOrPause call
     * starts the progress loop; showAudioDialog starts it again on each opening.
     */
    private boolean audioPrepared = false;

    private TextView musicStatusText;
    private TextView musicTimeText;
    private TextView musicTotalText;
    private SeekBar seekBar;

    private TextView playPauseText;
    private TextView stopText;
    private TextView quitText;

    private int dialogHeight;

    /**
     * One instance is made for each of the three dialog buttons, all with the same file path, so
     * Stop and Quit can reload or stop the player on that file.
     */
    public class AudioControlClickListener implements View.OnClickListener{
        private String path;


        public AudioControlClickListener(String path) {
            this.path = path;
        }

        @Override
        public void onClick(View v) {
            // The id checks are separate ifs, but each view id matches at most one of them, so one
            // tap runs one branch.
            int containerID = v.getId();
            if (containerID == R.id.tv_PlayPause) {
                playOrPause();
            }
            if (containerID == R.id.tv_Stop) {
                // Setting the button label back to the play text means the next tap goes through
                // playOrPause's first branch, and togglePlayer starts the player that stopAudio
                // left prepared at position 0.
                musicStatusText.setText(getString(R.string.picture_stop_audio));
                playPauseText.setText(getString(R.string.picture_play_audio));
                stopAudio(path);
            }
            if (containerID == R.id.tv_Quit) {
                // The progress loop is removed first, so it does not read position or duration
                // while the delayed stopAudio resets the player.
                audioHandler.removeCallbacks(progressUpdater);
                // The reset runs 30 ms later on a new Handler of the main looper, after the
                // dismiss below has started.
                new Handler().postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        stopAudio(path);
                    }
                }, 30);
                try {
                    if (audioDialog != null && audioDialog.isShowing()) {
                        audioDialog.dismiss();
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }
    }



    AudioPlayerDialog audioDialog;
/**
 * Makes a new dialog for each preview and stores its views in the activity fields, so
 * progressUpdater, playOrPause and the click listeners always work on the latest dialog.
 * initPlayer is posted 30 ms ahead, so it runs after show() at the end of this method.
 */
private void showAudioDialog(final String path) {
        audioDialog = new AudioPlayerDialog(context, -1, dialogHeight,
                R.layout.picture_audio_dialog, R.style.Theme_dialog);
        audioDialog.getWindow().setWindowAnimations(R.style.Dialog_Audio_StyleAnim);
        musicStatusText = audioDialog.findViewById(R.id.tv_musicStatus);
        musicTimeText = audioDialog.findViewById(R.id.tv_musicTime);
        seekBar = audioDialog.findViewById(R.id.musicSeekBar);
        musicTotalText = audioDialog.findViewById(R.id.tv_musicTotal);
        playPauseText = audioDialog.findViewById(R.id.tv_PlayPause);
        stopText = audioDialog.findViewById(R.id.tv_Stop);
        quitText = audioDialog.findViewById(R.id.tv_Quit);
        audioHandler.postDelayed(() -> initPlayer(path), 30);

        playPauseText.setOnClickListener(new AudioControlClickListener(path));
        stopText.setOnClickListener(new AudioControlClickListener(path));
        quitText.setOnClickListener(new AudioControlClickListener(path));

        seekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean b) {
                // Only a drag by the user seeks. The progressUpdater calls setProgress with
                // fromUser false, so its updates do not send seeks back to the player.
                if (b) {
                    // Progress is in milliseconds, because progressUpdater and playOrPause set the
                    // bar's max to getDuration, which MediaPlayer reports in milliseconds.
                    mediaPlayer.seekTo(progress);
                }
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {

            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {

            }
        });
        // Dismissing by back press or by tapping outside takes the same path as the Quit button:
        // stop the progress loop, then reset the player 30 ms later. The inner dismiss is guarded
        // by isShowing, so it does nothing while the dialog is already closing.
        audioDialog.setOnDismissListener(dialog -> {
            audioHandler.removeCallbacks(progressUpdater);
            new Handler().postDelayed(new Runnable() {
                @Override
                public void run() {
                    stopAudio(path);
                }
            }, 30);
            try {
                if (audioDialog != null && audioDialog.isShowing()) {
                    audioDialog.dismiss();
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        });
        // On the first opening mediaPlayer is still null here, because initPlayer runs 30 ms
        // later. This run does nothing and does not repost, and the loop starts later from
        // playOrPause through audioPrepared. On later openings the old player exists and the loop
        // runs right away.
        audioHandler.post(progressUpdater);
        audioDialog.show();

    }

    /**
     * Made while the activity is constructed on the main thread, so every runnable posted to it
     * updates views on the UI thread.
     */
    public Handler audioHandler = new Handler();

    /**
     * Every 200 ms copies the player's position and duration into the time labels and the seek
     * bar, then reposts itself. It stops reposting when mediaPlayer is null or when any call
     * throws before the repost.
     */
    public Runnable progressUpdater = new Runnable() {
        @Override
        public void run() {
            try {
                if (mediaPlayer != null) {
                    // Example: at position 65000 ms the label shows 65000 passed through
                    // TimeFormatUtils.formatDuration; the same value becomes the seek bar
                    // progress.
                    musicTimeText.setText(TimeFormatUtils.formatDuration(mediaPlayer.getCurrentPosition()));
                    seekBar.setProgress(mediaPlayer.getCurrentPosition());
                    seekBar.setMax(mediaPlayer.getDuration());
                    musicTotalText.setText(TimeFormatUtils.formatDuration(mediaPlayer.getDuration()));
                    audioHandler.postDelayed(progressUpdater, 200);
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    };

    /**
     * Called from onResume, so the system bars are hidden again each time the activity comes back.
     * From KitKat on it uses sticky immersive mode, so bars shown by a swipe hide again by
     * themselves.
     */
    private void hideSystemUi() {
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.KITKAT) {
            getWindow().getDecorView().setSystemUiVisibility(View.GONE);
        } else {
            getWindow().getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY
                    | View.SYSTEM_UI_FLAG_FULLSCREEN | View.SYSTEM_UI_FLAG_HIDE_NAVIGATION);
        }
    }

    /**
     * Rebuilt only by initBackgroundView, and also refreshed by onReceiveDownloadEvent once a
     * background file has downloaded.
     */
    private HighlightBackListAdapter backgroundAdapter;
    /**
     * Runs only when config.bgJsonName is non-empty (see onCreate). Collects background images
     * into backImgList, starting with the group named by bgJsonName, and shows them in a
     * four-column grid. The album tab starts selected and the background panel starts hidden.
     */
    private void initBackgroundView() {
        backgroundView = findViewById(R.id.background_view);
        backButton = findViewById(R.id.back_btn);
        backgroundRecycler = findViewById(R.id.background_recycler);

        backgroundButton = findViewById(R.id.background_btn);
        albumButton = findViewById(R.id.album_btn);

        albumIcon = findViewById(R.id.album_icon);
        backgroundIcon = findViewById(R.id.background_icon);
        albumText = findViewById(R.id.album_text);
        backgroundText = findViewById(R.id.background_text);

        albumButton.setOnClickListener(this);
        backgroundButton.setOnClickListener(this);
        backgroundView.setOnClickListener(this);
        backButton.setOnClickListener(this);

        // Tab look used throughout: the active tab has a selected icon and opaque black text, the
        // other a plain icon and grey 0xff999999 text.
        albumText.setTextColor(0xff000000);
        albumIcon.setSelected(true);
        backgroundView.setVisibility(View.INVISIBLE);


        String bgJsonName = config.bgJsonName;
        if (!TextUtils.isEmpty(bgJsonName)) {
            HighlightBackGroup group = TemplateManager.getInstance().getHighlightBackGroup(bgJsonName);
            if(group!=null) {
                if(group.backImgs!=null) {
                    backImgList.addAll(group.backImgs);
                }
            }
            List<TemplateGroup> templateGroups = TemplateManager.getInstance().getTemplateGroups();
            // Adds every other group that has a bgFilePath and is either free (empty
            // productIdentifier) or a product DataManager reports as VIP. Example: groups A (path
            // equals bgJsonName), B (free) and C (non-VIP product) give A's images then B's; A is
            // not added twice because the case-insensitive match skips it, and C is left out.
            for (TemplateGroup templateGroup : templateGroups) {
                if (templateGroup.bgFilePath != null) {
                    if (!templateGroup.bgFilePath.equalsIgnoreCase(bgJsonName)) {
                        if (TextUtils.isEmpty(templateGroup.productIdentifier)) {
                            HighlightBackGroup group1 = TemplateManager.getInstance().getHighlightBackGroup(templateGroup.bgFilePath);
                            if(group1!=null) {
                                if(group1.backImgs!=null) {
                                    backImgList.addAll(group1.backImgs);
                                }
                            }
                        } else {
                            if (DataManager.getInstance().isVipProduct(templateGroup.productIdentifier)) {
                                HighlightBackGroup group1 = TemplateManager.getInstance().getHighlightBackGroup(templateGroup.bgFilePath);
                                if(group1!=null) {
                                    if(group1.backImgs!=null) {
                                        backImgList.addAll(group1.backImgs);
                                    }
                                }
                            }
                        }
                    }
                }
            }
        }
        // Each tap in the grid comes back through onBackImgSelected with the image and the
        // adapter's flag.
        backgroundAdapter = new HighlightBackListAdapter(this, backImgList, (backImg, isVip) -> {
            onBackImgSelected(backImg, isVip);
        });
        backgroundRecycler.setLayoutManager(new GridLayoutManager(this, 4));
        backgroundRecycler.setAdapter(backgroundAdapter);
    }

    /**
     * Last background tapped, kept so onReceiveDownloadEvent can finish the pick once that image's
     * file has downloaded.
     */
    private HighlightBackImg pendingBackImg;
List<HighlightBackImg> backImgList = new ArrayList<>();
/**
 * With the flag false the image is only remembered in pendingBackImg. With true, the widget file
 * for backImg.original is wrapped as a one-item LocalMedia list and returned through onResult.
 * onReceiveDownloadEvent calls this again with true when a matching file arrives.
 */
private void onBackImgSelected(HighlightBackImg backImg, boolean isVip) {
        pendingBackImg = backImg;
        if (!isVip) {
            return;
        }
        // The path comes from ResManager's widget file for the image's original name; duration 0L,
        // type value 4 and "image/jpeg" are passed as they stand.
        LocalMedia media =
                new LocalMedia(ResManager.getInstance().getWidgetFile(backImg.original).getPath(), 0L, 4, "image/jpeg");
        List<LocalMedia> medias = new ArrayList<>();
        medias.add(media);
        onResult(medias);
    }



/**
 * Created on the main thread, so the loading dialog is always shown and dismissed on the main
 * looper, including when the loader's callback sends MSG_LOAD_DONE.
 */
@SuppressLint("HandlerLeak")
private Handler messageHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {
                case MSG_SHOW_LIST:
                    showLoadingDialog();
                    break;
                case MSG_LOAD_DONE:
                    dismissLoadingDialog();
                    break;
            }
        }
    };


    /**
     * From Android N on, builds a content URI through FileProvider with authority packageName +
     * ".provider", which must match a provider the app declares; on older releases it uses a plain
     * file URI.
     */
    private Uri parseUri(File file) {
        String authority = getPackageName() + ".provider";
        Uri fileUri;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            fileUri = FileProvider.getUriForFile(context,
                    authority, file);
        } else {
            fileUri = Uri.fromFile(file);
        }
        return fileUri;
    }

    /**
     * Binds the picker views, hides the ad layout for users with paid access, sets up the folder
     * popup and the grid, starts the permission-gated load, and builds the selected-media strip
     * around the grid's own selection list.
     */
    private void initView(Bundle savedInstanceState) {
        adLayout = findViewById(R.id.main_ad_layout);
        if (DataManager.getInstance().hasPaidAccess()) {
            adLayout.setVisibility(View.GONE);
        } else {
            adLayout.setVisibility(View.VISIBLE);
        }

        titleLayout = findViewById(R.id.rl_picture_title);
        leftBackButton = findViewById(R.id.picture_left_back);
        titleText = findViewById(R.id.picture_title);
        unfoldButton = findViewById(R.id.btn_unfold);
        addPictureText = findViewById(R.id.tv_add_picture);
        rightText = findViewById(R.id.picture_right);
        pictureRecycler = findViewById(R.id.picture_recycler);
        emptyText = findViewById(R.id.tv_empty);

        bottomLayout = findViewById(R.id.rl_bottom);
        bottomLine = findViewById(R.id.line);
        cannotFindText = findViewById(R.id.tv_can_not_find);
        selectedLayout = findViewById(R.id.rl_picture_selected);
        selectedCountText = findViewById(R.id.tv_num_of_selected);
        clearText = findViewById(R.id.tv_clear);
        selectedRecycler = findViewById(R.id.rv_picture_selected);

        // The capture-choice popup exists only for the all-media type; startOpenCamera falls back
        // to captureImage when it is null.
        if (config.mimeType == com.prilaren.instories.mediaselector.config.PictureMimeType.ofAll()) {
            photoPopupWindow = new PhotoPopupWindow(this);
            photoPopupWindow.setOnItemClickListener(this);
        }
        leftBackButton.setOnClickListener(this);
        rightText.setOnClickListener(this);
        titleText.setOnClickListener(this);
        unfoldButton.setOnClickListener(this);
        addPictureText.setOnClickListener(this);
        cannotFindText.setOnClickListener(this);
        selectedLayout.setOnClickListener(this);
        clearText.setOnClickListener(this);
        String title = config.mimeType == PictureMimeType.ofAudio() ?
                getString(R.string.picture_all_audio) : getString(R.string.picture_camera_roll);
        titleText.setText(title);
        folderPopWindow = new FolderPopWindow(this, config.mimeType);
        folderPopWindow.setPictureTitleView(titleText);
        folderPopWindow.setOnItemClickListener(this);
        // Opening the popup hides the Add label (see onClick), so closing it shows the label again
        // with the count whenever something is selected.
        folderPopWindow.setOnDismissListener(() -> {
            unfoldButton.setSelected(false);
            if (gridAdapter!=null&&gridAdapter.getSelectedImages().size() > 0) {
                addPictureText.setText("Add (" + gridAdapter.getSelectedImages().size() + ")");
                addPictureText.setVisibility(View.VISIBLE);
            }
        });
        pictureRecycler.setHasFixedSize(true);
        // A 2 dp gap between cells, with edges not included, matching the span count used by the
        // layout manager below.
        pictureRecycler.addItemDecoration(
                new GridSpacingItemDecoration(config.imageSpanCount,
                        DensityUtil.dpToPx(this, 2.0F), false));
        pictureRecycler.setLayoutManager(new GridLayoutManager(this, config.imageSpanCount));

        ((SimpleItemAnimator) pictureRecycler.getItemAnimator()).setSupportsChangeAnimations(false);
        localMediaLoader = new com.prilaren.instories.mediaselector.model.LocalMediaLoader(this, config.mimeType, config.isGif, config.videoMaxSecond, config.videoMinSecond);
        // When granted, shows the loading dialog and then loads media. When denied, only a toast
        // is shown and the grid stays empty.
        permissionHelper.request(Manifest.permission.READ_EXTERNAL_STORAGE)
                .subscribe(new Observer<Boolean>() {
                    @Override
                    public void onSubscribe(Disposable d) {
                    }

                    @Override
                    public void onNext(Boolean aBoolean) {
                        if (aBoolean) {
                            messageHandler.sendEmptyMessage(MSG_SHOW_LIST);
                            readLocalMedia();
                        } else {
                            ToastUtils.showToast(getString(R.string.picture_jurisdiction));
                        }
                    }

                    @Override
                    public void onError(Throwable e) {

                    }

                    @Override
                    public void onComplete() {

                    }
                });
        emptyText.setText(config.mimeType == PictureMimeType.ofAudio() ?
                getString(R.string.picture_audio_empty)
                : getString(R.string.picture_empty));
        ImageLoadUtils.updateEmptyView(emptyText, config.mimeType);
        // After recreation the selection saved in onSaveInstanceState is restored; otherwise
        // selectionMedias keeps the value it had before initView.
        if (savedInstanceState != null) {
            selectionMedias = PictureSelector.obtainSelectorList(savedInstanceState);
        }
        gridAdapter = new PictureImageGridAdapter(context, config);
        gridAdapter.setOnPhotoSelectChangedListener(this);
        gridAdapter.bindSelectImages(selectionMedias);
        pictureRecycler.setAdapter(gridAdapter);
//添加已选择的图片
        if (hasSelectExtra) {
            gridAdapter.bindSelectImages(SelectedMedia.getInstance().getSelected());
        }
        // The strip gets the grid's selected list, and its edits come back through
        // onSelectedChanged, which pushes them into gridAdapter.
        selectedAdapter = new PictureSelectedAdapter(this, gridAdapter.getSelectedImages(), config);
        selectedRecycler.setLayoutManager(new LinearLayoutManager(this, LinearLayoutManager.HORIZONTAL, false));
        selectedRecycler.setAdapter(selectedAdapter);
        selectedAdapter.setOnSelectedChangeListener(this);
        String currentTitle = titleText.getText().toString().trim();
        // The camera cell is kept only when the starting title is recognised as the camera folder;
        // onItemClick makes the same check each time the folder changes.
        if (config.isCamera) {
            config.isCamera = ImageLoadUtils.isCameraFolder(currentTitle);
        }
        // Without a background group the album/background tab bar is hidden, and onCreate does not
        // call initBackgroundView either.
        if (TextUtils.isEmpty(config.bgJsonName)) {
            bottomLayout.setVisibility(View.GONE);
            bottomLine.setVisibility(View.GONE);
        }
        // The hint for media that cannot be found is shown only from Android R on.
        if (StorageUtils.isAndroidROrLater()) {
            cannotFindText.setVisibility(View.VISIBLE);
        } else {
            cannotFindText.setVisibility(View.GONE);
        }
    }

    /**
     * prepare() is synchronous, so the file is ready before playOrPause. Its togglePlayer call
     * starts the new player, because a freshly prepared player is not playing. A bad path throws,
     * and the error is printed, leaving the player unprepared.
     */
    private void initPlayer(String path) {
        if (mediaPlayer != null) {
            mediaPlayer.release();
        }
        mediaPlayer = new MediaPlayer();
        try {
            mediaPlayer.setDataSource(path);
            mediaPlayer.prepare();
            mediaPlayer.setLooping(true);
            playOrPause();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * 播放或暂停
     */
    private void playOrPause() {
        // Syncs the bar with the player first. The label text picks which pair of texts to show,
        // while togglePlayer chooses pause or start from isPlaying alone.
        if (null != mediaPlayer) {
            seekBar.setProgress(mediaPlayer.getCurrentPosition());
            seekBar.setMax(mediaPlayer.getDuration());
        }
        if (playPauseText.getText().toString().equals(getString(R.string.picture_play_audio))) {
            playPauseText.setText(getString(R.string.picture_pause_audio));
            musicStatusText.setText(getString(R.string.picture_play_audio));
            togglePlayer();
        } else {
            playPauseText.setText(getString(R.string.picture_play_audio));
            musicStatusText.setText(getString(R.string.picture_pause_audio));
            togglePlayer();
        }
        // Starts the progress loop only on the first call, because audioPrepared is then set and
        // never cleared here.
        if(!audioPrepared) {
            audioHandler.post(progressUpdater);
            audioPrepared = true;
        }
    }

    /**
     * Pauses a playing player and starts any other, so one method serves both directions.
     * Exceptions from a player in a state that rejects these calls are printed.
     */
    public void togglePlayer() {
        try {
            if (mediaPlayer != null) {
                if (mediaPlayer.isPlaying()) {
                    mediaPlayer.pause();
                } else {
                    mediaPlayer.start();
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * 获取LocalMedia
     */
protected void readLocalMedia() {
        // The loader reports all folders through the callback. The first folder is marked checked,
        // and its images replace localMediaList only when there are at least as many. Example: 10
        // images loaded plus 1 capture gives 11; a later load of that 10-image folder keeps the 11
        // and does not rebind the popup.
        localMediaLoader.loadAllMedia(new com.prilaren.instories.mediaselector.model.LocalMediaLoader.LocalMediaLoadListener() {
            @Override
            public void loadComplete(List<LocalMediaFolder> folders) {
                if (folders.size() > 0) {
                    folderList = folders;
                    LocalMediaFolder folder = folders.get(0);
                    folder.setChecked(true);
                    List<LocalMedia> localImg = folder.getImages();
                    if (localImg.size() >= localMediaList.size()) {
                        localMediaList = localImg;
                        folderPopWindow.bindFolder(folders);
                    }
                }
                // A null list becomes an empty one, so the grid is bound and the empty label is
                // shown; it is hidden once any item exists.
                if (gridAdapter != null) {
                    if (localMediaList == null) {
                        localMediaList = new ArrayList<LocalMedia>();
                    }
                    gridAdapter.bindImagesData(localMediaList);
                    emptyText.setVisibility(localMediaList.size() > 0
                            ? View.INVISIBLE : View.VISIBLE);
                }
                // Sent whether or not any folder was found, so the loading dialog shown for
                // MSG_SHOW_LIST is always dismissed.
                messageHandler.sendEmptyMessage(MSG_LOAD_DONE);
            }
        });
    }

    private RelativeLayout selectedLayout;
    private TextView selectedCountText;
    private TextView clearText;
    private RecyclerView selectedRecycler;
    private PictureSelectedAdapter selectedAdapter;

    /**
     * 更新图片选择个数
     * @param result
     */
    @SuppressLint("SetTextI18n")
    public void updateSelectedCount(List<LocalMedia> result) {
        // Example: 3 selected with maxSelectNum 9 shows "Add (3)" and "3 of 9 selected". With none
        // selected, Add becomes INVISIBLE and keeps its space, while the strip becomes GONE and
        // collapses.
        if (result.size() > 0) {
            addPictureText.setText("Add (" + result.size() + ")");
            addPictureText.setVisibility(View.VISIBLE);
            selectedCountText.setText(result.size() + " of " + config.maxSelectNum + " selected");
            selectedLayout.setVisibility(View.VISIBLE);
        } else {
            addPictureText.setVisibility(View.INVISIBLE);
            selectedLayout.setVisibility(View.GONE);
        }
    }

    /**
     * 打开Camera拍照
     */
    public void startOpenCamera() {
        // Goes ahead when CameraAvailability does not report busy, or always in camera-only mode.
        // Case 0 shows the popup when it exists, otherwise it captures an image; cases 1, 2 and 3
        // go straight to image, video or audio capture.
        if (!CameraAvailability.isBusy() || config.camera) {
            switch (config.mimeType) {
                case 0:
                    // The popup is dismissed and shown again under the title bar, so repeated taps
                    // do not stack it; the choice comes back through onItemClick(int).
                    if (photoPopupWindow != null) {
                        if (photoPopupWindow.isShowing()) {
                            photoPopupWindow.dismiss();
                        }
                        photoPopupWindow.showAsDropDown(titleLayout);
                    } else {
                        captureImage();
                    }
                    break;
                case 1:
                    captureImage();
                    break;
                case 2:
                    captureVideo();
                    break;
                case 3:
                    recordAudio();
                    break;
            }
        }
    }

    /**
     * 录拍照
     */
    public void captureImage() {
        // Needs an app that handles image capture, plus a specific camera component from
        // IntentUtils. The output goes to a MediaStore URI when scoped storage is usable,
        // otherwise to a new file. Either failure shows a toast and launches nothing.
        Intent cameraIntent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
        if (cameraIntent.resolveActivity(getPackageManager()) != null) {
            ComponentName componentName = IntentUtils.findCameraComponent(MediaStore.ACTION_IMAGE_CAPTURE);
            if (componentName == null) {
                ToastUtils.showLongToast("Camera not found");
                return;
            }

            Uri fileUri = null;
            File file = null;
            if (StorageUtils.canUseScopedStorage()) {
                fileUri = CaptureFileFactory.createMediaUri(this, 1);
            } else {
                file = CaptureFileFactory.createCameraFile(this, 1, null, ".JPEG");
                fileUri = IntentUtils.getUriForFile(this, file);
            }
            if (fileUri == null) {
                ToastUtils.showLongToast("File create failed");
                return;
            }
            Intent intentCamera = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
            intentCamera.setComponent(componentName);
            intentCamera.putExtra(MediaStore.EXTRA_OUTPUT, fileUri);
            // Request code 909 is shared with video and audio capture; onActivityResult handles
            // them all in one branch.
            startActivityForResult(intentCamera, 909);

            // cameraPath must be set here, because onActivityResult builds its File from it. It is
            // the file's path when a file was created, otherwise it is resolved from the content
            // URI.
            cameraPath = (file != null) ? file.getPath() : IntentUtils.getPathFromUri(this, fileUri);
        }

    }


    /**
     * 录制音频
     */
    public void recordAudio() {
        // Needs RECORD_AUDIO, then launches any recorder with request 909. No output URI is
        // passed, so onActivityResult takes cameraPath from the returned intent in audio mode.
        permissionHelper.request(Manifest.permission.RECORD_AUDIO).subscribe(new Observer<Boolean>() {
            @Override
            public void onSubscribe(Disposable d) {

            }

            @Override
            public void onNext(Boolean aBoolean) {
                if(aBoolean) {
                    Intent cameraIntent = new Intent(MediaStore.Audio.Media.RECORD_SOUND_ACTION);
                    if (cameraIntent.resolveActivity(getPackageManager()) != null) {
                        startActivityForResult(cameraIntent, 909);
                    }
                } else {
                    ToastUtils.showToast(getString(R.string.picture_audio));
                }
            }

            @Override
            public void onError(Throwable e) {}

            @Override
            public void onComplete() {

            }
        });
    }

    /**
     * 录制视频
     */
    public void captureVideo() {
        // Follows the same steps as captureImage, but also limits recording length to
        // config.recordVideoSecond seconds; EXTRA_VIDEO_QUALITY 1 asks MediaStore for high
        // quality.
        Intent cameraIntent = new Intent(MediaStore.ACTION_VIDEO_CAPTURE);
        if (cameraIntent.resolveActivity(getPackageManager()) != null) {
            ComponentName componentName = IntentUtils.findCameraComponent(MediaStore.ACTION_VIDEO_CAPTURE);
            if (componentName == null) {
                ToastUtils.showLongToast("Camera not found");
                return;
            }

            Uri fileUri = null;
            File file = null;
            if (StorageUtils.canUseScopedStorage()) {
                fileUri = CaptureFileFactory.createMediaUri(this, 2);
            } else {
                file = CaptureFileFactory.createCameraFile(this, 2, null, ".JPEG");
                fileUri = IntentUtils.getUriForFile(this, file);
            }
            if (fileUri == null) {
                ToastUtils.showLongToast("File create failed");
                return;
            }
            Intent intentCamera = new Intent(MediaStore.ACTION_VIDEO_CAPTURE);
            intentCamera.setComponent(componentName);
            intentCamera.putExtra(MediaStore.EXTRA_OUTPUT, fileUri);
            intentCamera.putExtra(MediaStore.EXTRA_DURATION_LIMIT, config.recordVideoSecond);
            intentCamera.putExtra(MediaStore.EXTRA_VIDEO_QUALITY, 1);
            startActivityForResult(intentCamera, 909);

            cameraPath = (file != null) ? file.getPath() : IntentUtils.getPathFromUri(this, fileUri);
        }
    }

    /**
     * stop and reset move the player to idle. It is then reloaded from the same path and prepared
     * at position 0, paused, so a later togglePlayer can start it again. Does nothing before
     * initPlayer has created a player.
     */
    public void stopAudio(String path) {
        if (null != mediaPlayer) {
            try {
                mediaPlayer.stop();
                mediaPlayer.reset();
                mediaPlayer.setDataSource(path);
                mediaPlayer.prepare();
                mediaPlayer.seekTo(0);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    @Override
    public void onSelectedChanged(List<LocalMedia> selectedMedias) {
        if (gridAdapter != null) {
            gridAdapter.bindSelectImages(selectedMedias);
        }
        updateSelectedCount(selectedMedias);
    }

    @Override
    public void onPictureClick(LocalMedia media, int position) {
        startPreview(gridAdapter.getImages(), position);
    }

    @Override
    public void onChange(List<LocalMedia> selectedList) {
        if (selectedAdapter != null) {
            selectedAdapter.bindData(selectedList);
            selectedRecycler.scrollToPosition(selectedList.size() - 1);
        }
        updateSelectedCount(selectedList);
    }

    /**
     * preview image and video
     *
     * @param images List<LocalMedia>
     * @param postion preview current position index
     */
    @SuppressLint("SetTextI18n")
    public void startPreview(List<LocalMedia> images, int postion) {
        // The type code comes from PictureMimeType.isPictureType. In selectionMode 1, codes 1, 2
        // and 3 return the tapped item at once. Otherwise code 2 opens the video player with
        // "video_path", code 3 opens the audio dialog, and code 1 does nothing; any other code is
        // ignored.
        LocalMedia media = images.get(postion);
        String pictureType = media.getPictureType();
        Bundle bundle = new Bundle();
        int mimeType = PictureMimeType.isPictureType(pictureType);
        List<LocalMedia> selectedImages = new ArrayList<>();
        switch (mimeType) {
            case 2:
                if (config.selectionMode == 1) {
                    selectedImages.add(media);
                    onResult(selectedImages);
                } else {
                    bundle.putString("video_path", media.getPath());
                    launchActivity(PictureVideoPlayActivity.class, bundle);
                }
                break;
            case 3:
                if (config.selectionMode == 1) {
                    selectedImages.add(media);
                    onResult(selectedImages);
                } else {
                    showAudioDialog(media.getPath());
                }
                break;
            case 1:
                if (config.selectionMode == 1) {
                    selectedImages.add(media);
                    onResult(selectedImages);
                }
                break;
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Only request 909 with RESULT_OK is handled. A cancelled capture closes the activity only
        // in camera-only mode, where no grid is shown behind it.
        super.onActivityResult(requestCode, resultCode, data);
        if (resultCode == RESULT_OK) {

            List<LocalMedia> result = new ArrayList<>();
            if (requestCode == 909) {
                if (config.mimeType ==
                        com.prilaren.instories.mediaselector.config.PictureMimeType.ofAudio()) {
                    // The recorder was launched without an output path, so in audio mode
                    // cameraPath is taken from the returned intent before any File is built.
                    cameraPath = getAudioPath(data);
                }
                File file = new File(cameraPath);
                // The media-scanner broadcast makes the new file visible to other apps and to
                // later MediaStore queries.
                sendBroadcast(new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE, Uri.fromFile(file)));
                String type = PictureMimeType.fileToType(file);
                if (config.mimeType !=
                        com.prilaren.instories.mediaselector.config.PictureMimeType.ofAudio()) {
                    // For every mode except audio, the rotation degree read from the file is
                    // passed to rotateImage along with the file.
                    rotateImage(CaptureFileFactory.readPictureDegree(file.getAbsolutePath()), file);
                }
                LocalMedia media = new LocalMedia();
                media.setPath(cameraPath);
                boolean isVideo = type.startsWith("video");
                // Duration is read only for video types, or for audio in the audio branch below;
                // images keep 0.
                int duration = isVideo ? PictureMimeType.getLocalVideoDuration(cameraPath) : 0;
                if (config.mimeType ==
                        com.prilaren.instories.mediaselector.config.PictureMimeType.ofAudio()) {
                    duration = PictureMimeType.getLocalVideoDuration(cameraPath);
                    media.setPictureType("audio/mpeg");
                } else {
                    media.setPictureType(isVideo ? PictureMimeType.createVideoType(cameraPath) : PictureMimeType.createImageType(cameraPath));
                }
                media.setDuration(duration);
                media.setMimeType(config.mimeType);
                result.add(media);
                // In single-selection or camera-only mode the capture is returned at once.
                // Otherwise it is put first in the grid, and the larger list also wins the size
                // check in readLocalMedia.
                if (config.selectionMode == 1 || config.camera) {
                    onResult(result);
                } else {
                    localMediaList.add(0, media);
                    gridAdapter.bindImagesData(localMediaList);
                }
            }

        } else if (resultCode == RESULT_CANCELED) {
            if (config.camera) {
                closeActivity();
            }
        }
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
        closeActivity();
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        // The three back buttons close an open folder popup first; only when it is closed do they
        // close the activity.
        if (id == R.id.picture_left_back || id == R.id.picture_right ||
                id == R.id.back_btn) {
            if (folderPopWindow.isShowing()) {
                folderPopWindow.dismiss();
            } else {
                closeActivity();
            }
        }

        if (id == R.id.picture_title || id == R.id.btn_unfold) {
            if (folderPopWindow.isShowing()) {
                folderPopWindow.dismiss();
            } else {
                // The popup opens only after media has loaded. The Add label is hidden while it is
                // open (see the dismiss listener in initView), and the current selection is passed
                // so folders can mark what is checked.
                if (localMediaList != null && localMediaList.size() > 0) {
                    unfoldButton.setSelected(true);
                    addPictureText.setVisibility(View.INVISIBLE);
                    folderPopWindow.showAsDropDown(titleLayout);
                    List<LocalMedia> mGridAdapterSelection = gridAdapter.getSelectedImages();
                    folderPopWindow.notifyDataCheckedStatus(mGridAdapterSelection);
                }
            }
        }
        // Switches between the album grid and the background panel by showing or hiding
        // backgroundView and swapping the tab colours.
        if (id == R.id.album_btn) {
            backgroundView.setVisibility(View.INVISIBLE);
            albumIcon.setSelected(true);
            albumText.setTextColor(0xff000000);
            backgroundIcon.setSelected(false);
            backgroundText.setTextColor(0xff999999);
        }
        if (id == R.id.background_btn) {
            backgroundView.setVisibility(View.VISIBLE);
            albumIcon.setSelected(false);
            albumText.setTextColor(0xff999999);
            backgroundIcon.setSelected(true);
            backgroundText.setTextColor(0xff000000);
        }
        if (id == R.id.tv_add_picture) {
            if (gridAdapter != null && gridAdapter.getSelectedImages() != null) {
                // In template mode the selection count is logged and the selection goes to
                // ShowMediaNumTemplateActivity for a result; otherwise it is returned directly.
                if (config.willPickerTemplates) {
                    Analytics.logEditPageEvent("添加_照片_" + gridAdapter.getSelectedImages().size() + "_Add");
                    openActivityWithResult(gridAdapter.getSelectedImages(), ShowMediaNumTemplateActivity.class);
                } else {
                    onResult(gridAdapter.getSelectedImages());
                }
            }
        }
        // Binds a new empty list to the grid, which clears every check mark.
        if (id == R.id.tv_clear) {
            List<LocalMedia> selectedMedias = new ArrayList<>();
            if (gridAdapter != null) {
                gridAdapter.bindSelectImages(selectedMedias);
            }
        }
        // Shows the tips dialog with six characters in red #FF6868, starting where the marker text
        // is found; 6 is the marker's length.
        if (id == R.id.tv_can_not_find) {
            TipsDialog tipsDialog = new TipsDialog(this);
            tipsDialog.getTitleView().setText(getString(R.string.can_not_find_title));
            String tipsText = getString(R.string.can_not_find_tips);
            int index = tipsText.indexOf("V1.4.3");
            SpannableStringBuilder builder = new SpannableStringBuilder(tipsText);
            builder.setSpan(new ForegroundColorSpan(Color.parseColor("#FF6868")), index, index + 6,
                    Spannable.SPAN_EXCLUSIVE_INCLUSIVE);
            tipsDialog.getTipsView().setText(builder);
            tipsDialog.show();
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Order matters: permissionHelper and hasSelectExtra must be set before initView, which
        // uses both. In camera-only mode the storage request runs only on a fresh start, not after
        // recreation, and leads to onTakePhoto; the screen shows an empty layout.
        super.onCreate(savedInstanceState);
        this.getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
                WindowManager.LayoutParams.FLAG_FULLSCREEN);
        StatusBarHelper.apply(this);
        if (!RxBus.getDefault().isRegistered(this)) {
            RxBus.getDefault().register(this);
        }

        permissionHelper = new PermissionRequester(this);

        hasSelectExtra = getIntent().getBooleanExtra("hasSelect", false);

        if (config.camera) {
            if (savedInstanceState == null) {
                permissionHelper.request(Manifest.permission.READ_EXTERNAL_STORAGE)
                        .subscribe(new Observer<Boolean>() {
                    @Override
                    public void onSubscribe(Disposable d) {
                    }

                    @Override
                    public void onNext(Boolean aBoolean) {
                        if (aBoolean) {
                            onTakePhoto();
                        } else {
                            ToastUtils.showToast(getString(R.string.picture_camera));
                            closeActivity();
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
            this.getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
                    WindowManager.LayoutParams.FLAG_FULLSCREEN);
            setContentView(R.layout.picture_empty);
        } else {
            setContentView(R.layout.activity_mult_picture_selector);
            initView(savedInstanceState);
            if (!TextUtils.isEmpty(config.bgJsonName)) {
                initBackgroundView();
            }
            // Opens the background tab first. When bgJsonName is empty, initBackgroundView did not
            // run and these views are null, so the exception is caught and the album grid stays.
            if (config.isFirstDiy) {
                try {
                    {
                        backgroundView.setVisibility(View.VISIBLE);
                        albumIcon.setSelected(false);
                        albumText.setTextColor(0xff999999);
                        backgroundIcon.setSelected(true);
                        backgroundText.setTextColor(0xff000000);
                    }
                } catch (Exception e) {

                }

            }
        }

        // Registers the @Subscribe handlers below; onDestroy unregisters them, matching this
        // single registration.
        EventBus.getDefault().register(this);
    }

    @Override
    protected void onDestroy() {
        // Unregisters both buses, clears the shared MediaSelectorSession, then stops the progress
        // loop and releases the player, so no posted update touches a released player.
        super.onDestroy();

        if (RxBus.getDefault().isRegistered(this)) {
            RxBus.getDefault().unregister(this);
        }
        MediaSelectorSession.getInstance().clear();
        if (animation != null) {
            animation.cancel();
            animation = null;
        }

        if (null != mediaPlayer && null != audioHandler) {
            audioHandler.removeCallbacks(progressUpdater);
            mediaPlayer.release();
            mediaPlayer = null;
        }
        EventBus.getDefault().unregister(this);
    }

    @Override
    public void onTakePhoto() {
        // Needs CAMERA. A configured selfCameraHandler takes over the capture and the picker
        // closes; otherwise startOpenCamera runs. On denial, camera-only mode closes because there
        // is no grid to fall back to.
        permissionHelper.request(Manifest.permission.CAMERA).subscribe(
                new Observer<Boolean>() {
            @Override
            public void onSubscribe(Disposable d) {

            }

            @Override
            public void onNext(Boolean granted) {
                if (granted) {
                    if (config.selfCameraHandler != null) {
                        config.selfCameraHandler.onSelfCameraHandler();
                        closeActivity();
                        return;
                    }
                    startOpenCamera();
                } else {
                    ToastUtils.showToast(getString(R.string.picture_camera));
                    if (config.camera) {
                        closeActivity();
                    }
                }
            }

            @Override
            public void onError(Throwable e) {}

            @Override
            public void onComplete() {}
        });
    }

    @Override
    public void onItemClick(String folderName, List<LocalMedia> images) {
        // The camera cell is shown only when the chosen folder is the camera folder and the config
        // allows the camera. The grid shows this folder's images, but localMediaList is left
        // unchanged.
        boolean camera = ImageLoadUtils.isCameraFolder(folderName);
        if (!config.isCamera) camera = false;
        gridAdapter.setShowCamera(camera);
        titleText.setText(folderName);
        gridAdapter.bindImagesData(images);
        folderPopWindow.dismiss();
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void eventBus(EventEntity obj) {
        // Case 2771 returns a non-empty list, compressed first when compression is on and the
        // first item's type starts with "image"; only the first item is checked. Case 2774
        // replaces the grid's selection and redraws just the cell at the event's position.
        switch (obj.what) {
            case 2771:
                List<LocalMedia> medias = obj.medias;
                if (medias.size() > 0) {
                    String pictureType = medias.get(0).getPictureType();
                    if (config.isCompress && pictureType.startsWith("image")) {
                        compressImage(medias);
                    } else {
                        onResult(medias);
                    }
                }
                break;
            case 2774:
                List<LocalMedia> medias1 = obj.medias;
                hasSelectedMedia = medias1.size() > 0 ? true : false;
                int position = obj.position;
                gridAdapter.bindSelectImages(medias1);
                gridAdapter.notifyItemChanged(position);
                break;
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onReceiveDownloadEvent(ScaleTask scaleTask) {
        // Download events can arrive after the activity is destroyed; they are ignored then.
        if (isDestroyed()) {
            return;
        }
        String folder = (String) scaleTask.extra;
        // Only files in the "highlightback/" folder matter. A name matching the pending background
        // (case-insensitive) finishes that pick, and the grid is refreshed so its cells show the
        // downloaded state.
        if (folder.equals("highlightback/")) {
            String filename = scaleTask.filename;
            if (pendingBackImg != null && pendingBackImg.original.equalsIgnoreCase(filename)) {
                onBackImgSelected(pendingBackImg, true);
            }
            if (backgroundAdapter != null) {
                backgroundAdapter.notifyDataSetChanged();
            }
        }
    }

    @Override
    protected void onResume() {
        // Reapplies immersive mode, because leaving the activity for a camera or dialog can bring
        // the system bars back.
        super.onResume();
        hideSystemUi();
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        // Stores the grid's selection so initView can restore it through
        // PictureSelector.obtainSelectorList after recreation.
        super.onSaveInstanceState(outState);
        if (gridAdapter != null) {
            PictureSelector.saveSelectorList(outState, gridAdapter.getSelectedImages());
        }
    }

    @Override
    public void onItemClick(int position) {
        switch (position) {
            case 0:
                captureImage();
                break;
            case 1:
                captureVideo();
                break;
        }
    }
}
