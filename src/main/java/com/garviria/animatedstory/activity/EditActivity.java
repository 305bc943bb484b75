/*
 * Edits an animated story. onCreate loads a project, either the one the shared work state already
 * holds or one built from a template. It then sizes a canvas to the screen, builds one page view
 * per project page inside a pager, lays the text stickers and logos over it, and moves everything
 * to time zero. A single current time drives the sticker layer, the logo layer and the pager's
 * page; it is set through setCurrentTime, by the play loop or by the timeline's result. Child
 * screens (gallery, filter, timeline, audio picker, text editor) report back through
 * onActivityResult, and filteringView remembers which photo frame asked. The activity is also the
 * AnimationAssist that its layers query for the project, the durations, the mixer and the shader
 * parameters.
 */
package com.garviria.animatedstory.activity;

import android.animation.ValueAnimator;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Bundle;
import android.util.SparseArray;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.LinearInterpolator;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.app.AppCompatActivity;
import androidx.viewpager.widget.PagerAdapter;
import androidx.viewpager.widget.ViewPager;

import com.garviria.animatedstory.animation.entity.AnimationPagerConfig;
import com.garviria.animatedstory.animation.entity.Project;
import com.garviria.animatedstory.attachment.entity.Attachment;
import com.garviria.animatedstory.attachment.entity.SoundAttachment;
import com.garviria.animatedstory.attachment.entity.TextSticker;
import com.garviria.animatedstory.bean.Shader;
import com.garviria.animatedstory.bean.SoundConfig;
import com.garviria.animatedstory.bean.Texture;
import com.garviria.animatedstory.bean.element.BaseElement;
import com.garviria.animatedstory.bean.element.MediaElement;
import com.garviria.animatedstory.common.MediaExporter;
import com.garviria.animatedstory.textedit.TextEditView;
import com.garviria.animatedstory.view.AnimationPagerView;
import com.garviria.animatedstory.view.ImageEditView;
import com.garviria.animatedstory.view.MusicPopupView;
import com.garviria.animatedstory.view.OKStickerView;
import com.garviria.animatedstory.view.StickerLayer;
import com.garviria.animatedstory.view.logo.LogoInfo;
import com.garviria.animatedstory.view.logo.LogoLayer;
import com.garviria.animatedstory.view.logo.LogoView;
import com.garviria.instories.R;
import com.prilaren.instories.jni.AudioMixer;
import com.prilaren.instories.mediaselector.PictureSelector;
import com.prilaren.instories.mediaselector.config.PictureMimeType;
import com.prilaren.instories.util.BitmapCapture;
import com.prilaren.instories.util.ColorConverter;
import com.prilaren.instories.util.DisplayUtils;
import com.prilaren.instories.util.FileUtil;
import com.prilaren.utils.EncryptShaderUtil;
import com.wang.avi.AVLoadingIndicatorView;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import app.cache.ConfigManager;
import app.cache.EditorState;
import app.cache.ResourceDownloader;
import app.util.AnimationAssist;
import app.util.ThreadUtil;
import app.work.WorkManager;

/**
 * Editor of an animated story. It opens a template (extra "storyName", with "group") or, with
 * "formWork", the work being edited, shows its pages side by side in a pager with the text
 * stickers and logos over them, and plays the story in a loop. Texts are edited in TextEditView,
 * music is chosen in MusicPopupView, photos are filtered in PhotoFilterActivity, times are set in
 * VideoTimelineActivity, and Save exports the story to a video with MediaExporter.
 * <p>
 * The canvas keeps the design's 1242 x 2208 proportions; scaleFactor turns design units into
 * canvas pixels. Times are microseconds.
 */
public class EditActivity extends AppCompatActivity implements AnimationAssist, ImageEditView.ImageEditListener,
        StickerLayer.StickerLayerCallback, MusicPopupView.Callback, TextEditView.Callback, LogoLayer.Callback {

    public static final float DESIGN_WIDTH = 1242f;
    public static final float DESIGN_HEIGHT = 2208f;
    /**
     * Request codes that onActivityResult tells apart; REQUEST_TIMELINE serves both the timeline
     * mode and the music-crop mode of VideoTimelineActivity.
     */
    public static final int REQUEST_FILTER = 101;
    public static final int REQUEST_TIMELINE = 102;
    public static final int REQUEST_PHOTO = 103;
    public static final int REQUEST_MUSIC = 104;

    /**
     * These are static, so each initCanvasSize overwrites them for every reader; they always hold
     * the canvas of the editor created last.
     */
    public static float canvasWidth;
    public static float canvasHeight;
    public static float scaleFactor;

    /**
     * Shared with WorkManager and EditorState in onCreate, so edits made here go straight into the
     * object those singletons hold.
     */
    Project project;
    /**
     * True only when opened with "formWork". It picks addWorkSticker over applyAutoTime for texts
     * and is passed on to SaveActivity.
     */
    boolean fromTemplateWork;
    boolean fromSelectMedia;
    /**
     * Set when export starts, so a second tap on Save returns early instead of starting another
     * exporter.
     */
    boolean exportInProgress;
    boolean exportSucceeded;
    AVLoadingIndicatorView loadingAvi;

    private String templateId;
    private String group;
    private ViewPager pagesPager;
    private final List<AnimationPagerView> pageViews = new ArrayList<>();
    private StickerLayer stickerLayer;
    private LogoLayer logoLayer;
    private MusicPopupView musicPopupView;
    private TextEditView textEditView;
    private View loadingGroup;
    /**
     * The photo frame waiting for a REQUEST_FILTER or REQUEST_PHOTO result; it is cleared once
     * that result is applied.
     */
    private ImageEditView filteringView;
    /**
     * A clone taken when the text editor opens; onCancel copies it back over the edited sticker.
     */
    private TextSticker textBackup;
    /**
     * Null until getAudioMixer first builds it, which is why the music callbacks check it before
     * adding or removing sounds.
     */
    private AudioMixer audioMixer;
    private ValueAnimator playAnimator;
    private MediaExporter exporter;
    /**
     * Handed out as the same map instance by getShaderParams; nothing in this class fills it.
     */
    private final Map<String, Float> shaderParams = new HashMap<>();

    /**
     * Story length in microseconds. It never drops below minDuration, which is the template's own
     * length; setDuration and onCreate both enforce this.
     */
    private long duration;
    private long minDuration;
    private long currentTime;

    /**
     * What Lottie asks of the editor when it needs a font (see EditFontDelegate).
     */
    public interface EditActivityCallback {
    }

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.animated_activity_edit);

        Intent intent = getIntent();
        boolean formWork = intent.getBooleanExtra("formWork", false);
        fromSelectMedia = intent.getBooleanExtra("selectMedia", false);
        // A work being edited is taken as-is from WorkManager; only templates get a group and a
        // creation time stamped below.
        if (formWork) {
            project = WorkManager.getInstance().getCurrentProject();
            fromTemplateWork = true;
        } else {
            templateId = intent.getStringExtra("storyName");
            group = intent.getStringExtra("group");
            // Without "storyName" the project stays null, and the check below closes the activity.
            project = templateId == null ? null : ConfigManager.getInstance().loadProject(templateId);
            if (project != null) {
                project.group = group;
                // A zero createTime means the project was never stamped, so the time of this first
                // opening becomes its creation time.
                if (project.createTime == 0) {
                    project.createTime = System.currentTimeMillis();
                }
            }
        }
        // Later steps index project.pages, and onExportFinished draws pageViews.get(0), so a
        // project without pages is closed here before anything is built.
        if (project == null || project.pages == null || project.pages.isEmpty()) {
            finish();
            return;
        }
        // Read back from the project so that a work opened with "formWork" also has the template
        // id and group that SaveActivity is given.
        templateId = project.templateId;
        group = project.group;
        // Registers the project and this editor in the shared singletons; onDestroy clears the
        // EditorState entry only while it still points at this activity.
        WorkManager.getInstance().setCurrentProject(project);
        EditorState.getInstance().project = this;

        // Template seconds become microseconds, for example 6.5 s gives 6,500,000. A saved
        // projectDuration of 10,000,000 is kept because it is longer, while a saved 0 falls back
        // to 6,500,000.
        minDuration = (long) (project.duration * 1000000);
        duration = project.projectDuration > minDuration ? project.projectDuration : minDuration;

        // The order matters. initViews sizes layers with canvasWidth, the pages and stickers need
        // the views found there, and setCurrentTime needs the layers and the pager.
        initCanvasSize();
        initViews();
        initPages();
        initStickers();
        initLogos();
        setCurrentTime(0);
    }

    /**
     * The canvas is as wide as the screen less 30 dp a side, and 2208/1242 times as tall, unless that
     * is taller than the screen's room above the bottom bar; then the height sets the size.
     */
    private void initCanvasSize() {
        // Worked example: a 1080 px wide screen at 3 px per dp gives maxWidth 900 and a height of
        // 900 * 2208 / 1242 = 1600. If the screen is 2000 px tall, maxHeight is 1460, so the
        // height becomes 1460 and the width 821.25.
        float maxWidth = DisplayUtils.getScreenWidth() - DisplayUtils.dpToPx(60);
        float maxHeight = DisplayUtils.getScreenHeight(this) - DisplayUtils.dpToPx(180);
        canvasWidth = maxWidth;
        canvasHeight = maxWidth * DESIGN_HEIGHT / DESIGN_WIDTH;
        // When the room above the bottom bar is zero or negative, the width-based size is kept
        // rather than shrinking the canvas to nothing.
        if (maxHeight > 0 && canvasHeight > maxHeight) {
            canvasHeight = maxHeight;
            canvasWidth = maxHeight * DESIGN_WIDTH / DESIGN_HEIGHT;
        }
        // Taken from the final width; because both branches keep the 1242:2208 ratio, the same
        // factor holds vertically. In the example above, 821.25 / 1242 is about 0.661.
        scaleFactor = canvasWidth / DESIGN_WIDTH;
    }

    private void initViews() {
        loadingGroup = findViewById(R.id.loading_view_group);
        loadingAvi = findViewById(R.id.loading_avi);
        pagesPager = findViewById(R.id.pages_pager);
        stickerLayer = findViewById(R.id.sticker_layer);
        logoLayer = findViewById(R.id.logo_layer);
        musicPopupView = findViewById(R.id.music_popup_view);
        textEditView = findViewById(R.id.text_edit_view);
        // the pages, texts and logos share the canvas's bounds, which the exporter and the
        // timeline's player scale to the video
        for (View layer : new View[]{pagesPager, stickerLayer, logoLayer}) {
            // The int cast truncates, so a width of 821.25 lays out at 821 px.
            layer.getLayoutParams().width = (int) canvasWidth;
            layer.getLayoutParams().height = (int) canvasHeight;
        }

        findViewById(R.id.iv_back).setOnClickListener(v -> onBackPressed());
        findViewById(R.id.tv_save).setOnClickListener(v -> export());
        findViewById(R.id.btn_add_text).setOnClickListener(v -> addText());
        findViewById(R.id.btn_music).setOnClickListener(v -> showMusic());
        findViewById(R.id.btn_timeline).setOnClickListener(v -> openTimeline(VideoTimelineActivity.MODE_TIMELINE));
        findViewById(R.id.btn_play).setOnClickListener(v -> {
            if (playAnimator != null && playAnimator.isRunning()) {
                stopPlay();
            } else {
                startPlay();
            }
        });

        stickerLayer.setAnimationAssist(this);
        stickerLayer.setCallback(this);
        logoLayer.setCallback(this);
        musicPopupView.setCallback(this);
        // The popup starts out showing whichever sound the project already has, which may be null.
        musicPopupView.setSoundAttachment(project.soundAttachment);
        textEditView.setCallback(this);
        textEditView.setAnimatable(true);
        // The capture runs each time the editor asks for a bitmap, so it shows the pages as they
        // are at that moment.
        textEditView.setBitmapProvider(() -> BitmapCapture.capture(pagesPager));
    }

    private void initPages() {
        // One view is built per project page, each painted with the project's bgColor.
        for (AnimationPagerConfig page : project.pages) {
            AnimationPagerView pageView = new AnimationPagerView(this, page, this, templateId);
            pageView.setBackgroundColor(ColorConverter.parseColor(project.bgColor));
            pageViews.add(pageView);
        }
        // The limit is at least the page count, so the pager keeps every prebuilt page view
        // attached. The value is also at least 1, the lowest limit ViewPager accepts.
        pagesPager.setOffscreenPageLimit(Math.max(1, pageViews.size()));
        pagesPager.setAdapter(new PagerAdapter() {
            @Override
            public int getCount() {
                return pageViews.size();
            }

            @Override
            public boolean isViewFromObject(@NonNull View view, @NonNull Object object) {
                return view == object;
            }

            @NonNull
            @Override
            public Object instantiateItem(@NonNull ViewGroup container, int position) {
                // The adapter hands out the prebuilt views instead of inflating new ones. The view
                // itself serves as the page key, which is why isViewFromObject compares by
                // identity.
                View view = pageViews.get(position);
                container.addView(view);
                return view;
            }

            @Override
            public void destroyItem(@NonNull ViewGroup container, int position, @NonNull Object object) {
                container.removeView((View) object);
            }
        });
        pagesPager.addOnPageChangeListener(new ViewPager.SimpleOnPageChangeListener() {
            @Override
            public void onPageSelected(int position) {
                // The static page index is updated before the sticker layer refreshes which
                // stickers show on the selected page.
                AnimationPagerView.currentItem = position;
                stickerLayer.updateStickerShowOnPager();
            }
        });
        // The photo frames of all pages are gathered into one list for the sticker layer.
        List<ImageEditView> imageEditViews = new ArrayList<>();
        for (AnimationPagerView pageView : pageViews) {
            imageEditViews.addAll(pageView.editViewList);
        }
        stickerLayer.setImageEditViews(imageEditViews);
    }

    /**
     * Template texts get their times from their autoTime, the way VideoTimelineActivity recomputes
     * them: begin = (duration - minDuration) * sDelay + start s, end = (duration - minDuration) *
     * eDelay + end s. A text without autoTime lasts the whole story.
     */
    private void initStickers() {
        if (project.texts == null) {
            return;
        }
        for (TextSticker textSticker : project.texts) {
            // Template texts are retimed for this editor's duration, while texts of a saved work
            // keep their stored times.
            if (!fromTemplateWork) {
                applyAutoTime(textSticker, duration, minDuration);
                stickerLayer.addTemplateSticker(textSticker);
            } else {
                // a saved text keeps its id, which new attachments must not take
                Attachment.occupyId(textSticker.id);
                stickerLayer.addWorkSticker(textSticker);
            }
        }
        // Runs once after every text is added, so each sticker's visibility matches its page.
        stickerLayer.updateAllStickerShowOnPager();
    }

    /**
     * Example: duration 10,000,000 and minDuration 6,000,000 give an extra of 4,000,000. With
     * sDelay 0.5 and start 1, begin is 3,000,000; with eDelay 1 and end 5, end is 9,000,000. When
     * duration equals minDuration the extra is 0, so only start and end count.
     */
    static void applyAutoTime(TextSticker textSticker, long duration, long minDuration) {
        if (textSticker.textAnimation != null && textSticker.textAnimation.autoTime != null) {
            long extra = duration - minDuration;
            textSticker.setBeginTime((long) (extra * textSticker.textAnimation.autoTime.sDelay
                    + textSticker.textAnimation.autoTime.start * 1e6f));
            textSticker.setEndTime((long) (extra * textSticker.textAnimation.autoTime.eDelay
                    + textSticker.textAnimation.autoTime.end * 1e6f));
        } else {
            textSticker.setBeginTime(0);
            textSticker.setEndTime(duration);
        }
    }

    private void initLogos() {
        // Logos are added in the project's list order.
        for (LogoInfo logoInfo : project.getLogos()) {
            logoLayer.addLogo(logoInfo);
        }
    }

    /**
     * Plays the story in a loop (the play button starts and stops it): every frame moves the
     * stickers, logos and the shown page to the current time.
     */
    private void startPlay() {
        // Any running loop is cancelled first, so a restart never leaves two animators updating
        // the time.
        stopPlay();
        playAnimator = ValueAnimator.ofFloat(0f, 1f);
        // Microseconds become milliseconds, so 10,000,000 µs plays over 10,000 ms. The floor of 1
        // keeps the duration positive for stories shorter than 1000 µs.
        playAnimator.setDuration(Math.max(1, duration / 1000));
        playAnimator.setInterpolator(new LinearInterpolator());
        playAnimator.setRepeatCount(ValueAnimator.INFINITE);
        // The linear fraction maps straight onto the story: 0.25 of 10,000,000 is 2,500,000 µs.
        // Each repeat starts the fraction again from 0, so playback loops.
        playAnimator.addUpdateListener(animation -> setCurrentTime((long) (animation.getAnimatedFraction() * duration)));
        playAnimator.start();
    }

    private void stopPlay() {
        if (playAnimator != null) {
            // Once cancelled, the animator stops sending updates, and nulling it makes the play
            // button start a new loop on the next tap.
            playAnimator.cancel();
            playAnimator = null;
        }
    }

    public void setCurrentTime(long timeUs) {
        currentTime = timeUs;
        stickerLayer.setCurrentTime(timeUs);
        logoLayer.setCurrentTime(timeUs);
        int page = pageAt(timeUs);
        // The pager moves only when the page changes, and without smooth scrolling, so each frame
        // of the loop jumps straight to its page.
        if (page != pagesPager.getCurrentItem()) {
            pagesPager.setCurrentItem(page, false);
        }
    }

    /**
     * The page shown at a time: the last one whose start (start s + sDelay times the added time)
     * is not after it.
     */
    int pageAt(long timeUs) {
        // The result stays 0 when no page starts at or before the time. The loop does not stop
        // early, so a later qualifying page always replaces an earlier one. Example: starts of 0,
        // 3 s and 6 s with sDelay 0 give page 1 at 4,500,000 µs.
        int page = 0;
        for (int i = 0; i < project.pages.size(); i++) {
            AnimationPagerConfig apc = project.pages.get(i);
            long start = (long) (apc.start * 1000000 + (duration - minDuration) * apc.sDelay);
            if (start <= timeUs) {
                page = i;
            }
        }
        return page;
    }

    public long getCurrentTime() {
        return currentTime;
    }

    private void addText() {
        // A text added by hand is manually timed, sits on the page now shown and spans the whole
        // story; replaceAttachment records it in the project.
        TextSticker textSticker = new TextSticker();
        textSticker.comesWithTemplate = false;
        textSticker.timeMode = TextSticker.MANUAL_TIME;
        textSticker.belongPager = pagesPager.getCurrentItem();
        textSticker.setBeginTime(0);
        textSticker.setEndTime(duration);
        stickerLayer.addDefaultSticker(textSticker);
        project.replaceAttachment(textSticker);
    }

    private void showMusic() {
        // Playback is stopped before the popup or the timeline opens, so the time does not keep
        // moving underneath them.
        stopPlay();
        musicPopupView.setVisibility(View.VISIBLE);
        musicPopupView.showUp();
    }

    private void openTimeline(int mode) {
        stopPlay();
        Intent intent = new Intent(this, VideoTimelineActivity.class);
        // The mode extra tells VideoTimelineActivity which screen to show; its result arrives as
        // REQUEST_TIMELINE.
        intent.putExtra("mode", mode);
        startActivityForResult(intent, REQUEST_TIMELINE);
    }

    /**
     * Exports the story to a video next to the works; when it ends, EditExitRunnable decides where
     * to go, and a saved video is shown in SaveActivity.
     */
    void export() {
        if (exportInProgress) {
            return;
        }
        stopPlay();
        exportInProgress = true;
        exportSucceeded = false;
        // Sticker views have their animation state reset before export.
        stickerLayer.resetStickerViewAnimation();
        loadingGroup.setVisibility(View.VISIBLE);
        loadingAvi.smoothToShow();
        // The work is saved asynchronously before export begins.
        WorkManager.getInstance().saveEditingAsync(project);
        loadShaderTextures();
        // A millisecond timestamp in the name gives each export its own file.
        File output = new File(getExternalFilesDir(null), "story_" + System.currentTimeMillis() + ".mp4");
        final String outputPath = output.getPath();
        exporter = new MediaExporter(this, new MediaExporter.ExportListener() {
            @Override
            public void onTimeChanged(long time) {
            }

            @Override
            public void onFinished(int state, Object result) {
                // onExportFinished is posted to the main thread because it changes views and
                // starts activities.
                ThreadUtil.runOnMainThread(() -> onExportFinished(state, outputPath));
            }
        });
        exporter.start2(outputPath, 1080, 1920, 720, 1280);
    }

    /**
     * Gives the shaders' textures their bitmaps: a sticker texture its downloaded image, any other
     * the photo of the page element with the same keyPath.
     */
    private void loadShaderTextures() {
        if (project.shaders == null) {
            return;
        }
        for (Shader shader : project.shaders) {
            for (Texture texture : shader.textures) {
                // A sticker texture's bitmap is read from its downloaded resource file, and the
                // page search below is skipped.
                if ("sticker".equals(texture.type)) {
                    texture.bitmap = EncryptShaderUtil.instance.getImageFromFullPath(ResourceDownloader.getInstance().getAirbnbFile(texture.image).getPath());
                    continue;
                }
                // Every element of every page is searched. If several elements share the keyPath,
                // the last one wins; with no match, the texture keeps the bitmap it had.
                for (AnimationPagerConfig page : project.pages) {
                    for (BaseElement element : page.elements) {
                        if (element instanceof MediaElement && element.keyPath != null && element.keyPath.equals(texture.keyPath)) {
                            texture.bitmap = ((MediaElement) element).resultBm;
                        }
                    }
                }
            }
        }
    }

    /**
     * A saved video also saves the work (texts with their places on the canvas, and a cover of the
     * first page), so that it shows in My Stories and opens again from there.
     */
    void onExportFinished(int state, String outputPath) {
        // Any state other than STATE_FINISHED counts as failure, and saving is then skipped.
        exportSucceeded = state == MediaExporter.STATE_FINISHED;
        loadingGroup.setVisibility(View.GONE);
        if (exportSucceeded) {
            SparseArray<Attachment> stickers = stickerLayer.getStickers();
            // The SparseArray key is the sticker id, used to find the sticker's view so that
            // saveText can record its place on the canvas.
            for (int i = 0; i < stickers.size(); i++) {
                ((TextSticker) stickers.valueAt(i)).saveText(stickerLayer.getStickerView(stickers.keyAt(i)));
            }
            // The cover has the canvas's size; page 0 always exists because onCreate closes the
            // editor when there are no pages.
            Bitmap cover = Bitmap.createBitmap((int) canvasWidth, (int) canvasHeight, Bitmap.Config.ARGB_8888);
            pageViews.get(0).fl.draw(new Canvas(cover));
            WorkManager.getInstance().saveProject(project, cover);
        }
        // Runs on both success and failure, before SaveActivity is started for a successful
        // export.
        new EditExitRunnable(this).run();
        if (exportSucceeded) {
            Intent intent = new Intent(this, SaveActivity.class);
            intent.putExtra("path", outputPath);
            intent.putExtra("templateId", templateId);
            intent.putExtra("group", group);
            intent.putExtra("formWork", fromTemplateWork);
            startActivity(intent);
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, @Nullable Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Cancelled or empty results are ignored for every request code.
        if (resultCode != RESULT_OK || data == null) {
            return;
        }
        if (requestCode == REQUEST_FILTER && filteringView != null) {
            String resultPath = data.getStringExtra("resultPath");
            String srcPath = data.getStringExtra("srcPath");
            // The "rotaion" key matches the extra that onClick sends. A missing filter position or
            // rotation falls back to 0.
            filteringView.getMediaElement().filterPos = data.getIntExtra("filterPos", 0);
            filteringView.getMediaElement().isFilterVip = data.getBooleanExtra("isVip", false);
            filteringView.getMediaElement().imageRotation = data.getIntExtra("rotaion", 0);
            filteringView.setContent(srcPath, resultPath);
            filteringView = null;
        } else if (requestCode == REQUEST_PHOTO && filteringView != null) {
            // Only the first pick is read; onSelect limits the gallery to one image.
            String path = PictureSelector.obtainMultipleResult(data).get(0).getPath();
            filteringView.setContent(path, path);
            filteringView = null;
        } else if (requestCode == REQUEST_MUSIC) {
            musicPopupView.importMusic(FileUtil.getPathFromUri(this, data.getData()), data);
        } else if (requestCode == TextEditView.REQUEST_CODE) {
            textEditView.handleActivityResult(data);
        } else if (requestCode == REQUEST_TIMELINE) {
            // The timeline returns the time it stopped at, and a missing extra keeps the current
            // time.
            setCurrentTime(data.getLongExtra("currentTime", currentTime));
            if (data.getBooleanExtra("isDone", false)) {
                project.projectDuration = duration;
            }
            // a text tapped on the timeline is opened in the text editor
            Attachment picked = EditorState.getInstance().attachment;
            // A text picked on the timeline is left in EditorState, and it opens here as if
            // double-clicked.
            if (picked instanceof TextSticker) {
                onDoubleClickSticker(stickerLayer.getStickerView(picked.id));
            }
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // The play loop and any running export are stopped along with the editor.
        stopPlay();
        if (exporter != null) {
            exporter.cancel();
        }
        // The entry is cleared only if it still points here, so it never removes a newer editor's
        // registration.
        if (EditorState.getInstance().project == this) {
            EditorState.getInstance().project = null;
        }
        // the music preview stops and the popup leaves the event bus with the editor
        if (musicPopupView != null) {
            musicPopupView.release();
            musicPopupView.unregisterFromEventBus();
        }
    }

    // ImageEditView.ImageEditListener

    /**
     * An empty photo frame is filled from the gallery; the photo comes back in onActivityResult.
     */
    @Override
    public void onSelect(ImageEditView imageEditView) {
        // The frame is remembered so that onActivityResult knows which one to fill.
        filteringView = imageEditView;
        PictureSelector.create(this)
                .openGallery(PictureMimeType.ofImage())
                .maxSelectNum(1)
                .selectionMode(1)
                .forResult(REQUEST_PHOTO);
    }

    /**
     * A photo is opened in PhotoFilterActivity; its result comes back in onActivityResult.
     */
    @Override
    public void onClick(ImageEditView imageEditView) {
        // Empty frames are handled by onSelect instead, so only frames with a photo open the
        // filter screen.
        if (!imageEditView.isHasContent()) {
            return;
        }
        filteringView = imageEditView;
        Intent intent = new Intent(this, PhotoFilterActivity.class);
        intent.putExtra("imagePath", imageEditView.getImageSrcPath());
        // The current filter and rotation are passed so that the filter screen opens with them.
        intent.putExtra("selectPos", imageEditView.getMediaElement().filterPos);
        intent.putExtra("rotaion", imageEditView.getMediaElement().imageRotation);
        startActivityForResult(intent, REQUEST_FILTER);
    }

    @Override
    public void onDelete(ImageEditView imageEditView) {
    }

    @Override
    public void onReEdit(ImageEditView imageEditView) {
        onClick(imageEditView);
    }

    // StickerLayer.StickerLayerCallback

    @Override
    public void onSelectedTextView(OKStickerView textView) {
    }

    /**
     * Double-clicking a text opens it in the text editor, which edits the sticker in place; a copy
     * is kept for Cancel.
     */
    @Override
    public void onDoubleClickSticker(OKStickerView textView) {
        TextSticker sticker = textView.getContentView().getTextElement();
        // A view with no text element opens nothing.
        if (sticker == null) {
            return;
        }
        stopPlay();
        // The clone is taken before the editor starts changing the sticker in place.
        textBackup = sticker.clone();
        textEditView.setVisibility(View.VISIBLE);
        textEditView.setTextSticker(sticker, textView.getContentView().getWidth());
    }

    @Override
    public void onDeleteSticker() {
    }

    // TextEditView.Callback

    @Override
    public void onCancel() {
        textEditView.setVisibility(View.GONE);
        ((TextSticker) stickerLayer.getSticker(textBackup.id)).copyValue(textBackup);
    }

    @Override
    public void onDone(TextSticker textSticker) {
        textEditView.setVisibility(View.GONE);
        OKStickerView stickerView = stickerLayer.getStickerView(textSticker.id);
        if (stickerView != null) {
            // The view is refreshed only if the sticker still has one; the animation and the
            // project entry are updated in either case.
            stickerView.getContentView().setTextElement(textSticker, false);
        }
        stickerLayer.updateStickerAniamtion(textSticker);
        project.replaceAttachment(textSticker);
    }

    // LogoLayer.Callback

    @Override
    public void onSelectedLogo(LogoView logoView) {
    }

    /**
     * A logo deleted on the canvas leaves the story too.
     */
    @Override
    public void onDeleteLogo(LogoView logoView) {
        // The logo's info is removed from the project's logo list.
        project.getLogos().remove(logoView.logoInfo);
    }

    // MusicPopupView.Callback

    /**
     * The chosen music becomes the story's sound, from the start, as long as the story or the
     * music, whichever is shorter.
     */
    @Override
    public void onMusicSelect(SoundConfig soundConfig) {
        SoundAttachment sound = new SoundAttachment();
        // Each new sound takes a fresh attachment id.
        sound.id = Attachment.nextId();
        sound.soundConfig = soundConfig;
        sound.soundName = soundConfig.title;
        // An imported file's name is already its path, and new music comes from the m4a file.
        if (soundConfig.isImported) {
            sound.filepath = soundConfig.filename;
        } else if (soundConfig.newMusic) {
            sound.filepath = ResourceDownloader.getInstance().getSoundM4aFile(soundConfig.filename).getPath();
        } else {
            sound.filepath = ResourceDownloader.getInstance().getSoundFile(soundConfig.filename).getPath();
        }
        // Seconds become microseconds.
        sound.totalDuration = (long) (soundConfig.duration * 1000000);
        sound.srcBeginTime = 0;
        sound.setBeginTime(0);
        // Example, with a story of 10,000,000 µs: a 30 s track gets 10,000,000, a 4 s track gets
        // 4,000,000, and a track of unknown length (0) gets the story's 10,000,000.
        sound.setDuration(sound.totalDuration > 0 ? Math.min(duration, sound.totalDuration) : duration);
        // The old sound leaves the mixer before the new one replaces it, so the two never play
        // together.
        if (project.soundAttachment != null && audioMixer != null) {
            audioMixer.removeSound(project.soundAttachment);
        }
        project.replaceAttachment(sound);
        EditorState.getInstance().soundAttachment = sound;
        musicPopupView.setSoundAttachment(sound);
        if (audioMixer != null) {
            audioMixer.addSound(sound);
        }
    }

    @Override
    public void onNoneMusicClick() {
        if (project.soundAttachment != null && audioMixer != null) {
            audioMixer.removeSound(project.soundAttachment);
        }
        // Music is cleared from the project, the shared state and the popup alike.
        project.soundAttachment = null;
        EditorState.getInstance().soundAttachment = null;
        musicPopupView.setSoundAttachment(null);
    }

    @Override
    public void onMusicCrop(boolean fromTab) {
        // The current sound is published to EditorState before the timeline opens in music-crop
        // mode.
        EditorState.getInstance().soundAttachment = project.soundAttachment;
        openTimeline(VideoTimelineActivity.MODE_CROP_MUSIC);
    }

    @Override
    public void onMusicEditHide() {
        musicPopupView.setVisibility(View.GONE);
    }

    /**
     * "Select from file" picks an audio file; MusicPopupView imports it in onActivityResult.
     */
    @Override
    public void onImportedMusicClick() {
        // The chosen file's URI comes back as REQUEST_MUSIC.
        startActivityForResult(new Intent(Intent.ACTION_GET_CONTENT).setType("audio/*"), REQUEST_MUSIC);
    }

    // AnimationAssist

    @Override
    public Project getProject() {
        // getProject and getAnimationConfig return the same project.
        return project;
    }

    @Override
    public Project getAnimationConfig() {
        return project;
    }

    @Override
    public StickerLayer getStickerLayer() {
        return stickerLayer;
    }

    @Override
    public LogoLayer getLogoLayer() {
        return logoLayer;
    }

    /**
     * The mixer is made when playback or export first needs it, holding the story's sound.
     */
    @Override
    public AudioMixer getAudioMixer() {
        // The mixer is built on first use with the project's current sound; later sound changes go
        // through the music callbacks.
        if (audioMixer == null) {
            audioMixer = new AudioMixer();
            if (project.soundAttachment != null) {
                audioMixer.addSound(project.soundAttachment);
            }
        }
        return audioMixer;
    }

    @Override
    public AudioMixer getSoundManager() {
        return getAudioMixer();
    }

    @Override
    public int getCurrentPager() {
        return pagesPager.getCurrentItem();
    }

    @Override
    public long getDuration() {
        return duration;
    }

    @Override
    public void setDuration(long durationUs) {
        // The value is clamped to the minimum and mirrored into the project, so 5,000,000 with a
        // minimum of 6,000,000 is stored as 6,000,000.
        this.duration = Math.max(durationUs, minDuration);
        project.projectDuration = this.duration;
    }

    @Override
    public long getMinDuration() {
        return minDuration;
    }

    /**
     * StickerLayer places the pages at start + (duration - this) * sDelay, the way pageAt does.
     */
    @Override
    public long getExtraDuration() {
        return minDuration;
    }

    @Override
    public Map<String, Float> getShaderParams() {
        return shaderParams;
    }

    @Override
    public int getOutputMode() {
        // The project's shaderMode is returned.
        return project.shaderMode;
    }
}
