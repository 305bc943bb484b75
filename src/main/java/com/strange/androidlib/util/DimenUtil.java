package com.strange.androidlib.util;

import com.prilaren.instories.util.DisplayUtils;

/**
 * Dimension conversions of {@link DisplayUtils} under the name one caller imports.
 */
public class DimenUtil extends DisplayUtils {
}
