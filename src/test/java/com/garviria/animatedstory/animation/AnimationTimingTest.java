/*
 * Checks ViewAnimatorFactory and the ViewAnimator it returns against a real View in a Robolectric
 * activity. property() fixes every animator's window at 0.5 s plus 10 % of the duration up to 100
 * % of it. The factory turns that window and a duration in microseconds into startTime and
 * endTime. seekTo then drives the view property through the chosen timing function. A second
 * factory overload builds text animations from a name alone.
 */
package com.garviria.animatedstory.animation;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.view.View;

import com.garviria.animatedstory.animation.entity.AnimationProperty;
import com.garviria.animatedstory.animation.entity.ConstraintsUnit;
import com.garviria.animatedstory.animation.viewAnimator.OpacityAnimator;
import com.garviria.animatedstory.animation.viewAnimator.PositionAnimator;
import com.garviria.animatedstory.animation.viewAnimator.ScaleYAnimator;
import com.garviria.animatedstory.animation.viewAnimator.ViewAnimator;
import com.garviria.animatedstory.animation.viewAnimator.ViewAnimatorFactory;
import com.garviria.animatedstory.animation.viewAnimator.animtext.RainbowTextAnimation;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class AnimationTimingTest {

    /**
     * A time is built from a constant in seconds plus a fraction of the animation's duration.
     */
    private static ConstraintsUnit unit(float constant, float percentage) {
        ConstraintsUnit unit = new ConstraintsUnit();
        unit.constant = constant;
        unit.percentage = percentage;
        return unit;
    }

    private static AnimationProperty property(String type, Object from, Object to, String timing) {
        AnimationProperty property = new AnimationProperty();
        property.animationType = type;
        property.fromValue = from;
        property.toValue = to;
        property.timingFunction = timing;
        // starts at 0.5 s + 10 % of the duration, ends at 100 % of it
        property.startTime = unit(0.5f, 0.1f);
        property.endTime = unit(0f, 1f);
        return property;
    }

    /**
     * The view gets an activity context and a parent in a live window before any animator touches
     * it.
     */
    private View view() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        View view = new View(activity);
        activity.setContentView(view);
        return view;
    }

    @Test
    public void startAndEndComeFromConstantSecondsPlusAShareOfTheDuration() {
        View view = view();
        ViewAnimator animator = ViewAnimatorFactory.createAnimator(view, property("opacity", 0.0, 1.0, "Linear"), 5_000_000L, 1f);
        // 0.5 s is 500,000 µs, and 10 % of 5,000,000 is another 500,000, so start is 1,000,000;
        // end is 0 + 100 % = 5,000,000.
        assertEquals(1_000_000f, animator.startTime, 0.5f);
        assertEquals(5_000_000f, animator.endTime, 0.5f);

        // 500,000 is before the start, so alpha stays at the from value, 0.
        animator.seekTo(500_000);
        assertEquals(0f, view.getAlpha(), 1e-4f);
        // 3,000,000 is halfway from 1,000,000 to 5,000,000, so a linear curve gives 0.5.
        animator.seekTo(3_000_000);
        assertEquals(0.5f, view.getAlpha(), 1e-4f);
        // Past the end, progress is held at 1.
        animator.seekTo(6_000_000);
        assertEquals(1f, view.getAlpha(), 1e-4f);

        // a new duration moves the percentage part
        animator.setDuration(10_000_000L);
        // Only the share of the duration changes: 500,000 + 0.1 × 10,000,000 = 1,500,000.
        assertEquals(1_500_000f, animator.startTime, 0.5f);
    }

    @Test
    public void timingFunctionsShapeTheProgressAndUnknownNamesAreLinear() {
        View view = view();
        ViewAnimator sine = ViewAnimatorFactory.createAnimator(view, property("opacity", 0.0, 1.0, "EaseInEaseOut"), 5_000_000L, 1f);
        // The arguments are from, to and progress. The values match (1 − cos(πt)) / 2: 0.5 at the
        // middle and (1 − 0.809) / 2 ≈ 0.0955 at t = 0.2.
        assertEquals(0.5f, sine.timingFunction(0f, 1f, 0.5f), 1e-4f);
        assertEquals(0.0955f, sine.timingFunction(0f, 1f, 0.2f), 1e-3f);
        ViewAnimator cubic = ViewAnimatorFactory.createAnimator(view, property("opacity", 0.0, 1.0, "EaseOutCubic"), 5_000_000L, 1f);
        // The value matches 1 − (1 − t)³, giving 1 − 0.125 = 0.875 at t = 0.5.
        assertEquals(0.875f, cubic.timingFunction(0f, 1f, 0.5f), 1e-4f);
        ViewAnimator unknown = ViewAnimatorFactory.createAnimator(view, property("opacity", 0.0, 1.0, "Bounce"), 5_000_000L, 1f);
        // A name the factory does not know falls back to linear, so 0.25 stays 0.25.
        assertEquals(0.25f, unknown.timingFunction(0f, 1f, 0.25f), 1e-4f);
    }

    @Test
    public void theFactoryBuildsAnimatorsByTypeAndName() {
        View view = view();
        // The type string picks the class, with "{x,y}" strings as positions. An unknown type such
        // as "spin" gives null, and so does an unknown name passed to the name-only overload.
        assertTrue(ViewAnimatorFactory.createAnimator(view, property("opacity", 0.0, 1.0, null), 1_000_000L, 1f) instanceof OpacityAnimator);
        assertTrue(ViewAnimatorFactory.createAnimator(view, property("translate", "{0,0}", "{10,20}", null), 1_000_000L, 1f) instanceof PositionAnimator);
        assertTrue(ViewAnimatorFactory.createAnimator(view, property("scale.y", 0.0, 1.0, null), 1_000_000L, 1f) instanceof ScaleYAnimator);
        assertNull(ViewAnimatorFactory.createAnimator(view, property("spin", 0.0, 1.0, null), 1_000_000L, 1f));
        assertTrue(ViewAnimatorFactory.createAnimator(view, "RainbowText", 1_000_000L, 1f) instanceof RainbowTextAnimation);
        assertNull(ViewAnimatorFactory.createAnimator(view, "NoSuchText", 1_000_000L, 1f));
    }

    @Test
    public void positionMovesByTemplateUnitsTimesTheScale() {
        View view = view();
        // At 3,000,000 progress is 0.5, and the 0.5 scale halves again: x = 100 × 0.5 × 0.5 = 25,
        // y = −40 × 0.5 × 0.5 = −10.
        ViewAnimator animator = ViewAnimatorFactory.createAnimator(view, property("position", "{0,0}", "{100,-40}", "Linear"), 5_000_000L, 0.5f);
        animator.seekTo(3_000_000);
        assertEquals(25f, view.getTranslationX(), 1e-3f);
        assertEquals(-10f, view.getTranslationY(), 1e-3f);
        // Resetting returns the view to the from value, a zero translation.
        animator.resetInitial();
        assertEquals(0f, view.getTranslationX(), 1e-3f);
    }
}
