/*
 * Robolectric tests of MainActivity's tabs and exits: the overflow menu on each tab, the exit
 * counter and rate dialog, going home while the listen service plays, opening local videos, online
 * albums and word quizzes, the PC build's tab set, and the hint shown for an unusable album cache.
 * setUp empties the database, starts StandInServer, reports Wi-Fi, makes the listen service
 * bindable and clears MainActivity's static result flags. Activities are started through
 * TestSupport.start so tearDown can close them, and static values a test changes are restored in
 * finally blocks.
 */
package com.google.android.exoplayer2.demo.activity;

import static com.google.android.exoplayer2.TestSupport.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.os.Environment;
import android.os.Looper;
import android.support.v4.view.ViewPager;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.RecyclerView;
import android.view.KeyEvent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.baidu.a.TranslateApi;
import com.google.android.exoplayer2.TestSupport;
import com.google.android.exoplayer2.bean.HttpVideoAlbum;
import com.google.android.exoplayer2.demo.MyApplication;
import com.google.android.exoplayer2.demo.parcel.AlbumParcelConverter;
import com.google.android.exoplayer2.prefs.AlbumHistoryStore;
import com.google.android.exoplayer2.ui.wordslist.ExamWordsActivity;
import com.google.android.exoplayer2.bean.HttpAlbumProgress;
import com.google.android.exoplayer2.bean.SubtitleSegment;
import com.google.android.exoplayer2.prefs.AppPreferences;
import com.google.android.exoplayer2.prefs.MediaFileDao;
import com.google.android.exoplayer2.ui.wordslist.WordListActivity;
import com.learn.languages.x.R;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;

import standin.StandInServer;

@RunWith(RobolectricTestRunner.class)
public class MainScreenTest {
    private final Context context = RuntimeEnvironment.getApplication();

    @After
    public void tearDown() {
        TestSupport.closeAll();
    }

    @Before
    public void setUp() throws Exception {
        TestSupport.clearDatabase(context);
        StandInServer.start();
        TestSupport.wifiOn(context);
        TestSupport.listenServiceBindable(context);
        // These flags are static and survive between tests, so they are reset so that no earlier
        // test's value carries over.
        MainActivity.newFanyiResultAdded = false;
        MainActivity.newFanyiExamResultRefreash = false;
    }

    /**
     * Opens the overflow menu and reads each row's text by binding it into a new view holder of
     * type 0, since the popup's list may not be laid out; dismissing the popup lets the next click
     * open a fresh one.
     */
    private static List<String> menuRows(MainActivity activity) {
        activity.findViewById(R.id.more).performClick();
        PopupWindow popup = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
        RecyclerView list = (RecyclerView) popup.getContentView();
        List<String> rows = new ArrayList<>();
        for (int i = 0; i < list.getAdapter().getItemCount(); i++) {
            RecyclerView.ViewHolder holder = list.getAdapter().createViewHolder(list, 0);
            list.getAdapter().bindViewHolder(holder, i);
            rows.add(((TextView) holder.itemView.findViewById(R.id.item_add)).getText().toString());
        }
        popup.dismiss();
        return rows;
    }

    @Test
    public void menuRowsFitTheTabAndRefreshRescans() throws Exception {
        File movies = new File(Environment.getExternalStorageDirectory(), "Movies");
        movies.mkdirs();
        // A 2 MiB file in Movies gives the local scan one video to find.
        Files.write(new File(movies, "s01e01.mp4").toPath(), new byte[2 * 1024 * 1024]);
        MainActivity activity = TestSupport.start(MainActivity.class, null);
        ViewPager pager = (ViewPager) activity.findViewById(R.id.view_pager);
        pager.setCurrentItem(0);
        // Tab 0 has four menu rows, with refresh as the fourth (index 3).
        assertEquals(4, menuRows(activity).size());
        ListView videos = (ListView) activity.findViewById(R.id.list);
        waitFor(() -> videos.getAdapter() != null && videos.getAdapter().getCount() == 1);

        activity.findViewById(R.id.more).performClick();
        RecyclerView list = (RecyclerView) shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView();
        // Binding row 3 into a new holder and clicking its view triggers the refresh item
        // directly.
        RecyclerView.ViewHolder refresh = list.getAdapter().createViewHolder(list, 0);
        list.getAdapter().bindViewHolder(refresh, 3);
        refresh.itemView.performClick();
        assertEquals(activity.getString(R.string.refreashing), ShadowToast.getTextOfLatestToast());

        // Tab 3 drops refresh from the menu and has three rows.
        pager.setCurrentItem(3);
        List<String> rows = menuRows(activity);
        assertEquals(3, rows.size());
        assertFalse(rows.contains(activity.getString(R.string.refreash)));
    }

    @Test
    public void backShowsTheRateDialogOnTheCountedExit() throws Exception {
        // Starting from 0 exits, the first back finishes the activity and raises the counter to 1.
        new AppPreferences(context).setAppExitTimes(0);
        MainActivity first = TestSupport.start(MainActivity.class, null);
        first.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        assertTrue(first.isFinishing());
        assertEquals(1, new AppPreferences(context).getAppExitTimes());

        // With 4 exits counted this back is the fifth: the activity stays open, a dialog with a
        // four-row list is shown and the counter is reset to 0.
        new AppPreferences(context).setAppExitTimes(4);
        MainActivity activity = TestSupport.start(MainActivity.class, null);
        activity.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        assertFalse(activity.isFinishing());
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing());
        assertEquals(4, findList(dialog).getAdapter().getCount());
        assertEquals(0, new AppPreferences(context).getAppExitTimes());
    }

    @Test
    public void backWhileWordsAreReadAloudGoesHomeAndKeepsTheScreen() throws Exception {
        new AppPreferences(context).setAppExitTimes(0);
        MainActivity activity = TestSupport.start(MainActivity.class, null);
        // Static flag; restored in finally so later tests see nothing playing.
        com.learn.languages.x.jcplayer.JcPlayerService.isPlaying = true;
        try {
            // onKeyDown returns true to consume back, and a home-category intent is started
            // instead of finishing.
            assertTrue(activity.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK)));
            assertFalse(activity.isFinishing());
            assertTrue(shadowOf(activity).getNextStartedActivity().hasCategory(Intent.CATEGORY_HOME));
        } finally {
            com.learn.languages.x.jcplayer.JcPlayerService.isPlaying = false;
        }
    }

    @Test
    public void localVideoTapOpensThePlayerWithThatFile() throws Exception {
        // A 2 MiB mkv in Download, a different folder and extension from the menu test, must still
        // be found.
        File movies = new File(Environment.getExternalStorageDirectory(), "Download");
        movies.mkdirs();
        File video = new File(movies, "friends.mkv");
        Files.write(video.toPath(), new byte[2 * 1024 * 1024]);
        MainActivity activity = TestSupport.start(MainActivity.class, null);
        ((ViewPager) activity.findViewById(R.id.view_pager)).setCurrentItem(0);
        ListView videos = (ListView) activity.findViewById(R.id.list);
        waitFor(() -> videos.getAdapter() != null && videos.getAdapter().getCount() == 1);
        View row = videos.getAdapter().getView(0, null, videos);
        assertEquals("friends.mkv", ((TextView) row.findViewById(R.id.name)).getText().toString());
        row.performClick();
        // The player may be started after the click returns, so the test polls with peek, which
        // leaves the intent for getNextStartedActivity.
        waitFor(() -> shadowOf(activity).peekNextStartedActivity() != null);
        Intent player = shadowOf(activity).getNextStartedActivity();
        assertEquals(PlayerActivity.class.getName(), player.getComponent().getClassName());
        assertEquals(video.getPath(), player.getData().toString());
        // Local files open with video type 1.
        assertEquals(1, player.getIntExtra("video_type", 0));
    }

    @Test
    public void onlineAlbumsLoadAndOpenThePlayerWithTheirEpisodes() throws Exception {
        MainActivity activity = TestSupport.start(MainActivity.class, null);
        ((ViewPager) activity.findViewById(R.id.view_pager)).setCurrentItem(1);
        GridView grid = (GridView) activity.findViewById(R.id.gridview);
        // Tab 1 shows two albums once loading finishes; the first is titled Friends.
        waitFor(() -> grid.getAdapter() != null && grid.getAdapter().getCount() == 2);
        View cell = grid.getAdapter().getView(0, null, grid);
        assertEquals("Friends", ((TextView) cell.findViewById(R.id.text)).getText().toString());
        cell.performClick();
        Intent player = shadowOf(activity).getNextStartedActivity();
        // The intent carries album id 101 and its three episodes as a parcelable list.
        assertEquals(101, player.getIntExtra("album_id", 0));
        assertEquals(3, player.getParcelableArrayListExtra("httpvideos").size());
    }

    @Test
    public void wordsTabListsAFileWithItsCountAndItsMenuOpensAQuiz() throws Exception {
        // Null subtitle path: this file only needs to own words.
        SubtitleSegment file = new SubtitleSegment("7", 1, "/sdcard/friends.mp4", "friends.mp4", null, 1);
        new MediaFileDao(context).insert(file);
        // Each translate call is expected to store a word under file.id, so the row's text must
        // end with the count label followed by 2.
        TranslateApi.translate(true, context, "apple", "en", "zh", 1, file.id, "1");
        TranslateApi.translate(true, context, "friend", "en", "zh", 1, file.id, "2");
        MainActivity activity = TestSupport.start(MainActivity.class, null);
        ViewPager pager = (ViewPager) activity.findViewById(R.id.view_pager);
        pager.setCurrentItem(2);
        // idle() lets the pager attach the words tab before its list is looked up.
        shadowOf(Looper.getMainLooper()).idle();
        ListView files = (ListView) activity.findViewById(R.id.listview);
        waitFor(() -> files.getAdapter() != null && files.getAdapter().getCount() == 1);
        View row = files.getAdapter().getView(0, null, files);
        assertEquals("friends.mp4", ((TextView) row.findViewById(R.id.title)).getText().toString());
        assertTrue(((TextView) row.findViewById(R.id.content)).getText().toString().endsWith(activity.getString(R.string.danci_count) + 2));

        activity.findViewById(R.id.show_all_danci).performClick();
        assertEquals(WordListActivity.class.getName(),
                shadowOf(activity).getNextStartedActivity().getComponent().getClassName());

        // Row menu option 1 opens a second dialog whose first list entry starts ExamWordsActivity
        // for this file with the exam_e_c column.
        row.findViewById(R.id.iv_more).performClick();
        AlertDialog options = (AlertDialog) ShadowDialog.getLatestDialog();
        shadowOf(options.getListView()).performItemClick(1);
        ListView quizList = findList(ShadowDialog.getLatestDialog());
        // performItemClick needs a row view, built here from the adapter since the dialog's list
        // may not be laid out.
        quizList.performItemClick(quizList.getAdapter().getView(0, null, quizList), 0, 0);
        Intent quiz = shadowOf(activity).getNextStartedActivity();
        assertEquals(ExamWordsActivity.class.getName(), quiz.getComponent().getClassName());
        assertEquals(file.id, quiz.getIntExtra("host_file_id", 0));
        assertEquals("exam_e_c", quiz.getStringExtra("exam_column"));
    }

    @Test
    public void thePcBuildStartsOnItsPcTabWithoutAWordList() throws Exception {
        // playerType is static; the finally block restores FULL for the remaining tests.
        MyApplication.playerType = MyApplication.PlayerType.LOCAL_AND_PC;
        try {
            MainActivity activity = TestSupport.start(MainActivity.class, null);
            ViewPager pager = (ViewPager) activity.findViewById(R.id.view_pager);
            // This build has three pages and opens on page 1 instead of 0.
            assertEquals(3, pager.getAdapter().getCount());
            assertEquals(1, pager.getCurrentItem());
        } finally {
            MyApplication.playerType = MyApplication.PlayerType.FULL;
        }
    }

    @Test
    public void aCacheWithoutPlayableAlbumsShowsTheFailureHint() throws Exception {
        // Set before any activity starts, so both startup rounds below see both marks.
        new AppPreferences(context).markItDbOpened();
        new AppPreferences(context).markRsDbOpened();
        AlbumHistoryStore cache = new AlbumHistoryStore(context);
        // Every cached album reuses this one serialized HttpVideoAlbum titled Old.
        String data = AlbumParcelConverter.toBytes(new HttpVideoAlbum("", "", 1, "Old", false, 0));
        // One page of cached albums, then a whole cache of them, none of them playable.
        for (int count : new int[]{1, 70}) {
            // Tops the cache up to count rows with ids of count * 100 + id: round 1 inserts 101,
            // and round 2, starting from that one row, inserts 7001 to 7069 to reach 70.
            for (int id = 1; cache.countAlbums() < count; id++) {
                cache.insertAlbum(new HttpAlbumProgress(data, 0, 0, count * 100 + id, null, 0, -1, 0, 0));
            }
            // A new MainActivity for each round, each expected to end on the loading_fail hint;
            // closeAll() ends both.
            MainActivity activity = TestSupport.start(MainActivity.class, null);
            TextView hint = (TextView) activity.findViewById(R.id.hint_text);
            waitFor(() -> activity.getString(R.string.loading_fail).equals(hint.getText().toString()));
        }
    }

    private static ListView findList(Dialog dialog) {
        return findList(dialog.getWindow().getDecorView());
    }

    /**
     * Depth-first over the view tree, returning the first ListView found in child order, or null
     * when there is none.
     */
    private static ListView findList(View view) {
        if (view instanceof ListView) {
            return (ListView) view;
        }
        if (view instanceof android.view.ViewGroup) {
            for (int i = 0; i < ((android.view.ViewGroup) view).getChildCount(); i++) {
                ListView found = findList(((android.view.ViewGroup) view).getChildAt(i));
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }
}
