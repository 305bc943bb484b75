package com.prilaren.instories.mediaselector.config;

import android.content.Context;
import android.media.MediaMetadataRetriever;
import android.text.TextUtils;

import com.prilaren.instories.R;
import com.prilaren.instories.mediaselector.entity.LocalMedia;

import java.io.File;
import java.util.Locale;

/**
 * Media kinds of the picker and the helpers that tell them from MIME strings and file names.
 * Kinds: 0 all, 1 image, 2 video, 3 audio.
 */
public final class PictureMimeType {

    public static int ofAll() {
        return 0;
    }

    public static int ofImage() {
        return 1;
    }

    public static int ofVideo() {
        return 2;
    }

    public static int ofAudio() {
        return 3;
    }

    /**
     * Kind of a MIME string: 2 for video/*, 3 for audio/*, otherwise 1 (image).
     */
    public static int isPictureType(String pictureType) {
        if (pictureType == null) {
            return 1;
        }
        if (pictureType.startsWith("video")) {
            return 2;
        }
        if (pictureType.startsWith("audio")) {
            return 3;
        }
        return 1;
    }

    public static boolean isGif(String pictureType) {
        return "image/gif".equals(pictureType) || "image/GIF".equals(pictureType);
    }

    /**
     * A picture more than three times as tall as it is wide.
     */
    public static boolean isLongImg(LocalMedia media) {
        if (media == null || media.getWidth() <= 0) {
            return false;
        }
        return media.getHeight() > media.getWidth() * 3;
    }

    /**
     * MIME string of a file from its extension, e.g. "a.mp4" gives "video/mp4".
     */
    public static String fileToType(File file) {
        if (file == null) {
            return "image/jpeg";
        }
        String ext = extension(file.getName());
        switch (ext) {
            case "mp4":
            case "3gp":
            case "3gpp":
            case "avi":
            case "webm":
            case "mkv":
            case "mov":
                return "video/" + ext;
            case "mp3":
            case "amr":
            case "aac":
            case "m4a":
            case "wav":
                return "audio/" + ext;
            case "png":
            case "gif":
            case "webp":
            case "bmp":
                return "image/" + ext;
            default:
                return "image/jpeg";
        }
    }

    public static String createImageType(String path) {
        String ext = extension(path);
        if (ext.isEmpty() || ext.equals("jpg")) {
            return "image/jpeg";
        }
        return "image/" + ext;
    }

    public static String createVideoType(String path) {
        String ext = extension(path);
        if (ext.isEmpty()) {
            return "video/mp4";
        }
        return "video/" + ext;
    }

    /**
     * Duration in milliseconds as the file's metadata gives it; 0 when it cannot be read.
     */
    public static int getLocalVideoDuration(String path) {
        MediaMetadataRetriever retriever = new MediaMetadataRetriever();
        try {
            retriever.setDataSource(path);
            String duration = retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_DURATION);
            return TextUtils.isEmpty(duration) ? 0 : Integer.parseInt(duration);
        } catch (Exception e) {
            return 0;
        } finally {
            try {
                retriever.release();
            } catch (Exception ignore) {
            }
        }
    }

    /**
     * Message shown when a listed file no longer exists.
     */
    public static String getMissingFileTip(Context context, int mediaType) {
        switch (mediaType) {
            case 2:
                return context.getString(R.string.picture_video_error);
            case 3:
                return context.getString(R.string.picture_audio_error);
            default:
                return context.getString(R.string.picture_image_error);
        }
    }

    private static String extension(String name) {
        if (name == null) {
            return "";
        }
        int dot = name.lastIndexOf('.');
        if (dot < 0 || dot == name.length() - 1) {
            return "";
        }
        return name.substring(dot + 1).toLowerCase(Locale.US);
    }
}
