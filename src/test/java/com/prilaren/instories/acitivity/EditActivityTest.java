/*
 * Robolectric tests for the editor activity on a 360 by 640 dp screen. Each test builds an opening
 * intent (templateIntent, or a reopen intent with a project path and type 1) and starts the
 * activity through open. The tests then drive it with clicks and with touch events dispatched at
 * the root view. Results from child pages are fed back through the shadow's receiveResult, and
 * asynchronous work is polled with waitFor, which runs main-looper tasks one at a time. The work
 * store, storage paths, resource manager and FileProvider cache are singletons that outlive each
 * test, and tests take the store's first unit as the work just saved.
 */
package com.prilaren.instories.acitivity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.os.SystemClock;
import android.view.View;
import android.view.ViewGroup;


import com.prilaren.instories.R;
import com.prilaren.instories.acitivity.billingsactivity.BllV3Activity;
import com.prilaren.instories.configmodel.UserWorkUnit;
import com.prilaren.instories.manager.SelectedMedia;
import com.prilaren.instories.manager.UserWorkStore;
import com.prilaren.instories.mediaselector.PictureSelector;
import com.prilaren.instories.mediaselector.config.PictureMimeType;
import com.prilaren.instories.mediaselector.entity.LocalMedia;
import com.prilaren.instories.util.FileUtil;
import com.prilaren.instories.widget.CompositionView;
import com.prilaren.instories.widget.ImageEditView;
import com.prilaren.instories.widget.OKStickerView;
import com.prilaren.instories.widget.SeekBar;
import com.prilaren.instories.widget.ShaderTextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowLooper;

import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Callable;
import java.util.function.Predicate;

/**
 * The story editor as its callers open it (a template from its group): its frames, texts, hue, saving into the works store and the lock on VIP templates.
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h640dp")
public class EditActivityTest {

    /**
     * Builds the intent a template group uses to open the editor. Only the template id and lock
     * flag vary; the group name "Test", type 0 and isMaskWhite false stay fixed. Callers overwrite
     * "type" or add "frame" afterwards for other entry points.
     */
    private static Intent templateIntent(int templateId, boolean isLock) {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), EditActivity.class);
        intent.putExtra("templateId", templateId);
        intent.putExtra("groupName", "Test");
        intent.putExtra("type", 0);
        intent.putExtra("isLock", isLock);
        intent.putExtra("isMaskWhite", false);
        return intent;
    }

    /**
     * Creates, starts, resumes and shows the activity, then runs every main-looper task already
     * due, so views posted while the page is built are in place before a test reads them. The
     * controller is dropped, so no later lifecycle step is driven through it.
     */
    private static EditActivity open(Intent intent) {
        ActivityController<EditActivity> controller = Robolectric.buildActivity(EditActivity.class, intent).setup().visible();
        EditActivity activity = controller.get();
        ShadowLooper.idleMainLooper();
        return activity;
    }

    /**
     * Polls for up to 30 seconds of wall-clock time. Between checks it runs one main-looper task
     * and sleeps 5 ms, which gives background threads time to post their results. The condition is
     * checked before any task runs, so one already true returns at once, and an exception it
     * throws propagates unchanged.
     */
    private static void waitFor(Callable<Boolean> condition) throws Exception {
        long end = System.currentTimeMillis() + 30000;
        while (!condition.call()) {
            if (System.currentTimeMillis() > end) {
                throw new AssertionError("timed out");
            }
            ShadowLooper.runMainLooperOneTask();
            Thread.sleep(5);
        }
    }

    /**
     * Returns the first CompositionView in find's order; with none in the content tree, get(0)
     * throws IndexOutOfBoundsException.
     */
    private static CompositionView page(EditActivity activity) {
        return find(activity.contentView, CompositionView.class).get(0);
    }

    /**
     * Depth-first, pre-order search: a matching root is listed before its children, and children
     * are visited in index order, so nested matches list the outer view first. A root that is not
     * a ViewGroup ends its branch.
     */
    private static <T extends View> List<T> find(View root, Class<T> type) {
        List<T> out = new ArrayList<>();
        if (type.isInstance(root)) {
            out.add(type.cast(root));
        }
        if (root instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) root;
            for (int i = 0; i < group.getChildCount(); i++) {
                out.addAll(find(group.getChildAt(i), type));
            }
        }
        return out;
    }

    /**
     * Writes a 40 by 60 single-colour JPEG at quality 90 into the app's cache dir and returns its
     * path; a second call with the same name overwrites the file. JPEG is lossy, so the colour
     * read back is only close to the one given, which is why the pixel checks below use ranges.
     */
    private static String photo(String name, int color) throws Exception {
        File file = new File(RuntimeEnvironment.getApplication().getCacheDir(), name);
        Bitmap bitmap = Bitmap.createBitmap(40, 60, Bitmap.Config.ARGB_8888);
        bitmap.eraseColor(color);
        try (FileOutputStream out = new FileOutputStream(file)) {
            bitmap.compress(Bitmap.CompressFormat.JPEG, 90, out);
        }
        return file.getPath();
    }

    /**
     * Wraps one image path as a picker result with duration 0 and MIME type image/jpeg, in the
     * intent form PictureSelector.putIntentResult gives to the editor's onActivityResult.
     */
    private static Intent pickResult(String path) {
        List<LocalMedia> medias = new ArrayList<>();
        medias.add(new LocalMedia(path, 0, PictureMimeType.ofImage(), "image/jpeg"));
        return PictureSelector.putIntentResult(medias);
    }

    /** Saves through the save panel and returns the page image the success page is opened with. */
    private static Intent saveThroughPanel(EditActivity activity) throws Exception {
        // The save button opens the save panel; its album button is looked up from the decor view,
        // which covers the whole window.
        activity.saveBtn.performClick();
        activity.getWindow().getDecorView().findViewById(R.id.save_album).performClick();
        return awaitStarted(activity,
                next -> next.getComponent().getClassName().equals(SaveSuccessfullyActivity.class.getName()));
    }

    /** Waits for the first activity the editor starts that matches, passing over the others. */
    private static Intent awaitStarted(EditActivity activity, Predicate<Intent> match) throws Exception {
        // Each getNextStartedActivity call removes one intent from the shadow's queue, so intents
        // that fail the match are consumed and can no longer be seen by later checks.
        ShadowActivity shadow = shadowOf(activity);
        // A one-slot array lets the lambda keep the match, since a captured local must be
        // effectively final.
        final Intent[] started = new Intent[1];
        waitFor(() -> {
            Intent next = shadow.getNextStartedActivity();
            if (next != null && match.test(next)) {
                started[0] = next;
            }
            return started[0] != null;
        });
        return started[0];
    }

    @Test
    public void templateOpenedFromItsGroupShowsItsFramesAndTexts() {
        EditActivity activity = open(templateIntent(1, false));

        CompositionView page = page(activity);
        assertTrue(page.isCreated());
        // Template 1 is laid out with two photo frames.
        assertEquals(2, page.getImageEditViews().size());
        List<String> texts = new ArrayList<>();
        // Every ShaderTextView on the page is collected; the list doubles as the failure message,
        // so a miss shows what the page actually holds.
        for (ShaderTextView text : find(page, ShaderTextView.class)) {
            texts.add(text.getText().toString());
        }
        assertTrue(texts.toString(), texts.contains("MY WEEKEND"));
        // template 1 is on the list of templates whose hue stays
        assertEquals(View.GONE, activity.editHueLayout.getVisibility());
    }

    @Test
    public void photoPickedForAFrameShowsInIt() throws Exception {
        EditActivity activity = open(templateIntent(1, false));
        CompositionView page = page(activity);
        ImageEditView frame = page.getImageEditViews().get(0);
        String path = photo("frame.jpg", Color.RED);

        // A tap on an empty frame selects it; the editor asks the picker for a photo.
        page.onSelect(frame);
        // The frame selection leaves one start-for-result request. Delivering the picker's result
        // against that same intent gives the editor the request code it used.
        ShadowActivity.IntentForResult request = shadowOf(activity).getNextStartedActivityForResult();
        assertNotNull(request);
        shadowOf(activity).receiveResult(request.intent, Activity.RESULT_OK, pickResult(path));

        // The photo reaches the frame only after later main-looper work, so the test polls for the
        // bitmap instead of reading it at once.
        waitFor(() -> frame.getBitmap() != null);
        assertTrue(frame.isHasContent());
        assertEquals(path, frame.getMediaElement().srcImage);
        // isEdited marks the page as changed from its template.
        assertTrue(page.isEdited());
    }

    @Test
    public void editedTextIsSavedWithTheWork() throws Exception {
        EditActivity activity = open(templateIntent(1, false));
        CompositionView page = page(activity);
        // The first text sticker in tree order; its content view is the ShaderTextView that holds
        // the template text.
        OKStickerView sticker = find(page, OKStickerView.class).get(0);
        ShaderTextView text = (ShaderTextView) sticker.getContentView();

        page.onStickerClick(sticker);
        text.setText("OUR TRIP");
        assertTrue(page.isEdited());
        // The page places the sticker's icons 50 ms after typing; a user saves later than that.
        long until = SystemClock.uptimeMillis() + 100;
        for (int i = 0; i < 300 && SystemClock.uptimeMillis() < until; i++) {
            ShadowLooper.runMainLooperOneTask();
        }

        Intent success = saveThroughPanel(activity);
        // The success page is handed a non-empty page image and the static entry marker. The
        // store's first unit must belong to template 1, and its project JSON must carry the typed
        // text.
        assertTrue(new File(success.getStringExtra("resultPath")).length() > 0);
        assertEquals(SaveSuccessfullyActivity.ENTER_FROM_STATIC, success.getStringExtra("enterFrom"));
        UserWorkUnit unit = UserWorkStore.getInstance().getUserWork().mainFolder.workUnits.get(0);
        assertEquals(1, unit.templateId);
        assertTrue(FileUtil.readFileAsString(unit.projectJson).contains("OUR TRIP"));

        // Home on the success page goes back past the editor.
        shadowOf(activity).receiveResult(success, Activity.RESULT_OK, null);
        // An OK result from the success page makes the editor finish itself.
        assertTrue(activity.isFinishing());
    }

    @Test
    public void shareToInstagramBeforeAnySaveSavesThePageAndHandsItToInstagram() throws Exception {
        // A package record with its application info is installed in the shadow package manager,
        // so the editor finds the share target's package present on the device.
        android.content.pm.PackageInfo instagram = new android.content.pm.PackageInfo();
        instagram.packageName = "com.instagram.android";
        instagram.applicationInfo = new android.content.pm.ApplicationInfo();
        instagram.applicationInfo.packageName = instagram.packageName;
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).installPackage(instagram);
        // the media folder of this run (the paths singleton outlives earlier tests' folders)
        com.prilaren.instories.manager.StoragePaths2.getInstance().initDirs();
        // Cleared before the editor opens, so the file provider builds its roots from the folders
        // initDirs has just set up.
        forgetFileProviderRoots();
        EditActivity activity = open(templateIntent(1, false));

        // Sharing goes through the same save panel; no save has happened yet, so the page has to
        // be saved on the way.
        activity.saveBtn.performClick();
        activity.getWindow().getDecorView().findViewById(R.id.share_insta_story).performClick();

        // The share arrives as a chooser. The intent it wraps must target the package installed
        // above and carry a stream for the saved page.
        Intent chooser = awaitStarted(activity, next -> Intent.ACTION_CHOOSER.equals(next.getAction()));
        Intent shared = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals("com.instagram.android", shared.getPackage());
        assertNotNull(shared.getParcelableExtra(Intent.EXTRA_STREAM));
    }

    @Test
    public void shareAfterLeavingTheSuccessPageSavesThePageAgain() throws Exception {
        com.prilaren.instories.manager.StoragePaths2.getInstance().initDirs();
        EditActivity activity = open(templateIntent(1, false));
        Intent success = saveThroughPanel(activity);
        // The page image written by the first save; its folder is where the second one is
        // expected.
        File first = new File(success.getStringExtra("resultPath"));
        // the success page removes the page file it was handed as it closes
        assertTrue(first.delete());
        // A cancelled result is delivered for the success page's launch; the editor then stays in
        // use for the share below.
        shadowOf(activity).receiveResult(success, Activity.RESULT_CANCELED, null);

        activity.saveBtn.performClick();
        // Roots are cleared after the panel opens and before the share, so the provider rebuilds
        // them for this run's folders. The finally clears them again so the next test does not
        // inherit them.
        forgetFileProviderRoots();
        try {
            activity.getWindow().getDecorView().findViewById(R.id.share_other_paltform).performClick();

            awaitStarted(activity, next -> Intent.ACTION_CHOOSER.equals(next.getAction()));
            // Exactly one "story_" file in the first save's folder means the share wrote a new
            // page image in place of the deleted one.
            assertEquals(1, first.getParentFile().listFiles((dir, name) -> name.startsWith("story_")).length);
        } finally {
            forgetFileProviderRoots();
        }
    }

    /** The file provider keeps the first test's folders as its roots; later tests have their own. */
    private static void forgetFileProviderRoots() throws Exception {
        // FileProvider keeps the roots it has parsed in a private static map named sCache.
        // Reflection opens the field, get(null) reads it as a static, and clearing the map makes
        // the next URI request parse the roots again. If the field is missing,
        // NoSuchFieldException fails the test.
        java.lang.reflect.Field cache = androidx.core.content.FileProvider.class.getDeclaredField("sCache");
        cache.setAccessible(true);
        ((java.util.Map<?, ?>) cache.get(null)).clear();
    }

    @Test
    public void freePhotoBackgroundOfAReopenedWorkIsFetchedAgain() throws Exception {
        // Port 0 lets the system pick a free port, which baseUrl then reports. The finally stops
        // the server even when an assertion fails.
        com.prilaren.instories.unsplash.server.FreePhotoStandInServer server = new com.prilaren.instories.unsplash.server.FreePhotoStandInServer(0);
        server.start();
        try {
            EditActivity activity = open(templateIntent(1, false));
            // A free-photo background: its type string, an image name that keys the cached file,
            // and a URL on the local server with a width query.
            com.prilaren.instories.configmodel.Background bg = new com.prilaren.instories.configmodel.Background();
            bg.type = "unsplash_image";
            bg.imageName = "sea01";
            bg.imageUrl = server.baseUrl() + "img/sea01.png?w=32";
            // createBackgroundImage(false) gives an image element for the page's background slot.
            // The background data is attached to it before it replaces the template's background,
            // so the save writes it out.
            com.prilaren.instories.template.entity.ImageElement element = com.prilaren.instories.manager.ElementListManager.createBackgroundImage(false);
            element.background = bg;
            page(activity).getTemplate().background = element;
            saveThroughPanel(activity);
            UserWorkUnit unit = UserWorkStore.getInstance().getUserWork().mainFolder.workUnits.get(0);
            // Deleting the cached file after the save leaves the reopened work only one way to
            // show the background: fetching it again from the URL stored in the work.
            com.prilaren.instories.manager.ResManager.getInstance().getBackgroundFile("sea01").delete();

            Intent reopen = new Intent(RuntimeEnvironment.getApplication(), EditActivity.class);
            // Reopening from the works list passes the saved project JSON path and type 1 in place
            // of a template id.
            reopen.putExtra("templatePath", unit.projectJson);
            reopen.putExtra("type", 1);
            // Built without visible() and without idling the looper; the waitFor below runs the
            // pending tasks.
            EditActivity reopened = Robolectric.buildActivity(EditActivity.class, reopen).create().start().resume().get();

            waitFor(() -> page(reopened).getEditView().getBackground() instanceof android.graphics.drawable.BitmapDrawable);
            // A non-empty file under the same name shows that the fetch wrote the cache again.
            assertTrue(com.prilaren.instories.manager.ResManager.getInstance().getBackgroundFile("sea01").length() > 0);
        } finally {
            server.stop();
            // the background folder outlives this test
            com.prilaren.instories.manager.ResManager.getInstance().getBackgroundFile("sea01").delete();
        }
    }

    @Test
    public void logoPutOnThePageComesBackWhenTheSavedWorkIsReopened() throws Exception {
        EditActivity activity = open(templateIntent(1, false));
        // Opens the logo panel. Its list is measured at an exact 1000 by 300 and laid out so that
        // view holders exist; position 0 holds the upload button.
        activity.ivLogo.performClick();
        androidx.recyclerview.widget.RecyclerView logos = activity.rlLogoEditPanelContainer.findViewById(R.id.rv_logo);
        logos.measure(View.MeasureSpec.makeMeasureSpec(1000, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(300, View.MeasureSpec.EXACTLY));
        logos.layout(0, 0, 1000, 300);
        logos.findViewHolderForAdapterPosition(0).itemView.findViewById(R.id.rl_upload).performClick();
        // The upload asks the picker for an image, and the picked file's result is delivered
        // against that request.
        ShadowActivity.IntentForResult pick = shadowOf(activity).getNextStartedActivityForResult();
        String picked = photo("logo.jpg", Color.BLUE);
        shadowOf(activity).receiveResult(pick.intent, Activity.RESULT_OK, pickResult(picked));
        // the picked image goes to the cut page, which saves its cut as the newest recent logo
        ShadowActivity.IntentForResult cut = shadowOf(activity).getNextStartedActivityForResult();
        assertEquals(LogoCutActivity.class.getName(), cut.intent.getComponent().getClassName());
        assertEquals(LogoCutActivity.FROM_LOGO_UPLOAD_TYPE, cut.intent.getStringExtra("fromType"));
        assertEquals(picked, cut.intent.getStringExtra("imagePath"));
        // Before the cut page's result is delivered, the files it would leave are written: the cut
        // image in the logo folder and a recent-logo list naming only that image.
        String logoDir = com.prilaren.instories.manager.StoragePaths2.getInstance().getLogoDir();
        FileUtil.copyFile(picked, logoDir + "logo_image_2.png");
        FileUtil.writeStringToFile("[\"logo_image_2.png\"]", logoDir + "recentUsedLogo.json");
        // The cut's OK result carries the image path. The sticker appears after later looper work,
        // hence the wait for exactly one.
        shadowOf(activity).receiveResult(cut.intent, Activity.RESULT_OK, new Intent().putExtra("imagePath", picked));
        waitFor(() -> find(page(activity), com.prilaren.instories.widget.LogoStickerView.class).size() == 1);
        saveThroughPanel(activity);

        UserWorkUnit unit = UserWorkStore.getInstance().getUserWork().mainFolder.workUnits.get(0);
        Intent reopen = new Intent(RuntimeEnvironment.getApplication(), EditActivity.class);
        reopen.putExtra("templatePath", unit.projectJson);
        reopen.putExtra("type", 1);
        // The reopen goes through open(), so the restored page is shown and idled before counting.
        // Exactly one logo means it was neither lost nor doubled.
        EditActivity reopened = open(reopen);

        assertEquals(1, find(page(reopened), com.prilaren.instories.widget.LogoStickerView.class).size());
    }

    @Test
    public void huePanelOpensAtTheTemplatesHue() {
        // Template 2, unlike template 1, shows the hue controls.
        EditActivity activity = open(templateIntent(2, false));
        assertEquals(View.VISIBLE, activity.editHueLayout.getVisibility());
        // The hue is set on the model after the page is built, so the panel can only show 40 if it
        // reads the template when the button is pressed.
        page(activity).getTemplate().hue = 40;

        activity.hueBtn.performClick();

        SeekBar bar = activity.hueContainer.findViewById(R.id.hue_bar);
        // The bar's parent must be visible, and the bar must show 40 rather than a default.
        assertEquals(View.VISIBLE, ((View) bar.getParent()).getVisibility());
        assertEquals(40f, bar.getShownValue(), 0.01f);
    }

    @Test
    public void aTapOnTheHueCursorKeepsTheTemplatesHue() {
        EditActivity activity = open(templateIntent(2, false));
        page(activity).getTemplate().hue = 40;
        activity.hueBtn.performClick();

        // Child 1 of the hue SeekBar is taken as its draggable cursor.
        View cursor = ((SeekBar) activity.hueContainer.findViewById(R.id.hue_bar)).getChildAt(1);
        // A down at 0 ms and an up at 10 ms on the same point, with no move between. This plain
        // tap must leave the template's hue at 40 rather than setting it from the touch position.
        cursor.dispatchTouchEvent(android.view.MotionEvent.obtain(0, 0, android.view.MotionEvent.ACTION_DOWN, 5, 5, 0));
        cursor.dispatchTouchEvent(android.view.MotionEvent.obtain(0, 10, android.view.MotionEvent.ACTION_UP, 5, 5, 0));

        assertEquals(40, page(activity).getTemplate().hue);
    }

    @Test
    public void backgroundColourPickedInTheBackgroundPanelFillsThePage() throws Exception {
        EditActivity activity = open(templateIntent(1, false));
        // Opens the background panel, whose preset rows load after it opens.
        activity.ivBackground.performClick();

        // The preset page lists the config's "Plain" colours (white, #F2D7D5, #D4E6F1) in a row of their own.
        Callable<View> plain = () -> HomeTestSupport.findView(activity.rlRoot, v -> v instanceof android.widget.TextView && "Plain".contentEquals(((android.widget.TextView) v).getText()));
        // Waits for the "Plain" title to appear; its row is the preset RecyclerView found under
        // the title's parent.
        waitFor(() -> plain.call() != null);
        androidx.recyclerview.widget.RecyclerView row = ((View) plain.call().getParent()).findViewById(R.id.rv_preset_category);
        // Holder 1 is bound only after further looper work, so the test waits for it before
        // clicking.
        waitFor(() -> row.findViewHolderForAdapterPosition(1) != null);
        row.findViewHolderForAdapterPosition(1).itemView.performClick();

        // The pick must change both the template model (type "color" plus the hex string) and the
        // edit view's drawn ColorDrawable.
        com.prilaren.instories.template.entity.ImageElement background = (com.prilaren.instories.template.entity.ImageElement) page(activity).getTemplate().background;
        assertEquals("color", background.background.type);
        assertEquals("#F2D7D5", background.background.color);
        assertEquals(Color.parseColor("#F2D7D5"),
                ((android.graphics.drawable.ColorDrawable) page(activity).getEditView().getBackground()).getColor());
    }

    @Test
    public void quickEditSaveHandsItsFrameAndTemplateBack() throws Exception {
        // SelectedMedia is a singleton; clearing it keeps media chosen in earlier tests out of
        // this run.
        SelectedMedia.getInstance().clearSelected();
        Intent intent = templateIntent(1, false);
        // TYPE_MULTI_EDIT with frame 1 opens the editor for one frame, and the editor answers
        // through its activity result.
        intent.putExtra("type", EditActivity.TYPE_MULTI_EDIT);
        intent.putExtra("frame", 1);
        EditActivity activity = open(intent);

        saveThroughPanel(activity);

        // MultiEditActivity keeps the template in the frame's list once it was saved.
        Intent result = shadowOf(activity).getResultIntent();
        // The result must echo the frame number and template id, with hasSave true. The defaults
        // of -1 and false make any missing extra fail.
        assertEquals(1, result.getIntExtra("frame", -1));
        assertEquals(1, result.getIntExtra("templateId", -1));
        assertTrue(result.getBooleanExtra("hasSave", false));
    }

    @Test
    public void pageWithAVideoIsExportedAsVideoAndAFailedExportIsReported() throws Exception {
        EditActivity activity = open(templateIntent(1, false));
        CompositionView page = page(activity);
        // A three-byte file with an .mp4 name is enough to carry the flow up to the export.
        File video = new File(activity.getCacheDir(), "clip.mp4");
        try (FileOutputStream out = new FileOutputStream(video)) {
            out.write(new byte[]{1, 2, 3});
        }
        page.onSelect(page.getImageEditViews().get(0));
        ShadowActivity.IntentForResult pick = shadowOf(activity).getNextStartedActivityForResult();
        List<LocalMedia> medias = new ArrayList<>();
        // Duration 1000 with the video MIME type makes the editor send the pick to the crop page
        // before using it.
        medias.add(new LocalMedia(video.getPath(), 1000, PictureMimeType.ofVideo(), "video/mp4"));
        shadowOf(activity).receiveResult(pick.intent, Activity.RESULT_OK, PictureSelector.putIntentResult(medias));
        // the video goes through VideoCropActivity, which hands back the trimmed clip
        ShadowActivity.IntentForResult crop = shadowOf(activity).getNextStartedActivityForResult();
        assertEquals(VideoCropActivity.class.getName(), crop.intent.getComponent().getClassName());
        // The crop page's OK result returns the clip path under "srcPath".
        shadowOf(activity).receiveResult(crop.intent, Activity.RESULT_OK, new Intent().putExtra("srcPath", video.getPath()));

        // the media folder can't take the video file: the export stops and says so
        File media = new File(com.prilaren.instories.manager.StoragePaths2.getInstance().getMediaDir());
        // The media folder is replaced by a plain file of the same path, so every write into it
        // fails during the export.
        FileUtil.deleteDir(media.getPath());
        assertTrue(media.createNewFile());
        try {
            activity.saveBtn.performClick();
            activity.getWindow().getDecorView().findViewById(R.id.save_album).performClick();

            // The export view shows as soon as the album button is clicked and hides once the
            // export gives up. The latest toast must then be the save-failed string.
            assertEquals(View.VISIBLE, activity.exportView.getVisibility());
            waitFor(() -> activity.exportView.getVisibility() != View.VISIBLE);
            assertEquals(activity.getString(R.string.edit_save_failed), org.robolectric.shadows.ShadowToast.getTextOfLatestToast());
        } finally {
            // Deletes the plain file and recreates the folder so later tests get a working media
            // dir; both steps must succeed.
            assertTrue(media.delete() && media.mkdirs());
        }
    }

    @Test
    public void lockedTemplateOpensTheBillingPageInsteadOfSaving() {
        EditActivity activity = open(templateIntent(1, true));
        // The unit count before the click, to show afterwards that nothing was stored.
        int stored = UserWorkStore.getInstance().getUserWork().mainFolder.workUnits.size();

        activity.saveBtn.performClick();

        // The next started activity must be the billing page, and the store's count must be
        // unchanged.
        Intent next = shadowOf(activity).getNextStartedActivity();
        assertEquals(BllV3Activity.class.getName(), next.getComponent().getClassName());
        assertEquals(stored, UserWorkStore.getInstance().getUserWork().mainFolder.workUnits.size());
    }

    @Test
    public void lockedWorkReopenedFromMyStoriesOffersItsGroupOnTheBillingPage() throws Exception {
        // An unlocked save of template 1 creates the work that is then reopened with the lock set.
        saveThroughPanel(open(templateIntent(1, false)));
        UserWorkUnit unit = UserWorkStore.getInstance().getUserWork().mainFolder.workUnits.get(0);
        Intent reopen = new Intent(RuntimeEnvironment.getApplication(), EditActivity.class);
        reopen.putExtra("templatePath", unit.projectJson);
        reopen.putExtra("type", 1);
        reopen.putExtra("isLock", true);
        EditActivity reopened = Robolectric.buildActivity(EditActivity.class, reopen).create().start().resume().get();

        reopened.saveBtn.performClick();

        Intent billing = shadowOf(reopened).getNextStartedActivity();
        assertEquals(BllV3Activity.class.getName(), billing.getComponent().getClassName());
        // The reopen intent carries no group name, so the billing page's "templateName" must be
        // the group that TemplateManager finds for template id 1.
        assertEquals(com.prilaren.instories.manager.TemplateManager.getInstance().getTemplateGroupByTemplateId(1).groupName,
                billing.getStringExtra("templateName"));
    }

    @Test
    public void templateTextTappedOnceOpensTheTextPanelAndTakesAFetchedFontAndAColourThatAreSaved() throws Exception {
        // Resets main-thread events through HomeTestSupport; the whole test then runs inside its
        // CDN helper, which serves the font download below.
        HomeTestSupport.restartMainThreadEvents();
        HomeTestSupport.withCdnStandIn(() -> {
            EditActivity activity = open(templateIntent(1, false));
            OKStickerView sticker = find(page(activity), OKStickerView.class).get(0);
            ShaderTextView text = (ShaderTextView) sticker.getContentView();
            // the page hides every text's border 200 ms after it is built
            ShadowLooper.idleMainLooper(300, java.util.concurrent.TimeUnit.MILLISECONDS);
            assertFalse(sticker.isShowBorderAndIcon());
            // One tap both shows the sticker's border and opens text panel 0.
            EditMultiCardActivityTest.tap(sticker);
            assertTrue(sticker.isShowBorderAndIcon());
            assertFalse(activity.getTextEditPanel(0).isHide());

            // The font button opens the font list; LobsterTwo is not on the device yet and comes from the CDN.
            com.prilaren.instories.manager.ResManager.getInstance().getWidgetFile("LobsterTwo-Regular.ttf").delete();
            activity.rlRoot.findViewById(R.id.font_list_btn).performClick();
            // The font panel is the last child added to the root, and position 2 of its list is
            // LobsterTwo.
            View lobster = item(activity.rlRoot.getChildAt(activity.rlRoot.getChildCount() - 1).findViewById(R.id.font_list), 2);
            android.graphics.Typeface before = text.getTypeface();
            lobster.performClick();
            // The item shows its progress view while downloading. The typeface is compared by
            // reference against the one before, so the wait ends only when the downloaded font is
            // applied.
            assertEquals(View.VISIBLE, lobster.findViewById(R.id.downloading_progress).getVisibility());
            waitFor(() -> text.getTypeface() != before);
            assertEquals("LobsterTwo-Regular.ttf", text.getTextElement().fontName);

            // The colour list's second entry is white.
            activity.rlRoot.findViewById(R.id.text_color_btn).performClick();
            // The colour panel's list is fx_list. The model stores the colour as six hex digits
            // without '#'.
            item(activity.rlRoot.findViewById(R.id.fx_list), 1).performClick();
            assertEquals(Color.WHITE, text.getCurrentTextColor());
            assertEquals("FFFFFF", text.getTextElement().textColor);

            saveThroughPanel(activity);
            String json = FileUtil.readFileAsString(UserWorkStore.getInstance().getUserWork().mainFolder.workUnits.get(0).projectJson);
            // Uses the JSON as the failure message; both the font file name and the colour must
            // appear in it.
            assertTrue(json, json.contains("LobsterTwo-Regular.ttf") && json.contains("FFFFFF"));
        });
    }

    @Test
    public void aTextPinchedPastItsSmallestSizeAndOpenedAgainStaysWhereItWas() {
        EditActivity activity = open(templateIntent(1, false));
        OKStickerView sticker = find(page(activity), OKStickerView.class).get(0);
        ShadowLooper.idleMainLooper(300, java.util.concurrent.TimeUnit.MILLISECONDS);
        EditMultiCardActivityTest.tap(sticker);
        // The sticker's horizontal centre before the pinch, the reference for the final check.
        float centre = sticker.getX() + sticker.getWidth() / 2f;

        // two fingers on the text close to 2 px apart, which it refuses, and open to where they began
        pinch(sticker, android.view.MotionEvent.ACTION_DOWN, 1, 80);
        pinch(sticker, android.view.MotionEvent.ACTION_POINTER_DOWN | (1 << android.view.MotionEvent.ACTION_POINTER_INDEX_SHIFT), 2, 80);
        // Moving to 2 px apart asks for a scale of about 2/80; the next move returns the fingers
        // to 80 px apart.
        pinch(sticker, android.view.MotionEvent.ACTION_MOVE, 2, 2);
        pinch(sticker, android.view.MotionEvent.ACTION_MOVE, 2, 80);
        pinch(sticker, android.view.MotionEvent.ACTION_POINTER_UP | (1 << android.view.MotionEvent.ACTION_POINTER_INDEX_SHIFT), 2, 80);
        pinch(sticker, android.view.MotionEvent.ACTION_UP, 1, 80);
        ShadowLooper.idleMainLooper();

        // The centre must stay within 1 px, so the refused step must not have shifted the sticker.
        assertEquals(centre, sticker.getX() + sticker.getWidth() / 2f, 1f);
    }

    /** A touch of one or two fingers through the window, side by side about the view's centre, apart by the given px. */
    private static void pinch(View view, int action, int count, float apart) {
        int[] at = new int[2];
        // The location is read again on every call, so each event sits about the view's current
        // centre even if the view has moved.
        view.getLocationInWindow(at);
        android.view.MotionEvent.PointerProperties[] props = new android.view.MotionEvent.PointerProperties[count];
        android.view.MotionEvent.PointerCoords[] coords = new android.view.MotionEvent.PointerCoords[count];
        for (int i = 0; i < count; i++) {
            props[i] = new android.view.MotionEvent.PointerProperties();
            props[i].id = i;
            props[i].toolType = android.view.MotionEvent.TOOL_TYPE_FINGER;
            coords[i] = new android.view.MotionEvent.PointerCoords();
            // Worked example: for a 100 px wide view at window x 50 and apart 80, pointer 0 lands
            // at 50 + 50 − 40 = 60 and pointer 1 at 140.
            coords[i].x = at[0] + view.getWidth() / 2f + (i == 0 ? -apart : apart) / 2;
            coords[i].y = at[1] + view.getHeight() / 2f;
        }
        // The remaining arguments of obtain are metaState and buttonState 0, precision 1 on both
        // axes, and device id, edge flags, source and flags all 0. Every event has down and event
        // time 0.
        view.getRootView().dispatchTouchEvent(android.view.MotionEvent.obtain(0, 0, action, count, props, coords, 0, 0, 1, 1, 0, 0, 0, 0));
    }

    /** The list's item at position, laid out at phone size. */
    private static View item(androidx.recyclerview.widget.RecyclerView list, int position) {
        // An exact 1000 by 300 measure followed by a layout makes the RecyclerView bind the
        // holders that findViewHolderForAdapterPosition looks up.
        list.measure(View.MeasureSpec.makeMeasureSpec(1000, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(300, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 1000, 300);
        return list.findViewHolderForAdapterPosition(position).itemView;
    }

    @Test
    public void unknownTemplateClosesTheEditor() {
        // Template 999 is not known. After setup, without visible(), the editor is already
        // finishing and has built no page.
        ActivityController<EditActivity> controller = Robolectric.buildActivity(EditActivity.class, templateIntent(999, false)).setup();
        assertTrue(controller.get().isFinishing());
        assertTrue(find(controller.get().contentView, CompositionView.class).isEmpty());
    }

    @Test
    @org.robolectric.annotation.GraphicsMode(org.robolectric.annotation.GraphicsMode.Mode.NATIVE)
    public void photoFrameReEditedInThePhotoFilterShowsAndSavesTheFilteredPhoto() throws Exception {
        // Native graphics mode gives bitmaps real pixel data, which the colour checks in this test
        // read.
        EditActivity activity = open(templateIntent(1, false));
        CompositionView page = page(activity);
        ImageEditView frame = page.getImageEditViews().get(0);
        String path = photo("frame.jpg", Color.RED);
        page.onSelect(frame);
        shadowOf(activity).receiveResult(shadowOf(activity).getNextStartedActivityForResult().intent, Activity.RESULT_OK, pickResult(path));
        // Reads the frame's BlendImageView bitmap at (20, 30); 0 means no drawable yet or a
        // transparent black pixel.
        Callable<Integer> shown = () -> {
            android.graphics.drawable.Drawable d = find(frame, com.prilaren.instories.widget.BlendImageView.class).get(0).getDrawable();
            return d == null ? 0 : ((android.graphics.drawable.BitmapDrawable) d).getBitmap().getPixel(20, 30);
        };
        waitFor(() -> shown.call() != 0);

        // a tap beside the page puts the just-filled frame down, a tap on it shows its buttons, and
        // edit, in its bottom-right corner, sends its photo to the photo filter page, which renders it
        // anew, though an own text added later lies over that corner
        tapAt(page, 2, 2);
        // textBtn adds a new own text, the last sticker in tree order, which is moved so it covers
        // the frame's bottom-right 60 px.
        activity.textBtn.performClick();
        List<OKStickerView> texts = find(page, OKStickerView.class);
        OKStickerView text = texts.get(texts.size() - 1);
        text.setX(frame.getX() + frame.getWidth() - 60);
        text.setY(frame.getY() + frame.getHeight() - 60);
        // A tap at the centre shows the frame's buttons. The tap 40 px in from the bottom-right
        // corner hits edit, which must take the touch over the text lying there.
        tapAt(frame, frame.getWidth() / 2f, frame.getHeight() / 2f);
        tapAt(frame, frame.getWidth() - 40, frame.getHeight() - 40);
        ShadowActivity.IntentForResult filter = shadowOf(activity).getNextStartedActivityForResult();
        assertEquals(PhotoFilterActivity.class.getName(), filter.intent.getComponent().getClassName());
        // The filter request carries the frame's source path.
        assertEquals(path, filter.intent.getStringExtra("imagePath"));
        String filtered = photo("filtered.jpg", Color.GREEN);
        // The filter's result returns the filtered image, the source it came from, and the filter
        // name.
        shadowOf(activity).receiveResult(filter.intent, Activity.RESULT_OK,
                new Intent().putExtra("resultPath", filtered).putExtra("srcPath", path).putExtra("name", "Kodak"));

        // A green channel above 200 means the green filtered image has replaced the red photo on
        // screen.
        waitFor(() -> Color.green(shown.call()) > 200);
        Intent success = saveThroughPanel(activity);
        Bitmap saved = android.graphics.BitmapFactory.decodeFile(success.getStringExtra("resultPath"));
        // Reads the saved image at the frame's centre in page coordinates. A high green and low
        // blue mean the filtered photo was rendered, not the red original.
        int pixel = saved.getPixel((int) (frame.getX() + frame.getWidth() / 2), (int) (frame.getY() + frame.getHeight() / 2));
        assertTrue(Integer.toHexString(pixel), Color.green(pixel) > 200 && Color.blue(pixel) < 60);
        String json = FileUtil.readFileAsString(UserWorkStore.getInstance().getUserWork().mainFolder.workUnits.get(0).projectJson);
        // The project JSON must keep both the filter name and the filtered image path.
        assertTrue(json.contains("Kodak") && json.contains(filtered));
    }

    /** A finger's tap at a point of the view, through the window; the click it makes is run. */
    static void tapAt(View view, float x, float y) {
        // Converts view-relative coordinates to window coordinates and dispatches at the root, so
        // normal hit-testing applies and a view lying over the point gets the touch first. Down
        // and up share time 0, so no long press begins, and idling the looper runs the posted
        // click.
        int[] at = new int[2];
        view.getLocationInWindow(at);
        view.getRootView().dispatchTouchEvent(android.view.MotionEvent.obtain(0, 0, android.view.MotionEvent.ACTION_DOWN, at[0] + x, at[1] + y, 0));
        view.getRootView().dispatchTouchEvent(android.view.MotionEvent.obtain(0, 0, android.view.MotionEvent.ACTION_UP, at[0] + x, at[1] + y, 0));
        ShadowLooper.idleMainLooper();
    }

    /** Fills the page's first frame with a red photo through the picker and returns it put down. */
    private static ImageEditView filledAndPutDown(EditActivity activity) throws Exception {
        CompositionView page = page(activity);
        ImageEditView frame = page.getImageEditViews().get(0);
        page.onSelect(frame);
        shadowOf(activity).receiveResult(shadowOf(activity).getNextStartedActivityForResult().intent, Activity.RESULT_OK, pickResult(photo("frame.jpg", Color.RED)));
        waitFor(() -> frame.getBitmap() != null);
        // a frame just filled stays live for moving its photo; a tap beside the page puts it down
        tapAt(page, 2, 2);
        return frame;
    }

    @Test
    public void photoFrameTappedShowsItsBorderAndItsDeleteButtonEmptiesIt() throws Exception {
        EditActivity activity = open(templateIntent(1, false));
        // A frame just put down shows no border.
        ImageEditView frame = filledAndPutDown(activity);
        assertFalse(frame.isBorderShow());

        // a logo added later lies over the frame's top-right corner, where delete shows
        com.prilaren.instories.widget.LogoStickerView logo = addLogo(activity);
        // Places the logo so its right part lies over the frame's top-right corner: its left edge
        // 60 px in from the frame's right, its bottom edge 60 px below the frame's top.
        logo.setX(frame.getX() + frame.getWidth() - 60);
        logo.setY(frame.getY() + 60 - logo.getHeight());
        tapAt(frame, frame.getWidth() / 2f, frame.getHeight() / 2f);
        assertTrue(frame.isBorderShow());
        // delete sits in the frame's top-right corner
        tapAt(frame, frame.getWidth() - 40, 40);
        assertFalse(frame.isHasContent());
        assertFalse(frame.isBorderShow());
    }

    @Test
    @org.robolectric.annotation.GraphicsMode(org.robolectric.annotation.GraphicsMode.Mode.NATIVE)
    public void storySavedWithALogoHasNoneOfTheLogosFrameOrHandlesInIt() throws Exception {
        EditActivity activity = open(templateIntent(1, false));
        com.prilaren.instories.widget.LogoStickerView logo = addLogo(activity);
        // a logo just placed follows a drag at once
        assertEquals(View.VISIBLE, logo.findViewById(R.id.iv_delete).getVisibility());
        // dragBy asserts that the logo followed.
        dragBy(logo, 30);
        // the page hides the handles with its borders, and a tap on the logo brings them back, and its drag
        page(activity).hideAllBorder();
        assertEquals(View.INVISIBLE, logo.findViewById(R.id.iv_delete).getVisibility());
        tapAt(logo, logo.getWidth() / 2f, logo.getHeight() / 2f);
        // A tap brings the handles back, and the second drag shows the logo moves again.
        assertEquals(View.VISIBLE, logo.findViewById(R.id.iv_delete).getVisibility());
        dragBy(logo, 30);

        Bitmap saved = android.graphics.BitmapFactory.decodeFile(saveThroughPanel(activity).getStringExtra("resultPath"));
        // the frame is drawn #3388FF, the delete, rotate and scale handles #EE3333, #22AA88 and #8822AA
        int[] marks = {0x3388FF, 0xEE3333, 0x22AA88, 0x8822AA};
        int found = 0;
        // Scans every pixel inside the logo's bounds in the saved image and compares it with all
        // four colours by the sum of the channel differences; a sum under 60 counts as a mark.
        // Example: 0x3080F0 against 0x3388FF differs by 3 + 8 + 15 = 26, so it would count.
        for (int x = (int) logo.getX(); x < logo.getX() + logo.getWidth(); x++) {
            for (int y = (int) logo.getY(); y < logo.getY() + logo.getHeight(); y++) {
                int c = saved.getPixel(x, y);
                for (int mark : marks) {
                    found += Math.abs(Color.red(c) - Color.red(mark)) + Math.abs(Color.green(c) - Color.green(mark)) + Math.abs(Color.blue(c) - Color.blue(mark)) < 60 ? 1 : 0;
                }
            }
        }
        assertEquals(0, found);
        // The logo's centre must be near black, every channel under 40, so the logo itself was
        // drawn.
        int centre = saved.getPixel((int) logo.getX() + logo.getWidth() / 2, (int) logo.getY() + logo.getHeight() / 2);
        assertTrue(Integer.toHexString(centre), Color.red(centre) < 40 && Color.green(centre) < 40 && Color.blue(centre) < 40);
    }

    /** Puts a recent logo, a black square, on the page through the logo panel. */
    private static com.prilaren.instories.widget.LogoStickerView addLogo(EditActivity activity) throws Exception {
        // Copies a black JPEG as logo_image_3.png and lists it as the only recent logo; in the
        // panel's list it shows at position 2.
        String logoDir = com.prilaren.instories.manager.StoragePaths2.getInstance().getLogoDir();
        FileUtil.copyFile(photo("logo.jpg", Color.BLACK), logoDir + "logo_image_3.png");
        FileUtil.writeStringToFile("[\"logo_image_3.png\"]", logoDir + "recentUsedLogo.json");
        activity.ivLogo.performClick();
        androidx.recyclerview.widget.RecyclerView logos = activity.rlLogoEditPanelContainer.findViewById(R.id.rv_logo);
        // The item's click listener is bound after later looper work, so the test waits until the
        // listener is there.
        waitFor(() -> item(logos, 2).findViewById(R.id.iv_logo).hasOnClickListeners());
        item(logos, 2).findViewById(R.id.iv_logo).performClick();
        // Takes the first logo sticker and waits until it is laid out and its image has loaded.
        com.prilaren.instories.widget.LogoStickerView logo = find(page(activity), com.prilaren.instories.widget.LogoStickerView.class).get(0);
        waitFor(() -> logo.getWidth() > 0 && logo.getIvLogo().getDrawable() != null);
        return logo;
    }

    /** A finger's drag from the logo's centre by the given distance right and down; the logo follows. */
    private static void dragBy(com.prilaren.instories.widget.LogoStickerView logo, float distance) {
        // The x before the drag; a single move goes by distance on both axes, but only x is
        // checked, to within 0.5 px.
        float x = logo.getX();
        int[] at = new int[2];
        logo.getLocationInWindow(at);
        float fromX = at[0] + logo.getWidth() / 2f;
        float fromY = at[1] + logo.getHeight() / 2f;
        logo.getRootView().dispatchTouchEvent(android.view.MotionEvent.obtain(0, 0, android.view.MotionEvent.ACTION_DOWN, fromX, fromY, 0));
        logo.getRootView().dispatchTouchEvent(android.view.MotionEvent.obtain(0, 0, android.view.MotionEvent.ACTION_MOVE, fromX + distance, fromY + distance, 0));
        logo.getRootView().dispatchTouchEvent(android.view.MotionEvent.obtain(0, 0, android.view.MotionEvent.ACTION_UP, fromX + distance, fromY + distance, 0));
        ShadowLooper.idleMainLooper();
        assertEquals(x + distance, logo.getX(), 0.5f);
    }

    @Test
    public void photoHeldDownAndDroppedOnAnotherFrameMovesThere() throws Exception {
        EditActivity activity = open(templateIntent(1, false));
        ImageEditView frame = filledAndPutDown(activity);
        // The picked photo's source path, which should end up in the other frame.
        String path = frame.getMediaElement().srcImage;
        ImageEditView other = page(activity).getImageEditViews().get(1);

        // a finger held on the photo picks it up, and let go over the top of the frame below drops it there
        int[] from = new int[2];
        frame.getLocationInWindow(from);
        int[] to = new int[2];
        other.getLocationInWindow(to);
        View root = frame.getRootView();
        root.dispatchTouchEvent(android.view.MotionEvent.obtain(0, 0, android.view.MotionEvent.ACTION_DOWN, from[0] + frame.getWidth() / 2f, from[1] + frame.getHeight() / 2f, 0));
        // One second of looper time lets the long press fire, which picks up the photo. No moves
        // are sent before the up.
        ShadowLooper.idleMainLooper(1, java.util.concurrent.TimeUnit.SECONDS);
        root.dispatchTouchEvent(android.view.MotionEvent.obtain(0, 0, android.view.MotionEvent.ACTION_UP, to[0] + other.getWidth() / 2f, to[1] + 30, 0));
        ShadowLooper.idleMainLooper();

        // The path must now belong to the other frame and the first frame must be empty; the moved
        // bitmap loads after later looper work.
        assertEquals(path, other.getMediaElement().srcImage);
        assertFalse(frame.isHasContent());
        waitFor(() -> other.getBitmap() != null);
    }

    @Test
    public void frameResizedByItsBordersHandleKeepsTheBorderOnIt() throws Exception {
        EditActivity activity = open(templateIntent(1, false));
        ImageEditView frame = filledAndPutDown(activity);
        // The tap shows the border and its handles.
        tapAt(frame, frame.getWidth() / 2f, frame.getHeight() / 2f);
        View border = frame.getBorderView();
        int width = frame.getWidth();

        // a finger drags the bottom-right handle, just outside the frame's corner, 20 px out
        android.graphics.Rect shown = new android.graphics.Rect();
        // The border's visible rect in window coordinates; the down lands 2 px inside its
        // bottom-right corner, then the finger moves 20 px right and down.
        border.getGlobalVisibleRect(shown);
        float x = shown.right - 2;
        float y = shown.bottom - 2;
        border.getRootView().dispatchTouchEvent(android.view.MotionEvent.obtain(0, 0, android.view.MotionEvent.ACTION_DOWN, x, y, 0));
        border.getRootView().dispatchTouchEvent(android.view.MotionEvent.obtain(0, 0, android.view.MotionEvent.ACTION_MOVE, x + 20, y + 20, 0));
        border.getRootView().dispatchTouchEvent(android.view.MotionEvent.obtain(0, 0, android.view.MotionEvent.ACTION_UP, x + 20, y + 20, 0));
        ShadowLooper.idleMainLooper();

        // The frame's layout width must grow, and the border must stay offset by CORNER_RADIUS
        // left and up from the frame's new position.
        assertTrue(frame.getLayoutParams().width > width);
        assertEquals(frame.getX() - com.prilaren.instories.widget.ImageEditBorderView.CORNER_RADIUS, border.getX(), 0.5f);
        assertEquals(frame.getY() - com.prilaren.instories.widget.ImageEditBorderView.CORNER_RADIUS, border.getY(), 0.5f);
    }
}
