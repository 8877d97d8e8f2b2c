package com.google.android.exoplayer2.b;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.text.TextUtils;
import android.util.Pair;

import com.google.android.exoplayer2.bean.b_2;
import com.google.android.exoplayer2.util.j;

/**
 * 对文件表(fs)的操作。
 */
public final class f {

    private SQLiteDatabase b;
    Context a;

    public f(Context context) {
        this.a = context;
        b = e.a(context).a();
    }

    /**
     * 保存新的记录
     *
     * @param subtitleSegment 其id被赋为生成的row id
     */
    public final void a(b_2 subtitleSegment) {
        if (null == subtitleSegment) return;
        try {
            final ContentValues contentValues = new ContentValues();
            contentValues.put("f_id", subtitleSegment.c);
            contentValues.put("t_a", b_2.a(subtitleSegment.j));
            contentValues.put("t_s", b_2.a(subtitleSegment.k));
            contentValues.put("f_t", subtitleSegment.d);
            contentValues.put("f_uri", subtitleSegment.g);
            contentValues.put("f_name", subtitleSegment.b);
            contentValues.put("f_sub", subtitleSegment.h);
            long newRowId = b.insert(e.e_3, null, contentValues);
            j.a("insert id=" + newRowId);
            // 赋值，保证对象的id正确
            subtitleSegment.a = (int) newRowId;
        } catch (Throwable e) {
            e.printStackTrace();
        }
    }

    /**
     * Stores the chosen audio or subtitle track for every row with this f_id and type. type is
     * appended to the SQL as an int; id is passed as a bound argument.
     */
    public final void a(int type, String id, Pair<Integer, Integer> pair, boolean isAudio) {
        // pair is dereferenced here, outside the try, so a null pair throws to the caller.
        j.a("isAudio=" + isAudio + ", group=" + pair.first + ", track=" + pair.second);
        try {
            ContentValues values = new ContentValues();
            if (isAudio) {
                values.put("t_a", b_2.a(pair));
            } else {
                values.put("t_s", b_2.a(pair));
            }
            int updateCount = b.update(e.e_3, values
                    , "f_id=?  and f_t=" + type, new String[]{id});
            j.a("update updateCount=" + updateCount);
        } catch (Throwable e) {
            e.printStackTrace();
        }
    }

    /**
     * 更新字幕
     */
    public final void a(int id, String uri) {
        // An empty uri is ignored, so this cannot clear an existing subtitle path.
        if (!TextUtils.isEmpty(uri)) {
            try {
                ContentValues values = new ContentValues();
                values.put("f_sub", uri);
                int updateCount = b.update(e.e_3, values, "_id=" + id, null);
                j.a("update updateCount=" + updateCount);
            } catch (Throwable e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * 更新最后单词
     */
    public final void b(int id, String hostLastDanci) {
        if (!TextUtils.isEmpty(hostLastDanci)) {
            try {
                ContentValues values = new ContentValues();
                values.put("f_ls_danci", hostLastDanci);
                int count = b.update(e.e_3, values, "_id=" + id, null);
                j.a("updateLastDanci count=" + count);
            } catch (Throwable e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * 更新最后单词
     */
    public final void a(int id, String columnName, String hostLastDanci) {
        // columnName becomes the column written, so it must be an existing fs column, such as the
        // exam_* columns; otherwise update throws and the error is logged.
        if (!TextUtils.isEmpty(hostLastDanci) && !TextUtils.isEmpty(columnName)) {
            try {
                ContentValues values = new ContentValues();
                values.put(columnName, hostLastDanci);
                int count = b.update(e.e_3, values, "_id=" + id, null);
                j.a("updateExamLastWord count=" + count);
            } catch (Throwable e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * 更新听写最后单词
     */
    public final void c(int id, String hostLastDanci) {
        if (!TextUtils.isEmpty(hostLastDanci)) {
            try {
                ContentValues values = new ContentValues();
                values.put("f_ls_listen_w", hostLastDanci);
                final String sql = "_id=" + id;
                int count = b.update(e.e_3, values, sql, null);
                j.a("updateListenLastWord count=" + count);
            } catch (Throwable e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * 保存最后的播放位置
     */
    public final void a(int id, long playerPosition) {
        // Ids of zero or below (unsaved) and negative positions are ignored.
        if (id <= 0 || playerPosition < 0)
            return;

        try {
            ContentValues values = new ContentValues();
            values.put("f_lv_pos", playerPosition);
            int updateCount = b.update(e.e_3, values, "_id=" + id, null);
            j.a("updateLastViewPos updateCount=" + updateCount);
        } catch (Throwable e) {
            e.printStackTrace();
        }
    }

    /**
     * 根据文件id和类型查找记录。
     */
    public final b_2 d(int type, String id) {
        if (TextUtils.isEmpty(id)) return null;

        Cursor cursor = null;
        try {
            j.a("type=" + type + ", id=" + id);
            cursor = b.query(e.e_3, null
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
                    // f_lv_pos is null until a position is saved; the parse then fails and the
                    // position stays 0.
                    lvp = Long.parseLong(cursor.getString(cursor.getColumnIndex("f_lv_pos")));
                } catch (Throwable e) {
                    j.a(e.getMessage(), e);
                }
                // Reads a setting from g each time it is called; it is not stored in the table.
                int hostQingxiduType = new g(a).k();
                b_2 subtitleSegment = new b_2(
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
    public final b_2 a(int id) {
        Cursor cursor = null;
        try {
            cursor = b.query(e.e_3, null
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
                    // Parse failures are dropped without logging here, unlike the lookup by f_id
                    // and type.
                    lvp = Long.parseLong(cursor.getString(cursor.getColumnIndex("f_lv_pos")));
                } catch (Throwable e) {
                }
                int hostQingxiduType = new g(a).k();
                b_2 subtitleSegment = new b_2(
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

    /**
     * Returns the last dictation word; "" when the row is missing or on error, and null when the
     * row exists but the column was never set.
     */
    public final String b(int getFileId) {
        String word = "";
        try {
            Cursor cursor = b.query(e.e_3, new String[]{"f_ls_listen_w"}
                    , "_id=" + getFileId, null, null, null, null);
            if (cursor != null) {
                if (cursor.moveToFirst()) {
                    word = cursor.getString(cursor.getColumnIndex("f_ls_listen_w"));
                }
                cursor.close();
            }
        } catch (Throwable throwable) {
            j.b(throwable.getMessage(), throwable);
        }
        return word;
    }
}
