/*
 * Robolectric tests run the word screens: translation detail, examples, English meanings, the word
 * timeline, the word list and the two quiz screens. setUp clears the database and starts
 * StandInServer. saveWords fills the database through TranslateApi.translate, so screens read
 * words translated and stored by the app's own path. Results are checked through views, started
 * intents, toasts, dialogs and FanyiResultStore reads; for the quizzes, private fields are also
 * read by reflection.
 */
package com.google.android.exoplayer2.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.support.v4.view.ViewPager;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.baidu.a.TranslateApi;
import com.google.android.exoplayer2.bean.FanyiResult;
import com.google.android.exoplayer2.bean.FanyiResultFromEnToZh;
import com.google.android.exoplayer2.prefs.FanyiResultStore;
import com.google.android.exoplayer2.ui.wordslist.ExamQuanpinActivity;
import com.google.android.exoplayer2.ui.wordslist.ExamWordsActivity;
import com.google.android.exoplayer2.ui.wordslist.QueryComparator;
import com.google.android.exoplayer2.ui.wordslist.WordsIndexer;
import com.google.android.exoplayer2.ui.wordslist.WordsTimelineListActivity;
import com.learn.languages.x.R;

import org.json.JSONObject;
import static com.google.android.exoplayer2.TestSupport.waitFor;

import com.google.android.exoplayer2.TestSupport;
import com.google.android.exoplayer2.bean.SubtitleSegment;
import com.google.android.exoplayer2.prefs.MediaFileDao;
import com.google.android.exoplayer2.ui.wordslist.WordListActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;


import standin.StandInServer;

@RunWith(RobolectricTestRunner.class)
public class WordJobsTest {
    private final Context context = RuntimeEnvironment.getApplication();

    @Before
    public void setUp() throws Exception {
        TestSupport.clearDatabase(context);
        StandInServer.start();
    }


    /**
     * Intent for the detail screen of one English-to-Chinese query under host type 1 and id 5,
     * with now_time "1000"; the first test expects the saved time to be "1001".
     */
    private static Intent detail(String query) {
        return new Intent(RuntimeEnvironment.getApplication(), TranslateDetailActivity.class).putExtra("query", query)
                .putExtra("from", "en").putExtra("to", "zh").putExtra("host_file_type", 1).putExtra("host_file_id", 5)
                .putExtra("now_time", "1000");
    }

    /**
     * Reads the show_text view of the first page added to the ViewPager.
     */
    private static String pageText(Activity activity) {
        ViewGroup page = (ViewGroup) ((ViewPager) activity.findViewById(R.id.view_pager)).getChildAt(0);
        return ((TextView) page.findViewById(R.id.show_text)).getText().toString();
    }

    /**
     * Translates each word for host type 1 and the given file id and fails unless the returned
     * pair's first value is 1. System.nanoTime() gives each call a later time string, so
     * later-saved words sort after earlier ones.
     */
    private void saveWords(int fileId, String... words) {
        for (String w : words) {
            assertEquals(1, (int) TranslateApi.translate(true, context, w, "en", "zh", 1, fileId, "" + System.nanoTime()).first);
        }
    }

    @Test
    public void typedWordIsTranslatedSavedShownThenReadFromTheDatabase() throws Exception {
        final Activity first = Robolectric.buildActivity(TranslateDetailActivity.class, detail("apple")).setup().get();
        waitFor(() -> "apple".equals(((TextView) first.findViewById(R.id.title_text)).getText().toString()));
        assertTrue(pageText(first).contains("苹果"));
        java.util.List<FanyiResult> saved = new java.util.ArrayList<>();
        new FanyiResultStore(context).loadWordsByHostAll(saved, "en", "zh", 1, 5);
        assertEquals("apple", saved.get(0).query);
        assertEquals("1001", saved.get(0).time);

        System.setProperty("api.server", "http://127.0.0.1:9");
        final Activity second = Robolectric.buildActivity(TranslateDetailActivity.class, detail("apple")).setup().get();
        waitFor(() -> "apple".equals(((TextView) second.findViewById(R.id.title_text)).getText().toString()));
        assertTrue(pageText(second).contains("苹果"));
        final Activity unknown = Robolectric.buildActivity(TranslateDetailActivity.class, detail("zebra")).setup().get();
        waitFor(unknown::isFinishing);
    }

    /**
     * Only create() runs, so no page has been shown yet; a search for "coffee" must still start a
     * detail screen with that query.
     */
    @Test
    public void searchingBeforeTheFirstPageShowsOpensTheWord() throws Exception {
        saveWords(6, "apple");
        Activity activity = Robolectric.buildActivity(TranslateDetailActivity.class, new Intent().putExtra("view_all", true)
                .putExtra("from", "en").putExtra("to", "zh").putExtra("host_file_type", 1).putExtra("host_file_id", 6)).create().get();
        ((EditText) activity.findViewById(R.id.input_search_query)).setText("coffee");
        activity.findViewById(R.id.btn_search).performClick();
        assertEquals("coffee", shadowOf(activity).getNextStartedActivity().getStringExtra("query"));
    }

    /**
     * Passes the liju_result part of the saved "friend" result as the screen data; clicking the
     * view tagged tag_life must show exactly one example sentence.
     */
    @Test
    public void examplesLoadForATag() throws Exception {
        saveWords(1, "friend");
        FanyiResult word = new FanyiResultStore(context).findByQuery("friend", "en", "zh");
        String str = new JSONObject(word.retAll).getJSONObject("liju_result").toString();
        final Activity activity = Robolectric.buildActivity(MoreExamplesActivity.class, new Intent().putExtra("str", str)
                .putExtra("tag", "all").putExtra("query", "friend").putExtra("from", "en").putExtra("to", "zh")).setup().get();
        activity.getWindow().getDecorView().findViewWithTag("tag_life").performClick();
        final ViewGroup examples = (ViewGroup) activity.findViewById(R.id.examples);
        waitFor(() -> examples.getChildCount() == 1);
        assertEquals("She is my best friend.", ((TextView) examples.getChildAt(0).findViewById(R.id.sentence_eng_text)).getText().toString());
    }

    /**
     * Passes the edict part of the saved result; the list must start with the part-of-speech
     * header "noun", followed by a row whose val text is the meaning.
     */
    @Test
    public void englishMeaningsAreListedByPartOfSpeech() throws Exception {
        saveWords(1, "friend");
        String str = new JSONObject(new FanyiResultStore(context).findByQuery("friend", "en", "zh").retAll).getJSONObject("edict").toString();
        Activity activity = Robolectric.buildActivity(MoreYingyingActivity.class, new Intent().putExtra("str", str)).setup().get();
        ViewGroup list = (ViewGroup) activity.findViewById(R.id.yingying_list);
        assertEquals("noun", ((TextView) list.getChildAt(0)).getText().toString());
        assertEquals("a person you know well and like", ((TextView) list.getChildAt(1).findViewById(R.id.val)).getText().toString());
    }

    /**
     * Inserts a media file and saves two words for its id. On open, the timeline must start a
     * view_all screen for that file and then list both words, with the first saved, coffee, first.
     */
    @Test
    public void reviewTimelineListsAFilesWordsAndOpensThemAll() throws Exception {
        SubtitleSegment file = new SubtitleSegment("3", 1, "/sdcard/a.mp4", "a.mp4", null, 1);
        new MediaFileDao(context).insert(file);
        saveWords(file.id, "coffee", "happy");
        Activity activity = Robolectric.buildActivity(WordsTimelineListActivity.class,
                new Intent().putExtra("host_file_name", "a.mp4").putExtra("host_file_id", file.id)).setup().get();
        Intent all = shadowOf(activity).getNextStartedActivity();
        assertTrue(all.getBooleanExtra("view_all", false));
        assertEquals(file.id, all.getIntExtra("host_file_id", 0));
        final ListView list = (ListView) activity.findViewById(R.id.listview);
        waitFor(() -> list.getAdapter() != null && list.getAdapter().getCount() == 2);
        assertEquals("coffee", ((FanyiResult) list.getAdapter().getItem(0)).query);
    }

    /**
     * QueryComparator must order a null query and "apple" consistently in both directions.
     * WordsIndexer must place position 1, avocado, under the section "A".
     */
    @Test
    public void wordsSortAndIndexByTheirFirstLetter() {
        FanyiResult none = new FanyiResultFromEnToZh(null, "en", "zh");
        FanyiResult apple = new FanyiResultFromEnToZh("apple", "en", "zh");
        QueryComparator order = new QueryComparator();
        assertEquals(-Integer.signum(order.compare(apple, none)), Integer.signum(order.compare(none, apple)));
        WordsIndexer indexer = new WordsIndexer(java.util.Arrays.asList(apple, new FanyiResultFromEnToZh("avocado", "en", "zh"),
                new FanyiResultFromEnToZh("cat", "en", "zh")));
        assertEquals("A", indexer.getSections()[indexer.getSectionForPosition(1)]);
    }

    /**
     * With no words the list screen must hide its list, and typing then clearing a search must
     * leave it hidden. The 200 ms real sleep and the idle let work posted by the text changes run
     * first.
     */
    @Test
    public void anEmptyWordListTakesAndClearsASearch() throws Exception {
        final Activity activity = Robolectric.buildActivity(WordListActivity.class, new Intent().putExtra("host_file_type", 1)).setup().get();
        waitFor(() -> activity.findViewById(R.id.progress).getVisibility() == View.GONE);
        EditText input = (EditText) activity.findViewById(R.id.input_search_query);
        input.setText("a");
        input.setText("");
        Thread.sleep(200);
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(View.GONE, activity.findViewById(R.id.listview).getVisibility());
    }

    @Test
    public void wordListFiltersByPrefix() throws Exception {
        // Three words for file 2: the list must show all three, the meanings toggle must flip its
        // label from hide to show, and typing "ha" must leave only happy.
        saveWords(2, "apple", "happy", "call");
        final Activity activity = Robolectric.buildActivity(WordListActivity.class, new Intent()
                .putExtra("host_file_type", 1).putExtra("host_file_name", "S01E01")).setup().get();
        final ListView list = (ListView) activity.findViewById(R.id.listview);
        waitFor(() -> list.getAdapter() != null && list.getAdapter().getCount() == 3);
        TextView meanings = (TextView) activity.findViewById(R.id.show_hide_shiyi);
        assertEquals(activity.getString(R.string.hide_shiyi), meanings.getText().toString());
        meanings.performClick();
        assertEquals(activity.getString(R.string.show_shiyi), meanings.getText().toString());
        ((EditText) activity.findViewById(R.id.input_search_query)).setText("ha");
        waitFor(() -> list.getAdapter().getCount() == 1);
        assertEquals("happy", ((FanyiResult) list.getAdapter().getItem(0)).query);
    }

    /**
     * rightIndex is a 1-based option number read by reflection: options[right - 1] is the right
     * answer and options[right % 4] is a different option (right 4 gives index 0). After one right
     * answer, one wrong answer and next_exam, the summary dialog must show and the stats must hold
     * 1 at indexes 2 and 6.
     */
    @Test
    public void quizMarksRightAndWrongAnswersAndShowsTheSummary() throws Exception {
        saveWords(3, "apple", "coffee");
        Activity activity = Robolectric.buildActivity(ExamWordsActivity.class, new Intent().putExtra("from", "en").putExtra("to", "zh")
                .putExtra("host_file_id", 3).putExtra("exam_column", "exam_e_c")).setup().get();
        int[] options = {R.id.first, R.id.second, R.id.third, R.id.forth};
        int right = ReflectionHelpers.getField(activity, "rightIndex");
        activity.findViewById(options[right - 1]).performClick();
        // One second lets the quiz move to the next word, so rightIndex is read again for the new
        // question.
        shadowOf(Looper.getMainLooper()).idleFor(java.time.Duration.ofSeconds(1));
        right = ReflectionHelpers.getField(activity, "rightIndex");
        activity.findViewById(options[right % 4]).performClick();
        activity.findViewById(R.id.next_exam).performClick();
        shadowOf(Looper.getMainLooper()).idle();

        int[] stats = new FanyiResultStore(context).getExamStats("en", "zh", 1, 3);
        assertEquals(1, stats[2]);
        assertEquals(1, stats[6]);
        assertNotNull(ShadowDialog.getLatestDialog());
        assertTrue(ShadowDialog.getLatestDialog().isShowing());
    }

    /**
     * After one right answer and a back press, a new quiz for the same file must resume at
     * currentIndex 1, the second word.
     */
    @Test
    public void aQuizGoesOnFromTheWordItWasLeftAt() throws Exception {
        SubtitleSegment file = new SubtitleSegment("12", 1, "/sdcard/b.mp4", "b.mp4", null, 1);
        new MediaFileDao(context).insert(file);
        saveWords(file.id, "apple", "coffee", "happy");
        Intent quiz = new Intent().putExtra("from", "en").putExtra("to", "zh").putExtra("host_file_id", file.id)
                .putExtra("exam_column", "exam_e_c");
        Activity activity = Robolectric.buildActivity(ExamWordsActivity.class, quiz).setup().get();
        int right = ReflectionHelpers.getField(activity, "rightIndex");
        activity.findViewById(new int[]{R.id.first, R.id.second, R.id.third, R.id.forth}[right - 1]).performClick();
        shadowOf(Looper.getMainLooper()).idleFor(java.time.Duration.ofSeconds(1));
        activity.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        Activity again = Robolectric.buildActivity(ExamWordsActivity.class, quiz).setup().get();
        assertEquals(1, (int) ReflectionHelpers.getField(again, "currentIndex"));
    }

    /**
     * Both quiz screens for file 8, which has no words, and a timeline opened without extras must
     * finish straight away.
     */
    @Test
    public void screensForAFileWithoutWordsClose() throws Exception {
        for (Class<? extends Activity> quiz : java.util.Arrays.asList(ExamWordsActivity.class, ExamQuanpinActivity.class)) {
            Activity activity = Robolectric.buildActivity(quiz, new Intent().putExtra("from", "en").putExtra("to", "zh")
                    .putExtra("host_file_id", 8).putExtra("exam_column", "exam_e_c")).setup().get();
            assertTrue(activity.isFinishing());
        }
        Activity timeline = Robolectric.buildActivity(WordsTimelineListActivity.class, new Intent()).setup().get();
        assertTrue(timeline.isFinishing());
    }

    /**
     * Pressing the answer button with nothing typed must show the input_not_null toast.
     */
    @Test
    public void spellingQuizRejectsAnEmptyAnswer() throws Exception {
        saveWords(4, "apple");
        Activity activity = Robolectric.buildActivity(ExamQuanpinActivity.class, new Intent().putExtra("from", "en").putExtra("to", "zh")
                .putExtra("host_file_id", 4)).setup().get();
        activity.findViewById(R.id.dati).performClick();
        assertEquals(activity.getString(R.string.input_not_null), ShadowToast.getTextOfLatestToast());
    }
}
