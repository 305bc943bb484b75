/*
 * A static wrapper over AnimationUtils.loadAnimation, which throws when the resource id is not an
 * animation.
 */
package com.prilaren.instories.mediaselector.anim;

import android.content.Context;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;

/**
 * Loads the picker's view animations.
 */
public class AnimationHelper {

    public static Animation loadAnimation(Context context, int animRes) {
        return AnimationUtils.loadAnimation(context, animRes);
    }
}
