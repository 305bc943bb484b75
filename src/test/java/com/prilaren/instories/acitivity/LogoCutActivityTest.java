/*
 * Runs the logo cut screen and the story editor's logo panel under Robolectric, using real PNG
 * files in the app cache and in the logo directory from StoragePaths2. The cut tests start
 * LogoCutActivity with an image path and the upload type. They then poll the main looper with
 * short sleeps, which gives work outside that looper time to post back, and read the result from
 * the recentUsedLogo.json list in the logo directory. The last test links three screens by hand:
 * it takes the intent that Make starts for a result, builds the highlight editor from it, writes a
 * logo and a recent list itself, and delivers RESULT_OK back to the story editor.
 */
package com.prilaren.instories.acitivity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.alibaba.fastjson.JSON;
import com.prilaren.instories.R;
import com.prilaren.instories.manager.StoragePaths2;
import com.prilaren.instories.util.FileUtil;
import com.prilaren.instories.widget.LogoStickerView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowLooper;

import java.io.File;
import java.io.FileOutputStream;
import java.util.List;

/**
 * Logo cut as the highlight editor opens it: the picked image is cut to the square box and the
 * cut image is saved as the newest recent logo. "Make" on the story editor's logo panel opens the
 * highlight editor on its logo cover with the cut button, and the logo it hands back goes onto
 * the page.
 */
@RunWith(RobolectricTestRunner.class)
public class LogoCutActivityTest {

    @Test
    public void confirmSavesTheCutImageAsTheNewestLogo() throws Exception {
        File image = new File(RuntimeEnvironment.getApplication().getCacheDir(), "logo_src.png");
        // A solid 300 by 200 image, wider than it is tall, so cutting it to the square box changes
        // its shape.
        Bitmap source = Bitmap.createBitmap(300, 200, Bitmap.Config.ARGB_8888);
        source.eraseColor(Color.BLUE);
        try (FileOutputStream out = new FileOutputStream(image)) {
            source.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), LogoCutActivity.class)
                .putExtra("imagePath", image.getPath())
                .putExtra("fromType", LogoCutActivity.FROM_LOGO_UPLOAD_TYPE);
        LogoCutActivity activity = Robolectric.buildActivity(LogoCutActivity.class, intent).setup().get();
        // Up to 100 rounds of 20 ms, about 2 s, until the border container holds a child view; the
        // loop also stops if the container is missing.
        for (int i = 0; i < 100 && activity.findViewById(R.id.fl_border_container) != null
                && ((android.view.ViewGroup) activity.findViewById(R.id.fl_border_container)).getChildCount() == 0; i++) {
            Thread.sleep(20);
            ShadowLooper.idleMainLooper();
        }

        // Picks the square box; the 250 ms pause gives that switch time before confirm is pressed.
        activity.findViewById(R.id.rl_square).performClick();
        Thread.sleep(250);
        activity.findViewById(R.id.iv_confirm).performClick();
        // Up to 200 rounds of 20 ms, about 4 s, for the save to end and the screen to close.
        for (int i = 0; i < 200 && !activity.isFinishing(); i++) {
            Thread.sleep(20);
            ShadowLooper.idleMainLooper();
        }

        assertTrue(activity.isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(activity).getResultCode());
        String logoDir = StoragePaths2.getInstance().getLogoDir();
        // The recent list is a JSON array of file names relative to the logo directory; the test
        // expects exactly one entry, with the logo_image_ prefix, and expects the file it names to
        // be non-empty.
        List<String> recent = JSON.parseArray(FileUtil.readFileAsString(logoDir + "recentUsedLogo.json"), String.class);
        assertEquals(1, recent.size());
        assertTrue(recent.get(0).startsWith("logo_image_"));
        assertTrue(new File(logoDir + recent.get(0)).length() > 0);
    }

    @Test
    public void theRulerDraggedPastItsEndTurnsBackAsSoonAsTheFingerDoes() throws Exception {
        File image = new File(RuntimeEnvironment.getApplication().getCacheDir(), "logo_turn.png");
        try (FileOutputStream out = new FileOutputStream(image)) {
            // A blank image is enough here, because only the ruler is under test.
            Bitmap.createBitmap(300, 200, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), LogoCutActivity.class)
                .putExtra("imagePath", image.getPath())
                .putExtra("fromType", LogoCutActivity.FROM_LOGO_UPLOAD_TYPE);
        LogoCutActivity activity = Robolectric.buildActivity(LogoCutActivity.class, intent).setup().get();
        View ruler = activity.findViewById(R.id.ruler_view);

        // right past -90 degrees, then back by two ticks (16 px at this density)
        ruler.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 100, 30, 0));
        ruler.dispatchTouchEvent(MotionEvent.obtain(0, 10, MotionEvent.ACTION_MOVE, 500, 30, 0));
        ruler.dispatchTouchEvent(MotionEvent.obtain(0, 20, MotionEvent.ACTION_MOVE, 484, 30, 0));

        // The finger went 400 px beyond its start, far past the end, and the reading still moves
        // off -90 on the first 16 px back. The extra drag past the end is not carried over, and
        // two ticks back give 6 degrees, that is 3 degrees a tick.
        assertEquals("-84.0°", ((TextView) activity.findViewById(R.id.tv_degree)).getText().toString());
    }

    /**
     * Counts LogoStickerView instances in the whole tree, depth first, and the view passed in is
     * counted too.
     */
    private static int countLogos(View view) {
        int count = view instanceof LogoStickerView ? 1 : 0;
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                count += countLogos(((ViewGroup) view).getChildAt(i));
            }
        }
        return count;
    }

    @Test
    @Config(qualifiers = "w360dp-h640dp")
    public void makeOpensTheHighlightEditorForALogoAndTheLogoItHandsBackGoesOnThePage() throws Exception {
        // Write permission is granted before the editor is built, so its setup runs with it held.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        Intent editIntent = new Intent(RuntimeEnvironment.getApplication(), EditActivity.class)
                .putExtra("templateId", 1).putExtra("groupName", "Test").putExtra("type", 0);
        EditActivity edit = Robolectric.buildActivity(EditActivity.class, editIntent).setup().get();
        // Opens the logo edit panel, whose list holds the Make item at adapter position 1.
        edit.ivLogo.performClick();
        RecyclerView logos = edit.rlLogoEditPanelContainer.findViewById(R.id.rv_logo);
        // Runs one main-looper task per round and lays the list out at 1000 by 300 px, until
        // position 1 has a view holder or 100 rounds of 20 ms pass.
        for (int i = 0; i < 100 && logos.findViewHolderForAdapterPosition(1) == null; i++) {
            Thread.sleep(20);
            ShadowLooper.runMainLooperOneTask();
            logos.measure(View.MeasureSpec.makeMeasureSpec(1000, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(300, View.MeasureSpec.EXACTLY));
            logos.layout(0, 0, 1000, 300);
        }
        logos.findViewHolderForAdapterPosition(1).itemView.findViewById(R.id.rl_make).performClick();

        // Make starts the highlight editor for a result; the test keeps its intent, both to build
        // that page and to address the result it hands back.
        ShadowActivity.IntentForResult make = shadowOf(edit).getNextStartedActivityForResult();
        assertEquals(HighlightEditActivity.class.getName(), make.intent.getComponent().getClassName());
        HighlightEditActivity highlight = Robolectric.buildActivity(HighlightEditActivity.class, make.intent).setup().get();
        assertFalse(highlight.isFinishing());
        // The visible cut button shows that the highlight editor opened on a logo cover.
        assertEquals(View.VISIBLE, highlight.findViewById(R.id.iv_to_cut).getVisibility());

        // the cut screen saved its logo as the newest one; the highlight editor closes with OK
        String logoDir = StoragePaths2.getInstance().getLogoDir();
        // A 20 by 20 red PNG named logo_image_1.png, and a recent list naming only that file, in
        // the layout the cut test above reads back.
        Bitmap logo = Bitmap.createBitmap(20, 20, Bitmap.Config.ARGB_8888);
        logo.eraseColor(Color.RED);
        FileUtil.saveBitmapPng(logo, logoDir + "logo_image_1.png");
        FileUtil.writeStringToFile(JSON.toJSONString(java.util.Collections.singletonList("logo_image_1.png")), logoDir + "recentUsedLogo.json");
        // Delivers RESULT_OK for the Make request with no data intent; the only new input the
        // editor can find is the files just written.
        shadowOf(edit).receiveResult(make.intent, Activity.RESULT_OK, null);
        // Polls until a sticker shows up in the page, running one main-looper task per round, for
        // up to 200 rounds.
        for (int i = 0; i < 200 && countLogos(edit.contentView) == 0; i++) {
            Thread.sleep(20);
            ShadowLooper.runMainLooperOneTask();
        }
        // Exactly one sticker: the returned logo is placed once.
        assertEquals(1, countLogos(edit.contentView));
    }
}
