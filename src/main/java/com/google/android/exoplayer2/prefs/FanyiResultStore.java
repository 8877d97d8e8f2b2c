/*
 * Stores translation lookups as rows of one SQLite table and reads them back as FanyiResult
 * objects. insertResult encrypts the full result text and Base64-encodes it into ret_all, and the
 * update methods each change one column (starred flag, exam marks, capture path, sentence link) by
 * _id or by q_text. Each reader reverses that encoding and calls parse() only when ret_all is
 * non-empty. The list and statistics queries share a filter of is_word=1, is_started=1 and
 * matching q_from/q_to, often narrowed by f_host_ftype and f_host_fid. Each method catches and
 * logs its errors, so callers get -1, null, zero, zeroed counters or a partly filled list instead
 * of an exception.
 */
package com.google.android.exoplayer2.prefs;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.text.TextUtils;
import android.util.Pair;

import com.google.android.exoplayer2.bean.FanyiResult;
import com.google.android.exoplayer2.util.Base64;
import com.google.android.exoplayer2.util.CryptUtil;
import com.google.android.exoplayer2.util.Logger;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

/**
 * Keeps no cache of rows: each call runs its own query or update against the database handle taken
 * at construction.
 */
public final class FanyiResultStore {
    private Context context;
    private SQLiteDatabase db;

    public FanyiResultStore(Context context) {
        this.context = context;
        // The handle is fetched once here and used by every method, so the store works only after
        // AppDatabase can supply its database.
        db = AppDatabase.getInstance(context).getDatabase();
    }

    /**
     * 添加一条查询记录
     *
     * @return _id, -1 means failed.
     */
    public int insertResult(FanyiResult fanyiResult) {
        // Starts at the documented failure value, so an exception before the insert returns -1.
        int dbID = -1;
        try {
            ContentValues cv = new ContentValues();
            cv.put("q_text", fanyiResult.query);
            // Only words get is_started in the insert; for a sentence the column is left out of
            // the values.
            if (fanyiResult.isWord) {
                // words are stored as starred
                cv.put("is_started", 1);
            }
            cv.put("q_from", fanyiResult.from);
            cv.put("q_to", fanyiResult.toLang);
            // A boolean value is bound as 1 or 0, which matches the readers' == 1 test on is_word.
            cv.put("is_word", fanyiResult.isWord);
            cv.put("f_host_fid", fanyiResult.hostFileID);
            cv.put("f_host_ftype", fanyiResult.hostFileType);
            cv.put("f_re_time", fanyiResult.time);
            // An empty or null retAll leaves ret_all unset, which readers skip.
            if (!TextUtils.isEmpty(fanyiResult.retAll)) {
                // getBytes() here and new String(...) in the readers both use the platform default
                // charset, so the text round trip depends on the two matching.
                byte[] encrypted = CryptUtil.encrypt("YOUR_16_BYTE_KEY","YOUR_16_BYTE_KEY",fanyiResult.retAll.getBytes());
                // The encrypted bytes are Base64 text so they fit a string column; readers decode
                // before decrypting.
                String base64Result = Base64.encode(encrypted,"utf-8");
                cv.put("ret_all", base64Result);
            }

            // SQLiteDatabase.insert returns the new row id, or -1 on error, and the cast keeps
            // that -1 as the failure value.
            dbID = (int) db.insert(AppDatabase.tableQuery, null, cv);
            // Writing the id back into the caller's object lets later updates such as setStarred
            // or updateBelongSentence address the row by _id.
            fanyiResult.dbID = dbID;
            Logger.debug("isWord=" + fanyiResult.isWord + ", dbID=" + dbID + ", fanyiResult.hostFileID=" + fanyiResult.hostFileID);
        } catch (Throwable e) {
            Logger.error(e.getMessage(), e);
            // Also resets the value if the failure comes after the insert, so a caller never gets
            // an id together with a logged error.
            dbID = -1;
        }
        return dbID;
    }

    /**
     * 标记条目是否收藏
     */
    public void setStarred(int dbID, boolean star) {
        try {
            ContentValues cv = new ContentValues();
            cv.put("is_started", star ? 1 : 0);
            // Matches a single row by _id; an id with no row updates nothing and reports nothing.
            db.update(AppDatabase.tableQuery, cv, "_id=" + dbID, null);
        } catch (Throwable e) {
            e.printStackTrace();
        }
    }

    /**
     * 清除收藏标记
     *
     * @param queryText 单词
     */
    public void clearStarred(String queryText) {
        try {
            ContentValues cv = new ContentValues();
            cv.put("is_started", 0);
            // Matches on text alone, so every row with this q_text is cleared, whatever its
            // language pair and whether it is a word or a sentence.
            db.update(AppDatabase.tableQuery, cv, "q_text=?", new String[]{queryText});
        } catch (Throwable e) {
            e.printStackTrace();
        }
    }

    /**
     * @param type      exam column name, e.g. exam_c_e, exam_v_c, exam_e_c
     * @param force     if true, a wrong result (-1) is overwritten as well
     * @return number of updated rows
     */
    public int markExamRight(String queryText, String type, boolean force) {
        int count = 0;
        try {
            ContentValues cv = new ContentValues();
            // type is used as a column name, so it must be one of the exam columns; an unknown
            // name makes update throw, and the catch leaves count at 0.
            cv.put(type, 1);
            if (force) {
                // With force every row for the text becomes 1, including rows already marked -1.
                count = db.update(AppDatabase.tableQuery, cv, "q_text=?", new String[]{queryText});
            } else {
                // Without force a row marked -1 keeps that mark; in SQL a NULL column also fails
                // <>-1, so only rows holding a non-NULL value other than -1 become 1.
                count = db.update(AppDatabase.tableQuery, cv, "q_text=? and " + type + "<>-1", new String[]{queryText});
            }
            Logger.debug("updateExamResultRight count=" + count + ", force=" + force);
        } catch (Throwable e) {
            e.printStackTrace();
        }
        return count;
    }

    public void markExamWrong(String queryText, String type) {
        try {
            ContentValues cv = new ContentValues();
            cv.put(type, -1);
            // Overwrites any earlier mark, so a wrong answer always replaces a right one, while
            // markExamRight replaces a wrong one only with force.
            int count = db.update(AppDatabase.tableQuery, cv, "q_text=?", new String[]{queryText});
            Logger.debug("updateExamResultWrong count=" + count);
        } catch (Throwable e) {
            e.printStackTrace();
        }
    }

    public void updateCapturePath(String word, String captureFile) {
        try {
            ContentValues cv = new ContentValues();
            cv.put("q_cap_pth", captureFile);
            // Applies to every row whose q_text equals the word, across language pairs.
            int count = db.update(AppDatabase.tableQuery, cv, "q_text=?", new String[]{word});
            Logger.debug("word=" + word + ", captureFile=" + captureFile + ", count=" + count);
        } catch (Throwable e) {
            e.printStackTrace();
        }
    }

    public void updateBelongSentence(int wordId, int belongSentenceID) {
        try {
            ContentValues cv = new ContentValues();
            cv.put("belong_sentence_id", belongSentenceID);
            // Links one row, addressed by _id, to the sentence row id given.
            int count = db.update(AppDatabase.tableQuery, cv, "_id=" + wordId, null);
            Logger.debug("wordId=" + wordId + ", belongSentenceID=" + belongSentenceID + ", count=" + count);
        } catch (Throwable e) {
            e.printStackTrace();
        }
    }

    /**
     * @param dbID _id
     */
    public FanyiResult findById(int dbID) {
        FanyiResult fanyiResult = null;
        // Ids of zero or below, including the -1 that insertResult returns on failure, give null
        // without a query.
        if (dbID <= 0) {
            return null;
        }

        Cursor c = null;
        try {
            c = db.query(AppDatabase.tableQuery, null, "_id=" + dbID, null, null, null, null);
            // Only the first matching row is read.
            if (c != null && c.moveToFirst()) {
                String from = c.getString(c.getColumnIndex("q_from"));
                String toLang = c.getString(c.getColumnIndex("q_to"));

                // The instance is created for the stored language pair before any field is filled
                // from the row.
                fanyiResult = FanyiResult.getInstance(from, toLang);
                fanyiResult.from = from;
                fanyiResult.toLang = toLang;
                fanyiResult.dbID = dbID;
                fanyiResult.query = c.getString(c.getColumnIndex("q_text"));
                fanyiResult.videoCapturePath = c.getString(c.getColumnIndex("q_cap_pth"));
                fanyiResult.time = c.getString(c.getColumnIndex("f_re_time"));

                fanyiResult.toLang = c.getString(c.getColumnIndex("q_to"));
                // A flag counts as true only when the column holds 1; any other value reads as
                // false.
                fanyiResult.isWord = c.getInt(c.getColumnIndex("is_word")) == 1;
                fanyiResult.stared = c.getInt(c.getColumnIndex("is_started")) == 1;

                fanyiResult.belongSentencesID = c.getInt(c.getColumnIndex("belong_sentence_id"));
                String base64ResultRet = c.getString(c.getColumnIndex("ret_all"));
                // A row stored without a result has no ret_all, and keeps only its row fields.
                if (!TextUtils.isEmpty(base64ResultRet)) {
                    // Reverses insertResult: Base64-decode, decrypt with the same two arguments,
                    // then build a String in the default charset.
                    String decryptedRet = new String(CryptUtil.decrypt("YOUR_16_BYTE_KEY","YOUR_16_BYTE_KEY",Base64.decode(base64ResultRet.getBytes())));
                    fanyiResult.retAll = decryptedRet;
                    fanyiResult.parse();
                }
            }
        } catch (Throwable e) {
            // Any failure, including a failed decrypt or parse, returns null even if some fields
            // were filled, so the caller cannot tell an unreadable row from a missing one.
            fanyiResult = null;
            Logger.error(e.getMessage(), e);
        } finally {
            // The cursor is closed on every path, including after an exception.
            if (c != null) {
                c.close();
            }
        }
        return fanyiResult;
    }

    /**
     * 根据查询条件，找到已有查询记录(单词或者句子都可以)
     */
    public FanyiResult findByQuery(String query, String from, String toLang) {
        FanyiResult fanyiResult = null;
        // An empty or null query returns null without touching the database.
        if (TextUtils.isEmpty(query)) {
            return null;
        }

        Cursor c = null;
        try {
            // Text and both languages must all match, so the same text under another language pair
            // is a separate record; a null from or toLang makes the bind throw, which the catch
            // turns into null.
            c = db.query(AppDatabase.tableQuery, null, "q_text=? and q_from=? and q_to=?", new String[]{query, from, toLang}, null, null, null);
            if (c != null && c.moveToFirst()) {
                fanyiResult = FanyiResult.getInstance(from, toLang);
                // toLang comes from the argument while from is read from the row, but the where
                // clause makes both equal to the stored values.
                fanyiResult.toLang = toLang;
                fanyiResult.query = query;
                fanyiResult.videoCapturePath = c.getString(c.getColumnIndex("q_cap_pth"));
                Logger.debug("query=" + query + ", fanyiResult.videoCapturePath=" + fanyiResult.videoCapturePath);

                fanyiResult.from = c.getString(c.getColumnIndex("q_from"));

                // Unlike findById, the id is taken from the matched row.
                fanyiResult.dbID = c.getInt(c.getColumnIndex("_id"));
                fanyiResult.isWord = c.getInt(c.getColumnIndex("is_word")) == 1;
                fanyiResult.stared = c.getInt(c.getColumnIndex("is_started")) == 1;
                fanyiResult.time = c.getString(c.getColumnIndex("f_re_time"));
                fanyiResult.belongSentencesID = c.getInt(c.getColumnIndex("belong_sentence_id"));

                String base64ResultRet = c.getString(c.getColumnIndex("ret_all"));

                if (!TextUtils.isEmpty(base64ResultRet)) {
                    String decryptedRet = new String(CryptUtil.decrypt("YOUR_16_BYTE_KEY","YOUR_16_BYTE_KEY",Base64.decode(base64ResultRet.getBytes())));
                    fanyiResult.retAll = decryptedRet;

                    fanyiResult.parse();
                }
            }
        } catch (Throwable e) {
            // As in findById, a failure discards the partly filled object and returns null.
            fanyiResult = null;
            Logger.error(e.getMessage(), e);
        } finally {
            if (c != null) {
                c.close();
            }
        }
        return fanyiResult;
    }

    /**
     * 加载收藏的单词
     *
     * @param type   value of f_host_ftype
     */
    public void loadWordsByType(String from, String toLang, int type, List<FanyiResult> wordList) {
        // Passing one int narrows the shared word query by f_host_ftype only.
        queryWordsInto(wordList, from, toLang, type);
    }

    public void loadWordsByHost(String from, String toLang, int type, int hostFileID, List<FanyiResult> wordList) {
        // Passing two ints narrows it to one host file of the given type.
        queryWordsInto(wordList, from, toLang, type, hostFileID);
    }

    /**
     * @param type   value of f_host_ftype
     * @return The left is hostFileID, the right is count
     */
    public List<Pair<Integer, Integer>> getHostFileCounts(String from, String toLang, int type) {
        List<Pair<Integer, Integer>> hostFidCountList = new ArrayList<>();
        Cursor cursor = null;
        try {
            // Grouping by f_host_fid gives one row per host file, and f_host_fid>0 drops words
            // with no host file; for example three starred words in file 7 and one in file 9 yield
            // the pairs (7,3) and (9,1).
            String sql = "select f_host_fid, count(*) as ct from " + AppDatabase.tableQuery + " where "
                    + "is_word" + "=1" + " and "
                    + "is_started" + "=1" + " and "
                    + "q_from" + "=?" + " and "
                    + "q_to" + "=?" + " and "
                    + "f_host_ftype" + "=" + type
                    + " and "
                    + "f_host_fid" + ">0"
                    + " group by f_host_fid"
                    + " order by _id desc"
                    ;
            Logger.debug("sql=" + sql);
            cursor = db.rawQuery(sql, new String[]{from, toLang});

            int hostFileID = -1;
            int count = -1;
            if (cursor != null) {
                while (cursor.moveToNext()) {
                    hostFileID = cursor.getInt(cursor.getColumnIndex("f_host_fid"));
                    count = cursor.getInt(cursor.getColumnIndex("ct"));

                    Logger.debug("hostFileID=" + hostFileID + ", count=" + count);

                    // The raw Pair is filled with the boxed id and count, in that order.
                    hostFidCountList.add(new Pair(hostFileID, count));
                }
            }
        } catch (Throwable e) {
            // On failure the pairs collected before the error are still returned.
            Logger.error(e.getMessage(), e);
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
        return hostFidCountList;
    }

    public int getWordsCount(String from, String toLang) {
        Cursor cursor = null;
        int count = 0;
        try {
            // The host type is fixed at 1 here, and without a group by the query yields one row,
            // so the loop keeps that single count.
            String sql = "select count(*) as ct from " + AppDatabase.tableQuery + " where "
                    + "is_word" + "=1" + " and "
                    + "is_started" + "=1" + " and "
                    + "q_from" + "=?" + " and "
                    + "q_to" + "=?" + " and "
                    + "f_host_ftype" + "=1"
                    + " and "
                    + "f_host_fid" + ">0"
                    ;
            Logger.debug("getWordsCount sql=" + sql);
            cursor = db.rawQuery(sql, new String[]{from, toLang});

            if (cursor != null) {
                while (cursor.moveToNext()) {
                    count = cursor.getInt(cursor.getColumnIndex("ct"));
                }
            }
        } catch (Throwable e) {
            Logger.error(e.getMessage(), e);
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
        return count;
    }

    public List<Integer> getUnexamHostFileIds(String from, String toLang, int type) {
        List<Integer> hostFidList = new ArrayList<>();
        Cursor cursor = null;
        try {
            // Grouping returns each host file once if any of its starred words has -1 in any of
            // the four exam columns; a file with two such words still appears once.
            String sql = "select f_host_fid from " + AppDatabase.tableQuery + " where "
                    + "is_word" + "=1" + " and "
                    + "is_started" + "=1" + " and "
                    + "q_from" + "=?" + " and "
                    + "q_to" + "=?" + " and "
                    + "f_host_ftype" + "=" + type
                    + " and "
                    + "f_host_fid" + ">0"
                    + " and "
                    + "(" + "exam_c_e" + "=-1" + " or "
                    + "exam_e_c" + "=-1" + " or "
                    + "exam_v_c" + "=-1" + " or "
                    + "exam_quanpin" + "=-1" + ")"
                    + " group by f_host_fid"
                    ;
            Logger.debug("sql=" + sql);
            cursor = db.rawQuery(sql, new String[]{from, toLang});

            int hostFid = 0;
            if (cursor != null) {
                while (cursor.moveToNext()) {
                    hostFid = cursor.getInt(cursor.getColumnIndex("f_host_fid"));
                    hostFidList.add(hostFid);
                }
            }
        } catch (Throwable e) {
            Logger.error(e.getMessage(), e);
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
        return hostFidList;
    }

    // hostFileIDs: [0] is f_host_ftype, [1] is f_host_fid, both optional
    private void queryWordsInto(List<FanyiResult> wordList, String from, String toLang, int... hostFileIDs) {
        Cursor c = null;
        try {
            // Clearing first means the caller's list holds only this call's rows; after an error
            // it stays empty or holds the rows read so far.
            wordList.clear();

            FanyiResult fanyiResult = null;
            StringBuilder whereBuilder = new StringBuilder();
            whereBuilder.append("is_word").append("=1").append(" and ");
            whereBuilder.append("is_started").append("=1").append(" and ");
            whereBuilder.append("q_from").append("=?").append(" and ");
            whereBuilder.append("q_to").append("=?");

            // With no ints only the language and star filters apply; with three or more the method
            // returns before querying, leaving the list cleared.
            if (hostFileIDs.length > 0) {
                if (hostFileIDs.length == 1) {
                    // The int values are appended straight into the where clause, while the two
                    // language strings stay bind arguments.
                    whereBuilder.append(" and ").append("f_host_ftype").append("=" + hostFileIDs[0]);
                } else if (hostFileIDs.length == 2) {
                    whereBuilder.append(" and ").append("f_host_ftype").append("=" + hostFileIDs[0]);
                    whereBuilder.append(" and ").append("f_host_fid").append("=" + hostFileIDs[1]);
                } else {
                    // ERROR
                    return;
                }
            }

            String whereStr = whereBuilder.toString();

            // Rows come back sorted by q_text ascending, and that order is kept in the list.
            c = db.query(AppDatabase.tableQuery, null, whereStr, new String[]{from, toLang}, null, null, "q_text ASC");
            if (c != null) {
                while (c.moveToNext()) {
                    fanyiResult = FanyiResult.getInstance(from, toLang);
                    fanyiResult.from = from;
                    fanyiResult.toLang = toLang;

                    // Both flags are set without reading the row because the where clause only
                    // admits rows with is_word=1 and is_started=1.
                    fanyiResult.isWord = true;
                    fanyiResult.stared = true;

                    fanyiResult.dbID = c.getInt(c.getColumnIndex("_id"));
                    fanyiResult.query = c.getString(c.getColumnIndex("q_text"));
                    fanyiResult.videoCapturePath = c.getString(c.getColumnIndex("q_cap_pth"));
                    fanyiResult.time = c.getString(c.getColumnIndex("f_re_time"));

                    fanyiResult.belongSentencesID = c.getInt(c.getColumnIndex("belong_sentence_id"));
                    String base64ResultRet = c.getString(c.getColumnIndex("ret_all"));
                    // A row stored without a result has no ret_all, and keeps only its row fields.
                    if (!TextUtils.isEmpty(base64ResultRet)) {
                        String decryptedRet = new String(CryptUtil.decrypt("YOUR_16_BYTE_KEY","YOUR_16_BYTE_KEY",Base64.decode(base64ResultRet.getBytes())));
                        fanyiResult.retAll = decryptedRet;
                        fanyiResult.parse();
                    }

                    // Each word is added only after its result has been decrypted and parsed, so a
                    // failure leaves that word out and ends the loop.
                    wordList.add(fanyiResult);
                }
            }
        } catch (Throwable e) {
            Logger.error(e.getMessage(), e);
        } finally {
            if (c != null) {
                c.close();
            }
        }
    }

    public boolean hasStarredWords() {
        Cursor cursor = null;
        try {
            boolean ret = false;

            // Only _id is fetched since only the row count matters; the check spans every language
            // pair and host file.
            cursor = db.query(AppDatabase.tableQuery, new String[]{"_id"},
                    "is_word=1 and is_started=1", null, null, null, null);
            // True as soon as any starred word exists anywhere in the table.
            ret = cursor.getCount() > 0;

            return ret;
        } catch (Throwable e) {
            Logger.error(e.getMessage(), e);
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
        // Reached only when the query throws, so an error reads as having no starred words.
        return false;
    }

    public void loadWordsByHostAll(List<FanyiResult> wordList, String from, String toLang, int hostFileType, int hostFileID) {
        // Passing false loads every starred word of the host file, not just those with a wrong
        // exam mark.
        loadWordsByHostFiltered(wordList, from, toLang, hostFileType, hostFileID, false);
    }
    /**
     * @param unexamOnly Only load words with at least one wrong exam result
     */
    public void loadWordsByHostFiltered(List<FanyiResult> wordList, String from, String toLang, int hostFileType, int hostFileID, boolean unexamOnly) {
        Cursor c = null;
        try {
            wordList.clear();

            StringBuilder whereBuilder = new StringBuilder();
            whereBuilder.append("is_word").append("=1").append(" and ");
            whereBuilder.append("is_started").append("=1").append(" and ");
            whereBuilder.append("q_from").append("=?").append(" and ");
            whereBuilder.append("q_to").append("=?");
            whereBuilder.append(" and ")
                    .append("f_host_ftype").append("=" + hostFileType);
            whereBuilder.append(" and ")
                    .append("f_host_fid").append("=" + hostFileID);

            // Adds the same four-column test as getUnexamHostFileIds, so a word qualifies if any
            // one exam mark is -1.
            if (unexamOnly) {
                whereBuilder.append(" and ")
                        .append("(").append("exam_c_e").append("=-1")
                        .append(" or ").append("exam_e_c").append("=-1")
                        .append(" or ").append("exam_v_c").append("=-1")
                        .append(" or ").append("exam_quanpin").append("=-1")
                        .append(")");
            }

            String whereStr = whereBuilder.toString();
            Logger.debug("whereStr=" + whereStr);
            // The database orders by f_re_time as stored; the list is then sorted again
            // numerically below.
            c = db.query(AppDatabase.tableQuery, null, whereStr, new String[]{from, toLang}, null, null, "f_re_time ASC");
            if (c != null) {
                while (c.moveToNext()) {
                    FanyiResult fanyiResult = FanyiResult.getInstance(from, toLang);
                    fanyiResult.from = from;
                    fanyiResult.toLang = toLang;

                    fanyiResult.isWord = true;
                    fanyiResult.stared = true;

                    fanyiResult.dbID = c.getInt(c.getColumnIndex("_id"));
                    fanyiResult.query = c.getString(c.getColumnIndex("q_text"));
                    fanyiResult.videoCapturePath = c.getString(c.getColumnIndex("q_cap_pth"));
                    fanyiResult.time = c.getString(c.getColumnIndex("f_re_time"));

                    fanyiResult.belongSentencesID = c.getInt(c.getColumnIndex("belong_sentence_id"));
                    String base64ResultRet = c.getString(c.getColumnIndex("ret_all"));
                    // A row stored without a result has no ret_all, and keeps only its row fields.
                    if (!TextUtils.isEmpty(base64ResultRet)) {
                        String decryptedRet = new String(CryptUtil.decrypt("YOUR_16_BYTE_KEY","YOUR_16_BYTE_KEY",Base64.decode(base64ResultRet.getBytes())));
                        fanyiResult.retAll = decryptedRet;
                        fanyiResult.parse();
                    }
                    wordList.add(fanyiResult);
                }
            }

            if (wordList.size() > 0) {
                // Re-sorts by time parsed as a long, so with times "900" and "1000" the first
                // comes first even if the column orders as text; Collections.sort is stable, so
                // equal times keep the SQL order.
                Collections.sort(wordList, new Comparator<FanyiResult>() {
                    @Override
                    public int compare(FanyiResult fanyiResult1, FanyiResult fanyiResult2) {
                        String time1 = fanyiResult1.time;
                        String time2 = fanyiResult2.time;
                        long time1Long = 0;
                        long time2Long = 0;

                        try {
                            // A null or non-numeric time throws inside parseLong and is treated as
                            // 0, which sorts that word to the front.
                            time1Long = Long.parseLong(time1);
                        } catch (Throwable e) {
                        }

                        try {
                            time2Long = Long.parseLong(time2);
                        } catch (Throwable e) {
                        }

                        // Long.compare orders the values without the overflow a subtraction cast
                        // to int could produce.
                        return Long.compare(time1Long, time2Long);
                    }
                });
            }
        } catch (Throwable e) {
            // An error while reading or sorting leaves the words loaded so far in the list,
            // possibly unsorted.
            Logger.error(e.getMessage(), e);
        } finally {
            if (c != null) {
                c.close();
            }
        }
    }

    /**
     * 统计指定文件（f_host_ftype=1）中收藏的单词数
     */
    public int countWordsInHost(String from, String toLang, int fileID) {
        Cursor c = null;

        int count = 0;
        try {
            // The file id is appended as an integer, while the host type is fixed at 1 below.
            String wherePhrase = "f_host_fid" + "=" + fileID;
            final String whereStr = "is_word=1 and is_started=1"
                    + " and q_from=?"
                    + " and q_to=?"
                    + " and f_host_ftype=1"
                    + " and " + wherePhrase;
            c = db.query(AppDatabase.tableQuery, null, whereStr, new String[]{from, toLang}, null, null, "q_text ASC");

            if (c != null) {
                // The count is the number of matching rows; no row data is read.
                count = c.getCount();
            }
        } catch (Throwable e) {
            Logger.error(e.getMessage(), e);
        } finally {
            if (c != null) {
                c.close();
            }
        }
        return count;
    }

    /**
     * @return [0] total words,
     * [1..4] right counts of exam_c_e, exam_e_c, exam_v_c, exam_quanpin,
     * [5..8] wrong counts of the same columns,
     * [9] words with at least one wrong result
     */
    public int[] getExamStats(String from, String toLang, int fileType, int fileID) {
        Cursor c = null;
        // Ten zeros are returned as they stand if the query fails.
        int[] result = new int[10];

        try {
            String wherePhrase = "f_host_ftype" + "=" + fileType + " and " + "f_host_fid" + "=" + fileID;
            final String whereStr = "is_word=1 and is_started=1"
                    + " and q_from=?"
                    + " and q_to=?"
                    + " and " + wherePhrase;
            // Only the four exam columns are fetched; columns are read by name, so their order in
            // this array does not matter.
            c = db.query(AppDatabase.tableQuery,
                    new String[]{"exam_c_e", "exam_v_c", "exam_e_c", "exam_quanpin"},
                    whereStr, new String[]{from, toLang}, null, null, null);

            if (c != null) {
                // Every matching word is counted, including words with no exam mark in any column.
                result[0] = c.getCount();
                Logger.debug("count=" + result[0]);

                while (c.moveToNext()) {
                    // This flag makes a word count at most once in result[9]: a word with -1 in
                    // exam_c_e and exam_v_c adds to result[5] and result[7] but only once to
                    // result[9].
                    boolean unexam = false;
                    int right;
                    right = c.getInt(c.getColumnIndex("exam_c_e"));
                    // Values other than 1 and -1, such as 0, count toward neither right nor wrong.
                    if (right == 1) {
                        result[1]++;
                    } else if (right == -1) {
                        result[5]++;
                        result[9]++;
                        unexam = true;
                    }

                    right = c.getInt(c.getColumnIndex("exam_e_c"));
                    if (right == 1) {
                        result[2]++;
                    } else if (right == -1) {
                        result[6]++;

                        if (!unexam) {
                            result[9]++;
                            unexam = true;
                        }
                    }

                    right = c.getInt(c.getColumnIndex("exam_v_c"));
                    if (right == 1) {
                        result[3]++;
                    } else if (right == -1) {
                        result[7]++;

                        if (!unexam) {
                            result[9]++;
                            unexam = true;
                        }
                    }

                    right = c.getInt(c.getColumnIndex("exam_quanpin"));
                    if (right == 1) {
                        result[4]++;
                    } else if (right == -1) {
                        result[8]++;

                        // As the last column, it leaves the flag unchanged since no later check
                        // reads it.
                        if (!unexam) {
                            result[9]++;
                        }
                    }
                }
            }
        } catch (Throwable e) {
            Logger.error(e.getMessage(), e);
        } finally {
            if (c != null) {
                c.close();
            }
        }
        return result;
    }

    /**
     * @return right counts of
     * {
     *     exam_e_c, exam_c_e, exam_v_c, exam_quanpin
     * }
     */
    public int[] getTypeExamStats(String from, String toLang) {
        Cursor c = null;
        // The array order follows the return doc, exam_e_c first, not the order of the columns
        // fetched.
        int[] result = new int[4];

        try {
            // Only the host type is fixed at 1, with no f_host_fid condition, so the counts cover
            // every type-1 row for the language pair, including rows with file id 0.
            String whereStr = new StringBuilder()
                    .append("is_word").append("=1 and ")
                    .append("is_started").append("=1 and ")
                    .append("q_from").append("=?").append(" and ")
                    .append("q_to").append("=?")
                    .append(" and ")
                    .append("f_host_ftype").append("=1").toString();
            c = db.query(AppDatabase.tableQuery,
                    new String[]{"exam_c_e", "exam_v_c", "exam_e_c", "exam_quanpin"},
                    whereStr, new String[]{from, toLang}, null, null, null);

            if (c != null) {
                Logger.debug("count=" + result[0]);
                while (c.moveToNext()) {
                    // Only marks equal to 1 are counted; wrong and unset marks add nothing.
                    int right = c.getInt(c.getColumnIndex("exam_e_c"));
                    if (right == 1) {
                        result[0]++;
                    }

                    right = c.getInt(c.getColumnIndex("exam_c_e"));
                    if (right == 1) {
                        result[1]++;
                    }

                    right = c.getInt(c.getColumnIndex("exam_v_c"));
                    if (right == 1) {
                        result[2]++;
                    }

                    right = c.getInt(c.getColumnIndex("exam_quanpin"));
                    if (right == 1) {
                        result[3]++;
                    }
                }
            }
        } catch (Throwable e) {
            Logger.error(e.getMessage(), e);
        } finally {
            if (c != null) {
                c.close();
            }
        }
        return result;
    }

}
