/*
 * Tests the several-cards editor against a custom works folder. Each test builds that folder from
 * template JSON assets, starts the editor on it, and drives the main looper until the result it
 * checks appears. Results are checked through public fields, the pager, started intents and the
 * JPEG files written to the media directory. Photos are picked, texts typed and pages saved
 * through the same touch, click and activity-result paths a user triggers, with the shared helpers
 * below doing the waiting and tapping.
 */
package com.prilaren.instories.acitivity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;

import com.prilaren.instories.configmodel.Folder;
import com.prilaren.instories.configmodel.UserWorkUnit;
import com.prilaren.instories.manager.StoragePaths2;
import com.prilaren.instories.manager.UserWorkStore;
import com.prilaren.instories.mediaselector.PictureSelector;
import com.prilaren.instories.mediaselector.config.PictureMimeType;
import com.prilaren.instories.mediaselector.entity.LocalMedia;
import com.prilaren.instories.widget.CompositionView;
import com.prilaren.instories.widget.ImageEditView;
import com.prilaren.instories.widget.OKStickerView;
import com.prilaren.instories.widget.ShaderTextView;
import com.prilaren.instories.util.FileUtil;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowLooper;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.function.BooleanSupplier;

/**
 * The several-cards editor opened on a works folder: its pages, exporting every page, and the
 * page manage mode.
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h640dp")
public class EditMultiCardActivityTest {

    private static UserWorkUnit work(int templateId, long id) {
        UserWorkUnit unit = new UserWorkUnit();
        unit.id = id;
        unit.templateId = templateId;
        // Ids differ within one folder, so each work gets its own project and cover file names.
        unit.projectJson = StoragePaths2.getInstance().getWorksDir() + "card_" + id + ".json";
        unit.cover = StoragePaths2.getInstance().getCoverDir() + "card_" + id + ".jpg";
        // Copies the template's asset JSON into the project file so the editor has a project to
        // load; the cover file is named but not written here.
        FileUtil.writeStringToFile(FileUtil.readAssetAsString("config/template/Template" + templateId + ".json"), unit.projectJson);
        return unit;
    }

    private static EditMultiCardActivity openFolder(int... templateIds) {
        Folder folder = UserWorkStore.getInstance().createCustomFolder("Cards");
        // Ids start from the wall clock and rise by one per work, so two templates give ids t and
        // t+1.
        long id = System.currentTimeMillis();
        for (int templateId : templateIds) {
            folder.workUnits.add(work(templateId, id++));
        }
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), EditMultiCardActivity.class);
        intent.putExtra("type", 1);
        intent.putExtra("selectPos", 0);
        intent.putExtra("unitId", folder.id);
        // setup() runs the lifecycle through resume and visible() attaches the window, so pages
        // can be laid out and touched; the idle then runs the tasks the editor posted while
        // building them.
        EditMultiCardActivity activity = Robolectric.buildActivity(EditMultiCardActivity.class, intent).setup().visible().get();
        ShadowLooper.idleMainLooper();
        return activity;
    }

    @Test
    public void folderOpensWithOnePagePerWorkAndAnAddPage() {
        EditMultiCardActivity activity = openFolder(1, 2);

        assertEquals(2, activity.templates.size());
        // Two works give 2 + 1 = 3 pager items; the extra item is the add page.
        assertEquals(3, activity.editViewPager.getAdapter().getCount());
    }

    @Test
    public void savingExportsEveryPageAndOpensTheSuccessPage() throws Exception {
        EditMultiCardActivity activity = openFolder(1, 3);
        File mediaDir = new File(StoragePaths2.getInstance().getMediaDir());
        // The media directory is shared between tests, so the count is taken relative to what
        // earlier runs left there.
        int before = count(mediaDir);

        activity.saveBtn.performClick();

        Intent next = awaitSuccessPage(activity);
        assertEquals(2, activity.exportedCount);
        assertEquals(before + 2, count(mediaDir));
        // Home on the success page goes back past the editor.
        shadowOf(activity).receiveResult(next, android.app.Activity.RESULT_OK, null);
        assertTrue(activity.isFinishing());
    }

    @Test
    public void manageModeMovesAPageForward() {
        EditMultiCardActivity activity = openFolder(1, 2);
        // Templates 1 and 2 differ, so finding the first id at index 1 proves the page moved and
        // was not merely copied.
        int first = activity.templates.get(0).templateId;

        activity.manageCardBtn.performClick();
        activity.onManageMoveNext();

        assertEquals(first, activity.templates.get(1).templateId);
        assertEquals(1, activity.editViewPager.getCurrentItem());
    }

    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    public void tappedFrameTakesAPickedPhotoAndTAddsATextBothSavedInTheCard() throws Exception {
        EditMultiCardActivity activity = openFolder(1, 3);
        // The first CompositionView met in a depth-first walk of the pager.
        CompositionView page = HomeTestSupport.findView(activity.editViewPager, v -> v instanceof CompositionView);
        ImageEditView frame = page.getImageEditViews().get(0);
        File photo = new File(activity.getCacheDir(), "card.jpg");
        Bitmap red = Bitmap.createBitmap(40, 60, Bitmap.Config.ARGB_8888);
        red.eraseColor(Color.RED);
        // Saved as JPEG, so colours shift slightly; the pixel checks below use ranges, not exact
        // values.
        FileUtil.saveBitmapJpeg(red, photo.getPath());

        pickPhotoInto(activity, frame, photo);

        // T adds a text; a double tap on it lets it be typed
        activity.textBtn.performClick();
        List<OKStickerView> texts = new ArrayList<>();
        // The predicate adds each sticker and then returns false, so the walk never stops early
        // and collects every OKStickerView; the last one collected is taken as the text just
        // added.
        HomeTestSupport.findView(page, v -> v instanceof OKStickerView && !texts.add((OKStickerView) v));
        OKStickerView added = texts.get(texts.size() - 1);
        // Until the sticker is laid out its centre is its corner, and the tap would miss.
        runUntil(() -> added.getWidth() > 0);
        tap(added);
        tap(added);
        ShaderTextView text = (ShaderTextView) added.getContentView();
        assertTrue(text.isEnabled());
        text.setText("HELLO");
        // the page places the text's icons 50 ms after typing; a user saves later than that
        long typed = SystemClock.uptimeMillis();
        // Waits for 100 ms of uptime, twice the 50 ms delay, so the icons are placed before the
        // save.
        runUntil(() -> SystemClock.uptimeMillis() >= typed + 100);

        File mediaDir = new File(StoragePaths2.getInstance().getMediaDir());
        List<String> before = Arrays.asList(mediaDir.list());
        activity.saveBtn.performClick();
        awaitSuccessPage(activity);
        // Only story_ files that were not there before the save.
        String[] saved = mediaDir.list((d, name) -> name.startsWith("story_") && !before.contains(name));
        // Name order is taken as page order, so saved[0] is the first card.
        Arrays.sort(saved);
        // the first card's image: the red photo with the black text over it
        Bitmap card = BitmapFactory.decodeFile(new File(mediaDir, saved[0]).getPath());
        int redPixels = 0;
        int darkPixels = 0;
        // Samples every fourth pixel both ways, one pixel in 16; 1000 red samples stand for
        // roughly 16,000 red pixels.
        for (int x = 0; x < card.getWidth(); x += 4) {
            for (int y = 0; y < card.getHeight(); y += 4) {
                int c = card.getPixel(x, y);
                redPixels += Color.red(c) > 200 && Color.green(c) < 60 ? 1 : 0;
                darkPixels += Color.red(c) < 80 && Color.green(c) < 80 && Color.blue(c) < 80 ? 1 : 0;
            }
        }
        assertTrue(redPixels > 1000);
        assertTrue(darkPixels > 20);
    }

    @Test
    public void textOfAnAddedTemplateCardTappedOnceIsSelectedAndASecondTapTypes() {
        EditMultiCardActivity activity = openFolder(1);
        // the last page's add card opens the template list; template 1 comes back as a new card
        activity.editViewPager.setCurrentItem(1);
        // The add card is the pager child that is not a CompositionView.
        HomeTestSupport.findView(activity.editViewPager, v -> v.getParent() == activity.editViewPager && !(v instanceof CompositionView)).performClick();
        // Answers the template list as if template 1 had been chosen.
        shadowOf(activity).receiveResult(shadowOf(activity).getNextStartedActivityForResult().intent, Activity.RESULT_OK, new Intent().putExtra("selectTemplateId", 1));
        ShadowLooper.idleMainLooper();
        // Compared by identity, so only the page built for the new template matches.
        CompositionView page = HomeTestSupport.findView(activity.editViewPager, v -> v instanceof CompositionView && ((CompositionView) v).getTemplate() == activity.templates.get(1));
        OKStickerView sticker = HomeTestSupport.findView(page, v -> v instanceof OKStickerView);
        // the page hides every text's border 200 ms after it is built
        ShadowLooper.idleMainLooper(300, java.util.concurrent.TimeUnit.MILLISECONDS);
        assertFalse(sticker.isShowBorderAndIcon());

        tap(sticker);
        assertTrue(sticker.isShowBorderAndIcon());
        tap(sticker);
        assertTrue(sticker.getContentView().isEnabled());
    }

    /** Runs the main looper task by task until the condition holds. */
    private static void runUntil(BooleanSupplier condition) throws InterruptedException {
        // A 30-second wall-clock limit; the assertion fails the test rather than letting it loop
        // forever.
        long end = System.currentTimeMillis() + 30000;
        while (!condition.getAsBoolean()) {
            assertTrue(System.currentTimeMillis() < end);
            // One task at a time, so the condition is checked between tasks and the loop stops as
            // soon as it holds.
            ShadowLooper.runMainLooperOneTask();
            // The pause gives background threads time to post their results.
            Thread.sleep(5);
        }
    }

    private static Intent awaitSuccessPage(Activity activity) throws InterruptedException {
        // A one-slot array lets the lambda hand out the intent it found.
        Intent[] next = new Intent[1];
        // getNextStartedActivity removes each intent it returns, so intents for other screens are
        // consumed and skipped until the success page turns up.
        runUntil(() -> (next[0] = shadowOf(activity).getNextStartedActivity()) != null
                && next[0].getComponent().getClassName().equals(SaveSuccessfullyActivity.class.getName()));
        return next[0];
    }

    /** A finger's tap at the view's centre, through the window. */
    /** A tap on the empty frame asks the picker for a photo; the photo picked goes into the frame. */
    private static void pickPhotoInto(EditMultiCardActivity activity, ImageEditView frame, File photo) throws Exception {
        tap(frame);
        ShadowActivity.IntentForResult[] picker = new ShadowActivity.IntentForResult[1];
        runUntil(() -> (picker[0] = shadowOf(activity).getNextStartedActivityForResult()) != null);
        // Returns a single JPEG image result to the picker request, as the selector would.
        shadowOf(activity).receiveResult(picker[0].intent, Activity.RESULT_OK, PictureSelector.putIntentResult(new ArrayList<>(
                Collections.singletonList(new LocalMedia(photo.getPath(), 0, PictureMimeType.ofImage(), "image/jpeg")))));
        // The frame loads the photo asynchronously, so the looper runs until its bitmap is set.
        runUntil(() -> frame.getBitmap() != null);
    }

    static void tap(View view) {
        int[] at = new int[2];
        view.getLocationInWindow(at);
        // Window position plus half the size gives the centre: a 80x40 view at (100, 200) is
        // tapped at (140, 220).
        float x = at[0] + view.getWidth() / 2f;
        float y = at[1] + view.getHeight() / 2f;
        // Dispatching from the root sends the event through the whole hierarchy, so whichever view
        // is on top at that point gets it, as with a real finger.
        view.getRootView().dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, x, y, 0));
        view.getRootView().dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_UP, x, y, 0));
    }

    private static int count(File dir) {
        String[] names = dir.list((d, name) -> name.startsWith("story_") && name.endsWith(".jpg"));
        // list returns null when the directory does not exist yet, counted as no files.
        return names == null ? 0 : names.length;
    }

    @Test
    public void photoFrameTappedShowsItsButtonsAndItsEditOpensThePhotoFilter() throws Exception {
        EditMultiCardActivity activity = openFolder(1);
        CompositionView page = HomeTestSupport.findView(activity.editViewPager, v -> v instanceof CompositionView);
        ImageEditView frame = page.getImageEditViews().get(0);
        File photo = new File(activity.getCacheDir(), "card.jpg");
        // A blank bitmap is enough, because this test checks the frame's buttons, not the photo's
        // pixels.
        FileUtil.saveBitmapJpeg(Bitmap.createBitmap(40, 60, Bitmap.Config.ARGB_8888), photo.getPath());
        pickPhotoInto(activity, frame, photo);
        // a frame just filled stays live for moving its photo; a tap beside the page puts it down
        EditActivityTest.tapAt(page, 2, 2);

        // A tap on the middle of the frame selects it and shows its border and buttons.
        EditActivityTest.tapAt(frame, frame.getWidth() / 2f, frame.getHeight() / 2f);
        assertTrue(frame.isBorderShow());
        // the edit button sits in the frame's bottom-right corner
        EditActivityTest.tapAt(frame, frame.getWidth() - 40, frame.getHeight() - 40);
        assertEquals(PhotoFilterActivity.class.getName(),
                shadowOf(activity).getNextStartedActivityForResult().intent.getComponent().getClassName());
    }
}
