/*
 * Encrypts or decrypts a byte array with AES in CBC mode with PKCS5 padding, building a new Cipher
 * on each call from the UTF-8 bytes of the key and IV strings.
 */
package com.google.android.exoplayer2.util;

import javax.crypto.Cipher;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

/**
 * AES/CBC with PKCS5 padding, a 16-byte key and a 16-byte IV.
 */
public final class CryptUtil {

    public static byte[] encrypt(String key, String iv, byte[] data) throws Exception {
        return cipher(Cipher.ENCRYPT_MODE, key, iv).doFinal(data);
    }

    public static byte[] decrypt(String key, String iv, byte[] data) throws Exception {
        return cipher(Cipher.DECRYPT_MODE, key, iv).doFinal(data);
    }

    private static Cipher cipher(int mode, String key, String iv) throws Exception {
        Cipher cipher = Cipher.getInstance("AES/CBC/PKCS5Padding");
        // The key's UTF-8 length must be 16, 24 or 32 bytes and the IV's 16, or init throws; any
        // failure reaches the caller as an Exception.
        cipher.init(mode, new SecretKeySpec(key.getBytes("UTF-8"), "AES"), new IvParameterSpec(iv.getBytes("UTF-8")));
        return cipher;
    }
}
