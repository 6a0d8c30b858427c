package com.tools.ringtones.tamilringfeee.a;

import android.util.Base64;

import javax.crypto.Cipher;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

/**
 * Decrypts the backend's "data" member: Base64 of AES/CBC/PKCS5Padding over the UTF-8 JSON text.
 * The backend uses the same key and IV.
 */
public class AesDecryptor {

    private static final String KEY = "r1ngT0neS3rv1ce!";
    private static final String IV = "0f1e2d3c4b5a6978";

    public static String decrypt(String data) throws Exception {
        Cipher cipher = Cipher.getInstance("AES/CBC/PKCS5Padding");
        // Key and IV are 16 ASCII characters each, giving the 16 bytes that AES-128 and CBC need.
        // Malformed Base64 or bad padding throws.
        cipher.init(Cipher.DECRYPT_MODE, new SecretKeySpec(KEY.getBytes("UTF-8"), "AES"),
                new IvParameterSpec(IV.getBytes("UTF-8")));
        return new String(cipher.doFinal(Base64.decode(data, Base64.DEFAULT)), "UTF-8");
    }
}
