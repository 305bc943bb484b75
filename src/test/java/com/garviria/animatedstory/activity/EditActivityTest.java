/*
 * Drives EditActivity under Robolectric with the templates "405" and "406". The tests cover pages,
 * text stickers and their timing, logos on the LogoLayer and their touch handling, the text
 * editor's panels, choosing and importing music, exporting and reopening a saved work, and the
 * video timeline. open starts the editor on a template, and firstText picks a text sticker from
 * its sticker layer. Tests that download files run their body inside
 * HomeTestSupport.withCdnStandIn. Tests that save a work remove it from UserWorkStore and delete
 * its file at the end.
 */
package com.garviria.animatedstory.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.drawable.ColorDrawable;
import android.media.MediaMetadataRetriever;
import android.net.Uri;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View.MeasureSpec;
import android.view.ViewGroup;
import android.widget.EditText;

import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager.widget.ViewPager;

import com.garviria.animatedstory.animation.entity.BgConstraints;
import com.garviria.animatedstory.animation.entity.ConstraintsUnit;
import com.garviria.animatedstory.animation.entity.ParamDic;
import com.garviria.animatedstory.animation.viewAnimator.ViewAnimator;
import com.garviria.animatedstory.animation.viewAnimator.animtext.DropTextAnimation;
import com.garviria.animatedstory.attachment.entity.Attachment;
import com.garviria.animatedstory.attachment.entity.SoundAttachment;
import com.garviria.animatedstory.attachment.entity.TextSticker;
import com.garviria.animatedstory.bean.SoundConfig;
import com.garviria.animatedstory.bean.element.Constraints;
import com.garviria.animatedstory.common.MediaExporter;
import com.garviria.animatedstory.textedit.TextEditView;
import com.garviria.animatedstory.view.AnimationPagerView;
import com.garviria.animatedstory.view.ImageEditView;
import com.garviria.animatedstory.view.OKStickerView;
import com.garviria.animatedstory.view.TextStickView;
import com.garviria.animatedstory.view.logo.CtrlView;
import com.garviria.animatedstory.view.logo.LogoInfo;
import com.garviria.animatedstory.view.logo.LogoLayer;
import com.garviria.animatedstory.view.logo.LogoView;
import com.garviria.instories.R;
import com.prilaren.instories.acitivity.HomeTestSupport;
import com.prilaren.instories.acitivity.MainActivity;
import com.prilaren.instories.manager.StoragePaths;
import com.prilaren.instories.manager.UserWorkStore;
import com.prilaren.instories.mediaselector.PictureSelector;
import com.prilaren.instories.mediaselector.entity.LocalMedia;
import com.welmerel.hgy.view.TabBar;

import org.greenrobot.eventbus.EventBus;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowMediaMetadataRetriever;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;
import java.nio.file.Files;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import app.cache.EditorState;
import app.cache.MusicLibrary;
import app.download.DownloadState;
import app.work.WorkManager;

@RunWith(RobolectricTestRunner.class)
public class EditActivityTest {

    /**
     * Builds the intent the editor reads. storyName picks the template, group is fixed to
     * "Minimal", and formWork false asks for a template rather than a saved work (the reopen test
     * passes true). setup() carries the activity through create, start and resume.
     */
    private EditActivity open(String templateId) {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), EditActivity.class);
        intent.putExtra("storyName", templateId);
        intent.putExtra("group", "Minimal");
        intent.putExtra("formWork", false);
        return Robolectric.buildActivity(EditActivity.class, intent).setup().get();
    }

    /**
     * Takes the value at index 0 of the layer's stickers. The tests cast it to TextSticker and use
     * it as the template's first text, "Hello".
     */
    private TextSticker firstText(EditActivity activity) {
        return (TextSticker) activity.getStickerLayer().getStickers().valueAt(0);
    }

    @Test
    public void opensTheTemplateWithItsPagesAndTexts() {
        EditActivity activity = open("405");

        ViewPager pages = activity.findViewById(R.id.pages_pager);
        // Template 405 has two pages, two texts and a length of 6 s. Times are in microseconds, so
        // 6_000_000 is 6 s and 200_000 is 0.2 s.
        assertEquals(2, pages.getAdapter().getCount());
        assertEquals(2, activity.getStickerLayer().getStickers().size());
        assertSame(activity, EditorState.getInstance().project);
        assertEquals(6_000_000L, activity.getDuration());
        // times come from the template's autoTime: 0.2 s to 3 s
        TextSticker hello = firstText(activity);
        assertEquals(200_000L, hello.getBeginTime());
        assertEquals(3_000_000L, hello.getEndTime());
        // the pages wear the template's background, the texts their designed size
        AnimationPagerView page = (AnimationPagerView) pages.getChildAt(0);
        assertEquals(Color.WHITE, ((ColorDrawable) page.fl.getBackground()).getColor());
        // The expected width is the designed 900 scaled by EditActivity.scaleFactor, truncated to
        // an int, plus a fixed 120.
        assertEquals((int) (900 * EditActivity.scaleFactor) + 120,
                activity.getStickerLayer().getStickerView(hello.id).getLayoutParams().width);
        // the texts and logos lie over the page's canvas, the bounds the export scales to the video
        assertEquals(page.fl.getWidth(), activity.getStickerLayer().getWidth());
        assertEquals(page.fl.getHeight(), activity.getLogoLayer().getHeight());
    }

    @Test
    public void theEditorWithItsTextsSettles() {
        open("405");
        // a text sticker sized once stops asking for layouts, so the frames run out; only the
        // CDN's failure window ticks on, every 30 s
        ShadowLooper looper = shadowOf(Looper.getMainLooper());
        // Runs at most 20 of the tasks due within the next second. A settled editor has none left
        // in that window, so the next task is either absent (time 0) or at least a second away.
        long inASecond = SystemClock.uptimeMillis() + 1000;
        for (int i = 0; i < 20 && !looper.getNextScheduledTaskTime().isZero()
                && looper.getNextScheduledTaskTime().toMillis() < inASecond; i++) {
            looper.runOneTask();
        }
        long next = looper.getNextScheduledTaskTime().toMillis();
        assertTrue(next == 0 || next >= inASecond);
    }

    @Test
    public void anEmptyPhotoFrameTakesAPhotoFromTheGallery() throws Exception {
        EditActivity activity = open("405");
        ViewPager pages = activity.findViewById(R.id.pages_pager);
        ImageEditView frame = ((AnimationPagerView) pages.getChildAt(0)).editViewList.get(0);
        // Clicking the empty frame starts the gallery picker. Its intent is fetched below and
        // answered as a successful pick of one 20x20 PNG written to the cache directory.
        frame.performClick();

        File photo = new File(activity.getCacheDir(), "photo.png");
        try (FileOutputStream out = new FileOutputStream(photo)) {
            Bitmap.createBitmap(20, 20, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        LocalMedia media = new LocalMedia();
        media.setPath(photo.getPath());
        shadowOf(activity).receiveResult(shadowOf(activity).getNextStartedActivity(), Activity.RESULT_OK,
                PictureSelector.putIntentResult(Collections.singletonList(media)));
        assertTrue(frame.isHasContent());
        // The frame now has content, and its media element uses the picked file's path.
        assertEquals(photo.getPath(), frame.getMediaElement().useImage);
    }

    @Test
    public void theTextEditorOffersAnimationsAndCancelKeepsTheTextAsItWas() {
        EditActivity activity = open("405");
        TextSticker hello = firstText(activity);
        // Opens the text editor on the first text, as a double tap would. Tab 1 of its tab bar is
        // Animation.
        activity.onDoubleClickSticker(activity.getStickerLayer().getStickerView(hello.id));
        TabBar tabs = activity.findViewById(R.id.tabBar);
        assertEquals("Animation", tabs.getItems().get(1).title);

        ((EditText) activity.findViewById(R.id.text_animation)).setText("Bye");
        assertEquals("Bye", hello.text);
        activity.findViewById(R.id.cancel_btn).performClick();
        assertEquals("Hello", hello.text);
        // lets ButterKnife take clicks again
        ShadowLooper.idleMainLooper();
    }

    @Test
    public void aFontFileFromTheFontPanelReachesIt() {
        EditActivity activity = open("405");
        activity.onDoubleClickSticker(activity.getStickerLayer().getStickerView(firstText(activity).id));
        TabBar tabs = activity.findViewById(R.id.tabBar);
        // Tab 2 opens the font panel. The result for TextEditView.REQUEST_CODE points at a
        // notes.txt path that was never written, and the editor rejects it with a toast.
        tabs.getItems().get(2).view.performClick();
        activity.onActivityResult(TextEditView.REQUEST_CODE, Activity.RESULT_OK,
                new Intent().setData(Uri.fromFile(new File(activity.getCacheDir(), "notes.txt"))));
        assertEquals("Illegal font file. Importing failed.", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void theTextColourPanelPicksColoursFromTheStory() throws InterruptedException {
        EditActivity activity = open("405");
        activity.onDoubleClickSticker(activity.getStickerLayer().getStickerView(firstText(activity).id));
        TabBar tabs = activity.findViewById(R.id.tabBar);
        // Tab 3 opens the colour panel. Idling the looper lets the panel build its swatches before
        // the first one is clicked.
        tabs.getItems().get(3).view.performClick();
        ShadowLooper.idleMainLooper();
        // the first text colour is the custom one, which opens the palette
        ViewGroup colours = (ViewGroup) ((ViewGroup) activity.findViewById(R.id.color_picker_text)).getChildAt(0);
        colours.getChildAt(0).performClick();
        Dialog palette = ShadowDialog.getLatestDialog();
        // fetch_btn takes colours from the story. The loop below sleeps and drains the main looper
        // up to 100 times, about 2 s, until the picker view appears.
        palette.findViewById(R.id.fetch_btn).performClick();
        // the story is drawn off the main thread, then the picker opens over the palette
        for (int i = 0; i < 100 && palette.findViewById(R.id.circle_stroke_view) == null; i++) {
            Thread.sleep(20);
            ShadowLooper.idleMainLooper();
        }
        assertNotNull(palette.findViewById(R.id.circle_stroke_view));
    }

    @Test
    public void aLogoDeletedOnTheCanvasLeavesTheStory() throws Exception {
        EditActivity activity = open("405");
        File png = new File(activity.getCacheDir(), "logo.png");
        try (FileOutputStream out = new FileOutputStream(png)) {
            Bitmap.createBitmap(20, 20, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        LogoInfo logo = new LogoInfo();
        logo.fileName = png.getPath();
        logo.constraints = new Constraints();
        logo.constraints.x = 50;
        logo.constraints.y = 50;
        logo.constraints.width = 100;
        logo.constraints.height = 100;
        activity.getProject().getLogos().add(logo);
        LogoLayer layer = activity.getLogoLayer();
        // addLogo only creates the view. The logo's layout and the CtrlView's measure and layout
        // are done by hand, so touch hit-testing has real bounds without a layout pass.
        LogoView view = layer.addLogo(logo);
        view.layout(0, 0, 100, 100);
        layer.setSelectedLogoView(view);
        // The CtrlView is measured exactly at the 100 px logo plus CTRL_SIZE on each axis and laid
        // out from the origin.
        int side = MeasureSpec.makeMeasureSpec(100 + CtrlView.CTRL_SIZE, MeasureSpec.EXACTLY);
        layer.getCtrlView().measure(side, side);
        layer.getCtrlView().layout(0, 0, 100 + CtrlView.CTRL_SIZE, 100 + CtrlView.CTRL_SIZE);

        // the frame's delete button sits on the logo's top right corner
        layer.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 150, 50, 0));
        layer.dispatchTouchEvent(MotionEvent.obtain(0, 10, MotionEvent.ACTION_UP, 150, 50, 0));
        // The tap removes the logo from the project's list, not only from the layer.
        assertTrue(activity.getProject().getLogos().isEmpty());
    }

    /**
     * Writes a 20x20 PNG under name and adds a square logo with side side at (at, at) to both the
     * project and the LogoLayer. It lays the view out at its own size. The caller still selects it
     * and sizes the CtrlView.
     */
    private LogoView addLogo(EditActivity activity, String name, int at, int side) throws Exception {
        File png = new File(activity.getCacheDir(), name);
        try (FileOutputStream out = new FileOutputStream(png)) {
            Bitmap.createBitmap(20, 20, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        LogoInfo logo = new LogoInfo();
        logo.fileName = png.getPath();
        logo.constraints = new Constraints();
        logo.constraints.x = at;
        logo.constraints.y = at;
        logo.constraints.width = side;
        logo.constraints.height = side;
        activity.getProject().getLogos().add(logo);
        LogoView view = activity.getLogoLayer().addLogo(logo);
        view.layout(0, 0, side, side);
        return view;
    }

    @Test
    public void tappingAnotherLogoSelectsItAndKeepsTheSelectedOne() throws Exception {
        EditActivity activity = open("405");
        LogoLayer layer = activity.getLogoLayer();
        layer.setSelectedLogoView(addLogo(activity, "a.png", 50, 100));
        LogoView other = addLogo(activity, "b.png", 300, 200);
        int side = MeasureSpec.makeMeasureSpec(100 + CtrlView.CTRL_SIZE, MeasureSpec.EXACTLY);
        layer.getCtrlView().measure(side, side);
        layer.getCtrlView().layout(0, 0, 100 + CtrlView.CTRL_SIZE, 100 + CtrlView.CTRL_SIZE);

        // a tap on the other logo, where the first one's delete button would sit in that logo's frame
        float x = 300 + 100 + CtrlView.CTRL_SIZE / 2f, y = 300 + CtrlView.CTRL_SIZE / 2f;
        layer.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, x, y, 0));
        layer.dispatchTouchEvent(MotionEvent.obtain(0, 10, MotionEvent.ACTION_UP, x, y, 0));
        assertEquals(2, activity.getProject().getLogos().size());
        // Both logos remain, and the selection has moved to the logo that was tapped.
        assertSame(other, layer.getSelectedLogoView());
    }

    @Test
    public void aTapOnTheDeleteButtonThatShakesAPixelStillDeletesTheLogo() throws Exception {
        EditActivity activity = open("405");
        LogoLayer layer = activity.getLogoLayer();
        layer.setSelectedLogoView(addLogo(activity, "a.png", 50, 100));
        int side = MeasureSpec.makeMeasureSpec(100 + CtrlView.CTRL_SIZE, MeasureSpec.EXACTLY);
        layer.getCtrlView().measure(side, side);
        layer.getCtrlView().layout(0, 0, 100 + CtrlView.CTRL_SIZE, 100 + CtrlView.CTRL_SIZE);

        layer.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 150, 50, 0));
        // A 1 px move between down and up must still count as a tap on the delete button.
        layer.dispatchTouchEvent(MotionEvent.obtain(0, 5, MotionEvent.ACTION_MOVE, 151, 50, 0));
        layer.dispatchTouchEvent(MotionEvent.obtain(0, 10, MotionEvent.ACTION_UP, 151, 50, 0));
        assertTrue(activity.getProject().getLogos().isEmpty());
    }

    @Test
    public void aTextBackgroundStaysUnderTheTextWhileTheTextIsDragged() {
        EditActivity activity = open("405");
        TextSticker text = firstText(activity);
        ParamDic bg = new ParamDic();
        bg.bgConstraints = new BgConstraints();
        // width and height share one ConstraintsUnit, as do centerX and centerY. Setting
        // percentage 1 and 0.5 therefore covers both axes.
        bg.bgConstraints.width = bg.bgConstraints.height = new ConstraintsUnit();
        bg.bgConstraints.width.percentage = 1f;
        bg.bgConstraints.centerX = bg.bgConstraints.centerY = new ConstraintsUnit();
        bg.bgConstraints.centerX.percentage = 0.5f;
        text.textAnimation.paramDic = bg;
        activity.getStickerLayer().updateStickerAniamtion(text);
        // Idling lets the border view take its position before the starting coordinates are read.
        ShadowLooper.idleMainLooper();
        android.view.View box = activity.getStickerLayer().getBorderView(text.id);
        float x = box.getX(), y = box.getY();

        // both live in the text's frame, so the drag moves the frame and not the box within it
        OKStickerView sticker = activity.getStickerLayer().getStickerView(text.id);
        android.view.View frame = (android.view.View) sticker.getParent();
        // cx and cy are the sticker's centre in its own coordinates, and every touch event below
        // is dispatched there.
        float frameX = frame.getX(), cx = sticker.getWidth() / 2f, cy = sticker.getHeight() / 2f;
        // a tap selects the text, then a drag moves it
        sticker.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, cx, cy, 0));
        sticker.dispatchTouchEvent(MotionEvent.obtain(0, 10, MotionEvent.ACTION_UP, cx, cy, 0));
        // The second down starts the drag, which moves 100 px right and down over 50 ms. The frame
        // must move 100 px, while the box keeps its place inside the frame to within half a pixel.
        sticker.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, cx, cy, 0));
        sticker.dispatchTouchEvent(MotionEvent.obtain(0, 50, MotionEvent.ACTION_MOVE, cx + 100, cy + 100, 0));
        sticker.dispatchTouchEvent(MotionEvent.obtain(0, 100, MotionEvent.ACTION_UP, cx + 100, cy + 100, 0));
        assertEquals(frameX + 100, frame.getX(), 0.5f);
        assertEquals(x, box.getX(), 0.5f);
        assertEquals(y, box.getY(), 0.5f);
    }

    @Test
    public void musicFromAFileIsImported() throws Exception {
        EditActivity activity = open("405");
        activity.findViewById(R.id.rl_select_from_file).performClick();
        Intent picker = shadowOf(activity).getNextStartedActivity();
        assertEquals("audio/*", picker.getType());

        File song = new File(activity.getCacheDir(), "song.m4a");
        Files.write(song.toPath(), new byte[16]);
        // Only the file's name is reused from the picked file: its metadata, a duration of 3000,
        // is registered under StoragePaths' import music directory. The result then hands back the
        // 16-byte song.m4a.
        ShadowMediaMetadataRetriever.addMetadata(StoragePaths.getInstance().getImportMusicDir() + "song.m4a",
                MediaMetadataRetriever.METADATA_KEY_DURATION, "3000");
        shadowOf(activity).receiveResult(picker, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(song)));
        // The imported sound's title is the file name without its extension.
        assertEquals("song", MusicLibrary.getInstance().getImportedSounds().get(0).title);
    }

    @Test
    public void aChosenTextAnimationIsAppliedAndItsFramesMove() {
        EditActivity activity = open("406");
        TextSticker text = firstText(activity);
        // The first text of template 406 is switched to DropText, and updateStickerAniamtion
        // rebuilds its animators.
        text.textAnimation.animationClass = "DropText";
        activity.getStickerLayer().updateStickerAniamtion(text);

        ViewAnimator[] animators = activity.getStickerLayer().getViewAnimators(text.id);
        assertTrue(animators[0] instanceof DropTextAnimation);
        TextStickView view = activity.getStickerLayer().getStickerView(text.id).getContentView();
        animators[0].seekTo(100_000);
        // Each call records one baseline per drawText call. The drawing at 0.1 s must differ from
        // the one at 3 s.
        List<Float> early = drawnBaselines(view);
        animators[0].seekTo(3_000_000);
        List<Float> late = drawnBaselines(view);
        // At 3 s there are as many baselines as "Minimal" has characters, seven.
        assertEquals("Minimal".length(), late.size());
        assertNotEquals(early, late);
    }

    @Test
    public void chosenMusicBecomesTheStorySound() {
        EditActivity activity = open("405");
        SoundConfig config = new SoundConfig();
        config.filename = "beat.m4a";
        config.title = "Beat";
        config.duration = 3.5f;

        // onMusicSelect gives the project a SoundAttachment, which EditorState holds too, starting
        // at 0. The 3.5 s track is shorter than the 6 s story, so its duration is 3_500_000.
        activity.onMusicSelect(config);

        SoundAttachment sound = activity.getProject().soundAttachment;
        assertNotNull(sound);
        assertSame(sound, EditorState.getInstance().soundAttachment);
        assertTrue(sound.filepath.endsWith("beat.m4a"));
        assertEquals(0, sound.getBeginTime());
        // the music is shorter than the 6 s story, so it lasts as long as the music
        assertEquals(3_500_000L, sound.getDuration());
        activity.onNoneMusicClick();
        // onNoneMusicClick removes the attachment again.
        assertEquals(null, activity.getProject().soundAttachment);
    }

    @Test
    public void musicTappedInTheListIsFetchedWhereTheStoryReadsIt() throws Exception {
        HomeTestSupport.withCdnStandIn(() -> {
            EditActivity activity = open("405");
            activity.findViewById(R.id.btn_music).performClick();
            RecyclerView list = activity.findViewById(R.id.rv_music);
            // The list fills in the background. The loop drains the looper and forces a 720x600
            // measure and layout up to 300 times, about 3 s, until a row exists.
            for (int i = 0; i < 300 && list.getChildCount() == 0; i++) {
                Thread.sleep(10);
                ShadowLooper.idleMainLooper();
                list.measure(MeasureSpec.makeMeasureSpec(720, MeasureSpec.EXACTLY), MeasureSpec.makeMeasureSpec(600, MeasureSpec.EXACTLY));
                list.layout(0, 0, 720, 600);
            }
            list.getChildAt(0).performClick();
            // the list shows the shared built-in list, in its shuffled order
            SoundConfig tapped = MusicLibrary.getInstance().getBuiltinSounds().get(0);
            // Polls the tapped track for up to 2 s until its downloadState is SUCCESS.
            for (int i = 0; i < 200 && tapped.downloadState != DownloadState.SUCCESS; i++) {
                Thread.sleep(10);
            }

            activity.onMusicSelect(tapped);
            // A non-empty file at the attachment's filepath shows that the download landed where
            // the story reads the track.
            assertTrue(new File(activity.getProject().soundAttachment.filepath).length() > 0);
        });
    }

    @Test
    public void reopeningAWorkFetchesItsMissingTrackWhereTheEditorReadsIt() throws Exception {
        HomeTestSupport.withCdnStandIn(() -> {
            EditActivity editor = open("405");
            editor.onMusicSelect(MusicLibrary.getInstance().getBuiltinSounds().get(0));
            File track = new File(editor.getProject().soundAttachment.filepath);
            // With the track deleted, the export below saves a work whose music file is missing.
            // Importing that work on MainActivity must download the file again to the same path,
            // within about 3 s.
            track.delete();
            editor.onExportFinished(MediaExporter.STATE_FINISHED, "/videos/story.mp4");
            File work = WorkManager.getInstance().getWorkFile(editor.getProject().createTime);
            try {
                MainActivity home = Robolectric.buildActivity(MainActivity.class).setup().get();
                home.importProjectFile(work);
                for (int i = 0; i < 300 && track.length() == 0; i++) {
                    Thread.sleep(10);
                    ShadowLooper.idleMainLooper();
                }
                assertTrue(track.length() > 0);
            } finally {
                UserWorkStore.getInstance().removeMainUnit(editor.getProject().createTime);
                work.delete();
            }
        });
    }

    @Test
    public void aFinishedExportSavesTheWorkAndShowsTheVideoOverTheHomeScreen() {
        // Unlike open, this intent has no group or formWork extras. The controller is kept so that
        // the editor can be taken through destroy later.
        Intent template = new Intent(RuntimeEnvironment.getApplication(), EditActivity.class).putExtra("storyName", "405");
        ActivityController<EditActivity> editor = Robolectric.buildActivity(EditActivity.class, template).setup();
        EditActivity activity = editor.get();
        OKStickerView hello = activity.getStickerLayer().getStickerView(firstText(activity).id);
        // Moving the first text 50 px to the right gives the reopened work a position to compare
        // against.
        hello.setX(hello.getX() + 50);
        activity.onExportFinished(MediaExporter.STATE_FINISHED, "/videos/story.mp4");
        // the last started comes first: the saved video over the home screen
        Intent saved = shadowOf(activity).getNextStartedActivity();
        assertEquals(SaveActivity.class.getName(), saved.getComponent().getClassName());
        assertEquals("/videos/story.mp4", saved.getStringExtra("path"));
        Intent home = shadowOf(activity).getNextStartedActivity();
        assertEquals(MainActivity.class.getName(), home.getComponent().getClassName());
        // The home screen is told, through hasSave, that a save just happened.
        assertTrue(home.getBooleanExtra("hasSave", false));

        // the work is listed in My Stories and reopens with its texts where they were
        long id = activity.getProject().createTime;
        String work = WorkManager.getInstance().getWorkFile(id).getPath();
        assertNotNull(UserWorkStore.getInstance().findFolderByProjectJson(work));
        // Destroying the editor must also unregister the music popup view from EventBus.
        editor.pause().stop().destroy();
        // leaving the editor ends the music popup's preview and its place on the event bus
        assertFalse(EventBus.getDefault().isRegistered(activity.findViewById(R.id.music_popup_view)));
        // as after a restart, the saved ids are free until the work is read back
        for (TextSticker text : activity.getProject().texts) {
            // Recycling each saved text id frees the ids, as a restart would. Reading the work
            // back must claim them again before new texts take ids.
            Attachment.recycleId(text.id);
        }
        WorkManager.getInstance().setCurrentProject(WorkManager.getInstance().loadProject(work));
        // formWork true makes the editor open the project set on WorkManager instead of a
        // template.
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), EditActivity.class).putExtra("formWork", true);
        EditActivity reopened = Robolectric.buildActivity(EditActivity.class, intent).setup().get();
        // The reopened first text keeps the position it had when saved, to within half a pixel.
        assertEquals(hello.getX(), reopened.getStickerLayer().getStickerView(firstText(reopened).id).getX(), 0.5f);
        // a text added to the work takes a new id beside the saved ones
        reopened.findViewById(R.id.btn_add_text).performClick();
        // The two saved texts plus the added one make three stickers.
        assertEquals(3, reopened.getStickerLayer().getStickers().size());
        UserWorkStore.getInstance().removeMainUnit(id);
        new File(work).delete();
    }

    @Test
    public void aTextTappedOnTheTimelineOpensInTheTextEditor() {
        EditActivity activity = open("405");
        activity.findViewById(R.id.btn_timeline).performClick();
        Intent intent = shadowOf(activity).getNextStartedActivity();
        VideoTimelineActivity timeline = Robolectric.buildActivity(VideoTimelineActivity.class, intent).setup().get();
        timeline.onAttachmentClick(firstText(activity));
        // The timeline's result code and intent are fed back to the editor as its activity result.
        // The editor must then show its text edit view.
        shadowOf(activity).receiveResult(intent, shadowOf(timeline).getResultCode(), shadowOf(timeline).getResultIntent());
        assertEquals(android.view.View.VISIBLE, activity.findViewById(R.id.text_edit_view).getVisibility());
    }

    @Test
    public void draggingTheTimelineEndStretchesTheTemplateTextsAndCloseUndoesIt() {
        EditActivity activity = open("405");
        activity.findViewById(R.id.btn_timeline).performClick();
        Intent intent = shadowOf(activity).getNextStartedActivity();
        VideoTimelineActivity timeline = Robolectric.buildActivity(VideoTimelineActivity.class, intent).setup().get();
        android.view.View cursor = timeline.findViewById(R.id.video_right_cursor);
        android.view.View total = timeline.findViewById(R.id.video_total_view);

        // the cursor's centre at 10 s makes the story 10 s, 4 s over the template's 6 s
        timeline.moveCursorTo(10 * VideoTimelineActivity.PIXELS_PER_SECOND - VideoTimelineActivity.HALF_CURSOR_WIDTH,
                (android.widget.RelativeLayout.LayoutParams) cursor.getLayoutParams(),
                (android.widget.RelativeLayout.LayoutParams) total.getLayoutParams());
        assertEquals(10_000_000L, activity.getDuration());
        // "Hello" ends at 3 s + 0.5 x 4 s in auto mode
        assertEquals(5_000_000L, firstText(activity).getEndTime());

        // Close and Done take their corners, not the whole screen over the timeline
        int screen = timeline.findViewById(R.id.scrollView).getWidth();
        for (int id : new int[]{R.id.btn_video_close, R.id.btn_video_done}) {
            int width = timeline.findViewById(id).getWidth();
            // Each button's width must be greater than 0 and less than the scroll view's width.
            assertTrue(width > 0 && width < screen);
        }
        timeline.findViewById(R.id.btn_video_close).performClick();
        // Close restores the 6 s length and the text's 3 s end, and finishes the timeline.
        assertEquals(6_000_000L, activity.getDuration());
        assertEquals(3_000_000L, firstText(activity).getEndTime());
        assertTrue(timeline.isFinishing());
    }

    @Test
    public void thePageShownFollowsThePagesStartTimes() {
        EditActivity activity = open("405");
        // Page 1 starts at 3 s, so 2.9 s still shows page 0 and 3 s shows page 1.
        assertEquals(0, activity.pageAt(2_900_000));
        assertEquals(1, activity.pageAt(3_000_000));
        // the sticker layer agrees: "Story", from 3.2 s, is on page 1
        assertEquals(1, ((TextSticker) activity.getStickerLayer().getStickers().valueAt(1)).belongPager);
        // added time moves later pages by their sDelay share: 2 s more moves page 1 to 4 s
        activity.setDuration(8_000_000);
        assertEquals(0, activity.pageAt(3_500_000));
        assertEquals(1, activity.pageAt(4_000_000));
    }

    @Test
    public void templateTextsTakeTheirTimesFromAutoTimeAndTheAddedTime() {
        TextSticker text = new TextSticker();
        text.textAnimation.autoTime = new com.garviria.animatedstory.animation.entity.AutoTime();
        text.textAnimation.autoTime.start = 1f;
        text.textAnimation.autoTime.end = 3f;
        text.textAnimation.autoTime.sDelay = 0.5f;
        text.textAnimation.autoTime.eDelay = 1f;
        // 4 s added to a 6 s template: begin 1 s + 2 s, end 3 s + 4 s
        EditActivity.applyAutoTime(text, 10_000_000, 6_000_000);
        assertEquals(3_000_000, text.getBeginTime());
        assertEquals(7_000_000, text.getEndTime());
    }

    @Test
    public void aStoryThatDoesNotLoadClosesTheEditorWithoutACrash() {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), EditActivity.class).putExtra("storyName", "no-such-story");
        // An unknown storyName must leave the editor finishing after setup, and pause, stop and
        // destroy must then run without throwing.
        ActivityController<EditActivity> editor = Robolectric.buildActivity(EditActivity.class, intent).setup();
        assertTrue(editor.get().isFinishing());
        editor.pause().stop().destroy();
    }

    @Test
    public void aTextSpunInStandsAtFullSizeOnceItHolds() {
        EditActivity activity = open("406");
        TextSticker text = firstText(activity);
        // the template animations draw over a background
        text.textAnimation.paramDic = new ParamDic();
        text.textAnimation.animationClass = "TemplateTextAnimationView416_1";
        activity.getStickerLayer().updateStickerAniamtion(text);
        // Index 0 is the animator under test. Seeking it sets the content view's scale directly,
        // and the checks below read that scale.
        ViewAnimator animator = activity.getStickerLayer().getViewAnimators(text.id)[0];
        TextStickView view = activity.getStickerLayer().getStickerView(text.id).getContentView();
        // two thirds into the spin the text is two thirds of its size, then it holds from 1 s
        animator.seekTo(900_000);
        assertEquals(2f / 3, view.getScaleX(), 1e-3f);
        animator.seekTo(1_500_000);
        // Once the text holds, both axes are at exactly full size, to within 1e-4.
        assertEquals(1f, view.getScaleX(), 1e-4f);
        assertEquals(1f, view.getScaleY(), 1e-4f);
    }

    /**
     * Draws the view onto a Canvas subclass that records the y of each drawText(CharSequence, int,
     * int, float, float, Paint) call instead of drawing it. Only that overload is overridden, so
     * text drawn through any other overload is not recorded.
     */
    private static List<Float> drawnBaselines(TextStickView view) {
        List<Float> baselines = new ArrayList<>();
        view.draw(new Canvas() {
            @Override
            public void drawText(CharSequence text, int start, int end, float x, float y, Paint paint) {
                baselines.add(y);
            }
        });
        return baselines;
    }
}
