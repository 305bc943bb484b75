/*
 * Decodes a whole image from a Uri into a Bitmap, with a Context supplied.
 */
package com.prilaren.instories.mediaselector.widget.longimage;

import android.content.Context;
import android.graphics.Bitmap;
import android.net.Uri;

public interface ImageDecoder {

    Bitmap decode(Context context, Uri uri) throws Exception;

}
