/*
 * Stores play records, each a start and end time within a host video plus the path of a local
 * file, in the record table of the shared AppDatabase. insertClip adds a row stamped with the
 * current time. getValidClips reads one video's records newest first and deletes rows whose file
 * or time range is unusable, while getAllClips only leaves out rows whose file is missing.
 * countByVideoId and getVideoCounts count stored rows without checking files, and deleteByFile
 * removes rows by path.
 */
package com.google.android.exoplayer2.prefs;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.util.Pair;

import com.google.android.exoplayer2.bean.PlayRecord;
import com.google.android.exoplayer2.util.Logger;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

public final class ClipRecordStore {

    /**
     * Handle from the AppDatabase singleton, shared by all methods.
     */
    private SQLiteDatabase database;

    public ClipRecordStore(Context context) {
        database = AppDatabase.getInstance(context).getDatabase();
    }

    /**
     * @return rowid
     */
    public int insertClip(PlayRecord playRecord) {
        try {
            ContentValues values = new ContentValues();
            values.put("v_id", playRecord.videoId);
            values.put("t_start", playRecord.startTime);
            values.put("t_end", playRecord.endTime);
            values.put("l_file", playRecord.path);
            // The record time comes from the clock at insert, not from playRecord.
            values.put("a_r_t", System.currentTimeMillis());
            // Returns the new row ID, or -1 if SQLiteDatabase.insert fails; 0 is returned if an
            // exception is thrown.
            return (int) database.insert(AppDatabase.tableRecord, null, values);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return 0;
    }

    public List<PlayRecord> getValidClips(int hostFileID) {
        Cursor cursor = null;
        try {
            List<Integer> deleteIds = new ArrayList<>();
            List<PlayRecord> records = new ArrayList<>(0);
            cursor = database.query(AppDatabase.tableRecord, null, "v_id=" + hostFileID, null, null, null, "_id desc");
            if (cursor != null) {
                while (cursor.moveToNext()) {
                    PlayRecord playRecord = new PlayRecord();
                    playRecord.videoId = hostFileID;
                    playRecord.id = cursor.getInt(cursor.getColumnIndex("_id"));
                    playRecord.path = cursor.getString(cursor.getColumnIndex("l_file"));
                    // Times are read as text and parsed; a null or non-numeric value throws, and
                    // the catch then returns null without deleting anything.
                    playRecord.startTime = Long.parseLong(cursor.getString(cursor.getColumnIndex("t_start")));
                    playRecord.endTime = Long.parseLong(cursor.getString(cursor.getColumnIndex("t_end")));
                    File existsFile = new File(playRecord.path);
                    // A row is kept only if its file exists, is readable and non-empty and 0 <=
                    // start < end; e.g. start 5000 with end 3000 puts the row on the delete list.
                    if (existsFile.exists() && existsFile.canRead()
                            && existsFile.length() > 0
                            && playRecord.startTime >= 0 && playRecord.endTime > 0
                            && playRecord.startTime < playRecord.endTime) {
                        playRecord.recordTime = Long.parseLong(cursor.getString(cursor.getColumnIndex("a_r_t")));
                        records.add(playRecord);
                    } else {
                        deleteIds.add(playRecord.id);
                    }
                }
                cursor.close();
                // Set to null so the finally block does not close it a second time.
                cursor = null;
            }
            // Invalid rows are removed only after the cursor has been closed, all in one
            // transaction.
            deleteByIds(deleteIds);
            return records;
        } catch (Throwable e) {
            e.printStackTrace();
        } finally {
            if (cursor != null)
                cursor.close();
        }
        return null;
    }

    private void deleteByIds(List<Integer> ids) {
        // An empty list skips the transaction altogether.
        if (ids.size() != 0) {
            database.beginTransaction();
            try {
                for (int id : ids) {
                    database.delete(AppDatabase.tableRecord, "_id=" + id, null);
                }
                // Reached only if every delete succeeded; otherwise endTransaction rolls all of
                // them back.
                database.setTransactionSuccessful();
            } catch (Throwable e) {
                Logger.error(e.getMessage(), e);
            } finally {
                database.endTransaction();
            }
        }
    }

    public int countByVideoId(int hostFileID) {
        Cursor cursor = null;
        try {
            cursor = database.query(AppDatabase.tableRecord, null, "v_id=" + hostFileID, null, null, null, "_id desc");
            if (cursor != null) {
                // Counts all rows for the video whether or not their files still exist; the
                // finally block closes the cursor.
                return cursor.getCount();
            }
        } catch (Throwable e) {
            e.printStackTrace();
        } finally {
            if (cursor != null)
                cursor.close();
        }
        return 0;
    }

    public List<PlayRecord> getAllClips() {
        Cursor cursor = null;
        try {
            List<PlayRecord> records = new ArrayList<>(0);
            cursor = database.query(AppDatabase.tableRecord, null, null, null, null, null, "_id desc");
            if (cursor != null) {
                while (cursor.moveToNext()) {
                    PlayRecord playRecord = new PlayRecord();
                    playRecord.id = cursor.getInt(cursor.getColumnIndex("_id"));
                    playRecord.videoId = cursor.getInt(cursor.getColumnIndex("v_id"));
                    playRecord.path = cursor.getString(cursor.getColumnIndex("l_file"));
                    File existsFile = new File(playRecord.path);
                    // Rows with missing files are left out but, unlike in getValidClips, not
                    // deleted, and readability, size and time range are not checked.
                    if (existsFile.exists()) {
                        playRecord.startTime = Long.parseLong(cursor.getString(cursor.getColumnIndex("t_start")));
                        playRecord.endTime = Long.parseLong(cursor.getString(cursor.getColumnIndex("t_end")));
                        playRecord.recordTime = Long.parseLong(cursor.getString(cursor.getColumnIndex("a_r_t")));
                        records.add(playRecord);
                    }
                }
            }
            return records;
        } catch (Throwable e) {
            e.printStackTrace();
        } finally {
            if (cursor != null)
                cursor.close();
        }
        return null;
    }

    public List<Pair<Integer, Integer>> getVideoCounts() {
        List<Pair<Integer, Integer>> idCountList = new ArrayList<>(0);
        Cursor cursor = null;
        try {
            // Groups records by v_id to produce pairs of (video ID, row count).
            String sql = new StringBuilder("select v_id, count(*) as ct from " + AppDatabase.tableRecord)
                    .append(" group by v_id")
                    .append(" order by _id desc").toString();
            Logger.debug("sql=" + sql);
            cursor = database.rawQuery(sql, null);
            if (cursor != null) {
                while (cursor.moveToNext()) {
                    int hostFileID = cursor.getInt(cursor.getColumnIndex("v_id"));
                    int count = cursor.getInt(cursor.getColumnIndex("ct"));
                    Logger.debug("hostFileID=" + hostFileID + ", count=" + count);
                    idCountList.add(new Pair<>(hostFileID, count));
                }
            }
        } catch (Throwable e) {
            // Errors are logged and the pairs collected so far are returned, so the result is
            // never null.
            Logger.error(e.getMessage(), e);
        } finally {
            if (cursor != null)
                cursor.close();
        }
        return idCountList;
    }

    public void deleteByFile(String file) {
        try {
            // The path is bound as an argument; every row with that exact path is removed, and
            // failures are ignored.
            database.delete(AppDatabase.tableRecord, "l_file=?", new String[]{file});
        } catch (Throwable e) {
        }
    }
}
