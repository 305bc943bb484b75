/*
 * Font delegate for Lottie that ignores the requested font name and always returns TypefaceCache's
 * default typeface.
 */
package com.garviria.animatedstory.activity;

import android.graphics.Typeface;

import com.airbnb.lottie.FontAssetDelegate;

import app.util.TypefaceCache;

class EditFontDelegate extends FontAssetDelegate {
	final EditActivity.EditActivityCallback owner;

	EditFontDelegate(EditActivity.EditActivityCallback owner) {
		this.owner = owner;
	}

	@Override
	public Typeface fetchFont(String fontName) {
		return TypefaceCache.getInstance().getDefaultTypeface();
	}
}
