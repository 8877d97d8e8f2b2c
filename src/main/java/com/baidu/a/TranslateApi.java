/*
 * Calls the app's API server for translations, example sentences and spoken audio, each request a
 * GET on the server base from AppPreferences plus a path whose query values pass through enc, so a
 * null value becomes empty. translate parses the reply into a FanyiResult and can store it,
 * updating a count in AppPreferences when the store accepts it. download writes audio to a side
 * file and renames it into place, so a failed transfer leaves out untouched. Failures are logged
 * and reported through return values, not thrown.
 */
package com.baidu.a;

import android.content.Context;
import android.net.Uri;
import android.util.Pair;

import com.google.android.exoplayer2.bean.FanyiResult;
import com.google.android.exoplayer2.demo.activity.MainActivity;
import com.google.android.exoplayer2.prefs.AppPreferences;
import com.google.android.exoplayer2.prefs.FanyiResultStore;
import com.google.android.exoplayer2.util.AppUtils;
import com.google.android.exoplayer2.util.Logger;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.OutputStream;

/**
 * The app's client of its translation and speech service.
 */
public final class TranslateApi {

    /**
     * Translates query; first is 1 when second holds a result that parses. When save is set the
     * result is stored under the host file with the given time.
     */
    public static Pair<Integer, FanyiResult> translate(boolean save, Context context, String query, String from, String to,
                                                       int hostFileType, int hostFileId, String time) {
        // The result is created before the try, so a failed request or parse still hands back this
        // same instance, with whatever fields were set by then, under 0.
        FanyiResult result = FanyiResult.getInstance(from, to);
        try {
            result.query = query;
            result.from = from;
            result.toLang = to;
            // The whole reply is kept as UTF-8 text in retAll; parse() then reads it, and a false
            // return ends here with 0 and nothing stored.
            result.retAll = new String(get("/translate?q=" + enc(query) + "&from=" + enc(from) + "&to=" + enc(to)), "UTF-8");
            if (!result.parse()) {
                return new Pair<>(0, result);
            }
            if (save) {
                // A query counts as a word when its trimmed text has no space: " run " gives true,
                // "run fast" gives false.
                result.isWord = !query.trim().contains(" ");
                result.hostFileType = hostFileType;
                result.hostFileID = hostFileId;
                result.time = time;
                // Only a positive return from insertResult bumps the count
                // (incrementTodayDanciCount) and raises the MainActivity flag, so a rejected
                // insert still returns 1 but leaves both untouched.
                if (new FanyiResultStore(context).insertResult(result) > 0) {
                    new AppPreferences(context).incrementTodayDanciCount();
                    MainActivity.newFanyiResultAdded = true;
                }
            }
            return new Pair<>(1, result);
        } catch (Throwable e) {
            Logger.error(e.getMessage(), e);
            return new Pair<>(0, result);
        }
    }

    public static Pair<Integer, FanyiResult> translate(boolean save, Context context, String query, String from, String to,
                                                       int hostFileType, int hostFileId) {
        // Stamps the result with the current time in milliseconds as a decimal string.
        return translate(save, context, query, from, to, hostFileType, hostFileId, "" + System.currentTimeMillis());
    }

    /** Examples of query for one tag, as {"data":{"st":…}}, or "" on failure. */
    public static String fetchExtendTranslation(String query, String tag, String from, String to) {
        try {
            return new String(get("/extend?q=" + enc(query) + "&tag=" + enc(tag) + "&from=" + enc(from) + "&to=" + enc(to)), "UTF-8");
        } catch (Throwable e) {
            Logger.error(e.getMessage(), e);
            return "";
        }
    }

    /** Writes the spoken text (voiceId dict_en, dict_uk or trans_en) to out. */
    public static boolean downloadVoice(Context context, String text, String voiceId, File out) {
        return download("/tts?voice=" + enc(voiceId) + "&text=" + enc(text), out);
    }

    static boolean download(String path, File out) {
        // Bytes go to out's path plus .part; on any throw the part file is deleted and false
        // returned.
        File tmp = new File(out.getPath() + ".part");
        try (OutputStream os = new FileOutputStream(tmp)) {
            AppUtils.httpGet(AppPreferences.getApiServer() + path, os);
        } catch (Throwable e) {
            Logger.error(e.getMessage(), e);
            tmp.delete();
            return false;
        }
        // The result is whatever renameTo reports, so a finished download can still yield false if
        // the move fails.
        return tmp.renameTo(out);
    }

    private static byte[] get(String path) throws Exception {
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        AppUtils.httpGet(AppPreferences.getApiServer() + path, bytes);
        return bytes.toByteArray();
    }

    static String enc(String s) {
        // Uri.encode escapes spaces and reserved characters, e.g. "good day" becomes good%20day.
        return Uri.encode(s == null ? "" : s);
    }
}
