package com.garviria.animatedstory.fragment;

import static org.junit.Assert.assertEquals;

import androidx.fragment.app.FragmentActivity;
import androidx.recyclerview.widget.RecyclerView;

import com.garviria.instories.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class TemplatesFragmentTest {

    @Test
    public void theTemplatesListShowsEveryTemplateGroup() {
        FragmentActivity activity = Robolectric.buildActivity(FragmentActivity.class).setup().get();
        TemplatesFragment fragment = new TemplatesFragment();
        activity.getSupportFragmentManager().beginTransaction()
                .add(android.R.id.content, fragment).commitNow();

        RecyclerView list = fragment.getView().findViewById(R.id.home_recycle);
        // dynamic_assets/config/template.json holds the groups "Minimal" and "Trend"
        assertEquals(2, list.getAdapter().getItemCount());
    }
}
