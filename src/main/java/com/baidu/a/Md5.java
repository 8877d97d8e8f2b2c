package com.baidu.a;

import java.security.MessageDigest;

/**
 * MD5 of a text, as lower-case hex; names cached audio files and makes the device fingerprint.
 */
public final class Md5 {

    public static String hex(String text) {
        try {
            StringBuilder hex = new StringBuilder();
            // UTF-8 bytes give the same hash on every device. %02x keeps leading zeros, so the
            // result is always 32 characters.
            for (byte b : MessageDigest.getInstance("MD5").digest(text.getBytes("UTF-8"))) {
                hex.append(String.format("%02x", b & 0xff));
            }
            return hex.toString();
        } catch (Exception e) {
            // MD5 and UTF-8 are required on every Java platform, so this is not expected to
            // happen.
            throw new IllegalStateException(e);
        }
    }
}
