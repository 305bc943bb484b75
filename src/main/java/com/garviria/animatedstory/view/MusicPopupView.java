package com.garviria.animatedstory.view;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.media.MediaMetadataRetriever;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.TranslateAnimation;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.Nullable;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.alibaba.fastjson.JSON;
import com.bumptech.glide.Glide;
import com.garviria.animatedstory.adapter.MusicEditAdapter;
import com.garviria.animatedstory.attachment.entity.SoundAttachment;
import com.garviria.animatedstory.bean.MusicFilterCondition;
import com.garviria.animatedstory.bean.SoundConfig;
import com.garviria.animatedstory.bean.event.SoundDownloadEvent;
import com.garviria.animatedstory.common.AudioPlayer;
import com.garviria.instories.R;
import com.prilaren.instories.manager.Analytics;
import com.prilaren.instories.manager.StoragePaths;
import com.prilaren.instories.manager.StoragePaths2;
import com.prilaren.instories.util.DisplayUtils;
import com.prilaren.instories.util.StorageUtils;
import com.prilaren.instories.util.ThreadUtils;
import com.prilaren.instories.util.FileUtil;

import app.cache.MusicLibrary;
import app.download.DownloadState;
import com.prilaren.instories.util.ToastUtils;
import app.common.core.util.MediaInfoUtil;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;
import java.util.UUID;

import lombok.SneakyThrows;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class MusicPopupView extends FrameLayout {
    private static final String TAG = "MusicPopupView";
    /**
     * Tab identifiers stored in tabType; touch interception, filtering and tryNotify switch on
     * them to pick the active list.
     */
    public static final int RECOMMENDED = 1;
    public static final int FAVORITES = 2;
    public static final int IMPORTED = 3;

    private Context mContext;
    /**
     * Starts at RECOMMENDED, and the constructor calls selectRecommended so the visible views
     * match it.
     */
    private int tabType = RECOMMENDED;
    /**
     * Supplies the file path, speed and volume used by initAudioPlayer, and the fallback selection
     * in getSoundConfig, so it has to be set before a track can play.
     */
    private SoundAttachment soundAttachment;
    /**
     * The current track shared by all three tabs; null means no music. The listeners compare
     * against it by reference to tell a repeated touch from a new choice.
     */
    private SoundConfig soundConfig;
    /**
     * Created lazily by showFilterPanel; while null, tab loads skip filtering and the chip close
     * buttons only hide their chip.
     */
    private MusicFilterView musicFilterView;

    @BindView(R.id.iv_music_play)
    ImageView ivMusicPlay;
    @BindView(R.id.tv_music_name)
    TextView tvMusicName;
    @BindView(R.id.rl_current_music)
    RelativeLayout rlCurrentMusic;
    @BindView(R.id.tv_select_music)
    TextView tvSelectMusic;
    @BindView(R.id.iv_remove_music)
    ImageView ivRemoveMusic;
    @BindView(R.id.v_recommended_underline)
    View vRecommendedUnderline;
    @BindView(R.id.v_favorites_underline)
    View vFavoritesUnderline;
    @BindView(R.id.v_imported_underline)
    View vImportedUnderline;
    @BindView(R.id.rv_music)
    RecyclerView rvMusic;
    @BindView(R.id.rv_favorites_music)
    RecyclerView rvFavoritesMusic;
    @BindView(R.id.rv_imported_music)
    RecyclerView rvImportedMusic;
    @BindView(R.id.rl_recommended)
    RelativeLayout rlRecommended;
    @BindView(R.id.rl_favorites)
    RelativeLayout rlFavorites;
    @BindView(R.id.rl_imported)
    RelativeLayout rlImported;
    @BindView(R.id.rl_select_from_file)
    RelativeLayout rlSelectFromFile;
    @BindView(R.id.tv_remove_all_import)
    TextView tvRemoveAllImport;
    @BindView(R.id.rl_android_11_warning)
    RelativeLayout rlAndroid11Warning;
    @BindView(R.id.iv_filter)
    ImageView ivFilter;
    @BindView(R.id.ll_favorites_filter_select)
    LinearLayout llFavoritesFilterSelect;
    @BindView(R.id.tv_tempo)
    TextView tvTempo;
    @BindView(R.id.tv_mood)
    TextView tvMood;
    @BindView(R.id.tv_genre)
    TextView tvGenre;
    @BindView(R.id.iv_tempo_close)
    ImageView ivTempoClose;
    @BindView(R.id.iv_mood_close)
    ImageView ivMoodClose;
    @BindView(R.id.iv_genre_close)
    ImageView ivGenreClose;
    @BindView(R.id.rl_tempo)
    RelativeLayout rlTempo;
    @BindView(R.id.rl_mood)
    RelativeLayout rlMood;
    @BindView(R.id.rl_genre)
    RelativeLayout rlGenre;
    @BindView(R.id.rl_recommended_music)
    RelativeLayout rlRecommendedMusic;
    @BindView(R.id.rl_favorites_music)
    RelativeLayout rlFavoritesMusic;
    @BindView(R.id.rl_imported_music)
    RelativeLayout rlImportedMusic;
    @BindView(R.id.tv_no_favorites)
    TextView tvNoFavorites;
    @BindView(R.id.tv_no_favorites_relative)
    TextView tvNoFavoritesRelative;
    @BindView(R.id.tv_no_relative)
    TextView tvNoRelative;

    /**
     * May be null; every call site checks it before use.
     */
    private Callback callback;

    /**
     * Implemented by the host. onMusicSelect and onNoneMusicClick report changes of the current
     * track, onMusicCrop is always given true from this view, and onImportedMusicClick fires after
     * playback is paused by the select-from-file row.
     */
    public interface Callback {
        void onMusicSelect(SoundConfig soundConfig);

        void onNoneMusicClick();

        void onMusicCrop(boolean fromTab);

        void onMusicEditHide();

        void onImportedMusicClick();
    }

    public void setCallback(Callback callback) {
        this.callback = callback;
    }

    public MusicPopupView(Context context) {
        this(context, null);
    }

    public MusicPopupView(Context context, @Nullable AttributeSet attrs) {
        this(context, attrs, 0);
    }

    /**
     * Registers with the default EventBus before anything else so onReloadMusic can receive
     * download events. initView has to run before selectRecommended because the latter touches the
     * bound views. soundAttachment and soundConfig are both still null here, so the first lists
     * are built with getSoundConfig returning null.
     */
    public MusicPopupView(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        EventBus.getDefault().register(this);
        mContext = context;

        initView();

        selectRecommended();
    }

    public void setSoundAttachment(SoundAttachment soundAttachment) {
        this.soundAttachment = soundAttachment;
    }

    @SuppressLint("ClickableViewAccessibility")
    private void initView() {
        // Inflates into this view as parent, then binds the @BindView fields; every later view
        // access depends on this bind.
        View root = LayoutInflater.from(mContext).inflate(R.layout.view_music_popup, this);
        ButterKnife.bind(this, root);

        ivRemoveMusic.setOnClickListener((view) -> removeCurrentMusic());

        rlRecommended.setOnClickListener(view -> selectRecommended());

        rlFavorites.setOnClickListener(view -> selectFavorites());

        rlImported.setOnClickListener(view -> selectImported());

        rlSelectFromFile.setOnClickListener(view -> {
            Analytics.sendEvent("导入音乐_选择音乐_点击");

            // Playback is paused before the host is asked to pick a file.
            pause();
            if (callback != null) {
                callback.onImportedMusicClick();
            }
        });

        ivFilter.setOnClickListener(view -> showFilterPanel());

        // Each chip close button hides its chip, clears the matching choice in the filter panel
        // and reapplies the remaining conditions to the current tab.
        ivTempoClose.setOnClickListener(view -> {
            rlTempo.setVisibility(View.GONE);
            if (musicFilterView != null) {
                musicFilterView.setNoSelectTempo();
                applyMusicFilter(musicFilterView.getMusicFilterCondition());
            }
        });

        ivMoodClose.setOnClickListener(view -> {
            rlMood.setVisibility(View.GONE);
            if (musicFilterView != null) {
                musicFilterView.setNoSelectMood();
                applyMusicFilter(musicFilterView.getMusicFilterCondition());
            }
        });

        ivGenreClose.setOnClickListener(view -> {
            rlGenre.setVisibility(View.GONE);
            if (musicFilterView != null) {
                musicFilterView.setNoSelectGenre();
                applyMusicFilter(musicFilterView.getMusicFilterCondition());
            }
        });

        // Creates the recommended adapter and starts its background load; the favorites and
        // imported adapters are built only when their tabs first find tracks.
        initRecyclerView();
    }

    /**
     * Switches to the recommended tab and rebuilds its list on every switch: with a filter panel
     * the shuffled list is filtered, otherwise a fresh shuffle is loaded. When called from the
     * constructor, initRecyclerView has already created musicEditAdapter, so the else branch runs.
     */
    private void selectRecommended() {
        tabType = RECOMMENDED;
        vRecommendedUnderline.setVisibility(VISIBLE);
        vFavoritesUnderline.setVisibility(INVISIBLE);
        vImportedUnderline.setVisibility(INVISIBLE);
        rlRecommendedMusic.setVisibility(VISIBLE);
        rlFavoritesMusic.setVisibility(INVISIBLE);
        rlImportedMusic.setVisibility(INVISIBLE);
        ivFilter.setVisibility(VISIBLE);
        // The chip row stays visible on both the recommended and the favorites tabs, so the one
        // condition held by musicFilterView applies to both lists.
        llFavoritesFilterSelect.setVisibility(VISIBLE);
        rlAndroid11Warning.setVisibility(INVISIBLE);

        // applyRecommendedFilter does its library work on the calling thread, the UI thread here,
        // and only posts the adapter update.
        if (musicFilterView != null) {
            applyRecommendedFilter(musicFilterView.getMusicFilterCondition());
        } else if (musicEditAdapter != null) {
            ThreadUtils.runOnBackground(() -> {
                List<SoundConfig> configs = MusicLibrary.getInstance().shuffleSounds(getSoundConfig());
                ThreadUtils.runOnUi(() -> {
                    musicEditAdapter.notifyData(configs);
                    rvMusic.scrollToPosition(0);
                });
            });
        }
    }

    /**
     * Switches to the favorites tab; the filter button and chips stay visible and the list is
     * reloaded from the library on every switch.
     */
    private void selectFavorites() {
        tabType = FAVORITES;
        vRecommendedUnderline.setVisibility(INVISIBLE);
        vFavoritesUnderline.setVisibility(VISIBLE);
        vImportedUnderline.setVisibility(INVISIBLE);
        rlRecommendedMusic.setVisibility(INVISIBLE);
        rlFavoritesMusic.setVisibility(VISIBLE);
        rlImportedMusic.setVisibility(INVISIBLE);
        ivFilter.setVisibility(VISIBLE);
        llFavoritesFilterSelect.setVisibility(VISIBLE);
        rlAndroid11Warning.setVisibility(INVISIBLE);

        loadFavoritesMusicIfNeed();

    }

    /**
     * Switches to the imported tab. Filters do not apply here, so the filter button and chips are
     * hidden and rlAndroid11Warning is shown instead.
     */
    private void selectImported() {
        tabType = IMPORTED;
        vRecommendedUnderline.setVisibility(INVISIBLE);
        vFavoritesUnderline.setVisibility(INVISIBLE);
        vImportedUnderline.setVisibility(VISIBLE);
        rlRecommendedMusic.setVisibility(INVISIBLE);
        rlFavoritesMusic.setVisibility(INVISIBLE);
        rlImportedMusic.setVisibility(VISIBLE);
        ivFilter.setVisibility(INVISIBLE);
        llFavoritesFilterSelect.setVisibility(INVISIBLE);
        rlAndroid11Warning.setVisibility(VISIBLE);

        loadImportedMusicIfNeed();
    }

    /**
     * Has two paths. If the favorites adapter exists, it is refilled from the library: through
     * applyFavoritesFilter when there are favorites and a filter panel, otherwise shown as is or
     * replaced by tvNoFavorites. If the adapter does not exist yet, it is created only when there
     * is at least one favorite; an empty filtered result still creates it, with an empty list and
     * tvNoFavoritesRelative shown.
     */
    private void loadFavoritesMusicIfNeed() {
        if (favoritesMusicEditAdapter != null) {
            ThreadUtils.runOnBackground(() -> {
                List<SoundConfig> soundConfigs = MusicLibrary.getInstance().getFavoriteSounds();
                if (soundConfigs.size() > 0 && musicFilterView != null) {
                    // applyFavoritesFilter reloads the favorites itself on this background thread
                    // and posts its own UI update.
                    applyFavoritesFilter(musicFilterView.getMusicFilterCondition());
                } else {
                    ThreadUtils.runOnUi(() -> {
                        if (soundConfigs.size() > 0) {
                            rvFavoritesMusic.setVisibility(VISIBLE);
                            tvNoFavorites.setVisibility(INVISIBLE);
                            favoritesMusicEditAdapter.notifyData(soundConfigs);
                            // getSafeSelectedIndex scrolls so the current track is in view after
                            // the refill.
                            rvFavoritesMusic.scrollToPosition(favoritesMusicEditAdapter.getSafeSelectedIndex());
                        } else {
                            // With no favorites the old rows are only redrawn, not replaced, and
                            // the list is hidden behind tvNoFavorites.
                            favoritesMusicEditAdapter.notifyDataSetChanged();
                            rvFavoritesMusic.setVisibility(INVISIBLE);
                            tvNoFavorites.setVisibility(VISIBLE);
                        }
                    });

                }
            });

        } else {
            ThreadUtils.runOnBackground(() -> {
                List<SoundConfig> soundConfigs = MusicLibrary.getInstance().getFavoriteSounds();
                if (soundConfigs.size() > 0 && musicFilterView != null) {
                    MusicFilterCondition condition = musicFilterView.getMusicFilterCondition();
                    List<SoundConfig> filterSoundConfigs = MusicLibrary.getInstance().filterSounds(soundConfigs, condition);
                    if (filterSoundConfigs.size() > 0) {
                        ThreadUtils.runOnUi(() -> initFavoritesMusicRecyclerView(filterSoundConfigs));
                    } else {
                        ThreadUtils.runOnUi(() -> {
                            initFavoritesMusicRecyclerView(new ArrayList<>());
                            tvNoFavoritesRelative.setVisibility(VISIBLE);
                            rvFavoritesMusic.setVisibility(INVISIBLE);
                            tvNoFavorites.setVisibility(INVISIBLE);
                        });
                    }
                } else if (soundConfigs.size() > 0) {
                    ThreadUtils.runOnUi(() -> initFavoritesMusicRecyclerView(soundConfigs));
                }
            });
        }
    }

    /**
     * An existing imported adapter is only redrawn, not refilled from the library; otherwise the
     * imported list is loaded and the adapter is created only when that list is non-empty.
     */
    private void loadImportedMusicIfNeed() {
        if (importedMusicEditAdapter != null) {
            importedMusicEditAdapter.notifyDataSetChanged();
        } else {
            ThreadUtils.runOnBackground(() -> {
                List<SoundConfig> soundConfigs = MusicLibrary.getInstance().getImportedSounds();
                if (soundConfigs.size() > 0) {
                    ThreadUtils.runOnUi(() -> initImportedMusicRecyclerView(soundConfigs));
                }
            });
        }
    }

    /**
     * Gesture start state: panel height and raw screen coordinates at ACTION_DOWN, plus the start
     * time used for fling detection.
     */
    private int downHeight;
    private float downRawX;
    private float downRawY;
    /**
     * Set only in onInterceptTouchEvent, which ViewGroup dispatch calls on every ACTION_DOWN.
     */
    private long downTime;

    /**
     * Gap of 100 dp, converted to pixels, left between the expanded panel's top and its parent's
     * top when the panel snaps open on release.
     */
    public static final int DEFAULT_TO_PARENT_TOP_DISTANCE = DisplayUtils.dpToPx(100.0F);

    @SuppressLint("ClickableViewAccessibility")
    @Override
    public boolean onTouchEvent(MotionEvent event) {

        int action = event.getAction();
        switch (action) {
            case MotionEvent.ACTION_DOWN:
                // Recorded again for gestures that start on empty panel area; an intercepted
                // gesture never delivers ACTION_DOWN here, so its start values come from
                // onInterceptTouchEvent.
                downHeight = getHeight();
                downRawX = event.getRawX();
                downRawY = event.getRawY();
                break;
            case MotionEvent.ACTION_MOVE:
                float moveY = event.getRawY() - downRawY;
                ViewGroup.LayoutParams lp = getLayoutParams();
                // Height grows as the finger moves up: with downHeight 1200 and the finger 300 px
                // lower, moveY is 300 and the height becomes 900; moving 200 px up gives 1400.
                lp.height = (int) (downHeight - moveY);
                setLayoutParams(lp);
                break;
            case MotionEvent.ACTION_UP:
                // A quick downward fling dismisses: the finger ended below its start, moved more
                // vertically than horizontally, and the gesture lasted under 500 ms counted from
                // downTime.
                if (event.getRawY() > downRawY && Math.abs(event.getRawY() - downRawY) > Math.abs(event.getRawX() - downRawX) && System.currentTimeMillis() - downTime < 500) {
                    dismissDown();
                } else {
                    if (getParent() != null && getParent() instanceof RelativeLayout) {
                        int height = getLayoutParams().height;
                        int parentHeight = ((RelativeLayout) getParent()).getHeight();
                        // Snap rule, e.g. with a 2000 px parent and a 300 px gap: a height of 1500
                        // lies between 1000 and 1700 and is raised to 1700, a height of 1000 or
                        // less dismisses, and 1700 or more is left as dragged.
                        if (height > parentHeight / 2 && height < parentHeight - DEFAULT_TO_PARENT_TOP_DISTANCE) {
                            RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams) getLayoutParams();
                            layoutParams.height = parentHeight - DEFAULT_TO_PARENT_TOP_DISTANCE;
                            setLayoutParams(layoutParams);
                        } else if (height <= parentHeight / 2) {
                            dismissDown();
                        }
                    }
                }
                break;
            default:
                break;
        }

        return true;
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent event) {
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                downHeight = getHeight();
                downRawX = event.getRawX();
                downRawY = event.getRawY();
                downTime = System.currentTimeMillis();
                break;
            case MotionEvent.ACTION_MOVE:
                View rv;
                switch (tabType) {
                    case RECOMMENDED:
                        rv = rvMusic;
                        break;
                    case FAVORITES:
                        rv = rvFavoritesMusic;
                        break;
                    case IMPORTED:
                        rv = rvImportedMusic;
                        break;
                    default:
                        return super.onInterceptTouchEvent(event);
                }

                float moveX = event.getRawX() - downRawX;
                float moveY = event.getRawY() - downRawY;
                // canScrollVertically(-1) is false at the top of the list, so a downward drag
                // there shrinks the panel; canScrollVertically(1) is false at the bottom, so an
                // upward drag there enlarges it. Moves more horizontal than vertical are never
                // taken.
                if (!rv.canScrollVertically(-1) && moveY > 0 && Math.abs(moveY) > Math.abs(moveX)) {
                    return true;
                } else if (!rv.canScrollVertically(1) && moveY < 0 && Math.abs(moveY) > Math.abs(moveX)) {
                    return true;
                }
                break;
            case MotionEvent.ACTION_UP:
                break;
            default:
                break;
        }

        return super.onInterceptTouchEvent(event);
    }

    /**
     * Slides the panel down by its own full height over 200 ms, then pauses playback and hides it.
     * The dismiss listener is called as soon as the animation starts, not after it ends.
     */
    public void dismissDown() {

        TranslateAnimation translateAnimation = new TranslateAnimation(
                Animation.RELATIVE_TO_SELF, 0f, Animation.RELATIVE_TO_SELF, 0f,
                Animation.RELATIVE_TO_SELF, 0f, Animation.RELATIVE_TO_SELF, 1f);
        translateAnimation.setDuration(200);
        translateAnimation.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {

            }

            @Override
            public void onAnimationEnd(Animation animation) {
                // Pausing here also cancels the timer and resets the cover to the still image.
                pause();
                setVisibility(INVISIBLE);
            }

            @Override
            public void onAnimationRepeat(Animation animation) {

            }
        });
        startAnimation(translateAnimation);
        if (dismissListener != null) {
            dismissListener.onDismiss();
        }
    }

    /**
     * Optional; dismissDown checks it for null before calling it.
     */
    private DismissListener dismissListener;

    public interface DismissListener {
        void onDismiss();
    }

    public void setDismissListener(DismissListener dismissListener) {
        this.dismissListener = dismissListener;
    }

    /**
     * Shows the current-track row in place of the select prompt; animator picks between the
     * animated and the still cover drawable.
     */
    private void showCurrentMusic(String name, boolean animator) {
        int resId = animator ? R.drawable.music_cover_animator : R.drawable.music_cover_no_animation;
        Glide.with(mContext)
                .load(resId)
                .into(ivMusicPlay);
        tvMusicName.setText("Current track: " + name);
        tvMusicName.requestFocus();
        rlCurrentMusic.setVisibility(VISIBLE);
        tvSelectMusic.setVisibility(INVISIBLE);
    }

    /**
     * Reverse of showCurrentMusic; the cover image is left unchanged.
     */
    private void showMusicToSelect() {
        rlCurrentMusic.setVisibility(INVISIBLE);
        tvSelectMusic.setVisibility(VISIBLE);
    }

    /**
     * One adapter per tab. The recommended one exists from construction; the favorites and
     * imported ones stay null until their tabs first have content, so every use checks for null.
     */
    private MusicEditAdapter musicEditAdapter;
    private MusicEditAdapter favoritesMusicEditAdapter;
    private MusicEditAdapter importedMusicEditAdapter;

    /**
     * Wires the recommended adapter. Its listener and the ones built in
     * initFavoritesMusicRecyclerView and initImportedMusicRecyclerView follow the same logic. They
     * differ only in which adapter is redrawn and which two receive setSelectedConfig.
     */
    private void initRecyclerView() {
        musicEditAdapter = new MusicEditAdapter(mContext);
        musicEditAdapter.setActionListener(new MusicEditAdapter.MusicActionListener() {
            @Override
            public void onMusicSelect(SoundConfig soundConfig, boolean byClick) {
                // Reference comparison: the same SoundConfig object means the current track was
                // touched again. A non-click event while playing stops it with a still cover; a
                // click resumes through start, which uses pauseTimeUs.
                if (soundConfig == MusicPopupView.this.soundConfig) {
                    if (audioPlayer != null && audioPlayer.isPlaying() && !byClick) {
                        audioPlayer.stop();
                        showCurrentMusic(soundConfig.title, false);
                        cancelTimer();
                    } else if (byClick) {
                        start();
                        showCurrentMusic(soundConfig.title, true);
                    }
                } else {
                    // A new track: this adapter is redrawn and the other two are given the
                    // selection, so every tab highlights the same track. The old player is stopped
                    // and released before the field changes, and a new player is then built for
                    // the new track.
                    if (musicEditAdapter != null) {
                        tryNotifyDataSetChanged();
                    }
                    if (importedMusicEditAdapter != null) {
                        importedMusicEditAdapter.setSelectedConfig(soundConfig);
                    }
                    if (favoritesMusicEditAdapter != null) {
                        favoritesMusicEditAdapter.setSelectedConfig(soundConfig);
                    }
                    if (audioPlayer != null) {
                        audioPlayer.stop();
                        audioPlayer.release();
                    }
                    cancelTimer();

                    MusicPopupView.this.soundConfig = soundConfig;

                    if (callback != null) {
                        callback.onMusicSelect(soundConfig);
                    }

                    // initAudioPlayer returns early on a null soundConfig, so the field must be
                    // assigned before this call.
                    initAudioPlayer();
                    showCurrentMusic(soundConfig.title, true);
                }
            }

            @Override
            public void onNoneMusic() {
                // Choosing no music releases the player rather than only stopping it, so a later
                // selection always builds a fresh AudioPlayer.
                if (audioPlayer != null) {
                    audioPlayer.stop();
                    audioPlayer.release();
                }
                cancelTimer();
                showMusicToSelect();
                MusicPopupView.this.soundConfig = null;
                if (callback != null) {
                    callback.onNoneMusicClick();
                }
            }

            @Override
            public void onCropMusic() {
                MusicPopupView.this.onCropMusic();
            }

            @Override
            public void onCopyrightClick(SoundConfig soundConfig) {
                MusicPopupView.this.onCopyrightClick(soundConfig);
            }

            @Override
            public void onMusicDownload(SoundConfig soundConfig) {
                MusicPopupView.this.onDownload();
            }

            @Override
            public void onMusicWaveDrag() {
                // While the waveform is dragged, playback stops and the timer is cancelled, so the
                // adapters get no timer progress during the drag; seekTo then resumes from the
                // dropped position.
                if (audioPlayer != null) {
                    audioPlayer.stop();
                }
                Glide.with(mContext)
                        .load(R.drawable.music_cover_no_animation)
                        .into(ivMusicPlay);
                cancelTimer();
            }

            @Override
            public void seekTo(long targetTimeUs) {
                // start resumes from the smaller of this value and the player's time cut to a
                // whole million: a target of 5,300,000 against a current 8,400,000 gives
                // 5,300,000, while a target of 9,000,000 gives 8,000,000.
                pauseTimeUs = targetTimeUs;
                start();
                Glide.with(mContext)
                        .load(R.drawable.music_cover_animator)
                        .into(ivMusicPlay);
            }

        });
        rvMusic.setLayoutManager(new LinearLayoutManager(mContext));
        rvMusic.setAdapter(musicEditAdapter);

        // Loads a shuffled recommended list off the UI thread and keeps it in soundConfigs, which
        // onReloadMusic checks before handling download events.
        ThreadUtils.runOnBackground(() -> {
            soundConfigs = MusicLibrary.getInstance().shuffleSounds(getSoundConfig());
            ThreadUtils.runOnUi(() -> {
                musicEditAdapter.notifyData(soundConfigs);
                rvMusic.scrollToPosition(0);
            });
        });
    }

    /**
     * Pauses the preview before asking the host to open cropping.
     */
    private void onCropMusic() {
        pause();
        if (callback != null) {
            callback.onMusicCrop(true);
        }
    }

    /**
     * Reached when an adapter reports a download action: the player is released, currentTime
     * reset, and the selection cleared in every adapter and in the host via onNoneMusicClick.
     */
    private void onDownload() {
        if (audioPlayer != null) {
            audioPlayer.stop();
            audioPlayer.release();
        }
        currentTime = 0;
        cancelTimer();

        showMusicToSelect();
        if (musicEditAdapter != null) {
            musicEditAdapter.setSelectedConfig(null);
        }
        if (favoritesMusicEditAdapter != null) {
            favoritesMusicEditAdapter.setSelectedConfig(null);
        }
        if (importedMusicEditAdapter != null) {
            importedMusicEditAdapter.setSelectedConfig(null);
        }
        soundConfig = null;
        if (callback != null) {
            callback.onNoneMusicClick();
        }
    }

    /**
     * Set by the initial recommended load; later reshuffles in selectRecommended and
     * applyRecommendedFilter use local lists and leave it unchanged. Until it is set,
     * onReloadMusic ignores events.
     */
    private List<SoundConfig> soundConfigs;

    private void onCopyrightClick(SoundConfig soundConfig) {
        if (!(getParent() instanceof RelativeLayout) || soundConfig == null) {
            return;
        }
        RelativeLayout parent = (RelativeLayout) getParent();

        if (musicCopyrightView == null) {
            musicCopyrightView = new MusicCopyrightView(mContext);
            musicCopyrightView.setSoundConfig(soundConfig);
            parent.addView(musicCopyrightView);
        } else {
            musicCopyrightView.setSoundConfig(soundConfig);
            musicCopyrightView.setVisibility(VISIBLE);
        }
    }

    private MusicCopyrightView musicCopyrightView;

    /**
     * Slides the panel up from one own height below over 500 ms. It becomes visible as the
     * animation starts, and the adapters are redrawn through tryNotify when the animation ends.
     */
    public void showUp() {
        TranslateAnimation translateAnimation = new TranslateAnimation(
                Animation.RELATIVE_TO_SELF, 0f, Animation.RELATIVE_TO_SELF, 0f,
                Animation.RELATIVE_TO_SELF, 1f, Animation.RELATIVE_TO_SELF, 0f);
        translateAnimation.setDuration(500);
        translateAnimation.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {
                setVisibility(VISIBLE);
            }

            @Override
            public void onAnimationEnd(Animation animation) {
                tryNotify();
            }

            @Override
            public void onAnimationRepeat(Animation animation) {

            }
        });
        startAnimation(translateAnimation);
    }

    // Cases fall through on purpose: the current tab and the tabs after it are refreshed.
    private void tryNotify() {
        // From RECOMMENDED all three adapters are redrawn, from FAVORITES two, from IMPORTED only
        // one.
        switch (tabType) {
            case RECOMMENDED:
                if (musicEditAdapter != null) {
                    musicEditAdapter.notifyDataSetChanged();
                }
            case FAVORITES:
                if (favoritesMusicEditAdapter != null) {
                    favoritesMusicEditAdapter.notifyDataSetChanged();
                }
            case IMPORTED:
                if (importedMusicEditAdapter != null) {
                    importedMusicEditAdapter.notifyDataSetChanged();
                }
                break;
        }
    }

    /**
     * Runs on the main thread via EventBus. On a successful download the track's row is refreshed
     * in the recommended and favorites lists, with the index from indexOfConfig passed on
     * unchecked; imported rows are not refreshed here. A failed download shows a toast.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onReloadMusic(SoundDownloadEvent evt) {
        // The target is cast without a check, so an event with any other target type throws
        // ClassCastException here.
        SoundConfig bean = (SoundConfig) evt.target;
        if (soundConfigs == null) {
            return;
        }

        if (bean.downloadState == DownloadState.SUCCESS) {
            if (musicEditAdapter != null) {
                int index = musicEditAdapter.indexOfConfig(bean);
                musicEditAdapter.notifyProgressChanged(index);
            }
            if (favoritesMusicEditAdapter != null) {
                int index = favoritesMusicEditAdapter.indexOfConfig(bean);
                favoritesMusicEditAdapter.notifyProgressChanged(index);
            }
        } else if (bean.downloadState == DownloadState.FAIL) {
            ToastUtils.showLongToast("Network Error");
        }
    }

    /**
     * Opens the filter panel beside the list, creating it once and adding it to the parent
     * RelativeLayout. Its height is set from the recommended list's current height on every open,
     * whatever tab is active.
     */
    private void showFilterPanel() {
        if (!(getParent() instanceof RelativeLayout)) {
            return;
        }
        RelativeLayout parent = (RelativeLayout) getParent();

        if (musicFilterView == null) {
            musicFilterView = new MusicFilterView(mContext);
            musicFilterView.setCallback(new MusicFilterView.Callback() {
                @Override
                public void onTempoClick(String tempo) {
                    // Clearing one field inside the panel hides its chip immediately; a chip for a
                    // set field appears only when Apply is pressed.
                    if (TextUtils.isEmpty(tempo)) {
                        rlTempo.setVisibility(View.GONE);
                    }
                }

                @Override
                public void onMoodClick(String mood) {
                    if (TextUtils.isEmpty(mood)) {
                        rlMood.setVisibility(View.GONE);
                    }
                }

                @Override
                public void onGenreClick(String genre) {
                    if (TextUtils.isEmpty(genre)) {
                        rlGenre.setVisibility(View.GONE);
                    }
                }

                @Override
                public void onClearClick() {
                    rlTempo.setVisibility(View.GONE);
                    rlMood.setVisibility(View.GONE);
                    rlGenre.setVisibility(View.GONE);
                }

                @Override
                public void onApplyClick(MusicFilterCondition condition) {
                    musicFilterView.hideFromRightToLeft();

                    // Only non-empty fields get their chip text and visibility set here; chips for
                    // empty fields are left as they are.
                    if (!TextUtils.isEmpty(condition.tempo)) {
                        tvTempo.setText("Tempo:" + condition.tempo);
                        rlTempo.setVisibility(View.VISIBLE);
                    }
                    if (!TextUtils.isEmpty(condition.mood)) {
                        tvMood.setText("Mood:" + condition.mood);
                        rlMood.setVisibility(View.VISIBLE);
                    }
                    if (!TextUtils.isEmpty(condition.genre)) {
                        tvGenre.setText("Genre:" + condition.genre);
                        rlGenre.setVisibility(View.VISIBLE);
                    }

                    applyMusicFilter(condition);
                }
            });
            parent.addView(musicFilterView);
        }

        int myHeight = rvMusic.getHeight();
        musicFilterView.setFilterHeight(myHeight);

        musicFilterView.showFromLeftToRight();
    }

    /**
     * Filtering runs on a background thread, and the per-tab methods post their own UI updates.
     * The imported tab is not filtered, matching its hidden filter button.
     */
    private void applyMusicFilter(MusicFilterCondition condition) {
        ThreadUtils.runOnBackground(() -> {
            switch (tabType) {
                case RECOMMENDED:
                    applyRecommendedFilter(condition);
                    break;
                case FAVORITES:
                    applyFavoritesFilter(condition);
                    break;
                case IMPORTED:
                    break;
            }
        });
    }

    /**
     * Reshuffles and filters the recommended list on the caller's thread, then on the UI thread
     * shows the result, or tvNoRelative in place of the list when nothing matches.
     */
    private void applyRecommendedFilter(MusicFilterCondition condition) {
        List<SoundConfig> soundConfigs = MusicLibrary.getInstance().shuffleSounds(getSoundConfig());
        List<SoundConfig> filterSoundConfigs = MusicLibrary.getInstance().filterSounds(soundConfigs, condition);

        ThreadUtils.runOnUi(() -> {
            if (musicEditAdapter != null) {
                musicEditAdapter.notifyData(filterSoundConfigs);
                rvMusic.scrollToPosition(0);
            }
            if (filterSoundConfigs.isEmpty()) {
                tvNoRelative.setVisibility(VISIBLE);
                rvMusic.setVisibility(INVISIBLE);
            } else {
                tvNoRelative.setVisibility(INVISIBLE);
                rvMusic.setVisibility(VISIBLE);
            }
        });
    }

    /**
     * Filters the favorites and picks one of three states: favorites exist but none match shows
     * tvNoFavoritesRelative; no favorites at all shows tvNoFavorites; otherwise the list shows.
     * For example, 4 favorites with 0 matches gives the first state, 0 favorites the second, 4
     * with 2 matches the list.
     */
    private void applyFavoritesFilter(MusicFilterCondition condition) {
        List<SoundConfig> soundConfigs = MusicLibrary.getInstance().getFavoriteSounds();
        List<SoundConfig> filterSoundConfigs = MusicLibrary.getInstance().filterSounds(soundConfigs, condition);
        ThreadUtils.runOnUi(() -> {
            if (favoritesMusicEditAdapter != null) {
                favoritesMusicEditAdapter.notifyData(filterSoundConfigs);
                rvFavoritesMusic.scrollToPosition(favoritesMusicEditAdapter.getSafeSelectedIndex());
            }
            if (!soundConfigs.isEmpty() && filterSoundConfigs.isEmpty()) {
                tvNoFavoritesRelative.setVisibility(VISIBLE);
                rvFavoritesMusic.setVisibility(INVISIBLE);
                tvNoFavorites.setVisibility(INVISIBLE);
            } else if (soundConfigs.isEmpty()) {
                tvNoFavoritesRelative.setVisibility(INVISIBLE);
                rvFavoritesMusic.setVisibility(INVISIBLE);
                tvNoFavorites.setVisibility(VISIBLE);
            } else {
                tvNoFavoritesRelative.setVisibility(INVISIBLE);
                rvFavoritesMusic.setVisibility(VISIBLE);
                tvNoFavorites.setVisibility(INVISIBLE);
            }
        });
    }

    /**
     * Builds the favorites adapter in favorite mode with the current or attachment track
     * preselected and shows the given list; the callers run it on the UI thread after a background
     * load.
     */
    private void initFavoritesMusicRecyclerView(List<SoundConfig> soundConfigs) {
        favoritesMusicEditAdapter = new MusicEditAdapter(mContext);
        favoritesMusicEditAdapter.setFavoriteMode(true);
        favoritesMusicEditAdapter.setSelectedConfig(getSoundConfig());
        // When the adapter invokes this listener, the library decides the empty view: no favorites
        // left shows tvNoFavorites, otherwise tvNoFavoritesRelative, the same split
        // applyFavoritesFilter uses.
        favoritesMusicEditAdapter.setEmptyListListener(() -> {
            if (MusicLibrary.getInstance().getFavoriteSounds().isEmpty()) {
                rvFavoritesMusic.setVisibility(INVISIBLE);
                tvNoFavorites.setVisibility(VISIBLE);
                tvNoFavoritesRelative.setVisibility(INVISIBLE);
            } else {
                rvFavoritesMusic.setVisibility(INVISIBLE);
                tvNoFavorites.setVisibility(INVISIBLE);
                tvNoFavoritesRelative.setVisibility(VISIBLE);
            }
        });
        favoritesMusicEditAdapter.setActionListener(new MusicEditAdapter.MusicActionListener() {
            @Override
            public void onMusicSelect(SoundConfig soundConfig, boolean byClick) {
                if (soundConfig == MusicPopupView.this.soundConfig) {
                    if (audioPlayer != null && audioPlayer.isPlaying() && !byClick) {
                        audioPlayer.stop();
                        showCurrentMusic(soundConfig.title, false);
                        cancelTimer();
                    } else if (byClick) {
                        start();
                        showCurrentMusic(soundConfig.title, true);
                    }
                } else {
                    if (favoritesMusicEditAdapter != null) {
                        tryNotifyFavoriteDataSetChanged();
                    }
                    if (musicEditAdapter != null) {
                        musicEditAdapter.setSelectedConfig(soundConfig);
                    }
                    if (importedMusicEditAdapter != null) {
                        importedMusicEditAdapter.setSelectedConfig(soundConfig);
                    }
                    if (audioPlayer != null) {
                        audioPlayer.stop();
                        audioPlayer.release();
                    }
                    cancelTimer();

                    MusicPopupView.this.soundConfig = soundConfig;
                    if (callback != null) {
                        callback.onMusicSelect(soundConfig);
                    }

                    initAudioPlayer();
                    showCurrentMusic(soundConfig.title, true);
                }
            }

            @Override
            public void onNoneMusic() {
                if (audioPlayer != null) {
                    audioPlayer.stop();
                    audioPlayer.release();
                }
                cancelTimer();
                showMusicToSelect();
                MusicPopupView.this.soundConfig = null;
                if (callback != null) {
                    callback.onNoneMusicClick();
                }
            }

            @Override
            public void onCropMusic() {
                MusicPopupView.this.onCropMusic();
            }

            @Override
            public void onCopyrightClick(SoundConfig soundConfig) {
                MusicPopupView.this.onCopyrightClick(soundConfig);
            }

            @Override
            public void onMusicDownload(SoundConfig soundConfig) {
                MusicPopupView.this.onDownload();
            }

            @Override
            public void onMusicWaveDrag() {
                if (audioPlayer != null) {
                    audioPlayer.stop();
                }
                Glide.with(mContext)
                        .load(R.drawable.music_cover_no_animation)
                        .into(ivMusicPlay);
                cancelTimer();
            }

            @Override
            public void seekTo(long targetTimeUs) {
                pauseTimeUs = targetTimeUs;
                start();
                Glide.with(mContext)
                        .load(R.drawable.music_cover_animator)
                        .into(ivMusicPlay);
            }

        });
        rvFavoritesMusic.setLayoutManager(new LinearLayoutManager(mContext));
        rvFavoritesMusic.setAdapter(favoritesMusicEditAdapter);

        rvFavoritesMusic.setVisibility(VISIBLE);
        tvNoFavorites.setVisibility(INVISIBLE);
        favoritesMusicEditAdapter.notifyData(soundConfigs);
        rvFavoritesMusic.scrollToPosition(favoritesMusicEditAdapter.getSafeSelectedIndex());
    }

    @SneakyThrows
    public void importMusic(String filePath, Intent data) {
        String filename = getFileName(filePath);
        String name;
        // The extension is cut at the last dot only when that dot is not the first character:
        // "song.mp3" gives "song", "a.b.mp3" gives "a.b", and ".mp3" stays ".mp3".
        int suffixIndex = filename.lastIndexOf(".");
        if (suffixIndex > 0) {
            name = filename.substring(0, suffixIndex);
        } else {
            name = filename;
        }

        if (TextUtils.isEmpty(filename) || TextUtils.isEmpty(name)) {
            ToastUtils.showLongToast("Invalid file");
            return;
        }

        // Index of imported tracks kept in the spare directory; creating it here marks the tab for
        // a full reload after the import.
        String configJsonName = StoragePaths2.getInstance().getSpareDir() + "importMusic.json";

        boolean needReload = false;
        if (!FileUtil.exists(configJsonName)) {
            FileUtil.createFile(configJsonName);
            needReload = true;
        }

        // Entries whose copied file no longer exists are dropped in memory; the pruned list is
        // written back only if this import succeeds.
        List<SoundConfig> impArray = JSON.parseArray(FileUtil.readText(configJsonName), SoundConfig.class);
        if (impArray != null) {
            Iterator<SoundConfig> iterator = impArray.iterator();
            while (iterator.hasNext()) {
                SoundConfig item = iterator.next();
                if (!FileUtil.exists(item.filename)) {
                    iterator.remove();
                }
            }
        }
        // needReload ends up true when the index was just created, parsed to null, or is empty
        // after pruning.
        if (impArray == null) {
            impArray = new ArrayList<>();
            needReload = true;
        } else if (impArray.size() == 0) {
            needReload = true;
        }
        // Duplicates are detected by bare file name only, so two different files named "song.mp3"
        // from different folders count as the same track.
        for (SoundConfig config : impArray) {
            if (config.filename != null && getFileName(config.filename).equals(filename)) {
                ToastUtils.showToast("Music already exists.");
                return;
            }
        }

        String dstFilePath = StoragePaths.getInstance().getImportMusicDir() + filename;

        boolean copyResult;
        // Under scoped storage the content comes from the Intent's URI, otherwise straight from
        // the file path; either way a failed copy stops the import.
        if (StorageUtils.useScopedStorage()) {
            copyResult = FileUtil.copyUri(data.getData(), dstFilePath);
        } else {
            copyResult = FileUtil.copyFile(filePath, dstFilePath);
        }
        if (!copyResult) {
            ToastUtils.showToast("Importing failed.");
            return;
        }

        MediaMetadataRetriever retriever = new MediaMetadataRetriever();
        double duration;
        try {
            retriever.setDataSource(dstFilePath);
            // METADATA_KEY_DURATION is a millisecond string, so dividing by 1000 gives seconds:
            // "245000" becomes 245.0. A missing value makes parseLong throw, which lands in the
            // catch and fails the import.
            duration = Long.parseLong(retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_DURATION)) / 1_000D;
        } catch (Exception e) {
            ToastUtils.showToast("Importing failed.");
            return;
        } finally {
            // release declares IOException, which is ignored here so the earlier return or failure
            // stands.
            try { retriever.release(); } catch (java.io.IOException ignored) { }
        }

        // 600 seconds is the ten-minute limit; exactly 600.0 is still accepted.
        if (duration > 600) {
            ToastUtils.showToast("You cannot import music longer than 10 minutes!");
            return;
        }

        // A random UUID gives each import a distinct id; the title falls back to the file name
        // without its extension, and an empty artist is stored as null.
        SoundConfig soundConfig = new SoundConfig();
        soundConfig.id = UUID.randomUUID().toString();
        soundConfig.isImported = true;
        soundConfig.filename = dstFilePath;
        soundConfig.free = true;
        String title = MediaInfoUtil.getTitle(mContext, data.getData());
        String artist = MediaInfoUtil.getArtist(mContext, data.getData());
        soundConfig.title = TextUtils.isEmpty(title) ? name : title;
        soundConfig.artistName = TextUtils.isEmpty(artist) ? null : artist;
        soundConfig.duration = (float) duration;
        impArray.add(soundConfig);

        // The library entry is added before the index write is attempted; a failed write skips
        // everything below, including the tab refresh.
        MusicLibrary.getInstance().addImported(soundConfig);

        if (FileUtil.writeText(JSON.toJSONString(impArray), configJsonName)) {
            // Without scoped storage the new entry is also appended to a second index in the
            // import directory; that index is not pruned.
            if (!StorageUtils.useScopedStorage()) {
                String oldConfigJsonName = StoragePaths.getInstance().getImportMusicDir() + "importMusic.json";
                if (!FileUtil.exists(oldConfigJsonName)) {
                    FileUtil.createFile(oldConfigJsonName);
                }
                List<SoundConfig> oldImpArray = JSON.parseArray(FileUtil.readText(oldConfigJsonName), SoundConfig.class);
                if (oldImpArray == null) {
                    oldImpArray = new ArrayList<>();
                }
                oldImpArray.add(soundConfig);
                FileUtil.writeText(JSON.toJSONString(oldImpArray), oldConfigJsonName);
            }

            Analytics.sendEvent("导入音乐_导入成功");

            // A new or empty index goes through loadImportedMusicIfNeed, which builds the imported
            // adapter when it doesn't exist yet; otherwise the existing adapter gets the library's
            // current imported list.
            if (needReload) {
                ThreadUtils.runOnUi(this::loadImportedMusicIfNeed);
            } else {
                ThreadUtils.runOnUi(() -> importedMusicEditAdapter.notifyData(MusicLibrary.getInstance().getImportedSounds()));
            }
        }
    }

    /**
     * Returns the part after the last slash: "/storage/Music/song.mp3" gives "song.mp3". A path
     * with no slash, or whose only slash is the first character, is returned whole.
     */
    private String getFileName(String filePath) {
        int filenameIndex = filePath.lastIndexOf("/");
        if (filenameIndex > 0) {
            filePath = filePath.substring(filenameIndex + 1);
        }
        return filePath;
    }

    /**
     * Deletes the whole spare directory, which also removes the importMusic.json index that
     * importMusic reads and creates.
     */
    private static void clearSpareDirectory(View view) {
        FileUtil.deleteDir(StoragePaths2.getInstance().getSpareDir());
    }

    /**
     * RecyclerView rejects notifyDataSetChanged while it is computing a layout, so this retries
     * every 30 ms on the UI thread until the layout pass is over.
     */
    private void tryNotifyDataSetChanged() {
        if (musicEditAdapter != null) {
            if (!rvMusic.isComputingLayout()) {
                musicEditAdapter.notifyDataSetChanged();
            } else {
                ThreadUtils.runOnUiDelayed(this::tryNotifyDataSetChanged, 30);
            }
        }
    }

    /**
     * Same 30 ms retry, for the favorites list.
     */
    private void tryNotifyFavoriteDataSetChanged() {
        if (favoritesMusicEditAdapter != null) {
            if (!rvFavoritesMusic.isComputingLayout()) {
                favoritesMusicEditAdapter.notifyDataSetChanged();
            } else {
                ThreadUtils.runOnUiDelayed(this::tryNotifyFavoriteDataSetChanged, 30);
            }
        }
    }

    /**
     * Same 30 ms retry, for the imported list.
     */
    private void tryNotifyImportDataSetChanged() {
        if (importedMusicEditAdapter != null) {
            if (!rvImportedMusic.isComputingLayout()) {
                importedMusicEditAdapter.notifyDataSetChanged();
            } else {
                ThreadUtils.runOnUiDelayed(this::tryNotifyImportDataSetChanged, 30);
            }
        }
    }

    /**
     * Builds the imported adapter. Before the list appears, the select-from-file row loses its
     * centre-in-parent rule and keeps only horizontal centring, so its vertical position comes
     * from its remaining layout rules.
     */
    private void initImportedMusicRecyclerView(List<SoundConfig> soundConfigs) {
        RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams) rlSelectFromFile.getLayoutParams();
        layoutParams.removeRule(RelativeLayout.CENTER_IN_PARENT);
        layoutParams.addRule(RelativeLayout.CENTER_HORIZONTAL);
        rlSelectFromFile.setLayoutParams(layoutParams);

        importedMusicEditAdapter = new MusicEditAdapter(mContext);
        // Preselects the current or attachment track so the highlight matches the other tabs.
        importedMusicEditAdapter.setSelectedConfig(getSoundConfig());
        importedMusicEditAdapter.setActionListener(new MusicEditAdapter.MusicActionListener() {
            @Override
            public void onMusicSelect(SoundConfig soundConfig, boolean byClick) {
                if (soundConfig == MusicPopupView.this.soundConfig) {
                    if (audioPlayer != null && audioPlayer.isPlaying() && !byClick) {
                        audioPlayer.stop();
                        showCurrentMusic(soundConfig.title, false);
                        cancelTimer();
                    } else if (byClick) {
                        start();
                        showCurrentMusic(soundConfig.title, true);
                    }
                } else {
                    if (importedMusicEditAdapter != null) {
                        tryNotifyImportDataSetChanged();
                    }
                    if (musicEditAdapter != null) {
                        musicEditAdapter.setSelectedConfig(soundConfig);
                    }
                    if (favoritesMusicEditAdapter != null) {
                        favoritesMusicEditAdapter.setSelectedConfig(soundConfig);
                    }
                    if (audioPlayer != null) {
                        audioPlayer.stop();
                        audioPlayer.release();
                    }
                    cancelTimer();

                    MusicPopupView.this.soundConfig = soundConfig;
                    if (callback != null) {
                        callback.onMusicSelect(soundConfig);
                    }

                    initAudioPlayer();
                    showCurrentMusic(soundConfig.title, true);
                }
            }

            @Override
            public void onNoneMusic() {
                if (audioPlayer != null) {
                    audioPlayer.stop();
                    audioPlayer.release();
                }
                cancelTimer();
                showMusicToSelect();
                MusicPopupView.this.soundConfig = null;
                if (callback != null) {
                    callback.onNoneMusicClick();
                }
            }

            @Override
            public void onCropMusic() {
                MusicPopupView.this.onCropMusic();
            }

            @Override
            public void onCopyrightClick(SoundConfig soundConfig) {
                MusicPopupView.this.onCopyrightClick(soundConfig);
            }

            @Override
            public void onMusicDownload(SoundConfig soundConfig) {
                MusicPopupView.this.onDownload();
            }

            @Override
            public void onMusicWaveDrag() {
                if (audioPlayer != null) {
                    audioPlayer.stop();
                }
                Glide.with(mContext)
                        .load(R.drawable.music_cover_no_animation)
                        .into(ivMusicPlay);
                cancelTimer();
            }

            @Override
            public void seekTo(long targetTimeUs) {
                pauseTimeUs = targetTimeUs;
                start();
                Glide.with(mContext)
                        .load(R.drawable.music_cover_animator)
                        .into(ivMusicPlay);
            }

        });
        rvImportedMusic.setLayoutManager(new LinearLayoutManager(mContext));
        rvImportedMusic.setAdapter(importedMusicEditAdapter);
        // No empty-text view is toggled here; this method is only reached with a non-empty list
        // from loadImportedMusicIfNeed.
        rvImportedMusic.setVisibility(VISIBLE);

        importedMusicEditAdapter.notifyData(soundConfigs);
    }

    /**
     * Sets pause first, so a progress report arriving afterwards won't start a new timer, then
     * cancels and drops the Timer and its task; nothing is cancelled unless both are non-null.
     */
    private void cancelTimer() {
        pause = true;
        if (timer != null && timerTask != null) {
            timer.cancel();
            timerTask.cancel();
            timer = null;
            timerTask = null;
        }
    }

    /**
     * Clears the selection in every adapter and the host, releases the player and resets the
     * cover; initAudioPlayer also calls it when a track fails to play.
     */
    private void removeCurrentMusic() {
        showMusicToSelect();
        if (musicEditAdapter != null) {
            musicEditAdapter.setSelectedConfig(null);
        }
        if (favoritesMusicEditAdapter != null) {
            favoritesMusicEditAdapter.setSelectedConfig(null);
        }
        if (importedMusicEditAdapter != null) {
            importedMusicEditAdapter.setSelectedConfig(null);
        }
        soundConfig = null;
        if (callback != null) {
            callback.onNoneMusicClick();
        }
        if (audioPlayer != null) {
            audioPlayer.stop();
            audioPlayer.release();
        }

        Glide.with(mContext)
                .load(R.drawable.music_cover_no_animation)
                .into(ivMusicPlay);
        cancelTimer();
    }



    /**
     * EventBus keeps registered subscribers referenced, so the owner has to call this when the
     * view is discarded.
     */
    public void unregisterFromEventBus() {
        EventBus.getDefault().unregister(this);
    }

    /**
     * Replaced on every new selection; the previous instance is stopped and released first.
     */
    private AudioPlayer audioPlayer;
    /**
     * Last reported or sought position; start resumes from it, and completion resets it to zero.
     */
    private long pauseTimeUs;
    /**
     * currentTime and pause are volatile because the Timer thread reads and updates them while
     * other threads write them.
     */
    private volatile long currentTime;
    private volatile boolean pause = true;
    private Timer timer;
    private TimerTask timerTask;

    /**
     * Builds and starts a player for the current track and does nothing when none is selected. The
     * file path, speed and volume come from soundAttachment. Any exception releases the new
     * player, clears the selection through removeCurrentMusic and shows a toast.
     */
    public void initAudioPlayer() {
        if (soundConfig == null) {
            return;
        }
        try {
            audioPlayer = new AudioPlayer();
            audioPlayer.setDataSource(soundAttachment.filepath);
            audioPlayer.setOnCompleteListener(new AudioPlayer.OnAudioPlayListener() {
                @Override
                public void onAudioPlayCompleted() {
                    // On completion the timer stops and the player is rewound at once. After 10 ms
                    // the resume point returns to zero, each adapter's playback display is reset
                    // and the still cover is shown.
                    cancelTimer();
                    ThreadUtils.runOnUiDelayed(() -> {
                        pauseTimeUs = 0;

                        if (musicEditAdapter != null) {
                            ThreadUtils.runOnUi(() -> musicEditAdapter.resetPlayback());
                        }

                        if (favoritesMusicEditAdapter != null) {
                            ThreadUtils.runOnUi(() -> favoritesMusicEditAdapter.resetPlayback());
                        }

                        if (importedMusicEditAdapter != null) {
                            ThreadUtils.runOnUi(() -> importedMusicEditAdapter.resetPlayback());
                        }

                        Glide.with(mContext)
                                .load(R.drawable.music_cover_no_animation)
                                .into(ivMusicPlay);

                    }, 10);
                    audioPlayer.seekTo(0);
                }

                @Override
                public void onAudioPlayProgressChanged(long progressUs) {
                    // Each progress report resets both positions to the player's value; the Timer
                    // below fills in between reports.
                    pauseTimeUs = progressUs;
                    currentTime = progressUs;
                    // At most one timer runs: it starts on the first report after play or start
                    // clears pause, and cancelTimer nulls it.
                    if (timer == null && !pause) {
                        timer = new Timer();
                        timerTask = new TimerTask() {
                            @Override
                            public void run() {
                                // Each 10 ms tick adds 10,000, so 30 ticks without a progress
                                // report move currentTime from 2,000,000 to 2,300,000; the value
                                // is posted to every existing adapter on the UI thread.
                                currentTime += 10 * 1000L;
                                if (musicEditAdapter != null) {
                                    ThreadUtils.runOnUi(() -> musicEditAdapter.setCurrentTimeUs(currentTime));
                                }
                                if (favoritesMusicEditAdapter != null) {
                                    ThreadUtils.runOnUi(() -> favoritesMusicEditAdapter.setCurrentTimeUs(currentTime));
                                }
                                if (importedMusicEditAdapter != null) {
                                    ThreadUtils.runOnUi(() -> importedMusicEditAdapter.setCurrentTimeUs(currentTime));
                                }
                            }
                        };
                        timer.schedule(timerTask, 10, 10);
                    }

                }
            });
            audioPlayer.setSpeed(soundAttachment.speed);
            audioPlayer.setVolume(soundAttachment.volume);
            // Playback starts as soon as the player is configured.
            play();
        } catch (Exception e) {
            audioPlayer.release();
            audioPlayer = null;
            removeCurrentMusic();
            ToastUtils.showLongToast("Music can not be played");
        }
    }

    /**
     * Clears pause so progress reports may start the timer, resets the recommended adapter's
     * position to zero, then plays. The second argument drops the part below a million and divides
     * by 1E06: 2,750,000 becomes 2,000,000 and then 2.0.
     */
    public void play() {
        pause = false;
        if (audioPlayer != null) {

            if (musicEditAdapter != null) {
                ThreadUtils.runOnUi(() -> musicEditAdapter.setCurrentTimeUs(0L));
            }
            audioPlayer.play(0.0, audioPlayer.getCurrentTime() / 1000000L * 1000000L / 1E06);
        }
    }

    /**
     * Resumes from the smaller of pauseTimeUs and the truncated player time, both divided by 1E06,
     * passing the same second argument as play.
     */
    public void start() {
        pause = false;
        if (audioPlayer != null) {
            long realTime = Math.min(pauseTimeUs, (audioPlayer.getCurrentTime() / 1000000L * 1000000L));
            audioPlayer.play(realTime / 1E06, audioPlayer.getCurrentTime() / 1000000L * 1000000L / 1E06);
        }
    }

    /**
     * Stops the preview without releasing the player, so start can play it again. Every adapter's
     * playing display is stopped and the timer is cancelled.
     */
    public void pause() {
        if (musicEditAdapter != null) {
            musicEditAdapter.stopPlaying();
        }
        if (favoritesMusicEditAdapter != null) {
            favoritesMusicEditAdapter.stopPlaying();
        }
        if (importedMusicEditAdapter != null) {
            importedMusicEditAdapter.stopPlaying();
        }

        if (audioPlayer != null && audioPlayer.isPlaying()) {
            audioPlayer.stop();
        }
        cancelTimer();

        Glide.with(mContext)
                .load(R.drawable.music_cover_no_animation)
                .into(ivMusicPlay);
    }

    /**
     * Stops and releases the player and cancels the timer.
     */
    public void release() {
        if (audioPlayer != null) {
            audioPlayer.stop();
            audioPlayer.release();
        }
        cancelTimer();
    }

    /**
     * Current selection first, then the attachment's configured track, else null; used to
     * preselect rows and passed to shuffleSounds.
     */
    private SoundConfig getSoundConfig() {
        return soundConfig != null ? soundConfig : soundAttachment != null ? soundAttachment.soundConfig : null;
    }

    /**
     * Redraws all three lists through the retrying helpers, which skip adapters that don't exist
     * yet.
     */
    public void notifyData() {
        tryNotifyDataSetChanged();
        tryNotifyFavoriteDataSetChanged();
        tryNotifyImportDataSetChanged();
    }
}
