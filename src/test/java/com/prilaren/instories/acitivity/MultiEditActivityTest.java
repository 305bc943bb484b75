/*
 * Drives the quick-edit screen under Robolectric by calling its onChange with LocalMedia items, as
 * the photo grid would, then clicking rows of its template strip and the edit button. Each edit
 * click starts EditActivity for a result. The tests read that intent from the shadow and check its
 * type, frame index and template id against TemplateManager's frames lists, where index 1 holds
 * the two-photo templates. Some tests build the editor from the intent to check its frames. The
 * More test feeds a chosen id back through receiveResult, reads it from user_frame_num.json in the
 * files directory, and then removes it from the shared in-memory model.
 */
package com.prilaren.instories.acitivity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;

import com.prilaren.instories.R;
import com.prilaren.instories.manager.SelectedMedia;
import com.prilaren.instories.manager.TemplateManager;
import com.prilaren.instories.mediaselector.entity.LocalMedia;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.Arrays;

/** Quick edit: photos chosen in the grid pick the templates with as many frames; edit opens the editor. */
@RunWith(RobolectricTestRunner.class)
public class MultiEditActivityTest {

    @Test
    public void twoChosenPhotosOpenTheEditorOnATwoFrameTemplate() {
        MultiEditActivity activity = Robolectric.buildActivity(MultiEditActivity.class).setup().get();

        // the grid reports the chosen photos
        activity.onChange(new ArrayList<>(Arrays.asList(
                new LocalMedia("/sdcard/a.jpg", 0, 1, "image/jpeg"), new LocalMedia("/sdcard/b.jpg", 0, 1, "image/jpeg"))));
        activity.findViewById(R.id.edit_btn).performClick();

        // The editor is started for a result, so the intent is taken from the for-result queue.
        Intent opened = shadowOf(activity).getNextStartedActivityForResult().intent;
        assertEquals(EditActivity.class.getName(), opened.getComponent().getClassName());
        assertEquals(EditActivity.TYPE_MULTI_EDIT, opened.getIntExtra("type", -1));
        // The frame extra is the photo count minus one: two photos give 1.
        assertEquals(1, opened.getIntExtra("frame", -1));
        // the first template of the two-photo list, or the featured one put before it
        int templateId = opened.getIntExtra("templateId", -1);
        assertTrue(TemplateManager.getInstance().getFramesModel().frames.get(1).get(0) == templateId
                || TemplateManager.getInstance().getFeaturesModel().features.get(1).contains(templateId));
        // The SelectedMedia singleton holds both chosen photos when the editor opens.
        assertEquals(2, SelectedMedia.getInstance().getSelected().size());
    }

    @Test
    public void templateListOfTwoPhotosLaysOutAndTheTappedTemplateOpens() {
        // Made visible so the strip can be measured and laid out.
        MultiEditActivity activity = Robolectric.buildActivity(MultiEditActivity.class).setup().visible().get();
        activity.onChange(new ArrayList<>(Arrays.asList(
                new LocalMedia("/sdcard/a.jpg", 0, 1, "image/jpeg"), new LocalMedia("/sdcard/b.jpg", 0, 1, "image/jpeg"))));
        HomeTestSupport.layout(activity);

        // the strip: More, the templates, add, Manage; the last template is tapped
        androidx.recyclerview.widget.RecyclerView strip = activity.findViewById(R.id.content_recyclerview);
        // With n templates the strip has n + 3 items, so the last template sits 3 before the end:
        // 5 templates give 8 items, and the last template is at 5.
        int last = strip.getAdapter().getItemCount() - 3;
        // Scrolls first and lays out again, so the target row has a view holder.
        strip.scrollToPosition(last);
        HomeTestSupport.layout(activity);
        strip.findViewHolderForAdapterPosition(last).itemView.performClick();
        activity.findViewById(R.id.edit_btn).performClick();

        Intent opened = shadowOf(activity).getNextStartedActivityForResult().intent;
        java.util.List<Integer> twoFrames = TemplateManager.getInstance().getFramesModel().frames.get(1);
        // The tapped row is the last of the two-frame list, so the strip follows that list's
        // order.
        assertEquals(twoFrames.get(twoFrames.size() - 1), (Integer) opened.getIntExtra("templateId", -1));
        // The editor opens on that template without finishing at once.
        assertTrue(!Robolectric.buildActivity(EditActivity.class, opened).setup().get().isFinishing());
    }

    @Test
    public void threeChosenPhotosOfferOnlyThreeFrameTemplatesThatTakeEveryPhoto() {
        MultiEditActivity activity = Robolectric.buildActivity(MultiEditActivity.class).setup().visible().get();
        java.util.List<LocalMedia> photos = new ArrayList<>(Arrays.asList(new LocalMedia("/sdcard/a.jpg", 0, 1, "image/jpeg"),
                new LocalMedia("/sdcard/b.jpg", 0, 1, "image/jpeg"), new LocalMedia("/sdcard/c.jpg", 0, 1, "image/jpeg")));
        activity.onChange(photos);
        HomeTestSupport.layout(activity);

        // every template of the strip (between More and add, Manage) opens with a photo in each of its frames
        androidx.recyclerview.widget.RecyclerView strip = activity.findViewById(R.id.content_recyclerview);
        int count = strip.getAdapter().getItemCount();
        assertTrue(count > 3);
        // Positions 1 through count - 3 are templates; 0 is More, and the last two are add and
        // Manage.
        for (int position = 1; position < count - 2; position++) {
            strip.scrollToPosition(position);
            HomeTestSupport.layout(activity);
            strip.findViewHolderForAdapterPosition(position).itemView.performClick();
            activity.findViewById(R.id.edit_btn).performClick();
            // Each round starts one editor and takes its intent off the queue, so the next round
            // reads its own intent.
            EditActivity editor = Robolectric.buildActivity(EditActivity.class,
                    shadowOf(activity).getNextStartedActivityForResult().intent).setup().get();
            java.util.List<com.prilaren.instories.widget.ImageEditView> frames =
                    HomeTestSupport.<com.prilaren.instories.widget.CompositionView>findView(editor.contentView,
                            v -> v instanceof com.prilaren.instories.widget.CompositionView).getImageEditViews();
            assertEquals(3, frames.size());
            // The third frame holds the third photo, so the photos keep the order they were chosen
            // in.
            assertEquals("/sdcard/c.jpg", frames.get(2).getMediaElement().srcImage);
        }

        // no template has four frames: a fourth photo leaves the strip as it is
        photos.add(new LocalMedia("/sdcard/d.jpg", 0, 1, "image/jpeg"));
        // The same list object, now holding four photos.
        activity.onChange(photos);
        assertEquals(count, strip.getAdapter().getItemCount());
    }

    @Test
    public void templateChosenFromMoreIsKeptInTheFrameListFile() throws Exception {
        MultiEditActivity activity = Robolectric.buildActivity(MultiEditActivity.class).setup().get();
        activity.onChange(new ArrayList<>(Arrays.asList(
                new LocalMedia("/sdcard/a.jpg", 0, 1, "image/jpeg"), new LocalMedia("/sdcard/b.jpg", 0, 1, "image/jpeg"))));
        // An id chosen by the test, to be found again in the saved file.
        int chosen = 9876;

        // More opens template selection for a result.
        activity.onMoreClick();
        Intent request = shadowOf(activity).getNextStartedActivityForResult().intent;
        assertEquals(TemplateSelectActivity2.class.getName(), request.getComponent().getClassName());
        // Returns RESULT_OK with the chosen id under selectId, as the selection screen would.
        shadowOf(activity).receiveResult(request, android.app.Activity.RESULT_OK, new Intent().putExtra("selectId", chosen));

        java.io.File saved = new java.io.File(activity.getFilesDir(), "user_frame_num.json");
        com.prilaren.instories.configmodel.FramesModel model = com.alibaba.fastjson.JSON.parseObject(
                com.prilaren.instories.util.FileUtil.readFileAsString(saved.getPath()), com.prilaren.instories.configmodel.FramesModel.class);
        // The chosen id is saved at the head of the two-frame list.
        assertEquals(chosen, (int) model.frames.get(1).get(0));
        // Removes the id from the shared in-memory model so later tests see the list as it was;
        // the saved file is left as it is.
        TemplateManager.getInstance().getFramesModel().frames.get(1).remove(Integer.valueOf(chosen));
    }
}
