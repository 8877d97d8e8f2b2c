package com.google.android.exoplayer2.demo.b;

import com.google.android.exoplayer2.util.Logger;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * Downloads an album's subtitle file.
 */
public final class a_2 {

    public static boolean a(String url, File out) {
        try {
            HttpURLConnection conn = (HttpURLConnection) new URL(url).openConnection();
            try (InputStream in = conn.getInputStream(); OutputStream os = new FileOutputStream(out)) {
                byte[] buf = new byte[8192];
                for (int n; (n = in.read(buf)) > 0; ) {
                    os.write(buf, 0, n);
                }
            } finally {
                conn.disconnect();
            }
            return out.length() > 0;
        } catch (Throwable e) {
            Logger.error(e.getMessage(), e);
            out.delete();
            return false;
        }
    }
}
