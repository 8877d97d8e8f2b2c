/*
 * Robolectric tests exercise the storage classes directly against the app database and shared
 * preferences. The areas covered are translation results in FanyiResultStore, dub clip records,
 * album progress, local video rows, media file records, the daily word counter and ASS-to-SRT
 * conversion. Each test builds its store from the application context, writes through public
 * methods and reads back through the same store, a raw query or a preferences edit. Host ids,
 * album ids and paths differ between tests.
 */
package com.google.android.exoplayer2.prefs;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.database.Cursor;
import android.util.Pair;

import com.google.android.exoplayer2.bean.FanyiResult;
import com.google.android.exoplayer2.bean.FanyiResultFromEnToZh;
import com.google.android.exoplayer2.bean.HttpAlbumProgress;
import com.google.android.exoplayer2.bean.HttpVideoAlbum;
import com.google.android.exoplayer2.bean.LocalVideo;
import com.google.android.exoplayer2.bean.PlayRecord;
import com.google.android.exoplayer2.bean.SubtitleSegment;
import com.google.android.exoplayer2.demo.parcel.AlbumParcelConverter;
import com.google.android.exoplayer2.util.AppUtils;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.io.FileWriter;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class DataLayerTest {
    /**
     * A minimal dictionary response with status 0 and one dict_simple meaning "苹果"; both phonetic
     * fields are "ˈæpl", so usYinbiao reads the same whichever field it comes from.
     */
    static final String WORD_JSON = "{\"status\":0,\"dict_simple\":{\"word_means\":[\"苹果\"],"
            + "\"symbols\":[{\"ph_am\":\"ˈæpl\",\"ph_en\":\"ˈæpl\",\"parts\":[{\"part\":\"n.\",\"means\":[\"苹果\"]}]}]}}";

    private final Context context = RuntimeEnvironment.getApplication();

    /**
     * Checks one saved word four ways: not kept as plain text, decoded on read, starred on insert,
     * and counted by exam marks.
     */
    @Test
    public void translationIsSavedEncryptedStarredAndMarked() {
        FanyiResultStore store = new FanyiResultStore(context);
        FanyiResultFromEnToZh result = new FanyiResultFromEnToZh("apricot", "en", "zh");
        result.isWord = true;
        result.retAll = WORD_JSON;
        result.time = "1000";
        result.hostFileID = 7;
        result.hostFileType = 1;
        int id = store.insertResult(result);
        assertTrue(id > 0);

        // A raw query on table fr must find neither the query word nor the JSON key "status" in
        // ret_all, so the column does not hold the response as plain text.
        Cursor c = AppDatabase.getInstance(context).getDatabase().rawQuery("select ret_all from fr where _id=?", new String[]{"" + id});
        assertTrue(c.moveToFirst());
        assertFalse(c.getString(0).contains("apricot") || c.getString(0).contains("status"));
        c.close();

        FanyiResult back = store.findById(id);
        assertEquals("apricot", back.query);
        assertEquals("苹果", back.showText);
        assertEquals("ˈæpl", ((FanyiResultFromEnToZh) back).usYinbiao);
        // A newly inserted word must come back starred, and setStarred(false) must persist.
        assertTrue(back.stared);
        store.setStarred(id, false);
        assertFalse(store.findById(id).stared);

        // The return values follow the mark sequence: 1 after the first right mark, 0 for a right
        // mark with the flag false after markExamWrong, then 1 with the flag true.
        assertEquals(1, store.markExamRight("apricot", "exam_e_c", false));
        store.markExamWrong("apricot", "exam_e_c");
        assertEquals(0, store.markExamRight("apricot", "exam_e_c", false));
        assertEquals(1, store.markExamRight("apricot", "exam_e_c", true));
    }

    /**
     * Of two words for host 11, the second has an empty result string; it must still load by id,
     * and both loaders must list two entries.
     */
    @Test
    public void aWordSavedWithoutAResultStillLoadsWithTheOthers() {
        FanyiResultStore store = new FanyiResultStore(context);
        String[] words = {"damson", "quince"};
        String[] results = {WORD_JSON, ""};
        int id = 0;
        for (int i = 0; i < 2; i++) {
            FanyiResultFromEnToZh r = new FanyiResultFromEnToZh(words[i], "en", "zh");
            r.isWord = true;
            r.retAll = results[i];
            r.time = "" + (i + 1);
            r.hostFileID = 11;
            r.hostFileType = 1;
            id = store.insertResult(r);
        }
        assertEquals("quince", store.findById(id).query);
        List<FanyiResult> list = new ArrayList<>();
        // Both loaders are given the same list, and it must still hold exactly 2 entries after the
        // second call.
        store.loadWordsByHost("en", "zh", 1, 11, list);
        assertEquals(2, list.size());
        store.loadWordsByHostAll(list, "en", "zh", 1, 11);
        assertEquals(2, list.size());
    }

    /**
     * Times 3000001000 and 1000 differ by more than Integer.MAX_VALUE (2147483647), so subtracting
     * them into an int would overflow; plum, at 1000, must still come first.
     */
    @Test
    public void wordsOfAHostFileSortByTimeAcrossLongGaps() {
        FanyiResultStore store = new FanyiResultStore(context);
        String[] words = {"pear", "plum"};
        long[] times = {3_000_001_000L, 1_000L};
        for (int i = 0; i < 2; i++) {
            FanyiResultFromEnToZh r = new FanyiResultFromEnToZh(words[i], "en", "zh");
            r.isWord = true;
            r.retAll = WORD_JSON;
            r.time = "" + times[i];
            r.hostFileID = 9;
            r.hostFileType = 1;
            store.insertResult(r);
        }
        List<FanyiResult> list = new ArrayList<>();
        store.loadWordsByHostAll(list, "en", "zh", 1, 9);
        assertEquals("plum", list.get(0).query);
        assertEquals("pear", list.get(1).query);
    }

    /**
     * Two clips of video 3 must count as 2 and appear as the pair (3, 2) in getVideoCounts;
     * deleting by one file path must leave 1.
     */
    @Test
    public void dubClipsAreCountedPerVideoAndDeletedByFile() {
        ClipRecordStore store = new ClipRecordStore(context);
        for (String f : new String[]{"/a.mp3", "/b.mp3"}) {
            PlayRecord r = new PlayRecord();
            r.videoId = 3;
            r.startTime = 1000;
            r.endTime = 2000;
            r.path = f;
            assertTrue(store.insertClip(r) > 0);
        }
        assertEquals(2, store.countByVideoId(3));
        assertTrue(store.getVideoCounts().contains(new Pair<>(3, 2)));
        store.deleteByFile("/a.mp3");
        assertEquals(1, store.countByVideoId(3));
    }

    /**
     * The album is stored as bytes from AlbumParcelConverter. Reading it back must return the
     * updated episode and position, and decoding through HttpVideoAlbum.CREATOR must restore the
     * name and video count; an unknown id must give null.
     */
    @Test
    public void albumProgressIsSavedAndReadBack() {
        HttpVideoAlbum album = new HttpVideoAlbum("http://127.0.0.1/c.jpg", "d", 42, "Friends", false, 10);
        AlbumHistoryStore store = new AlbumHistoryStore(context);
        store.insertAlbum(new HttpAlbumProgress(AlbumParcelConverter.toBytes(album), 0, 1, 42, null, 0, -1, 0, 0));
        store.updateLastVideo(42, 5, 12345L);
        HttpAlbumProgress back = store.getAlbumByAid(42);
        assertEquals(5, back.currentVid);
        assertEquals(12345L, back.vidPosition);
        HttpVideoAlbum decoded = HttpVideoAlbum.CREATOR.createFromParcel(AlbumParcelConverter.toParcel(back.data));
        assertEquals("Friends", decoded.name);
        assertEquals(10, decoded.videoCount);
        assertNull(store.getAlbumByAid(43));
    }

    /**
     * Saving must fill in ids, a second save of the same path must not add a row, and a file
     * deleted from disk must drop out of both lookups.
     */
    @Test
    public void localVideosAreSavedOncePerPathAndMissingFilesDropped() throws Exception {
        File dir = context.getFilesDir();
        File a = new File(dir, "a.mp4"), gone = new File(dir, "gone.mp4");
        Files.write(a.toPath(), new byte[]{1, 2, 3});
        Files.write(gone.toPath(), new byte[]{1});
        LocalVideoDao dao = new LocalVideoDao(context);
        LocalVideo va = new LocalVideo("a.mp4", a.getPath(), 3, 1000);
        LocalVideo vg = new LocalVideo("gone.mp4", gone.getPath(), 1, 1000);
        dao.saveVideos(new ArrayList<>(Arrays.asList(va, vg)));
        // saveVideos must write distinct new ids back into the objects it was passed.
        assertTrue(va.id > 0 && vg.id > 0 && va.id != vg.id);
        // A fresh object for an existing path must leave the path count at 2.
        dao.saveVideos(new ArrayList<>(Arrays.asList(new LocalVideo("a.mp4", a.getPath(), 3, 1000))));
        assertEquals(2, dao.findAllPaths().size());

        LocalVideo found = dao.findByPath(a.getPath());
        assertEquals(va.id, found.id);
        assertEquals(3, found.fileSize);
        // Only the file is deleted, not the row, yet both lookups must stop returning it.
        assertTrue(gone.delete());
        assertNull(dao.findByPath(gone.getPath()));
        assertEquals(1, dao.findAllPaths().size());
    }

    /**
     * Each constructor field and a later lastDanci update must survive a round trip through
     * findById; insert must fill in s.id.
     */
    @Test
    public void mediaFileRecordKeepsEachField() {
        MediaFileDao dao = new MediaFileDao(context);
        SubtitleSegment s = new SubtitleSegment("12-34", 2, "http://127.0.0.1/v.mp4", "Episode 1", "/sub.srt", 1);
        dao.insert(s);
        dao.updateLastDanci(s.id, "apple");
        SubtitleSegment back = dao.findById(s.id);
        assertEquals("12-34", back.fileId);
        assertEquals(2, back.fileType);
        assertEquals("http://127.0.0.1/v.mp4", back.uri);
        assertEquals("Episode 1", back.name);
        assertEquals("/sub.srt", back.subtitlePath);
        assertEquals("apple", back.lastDanci);
    }

    /**
     * The counter lives under TodayDanciCount in the i_cfg preferences as date, hyphen, count. A
     * value dated yesterday, such as yesterday + "-5", must read as 0, and the next increment
     * restarts at 1.
     */
    @Test
    public void todaysWordCountStartsAgainOnANewDay() {
        AppPreferences prefs = new AppPreferences(context);
        prefs.incrementTodayDanciCount();
        prefs.incrementTodayDanciCount();
        assertEquals(2, prefs.getTodayDanciCount());
        // 86400000 ms is one day; the date is formatted with AppUtils so it matches how the stored
        // prefix is compared.
        String yesterday = AppUtils.formatDate(System.currentTimeMillis() - 86_400_000L);
        context.getSharedPreferences("i_cfg", Context.MODE_PRIVATE).edit().putString("TodayDanciCount", yesterday + "-5").commit();
        assertEquals(0, prefs.getTodayDanciCount());
        prefs.incrementTodayDanciCount();
        assertEquals(1, prefs.getTodayDanciCount());
    }

    /**
     * A single Dialogue line from 1.00 s to 3.50 s must come out with the SRT timing 00:00:01,000
     * --> 00:00:03,500 and its text; converting a file that does not exist must return false.
     */
    @Test
    public void assSubtitleIsConvertedToSrt() throws Exception {
        File ass = new File(context.getFilesDir(), "a.ass"), srt = new File(context.getFilesDir(), "a.srt");
        try (FileWriter w = new FileWriter(ass)) {
            w.write("[Script Info]\nScriptType: v4.00+\n\n[V4+ Styles]\n"
                    + "Format: Name, Fontname, Fontsize, PrimaryColour, SecondaryColour, OutlineColour, BackColour, Bold, Italic, Underline, StrikeOut, ScaleX, ScaleY, Spacing, Angle, BorderStyle, Outline, Shadow, Alignment, MarginL, MarginR, MarginV, Encoding\n"
                    + "Style: Default,Arial,20,&H00FFFFFF,&H000000FF,&H00000000,&H00000000,0,0,0,0,100,100,0,0,1,2,2,2,10,10,10,1\n\n"
                    + "[Events]\nFormat: Layer, Start, End, Style, Name, MarginL, MarginR, MarginV, Effect, Text\n"
                    + "Dialogue: 0,0:00:01.00,0:00:03.50,Default,,0,0,0,,How are you?\n");
        }
        assertTrue(AppUtils.convertSubtitleFile("ass", ass.getPath(), "srt", srt.getPath()));
        String text = new String(Files.readAllBytes(srt.toPath()), "UTF-8");
        assertTrue(text, text.contains("00:00:01,000 --> 00:00:03,500"));
        assertTrue(text.contains("How are you?"));
        assertFalse(AppUtils.convertSubtitleFile("ass", new File(context.getFilesDir(), "none.ass").getPath(), "srt", srt.getPath()));
    }
}
