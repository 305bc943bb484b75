/*
 * Builds AddEditCardActivity from a plain intent and polls, up to 200 times at 20 ms, until
 * select_list has an adapter with rows. It then lays the list out at 1080 x 1920 so that position
 * 0 has a holder to click. The click must finish the activity with RESULT_OK and a result intent
 * that names EditMultiCardActivity and carries a positive selectTemplateId.
 */
package com.prilaren.instories.acitivity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;

import androidx.recyclerview.widget.RecyclerView;

import com.prilaren.instories.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;

/**
 * Adding a card as the multi-card editor opens it: choosing a template hands it back to the
 * multi-card editor.
 */
@RunWith(RobolectricTestRunner.class)
public class AddEditCardActivityTest {

    @Test
    public void choosingATemplateReturnsItToTheMultiCardEditor() throws Exception {
        AddEditCardActivity activity = Robolectric.buildActivity(AddEditCardActivity.class,
                new Intent(RuntimeEnvironment.getApplication(), AddEditCardActivity.class)).setup().get();
        RecyclerView list = activity.findViewById(R.id.select_list);
        // The adapter can be unset or empty while templates load, so both cases are checked in
        // each round.
        for (int i = 0; i < 200 && (list.getAdapter() == null || list.getAdapter().getItemCount() == 0); i++) {
            Thread.sleep(20);
            ShadowLooper.idleMainLooper();
        }
        assertTrue(list.getAdapter().getItemCount() > 0);
        // The plain numbers carry no mode bits, so they measure as UNSPECIFIED with sizes 1080 and
        // 1920.
        list.measure(1080, 1920);
        list.layout(0, 0, 1080, 1920);

        list.findViewHolderForAdapterPosition(0).itemView.performClick();
        // Finishing can follow posted work, so it is polled the same way.
        for (int i = 0; i < 200 && !activity.isFinishing(); i++) {
            Thread.sleep(20);
            ShadowLooper.idleMainLooper();
        }

        assertTrue(activity.isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(activity).getResultCode());
        Intent result = shadowOf(activity).getResultIntent();
        assertEquals(EditMultiCardActivity.class.getName(), result.getComponent().getClassName());
        assertTrue(result.getIntExtra("selectTemplateId", 0) > 0);
    }
}
