package com.garviria.animatedstory.common;

import android.opengl.EGLContext;

import com.prilaren.instories.colorgrade.EglContext;

/**
 * The EGL display and context of the animated-story renderers: the project's EglContext under the
 * name this package uses (flags as EglContext's, 1 = recordable).
 */
public class EglCore extends EglContext {
    public EglCore(EGLContext sharedContext, int flags) {
        super(sharedContext, flags);
    }
}
