package app.common.core.util;

import android.content.Context;
import android.media.MediaMetadataRetriever;
import android.net.Uri;
import android.util.Log;

/**
 * Title and artist tags of an audio file picked by the user; null when the file has no such tag
 * or cannot be read.
 */
public class MediaInfoUtil {

    public static String getTitle(Context context, Uri uri) {
        return readTag(context, uri, MediaMetadataRetriever.METADATA_KEY_TITLE);
    }

    public static String getArtist(Context context, Uri uri) {
        return readTag(context, uri, MediaMetadataRetriever.METADATA_KEY_ARTIST);
    }

    private static String readTag(Context context, Uri uri, int key) {
        MediaMetadataRetriever retriever = new MediaMetadataRetriever();
        try {
            retriever.setDataSource(context, uri);
            return retriever.extractMetadata(key);
        } catch (RuntimeException e) {
            Log.w("MediaInfoUtil", "cannot read " + uri, e);
            return null;
        } finally {
            try {
                retriever.release();
            } catch (Exception ignored) {
            }
        }
    }
}
