/*
 * Stores playback state for each media file in the fs table: the chosen audio and subtitle tracks,
 * the subtitle path, the last playback position, and the last word reached in word, listening and
 * exam modes. insert creates a row. findByFileId finds it again by file id plus type, and findById
 * finds it by row _id. The update methods each write one column keyed by _id, except updateTrack,
 * which matches f_id and f_t. Track pairs are stored as text through SubtitleSegment.toPairString.
 * Errors are caught and logged, so callers get null, an empty string or no change.
 */
package com.google.android.exoplayer2.prefs;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.text.TextUtils;
import android.util.Pair;

import com.google.android.exoplayer2.bean.SubtitleSegment;
import com.google.android.exoplayer2.util.Logger;

/**
 * 对文件表(fs)的操作。
 */
public final class MediaFileDao {

    private SQLiteDatabase database;
    /**
     * Used only by the two find methods, which build an AppPreferences from it.
     */
    Context context;

    public MediaFileDao(Context context) {
        this.context = context;
        database = AppDatabase.getInstance(context).getDatabase();
    }

    /**
     * 保存新的记录
     *
     * @param subtitleSegment 其id被赋为生成的row id
     */
    public final void insert(SubtitleSegment subtitleSegment) {
        // A null segment is ignored. f_lv_pos and the last-word columns are not set here, so they
        // start as NULL.
        if (null == subtitleSegment) return;
        try {
            final ContentValues contentValues = new ContentValues();
            contentValues.put("f_id", subtitleSegment.fileId);
            contentValues.put("t_a", SubtitleSegment.toPairString(subtitleSegment.audioTrack));
            contentValues.put("t_s", SubtitleSegment.toPairString(subtitleSegment.subtitleTrack));
            contentValues.put("f_t", subtitleSegment.fileType);
            contentValues.put("f_uri", subtitleSegment.uri);
            contentValues.put("f_name", subtitleSegment.name);
            contentValues.put("f_sub", subtitleSegment.subtitlePath);
            // insert returns -1 when SQLite rejects the row, and that -1 becomes the segment id.
            // If an exception is thrown instead, the id keeps its old value.
            long newRowId = database.insert(AppDatabase.tableFile, null, contentValues);
            Logger.debug("insert id=" + newRowId);
            // 赋值，保证对象的id正确
            subtitleSegment.id = (int) newRowId;
        } catch (Throwable e) {
            e.printStackTrace();
        }
    }

    /**
     * pair must be non-null, because it is read for the log line before the try block. The update
     * changes every row with this f_id and type, and changes only the audio or only the subtitle
     * column.
     */
    public final void updateTrack(int type, String id, Pair<Integer, Integer> pair, boolean isAudio) {
        Logger.debug("isAudio=" + isAudio + ", group=" + pair.first + ", track=" + pair.second);
        try {
            ContentValues values = new ContentValues();
            if (isAudio) {
                values.put("t_a", SubtitleSegment.toPairString(pair));
            } else {
                values.put("t_s", SubtitleSegment.toPairString(pair));
            }
            int updateCount = database.update(AppDatabase.tableFile, values
                    , "f_id=?  and f_t=" + type, new String[]{id});
            Logger.debug("update updateCount=" + updateCount);
        } catch (Throwable e) {
            e.printStackTrace();
        }
    }

    /**
     * 更新字幕
     */
    public final void updateSubtitle(int id, String uri) {
        // An empty or null uri leaves the stored subtitle path unchanged.
        if (!TextUtils.isEmpty(uri)) {
            try {
                ContentValues values = new ContentValues();
                values.put("f_sub", uri);
                int updateCount = database.update(AppDatabase.tableFile, values, "_id=" + id, null);
                Logger.debug("update updateCount=" + updateCount);
            } catch (Throwable e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * 更新最后单词
     */
    public final void updateLastDanci(int id, String hostLastDanci) {
        // An empty value is ignored, so this method cannot clear f_ls_danci back to NULL.
        if (!TextUtils.isEmpty(hostLastDanci)) {
            try {
                ContentValues values = new ContentValues();
                values.put("f_ls_danci", hostLastDanci);
                int count = database.update(AppDatabase.tableFile, values, "_id=" + id, null);
                Logger.debug("updateLastDanci count=" + count);
            } catch (Throwable e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * 更新最后单词
     */
    public final void updateExamLastWord(int id, String columnName, String hostLastDanci) {
        // columnName becomes the column key as given, so it must be an fs column such as exam_c_e,
        // exam_e_c, exam_v_c or exam_quanpin. Any other name makes the update throw, and the error
        // is printed.
        if (!TextUtils.isEmpty(hostLastDanci) && !TextUtils.isEmpty(columnName)) {
            try {
                ContentValues values = new ContentValues();
                values.put(columnName, hostLastDanci);
                int count = database.update(AppDatabase.tableFile, values, "_id=" + id, null);
                Logger.debug("updateExamLastWord count=" + count);
            } catch (Throwable e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * The word an exam of this column stopped at, as updateExamLastWord stored it; null when none
     * was.
     */
    public final String getExamLastWord(int id, String columnName) {
        Cursor cursor = null;
        try {
            // An unknown columnName makes the query throw; the error is logged, the cursor is
            // closed if one was opened, and the method returns null.
            cursor = database.query(AppDatabase.tableFile, new String[]{columnName}, "_id=?", new String[]{String.valueOf(id)}, null, null, null);
            if (cursor.moveToFirst()) {
                return cursor.getString(0);
            }
        } catch (Throwable e) {
            Logger.error(e.getMessage(), e);
        } finally {
            if (cursor != null)
                cursor.close();
        }
        return null;
    }

    /**
     * 更新听写最后单词
     */
    public final void updateListenLastWord(int id, String hostLastDanci) {
        if (!TextUtils.isEmpty(hostLastDanci)) {
            try {
                ContentValues values = new ContentValues();
                values.put("f_ls_listen_w", hostLastDanci);
                final String sql = "_id=" + id;
                // Updates by _id. An id with no matching row gives count 0 and no error.
                int count = database.update(AppDatabase.tableFile, values, sql, null);
                Logger.debug("updateListenLastWord count=" + count);
            } catch (Throwable e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * 保存最后的播放位置
     */
    public final void updateLastViewPos(int id, long playerPosition) {
        // Ids of 0 or less, which include the -1 from a failed insert, are skipped, as are
        // negative positions. Position 0 is stored.
        if (id <= 0 || playerPosition < 0)
            return;

        try {
            ContentValues values = new ContentValues();
            // The long is stored in a TEXT column. findByFileId and findById read it back with
            // Long.parseLong.
            values.put("f_lv_pos", playerPosition);
            int updateCount = database.update(AppDatabase.tableFile, values, "_id=" + id, null);
            Logger.debug("updateLastViewPos updateCount=" + updateCount);
        } catch (Throwable e) {
            e.printStackTrace();
        }
    }

    /**
     * 根据文件id和类型查找记录。
     */
    public final SubtitleSegment findByFileId(int type, String id) {
        // An empty or null id returns null without running a query. Otherwise the method uses the
        // first row matching both f_id and type.
        if (TextUtils.isEmpty(id)) return null;

        Cursor cursor = null;
        try {
            Logger.debug("type=" + type + ", id=" + id);
            cursor = database.query(AppDatabase.tableFile, null
                    , "f_id=?  and f_t=" + type, new String[]{id}, null, null, null);
            if (cursor != null && cursor.moveToFirst()) {
                int _id = cursor.getInt(cursor.getColumnIndex("_id"));
                String audioTrack = cursor.getString(cursor.getColumnIndex("t_a"));
                String subtitleTrack = cursor.getString(cursor.getColumnIndex("t_s"));
                String uri = cursor.getString(cursor.getColumnIndex("f_uri"));
                String name = cursor.getString(cursor.getColumnIndex("f_name"));
                String sub = cursor.getString(cursor.getColumnIndex("f_sub"));
                String lsDaNci = cursor.getString(cursor.getColumnIndex("f_ls_danci"));
                long lvp = 0;
                try {
                    // For a row whose position was never saved, f_lv_pos is NULL, so parseLong
                    // throws. The throw is logged and lvp stays 0.
                    lvp = Long.parseLong(cursor.getString(cursor.getColumnIndex("f_lv_pos")));
                } catch (Throwable e) {
                    Logger.debug(e.getMessage(), e);
                }
                // Reads a setting from AppPreferences each time it is called; it is not stored in the table.
                int hostQingxiduType = new AppPreferences(context).getQingxiduType();
                SubtitleSegment subtitleSegment = new SubtitleSegment(
                        _id, id, type, uri, audioTrack, subtitleTrack, name, sub, hostQingxiduType, lvp
                        , lsDaNci
                );
                return subtitleSegment;
            }
        } catch (Throwable e) {
            e.printStackTrace();
        } finally {
            if (cursor != null)
                cursor.close();
        }
        return null;
    }

    /**
     * 根据ID查找记录。
     */
    public final SubtitleSegment findById(int id) {
        // Builds the same segment as findByFileId, but keyed by row _id, with f_id and f_t read
        // from the row. It returns null when no row matches or on error.
        Cursor cursor = null;
        try {
            cursor = database.query(AppDatabase.tableFile, null
                    , "_id=" + id, null, null, null, null);
            if (cursor != null && cursor.moveToFirst()) {
                String tfile_id = cursor.getString(cursor.getColumnIndex("f_id"));
                int ftype = cursor.getInt(cursor.getColumnIndex("f_t"));
                String audioTrack = cursor.getString(cursor.getColumnIndex("t_a"));
                String subtitleTrack = cursor.getString(cursor.getColumnIndex("t_s"));
                String uri = cursor.getString(cursor.getColumnIndex("f_uri"));
                String name = cursor.getString(cursor.getColumnIndex("f_name"));
                String sub = cursor.getString(cursor.getColumnIndex("f_sub"));
                String lsDaNci = cursor.getString(cursor.getColumnIndex("f_ls_danci"));

                long lvp = 0;
                try {
                    // Here a missing or unparsable position is ignored silently, and lvp stays 0.
                    lvp = Long.parseLong(cursor.getString(cursor.getColumnIndex("f_lv_pos")));
                } catch (Throwable e) {
                }
                int hostQingxiduType = new AppPreferences(context).getQingxiduType();
                SubtitleSegment subtitleSegment = new SubtitleSegment(
                        id, tfile_id, ftype, uri, audioTrack, subtitleTrack, name, sub, hostQingxiduType, lvp
                        , lsDaNci
                );
                return subtitleSegment;
            }
        } catch (Throwable e) {
            e.printStackTrace();
        } finally {
            if (cursor != null)
                cursor.close();
        }
        return null;
    }

    public final String getListenLastWord(int getFileId) {
        // Returns "" when no row matches or the query fails. Returns null when the row exists but
        // f_ls_listen_w was never written, because updateListenLastWord skips empty values.
        String word = "";
        try {
            Cursor cursor = database.query(AppDatabase.tableFile, new String[]{"f_ls_listen_w"}
                    , "_id=" + getFileId, null, null, null, null);
            if (cursor != null) {
                if (cursor.moveToFirst()) {
                    word = cursor.getString(cursor.getColumnIndex("f_ls_listen_w"));
                }
                cursor.close();
            }
        } catch (Throwable throwable) {
            Logger.error(throwable.getMessage(), throwable);
        }
        return word;
    }
}
