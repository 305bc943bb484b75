package com.garviria.animatedstory.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.graphics.Canvas;
import android.graphics.Paint;

import androidx.viewpager.widget.ViewPager;

import com.garviria.animatedstory.animation.viewAnimator.ViewAnimator;
import com.garviria.animatedstory.animation.viewAnimator.animtext.DropTextAnimation;
import com.garviria.animatedstory.attachment.entity.SoundAttachment;
import com.garviria.animatedstory.attachment.entity.TextSticker;
import com.garviria.animatedstory.bean.SoundConfig;
import com.garviria.animatedstory.common.MediaExporter;
import com.garviria.animatedstory.view.TextStickView;
import com.garviria.instories.R;
import com.prilaren.instories.acitivity.MainActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.List;

import app.cache.EditorState;

@RunWith(RobolectricTestRunner.class)
public class EditActivityTest {

    private EditActivity open(String templateId) {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), EditActivity.class);
        intent.putExtra("storyName", templateId);
        intent.putExtra("group", "Minimal");
        intent.putExtra("formWork", false);
        return Robolectric.buildActivity(EditActivity.class, intent).setup().get();
    }

    private TextSticker firstText(EditActivity activity) {
        return (TextSticker) activity.getStickerLayer().getStickers().valueAt(0);
    }

    @Test
    public void opensTheTemplateWithItsPagesAndTexts() {
        EditActivity activity = open("405");

        ViewPager pages = activity.findViewById(R.id.pages_pager);
        assertEquals(2, pages.getAdapter().getCount());
        assertEquals(2, activity.getStickerLayer().getStickers().size());
        assertSame(activity, EditorState.getInstance().project);
        assertEquals(6_000_000L, activity.getDuration());
        // times come from the template's autoTime: 0.2 s to 3 s
        TextSticker hello = firstText(activity);
        assertEquals(200_000L, hello.getBeginTime());
        assertEquals(3_000_000L, hello.getEndTime());
    }

    @Test
    public void aChosenTextAnimationIsAppliedAndItsFramesMove() {
        EditActivity activity = open("406");
        TextSticker text = firstText(activity);
        text.textAnimation.animationClass = "DropText";
        activity.getStickerLayer().updateStickerAniamtion(text);

        ViewAnimator[] animators = activity.getStickerLayer().getViewAnimators(text.id);
        assertTrue(animators[0] instanceof DropTextAnimation);
        TextStickView view = activity.getStickerLayer().getStickerView(text.id).getContentView();
        animators[0].seekTo(100_000);
        List<Float> early = drawnBaselines(view);
        animators[0].seekTo(3_000_000);
        List<Float> late = drawnBaselines(view);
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

        activity.onMusicSelect(config);

        SoundAttachment sound = activity.getProject().soundAttachment;
        assertNotNull(sound);
        assertSame(sound, EditorState.getInstance().soundAttachment);
        assertTrue(sound.filepath.endsWith("beat.m4a"));
        assertEquals(0, sound.getBeginTime());
        // the music is shorter than the 6 s story, so it lasts as long as the music
        assertEquals(3_500_000L, sound.getDuration());
        activity.onNoneMusicClick();
        assertEquals(null, activity.getProject().soundAttachment);
    }

    @Test
    public void aFinishedExportShowsTheVideoOverTheHomeScreen() {
        EditActivity activity = open("406");
        activity.onExportFinished(MediaExporter.STATE_FINISHED, "/videos/story.mp4");
        // the last started comes first: the saved video over the home screen
        Intent saved = shadowOf(activity).getNextStartedActivity();
        assertEquals(SaveActivity.class.getName(), saved.getComponent().getClassName());
        assertEquals("/videos/story.mp4", saved.getStringExtra("path"));
        Intent home = shadowOf(activity).getNextStartedActivity();
        assertEquals(MainActivity.class.getName(), home.getComponent().getClassName());
        assertTrue(home.getBooleanExtra("hasSave", false));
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

        timeline.findViewById(R.id.btn_video_close).performClick();
        assertEquals(6_000_000L, activity.getDuration());
        assertEquals(3_000_000L, firstText(activity).getEndTime());
        assertTrue(timeline.isFinishing());
    }

    @Test
    public void thePageShownFollowsThePagesStartTimes() {
        EditActivity activity = open("405");
        assertEquals(0, activity.pageAt(2_900_000));
        assertEquals(1, activity.pageAt(3_000_000));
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
