package com.baidu.a;

import android.content.Context;

import java.io.File;

/**
 * Speech of any other text (Chinese meanings, sentences) from the app's speech service.
 */
public final class ChineseVoice {

    /**
     * Voice zh. Out appears only when the whole download succeeded.
     */
    public static boolean download(Context context, String text, File out) {
        return TranslateApi.download("/tts?voice=zh&text=" + TranslateApi.enc(text), out);
    }
}
