/*
 * Keeps album watch history rows in the history table of the shared AppDatabase, each holding the
 * serialized album data, its type and offset, the last look time and the last video with its
 * position. saveAlbum is the entry point for writing: it updates the row for an album that already
 * exists or falls back to insertAlbum. The two update methods change only the time or the video
 * column of rows already present, so they have no effect before the album has been saved. The
 * readers rebuild HttpAlbumProgress objects from the same columns and decode the "vid-position"
 * text kept in ha_llvid. The query and write methods catch their database failures and return a
 * default instead of throwing.
 */
package com.google.android.exoplayer2.prefs;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.text.TextUtils;
import android.util.Pair;

import com.google.android.exoplayer2.bean.HttpAlbumProgress;
import com.google.android.exoplayer2.bean.HttpVideoAlbum;
import com.google.android.exoplayer2.demo.parcel.AlbumParcelConverter;
import com.google.android.exoplayer2.util.Logger;
import com.learn.languages.x.R;

import java.util.ArrayList;
import java.util.List;

/**
 * 记录最近播放影集的影集ID、播放节目ID、播放进度、播放时间
 */
public final class AlbumHistoryStore {

    /**
     * Handle taken from the AppDatabase singleton; every method of this class reads or writes
     * through it.
     */
    private SQLiteDatabase database;
    /**
     * Used only by getAllAlbums, to read the excluded album ID array from resources.
     */
    private Context context;

    public AlbumHistoryStore(Context context) {
        this.context = context;
        database = AppDatabase.getInstance(context).getDatabase();
    }

    /**
     * 更新指定影集的最后播放时间
     */
    public void updateLastLookTime(int albumID, long lastLookTime) {
        try {
            ContentValues values = new ContentValues();
            values.put("ha_lltime", lastLookTime);
            // Rows are matched by album ID, not row ID, so every row for that album gets the new
            // time; if none exists yet, zero rows change and nothing is inserted.
            database.update(AppDatabase.tableHistory, values, "ha_aid=" + albumID, null);
        } catch (Throwable e) {
            e.printStackTrace();
        }
    }

    /**
     * 更新指定影集的最后播放节目的ID和播放进度
     *
     * @param vid        播放节目ID
     * @param currentPos 当前播放时间点
     */
    public void updateLastVideo(int albumID, int vid, long currentPos) {
        Logger.debug("aID=" + albumID + ", vid=" + vid + ", position=" + currentPos);
        // Rejects non-positive IDs and negative positions, which also keeps the stored text to
        // exactly one dash so the readers' split yields two parts.
        if (vid <= 0 || albumID <= 0 || currentPos < 0)
            return;
        try {
            ContentValues values = new ContentValues();
            // Both numbers are stored as one text value, e.g. vid 12 at position 34500 becomes
            // "12-34500"; the readers split on the dash to recover them.
            values.put("ha_llvid", vid + "-" + currentPos);
            int ret = database.update(AppDatabase.tableHistory, values, "ha_aid=" + albumID, null);
            Logger.debug("count=" + ret);
        } catch (Throwable e) {
            e.printStackTrace();
        }
    }

    /**
     * @return rowid
     */
    public int insertAlbum(HttpAlbumProgress progress) {
        try {
            ContentValues values = new ContentValues();
            values.put("ha_data", progress.data);
            values.put("ha_hns", progress.hasNsUrl);
            values.put("ha_aid", progress.albumId);
            values.put("ha_ioff", progress.offset);
            values.put("ha_atype", progress.type);
            values.put("ha_lltime", progress.lastLookTime);
            // SQLiteDatabase.insert returns the new row ID, or -1 when the insert fails; the value
            // is cast to int and also written back into progress.dbId.
            int ret = (int) database.insert(AppDatabase.tableHistory, null, values);
            progress.dbId = ret;
            return ret;
        } catch (Throwable e) {
            e.printStackTrace();
        }
        // 0 is the result only when building the values or inserting throws.
        return 0;
    }

    public void saveAlbum(HttpAlbumProgress album) {
        try {
            // An existing album only gets its data and hns columns refreshed, so its last look
            // time, offset, type and saved video position stay as they were.
            if (existsAlbum(album.albumId)) {
                ContentValues values = new ContentValues();
                values.put("ha_data", album.data);
                values.put("ha_hns", album.hasNsUrl);
                int ret = database.update(AppDatabase.tableHistory, values, "ha_aid=" + album.albumId, null);
                Logger.debug("update album:" + album.albumId + ", updateCount=" + ret);
            } else {
                // New albums go through insertAlbum, which also writes the album ID, offset, type
                // and last look time.
                int albumDbID = insertAlbum(album);
                Logger.debug("insert album:" + album.albumId + ", dbID=" + albumDbID);
            }
        } catch (Throwable e) {
            e.printStackTrace();
        }
    }

    private boolean existsAlbum(int aid) {
        try {
            // Any failure, including a query error, is reported as not existing, which makes
            // saveAlbum take the insert path.
            Cursor cursor = database.query(AppDatabase.tableHistory, null, "ha_aid=" + aid, null, null, null, null);
            if (cursor != null) {
                int count = cursor.getCount();
                cursor.close();
                return count > 0;
            }
        } catch (Throwable e) {
        }
        return false;
    }

    public List<HttpAlbumProgress> getAllAlbums() {
        List<HttpAlbumProgress> albums = null;
        try {
            albums = new ArrayList<>(0);
            // Rows come back in insertion order by _id.
            Cursor cursor = database.query(AppDatabase.tableHistory, null, null, null, null, null, "_id asc");
            // Albums whose IDs appear in this resource array are skipped below, although
            // countAlbums still counts them.
            int[] excludedAlbumID = context.getResources().getIntArray(R.array.online_video_exclude_albumid);
            if (cursor != null) {
                while (cursor.moveToNext()) {
                    int dbID = cursor.getInt(cursor.getColumnIndex("_id"));
                    int albumID = cursor.getInt(cursor.getColumnIndex("ha_aid"));
                    boolean contains = false;
                    for (int excludeID :
                            excludedAlbumID) {
                        if (albumID == excludeID) {
                            contains = true;
                            break;
                        }
                    }
                    if (contains) {
                        Logger.debug("excludedAlbumID.contains albumID=" + albumID);
                        continue;
                    }
                    // The ha_ioff column is read into totalVideoCount and passed in the
                    // constructor's offset position.
                    int totalVideoCount = cursor.getInt(cursor.getColumnIndex("ha_ioff"));
                    int type = cursor.getInt(cursor.getColumnIndex("ha_atype"));
                    int hasNsUrl = cursor.getInt(cursor.getColumnIndex("ha_hns"));
                    String lastLookTime = cursor.getString(cursor.getColumnIndex("ha_lltime"));
                    String albumData = cursor.getString(cursor.getColumnIndex("ha_data"));
                    String lastVideoId_pos = cursor.getString(cursor.getColumnIndex("ha_llvid"));
                    int lastVideoId = 0;
                    long historyPos = 0;
                    // Empty or malformed text leaves video ID and position at 0; if the ID parses
                    // but the position does not, the parsed ID is kept with position 0.
                    if (!TextUtils.isEmpty(lastVideoId_pos)) {
                        String[] split = lastVideoId_pos.split("-");
                        if (split != null && split.length == 2) {
                            try {
                                lastVideoId = Integer.parseInt(split[0]);
                                historyPos = Long.parseLong(split[1]);
                            } catch (Throwable e) {
                                Logger.debug(e.getMessage(), e);
                            }
                        }
                    }
                    HttpAlbumProgress album = new HttpAlbumProgress(albumData, dbID, hasNsUrl, albumID, lastLookTime, totalVideoCount, type, lastVideoId, historyPos);
                    albums.add(album);
                }
                cursor.close();
            }
            Logger.debug("db video size=" + albums.size());
        } catch (Throwable e) {
            // On failure the caller gets an empty list, unlike getAlbumsByTypeAndOffset and
            // getRecentAlbumsByType, which return null.
            albums = new ArrayList<>(0);
        }
        return albums;
    }

    public List<HttpAlbumProgress> getAlbumsByTypeAndOffset(int type, int offset) {
        List<HttpAlbumProgress> albums = null;
        try {
            albums = new ArrayList<>(0);
            // Both type and offset must match exactly; the offset argument is then reused for
            // every returned album.
            Cursor cursor = database.query(AppDatabase.tableHistory, null, "ha_atype=" + type + " and ha_ioff=" + offset, null, null, null, "_id asc");
            if (cursor != null) {
                while (cursor.moveToNext()) {
                    int dbID = cursor.getInt(cursor.getColumnIndex("_id"));
                    int albumID = cursor.getInt(cursor.getColumnIndex("ha_aid"));
                    int hasNsUrl = cursor.getInt(cursor.getColumnIndex("ha_hns"));
                    String lastLookTime = cursor.getString(cursor.getColumnIndex("ha_lltime"));
                    String albumData = cursor.getString(cursor.getColumnIndex("ha_data"));
                    String lastVideoId_pos = cursor.getString(cursor.getColumnIndex("ha_llvid"));
                    int lastVideoId = 0;
                    long historyPos = 0;
                    if (!TextUtils.isEmpty(lastVideoId_pos)) {
                        String[] split = lastVideoId_pos.split("-");
                        if (split != null && split.length == 2) {
                            try {
                                lastVideoId = Integer.parseInt(split[0]);
                                historyPos = Long.parseLong(split[1]);
                            } catch (Throwable e) {
                                Logger.debug(e.getMessage(), e);
                            }
                        }
                    }
                    HttpAlbumProgress album = new HttpAlbumProgress(albumData, dbID, hasNsUrl, albumID, lastLookTime, offset, type, lastVideoId, historyPos);
                    albums.add(album);
                }
                cursor.close();
            }
        } catch (Throwable e) {
            // Failure gives null here rather than an empty list, so callers must check for it.
            albums = null;
        }
        return albums;
    }


    /**
     * 获取上次已观看的影集列表里最近的一个的封面和名字
     */
    public Pair<String, String> getLastWatched() {
        Cursor cursor = null;
        try {
            // Only rows with a positive last look time are considered, newest first, and only the
            // first of them is decoded.
            cursor = database.query(AppDatabase.tableHistory, null, "ha_lltime>0", null, null, null, "ha_lltime desc");
            if (cursor != null) {
                Logger.debug("getCount=" + cursor.getCount());
                if (cursor.moveToFirst()) {
                    String albumData = cursor.getString(cursor.getColumnIndex("ha_data"));
                    // ha_data holds a serialized album that AlbumParcelConverter turns back into a
                    // Parcel for HttpVideoAlbum's CREATOR.
                    HttpVideoAlbum album = HttpVideoAlbum.CREATOR.createFromParcel(AlbumParcelConverter.toParcel(albumData));
                    // The pair is (name, cover); null is returned when no row qualifies or
                    // decoding fails, and the finally block closes the cursor on every path.
                    return new Pair<>(album.name, album.cover);
                }
            }
        } catch (Throwable e) {
        } finally {
            if (cursor != null)
                cursor.close();
        }
        return null;
    }

    /**
     * 获取指定类型的最近观看记录，包含播放进度和最后播放时间
     */
    public List<HttpAlbumProgress> getRecentAlbumsByType(int type) {
        List<HttpAlbumProgress> albums = null;
        try {
            albums = new ArrayList<>(0);
            // Filters to the given type and a positive last look time, newest first.
            Cursor cursor = database.query(AppDatabase.tableHistory, null, "ha_atype=" + type + " and ha_lltime>0", null, null, null, "ha_lltime desc");
            if (cursor != null) {
                Logger.debug("getCount=" + cursor.getCount());
                while (cursor.moveToNext()) {
                    int dbID = cursor.getInt(cursor.getColumnIndex("_id"));
                    int albumID = cursor.getInt(cursor.getColumnIndex("ha_aid"));
                    int hasNsUrl = cursor.getInt(cursor.getColumnIndex("ha_hns"));
                    String lastLookTime = cursor.getString(cursor.getColumnIndex("ha_lltime"));
                    Logger.debug("lastLookTime=" + lastLookTime);
                    String albumData = cursor.getString(cursor.getColumnIndex("ha_data"));
                    String lastVideoId_pos = cursor.getString(cursor.getColumnIndex("ha_llvid"));
                    int lastVideoId = 0;
                    long historyPos = 0;
                    if (!TextUtils.isEmpty(lastVideoId_pos)) {
                        String[] split = lastVideoId_pos.split("-");
                        if (split != null && split.length == 2) {
                            try {
                                lastVideoId = Integer.parseInt(split[0]);
                                historyPos = Long.parseLong(split[1]);
                            } catch (Throwable e) {
                                Logger.debug(e.getMessage(), e);
                            }
                        }
                    }
                    // Rows whose time text is empty are skipped, and offset is passed as 0 for
                    // every album returned here.
                    if (!TextUtils.isEmpty(lastLookTime)) {
                        HttpAlbumProgress album = new HttpAlbumProgress(albumData, dbID, hasNsUrl, albumID, lastLookTime, 0, type, lastVideoId, historyPos);
                        albums.add(album);
                    }
                }
                cursor.close();
            }
        } catch (Throwable e) {
            albums = null;
        }
        return albums;
    }

    /**
     * Returns null when no row has this album ID or any read fails; with several matching rows the
     * last one read is kept.
     */
    public HttpAlbumProgress getAlbumByAid(int albumID) {
        HttpAlbumProgress album = null;
        try {
            Cursor cursor = database.query(AppDatabase.tableHistory, null, "ha_aid=" + albumID, null, null, null, null);
            if (cursor != null) {
                Logger.debug("getCount=" + cursor.getCount());
                while (cursor.moveToNext()) {
                    int dbID = cursor.getInt(cursor.getColumnIndex("_id"));
                    int hasNsUrl = cursor.getInt(cursor.getColumnIndex("ha_hns"));
                    int type = cursor.getInt(cursor.getColumnIndex("ha_atype"));
                    int offset = cursor.getInt(cursor.getColumnIndex("ha_ioff"));
                    String lastLookTime = cursor.getString(cursor.getColumnIndex("ha_lltime"));
                    Logger.debug("lastLookTime=" + lastLookTime);
                    String albumData = cursor.getString(cursor.getColumnIndex("ha_data"));
                    String lastVideoId_pos = cursor.getString(cursor.getColumnIndex("ha_llvid"));
                    Logger.debug("vidInfo=" + lastVideoId_pos);
                    int lastVideoId = 0;
                    long historyPos = 0;
                    if (!TextUtils.isEmpty(lastVideoId_pos)) {
                        String[] split = lastVideoId_pos.split("-");
                        if (split != null && split.length == 2) {
                            try {
                                lastVideoId = Integer.parseInt(split[0]);
                                historyPos = Long.parseLong(split[1]);
                            } catch (Throwable e) {
                                Logger.debug(e.getMessage(), e);
                            }
                        }
                    }
                    album = new HttpAlbumProgress(albumData, dbID, hasNsUrl, albumID, lastLookTime, offset, type, lastVideoId, historyPos);
                }
                cursor.close();
            }
            Logger.debug(album.toString());
        } catch (Throwable e) {
            album = null;
        }
        return album;
    }

    public int countAlbums() {
        try {
            // Counts every history row, including albums that getAllAlbums excludes; returns 0 on
            // failure.
            Cursor cursor = database.query(AppDatabase.tableHistory, null, null, null, null, null, null);
            if (cursor != null) {
                int count = cursor.getCount();
                cursor.close();
                return count;
            }
        } catch (Throwable e) {
        }
        return 0;
    }
}
