/*
 * Drives PhotoFilterActivity with a 40 × 20 PNG written to the cache directory. One test turns the
 * photo and saves it, then reads the result intent and the saved file. Another swipes left on the
 * photo and checks which list item shows as selected. The last exercises FilterAdapter alone: a
 * repeated pick is reported once, and no pick is reported while it is processing.
 */
package com.garviria.animatedstory.gpuimage;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Looper;
import android.view.MotionEvent;
import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

import com.garviria.animatedstory.activity.PhotoFilterActivity;
import com.garviria.animatedstory.adapter.FilterAdapter;
import com.garviria.animatedstory.bean.Filter;
import com.garviria.instories.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class PhotoFilterRulesTest {

    @Test
    public void aTurnedPhotoIsSavedAndReturnedToTheEditor() throws Exception {
        File photo = new File(RuntimeEnvironment.getApplication().getCacheDir(), "photo.png");
        // 40 wide and 20 tall, so a quarter turn must yield a 20 × 40 image.
        Bitmap.createBitmap(40, 20, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, new FileOutputStream(photo));
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), PhotoFilterActivity.class);
        intent.putExtra("imagePath", photo.getPath());
        PhotoFilterActivity activity = Robolectric.buildActivity(PhotoFilterActivity.class, intent).setup().get();
        // filter.json holds four filters; the first, "Original", is the none button
        RecyclerView list = activity.findViewById(R.id.content_list);
        assertEquals(3, list.getAdapter().getItemCount());

        activity.findViewById(R.id.rotate_btn).performClick();
        activity.findViewById(R.id.done_btn).performClick();
        // Saving finishes off the main thread, so the loop polls at most 2 s and idles the looper
        // each time to run the posted result and finish.
        for (int i = 0; i < 100 && !activity.isFinishing(); i++) {
            Thread.sleep(20);
            shadowOf(Looper.getMainLooper()).idle();
        }

        assertEquals(Activity.RESULT_OK, shadowOf(activity).getResultCode());
        Intent result = shadowOf(activity).getResultIntent();
        // One rotate click gives 90. The default of −1 for "filterPos" shows that 0 was really
        // written.
        assertEquals(90, result.getIntExtra("rotaion", 0));
        assertEquals(0, result.getIntExtra("filterPos", -1));
        Bitmap saved = BitmapFactory.decodeFile(result.getStringExtra("resultPath"));
        // Width and height have swapped from 40 × 20.
        assertEquals(20, saved.getWidth());
        assertEquals(40, saved.getHeight());
    }

    @Test
    public void aLeftSwipeFromNoFilterPicksTheFirstFilter() throws Exception {
        File photo = new File(RuntimeEnvironment.getApplication().getCacheDir(), "photo.png");
        Bitmap.createBitmap(40, 20, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, new FileOutputStream(photo));
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), PhotoFilterActivity.class);
        intent.putExtra("imagePath", photo.getPath());
        PhotoFilterActivity activity = Robolectric.buildActivity(PhotoFilterActivity.class, intent).setup().get();
        View content = activity.findViewById(R.id.content_view);
        // Down at x = 400, move to 300, up at 200: a 200-pixel leftward drag over 20 ms.
        content.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 400, 300, 0));
        content.dispatchTouchEvent(MotionEvent.obtain(0, 10, MotionEvent.ACTION_MOVE, 300, 300, 0));
        content.dispatchTouchEvent(MotionEvent.obtain(0, 20, MotionEvent.ACTION_UP, 200, 300, 0));
        shadowOf(Looper.getMainLooper()).idle();

        RecyclerView list = activity.findViewById(R.id.content_list);
        // Only the first list item shows its selection mark after the swipe.
        assertEquals(View.VISIBLE, list.findViewHolderForAdapterPosition(0).itemView.findViewById(R.id.select_shadow).getVisibility());
        assertEquals(View.INVISIBLE, list.findViewHolderForAdapterPosition(1).itemView.findViewById(R.id.select_shadow).getVisibility());
    }

    @Test
    public void aSelectedFilterIsReportedOnceAndNotWhileProcessing() {
        List<Filter> filters = new ArrayList<>(Arrays.asList(new Filter(), new Filter(), new Filter()));
        // The second and third constructor arguments are null and 0; the test uses only the filter
        // list, the listener and the selection.
        FilterAdapter adapter = new FilterAdapter(RuntimeEnvironment.getApplication(), null, 0, filters);
        List<Integer> picked = new ArrayList<>();
        adapter.setOnItemClickListener(picked::add);

        adapter.setSelectedPosition(2);
        // The position is unchanged, so the second call reports nothing.
        adapter.setSelectedPosition(2);
        assertEquals(Arrays.asList(2), picked);

        adapter.setProcessing(true);
        // While processing is set, a new pick is not reported.
        adapter.setSelectedPosition(1);
        assertEquals(Arrays.asList(2), picked);
    }
}
