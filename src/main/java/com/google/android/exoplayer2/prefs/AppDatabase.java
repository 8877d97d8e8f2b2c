/*
 * Opens one SQLite database shared by the whole app through a lazily created singleton, and holds
 * the table names and CREATE statements that the DAO classes in this package build on. The first
 * getInstance call runs the constructor, which makes an OpenHelper and opens the database for
 * writing. On the first open, the helper's onCreate runs the stored CREATE statements; when an
 * existing file has a different version, onUpgrade runs instead. The DAOs then call getDatabase
 * and share that one connection.
 */
package com.google.android.exoplayer2.prefs;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import com.google.android.exoplayer2.util.Logger;

public final class AppDatabase {
    /**
     * Set once by getInstance and never cleared, so only the Context from the first successful
     * call reaches the helper; later arguments are ignored.
     */
    private static AppDatabase instance;
    private OpenHelper helper;
    private SQLiteDatabase database;

    /**
     * Returns the connection opened in the constructor; every caller gets the same object.
     */
    public final SQLiteDatabase getDatabase() {
        return database;
    }

    /**
     * Tries to open the database twice, with a one-second pause after any failure of the first
     * attempt. If the retry also throws, the exception leaves the constructor. getInstance then
     * leaves instance null, so a later call tries again from scratch.
     */
    private AppDatabase(Context context) {
        helper = new OpenHelper(context);
        try {
            database = helper.getWritableDatabase();
        } catch (Throwable e) {
            try {
                Thread.sleep(1000);
            } catch (InterruptedException e1) {
                e1.printStackTrace();
            }
            database = helper.getWritableDatabase();
            e.printStackTrace();
        }
    }

    /**
     * Synchronized so that two threads making the first call at once still create only one
     * instance and one helper.
     */
    public static synchronized AppDatabase getInstance(Context context) {
        if (instance == null) {
            instance = new AppDatabase(context);
        }

        return instance;
    }

    /**
     * An inner, non-static class, so it can read the instance fields databaseName, databaseVersion
     * and createQueryIndex through AppDatabase.this.
     */
    private final class OpenHelper extends SQLiteOpenHelper {

        public OpenHelper(Context context) {
            // Reads databaseName and databaseVersion from the outer instance. Their initializers are
            // declared after helper and database, but Java runs all field initializers before the
            // constructor body, so both are set when this runs.
            super(context, AppDatabase.this.databaseName, null, AppDatabase.this.databaseVersion);
        }

        /**
         * Runs the statements in order, and the order matters: the index on fr needs the fr table,
         * so createQueryIndex must follow createTableQuery. A failure is caught and printed, so
         * the statements after it are skipped and no error reaches the helper.
         */
        @Override
        public final void onCreate(SQLiteDatabase db) {
            try {
                db.execSQL(AppDatabase.createTableQuery);
                db.execSQL(AppDatabase.this.createQueryIndex);
                db.execSQL(AppDatabase.createTableFile);
                db.execSQL(AppDatabase.createTableRecord);
                db.execSQL(AppDatabase.createTableHistory);
                db.execSQL(AppDatabase.createTableLocalVideo);
            } catch (Throwable e) {
                e.printStackTrace();
            }
        }

        /**
         * Ignores both version numbers and, on any upgrade, adds f_ls_listen_w to fs. A database
         * created from createTableFile already has that column, so there the ALTER throws and is
         * only logged. Moving from version 1 to 2 is the case where it adds the column.
         */
        @Override
        public final void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
            try {
                String sql = "ALTER TABLE " + tableFile + " ADD COLUMN f_ls_listen_w TEXT";
                db.execSQL(sql);
            } catch (Throwable e) {
                Logger.debug(e.getMessage(), e);
            }
        }
    }

    /**
     * Changing databaseVersion makes the helper call onUpgrade on devices that already have the
     * file.
     */
    private String databaseName = "msd.db";// 数据库名称
    private int databaseVersion = 2;// 数据库版本

    /**
     * 查询条件表
     */
    public static String tableQuery = "fr";
    /**
     * A unique index over (q_text, q_from, q_to): a second fr row with the same three values is
     * rejected by SQLite. This is an instance field, built from the static tableQuery, which is
     * already set when the class loads.
     */
    private String createQueryIndex = "CREATE UNIQUE INDEX query_fr_to ON " + tableQuery + "(q_text, q_from, q_to);";
    /**
     * 查询表的表创建sql
     */
    public static String createTableQuery = "create table " + tableQuery +
            "(_id INTEGER PRIMARY KEY AUTOINCREMENT" +
            ",q_text TEXT" +
            ",q_cap_pth TEXT" +
            ",q_from TEXT" +
            ",q_to TEXT" +
            ",f_re_time TEXT" +
            ",belong_sentence_id INTEGER" +
            ",f_host_fid INTEGER" +
            ",f_host_ftype INTEGER" +
            ",is_word INTEGER" +
            ",is_started INTEGER" +
            ",exam_e_c INTEGER DEFAULT 0" +
            ",exam_c_e INTEGER DEFAULT 0" +
            ",exam_v_c INTEGER DEFAULT 0" +
            ",exam_quanpin INTEGER DEFAULT 0" +
            ",ret_all TEXT" +
            ");";

    /**
     * 查询记录表。
     */
    public static String tableRecord = "ar";
    /**
     * 查询记录表的创建语句
     */
    public static String createTableRecord = "create table " + tableRecord +
            "(_id INTEGER PRIMARY KEY AUTOINCREMENT" +
            ",v_id INTEGER" +
            ",t_start TEXT" +
            ",t_end TEXT" +
            ",a_r_t TEXT" +
            ",l_file TEXT" +
            ");";


    /**
     * 文件列表。
     */
    public static String tableFile = "fs";
    /***
     * 文件列表表的创建语句。
     */
    public static String createTableFile = "create table " + tableFile +
            "(_id INTEGER PRIMARY KEY AUTOINCREMENT" +
            ",f_t INTEGER" +// 类型
            ",f_lv_pos TEXT" + // last view pos
            ",f_id TEXT" +
            ",f_uri TEXT" +// 路径
            ",f_name TEXT" +// 名称
            ",f_sub TEXT" + // 对应字幕文件路径
            ",t_a TEXT" +
            ",f_ls_danci TEXT" +
            ",f_ls_listen_w TEXT" +
            ",exam_c_e TEXT" +
            ",exam_e_c TEXT" +
            ",exam_v_c TEXT" +
            ",exam_quanpin TEXT" +
            ",t_s TEXT" +
            ");";

    /**
     * History table; its CREATE statement sits next to it and is run by onCreate.
     */
    public static String tableHistory = "hac";
    public static String createTableHistory = "create table " + tableHistory +
            "(_id INTEGER PRIMARY KEY AUTOINCREMENT" +
            ",ha_aid INTEGER" +// article_id
            ",ha_atype INTEGER" +// article_type
            ",ha_llvid TEXT" +// last_listened_word_id
            ",ha_ioff INTEGER" +// item_offset
            ",ha_hns INTEGER" +
            ",ha_lltime TEXT" +
            ",ha_data TEXT" +
            ");";

    /**
     * Video list used by LocalVideoDao. Size and duration are TEXT columns, so that DAO writes
     * them as strings and parses them back with Long.parseLong.
     */
    public static String tableLocalVideo = "lvideo";
    public static String createTableLocalVideo = "create table " + tableLocalVideo +
            "(_id INTEGER PRIMARY KEY AUTOINCREMENT" +
            ",l_v_name TEXT" +
            ",l_v_size TEXT" +
            ",l_v_duration TEXT" +
            ",l_v_llt TEXT" +// last listen time
            ",l_ftp_path TEXT" + // FTP 对应的路径
            ",l_v_path TEXT" +
            ");";
}
