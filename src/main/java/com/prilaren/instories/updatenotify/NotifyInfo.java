/*
 * Serializable description of a notification: first time, a list of times, target activity class,
 * icon, text and an optional type and parameter. Static helpers turn an instance into Java
 * serialization bytes, or into a string holding those bytes, and from rebuilds an instance from
 * such a string. The string form lets the serialized object be kept wherever only text is
 * accepted.
 */
package com.prilaren.instories.updatenotify;

import android.app.Activity;

import androidx.annotation.DrawableRes;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

public class NotifyInfo implements Serializable {

    public long firstTime;

    public List<Long> times = new ArrayList<>();

    public Class<? extends Activity> activityClass;

    public @DrawableRes int icon;

    public String title;

    public String content;

    public String subText;

    public Integer type;

    public String param;
    
    public static NotifyInfo from(String str) throws IOException, ClassNotFoundException {
        // ISO-8859-1 maps each byte value 0 to 255 to exactly one char and back, so a string
        // produced by to decodes to the original stream bytes.
        ByteArrayInputStream byteArrayInputStream = new ByteArrayInputStream(str.getBytes("ISO-8859-1"));
        ObjectInputStream objectInputStream = new ObjectInputStream(byteArrayInputStream);
        NotifyInfo NotifyInfo = (NotifyInfo) objectInputStream.readObject();
        objectInputStream.close();
        byteArrayInputStream.close();
        return NotifyInfo;
    }

    public static String to(NotifyInfo NotifyInfo) throws IOException {
        ByteArrayOutputStream byteArrayOutputStream = new ByteArrayOutputStream();
        ObjectOutputStream objectOutputStream = new ObjectOutputStream(byteArrayOutputStream);
        objectOutputStream.writeObject(NotifyInfo);
        // Closing the object stream first flushes its buffered data, so toByteArray below sees the
        // complete stream.
        objectOutputStream.close();
        byte[] bytes = byteArrayOutputStream.toByteArray();
        String saveStr = new String(bytes, "ISO-8859-1");
        byteArrayOutputStream.close();
        return saveStr;
    }

    public static byte[] toBytes(NotifyInfo NotifyInfo) throws IOException {
        ByteArrayOutputStream byteArrayOutputStream = new ByteArrayOutputStream();
        ObjectOutputStream objectOutputStream = new ObjectOutputStream(byteArrayOutputStream);
        objectOutputStream.writeObject(NotifyInfo);
        objectOutputStream.close();
        byte[] bytes = byteArrayOutputStream.toByteArray();
        byteArrayOutputStream.close();
        return bytes;
    }

}
