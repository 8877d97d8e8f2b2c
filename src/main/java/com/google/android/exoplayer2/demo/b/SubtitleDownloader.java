/*
 * Saves the body at a URL straight into out, counting an empty body as failure and deleting out
 * when the transfer throws.
 */
package com.google.android.exoplayer2.demo.b;

import com.google.android.exoplayer2.util.AppUtils;
import com.google.android.exoplayer2.util.Logger;

import java.io.File;
import java.io.FileOutputStream;
import java.io.OutputStream;

/**
 * Downloads an album's subtitle file.
 */
public final class SubtitleDownloader {

    public static boolean download(String url, File out) {
        try (OutputStream os = new FileOutputStream(out)) {
            AppUtils.httpGet(url, os);
            // The length is read after the body was written, so zero bytes gives false.
            return out.length() > 0;
        } catch (Throwable e) {
            Logger.error(e.getMessage(), e);
            out.delete();
            return false;
        }
    }
}
