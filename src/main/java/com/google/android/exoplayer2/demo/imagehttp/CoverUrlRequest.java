package com.google.android.exoplayer2.demo.imagehttp;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Looper;

import com.google.android.exoplayer2.util.AppUtils;
import com.google.android.exoplayer2.util.Logger;

import java.io.File;
import java.io.FileOutputStream;
import java.io.OutputStream;

/**
 * An album cover at a URL, downloaded once into the cache folder.
 */
public final class CoverUrlRequest {
    public final String url;

    public CoverUrlRequest(String url) {
        this.url = url;
    }

    /**
     * The cover as a bitmap: from the cache folder, else downloaded there first. On the UI thread
     * only the cache is read, so this returns null until a background call has fetched it.
     */
    public static Bitmap loadBitmap(Context context, String url) {
        if (url == null) {
            return null;
        }
        // Named by the url's hash in hex; a hash of 255 gives "cover_ff".
        File file = new File(context.getCacheDir(), "cover_" + Integer.toHexString(url.hashCode()));
        if (!file.exists() && Looper.myLooper() != Looper.getMainLooper()) {
            // Downloaded to .tmp, then renamed, so a partial download never looks cached.
            File tmp = new File(file.getPath() + ".tmp");
            try {
                try (OutputStream out = new FileOutputStream(tmp)) {
                    AppUtils.httpGet(url, out);
                }
                tmp.renameTo(file);
            } catch (Throwable e) {
                Logger.debug("cover " + url, e);
                tmp.delete();
            }
        }
        // Null also when the file does not decode as an image.
        return file.exists() ? BitmapFactory.decodeFile(file.getPath()) : null;
    }
}
