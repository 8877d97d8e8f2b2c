/*
 * Converts between bytes and Base64 text, using the ALPHABET table when encoding and range
 * arithmetic when decoding. decode skips whitespace and trailing padding, packs four six-bit
 * values into three bytes and returns null on any other byte. encode writes four characters per
 * three input bytes, breaks lines every 76 characters and pads the last group.
 */
package com.google.android.exoplayer2.util;

import java.io.UnsupportedEncodingException;

public final class Base64 {
    private static final byte[] ALPHABET = {65, 66, 67, 68, 69, 70, 71, 72, 73, 74, 75, 76, 77, 78, 79, 80, 81, 82, 83, 84, 85, 86, 87, 88, 89, 90, 97, 98, 99, 100, 101, 102, 103, 104, 105, 106, 107, 108, 109, 110, 111, 112, 113, 114, 115, 116, 117, 118, 119, 120, 121, 122, 48, 49, 50, 51, 52, 53, 54, 55, 56, 57, 43, 47};
    
    /**
     * Input shorter than four bytes yields an empty array. outLen is an upper bound: 8 input bytes
     * give a 6-byte buffer, which is trimmed at the end to the bytes actually written.
     */
    public static byte[] decode(byte[] encoded) {
        int inLen = encoded.length;
        int outLen = inLen / 4 * 3;
        if (outLen == 0) {
            return new byte[0];
        }
        byte[] buf = new byte[outLen];
        int outPos = 0;

        int effectiveInLen;
        int pad;
        // skip trailing whitespace and count the '=' padding
        for (pad = 0; encoded[inLen - 1] == 10 || encoded[inLen - 1] == 13 || encoded[inLen - 1] == 32 || encoded[inLen - 1] == 9 || encoded[inLen - 1] == 61; --inLen) {
            if (encoded[inLen - 1] == 61) {
                ++pad;
            }
        }

        effectiveInLen = 0;
        int lastWord = 0;

        for (int lastWrittenPos = 0; lastWrittenPos < inLen; ++lastWrittenPos) {
            byte val = encoded[lastWrittenPos];
            int sixBits;
            // Whitespace inside the data is skipped and does not advance effectiveInLen, so groups
            // of four are counted over significant bytes only.
            if (val != 10 && val != 13 && val != 32 && val != 9) {
                if (val >= 65 && val <= 90) {
                    sixBits = val - 65;
                } else if (val >= 97 && val <= 122) {
                    sixBits = val - 71;
                } else if (val >= 48 && val <= 57) {
                    sixBits = val + 4;
                } else if (val == 43) {
                    sixBits = 62;
                } else {
                    if (val != 47) {
                        return null;
                    }

                    sixBits = 63;
                }

                // Only the low 24 bits are read, so older bits shifted past them never reach the
                // output. After every fourth value those 24 bits form three bytes.
                lastWord = (lastWord << 6) + (byte) sixBits;
                if (effectiveInLen % 4 == 3) {
                    buf[outPos++] = (byte) ((16711680 & lastWord) >> 16);
                    buf[outPos++] = (byte) ((65280 & lastWord) >> 8);
                    buf[outPos++] = (byte) (255 & lastWord);
                }
                ++effectiveInLen;
            }
        }

        // Leftover values are left-aligned to 24 bits. With pad 1, three values hold 18 bits and a
        // shift of 6 gives two bytes. With pad 2, two values hold 12 bits and a shift of 12 gives
        // one byte.
        if (pad > 0) {
            lastWord <<= pad * 6;
            buf[outPos++] = (byte) ((16711680 & lastWord) >> 16);
            if (pad == 1) {
                buf[outPos++] = (byte) ((65280 & lastWord) >> 8);
            }
        }

        byte[] out = new byte[outPos];
        System.arraycopy(buf, 0, out, 0, outPos);
        return out;
    }

    public static String encode(byte[] bytes, String encoding) throws UnsupportedEncodingException {
        // The buffer allows for the characters, one newline per 76 of them, and a few slack bytes
        // for the padded tail.
        int length = bytes.length * 4 / 3;
        byte[] encodedChars = new byte[length + (length / 76 + 3)];
        int maxMultipleOf3 = bytes.length - bytes.length % 3;
        int encodedCharsCounter = 0;
        int lineLengthCounter = 0;

        for (int byteIndex = 0; byteIndex < maxMultipleOf3; byteIndex += 3) {
            encodedChars[encodedCharsCounter++] = ALPHABET[(bytes[byteIndex] & 255) >> 2];
            encodedChars[encodedCharsCounter++] = ALPHABET[(bytes[byteIndex] & 3) << 4 | (bytes[byteIndex + 1] & 255) >> 4];
            encodedChars[encodedCharsCounter++] = ALPHABET[(bytes[byteIndex + 1] & 15) << 2 | (bytes[byteIndex + 2] & 255) >> 6];
            encodedChars[encodedCharsCounter++] = ALPHABET[bytes[byteIndex + 2] & 63];
            // lineLengthCounter counts newlines already written, so subtracting it measures only
            // encoded characters. For example, 57 input bytes give 76 characters and then a
            // newline.
            if ((encodedCharsCounter - lineLengthCounter) % 76 == 0 && encodedCharsCounter != 0) {
                encodedChars[encodedCharsCounter++] = 10;
                ++lineLengthCounter;
            }
        }

        // One leftover byte yields two characters and two padding bytes, while two leftover bytes
        // yield three characters and one padding byte.
        switch (bytes.length % 3) {
            case 1:
                encodedChars[encodedCharsCounter++] = ALPHABET[(bytes[maxMultipleOf3] & 255) >> 2];
                encodedChars[encodedCharsCounter++] = ALPHABET[(bytes[maxMultipleOf3] & 3) << 4];
                encodedChars[encodedCharsCounter++] = 61;
                encodedChars[encodedCharsCounter++] = 61;
                break;
            case 2:
                encodedChars[encodedCharsCounter++] = ALPHABET[(bytes[maxMultipleOf3] & 255) >> 2];
                encodedChars[encodedCharsCounter++] = ALPHABET[(bytes[maxMultipleOf3] & 3) << 4 | (bytes[maxMultipleOf3 + 1] & 255) >> 4];
                encodedChars[encodedCharsCounter++] = ALPHABET[(bytes[maxMultipleOf3 + 1] & 15) << 2];
                encodedChars[encodedCharsCounter++] = 61;
                break;
        }

        // An unsupported encoding name raises UnsupportedEncodingException from the String
        // constructor.
        return new String(encodedChars, 0, encodedCharsCounter, encoding);
    }
    
}
