/*
 * Builds a ViewAnimator for a view, passing the view, duration and delay to the base class with
 * null in place of the property.
 */
package app.player;

import android.view.View;

import com.garviria.animatedstory.animation.entity.AnimationProperty;
import com.garviria.animatedstory.animation.viewAnimator.ViewAnimator;

public class PropertyViewAnimator extends ViewAnimator {

    public PropertyViewAnimator(View t, AnimationProperty animationProperty, long duration, float delay) {
        super(t, null, duration, delay);
    }
}
