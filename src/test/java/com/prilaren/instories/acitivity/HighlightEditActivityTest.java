package com.prilaren.instories.acitivity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.content.Intent;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;

import androidx.recyclerview.widget.RecyclerView;
import androidx.test.platform.app.InstrumentationRegistry;

import com.garviria.animatedstory.textedit.TextEditView;
import com.prilaren.instories.R;
import com.prilaren.instories.configmodel.UserWorkUnit;
import com.prilaren.instories.manager.UserWorkStore;
import com.prilaren.instories.panels.highlightpanel.BackgroundAdapter;
import com.prilaren.instories.widget.NewHighlightShaderTextView;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;

import java.io.File;
import java.nio.file.Files;
import java.util.concurrent.TimeUnit;

/**
 * A new highlight opened from the highlight tab's "+" (the blank cover), edited and closed: it is
 * saved into the highlight works with its cover image. A cover whose texture comes from the CDN
 * is placed once the texture has arrived; so is a background picked in the background panel. The
 * frame and sticker panels open with their groups. A selected text shows the text panel, whose
 * font and colour are saved with the cover.
 */
@RunWith(RobolectricTestRunner.class)
public class HighlightEditActivityTest {

    /** Lets the editor's late background work post here, not into the next test. */
    @After
    public void letLateWorkFinish() throws Exception {
        for (int i = 0; i < 25; i++) {
            Thread.sleep(20);
            ShadowLooper.idleMainLooper();
        }
    }

    @Test
    public void editedCoverIsSavedIntoHighlightWorks() throws Exception {
        int before = UserWorkStore.getInstance().getUserWork().highlightFolder.workUnits.size();
        HighlightEditActivity activity = open(0);
        // a cover that can't be read closes the editor at once
        assertFalse(activity.isFinishing());
        addTextAndGoBack(activity);

        assertTrue(activity.isFinishing());
        java.util.List<UserWorkUnit> works = UserWorkStore.getInstance().getUserWork().highlightFolder.workUnits;
        assertEquals(before + 1, works.size());
        assertEquals(0, works.get(0).templateId);
        assertTrue(works.get(0).isHighlight);
        assertTrue(new File(works.get(0).cover).exists());
    }

    @Test
    public void coverWithAnUnownedVipTextureIsPlacedOnceItArrivesAndClosesWithoutSaving() throws Exception {
        HomeTestSupport.restartMainThreadEvents();
        // its font and texture come from the CDN stand-in
        HomeTestSupport.withCdnStandIn(() -> {
            int before = UserWorkStore.getInstance().getUserWork().highlightFolder.workUnits.size();
            HighlightEditActivity activity = open(1004);
            // the downloads start after 100 ms (looper time); the tools are enabled when the
            // cover's elements are placed
            for (int i = 0; i < 300 && !activity.findViewById(R.id.bt_text).isEnabled(); i++) {
                Thread.sleep(10);
                ShadowLooper.idleMainLooper(20, TimeUnit.MILLISECONDS);
            }
            assertTrue(activity.findViewById(R.id.bt_text).isEnabled());
            addTextAndGoBack(activity);

            assertTrue(activity.isFinishing());
            assertEquals(before, UserWorkStore.getInstance().getUserWork().highlightFolder.workUnits.size());
        });
    }

    @Test
    public void frameAndStickerPanelsOpenWithTheirGroups() throws Exception {
        // the panels fetch their thumbnails from the CDN
        HomeTestSupport.withCdnStandIn(() -> {
            HighlightEditActivity activity = open(0);
            activity.findViewById(R.id.bt_frame).performClick();
            // taps closer than 200 ms (wall clock) are dropped
            Thread.sleep(250);
            activity.findViewById(R.id.bt_sticker).performClick();
            ViewGroup main = activity.findViewById(R.id.rl_main);
            int panels = 0;
            for (int i = 0; i < main.getChildCount(); i++) {
                androidx.viewpager.widget.ViewPager groups = main.getChildAt(i).findViewById(R.id.viewpager_sticker);
                if (groups != null) {
                    panels++;
                    assertTrue(groups.getAdapter().getCount() > 0);
                }
            }
            assertEquals(2, panels);
        });
    }

    @Test
    public void backgroundPickedInThePanelIsAppliedOnceItArrives() throws Exception {
        HomeTestSupport.restartMainThreadEvents();
        HomeTestSupport.withCdnStandIn(() -> {
            HighlightEditActivity activity = open(0);
            ImageView canvasBackground = (ImageView) ((ViewGroup) ((ViewGroup) activity.findViewById(R.id.container)).getChildAt(0)).getChildAt(0);
            Object blank = canvasBackground.getDrawable();
            activity.findViewById(R.id.bt_background).performClick();
            // the panel's pager alone is laid out, which puts the groups' lists in it
            View pager = activity.findViewById(R.id.viewpager_bg);
            pager.measure(View.MeasureSpec.makeMeasureSpec(720, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(300, View.MeasureSpec.EXACTLY));
            pager.layout(0, 0, 720, 300);
            RecyclerView backgrounds = HomeTestSupport.findView(pager,
                    v -> v instanceof RecyclerView && ((RecyclerView) v).getAdapter() instanceof BackgroundAdapter);
            backgrounds.measure(View.MeasureSpec.makeMeasureSpec(720, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(300, View.MeasureSpec.EXACTLY));
            backgrounds.layout(0, 0, 720, 300);
            // the first group's third entry, back_pink.png, is fetched from the CDN when tapped
            backgrounds.findViewHolderForAdapterPosition(2).itemView.performClick();
            ShadowLooper looper = shadowOf(android.os.Looper.getMainLooper());
            for (int i = 0; i < 200 && canvasBackground.getDrawable() == blank; i++) {
                Thread.sleep(10);
                for (int task = 0; task < 20 && !looper.isIdle(); task++) {
                    looper.runOneTask();
                }
            }
            assertNotSame(blank, canvasBackground.getDrawable());
        });
    }

    @Test
    public void selectedTextsPanelFetchesAFontAndSetsAColourThatAreSaved() throws Exception {
        HomeTestSupport.restartMainThreadEvents();
        // the font comes from the CDN stand-in
        HomeTestSupport.withCdnStandIn(() -> {
            // the window is in touch mode, as on a phone
            InstrumentationRegistry.getInstrumentation().setInTouchMode(true);
            HighlightEditActivity activity = open(0);
            activity.findViewById(R.id.bt_text).performClick();
            letLateWorkFinish();
            // a new text opens the full-screen text editor, where the word is typed
            View editor = HomeTestSupport.findView(activity.mainView, v -> v instanceof TextEditView);
            ((EditText) editor.findViewById(R.id.text_animation)).setText("Travel");
            editor.findViewById(R.id.done_btn).performClick();
            NewHighlightShaderTextView text = HomeTestSupport.findView(activity.mainView, v -> v instanceof NewHighlightShaderTextView);
            assertNull(HomeTestSupport.findView(activity.mainView, v -> v instanceof TextEditView));
            assertEquals("Travel", text.getText().toString());
            // a tap on the still selected text reopens the editor, and Cancel closes it too (once
            // the looper has run, as the editor's buttons drop a click until then)
            tap(text);
            ShadowLooper.idleMainLooper();
            HomeTestSupport.findView(activity.mainView, v -> v instanceof TextEditView).findViewById(R.id.cancel_btn).performClick();
            assertNull(HomeTestSupport.findView(activity.mainView, v -> v instanceof TextEditView));
            assertEquals("Travel", text.getText().toString());
            // a tap beside the text, then one on it, selects it and shows the text panel (a tap
            // soon after the last one is a double tap)
            activity.findViewById(R.id.container).performClick();
            Thread.sleep(250);
            tap(text);
            letLateWorkFinish();
            assertNull(HomeTestSupport.findView(activity.mainView, v -> v instanceof TextEditView));
            assertTrue(activity.findViewById(R.id.font_list_btn).isShown());
            activity.findViewById(R.id.font_list_btn).performClick();
            letLateWorkFinish();
            // the font list panel is the last one added; LobsterTwo is not on the device yet
            ViewGroup panels = activity.findViewById(R.id.rl_main);
            RecyclerView fonts = panels.getChildAt(panels.getChildCount() - 1).findViewById(R.id.font_list);
            View lobster = fonts.getLayoutManager().findViewByPosition(2);
            com.prilaren.instories.manager.ResManager.getInstance().getWidgetFile("LobsterTwo-Regular.ttf").delete();
            lobster.performClick();
            assertEquals(View.VISIBLE, lobster.findViewById(R.id.downloading_progress).getVisibility());
            for (int i = 0; i < 10 && !"LobsterTwo-Regular.ttf".equals(text.getTextElement().fontName); i++) {
                letLateWorkFinish();
            }
            activity.findViewById(R.id.text_color_btn).performClick();
            letLateWorkFinish();
            // the colours' second entry is white
            ((RecyclerView) activity.findViewById(R.id.fx_list)).getLayoutManager().findViewByPosition(1).performClick();
            assertEquals(0xFFFFFFFF, text.getCurrentTextColor());
            activity.findViewById(R.id.bt_back).performClick();

            String saved = new String(Files.readAllBytes(new File(UserWorkStore.getInstance().getUserWork().highlightFolder.workUnits.get(0).projectJson).toPath()));
            assertTrue(saved, saved.contains("\"fontName\":\"LobsterTwo-Regular.ttf\"") && saved.contains("\"textColor\":-1,"));
        });
    }

    /** Opens a cover as the home list and the highlight tab's "+" do. */
    private static HighlightEditActivity open(int highlightId) {
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), HighlightEditActivity.class)
                .putExtra("type", 0)
                .putExtra("highlightId", highlightId);
        return Robolectric.buildActivity(HighlightEditActivity.class, intent).setup().get();
    }

    /** Taps the middle of a text as a finger does. */
    private static void tap(View text) {
        float x = text.getX() + text.getWidth() / 2f, y = text.getY() + text.getHeight() / 2f;
        long now = SystemClock.uptimeMillis();
        ((View) text.getParent()).dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, x, y, 0));
        ((View) text.getParent()).dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_UP, x, y, 0));
    }

    /** Adds a text and taps back. */
    private static void addTextAndGoBack(HighlightEditActivity activity) throws Exception {
        activity.findViewById(R.id.bt_text).performClick();
        // taps closer than 200 ms (wall clock) are dropped
        Thread.sleep(250);
        activity.findViewById(R.id.bt_back).performClick();
    }
}
