/*
 * Holds one media item from the phone's storage: its file and folder, content uri, size, duration,
 * pixel size and rotation. It can be passed between Android components as a Parcelable. The Parcel
 * constructor reads the fields in exactly the order writeToParcel writes them, so the two methods
 * must be changed together.
 */
package com.prilaren.instories.phonemedia;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.Arrays;
import java.util.List;

public class PhoneMedia implements Parcelable {
    public int id;
    public PhoneMediaType type;
    public String path;
    public String displayName;
    public String mimeType;
    public String folderPath;
    public String folderName;
    public String uri;
    public long size;
    public long duration;
    public int height;
    public int width;
    public int rotation;

    /**
     * A fixed-size list of video MIME subtypes; because it comes from Arrays.asList, add and
     * remove throw.
     */
    public static final List<String> VIDEO_SUBTYPES = Arrays.asList(new String[]{"mp4", "avi", "x-msvideo", "3gpp", "webm", "quicktime"});


    public static String getFileName(String path) {
        if (path == null) {
            return "";
        }
        // Returns the text from the last slash onward, with the slash included: "a/b.mp4" gives
        // "/b.mp4". With no slash or a trailing slash the whole path is returned, and null gives
        // an empty string.
        int index = path.lastIndexOf("/");
        if (index == -1 || index == path.length() - 1) {
            return path;
        } else {
            return path.substring(index);
        }
    }


    /**
     * 当设置旋转角度的时候影响原本的高和宽的位置
     */
    public int getWidth() {
        // Gives the size as displayed: any rotation that is not a multiple of 180 swaps the two
        // sides. With width 1920, height 1080 and rotation 90, getWidth returns 1080 and getHeight
        // returns 1920.
        return rotation % 180 == 0 ? width : height;
    }

    /**
     * 当设置旋转角度的时候影响原本的高和宽的位置
     */
    public int getHeight() {
        return rotation % 180 == 0 ? height : width;
    }

    public PhoneMedia() {
    }

    protected PhoneMedia(Parcel in) {
        // Reading type with PhoneMediaType's class loader requires PhoneMediaType to be
        // Parcelable.
        type = in.readParcelable(PhoneMediaType.class.getClassLoader());
        path = in.readString();
        displayName = in.readString();
        mimeType = in.readString();
        folderPath = in.readString();
        folderName = in.readString();
        uri = in.readString();
        size = in.readLong();
        duration = in.readLong();
        height = in.readInt();
        width = in.readInt();
        rotation = in.readInt();
    }

    public static final Creator<PhoneMedia> CREATOR = new Creator<PhoneMedia>() {
        @Override
        public PhoneMedia createFromParcel(Parcel in) {
            return new PhoneMedia(in);
        }

        @Override
        public PhoneMedia[] newArray(int size) {
            return new PhoneMedia[size];
        }
    };

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeParcelable(type, flags);
        dest.writeString(path);
        dest.writeString(displayName);
        dest.writeString(mimeType);
        dest.writeString(folderPath);
        dest.writeString(folderName);
        dest.writeString(uri);
        dest.writeLong(size);
        dest.writeLong(duration);
        dest.writeInt(height);
        dest.writeInt(width);
        dest.writeInt(rotation);
    }
}
