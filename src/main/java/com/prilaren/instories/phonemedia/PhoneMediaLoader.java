/*
 * Singleton that reads the device's images, audio and videos from MediaStore and groups them by
 * folder name. Image and video results are cached in fields and returned again until a caller
 * passes forceReload; audio is queried fresh on every call. Images come back as a list headed by
 * an "All" album, while audio and video come back as maps whose "" key holds every item. Every
 * item is inserted at index 0, so each list holds items in reverse cursor order.
 */
package com.prilaren.instories.phonemedia;

import android.content.ContentResolver;
import android.database.Cursor;
import android.provider.MediaStore;

import com.prilaren.utils.AppContextHolder;

import com.annimon.stream.Stream;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class PhoneMediaLoader {
    private static final String TAG = "PhoneMediaLoader";
    private static PhoneMediaLoader INSTANCE = new PhoneMediaLoader();

    /**
     * Cached video result; stays null after a null cursor so the next call queries again.
     */
    private Map<String, List<PhoneMedia>> videoFolderMap;
    /**
     * Cached image result; assigned before the cursor check, so even a failed query is cached as a
     * list holding only an empty "All" album.
     */
    private List<PhoneMediaAlbum> imageFolders;

    private PhoneMediaLoader() {

    }

    public static PhoneMediaLoader getInstance() {
        return INSTANCE;
    }

    public List<PhoneMediaAlbum> getImageFolders() {
        return loadImageFolders(false);
    }

    /**
     * A query exception is printed and leaves the cursor null, which returns just the "All" album.
     * Each row is read by projection index, so the getString and getInt indexes below must stay in
     * step with the projection order.
     */
    public List<PhoneMediaAlbum> loadImageFolders(boolean forceReload) {
        if (imageFolders != null && !forceReload) {
            return imageFolders;
        }

        Cursor cursor = null;
        ContentResolver contentResolver = AppContextHolder.context.getContentResolver();
        try {
            cursor = contentResolver.query(MediaStore.Images.Media.EXTERNAL_CONTENT_URI,
                    new String[]{MediaStore.Images.Media._ID,
                            MediaStore.Images.Media.TITLE,
                            MediaStore.Images.Media.DISPLAY_NAME,
                            MediaStore.Images.Media.MIME_TYPE,
                            MediaStore.Images.Media.DATA,
                            MediaStore.Images.Media.SIZE,
                            MediaStore.Images.ImageColumns.WIDTH,
                            MediaStore.Images.ImageColumns.HEIGHT,
                            MediaStore.Images.ImageColumns.ORIENTATION},
                    null,
                    null,
                    null);
        } catch (Exception e) {
            e.printStackTrace();
        }

        imageFolders = new ArrayList<>();
        PhoneMediaAlbum all = new PhoneMediaAlbum();
        all.name = "All";
        imageFolders.add(all);

        if (cursor == null) {
            return imageFolders;
        }

        PhoneMedia media;
        PhoneMediaAlbum directory;
        HashMap<String, PhoneMediaAlbum> folderMap = new HashMap<>();
        while (cursor.moveToNext()) {
            media = new PhoneMedia();
            media.type = PhoneMediaType.IMAGE;
            // Index 1 is TITLE, so path holds the title, and index 4 (DATA) is stored as uri.
            media.path = cursor.getString(1);
            media.displayName = cursor.getString(2);
            media.mimeType = cursor.getString(3);
            media.uri = cursor.getString(4);
            if (media.uri == null || media.uri.length() == 0) {
                continue;
            }
            // Items whose uri ends in "gif" in any letter case are left out of every album.
            String suffix = media.uri.substring(media.uri.length() - 3).toLowerCase();
            if ("gif".equals(suffix)) {
                continue;
            }

            media.size = cursor.getLong(5);
            media.height = cursor.getInt(7);
            media.width = cursor.getInt(6);
            media.rotation = cursor.getInt(8);

            // fall back to the name of the parent directory
            if (media.folderName == null || media.folderName.length() == 0) {
                String parent = new File(media.uri).getParent();
                media.folderName = parent;
                try {
                    int i = parent.lastIndexOf('/');
                    media.folderName = parent.substring(i + 1);
                } catch (Exception e) {
                    // File.getParent returns null for a name without a separator, and the
                    // resulting exception drops this item.
                    continue;
                }
            }
            // Albums are keyed by the last path segment only, so /a/Camera and /b/Camera share one
            // album; new albums are appended in order of first appearance after "All".
            directory = folderMap.get(media.folderName);
            if (directory == null) {
                directory = new PhoneMediaAlbum();
                directory.name = media.folderName;
                folderMap.put(directory.name, directory);
                imageFolders.add(directory);
            }
            directory.media.add(0, media);
            all.media.add(0, media);
        }
        cursor.close();
        return imageFolders;
    }

    /**
     * Not cached and not wrapped in try, so a query exception reaches the caller; a null cursor
     * returns null.
     */
    public Map<String, List<PhoneMedia>> loadAudioFolders() {
        Cursor cursor = AppContextHolder.context.getContentResolver().query(
                MediaStore.Audio.Media.EXTERNAL_CONTENT_URI,
                new String[]{
                        MediaStore.Audio.Media._ID,
                        MediaStore.Audio.Media.ALBUM,
                        MediaStore.Audio.Media.TITLE,
                        MediaStore.Audio.Media.DISPLAY_NAME,
                        MediaStore.Audio.Media.MIME_TYPE,
                        MediaStore.Audio.Media.DATA,
                        MediaStore.Audio.Media.DURATION,
                        MediaStore.Audio.Media.SIZE},
                null,
                null,
                null);
        if (cursor == null) {
            return null;
        }

        Map<String, List<PhoneMedia>> folderMap = new HashMap<>();
        List<PhoneMedia> all = new ArrayList<>();
        folderMap.put("", all);
        PhoneMedia media;
        while (cursor.moveToNext()) {
            media = new PhoneMedia();
            media.type = PhoneMediaType.VIDEO;
            // Folder name comes from the ALBUM column and falls back to the parent directory name
            // below.
            media.folderName = cursor.getString(1);
            media.path = cursor.getString(2);

            //无标签数据
            if (media.path == null) {
                continue;
            }

            media.displayName = cursor.getString(3);
            media.mimeType = cursor.getString(4);

            media.uri = cursor.getString(5);

            if (media.uri == null || media.uri.length() == 0) {
                continue;
            }
            // Rows whose DATA path is a directory are skipped.
            if (new File(media.uri).isDirectory()) {
                String s = "directory: " + media.uri;
                continue;
            }

            if (media.folderName == null || media.folderName.length() == 0) {
                String parent = new File(media.uri).getParent();
                media.folderName = parent;
                int i = parent.lastIndexOf('/');
                media.folderName = parent.substring(i + 1);
            }
            media.duration = cursor.getLong(6);
            media.size = cursor.getLong(7);

            List<PhoneMedia> medias = folderMap.get(media.folderName);
            if (medias == null) {
                medias = new ArrayList<>();
                folderMap.put(media.folderName, medias);
            }
            medias.add(0, media);
            all.add(0, media);
        }
        cursor.close();
        return folderMap;
    }

    public Map<String, List<PhoneMedia>> getVideoFolders() {
        return loadVideoFolders(false);
    }

    /**
     * Filters are applied in order before the remaining columns are read: empty uri, directory,
     * "gif" suffix, zero duration, then the mime check. Exceptions inside the try are swallowed,
     * and since videoFolderMap is assigned before the loop, a partly built map is both returned
     * and cached.
     */
    public Map<String, List<PhoneMedia>> loadVideoFolders(boolean forceReload) {
        if (videoFolderMap != null && !forceReload) {
            return videoFolderMap;
        }

        Cursor cursor = null;
        try {
            cursor = AppContextHolder.context.getContentResolver().query(
                    MediaStore.Video.Media.EXTERNAL_CONTENT_URI,
                    new String[]{
                            MediaStore.Video.Media._ID,
                            MediaStore.Video.Media.TITLE,
                            MediaStore.Video.Media.ALBUM,
                            MediaStore.Video.Media.DISPLAY_NAME,
                            MediaStore.Video.Media.MIME_TYPE,
                            MediaStore.Video.Media.DATA,
                            MediaStore.Video.Media.DURATION,
                            MediaStore.Video.Media.SIZE,
                            MediaStore.Video.Media.WIDTH,
                            MediaStore.Video.Media.HEIGHT},
                    null,
                    null,
                    null);
            if (cursor == null) {
                return null;
            }

            videoFolderMap = new HashMap<>();
            List<PhoneMedia> all = new ArrayList<>();
            // The "" key holds every accepted video across all folders.
            videoFolderMap.put("", all);
            PhoneMedia media;
            while (cursor.moveToNext()) {
                media = new PhoneMedia();

                media.uri = cursor.getString(5);
                if (media.uri == null || media.uri.length() == 0) {
                    continue;
                }
                if (new File(media.uri).isDirectory()) {
                    continue;
                }
                String suffix = media.uri.substring(media.uri.length() - 3).toLowerCase();
                if ("gif".equals(suffix)) {
                    continue;
                }

                media.duration = cursor.getInt(6);
                // Rows with a zero duration are dropped.
                if (media.duration == 0L) {
                    continue;
                }
                media.type = PhoneMediaType.VIDEO;
                media.path = cursor.getString(1);
                media.folderName = cursor.getString(2);

                media.displayName = cursor.getString(3);
                media.mimeType = cursor.getString(4);
                media.size = cursor.getLong(7);
                media.height = cursor.getInt(9);
                media.width = cursor.getInt(8);



                // Keeps only rows whose mimeType, passed through PhoneMedia.getFileName, contains
                // one of PhoneMedia.VIDEO_SUBTYPES; a null mimeType is dropped.
                if (media.mimeType == null || !Stream.of(PhoneMedia.VIDEO_SUBTYPES).anyMatch(PhoneMedia.getFileName(media.mimeType)::contains)) {
                    continue;
                }

                if (media.height < 3840) {
                    int width = media.width;
                }

                // fall back to the name of the parent directory
                if (media.folderName == null || media.folderName.length() == 0 || media.folderName.equals("<unknown>")) {
                    String parent = new File(media.uri).getParent();
                    media.folderName = parent;
                    try {
                        int i = parent.lastIndexOf('/');
                        media.folderName = parent.substring(i + 1);
                    } catch (Exception e) {
                        continue;
                    }
                }

                List<PhoneMedia> medias = videoFolderMap.get(media.folderName);
                if (medias == null) {
                    medias = new ArrayList<>();
                    videoFolderMap.put(media.folderName, medias);
                }
                medias.add(0, media);
                all.add(0, media);
            }
        } catch (Exception e) {
            // failures are ignored; whatever was loaded is returned below
        } finally {
            // Runs on every path, including the early null return and swallowed exceptions.
            if (cursor != null) {
                cursor.close();
            }
        }
        String s = "loadVideos: " + (videoFolderMap == null ? 0 : videoFolderMap.size());
        return videoFolderMap;
    }
}
