package com.prilaren.utils;

/**
 * Turns a report object into the JSON text that is posted; null when it cannot be written.
 */
public class ObjectSerializer {

    public static String serialize(Object obj) {
        return obj == null ? null : JsonUtils.toJson(obj);
    }
}
