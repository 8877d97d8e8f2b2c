/*
 * Keeps decoded album art for image paths in one process-wide LRU cache, decoding on the calling
 * thread when a path is missing. Each entry is a three-slot array: index 0 holds a large decode
 * cropped to a centered square, index 1 a medium decode, and index 2 a thumbnail scaled from the
 * medium one. Callers read these slots by position.
 */
package com.google.android.exoplayer2.util;

import android.graphics.Bitmap;
import android.util.LruCache;

public final class AlbumArtCache {

    /**
     * Created eagerly when the class loads, so getInstance never returns null.
     */
    private static final AlbumArtCache sInstance = new AlbumArtCache();

    public static AlbumArtCache getInstance() {
        return sInstance;
    }

    /**
     * Bounds passed to AppUtils.decodeThumbnailFile for the large and medium slots, while
     * thumbWidth and thumbHeight size the scaled slot.
     */
    private static int mediumWidth = 800;
    private static int mediumHeight = 480;
    private static int largeWidth = 1920;
    private static int largeHeight = 1080;

    private static int thumbWidth = 128;
    private static int thumbHeight = 128;

    private final LruCache<String, Bitmap[]> bitmapCache;

    private AlbumArtCache() {
        // The budget is in bytes, matching sizeOf. 12582912 is 12 × 1024 × 1024, capped at a
        // quarter of the heap, so a 32 MiB heap gives 8388608. The min with Integer.MAX_VALUE
        // keeps the int cast from overflowing on large heaps.
        int maxSize = 12582912; //12M
        int maxMemory = (int) Math.min((long) Integer.MAX_VALUE, Runtime.getRuntime().maxMemory() / 4);
        maxSize = Math.min(maxSize, maxMemory);
        bitmapCache = new LruCache<String, Bitmap[]>(maxSize) {
            @Override
            protected int sizeOf(String key, Bitmap[] bitmaps) {
                // Only the large and medium bitmaps count toward the budget; the thumbnail at
                // index 2 is not weighed, nor is a bitmap that could not be decoded.
                return (bitmaps[0] == null ? 0 : bitmaps[0].getByteCount()) + (bitmaps[1] == null ? 0 : bitmaps[1].getByteCount());
            }
        };
    }

    public Bitmap[] getOrFetch(String imagePath) {
        Bitmap[] ret = bitmapCache.get(imagePath);
        if (ret != null) {
            Logger.debug("getOrFetch: album art is in cache, using it " + imagePath);
        } else {
            Logger.debug("getOrFetch: starting asynctask to fetch " + imagePath);
            Bitmap[] bitmaps = new Bitmap[3];
            bitmaps[0] = AppUtils.decodeThumbnailFile(imagePath, largeWidth, largeHeight);
            // The crop runs only on a bitmap that decoded and is not recycled, so a failed large
            // decode leaves slot 0 null.
            if (bitmaps[0] != null && !bitmaps[0].isRecycled()) {
                bitmaps[0] = AppUtils.cropCenterSquare(bitmaps[0], true);
            }
            bitmaps[1] = AppUtils.decodeThumbnailFile(imagePath, mediumWidth, mediumHeight);
            // The thumbnail depends on the medium slot, so a failed medium decode leaves slots 1
            // and 2 null even when slot 0 decoded.
            bitmaps[2] = bitmaps[1] == null ? null : AppUtils.scaleBitmap(bitmaps[1], thumbWidth, thumbHeight);
            ret = bitmaps;
            // The array is cached even when a decode returned null.
            bitmapCache.put(imagePath, ret);
            Logger.debug("doInBackground: putting bitmap in cache. cache size=" + bitmapCache.size());
        }
        return ret;
    }
}
