/*
 * Builds a MediaAdapter over an album of three media items and marks the third as the only
 * selection. It then lays out the RecyclerView at 1080 by 1920 so that every cell is bound. The
 * unselected first cell must hide its badge, while the selected third cell shows a badge numbered
 * 1, its place in the selection list. The media paths point at files in the cache directory that
 * the test never creates.
 */
package com.prilaren.instories.phonemedia;

import static org.junit.Assert.assertEquals;

import android.app.Activity;
import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.prilaren.instories.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.List;

/**
 * One album's grid: a cell per media item, the selected ones numbered in selection order.
 */
@RunWith(RobolectricTestRunner.class)
public class MediaAdapterTest {

    @Test
    public void gridShowsTheAlbumWithTheSelectionNumbered() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        PhoneMediaAlbum album = new PhoneMediaAlbum();
        for (int i = 0; i < 3; i++) {
            PhoneMedia media = new PhoneMedia();
            media.uri = activity.getCacheDir() + "/p" + i + ".jpg";
            album.media.add(media);
        }
        List<PhoneMedia> selected = new ArrayList<>();
        // The badge number follows the selection list's order: this item sits at index 0, so its
        // badge is expected to read "1".
        selected.add(album.media.get(2));

        MediaAdapter adapter = new MediaAdapter();
        RecyclerView grid = new RecyclerView(activity);
        // The grid takes its layout manager from the adapter.
        grid.setLayoutManager(adapter.createLayoutManager(activity));
        adapter.setAlbum(album);
        // Selection indexes are set before the adapter is attached to the grid.
        adapter.updateSelectionIndexes(selected);
        grid.setAdapter(adapter);
        activity.setContentView(grid);
        // An explicit measure and layout at 1080 by 1920 makes the RecyclerView create and bind
        // its cells within the test.
        grid.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(1920, View.MeasureSpec.EXACTLY));
        grid.layout(0, 0, 1080, 1920);

        // All three cells fit on screen, so each one is a child of the grid.
        assertEquals(3, grid.getChildCount());
        assertEquals(View.INVISIBLE, grid.getChildAt(0).findViewById(R.id.badge).getVisibility());
        assertEquals(View.VISIBLE, grid.getChildAt(2).findViewById(R.id.badge).getVisibility());
        assertEquals("1", ((TextView) grid.getChildAt(2).findViewById(R.id.number_text)).getText().toString());
    }
}
