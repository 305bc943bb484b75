package com.prilaren.feedback.util;

import android.util.Base64;

import java.nio.charset.StandardCharsets;

/**
 * The encoding of the codes passed between apps in an intent extra: URL-safe Base64 of the UTF-8
 * text. decode gives null for input that is not such a code.
 */
public class StringCodec {

    public static String encode(String text) {
        return Base64.encodeToString(text.getBytes(StandardCharsets.UTF_8), Base64.URL_SAFE | Base64.NO_WRAP);
    }

    public static String decode(String code) {
        try {
            return new String(Base64.decode(code, Base64.URL_SAFE | Base64.NO_WRAP), StandardCharsets.UTF_8);
        } catch (IllegalArgumentException e) {
            return null;
        }
    }
}
