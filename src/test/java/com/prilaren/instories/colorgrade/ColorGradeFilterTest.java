package com.prilaren.instories.colorgrade;

import static org.junit.Assert.assertArrayEquals;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.Arrays;

/**
 * The colour grade's curves as the editors set them from their curve panels: red, then green.
 */
@RunWith(RobolectricTestRunner.class)
public class ColorGradeFilterTest {

    @Test
    public void settingTheGreenCurveKeepsTheRedCurve() {
        ColorGradeFilter filter = new ColorGradeFilter();

        filter.setRedCurveValues(Arrays.asList(0.1f, 0.2f, 0.3f));
        filter.setGreenCurveValues(Arrays.asList(0.7f, 0.8f, 0.9f));

        assertArrayEquals(new float[]{0.1f, 0.2f, 0.3f}, filter.getRedCurveValues(), 0f);
        assertArrayEquals(new float[]{0.7f, 0.8f, 0.9f}, filter.getGreenCurveValues(), 0f);
    }
}
