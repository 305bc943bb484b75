/*
 * Decoder contract for reading parts of an image: init opens a Uri and returns a Point,
 * decodeRegion decodes a rectangle at a given sample value, and isReady and recycle report and
 * release the decoder's state.
 */
package com.prilaren.instories.mediaselector.widget.longimage;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Point;
import android.graphics.Rect;
import android.net.Uri;

public interface ImageRegionDecoder {
    Point init(Context context, Uri uri) throws Exception;

    Bitmap decodeRegion(Rect rect, int sample);

    boolean isReady();

    void recycle();
}
