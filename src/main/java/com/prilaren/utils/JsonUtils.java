package com.prilaren.utils;

import android.util.Log;

import com.fasterxml.jackson.core.type.TypeReference;
import com.fasterxml.jackson.databind.DeserializationFeature;
import com.fasterxml.jackson.databind.ObjectMapper;

import java.util.Collection;

/**
 * JSON through Jackson. Unknown properties are skipped when reading; a failure is logged and gives
 * null.
 */
public class JsonUtils {

    private static final String TAG = "JsonUtils";
    private static final ObjectMapper MAPPER = new ObjectMapper()
            .configure(DeserializationFeature.FAIL_ON_UNKNOWN_PROPERTIES, false);

    public static String toJson(Object value) {
        try {
            return MAPPER.writeValueAsString(value);
        } catch (Exception e) {
            Log.e(TAG, "toJson failed", e);
            return null;
        }
    }

    public static <T> T fromJson(String json, TypeReference<T> type) {
        if (json == null || json.isEmpty()) {
            return null;
        }
        try {
            return MAPPER.readValue(json, type);
        } catch (Exception e) {
            Log.e(TAG, "fromJson failed", e);
            return null;
        }
    }

    /** Reads a JSON array into a collection of the given class holding elements of the given class. */
    @SuppressWarnings({"rawtypes", "unchecked"})
    public static <E> Object parse(String json, Class<? extends Collection> collectionClass, Class<E> elementClass) {
        if (json == null || json.isEmpty()) {
            return null;
        }
        try {
            return MAPPER.readValue(json, MAPPER.getTypeFactory().constructCollectionType(collectionClass, elementClass));
        } catch (Exception e) {
            Log.e(TAG, "parse failed", e);
            return null;
        }
    }
}
