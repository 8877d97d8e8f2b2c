/*
 * Keeps the lvideo table that lists video files, which are local paths or http ones, each with an
 * optional FTP path. It uses the shared connection from AppDatabase. saveVideos drops entries
 * whose path is already stored, using findAllPaths, then inserts the rest in one transaction.
 * findAll and findByPath turn rows back into LocalVideo objects, parsing the size and duration
 * text into longs. updateLastListenTime and updateFileInfo each change selected columns. Most
 * failures are caught and printed, so callers get an empty list or null rather than an exception.
 */
package com.google.android.exoplayer2.prefs;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.text.TextUtils;

import com.google.android.exoplayer2.bean.LocalVideo;
import com.google.android.exoplayer2.util.AppUtils;
import com.google.android.exoplayer2.util.Logger;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

public final class LocalVideoDao {

    /**
     * Taken once in the constructor from the AppDatabase singleton, so this DAO shares the one
     * connection.
     */
    private SQLiteDatabase database;
    private Context context;

    public LocalVideoDao(Context context) {
        this.context = context;
        database = AppDatabase.getInstance(context).getDatabase();
    }

    /**
     * 获取全部
     */
    public final List<LocalVideo> findAll() {
        // Sorts by l_v_llt descending and then by _id. Because l_v_llt is text, the order is
        // lexical: it is newest-first only if the stored time strings sort that way.
        List<LocalVideo> records = new ArrayList<>();
        try {
            Cursor cursor = database.query(AppDatabase.tableLocalVideo, null, null, null,
                    null, null, "l_v_llt desc, _id asc");

            if (cursor != null) {
                while (cursor.moveToNext()) {
                    LocalVideo localVideoBean = new LocalVideo();
                    localVideoBean.path = cursor.getString(cursor.getColumnIndex("l_v_path"));
                    File file = new File(localVideoBean.path);
                    // Keeps http paths without touching the disk. Skips a local path whose file is
                    // missing or empty, for example "/sdcard/a.mp4" with length 0. A skipped row
                    // stays in the table; only findByPath deletes such rows.
                    if (!localVideoBean.path.startsWith("http") && (!file.exists() || file.length() <= 0)) {
                        continue;
                    }
                    localVideoBean.remotePath = cursor.getString(cursor.getColumnIndex("l_ftp_path"));
                    localVideoBean.id = cursor.getInt(cursor.getColumnIndex("_id"));
                    localVideoBean.name = cursor.getString(cursor.getColumnIndex("l_v_name"));
                    String v_size = cursor.getString(cursor.getColumnIndex("l_v_size"));
                    // An empty or null size leaves fileSize at LocalVideo's default. Non-numeric
                    // text is printed and also leaves the default. "12345" becomes 12345L.
                    if (!TextUtils.isEmpty(v_size)) {
                        try {
                            localVideoBean.fileSize = Long.parseLong(v_size);
                        } catch (Throwable e) {
                            e.printStackTrace();
                        }
                    }
                    // Duration is parsed the same way as size, with the same default on empty or
                    // bad text.
                    String v_duration = cursor.getString(cursor.getColumnIndex("l_v_duration"));
                    if (!TextUtils.isEmpty(v_duration)) {
                        try {
                            localVideoBean.duration = Long.parseLong(v_duration);
                        } catch (Throwable e) {
                            e.printStackTrace();
                        }
                    }
                    records.add(localVideoBean);
                }
                // The cursor is closed only on this normal path. An exception inside the loop goes
                // to the outer catch, which returns the records gathered so far.
                cursor.close();
            }
        } catch (Throwable e) {
            e.printStackTrace();
        }
        Logger.debug("records.size()=" + records.size());
        return records;
    }

    /**
     * Removes entries from the caller's list in place, so the list afterwards holds only the
     * entries that were inserted, each with its new id. An empty or null list does nothing.
     */
    public final void saveVideos(List<LocalVideo> ftpVideoBeans) {
        if (ftpVideoBeans == null || ftpVideoBeans.size() == 0) {
            return;
        }
        Logger.debug("FTP beans.size=" + ftpVideoBeans.size());
        try {
            List<String> dbPaths = findAllPaths();
            Logger.debug("FTP dbPaths.size=" + dbPaths.size());
            // 去除已经存在的
            for (String dbPath : dbPaths) {
                Logger.debug("FTP dbPath=" + dbPath);
                LocalVideo temp = new LocalVideo(dbPath);
                // Matching relies on LocalVideo.equals: an entry counts as stored only if it
                // equals new LocalVideo(dbPath). Each stored path removes at most one matching
                // entry from the list.
                if (ftpVideoBeans.contains(temp)) {
                    ftpVideoBeans.remove(temp);
                    Logger.debug("FTP beans.remove(tmp)");
                }
            }
            Logger.debug("FTP after beans.size=" + ftpVideoBeans.size());
            // Returns before opening a transaction when every entry was already stored.
            if (ftpVideoBeans.size() == 0) {
                return;
            }

            // All inserts share one transaction. If any of them throws, setTransactionSuccessful
            // is never reached, so endTransaction rolls back every insert from this call. The
            // outer catch then prints the error.
            database.beginTransaction();
            try {
                for (LocalVideo localVideoBean : ftpVideoBeans) {
                    ContentValues values = new ContentValues();
                    values.put("l_v_name", localVideoBean.name);
                    values.put("l_v_llt", localVideoBean.lastListenTime);
                    values.put("l_v_path", localVideoBean.path);
                    values.put("l_ftp_path", localVideoBean.remotePath);
                    // Size and duration are written as decimal strings, for example 0 becomes "0".
                    // findAll and findByPath parse them back.
                    values.put("l_v_size", String.valueOf(localVideoBean.fileSize));
                    values.put("l_v_duration", String.valueOf(localVideoBean.duration));

                    // SQLiteDatabase.insert returns -1 instead of throwing when a row is rejected,
                    // so a bean can end up with id -1. The long row id is narrowed to int.
                    localVideoBean.id = (int) database.insert(AppDatabase.tableLocalVideo, null, values);
                }
                database.setTransactionSuccessful();
            } finally {
                database.endTransaction();
            }

        } catch (Throwable e) {
            e.printStackTrace();
        }

    }

    /**
     * 更新最后播放历史。
     */
    public final void updateLastListenTime(int initialVideoIndex, String nowTimeStr) {
        // initialVideoIndex is the row _id. AUTOINCREMENT ids start at 1, so values of 0 or less,
        // and empty time strings, are ignored. This method has no catch, so an update error
        // reaches the caller.
        if (initialVideoIndex > 0 && !TextUtils.isEmpty(nowTimeStr)) {
            ContentValues values = new ContentValues();
            values.put("l_v_llt", nowTimeStr);
            database.update(AppDatabase.tableLocalVideo, values, "_id=" + initialVideoIndex, null);
        }
    }

    /**
     * Checks the file on disk before querying. If it exists, is readable and is non-empty, the
     * method returns the first row with that exact path, or null if there is none. Otherwise it
     * deletes every row with that path and returns null.
     */
    public final LocalVideo findByPath(String localPath) {
        LocalVideo localVideoBean = null;
        try {
            File file = new File(localPath);
            if (file.exists() && file.canRead() && file.length() != 0) {
                Cursor cursor = database.query(AppDatabase.tableLocalVideo, null
                        , "l_v_path=?", new String[]{localPath}, null, null, null);
                if (cursor != null) {
                    // When several rows share the path, only the first one the cursor returns is
                    // used.
                    if (cursor.moveToNext()) {
                        localVideoBean = new LocalVideo();
                        localVideoBean.remotePath = cursor.getString(cursor.getColumnIndex("l_ftp_path"));
                        localVideoBean.path = cursor.getString(cursor.getColumnIndex("l_v_path"));

                        localVideoBean.id = cursor.getInt(cursor.getColumnIndex("_id"));
                        localVideoBean.name = cursor.getString(cursor.getColumnIndex("l_v_name"));
                        String v_size = cursor.getString(cursor.getColumnIndex("l_v_size"));
                        if (!TextUtils.isEmpty(v_size)) {
                            try {
                                localVideoBean.fileSize = Long.parseLong(v_size);
                            } catch (Throwable e) {
                                e.printStackTrace();
                            }
                        }
                        String v_duration = cursor.getString(cursor.getColumnIndex("l_v_duration"));
                        if (!TextUtils.isEmpty(v_duration)) {
                            try {
                                localVideoBean.duration = Long.parseLong(v_duration);
                            } catch (Throwable e) {
                                e.printStackTrace();
                            }
                        }
                    }
                    cursor.close();
                }
            } else {
                // 文件不可用时删除对应记录
                try {
                    // A failed delete is logged, and the method still returns null.
                    database.delete(AppDatabase.tableLocalVideo, "l_v_path=?"
                            , new String[]{localPath});
                    Logger.debug("deleteByPath path=" + localPath);
                } catch (Throwable e) {
                    Logger.error(e.getMessage(), e);
                }
                return localVideoBean;
            }
        } catch (Throwable e) {
            e.printStackTrace();
        }

        Logger.debug("localVideoBean=" + localVideoBean);
        return localVideoBean;
    }

    /**
     * Returns every stored path in insertion order, with no file check. Because of that,
     * saveVideos also skips paths whose files have since gone. It returns an empty list on
     * failure.
     */
    public final List<String> findAllPaths() {
        List<String> paths = new ArrayList<>();
        try {
            Cursor cursor = database.query(AppDatabase.tableLocalVideo, null, null, null
                    , null, null, "_id asc");
            if (cursor != null) {
                while (cursor.moveToNext()) {
                    paths.add(cursor.getString(cursor.getColumnIndex("l_v_path")));
                }
                cursor.close();
            }
        } catch (Throwable e) {
            e.printStackTrace();
        }
        return paths;
    }

    /**
     * Updates only rows where both the absolute local path and ftpPath match. If either one
     * differs, nothing changes and count is 0.
     */
    public final void updateFileInfo(File file, String ftpPath) {
        try {
            ContentValues values = new ContentValues();
            values.put("l_v_size", String.valueOf(file.length()));
            // The duration comes from AppUtils as a long. Because the column has TEXT affinity,
            // SQLite stores it as text, which is what the readers parse.
            long duration = AppUtils.getVideoDuration(file.getAbsolutePath());
            values.put("l_v_duration", duration);
            int count = database.update(AppDatabase.tableLocalVideo, values
                    , "l_v_path=? and l_ftp_path=?"
                    , new String[]{file.getAbsolutePath(), ftpPath});
            Logger.debug("FTP file=" + file + ", ftpPath=" + ftpPath + ", count=" + count);
        } catch (Throwable e) {
            e.printStackTrace();
        }
    }

}
