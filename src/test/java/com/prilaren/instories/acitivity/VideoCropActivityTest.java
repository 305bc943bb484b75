/*
 * Shows that the video trim page refuses a 3840 by 2160 video. An empty file in the cache dir
 * gives a real path. Robolectric's metadata retriever shadow is told that path's width, height and
 * duration. The page is opened with that path and a count of one. After the main looper runs, the
 * latest dialog must be a ResolutionLimitDialog. The page stays open until the dialog's button is
 * tapped.
 */
package com.prilaren.instories.acitivity;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Dialog;
import android.content.Intent;
import android.media.MediaMetadataRetriever;

import com.prilaren.instories.R;
import com.prilaren.instories.dialog.ResolutionLimitDialog;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowMediaMetadataRetriever;
import org.robolectric.shadows.util.DataSource;

import java.io.File;
import java.util.concurrent.TimeUnit;

/** The video trim page refuses videos larger than 1920 px on a side. */
@RunWith(RobolectricTestRunner.class)
public class VideoCropActivityTest {

    @Test
    public void videoOverTheResolutionLimitIsRefusedAndThePageCloses() throws Exception {
        File video = new File(RuntimeEnvironment.getApplication().getCacheDir(), "big.mp4");
        // createNewFile returns false when the file is left over from an earlier run, so either
        // outcome is accepted as long as the file is there.
        assertTrue(video.createNewFile() || video.exists());
        // The shadow keys its metadata by data source, so the page must read the same path that is
        // put into the intent.
        DataSource source = DataSource.toDataSource(video.getPath());
        // Both sides exceed the limit named in the class comment: 3840 and 2160 are each above
        // 1920.
        ShadowMediaMetadataRetriever.addMetadata(source, MediaMetadataRetriever.METADATA_KEY_VIDEO_WIDTH, "3840");
        ShadowMediaMetadataRetriever.addMetadata(source, MediaMetadataRetriever.METADATA_KEY_VIDEO_HEIGHT, "2160");
        // 5000 is milliseconds, a five-second clip, so only resolution can cause the refusal.
        ShadowMediaMetadataRetriever.addMetadata(source, MediaMetadataRetriever.METADATA_KEY_DURATION, "5000");
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), VideoCropActivity.class);
        intent.putExtra("videoCount", 1);
        intent.putExtra("videoPath", video.getPath());

        VideoCropActivity activity = Robolectric.buildActivity(VideoCropActivity.class, intent).setup().get();
        // 300 ms of main-looper time lets the page's posted or delayed work run, which is where
        // the dialog appears.
        ShadowLooper.idleMainLooper(300, TimeUnit.MILLISECONDS);

        Dialog dialog = ShadowDialog.getLatestDialog();
        assertTrue(dialog instanceof ResolutionLimitDialog);
        // Showing the dialog alone must not close the page.
        assertFalse(activity.isFinishing());
        dialog.findViewById(R.id.save_btn).performClick();
        assertTrue(activity.isFinishing());
    }
}
