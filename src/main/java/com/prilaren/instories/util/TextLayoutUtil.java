package com.prilaren.instories.util;

/**
 * The text measuring helpers of {@link DisplayUtils} (createStaticLayout, getMaxLineWidth) under
 * the name the highlight editor uses.
 */
public class TextLayoutUtil extends DisplayUtils {
}
