package com.prilaren.instories.util;

import android.util.Base64;
import android.util.Log;

import java.nio.charset.StandardCharsets;

import javax.crypto.Cipher;
import javax.crypto.SecretKeyFactory;
import javax.crypto.spec.DESKeySpec;

/**
 * The encryption the notify server's protocol asks for: DES (ECB, PKCS5 padding) of the UTF-8
 * text, sent as Base64 without line breaks. The key is this build's own, shared with the server it
 * posts to. A failure is logged and gives null.
 */
public class DesCipher {

    private static final String TAG = "DesCipher";
    private static final byte[] KEY = "notifyky".getBytes(StandardCharsets.US_ASCII);

    public static String encrypt(String text) {
        try {
            Cipher cipher = Cipher.getInstance("DES/ECB/PKCS5Padding");
            cipher.init(Cipher.ENCRYPT_MODE, SecretKeyFactory.getInstance("DES").generateSecret(new DESKeySpec(KEY)));
            byte[] out = cipher.doFinal(text.getBytes(StandardCharsets.UTF_8));
            return Base64.encodeToString(out, Base64.NO_WRAP);
        } catch (Exception e) {
            Log.e(TAG, "encrypt failed", e);
            return null;
        }
    }
}
