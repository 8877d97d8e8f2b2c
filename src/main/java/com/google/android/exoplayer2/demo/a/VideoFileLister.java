/*
 * Reads the name, file path, byte size and duration of each video the media store indexes on
 * external storage into LocalVideo objects, in the order the query returns them.
 */
package com.google.android.exoplayer2.demo.a;

import android.content.Context;
import android.database.Cursor;
import android.provider.MediaStore;

import com.google.android.exoplayer2.bean.LocalVideo;
import com.google.android.exoplayer2.util.Logger;

import java.util.ArrayList;
import java.util.List;

/**
 * Lists the videos the device's media store knows.
 */
public final class VideoFileLister {
    private final Context context;

    public VideoFileLister(Context context) {
        this.context = context;
    }

    public List<LocalVideo> listVideos() {
        List<LocalVideo> videos = new ArrayList<>();
        String[] columns = {MediaStore.Video.Media.DISPLAY_NAME, MediaStore.Video.Media.DATA,
                MediaStore.Video.Media.SIZE, MediaStore.Video.Media.DURATION};
        try (Cursor cursor = context.getContentResolver().query(MediaStore.Video.Media.EXTERNAL_CONTENT_URI, columns, null, null, null)) {
            // A null cursor ends the loop at once and gives an empty list.
            while (cursor != null && cursor.moveToNext()) {
                // Indexes 0 to 3 follow the order of the columns array, so reordering it means
                // changing these reads.
                videos.add(new LocalVideo(cursor.getString(0), cursor.getString(1), cursor.getLong(2), cursor.getLong(3)));
            }
        } catch (Throwable e) {
            // On a failure the videos read so far are still returned.
            Logger.error(e.getMessage(), e);
        }
        return videos;
    }
}
