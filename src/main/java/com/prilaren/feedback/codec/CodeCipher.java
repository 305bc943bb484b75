package com.prilaren.feedback.codec;

import com.prilaren.feedback.util.StringCodec;

/**
 * The code passed to and from the companion app: the same encoding as {@link StringCodec}; a code
 * that does not decode gives an empty text.
 */
public class CodeCipher {

    public static String encode(String text) {
        return StringCodec.encode(text);
    }

    public static String decode(String code) {
        String text = StringCodec.decode(code);
        return text == null ? "" : text;
    }
}
