/*
 * Wraps a native MP3 encoder from the mp3lame library. The constructor sets it up for two channels
 * at the given sample rate, after which encode, encodeFile and destroyEncoder run in native code.
 */
package com.learn.languages.x;

import com.google.android.exoplayer2.util.Logger;

/**
 * 音频编码mp3格式工具类
 *
 */

public class LameEncoder {
    static {
        // A load failure is only logged, so a missing library shows up later as an
        // UnsatisfiedLinkError on the first native call.
        try {
            System.loadLibrary("mp3lame");
        } catch (Throwable e) {
            Logger.error(e.getMessage(), e);
        }
    }

    public LameEncoder(int realPcmSampleRate) {
        try {
            initEncoder(2, realPcmSampleRate, 256, 1, 5);
            Logger.debug("sampleRate=" + realPcmSampleRate);
        } catch (Throwable e) {
            Logger.error(e.getMessage(), e);
        }
    }

    public native byte[] encode(byte[] pcm, int shortsRead);

    public native void destroyEncoder();

    private native void initEncoder(int numChannels, int sampleRate, int bitRate, int mode, int quality);

    public native int encodeFile(String srcPath, String mp3Path);

}
