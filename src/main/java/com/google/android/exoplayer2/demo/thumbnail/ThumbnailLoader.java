/*
 * Makes square video thumbnails, scaled to widthPx on both sides, and keeps the last 64 in an LRU
 * cache keyed by path. One shared instance runs all work on a single background thread, so
 * thumbnails are made one at a time in the order asked, and results reach views on the main
 * thread.
 */
package com.google.android.exoplayer2.demo.thumbnail;

import android.content.Context;
import android.graphics.Bitmap;
import android.media.ThumbnailUtils;
import android.os.Handler;
import android.os.Looper;
import android.provider.MediaStore;
import android.util.LruCache;
import android.widget.ImageView;

import com.google.android.exoplayer2.util.AppUtils;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * Video thumbnails of a fixed width, made off the UI thread and kept in memory.
 */
public final class ThumbnailLoader {
    private static ThumbnailLoader instance;
    private final int widthPx;
    /**
     * No sizeOf override, so the limit counts entries, not bytes.
     */
    private final LruCache<String, Bitmap> cache = new LruCache<>(64);
    private final ExecutorService executor = Executors.newSingleThreadExecutor();
    private final Handler handler = new Handler(Looper.getMainLooper());

    private ThumbnailLoader(int widthPx) {
        this.widthPx = widthPx;
    }

    /**
     * Width is fixed by the first call; later calls get that instance whatever they pass.
     */
    public static synchronized ThumbnailLoader getInstance(Context context, int widthPx) {
        if (instance == null) {
            instance = new ThumbnailLoader(widthPx);
        }
        return instance;
    }

    /** Blocking: the cached or newly made thumbnail of a video, or null. */
    public Bitmap loadThumbnail(String path) {
        Bitmap bitmap = cache.get(path);
        if (bitmap == null) {
            try {
                bitmap = ThumbnailUtils.createVideoThumbnail(path, MediaStore.Images.Thumbnails.MINI_KIND);
            } catch (RuntimeException e) {
                return null;
            }
            // Only a made thumbnail is cached, so a failure is tried again on the next call.
            if (bitmap != null) {
                bitmap = AppUtils.scaleBitmap(bitmap, widthPx, widthPx);
                cache.put(path, bitmap);
            }
        }
        return bitmap;
    }

    /** Shows the thumbnail in the view unless the view was given another path meanwhile. */
    public void loadThumbnail(final String path, final ImageView view) {
        // The tag marks the latest path asked for this view; a recycled view gets a new tag, and
        // the check below drops the older result.
        view.setTag(path);
        Bitmap cached = cache.get(path);
        if (cached != null) {
            view.setImageBitmap(cached);
            return;
        }
        executor.execute(new Runnable() {
            @Override
            public void run() {
                final Bitmap bitmap = loadThumbnail(path);
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        if (bitmap != null && path.equals(view.getTag())) {
                            view.setImageBitmap(bitmap);
                        }
                    }
                });
            }
        });
    }
}
