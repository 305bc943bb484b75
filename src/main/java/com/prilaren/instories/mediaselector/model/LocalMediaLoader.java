/*
 * Queries the MediaStore files table once per load for the configured media kind, newest first,
 * and turns each row into a LocalMedia grouped by its parent directory. loadAllMedia runs
 * queryFolders on a new thread and posts the result to the main looper; queryFolders can also be
 * called directly, and then it blocks the caller. selection picks the rows, durationAllowed drops
 * rows of kind 2 outside the length limits, and the result is the all-media album followed by the
 * directory albums sorted by item count.
 */
package com.prilaren.instories.mediaselector.model;

import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.os.Handler;
import android.os.Looper;
import android.provider.MediaStore;

import com.prilaren.instories.R;
import com.prilaren.instories.mediaselector.config.PictureMimeType;
import com.prilaren.instories.mediaselector.entity.LocalMedia;
import com.prilaren.instories.mediaselector.entity.LocalMediaFolder;

import java.io.File;
import java.util.ArrayList;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * Reads the device's media from MediaStore on a worker thread and groups it into albums: first
 * an album of all media (the camera roll), then one per directory, the largest first. Items come
 * newest first. The listener is called on the main thread.
 */
public class LocalMediaLoader {
    /**
     * The external files table holds images, videos and audio together, so one query serves every
     * kind and the MEDIA_TYPE condition tells them apart.
     */
    private static final Uri QUERY_URI = MediaStore.Files.getContentUri("external");
    /**
     * Order matters: queryFolders reads path at index 1, MIME type at 2, width at 3, height at 4
     * and duration at 5.
     */
    private static final String[] PROJECTION = {
            MediaStore.Files.FileColumns._ID,
            MediaStore.MediaColumns.DATA,
            MediaStore.MediaColumns.MIME_TYPE,
            MediaStore.MediaColumns.WIDTH,
            MediaStore.MediaColumns.HEIGHT,
            MediaStore.MediaColumns.DURATION,
            MediaStore.MediaColumns.DATE_ADDED};

    private final Context context;
    private final int type;
    private final boolean isGif;
    /**
     * Both limits are in seconds; a value of 0 or less turns that bound off.
     */
    private final long videoMaxS;
    private final long videoMinS;

    public LocalMediaLoader(Context context, int type, boolean isGif, long videoMaxS, long videoMinS) {
        this.context = context;
        this.type = type;
        this.isGif = isGif;
        this.videoMaxS = videoMaxS;
        this.videoMinS = videoMinS;
    }

    public interface LocalMediaLoadListener {
        void loadComplete(List<LocalMediaFolder> folders);
    }

    public void loadAllMedia(final LocalMediaLoadListener listener) {
        // The handler is bound to the main looper, not the calling thread's, so loadComplete runs
        // on the main thread whoever calls loadAllMedia.
        final Handler main = new Handler(Looper.getMainLooper());
        new Thread(() -> {
            final List<LocalMediaFolder> folders = queryFolders();
            main.post(() -> listener.loadComplete(folders));
        }, "LocalMediaLoader").start();
    }

    /**
     * The MediaStore selection of the media kind this loader reads.
     */
    String selection() {
        // GIFs are left out of images unless isGif is set; a type that is none of image, video or
        // audio reads images and videos together.
        String image = MediaStore.Files.FileColumns.MEDIA_TYPE + "=" + MediaStore.Files.FileColumns.MEDIA_TYPE_IMAGE
                + (isGif ? "" : " AND " + MediaStore.MediaColumns.MIME_TYPE + "!='image/gif'");
        String video = MediaStore.Files.FileColumns.MEDIA_TYPE + "=" + MediaStore.Files.FileColumns.MEDIA_TYPE_VIDEO;
        String audio = MediaStore.Files.FileColumns.MEDIA_TYPE + "=" + MediaStore.Files.FileColumns.MEDIA_TYPE_AUDIO;
        if (type == PictureMimeType.ofImage()) {
            return image;
        } else if (type == PictureMimeType.ofVideo()) {
            return video;
        } else if (type == PictureMimeType.ofAudio()) {
            return audio;
        }
        return "(" + image + ") OR " + video;
    }

    public List<LocalMediaFolder> queryFolders() {
        List<LocalMediaFolder> folders = new ArrayList<>();
        List<LocalMedia> all = new ArrayList<>();
        Map<String, LocalMediaFolder> byDir = new LinkedHashMap<>();
        // Try-with-resources closes the cursor; a failing query is logged and whatever rows were
        // gathered before it are kept.
        try (Cursor cursor = context.getContentResolver().query(QUERY_URI, PROJECTION, selection(), null,
                MediaStore.MediaColumns.DATE_ADDED + " DESC")) {
            if (cursor != null) {
                while (cursor.moveToNext()) {
                    String path = cursor.getString(1);
                    String mime = cursor.getString(2);
                    if (path == null || mime == null) {
                        continue;
                    }
                    long duration = cursor.getLong(5);
                    int kind = PictureMimeType.isPictureType(mime);
                    // Only rows whose kind is 2 are checked against the length limits; other kinds
                    // pass whatever their duration.
                    if (kind == 2 && !durationAllowed(duration)) {
                        continue;
                    }
                    // Every item gets the loader's type as its mimeType, not the row's own kind,
                    // while the row's MIME string goes to pictureType.
                    LocalMedia media = new LocalMedia(path, duration, type, mime, cursor.getInt(3), cursor.getInt(4));
                    all.add(media);
                    File parent = new File(path).getParentFile();
                    // Files without a parent share one album keyed by the empty string; because
                    // rows arrive newest first, the first row seen for a directory becomes its
                    // cover.
                    String dir = parent == null ? "" : parent.getAbsolutePath();
                    LocalMediaFolder folder = byDir.get(dir);
                    if (folder == null) {
                        folder = new LocalMediaFolder();
                        folder.setName(parent == null ? "" : parent.getName());
                        folder.setPath(dir);
                        folder.setFirstImagePath(path);
                        byDir.put(dir, folder);
                    }
                    folder.getImages().add(media);
                    folder.setImageNum(folder.getImageNum() + 1);
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        // With no rows the list stays empty rather than holding an empty all-media album.
        if (all.isEmpty()) {
            return folders;
        }
        List<LocalMediaFolder> dirs = new ArrayList<>(byDir.values());
        // Largest album first; the sort is stable, so albums with equal counts keep the
        // LinkedHashMap order, that is the order of their newest items.
        Collections.sort(dirs, (a, b) -> Integer.compare(b.getImageNum(), a.getImageNum()));
        LocalMediaFolder allFolder = new LocalMediaFolder();
        // The all-media album has no path and takes its name from a string resource, with a
        // separate name in audio mode.
        allFolder.setName(context.getString(type == PictureMimeType.ofAudio()
                ? R.string.picture_all_audio : R.string.picture_camera_roll));
        allFolder.setFirstImagePath(all.get(0).getPath());
        allFolder.setImageNum(all.size());
        allFolder.setImages(all);
        folders.add(allFolder);
        folders.addAll(dirs);
        return folders;
    }

    /**
     * Video length limits in seconds; 0 means no limit.
     */
    private boolean durationAllowed(long durationMs) {
        // Both bounds are inclusive: with videoMaxS 15 a 15000 ms clip passes and 15001 ms fails;
        // with videoMinS 3 a 2999 ms clip fails.
        if (videoMaxS > 0 && durationMs > videoMaxS * 1000) {
            return false;
        }
        return videoMinS <= 0 || durationMs >= videoMinS * 1000;
    }
}
