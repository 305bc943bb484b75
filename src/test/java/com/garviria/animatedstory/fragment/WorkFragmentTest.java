/*
 * Writes project files into WorkManager's works directory and hosts WorkFragment over them. The
 * first test checks that only files named by their creation time count as works, and that the
 * empty-list text is hidden. The second selects and deletes the one work and waits for the delete
 * to finish off the main thread. It then removes the fragment before the queued list refresh runs,
 * which must not throw.
 */
package com.garviria.animatedstory.fragment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import android.view.View;

import androidx.fragment.app.FragmentActivity;
import androidx.recyclerview.widget.RecyclerView;

import com.garviria.instories.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLooper;

import java.io.File;
import java.io.FileWriter;
import java.io.IOException;

import app.work.WorkManager;

@RunWith(RobolectricTestRunner.class)
public class WorkFragmentTest {

    @Test
    public void theWorksListShowsTheSavedWorksOnly() throws IOException {
        // Both tests write into the directory of the shared WorkManager singleton.
        File dir = WorkManager.getInstance().worksDir;
        dir.mkdirs();
        // "editing_tmp.pjt" has the same extension as the works but is not counted.
        for (String name : new String[]{"1700000000000.pjt", "1700000000001.pjt", "editing_tmp.pjt"}) {
            try (FileWriter writer = new FileWriter(new File(dir, name))) {
                writer.write("{}");
            }
        }
        FragmentActivity activity = Robolectric.buildActivity(FragmentActivity.class).setup().get();
        WorkFragment fragment = new WorkFragment();
        activity.getSupportFragmentManager().beginTransaction()
                .add(android.R.id.content, fragment).commitNow();

        RecyclerView list = fragment.getView().findViewById(R.id.recycle_work);
        // only files named by their creation time are works
        assertEquals(2, list.getAdapter().getItemCount());
        // The list is not empty, so the empty text is gone.
        assertEquals(View.GONE, fragment.getView().findViewById(R.id.tv_empty).getVisibility());
    }

    @Test
    public void leavingTheWorksWhileTheyAreDeletedKeepsTheAppRunning() throws Exception {
        File dir = WorkManager.getInstance().worksDir;
        dir.mkdirs();
        File work = new File(dir, "1700000000000.pjt");
        try (FileWriter writer = new FileWriter(work)) {
            writer.write("{}");
        }
        FragmentActivity activity = Robolectric.buildActivity(FragmentActivity.class).setup().get();
        WorkFragment fragment = new WorkFragment();
        activity.getSupportFragmentManager().beginTransaction()
                .add(android.R.id.content, fragment).commitNow();
        // Lets the list load and bind its rows, so child 0 exists for the click below.
        ShadowLooper.idleMainLooper();
        // what the delete buttons' clicks call
        fragment.onShowDeleteClick();
        ((RecyclerView) fragment.getView().findViewById(R.id.recycle_work)).getChildAt(0).performClick();
        fragment.onDeleteClick();
        // The delete runs off the main thread: poll at most 100 × 20 ms = 2 s for the file to
        // vanish.
        for (int i = 0; i < 100 && work.exists(); i++) {
            Thread.sleep(20);
        }
        // Extra time for the background task to post its refresh to the main looper before the
        // fragment goes.
        Thread.sleep(100);
        // the screen goes before the list is refreshed on the main thread
        activity.getSupportFragmentManager().beginTransaction().remove(fragment).commitNow();
        // The refresh posted by the delete now runs against a fragment with no view.
        ShadowLooper.idleMainLooper();
        assertFalse(work.exists());
    }
}
