package com.strange.androidlib.utils;

/**
 * The screen helpers of {@link com.strange.androidlib.util.ScreenUtil} under the package one
 * caller imports.
 */
public class ScreenUtil extends com.strange.androidlib.util.ScreenUtil {
}
