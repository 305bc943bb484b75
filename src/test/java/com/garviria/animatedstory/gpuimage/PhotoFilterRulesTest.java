package com.garviria.animatedstory.gpuimage;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;

import com.garviria.animatedstory.adapter.FilterAdapter;
import com.garviria.animatedstory.bean.Filter;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class PhotoFilterRulesTest {

    @Test
    public void rotationsAreReadModulo360AndTurnTheTextureCorners() {
        assertEquals(RotationMode.ROTATION_90, RotationMode.fromInt(450));
        assertEquals(RotationMode.ROTATION_270, RotationMode.fromInt(-90));
        assertEquals(RotationMode.NORMAL, RotationMode.fromInt(45));
        // a quarter turn clockwise: bottom-left shows what was the bottom-right corner
        assertArrayEquals(new float[]{1f, 1f, 1f, 0f, 0f, 1f, 0f, 0f}, RotationMode.ROTATION_90.textureCoordinates(), 0f);
        float[] full = RotationMode.NORMAL.textureCoordinates();
        float[] turned = full;
        for (int i = 0; i < 4; i++) {
            turned = new float[]{turned[2], turned[3], turned[6], turned[7], turned[0], turned[1], turned[4], turned[5]};
        }
        assertArrayEquals(full, turned, 0f);
    }

    @Test
    public void aSelectedFilterIsReportedOnceAndNotWhileProcessing() {
        List<Filter> filters = new ArrayList<>(Arrays.asList(new Filter(), new Filter(), new Filter()));
        FilterAdapter adapter = new FilterAdapter(RuntimeEnvironment.getApplication(), null, 0, filters);
        List<Integer> picked = new ArrayList<>();
        adapter.setOnItemClickListener(picked::add);

        adapter.setSelectedPosition(2);
        adapter.setSelectedPosition(2);
        assertEquals(Arrays.asList(2), picked);

        adapter.setProcessing(true);
        adapter.setSelectedPosition(1);
        assertEquals(Arrays.asList(2), picked);
    }
}
