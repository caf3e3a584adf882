/*
 * Turns a token-protected response body back into text through one static call.
 */
package com.zenvidor.hongyan.android.utils.security.crypto;

import android.util.Base64;

import java.security.MessageDigest;

import javax.crypto.Cipher;
import javax.crypto.spec.SecretKeySpec;

/**
 * Token-protected answers come as Base64 of AES (ECB, PKCS5 padding) under the MD5 of the key.
 */
public class ResponseDecryptor {

    /**
     * Returns null when the body cannot be decrypted.
     */
    public static String decrypt(String body, String key) {
        try {
            // MD5 always yields 16 bytes, so the key is AES-128 whatever the length of the key
            // string.
            byte[] keyBytes = MessageDigest.getInstance("MD5").digest(key.getBytes("UTF-8"));
            Cipher cipher = Cipher.getInstance("AES/ECB/PKCS5Padding");
            cipher.init(Cipher.DECRYPT_MODE, new SecretKeySpec(keyBytes, "AES"));
            // trim drops surrounding whitespace and newlines before Base64 decoding; the plaintext
            // is read as UTF-8.
            return new String(cipher.doFinal(Base64.decode(body.trim(), Base64.DEFAULT)), "UTF-8");
        } catch (Exception e) {
            // Any failure, such as bad Base64, a wrong key, bad padding or a null argument, ends
            // here, so callers must check for null.
            return null;
        }
    }
}
