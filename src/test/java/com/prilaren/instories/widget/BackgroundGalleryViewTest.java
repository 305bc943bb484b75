/*
 * Checks the gallery background panel against media rows that FakeMediaStoreProvider inserts. Each
 * test seeds the media store, builds the panel in a Robolectric activity and polls the main looper
 * until the grid has at least two child cells. One test taps the second cell. It expects exactly
 * one path passed to onGallerySelect, naming a file that exists, and the cell's selection mask to
 * be visible. The other test makes the media rows 1000 by 300 and expects the second cell to show
 * its long-chart label.
 */
package com.prilaren.instories.widget;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.ComponentName;
import android.content.ContentValues;
import android.net.Uri;
import android.provider.MediaStore;
import android.view.View;

import androidx.appcompat.app.AppCompatActivity;
import androidx.recyclerview.widget.RecyclerView;

import com.prilaren.instories.R;
import com.prilaren.instories.mediaselector.FakeMediaStoreProvider;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

/**
 * The editor's gallery background panel: a tapped photo of the device is copied and handed on,
 * and its cell shows as selected.
 */
@RunWith(RobolectricTestRunner.class)
public class BackgroundGalleryViewTest {

    @Test
    public void tappedPhotoBecomesTheBackground() throws Exception {
        FakeMediaStoreProvider.insertDeviceMedia(RuntimeEnvironment.getApplication());
        AppCompatActivity activity = Robolectric.buildActivity(AppCompatActivity.class).setup().get();
        BackgroundGalleryView view = new BackgroundGalleryView(activity);
        List<String> picked = new ArrayList<>();
        // Only onGallerySelect records anything; taking a photo is not exercised here.
        view.setCallback(new BackgroundGalleryView.Callback() {
            @Override
            public void onTakePhoto(ComponentName c, Uri u, String p) {
            }

            @Override
            public void onGallerySelect(String path) {
                picked.add(path);
            }
        });
        activity.setContentView(view);
        RecyclerView grid = view.getRvGallery();
        // Up to 200 rounds of 20 ms; at least two children are needed because both tests use the
        // cell at index 1.
        for (int i = 0; i < 200 && grid.getChildCount() < 2; i++) {
            Thread.sleep(20);
            ShadowLooper.idleMainLooper();
        }

        View cell = grid.getChildAt(1);
        cell.performClick();
        // Idles the main looper once more so work posted by the click runs before the assertions.
        ShadowLooper.idleMainLooper();

        assertEquals(1, picked.size());
        // Only the file's existence is checked, not where the copy was placed.
        assertTrue(new File(picked.get(0)).exists());
        assertEquals(View.VISIBLE, cell.findViewById(R.id.select_mask).getVisibility());
    }

    @Test
    public void aWidePhotoIsMarkedAsALongChart() throws Exception {
        FakeMediaStoreProvider.insertDeviceMedia(RuntimeEnvironment.getApplication());
        ContentValues wide = new ContentValues();
        wide.put(MediaStore.MediaColumns.WIDTH, 1000);
        wide.put(MediaStore.MediaColumns.HEIGHT, 300);
        // With a null selection the update is aimed at every row under the external files URI, so
        // each seeded item becomes 1000 wide and 300 high, a width-to-height ratio of about 3.3.
        RuntimeEnvironment.getApplication().getContentResolver()
                .update(MediaStore.Files.getContentUri("external"), wide, null, null);
        AppCompatActivity activity = Robolectric.buildActivity(AppCompatActivity.class).setup().get();
        BackgroundGalleryView view = new BackgroundGalleryView(activity);
        activity.setContentView(view);
        RecyclerView grid = view.getRvGallery();
        for (int i = 0; i < 200 && grid.getChildCount() < 2; i++) {
            Thread.sleep(20);
            ShadowLooper.idleMainLooper();
        }

        // The long-chart label is read from the same second cell the polling loop waited for.
        assertEquals(View.VISIBLE, grid.getChildAt(1).findViewById(R.id.tv_long_chart).getVisibility());
    }
}
