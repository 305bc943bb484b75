/*
 * Lets the user set when each sticker, logo and sound attachment of the current project shows, and
 * how long the whole project runs, on a horizontally scrolling timeline with a video preview. The
 * scroll offset of the timeline is the playhead: widthForTime and timeForWidth convert between
 * pixels and microseconds. Scrolling by hand pauses playback and seeks, while playback progress
 * scrolls the timeline. Dragging the right cursor goes through moveCursorTo, which changes the
 * project duration and trims or moves attachment times to fit. Close puts back the times and
 * duration saved at start, Done keeps them, and both return through an Intent plus the shared
 * EditorState. With mode MODE_CROP_MUSIC a music crop panel is shown instead of the timeline.
 */
package com.garviria.animatedstory.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.util.SparseArray;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.HorizontalScrollView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.garviria.animatedstory.attachment.AttachBar;
import com.garviria.animatedstory.attachment.AttachBarCallback;
import com.garviria.animatedstory.attachment.AttachViewHolder;
import com.garviria.animatedstory.attachment.entity.Attachment;
import com.garviria.animatedstory.attachment.entity.AttachmentType;
import com.garviria.animatedstory.attachment.entity.SoundAttachment;
import com.garviria.animatedstory.attachment.entity.TextSticker;
import com.garviria.animatedstory.common.VideoTextureView;
import com.garviria.animatedstory.view.CustomHScrollView;
import com.garviria.animatedstory.view.MusicCropEditPanel;
import com.garviria.animatedstory.view.ScaleTextView;
import com.garviria.animatedstory.view.logo.LogoView;
import com.garviria.instories.R;
import com.strange.androidlib.base.BaseActivity;
import com.prilaren.instories.util.DisplayUtils;

import app.player.GLVideoPlayer;
import app.dialog.RemindDialog;
import app.cache.EditorState;
import app.util.AppPrefs;
import app.util.ThreadUtil;
import app.util.TimeFormatter;
import app.util.AnimationAssist;
import app.util.TimelineListener;

import java.lang.ref.WeakReference;

public class VideoTimelineActivity extends BaseActivity implements TimelineListener, CustomHScrollView.OnScrollChangeListener,
        AttachBarCallback, GLVideoPlayer.PlaybackListener, MusicCropEditPanel.MusicCropCallback {
    /**
     * Pixel limits for the right cursor, set in updateTimelineLayout: the minimum comes from the
     * project's minimum duration and the maximum is 30 seconds of timeline. The drag listener and
     * TimelineScrollHandler clamp cursor margins to these minus HALF_CURSOR_WIDTH.
     */
    public int minCursorX;
    public int maxCursorX;

    /**
     * Timeline scale: one second of project time takes this many pixels. Every pixel/time
     * conversion here goes through it, with times in microseconds. If it came to 100 px, 2.5 s
     * would sit 250 px along the timeline.
     */
    public static final int PIXELS_PER_SECOND = DisplayUtils.dpToPx(50.0f);

    /**
     * Subtracted from the right cursor's left margin so the cursor's centre marks the end of the
     * project; moveCursorTo adds it back when turning a margin into a duration.
     */
    public static final int HALF_CURSOR_WIDTH = DisplayUtils.dpToPx(22.5f);
    /**
     * Read from the "mode" Intent extra in onCreate and sent back in the result; it also decides
     * what onMediaCropHide does.
     */
    public static final int MODE_TIMELINE = 1;
    public static final int MODE_CROP_MUSIC = 2;

    /**
     * Indicators and labels that mark an attachment's begin and end while one of its handles is
     * dragged; onAttachmentTimeChanging shows them and hideTimeIndicators hides them.
     */
    @BindView(R.id.time_indicator_left)
    View timeIndicatorLeft;
    @BindView(R.id.time_label_left)
    TextView timeLabelLeft;
    @BindView(R.id.time_indicator_right)
    View timeIndicatorRight;
    @BindView(R.id.time_label_right)
    TextView timeLabelRight;
    /**
     * Passed to attachBar.init as the container it works in.
     */
    @BindView(R.id.main_bubbleContainer)
    FrameLayout bubbleContainer;
    @BindView(R.id.main_attachBar)
    AttachBar attachBar;
    @BindView(R.id.ll_scale)
    LinearLayout llScale;
    @BindView(R.id.video_right_cursor)
    ImageView videoRightCursor;
    /**
     * Its width is the project duration in pixels; moveCursorTo resizes it and the drag listener
     * uses it as the scroll limit.
     */
    @BindView(R.id.video_total_view)
    View videoTotalView;
    @BindView(R.id.tv_currentTime)
    TextView tvCurrentTime;
    @BindView(R.id.tv_total)
    TextView tvTotal;
    /**
     * Second copy of the total label, shown in place of tvTotal by updateTotalLabel when tvTotal
     * sits near the left screen edge.
     */
    @BindView(R.id.tv_total1)
    TextView tvTotal1;
    @BindView(R.id.rl_surfaceview)
    RelativeLayout rlSurfaceView;
    @BindView(R.id.btn_play)
    ImageView btnPlay;
    @BindView(R.id.tv_auto)
    TextView tvAuto;
    @BindView(R.id.tv_manual)
    TextView tvManual;
    @BindView(R.id.rl_contain)
    RelativeLayout rlContain;
    /**
     * Its horizontal scroll offset is the current playhead time; see getCurrentTime.
     */
    @BindView(R.id.scrollView)
    CustomHScrollView scrollView;
    /**
     * Plays the project; released in onDestroy.
     */
    private GLVideoPlayer player;
    private VideoTextureView videoTextureView;
    /**
     * Created on the first cursor drag that reaches a screen edge and reused after that.
     */
    private TimelineScrollHandler scrollHandler;

    /**
     * Snapshot of every attachment's begin and end time, keyed by attachment id, taken in
     * setupAttachBar and written back by onCloseClick.
     */
    private SparseArray<Long> beginTimes;
    private SparseArray<Long> endTimes;
    private boolean isPlaying = false;
    private int mode = MODE_TIMELINE;
    /**
     * Project duration when the screen opened; onCloseClick restores it.
     */
    private long originalDuration;
    private MusicCropEditPanel musicCropPanel;
    /**
     * Clone of the sticker map plus the logo infos, keyed by id. SparseArray.clone copies only the
     * arrays, so the entries are the same objects the project holds and edits here change the
     * project at once.
     */
    private SparseArray<Attachment> attachments;
    /**
     * Set by moveCursorTo when a sound's end time is trimmed; checked when the cursor drag ends to
     * push the sound update.
     */
    private boolean soundEdited = false;
    /**
     * Project being edited, taken from EditorState in onCreate.
     */
    private AnimationAssist editor;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // The enter animation is set before super.onCreate; finish() plays the matching exit
        // animation.
        overridePendingTransition(R.anim.anim_bottom_push_in, R.anim.bottom_silent);
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_video_time_line);
        // Views must be bound first, because initVideoView and setupAttachBar use them straight
        // away.
        unbinder = ButterKnife.bind(this);

        // Without a project there is nothing to show, and everything below dereferences editor.
        if ((editor = EditorState.getInstance().project) == null) {
            finish();
            return;
        }
        mode = getIntent().getIntExtra("mode", MODE_TIMELINE);
        // Runs before the mode branch because MusicCropEditPanel is given the player.
        initVideoView();

        if (mode == MODE_TIMELINE) {
            synchronized (editor) {
                if (editor == null) {
                    finish();
                    return;
                }
                // Logos go into the same map as stickers; a logo id that matches a sticker id
                // replaces that sticker in the map.
                attachments = editor.getStickerLayer().getStickers().clone();
                for (LogoView logoView : editor.getLogoLayer().getLogoViews()) {
                    attachments.put(logoView.logoInfo.id, logoView.logoInfo);
                }
                // Must be saved before any cursor drag changes the project duration.
                originalDuration = editor.getDuration();
                setupAttachBar();
            }
        } else {
            // Music crop mode builds no attachment map or time snapshot; leaving the panel ends
            // the screen through onMediaCropHide.
            musicCropPanel = new MusicCropEditPanel(this, rlContain, player, this);
            musicCropPanel.showMusicCropEditPanel(true);
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        if (player != null) {
            player.release();
        }
    }

    private void selectAutoMode() {
        tvAuto.setSelected(true);
        tvManual.setSelected(false);
    }

    private void selectManualMode() {
        tvAuto.setSelected(false);
        tvManual.setSelected(true);
    }

    /**
     * Reads tvTotal's position on screen each time the timeline scrolls or the duration changes,
     * and shows whichever of the two total labels fits. tvTotal1's text is copied from tvTotal on
     * every call, so only tvTotal needs to be set elsewhere.
     */
    private void updateTotalLabel() {
        int[] local = new int[2];
        tvTotal.getLocationOnScreen(local);

        if (local[0] < DisplayUtils.dpToPx(8.0f)) { // 靠边了，两行显示
            tvTotal.setVisibility(View.INVISIBLE);
            tvTotal1.setVisibility(View.VISIBLE);
        } else {
            tvTotal.setVisibility(View.VISIBLE);
            tvTotal1.setVisibility(View.INVISIBLE);
        }
        tvTotal1.setText(tvTotal.getText());
    }


    @OnClick(R.id.tv_auto)
    public void onAutoClick() {
        // Picking the mode that is already chosen does nothing.
        if (tvAuto.isSelected()) return;

        // The reminder dialog is shown until the "never_remind_auto_click" preference is set; with
        // the dialog, the timing is applied only when the user confirms.
        if (!AppPrefs.getBoolean2("never_remind_auto_click")) {
            new RemindDialog(this, "never_remind_auto_click")
                    .setLabel(getString(R.string.auto_title))
                    .setYesListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            applyAutoTemplateTiming();
                        }
                    }).show();
        } else {
            applyAutoTemplateTiming();
        }
    }

    /**
     * Marks auto mode and recomputes begin and end of every sticker that came with a template from
     * its autoTime values. The span is duration minus minimum duration, in microseconds. For
     * example duration 10,000,000 and minimum 3,000,000 give 7,000,000; with sDelay 0.1 and start
     * 0.5 the begin is 700,000 + 500,000 = 1,200,000. The sum is done in float and cut down to a
     * long, so large spans lose some precision. Stickers without a template, logos and sounds keep
     * their times.
     */
    private void applyAutoTemplateTiming() {
        selectAutoMode();
        if (attachments != null && attachments.size() > 0) {
            for (int i = 0; i < attachments.size(); i++) {
                Attachment attachment = attachments.valueAt(i);

                // 遍历text动画数据
                if (attachment.attachmentType == AttachmentType.ATTACHMENT_STICKER) {
                    TextSticker sticker = (TextSticker) attachment;
                    if (sticker.comesWithTemplate) {
                        Long videoTotalDuration = editor.getDuration() -
                                editor.getMinDuration();

                        attachment.setBeginTime(Float.valueOf(videoTotalDuration *
                                sticker.textAnimation.autoTime.sDelay +
                                sticker.textAnimation.autoTime.start * 1e6f).longValue());
                        attachment.setEndTime(Float.valueOf(videoTotalDuration *
                                sticker.textAnimation.autoTime.eDelay +
                                sticker.textAnimation.autoTime.end * 1e6f).longValue());

                        attachBar.updateAttachmentsDimension();
                    }
                }
            }
        }
    }

    /**
     * Manual mode only changes the selection; times stay as they are, but moveCursorTo stops
     * moving template stickers while auto is not selected.
     */
    @OnClick(R.id.tv_manual)
    public void onManualClick() {
        if (tvManual.isSelected()) return;
        // 切到手动模式
        selectManualMode();
    }

    /**
     * All four views are shown and hidden together, so checking the left indicator alone is
     * enough.
     */
    private void hideTimeIndicators() {
        if (timeIndicatorLeft.getVisibility() == View.VISIBLE) {
            timeIndicatorLeft.setVisibility(View.INVISIBLE);
            timeLabelLeft.setVisibility(View.INVISIBLE);
            timeIndicatorRight.setVisibility(View.INVISIBLE);
            timeLabelRight.setVisibility(View.INVISIBLE);
        }
    }

    private void setupAttachBar() {
        //在这里就把布局给调好啦
        HorizontalScrollView horizontalScrollView = scrollView;
        View child = ((ViewGroup) horizontalScrollView).getChildAt(0);

        // Padding each side of the content by about half the screen width puts timeline position 0
        // under the screen centre when scrollX is 0, so the centre line is the playhead.
        int lf = DisplayUtils.getScreenWidth() / 2 - DisplayUtils.dpToPx(1f);
        int top = 0;
        int rt = DisplayUtils.getScreenWidth() / 2;
        int btm = 0;
        child.setPadding(lf, top, rt, btm);

        // Must be set before any scrolling so onScrollChanged keeps the preview and labels in
        // step.
        scrollView.setOnScrollListener(this);

        // Auto is the default mode each time the screen opens.
        selectAutoMode();
        updateTimelineLayout();

        attachBar.init(this, this, bubbleContainer);
        if (attachments != null && attachments.size() > 0) {
            for (int i = 0; i < attachments.size(); i++) {
                Attachment attachment = attachments.valueAt(i);

                // Sound attachments without a file path get no bubble; all other types are always
                // added.
                if (attachment.attachmentType == AttachmentType.ATTACHMENT_SOUND) {
                    if (!TextUtils.isEmpty(((SoundAttachment) attachment).filepath)) {
                        attachBar.addAttachment(attachment);
                    }
                } else {
                    attachBar.addAttachment(attachment);
                }
            }
        }
        attachBar.adjustAllHeight();

        beginTimes = new SparseArray<>();
        endTimes = new SparseArray<>();
        // Runs last, after the attachment map is complete and before any edit, so Close can undo
        // everything done on this screen.
        backupTimes();
    }

    private void backupTimes() {
        beginTimes.clear();
        endTimes.clear();
        if (attachments != null && attachments.size() > 0) {
            for (int i = 0; i < attachments.size(); i++) {
                int key = attachments.keyAt(i);
                beginTimes.put(key, attachments.get(key).getBeginTime());
                endTimes.put(key, attachments.get(key).getEndTime());
            }
        }
    }

    /**
     * Sizes the scale row to the 30-second maximum plus 9 dp, then adds 31 labels, 0 to 30
     * seconds. Each label is 18 dp wide and every label after the first gets a left margin of
     * PIXELS_PER_SECOND minus 18 dp, so label starts are exactly one second of timeline apart.
     */
    private void buildScaleLabels() {
        RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) llScale.getLayoutParams();
        params.width = maxCursorX + DisplayUtils.dpToPx(9.0f);
        llScale.setLayoutParams(params);

        for (int i = 0; i < 31; ++i) {
            TextView tvScale = new ScaleTextView(this);
            tvScale.setGravity(Gravity.CENTER);
            LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(DisplayUtils.dpToPx(18.0f), LinearLayout.LayoutParams.MATCH_PARENT);
            if (i != 0) lp.leftMargin = PIXELS_PER_SECOND - DisplayUtils.dpToPx(18.0f);
            tvScale.setText(i + "");
            llScale.addView(tvScale, lp);
        }
    }

    /**
     * The texture view is sized in a posted runnable because the container has no width or height
     * until layout. It fills the largest 9:16 box that fits. For a 1080 x 1500 container the ratio
     * 0.72 is wider than 0.5625, so the height 1500 is kept and the width becomes 843. For 900 x
     * 2000 the ratio 0.45 keeps the width 900 and gives a height of 1600.
     */
    private void initVideoView() {
        player = new GLVideoPlayer(editor);
        player.setProgressListener(this);
        videoTextureView = new VideoTextureView(this);
        rlSurfaceView.post(() -> {
            RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT);
            float width = rlSurfaceView.getWidth();
            float height = rlSurfaceView.getHeight();
            if ((width / height) > (9f / 16f)) {
                params.height = (int) height;
                params.width = (int) (height * 9f / 16f);
            } else {
                params.width = (int) width;
                params.height = (int) (width * 16f / 9f);
            }
            params.addRule(RelativeLayout.CENTER_IN_PARENT);
            videoTextureView.setLayoutParams(params);
            player.setTextureView(videoTextureView);
            rlSurfaceView.addView(videoTextureView);
        });
    }

    /**
     * Lays the timeline out from the project: cursor limits, the duration bar width, the right
     * cursor at the end of the bar, the labels and the scale. If the duration came to 1200 px, the
     * bar is 1200 px wide and the cursor margin is 1200 minus HALF_CURSOR_WIDTH, which puts the
     * cursor centre at the bar's end.
     */
    private void updateTimelineLayout() {
        minCursorX = (int) (editor.getMinDuration() / 1e6f * PIXELS_PER_SECOND); // 转换成px
        maxCursorX = PIXELS_PER_SECOND * 30;


        int videoTotalWidth = (int) ((editor.getDuration() / 1000000f) * PIXELS_PER_SECOND);

        RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) videoTotalView.getLayoutParams();
        params.width = videoTotalWidth;
        videoTotalView.setLayoutParams(params);
        tvTotal.setText(getString(R.string.total) + " " + TimeFormatter.format(editor.getDuration()));

        RelativeLayout.LayoutParams params1 = (RelativeLayout.LayoutParams) videoRightCursor.getLayoutParams();
        params1.leftMargin = videoTotalWidth - HALF_CURSOR_WIDTH;
        videoRightCursor.setLayoutParams(params1);
        // Only the right cursor is draggable; its listener changes the project duration through
        // moveCursorTo.
        videoRightCursor.setOnTouchListener(cursorTouchListener);

        tvCurrentTime.setText(TimeFormatter.format(getCurrentTime()));

        buildScaleLabels();

        try {
            // Scrolling stops at the end of the project. This limit is fixed at the width when the
            // layout is built; the cursor listener removes it during a drag and then sets one that
            // reads the live width.
            scrollView.setMaxScrollXSupplier(() -> videoTotalWidth);
        } catch (NoClassDefFoundError e) {
            e.printStackTrace();
        }
    }


    /**
     * A sound opens the crop panel, creating it only once, and stays on this screen. A logo does
     * nothing. Any other type closes the screen and hands the attachment back through EditorState
     * with isDone false.
     */
    private void openAttachmentEditor(Attachment attachment) {
        AttachmentType attachmentType = attachment.attachmentType;

        if (attachmentType == AttachmentType.ATTACHMENT_SOUND) {
            player.releaseAudioFocus();

            if (musicCropPanel == null) {
                musicCropPanel = new MusicCropEditPanel(this, rlContain, player, this);
            }

            musicCropPanel.showMusicCropEditPanel(false);
        } else if (attachmentType != AttachmentType.ATTACHMENT_LOGO) {
            finishWithResult(false, attachment);
        }
    }

    /**
     * Clears the playing flag and button state; on the player side it only calls
     * releaseAudioFocus.
     */
    private void pausePlayback() {
        isPlaying = false;
        btnPlay.setSelected(false);
        player.releaseAudioFocus();
    }

    @OnClick(R.id.btn_play)
    public void onPlayClick() {
        // Clears the scroll view's touch state before playback starts or stops.
        scrollView.clearTouchState();
        if (isPlaying) {
            pausePlayback();
        } else {
            isPlaying = true;
            btnPlay.setSelected(true);
            // If the player is not ready, a loop polls readiness every 10 ms and the play call is
            // passed to runAsync after it; playback then starts from the time under the centre
            // line, read when it starts, to the end of the project.
            if (!isPlayerReady()) {
                runAsync(() -> {
                    while (!isPlayerReady()) {
                        try {
                            Thread.sleep(10);
                        } catch (InterruptedException e) {
                            e.printStackTrace();
                        }
                    }
                }, () -> playRange(getCurrentTime(), editor.getDuration()));
            } else {
                playRange(getCurrentTime(), editor.getDuration());
            }
        }
    }


    /**
     * The play call runs on a background thread; progress returns through onPlayProgressChanged
     * and the end through onPlayToEnd.
     */
    public void playRange(long start, long end) {
        ThreadUtil.runInBackground(() -> player.play(start, end));
    }

    public void seekTo(long timeUs) {
        player.seekTo(timeUs);
    }

    @Override
    public void finish() {
        super.finish();
        overridePendingTransition(R.anim.bottom_silent, R.anim.anim_bottom_push_out);
    }

    @Override
    public long getCurrentTime() {
        return timeForWidth(scrollView.getScrollX());
    }

    /**
     * Writes the saved times back onto the shared attachment objects and restores the starting
     * duration, then leaves with isDone false. Every key in attachments is in the snapshot because
     * backupTimes saved them all.
     */
    @OnClick(R.id.bt_close)
    public void onCloseClick() {
        // 恢复界面时间，因为这里已经同步到工程，这些值已经变了
        if (attachments != null && attachments.size() > 0) {
            for (int i = 0; i < attachments.size(); i++) {
                int key = attachments.keyAt(i);
                Attachment attachment = attachments.get(key);
                attachment.setBeginTime(beginTimes.get(key));
                attachment.setEndTime(endTimes.get(key));
            }
            editor.getStickerLayer().updateStickerShowOnPager();
        }

        editor.setDuration(originalDuration);

        finishWithResult(false, null);
    }

    /**
     * Keeps every change already written to the project and leaves with isDone true.
     */
    @OnClick(R.id.bt_done)
    public void onDoneClick() {
        long videoTotalDuration = editor.getDuration();
        finishWithResult(true, null);
    }

    /**
     * Stops audio, refreshes the sticker layer, and returns RESULT_OK in every case; callers tell
     * close, done and attachment tap apart by isDone and by EditorState.attachment, which is null
     * unless a sticker was tapped.
     */
    public void finishWithResult(boolean isDone, Attachment attachment) {
        if (player != null) {
            player.releaseAudioFocus();
        }
        editor.getStickerLayer().resetStickerViewAnimation();
        editor.getStickerLayer().updateAllStickerShowOnPager();

        Intent intent = new Intent();
        intent.putExtra("isDone", isDone);
        intent.putExtra("currentTime", getCurrentTime());
        intent.putExtra("mode", mode);
        EditorState.getInstance().attachment = attachment;
        setResult(RESULT_OK, intent);
        finish();
    }

    /**
     * Same width as the duration bar, in pixels, but worked out in double.
     */
    @Override
    public int maxWidth() {
        return (int) ((editor.getDuration() / 1000000.0) * PIXELS_PER_SECOND);
    }

    @Override
    public void onAttachmentClick(Attachment attachment) {
        openAttachmentEditor(attachment);
    }

    /**
     * Called when an attachment drag ends. A sticker has its view unhidden, and a sound is saved
     * to the sound manager with its new times. Then the indicators are hidden and the preview
     * seeks to the playhead so it shows the new times.
     */
    @Override
    public void onAttachmentTimeChanged(Attachment attachment) {
        AttachmentType attachmentType = attachment.attachmentType;
        if (attachmentType == AttachmentType.ATTACHMENT_STICKER) {
            seekTo(getCurrentTime());
            editor.getStickerLayer().getStickerView(attachment.id).hideSelf = false;
        } else if (attachmentType == AttachmentType.ATTACHMENT_SOUND) {
            // 保存和更新音乐
            editor.getSoundManager().updateSound((SoundAttachment) attachment);
        }

        hideTimeIndicators();
        seekTo(getCurrentTime());
    }

    /**
     * Called for each step of an attachment handle drag. It stops timeline scrolling and playback,
     * shows the begin and end indicators, moves them to the bubble's edges, updates the labels and
     * bubble, and seeks the preview to the edge being moved.
     */
    @Override
    public void onAttachmentTimeChanging(Attachment attachment, View rootView, int handle) {
        scrollView.clearTouchState();

        pausePlayback();

        if (timeIndicatorLeft.getVisibility() != View.VISIBLE) {
            timeIndicatorLeft.setVisibility(View.VISIBLE);
            timeLabelLeft.setVisibility(View.VISIBLE);
            timeIndicatorRight.setVisibility(View.VISIBLE);
            timeLabelRight.setVisibility(View.VISIBLE);

            // The indicator style is set once per drag, when the indicators first appear: selected
            // for sounds, not selected for stickers and logos.
            AttachmentType attachmentType = attachment.attachmentType;
            if (attachmentType == AttachmentType.ATTACHMENT_STICKER) {
                timeIndicatorLeft.setSelected(false);
                timeLabelLeft.setSelected(false);
                timeIndicatorRight.setSelected(false);
                timeLabelRight.setSelected(false);
            } else if (attachmentType == AttachmentType.ATTACHMENT_SOUND) {
                timeIndicatorLeft.setSelected(true);
                timeLabelLeft.setSelected(true);
                timeIndicatorRight.setSelected(true);
                timeLabelRight.setSelected(true);
            } else if (attachmentType == AttachmentType.ATTACHMENT_LOGO) {
                timeIndicatorLeft.setSelected(false);
                timeLabelLeft.setSelected(false);
                timeIndicatorRight.setSelected(false);
                timeLabelRight.setSelected(false);
            }
        }

        ViewGroup.MarginLayoutParams layoutParams = (ViewGroup.MarginLayoutParams) rootView.getLayoutParams();
        int middle = DisplayUtils.getScreenWidth() / 2;
        // Content x becomes screen x by adding the half-screen padding and subtracting the scroll
        // offset; with a screen 1080 wide, leftMargin 300 and scrollX 200, the left indicator sits
        // at 540 + 300 - 200 = 640. The right edge also takes off the bubble's two side margins.
        int cursorLeft = middle + layoutParams.leftMargin - scrollView.getScrollX();
        int cursorRight = middle + layoutParams.leftMargin - scrollView.getScrollX() + layoutParams.width - AttachViewHolder.MARGIN * 2;
        timeIndicatorLeft.setX(cursorLeft);
        timeLabelLeft.setX(cursorLeft - timeLabelLeft.getWidth() / 2);
        timeIndicatorRight.setX(cursorRight);
        timeLabelRight.setX(cursorRight - timeLabelRight.getWidth() / 2);

        timeLabelLeft.setText(TimeFormatter.format(attachment.getBeginTime()));
        timeLabelRight.setText(TimeFormatter.format(attachment.getEndTime()));

        attachBar.updateBubbleDimension(attachment);

        // Moving a template sticker by hand switches to manual mode, so a later cursor drag will
        // not recompute its times.
        if (attachment.attachmentType == AttachmentType.ATTACHMENT_STICKER) {
            if (((TextSticker) attachment).comesWithTemplate) {
                // 切到手动模式
                if (!tvManual.isSelected()) {
                    selectManualMode();
                }
            }
        }

        // Handles 0 and 1 seek to the begin time and 2 to the end time; any other value does not
        // seek.
        switch (handle) {
            case 0:
            case 1:
                seekTo(attachment.getBeginTime());
                break;
            case 2:
                seekTo(attachment.getEndTime());
                break;
        }

    }


    /**
     * Scrolls the timeline 2 px to the right on each message and posts the same message again
     * after 16 ms, so it goes on until its messages are removed or the activity is gone or
     * finishing. A weak reference lets the activity be collected while messages are queued.
     */
    private static class AutoScrollHandler extends Handler {
        private final WeakReference<VideoTimelineActivity> activityRef;
        private CustomHScrollView scrollView;
        private AttachBar attachBar;

        public AutoScrollHandler(VideoTimelineActivity activity, CustomHScrollView scrollView, AttachBar attachBar) {
            activityRef = new WeakReference<>(activity);
            this.scrollView = scrollView;
            this.attachBar = attachBar;
        }

        @Override
        public void handleMessage(Message msg) {
            Activity activity = activityRef.get();
            super.handleMessage(msg);
            if (activity == null || activity.isFinishing() || attachBar == null) {
                return;
            }

            scrollView.scrollBy(2, 0);

            sendEmptyMessageDelayed(msg.what, 16);
        }
    }


    /**
     * Runs while the dragged right cursor is held near a screen edge. Each message scrolls the
     * timeline by offset, moves the cursor by the same offset within the cursor limits, and posts
     * itself again after 20 ms. The cursor touch listener removes its messages on each move and
     * when the drag ends.
     */
    private static class TimelineScrollHandler extends Handler {

        private final WeakReference<VideoTimelineActivity> activityRef;
        private int offset = 0;
        private CustomHScrollView scrollView;
        private RelativeLayout.LayoutParams cursorParams;
        private RelativeLayout.LayoutParams totalParams;

        public TimelineScrollHandler(VideoTimelineActivity activity, CustomHScrollView scrollView) {
            activityRef = new WeakReference<>(activity);
            this.scrollView = scrollView;
            // Holds the same layout param objects that the touch listener edits, so the cursor
            // moves of the loop and of the finger build on each other.
            cursorParams = (RelativeLayout.LayoutParams) activityRef.get().videoRightCursor.getLayoutParams();
            totalParams = (RelativeLayout.LayoutParams) activityRef.get().videoTotalView.getLayoutParams();
        }

        public void setOffset(int offset) {
            this.offset = offset;
        }

        @Override
        public void handleMessage(Message msg) {
            Activity activity = activityRef.get();
            super.handleMessage(msg);
            if (activity == null || activity.isFinishing()) {
                return;
            }

            if (scrollView != null) {
                scrollView.scrollBy(offset, 0);

                sendEmptyMessageDelayed(msg.what, 20);
            }

            // Same clamp as the touch listener: the margin stays between minCursorX and
            // maxCursorX, each less HALF_CURSOR_WIDTH.
            int current = Math.max(activityRef.get().minCursorX - HALF_CURSOR_WIDTH, Math.min(activityRef.get().maxCursorX - HALF_CURSOR_WIDTH, cursorParams.leftMargin + offset));
            activityRef.get().moveCursorTo(current, cursorParams, totalParams);
        }
    }


    /**
     * Drag handler for the right cursor. It tracks the finger in content coordinates, so the
     * cursor follows the finger while the timeline scrolls under it, and it starts edge
     * auto-scroll near either side of the screen. It returns true so it gets the whole gesture.
     */
    private View.OnTouchListener cursorTouchListener = new View.OnTouchListener() {
        private int startMargin;
        private float downX;
        private int scrollDelta = 0;

        @Override
        public boolean onTouch(View v, MotionEvent event) {
            float x = event.getRawX();
            final RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) videoRightCursor.getLayoutParams();
            final RelativeLayout.LayoutParams params1 = (RelativeLayout.LayoutParams) videoTotalView.getLayoutParams();

            if (event.getActionMasked() == MotionEvent.ACTION_DOWN) {
                // The scroll limit is removed and user scrolling turned off for the drag, so the
                // timeline can scroll past the old end of the project while the cursor is pushed
                // right.
                scrollView.setMaxScrollXSupplier(null);
                scrollView.setCanScroll(false);
                // Raw screen x turned into a timeline position: minus half the screen width, plus
                // the scroll offset.
                downX = x - DisplayUtils.getScreenWidth() / 2 + scrollView.getScrollX();
                startMargin = params.leftMargin;
                soundEdited = false;
            } else if (event.getActionMasked() == MotionEvent.ACTION_MOVE) {
                // New margin is the start margin plus how far the finger moved in content
                // coordinates. With startMargin 1000, downX 1100 and a current content x of 1300
                // the margin becomes 1200, then it is clamped to the cursor limits.
                int current = (int) Math.max(minCursorX - HALF_CURSOR_WIDTH, Math.min(maxCursorX - HALF_CURSOR_WIDTH,
                        startMargin + (x - DisplayUtils.getScreenWidth() / 2 + scrollView.getScrollX() - downX)));
                moveCursorTo(current, params, params1);

                if (scrollHandler != null) {
                    // Any running edge loop is stopped on each move and restarted below only if
                    // the finger is still in an edge zone.
                    scrollHandler.removeCallbacksAndMessages(null);
                }

                // Within LOOP_SCROLL px of an edge the scroll step grows as the finger nears the
                // edge, at a fifth of the depth. With a LOOP_SCROLL of 100, a finger 40 px from
                // the right edge scrolls 12 px per tick, and one 40 px from the left edge scrolls
                // -12.
                if (DisplayUtils.getScreenWidth() - x <= AttachViewHolder.LOOP_SCROLL) {
                    scrollDelta = (int) ((AttachViewHolder.LOOP_SCROLL - (DisplayUtils.getScreenWidth() - x)) / 5.0f);
                } else if (x <= AttachViewHolder.LOOP_SCROLL) {
                    scrollDelta = -(int) ((AttachViewHolder.LOOP_SCROLL - x) / 5.0f);
                } else {
                    scrollDelta = 0;
                }

                if (scrollDelta != 0) {
                    if (scrollHandler == null) {
                        scrollHandler = new TimelineScrollHandler(VideoTimelineActivity.this, scrollView);
                    }
                    scrollHandler.setOffset(scrollDelta);
                    scrollHandler.sendEmptyMessage(0);
                }
            } else if (event.getActionMasked() == MotionEvent.ACTION_UP || event.getActionMasked() == MotionEvent.ACTION_CANCEL) {
                try {
                    scrollView.setCanScroll(true);
                    if (scrollHandler != null) {
                        scrollHandler.removeCallbacksAndMessages(null);
                    }

                    // A sound trimmed during the drag is saved once here, and only if the shared
                    // sound attachment has a file path.
                    if (soundEdited && EditorState.getInstance().soundAttachment != null && EditorState.getInstance().soundAttachment.filepath != null) {
                        editor.getSoundManager().updateSound(EditorState.getInstance().soundAttachment);
                    }

                    // Sets the scroll limit back, now read from the bar's live width, and pulls
                    // the view back if it has scrolled past the new end.
                    scrollView.setMaxScrollXSupplier(() -> videoTotalView.getLayoutParams().width);
                    if (scrollView.getScrollX() > videoTotalView.getLayoutParams().width) {
                        scrollView.scrollTo(videoTotalView.getLayoutParams().width, 0);
                    }
                } catch (NoClassDefFoundError e) {
                    e.printStackTrace();
                }
            }
            return true;
        }
    };

    /**
     * Makes the cursor margin the new project duration and fits the attachments to it. Duration in
     * microseconds is (margin + HALF_CURSOR_WIDTH) / PIXELS_PER_SECOND * 1e6; at 100 px per
     * second, 1155 + 45 = 1200 px gives 12,000,000. Both branches compare against the project
     * duration before it is updated further down.
     */
    public void moveCursorTo(int marginLeft, RelativeLayout.LayoutParams params, RelativeLayout.LayoutParams totalParams) {
        params.leftMargin = marginLeft;

        long totalDuration = (long) (((HALF_CURSOR_WIDTH + marginLeft) * 1.0f / PIXELS_PER_SECOND) * 1000000.0f);
        // Growing: template stickers in auto mode are recomputed from the new duration. Other
        // stickers and sounds whose end, once formatted, matches the old duration are treated as
        // ending at the end and follow the new end; a sound is capped at its own length. Logos
        // keep their times.
        if (totalDuration > editor.getDuration()) {
            if (attachBar.getAttachments() != null && attachBar.getAttachments().size() > 0) {
                for (Attachment attachment : attachBar.getAttachments()) {
                    AttachmentType a_type = attachment.attachmentType;
                    if (a_type == AttachmentType.ATTACHMENT_STICKER) {
                        TextSticker sticker = (TextSticker) attachment;
                        if (sticker.comesWithTemplate && tvAuto.isSelected()) {
                            Long videoTotalDuration = totalDuration - editor.getMinDuration();
                            attachment.setBeginTime(Float.valueOf(videoTotalDuration *
                                    sticker.textAnimation.autoTime.sDelay +
                                    sticker.textAnimation.autoTime.start * 1e6f).longValue());
                            attachment.setEndTime(Float.valueOf(videoTotalDuration *
                                    sticker.textAnimation.autoTime.eDelay +
                                    sticker.textAnimation.autoTime.end * 1e6f).longValue());
                        } else if (attachment != null &&
                                TimeFormatter.format(attachment.getEndTime()).equals(TimeFormatter.format(editor.getDuration()))) {
                            attachment.setEndTime(totalDuration);
                        }
                    } else if (a_type == AttachmentType.ATTACHMENT_SOUND) {
                        if (attachment != null &&
                                TimeFormatter.format(attachment.getEndTime()).equals(TimeFormatter.format(editor.getDuration()))) {
                            attachment.setEndTime(Math.min(totalDuration, ((SoundAttachment) attachment).totalDuration));
                            soundEdited = true;
                        }
                    }

                    attachBar.updateBubbleDimension(attachment);
                }

                // The open bubble's holder is sized again from the updated attachment.
                if (attachBar.getCurBubbleHolder() != null) {
                    attachBar.getOnlyAttachHolder().initDimension(attachBar.getCurBubbleHolder().attachment);
                }
            }
        } else if (totalDuration < editor.getDuration()) {
            if (attachBar.getAttachments() != null && attachBar.getAttachments().size() > 0) {
                for (Attachment attachment : attachBar.getAttachments()) {
                    AttachmentType a_type = attachment.attachmentType;

                    if (a_type == AttachmentType.ATTACHMENT_STICKER) {
                        TextSticker sticker = (TextSticker) attachment;
                        if (sticker.comesWithTemplate && tvAuto.isSelected()) {
                            Long videoTotalDuration = totalDuration - editor.getMinDuration();
                            attachment.setBeginTime(Float.valueOf(videoTotalDuration *
                                    sticker.textAnimation.autoTime.sDelay +
                                    sticker.textAnimation.autoTime.start * 1e6f).longValue());
                            attachment.setEndTime(Float.valueOf(videoTotalDuration *
                                    sticker.textAnimation.autoTime.eDelay +
                                    sticker.textAnimation.autoTime.end * 1e6f).longValue());
                        } else if (attachment.getEndTime() > totalDuration) {
                            attachment.setEndTime(totalDuration);
                        }

                    } else if (a_type == AttachmentType.ATTACHMENT_SOUND) {
                        if (attachment.getEndTime() > totalDuration) {
                            attachment.setEndTime(Math.min(totalDuration, ((SoundAttachment) attachment).totalDuration));
                            soundEdited = true;
                        }
                    } else if (a_type == AttachmentType.ATTACHMENT_LOGO) {
                        if (attachment.getEndTime() > totalDuration) {
                            attachment.setEndTime(totalDuration);
                        }
                    }
                    attachBar.updateBubbleDimension(attachment);
                }

                if (attachBar.getCurBubbleHolder() != null) {
                    attachBar.getOnlyAttachHolder().initDimension(attachBar.getCurBubbleHolder().attachment);
                }
            }
        }

        // Only after the loops, which compared against the old duration, is the project duration
        // set.
        editor.setDuration(totalDuration);
        videoRightCursor.setLayoutParams(params);
        // The bar width is the margin plus the half cursor width, which equals the new duration in
        // pixels.
        totalParams.width = marginLeft + HALF_CURSOR_WIDTH;
        videoTotalView.setLayoutParams(totalParams);
        tvTotal.setText(getString(R.string.total) + " " + TimeFormatter.format(totalDuration) + "s");

        updateTotalLabel();
    }

    /**
     * In music crop mode, closing the panel ends the screen with isDone true and passes the
     * panel's own result as clickMusicDone. In timeline mode it sets this activity as the player's
     * progress listener again, so playback once more drives the timeline scroll.
     */
    @Override
    public void onMediaCropHide(boolean isDone) {
        if (mode == MODE_CROP_MUSIC) {
            player.releaseAudioFocus();
            if (editor.getStickerLayer() != null) {
                editor.getStickerLayer().resetStickerViewAnimation();
                editor.getStickerLayer().updateAllStickerShowOnPager();
            }
            EditorState.getInstance().attachment = null;
            Intent intent = new Intent();
            intent.putExtra("currentTime", getCurrentTime());
            intent.putExtra("isDone", true);
            intent.putExtra("clickMusicDone", isDone);
            intent.putExtra("mode", mode);
            setResult(RESULT_OK, intent);
            finishAfterTransition();
        } else {
            player.setProgressListener(this);
        }

    }

    @Override
    public void onPause() {
        super.onPause();
        // Leaving the screen always clears the playing state.
        pausePlayback();
    }

    /**
     * A hand scroll pauses playback. While not playing, every scroll seeks the preview to the new
     * playhead. During playback the scroll follows progress, so no seek is done.
     */
    @Override
    public void onScrollChanged(boolean isFromUser, int nowX, int nowY, int oldX, int oldY) {
        if (isFromUser) {
            if (isPlaying) {
                pausePlayback();
            }
        }

        if (!isPlaying) {
            seekTo(getCurrentTime());
        }

        //time need fresh
        updateTotalLabel();
        attachBar.updateBuddleDimension(nowX);
        tvCurrentTime.setText(TimeFormatter.format(getCurrentTime()));
    }

    /**
     * Progress may arrive off the main thread, so the scroll is posted to it; the onScrollChanged
     * that follows keeps playing only if the scroll view reports the change as not made by the
     * user.
     */
    @Override
    public void onPlayProgressChanged(long timeUs) {
        ThreadUtil.runOnMainThread(new Runnable() {
            @Override
            public void run() {
                scrollView.scrollTo(widthForTime(timeUs), 0);
            }
        });
    }

    /**
     * At the end of playback the timeline and preview go back to time 0 and the playing state is
     * cleared.
     */
    @Override
    public void onPlayToEnd() {
        ThreadUtil.runOnMainThread(new Runnable() {
            @Override
            public void run() {
                scrollView.scrollTo(0, 0);
                seekTo(0);
                pausePlayback();
            }
        });
    }

    /**
     * The player counts as ready when its audio is idle; onPlayClick waits on this before
     * starting.
     */
    public boolean isPlayerReady() {
        return player.isAudioIdle();
    }

    @Override
    public long timeForWidth(int width) {
        return (long) ((width * 1.0f / PIXELS_PER_SECOND) * 1000000.0f);
    }

    @Override
    public int widthForTime(long timeUs) {
        return (int) (timeUs * PIXELS_PER_SECOND / 1000000.0f);
    }
}
