package com.garviria.animatedstory.common;

import android.view.Surface;

/**
 * A window surface of an EglCore: the project's colorgrade EglSurface under this package's name.
 */
public class EglSurface extends com.prilaren.instories.colorgrade.EglSurface {
    public EglSurface(EglCore eglCore, Surface surface, boolean releaseSurface) {
        super(eglCore, surface, releaseSurface);
    }
}
